package app.transit.ui;

import android.view.View;
import android.widget.TextView;

import app.transit.MapPathItem;
import app.transit.RoutePathItem;

import enr.transit.maf.R;

/**
 * A walk leg between two stops, with its length rounded down to ten.
 */
public class TransitPathItemHolder extends PathItemHolder {

    private final View colorView;
    private final TextView stopsText;

    public TransitPathItemHolder(View itemView, PathItemListener listener) {
        super(itemView, listener);
        this.colorView = itemView.findViewById(R.id.path_transit_color);
        this.stopsText = itemView.findViewById(R.id.path_transit_stops);
    }

    @Override
    protected void show(MapPathItem item, String language) {
        RoutePathItem walk = (RoutePathItem) item;
        colorView.setBackgroundColor(walk.selected ? walk.selectedSize : walk.normalSize);
        stopsText.setText(walk.fromStop.description + " → " + walk.toStop.description + " (" + walk.strokeWidth + ")");
    }
}
