package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for play-services-wallet's PaymentsClient (see Wallet). loadPaymentData answers at once:
 * cancelled (unpaid) unless a test set Wallet.setTestPaymentApproved(true), then the payment data
 * holds the request it approves.
 */
public class PaymentsClient {
    private final Activity activity;
    private final Wallet.WalletOptions options;

    PaymentsClient(Activity activity, Wallet.WalletOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!Wallet.isTestPaymentApproved()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new PaymentData("{\"apiVersion\":2,\"request\":" + request.toJson() + "}"));
    }
}
