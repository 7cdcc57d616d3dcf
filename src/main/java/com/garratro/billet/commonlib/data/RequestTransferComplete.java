/*
 * Request body that completes an account transfer; both values are sent as given, unchecked, and
 * may be null.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Body of v2/accounts/transfer/complete.
 */
@Keep
public class RequestTransferComplete {
    public String transferId;
    public String orderNumber;

    public RequestTransferComplete(String transferId, String orderNumber) {
        this.transferId = transferId;
        this.orderNumber = orderNumber;
    }
}
