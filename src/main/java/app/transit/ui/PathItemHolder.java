package app.transit.ui;

import android.view.View;

import app.transit.MapPathItem;

/**
 * A row of a found trip's leg list. A tap selects the leg: it is drawn in its selected colour and
 * the listener learns its index.
 */
public abstract class PathItemHolder {

    public interface PathItemListener {
        void onSelected(int index);
    }

    protected final View itemView;
    private final PathItemListener listener;
    private MapPathItem item;
    private String language;

    protected PathItemHolder(View itemView, PathItemListener listener) {
        this.itemView = itemView;
        this.listener = listener;
        itemView.setOnClickListener(v -> onClick());
    }

    private void onClick() {
        if (item == null) return;
        item.selected = !item.selected;
        item.applyMarkerScale(itemView.getContext());
        refresh();
        if (listener != null) listener.onSelected(item.index);
    }

    public void bind(MapPathItem item, String language) {
        this.item = item;
        this.language = language;
        refresh();
    }

    public MapPathItem getItem() {
        return item;
    }

    /**
     * Shows the bound leg again, after its selection changed.
     */
    public void refresh() {
        if (item == null) return;
        itemView.setActivated(item.selected);
        show(item, language);
    }

    protected abstract void show(MapPathItem item, String language);
}
