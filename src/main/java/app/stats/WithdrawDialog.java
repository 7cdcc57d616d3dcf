/*
 * Dialog for withdrawing part of the balance in one of the ways named by WithdrawType, always for
 * the phone number of the signed-in account. onSubmit checks the amount; for a bank withdrawal it
 * first registers the withdrawal with the server through WithdrawRegisterCallback, which leads to
 * showRegisterResult, while the other types go straight to the confirmation MessageDialog.
 * Confirming triggers a type-specific request in onDialogDismissed, and each result handler either
 * shows an error and re-enables the submit button or dismisses the dialog and calls
 * onWithdrawSuccess on the host. The withdraw type travels in the fragment arguments, while the
 * amount, the digits and any registration response travel in the confirmation bundle.
 */
package app.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.accounts.AccountStore;
import app.core.CurrencyUnit;
import app.ui.binding.DialogWithdrawYemenBinding;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.ResponseWithdrawAtmRegister;
import com.garratro.billet.commonlib.data.ResponseWithdrawComplete;
import com.garratro.billet.commonlib.data.ResponseWithdrawRegister;
import com.garratro.billet.commonlib.data.ResponseWithdrawYemen;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

public class WithdrawDialog 
extends AppCompatDialogFragment 
implements MessageDialog.DialogListener {

	// region fields
    private MessageBar messageBar;
    private CommonText amountField;
    private CommonButtonLight submitButton;
    private WithdrawListener listener;
    /**
     * Read from the arguments in onCreate; it stays null when there are no arguments, and then no
     * request branch in onDialogDismissed matches.
     */
    private WithdrawType withdrawType;
    private CurrencyUnit currency;
    private final View.OnClickListener submitClickListener = view -> onSubmit(view);

    // endregion
	
    //region Public interface
    /**
     * Callback interface implemented by the host of this dialog.
     */
    interface WithdrawListener{
        double getBalance();
        void onWithdrawSuccess();
        AccountStore getAccount();
    }
    /**
     * Each type pairs a label string resource with a numeric code; newInstance stores the constant
     * by its name, not by its code.
     */
    enum WithdrawType{
    	E_WALLET(R.string.menu_withdraw_to_wallet, 1),
    	BANK_ACCOUNT(R.string.menu_withdraw_to_bank_card, 2),
    	AGENT(R.string.menu_withdraw_to_agent,3);
    	
    	final int labelRes;
    	final int code;
        private WithdrawType(int labelRes, int code) {
			this.labelRes = labelRes;
			this.code = code;
		}
        
        /**
         * Returns the constant with the given code, so 3 gives AGENT; for an unknown code it
         * returns the constant it was called on.
         */
        WithdrawType fromCode(int code){
        	for(WithdrawType wt : values()){
        		if(wt.code == code) return wt;
        	}
        	return this;
        }
    }
    // endregion

    // region confirm dialog
    private final void showConfirmDialog(String balanceBefore, String amount, 
    		String balanceAfter, String account, long amountCents, String user,
    		ResponseWithdrawRegister response){
        // This bundle comes back in onDialogDismissed. "response" is set only for a registered
        // bank withdrawal and is null otherwise, while "amount" and "user" feed the wallet and
        // agent requests.
        Bundle data = new Bundle();
        data.putParcelable("response", response);
        data.putLong("amount", amountCents);
        data.putString("user", user);
        
        String balanceBeforeText = getString(R.string.txt_balance_before, balanceBefore);
        String balanceAfterText = getString(R.string.txt_balance_after, balanceAfter);
        String confirmMessage = getString(
        		R.string.txt_confirm_withdraw_text,
        		amount,
        		account
        		);
        // The balance lines are added after the main text, each on its own line.
        confirmMessage += "\n"+balanceBeforeText+"\n"+balanceAfterText;
        
        MessageDialog cdf = MessageDialog.newInstance(
        		0, getString(R.string.txt_confirm_withdraw_title), confirmMessage,
                getString(R.string.btn_continue), false, true, data);
        cdf.show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
    }
    // endregion
    
    // region checkRegistrationResult

    private final void onAtmRegisterResult(ResponseWithdrawAtmRegister response,
                                               RequestException e){
        if (WithdrawDialog.this.getContext() == null || messageBar == null) {
            return;
        }
        // The button is re-enabled on every outcome that gets past the guard. Status 0 means
        // success, a missing status counts as a server error, and any other status is shown with
        // its description and code, such as "Limit reached (4)", or as the neutral error if the
        // description is empty.
        submitButton.setEnabled(true);
        if (e != null) {
            messageBar.setText(e.getUserMessage(getContext()));
        } else if (response == null || response.getStatus() == null) {
            messageBar.setText(R.string.err_server_neutral);
        } else if (response.getStatus() == 0) {
            dismiss();
            listener.onWithdrawSuccess();
        } else {
            String description;
            if (TextUtils.isEmpty(response.getStatusDescription())) {
                description = getString(R.string.err_server_neutral);
            } else {
                description = response.getStatusDescription() + " (" + response.getStatus() + ")";
            }
            messageBar.setText(description);
        }
    }

    private final void onYemenResult(ResponseWithdrawYemen response,
                                              RequestException error){
        if (getContext() == null || messageBar == null) {
            return;
        }
        // A request error, a missing response or isSuccess() returning false counts as failure;
        // the message comes from the error, then the neutral string, then the response's own error
        // text, in that order.
        if (error != null || response == null || !response.isSuccess()) {
            if (error != null){
                messageBar.setText(error.getUserMessage(getContext()));
            } else if (response == null) {
                messageBar.setText(R.string.err_server_neutral);
            } else {
                messageBar.setText(response.getError());
            }
            submitButton.setEnabled(true);
        } else {
            dismiss();
            listener.onWithdrawSuccess();
        }
    }

    private final void onCompleteResult(ResponseWithdrawComplete response,
                                             RequestException error){
        if (getContext() == null || messageBar == null) {
            return;
        }
        submitButton.setEnabled(true);
        if (error != null){
            messageBar.setText(error.getUserMessage(getContext()));
        } else if (response == null || response.getStatus() == null || response.getStatus() != 0) {
            messageBar.setText(R.string.err_server_neutral);
        } else {
            dismiss();
            listener.onWithdrawSuccess();
        }
    }

    // endregion

	// region showRegisterResult
    
    /**
     * {@link WithdrawRegisterCallback#onResult(ResponseWithdrawRegister, RequestException)} method
     * delegates execution here.
     * @param amountString withdraw amount
     */
    private void showRegisterResult(double amount, String amountString,
    		  String accountString, long amountCents, String user, 
    		  ResponseWithdrawRegister response, RequestException e){
        if (getContext() == null || messageBar == null) {
            return;
        }
        String error;
        // Stays true on every path except status 0, so the button is re-enabled after any error
        // but keeps loading while the confirmation dialog is open.
        boolean failure = true;
        if (e != null){
            error = e.getUserMessage(getContext());
            messageBar.setText(error);
        } else if (response == null || response.getStatus() == null) {
            error = getString(R.string.err_server_neutral);
            messageBar.setText(error);
        } else if (response.getStatus() == 0) {
            failure = false;
            // Prefer the balances reported by the server, else compute them locally
            Long balanceBeforeCents = response.getBalanceBeforeCents();
            String balanceBefore = balanceBeforeCents == null
                    ? LocaleFormats.formatAmount(currency, listener.getBalance())
    		        : LocaleFormats.formatAmount(currency, currency.toMajor(balanceBeforeCents));
            Long balanceAfterCents = response.getBalanceAfterCents();
            String balanceAfter = balanceAfterCents == null
                    ? LocaleFormats.formatAmount(currency, listener.getBalance() - amount)
                    : LocaleFormats.formatAmount(currency, currency.toMajor(balanceAfterCents));
            showConfirmDialog(balanceBefore, amountString, balanceAfter, accountString, amountCents, user, response);
        } else {
            if (TextUtils.isEmpty(response.getStatusDescription())) {
                error = getString(R.string.err_server_neutral);
            } else {
                error = response.getStatusDescription() + " (" + response.getStatus() + ")";
            }
            messageBar.setText(error);
        }
        if (failure) {
            submitButton.setEnabled(true);
        }
    }
    
    
	public static WithdrawDialog newInstance(WithdrawType withdrawType){
        Bundle args = new Bundle();
        WithdrawDialog result = new WithdrawDialog();
        result.setArguments(args);
        
        // The type is stored by its enum name under a key built from the class name; onCreate
        // reads it back with valueOf.
        args.putString(WithdrawDialog.class.getCanonicalName()+".type", withdrawType.name());
        return result;
    }
	
	/**
	 * Static entry point that WithdrawRegisterCallback uses to pass the registration answer,
	 * together with the values captured at submit, into the dialog.
	 */
	public static void handleRegisterResult(WithdrawDialog dialog, double amount, 
			  String amountString, String accountString, long amountCents, 
			  String user, ResponseWithdrawRegister response, RequestException e){
		
		dialog.showRegisterResult(amount, amountString, accountString, amountCents, user, response, e);
	}
    // endregion
	
	// region submitClickListener

    private void onSubmit(View view){
        double amount;
        try {
            // Unparseable text and any amount below 1 share the invalid-sum message, just as "0.5"
            // and "abc" both do.
            amount = Double.parseDouble(amountField.getText());
            if (amount < 1) {
                throw new NumberFormatException("");
            }
        } catch (NumberFormatException e) {
            messageBar.setText(R.string.err_invalid_payment_sum);
            return;
        }

        // The amount is compared in major units with the host's balance, so an amount equal to the
        // balance is allowed.
        if (amount > listener.getBalance()) {
            messageBar.setText(R.string.err_sum_greater_than_balance);
            return;
        }

        long amountCents = Math.round(currency.toMinor(amount));
        String amountString = LocaleFormats.formatAmount(currency, amount);
        // The withdrawal always uses the account's own login name. The displayed account is
        // formatted before the cut below, so the confirmation shows the full number.
        String user = AppUtils.getNumbers(listener.getAccount().getLoginName());
        String accountString = AppUtils.formatPhoneNumber(requireContext(), user);
        // With the cut-code setting on, the first three characters are dropped from what is sent,
        // so "12345678" becomes "45678"; a value of three characters or fewer is sent whole.
        if (AppSettings.getInstance().isTmpYemenWithdrawCutCode() && user.length() > 3){
            user = user.substring(3);
        }

        WithdrawRegisterCallback registerCallback = new WithdrawRegisterCallback(
        		WithdrawDialog.this, amount, amountString, accountString, amountCents, user);
        // These locally computed balances are used only on the non-bank path; a bank withdrawal
        // gets its balances in showRegisterResult.
        String balanceBefore = LocaleFormats.formatAmount(currency, listener.getBalance());
        String balanceAfter = LocaleFormats.formatAmount(currency, listener.getBalance() - amount);
        // The button keeps loading until a result handler or the cancel branch of
        // onDialogDismissed re-enables it.
        submitButton.showLoading();

        // A bank withdrawal is registered first; the other types go straight to confirmation
        if (withdrawType == WithdrawType.BANK_ACCOUNT) {
            TransportApiClient.getInstance().registerWithdrawal(amountCents, user, registerCallback);
        } else {
            showConfirmDialog(balanceBefore, amountString, balanceAfter, accountString, amountCents, user, null);
        }
    }
    // endregion

	private void onCancel(View view){
        dismiss();
    }
	
	// region AppCompatDialogFragment impl
    @Override
    public void onAttach(Context context) {
    	
        super.onAttach(context);
        Object obj = context;
        // The host activity is checked first and then the parent fragment; if neither implements
        // WithdrawListener, attaching throws a RuntimeException.
        if (! (context instanceof WithdrawListener)) {
            if (getParentFragment() instanceof WithdrawListener) {
                obj = getParentFragment();
            } else {
                throw new RuntimeException(getClass().getSimpleName()+" can be attached only to "+WithdrawListener.class.getSimpleName()+" implementation.");
            }
        }
        listener = (WithdrawListener)obj;
    }

    @Override
    public void onCreate(Bundle savedInstance) {    	
        super.onCreate(savedInstance);
        setStyle( AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialog);
        if (getArguments() != null){
        	// valueOf throws an exception for a name that is not a WithdrawType constant.
        	this.withdrawType = WithdrawType.valueOf(getArguments().getString(
        			WithdrawDialog.class.getCanonicalName()+".type"));
        }
        currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        DialogWithdrawYemenBinding binding = DialogWithdrawYemenBinding.inflate(inflater);
        messageBar = binding.messageBar;
        amountField = binding.editAmount;
        submitButton = binding.btnNext;
        submitButton.setOnClickListener(submitClickListener);

        currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());

        LabeledTextView mtv = binding.textBalance;
        mtv.setLabelColor(AppSettings.getInstance().getAccentColor());
        mtv.setTextColor(AppSettings.getInstance().getAccentColor());
        // Shows the host's balance in the accent color, formatted in the configured currency.
        mtv.setText(LocaleFormats.formatAmount(currency, listener.getBalance()));

        binding.btnCancel.setOnClickListener(view -> onCancel(view));
        return binding.getRoot();
    }
    // endregion

    // region UI callbacks

    @Override
    public void onDialogShown(int requestCode, MessageDialog dialog) {
    }

    @Override
    public void onDialogDismissed(int requestCode, boolean cancelClicked, boolean okClicked, Bundle data) {
        if (okClicked && data != null) {

            TransportApiClient api = TransportApiClient.getInstance();
            // A bank withdrawal is completed with the registration response stored in the bundle;
            // if that response is null, no branch runs and no request is sent.
            if (withdrawType == WithdrawType.BANK_ACCOUNT && data.getParcelable("response") != null) {
                api.completeWithdrawal(
                        (ResponseWithdrawRegister) data.getParcelable("response"),
                        WithdrawDialog.this::onCompleteResult);
			} else if(withdrawType == WithdrawType.E_WALLET){
                api.withdrawYemen(
                        data.getLong("amount"),
                        data.getString("user"),
                        WithdrawDialog.this::onYemenResult);
            } else if (withdrawType == WithdrawType.AGENT){
                api.registerAtmWithdrawal(
                        data.getLong("amount"),
                        data.getString("user"),
                        WithdrawDialog.this::onAtmRegisterResult);
            }

        } else {
            // Cancelling or closing the confirmation re-enables the submit button that onSubmit
            // left loading.
            submitButton.setEnabled(true);
        }
    }

    // endregion
}
