/*
 * Holds one transit route as a closed loop of ordered route points and stops, built from server
 * JSON, and answers distance, travel-time and ordering questions over that loop. fromJson fills
 * the lists and sorts them by seqno. It then stores each point's distance to the next point, with
 * the last point measuring back to the first, and sums those into each stop's distance to the next
 * stop. The span and between methods walk points or stops in list order from a start and, when the
 * end lies earlier in the list, continue from the beginning, so they depend on that sorted,
 * wrap-around layout. Great-circle distances come from a haversine formula on a mean Earth radius,
 * and getBounds may fill stops from the ObjectBox store when they are absent.
 */
package com.garratro.billet.commonlib.data.dto;

import androidx.core.util.Pair;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.TransportKind;
import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.sync.RouteManager;
import app.util.AppUtils;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked as an ObjectBox entity; equality and hashing use only id, while compareTo puts favorites
 * first and then orders by name.
 */
@Entity
public class RouteDto implements Comparable<RouteDto> {

    public static final int BUS_SPEED_METERS_PER_MINUTE = 330; // 19.8 km/h
    public static final double BUS_SPEED_MILLIS_PER_METER = 180.0;
    /**
     * Added once to a span's time for each stop point passed in computeSpan, including the start
     * point when it is a stop.
     */
    public static final float MINUTES_STANDING_ON_STOP = 1f;

    /**
     * Layer values: the route at 1.0 sits under the path values 1.1 to 1.3, stop values stay
     * between 0 and 0.3 with 99 for the one named IW, and transport values step by 10 per kind.
     */
    public static final float Z_INDEX_ROUTE = 1.0f;
    public static final float Z_INDEX_PATH_BASE = 1.1f;
    public static final float Z_INDEX_PATH_SELECTED = 1.2f;
    public static final float Z_INDEX_PATH_DISPATCH = 1.3f;

    public static final float Z_INDEX_STOP_NORMAL = 0f;
    public static final float Z_INDEX_STOP_START = 0.1f;
    public static final float Z_INDEX_STOP_END = 0.2f;
    public static final float Z_INDEX_STOP_SELECTED = 0.3f;
    public static final float Z_INDEX_STOP_IW = 99f;

    public static final float Z_INDEX_TRANSPORT_TRAM = 10f;
    public static final float Z_INDEX_TRANSPORT_TROLLEY = 20f;
    public static final float Z_INDEX_TRANSPORT_BUS = 30f;

    public static final float Z_INDEX_TRANSPORT_IW = 100f;

    public static final float Z_INDEX_TRANSPORT_DEBUG = 10000f;

    /**
     * Server route id; equals and hashCode compare only this, and fromJson parses it from the JSON
     * string field id.
     */
    public long id;
    public String name;
    /**
     * Raw type string from JSON; getTransportIconType maps it to a TransportKind constant through
     * AppSettings.
     */
    public String transportType;
    /**
     * compareTo sorts routes with this set before all others.
     */
    public boolean favorite;

    public int color;
    /**
     * Sorted by seqno and held in an ArrayList after fromJson; every walk below follows this list
     * order.
     */
    public List<RoutePoint> points;
    /**
     * Sorted like points; each stop's routePointId names the point it sits on, and fromJson keeps
     * at most one stop per serverId.
     */
    public List<Stop> stops;
    /**
     * Empty after fromJson; computeBusOffsets matches each bus to a point through
     * getCurrentRoutePoint.
     */
    public List<Bus> buses;

    public RouteDto(long id, String name, String transportType) {
        this.id = id;
        this.name = name;
        this.transportType = transportType;
    }

    /**
     * Wraps the coordinates into LatLng values and returns the great-circle distance in meters as
     * a float.
     */
    public static float distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        return distanceBetween(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
    }

    /**
     * Returns the distance between latLngA and latLngB in meters.
     */
    public static float distanceBetween(LatLng latLngA, LatLng latLngB) {
        // Multiplies the central angle in radians by the radius; for two points one degree of
        // latitude apart on one meridian the angle is about 0.017453 rad, giving about 111195 m.
        return (float) (computeAngleBetween(latLngA, latLngB) * 6.371009E6); // mean Earth radius in meters
    }

    /**
     * Linear scan of stops by server id; returns null when none matches.
     */
    private Stop findStopByServerId(long serverId) {
        for (Stop stop : stops) {
            if (stop.serverId == serverId) {
                return stop;
            }
        }
        return null;
    }

    /**
     * Haversine of theta, the square of the sine of half the angle, so 0 gives 0 and pi gives 1.
     */
    private static double havSin(double theta) {
        double sin = Math.sin(theta * 0.5);
        return sin * sin;
    }

    /**
     * Haversine of the central angle between latitudes phi1 and phi2 separated by longitude
     * difference dLambda.
     */
    private static double havTerm(double phi1, double phi2, double dLambda) {
        return havSin(phi1 - phi2) + ( Math.cos(phi1) * Math.cos(phi2) * havSin(dLambda) );
    }

    /**
     * Inclusive on both ends, so the start and end stops themselves pass the filter in
     * stopsBetween.
     */
    private static boolean isStopBetween(Stop start, Stop end, Stop stop) {
        return stop.seqno >= start.seqno && stop.seqno <= end.seqno;
    }

    private static boolean isStopNotBefore(Stop start, Stop stop) {
        return stop.seqno >= start.seqno;
    }

    private static boolean isStopNotAfter(Stop end, Stop stop) {
        return stop.seqno <= end.seqno;
    }

    /**
     * Exclusive on both ends, so the points carrying the two stops are left out; fromJson gives
     * each stop its point's seqno, which makes this comparison line up.
     */
    private static boolean isPointBetweenStops(Stop start, Stop end, RoutePoint point) {
        return point.seqno > start.seqno && point.seqno < end.seqno;
    }

    private static boolean isPointAfterStop(Stop start, RoutePoint point) {
        return point.seqno > start.seqno;
    }

    private static boolean isPointBeforeStop(Stop end, RoutePoint point) {
        return point.seqno < end.seqno;
    }

    /**
     * Inverts the haversine: angle = 2 asin(sqrt(hav)), in radians from 0 to pi.
     */
    private static double centralAngle(double hav) {
        return 2.0 * Math.asin( Math.sqrt(hav) );
    }

    /**
     * Converts degrees to radians before the haversine; distanceBetween scales the returned angle
     * to meters.
     */
    private static double computeAngleBetween(LatLng from, LatLng to) {
        return centralAngleRad(Math.toRadians(from.latitude), Math.toRadians(from.longitude),
                Math.toRadians(to.latitude), Math.toRadians(to.longitude));
    }

    private static double centralAngleRad(double lat1, double lng1, double lat2, double lng2) {
        // The longitude difference is lng1 - lng2; its sign does not matter because the haversine
        // squares a sine.
        return centralAngle( havTerm(lat1, lat2, lng1 - lng2) );
    }

    /**
     * Parse route JSON; returns null for an inactive route or a route with fewer than two points or stops.
     * Transliterate route and stop names if appropriate.
     */
    public static RouteDto fromJson(JSONObject json, boolean transliterate) {
        try {
            // A missing active flag counts as active; only an explicit false drops the route.
            boolean activeRoute = json.optBoolean("active", true);
            if (!activeRoute) {
                return null;
            }

            // getJSONArray throws JSONException when the key is absent, and the catch below turns
            // that into null.
            JSONArray pts = json.getJSONArray("serviceStps");
            if (pts.length() == 0) {
                return null;
            }

            String rawName = json.getString("shortName");
            // Names are trimmed after optional transliteration; the id field is read as a string
            // and parsed to long.
            String name = transliterate ? RouteManager.transliterate(rawName) : rawName;
            RouteDto route = new RouteDto(Long.parseLong(json.getString("id")), name.trim(), json.getString("transportType"));
            route.points = new LinkedList<>();
            route.stops = new LinkedList<>();
            route.buses = new LinkedList<>();

            // Tracks stop server ids so a stop that appears at several points is kept only at its
            // first point; later points are not tagged with it.
            Set<Long> stopsAdded = new HashSet<>();
            for (int i = 0; i < pts.length(); i++) {
                JSONObject pointJson = pts.getJSONObject(i);
                // Points that RoutePoint.fromJson returns as null are skipped, along with any stop
                // they carry.
                RoutePoint point = RoutePoint.fromJson(route.id, pointJson);
                if (point != null) {
                    route.points.add(point);
                    JSONObject stopJson = pointJson.optJSONObject("serviceTripPoint");
                    if (stopJson != null) {
                        String rawStopName = stopJson.optString("name");
                        String stopName = transliterate ? RouteManager.transliterate(rawStopName) : rawStopName;
                        // The stop receives this point's id and seqno, tying it to the point that
                        // carries it.
                        Stop stop = Stop.fromJson(route.id, point.id, point.seqno, stopName.trim(), stopJson);
                        if (stop != null && !stopsAdded.contains(stop.serverId)) {
                            route.stops.add(stop);
                            stopsAdded.add(stop.serverId);
                            point.stopServerId = stop.serverId;
                        }
                    }
                }
            }

            // Checked after parsing, so points or stops dropped as null or duplicate count against
            // the minimum of two.
            if (route.points.size() < 2 || route.stops.size() < 2) {
                return null;
            }

            // Order points and stops by seqno
            Collections.sort(route.points);
            // Copied to an ArrayList because the loops below index with get(i), which is linear on
            // a LinkedList.
            route.points = new ArrayList<>(route.points);

            // Calculate distance from point to point until next
            for (int i = 0; i < route.points.size() - 1; i++) {
                route.points.get(i).distanceToNext = RouteDto.distanceMeters(
                        route.points.get(i).lat, route.points.get(i).lng,
                        route.points.get(i + 1).lat, route.points.get(i + 1).lng);
            }
            // Example: with points P0 to P3, P3.distanceToNext holds the P3-to-P0 distance, so
            // summing every point's value gives the full loop length.
            route.points.get(route.points.size() - 1).distanceToNext = RouteDto.distanceMeters(
                    route.points.get(route.points.size() - 1).lat, route.points.get(route.points.size() - 1).lng,
                    route.points.get(0).lat, route.points.get(0).lng); // add distance last-to-first for route map closing loop calculation

            // Calculate distance from stop to stop until next or from last to first into Stop#distanceToNext
            Collections.sort(route.stops);
            // Copied to an ArrayList for indexed access, as with points.
            route.stops = new ArrayList<>(route.stops);
            // Now stops.size() >= 2, normal stops from index 0 to size()-2, last stop has index size()-1, first stop has index 0
            for (int i = 0; i < route.stops.size() - 1; i++) {
                // For each consecutive pair, sums distanceToNext from the point tagged with sStart
                // up to, but not including, the point tagged with sNext; with stop A on P0 and
                // stop B on P2, A gets the P0 plus P1 distances. If sNext's point comes first, the
                // loop breaks with 0.
                Stop sNext = route.stops.get(i+1);
                Stop sStart = route.stops.get(i);
                float distanceMeters = 0;
                boolean sStartReached = false;
                for (RoutePoint p : route.points) {
                    if (p.stopServerId == sStart.serverId) {
                        sStartReached = true;
                    }
                    if (sStartReached && p.stopServerId != sNext.serverId) {
                        distanceMeters += p.distanceToNext;
                    }
                    if (p.stopServerId == sNext.serverId) {
                        break;
                    }
                }
                sStart.distanceToNext = distanceMeters;
            }
            // Process last stop (as sStart)
            Stop sLast = route.stops.get(route.stops.size()-1);
            float distanceMeters = 0;
            boolean sLastReached = false;
            for (RoutePoint p : route.points) {
                // Matched by routePointId; sums from the last stop's point to the end of the list,
                // including the last point's wrap distance back to point 0.
                if (p.id == sLast.routePointId) {
                    sLastReached = true;
                }
                if (sLastReached) {
                    distanceMeters += p.distanceToNext;
                }
            }
            // Process first stop (as sNext)
            Stop sFirst = route.stops.get(0);
            // Continues from point 0 up to, but not including, the first stop's point. Example:
            // points P0 to P4 with the first stop on P1 and the last on P3 give the P3, P4 and P0
            // distances.
            for (RoutePoint p : route.points) {
                if (p.id == sFirst.routePointId) {
                    break;
                }
                distanceMeters += p.distanceToNext;
            }
            sLast.distanceToNext = distanceMeters; // add stop-to-stop distance from last stop before reaching index 0 to first stop for span time calculation closing loop

            return route;
        } catch (JSONException ex) {
            // A JSONException from a missing or mistyped field is logged twice, as an audit event
            // and as an error, and the route is dropped as null.
            AuditEvent.logException(ex);
            AppUtils.logError(ex);
            return null;
        }
    }

    /**
     * Returns one (bus, span) pair for each bus whose current point equals a route point, each
     * span measured along the loop from the bus earlier in point order to that bus.
     */
    public List<Pair<Bus, Span>> computeBusOffsets() {
        List<Pair<Bus, Span>> busSpans = new LinkedList<>();
        // The outer loop over points makes the pairs come out in point order, earliest first;
        // buses matching no point are left out, and two buses on one point both appear.
        for (RoutePoint p : points) {
            for (Bus b : buses) {
                if (p.equals(b.getCurrentRoutePoint())) {
                    busSpans.add(Pair.create(b, new Span()));
                }
            }
        }
        if (busSpans.size() == 0) { return busSpans; }
        // Reverse list in order: 1st,2nd,3rd,4th.. body, 0th start bus towards end of route
        Collections.reverse(busSpans);
        // Assign distances and time from next to current
        for (int i = 0; i < busSpans.size(); i++) {
            int next;
            if (i < busSpans.size() - 1) {
                next = i + 1;
            } else { // for last == 0th bus
                next = 0;
            }
            Bus busCurrent = busSpans.get(i).first;
            Bus busNext = busSpans.get(next).first;
            Span span = computeSpan(busNext.getCurrentRoutePoint(), busCurrent.getCurrentRoutePoint());
            // Values are copied into the Span already held by the pair because androidx Pair
            // fields are final and cannot take the new Span.
            Span.writeTime(busSpans.get(i).second, Span.readTime(span));
            Span.writeDistance(busSpans.get(i).second, Span.readDistance(span));
        }
        return busSpans;
    }

    /**
     * Sums distance and time from start up to, but not including, end, walking points in list
     * order and wrapping past the last point when end lies earlier; points are matched with
     * equals.
     */
    public Span computeSpan(RoutePoint start, RoutePoint end) {
        Span span = new Span();
        // Equal endpoints give a zero span rather than a full loop.
        if (start.equals(end)) {
            return span;
        }
        boolean process = false;
        for (RoutePoint p: this.points) {
            if (p.equals(start)) {
                process = true;
            }
            if (p.equals(end) && process) {
                return span;
            }
            // Each point from start adds its distanceToNext, its time through
            // RouteManager.toMapScale and, if it is a stop, MINUTES_STANDING_ON_STOP. Example: P0
            // (a stop), P1, P2 with distances 100 and 200 give distance 300 and time
            // toMapScale(100) + toMapScale(200) + 1.
            if (process) {
                Span.writeDistance(span, Span.readDistance(span) + p.distanceToNext);
                Span.writeTime(span, Span.readTime(span) + RouteManager.toMapScale(p.distanceToNext));
                if (p.stopServerId > 0) {
                    Span.writeTime(span, Span.readTime(span) + MINUTES_STANDING_ON_STOP); // 1 min on stop
                }
            }
        }
        // Go once more if end point was not reached (then start and end are in reverse order)
        for (RoutePoint p : this.points) {
            // Reached only when the first pass never met end: after start through the last point,
            // including its wrap distance, this adds point 0 up to end, and if start was not found
            // only this pass adds anything.
            if (p.equals(end)) {
                break;
            }
            Span.writeDistance(span, Span.readDistance(span) + p.distanceToNext);
            Span.writeTime(span, Span.readTime(span) + RouteManager.toMapScale(p.distanceToNext));
            if (p.stopServerId > 0) {
                Span.writeTime(span, Span.readTime(span) + MINUTES_STANDING_ON_STOP); // 1 min on stop
            }
        }
        return span;
    }

    /**
     * Checks that both belong to this route, then resolves the stop to its point; findPointById
     * throws IllegalArgumentException if that point is absent.
     */
    public Span computeSpanToStop(RoutePoint start, Stop end) {
        if (start.routeId != id) {
            throw new IllegalArgumentException("Start point route id "+start.routeId+" does not match route id "+id);
        }
        if (end.routeId != id) {
            throw new IllegalArgumentException("End stop route id "+end.routeId+" does not match route id "+id);
        }
        RoutePoint pEnd = findPointById(end.routePointId);
        return computeSpan(start, pEnd);
    }

    /**
     * Same route checks, resolving both stops to their points before delegating to computeSpan.
     */
    public Span computeSpanBetweenStops(Stop start, Stop end) {
        if (start.routeId != id) {
            throw new IllegalArgumentException("Start stop route id "+start.routeId+" does not match route id "+id);
        }
        if (end.routeId != id) {
            throw new IllegalArgumentException("End stop route id "+end.routeId+" does not match route id "+id);
        }
        RoutePoint pStart = findPointById(start.routePointId);
        RoutePoint pEnd = findPointById(end.routePointId);
        return computeSpan(pStart, pEnd);
    }

    /**
     * Distance only, like computeSpan but matching points by seqno instead of equals; equal seqnos
     * return 0 because the start check runs before the end check.
     */
    public float computeDistanceBetweenPoints(RoutePoint start, RoutePoint end) {
        float distance = 0;
        boolean reached = false;
        for (RoutePoint p : points) {
            if (start.seqno == p.seqno) {
                reached = true;
            }
            if (end.seqno == p.seqno && reached) {
                return distance;
            }
            if (reached) {
                distance += p.distanceToNext;
            }
        }
        // Go once more if wrong order
        for (RoutePoint p : points) {
            // Reached when end precedes start or start was not found; adds from point 0 up to end.
            if (end.seqno == p.seqno) {
                return distance;
            }
            distance += p.distanceToNext;
        }
        return distance;
    }

    public RoutePoint nearestPoint(LatLng to) {
        return nearestPointExcluding(to, null);
    }

    /**
     * Linear haversine scan; points in excluded, found by contains, are skipped, ties keep the
     * earlier point, and if every point is excluded the first point is returned.
     */
    public RoutePoint nearestPointExcluding(LatLng to, List<RoutePoint> excluded) {
        if (points.size() == 0) {
            AppUtils.logDebug("----- EMPTY POINTS!");
        }
        RoutePoint pClosest = points.get(0);
        float minDistance = Float.MAX_VALUE;
        for (RoutePoint p : points) {
            if (excluded != null && excluded.contains(p)) {
                continue;
            }
            float distance = distanceMeters(to.latitude, to.longitude, p.lat, p.lng);
            if (distance < minDistance) {
                minDistance = distance;
                pClosest = p;
            }
        }
        return pClosest;
    }

    /**
     * Relies on points being sorted by seqno: the first later point carrying a stop gives the next
     * stop, otherwise it wraps to the first stop point in the list. Returns null if no point
     * carries a stop or that stop id is not in stops.
     */
    public Stop nextStopAfter(RoutePoint start) {
        if (start.routeId != id) {
            throw new IllegalArgumentException("Point route id "+start.routeId+" does not match route id "+id);
        }
        for (RoutePoint p : points) {
            if (p.seqno > start.seqno && p.stopServerId > 0) {
                return findStopByServerId(p.stopServerId);
            }
        }
        // Go from beginning of route
        for (RoutePoint p : points) {
            if (p.stopServerId > 0) {
                return findStopByServerId(p.stopServerId);
            }
        }
        return null;
    }

    /**
     * indexOf uses Stop.equals to find the position; the last stop wraps to the first, and a stop
     * missing from the list gives index -1, which also yields the first stop.
     */
    public Stop nextStop(Stop current) {
        if (current.routeId != id) {
            throw new IllegalArgumentException("Stop route id "+current.routeId+" does not match route id "+id);
        }
        int pos = stops.indexOf(current);
        if (pos == stops.size() - 1) {
            return stops.get(0);
        } else {
            return stops.get(pos + 1);
        }
    }

    /**
     * Each span is measured from start, not from the previous stop, so times grow cumulatively; a
     * count below one returns an empty list.
     */
    public List<Pair<Stop, Span>> stopsAhead(RoutePoint start, int stopsCount) {
        List<Pair<Stop, Span>> listStopSpan = new LinkedList<>();
        if (stopsCount < 1) {
            return listStopSpan;
        }
        // Example: a route with two stops asked for three returns A and B, then stops when
        // nextStop gives A again.
        Set<Stop> visited = new HashSet<>();
        Stop stop = nextStopAfter(start);
        for (int i = 0; i < stopsCount; i++) { // limited by stopsCount; a stop already added ends the loop, so going around the route adds no stop twice
            if (!visited.contains(stop)) {
                RoutePoint pEnd = findPointById(stop.routePointId);
                listStopSpan.add(Pair.create(stop, computeSpan(start, pEnd)));
                visited.add(stop);
                stop = nextStop(stop);
            } else {
                break;
            }
        }
        return listStopSpan;
    }

    /**
     * Returns the points strictly between start and end in list order, excluding both, as a new
     * LinkedList rather than a view of points.
     */
    public List<RoutePoint> pointsBetween(RoutePoint start, RoutePoint end) {
        if (start.routeId != id) {
            throw new IllegalArgumentException("Start point route id "+start.routeId+" does not match route id "+id);
        }
        if (end.routeId != id) {
            throw new IllegalArgumentException("End point route id "+end.routeId+" does not match route id "+id);
        }
        List<RoutePoint> between = new LinkedList<>();
        if (start.equals(end)) {
            return between;
        }
        // The forward case uses list positions found by equals; adjacent points, with an index gap
        // under 2, leave nothing between them.
        if (start.seqno < end.seqno) {
            int iStart = points.indexOf(start);
            int iEnd = points.indexOf(end);
            if (iEnd - iStart < 2) {
                return between;
            } else {
                between.addAll(points.subList(iStart + 1, iEnd));
            }
        } else { // go from start to end of route, then from beginning to end
            // Wrap case: with five points, start at index 3 and end at index 1 give the point at
            // index 4 followed by the point at index 0.
            int iStart = points.indexOf(start);
            if (iStart < points.size() - 1) {
                between.addAll(points.subList(iStart + 1, points.size()));
            }
            int iEnd = points.indexOf(end);
            between.addAll(points.subList(0, iEnd));
        }
        return between;
    }

    /**
     * Index 0 wraps to the last point: with five points, previousPoint of points[0] is points[4].
     */
    public RoutePoint previousPoint(RoutePoint p) {
        int index = points.indexOf(p);
        return points.get((index == 0 ? points.size() : index) - 1);
    }

    /**
     * Projects position onto the straight line through its two nearest route points, treating
     * latitude and longitude as plane coordinates; the result is the foot of the perpendicular on
     * the whole line, not limited to the segment between the points.
     */
    public LatLng projectOntoRoute(LatLng position) {
        RoutePoint pClosest1 = nearestPoint(position);
        List<RoutePoint> excluded = new LinkedList<>();
        excluded.add(pClosest1);
        RoutePoint pClosest2 = nearestPointExcluding(position, excluded);
        // If length between points is 0, loop until found positive distance between points or 10 points excluded
        while ((pClosest2.lat - pClosest1.lat) * (pClosest2.lat - pClosest1.lat)
                + (pClosest2.lng - pClosest1.lng) * (pClosest2.lng - pClosest1.lng) == 0 && excluded.size() < 10) {
            // Skips points with the same coordinates as pClosest1, stopping once excluded holds 10
            // points.
            excluded.add(pClosest2);
            pClosest2 = nearestPointExcluding(position, excluded);
        }
        // (lat, lng) is the direction from pClosest1 to pClosest2, and x, y are the orthogonal
        // projection divided by its squared length. Example: points (0,0) and (1,0) with position
        // (0.5, 2) project to (0.5, 0).
        double lat = pClosest2.lat - pClosest1.lat;
        double lng = pClosest2.lng - pClosest1.lng;

        double lengthSquared = lat * lat + lng * lng;
        double k1 = lat * lng * position.longitude;
        double k2 = lng * (pClosest2.lat * pClosest1.lng - pClosest1.lat * pClosest2.lng);
        double x = ((lat * lat * position.latitude + k1 - k2)) / lengthSquared;

        double k3 = lat * lng * position.latitude;
        double k4 = lat * (pClosest1.lng * pClosest2.lat - pClosest1.lat * pClosest2.lng);
        double y = (lng * lng * position.longitude + k3 + k4) / lengthSquared;
        LatLng projected = new LatLng(x, y);

        // If every tried point coincided with pClosest1, lengthSquared and the numerators are 0,
        // so 0/0 gives NaN and the original position is returned.
        if (Double.isNaN(projected.latitude) || Double.isNaN(projected.longitude)) {
            projected = position;
        }
        return projected;
    }

    /**
     * The point moved onto the route (see projectOntoRoute), keeping its other fields.
     */
    public RoutePoint snapToRoute(RoutePoint point) {
        // Builds a new point; distanceToNext is copied as is and not recomputed for the moved
        // coordinates.
        LatLng projected = projectOntoRoute(point.getLatLng());
        return new RoutePoint(point.id, point.routeId, point.seqno, projected.latitude, projected.longitude,
                point.distanceToNext, point.stopServerId);
    }

    /**
     * Throws instead of returning null, so callers such as computeSpanToStop stop at once on a
     * stop whose point is not in this route.
     */
    public RoutePoint findPointById(long id) {
        for (RoutePoint p : points) {
            if (p.id == id) {
                return p;
            }
        }
        throw new IllegalArgumentException("Point id "+id+" not exists in route id "+this.id);
    }

    /**
     * Inclusive of both stops. Example: stops with seqnos 10, 20, 30, 40, start 30 and end 10 give
     * 30, 40, 10; a start equal to end gives just that stop.
     */
    public List<Stop> stopsBetween(Stop start, Stop end) {
        if (start.routeId != id) {
            throw new IllegalArgumentException("Start route id "+start.routeId+" does not match route id "+id);
        }
        if (end.routeId != id) {
            throw new IllegalArgumentException("End route id "+end.routeId+" does not match route id "+id);
        }
        if (start.seqno <= end.seqno) {
            return stops.stream()
                    .filter(s -> RouteDto.isStopBetween(start, end, s))
                    .collect(Collectors.toCollection(LinkedList::new));
        } else { // last-to-first from route JSON
            // [start, last], [first, end]
            List<Stop> merged = new LinkedList<>();
            merged.addAll(stops.stream()
                    .filter(s -> RouteDto.isStopNotBefore(start, s))
                    .collect(Collectors.toCollection(LinkedList::new)));
            merged.addAll(stops.stream()
                    .filter(s -> RouteDto.isStopNotAfter(end, s))
                    .collect(Collectors.toCollection(LinkedList::new)));
            return merged;
        }
    }

    /**
     * The second type is checked first, so a type string matching both settings gets SECOND_TYPE;
     * anything else maps to DEFAULT_TYPE.
     */
    public int getTransportIconType() {
        if (AppSettings.getInstance().isSecondTransportType(transportType)) {
            return TransportKind.SECOND_TYPE;
        } else if (AppSettings.getInstance().isThirdTransportType(transportType)) {
            return TransportKind.THIRD_TYPE;
        } else {
            return TransportKind.DEFAULT_TYPE;
        }
    }

    /**
     * Excludes the points carrying the two stops; when start equals end the forward case returns
     * nothing.
     */
    public List<RoutePoint> pointsBetweenStops(Stop start, Stop end) {
        if (start.routeId != id || end.routeId != id) {
            throw new IllegalArgumentException("Start stop have route id "+start.routeId+" other than end "+end.routeId);
        }
        if (start.seqno <= end.seqno) {
            return points.stream()
                    .filter(p -> RouteDto.isPointBetweenStops(start, end, p))
                    .collect(Collectors.toCollection(LinkedList::new));
        } else { // last-to-first from route JSON
            // (start, last], [first, end)
            List<RoutePoint> merged = new LinkedList<>();
            merged.addAll(points.stream()
                    .filter(p -> RouteDto.isPointAfterStop(start, p))
                    .collect(Collectors.toCollection(LinkedList::new)));
            merged.addAll(points.stream()
                    .filter(p -> RouteDto.isPointBeforeStop(end, p))
                    .collect(Collectors.toCollection(LinkedList::new)));
            return merged;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only id counts; name, favorite and the lists are ignored.
        return obj instanceof RouteDto && this.id == ((RouteDto) obj).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, the same value Long.hashCode gives.
        return (int) (this.id ^ (this.id >>> 32));
    }

    @Override
    public int compareTo(RouteDto route) {
        // Favorites sort first; with equal favorite flags, names compare by String.compareTo,
        // which is case-sensitive.
        if (favorite != route.favorite) {
            return favorite ? -1 : 1;
        }
        return this.name.compareTo(route.name);
    }

    /**
     * Bounds of the stops only, not of the route points. When stops is null or empty it is loaded
     * from the ObjectBox store for this route id, ordered by seqno, and kept in the field; returns
     * null if there are still none.
     */
    public LatLngBounds getBounds(boolean includeAboveBounds) {

        if (stops == null || stops.size() == 0) {
            stops = App.getBoxStore().boxFor(Stop.class).query()
                    .equal(StopEntityInfo.routeId, id)
                    .order(StopEntityInfo.seqno).build().find();
        }
        if (stops.size() == 0) {
            return null;
        }

        double minLat = Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;

        for (Stop stop : stops) {
            minLat = Math.min(minLat, stop.getLatLng().latitude);
            minLng = Math.min(minLng, stop.getLatLng().longitude);
            maxLat = Math.max(maxLat, stop.getLatLng().latitude);
            maxLng = Math.max(maxLng, stop.getLatLng().longitude);
        }

        // Extends the southern edge by the full latitude span: stops between 50.0 and 50.2 give a
        // lower bound of 49.8.
        if (includeAboveBounds) {
            minLat = minLat - (maxLat - minLat);
        }

        return new LatLngBounds.Builder()
                .include(new LatLng(minLat, minLng))
                .include(new LatLng(maxLat,maxLng))
                .build();
    }

    /**
     * Time and distance totals for part of a route, distance in meters; writes go through
     * package-private static helpers, so code outside this package can only read them through the
     * getters.
     */
    public static class Span {
        private float time = 0;
        private float distance = 0;

        static float readTime(Span span) {
            return span.time;
        }

        static float readDistance(Span span) {
            return span.distance;
        }

        static void writeTime(Span span, float time) {
            span.time = time;
        }

        static void writeDistance(Span span, float distance) {
            span.distance = distance;
        }

        public float getDistance() {
            return distance;
        }

        public float getTime() {
            return time;
        }
    }
}
