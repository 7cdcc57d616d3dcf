/*
 * Shows a dialog in which a bank card is typed into an embedded child fragment or read by tapping
 * it over NFC, then registers the card with the server. A save click validates the input through
 * the presenter. It then either saves the card directly or, when 3-D Secure is required, runs a
 * check, an optional web view challenge and a confirmation request, and for parking it also
 * whitelists the card before saving. Each server callback returns early once the fragment has no
 * context. A successful save dismisses the dialog and passes the server's tag to the listener.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import app.topup.NfcCardReader;

import com.garratro.billet.commonlib.WebViewDialogFragment;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.Confirm3Ds10Request;
import com.garratro.billet.commonlib.data.Confirm3Ds10Response;
import com.garratro.billet.commonlib.data.Response3DsCheck;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import app.card.entry.CardEntryFragment;
import app.card.entry.CardNewFragment;
import app.card.entry.CardNewHost;
import app.card.entry.CardNewView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NewCardDialog extends DialogFragment implements CardNewHost, WebViewDialogFragment.DialogResultListener {

	/**
	 * Host callback; onAttach throws unless the activity or the parent fragment implements it.
	 */
	public interface NewCardListener {
		void onCardSaved(NfcTag tag);

		void onNewCardDialogDismissed();
	}

	private MessageBar messageBar;
	CommonButtonLight saveButton;
	/**
	 * The child fragment's contract. It is reassigned when a restored child reports itself and set
	 * to null on detach, so NFC and async paths check it for null.
	 */
	private CardNewView presenter;
	private String cardName;
	/**
	 * Passed to setScanning when a restored child fragment reattaches.
	 */
	private boolean loading;
	private boolean parking;
	private NewCardListener listener = null;
	/**
	 * Set from the 3-D Secure check response and sent later in the confirm request, so the check
	 * must run before onDialogResult confirms.
	 */
	private String orderNumber;

	/**
	 * Arguments go into a Bundle so they survive fragment recreation; onCreate reads them back.
	 */
	public static NewCardDialog newInstance(String name, boolean parking) {
		NewCardDialog dialog = new NewCardDialog();

		Bundle args = new Bundle();
		args.putString("argName", name);
		args.putBoolean("argParking", parking);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The activity is checked before the parent fragment, so after a successful attach
		// listener is non-null.
		if (context instanceof NewCardListener) {
			listener = (NewCardListener) context;
		} else if (getParentFragment() instanceof NewCardListener) {
			listener = (NewCardListener) getParentFragment();
		} else {
			throw new RuntimeException(getClass().getSimpleName() +
					" can be attached only to " + NewCardListener.class.getSimpleName() + " implementation.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, R.style.MainDialog);
		if (getArguments() != null) {
			cardName = getArguments().getString("argName");
			parking = getArguments().getBoolean("argParking");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_card_new, container, false);

		messageBar = v.findViewById(R.id.common_msg_error);
		loading = false;

		// The fragment type follows the 3DS setting, and the cast in the transaction below reads
		// the same setting, so both must agree.
		presenter = AppSettings.getInstance().isRequire3DS()
				? CardEntryFragment.newInstance(cardName, null)
				: CardNewFragment.newInstance(cardName, false, null);

		// 4099: fade transition
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.d_card_new_content, AppSettings.getInstance().isRequire3DS() ? (CardEntryFragment) presenter : (CardNewFragment) presenter)
				.setTransition(4099)
				.commit();
		// Scanning stays off until onResume turns on NFC reader mode.
		presenter.setScanning(false);

		CommonButtonLightAccent btn = v.findViewById(R.id.d_card_new_btn_cancel);
		btn.setOnClickListener(this::onCancelClick);

		saveButton = (CommonButtonLight) v.findViewById(R.id.d_card_new_btn_save);
		saveButton.setOnClickListener(saveClickListener);

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so later NFC or posted callbacks see null and skip their work instead of
		// touching a detached dialog.
		listener = null;
		presenter = null;
	}

	@Override
	public void onCardFragmentRestored(CardNewView fragment) {
		// After recreation the old presenter reference is stale, so the restored child hands
		// itself back here.
		presenter = fragment;
		presenter.setScanning(loading);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (listener != null) {
			listener.onNewCardDialogDismissed();
		}
	}

	@Override
	public void onDialogDismissed(int requestCode, Bundle args) {
	}

	@Override
	public void onPause() {
		super.onPause();

		// Uses the same condition as onResume, so reader mode is only disabled when it could have
		// been enabled.
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
		if (!AppSettings.getInstance().isDisableBankCardNfcRead() && nfcAdapter != null && nfcAdapter.isEnabled()) {
			nfcAdapter.disableReaderMode(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
		if (!AppSettings.getInstance().isDisableBankCardNfcRead() && nfcAdapter != null && nfcAdapter.isEnabled()) {
			// Reader mode polls NFC-A and NFC-B and skips the NDEF check. The bank card is then
			// read directly in onTagDiscovered.
			nfcAdapter.enableReaderMode(getActivity(), readerCallback,
					NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
			// Reader mode stays enabled even if there is no presenter yet; only the scanning
			// indicator is skipped.
			if (presenter == null) return;
			presenter.setScanning(true);
		} else {
			if (presenter == null) return;
			presenter.setScanning(false);
		}
	}

	private final View.OnClickListener saveClickListener = this::onSaveClick;

	private void onCancelClick(View v) {
		dismiss();
	}

	private void onSaveClick(View v) {
		// validate returns a user message, or null when the input is acceptable.
		String error = presenter.validate();
		if (error != null) {
			messageBar.setText(error);
		} else {
			NfcTag tag = presenter.buildTag();

			// show loading state
			saveButton.showLoading();

			// In both branches the server callbacks call setEnabled(true) on the save button once
			// they finish.
			if (AppSettings.getInstance().isRequire3DS()) {
				checkCardData(tag);
			} else {
				saveCard(tag);
			}
		}
	}

	private final NfcAdapter.ReaderCallback readerCallback = this::onTagDiscovered;

	/**
	 * Runs on the NFC reader-mode thread, not the main thread, so the result is posted to the main
	 * thread. Only tags recognised as bank cards are forwarded. A lost tag is logged without
	 * telling the user.
	 */
	private void onTagDiscovered(Tag tag) {
		AppUtils.logDebug("----- TAG DISCOVERED");
		if (tag == null) {
			return;
		}
		AppUtils.logDebug("---- TAG: " + tag);

		try {
			NfcTag nfcTag = NfcCardReader.readBankCard(tag);
			if (presenter != null) {
				if (nfcTag != null && nfcTag.isBankCard()) {
					AppUtils.runOnMainThread(() -> submitTag(nfcTag));
				}
			}
		} catch (TagLostException e) {
			AuditEvent.logException(e);
			AppUtils.logError(e);
		}
	}

	private void submitTag(NfcTag tag) {
		// Checked again because the dialog may detach between posting and running.
		if (presenter == null) return;
		presenter.fillFromTag(tag);
	}

	private void saveCard(NfcTag tag) {
		// Sub-codes 9 and 4 get dedicated strings; any other error uses the exception's own user
		// message.
		TransportApiClient.ResultCallback<TagRaw> callback = (result, error) -> {
			if (getContext() == null) return;
			saveButton.setEnabled(true);
			if (error != null) {
				final String errorText;
				switch (error.subCode) {
					case 9:
						errorText = getString(R.string.err_saving_card_9);
						break;
					case 4:
						errorText = getString(R.string.err_saving_card_4);
						break;
					default:
						errorText = error.getUserMessage(getContext());
						break;
				}
				messageBar.setText(errorText);
			} else {
				// A null result or a failed conversion shows a neutral error. On success the
				// dialog is dismissed before the listener is told.
				NfcTag tag1 = result == null ? null : NfcTag.fromTagRaw(result);
				if (tag1 == null) {
					messageBar.setText(R.string.err_server_neutral);
				} else {
					dismiss();
					listener.onCardSaved(tag1);
				}
			}
		};

		TransportApiClient.getInstance().saveTag(tag, callback);
	}

	private void checkCardData(NfcTag tag) {
		TransportApiClient.ResultCallback<Response3DsCheck> callback =
				(r, e) -> on3DsCheckResult(tag, r, e);

		// The code is split after its fourth character; for example "0427XYZ" gives "0427" and
		// "XYZ". A code shorter than four characters makes substring throw.
		String exp = tag.getCode().substring(0, 4);
		String offset = tag.getCode().substring(4);
		TransportApiClient.getInstance().checkPayment3ds(tag.getUid(), exp, offset, tag.cvc, tag.cardHolder, callback);
	}

	/**
	 * Needs url, paymentParams and ordernumber in the response. If the url already contains the
	 * success or fail path, the result goes straight to onDialogResult without a web view.
	 * Otherwise the parameters are form-encoded and the web view opens with both paths so it can
	 * detect the outcome. The extras carry the entered tag through to confirmation.
	 */
	private void on3DsCheckResult(NfcTag newTag, Response3DsCheck result, RequestException error) {
		if (getContext() == null) return;
		saveButton.setEnabled(true);
		if (error != null) {
			messageBar.setText(error.getUserMessage(getContext()));
		} else if (result == null || TextUtils.isEmpty(result.url)
				|| result.paymentParams == null || TextUtils.isEmpty(result.ordernumber)) {
			messageBar.setText(R.string.err_server_neutral);
		} else {
			orderNumber = result.ordernumber;

			Bundle extras = new Bundle();
			extras.putParcelable("tag", newTag);

			if (result.url.contains(AppUtils.getSuccessPath())) {
				// payment success
				onDialogResult(0, true, "", extras);
				return;
			} else if (result.url.contains(AppUtils.getFailPath())) {
				onDialogResult(0, false, "", extras);
				return;
			}

			// Builds key=value pairs joined by "&" in map iteration order, encoding only the
			// values. For example, {a:"x y", b:"1"} becomes "a=x+y&b=1".
			StringBuilder p = new StringBuilder();
			for (Map.Entry<String, String> kvp : result.paymentParams.entrySet()) {
				if (!TextUtils.isEmpty(p)) p.append("&");
				p.append(kvp.getKey()).append("=");
				try {
					p.append(URLEncoder.encode(kvp.getValue(), StandardCharsets.UTF_8.name()));
				} catch (UnsupportedEncodingException e) {
					p.append(kvp.getValue());
				}
			}

			WebViewDialogFragment d = WebViewDialogFragment.newInstance(0, result.url, p.toString(), extras,
					getString(R.string.d_webview_3ds_title), AppUtils.getSuccessPath(), AppUtils.getFailPath());
			d.show(getChildFragmentManager(), WebViewDialogFragment.class.getSimpleName());
		}
	}

	@Override
	public void onDialogResult(int requestCode, boolean ok, String result, Bundle extras) {
		if (!ok) {
			messageBar.setText(R.string.err_3ds_check_fail_common);
		} else {
			TransportApiClient.ResultCallback<Confirm3Ds10Response> callback =
					(r, e) -> onConfirm3DsResult(extras, r, e);

			TransportApiClient.getInstance().confirm3ds10(new Confirm3Ds10Request(orderNumber, null), callback);
		}
	}

	/**
	 * Turns the confirmed server tag into an NfcTag and copies the user's chosen name onto it from
	 * the tag kept in extras. For parking it whitelists the card first and saves afterwards;
	 * otherwise it saves right away.
	 */
	private void onConfirm3DsResult(Bundle extras, Confirm3Ds10Response result, RequestException error) {
		if (getContext() == null) return;
		saveButton.setEnabled(true);
		if (error != null) {
			messageBar.setText(error.getUserMessage(getContext()));
		} else if (result == null || result.idtag == null || NfcTag.fromTagRaw(result.idtag) == null) {
			messageBar.setText(R.string.err_server_neutral);
		} else {
			NfcTag tag = NfcTag.fromTagRaw(result.idtag);
			if (tag == null) {
				messageBar.setText(R.string.err_server_neutral);
				return;
			}

			NfcTag tmpTag = extras == null ? null : (NfcTag) extras.getParcelable("tag");
			if (tmpTag != null) {
				tag.setName(tmpTag.getName());
			}

			// add tag to whitelist
			if (parking) {
				AppUtils.runOnMainThread(() -> retryTagStatus(tag));
			} else {
				saveCard(tag);
			}
		}
	}

	/**
	 * Only delegates; each call sends one whitelist request.
	 */
	private void retryTagStatus(NfcTag tag) {
		requestTagStatus(tag);
	}

	private void requestTagStatus(NfcTag tag) {
		TransportApiClient.ResultCallback<Void> callback = (r, e) -> onTagStatusResult(tag, r, e);

		// The card is whitelisted by its key hash; the call returns no body.
		TransportApiClient.getInstance().addTagToWhiteList(tag.getKeyHash(), callback);
	}

	private void onTagStatusResult(NfcTag tag, Void r, RequestException e) {
		if (getContext() == null) return;
		// Saving proceeds only after the whitelist call succeeds; an error leaves the card unsaved
		// and shows the message.
		if (e != null) {
			messageBar.setText(e.getUserMessage(getContext()));
		} else {
			saveCard(tag);
		}
	}
}
