/*
 * Describes one point on a Route, with its position, type, index, time and stop. Both factories
 * build a RoutePointImpl, one from raw route data and one from explicit values.
 */
package app.route2;

import app.route.RoutePointImpl;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.google.android.gms.maps.model.LatLng;

public interface RoutePoint2 {

    static RoutePoint2 fromRaw(Route route, RouteRaw.RoutePoint point) {
        return new RoutePointImpl(route, point);
    }

    static RoutePoint2 create(Route route, long id, Long time, LatLng latLng, int type) {
        return new RoutePointImpl(route, id, time, latLng, type);
    }

    LatLng getLatLng();

    int getType();

    Route getRoute();

    long getId();

    int getIndex();

    /**
     * RouteGraph turns this pair of next point and float into a ride edge; null means the point
     * has no edge.
     */
    NullSafePair<RoutePoint2, Float> getEdgeTo();

    int getKind();

    void setDistance(float distance);

    Integer getRouteOrder();

    TransportStop getStop();

    Long getTime();

    void setType(int type);

    RoutePoint2 withIndex(int index);

    float getWeight();

    void setIndex(int index);
}
