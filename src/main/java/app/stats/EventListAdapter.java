/*
 * Shows event entries in a list view, one row per entry, each with the negated amount in its
 * currency, the sort date and a status icon. getView inflates a row binding once, keeps an
 * EventViewHolder in the view's tag and rebinds it whenever the row is recycled. Row clicks go
 * through notifyEntryClick, which drops any click within one second of the last delivered one
 * before calling the listener. submitEvents swaps the whole list rather than merging into it.
 */
package app.stats;

import app.core.CurrencyUnit;
import app.ui.binding.EventItemBinding;
import app.util.AppUtils;
import app.util.LocaleFormats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class EventListAdapter extends ArrayAdapter<EventEntry> {

    private final OnEntryClickListener clickListener;
    /**
     * Milliseconds of the last click passed to the listener; it starts at zero, so the first click
     * always passes the one second check.
     */
    private long /* timestamp */ lastClickTime;

    public EventListAdapter(Context context,
                            OnEntryClickListener clickListener, ArrayList<EventEntry> items) {
        super(context, R.layout.item_event, items);
        this.clickListener = clickListener;
    }


    private void replaceEvents(List<EventEntry> items) {
        clear();
        addAll(items);
    }

    /**
     * Replaces the whole list rather than merging, with the swap handed to
     * AppUtils.runOnMainThread.
     */
    public void submitEvents(List<EventEntry> items) {
        AppUtils.runOnMainThread(() -> replaceEvents(items));
    }

    /**
     * Notifies item click listener about entry click event. Protects against  multiple clicks on item.
     *
     * @param entry is a clicked item.
     */
    public void notifyEntryClick(EventEntry entry) {
        // notify listener only if user clicking not to rapid
        if (new Date().getTime() - lastClickTime < 1000) {
            return;
        }

        clickListener.onEntryClick(entry);
        // The time is recorded only after a delivered click, so dropped clicks don't extend the
        // window; clicks at 0, 600 and 1100 ms deliver the first and the third.
        lastClickTime = new Date().getTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder holder;
        final EventEntry entry = getItem(position);

        // A null convertView means there is no row to reuse, so one is inflated with a new holder;
        // otherwise the holder comes back from the tag set below.
        if (convertView == null) {
            final EventItemBinding itemBinding = EventItemBinding.inflate(LayoutInflater.from(getContext()));
            convertView = itemBinding.getRoot();
            holder = new EventViewHolder(itemBinding);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }

        holder.bind(entry);
        // Storing the holder in the tag is what lets the else branch above recover it when the
        // list recycles this row.
        convertView.setTag(holder);

        return convertView;
    }

    public interface OnEntryClickListener {
        void onEntryClick(EventEntry entry);
    }


    class EventViewHolder {

        private final TextView amountView;
        private final TextView dateView;
        private final ImageView imageView;
        /**
         * Entry from the last bind call; the row's click handler reads it, so a recycled row
         * reports the entry it currently shows.
         */
        private EventEntry entry;


        EventViewHolder(EventItemBinding binding) {
            imageView = binding.imageView;
            dateView = binding.dateView;
            amountView = binding.amountView;

            binding.row.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            notifyEntryClick(entry);
        }

        void bind(EventEntry entry) {
            this.entry = entry;

            CurrencyUnit currencyUnit = CurrencyUnit.of(entry.getAmountCurrency());
            // The amount is negated before formatting, so a stored 25.5 is shown as -25.5 with the
            // currency's fraction digits and symbol.
            String amountValue = LocaleFormats.formatDecimalWithUnit(
                    -entry.getAmount(), currencyUnit.getFractionDigits(), currencyUnit.getSymbol());
            amountView.setText(amountValue);

            // date
            Date date = entry.getSortDate();
            // An entry without a sort date gets empty date text, which also clears any date left
            // over from a recycled row.
            dateView.setText((date == null)
                    ? null
                    : LocaleFormats.formatDateTime(date));

            // show status icon
            if (entry.isClosed()) {
                // Closed entries get the check icon; every other entry gets the time icon.
                imageView.setImageResource(R.drawable.ic_check_black_24dp);
            } else {
                imageView.setImageResource(R.mipmap.ic_time_thin_96px);
            }
        }
    }
}
