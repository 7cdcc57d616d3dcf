/*
 * Dialog that tops up a card linked to one account. It loads the account from the id in its
 * arguments, takes a card number (typed, or filled by picking a saved primary tag) and an amount,
 * then sends a top-up request through TransportApiClient. While the request runs, cancel is
 * disabled and the dialog cannot be dismissed. The result is applied only once the fragment is at
 * least STARTED; an earlier callback is parked in the pending fields and replayed in onResume. On
 * success the dialog closes and the host listener receives the account taken from the response.
 */
package app.moja;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.Lifecycle;

import app.query.NfcTagQueries;
import app.util.AppUtils;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.MojaTopupResponse;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.List;

public class TopupMojaDialog extends AppCompatDialogFragment
{
	/**
	 * Host that receives the topped-up account; set in onAttach from the activity or the parent
	 * fragment and cleared in onDetach.
	 */
	private AccountSelectListener accountSelectListener;
	/**
	 * Read from the object box in onCreate; the top-up click compares its id with card tags'
	 * account ids, so it has to be loaded before a click.
	 */
	private Account account;
	
	private MessageBar messageBar;
	private CommonMaskedNumber maskedNumber;
	private CommonText sumText;
	private CommonButtonLightAccent cancelButton;
	private CommonButtonLight topUpButton;
	
	/**
	 * True while a result that arrived below STARTED waits in pendingResponse and pendingError;
	 * onResume clears all three before replaying.
	 */
	private boolean hasPendingResult;
	private MojaTopupResponse pendingResponse;
	private RequestException pendingError;


	private final LabeledSpinner.OnSelectListener<NfcTag> tagSelectListener = (tag) -> TopupMojaDialog.this.onTagSelected(tag);
	/**
	 * The placeholder tag with id 0 clears the number field; a real tag fills it with its alias,
	 * which onCreateView leaves untouched while appending a spaced form to the name.
	 */
	private void onTagSelected(@Nullable NfcTag tag) {
		// A null selection changes nothing.
		if (tag == null) return;
		if (tag.getId() == 0)
			maskedNumber.setText("");
		else
			maskedNumber.setMaskedText(tag.getAlias());
	}
	
	
	/**
	 * Handles the top-up request result.
	 * @param response
	 * @param error
	 */
	private void onTopupResult(@Nullable MojaTopupResponse response,
							   @Nullable RequestException error)
	{
		// The request callback can arrive after the dialog has stopped. In that case the result is
		// kept and handled in onResume, so no view update or dismiss runs on a stopped fragment.
		if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) { //fragment is not running
			pendingResponse = response;
			pendingError = error;
			hasPendingResult = true;
			return;
		}
		
		// Re-allows the back and outside-touch dismissal that the click handler turned off before
		// sending.
		setCancelable(true);
		
		// Success needs no error and a response; a null response without an error is also treated
		// as a failure and shows the network message.
		if (error == null && response != null) {
			// The account handed to the host is rebuilt from the raw account inside the response's
			// tag, not taken from the account field.
			final Account account = Account.fromRaw(response.idtag.account);
			dismiss();
			accountSelectListener.onAccountSelected(account);
		} else {
			showMessageRes(R.string.err_network);
			// Both buttons come back so the user can retry or leave after a failed request.
			topUpButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}
	}
	
	
	/**
	 * Checks the fields in order (number length, first character, amount) and stops at the first
	 * failure, then looks up the card tag and sends the request.
	 */
	private final View.OnClickListener topUpClickListener = (v) -> {
		if (getView() == null) return;
		
		if (maskedNumber.getText().length() < 16) {
			maskedNumber.applyErrorColors();
			return;
		}
		// The length check runs first, so charAt(0) always exists here; a long enough number not
		// starting with 1 gets a message as well as error colours, while a short one only gets
		// colours.
		if (maskedNumber.getText().charAt(0) != '1') {
			maskedNumber.applyErrorColors();
			showMessageRes(R.string.err_invalid_moja_card_pan);
			return;
		}
		
		if (sumText.getText().length() < 1) {
			sumText.applyErrorColors();
			return;
		}
		
		// Example: "25" gives 25 and passes; "0" and "-5" parse but fail the check below, and
		// "abc" or "2147483648" fail parsing; all of these only colour the field.
		int amount;
		try {
			amount = Integer.parseInt(sumText.getText());
			if (amount < 1) throw new NumberFormatException("");
		} catch (NumberFormatException e) {
			sumText.applyErrorColors();
			return;
		}
		
		// 0 means not found, the same id the spinner placeholder uses; the first card tag whose
		// account id equals this account's id wins.
		long tagId = 0;
		//iterate over all available cards to find one linked to this account.
		List<NfcTag> cards = NfcTagQueries.getCardTags();
		for (NfcTag tag: cards) {
			if (tag.getAccountId() == account.getId()) {
				tagId = tag.getId();
				break;
			}
		}
		// Without a linked card nothing is sent and the buttons stay enabled.
		if (tagId == 0) {
			showError("Cannot find card to top-up");
			return;
		}
		
		
		
		// The UI is locked before the call: cancel disabled, top-up shown loading, dialog
		// non-cancelable; onTopupResult undoes this on failure.
		cancelButton.setEnabled(false);
		topUpButton.showLoading();
		TransportApiClient.ResultCallback<MojaTopupResponse> callback =
				(result, error) -> TopupMojaDialog.this.onTopupResult(result, error);
		setCancelable(false);

		// Sends the tag id found above, the parsed integer amount, the app's currency code and the
		// card number as typed; the answer comes back through onTopupResult.
		TransportApiClient.getInstance().topupMoja(
				tagId,
				amount,
				AppSettings.getInstance().getCurrencyCode(),
				maskedNumber.getText(),
				callback);
	};
	
	//moves focus to the sum field once the PAN is entered
	private void onPanEntered(String pan) {
		maskedNumber.clearFocus();
		sumText.focusEditText();
	}
	
	private void onCancelClicked(View v) {
		dismiss();
	}
	
	
	
	public TopupMojaDialog() {
		super();
	}
	
	/**
	 * The account id travels in the arguments Bundle, which survives recreation; onCreate reads it
	 * back under the same key.
	 */
	public static TopupMojaDialog newInstance(long accountId) {
		Bundle args = new Bundle();
		args.putLong("argAccountId", accountId);
		TopupMojaDialog fragment = new TopupMojaDialog();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	/**
	 * Does nothing until onCreateView has set messageBar.
	 */
	public void showMessageRes(int resId) {
		if (messageBar != null) messageBar.setText(resId);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Object parent = context;
		if (!(parent instanceof AccountSelectListener)) {
			if (getParentFragment() instanceof AccountSelectListener)
				parent = getParentFragment();
			else
				throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
						AccountSelectListener.class.getSimpleName() + " implementation.");
		}
		
		this.accountSelectListener = (AccountSelectListener) parent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			final long accountId = getArguments().getLong("argAccountId");
			account = App.getBoxStore().boxFor(Account.class).get(accountId);
		}
		setStyle(STYLE_NO_TITLE, R.style.MainDialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_topup_moja, null);
		
		messageBar = root.findViewById(R.id.common_msg_error);
		
		maskedNumber = root.findViewById(R.id.d_topup_moja_pan);
		// Only the first character of the placeholder setting is used, so that setting must not be
		// empty.
		maskedNumber.setMask(AppSettings.getInstance().getCardNumberPlaceholder(),
				AppSettings.getInstance().getPlaceholderChar().charAt(0));
		// Next on the keyboard moves to the amount only once at least 16 characters are in;
		// shorter input just gets error colours.
		maskedNumber.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
			if (maskedNumber.getText().length() < 16) {
				maskedNumber.applyErrorColors();
				return;
			}
			maskedNumber.clearFocus();
			sumText.focusEditText();
		});
		maskedNumber.setTextEnteredListener((s) -> TopupMojaDialog.this.onPanEntered(s));
		
		sumText = root.findViewById(R.id.d_topup_moja_sum);
		// Next on the amount only requires some text before hiding the keyboard; whether it parses
		// as a positive number is checked on the top-up click.
		sumText.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
			if (sumText.getText().length() < 1) {
				sumText.applyErrorColors();
				return;
			}
			sumText.clearFocus();
			AppUtils.hideKeyboard(sumText);
		});
		sumText.setLabel(getString(R.string.d_topup_moja_sum,
				AppSettings.getInstance().getCurrencyCode()));
		
		cancelButton = root.findViewById(R.id.d_topup_moja_btn_cancel);
		cancelButton.setOnClickListener((v) -> TopupMojaDialog.this.onCancelClicked(v));
		
		topUpButton = root.findViewById(R.id.d_topup_moja_btn_top);
		topUpButton.setOnClickListener(this.topUpClickListener);
		
		
		SpinnerNfcTag spinnerTags = root.findViewById(R.id.d_topup_moja_spinner_tags);
		// placeholder entry shown first in the spinner
		NfcTag selectTag = new NfcTag();
		selectTag.setId(0);
		selectTag.setAccountId(0);
		selectTag.setName(getString(R.string.label_moja_select_card_to_pay));
		
		// The placeholder is inserted at index 0 after this loop, so it keeps its plain name and
		// account id 0.
		List<NfcTag> primaryTags = NfcTagQueries.getPrimaryTags();
		
		//re-format names;
		for (NfcTag tag: primaryTags) {
			// The pieces from AppUtils.splitByLength are joined with single spaces, none before
			// the first; pieces A, B, C give "A B C", appended to the name after three spaces.
			List<String> strings = AppUtils.splitByLength(tag.getAlias(), 4);
			StringBuilder pan = new StringBuilder();
			for (String str: strings) {
				pan.append(pan.length() > 0 ? " " : "");
				pan.append(str);
			}
			tag.setName(tag.getName() + "   " + pan.toString());
			tag.setAccountId(0);
		}
		primaryTags.add(0, selectTag);
		
		spinnerTags.setItems(primaryTags);
		

		// A size of 1 means only the placeholder is present, so the spinner is hidden and never
		// gets a select listener.
		if (primaryTags.size() == 1) {
			spinnerTags.setVisibility(View.GONE);
		} else {
			spinnerTags.setOnSelectListener(tagSelectListener);
		}

		
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Flag and pending fields are cleared before the replay; onTopupResult now passes its
		// STARTED check, so the result is handled once.
		if (hasPendingResult) {
			hasPendingResult = false;
			final MojaTopupResponse response = pendingResponse;
			final RequestException error = pendingError;
			pendingResponse = null;
			pendingError = null;
			onTopupResult(response, error);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// onAttach sets the host again on the next attach.
		accountSelectListener = null;
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("keyPan", maskedNumber.getText());
		outState.putString("keySum", sumText.getText());
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			sumText.setText(savedInstanceState.getString("keySum"));
			maskedNumber.setMaskedText(savedInstanceState.getString("keyPan"));
		}
	}
	
	/**
	 * Same as showMessageRes but with literal text; ignored before the view exists.
	 */
	public void showError(String s) {
		if (messageBar != null) messageBar.setText(s);
	}
	
	
	@NonNull @Override public String toString() {
		return this.getClass().getSimpleName();
	}
	
	
	
	/**
	 * Implemented by the host activity or parent fragment; called once per successful top-up,
	 * after the dialog is dismissed.
	 */
	public interface AccountSelectListener {
		void onAccountSelected(Account account);
	}

}
