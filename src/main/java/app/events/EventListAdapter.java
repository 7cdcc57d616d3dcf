/*
 * Shows a list of EventEntry rows, each drawn by an EventItemViewHolder that is kept in the row
 * view's tag so recycled rows reuse it. Clicks from the holders come back through onEventClicked
 * and go to the selection listener, at most one per second. updateEvents swaps the whole data set
 * on the main thread, since the list reads adapter contents from there.
 */
package app.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import enr.transit.maf.R;

import java.util.Date;
import java.util.List;

public final class EventListAdapter extends ArrayAdapter<EventEntry> implements EventItemViewHolder.OnEventClickListener {

    private final EventSelectionListener selectionListener;
    private long lastClickTime;
    /**
     * Holds the result of SecurePrefs.isDarkTheme for the context, taken at construction and
     * handed to every new holder.
     */
    private final boolean tablet;
    /**
     * Read only when a holder is created, so setDetailed affects rows inflated afterwards and not
     * recycled ones.
     */
    private boolean detailed = true;

    public interface EventSelectionListener {
        void onEventSelected(final EventEntry event);
    }

    public EventListAdapter(final Context context, final EventSelectionListener selectionListener, List<EventEntry> events) {
        super(context, R.layout.item_event, events);
        this.selectionListener = selectionListener;
        tablet = SecurePrefs.isDarkTheme(context);
    }

    private void replaceAll(List<EventEntry> events) {
        clear();
        addAll(events);
    }

    @Override
    public void onEventClicked(final EventEntry event) {
        // Clicks within 1000 ms of the last delivered one are dropped: after a delivery at 0, a
        // click at 600 is ignored and one at 1000 goes through. The time is stored only after
        // delivery, so ignored clicks do not extend the window, and the first click always passes
        // because the field starts at zero.
        long now = new Date().getTime();
        if (now - lastClickTime < 1000) {
            // debounce
            return;
        }
        selectionListener.onEventSelected(event);
        lastClickTime = new Date().getTime();
    }

    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    public void updateEvents(final List<EventEntry> events) {
        // The clear and add are posted to the main thread because they change the data the list
        // view reads.
        AppUtils.runOnMainThread(() -> replaceAll(events));
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        final EventEntry event = getItem(position);

        View v = view;
        EventItemViewHolder h;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_event, parent, false);
            h = new EventItemViewHolder(v, this, detailed, tablet);

        } else {
            // A recycled row already carries its holder in the tag.
            h = (EventItemViewHolder) v.getTag();
        }
        // Binding runs for new and recycled rows alike, because a recycled row still shows its
        // previous event.
        h.bind(event);
        v.setTag(h);

        return v;
    }

}
