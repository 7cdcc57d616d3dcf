/*
 * Shows one fare, and the card it will be bought for, in a dialog, and runs the purchase.
 * newInstance stores the fare, tag id and account id as arguments, onCreate reads them back and
 * onCreateView fills the layout. A purchase tap acts on the ticket store mode. Modes 1 and 2 open
 * a confirmation dialog, and its dismissal starts either a one-step account purchase or a two-step
 * tag purchase (start, then confirm by order number). Mode 3 hands the fare straight to the
 * listener. Each result callback either dismisses and reports the ticket to the host listener, or
 * unlocks the controls with an error message.
 */
package com.garratro.billet.clientv2.subscriptions;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.ui.binding.ReviewFareDialogBinding;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.rest.tron.Response_PurchaseFareConfirm;
import com.garratro.billet.commonlib.data.rest.tron.Response_PurchaseFareStart;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import app.fare.Fare;

import app.query.NfcTagQueries;

public class FarePurchaseDialog extends AppCompatDialogFragment implements MessageDialog.DialogListener {

    /**
     * The values travel in the fragment arguments, so they survive recreation of the fragment; the
     * keys must match the ones read in onCreate.
     */
    static FarePurchaseDialog newInstance(Fare fare, long tagId, long accountId) {
        FarePurchaseDialog inst = new FarePurchaseDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argFare", fare);
        bundle.putLong("argTagId", tagId);
        bundle.putLong("argAccountId", accountId);
        inst.setArguments(bundle);
        return inst;
    }

    /**
     * Id of the NFC tag looked up through NfcTagQueries; accountId is used only by the account
     * purchase path.
     */
    private long tagId;
    private long accountId;
    private Fare fare;

    // region Dependencies
    // dependencies
    private PurchaseListener listener;

    // controls
    private MessageBar messageBar;
    /**
     * Set in onCreateView; lockControls disables it and unlockWithMessage enables it again.
     */
    private CommonButtonLightAccent cancelButton;
    private CommonButtonLight purchaseButton;
    // endregion

    private final View.OnClickListener purchaseClickListener = this::onPurchaseClick;

    private void onPurchaseClick(View v) {
        // store modes 1 and 2 ask for confirmation first, mode 3 hands the purchase to the listener
        if (AppSettings.getInstance().getTicketStoreMode() == 1 || AppSettings.getInstance().getTicketStoreMode() == 2) {
            // Dialog id 1 is the id onDialogDismissed checks before it starts a purchase, so the
            // two must stay equal.
            String title = getString(R.string.d_checkout_title);
            String message = getString(R.string.d_checkout_message, fare.getName(), fare.formatPrice());
            String positiveButtonText = getString(R.string.btn_purchase);
            MessageDialog dialog = MessageDialog.newInstance(1, title, message, positiveButtonText, true, true, null);
            dialog.show(getChildFragmentManager(), MessageDialog.class.getCanonicalName());
        } else if (AppSettings.getInstance().getTicketStoreMode() == 3) {
            // No request is made in this mode; the dialog closes first and the listener carries
            // out the purchase.
            dismiss();
            listener.onFarePurchaseRequested(fare, tagId);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * A null context means the fragment is detached and listener has been cleared in onDetach, so
     * the callback returns without touching views or the listener.
     */
    private void onPurchaseByAccountResult(TicketRaw result, RequestException ex) {
        if (getContext() == null) {
            return;
        }
        if (ex != null) {
            unlockWithMessage(ex.getUserMessage(getContext()));
        } else {
            dismiss();
            listener.onTicketPurchased(result);
        }
    }

    /**
     * First step of the tag purchase. If ex is set, its user message is shown. A non-empty order
     * number goes on to confirmOrder and returns early, so the controls stay locked. Otherwise the
     * server error is shown with its code, e.g. errorMessage "Declined" and errorCode 5 give
     * "Declined (5)". With none of these, the neutral server error is shown.
     */
    private void onPurchaseStartResult(Response_PurchaseFareStart result, RequestException ex) {
        if (getContext() == null) {
            return;
        }
        String errorMessage = getString(R.string.err_server_neutral);
        if (ex != null) {
            errorMessage = ex.getUserMessage(getContext());
        } else if (result != null && !TextUtils.isEmpty(result.ordernumber)) {
            confirmOrder(result.ordernumber);
            return;
        } else if (result != null && !TextUtils.isEmpty(result.errorMessage)) {
            errorMessage = String.format("%s (%s)", result.errorMessage, result.errorCode);
        }
        unlockWithMessage(errorMessage);
    }

    /**
     * Success needs the success flag and at least one ticket; only the first ticket is passed on
     * and any others are ignored.
     */
    private void onPurchaseConfirmResult(Response_PurchaseFareConfirm result, RequestException ex) {
        if (getContext() == null) {
            return;
        }
        String errorMessage = getString(R.string.err_server_neutral);
        if (ex != null) {
            errorMessage = ex.getUserMessage(getContext());
        } else if (result == null || !result.success || result.tickets == null || result.tickets.size() == 0) {
            // empty server result, show neutral error
        } else {
            dismiss();
            listener.onTicketPurchased(result.tickets.get(0));
            return;
        }
        unlockWithMessage(errorMessage);
    }

    private void purchaseByAccount() {
        TransportApiClient.ResultCallback<TicketRaw> callback = this::onPurchaseByAccountResult;

        // Locked before the request goes out, so back press and cancel cannot close the dialog
        // while the request is running.
        lockControls();
        TransportApiClient.getInstance().purchaseFare(accountId, tagId, fare, callback);
    }

    private void purchaseByTag() {
        TransportApiClient.ResultCallback<Response_PurchaseFareStart> callback = this::onPurchaseStartResult;

        // The tag is looked up again; if it no longer exists the dialog closes without a message
        // or a request.
        NfcTag nfcTag = NfcTagQueries.findTagById(tagId);
        if (nfcTag == null) {
            dismiss();
            return;
        }
        lockControls();
        TransportApiClient.getInstance().startPurchaseFare(nfcTag.getId(), fare.getId(), callback);
    }

    private void confirmOrder(String orderNumber) {
        TransportApiClient.ResultCallback<Response_PurchaseFareConfirm> callback = this::onPurchaseConfirmResult;

        // Does not lock again: the controls are still locked from purchaseByTag, because
        // onPurchaseStartResult returns before unlocking.
        TransportApiClient.getInstance().confirmPurchaseFare(orderNumber, callback);
    }

    /**
     * Disables controls and shows progress bar.
     * <p>To revert changes use {@link #unlockWithMessage(String)} method</p>
     */
    private void lockControls() {
        // disables cancel button;
        // to revert use unlockWithMessage method
        cancelButton.setEnabled(false);
        purchaseButton.showLoading();
        // disable backpress
        setCancelable(false);
    }

    /**
     * Displays provided message and re-enables controls
     * <p>To update controls use {@link #lockControls()} methods</p>
     */
    private void unlockWithMessage(String message) {
        // enables controls and show message
        // to update use lockControls method
        if (!TextUtils.isEmpty(message)) {
            // An empty message leaves the previous text in the message bar.
            messageBar.setText(message);
        }
        cancelButton.setEnabled(true);
        purchaseButton.setEnabled(true);
        // enable backpress
        setCancelable(true);
    }

    //region MessageDialog.DialogListener
    @Override
    public void onDialogShown(int dialogId, MessageDialog dialog) {
    }

    @Override
    public void onDialogDismissed(int dialogId, boolean cancelled, boolean confirmed, Bundle payload) {
        // Only the purchase confirmation dialog (id 1) is handled; a dialog that is cancelled or
        // not confirmed leaves this one open with no request made.
        if (dialogId != 1) {
            return;
        }
        if (!confirmed) {
            return;
        }
        // The mode is read again at dismissal, not taken from the time of the click.
        if (AppSettings.getInstance().getTicketStoreMode() == 1) {
            purchaseByAccount();
        } else if (AppSettings.getInstance().getTicketStoreMode() == 2) {
            purchaseByTag();
        } else {
            dismiss();
        }
    }
    //endregion

    //region Override Methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked first, then the parent fragment; with neither, attaching
        // throws, so listener is never null while attached.
        if (context instanceof PurchaseListener) {
            listener = (PurchaseListener) context;
        } else if (getParentFragment() instanceof PurchaseListener) {
            listener = (PurchaseListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + PurchaseListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        // Without arguments the fields keep their defaults: 0 for the ids and null for the fare.
        if (getArguments() != null) {
            fare = getArguments().getParcelable("argFare");
            tagId = getArguments().getLong("argTagId");
            accountId = getArguments().getLong("argAccountId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ReviewFareDialogBinding binding = ReviewFareDialogBinding.inflate(inflater);
        // setting controls
        messageBar = binding.messageBar;

        cancelButton = binding.cancelButton;
        purchaseButton = binding.purchaseButton;

        // When the tag is not found, the whole card block is hidden instead of being left empty.
        NfcTag nfcTag = NfcTagQueries.findTagById(tagId);
        if (nfcTag != null) {
            binding.cardTopText.setText(nfcTag.getAlias());
            binding.cardBottomText.setText(nfcTag.getName());
        } else {
            binding.cardContainer.setVisibility(View.GONE);
        }
        binding.fareNameText.setText(fare.getName());
        binding.farePriceText.setText(fare.formatPrice());
        binding.startDateText.setText(fare.formatStartDate(requireContext()));
        binding.expiryDateText.setText(fare.formatEndDate(requireContext()));
        binding.cancelButton.setOnClickListener(this::onCancelClick);
        binding.purchaseButton.setOnClickListener(purchaseClickListener);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, result callbacks see a null context and return before they reach the
        // listener.
        listener = null;
    }
    //endregion

    public interface PurchaseListener {
        /**
         * Called in store mode 3 instead of a purchase made by this dialog.
         */
        void onFarePurchaseRequested(Fare fare, long tagId);
        /**
         * Called after a purchase succeeds in either mode 1 or 2, after the dialog has been
         * dismissed.
         */
        void onTicketPurchased(TicketRaw ticket);
    }
}
