package app.route2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import route.graph.TransitNetwork;

/**
 * The point-graph planner over the routes that the map data loads from the server: ride legs
 * along a route, a walk to a stop of another route within 1 km, nothing beyond it.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteGraphTest {

    private MockWebServer server;
    private MapOverlays overlays;

    @Before
    public void loadRoutes() throws Exception {
        server = new MockWebServer();
        server.start();
        overlays = TransitNetwork.loadSample(server);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private TransportStop stop(String name) {
        return overlays.getStop(TransitNetwork.stopId(name));
    }

    @Test
    public void ridesWalksToTheNextRouteAndRidesOn() throws Exception {
        List<RouteSegment> legs = new RouteGraph(overlays).findRoute(stop("A"), stop("E"));

        assertEquals(3, legs.size());
        // The two ride edges A-B and B-C are merged into one leg, with B in between.
        RideLeg first = (RideLeg) legs.get(0);
        assertEquals(stop("A"), first.fromPoint);
        assertEquals(stop("C"), first.toPoint);
        assertEquals(1, first.intermediateStops.size());
        WalkLeg walk = (WalkLeg) legs.get(1);
        assertEquals(stop("D"), walk.stop);
        assertTrue(walk.cost > 300 && walk.cost < 360);
        RideLeg last = (RideLeg) legs.get(2);
        assertEquals(stop("E"), last.toPoint);
        assertEquals(2, last.line.getId());
    }

    @Test
    public void routesMeetingAtAStopChangeThere() throws Exception {
        List<RouteSegment> legs = new RouteGraph(overlays).findRoute(stop("P"), stop("Q"));

        assertEquals(3, legs.size());
        assertEquals(5, ((RideLeg) legs.get(0)).line.getId());
        assertEquals(stop("X"), ((TransferLeg) legs.get(1)).point);
        assertEquals(6, ((RideLeg) legs.get(2)).line.getId());
    }

    @Test
    public void noWalkOverAKilometreMeansNoRoute() throws Exception {
        assertTrue(new RouteGraph(overlays).findRoute(stop("A"), stop("G")).isEmpty());
        assertNull(overlays.getStop(99L));
    }
}
