/*
 * Describes a transport item shown on a route's map, with its position, stops, markers and info
 * window. create wraps a TransportItem in an AnimatedTransitMarker bound to the given route.
 */
package app.route2;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import app.route.AnimatedTransitMarker;
import app.util.NullSafePair;
import app.util.StringPair;

import com.garratro.billet.commonlib.data.common.TransportItem;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface RouteItem {

    static RouteItem create(Route route, TransportItem item) {
        return new AnimatedTransitMarker(route, item);
    }

    void setScale(float small);

    void remove();

    LatLng getLatLng();

    int getStopCount();

    boolean isShown();

    void showInfo(Context ctx, GoogleMap map, String name, String descr, List<StringPair> summary);

    Route getState();

    long getId();

    String getName();

    void hideInfo();

    /**
     * Takes a point and a list of point and Long pairs, the same shape that Route.findPaths
     * returns.
     */
    void setStops(RoutePoint2 point,
                                List<NullSafePair<RoutePoint2, Long>> stops);

    boolean isAtStop();

    void startSegment(int loopMillis, int shift);

    void addMarkers(GoogleMap map);

    int indexOfStop(TransportStop stop);

    LatLng getEnd();

    void setEndpoints(LatLng s, LatLng e);

    TransportStopList getStops();

    LatLng getStart();

    boolean isDirty();

    RoutePoint2 getFirstPoint();
}
