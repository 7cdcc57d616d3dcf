package com.garratro.billet.commonlib.data.rest.tron;

import androidx.annotation.Keep;

/**
 * Reply to a fare purchase start: the order to confirm, or an error.
 */
@Keep
public class Response_PurchaseFareStart {
    public String ordernumber;
    public String errorMessage;
    public String errorCode;
}
