package app.route;

import android.content.Context;

import app.route2.RouteItem;
import app.route2.TransportStop;
import app.route2.TransportStopList;
import app.util.NullSafePair;
import app.util.StringPair;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stops still ahead of one vehicle, each with the seconds until the vehicle reaches it.
 */
public class RouteTripInfo implements TransportStopList {

    private final RouteItem item;
    private final List<NullSafePair<TransportStop, Integer>> stops;

    public RouteTripInfo(RouteItem item, List<NullSafePair<TransportStop, Integer>> stops) {
        this.item = item;
        this.stops = stops == null ? new ArrayList<>() : stops;
    }

    /**
     * The stop's name in the language given by text, and the minutes until the vehicle is there.
     */
    @Override
    public StringPair buildLabel(Context context, int index, String text) {
        NullSafePair<TransportStop, Integer> entry = stops.get(index);
        return StringPair.of(entry.first.getLocalizedName(text),
                context.getString(R.string.time_minutes_template, "" + entry.second / 60));
    }

    @Override
    public RouteItem getSelected() {
        return item;
    }

    @Override
    public List<TransportStop> getStops() {
        List<TransportStop> result = new ArrayList<>();
        for (NullSafePair<TransportStop, Integer> entry : stops) {
            result.add(entry.first);
        }
        return result;
    }

    @Override
    public TransportStop get(int i) {
        return stops.get(i).first;
    }

    /**
     * Seconds until the vehicle reaches stop i.
     */
    @Override
    public int positionOf(int i) {
        return stops.get(i).second;
    }

    @Override
    public int getCount() {
        return stops.size();
    }
}
