package com.oppwa.mobile.connect.checkout.meta;

import android.content.Context;
import android.content.Intent;

import com.oppwa.mobile.connect.checkout.CheckoutActivity;
import com.oppwa.mobile.connect.provider.Connect;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the HyperPay/OPPWA checkout SDK (com.oppwa.mobile), which no registry serves: the
 * settings of one checkout (its id from the app's server, the card brands offered, the mode) with
 * the setters that the app calls, and the intent that opens the stand-in checkout screen.
 */
public class CheckoutSettings {

    public static final String EXTRA_CHECKOUT_ID = "com.oppwa.checkout.id";
    public static final String EXTRA_SHOPPER_RESULT_URL = "com.oppwa.checkout.resultUrl";

    private final String checkoutId;
    private final Set<String> paymentBrands;
    private final Connect.ProviderMode providerMode;
    private boolean webViewEnabled;
    private boolean totalAmountRequired;
    private CheckoutBrandDetectionType brandDetectionType = CheckoutBrandDetectionType.REGEX;
    private String locale;
    private String shopperResultUrl;

    public CheckoutSettings(String checkoutId, Set<String> paymentBrands, Connect.ProviderMode providerMode) {
        this.checkoutId = checkoutId;
        this.paymentBrands = new LinkedHashSet<>(paymentBrands);
        this.providerMode = providerMode;
    }

    public CheckoutSettings setWebViewEnabled(boolean enabled) {
        this.webViewEnabled = enabled;
        return this;
    }

    public CheckoutSettings setTotalAmountRequired(boolean required) {
        this.totalAmountRequired = required;
        return this;
    }

    public CheckoutSettings setBrandDetectionType(CheckoutBrandDetectionType type) {
        this.brandDetectionType = type;
        return this;
    }

    public CheckoutSettings setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public CheckoutSettings setShopperResultUrl(String url) {
        this.shopperResultUrl = url;
        return this;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public Set<String> getPaymentBrands() {
        return paymentBrands;
    }

    public Connect.ProviderMode getProviderMode() {
        return providerMode;
    }

    public String getLocale() {
        return locale;
    }

    public String getShopperResultUrl() {
        return shopperResultUrl;
    }

    public CheckoutBrandDetectionType getBrandDetectionType() {
        return brandDetectionType;
    }

    /** The intent that opens the checkout screen for these settings. */
    public Intent createCheckoutActivityIntent(Context context) {
        return new Intent(context, CheckoutActivity.class)
                .putExtra(EXTRA_CHECKOUT_ID, checkoutId)
                .putExtra(EXTRA_SHOPPER_RESULT_URL, shopperResultUrl);
    }
}
