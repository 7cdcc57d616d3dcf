/*
 * Tests stop lookup and arrivals on the MapOverlays that TransitNetwork.loadSample builds from a
 * MockWebServer. The server is started before each test and shut down after it. findNearestStop is
 * checked with and without stops to skip. A page of devices is fed through ItemsLoader so that
 * stop B lists the vehicle coming to it.
 */
package app.route2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.common.TransportItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import route.graph.TransitNetwork;

/**
 * Stops near a point, and the vehicles coming to a stop with the time until each arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class StopsAndArrivalsTest {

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

    @Test
    public void theNearestStopAndTheNextOne() {
        TransportStop b = overlays.getStop(TransitNetwork.stopId("B"));
        // A point just beside stop B.
        LatLng nearB = new LatLng(10.011, 10.0005);

        assertEquals(b, overlays.findNearestStop(nearB, null));
        // With B excluded, the nearest stop is C.
        TransportStop next = overlays.findNearestStop(nearB, Collections.singletonList(b));
        assertEquals(TransitNetwork.stopId("C"), next.getId());
    }

    @Test
    public void aVehicleComingToAStopIsListedWithItsTime() throws Exception {
        // The page of devices as the server sends it, handed to the vehicles' loader as the map
        // data does on the main thread.
        Paged<TransportItem> page = new Gson().fromJson("{\"content\":[{\"id\":\"7\","
                + "\"latlon1\":{\"x\":10.004,\"y\":10.0},\"latlon2\":{\"x\":10.002,\"y\":10.0},"
                + "\"workOrder\":{\"service\":{\"id\":\"1\"},\"servicePoint\":{\"id\":\"3\",\"active\":true,\"depId\":\"B-17\"}}}]}",
                new TypeToken<Paged<TransportItem>>() { }.getType());
        // Holds what the callback received, since the lambda can capture only an effectively final
        // reference.
        AtomicReference<Set<RouteItem>> added = new AtomicReference<>();
        ItemsLoader.create(overlays).load((now, gone) -> {
            // Nothing is gone because no vehicles were on the map before this load.
            assertTrue(gone.isEmpty());
            added.set(now);
        }, page, 1f);

        // The device with id "7" in the page becomes item 7.
        RouteItem bus = overlays.getItem(7);
        assertTrue(added.get().contains(bus));
        // The name comes from the service point's depId.
        assertEquals("B-17", bus.getName());
        TransportItemList arrivals = overlays.getStop(TransitNetwork.stopId("B")).buildRouteInfo(null);
        assertEquals(1, arrivals.getCount());
        assertEquals(bus, arrivals.get(0));
        // The first arrival has a positive time until it comes.
        assertTrue(arrivals.positionOf(0) > 0);
    }
}
