/*
 * Cuts a route into point runs that end at special points and answers map queries against those
 * runs. The constructor sorts the raw points by kind and densifies them. It then gathers the
 * service trip point ids whose final route ids include this route and cuts wherever a point's time
 * value is in that set. When the first or last timed value is not special, a wrap run from the
 * last special point round to the first is added. Each point is stamped with its run number as
 * type and its position as index, which getNextPoint and every walk built on it depend on.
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

public class SplitRouteOverlay extends AbstractRoute {

    /**
     * One list per run, each ending on a special point; a point's type selects its list and its
     * index is its position there.
     */
    private final List<List<RoutePoint2>> segments;
    /**
     * Non-null only while drawn; the options list is built once, with one entry per run, and
     * reused on later draws.
     */
    private List<Polyline> polylines;
    private List<PolylineOptions> polylineOptionsList;

    public SplitRouteOverlay(MapOverlays map, RouteRaw route) {
        super(map, route);
        List<RoutePoint2> pp = buildPoints(route.getValidPoints());
        // Densifying before the split means fillers, which carry no time, can never become cut
        // points.
        pp = subdividePoints(pp);
        Set<Long> s = new HashSet<>();
        // Final route ids are compared as strings, so the numeric id is turned into its decimal
        // text.
        String sId = "" + id;
        for (RouteRaw.RoutePoint routePoint : route.getValidPoints()) {
            // Each link of the chain may be absent, so every level is checked before finalRouteIds
            // is searched.
            if (routePoint.serviceTripPoint != null &&
                routePoint.serviceTripPoint.params != null &&
                routePoint.serviceTripPoint.params.finalRouteIds != null &&
                routePoint.serviceTripPoint.params.finalRouteIds.contains(sId)) {
                s.add(routePoint.serviceTripPoint.id);
            }
        }
        List<List<RoutePoint2>> segs = splitAtServiceTrips(pp, s);
        segments = segs;
    }

    // Inserts intermediate points so that neighbouring points are no more than ~55 m apart
    private List<RoutePoint2> subdividePoints(List<RoutePoint2> points) {
        List<RoutePoint2> newPoints = new ArrayList<>();
        int index = 0;

        // The last input point is added after the loop, because each pass handles a point together
        // with its successor.
        for (int i = 0; i < points.size() - 1; ++i) {
            RoutePoint2 currentPoint = points.get(i);
            newPoints.add(currentPoint.withIndex(index));
            index++;
            RoutePoint2 next = points.get(i + 1);
            float dist = Route.distanceBetween(currentPoint.getLatLng(), next.getLatLng());
            currentPoint.setDistance(dist);
            while (dist > 55) {
                // Fillers are placed 50 m along the straight lat/lng line toward next; a 120 m gap
                // gets fillers near 50 m and 100 m, leaving about 20 m, which ends the loop.
                double s = 50f / dist;
                LatLng midPoint =
                    new LatLng(currentPoint.getLatLng().latitude + (next.getLatLng().latitude - currentPoint.getLatLng().latitude) * s,
                               currentPoint.getLatLng().longitude + (next.getLatLng().longitude - currentPoint.getLatLng().longitude) * s);
                // The current point's distance is reset to the shortened gap before the filler
                // becomes current, so each point ends up holding the distance to its successor.
                dist = Route.distanceBetween(currentPoint.getLatLng(), midPoint);
                currentPoint.setDistance(dist);
                // Fillers get no time, which keeps them out of getPointGroups and the cut set.
                currentPoint = RoutePoint2.create(this, 0L, null, midPoint, index);
                newPoints.add(currentPoint);
                dist = Route.distanceBetween(currentPoint.getLatLng(), next.getLatLng());
                currentPoint.setDistance(dist);
                index++;
            }
        }
        newPoints.add(points.get(points.size() - 1).withIndex(index));
        return newPoints;
    }

    private static Integer getPairValue(NullSafePair<?, Integer> v) {
        return v.second;
    }

    /**
     * Finds the point nearest latLng by linear scan, skipping minThan so that a second call gives
     * the runner-up; ties keep the earlier point, and null is returned when nothing is left.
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
     * Reads the point's index as its position in points; returns null for a null point or for the
     * last element.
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

        // The sort is stable, so points of equal kind keep their input order.
        pp.sort(Comparator.comparingInt(RoutePoint2::getKind));
        return pp;
    }

    /**
     * Walks the points once, closing a run at each special point (one whose time value is in s)
     * and starting the next run with that same point object. lt and rt track the first and last
     * timed values, firstSpecial and lastSpecial the first and last special ones. Points after the
     * last special point reach a run only through the wrap-around below.
     */
    private List<List<RoutePoint2>> splitAtServiceTrips(List<RoutePoint2> points, Set<Long> s) {
        List<List<RoutePoint2>> result = new ArrayList<>();
        List<RoutePoint2> pp = new ArrayList<>();
        boolean skip = false;
        Long lt = null;
        Long rt = null;
        Long firstSpecial = null;
        Long lastSpecial = null;
        for (RoutePoint2 point : points) {
            Long t1 = point.getTime();
            boolean special = t1 != null && s.contains(t1);
            // A special point reached with no timed non-special point since the previous cut
            // restarts the run at itself and drops what was collected, so two specials in a row
            // never form a run.
            if (special && !skip) {
                pp.clear();
                pp.add(point);
            } else {
                pp.add(point);
                // Trace for timed points A, B (special), C, D (special): this yields runs [A, B]
                // and [B, C, D], and the run in progress restarts as [D].
                if (special) {
                    result.add(pp);
                    pp = new ArrayList<>();
                    pp.add(point);
                    skip = false;
                } else if (t1 != null) {
                    skip = true;
                }
            }
            if (t1 != null) {
                if (lt == null) {
                    lt = t1;
                }
                rt = t1;
            }
            if (special) {
                if (firstSpecial == null) {
                    firstSpecial = t1;
                }
                lastSpecial = t1;
            }
        }
        // Wrap around: join the tail after the last final stop with the head up to the first one
        if (rt != null && lastSpecial != null && (!s.contains(lt) || !s.contains(rt))) {
            pp = null;
            for (RoutePoint2 point : points) {
                if (lastSpecial.equals(point.getTime())) {
                    pp = new ArrayList<>();
                }
                if (pp != null) {
                    pp.add(point);
                }
            }
            if (pp == null) {
                pp = new ArrayList<>();
            }
            for (RoutePoint2 point : points) {
                pp.add(point);
                if (firstSpecial.equals(point.getTime())) {
                    result.add(pp);
                    break;
                }
            }

        }
        // Each run's last point is the same object as the next run's first; replacing it with a
        // fresh copy lets setType and setIndex below stamp each run without overwriting another
        // run's values on a shared point.
        for (int i = 0; i < result.size(); i++) {
            List<RoutePoint2> pp0 = result.get(i);
            RoutePoint2 point = pp0.get(pp0.size() - 1);
            RoutePoint2 routePoint2 = RoutePoint2.create(point.getRoute(), point.getId(), point.getTime(), point.getLatLng(), point.getKind());
            pp0.remove(pp0.size() - 1);
            pp0.add(routePoint2);
            // Type becomes the run number and index the position, the pair that getNextPoint and
            // segments.get(type) rely on.
            for (int j = 0; j < result.get(i).size(); j++) {
                pp0.get(j).setType(i);
                pp0.get(j).setIndex(j);
            }
        }
        return result;
    }

    /**
     * Turns a weight into seconds by dividing by the line width; a weight of 10 at width 4 gives
     * 2.5.
     */
    private float toScaledLength(float meters) {
        return meters / getLineWidth();
    }

    @Override
    public void clearSelection() {
        // Removes every drawn line but keeps the options, so the next drawOn re-adds them without
        // rebuilding.
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
            polylines.clear();
            polylines = null;
        }
    }

    @Override
    public void drawOn(GoogleMap mapController) {
        // The null check stops repeated calls from adding the lines twice.
        if (polylines == null) {
            if (polylineOptionsList == null) {
                polylineOptionsList = new ArrayList<>();
                // Each run becomes its own polyline with the same styling, so runs are not joined
                // into one line.
                for (List<RoutePoint2> pp : segments) {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    for (RoutePoint2 point : pp) {
                        polylineOptions.add(point.getLatLng());
                    }
                    polylineOptions.clickable(false)
                            .color(color)
                            .jointType(2)
                            .geodesic(true)
                            .width(AppUtils.dpToPx(App.getContext(), 5))
                            .zIndex(1.0f);
                    polylineOptionsList.add(polylineOptions);
                }
            }
            polylines = new ArrayList<>();
            for (PolylineOptions polylineOptions : polylineOptionsList) {
                polylines.add(mapController.addPolyline(polylineOptions));
            }
        }
    }

    @Override
    public List<List<RoutePoint2>> getPointGroups() {
        // Keeps timed points only, with one group for each run that has any.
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
            // Start pick: of the two points nearest the item's start, the one with the larger
            // kind, or the nearer one on a tie.
            RoutePoint2 point1 = findClosestPoint(routeItem.getStart(), pp, null);
            RoutePoint2 point2 = findClosestPoint(routeItem.getStart(), pp, point1);
            if (point1 == null || (point2 != null && point1.getKind() < point2.getKind())) {
                point0 = point2;
            } else {
                point0 = point1;
            }
            // End pick: of the two points nearest the item's end, the one with the smaller kind,
            // or the second-nearest on a tie.
            RoutePoint2 point3 = findClosestPoint(routeItem.getEnd(), pp, null);
            RoutePoint2 point4 = findClosestPoint(routeItem.getEnd(), pp, point3);
            RoutePoint2 point2_;
            if (point3 == null || (point4 != null && point3.getKind() >= point4.getKind())) {
                point2_ = point4;
            } else {
                point2_ = point3;
            }
            // The first run whose start pick has a larger kind than its end pick and lies under
            // 151 m from the item's start wins; otherwise the result is null.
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
        if (point.getRoute().getId() != id) {
            return null;
        }
        float weight = point.getWeight();
        List<RoutePoint2> segment = this.segments.get(point.getType());
        RoutePoint2 next = getNextPoint(point, segment);
        // Adds the weights of the untimed points passed and returns the next timed point with the
        // summed weight, or null at the run's end or for another route's point.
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
            // Every run ends on a special point, and the copy made at the split keeps its time, so
            // this is the time value of the run's closing point.
            List<RoutePoint2> segment = this.segments.get(point.getType());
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

        // t is a seconds budget; each leg spends its scaled length (at least 1 ms), and each timed
        // point reached also spends indexOfStop(null) seconds.
        float distLeft = t;
        while (distLeft > 0) {
            if (next == null) {
                // At the run's end the rest is spent on the last point; the cast comes before the
                // multiply, so 2.7 s left gives 2000 ms.
                result.add(NullSafePair.of(previous, (long) distLeft * 1000L));
                break;
            } else {
                // Leg time in ms from the previous point's weight; weight 10 at width 4 gives
                // 2500.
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
        // Returns nothing for different runs or when point1 is not before point2; both endpoints
        // are excluded.
        if (point1.getType() != point2.getType()) return result;
        if (point1.getIndex() >= point2.getIndex()) return result;

        RoutePoint2 curr = point1;
        List<RoutePoint2> segment = segments.get(point1.getType());
        while (true) {
            curr = getNextPoint(curr, segment);
            if (curr == null) return result;
            if (point2.equals(curr)) return result;
            result.add(curr);
        }
    }

    @Override
    public Set<RoutePoint2> getPointsFor(long time) {
        Set<RoutePoint2> result = new HashSet<>();
        for (List<RoutePoint2> pp : segments) {
            for (RoutePoint2 point : pp) {
                // The null check comes first, since getTime is boxed and == unboxes it.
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
        // For each item of this route that passes this stop, takes the offset of its first visit;
        // the list is sorted by that offset in ascending order.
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
            result.sort(Comparator.comparing(SplitRouteOverlay::getPairValue));
        }
        return result;
    }

    @Override
    public List<NullSafePair<TransportStop, Integer>> getStopsFor(RouteItem routeItem) {
        List<NullSafePair<TransportStop, Integer>> result = null;
        // Returns null for a null item, an item of another route, a dirty item or one without a
        // first point.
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
                    // Recorded before the stop's dwell is added, so the offset is the arrival time
                    // in seconds from the first point.
                    result.add(NullSafePair.of(stop, seconds));
                    seconds += routeItem.indexOfStop(stop);
                }
                // The int compound assignment truncates at each step; 3 plus 2.7 stores 5.
                seconds += toScaledLength(prev.getWeight());
                prev = point;
                point = getNextPoint(point, segment);
            }
        }
        return result;
    }

}
