/*
 * Sells tickets for a MOJA trip, taking a card number, either typed or picked from saved card
 * tags, and a ticket count. Pay validates the form, then asks the server to lock that many
 * tickets. onLockResponse then either authorizes a card payment or submits a debug ticket
 * purchase, depending on the pay switch. A successful final response dismisses the dialog and
 * reports to the Listener. Any failure shows a network error and re-enables Cancel and Pay. A text
 * watcher keeps the count field numeric and recomputes the displayed total from the trip price,
 * and the PAN and count are saved and restored across recreation.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import app.core.CurrencyUnit;
import app.query.NfcTagQueries;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dtotrain.LockTicketRequestMoja;
import com.garratro.billet.commonlib.data.dtotrain.LockedTicketResultMoja;
import com.garratro.billet.commonlib.data.dtotrain.TicketsConfirmResponseMoja;
import com.garratro.billet.commonlib.data.dtotrain.PayTicketRequestMojaDebug;
import com.garratro.billet.commonlib.data.dtotrain.PaymentRequestMoja;
import com.garratro.billet.commonlib.data.dtotrain.PaymentResultMoja;
import com.garratro.billet.commonlib.data.dtotrain.SearchResultMoja;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.List;

public class PayMojaDialog extends AppCompatDialogFragment {

    /**
     * Set in onAttach from the activity or parent fragment and cleared in onDetach.
     */
    private Listener callback;

    /**
     * Supplies the price and currency for the total and is sent with the lock request together
     * with fareKind.
     */
    private SearchResultMoja trip;
    private String fareKind;
    private int count;
    private double total;

    private MessageBar messageBar;

    private LabeledTextView totalView;
    private SpinnerNfcTag tagSpinner;
    private CommonMaskedNumber panField;
    private CommonMaskedNumber expiryField;
    private CommonMaskedNumber cvcField;
    private CommonText holderField;
    private CommonText countField;
    private SwitchAccent paySwitch;

    private CommonButtonLightAccent cancelButton;
    private CommonButtonLight payButton;

    /**
     * Registered on the spinner only when there is at least one saved card besides the
     * placeholder.
     */
    private final LabeledSpinner.OnSelectListener<NfcTag> tagSelectListener = this::onTagSelected;

    public interface Listener {

        /**
         * Called with true and the server's description after authorization, or with null after a
         * debug purchase.
         */
        void onPaymentFinished(boolean success, String description);
    }

    /**
     * Builds the authorization from the entered PAN and the tickets the server just locked, so it
     * must follow a successful lock.
     */
    private void requestPayment(String pan, long expDate, String cvc, List<LockedTicketResultMoja> tickets) {
        TransportApiClient.ResultCallback<PaymentResultMoja> paymentCallback = this::onPaymentResponse;
        PaymentRequestMoja paymentRequestMoja = PaymentRequestMoja.create(pan, expDate, cvc, tickets);
        TransportApiClient.getInstance().authorizePayment(paymentRequestMoja, paymentCallback);
    }

    private void onPaymentResponse(PaymentResultMoja result, RequestException ex) {
        if (getContext() == null) return;
        // Cancel and Pay come back before the outcome is checked, so a failed payment leaves the
        // form usable for a retry.
        AppUtils.animateVisibility(cancelButton, View.VISIBLE);
        payButton.setEnabled(true);
        // Success needs a non-null result with a non-empty description; anything else is treated
        // as a network error.
        if (ex != null || result == null || TextUtils.isEmpty(result.getDescription())) {
            showMessage(R.string.err_network);
        } else {
            dismiss();
            callback.onPaymentFinished(true, result.getDescription());
        }
    }

    private void onLockResponse(List<LockedTicketResultMoja> result, RequestException ex) {
        if (getContext() == null) return;
        // On failure the controls are restored here; on success they stay locked until the payment
        // or purchase response arrives.
        if (ex != null || result == null) {
            showMessage(R.string.err_network);
            AppUtils.animateVisibility(cancelButton, View.VISIBLE);
            payButton.setEnabled(true);
        } else {
            // The switch picks the path: when checked, a card authorization; otherwise the debug
            // purchase through buyTicketsMoja.
            if (paySwitch.isChecked()) {
                requestPayment(panField.getText(), 1L, "XOF", result);
            } else {
                submitDebugPayment(result);
            }
        }
    }

    /**
     * Values are stored as fragment arguments and read back in onCreate.
     */
    public static PayMojaDialog newInstance(SearchResultMoja trip, double total, int count, String fareKind) {
        Bundle args = new Bundle();
        args.putParcelable("argTrip", trip);
        args.putDouble("argTotal", total);
        args.putInt("argCount", count);
        args.putString("argFareKind", fareKind);

        PayMojaDialog dialog = new PayMojaDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private void submitDebugPayment(List<LockedTicketResultMoja> result) {
        TransportApiClient.ResultCallback<List<TicketsConfirmResponseMoja>> submitDebugPaymentCallback = this::onPayTicketResponse;
        TransportApiClient.getInstance().buyTicketsMoja(new PayTicketRequestMojaDebug(result), submitDebugPaymentCallback);
    }

    /**
     * Any non-null list counts as success; the list's contents are not examined.
     */
    private void onPayTicketResponse(List result, RequestException ex) {
        if (getContext() == null) return;
        AppUtils.animateVisibility(cancelButton, View.VISIBLE);
        payButton.setEnabled(true);
        if (ex != null || result == null) {
            showMessage(R.string.err_network);
        } else {
            dismiss();
            callback.onPaymentFinished(true, null);
        }
    }

    /**
     * Multiplies the trip amount by the count and formats it with the currency's fraction digits
     * and symbol, e.g. amount 1500 and "3" give 4500. Empty, non-numeric or int-overflowing text
     * clears the total instead.
     */
    private void updateTotal(String count) {
        try {
            int counter = Integer.parseInt(count);
            double total = this.trip.getAmount() * counter;
            CurrencyUnit currencyUnit = CurrencyUnit.of(trip.getCurrency());
            totalView.setText(LocaleFormats.formatDecimalWithUnit(total, currencyUnit.getFractionDigits(), currencyUnit.getSymbol()));
        } catch (NumberFormatException e) {
            totalView.setText("");
        }
    }

    /**
     * Once the PAN mask is filled, focus moves straight to the ticket count.
     */
    private void onPanEntered(String panPlain) {
        panField.clearFocus();
        countField.focusEditText();
    }

    private void onExpiryEntered(String text) {
        expiryField.clearFocus();
        cvcField.focusEditText();
    }

    private void onCvcDone() {
        // A CVC under 3 characters is flagged in place and keeps focus.
        if (cvcField.getText().length() < 3) {
            cvcField.applyErrorColors();
        } else {
            cvcField.clearFocus();
            holderField.focusEditText();
        }
    }

    private void onCvcEntered(String text) {
        cvcField.clearFocus();
        holderField.focusEditText();
    }

    private void onHolderDone() {
        // A holder name under 3 characters is flagged; otherwise the field just loses focus.
        if (holderField.getText().length() < 3) {
            holderField.applyErrorColors();
        } else {
            holderField.clearFocus();
        }
    }

    private void onCountDone() {
        // An empty count is flagged; otherwise the keyboard is hidden.
        if (countField.getText().length() < 1) {
            countField.applyErrorColors();
        } else {
            holderField.clearFocus();
            AppUtils.hideKeyboard(countField);
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onPayClicked(View v) {
        // No view means the fields are not bound, so nothing is validated.
        if (getView() == null) return;
        int ticketsCount;
        // Checks run in order and stop at the first failure: at least 16 characters, first digit
        // '1', a non-empty count, then a count that parses to at least 1.
        if (panField.getText().length() < 16) {
            panField.applyErrorColors();
            return;
        }
        // Safe to index because the length check above guarantees at least 16 characters.
        if (panField.getText().charAt(0) != '1') {
            panField.applyErrorColors();
            showError("Invalid MOJA Card Pan, please check");
            return;
        }
        if (countField.getText().length() < 1) {
            countField.applyErrorColors();
            return;
        }
        try {
            // Zero, negatives and values that overflow int all end in the catch below, e.g. "0"
            // throws the NumberFormatException raised just below.
            ticketsCount = Integer.parseInt(countField.getText());
            if (ticketsCount < 1) {
                throw new NumberFormatException("");
            }
        } catch (NumberFormatException ex) {
            countField.applyErrorColors();
            return;
        }

        // Cancel is hidden and Pay shows loading while the lock and payment requests run; every
        // failure path restores them.
        AppUtils.animateVisibility(cancelButton, View.INVISIBLE);

        payButton.showLoading();

        TransportApiClient.ResultCallback<List<LockedTicketResultMoja>> lockCallback = this::onLockResponse;
        TransportApiClient.getInstance().lockTicketsMoja(new LockTicketRequestMoja(trip, fareKind, ticketsCount), lockCallback);
    }

    private void onTagSelected(NfcTag tag) {
        // The spinner may report no selection, which is ignored.
        if (tag == null) return;

        // The placeholder item has id 0 and clears the card number
        if (tag.getId() == 0L) {
            panField.setText("");
        } else {
            panField.setMaskedText(tag.getAlias());
        }
    }

    /**
     * Keeps the count field numeric and the total current as the user types.
     */
    private final TextWatcher countWatcher = new TextWatcher() {

        // Set while the field text is replaced by the watcher itself
        private boolean reformatting = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The setText call below re-enters this method; the flag makes that pass return
            // without work.
            if (reformatting) {
                reformatting = false;
                return;
            }
            String effectiveValue = AppUtils.extractDigits(s.toString());
            // When the text holds anything besides the digits, it is replaced by them, e.g. "2a"
            // becomes "2" with the cursor at 1. If no digits remain, "1" is used. Text that is
            // already all digits only updates the total, so a fully erased field shows an empty
            // total.
            if (!s.toString().equals(effectiveValue)) {
                int sheLen = effectiveValue.length();
                if (TextUtils.isEmpty(effectiveValue)) {
                    sheLen = 1;
                    effectiveValue = "1";
                }
                reformatting = true;
                updateTotal(effectiveValue);
                countField.setText(effectiveValue);
                countField.getEditText().setSelection(sheLen);
            } else {
                updateTotal(effectiveValue);
            }
        }
    };

    /**
     * The message bar exists only after onCreateView, so earlier calls show nothing.
     */
    public void showMessage(int resId) {
        if (messageBar != null) messageBar.setText(resId);
    }

    public void showError(String message) {
        if (messageBar != null) messageBar.setText(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            callback = (Listener) context;
        } else if (getParentFragment() instanceof Listener) {
            callback = (Listener) getParentFragment();
        } else {
            // Attaching to a host that is neither an activity nor a parent fragment implementing
            // Listener fails at once.
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + Listener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            trip = getArguments().getParcelable("argTrip");
            total = getArguments().getDouble("argTotal");
            count = getArguments().getInt("argCount");
            fareKind = getArguments().getString("argFareKind");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.dialog_pay_moja, null);

        messageBar = contentView.findViewById(R.id.common_msg_error);

        totalView = contentView.findViewById(R.id.d_pay_moja_total);

        panField = contentView.findViewById(R.id.d_pay_moja_pan);
        panField.setLabel(R.string.d_addcard_pan);
        // The PAN mask comes from app settings, and only the first character of the configured
        // placeholder string is used as the mask character.
        panField.setMask(AppSettings.getInstance().getCardNumberPlaceholder(), AppSettings.getInstance().getPlaceholderChar().charAt(0));
        // The keyboard Next action flags a PAN under 16 characters; otherwise it moves focus to
        // the count field.
        panField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
            if (panField.getText().length() < 16) {
                panField.applyErrorColors();
            } else {
                panField.clearFocus();
                countField.focusEditText();
            }

        });
        panField.setTextEnteredListener(this::onPanEntered);

        expiryField = contentView.findViewById(R.id.d_pay_moja_expiry);
        expiryField.setLabel(R.string.d_addcard_expiry);
        expiryField.setMask("## / ##", '#');
        expiryField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
            // Fewer than 4 expiry characters are flagged; otherwise focus moves to the CVC field.
            if (expiryField.getText().length() < 4) {
                expiryField.applyErrorColors();
            } else {
                expiryField.clearFocus();
                cvcField.focusEditText();
            }
        });
        expiryField.setTextEnteredListener(this::onExpiryEntered);

        cvcField = contentView.findViewById(R.id.d_pay_moja_cvc);
        cvcField.setMask("###", '#');
        cvcField.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::onCvcDone);
        cvcField.setTextEnteredListener(this::onCvcEntered);

        holderField = contentView.findViewById(R.id.d_pay_moja_holder);
        holderField.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::onHolderDone);

        countField = contentView.findViewById(R.id.d_pay_moja_count);
        countField.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::onCountDone);
        // The watcher is attached before onViewStateRestored sets the count, so that initial text
        // also computes the total.
        countField.getEditText().addTextChangedListener(countWatcher);

        paySwitch = contentView.findViewById(R.id.d_pay_moja_switch_pay);

        cancelButton = contentView.findViewById(R.id.d_pay_moja_btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);

        payButton = contentView.findViewById(R.id.d_pay_moja_btn_pay);
        payButton.setOnClickListener(this::onPayClicked);

        tagSpinner = contentView.findViewById(R.id.d_pay_moja_spinner_tags);
        // Placeholder entry with id 0; selecting it clears the PAN in onTagSelected.
        NfcTag holder = new NfcTag();
        holder.setId(0L);
        holder.setAccountId(0L);
        holder.setName(getString(R.string.label_moja_select_card_to_pay));
        List<NfcTag> items = NfcTagQueries.getCardTags();
        for (NfcTag item : items) {
            // Appends the alias in groups of four to each saved card's name, e.g. alias
            // "1234567890123456" gives "Name   1234 5678 9012 3456", and zeroes its account id.
            List<String> parts = AppUtils.splitByLength(item.getAlias(), 4);
            StringBuilder buf = new StringBuilder();
            for (String part : parts) {
                buf.append(buf.length() > 0 ? " " : "");
                buf.append(part);
            }
            item.setName(item.getName() + "   " + buf.toString());
            item.setAccountId(0L);
        }
        items.add(0, holder);
        tagSpinner.setItems(items);

        // Only the placeholder means there are no saved cards, so the spinner is hidden and gets
        // no select listener.
        if (items.size() == 1) {
            tagSpinner.setVisibility(View.GONE);
        } else {
            tagSpinner.setOnSelectListener(tagSelectListener);
        }

        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyPan", panField.getText());
        // Only the count's digits are saved, so the restored text passes the watcher without
        // reformatting.
        outState.putString("keyCount", AppUtils.extractDigits(countField.getText()));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A fresh dialog starts with a count of 1, which through the watcher also fills in the
        // total.
        if (savedInstanceState == null) {
            countField.setText("1");
        } else {
            countField.setText(savedInstanceState.getString("keyCount"));
            panField.setMaskedText(savedInstanceState.getString("keyPan"));
        }
    }

    @Override
    public String toString() {
        // Reports only the simple class name, not the default fragment description.
        return this.getClass().getSimpleName();
    }
}
