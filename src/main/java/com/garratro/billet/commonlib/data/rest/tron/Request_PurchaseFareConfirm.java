/*
 * Request body that carries only the order number of the fare purchase being confirmed.
 */
package com.garratro.billet.commonlib.data.rest.tron;

import androidx.annotation.Keep;

@Keep
public class Request_PurchaseFareConfirm {

    String ordernumber;

    public Request_PurchaseFareConfirm(String orderNumber) {
        this.ordernumber = orderNumber;
    }
}
