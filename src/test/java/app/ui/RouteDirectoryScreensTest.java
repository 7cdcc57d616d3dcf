/*
 * Checks the drawer screens beside the maps. The first test opens the routes map from
 * MapScreenTest.open, waits until RouteManager holds two routes, and then reads the directory
 * table and the schedule's title. The second test puts a blank TicketsItemFavorite into ObjectBox
 * before opening the saved searches. Both tests wait with MapScreenTest.waitUntil, because each
 * screen fills its views some time after it opens.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.map.MapFragment;
import app.map.MapScreenTest;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.TicketsItemFavorite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;

/**
 * The drawer's screens beside the maps: the directory lists the stored routes' stops, the
 * schedule opens under its title, and the saved searches are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDirectoryScreensTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    /**
     * Each screen checked here has a view with the header_title id, so one helper serves both the
     * schedule and the saved searches.
     */
    private static String title(androidx.fragment.app.Fragment screen) {
        return ((TextView) screen.requireView().findViewById(R.id.header_title)).getText().toString();
    }

    @Test
    public void theDirectoryListsTheStopsOfTheRoutesThatTheMapStored() throws Exception {
        MainScreen screen = MapScreenTest.open();
        MapFragment maps = screen.tap(ItemType.ROUTES_MAP, MapFragment.class);
        // The directory lists what the map stored, so it is opened only after both routes have
        // been saved.
        MapScreenTest.waitUntil("routes stored", () -> app.sync.RouteManager.countRoutes() == 2);

        DirectoryFragment directory = screen.tap(ItemType.DIRECTORIES, DirectoryFragment.class);
        TableLayout table = directory.requireView().findViewById(R.id.c_directory_view_table);
        // a header row, then one row a stop: route 23's three stops and route 46's three
        MapScreenTest.waitUntil("stops listed", () -> table.getChildCount() == 7);
        // Index 1 skips the header row; column 0 holds the route number and column 2 holds the
        // stop name.
        TableRow first = (TableRow) table.getChildAt(1);
        assertEquals("23", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("Kencom", ((TextView) first.getChildAt(2)).getText().toString());

        ScheduleFragment schedule = screen.tap(ItemType.SCHEDULE, ScheduleFragment.class);
        assertEquals(schedule.getString(R.string.drawer_schedule), title(schedule));
    }

    @Test
    public void theSavedSearchesAreListed() throws Exception {
        MainScreen screen = MainScreen.open();
        // An empty favourite is enough, because only the list's count of one entry is checked.
        TicketsItemFavorite saved = new TicketsItemFavorite();
        App.getBoxStore().boxFor(TicketsItemFavorite.class).put(saved);
        FavoritesFragment favorites = screen.tap(ItemType.SAVED_SEARCHES, FavoritesFragment.class);
        ListView list = favorites.requireView().findViewById(R.id.f_favorites_list);
        // The adapter is set only after loading, so it is null-checked before it is counted.
        MapScreenTest.waitUntil("saved search listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(title(favorites).length() > 0);
    }
}
