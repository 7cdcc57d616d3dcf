/*
 * Models a route drawn as one Google Maps polyline through its raw points. The points are sorted
 * by kind, densified so that neighbors lie at most about 70 meters apart, and renumbered by
 * position. They form a ring: getNext wraps from the last index to the first, and the walks in
 * findNearestPoint, findPaths, pathBetween and getStopsFor follow that order. Points that carry a
 * time act as stops, and stop and item lookups go through the MapOverlays source. drawOn builds
 * the PolylineOptions once and keeps the Polyline until clearSelection removes it.
 */
package app.route;

import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.google.android.gms.maps.model.LatLng;

import app.route2.MapOverlays;
import app.route2.Route;
import app.route2.RouteItem;
import app.route2.RoutePoint2;
import app.route2.TransportStop;

import app.util.NullSafePair;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class PolylineRoute extends AbstractRoute {

    private final List<RoutePoint2> points;


    private Polyline polyline;

    private PolylineOptions polylineOptions;

    public PolylineRoute(MapOverlays overlays, RouteRaw raw) {
        super(overlays, raw);

        // Indices are rewritten below so that getIndex always equals the position in points, which
        // getNext relies on.
        this.points = splitLongSegments(createPoints(raw.getValidPoints()));

        // обновляем внутренние индексы
        for (int i = 0; i < points.size(); ++i) {
            RoutePoint2 p = points.get(i);
            p.setIndex(i);
        }
    }

    /**
     * Sort key for getItemsAt: second holds the time offset at which the item reaches the stop.
     */
    private static Integer asInteger(NullSafePair<RouteItem, Integer> pair) {
        return pair.second;
    }

    /**
     * Linear scan that returns the closest point other than skip; ties keep the earlier point, and
     * null comes back for an empty list or when skip is the only point.
     */
    private RoutePoint2 findNearest(LatLng ll, List<RoutePoint2> l, RoutePoint2 skip) {
        RoutePoint2 nearest = null;
        float minDistance = 0;

        for (RoutePoint2 point: l) {
            if (null != skip && skip.equals(point)) {
                continue;
            }
            float distance = Route.distanceBetween(ll, point.getLatLng());
            if (null == nearest || distance < minDistance) {
                nearest = point;
                minDistance = distance;
            }
        }

        return nearest;
    }

    /**
     * Returns null for a null point or a point of another route; from the last index it wraps to
     * index 0, so callers must stop on a target point or a lap count.
     */
    private RoutePoint2 getNext(RoutePoint2 point) {
        RoutePoint2 p;

        if (null == point || point.getRoute().getId() != getId()) {
            return null;
        }

        if (point.getIndex() >= points.size() - 1) {
            p = points.get(0);
        } else {
            p = points.get(point.getIndex() + 1);
        }

        return p;
    }

    private List<RoutePoint2> createPoints(List<RouteRaw.RoutePoint> functionRawPoints) {
        List<RoutePoint2> createdPoints = new ArrayList<>();

        for (RouteRaw.RoutePoint p : functionRawPoints) {
            RoutePoint2 point2 = RoutePoint2.fromRaw(this, p);
            createdPoints.add(point2);
        }

        // sorts by kind
        createdPoints.sort(Comparator.comparingInt(RoutePoint2::getKind));

        return createdPoints;
    }

    /**
     * Divides by the line width of 15; a weight of 30 gives 2.
     */
    private float scaleByZoom(float dist) {
        return dist / getLineWidth();
    }

    /**
     * Where two neighbors are more than 70 m apart, new points are inserted every 50 m. A 160 m
     * gap gives points at 50 and 100 m, leaving 60 m to b, which is under the limit. Each point's
     * distance is set to the gap to its successor. An empty input throws on the final get.
     */
    private List<RoutePoint2> splitLongSegments(List<RoutePoint2> arr) {
        List<RoutePoint2> list = new ArrayList<>();
        
        // сколько метров максимум между двумя точками
        float maxDelta = 70;
        // новые точки ставим через
        float lim = 50;

        int counter = 0;
        
        for (int i = 0; i < arr.size() - 1; i++) {
            RoutePoint2 a = arr.get(i);
            list.add(a.withIndex(counter++));
            
            RoutePoint2 b = arr.get(i + 1);
            float distance = Route.distanceBetween(a.getLatLng(), b.getLatLng());
            a.setDistance(distance);
            while (distance > maxDelta) {
                double latitude = a.getLatLng().latitude + (b.getLatLng().latitude - a.getLatLng().latitude) *
                        (lim  / distance);
                double longitude = a.getLatLng().longitude + (b.getLatLng().longitude - a.getLatLng().longitude) *
                        (lim / distance);

                LatLng middle = new LatLng(latitude, longitude);

                a.setDistance(Route.distanceBetween(a.getLatLng(), middle));

                a = RoutePoint2.create(this, 0, null, middle, counter++);

                list.add(a);

                distance = Route.distanceBetween(a.getLatLng(), b.getLatLng());
                a.setDistance(distance);
            }
        }
        
        list.add(arr.get(arr.size() - 1).withIndex(counter));

        return list;
    }

    @Override
    public void clearSelection() {
        if (null != polyline) {
            polyline.remove();
            polyline = null;
        }
    }

    @Override
    public void drawOn(GoogleMap controller) {
        // The options are built only once, so later draws after clearSelection reuse the first
        // color and points.
        if (null == polyline) {
            if (null == polylineOptions) {
                polylineOptions = new PolylineOptions();

                for (RoutePoint2 p: points) {
                    polylineOptions.add(p.getLatLng());
                }

                polylineOptions
                        .clickable(false)
                        .color(color)
                        .jointType(2)
                        .geodesic(true)
                        .width(AppUtils.dpToPx(App.getContext(), 5))
                        .zIndex(1f);
            }
            
            polyline = controller.addPolyline(polylineOptions);
        }
    }


    @Override    
    public List<List<RoutePoint2>> getPointGroups() {
        // All timed points go into a single group; the result is empty when no point has a time.
        List<List<RoutePoint2>> groups = new ArrayList<>();

        List<RoutePoint2> group = new ArrayList<>();
        for (RoutePoint2 point2 : points) {
            if (null != point2.getTime()) {
                group.add(point2);
            }
        }
        if (group.size() > 0)
            groups.add(group);

        return groups;
    }

    @Override
    public RoutePoint2 findPointForItem(RouteItem item) {
        // Of the two points nearest the item's start, the one of higher kind is kept, and ties
        // keep the nearest.
        RoutePoint2 point1 = findNearest(item.getStart(), this.points, null);
        RoutePoint2 point2 = findNearest(item.getStart(), this.points, point1);

        if (null == point1 || (null != point2 && point1.getKind() < point2.getKind())) {
            point1 = point2;
        }

        RoutePoint2 lastp1 = findNearest(item.getEnd(), this.points, null);
        RoutePoint2 lastp2 = findNearest(item.getEnd(), this.points, lastp1);

        // Of the two points nearest the item's end, the lower kind is kept, and ties move to the
        // second nearest.
        if (null == lastp1 || (null != lastp2 && lastp1.getKind() >= lastp2.getKind())) {
            lastp1 = lastp2;
        }

        // The start point is returned only when its kind is above the end point's and it lies
        // within 250 m of the item's start; otherwise null.
        if (null != point1 && null != lastp1) {
            if (point1.getKind() > lastp1.getKind()) {
                float dist = Route.distanceBetween(point1.getLatLng(), item.getStart());

                float maxDist = 250;

                if (dist < maxDist) {
                    return point1;
                }
            }
        }

        return null;
    }

    @Override    
    public NullSafePair<RoutePoint2, Float> findNearestPoint(RoutePoint2 start) {
        if (start.getRoute().getId() != getId()) {
            return null;
        }

        // Walks forward, adding up weights, until it reaches a timed point. With start weight 10
        // and one untimed point of weight 20 before a timed one, the result is that point with 30.
        // After a full lap the walk ends at start, which is returned only if start is timed.
        RoutePoint2 point = getNext(start);
        float dist = start.getWeight();
        while (null != point && null == point.getTime() && !start.equals(point)) {
            dist += point.getWeight();
            point = getNext(point);
        }

        if (null == point || null == point.getTime()) {
            return null;
        }

        return NullSafePair.of(point, dist);
    }

    @Override
    public Long getTimeTo(RoutePoint2 point) {
        return null;
    }

    @Override    
    public List<NullSafePair<RoutePoint2, Long>> findPaths(RouteItem item, RoutePoint2 start, float distanceMeters) {
        List<NullSafePair<RoutePoint2, Long>> path = new ArrayList<>();

        RoutePoint2 next = getNext(start);
        RoutePoint2 curr = start;
        float distRemaining = distanceMeters;
        // Each step adds next with round(1000 * weight / 15) ms, at least 1, and takes that many
        // seconds off the budget; a weight of 30 adds 2000 ms and removes 2. At timed points
        // another pair adds item.indexOfStop(null) seconds. When next is null, curr gets the
        // remaining budget times 1000.
        while (distRemaining > 0) {
            long scaled;
            if (null == next) {
                scaled = (long) distRemaining;
                path.add(NullSafePair.of(curr, scaled * 1000));
                break;
            } else {
                scaled =  Math.round(1000 * scaleByZoom(curr.getWeight())); // ms
                if (scaled == 0) {
                    scaled = 1;
                }
                path.add(NullSafePair.of(next, scaled));
                distRemaining -= scaled / 1000f;
            }

            if (null != next.getTime()) {
                int waitSeconds = item.indexOfStop(null);
                path.add(NullSafePair.of(next, waitSeconds * 1000L));
                distRemaining -= waitSeconds;
            }

            curr = next;
            next = getNext(next);
        }

        return path;
    }

    @Override    
    public List<RoutePoint2> pathBetween(RoutePoint2 start, RoutePoint2 end) {
        List<RoutePoint2> list = new ArrayList<>();

        // Returns an empty list when the types differ or start does not come before end; otherwise
        // it returns the points strictly between, so indices 3 and 6 give 4 and 5.
        if (start.getType() != end.getType()) {
            return list;
        }

        if (start.getIndex() >= end.getIndex()) {
            return list;
        }

        RoutePoint2 next = start;
        while ((null != (next = getNext(next))) && !end.equals(next)) {
            list.add(next);
        }

        return list;
    }

    @Override    
    public Set<RoutePoint2> getPointsFor(long time) {
        Set<RoutePoint2> set = new HashSet<>();
        for (RoutePoint2 p: points) {
            // getTime is unboxed for the comparison only after the null check.
            if (p.getTime() != null && p.getTime() == time) {
                set.add(p);
            }
        }
        return set;
    }

    @Override    
    public List<NullSafePair<RouteItem, Integer>> getItemsAt(TransportStop stop) {
        List<NullSafePair<RouteItem, Integer>> items = new ArrayList<>();

        // An empty list comes back for a null stop or a stop whose routes do not include this
        // route; each overlay item on this route contributes its first entry for the stop, and the
        // result is sorted by time offset, ascending.
        if (null == stop || !stop.getRoutes().contains(this)) {
            return items;
        }

        for (RouteItem it: this.map.getItems()) {
            if (it.getState().getId() != getId()) {
                continue;
            }

            List<NullSafePair<TransportStop, Integer>> stops = getStopsFor(it);
            if (null == stops) {
                continue;
            }

            for (NullSafePair<TransportStop, Integer> stop1: stops) {
                if (stop1.first.equals(stop)) {
                    NullSafePair<RouteItem, Integer> pair = NullSafePair.of(it, stop1.second);
                    items.add(pair);
                    break;
                }
            }
        }

        items.sort(Comparator.comparing(PolylineRoute::asInteger));

        return items;
    }

    @Override    
    // stop and the time at which it is reached
    public List<NullSafePair<TransportStop, Integer>> getStopsFor(RouteItem it) {
        List<NullSafePair<TransportStop, Integer>> res = null;

        // Returns null for a null item, an item of another route, a dirty item, or an item with no
        // first point.
        if (null == it || it.getState().getId() != getId()) {
            return null;
        }

        if (it.isDirty()) {
            return null;
        }

        RoutePoint2 start = it.getFirstPoint();
        if (null == start) {
            return null;
        }

        res = new ArrayList<>();

        RoutePoint2 curr = start;
        RoutePoint2 next = getNext(start);

        int time = 0;

        // Walks one lap from the first point and stops once next is start again, so the point just
        // before start is not visited. Each point whose time maps to a stop is recorded with the
        // running time, which then grows by item.indexOfStop(stop).
        while (null != curr && !start.equals(next)) {
            
            TransportStop stop = this.map.getStop(curr.getTime());
            if (null != stop) {
                NullSafePair<TransportStop, Integer> p = NullSafePair.of(stop, time);
                res.add(p);
                
                time += it.indexOfStop(stop);
            }
            // The compound assignment truncates to int: time 4 plus a weight of 30 (30 / 15 = 2.0)
            // gives 6.
            time += scaleByZoom(curr.getWeight());
            curr = next;
            next = getNext(next);
        }

        return res;
    }
}
