/*
 * Holds the views of one event row, fills them from an EventEntry in bind and reports clicks on
 * the row with the last bound entry. Text sizes and the status icons are fixed once in the
 * constructor. After that, bind only changes the date, amount, action title and the optional
 * detail line.
 */
package app.transit.payment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.CurrencyUnit;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import enr.transit.maf.R;

@SuppressLint("SetTextI18n")
public class EventViewHolder {

    public interface EventClickListener {
        void onEventClick(EventEntry clicked);
    }

    private final ViewGroup line;
    private final TextView
            dateView,
            actionView, sumView, actionTypeView;

    /**
     * The last entry passed to bind; it stays null until a non-null entry is bound, and that null
     * is what a click would then report.
     */
    private EventEntry event;
    private EventClickListener listener;

    public EventViewHolder(View root, EventClickListener listener) {
        this.listener = listener;
        line = root.findViewById(R.id.item_event_line1);
        dateView = root.findViewById(R.id.item_event_date);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        actionView = root.findViewById(R.id.item_event_action);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        sumView = root.findViewById(R.id.item_event_sum);
        sumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        actionTypeView = root.findViewById(R.id.item_event_action_type);
        actionTypeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // Every row shows only the closed status icon; the open-tap group keeps its space while
        // the open icon takes none.
        root.findViewById(R.id.item_event_icon_status_open_tap_group).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.item_event_icon_status_closed).setVisibility(View.VISIBLE);
        root.findViewById(R.id.item_event_icon_status_open).setVisibility(View.GONE);

        root.setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = view -> onItemClick(view);
    private void onItemClick(View item) {
        if(item == null) return;

        listener.onEventClick(event);
    }

    public void bind(EventEntry eventEntry) {

        // check if valid entry
        if(eventEntry == null) return;

        event = eventEntry;

        line.setVisibility(View.VISIBLE);
        if (eventEntry.getTerminalDate() != null) {
            dateView.setText(LocaleFormats.formatDateTime(eventEntry.getTerminalDate()));
        } else {
            dateView.setText(null);
        }
        // The currency comes from the entry rather than app settings, and the amount is shown as
        // stored, with no fraction digits and no toMajor conversion.
        final CurrencyUnit currencyFormatter = CurrencyUnit.of(eventEntry.getAmountCurrency());
        sumView.setText(LocaleFormats.formatDecimalWithUnit(
                eventEntry.getAmount(),
                0,
                currencyFormatter.getSymbol()));

        if(eventEntry.isAuthorization()) {
            // Authorizations read as ticket payments, with idtagType deciding between the two
            // titles; anything else reads as a top-up.
            actionView.setText("virtual_card".equals(eventEntry.idtagType) ? "Ridecard Ticket Payment" : "MPESA Ticket Payment");
            actionTypeView.setVisibility(View.VISIBLE);

            // The detail line falls back in order: the terminalId parameter, then the device
            // number, then the fare name.
            if(eventEntry.parameters != null && !TextUtils.isEmpty(eventEntry.parameters.get("terminalId"))) {
                actionTypeView.setText(eventEntry.parameters.get("terminalId"));
            } else if (!TextUtils.isEmpty(eventEntry.getDeviceNumber())) {
                actionTypeView.setText(eventEntry.getDeviceNumber());
            } else {
                actionTypeView.setText(eventEntry.getFareName());
            }
        } else {
            actionView.setText("Top up Transit Card from MPESA");
            // Hidden outright for top-ups so the row takes no space for it.
            actionTypeView.setVisibility(View.GONE);
        }
    }
}
