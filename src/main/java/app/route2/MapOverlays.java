package app.route2;

import android.content.Context;
import android.graphics.Color;

import app.route.RouteOverlayManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The transit data of the maps: routes, their stops and the vehicles on them, loaded from the
 * server and drawn on a map. RouteOverlayManager holds it; one instance is shared by the screens.
 */
public interface MapOverlays {

    static MapOverlays create() {
        return Holder.instance = new RouteOverlayManager();
    }

    /**
     * The shared instance, made on first use.
     */
    static MapOverlays getInstance() {
        if (Holder.instance == null) {
            create();
        }
        return Holder.instance;
    }

    /**
     * Colours of the routes that have none configured, handed out in this order.
     */
    static int[] getDefaultColors() {
        return Holder.DEFAULT_COLORS;
    }

    final class Holder {
        private static final int[] DEFAULT_COLORS = {
                Color.parseColor("#1E88E5"), Color.parseColor("#E53935"), Color.parseColor("#43A047"),
                Color.parseColor("#FB8C00"), Color.parseColor("#8E24AA"), Color.parseColor("#00897B"),
                Color.parseColor("#6D4C41"), Color.parseColor("#3949AB")
        };
        private static MapOverlays instance;

        private Holder() {
        }
    }

    interface RouteCallback {
        Context getContext();

        /**
         * error is null on success; items are those no longer on the map.
         */
        void onItemsLoaded(MapOverlays overlays, Set<RouteItem> items, String error);
    }

    interface RoutesCallback {
        Context getContext();

        /**
         * error is null on success.
         */
        void onRoutesLoaded(MapOverlays overlays, String error);
    }

    void loadItems(long routeId, RouteCallback callback);

    void loadRoutes(Long minRevision, RoutesCallback listener);

    void setZoom(float zoom);

    void unselectRoute(long id);

    void selectRoute(long id);

    boolean isRouteSelected(long id);

    void activateRoute(long id);

    void deactivateRoute(long id);

    boolean isRouteActive(long id);

    Route getRoute(Long id);

    TransportStop getStop(Long id);

    void addItem(RouteItem item);

    RouteItem getItem(long id);

    List<Route> getRoutes();

    List<TransportStop> getStops();

    List<RouteItem> getItems();

    Set<TransportStop> getStopsForRoute(Route route);

    void showStops(Collection<Route> selectedRoutes, GoogleMap controller);

    void showRoutes(Collection<Route> selectedRoutes, GoogleMap controller);

    TransportStop findNearestStop(LatLng startPoint, List<TransportStop> excludedStops);
}
