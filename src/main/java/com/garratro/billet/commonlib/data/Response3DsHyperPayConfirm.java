/*
 * Holds a single account field read from a confirmation response.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.common.AccountRaw;

@Keep
public class Response3DsHyperPayConfirm {

   public AccountRaw account;
}
