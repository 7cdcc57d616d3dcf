package com.google.android.gms.wallet;

/** Stand-in for play-services-wallet's WalletConstants (see Wallet): the environments only. */
public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
