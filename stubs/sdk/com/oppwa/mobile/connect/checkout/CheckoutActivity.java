package com.oppwa.mobile.connect.checkout;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the HyperPay/OPPWA checkout screen (com.oppwa.mobile), which no registry serves. The
 * payment service behind it can't be reached here, so the screen takes no money: it closes at once
 * with RESULT_CANCELED, as a checkout that the shopper left.
 */
public class CheckoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
