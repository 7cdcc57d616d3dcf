/*
 * Ordered queue of route points that holds at least one point from construction on: the
 * constructor and reset seed a single point, additions go to the tail, and pollNext takes from the
 * head.
 */
package app.core;

import com.garratro.billet.commonlib.data.dto.RoutePoint;

import java.util.LinkedList;
import java.util.List;

public class RoutePath {
    private final LinkedList<RoutePoint> points = new LinkedList<>();

    public RoutePath(RoutePoint point) {
        points.add(point);
    }

    public void addLast(RoutePoint point) {
        points.addLast(point);
    }

    public void addAll(List<RoutePoint> list) {
        points.addAll(list);
    }

    public boolean contains(RoutePoint point) {
        return  points.contains(point);
    }

    public RoutePoint pollNext() {
        // The last remaining point is returned without being removed, so repeated polling at the
        // end keeps yielding it.
        return points.size() == 1 ? points.getFirst() : points.removeFirst();
    }

    public RoutePoint last() {
        return points.getLast();
    }

    public RoutePoint first() {
        return points.getFirst();
    }

    public void reset(RoutePoint routePoint) {
        points.clear();
        points.add(routePoint);
    }

    public int size() {
        return points.size();
    }


}
