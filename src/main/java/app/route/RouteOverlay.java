/*
 * Turns a raw route's points into two ordered runs of map points and answers map queries against
 * them. The constructor sorts the points by kind and splits them at the first point with route
 * order 0. Each run is then densified so neighbours lie at most about 55 m apart, trimmed of
 * untimed ends, and stamped with its run number as type and its position as index. Every walk
 * along a run goes through getNextPoint, which reads those stamps, so they must stay in step with
 * the lists. findPaths and getStopsFor turn point weights into seconds through getLineWidth, and
 * getItemsAt builds on getStopsFor.
 */
package app.route;

import app.route2.MapOverlays;
import app.route2.Route;
import app.route2.RouteItem;
import app.route2.RoutePoint2;
import app.route2.TransportStop;
import app.util.AppUtils;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class RouteOverlay extends AbstractRoute {

    /**
     * Always two lists, the first run and the second run; a point's type picks its list and its
     * index is its position in that list.
     */
    private final List<List<RoutePoint2>> segments;
    /**
     * Non-null only while the line is on the map; the options below are built once and reused, so
     * redrawing after clearSelection rebuilds nothing.
     */
    private Polyline polyline;
    private PolylineOptions polylineOptions;

    public RouteOverlay(MapOverlays map, RouteRaw route) {
        super(map, route);
        List<RoutePoint2> pp = buildPoints(route.getValidPoints());
        // Sorting happens before the split, so the split falls at the first route order 0 point in
        // kind order, not in raw order.
        this.segments = splitByDirection(pp);
    }

    // Inserts intermediate points so that neighbouring points are no more than ~55 m apart
    private List<RoutePoint2> subdividePoints(List<RoutePoint2> pp) {
        List<RoutePoint2> newPoints = new ArrayList<>();
        int index = 0;

        // An empty list skips the loop because the bound is -1, and the guard below keeps the
        // final add from reading index -1; each pass emits one point plus any fillers before its
        // successor.
        for (int i = 0; i < pp.size() - 1; ++i) {
            RoutePoint2 currentPoint = pp.get(i);
            newPoints.add(currentPoint.withIndex(index));
            index++;
            RoutePoint2 next = pp.get(i + 1);
            float dist = Route.distanceBetween(currentPoint.getLatLng(), next.getLatLng());
            currentPoint.setDistance(dist);
            while (dist > 55) {
                // Each filler lies 50 m along the straight lat/lng line toward next; a 120 m gap
                // gets fillers at about 50 m and 100 m, leaving about 20 m, which is under the 55
                // m limit.
                double s = 50f / dist;
                LatLng midPoint =
                        new LatLng(currentPoint.getLatLng().latitude + (next.getLatLng().latitude - currentPoint.getLatLng().latitude) * s,
                                   currentPoint.getLatLng().longitude + (next.getLatLng().longitude - currentPoint.getLatLng().longitude) * s);
                // The current point's distance is reset to the shortened gap before the filler
                // becomes current, so each point ends up holding the distance to whatever follows
                // it.
                dist = Route.distanceBetween(currentPoint.getLatLng(), midPoint);
                currentPoint.setDistance(dist);
                // Fillers are created with no time, which is how getPointGroups, findNearestPoint
                // and the trimming in splitByDirection tell them apart from route points.
                currentPoint = RoutePoint2.create(this, 0L, null, midPoint, index);
                newPoints.add(currentPoint);
                dist = Route.distanceBetween(currentPoint.getLatLng(), next.getLatLng());
                currentPoint.setDistance(dist);
                index++;
            }
        }
        if (!pp.isEmpty()) {
            newPoints.add(pp.get(pp.size() - 1).withIndex(index));
        }
        return newPoints;
    }

    /**
     * Sort key for getItemsAt: the seconds offset held in the pair.
     */
    private static Integer getPairValue(NullSafePair<?, Integer> v) {
        return v.second;
    }

    /**
     * Linear scan for the point nearest latLng, skipping the one equal to minThan so that a second
     * call with the first result yields the runner-up; only a strictly smaller distance wins, so
     * ties keep the earlier point, and null is returned when no candidate remains.
     */
    private RoutePoint2 findClosestPoint(LatLng latLng, List<RoutePoint2> points, RoutePoint2 minThan) {
        RoutePoint2 nearestPoint = null;
        float minDist = 0f;
        for (RoutePoint2 point : points) {
            if (minThan != null && minThan.equals(point)) {
                continue;
            }
            float t = Route.distanceBetween(latLng, point.getLatLng());
            if (nearestPoint == null || t < minDist) {
                nearestPoint = point;
                minDist = t;
            }
        }
        return nearestPoint;
    }

    /**
     * Depends on the point's index being its position in points; returns null for a null point or
     * for the last element.
     */
    private RoutePoint2 getNextPoint(RoutePoint2 point, List<RoutePoint2> points) {
        if (point == null || point.getIndex() >= points.size() - 1) {
            return null;
        }
        return points.get(point.getIndex() + 1);
    }

    private List<RoutePoint2> buildPoints(List<RouteRaw.RoutePoint> points) {
        List<RoutePoint2> pp = new ArrayList<>();

        for (RouteRaw.RoutePoint point : points) {
            RoutePoint2 routePoint2 = RoutePoint2.fromRaw(this, point);
            pp.add(routePoint2);
        }

        // List.sort is stable, so points of equal kind keep their input order.
        pp.sort(Comparator.comparingInt(RoutePoint2::getKind));
        return pp;
    }

    private List<List<RoutePoint2>> splitByDirection(List<RoutePoint2> points) {
        List<RoutePoint2> pp0 = new ArrayList<>();
        List<RoutePoint2> pp1 = new ArrayList<>();
        boolean forward = true;

        for (RoutePoint2 point : points) {
            // Once a route order 0 point is met, it and every later point go to the second run; if
            // the very first point has route order 0, the first run stays empty.
            if (point.getRouteOrder() != null && point.getRouteOrder() == 0) {
                if (forward) {
                    forward = false;
                }
            }
            List<RoutePoint2> pp = forward ? pp0 : pp1;
            pp.add(RoutePoint2.create(this, 0L, point.getTime(), point.getLatLng(), 0));
        }

        pp0 = subdividePoints(pp0);

        // Untimed points at either end are dropped, so a non-empty run starts and ends on a timed
        // point; getTimeTo reads that last time.
        while (pp0.size() > 0 && pp0.get(0).getTime() == null) {
            pp0.remove(0);
        }
        while (pp0.size() > 0 && pp0.get(pp0.size() - 1).getTime() == null) {
            pp0.remove(pp0.size() - 1);
        }
        // Renumbering after trimming is required because dropping head points shifts positions,
        // and getNextPoint indexes straight into this list.
        for (int i = 0; i < pp0.size(); i++) {
            RoutePoint2 point = pp0.get(i);
            point.setType(0);
            point.setIndex(i);
        }

        pp1 = subdividePoints(pp1);

        while (pp1.size() > 0 && pp1.get(0).getTime() == null) {
            pp1.remove(0);
        }
        while (pp1.size() > 0 && pp1.get(pp1.size() - 1).getTime() == null) {
            pp1.remove(pp1.size() - 1);
        }
        for (int i = 0; i < pp1.size(); i++) {
            RoutePoint2 point = pp1.get(i);
            point.setType(1);
            point.setIndex(i);
        }

        List<List<RoutePoint2>> result = new ArrayList<>();
        result.add(pp0);
        result.add(pp1);
        return result;
    }

    /**
     * Divides a weight by the line width to get seconds; a weight of 10 with width 4 gives 2.5.
     */
    private float toScaledLength(float meters) {
        return meters / getLineWidth();
    }

    @Override
    public void clearSelection() {
        // Only the polyline is dropped; the cached options survive, so the next drawOn re-adds the
        // same geometry.
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    @Override
    public void drawOn(GoogleMap mapController) {
        // The null check keeps repeated drawOn calls from adding a second copy of the line.
        if (polyline == null) {
            if (polylineOptions == null) {
                polylineOptions = new PolylineOptions();
                // Both runs go into a single polyline, so the last point of the first run is
                // joined straight to the first point of the second.
                for (List<RoutePoint2> pp : segments) {
                    for (RoutePoint2 point : pp) {
                        polylineOptions.add(point.getLatLng());
                    }
                }
                // Appending the first point of segment 0 closes the line back to its start; this
                // is skipped when segment 0 is empty.
                if (!segments.get(0).isEmpty()) {
                    polylineOptions.add(segments.get(0).get(0).getLatLng());
                }
                polylineOptions.clickable(false)
                        .color(color)
                        .jointType(2)
                        .geodesic(true)
                        .width(AppUtils.dpToPx(App.getContext(), 5))
                        .zIndex(1.0f);
            }
            polyline = mapController.addPolyline(polylineOptions);
        }
    }

    @Override
    public List<List<RoutePoint2>> getPointGroups() {
        // Keeps only the timed points of each run and omits runs that have none, so the result
        // holds zero, one or two groups.
        List<List<RoutePoint2>> result = new ArrayList<>();
        for (List<RoutePoint2> pp : segments) {
            List<RoutePoint2> points = new ArrayList<>();
            for (RoutePoint2 p : pp) {
                if (p.getTime() != null) {
                    points.add(p);
                }
            }
            if (points.size() > 0) {
                result.add(points);
            }
        }
        return result;
    }

    @Override
    public RoutePoint2 findPointForItem(RouteItem routeItem) {
        for (List<RoutePoint2> pp : segments) {
            RoutePoint2 point0;
            // Start side: of the two points nearest the item's start, the one with the larger kind
            // is taken, or the nearer one on a tie.
            RoutePoint2 point1 = findClosestPoint(routeItem.getStart(), pp, null);
            RoutePoint2 point2 = findClosestPoint(routeItem.getStart(), pp, point1);
            if (point1 == null || (point2 != null && point1.getKind() < point2.getKind())) {
                point0 = point2;
            } else {
                point0 = point1;
            }
            // End side: of the two points nearest the item's end, the one with the smaller kind is
            // taken, or the second-nearest on a tie.
            RoutePoint2 point3 = findClosestPoint(routeItem.getEnd(), pp, null);
            RoutePoint2 point4 = findClosestPoint(routeItem.getEnd(), pp, point3);
            RoutePoint2 point2_;
            if (point3 == null || (point4 != null && point3.getKind() >= point4.getKind())) {
                point2_ = point4;
            } else {
                point2_ = point3;
            }
            // A run matches only if the start pick's kind exceeds the end pick's and the start
            // pick lies under 151 m from the item's start; the first matching run wins, otherwise
            // null.
            if (point0 != null && point2_ != null && point0.getKind() > point2_.getKind()) {
                float t = Route.distanceBetween(point0.getLatLng(), routeItem.getStart());
                if (t < 151f) {
                    return point0;
                }
            }
        }
        return null;
    }

    @Override
    public NullSafePair<RoutePoint2, Float> findNearestPoint(RoutePoint2 point) {
        // Points of another route get null.
        if (point.getRoute().getId() != id) {
            return null;
        }
        float weight = point.getWeight();
        List<RoutePoint2> segment = this.segments.get(point.getType());
        RoutePoint2 next = getNextPoint(point, segment);
        // Fillers are skipped and their weights added, so the pair holds the timed point ahead and
        // the summed weight up to it; null if the run ends first.
        while (next != null && next.getTime() == null) {
            weight += next.getWeight();
            next = getNextPoint(next, segment);
        }
        if (next != null && next.getTime() != null) {
            return NullSafePair.of(next, weight);
        }
        return null;
    }

    @Override
    public Long getTimeTo(RoutePoint2 point) {
        if (point != null && point.getRoute().getId() == id) {
            List<RoutePoint2> segment = this.segments.get(point.getType());
            // Trimming made this the run's last timed point.
            return segment.get(segment.size() - 1).getTime();
        }
        return null;
    }

    @Override
    public List<NullSafePair<RoutePoint2, Long>> findPaths(RouteItem routeItem, RoutePoint2 point, float t) {
        List<NullSafePair<RoutePoint2, Long>> result = new ArrayList<>();
        List<RoutePoint2> segment = segments.get(point.getType());
        RoutePoint2 previous = point;
        RoutePoint2 next = getNextPoint(point, segment);

        // t is a budget in seconds: each step to the next point spends that leg's scaled length,
        // and each timed point reached also spends a dwell of indexOfStop(null) seconds.
        float distLeft = t;
        while (distLeft > 0) {
            if (next == null) {
                // Running off the end of the run spends the rest at the last point; the float is
                // cast before multiplying, so 2.7 s left becomes 2000 ms.
                result.add(NullSafePair.of(previous, (long) distLeft * 1000L));
                break;
            } else {
                // Leg time in ms comes from the previous point's weight, so weight 10 at width 4
                // gives 2500 ms; a result of 0 is raised to 1 so the budget always shrinks.
                long time = Math.round(toScaledLength(previous.getWeight()) * 1000);
                if (time == 0) {
                    time = 1;
                }
                result.add(NullSafePair.of(next, time));
                distLeft -= time / 1000f;
                if (next.getTime() != null) {
                    int seconds = routeItem.indexOfStop(null);
                    result.add(NullSafePair.of(next, seconds * 1000L));
                    distLeft -= seconds;
                }
            }
            previous = next;
            next = getNextPoint(next, segment);
        }

        return result;
    }

    @Override
    public List<RoutePoint2> pathBetween(RoutePoint2 point1, RoutePoint2 point2) {
        List<RoutePoint2> result = new ArrayList<>();
        // Empty for points in different runs, or when point1 is not before point2.
        if (point1.getType() != point2.getType()) return result;
        if (point1.getIndex() >= point2.getIndex()) return result;

        RoutePoint2 curr = point1;
        List<RoutePoint2> segment = segments.get(point1.getType());
        while (true) {
            curr = getNextPoint(curr, segment);
            if (curr == null) return result;
            // Both endpoints are left out; only the points strictly between them are returned.
            if (point2.equals(curr)) return result;
            result.add(curr);
        }
    }

    @Override
    public Set<RoutePoint2> getPointsFor(long time) {
        Set<RoutePoint2> result = new HashSet<>();
        for (List<RoutePoint2> pp : segments) {
            for (RoutePoint2 point : pp) {
                // getTime returns a boxed value, so the null check must come before == unboxes it.
                if (point.getTime() != null && point.getTime() == time) {
                    result.add(point);
                }
            }
        }
        return result;
    }

    @Override
    public List<NullSafePair<RouteItem, Integer>> getItemsAt(TransportStop stop) {
        List<NullSafePair<RouteItem, Integer>> result = new ArrayList<>();
        // Only items of this route are considered, and only on a stop that lists this overlay;
        // each item contributes the offset of its first visit to the stop, and the list is sorted
        // by that offset in ascending order.
        if (stop != null && stop.getRoutes().contains(this)) {
            for (RouteItem item : map.getItems()) {
                if (item.getState().getId() == id) {
                    List<NullSafePair<TransportStop, Integer>> stops = getStopsFor(item);
                    if (stops != null) {
                        for (NullSafePair<TransportStop, Integer> p : stops) {
                            if (p.first.equals(stop)) {
                                result.add(NullSafePair.of(item, p.second));
                                break;
                            }
                        }
                    }
                }
            }
            result.sort(Comparator.comparing(RouteOverlay::getPairValue));
        }
        return result;
    }

    @Override
    public List<NullSafePair<TransportStop, Integer>> getStopsFor(RouteItem routeItem) {
        List<NullSafePair<TransportStop, Integer>> result = null;
        // Null is returned for a null item, an item of another route, a dirty item or one without
        // a first point; otherwise the walk runs from the first point to the end of its run.
        if (routeItem != null && routeItem.getState().getId() == id) {
            if (routeItem.isDirty()) {
                return null;
            }
            RoutePoint2 point = routeItem.getFirstPoint();
            if (point == null) {
                return null;
            }
            int seconds = 0;
            result = new ArrayList<>();
            List<RoutePoint2> segment = segments.get(point.getType());
            RoutePoint2 prev = point;
            point = getNextPoint(prev, segment);
            while (prev != null) {
                TransportStop stop = this.map.getStop(prev.getTime());
                if (stop != null) {
                    // The offset is recorded before this stop's dwell is added, so it is the
                    // arrival time in seconds from the first point.
                    result.add(NullSafePair.of(stop, seconds));
                    seconds += routeItem.indexOfStop(stop);
                }
                // The compound assignment truncates the float sum to int at each step; 3 plus 2.7
                // stores 5.
                seconds += toScaledLength(prev.getWeight());
                prev = point;
                point = getNextPoint(point, segment);
            }
        }
        return result;
    }

}
