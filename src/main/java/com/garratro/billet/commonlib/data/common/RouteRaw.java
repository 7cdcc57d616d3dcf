/*
 * Models a route whose raw points sit in serviceStps. getValidPoints and getValidStops derive the
 * valid points and the active stops from them on first use, then cache the results in points and
 * stops. Distance between two points walks the ordered points list and sums segment lengths,
 * adding a fixed extra for each segment that begins at a point carrying a stop. Further checks
 * report whether a stop marks this route as final, whether some valid point has mask 0, and
 * whether params hide the route on mobile.
 */
package com.garratro.billet.commonlib.data.common;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.dto.LatLonRaw;
import com.garratro.billet.commonlib.data.dto.RouteDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Keep
public class RouteRaw {

    public static final float BUS_SPEED_METERS_PER_SECOND = 7; // bus speed = 7 Meters per second

    public String transportType;
    public long id;
    public boolean active;
    public String name;
    public String description;
    public String shortName;
    public int color;
    public Map<String, String> localizationMap;
    public Map<String, String> params;

    public List<RoutePoint> serviceStps;
    public List<RoutePoint> points;
    public List<RouteStop> stops;

    /**
     * Puts the two points in seqno order, then sums the distances between consecutive entries of
     * points whose seqno is above the start and not above the end. The first segment starts from
     * startPoint itself. The loop stops at the first seqno past the end, so points must be sorted
     * as getValidPoints leaves them. Example: start seqno 2, end 5 and points with seqno 1 to 6
     * give segments 2-3, 3-4 and 4-5.
     */
    public float getDistanceFromPointToPoint(RoutePoint from, RoutePoint to) {
        if (from.seqno == to.seqno) {
            return 0f;
        }

        float distance = 0;

        // Ordering by seqno makes the result the same whichever argument comes first.
        RoutePoint startPoint = from.seqno < to.seqno ? from : to;
        RoutePoint endPoint = from.seqno < to.seqno ? to : from;

        RoutePoint lastPoint = null;
        for (int i = 0; i < points.size(); i++) {
            RoutePoint point = points.get(i);
            if (point.seqno > endPoint.seqno) {
                break;
            }
            if (point.seqno > startPoint.seqno) {
                // A null lastPoint means this is the first point past the start, so the segment is
                // measured from startPoint, which need not itself be in points.
                if (lastPoint == null) {
                    lastPoint = startPoint;
                }

                distance += RouteDto.distanceBetween(point.latlon.getLatLng(), lastPoint.latlon.getLatLng());
                if (lastPoint.serviceTripPoint != null) {
                    distance += 480; // надбавка, если предыдущая точка - остановка
                }
                lastPoint = point;
            }
        }

        return distance;
    }

    /**
     * Builds the list only while stops is null, so stops already present are returned unchanged
     * and later calls reuse the built list. Each kept stop receives its point's seqno and a
     * reference back to that point, and the list keeps serviceStps order without sorting.
     */
    public List<RouteStop> getValidStops() {
        if (stops == null) {
            stops = new ArrayList<>();
            if (serviceStps != null) {
                for (RoutePoint point : serviceStps) {
                    if (point.serviceTripPoint != null && RouteStop.isStopValid(point.serviceTripPoint)) {
                        point.serviceTripPoint.seqno = point.seqno;
                        point.serviceTripPoint.routePoint = point;
                        stops.add(point.serviceTripPoint);
                    }
                }
            }
        }

        return stops;
    }

    /**
     * Uses the same lazy caching as getValidStops, keeping only points with valid coordinates.
     * Collections.sort is stable, so points with equal seqno keep their input order.
     */
    public List<RoutePoint> getValidPoints() {
        if (points == null) {
            points = new ArrayList<>();
            if (serviceStps != null) {
                for (RoutePoint point : serviceStps) {
                    if (RoutePoint.isPointValid(point)) {
                        points.add(point);
                    }
                }
            }
            Collections.sort(points, (lhs, rhs) -> Integer.compare(lhs.seqno, rhs.seqno));
        }

        return points;
    }

    /**
     * Uses a plain text search for the decimal form of id inside finalRouteIds, so for example id
     * 12 is found in "5,12".
     */
    public boolean hasFinalStops() {
        for (RoutePoint point : serviceStps) {
            if (point.serviceTripPoint != null
                    && point.serviceTripPoint.params != null
                    && point.serviceTripPoint.params.finalRouteIds != null
                    && point.serviceTripPoint.params.finalRouteIds.contains(id + "")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if any point with valid coordinates has a mask of exactly 0, and points with a
     * null mask are skipped. It reads raw serviceStps, not the filtered points.
     */
    public boolean hasDirections() {
        for (RoutePoint point : serviceStps) {
            if (RoutePoint.isPointValid(point) && point.mask != null && point.mask == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts "true" in any case or "1", ignoring surrounding whitespace. Any other value, a
     * missing key or null params gives false.
     */
    public boolean isHideForMobile() {
        String hideForMobile = params == null ? null : params.get("hideForMobile");
        if (hideForMobile != null) {
            return "true".equalsIgnoreCase(hideForMobile.trim()) || "1".equals(hideForMobile.trim());
        }

        return false;
    }

    @Keep
    public static class RoutePoint {

        public long id;
        public int seqno;
        public LatLonRaw latlon;
        public Integer mask;
        /**
         * A non-null value here is what getValidStops and the distance extra treat as a stop at
         * this point.
         */
        public RouteStop serviceTripPoint;

        static boolean isPointValid(RoutePoint point) {
            return point.isValid();
        }

        private boolean isValid() {
            return latlon != null && latlon.isValid();
        }
    }

    @Keep
    public static class RouteStop {

        public long id;
        public String name;
        public String shortName;
        public int seqno;
        public LatLonRaw latlon;
        public boolean active;
        public Map<String, String> localizationMap;
        public StopParams params;

        /**
         * Filled in by getValidStops with the point that carries this stop.
         */
        public RoutePoint routePoint;

        static boolean isStopValid(RouteStop point) {
            return point.isValid();
        }

        private boolean isValid() {
            // A stop counts only when it is active and has valid coordinates.
            return latlon != null && latlon.isValid() && active;
        }
    }

    @Keep
    public static class StopParams {
        public String finalRouteIds;
    }
}
