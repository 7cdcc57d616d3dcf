package app.route;

import app.route2.Route;
import app.route2.RoutePoint2;
import app.route2.TransportStop;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a route line. time holds the id of the stop served at the point (null between
 * stops); kind is the point's sequence number on the route and routeOrder its direction mask (0
 * where the way back starts); type is the direction segment the point belongs to and index its
 * place in that segment. weight is the distance in metres to the next point.
 */
public class RoutePointImpl implements RoutePoint2 {

    private final Route route;
    private final long id;
    private final Long time;
    private final LatLng latLng;
    private final int kind;
    private final Integer routeOrder;
    private int type;
    private int index;
    private float weight;

    public RoutePointImpl(Route route, RouteRaw.RoutePoint point) {
        this.route = route;
        this.id = point.id;
        this.time = point.serviceTripPoint == null ? null : point.serviceTripPoint.id;
        this.latLng = point.latlon.getLatLng();
        this.kind = point.seqno;
        this.routeOrder = point.mask;
        this.type = 0;
    }

    /**
     * A point made by a route line itself (a point put in between, or a copy): kind is its place
     * along the line, and the direction segment is set afterwards.
     */
    public RoutePointImpl(Route route, long id, Long time, LatLng latLng, int kind) {
        this.route = route;
        this.id = id;
        this.time = time;
        this.latLng = latLng;
        this.kind = kind;
        this.routeOrder = null;
        this.type = 0;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Route getRoute() {
        return route;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * The next point of the route that serves a stop, with the distance to it; null at the end of
     * the line.
     */
    @Override
    public NullSafePair<RoutePoint2, Float> getEdgeTo() {
        return route.findNearestPoint(this);
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public void setDistance(float distance) {
        this.weight = distance;
    }

    @Override
    public Integer getRouteOrder() {
        return routeOrder;
    }

    @Override
    public TransportStop getStop() {
        return time == null ? null : route.getSource().getStop(time);
    }

    @Override
    public Long getTime() {
        return time;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets the index and returns this same point.
     */
    @Override
    public RoutePoint2 withIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public float getWeight() {
        return weight;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "RoutePoint " + route.getId() + "/" + type + "/" + index + (time == null ? "" : " stop " + time);
    }
}
