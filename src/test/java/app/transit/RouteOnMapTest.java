package app.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.sync.RouteManager;

import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.RoutePoint;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Polyline;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import route.graph.TransitNetwork;

/**
 * Routes chosen on the map: each is drawn along its points in a colour of its own and its stops
 * get markers; with every colour taken, the oldest route leaves the map for the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteOnMapTest {

    @Test
    public void chosenRoutesAreDrawnWithTheirStops() throws Exception {
        RouteManager.clearAllAsync();
        new RouteManager(TransitNetwork.sample().json()).scheduleSave();
        RouteManager routes = new RouteManager();
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        AtomicReference<GoogleMap> ready = new AtomicReference<>();
        view.getMapAsync(ready::set);
        view.onCreate(null);
        ShadowLooper.idleMainLooper();
        GoogleMap map = ready.get();

        RouteColorAllocator chosen = RouteColorAllocator.create(RuntimeEnvironment.getApplication());
        RouteDto first = routes.getRoute(1);
        chosen.addRoute(first, map);
        for (Stop stop : chosen.getStops()) {
            stop.addMapMarker(map);
        }

        assertEquals(1, map.getPolylines().size());
        Polyline line = map.getPolylines().get(0);
        assertEquals(first.points.size(), line.getPoints().size());
        for (int i = 0; i < first.points.size(); i++) {
            RoutePoint point = first.points.get(i);
            assertEquals(point.getLatLng(), line.getPoints().get(i));
        }
        assertEquals(chosen.getColorFor(first), line.getColor());
        assertEquals(3, map.getMarkers().size());

        // The settings give one route colour here, so a second route takes the first one's place.
        RouteDto second = routes.getRoute(2);
        assertSame(first, chosen.addRoute(second, map));
        assertEquals(1, map.getPolylines().size());
        assertEquals(second.points.size(), map.getPolylines().get(0).getPoints().size());
        assertEquals(2, chosen.getStops().size());
    }
}
