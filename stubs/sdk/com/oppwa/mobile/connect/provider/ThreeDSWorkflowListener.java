package com.oppwa.mobile.connect.provider;

import android.app.Activity;

/**
 * Stand-in for the HyperPay/OPPWA mobile SDK (com.oppwa.mobile): hands the SDK the activity that
 * shows an issuer's 3-D Secure challenge.
 */
public interface ThreeDSWorkflowListener {
    Activity onThreeDSChallengeRequired();
}
