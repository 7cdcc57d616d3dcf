package route.graph;

import android.content.Context;

import app.route2.MapOverlays;

import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import com.garratro.billet.commonlib.SignInScreens;

/**
 * A small route list in the server's JSON form (the "content" of a route page), for the planner
 * tests. Each route is a line of stops; each stop is a route point carrying its stop.
 */
public final class TransitNetwork {

    private final StringBuilder routes = new StringBuilder();
    private int nextPointId = 100;

    /**
     * stops: name, latitude, longitude, repeated; a stop's id is its name's first character code.
     */
    public TransitNetwork route(long id, Object... stops) {
        if (routes.length() > 0) routes.append(',');
        routes.append(String.format(Locale.ROOT,
                "{\"id\":\"%d\",\"shortName\":\"R%d\",\"name\":\"Route %d\",\"transportType\":\"bus\",\"active\":true,\"serviceStps\":[",
                id, id, id));
        for (int i = 0; i < stops.length; i += 3) {
            String name = (String) stops[i];
            double lat = ((Number) stops[i + 1]).doubleValue();
            double lng = ((Number) stops[i + 2]).doubleValue();
            if (i > 0) routes.append(',');
            routes.append(String.format(Locale.ROOT,
                    "{\"id\":\"%d\",\"seqno\":%d,\"latlon\":{\"x\":%.6f,\"y\":%.6f},"
                            + "\"serviceTripPoint\":{\"id\":\"%d\",\"name\":\"%s\",\"active\":true,\"latlon\":{\"x\":%.6f,\"y\":%.6f}}}",
                    nextPointId++, i / 3 + 1, lat, lng, stopId(name), name, lat, lng));
        }
        routes.append("]}");
        return this;
    }

    public static long stopId(String name) {
        return 1000 + name.charAt(0);
    }

    public String json() {
        return "{\"content\":[" + routes + "],\"totalElements\":1,\"totalPages\":1}";
    }

    /**
     * Route 1: A, B, C northwards 0.01° apart; route 2: D next to C (0.003° east, about 330 m)
     * and E further north; route 3: F, 0.015° east of C (about 1.6 km), and G; route 4: J and K,
     * two stops 0.002° apart (about 220 m), far from the others; routes 5 and 6 meet at stop X.
     */
    public static TransitNetwork sample() {
        return new TransitNetwork()
                .route(1, "A", 10.000, 10.000, "B", 10.010, 10.000, "C", 10.020, 10.000)
                .route(2, "D", 10.020, 10.003, "E", 10.030, 10.003)
                .route(3, "F", 10.020, 10.015, "G", 10.030, 10.015)
                .route(4, "J", 12.000, 12.000, "K", 12.002, 12.000)
                .route(5, "P", 13.000, 13.000, "X", 13.010, 13.000)
                .route(6, "X", 13.010, 13.000, "Q", 13.020, 13.000);
    }

    /** The app pointed at the server, which serves the sample network; the map data loaded from it. */
    public static MapOverlays loadSample(MockWebServer server) throws Exception {
        SignInScreens.pointAtServer("http://127.0.0.1:" + server.getPort());
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
        server.enqueue(new MockResponse().setBody(sample().json()));
        MapOverlays overlays = MapOverlays.create();
        AtomicReference<String> result = new AtomicReference<>();
        overlays.loadRoutes(null, new MapOverlays.RoutesCallback() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void onRoutesLoaded(MapOverlays data, String error) {
                result.set(error == null ? "ok" : error);
            }
        });
        for (int i = 0; i < 100 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (!"ok".equals(result.get()))
            throw new AssertionError("Routes not loaded: " + result.get());
        return overlays;
    }
}
