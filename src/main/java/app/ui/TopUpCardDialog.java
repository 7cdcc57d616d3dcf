/*
 * Collects a top-up amount and card details in a dialog, validates them, and pays in two steps
 * through the transport client: a register request, then a complete request that reuses the id
 * returned by the first. IME "next" actions on each field check that field and move focus onward,
 * and the pay button runs the full validation before payment starts. The host, either the activity
 * or the parent fragment, must implement Listener; it supplies the login session and is told of
 * success and of dismissal. The in-flight request is held in pendingCall so that dismissing the
 * dialog cancels it, and each result callback clears it before acting.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.accounts.AccountStore;
import app.core.CurrencyUnit;
import app.query.NfcTagQueries;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.Response3DsComplete;
import com.garratro.billet.commonlib.data.Response3DsRegister;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.List;

import retrofit2.Call;

/**
 * App standard card top up dialog.
 */
public class TopUpCardDialog extends AppCompatDialogFragment {

    /**
     * Input views are bound in onCreateView and stay null before that.
     */
    private CommonText amountField;
    private CommonMaskedNumber panField;
    private CommonMaskedNumber expiryField;
    private CommonMaskedNumber cvcField;
    private CommonText holderField;

    /**
     * Shows both validation failures and request errors.
     */
    private MessageBar errorBar;
    private MessageBar messageBar;
    private CommonButtonLight payButton;

    /**
     * Set in onAttach and cleared in onDetach; the result callbacks check getContext() before they
     * use it.
     */
    private Listener listener;
    /**
     * Holds whichever payment step is running, register or complete, or null when no request is
     * pending.
     */
    private Call<?> pendingCall;

    @Override
    public String toString() {
        // Gives only the simple class name, with no instance state.
        return getClass().getSimpleName();
    }

    /**
     * Expects exp to hold at least four digits in MMYY order and the listener to be attached;
     * onPayClicked ensures both before calling.
     */
    private void startPayment(int amount, String pan, String exp, String cvc, String name) {

        // The entered whole amount is turned into minor units of the configured currency, then
        // rounded to a long because the request sends an integer string.
        long amountMinor = Math.round(CurrencyUnit
                .of(AppSettings.getInstance().getCurrencyCode())
                .toMinor(amount)
        );
        // Reorders MMYY into YYMM, so "0427" becomes "2704"; the same form goes to both payment
        // steps.
        String dateNorm = exp.substring(2, 4) + exp.substring(0, 2);
        // The phone sent with the payment is the session login name with a leading "+".
        String phone = "+" + listener.getSession().getLoginName();
        UserProfile profile = UserProfile.getStored();
        // An empty first or last name is filled with the login name, so neither name goes out
        // empty.
        if (TextUtils.isEmpty(profile.firstName)) profile.firstName = listener.getSession().getLoginName();
        if (TextUtils.isEmpty(profile.lastName)) profile.lastName = listener.getSession().getLoginName();
        // When no tag is stored, tagId stays 0 and the requests send "0".
        List<NfcTag> tags = NfcTagQueries.getAllTags();
        // Id of the first stored NFC tag, or 0 when there is none.
        long tagId = tags.size() > 0 ? tags.get(0).getId() : 0L;

        // Result callback for the second part of the payment
        final TransportApiClient.ResultCallback<Response3DsComplete> COMPLETE =
                (response3DsComplete, requestException) ->
                onComplete3dsResult(response3DsComplete, requestException);

        // Callback to notify about the result of payment register part.
        final TransportApiClient.ResultCallback<Response3DsRegister> RESULT =
                (response3DsRegister, requestException) -> onRegisterResult(
                        amountMinor, pan, name, dateNorm, cvc, profile,
                        tagId, COMPLETE,
                        response3DsRegister, requestException);

        // The loading state stays until a step fails; the error branches re-enable the button, and
        // success dismisses the dialog.
        payButton.showLoading();

        // The register result is handled by RESULT, which chains into the complete step.
        pendingCall = TransportApiClient.getInstance().register3ds(
                "" + amountMinor,
                AppSettings.getInstance().getCurrencyCode(),
                pan,
                name,
                dateNorm,
                cvc,
                phone,
                profile.firstName,
                profile.lastName,
                tagId + "",
                RESULT
        );
    }

    /**
     * Handles the second step; a non-null response with no exception counts as a successful
     * top-up.
     */
    private void onComplete3dsResult(Response3DsComplete response,
                                     RequestException requestException) {
        // Same guard as onRegisterResult.
        pendingCall = null;
        if (getContext() == null) return;

        // A canceled request, as after dismiss, re-enables the button but shows no message.
        if (requestException != null) {
            if (!requestException.isCanceled()) {
                errorBar.setText(requestException.getUserMessage(getContext()));
            }
            payButton.setEnabled(true);
        } else if (response != null) {
            // The payment may end while the app is in the background, after the state is saved.
            dismissAllowingStateLoss();
            // Success processing is done by the listener.
            listener.onTopUpSuccess();
        } else {
            // No exception and no response is shown as a neutral server error.
            errorBar.setText(R.string.err_server_neutral);
            payButton.setEnabled(true);
        }
    }

    /**
     * Receives the payment data from startPayment because the complete step resends all of it
     * together with the id from the register response.
     */
    private void onRegisterResult(long amountMinor,
                                  String pan,
                                  String name,
                                  String dateNorm,
                                  String cvc,
                                  UserProfile profile,
                                  long tagId,
                                  TransportApiClient.ResultCallback<Response3DsComplete> onComplete,
                                  Response3DsRegister response,
                                  RequestException requestException) {
        // Cleared first so a later dismiss does not cancel a call that has already finished.
        // Results arriving after the dialog was detached are dropped, because the listener is
        // gone; a dialog that is only stopped, as with the app in the background, goes on.
        pendingCall = null;
        if (getContext() == null) return;

        // Failure handling matches onComplete3dsResult: a message only for requests that were not
        // canceled.
        if (requestException != null) {
            if (!requestException.isCanceled()) {
                errorBar.setText(requestException.getUserMessage(getContext()));
            }
            payButton.setEnabled(true);
        } else if (response != null
                && response.data != null
                && response.data.attributes != null
                && !TextUtils.isEmpty(response.data.attributes.id)) {
            // Go to the last step of the payment.
            pendingCall = TransportApiClient.getInstance().complete3ds(
                    response.data.attributes.id,
                    amountMinor + "",
                    AppSettings.getInstance().getCurrencyCode(),
                    pan,
                    name,
                    dateNorm,
                    cvc,
                    "+" + listener.getSession().getLoginName(),
                    profile.firstName,
                    profile.lastName,
                    tagId + "",
                    onComplete
            );
        } else {
            // Reached when the response, its data, its attributes or the id is missing or empty,
            // so the payment stops here.
            errorBar.setText(R.string.err_server_neutral);
            payButton.setEnabled(true);
        }
    }

    /**
     * Validates data and initiates payment operation.
     */
    private final View.OnClickListener payClickListener = view -> onPayClicked(view);

    /**
     * Checks run in a fixed order (amount, limit, card number, expiry month, expiry date, CVC,
     * holder); the first failure shows its message, focuses and colours that field, and returns
     * without paying.
     */
    private void onPayClicked(View view) {
        final int amount;
        try {
            // Empty or non-numeric text throws here and is reported as an invalid sum.
            amount = Integer.parseInt(amountField.getText());
        } catch (NumberFormatException nfe) {
            showError(R.string.ac_addcard_err_sum);
            amountField.focusEditText();
            amountField.applyErrorColors();
            return;
        }
        // An amount over the limit gets a sticky error whose action fills in the limit; with a
        // limit of 500 and 600 entered, the message shows 500 formatted with the currency's
        // fraction digits and symbol.
        if (amount > AppSettings.getInstance().getMaxTopupAmount()) {
            CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            String limitPretty = getString(
                    R.string.err_topup_amount_over_limit_tap_fix,
                    LocaleFormats.formatDecimalWithUnit(
                            AppSettings.getInstance().getMaxTopupAmount(),
                            unit.getFractionDigits(),
                            unit.getSymbol()));
            Runnable action = () -> setAmountToLimit();
            if (errorBar != null) {
                errorBar.setTextStickyWithAction(
                        limitPretty,
                        action
                );
            }

            return;
        }
        // The card number must have at least 16 digits and pass AppUtils.isValidCardNumber.
        if (panField.getText().length() < 16 || !AppUtils.isValidCardNumber(panField.getText())) {
            showError(R.string.ac_addcard_err_pan);
            panField.focusEditText();
            panField.applyErrorColors();
            return;
        } else {
            if (!AppUtils.isValidCardNumber(panField.getText())) {
                showError(R.string.err_saving_card_invalid_pan);
                panField.focusEditText();
                panField.applyErrorColors();
                return;
            }
            // The expiry holds digits only, MMYY, so fewer than four means it is incomplete.
            if (expiryField.getText().length() < 4) {
                showError(R.string.err_saving_card_invalid_expiry);
                expiryField.focusEditText();
                expiryField.applyErrorColors();
                return;
            } else {
                // The month must parse and fall within 1 to 12; "13" is sent into the catch by the
                // thrown NumberFormatException, giving the same expiry error.
                String m = expiryField.getText().substring(0, 2);
                try {
                    int monthInt = Integer.parseInt(m);
                    if (monthInt < 1 || monthInt > 12) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    showError(R.string.err_saving_card_invalid_expiry);
                    expiryField.focusEditText();
                    expiryField.applyErrorColors();
                    return;
                }
                // The two-digit year is read as 2000 plus its value, so "27" means 2027; an
                // expired card is also routed through the catch.
                String y = expiryField.getText().substring(2, 4);
                try {
                    int yearInt = Integer.parseInt(y);
                    if (AppUtils.isCardExpired(2000 + yearInt, Integer.parseInt(m))) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    showError(R.string.err_saving_card_invalid_expiry);
                    expiryField.focusEditText();
                    expiryField.applyErrorColors();
                    return;
                }
                // The CVC needs three digits and the holder name at least four characters before
                // payment starts.
                if (cvcField.getText().length() < 3) {
                    showError(R.string.ac_addcard_err_cvc);
                    cvcField.focusEditText();
                    cvcField.applyErrorColors();
                    return;
                } else if (holderField.getText().length() < 4) {
                    showError(R.string.ac_addcard_err_holder);
                    holderField.focusEditText();
                    holderField.applyErrorColors();
                    return;
                } else {
                    // Start topup.
                    startPayment(amount, panField.getText(), expiryField.getText(),
                            cvcField.getText(),
                            holderField.getText());
                }
            }
        }
    }

    /**
     * Writes the maximum top-up amount as plain integer text; the true argument is passed to
     * setTextAndMoveCursor with it.
     */
    private void setAmountToLimit() {
        amountField.setTextAndMoveCursor(
                AppSettings.getInstance().getMaxTopupAmount()+"",
                true);
    }

    /**
     * Run on the IME "next" action: an invalid number only gets error colours and keeps focus, and
     * a valid one moves focus to the expiry field.
     */
    private void onPanChanged() {
        if (panField.getText().length() < 16 || !AppUtils.isValidCardNumber(panField.getText())) {
            panField.applyErrorColors();
        } else {
            panField.clearFocus();
            expiryField.focusEditText();
        }
    }

    /**
     * Moves focus to the expiry field without the checks that onPanChanged makes.
     */
    private void onPanEntered(String pan) {
        panField.clearFocus();
        expiryField.focusEditText();
    }

    /**
     * Four expiry digits move focus to the CVC field; fewer only mark the field.
     */
    private void onExpiryChanged() {
        if (expiryField.getText().length() < 4) {
            expiryField.applyErrorColors();
        } else {
            expiryField.clearFocus();
            cvcField.focusEditText();
        }
    }

    /**
     * Advances to the CVC field without any length check.
     */
    private void onExpiryEntered(String expiry) {
        expiryField.clearFocus();
        cvcField.focusEditText();
    }

    /**
     * Three CVC digits move focus to the holder field; fewer only mark the field.
     */
    private void onCvcChanged() {
        if (cvcField.getText().length() < 3) {
            cvcField.applyErrorColors();
        } else {
            cvcField.clearFocus();
            holderField.focusEditText();
        }
    }

    /**
     * Advances to the holder field without any length check.
     */
    private void onCvcEntered(String cvc) {
        cvcField.clearFocus();
        holderField.focusEditText();
    }

    /**
     * A holder name of three or more characters closes the keyboard, since holder is the last
     * field.
     */
    private void onHolderChanged() {
        if (holderField.getText().length() < 3) {
            holderField.applyErrorColors();
        } else {
            holderField.clearFocus();
            AppUtils.hideKeyboard(holderField);
        }
    }

    /**
     * Dismissing also runs onDismiss, which cancels any pending payment request.
     */
    private void onCancelClicked(View v) {
        dismiss();
    }

    /**
     * Standard constructor.
     */
    public TopUpCardDialog() {
    }

    /**
     * Arguments are an empty bundle; onCreate reads none of its values.
     */
    public static TopUpCardDialog newInstance() {
        Bundle args = new Bundle();
        TopUpCardDialog fragment = new TopUpCardDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Guarded because errorBar exists only after onCreateView.
     */
    public void showError(int text) {
        if (errorBar != null) {
            errorBar.setText(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Drops the dialog title and applies the MainDialog style.
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the dialog window hosts the view.
        View view = inflater.inflate(R.layout.dialog_topup_stt, null);

        // Init and adjust.
        errorBar = (MessageBar) view.findViewById(R.id.common_msg_error);
        messageBar = (MessageBar) view.findViewById(R.id.common_msg_message);
        amountField = (CommonText) view.findViewById(R.id.d_topup_stt_amount);
        // The amount label includes the configured currency code.
        amountField.setLabel(getString(R.string.d_topup_stt_amount_label,
                AppSettings.getInstance().getCurrencyCode()));
        // Focus leaves the amount field only for a positive integer; zero, negative or unparsable
        // text just gets error colours.
        amountField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
            try {
                if (Integer.parseInt(amountField.getText()) <= 0) {
                    throw new NumberFormatException("");
                }
            } catch (NumberFormatException nfe) {
                amountField.applyErrorColors();
                return;
            }
            amountField.clearFocus();
            panField.focusEditText();
        });

        panField = (CommonMaskedNumber) view.findViewById(R.id.d_topup_stt_pan);
        // The card number mask comes from settings, and only the first character of the
        // placeholder string is used as the mask character.
        panField.setMask(AppSettings.getInstance().getCardNumberPlaceholder(), AppSettings.getInstance().getPlaceholderChar().charAt(0));
        panField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> onPanChanged());
        panField.setTextEnteredListener(s -> onPanEntered(s));

        expiryField = (CommonMaskedNumber) view.findViewById(R.id.d_topup_stt_expiry);
        // Each '#' stands for one digit, giving the MM / YY layout that the validation reads as
        // four digits.
        expiryField.setMask("## / ##", '#');
        expiryField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> onExpiryChanged());
        expiryField.setTextEnteredListener(s -> onExpiryEntered(s));

        cvcField = (CommonMaskedNumber) view.findViewById(R.id.d_topup_stt_cvc);
        cvcField.setMask("###", '#');
        cvcField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> onCvcChanged());
        cvcField.setTextEnteredListener(s -> onCvcEntered(s));

        holderField = (CommonText) view.findViewById(R.id.d_topup_stt_holder);
        holderField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> onHolderChanged());
        ((CommonButtonLightAccent) view.findViewById(R.id.d_topup_stt_btn_cancel)).setOnClickListener(button -> onCancelClicked(button));
        payButton = (CommonButtonLight) view.findViewById(R.id.d_topup_stt_btn_pay);
        // Reuses the field listener, which forwards to onPayClicked.
        payButton.setOnClickListener(payClickListener);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked first, then the parent fragment; if neither implements
        // Listener, attaching fails with a RuntimeException.
        Object l = null;
        if (context instanceof Listener) {
            l = context;
        } else if (getParentFragment() instanceof Listener) {
            l = getParentFragment();
        }
        if (l != null) listener = (Listener) l;
        else throw new RuntimeException(
                getClass().getSimpleName() + " can be attached only to " +
                        Listener.class.getSimpleName() + " implementation."
        );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener makes getContext() null from here on, so late request results are
        // ignored.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels any running step; the callbacks show no message for a canceled request, then the
        // host is told the dialog closed.
        super.onDismiss(dialog);
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (listener != null) listener.onDialogDismissed();
    }

    /**
     * Must be implemented by the hosting activity or parent fragment; getSession is read each time
     * a payment step starts.
     */
    public interface Listener {
        void onTopUpSuccess();

        void onDialogDismissed();

        /**
         * Returns the session to work with.
         *
         * @return Session.
         */
        AccountStore getSession();
    }
}
