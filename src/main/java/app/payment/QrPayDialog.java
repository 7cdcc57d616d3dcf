/*
 * Runs a bottom-sheet dialog that pays with a fare list the caller already has, either for a
 * device identifier or for a ticket code with coordinates. Fares are sorted by amount with the
 * highest first, and the first one is selected at once, which loads matching NFC tags and
 * preselects the saved default tag. Pay validates tag and fare, asks for confirmation and sends
 * the request. onPayResult either shows an error and restores the buttons, or dismisses and hands
 * the first event to PaymentListener. The host activity or parent fragment must implement
 * PaymentListener.
 */
package app.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.garratro.billet.clientv2.control.SpinnerFareBase;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.ListEventRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.core.SecurePrefs;
import app.fare.Fare;
import app.query.NfcTagQueries;
import app.ui.binding.DialogPayQrBinding;
import app.util.AppUtils;

import enr.transit.maf.R;

import java.util.ArrayList;

public class QrPayDialog extends BottomSheetDialogFragment {

    private SpinnerFareBase fareSpinner;
    private SpinnerNfcTag tagSpinner;
    private CommonButtonLight payButton;
    private CommonButtonLightAccent cancelButton;
    private MessageBar messageBar;
    private PaymentListener listener;
    private ArrayList<Fare> fares;

    private String device;
    private String code;
    private double lat;
    private double lng;

    private final LabeledSpinner.OnSelectListener<Fare> selectListener = this::onFareSelected;

    /**
     * Tag is checked before fare; each missing choice shows its own message and stops before the
     * confirmation dialog.
     */
    private final View.OnClickListener payClickListener = view -> {
            if (tagSpinner.getItem() == null) {
                    showError(R.string.err_pay_code_no_tag);
                    return;
                }
            if (fareSpinner.getItem() == null) {
                    showError(R.string.err_pay_code_no_fare);
                    return;
                }
            TransportApiClient.ResultCallback<ListEventRaw> callback = this::onPayResult;
            String msg = getString(
                    R.string.d_pay_qr_confirm_msg,
                    fareSpinner.getItem().formatPrice(),
                    tagSpinner.getItem().getName());
            // The request is only sent if the user confirms; the cancel action is null, so nothing
            // else happens otherwise.
            AppUtils.showConfirmCancelDialog(
                    getContext(),
                    getString(R.string.confirm_payment_title),
                    msg,
                    getString(R.string.btn_pay),
                    R.drawable.ic_warning_yellow_48dp,
                    () -> sendPayment(callback),
                    null
            );
        };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener may be the activity or the parent fragment; any other host fails at attach
        // time.
        if (context instanceof PaymentListener) {
            listener = (PaymentListener) context;
        } else if (getParentFragment() instanceof PaymentListener) {
            listener = (PaymentListener) getParentFragment();
        } else {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to "
                    + PaymentListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom);
        // device and code are read separately, and sendPayment uses device whenever it is
        // non-null.
        if (getArguments() != null) {
            fares = getArguments().getParcelableArrayList("argFares");
            device = getArguments().getString("argDevice");
            code = getArguments().getString("argCode");
            lat = getArguments().getDouble("argLat");
            lng = getArguments().getDouble("argLng");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogPayQrBinding binding = DialogPayQrBinding.inflate(inflater);

        fareSpinner = binding.fareSpinner;

        //Sorting fares in descending order.
        fares.sort(QrPayDialog::compareFares);

        fareSpinner.setItems(fares);
        fareSpinner.setOnSelectListener(selectListener);

        tagSpinner = binding.tagSpinner;

        // Selecting the first fare, the most expensive, loads its tags at once, so there is no
        // placeholder entry and a fare is always preselected.
        selectListener.onItemChosen(fares.get(0));

        payButton = binding.payButton;
        payButton.setOnClickListener(payClickListener);

        cancelButton = binding.cancelButton;
        cancelButton.setOnClickListener(view -> {
            dismiss();
        });

        messageBar = binding.messageBar;

        return binding.getRootView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late callbacks skip the host; onPayResult checks it before notifying.
        listener = null;
    }

    private void onPayResult(ListEventRaw eventRaw, RequestException err) {
        // Results that arrive after the dialog has stopped are ignored.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (err != null) {
            // subCode 23 gets the device-inspected message; other errors and an empty event list
            // both show the network error.
            if (err.subCode == 23) {
                showError(R.string.err_payment_device_inspected);
            } else {
                showError(R.string.err_network);
            }
        } else {
            if (eventRaw == null || eventRaw.events == null || eventRaw.events.size() == 0) {
                showError(R.string.err_network);
            } else {
                EventEntry eventEntry = EventEntry.fromRaw(eventRaw.events.get(0));
                dismiss();
                if (listener != null) {
                    listener.onPaid(eventEntry);
                }
                return;
            }
        }
        // Failure paths restore the Pay button and show the cancel button again, which sendPayment
        // hid.
        payButton.setEnabled(true);
        AppUtils.animateVisibility(cancelButton, View.VISIBLE);
    }

    private void sendPayment(TransportApiClient.ResultCallback<ListEventRaw> callback) {
        payButton.showLoading();
        AppUtils.animateVisibility(cancelButton, View.INVISIBLE);
        // A device identifier selects the device payment call; otherwise the ticket call is used
        // with code and coordinates.
        if (device != null) {
            TransportApiClient.getInstance().payQrDevice(tagSpinner.getItem().getId(), fareSpinner.getItem().getId(), device, callback);
        } else {
            TransportApiClient.getInstance().payQrTicket(tagSpinner.getItem().getId(), fareSpinner.getItem().getId(), code, lat, lng, callback);
        }
    }

    private void onFareSelected(Fare fare) {
        if (fare == null) {
            tagSpinner.setItems(new ArrayList<>());
            return;
        }
        // Keep the previously chosen tag, otherwise pick the default one.
        NfcTag oldTag = tagSpinner.getItem();
        // Unlike the code dialog, the tag list is always reloaded for the chosen fare's price
        // symbol, and then the earlier tag or the saved default tag is selected again.
        tagSpinner.setItems(NfcTagQueries.getMatchingTags(0.0, fare.getPrice().getSymbol(), false));

        if (oldTag == null) {
            NfcTag defaultTag = NfcTagQueries.findTagById(SecurePrefs.getLongPref("qrDefaultTagId"));
            if (defaultTag != null) {
                tagSpinner.selectItem(defaultTag);
            }
        } else {
            tagSpinner.selectItem(oldTag);
        }
    }

    private static int compareFares(Fare f1, Fare f2) {
        // Arguments are swapped for descending order: amounts 2.0, 5.0 and 3.5 become 5.0, 3.5,
        // 2.0.
        return Double.compare(f2.getAmount(), f1.getAmount());
    }

    /**
     * All values go into the arguments bundle so onCreate can read them back.
     */
    public static QrPayDialog newInstance(ArrayList<Fare> fares, String device, String code, double lat, double lng) {
        QrPayDialog fragment = new QrPayDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList("argFares", fares);
        args.putString("argDevice", device);
        args.putString("argCode", code);
        args.putDouble("argLat", lat);
        args.putDouble("argLng", lng);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips the message when detached or before the view exists.
     */
    private void showError(int msgId) {
        if (getContext() != null && messageBar != null) {
            messageBar.setText(msgId);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Called with the first returned event after a successful payment, once the dialog has been
     * dismissed.
     */
    public interface PaymentListener {
        void onPaid(EventEntry result);
    }
}
