package com.garratro.billet.clientv2.maps;

import static org.junit.Assert.assertFalse;

import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.map.MapScreenTest;
import app.map.RouteEntry;
import app.route2.TransportStop;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.SignInScreens;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
