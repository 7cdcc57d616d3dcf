package com.oppwa.mobile.connect.provider;

import android.content.Context;

/**
 * Stand-in for the HyperPay/OPPWA mobile SDK (com.oppwa.mobile), which no registry serves. The
 * payment service behind it can't be reached here: the provider keeps its mode and its 3-D Secure
 * listener and takes no money.
 */
public class OppPaymentProvider {

    private final Context context;
    private final Connect.ProviderMode providerMode;
    private ThreeDSWorkflowListener threeDSWorkflowListener;

    public OppPaymentProvider(Context context, Connect.ProviderMode providerMode) {
        this.context = context;
        this.providerMode = providerMode;
    }

    public void setThreeDSWorkflowListener(ThreeDSWorkflowListener listener) {
        this.threeDSWorkflowListener = listener;
    }

    public ThreeDSWorkflowListener getThreeDSWorkflowListener() {
        return threeDSWorkflowListener;
    }

    public Connect.ProviderMode getProviderMode() {
        return providerMode;
    }
}
