/*
 * Saves the TransitNetwork sample routes and reads them back into a RouteManager. It then builds a
 * RouteAdapter on a ListView with a GoogleMap from a MapView. Clicking a row's favourite container
 * moves that route to the top of the adapter and stores it as favourite. The test checks this
 * through fresh RouteManager instances reading the store. A second click clears the flag, and
 * route 1 is first again.
 */
package app.train.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.sync.RouteManager;

import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import enr.transit.maf.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import route.graph.TransitNetwork;

/**
 * A route marked as favourite in the map's route list is stored as such and listed first, also
 * when the routes are read back; unmarking it puts it back in name order.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRoutesTest {

    /**
     * A listener whose methods do nothing, so the adapter can be built without a screen around it.
     */
    private static final RouteAdapter.RouteListListener NO_ACTIONS = new RouteAdapter.RouteListListener() {
        @Override
        public void onRoutesChanged() {
        }

        @Override
        public void showError(int messageId) {
        }

        @Override
        public void onRouteRemoved(RouteDto route) {
        }

        @Override
        public void onRouteOpened(RouteDto route) {
        }
    };

    @Test
    public void aFavouriteRouteIsStoredAndListedFirst() throws Exception {
        RouteManager.clearAllAsync();
        // Stored routes are cleared and the sample saved, so the new RouteManager below reads only
        // the sample from the store.
        new RouteManager(TransitNetwork.sample().json()).scheduleSave();
        RouteManager routes = new RouteManager();
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        AtomicReference<GoogleMap> ready = new AtomicReference<>();
        view.getMapAsync(ready::set);
        view.onCreate(null);
        // Running the looper lets the map callback fire, so ready.get() below returns the map.
        ShadowLooper.idleMainLooper();
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        RouteAdapter adapter = new RouteAdapter(list, NO_ACTIONS, routes, ready.get(), true);
        list.setAdapter(adapter);
        // Before any favourite is set, route 1 is first.
        assertEquals(1, adapter.getItem(0).id);

        // Row 2 holds route 3, which the next assert shows moved to position 0 after the click.
        View row = adapter.getView(2, null, list);
        row.findViewById(R.id.item_route_fav_container).performClick();

        assertEquals(3, adapter.getItem(0).id);
        // A fresh RouteManager reads the store, so the favourite flag and the order here are what
        // was saved.
        RouteDto stored = new RouteManager().getRoutes().get(0);
        assertEquals(3, stored.id);
        assertTrue(stored.favorite);

        // Route 3 is now row 0. Clicking it again clears the flag, and route 1 is first again.
        adapter.getView(0, null, list).findViewById(R.id.item_route_fav_container).performClick();
        assertEquals(1, adapter.getItem(0).id);
        assertFalse(new RouteManager().getRoute(3).favorite);
    }
}
