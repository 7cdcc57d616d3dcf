package com.oppwa.mobile.connect.checkout.meta;

/**
 * Stand-in for the HyperPay/OPPWA checkout SDK (com.oppwa.mobile): how the checkout screen tells a
 * card's brand from its number.
 */
public enum CheckoutBrandDetectionType {
    REGEX,
    BINLIST
}
