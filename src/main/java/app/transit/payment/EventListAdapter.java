/*
 * Feeds event entries into a list view, reusing one EventViewHolder per row and forwarding row
 * clicks to an EventSelectionListener with a one-second guard against repeated clicks.
 */
package app.transit.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class EventListAdapter extends ArrayAdapter<EventEntry> implements EventViewHolder.EventClickListener {

    private final EventSelectionListener listener;
    /**
     * Time of the last forwarded click in milliseconds; 0 until the first one.
     */
    private long lastClickTime;

    public EventListAdapter(Context context, EventSelectionListener listener, ArrayList<EventEntry> events) {
        super(context, R.layout.item_event, events);
        this.listener = listener;
    }

    private void replaceItems(List<EventEntry> events) {
        this.clear();
        this.addAll(events);
    }

    @Override
    public void onEventClick(EventEntry clicked) {
        // Clicks within 1000 ms of the last forwarded one are dropped: after one forwarded at
        // 5000, a click at 5600 is ignored and one at 6100 passes.
        if ((new Date().getTime() - lastClickTime) < 1000)
            return;
        // Just forward event selection to listener
        listener.onEventSelected(clicked);
        lastClickTime = new Date().getTime();
    }

    public void setEvents(List<EventEntry> events) {
        // Clear and addAll notify the attached view, so the swap is posted to the main thread.
        AppUtils.runOnMainThread(() -> replaceItems(events));
    }

    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        EventEntry eventEntry = getItem(position);
        EventViewHolder viewHolder;

        // A new row gets its holder here; recycled rows carry theirs in the view tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.item_event, parent, false);
            viewHolder = new EventViewHolder(view, this);
        } else {
            viewHolder = (EventViewHolder) view.getTag();
        }

        viewHolder.bind(eventEntry);
        view.setTag(viewHolder);
        return view;
    }

    public interface EventSelectionListener {
        void onEventSelected(EventEntry newSelection);
    }
}
