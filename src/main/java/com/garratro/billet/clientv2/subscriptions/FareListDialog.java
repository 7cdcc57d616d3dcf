/*
 * Shows the periodic fares as a picker dialog and runs each purchase through a chain of child
 * dialogs. After the view state is restored, it asks the host to load fares filtered to
 * `isPeriodic()` and fills the adapter, or shows an error or warning. A list tap opens
 * `PurchaseOptionsDialog`, whose confirmation opens `FarePurchaseDialog`, whose request opens
 * `Pay3dsDialog`. `Pay3dsDialog` then calls back into `createPaymentRequest` with the bundle built
 * here. When a ticket is purchased or payment completes, the dialog dismisses itself and reports
 * to the host.
 */
package com.garratro.billet.clientv2.subscriptions;

import app.fare.Fare;
import app.payment.Pay3dsDialog;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;

import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.rest.Request_Pay3ds;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.Result;

import enr.transit.maf.R;

import java.util.List;

public class FareListDialog extends AppCompatDialogFragment
        implements SubscriptionAdapter.ItemSelectListener,
        MessageDialog.DialogListener,
        PurchaseOptionsDialog.PurchaseOptionsHost,
        FarePurchaseDialog.PurchaseListener,
        Pay3dsDialog.Listener {

    /**
     * Card tag id taken from the "argTagId" argument; it is 0 when `newInstance()` is used without
     * one, and is passed on to `PurchaseOptionsDialog` for preselection.
     */
    private long tagId;
    private TextView emptyText;
    private MessageBar errorBar;
    private MessageBar warningBar;
    private SubscriptionAdapter adapter;
    /**
     * Set in `onAttach` and cleared in `onDetach`, so code that may run after detach checks it for
     * null.
     */
    private FareListHost host;
    /**
     * Contract that the owning activity or parent fragment must implement; `onAttach` throws if
     * neither does.
     */
    public interface FareListHost {
        void loadFares(Predicate<Fare> faresFilter,
                                 Consumer<Result<List<Fare>>> nextStep);
        void onFareBought(TicketRaw ticket);

        boolean hasAccounts();
    }

    public FareListDialog() {
    }

    private void onFaresLoaded(Result<List<Fare>> result) {
        // The load callback can arrive after the fragment has been detached; with no context, the
        // views and message bars must not be touched.
        if (getContext() == null){
            return;
        }
        if (result.error != null) {
            // Retryable errors leave the error bar empty.
            if (!result.retryable) {
                errorBar.setText(result.error.getUserMessage(getContext()));
            }
        }
        else {
            adapter.postItems(result.getValue());
        }
        // This check also runs after an error, because a failed result carries no value, so the
        // "no fares" warning appears both for an empty list and for a failed load.
        if (result.getValue() == null || result.getValue().size() == 0) {
            // The warning's action closes the whole dialog, since there is nothing to pick.
            warningBar.setTextStickyWithAction(R.string.f_market_msg_no_fares, this::dismiss);
            emptyText.setText(R.string.f_market_msg_no_fares);
        }
    }

    public static FareListDialog newInstance() {
        return newInstance(0);
    }
    public static FareListDialog newInstance(long tagId) {
        FareListDialog result = new FareListDialog();
        Bundle args = new Bundle();
        args.putLong("argTagId", tagId);
        result.setArguments(args);
        return result;
    }

    /**
     * Does nothing if the host is already gone, which can happen because this runs 300 ms after
     * `onViewStateRestored`.
     */
    private void loadFares() {
        if (host == null) {
            return;
        }
        Consumer<Result<List<Fare>>> nextStep = this::onFaresLoaded;
        // The loading banner sits in the list's empty view, so it shows until items arrive or the
        // "no fares" text replaces it.
        emptyText.setText(R.string.f_market_banner_load_fares);
        host.loadFares(f -> f.isPeriodic(), nextStep);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    // -------- PurchaseOptionsDialog.PurchaseOptionsHost implementation --

    @Override
    public void onPurchaseConfirmed(Fare fare, long tagId, long accountId) {
        // `tagId` here is the card chosen in the options dialog's spinner, not necessarily this
        // dialog's own `tagId` field.
        FarePurchaseDialog frag = FarePurchaseDialog.newInstance(fare, tagId, accountId);
        frag.show(getChildFragmentManager(), FarePurchaseDialog.class.getCanonicalName());
    }

    //---------------- MessageDialog.DialogListener implementation ---------------
    @Override
    public void onDialogShown(int dialogId, MessageDialog frag) { }

    @Override
    public void onDialogDismissed(int dialogId, boolean cancelled, boolean confirmed, Bundle extra) {
        // Id 1 is the internal "fare chosen" path; `onItemSelected` calls this method directly
        // with that id and a bundle holding the fare.
        if (dialogId == 1 && confirmed) {
            if (extra == null) { return; }
            Fare fare = extra.getParcelable("fare");
            if (fare == null) { return; }
            PurchaseOptionsDialog frag = PurchaseOptionsDialog.newInstance(fare, tagId);
            frag.show(getChildFragmentManager(), PurchaseOptionsDialog.class.getCanonicalName());
        }
    }

    @Override
    public boolean hasAccounts() {
        // Delegates to the outer host so that `PurchaseOptionsDialog` can decide whether to show
        // its account spinner; this assumes the dialog is still attached.
        return host.hasAccounts();
    }

    //----------------- SubscriptionAdapter.ItemSelectListener Implementation -------

    @Override
    public void onItemSelected(Fare item) {
        Bundle result = new Bundle();
        result.putParcelable("fare", item);
        // Reuses the dialog-dismissed handler as if a confirmation dialog with id 1 had been
        // accepted, so selection goes straight to the purchase options.
        this.onDialogDismissed(1, false, true, result);
    }

    // --------------- Pay3dsDialog.Listener interface Implementation ---------------

    @Override
    public Request_Pay3ds createPaymentRequest(NfcTag nfcTag, Bundle extra) {
        // `extra` is expected to be the `payArgs` bundle built in `onFarePurchaseRequested`, hence
        // the "fare" and "id" keys.
        if (extra == null) {
            return null;
        }
        Fare fare = extra.getParcelable("fare");
        if (fare == null || fare.getStartDate() == null) {
            return null;
        }
        String expiryDate;
        try {
            // Inserts a dash after the first four characters of the tag code and appends "-15". A
            // code shorter than four characters, or a null code, throws; the exception is logged
            // and no request is produced.
            expiryDate = nfcTag.getCode().substring(0, 4) + "-" + nfcTag.getCode().substring(4) + "-15";
        }
        catch (Exception e) {
            AuditEvent.logException(e);
            return null;
        }
        return Request_Pay3ds.createForDskArbitrary(
                fare.getStartDate(),
                fare.getId(),
                nfcTag.cvc,
                nfcTag.cardHolder,
                expiryDate,
                nfcTag.getUid(),
                extra.getLong("id"));
    }

    @Override
    public void onFarePurchaseRequested(Fare fare, long tagId) {
        // A fare with no start date cannot produce a payment request (see `createPaymentRequest`),
        // so the payment dialog is never opened for it.
        if (fare.getStartDate() == null) {
            return;
        }
        Bundle payArgs = new Bundle();
        payArgs.putParcelable("fare", fare);
        payArgs.putLong("id", tagId);
        // The second argument enables NFC reading of the bank card unless the app settings disable
        // it.
        Pay3dsDialog.newInstance(payArgs, !AppSettings.getInstance().isDisableBankCardNfcRead(),
                getString(R.string.action_purchase_subscription),
                getString(R.string.txt_purchase_name_and_price, fare.getName(), fare.formatPrice()),
                getString(R.string.action_purchase_subscription),
                getString(R.string.d_checkout_message, fare.getName(),  fare.formatPrice())).
                show(getChildFragmentManager(), Pay3dsDialog.class.getCanonicalName());
    }


    //---------------------- Fragment implementation -------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FareListHost newHost = null;
        // The activity is checked before the parent fragment, so an activity that implements the
        // interface wins even when the dialog is a child fragment.
        if (context instanceof FareListHost) {
            newHost = (FareListHost) context;
        }
        else if (getParentFragment() instanceof FareListHost) {
            newHost = (FareListHost) getParentFragment();
        }
        else throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                FareListHost.class.getSimpleName() + " implementation.");
        this.host = newHost;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        if (getArguments() != null) {
            tagId = getArguments().getLong("argTagId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.dialog_purchase_fare, container, false);
        errorBar = result.findViewById(R.id.common_msg_error);
        warningBar = result.findViewById(R.id.common_msg_warning);
        emptyText = result.findViewById(R.id.d_market_empty_text);
        ListView list = result.findViewById(R.id.d_market_list);
        adapter = new SubscriptionAdapter(getContext(), this);
        list.setAdapter(adapter);
        // `emptyText` doubles as the empty view and the status line, so messages set on it show
        // only while the adapter is empty.
        list.setEmptyView(emptyText);
        CommonButtonLight btnClose = result.findViewById(R.id.d_market_close);
        btnClose.setOnClickListener(this::onCloseClick);
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Loading is deferred 300 ms on the main thread rather than run inline. Because
        // `onViewStateRestored` runs on each view creation, fares are reloaded every time the view
        // is recreated.
        AppUtils.postToMainDelayed(this::loadFares, 300);
    }

    //--------------- FarePurchaseDialog.PurchaseListener implementation ---------------

    @Override
    public void onTicketPurchased(TicketRaw ticket) {
        // Dismisses first, then notifies the host while `host` is still set.
        dismiss();
        host.onFareBought(ticket);
    }

    @Override
    public void onPaymentCompleted(Bundle payArgs) {
        dismiss();
        // No ticket object is available on this path, so the host receives null.
        host.onFareBought(null);
    }
}
