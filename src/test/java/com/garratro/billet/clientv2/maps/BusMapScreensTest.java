package com.garratro.billet.clientv2.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.map.MapScreenTest;
import app.map.RouteEntry;
import app.route2.RouteItem;
import app.route2.TransportStop;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ChoiceDialogFragment;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubs.server.OperatorServer;

import enr.transit.maf.R;

/**
 * The two bus maps from the drawer: ROUTES_MAP_TRACK lists the routes near the user with their
 * vehicles on the map, MAPS_EX lists the city's routes from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BusMapScreensTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    private static int listed(Fragment screen, int listId, Class<?> adapter) {
        ListView list = screen.requireView().findViewById(listId);
        ListAdapter shown = list == null ? null : list.getAdapter();
        return adapter.isInstance(shown) ? shown.getCount() : -1;
    }

    private static final String ROUTES = "/api/v2/services?";

    /** The requests for the path that the app's own traffic log holds, sent ("-->") or answered ("<--"). */
    private static long calls(String direction, String path) {
        return App.getBoxStore().boxFor(AuditEvent.class).getAll().stream()
                .filter(e -> e.text != null && e.text.startsWith(direction) && e.text.contains(path))
                .count();
    }

    /** The server stand-in's lock, which it holds while it answers: while a test holds it, answers wait (a slow network). */
    private static Object serverLock() throws Exception {
        Field operator = OperatorServer.class.getDeclaredField("operator");
        operator.setAccessible(true);
        return operator.get(null);
    }

    private static boolean noticeShown(Fragment screen) {
        return screen.getChildFragmentManager().findFragmentByTag(ChoiceDialogFragment.class.getSimpleName()) != null;
    }

    /** The buses on the map. */
    private static long buses(GoogleMap map) {
        return map.getMarkers().stream().filter(m -> m.getTag() instanceof RouteItem && m.isVisible())
                .map(Marker::getTag).distinct().count();
    }

    /**
     * A slow network: the routes come and the map asks for its first vehicles (its loading overlay
     * shows again once the routes are listed); the action runs while they are on their way, and
     * the vehicles then come (the overlay goes).
     */
    private static void whileTheFirstVehiclesLoad(BusMapFragment2 maps, Runnable action) throws Exception {
        View loading = maps.requireView().findViewById(R.id.f_map_progress);
        Object server = serverLock();
        synchronized (server) {
            MapScreenTest.waitUntil("routes asked", () -> calls("-->", ROUTES) > 0);
        }
        for (int i = 0; i < 3000 && calls("<--", ROUTES) == 0; i++)
            Thread.sleep(10);
        synchronized (server) {
            MapScreenTest.waitUntil("vehicles asked", () -> listed(maps, R.id.f_maps_listview, RouteItemAdapter.class) == 2
                    && loading.getVisibility() == View.VISIBLE);
            action.run();
        }
        MapScreenTest.waitUntil("vehicles come", () -> loading.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void theTrackMapListsTheNearbyRoutesWithTheirVehicles() throws Exception {
        MainScreen screen = MapScreenTest.open();
        BusMapFragment track = screen.tap(ItemType.ROUTES_MAP_TRACK, BusMapFragment.class);
        MapScreenTest.waitUntil("routes listed", () -> listed(track, R.id.debug_list, NestedRouteAdapter.class) > 0);
        GoogleMap map = MapScreenTest.mapOf(track, R.id.f_map_map);
        MapScreenTest.waitUntil("vehicles on the map", () -> map.getMarkers().size() > 0);
    }

    @Test
    public void theTrackMapListsTheNearbyArrivalsAgainAfterHome() throws Exception {
        MainScreen screen = MapScreenTest.open();
        BusMapFragment track = screen.tap(ItemType.ROUTES_MAP_TRACK, BusMapFragment.class);
        MapScreenTest.waitUntil("routes listed", () -> listed(track, R.id.debug_list, NestedRouteAdapter.class) > 0);

        SignInScreens.click(track.requireView().findViewById(R.id.f_map_track_home));
        ListView list = track.requireView().findViewById(R.id.debug_list);
        // the nearest stop's first route lists its arrivals again
        assertFalse(((RouteEntry) list.getAdapter().getItem(0)).arrivals.isEmpty());
    }

    @Test
    public void theSecondMapListsTheCityRoutesAndShowsTheirStopsWithoutLabels() throws Exception {
        MainScreen screen = MapScreenTest.open();
        BusMapFragment2 maps = screen.tap(ItemType.MAPS_EX, BusMapFragment2.class);
        MapScreenTest.waitUntil("routes listed", () -> listed(maps, R.id.f_maps_listview, RouteItemAdapter.class) == 2);

        // The stop labels switch is off: the stops show, without their labels.
        assertFalse(((CompoundButton) maps.requireView().findViewById(R.id.switch_stop_bubbles)).isChecked());
        GoogleMap map = MapScreenTest.mapOf(maps, R.id.f_map_map);
        MapScreenTest.waitUntil("stops on the map", () -> map.getMarkers().stream()
                .anyMatch(m -> m.getTag() instanceof TransportStop && m.isVisible()));
    }

    @Test
    public void theMapNoticeWaitsForTheAppWhenTheFirstVehiclesArriveInTheBackground() throws Exception {
        MainScreen screen = MapScreenTest.open();
        BusMapFragment2 maps = screen.tap(ItemType.MAPS_EX, BusMapFragment2.class);
        // the first vehicles are still on their way when the user leaves the app
        whileTheFirstVehiclesLoad(maps, () -> {
            assertFalse(noticeShown(maps));
            screen.app.toBackground();
        });
        screen.app.idle();

        // back in the app, the map's notice shows
        screen.app.toForeground();
        MapScreenTest.waitUntil("the notice shown", () -> noticeShown(maps));
    }

    @Test
    public void theMapStopsAskingForVehiclesInTheBackgroundAndAsksAgainOnReturn() throws Exception {
        MainScreen screen = MapScreenTest.open();
        BusMapFragment2 maps = screen.tap(ItemType.MAPS_EX, BusMapFragment2.class);
        // the first vehicles are on the map and the next are asked for every 5 s
        MapScreenTest.waitUntil("the first vehicles", () -> noticeShown(maps));
        View loading = maps.requireView().findViewById(R.id.f_map_progress);

        // while the server holds its answers back, the map's loading overlay shows a request on its way
        synchronized (serverLock()) {
            screen.app.toBackground();
            // more than the 5 s of a poll pass (the poll's timer counts the real time)
            for (long end = System.currentTimeMillis() + 7000; System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            assertEquals(View.INVISIBLE, loading.getVisibility());

            screen.app.toForeground();
            MapScreenTest.waitUntil("vehicles asked again", () -> loading.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void theBusesThatTheUserTurnsOnShowWhenTheVehiclesCome() throws Exception {
        MainScreen screen = MapScreenTest.open();
        BusMapFragment2 maps = screen.tap(ItemType.MAPS_EX, BusMapFragment2.class);
        GoogleMap map = MapScreenTest.mapOf(maps, R.id.f_map_map);

        // the buses switch, off in the city's settings, turned on while the vehicles load
        whileTheFirstVehiclesLoad(maps, () -> maps.requireView().findViewById(R.id.switch_transport).performClick());
        screen.app.idle();
        assertEquals(2, buses(map));
    }

    @Test
    public void backFromARoutesBusesTheBusesSwitchShowsEveryRoutesBuses() throws Exception {
        MainScreen screen = MapScreenTest.open();
        BusMapFragment2 maps = screen.tap(ItemType.MAPS_EX, BusMapFragment2.class);
        MapScreenTest.waitUntil("the first vehicles", () -> noticeShown(maps));
        GoogleMap map = MapScreenTest.mapOf(maps, R.id.f_map_map);

        // the first route's buses, then back to the routes list
        ListView list = maps.requireView().findViewById(R.id.f_maps_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_bus).performClick();
        assertEquals(1, buses(map));
        maps.requireView().findViewById(R.id.f_maps_bottom_sheet_btn_back).performClick();
        screen.app.idle();

        // the buses switch turned on: both routes' buses show
        maps.requireView().findViewById(R.id.switch_transport).performClick();
        assertEquals(2, buses(map));
    }
}
