/*
 * Collects a transport code and a payment sum, checks them, refreshes the host's accounts, asks
 * the server for a commission quote, and then routes the payment through one of two confirmation
 * dialogs. The flow begins in onViewCreated: loadAccounts picks a linked tag and its account. The
 * pay button, the sum field's GO key and an auto-pay after a complete QR scan all run onPayClick,
 * then fetchAccountsAndPay, handleCommissionResponse and showPaymentConfirmation. Dialog callbacks
 * then call submitTransportPayment or submitMpesaPayment, whose result handlers re-enable the
 * button and report. The steps share transportCode, paymentSum, chargeCents, nfcTag and
 * selectedAccount, so each step relies on the earlier ones having set them.
 */
package app.transit.payment;

import app.ui.binding.FragmentLipaMainBinding;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.LocaleFormats;

import app.core.CurrencyUnit;

import app.query.AccountQueries;
import app.query.NfcTagQueries;

import app.transit.ui.MainView;

import barcode.ScanQrDialog;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Response3DsCheck;
import com.garratro.billet.commonlib.data.ResponseCommissionMpesa;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.ListEventRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LipaPaymentFragment extends Fragment
        implements MessageDialog.DialogListener, ConfirmTopUpDialog.ConfirmDialogListener, ScanQrDialog.Listener {

    private EditText codeField, sumField;
    private CommonButtonRightIcon payButton;
    /**
     * Account linked to nfcTag; fetchAccountsAndPay swaps it for the freshly fetched object with
     * the same id, so the balance check uses current data.
     */
    private Account selectedAccount;
    /**
     * Holds 1..999999 once onPayClick has validated it.
     */
    private int transportCode;
    /**
     * Sum in major currency units, 1..999 after validation; feeCalculator.toMinor converts it
     * before every server call.
     */
    private long paymentSum;
    /**
     * Commission in minor units as returned by the server; converted back with toMajor only for
     * display.
     */
    private long chargeCents;
    /**
     * First secondary tag after loadAccounts, or null when there is none; a null tag forces the
     * text confirmation dialog.
     */
    private NfcTag nfcTag;
    private CurrencyUnit feeCalculator;
    /**
     * Host screen; null after onDetach, which is why the asynchronous callbacks check it before
     * use.
     */
    private MainView listener;
    /**
     * Held in a field so triggerPay runs the same handler, including its debounce, as a real tap.
     */
    private final View.OnClickListener payClickListener = v -> onPayClick(v);
    /**
     * Registered during field initialization because AndroidX requires result launchers to be
     * registered before the fragment is created.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);

    /**
     * Uses the activity as the host when it implements MainView, otherwise the parent fragment,
     * and fails fast if neither does; the currency converter is built here so it exists before any
     * view callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object newListener = context;
        if (!(context instanceof MainView)) {
            if (getParentFragment() instanceof MainView) {
                newListener = getParentFragment();
            } else {
                String err = getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.";
                throw new RuntimeException(err);
            }
        }
        listener = (MainView) newListener;
        feeCalculator = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes the loading banner text to the host's setSearchQuery; loadAccounts clears it with
     * null once the tag list arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        listener.setSearchQuery(getString(R.string.banner_loading_config));
        View view = inflater.inflate(R.layout.fragment_lipa_main, container, false);
        FragmentLipaMainBinding binding = FragmentLipaMainBinding.bind(view);
        new NavigationHeader((ViewGroup) view.findViewById(R.id.header_inner), getString(R.string.app_name), () -> {
            listener.onMenuClicked();
        });
        binding.sumLabel.setText(getString(R.string.lbl_payment_sum, AppSettings.getInstance().getCurrencyCode()));
        binding.qrButton.setOnClickListener(v -> startQrScan(v));
        codeField = binding.codeInput;
        // NEXT on the code field moves focus to the sum field, and GO on the sum field presses
        // pay, so the keyboard alone can complete the form.
        codeField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        codeField.setOnEditorActionListener((v, actionId, event) -> onCodeImeAction(v, actionId, event));
        sumField = binding.sumInput;
        sumField.setImeOptions(EditorInfo.IME_ACTION_GO);
        sumField.setOnEditorActionListener((v, actionId, event) -> onSumImeAction(v, actionId, event));
        payButton = binding.payButton;
        payButton.setOnClickListener(payClickListener);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (listener != null) {
            listener.setRange(2, 20);
        }

        // Starts the account and tag chain that sets nfcTag and selectedAccount before any payment
        // can be confirmed.
        loadAccounts();
    }



    /**
     * Passes payButton rather than null, so an auto-pay from a QR scan within two seconds of a tap
     * is dropped by the debounce.
     */
    private void triggerPay() {
        payClickListener.onClick(payButton);
    }

    private void onCameraPermissionResult(Boolean allowed) {
        if (allowed) {
            // Passing null skips startQrScan's debounce, so the scan opens right after permission
            // is granted.
            startQrScan(null);
        } else {
            listener.showPage(R.string.err_camera_permission_required);
        }
    }

    /**
     * Validates both fields in order and stops at the first bad one, focusing it; a null view
     * skips the debounce.
     */
    private void onPayClick(View view) {
        if (view != null) {
            // ignore repeated taps within two seconds
            long tag = view.getTag() instanceof Long ? (long) view.getTag() : 0;
            // Example: a tap at 10000 ms stores 10000; a second tap at 11500 ms gives 12000 >
            // 11500 and is ignored.
            if (tag + 2000 > new Date().getTime()) {
                return;
            }
            view.setTag(new Date().getTime());
        }

        try {
            // Empty text or digits beyond int range make parseInt throw, which lands in the same
            // error branch as an out-of-range value.
            transportCode = Integer.parseInt(codeField.getText().toString());
            if (transportCode < 1 || transportCode > 999999) {
                throw new NumberFormatException();
            }
            // Writes the parsed number back, so "007" becomes "7".
            codeField.setText(String.valueOf(transportCode));
        } catch (NumberFormatException e) {
            listener.showPage(R.string.err_pay_code_invalid);
            codeField.requestFocus();
            return;
        }

        try {
            paymentSum = Integer.parseInt(sumField.getText().toString());
            if (paymentSum < 1 || paymentSum > 999) {
                throw new NumberFormatException();
            }
            // Normalizes the field the same way, for example "0050" becomes "50".
            sumField.setText(String.valueOf(paymentSum));
        } catch (NumberFormatException e) {
            listener.showPage(R.string.err_invalid_payment_sum);
            sumField.requestFocus();
            return;
        }

        fetchAccountsAndPay();
    }

    private boolean onCodeImeAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            sumField.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the click to the main thread; performClick still goes through payClickListener and its
     * debounce.
     */
    private boolean onSumImeAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            AppUtils.runOnMainThread(() -> {
                payButton.performClick();
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refreshes the account list first so the later balance check sees current data, then requests
     * the commission for the sum in minor units.
     */
    private void fetchAccountsAndPay() {
        TransportApiClient.ResultCallback<ResponseCommissionMpesa> callback = (TransportApiClient.ResultCallback<ResponseCommissionMpesa>) (responseCommissionMpesa, requestException) -> handleCommissionResponse(responseCommissionMpesa, requestException);
        Consumer<List<Account>> cardSuccessCallback = (List<Account> cardList) -> {
            if (getContext() == null) return;
            // A null list means the fetch failed: the button is re-enabled and no commission is
            // requested.
            if (cardList == null) {
                payButton.setEnabled(true);
                return;
            }
            // Replaces selectedAccount with the list entry carrying the same id; when
            // selectedAccount is null the loop changes nothing.
            for (Account c : cardList) {
                if (selectedAccount == null || c.getId() != selectedAccount.getId()) {
                    continue;
                }
                selectedAccount = c;
            }
            TransportApiClient.getInstance().requestMpesaCommission(Math.round(feeCalculator.toMinor(paymentSum)), callback);
        };
        payButton.showLoading();
        listener.fetchAccounts(null, false, null, cardSuccessCallback);
    }

    /**
     * Handles three outcomes: a request error shows the exception's message, a missing response or
     * charge shows a neutral error, and only a present charge continues to confirmation.
     */
    private void handleCommissionResponse(ResponseCommissionMpesa response, RequestException exception) {
        if (getContext() == null) return;
        if (listener == null) return;
        if (exception != null) {
            listener.showError(exception.getUserMessage(getContext()));
            payButton.setEnabled(true);
        } else if (response == null || response.getChargeCents() == null) {
            listener.showPage(R.string.err_server_neutral);
            payButton.setEnabled(true);
        } else {
            chargeCents = response.getChargeCents();
            // chargeCents is stored before the dialog is posted because showPaymentConfirmation
            // reads it for the commission and total lines.
            AppUtils.runOnMainThread(() -> showPaymentConfirmation());
        }
    }

    public static LipaPaymentFragment newInstance() {
        LipaPaymentFragment fragment = new LipaPaymentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chains two host fetches: accounts are reordered in storage, then cards are fetched, their
     * tags saved, and the first secondary tag and its account are picked.
     */
    private void loadAccounts() {
        Consumer<List<NfcTag>> tagListener = (List<NfcTag> tags) -> {
            if (tags != null) NfcTagQueries.saveTags(tags);
            // Tag and account are only chosen while attached to a context; the banner is cleared
            // whenever the host is still present.
            if (getContext() != null) {
                final List<NfcTag> tgList = NfcTagQueries.getSecondaryTags();
                nfcTag = tgList.size() > 0 ? tgList.get(0) : null;
                selectedAccount = nfcTag == null ? null : AccountQueries.findAccountById(Long.valueOf(nfcTag.getAccountId()));
            }
            if (listener != null) {
                listener.setSearchQuery(null);
            }
        };
        Consumer<List<Account>> cardListener = (List<Account> cards) -> {
            if (cards != null) AccountQueries.reorderAccounts(cards);
            if (listener != null) listener.fetchCards(null, true, null, tagListener);
        };
        listener.fetchAccounts(null, true, null, cardListener);
    }

    /**
     * With no account, no tag, or a balance below the sum, this shows text dialog id 1; otherwise
     * it shows ConfirmTopUpDialog, whose callbacks choose the payment route.
     */
    private void showPaymentConfirmation() {
        if (selectedAccount == null || nfcTag == null || selectedAccount.getBalance() < paymentSum) {
            MessageDialog dialog = MessageDialog.newInstance(1, getString(R.string.confirm_payment_title),
                    String.format("Confirm payment of %1$s from %2$s for transport code %3$s?\n\n%4$s Commission\n\n%5$s TOTAL PAYMENT\n\nTo topup wallet, switch to wallet and tap 'Top-up' button.",
                            LocaleFormats.formatDecimalWithUnit(paymentSum, 0, feeCalculator.getSymbol()),
                            AppUtils.formatPhoneNumber(codeField.getContext(), listener.getAccount().getLoginName()),
                            transportCode + "",
                            LocaleFormats.formatDecimalWithUnit(feeCalculator.toMajor(chargeCents), 0, feeCalculator.getSymbol()),
                            LocaleFormats.formatDecimalWithUnit(feeCalculator.toMajor(chargeCents) + paymentSum, 0, feeCalculator.getSymbol())),
                    getString(R.string.btn_pay), true, true, null);
            // The total line adds toMajor(chargeCents) to the sum: with a commission of 2 and a
            // sum of 50 it shows 52.
            dialog.show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
        } else {
            // Receives the sum in minor units and the commission already in minor units, so both
            // amounts reach the dialog in the same unit.
            ConfirmTopUpDialog dialog = ConfirmTopUpDialog.newInstance(
                    "Choose Payment",
                    (long) feeCalculator.toMinor(paymentSum),
                    chargeCents);
            dialog.show(getChildFragmentManager(), ConfirmTopUpDialog.class.getCanonicalName());
        }
    }

    /**
     * Clears both fields first so a closed success dialog leaves an empty form; id 2 lets
     * onDialogDismissed tell it apart from the payment dialog.
     */
    private void showSuccessDialog(String message, String buttonText) {
        codeField.setText(null);
        sumField.setText(null);
        MessageDialog dialog = MessageDialog.newInstance(2, "Payment Success", message, buttonText, true, false, null);
        dialog.show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
    }

    /**
     * Uses the same two-second debounce as onPayClick, then opens the scanner only when camera
     * permission is held, otherwise asks for it.
     */
    private void startQrScan(View view) {
        if (view != null) {
            // ignore repeated taps within two seconds
            long tag = view.getTag() instanceof Long ? (long) view.getTag() : 0;
            if (tag + 2000 > new Date().getTime()) {
                return;
            }
            view.setTag(new Date().getTime());
        }

        List<String> patterns = new ArrayList<>();
        // Accepts "@LF#" followed by 1–6 code digits and optionally "$" with 3–6 sum digits; the
        // longer pattern comes first.
        patterns.add("@LF#\\d{1,6}\\$\\d{3,6}");
        patterns.add("@LF#\\d{1,6}");

        if (ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ScanQrDialog dialog = ScanQrDialog.newInstance(patterns);
            dialog.show(getChildFragmentManager(), ScanQrDialog.class.getSimpleName());
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Splits on "$" and parses both halves; parseInt drops leading zeros and turns an empty second
     * half into an empty sum.
     */
    @Override
    public void onScanResult(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String[] parts = token.split("\\$");
        String part1 = parts[0].replace("@LF#", "");
        String part2 = parts.length == 2 ? parts[1] : "";

        String code = "";
        String sum = "";

        try {
            code = "" + Integer.parseInt(part1);
        } catch (NumberFormatException e) {
        }

        try {
            sum = "" + Integer.parseInt(part2);
        } catch (NumberFormatException e) {
        }

        // Example: "@LF#123" fills the code, clears the sum and focuses it.
        if (parts.length == 1 && !TextUtils.isEmpty(code) && TextUtils.isEmpty(sum)) {
            codeField.setText(code);
            sumField.setText("");
            sumField.requestFocus();
        } else if (parts.length == 2 && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(sum)) {
            codeField.setText(code);
            sumField.setText(sum);
            AppUtils.runOnMainThread(() -> triggerPay());
        } else {
            // Any other shape, such as two "$" separators or an unparsable code, clears both
            // fields and reports that the QR is unusable.
            codeField.setText("");
            sumField.setText("");
            listener.selectTab(R.string.msg_scanned_qr_unusable);
        }
    }

    @Override
    public void onDismissed(boolean accepted) {
    }

    @Override
    public void onDialogShown(int dialogId, MessageDialog dialog) {
        // Applies to every MessageDialog shown from this screen, both payment and success
        // dialogs.
        dialog.applyTextSize(20);
    }

    @Override
    public void onDialogDismissed(boolean accepted) {
        // ConfirmTopUpDialog passes true when it closes without a route (cancel, back, outside
        // touch); a chosen route re-enables the button in its result handler.
        if (accepted) {
            payButton.setEnabled(true);
        }
    }

    /**
     * Pays with the tag chosen in loadAccounts and the code validated in onPayClick.
     */
    @Override
    public void onPayFromAccount() {
        submitTransportPayment(nfcTag, transportCode + "");
    }

    private void submitTransportPayment(NfcTag nfcTag, String code) {
        TransportApiClient.ResultCallback<ListEventRaw> callback = (ListEventRaw eventListRaw, RequestException exception) -> handlePaymentResult(eventListRaw, exception);
        listener.setSearchQuery(getString(R.string.banner_processing_payment));
        // Sends the tag id, the sum in minor units and the code; handlePaymentResult clears the
        // banner again.
        TransportApiClient.getInstance().payQrTicketFromMpesa(nfcTag.getId(), Math.round(feeCalculator.toMinor(paymentSum)), code, callback);
    }

    @Override
    public void onPayWithMpesa() {
        AppUtils.runOnMainThread(() -> submitMpesaPayment());
    }

    /**
     * Uses the host account's login name as the phone number and sends the sum in minor units.
     */
    public void submitMpesaPayment() {
        TransportApiClient.ResultCallback<Response3DsCheck> callback = (Response3DsCheck dsCheck, RequestException exception) -> handleMpesaResult(dsCheck, exception);
        listener.setSearchQuery(getString(R.string.banner_processing_payment));
        String phone = listener.getAccount().getLoginName();
        TransportApiClient.getInstance().payQrMpesa(
                (long) feeCalculator.toMinor(paymentSum), transportCode + "", phone, 0.0, 0.0, callback);
    }

    /**
     * Handles both text dialogs: btn2 false re-enables pay; btn2 true on dialog 1 submits the
     * payment, while on dialog 2 it does nothing.
     */
    @Override
    public void onDialogDismissed(int dialogId, boolean positive, boolean btn2, Bundle additionalData) {
        if (!btn2) {
            payButton.setEnabled(true);
        } else if (dialogId == 1) {
            AppUtils.runOnMainThread(() -> submitMpesaPayment());
        }
    }

    /**
     * Clears the banner before the context check so the host never keeps the processing text, then
     * re-enables the button whatever the outcome.
     */
    private void handlePaymentResult(ListEventRaw eventListRaw, RequestException exception) {
        if (listener != null) {
            listener.setSearchQuery(null);
        }

        if (getContext() == null) return;

        payButton.setEnabled(true);

        if (exception != null) {
            // Sub-code 23 maps to its own message string; every other error shows the exception's
            // user message.
            if (exception.subCode == 23) {
                listener.showPage(R.string.err_payment_device_inspected);
            } else {
                listener.showError(exception.getUserMessage(getContext()));
            }
        } else if (eventListRaw == null || eventListRaw.events == null || eventListRaw.events.size() == 0) {
            listener.showPage(R.string.err_server_neutral);
        } else {
            showSuccessDialog(
                    "Trip payment for Matatu " + transportCode +
                            " from your Transport Ridepass Account - Successful.\n\nYou will receive SMS from Ridepass.",
                    "OK");
        }
    }

    /**
     * Also requires both fields, since showSuccessDialog writes to them; any non-null response
     * counts as success.
     */
    private void handleMpesaResult(Response3DsCheck dsCheck, RequestException exception) {
        if (listener != null) {
            listener.setSearchQuery(null);
        }

        if (getContext() == null || codeField == null || sumField == null) return;

        payButton.setEnabled(true);

        if (exception != null) {
            if (exception.subCode == 23) {
                listener.showPage(R.string.err_payment_device_inspected);
            } else {
                listener.showError(exception.getUserMessage(getContext()));
            }
        } else if (dsCheck == null) {
            listener.showPage(R.string.err_server_neutral);
        } else {
            showSuccessDialog(
                    "Trip payment request from MPESA for " +
                            paymentSum + " KES - Done.\n\nPlease wait for MPESA payment confirmation request (Pin entry). After successful pin entry you will receive - payment confirmation from MPESA and Ticket SMS from Ridepass. Have a safe trip.\n\nIf you fail to enter your MPESA pin payment will be canceled. After successful payment you will receive payment notification.",
                    "OK, Understood");
        }
    }
}
