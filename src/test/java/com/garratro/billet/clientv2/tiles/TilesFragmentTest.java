package com.garratro.billet.clientv2.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garratro.billet.clientv2.AccountListFragment;
import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.TagInputDialog;
import com.garratro.billet.commonlib.control.CommonButtonImage;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.MenuTile;

import app.core.SecurePrefs;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Home tiles: the first visit stores the default tiles; a navigation tile opens its screen; in
 * edit mode a header is added, a tile renamed through its settings and a tile deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TilesFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    /** The title of the tile that shows it, the grid scrolled to it as a user scrolls; or null. */
    private static View tile(TilesFragment tiles, String title) {
        RecyclerView grid = tiles.requireView().findViewById(R.id.f_tiles_recycler_view);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View found = Taps.withText(grid, title);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A tap on the tile that shows the title, once the grid shows it. */
    private static void tap(TilesFragment tiles, String title) throws Exception {
        Taps.await("the tile " + title, () -> tile(tiles, title) != null);
        ((View) tile(tiles, title).getParent()).performClick();
    }

    @Test
    public void defaultTilesAreStoredAndANavigationTileOpensItsScreen() throws Exception {
        MainScreen screen = MainScreen.open();
        TilesFragment tiles = screen.tap(ItemType.TILES, TilesFragment.class);
        assertNotNull(tile(tiles, tiles.getString(R.string.tile_default_navigation_header)));
        assertEquals(App.getBoxStore().boxFor(MenuTile.class).count() > 3, true);

        tap(tiles, tiles.getString(ItemType.ACCOUNTS.titleRes));
        screen.screen(AccountListFragment.class);
    }

    @Test
    public void inEditModeAHeaderIsAddedATileRenamedAndATileDeleted() throws Exception {
        MainScreen screen = MainScreen.open();
        SecurePrefs.putBooleanPref("tilesAdvanced", true);
        TilesFragment tiles = screen.tap(ItemType.TILES, TilesFragment.class);
        ((CommonButtonImage) tiles.requireView().findViewById(R.id.f_tiles_btn_edit)).performClick();

        // add: a header, named in the text dialog
        tiles.requireView().findViewById(R.id.f_tiles_fab).performClick();
        Taps.popupItem(1);
        TagInputDialog name = Taps.child(screen, tiles, TagInputDialog.class);
        ((CommonText) name.requireView().findViewById(com.garratro.billet.commonlib.ResourceIds.textDialogInput)).setText("Daily");
        name.requireView().findViewById(com.garratro.billet.commonlib.ResourceIds.textDialogConfirm).performClick();
        Taps.await("the added header among " + App.getBoxStore().boxFor(MenuTile.class).count(), () -> tile(tiles, "Daily") != null);

        // edit: the tile's settings, its name changed and saved
        String accounts = tiles.getString(ItemType.ACCOUNTS.titleRes);
        tap(tiles, accounts);
        Taps.popupItem(1);
        TileCreateDialog settings = Taps.child(screen, tiles, TileCreateDialog.class);
        ((CommonText) settings.requireView().findViewById(R.id.d_tile_create_desc)).setText("Money");
        settings.requireView().findViewById(R.id.d_tile_create_btn_save).performClick();
        Taps.await("the renamed tile", () -> tile(tiles, "Money") != null);

        // delete: confirmed, the tile leaves the grid and the store
        tap(tiles, "Money");
        Taps.popupItem(2);
        screen.app.idle();
        Taps.alertOk();
        screen.app.idle();
        assertNull(tile(tiles, "Money"));
        for (MenuTile stored : App.getBoxStore().boxFor(MenuTile.class).getAll())
            assertNotEquals("Money", stored.description);
    }
}
