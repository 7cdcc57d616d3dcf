/*
 * Adapts a list of EventEntry to rows of R.layout.item_debt. Each row keeps its DebtItemHolder in
 * the view tag, and the adapter relays the holder's pay and details taps to an EventListener. The
 * layout passed to the superclass is not used for rows, since getView inflates its own.
 */
package app.debts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import enr.transit.maf.R;

import java.util.ArrayList;

class EventEntryAdapter extends ArrayAdapter<EventEntry> implements DebtItemHolder.DebtItemListener {

    interface EventListener {
        void onShowDetails(EventEntry entry);

        void onPay(EventEntry entry);
    }

    private final EventListener listener;

    EventEntryAdapter(Context context, EventListener listener, ArrayList<EventEntry> debtList) {
        super(context, R.layout.item_event, debtList);
        this.listener = listener;
    }

    @Override
    public void onDetails(EventEntry entry) {
        if (this.listener != null) {
            this.listener.onShowDetails(entry);
        }
    }

    @Override
    public void onPay(EventEntry entry) {
        if (this.listener != null) {
            this.listener.onPay(entry);
        }
    }


    /**
     * ArrayAdapter.remove drops the first equal entry and refreshes the list; an entry that is not
     * present changes nothing.
     */
    void removeEntry(EventEntry entry) {
        remove(entry);
    }

    /**
     * A new row gets a new holder with this adapter as its listener, while a recycled row reuses
     * the holder from its tag. bind runs every time, so a recycled row shows the entry at the
     * current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebtItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_debt, parent, false);
            holder = new DebtItemHolder(convertView, this);
        } else {
            holder = (DebtItemHolder) convertView.getTag();
        }

        holder.bind(getItem(position));
        convertView.setTag(holder);
        return convertView;
    }

}
