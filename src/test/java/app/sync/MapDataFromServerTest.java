/*
 * Signs in against OperatorServer with AuthApi, stores the returned access token, and clears
 * stored routes before the test. The test then loads routes through BusRequests and saves them
 * with scheduleSave. Finally it reads route 601 back from a new RouteManager to check its name and
 * its first and last stop.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.OperatorServer;
import com.garratro.billet.commonlib.SignInScreens;

/**
 * The maps' data from the server stand-in: its routes and their stops are read and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDataFromServerTest {

    @Before
    public void signIn() throws Exception {
        AppStatics.reset();
        SignInScreens.pointAtServer(OperatorServer.start());
        // The login answer arrives through a callback, so await polls the main looper until it is
        // set. A non-null error there fails the setup.
        AtomicReference<AuthApi.AuthResult> login = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword("254700000001", "1234".getBytes(StandardCharsets.UTF_8), login::set);
        assertNull(await(login).error);
        App.setAccessToken(login.get().accessToken);
        // Stored routes are cleared first, so the count of 2 checked below comes only from this
        // load.
        RouteManager.clearAllAsync();
    }

    @After
    public void stop() {
        OperatorServer.stop();
        App.getRequestQueue().stop();
    }

    /**
     * Runs the main looper for up to 200 rounds of 20 ms, about 4 s, and returns the value once a
     * callback has set it. It fails with "no answer" otherwise.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    @Test
    public void routesAndStopsAreLoadedAndStored() throws Exception {
        AtomicReference<RouteManager> loaded = new AtomicReference<>();
        BusRequests.loadRoutes((result, error) -> {
            assertNull(error);
            loaded.set(result);
        });
        RouteManager routes = await(loaded);
        routes.scheduleSave();
        assertEquals(2, RouteManager.countRoutes());
        // Route 601 is looked up in a fresh RouteManager, so the name and stops checked here come
        // from the store rather than from the loaded object.
        RouteDto stored = new RouteManager().getRoute(601);
        assertEquals("23", stored.name);
        assertEquals("Kencom", stored.stops.get(0).description);
        assertEquals("Westlands", stored.stops.get(stored.stops.size() - 1).description);

    }
}
