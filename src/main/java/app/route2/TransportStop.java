/*
 * Describes a stop marker: its position, routes, route points, display state and info window, with
 * create building a StopMarker. The default methods pass simpler calls on to show(map), setState
 * and getLocalizedName.
 */
package app.route2;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import app.route.StopMarker;
import app.util.StringPair;

import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.garratro.billet.commonlib.data.dto.LatLonRaw;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface TransportStop {

    /**
     * Builds a stop with id -1 and no route points, so it has no graph node. The coordinates are
     * narrowed to float.
     */
    static TransportStop fromLatLng(LatLng latLng, String name) {
        RouteRaw.RouteStop stop = new RouteRaw.RouteStop();
        stop.name = name;
        stop.id = -1L;
        stop.latlon = new LatLonRaw((float)latLng.latitude, (float)latLng.longitude);
        return create(new HashSet<>(), stop);
    }

    static TransportStop create(Set<RoutePoint2> points, RouteRaw.RouteStop stop) {
        return new StopMarker(points, stop);
    }

    void setRadius(float radius);

    void hide();

    LatLng getLatLng();

    Set<Route> getRoutes();

    boolean isSelected();

    void showInfo(Context ctx, GoogleMap map, String name, String descr, List<StringPair> summary);

    void show(GoogleMap map);

    long getId();

    void hideInfo();

    Set<RoutePoint2> getPoints();

    boolean matchesQuery(String query);

    Set<RoutePoint2> getLinesFor(Route route);

    void addLines(Set<RoutePoint2> lines);

    /**
     * States applied through setState; deselect uses NORMAL and show() uses SELECTED.
     */
    static enum StopState {
        NORMAL, SELECTED, START, END
    }

    void setState(StopState normal);

    String getLocalizedName(String locale);

    void setSelectedRoute(Route route);

    TransportItemList buildRouteInfo(Route route);

    /**
     * Puts the stop's marker on the map, as show does.
     */
    default void addToMap(GoogleMap map) {
        show(map);
    }

    /**
     * Marks the stop as part of the shown trip.
     */
    default void show() {
        // Unlike show(map) and addToMap, this only sets the SELECTED state.
        setState(StopState.SELECTED);
    }

    default void deselect() {
        setState(StopState.NORMAL);
    }

    /**
     * The name in the given language, else the stop's own name.
     */
    default String getName(String locale) {
        return getLocalizedName(locale);
    }

    /**
     * Gives the same result as getName, since both call getLocalizedName.
     */
    default String getNameOr(String locale) {
        return getLocalizedName(locale);
    }
}
