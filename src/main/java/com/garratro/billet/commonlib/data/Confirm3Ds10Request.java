package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Body of api/v2/payments/3ds/confirm: the order and the parameters the 3-D Secure page returned.
 */
@Keep
public class Confirm3Ds10Request {
    public String ordernumber;
    public PaymentParams0 paymentParams;

    public Confirm3Ds10Request(String ordernumber, PaymentParams0 paymentParams) {
        this.ordernumber = ordernumber;
        this.paymentParams = paymentParams;
    }
}
