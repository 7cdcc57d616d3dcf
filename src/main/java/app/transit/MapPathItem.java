package app.transit;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;

import app.transit.ui.PathItemHolder;
import com.google.android.gms.maps.model.Polyline;

public abstract class MapPathItem {
    public boolean selected;

    public abstract int getLayoutRes();

    public abstract PathItemHolder createViewHolder(View itemView, PathItemHolder.PathItemListener listener);

    public int normalSize;
    public int selectedSize;
    public int index;
    public Polyline marker;
    public LatLngBounds bounds;

    /**
     * Does nothing while marker is null. normalSize and selectedSize hold the line's two colours
     * (RouteFinder gives each leg a pair), default 0.
     */
    public void applyMarkerScale(Context context) {
        if (marker != null) {
            marker.setColor(selected ? selectedSize : normalSize);
            // The selected path is drawn above the others, and both sit above route overlays at z
            // 1.0.
            marker.setZIndex(selected ? 1.2f : 1.1f);
        }
    }

}
