/*
 * Shows one stored payment or top-up event in a bottom sheet. A caller creates it through
 * newInstance with an event id and an actions flag, and onCreate reads both back from the
 * arguments. onCreateView relabels a shared details layout, hides the rows it does not use and
 * builds the appeal popup. It then loads the entry by id from the local object store and fills the
 * fields through bindEntry. Authorization entries get the ticket, route, bus, price and terminal
 * rows, while other entries show as a top-up with those rows hidden. Choosing the appeal item and
 * dismissing the sheet are both reported to the EventDetailListener found in onAttach.
 */
package app.transit.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.CurrencyUnit;
import app.ui.binding.EventDetailsBinding;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import enr.transit.maf.R;

import java.util.Date;

@SuppressLint("SetTextI18n")
public class EventDetailFragment extends BottomSheetDialogFragment {
    /**
     * Item id given to the single popup entry in onCreateView and matched again in
     * onActionMenuItem.
     */
    private static final int MENU_ITEM_APPEAL = 1;
    private TextView paymentTypeText;
    private TextView dateText;
    private TextView amountText;
    private TextView terminalText;
    private TextView entryIdText;

    private TextView ticketNoText;
    private TextView routeText;
    private TextView busRegistrationText;
    private TextView driverText;
    private TextView ticketPriceText;
    private TextView commissionText;
    /**
     * Id of the entry to show, read from the arguments; any value below 1 makes onCreateView skip
     * loading, and the id is passed back unchanged in every listener callback.
     */
    private long eventId;
    /**
     * Whether the action icon that opens the appeal popup is visible; it stays true when the
     * argument is absent.
     */
    private boolean showActions = true;
    /**
     * Host activity or parent fragment set in onAttach and cleared in onDetach, so every callback
     * checks it for null.
     */
    private EventDetailListener listener;
    /**
     * Set while the popup is on screen so repeated taps on the icon do not show it again; the
     * dismiss listener clears it.
     */
    private boolean menuOpen = false;

    /**
     * Both values go into the arguments bundle rather than fields, so onCreate can read them back,
     * including when the system recreates the fragment.
     */
    public static EventDetailFragment newInstance(long eventId, boolean showActions) {
        EventDetailFragment fragment = new EventDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("argEventId", eventId);
        bundle.putBoolean("argShowActions", showActions);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Only the appeal item with a listener present is forwarded; returning true reports the click
     * as handled for every item.
     */
    private boolean onActionMenuItem(MenuItem item) {
        if (item.getItemId()==MENU_ITEM_APPEAL && listener!=null) {
            listener.onAppealRequested(eventId);
        }
        return true;
    }

    /**
     * Runs however the popup closes, by item choice or an outside tap, which lets the next icon
     * tap open it again.
     */
    private void onMenuDismissed(PopupMenu menu) {
        menuOpen = false;
    }

    private void onMenuClicked(PopupMenu menu, View v) {
        if (menuOpen)
            return;
        menuOpen = true;
        menu.show();
    }

    /**
     * Writes into the views assigned in onCreateView, so it must run after them. Each optional row
     * is shown or hidden through the text view's parent, so a second call also resets rows left
     * over from an earlier entry. The terminal date is preferred, and the sort date is used only
     * when it is null.
     */
    public void bindEntry(EventEntry entry) {
        final Date dateToShow = entry.getTerminalDate()==null ? entry.getSortDate() : entry.getTerminalDate();

        dateText.setText(LocaleFormats.formatDateTime(dateToShow));
        // The currency code resolves a unit whose symbol labels every amount below and whose
        // minor-unit conversion feeds the commission.
        CurrencyUnit currencyUnit = CurrencyUnit.of(entry.getAmountCurrency());
        amountText.setText(LocaleFormats.formatDecimalWithUnit(entry.getAmount(), 0, currencyUnit.getSymbol()));

        if (entry.isAuthorization()) {
            paymentTypeText.setText("virtual_card".equals(entry.idtagType) ? "Lipafare Ticket Payment" : "MPESA Ticket Payment");

            terminalText.setVisibility(View.VISIBLE);
            // The terminal row falls back in order: a non-empty terminalId parameter, then the
            // device number, then the fare name, which is set even if empty.
            if (entry.parameters!=null && !TextUtils.isEmpty(entry.parameters.get("terminalId")))
                terminalText.setText(entry.parameters.get("terminalId"));
            else if (!TextUtils.isEmpty(entry.getDeviceNumber()))
                terminalText.setText(entry.getDeviceNumber());
            else
                terminalText.setText(entry.getFareName());
        }else {
            // Any entry that is not an authorization is treated as a top-up and drops the terminal
            // row entirely.
            paymentTypeText.setText("Top up Transit Card from MPESA");
            terminalText.setVisibility(View.GONE);
        }

        // String concatenation turns the numeric id into text.
        entryIdText.setText("" + entry.getId());

        // Only the last six characters are shown. For example, an order number ending in 123456789
        // shows 456789; exactly six characters shows the whole string, and a shorter or null
        // number hides the row.
        if (entry.isAuthorization() && entry.getOrderNumber()!=null && entry.getOrderNumber().length()>=6) {
            ((View)ticketNoText.getParent()).setVisibility(View.VISIBLE);
            ticketNoText.setText(entry.getOrderNumber().substring(entry.getOrderNumber().length()-6));
        } else
            ((View)ticketNoText.getParent()).setVisibility(View.GONE);

        if (entry.isAuthorization() && !TextUtils.isEmpty(entry.getServiceName())) {
            ((View)routeText.getParent()).setVisibility(View.VISIBLE);
            routeText.setText(entry.getServiceName());
        } else
            ((View)routeText.getParent()).setVisibility(View.GONE);

        if (entry.isAuthorization() && !TextUtils.isEmpty(entry.regId)) {
            ((View)busRegistrationText.getParent()).setVisibility(View.VISIBLE);
            busRegistrationText.setText(entry.regId);
        } else
            ((View)busRegistrationText.getParent()).setVisibility(View.GONE);


        // Unlike the other optional rows, this one does not depend on the authorization flag, and
        // an empty but non-null name still shows the row.
        if (entry.getPassengerName()!=null) {
            ((View)driverText.getParent()).setVisibility(View.VISIBLE);
            driverText.setText(entry.getPassengerName());
        } else
            ((View)driverText.getParent()).setVisibility(View.GONE);


        // Shows the same formatted amount as the header amount, but only for authorizations.
        if (entry.isAuthorization()) { // Ticket Price
            ((View) ticketPriceText.getParent()).setVisibility(View.VISIBLE);
            ticketPriceText.setText(LocaleFormats.formatDecimalWithUnit(entry.getAmount(), 0, currencyUnit.getSymbol()));
        } else
            ((View) ticketPriceText.getParent()).setVisibility(View.GONE);

        // commission = ticket amount minus the source (or else device) amount, in minor units
        long amount = (long) currencyUnit.toMinor(entry.getAmount());
        // The source amount wins over the device amount when both exist; with neither, the row is
        // hidden. Example: if toMinor turns 50 into 5000 and sourceAmount is 4800, the commission
        // is 200 minor units, converted back with toMajor before formatting. A larger subtracted
        // amount gives a negative result.
        Long commission = entry.sourceAmount!=null ? Long.valueOf(amount - entry.sourceAmount)
                            : (entry.deviceAmount!=null ? Long.valueOf(amount - entry.deviceAmount) : null);
        if (commission!=null) {
            ((View) commissionText.getParent()).setVisibility(View.VISIBLE);
            commissionText.setText(LocaleFormats.formatDecimalWithUnit(currencyUnit.toMajor(commission), 0, currencyUnit.getSymbol()));
        } else
            ((View) commissionText.getParent()).setVisibility(View.GONE);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is checked before the parent fragment. When the sheet is shown through a
        // parent's child manager, as the trips list does, that parent receives the callbacks. Any
        // other host fails at once with a RuntimeException.
        if (context instanceof EventDetailListener) {
            listener = (EventDetailListener) context;
        } else if (getParentFragment() instanceof EventDetailListener) {
            listener = (EventDetailListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + EventDetailListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setCancelable(true);
        // The style is set in onCreate because it must be in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom);

        if (getArguments() != null) {
            // A missing id reads as 0, which onCreateView treats as no entry to load.
            eventId = getArguments().getLong("argEventId");
            showActions = getArguments().getBoolean("argShowActions", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // Reuses a generic details layout: each value view is relabelled for this screen, and all
        // text is sized explicitly, 20sp for the header and 14sp for the detail rows.
        EventDetailsBinding viewBinding = EventDetailsBinding.inflate(inflater);
        dateText=viewBinding.itemEventDate;
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        paymentTypeText=viewBinding.itemEventAction;
        paymentTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        amountText=viewBinding.itemEventSum;
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        terminalText=viewBinding.itemEventActionType;
        terminalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        entryIdText=viewBinding.tripDataId;
        entryIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        viewBinding.labelId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelId.setText("ID");

        ticketNoText=viewBinding.tripDataAction;
        ticketNoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelAction.setText("Ticket No:");

        routeText=viewBinding.tripDataStatus;
        routeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelStatus.setText("Route:");

        busRegistrationText=viewBinding.tripDataEventDate;
        busRegistrationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelEventDate.setText("Bus Registration:");

        driverText=viewBinding.tripDataPayDate;
        driverText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelPayDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelPayDate.setText("Driver:");

        ticketPriceText=viewBinding.tripDataTerminalDate;
        ticketPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelTerminalDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelTerminalDate.setText("Ticket Price:");

        commissionText=viewBinding.tripDataStopFrom;
        commissionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelStopFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBinding.labelStopFrom.setText("Commission:");



        // Fixed presentation: the closed status icon is always shown, and the share and open
        // buttons are always hidden.
        viewBinding.itemEventIconStatusClosed.setVisibility(View.VISIBLE);
        viewBinding.itemEventIconStatusOpen.setVisibility(View.GONE);

        viewBinding.showHtmlShareButton.setVisibility(View.GONE);
        viewBinding.showHtmlOpenButton.setVisibility(View.GONE);

        // With actions off the icon is gone, so the popup anchored to it below can never be
        // opened.
        viewBinding.itemEventActionIcon.setVisibility(showActions ? View.VISIBLE : View.GONE);
        viewBinding.itemEventActionIcon.setAlpha(1.0f);

        // One popup per created view, anchored to the action icon, which is hidden when actions are off.
        final PopupMenu popupMenu = new PopupMenu(viewBinding.itemEventActionIcon.getContext(), viewBinding.itemEventActionIcon);
        popupMenu.getMenu().add(0, MENU_ITEM_APPEAL, 1, R.string.menu_entry_make_appeal);
        popupMenu.setOnMenuItemClickListener(this::onActionMenuItem);
        popupMenu.setOnDismissListener(this::onMenuDismissed);
        // Taps go through onMenuClicked so the menuOpen flag keeps the popup from being shown
        // twice.
        viewBinding.itemEventActionIcon.setOnClickListener(v -> onMenuClicked(popupMenu, v));


        ((View)viewBinding.tripDataStopTo.getParent()).setVisibility(View.GONE);

        ((View)viewBinding.tripDataMerchant.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataTransport.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataService.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataFare.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataAmount.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataCurrency.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataTagName.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataTagNumber.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataTagType.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataAccount.getParent()).setVisibility(View.GONE);
        ((View)viewBinding.tripDataTicket.getParent()).setVisibility(View.GONE);

        // The entry is read synchronously from the local store; if it is missing, the layout keeps
        // its own default text.
        EventEntry entry=eventId<1 ? null : App.getBoxStore().boxFor(EventEntry.class).get(eventId);
        if (entry!=null)
            bindEntry(entry);

        return viewBinding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a host that is gone.
        listener=null;
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Reports the dismissal with the event id after the base class has closed the dialog;
        // nothing is sent once the sheet is detached.
        super.onDismiss(dialog);
        if (listener!=null)
            listener.onDetailsDismissed(eventId);
    }

    /**
     * Callbacks the host must implement; both carry the id of the shown event.
     */
    public interface EventDetailListener {
        void onAppealRequested(long eventId);
        void onDetailsDismissed(long eventId);
    }
}
