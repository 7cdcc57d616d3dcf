/*
 * Loads the TransitNetwork sample routes from a MockWebServer, then opens a MapView and waits for
 * its GoogleMap. It queues a device list and hands each device from loadTransportItems to
 * RouteManager.updateBus. The checks show that only the device whose service is a loaded route
 * becomes a Bus. That Bus is shared by the manager's list, the route's list and every marker on
 * the map.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.BusRaw;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import route.graph.TransitNetwork;
import com.garratro.billet.commonlib.SignInScreens;

/**
 * The devices on a route, as the server lists them, put on the map as the route's buses; a
 * device of a route that isn't loaded is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteLoadingTest {

    private MockWebServer server;

    @Before
    public void start() throws Exception {
        AppStatics.reset();
        server = new MockWebServer();
        server.start();
        SignInScreens.pointAtServer("http://127.0.0.1:" + server.getPort());
        App.setAccessToken("T1");
        // Stored routes are cleared, so only the sample network loaded below is known to the
        // manager.
        RouteManager.clearAllAsync();
    }

    @After
    public void close() throws Exception {
        server.shutdown();
        App.getRequestQueue().stop();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    /**
     * Serves the sample network's JSON and returns the RouteManager from loadRoutes, failing if
     * the callback reports an error.
     */
    private RouteManager loadRoutes() throws Exception {
        server.enqueue(new MockResponse().setBody(TransitNetwork.sample().json()));
        AtomicReference<RouteManager> loaded = new AtomicReference<>();
        BusRequests.loadRoutes((result, error) -> {
            assertNull(error);
            loaded.set(result);
        });
        return await(loaded);
    }

    @Test
    public void aRoutesDevicesAreShownOnTheMapAsBuses() throws Exception {
        RouteManager routes = loadRoutes();
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        AtomicReference<GoogleMap> ready = new AtomicReference<>();
        // The map callback only sets a reference. The GoogleMap is taken once await has run the
        // looper and the callback has fired.
        view.getMapAsync(ready::set);
        view.onCreate(null);
        GoogleMap map = await(ready);

        // One device on route 1, going from A towards B; one on a route that isn't loaded.
        server.enqueue(new MockResponse().setBody("{\"content\":["
                + "{\"id\":\"7\",\"latlon1\":{\"x\":10.009,\"y\":10.0,\"depId\":\"B-17\"},\"latlon2\":{\"x\":10.001,\"y\":10.0},"
                + "\"workOrder\":{\"service\":{\"id\":\"1\"},\"servicePoint\":{\"name\":\"17\"}}},"
                + "{\"id\":\"8\",\"latlon1\":{\"x\":11.009,\"y\":10.0},\"latlon2\":{\"x\":11.001,\"y\":10.0},"
                + "\"workOrder\":{\"service\":{\"id\":\"99\"}}}]}"));
        // Devices arrive keyed by id, and each one is passed to updateBus with the map and 0.
        AtomicReference<HashMap<Long, BusRaw>> devices = new AtomicReference<>();
        BusRequests.loadTransportItems((result, error) -> {
            assertNull(error);
            devices.set(result);
        });
        for (BusRaw raw : await(devices).values()) {
            routes.updateBus(raw, map, 0);
        }

        // Device 8 names service 99, which is not in the sample network, so only device 7 on route
        // 1 becomes a bus.
        assertEquals(1, routes.buses.size());
        Bus bus = routes.buses.get(0);
        assertEquals(7, bus.getId());
        assertSame(bus, routes.getRoute(1).buses.get(0));
        List<Marker> markers = map.getMarkers();
        // At least two markers are placed, and the loop checks that each one is tagged with the
        // single Bus, so none belongs to device 8.
        assertTrue(markers.size() >= 2);
        for (Marker marker : markers) {
            assertSame(bus, marker.getTag());
        }
    }
}
