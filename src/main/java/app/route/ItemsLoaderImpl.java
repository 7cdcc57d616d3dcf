package app.route;

import app.route2.ItemsLoader;
import app.route2.MapOverlays;
import app.route2.Route;
import app.route2.RouteItem;
import app.route2.RoutePoint2;

import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.common.TransportItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns a page of vehicles from the server into the route items of the source: a new vehicle gets
 * an item on its route, a known one moves to its new position, and an item no longer listed is
 * taken off the map. A vehicle found on its route line runs along the line from stop to stop
 * until the next update; one off the line keeps its own course.
 */
public class ItemsLoaderImpl implements ItemsLoader {

    /**
     * Seconds between two updates of the vehicles, the time one run along the line lasts.
     */
    static final float UPDATE_SECONDS = 20f;

    /**
     * Metres a second a vehicle off its line is moved on along its course.
     */
    static final int OFF_LINE_SPEED = 7;

    private final MapOverlays source;

    public ItemsLoaderImpl(MapOverlays source) {
        this.source = source;
    }

    @Override
    public void load(ItemsCallback callback, Paged<TransportItem> items, float zoom) {
        Set<RouteItem> added = new HashSet<>();
        Set<Long> listed = new HashSet<>();

        for (TransportItem transportItem : items.content) {
            if (transportItem == null || !transportItem.isValid()) continue;
            Route route = source.getRoute(transportItem.getRouteId());
            if (route == null) continue;
            listed.add(transportItem.id);

            RouteItem item = source.getItem(transportItem.id);
            if (item == null) {
                item = RouteItem.create(route, transportItem);
                source.addItem(item);
                added.add(item);
            } else {
                item.setEndpoints(transportItem.getCurrentPos(), transportItem.getPrevPos());
            }
            item.setScale(zoom);

            RoutePoint2 point = route.findPointForItem(item);
            if (point != null) {
                item.setStops(point, route.findPaths(item, point, UPDATE_SECONDS));
            } else {
                item.startSegment(OFF_LINE_SPEED, (int) UPDATE_SECONDS);
            }
        }

        Set<RouteItem> removed = new HashSet<>();
        for (RouteItem item : source.getItems()) {
            if (!listed.contains(item.getId())) {
                item.remove();
                removed.add(item);
            }
        }

        callback.onItemsChanged(added, removed);
    }
}
