/*
 * Exercises BusRequests against a MockWebServer that is reached through the App's Volley request
 * queue. Each test points the app at the server's port and sets access token "T1". It queues
 * canned responses, calls a BusRequests method, and polls the main looper until the callback
 * fires. One test covers a successful answer, an HTTP 500 and a shut-down server in turn. The
 * other reads routes for city 42 and saves them to the store.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.data.dto.RouteDto;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.core.SecurePrefs;
import com.garratro.billet.commonlib.SignInScreens;

/**
 * BusRequests' Volley calls through the App's request queue: the answer with the access token
 * sent, a server error with its body, no server at all; the city's routes read and kept in the
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class BusRequestsTest {

    /**
     * A new MockWebServer is started for each test. Responses must be enqueued before the request
     * is sent, and takeRequest reads the requests in the order they arrived.
     */
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        AppStatics.reset();
        server = new MockWebServer();
        server.start();
        SignInScreens.pointAtServer("http://127.0.0.1:" + server.getPort());
        // This token comes back as the "Bearer T1" authorization header that the first test
        // checks.
        App.setAccessToken("T1");
    }

    @After
    public void close() throws Exception {
        server.shutdown();
        // The request queue is stopped along with the server, and the store is closed before its
        // files are deleted.
        App.getRequestQueue().stop();
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    /**
     * Holds both callback arguments in one object, so a single AtomicReference shows whether the
     * callback has run: null means no answer yet.
     */
    private static final class Result {
        String text;
        TransportException error;
    }

    /**
     * Calls loadStatCounts with Date(0), which is why the query starts date_from=1970-01-01T. It
     * waits up to 200 × 50 ms for the callback and fails with "no answer" if none arrives.
     */
    private static Result load() throws InterruptedException {
        AtomicReference<Result> ref = new AtomicReference<>();
        BusRequests.loadStatCounts(new Date(0), (text, error) -> {
            Result r = new Result();
            r.text = text;
            r.error = error;
            ref.set(r);
        });
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("no answer", ref.get() != null);
        return ref.get();
    }

    @Test
    public void countsAnswerErrorAndNoServer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"trips\":3}"));
        Result ok = load();
        assertEquals("{\"trips\":3}", ok.text);
        assertNull(ok.error);
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/api/v2/uevents/counts?date_from=1970-01-01T"));
        assertEquals("Bearer T1", request.getHeader("authorization"));

        // On a 500 the callback still gets the response body as text, together with an error
        // carrying errorInvalidResponse.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"error\":\"boom\"}"));
        Result failed = load();
        assertEquals("{\"error\":\"boom\"}", failed.text);
        assertEquals(StringIds.errorInvalidResponse, failed.error.getMessageResId());

        // With the server shut down there is no body, so text is null and the error carries
        // errorNoConnection.
        server.shutdown();
        Result unreachable = load();
        assertNull(unreachable.text);
        assertEquals(StringIds.errorNoConnection, unreachable.error.getMessageResId());
    }
    @Test
    public void routesOfTheCityAreReadAndKept() throws Exception {
        // The stored city id 42 becomes the fieldIds=42 parameter of the request checked below.
        SecurePrefs.putStringPref(App.SETTING_MAP_LAST_CITY_ID, "42");
        // The body holds two routes. Route 7 has two stops. Route 8 is marked inactive and has no
        // stops, and only one route comes back.
        server.enqueue(new MockResponse().setBody("{\"content\":[{\"id\":\"7\",\"shortName\":\"12\",\"transportType\":\"bus\",\"serviceStps\":["
                + "{\"id\":\"100\",\"seqno\":1,\"latlon\":{\"x\":-1.29,\"y\":36.82},\"serviceTripPoint\":{\"id\":\"500\",\"name\":\"Alpha\",\"latlon\":{\"x\":-1.29,\"y\":36.82}}},"
                + "{\"id\":\"101\",\"seqno\":2,\"latlon\":{\"x\":-1.30,\"y\":36.83},\"serviceTripPoint\":{\"id\":\"501\",\"name\":\"Beta\",\"latlon\":{\"x\":-1.30,\"y\":36.83}}}]},"
                + "{\"id\":\"8\",\"active\":false,\"shortName\":\"13\",\"transportType\":\"bus\",\"serviceStps\":[]}]}"));
        AtomicReference<RouteManager> ref = new AtomicReference<>();
        BusRequests.loadRoutes((routes, error) -> ref.set(routes));
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("no routes", ref.get() != null);
        assertEquals("/api/v2/services?page_size=2500&fieldIds=42", server.takeRequest().getPath());
        assertEquals(1, ref.get().getRoutes().size());

        // countRoutes sees the saved route right after scheduleSave. Route 7's two serviceStps
        // give two stops and two points.
        ref.get().scheduleSave();
        assertEquals(1, RouteManager.countRoutes());
        RouteDto stored = new RouteManager().getRoute(7);
        assertEquals("12", stored.name);
        assertEquals(2, stored.stops.size());
        assertEquals(2, stored.points.size());
    }
}
