/*
 * Holds a commission body: the amount as decimal text and the fixed charge type PAYMENT_CHARGE.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class RequestCommissionMpesa {
    String amount;
    String chargeType;

    public RequestCommissionMpesa(long amount) {
        this.amount = "" + amount;
        this.chargeType = "PAYMENT_CHARGE";
    }
}
