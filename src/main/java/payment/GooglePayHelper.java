/*
 * Sets up Google Pay for topping up an account: one method makes a payments client, the other
 * builds a card payment request as JSON and launches it. The caller keeps the client from
 * createPaymentsClient and passes it to requestPayment; the outcome does not come back as a return
 * value but arrives later in the activity's onActivityResult.
 */
package payment;

import android.app.Activity;

import app.core.CurrencyUnit;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.Locale;

/**
 * Google Pay for the account top-up (DialogAccountTopup): the payments client and the payment
 * request. The result reaches the activity's onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
 */
public final class GooglePayHelper {

    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;

    private GooglePayHelper() {
    }

    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions options = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        return Wallet.getPaymentsClient(activity, options);
    }

    public static void requestPayment(Activity activity, PaymentsClient client, double amount, CurrencyUnit currency) {
        // The amount is formatted with the currency's number of fraction digits and the US locale,
        // so the decimal separator is a dot; for example 12.5 with 2 digits gives "12.50", and
        // with 0 digits gives "12".
        String price = String.format(Locale.US, "%." + currency.getFractionDigits() + "f", amount);
        String json = "{\"apiVersion\":2,\"apiVersionMinor\":0,"
                + "\"allowedPaymentMethods\":[{\"type\":\"CARD\",\"parameters\":{"
                + "\"allowedAuthMethods\":[\"PAN_ONLY\",\"CRYPTOGRAM_3DS\"],"
                + "\"allowedCardNetworks\":[\"MASTERCARD\",\"VISA\"]},"
                + "\"tokenizationSpecification\":{\"type\":\"PAYMENT_GATEWAY\",\"parameters\":{"
                + "\"gateway\":\"example\",\"gatewayMerchantId\":\"exampleGatewayMerchantId\"}}}],"
                + "\"transactionInfo\":{\"totalPriceStatus\":\"FINAL\",\"totalPrice\":\"" + price + "\","
                + "\"currencyCode\":\"" + currency.getSymbol() + "\"}}";
        PaymentDataRequest request = PaymentDataRequest.fromJson(json);
        // AutoResolveHelper shows the payment sheet and delivers its result to onActivityResult
        // under this request code, so the activity must check that code to pick up the payment
        // data.
        AutoResolveHelper.resolveTask(client.loadPaymentData(request), activity, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }
}
