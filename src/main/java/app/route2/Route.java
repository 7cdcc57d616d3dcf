/*
 * Defines a transit line drawn on the map: its points, stops, bounds, colour and highlighting,
 * plus the queries used for path finding, such as findNearestPoint, findPaths and pathBetween.
 * create picks the concrete overlay from the raw route data. distanceBetween wraps the shared
 * distance helper that RouteGraph uses to decide which stops get walk edges.
 */
package app.route2;

import android.graphics.PointF;

import com.google.android.gms.maps.GoogleMap;
import app.route.PolylineRoute;
import app.route.RouteOverlay;
import app.route.SplitRouteOverlay;
import app.util.AppUtils;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.Set;

public interface Route {

    /**
     * Shared anchor as x then y fractions of the icon: its centre.
     */
    PointF anchorCenter = new PointF(0.5f, 0.5f);

    /**
     * Bottom-middle anchor, with x at half the width and y at the full height.
     */
    PointF anchorBottom = new PointF(0.5f, 1f);

    static Float distanceBetween(LatLng p1, LatLng p2) {
        return RouteDto.distanceBetween(p1, p2);
    }

    /**
     * Returns null instead of throwing in two cases, so callers must check: the route has fewer
     * than two valid points, or any overlay constructor throws.
     */
    static Route create(MapOverlays overlays, RouteRaw route) {
        if (route.getValidPoints().size() < 2){
            AuditEvent.log("log", "----- EMPTY ROUTE ID: " + route.id);
            return null;
        }

        try {
            // Checked in order, so directions win over final stops, and a plain polyline is the
            // fallback when the route has neither.
            if (route.hasDirections()) {
                return new RouteOverlay(overlays, route);
            }

            if (route.hasFinalStops()) {
                return new SplitRouteOverlay(overlays, route);
            }

            return new PolylineRoute(overlays, route);
        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }
    }

    void clearSelection();

    void drawOn(GoogleMap map);

    LatLngBounds getBounds();

    long getId();

    String getName();

    int getPointCount();

    List<List<RoutePoint2>> getPointGroups();

    void setHighlighted(boolean highlighted);

    float getLineWidth();

    RoutePoint2 findPointForItem(RouteItem item);

    NullSafePair<RoutePoint2, Float> findNearestPoint(RoutePoint2 fromPoint);

    Long getTimeTo(RoutePoint2 point);

    MapOverlays getSource();

    void setWidth(int width);

    List<NullSafePair<RoutePoint2, Long>> findPaths(RouteItem from, RoutePoint2 fromPoint, float distanceMax);

    boolean isActive();

    List<RoutePoint2> pathBetween(RoutePoint2 fromPoint, RoutePoint2 toPoint);

    Set<RoutePoint2> getPointsFor(long stopId);

    List<NullSafePair<RouteItem, Integer>> getItemsAt(TransportStop stop);

    int getColor();

    List<NullSafePair<TransportStop, Integer>> getStopsFor(RouteItem item);
}
