/*
 * Dialog that sends part of the balance as a top-up to a phone number: the signed-in account's own
 * login name, or a number the user enters while the switch is on. The phone watcher keeps that
 * number formatted and enables the submit button only for a possible mobile number. onSubmit
 * checks the amount against the host's balance and opens a confirmation MessageDialog whose bundle
 * carries the amount in minor units and the digits of the number. Confirming it starts the server
 * request in onDialogDismissed, and onTopUpResult either shows the error and re-enables submitting
 * or closes the dialog and notifies the host through TopUpListener.
 */
package app.stats;

import app.ui.binding.TopupYemenDialogBinding;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.accounts.AccountStore;
import app.core.CurrencyUnit;
import app.query.AccountQueries;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.Locale;
import java.util.Objects;

import io.michaelrocks.libphonenumber.android.AsYouTypeFormatter;
import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberType;

public final class TopUpDialog extends AppCompatDialogFragment implements MessageDialog.DialogListener {
    // region fields
    private MessageBar messageBar;
    private CommonText amountField;
    private CommonText otherAccountField;
    private CommonButtonLight submitButton;
    private TopUpListener listener;
    /**
     * Created in onCreateView before the watcher is registered, because the watcher parses with it
     * on every change of the number field.
     */
    private PhoneNumberUtil phoneUtil;
    /**
     * Resolved from the currency code in the app settings when the view is created; used both to
     * convert amounts to minor units and to format them.
     */
    private CurrencyUnit currency;
    // endregion

    // region Factory
    public static final TopUpDialogFactory FACTORY = new TopUpDialogFactory();

    public final  static class TopUpDialogFactory{

        private TopUpDialogFactory(){}

        /**
         * The argument bundle stays empty, since no options are passed to this dialog.
         */
        public TopUpDialog create(){
            Bundle args = new Bundle();
            TopUpDialog result = new TopUpDialog();
            result.setArguments(args);
            return result;
        }
    }

    public static TopUpDialog newInstance() {
        return FACTORY.create();
    }
    // endregion

    // region submitClickListener
    private final View.OnClickListener submitClickListener = (view) -> TopUpDialog.this.onSubmit(view);

    private void onSubmit(View view){
        double amount;
        try {
            // Unparseable text and any amount below 1 end in the same invalid-sum message; for
            // example "abc" fails in the parser, while "0.5" fails through the throw below.
            amount = Double.parseDouble(amountField.getText());
            if (amount < 1) {
                throw new NumberFormatException("");
            }
        } catch (NumberFormatException e) {
            messageBar.setText(R.string.err_invalid_payment_sum);
            return;
        }

        // The amount is compared in major units with the host's balance: with a balance of 20, an
        // amount of 20 passes and 20.01 is refused.
        if (amount > listener.getBalance()) {
            messageBar.setText(R.string.err_sum_greater_than_balance);
            return;
        }
        // Math.round turns the converted value into the whole number of minor units sent to the
        // server, absorbing small floating-point error in the product.
        long amountCents = Math.round(currency.toMinor(amount));
        String amountString = LocaleFormats.formatAmount(currency, amount);
        // The server gets the value from getNumbers, while the confirmation text shows the field
        // exactly as it is displayed.
        String user = AppUtils.getNumbers(otherAccountField.getText());
        String accountString = otherAccountField.getText();
        // onDialogDismissed reads these two keys back from the bundle to build the request.
        Bundle data = new Bundle();
        data.putLong("amount", amountCents);
        data.putString("user", user);
        MessageDialog cdf = MessageDialog.newInstance(
                0,
                getString(R.string.txt_confirm_topup_title),
                getString(R.string.txt_confirm_topup_text, amountString, accountString),
                getString(R.string.btn_continue),
                true,
                true,
                data
        );
        cdf.show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
    }
    // endregion

    // region onCancel
    private void onCancel(View view){
        dismiss();
    }
    // endregion

    // region switchChangeListener
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked){
        // The number field can be edited only while the switch is on; turning it off puts back the
        // account's own login name in formatted form.
        otherAccountField.setEnabled(isChecked);
        if (!isChecked){
            otherAccountField.setText(AppUtils.formatPhoneNumber(otherAccountField.getContext(), listener.getAccount().getLoginName()));
        }
    }
    // endregion

    // region phoneTextWatcher
    private final TextWatcher phoneTextWatcher = new TextWatcher() {
        // The last text run through the formatter; a later edit with the same digits is left as
        // typed.
        private String previousText;

        // Set while the field is updated with the formatted number, so that change is not formatted again
        private boolean suppressingChange = false;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1,int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1,int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This change came from the formatted setText below, so the digits and the validity
            // are unchanged; the flag is cleared and the cursor moves to the end of the new text.
            if (suppressingChange){
                suppressingChange = false;
                otherAccountField.getEditText().setSelection(editable.length());
                return;
            }
            // Empty text disables the submit button and returns before the validity check.
            if (TextUtils.isEmpty(editable)){
                submitButton.setEnabled(false);
                return;
            }
            String text = editable.toString();
            String phone = AppUtils.getNumbers(text);

            // Submitting is allowed only for a mobile number
            boolean phoneValid = true;
            try {
                // The digits are parsed with a leading plus and no default region, so they must
                // begin with the country calling code; a parse failure or a number not possible as
                // a mobile leaves the button disabled.
                PhoneNumber phoneNumber = phoneUtil.parse(
                        "+" + phone,
                        null
                );
                phoneValid = phoneNumber != null && phoneUtil.isPossibleNumberForType(
                        phoneNumber,
                        PhoneNumberType.MOBILE
                );
            } catch (NumberParseException e) {
                phoneValid = false;
            }
            submitButton.setEnabled(phoneValid);
            // When the digits of the current text equal those of the last formatted text,
            // formatting is skipped so the user's edit is not overwritten.
            if (previousText != null && Objects.equals(AppUtils.getNumbers(previousText), phone)) {
                return;
            }
            previousText = text;
            // Re-run all digits through the formatter to get the formatted number
            AsYouTypeFormatter pand = phoneUtil.getAsYouTypeFormatter(Locale.getDefault().getCountry());
            // The formatter gets '+' first and then each digit in order; ':' is the character
            // right after '9', so the test keeps exactly '0' to '9'. The output of the last call
            // is the whole formatted number.
            String formatted = pand.inputDigit('+');
            for (char ch : text.toCharArray()) {
                if ('0' <= ch && ch < ':') {
                    formatted = pand.inputDigit(ch);
                }
            }
            // Only a differing result is written back, and the flag makes the callback raised by
            // that write skip this work once.
            if (!Objects.equals(formatted, text)) {
                suppressingChange = true;
                otherAccountField.setText(formatted);
            }

        }
    };
    // endregion

    // region Public interface
    public interface TopUpListener {
        /**
         * Called after the server accepts the top-up, once the dialog has been dismissed.
         */
        void onTopUpFinished();
        /**
         * Balance in major units, used for the limit check in onSubmit and for the balance shown
         * in the dialog.
         */
        double getBalance();
        AccountStore getAccount();
    }
    // endregion

    // region Private
    private static void onTopUpResult(TopUpDialog dialog, Void result, RequestException e){
        // The response can arrive after the dialog is detached or before its view exists; in that
        // case the result is dropped.
        if (dialog.getContext() == null || dialog.messageBar == null) {
            return;
        }
        if (e != null) {
            // On failure the button is re-enabled so the user can retry; on success the dialog
            // closes first and the host is told afterwards.
            dialog.messageBar.setText(e.getUserMessage(dialog.requireContext()));
            dialog.submitButton.setEnabled(true);
        } else {
            dialog.dismiss();
            dialog.listener.onTopUpFinished();
        }
    }
    // endregion

    // region AppCompatDialogFragment impl
    @Override
    public void onAttach(Context context) {
        // The listener is looked up on the host context first and then on the parent fragment; if
        // neither implements TopUpListener, attaching fails with a RuntimeException.
        super.onAttach(context);
        Object obj = context;
        if (!(context instanceof TopUpListener)) {
            if (getParentFragment() instanceof TopUpListener) {
                obj = getParentFragment();
            } else {
                throw new RuntimeException(TopUpDialog.class.getSimpleName() + " can be attached only to " + TopUpListener.class.getSimpleName() + " implementation.");
            }
        }
        listener = (TopUpListener)obj;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setStyle( AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialog);
        Bundle args = getArguments();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, when the host is no longer available.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        TopupYemenDialogBinding binding = TopupYemenDialogBinding.inflate(inflater);
        phoneUtil = PhoneNumberUtil.createInstance(App.getContext());
        messageBar = binding.errorBar;
        amountField = binding.amountEdit;
        submitButton = binding.nextButton;
        submitButton.setOnClickListener(submitClickListener);
        binding.otherAccountSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        otherAccountField = binding.otherAmountEdit;
        // The field starts disabled to match the switch being off, and the watcher is registered
        // before the first setText, with phoneUtil already created above.
        otherAccountField.setEnabled(false);
        otherAccountField.getEditText().addTextChangedListener(phoneTextWatcher);
        otherAccountField.setText(listener.getAccount().getLoginName());
        currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        LabeledTextView mtv = binding.balanceText;
        mtv.setLabelColor(AppSettings.getInstance().getAccentColor());
        mtv.setTextColor(AppSettings.getInstance().getAccentColor());
        // Shows the host's balance formatted in the configured currency.
        mtv.setText(LocaleFormats.formatAmount(currency, listener.getBalance()));

        binding.cancelButton.setOnClickListener(view -> onCancel(view));
        return binding.getRoot();
    }

    @Override
    public void onDialogShown(int requestCode, MessageDialog f) {
    }

    @Override
    public void onDialogDismissed(int requestCode, boolean cancelClicked, boolean okClicked, Bundle data) {
        if (okClicked && data != null) {
            // Only a confirmation that has its data bundle sends the request. The amount and
            // digits come from the keys that onSubmit stored, and the account id is taken from the
            // first entry of getAllAccounts. The button shows loading until onTopUpResult handles
            // the answer.
            TransportApiClient.ResultCallback<Void> callback = (result, e) -> TopUpDialog.this.onTopUpResult(this, result, e);
            submitButton.showLoading();
            TransportApiClient.getInstance().topupYemenAccount(data.getLong("amount"), data.getString("user"),AccountQueries.getAllAccounts().get(0).getId(), callback);
        }
    }
    //endregion
}
