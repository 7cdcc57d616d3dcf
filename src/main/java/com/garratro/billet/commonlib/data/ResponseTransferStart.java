/*
 * Transfer start reply, carrying only the transfer's order number.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Reply to v2/accounts/transfer.
 */
@Keep
public class ResponseTransferStart {
    public String orderNumber;
}
