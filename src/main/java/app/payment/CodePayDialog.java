/*
 * Runs a bottom-sheet payment dialog in two steps: the user enters or receives a code, then picks
 * a fare and an NFC tag and confirms the payment. With no fares in the arguments, the first Pay
 * click sends the code to the host through PayCodeListener.checkCode; onCodeChecked fills the fare
 * spinner, locks the code and expands the details container. Later Pay clicks validate fare and
 * tag, ask for confirmation and call payQrTicket, and onPayResult reports the first returned event
 * to the host. The host must implement PayCodeListener, as the activity or the parent fragment,
 * and the code is only checked while the fares field is still null.
 */
package app.payment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.garratro.billet.clientv2.control.SpinnerFareBase;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.ListEventRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import app.core.SecurePrefs;
import app.fare.Fare;
import app.fare.SimpleFare;
import app.query.NfcTagQueries;
import app.ui.binding.DialogPayCodeBinding;
import app.util.AppUtils;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class CodePayDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    private PayCodeListener listener;
    private ArrayList<Fare> fares;
    private CommonText codeField;
    private LinearLayout container;
    private SpinnerFareBase fareSpinner;
    private SpinnerNfcTag tagSpinner;
    private CommonButtonLight payButton;
    private CommonButtonLightAccent cancelButton;
    private MessageBar messageBar;
    private String code;
    private double lat;
    private double lng;
    private String hint;
    /**
     * Starts true and is set to false only just before dismiss() after a successful payment;
     * onDismiss passes its value to listener.onDismissed.
     */
    private boolean paid = true;

    /**
     * Held in a field so that code paths can call onItemChosen directly and run the same tag logic
     * as a user selection.
     */
    private final LabeledSpinner.OnSelectListener<Fare> selectListener = this::onFareSelected;

    private final View.OnClickListener payClickListener = this::onPayClicked;

    /**
     * Animates the details container from zero to its natural height. It does nothing if the
     * fragment is detached or the view has not been created.
     */
    private void expandContainer() {
        if (getContext() != null && container != null) {
            // Fill the tag list temporarily so the measured height includes it.
            boolean tagsHidden = false;
            // With no tag selected, the tag spinner is empty and would be measured too short, so
            // card tags are loaded only for the measurement and cleared again afterwards.
            if (tagSpinner.getItem() == null) {
                tagsHidden = true;
                tagSpinner.setItems(NfcTagQueries.getCardTags());
            }
            // Exact current width with unspecified height, so measure() reports the full height
            // the content wants at this width.
            int specW = View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY);
            int specH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            container.measure(specW, specH);
            int maxHeight = container.getMeasuredHeight();
            if (tagsHidden) {
                tagSpinner.setItems(new ArrayList<>());
            }

            // OvershootInterpolator with tension 1.5 runs the height past its target and then
            // settles on it. For maxHeight 600, the values climb above 600 near the end of the 300
            // ms run and finish at exactly 600.
            ValueAnimator mAnimator = ValueAnimator.ofInt(0, maxHeight);
            mAnimator.setDuration(300);
            mAnimator.setInterpolator(new OvershootInterpolator(1.5f));
            mAnimator.addUpdateListener(this::applyAnimatedHeight);
            mAnimator.start();
        }
    }

    /**
     * Each animation frame writes the animated value into the layout params as a pixel height, and
     * requestLayout applies it.
     */
    private void applyAnimatedHeight(ValueAnimator animation) {
        container.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        container.requestLayout();
    }

    private void onFareSelected(Fare fare) {
        // A null fare or the placeholder entry, whose name equals the hint text, clears the tags
        // so no tag can be paid with.
        if (fare == null || fare.getName().equals(hint)) {
            tagSpinner.setItems(new ArrayList<>());
            return;
        }
        // Keep the previously chosen tag, otherwise load tags and pick the default one.
        NfcTag oldTag = tagSpinner.getItem();
        // The tag list is only loaded when no tag is chosen yet. It is filtered by the fare's
        // price symbol, and the tag id saved under qrDefaultTagId is preselected if it still
        // resolves to a tag.
        if (oldTag == null) {
            tagSpinner.setItems(NfcTagQueries.getMatchingTags(0.0, fare.getPrice().getSymbol(), false));
            NfcTag defaultTag = NfcTagQueries.findTagById(SecurePrefs.getLongPref("qrDefaultTagId"));
            if (defaultTag != null) {
                tagSpinner.selectItem(defaultTag);
            }
        } else {
            // An existing tag choice is kept and the list is not reloaded for the new fare.
            tagSpinner.selectItem(oldTag);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener may be the host activity or the parent fragment. Any other host fails at
        // attach time, so later calls to listener can rely on it being set while attached.
        if (context instanceof PayCodeListener) {
            listener = (PayCodeListener) context;
        } else if (getParentFragment() instanceof PayCodeListener) {
            listener = (PayCodeListener) getParentFragment();
        } else {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to "
                    + PayCodeListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom);
        // Without arguments, fares and code stay null and lat/lng stay 0.0, which puts the dialog
        // into manual code-entry mode.
        if (getArguments() != null) {
            fares = getArguments().getParcelableArrayList("argFares");
            code = getArguments().getString("argCode");
            lat = getArguments().getDouble("argLat");
            lng = getArguments().getDouble("argLng");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogPayCodeBinding binding = DialogPayCodeBinding.inflate(inflater);
        hint = getString(R.string.msg_spinner_fare_select);
        codeField = binding.codeText;
        // A code passed in is shown read-only. The details are expanded after a 400 ms delay so
        // the dialog has been laid out first, since expandContainer measures against
        // container.getWidth().
        if (code != null) {
            codeField.setText(code);
            codeField.setReadonly(true);
            AppUtils.postToMainDelayed(this::expandContainer, 400);
        } else {
            // In manual mode the keyboard opens, and the IME Go action behaves like tapping Pay,
            // then hides the keyboard.
            codeField.setKeyboardVisible(true);
            codeField.setEditorAction(EditorInfo.IME_ACTION_GO, () -> {
                payButton.performClick();
                codeField.setKeyboardVisible(false);
            });
        }

        this.container = binding.detailsContainer;
        tagSpinner = binding.tagSpinner;
        fareSpinner = binding.fareSpinner;
        fareSpinner.setOnSelectListener(selectListener);
        if (fares != null) {
            // Sorts by amount ascending. With more than one fare, a placeholder carrying the hint
            // text goes first, so the user must pick a fare on purpose; a single fare is selected
            // directly.
            fares.sort(CodePayDialog::compareFares);
            if (fares.size() > 1) {
                SimpleFare simpleFare = new SimpleFare(requireContext(), hint);
                fares.add(0, simpleFare);
            }
            fareSpinner.setItems(fares);
            // Runs the selection logic for the first entry. For the placeholder this clears the
            // tags, and for a single real fare it loads the tags.
            selectListener.onItemChosen(fares.get(0));
        }
        payButton = binding.payButton;
        payButton.setOnClickListener(payClickListener);
        cancelButton = binding.cancelButton;
        cancelButton.setOnClickListener(this::onCancelClicked);

        messageBar = binding.messageBar;

        return binding.getRootView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late network callbacks cannot reach a host that is gone; each listener call
        // below checks for null.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires for every dismissal, whether from cancel, a tap outside or a successful payment.
        if (listener != null) {
            listener.onDismissed(paid);
        }
    }

    /**
     * The code array holds the text captured when the check was sent, so messages name the checked
     * code even if the field has changed since.
     */
    private void onCodeChecked(String[] code, Result<List<Fare>> result) {
        if (getContext() == null) {
            return;
        }
        payButton.setEnabled(true);
        String msg;
        // A server error with subCode 4 and a non-empty code gets the not-found message naming the
        // code; every other error uses the error's own user message.
        if (result.error != null && !TextUtils.isEmpty(code[0]) && result.error.subCode == 4) {
            msg = getString(R.string.err_transport_code_not_found, code[0] + " ");
        } else if (result.error != null) {
            msg = result.error.getUserMessage(getContext());
        } else {
            // Success with an empty list shows an error and leaves fares null, so the next Pay
            // click checks the code again.
            if (result.getValue().size() == 0) {
                showError(R.string.error_no_qr_fare);
            } else {
                // Storing a non-null fares list switches later Pay clicks from checking the code
                // to paying. Locking the code field keeps the fares matched to the code that was
                // checked.
                fares = new ArrayList<>(result.getValue());
                if (fares.size() > 1) {
                    SimpleFare simpleFare = new SimpleFare(getContext(), hint);
                    fares.add(0, simpleFare);
                }
                fareSpinner.setItems(fares);
                codeField.setReadonly(true);
                selectListener.onItemChosen(fareSpinner.getItem());
                payButton.setEnabled(true);
                expandContainer();
            }
            return;
        }
        showMessage(msg);
    }

    private void onPayResult(ListEventRaw eventRaw, RequestException err) {
        // Callbacks that arrive after the dialog has stopped are dropped, so no UI is touched or
        // dismiss called on a fragment that is not started.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (err != null) {
            // subCode 23 has its own message; every other request error gets the neutral server
            // message.
            if (err.subCode == 23) {
                showError(R.string.err_payment_device_inspected);
            } else {
                showError(R.string.err_server_neutral);
            }
        } else {
            if (eventRaw == null || eventRaw.events == null || eventRaw.events.size() == 0) {
                showError(R.string.err_server_neutral);
            } else {
                EventEntry eventEntry = EventEntry.fromRaw(eventRaw.events.get(0));
                // Only the first event in the response is passed to the host.
                paid = false;
                dismiss();
                if (listener != null) {
                    listener.onCodePaid(eventEntry);
                }
                return;
            }
        }
        // On any failure the Pay button is enabled again and the cancel button that sendPayment
        // hid is shown again.
        payButton.setEnabled(true);
        AppUtils.animateVisibility(cancelButton, View.VISIBLE);
    }

    private void sendPayment(TransportApiClient.ResultCallback<ListEventRaw> callback) {
        // INVISIBLE keeps the cancel button's layout space, so the sheet does not jump while the
        // request runs.
        payButton.showLoading();
        AppUtils.animateVisibility(cancelButton, View.INVISIBLE);
        TransportApiClient.getInstance().payQrTicket(tagSpinner.getItem().getId(), fareSpinner.getItem().getId(), codeField.getText(), lat, lng, callback);
    }

    private void onPayClicked(View view) {
        if (TextUtils.isEmpty(codeField.getText())) {
            showError(R.string.err_pay_code_no_code);
            codeField.applyErrorColors();
        } else {
            // Single-element array so the lambda below can read the code that is set after the
            // lambda is created.
            final String[] code = {""};
            // A null fares list means the code has not been checked yet. The result comes back
            // through onCodeChecked, which enables the button again.
            if (fares == null) {
                Consumer<Result<List<Fare>>> resultConsumer = result -> onCodeChecked(code, result);
                payButton.showLoading();
                code[0] = codeField.getText();
                listener.checkCode(code[0], resultConsumer);
            } else if (fareSpinner.getItem() == null || fareSpinner.getItem().getName().equals(hint)) {
                showError(R.string.err_pay_code_no_fare);
            } else if (tagSpinner.getItem() == null) {
                showError(R.string.err_pay_code_no_tag);
            } else {
                // Payment is only sent after the user confirms the dialog that shows price, tag
                // name and code; cancelling does nothing.
                TransportApiClient.ResultCallback<ListEventRaw> callback = this::onPayResult;
                String msg = getString(
                        R.string.d_pay_code_confirm_msg,
                        fareSpinner.getItem().formatPrice(),
                        tagSpinner.getItem().getName(),
                        codeField.getText());
                AppUtils.showConfirmCancelDialog(
                        getContext(),
                        getString(R.string.confirm_payment_title),
                        msg,
                        getString(R.string.btn_pay),
                        R.drawable.ic_warning_yellow_48dp,
                        () -> sendPayment(callback),
                        null
                );
            }
        }
    }

    /**
     * Ascending by amount: fares of 5.0, 2.0 and 3.5 become 2.0, 3.5, 5.0.
     */
    private static int compareFares(Fare f1, Fare f2) {
        return Double.compare(f1.getAmount(), f2.getAmount());
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    public static CodePayDialog newInstance(FareArgs fareArgs, double lat, double lng) {
        CodePayDialog fragment = new CodePayDialog();

        Bundle args = new Bundle();
        // A null fareArgs stores only the coordinates, so the dialog opens in manual code-entry
        // mode.
        if (fareArgs != null) {
            args.putParcelableArrayList("argFares", fareArgs.fares);
            args.putString("argCode", fareArgs.code);
        }
        args.putDouble("argLat", lat);
        args.putDouble("argLng", lng);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Guards against a detached fragment, where getString would fail.
     */
    private void showError(int msgId) {
        if (getContext() != null) {
            showMessage(getString(msgId));
        }
    }

    /**
     * Also guards against calls made before onCreateView has set messageBar.
     */
    private void showMessage(String msg) {
        if (getContext() != null && messageBar != null) {
            messageBar.setText(msg);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Contract the host must implement. checkCode must eventually pass a Result to the consumer,
     * or the Pay button stays in its loading state.
     */
    public interface PayCodeListener {
        void onCodePaid(EventEntry result);

        void checkCode(String code, Consumer<Result<List<Fare>>> consumer);

        void onDismissed(boolean paid);
    }

    /**
     * Holds the fares together with the code they were fetched for; newInstance copies both into
     * the arguments.
     */
    public static class FareArgs {
        private final ArrayList<Fare> fares;
        private final String code;

        public FareArgs(ArrayList<Fare> fares, String code) {
            this.fares = fares;
            this.code = code;
        }
    }
}
