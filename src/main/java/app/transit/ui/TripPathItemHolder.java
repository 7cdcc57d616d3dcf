package app.transit.ui;

import android.view.View;
import android.widget.TextView;

import app.transit.MapPathItem;
import app.transit.TripPathItem;

import enr.transit.maf.R;

/**
 * A ride leg: the route, in the leg's colour, and the stops where it is boarded and left.
 */
public class TripPathItemHolder extends PathItemHolder {

    private final View colorView;
    private final TextView routeText;
    private final TextView stopsText;

    public TripPathItemHolder(View itemView, PathItemListener listener) {
        super(itemView, listener);
        this.colorView = itemView.findViewById(R.id.path_trip_color);
        this.routeText = itemView.findViewById(R.id.path_trip_route);
        this.stopsText = itemView.findViewById(R.id.path_trip_stops);
    }

    @Override
    protected void show(MapPathItem item, String language) {
        TripPathItem trip = (TripPathItem) item;
        colorView.setBackgroundColor(trip.selected ? trip.selectedSize : trip.normalSize);
        routeText.setText(trip.route == null ? "" : trip.route.name);
        stopsText.setText(trip.fromStop.description + " → " + trip.toStop.description);
    }
}
