package com.oppwa.mobile.connect.checkout;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the HyperPay/OPPWA checkout screen (com.oppwa.mobile), which no registry serves. The
 * payment service behind it can't be reached here, so the screen takes no money: it closes at once
 * with RESULT_CANCELED, as a checkout that the shopper left, unless a test's own call
 * {@link #setTestPaymentApproved(boolean)} makes it close with RESULT_OK, as a paid one.
 */
public class CheckoutActivity extends Activity {

    private static volatile boolean testPaymentApproved;

    /** For tests only: whether the stand-in's checkout approves the payments. */
    public static void setTestPaymentApproved(boolean approved) {
        testPaymentApproved = approved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(testPaymentApproved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
