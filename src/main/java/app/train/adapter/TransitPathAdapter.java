/*
 * Lists map path items, each supplying its own layout and view holder, and keeps at most one of
 * them selected, reporting every change to SelectionListener. The constructor numbers the items
 * and clears their flags; holders call back into onSelected with an item index, and the adapter
 * tracks that index in selectedPosition.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import enr.transit.maf.R;

import app.transit.MapPathItem;
import app.transit.RoutePathItem;
import app.transit.TripPathItem;

import java.util.List;

import app.transit.ui.PathItemHolder;
import app.transit.ui.TransitPathItemHolder;
import app.transit.ui.TripPathItemHolder;

public final class TransitPathAdapter extends ArrayAdapter<MapPathItem> implements PathItemHolder.PathItemListener {

    private final SelectionListener callback;
    private final String language;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public TransitPathAdapter(Context context, List<MapPathItem> items, SelectionListener callback, String language) {
        super(context, R.layout.item_path_transit, items);
        this.callback = callback;
        this.language = language;
        for (int i = 0; i < items.size(); i++) {
            // Indexes are written in list order so holders can report positions; selection starts
            // empty to match selectedPosition.
            items.get(i).index = i;
            items.get(i).selected = false;
        }
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        MapPathItem item = getItem(index);
        PathItemHolder holder;
        // a recycled view is reused only when its holder matches the item type
        if (convertView == null
                || !(convertView.getTag() instanceof TripPathItemHolder && item instanceof TripPathItem)
                && !(convertView.getTag() instanceof TransitPathItemHolder && item instanceof RoutePathItem)) {
            // Inflated from the item's own layout; the item builds the holder and gets this
            // adapter as its listener.
            convertView = LayoutInflater.from(getContext()).inflate(item.getLayoutRes(), parent, false);
            holder = item.createViewHolder(convertView, this);
        } else {
            holder = (PathItemHolder) convertView.getTag();
        }
        holder.bind(item, language);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onSelected(int index) {
        int oldPosition;
        if (selectedPosition == -1) {
            oldPosition = -1;
        } else {
            // Tapping the already selected index reports (-1, -1) and leaves nothing selected.
            if (index == selectedPosition) {
                // deselect
                callback.onSelectionChanged(-1, -1);
                selectedPosition = -1;
                return;
            }
            oldPosition = selectedPosition;
            // The old item is unflagged and its marker rescaled before the callback; with 2
            // selected, tapping 5 reports (5, 2), and tapping 5 again reports (-1, -1).
            getItem(selectedPosition).selected = false;
            getItem(selectedPosition).applyMarkerScale(getContext());
        }
        callback.onSelectionChanged(index, oldPosition);
        selectedPosition = index;
    }

    public interface SelectionListener {

        void onSelectionChanged(int selectIndex, int deselectIndex);

    }

}
