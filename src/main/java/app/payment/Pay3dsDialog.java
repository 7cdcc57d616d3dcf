/*
 * Runs a bank-card payment with 3-D Secure inside a dialog, filling the card form from an NFC read
 * or manual entry. Pay builds a request through the Listener and may first ask for confirmation.
 * startCheck then sends it, and onCheckResponse either completes at once or shows the bank page in
 * a web view. A successful web-view result leads to confirm3ds10 and the Listener's
 * onPaymentCompleted. Controls stay locked from startCheck until a failure calls restoreControls
 * or success dismisses the dialog, and orderNumber and paymentRequest carry state between these
 * asynchronous steps.
 */
package app.payment;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.binding.PayBankCardDialogBinding;
import app.card.entry.CardEntryFragment;
import app.card.entry.CardNewHost;
import app.card.entry.CardNewView;
import app.topup.NfcCardReader;
import app.util.AppUtils;

import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.WebViewDialogFragment;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.Confirm3Ds10Request;
import com.garratro.billet.commonlib.data.Confirm3Ds10Response;
import com.garratro.billet.commonlib.data.Response3DsCheck;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.rest.Request_Pay3ds;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Registers as the result listener for its child web-view and message dialogs and as the host of
 * the embedded card-entry fragment.
 */
public class Pay3dsDialog extends AppCompatDialogFragment implements WebViewDialogFragment.DialogResultListener, MessageDialog.DialogListener, CardNewHost {

    private Listener listener;

    private MessageBar messageBar;
    private CommonButtonLight payButton;
    private CommonButtonLightAccent cancelButton;

    /**
     * Read from the arguments; reader mode is turned on in onResume only when this is true.
     */
    private boolean nfcReadAllowed;

    /**
     * Kept so the confirmation dialog's dismissal can start the check with the same request built
     * in onPayClicked.
     */
    private Request_Pay3ds paymentRequest;
    /**
     * Set from each check response and later sent in the confirm3ds10 request, so it must be
     * stored before any error handling.
     */
    private String orderNumber;
    /**
     * Passed to the Listener when the request is built and handed back unchanged on completion.
     */
    private Bundle transitBundle;

    private String title;
    private String message;
    /**
     * When both confirmTitle and confirmMessage are non-empty, a confirmation dialog is shown
     * before the check starts.
     */
    private String confirmTitle;
    private String confirmMessage;

    private CardEntryFragment nfcFragment;

    /**
     * Passed to enableReaderMode in onResume, so tags arrive in onTagDiscovered.
     */
    private final NfcAdapter.ReaderCallback readerCallback = this::onTagDiscovered;

    public interface Listener {

        /**
         * Builds the server request from the card entered or read in the form, using the caller's
         * transit bundle.
         */
        Request_Pay3ds createPaymentRequest(NfcTag card, Bundle transitBundle);

        /**
         * Receives the transit bundle given to newInstance once the payment is confirmed.
         */
        void onPaymentCompleted(Bundle bundle);
    }

    private void onCheckResponse(Response3DsCheck result, RequestException ex) {
        // The callback can arrive after the dialog is detached, and then there is no UI to update.
        if (getContext() == null) return;

        if (result != null) {
            orderNumber = result.ordernumber;
        }

        String errorMessage = null;
        if (ex != null) {
            errorMessage = ex.getUserMessage(getContext());
        } else if (result == null || TextUtils.isEmpty(result.url) || TextUtils.isEmpty(result.ordernumber)) {
            errorMessage = getString(R.string.err_server_neutral);
        } else {
            // A check URL that already contains the success or fail path needs no bank page, so it
            // goes straight to onDialogResult as if the web view had returned.
            if (result.url.contains(AppUtils.getSuccessPath())) {
                onDialogResult(0, true, "", null);
                return;
            } else if (result.url.contains(AppUtils.getFailPath())) {
                onDialogResult(0, false, "", null);
                return;
            }

            // Joins paymentParams into a form-encoded body: only values are URL-encoded, so {a: "x
            // y", b: "1"} becomes "a=x+y&b=1", in map iteration order.
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, String> entry : result.paymentParams.entrySet()) {
                if (!TextUtils.isEmpty(buf)) buf.append("&");
                buf.append(entry.getKey());
                buf.append("=");
                try {
                    buf.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.name()));
                } catch (UnsupportedEncodingException e) {
                    // Should never happen
                    buf.append(entry.getValue());
                }
            }

            // The web view reports back through onDialogResult once it reaches the success or fail
            // path; controls stay locked meanwhile.
            WebViewDialogFragment.newInstance(0, result.url, buf.toString(), null, getString(R.string.d_webview_3ds_title), AppUtils.getSuccessPath(), AppUtils.getFailPath()).show(getChildFragmentManager(), WebViewDialogFragment.class.getCanonicalName());
            return;
        }

        restoreControls(errorMessage);
    }

    /**
     * The bundle is stored under argTransit and, like the flags and texts, read back in onCreate,
     * so the values survive fragment recreation.
     */
    public static Pay3dsDialog newInstance(Bundle bundle, boolean nfcReadAllowed, String title, String message, String confirmTitle, String confirmMessage) {
        Pay3dsDialog fragment = new Pay3dsDialog();
        Bundle arguments = new Bundle();
        arguments.putBundle("argTransit", bundle);
        arguments.putBoolean("argAllowNfcRead", nfcReadAllowed);
        arguments.putString("argTitle", title);
        arguments.putString("argMessage", message);
        arguments.putString("argConfirmTitle", confirmTitle);
        arguments.putString("argConfirmMessage", confirmMessage);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Makes the form read-only, disables Cancel and shows loading on Pay for the length of a
     * server round trip.
     */
    private void lockControls() {
        nfcFragment.setFieldsReadonly(true);

        cancelButton.setEnabled(false);
        payButton.showLoading();
    }

    private void restoreControls(String errorMessage) {
        // An empty message leaves whatever text the bar already shows.
        if (!TextUtils.isEmpty(errorMessage)) {
            messageBar.setText(errorMessage);
        }
        nfcFragment.setFieldsReadonly(false);
        cancelButton.setEnabled(true);
        payButton.setEnabled(true);
    }

    private void onNfcTagRead(NfcTag card) {
        nfcFragment.fillFromTag(card);
    }

    /**
     * Reader-mode callbacks run on a background thread, so the form is filled by posting to the
     * main thread.
     */
    private void onTagDiscovered(Tag tag) {
        AppUtils.logDebug("----- TAG DISCOVERED");

        if (tag == null) return;

        AppUtils.logDebug("---- TAG: " + tag);

        try {
            NfcTag card = NfcCardReader.readBankCard(tag);
            // Reads that are not bank cards, or that arrive before the card fragment exists, are
            // ignored.
            if (nfcFragment != null && card != null && card.isBankCard()) {
                AppUtils.runOnMainThread(() -> onNfcTagRead(card));
            }
        } catch (TagLostException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
        }
    }

    private void setNfcReading(boolean on) {
        if (nfcFragment == null) {
            return;
        }
        nfcFragment.setScanning(on);
        // The NFC hint is shown only while scanning and cleared otherwise.
        nfcFragment.setContentHint(on ? getString(R.string.txt_bank_card_read_nfc) : null);
    }

    private void onPayClicked(View v) {
        // A non-empty validation message stops the payment and is shown in the message bar.
        String errorMessage = nfcFragment.validate();
        if (!TextUtils.isEmpty(errorMessage)) {
            restoreControls(errorMessage);
            return;
        }

        NfcTag card = nfcFragment.buildTag();
        paymentRequest = listener.createPaymentRequest(card, transitBundle);
        if (TextUtils.isEmpty(confirmTitle) || TextUtils.isEmpty(confirmMessage)) {
            startCheck(paymentRequest);
        } else {
            // Dialog id 1 marks this confirmation; its dismissal is handled in onDialogDismissed.
            MessageDialog.newInstance(1, confirmTitle, confirmMessage, getString(R.string.btn_continue), true, true, null)
                    .show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
        }
    }

    @Override
    public void onCardFragmentRestored(CardNewView cardNewView) {
        // A card view restored by the fragment manager has its input disabled.
        cardNewView.setInputEnabled(false);
    }

    @Override
    public void onDialogShown(int dialogId, MessageDialog dialog) {
    }

    @Override
    public void onDialogDismissed(int dialogId, boolean saveClicked, boolean closeClicked, Bundle extras) {
        // The check starts only when the confirmation dialog (id 1) closes with closeClicked; any
        // other dismissal leaves the form editable as before.
        if (dialogId == 1 && closeClicked) {
            startCheck(paymentRequest);
        }
    }

    @Override
    public void onDialogDismissed(int dialogId, Bundle extras) {
        // Not interested
    }

    @Override
    public void onDialogResult(int dialogId, boolean success, String resultData, Bundle extras) {
        // Any failure, whether from the web view or a check URL on the fail path, shows a generic
        // 3-D Secure error and unlocks the form.
        if (!success) {
            restoreControls(getString(R.string.err_3ds_check_fail_common));
            return;
        }

        TransportApiClient.ResultCallback<Confirm3Ds10Response> callback = this::onConfirmResponse;
        // Confirms using the order number from the last check response.
        TransportApiClient.getInstance().confirm3ds10(new Confirm3Ds10Request(orderNumber, null), callback);
    }

    private void startCheck(Request_Pay3ds paymentRequest) {
        TransportApiClient.ResultCallback<Response3DsCheck> callback = this::onCheckResponse;
        // Locks before the request so a second tap cannot send another check while this one is
        // pending.
        lockControls();
        TransportApiClient.getInstance().checkPayment3dsWithRequest(paymentRequest, callback);
    }

    private void onConfirmResponse(Confirm3Ds10Response result, RequestException ex) {
        if (getContext() == null) return;
        String errorMessage = null;
        if (ex != null) {
            errorMessage = ex.getUserMessage(getContext());
        } else if (result != null) {
            dismiss();
            listener.onPaymentCompleted(transitBundle);
            return;
        } else {
            errorMessage = getString(R.string.err_server_neutral);
        }

        restoreControls(errorMessage);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prefers the host activity, then the parent fragment; otherwise attaching fails, so
        // listener is non-null from attach to detach.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + Listener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialogWide);
        if (getArguments() != null) {
            transitBundle = getArguments().getBundle("argTransit");
            nfcReadAllowed = getArguments().getBoolean("argAllowNfcRead");
            title = getArguments().getString("argTitle");
            message = getArguments().getString("argMessage");
            confirmTitle = getArguments().getString("argConfirmTitle");
            confirmMessage = getArguments().getString("argConfirmMessage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PayBankCardDialogBinding binding = PayBankCardDialogBinding.inflate(inflater);

        messageBar = binding.messageBar;

        binding.dialogHeader.setText(title);
        binding.textMessage.setText(message);

        // A new card-entry fragment with a random id replaces the container content on each view
        // creation.
        nfcFragment = CardEntryFragment.newInstance(UUID.randomUUID().toString(), null);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.d_card_new_content, nfcFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
        nfcFragment.setScanning(false);

        cancelButton = binding.btnCancel;
        cancelButton.setOnClickListener(this::onCloseClicked);

        payButton = binding.btnPay;
        payButton.setOnClickListener(this::onPayClicked);

        return binding.getRootView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        // Reader mode is disabled here only when the bank-card NFC setting is not disabled and the
        // adapter is on.
        if (!AppSettings.getInstance().isDisableBankCardNfcRead()) {
            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                nfcAdapter.disableReaderMode(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        boolean readerOn = false;
        if (nfcReadAllowed && nfcAdapter != null) {
            if (nfcAdapter.isEnabled()) {
                // Listens for NFC-A and NFC-B tags and skips the NDEF check, as bank cards are
                // read through NfcCardReader.
                nfcAdapter.enableReaderMode(getActivity(),
                        readerCallback, NfcAdapter.FLAG_READER_NFC_A |
                                NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
                readerOn = true;
            }
        }
        // Called in every case, so the card fragment's scanning state and hint follow whether
        // reader mode was actually turned on.
        setNfcReading(readerOn);
    }
}
