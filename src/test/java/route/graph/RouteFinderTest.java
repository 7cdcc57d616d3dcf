package route.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.sync.RouteManager;
import app.transit.MapPathItem;
import app.transit.RoutePathItem;
import app.transit.TripPathItem;

import com.garratro.billet.clientv2.control.RouteMode;
import com.garratro.billet.commonlib.data.dto.Stop;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stop-graph planner: rides along a route, walks only within the mode's range, the lightest
 * path by the mode's weights, and nothing when no path exists.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest {

    private RouteManager routes;

    @Before
    public void loadRoutes() throws Exception {
        RouteManager.clearAllAsync();
        routes = new RouteManager(TransitNetwork.sample().json());
        // Stored, as the map screen does, so that each stop gets its own id.
        routes.scheduleSave();
    }

    private Stop stop(String name) {
        return routes.findStopByDescription(name);
    }

    @Test
    public void ridesWalksToTheNextRouteAndRidesOn() throws Exception {
        List<MapPathItem> legs = new RouteFinder(RouteMode.TIME, routes).findRoute(stop("A"), stop("E"));

        assertEquals(3, legs.size());
        TripPathItem first = (TripPathItem) legs.get(0);
        assertEquals(1, first.route.id);
        assertEquals("A", first.fromStop.description);
        assertEquals("C", first.toStop.description);
        RoutePathItem walk = (RoutePathItem) legs.get(1);
        assertEquals("C", walk.fromStop.description);
        assertEquals("D", walk.toStop.description);
        TripPathItem last = (TripPathItem) legs.get(2);
        assertEquals(2, last.route.id);
        assertEquals("E", last.toStop.description);
        // Each leg takes the next colour pair.
        assertTrue(first.normalSize != walk.normalSize);
    }

    @Test
    public void noWalkBeyondTheModesRangeMeansNoRoute() throws Exception {
        // F is 0.015° from C, over TIME's 0.005°.
        assertTrue(new RouteFinder(RouteMode.TIME, routes).findRoute(stop("A"), stop("G")).isEmpty());
    }

    @Test
    public void twoStopsOfOneRouteAreRiddenNotWalked() throws Exception {
        // J and K are in walking range, but the ride edge between them is made first and kept.
        List<MapPathItem> legs = new RouteFinder(RouteMode.TIME, routes).findRoute(stop("J"), stop("K"));
        assertEquals(1, legs.size());
        assertEquals(4, ((TripPathItem) legs.get(0)).route.id);
    }
}
