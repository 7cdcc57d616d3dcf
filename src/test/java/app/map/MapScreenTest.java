/*
 * Drives the map screen under Robolectric. open grants location, opens the main screen and selects
 * a Nairobi city, and openMap then taps the drawer's maps item. waitUntil advances the main looper
 * until the server's routes or vehicles show up. mapOf gets the GoogleMap from its MapView, and
 * buses, count and listed turn markers and the list's adapter into numbers the tests compare.
 * Before tapping a row, each route test lays out the list and the map at 480 by 800.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.sync.RouteManager;
import app.train.adapter.RouteAdapter;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.RouteDtoFav;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import enr.transit.maf.R;

/**
 * The map screen from the drawer's MAPS: the city's routes and stops from the server are stored
 * and listed, a route tapped in the list is drawn with its stops, the server's vehicles are on
 * the map, and a route's star keeps it as a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * JUnit runs this after each test, failed or not, so the screen that open started is closed
     * before the next test.
     */
    @After
    public void stop() {
        MainScreen.close();
    }

    /**
     * Makes up to 200 passes. Each pass advances the main looper by 100 ms and then sleeps 10 ms
     * of real time, so work on other threads can post back. The last check is asserted with the
     * given message, so a condition that is still false fails the test instead of returning
     * quietly.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * getMapAsync delivers the map through a callback posted to the main looper, so idling once is
     * what fills the reference. The assertion fails if the map still isn't ready at that point.
     */
    public static GoogleMap mapOf(Fragment screen, int mapId) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) screen.requireView().findViewById(mapId)).getMapAsync(map::set);
        ShadowLooper.idleMainLooper();
        assertNotNull(map.get());
        return map.get();
    }

    /**
     * Counts distinct visible vehicles, not markers. A Bus tag on two markers counts once, and
     * hidden markers are skipped: two markers with the same Bus plus one with another Bus give 2.
     */
    static long buses(GoogleMap map) {
        return map.getMarkers().stream().filter(m -> m.getTag() instanceof Bus && m.isVisible()).map(Marker::getTag).distinct().count();
    }

    /**
     * Unlike buses, every visible marker whose tag is of the given class counts, so repeated tags
     * count each time.
     */
    static long count(GoogleMap map, Class<?> tag) {
        return map.getMarkers().stream().filter(m -> tag.isInstance(m.getTag()) && m.isVisible()).count();
    }

    /**
     * Set by openMap. The tests use its app to idle the UI and to read the bar text.
     */
    private MainScreen screen;

    /** The map from the drawer. */
    MapFragment openMap() throws Exception {
        screen = open();
        return screen.tap(ItemType.ROUTES_MAP, MapFragment.class);
    }

    /**
     * The main screen for a user in Nairobi, the stand-in's city with routes: the sign-in takes
     * the first city listed, so the city is chosen again as the city picker saves it, with its
     * server field as the sign-in's city fields keep it; location is allowed (as the user
     * answers the maps' request).
     */
    public static MainScreen open() throws Exception {
        // Granted before the main screen opens, so the permission is already in place when the map
        // screen checks it.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainScreen screen = MainScreen.open();
        // Every KE city name containing Nairobi is selected in turn, so with several matches the
        // last one stays selected. With no match, the city from sign-in is left as it was.
        for (String name : AppSettings.getInstance().getCitySelectionNames("KE"))
            if (name.contains("Nairobi"))
                AppSettings.getInstance().selectCity("KE", name);
        // Written after the selection loop, so this stored id is the one in place when the map
        // screen loads.
        app.core.SecurePrefs.putStringPref(App.SETTING_SELECTED_CITY_ID, "101");
        return screen;
    }

    /**
     * Returns the adapter's row count only while it is a RouteAdapter. It returns -1 when the list
     * is missing or shows vehicles or a path, so a wait for 2 cannot pass on another adapter's
     * rows.
     */
    static int listed(MapFragment maps) {
        ListView list = maps.requireView().findViewById(R.id.f_maps_listview);
        return list != null && list.getAdapter() instanceof RouteAdapter ? list.getAdapter().getCount() : -1;
    }

    @Test
    public void routesAreStoredListedAndDrawnWithStopsAndVehicles() throws Exception {
        MapFragment maps = openMap();
        // The routes arrive from the server after the screen opens. The test waits for both to be
        // listed and then checks that RouteManager also stored them.
        waitUntil("routes listed", () -> listed(maps) == 2);
        ListView list = maps.requireView().findViewById(R.id.f_maps_listview);
        assertEquals(2, RouteManager.countRoutes());
        GoogleMap map = mapOf(maps, R.id.f_map_map);
        // This count ignores visibility, unlike buses. It shows both server vehicles reached the
        // map before any route is tapped.
        waitUntil("the server's vehicles on the map", () -> map.getMarkers().stream().filter(m -> m.getTag() instanceof Bus).map(Marker::getTag).distinct().count() == 2);

        // route 23 (Kencom - Westlands) tapped in the list: its line and its stops
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        // Measure and layout give the ListView its child rows. Without them, getChildAt(0) would
        // have no row to return.
        list.layout(0, 0, 480, 800);
        // the route is fitted to the map's size: a phone's, not the default screen's 119 px under the open panels
        maps.requireView().findViewById(R.id.f_map_map).layout(0, 0, 480, 800);
        // Row 0 and adapter item 0 are the same route, so the clicks below act on route 23 as
        // asserted.
        View row = list.getChildAt(0);
        RouteDto route = ((RouteAdapter) list.getAdapter()).getItem(0);
        assertEquals("23", route.name);
        row.findViewById(R.id.item_route_root).performClick();
        screen.app.idle();
        // One polyline with exactly the route's point count, plus one visible marker per stop. The
        // tapped route is drawn alone and with all its stops, and the visible vehicles then drop
        // from 2 to 1.
        assertEquals(1, map.getPolylines().size());
        Polyline line = map.getPolylines().get(0);
        assertEquals(route.points.size(), line.getPoints().size());
        assertEquals(route.stops.size(), count(map, Stop.class));
        // the route's own vehicle is shown
        assertEquals(1, buses(map));

        // the route's star keeps it as a favourite
        row.findViewById(R.id.item_route_fav_container).performClick();
        screen.app.idle();
        // The star writes one RouteDtoFav entry to the app's box store. The route read back
        // through a new RouteManager is flagged as a favourite.
        assertEquals(1, App.getBoxStore().boxFor(RouteDtoFav.class).count());
        assertTrue(new RouteManager().getRoute(route.id).favorite);
    }

    @Test
    public void aStopTappedListsTheThreeSoonestOfItsVehicles() throws Exception {
        MapFragment maps = openMap();
        waitUntil("routes listed", () -> listed(maps) == 2);
        ListView list = maps.requireView().findViewById(R.id.f_maps_listview);
        GoogleMap map = mapOf(maps, R.id.f_map_map);
        // Uses buses here, so both vehicles must be visible before route 23 is tapped.
        waitUntil("the server's vehicles on the map", () -> buses(map) == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        maps.requireView().findViewById(R.id.f_map_map).layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.item_route_root).performClick();
        screen.app.idle();

        // four more vehicles on route 23 as the server sends them: three just past Kencom, then
        // one a stop nearer to Westlands
        java.lang.reflect.Field field = MapFragment.class.getDeclaredField("routeManager");
        field.setAccessible(true);
        RouteManager routes = (RouteManager) field.get(maps);
        RouteDto route = routes.getRoute(((RouteAdapter) list.getAdapter()).getItem(0).id);
        // The two arrays pair up by index. from[i] is sent as latlon2 and to[i] as latlon1.
        // Vehicles 0 to 2 go from (-1.2856, 36.825) to (-1.28, 36.82), and vehicle 3 from (-1.28,
        // 36.82) to (-1.274, 36.815).
        double[][] from = {{-1.2856, 36.825}, {-1.2856, 36.825}, {-1.2856, 36.825}, {-1.28, 36.82}};
        double[][] to = {{-1.28, 36.82}, {-1.28, 36.82}, {-1.28, 36.82}, {-1.274, 36.815}};
        // Ids 801 to 804 are all distinct, and each one names route.id as its workOrder service,
        // so all four are added to the tapped route.
        for (int i = 0; i < 4; i++) {
            routes.updateBus(com.garratro.billet.commonlib.data.BusRaw.fromDto(new org.json.JSONObject(
                    "{\"id\":\"" + (801 + i) + "\",\"latlon1\":{\"x\":" + to[i][0] + ",\"y\":" + to[i][1] + "},"
                    + "\"latlon2\":{\"x\":" + from[i][0] + ",\"y\":" + from[i][1] + "},"
                    + "\"workOrder\":{\"service\":{\"id\":\"" + route.id + "\"},\"servicePoint\":{\"name\":\"KDA " + i + "\"}}}")), map, 0L);
        }
        // The one vehicle from the server plus the four just added.
        assertEquals(5, route.buses.size());

        // get() throws if no stop is described as Westlands, which fails the test before the
        // marker search.
        Stop westlands = route.stops.stream().filter(s -> s.description.equals("Westlands")).findFirst().get();
        Marker marker = map.getMarkers().stream().filter(m -> westlands.equals(m.getTag())).findFirst().get();
        // Clicking the stop's marker swaps the list from routes to a BusAdapter of that stop's
        // vehicles.
        map.clickMarker(marker);
        assertTrue(list.getAdapter() instanceof app.train.adapter.BusAdapter);
        // Five vehicles are on the route, but only three rows are listed.
        assertEquals(3, list.getAdapter().getCount());
        // latest ends up as the largest time among the three listed rows. The loop below then
        // requires every unlisted vehicle to be no sooner than that. For example, listed times 2,
        // 3 and 5 give latest 5, and an unlisted vehicle due at 4 would fail.
        float latest = 0;
        java.util.Set<Bus> shown = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) {
            androidx.core.util.Pair<Bus, RouteDto.Span> row = ((app.train.adapter.BusAdapter) list.getAdapter()).getItem(i);
            shown.add(row.first);
            latest = Math.max(latest, row.second.getTime());
        }
        // no vehicle left out comes sooner than one listed
        for (Bus bus : route.buses)
            if (!shown.contains(bus))
                assertTrue(bus.getNumber() + " left out", bus.getTimeToStop(westlands).getTime() >= latest);
    }

    @Test
    public void theNavigationPanelFindsARideBetweenTwoStopsOrSaysWhyNot() throws Exception {
        MapFragment maps = openMap();
        waitUntil("routes listed", () -> listed(maps) == 2);
        View toggle = maps.requireView().findViewById(R.id.f_map_btn_show_navigation);
        // Navigation is offered through the toggle's parent, so the test waits for the parent to
        // become visible before clicking.
        waitUntil("navigation offered", () -> ((View) toggle.getParent()).getVisibility() == View.VISIBLE);
        toggle.performClick();
        screen.app.idle();

        // An unknown start name gets the no-start-point message in the bar instead of a path.
        search(maps, "Nowhere", "Westlands");
        assertTrue(screen.app.barText(), screen.app.barText().contains(maps.getString(R.string.f_maps_err_no_start_point)));
        // the two routes are too far apart to walk between
        search(maps, "Kencom", "Upper Hill");
        assertTrue(screen.app.barText(), screen.app.barText().contains(maps.getString(R.string.f_maps_err_no_route)));

        // Kencom and Westlands are both on route 23, so the only result is a single ride on that
        // route from one stop to the other.
        search(maps, "Kencom", "Westlands");
        ListView list = maps.requireView().findViewById(R.id.f_maps_listview);
        assertTrue(list.getAdapter() instanceof app.train.adapter.TransitPathAdapter);
        assertEquals(1, list.getAdapter().getCount());
        app.transit.TripPathItem ride = (app.transit.TripPathItem) list.getAdapter().getItem(0);
        assertEquals("23", ride.route.name);
        assertEquals("Kencom", ride.fromStop.description);
        assertEquals("Westlands", ride.toStop.description);
    }

    /**
     * Types both stop names, presses start and idles, so the result or the error is on screen when
     * the caller checks it.
     */
    private void search(MapFragment maps, String from, String to) throws Exception {
        ((com.garratro.billet.clientv2.control.PathStopEdit) maps.requireView().findViewById(R.id.f_maps_navigation_point_a)).getTextView().setText(from);
        ((com.garratro.billet.clientv2.control.PathStopEdit) maps.requireView().findViewById(R.id.f_maps_navigation_point_b)).getTextView().setText(to);
        maps.requireView().findViewById(R.id.f_maps_navigation_btn_start).performClick();
        screen.app.idle();
    }
}
