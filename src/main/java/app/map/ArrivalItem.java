package app.map;

import app.route2.RouteItem;
import app.route2.RoutePoint2;
import app.route2.TransportStop;

/**
 * One card of a stop's arrivals strip: the route point at the stop (its type is the direction),
 * the vehicle coming to it, if any, and the seconds until it arrives.
 */
public class ArrivalItem {

    public final RoutePoint2 point;

    public final TransportStop stop;

    /**
     * Null when no vehicle of the route is coming to this point.
     */
    public final RouteItem routeItem;

    public final int seconds;

    public ArrivalItem(RoutePoint2 point, RouteItem routeItem, int seconds) {
        this.point = point;
        this.stop = point.getStop();
        this.routeItem = routeItem;
        this.seconds = seconds;
    }
}
