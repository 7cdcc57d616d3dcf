package app.route;

import android.content.Context;

import app.route2.RouteItem;
import app.route2.TransportItemList;
import app.route2.TransportStop;
import app.util.NullSafePair;
import app.util.StringPair;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles coming to one stop, soonest first, each with the seconds until it arrives.
 */
public class RouteInfo implements TransportItemList {

    private final TransportStop stop;
    private final List<NullSafePair> items;

    public RouteInfo(TransportStop stop, List<NullSafePair> items) {
        this.stop = stop;
        this.items = items == null ? new ArrayList<>() : items;
    }

    /**
     * The vehicle's name and route, and the minutes until it reaches the stop.
     */
    @Override
    public StringPair buildLabel(Context context, int index, String text) {
        RouteItem item = get(index);
        return StringPair.of(item.getState().getName() + " " + item.getName(),
                context.getString(R.string.time_minutes_template, "" + positionOf(index) / 60));
    }

    @Override
    public RouteItem get(int i) {
        return (RouteItem) items.get(i).first;
    }

    /**
     * Seconds until vehicle i reaches the stop.
     */
    @Override
    public int positionOf(int i) {
        return (Integer) items.get(i).second;
    }

    @Override
    public List<RouteItem> getItems() {
        List<RouteItem> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            result.add(get(i));
        }
        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
