package com.oppwa.mobile.connect.provider;

/**
 * Stand-in for the HyperPay/OPPWA mobile SDK (com.oppwa.mobile), which no registry serves: only the
 * members that the app calls. The provider modes name the payment service's environments.
 */
public final class Connect {

    public enum ProviderMode {
        TEST,
        LIVE
    }

    private Connect() {
    }
}
