package app.route2;

import com.google.android.gms.maps.model.LatLng;

/**
 * Walking estimates for the trip legs.
 */
public final class RouteUtils {

    /**
     * Walking speed, metres a minute (5 km/h).
     */
    static final double WALK_METRES_PER_MINUTE = 5000.0 / 60.0;

    private RouteUtils() {
    }

    /**
     * Minutes on foot in a straight line between two points.
     */
    public static Number walkMinutes(LatLng from, LatLng to) {
        return Route.distanceBetween(from, to) / WALK_METRES_PER_MINUTE;
    }
}
