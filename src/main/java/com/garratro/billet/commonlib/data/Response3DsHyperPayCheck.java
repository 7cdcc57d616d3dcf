package com.garratro.billet.commonlib.data;

import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * Reply to a HyperPay top-up start: the order and the checkout id the payment sheet opens.
 */
@Keep
public class Response3DsHyperPayCheck {
    public String ordernumber;
    public String checkoutId;

    public boolean hasCheckoutId() {
        return !TextUtils.isEmpty(checkoutId);
    }

    public String getCheckoutId() {
        return checkoutId;
    }
}
