package com.google.android.gms.wallet;

import android.app.Activity;

/**
 * Stand-in for play-services-wallet's Wallet (Google Pay; the library is not served by any
 * registry and Google Pay can't run here). Only the members the app calls. By default no payment
 * is approved: the payment sheet answers "cancelled", as an unpaid purchase; a test's own call
 * {@link #setTestPaymentApproved(boolean)} makes it approve the next requests.
 */
public final class Wallet {

    private static volatile boolean testPaymentApproved;

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient(activity, options);
    }

    /** For tests only: whether the stand-in's payment sheet approves the requests. */
    public static void setTestPaymentApproved(boolean approved) {
        testPaymentApproved = approved;
    }

    static boolean isTestPaymentApproved() {
        return testPaymentApproved;
    }

    public static final class WalletOptions {
        public final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
