/*
 * Exercises the home tiles screen through a MainScreen opened fresh for each test and closed in
 * the teardown. tile() finds a tile's title by scrolling the RecyclerView one position at a time
 * and searching its shown views, because only laid-out rows exist as views; tap() waits for a
 * title and clicks its parent. Results are checked both on screen and in the MenuTile box and
 * SecurePrefs. The drag test pauses Robolectric's Choreographer so that frames advance with the
 * looper clock. It then sends a down, ten moves and an up, and compares the grid's item-id order
 * with the expected move, both right away and after leaving and reopening the tiles.
 */
package com.garratro.billet.clientv2.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garratro.billet.clientv2.AccountListFragment;
import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.SignInScreens;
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
 * Home tiles: the first visit stores the default tiles; a navigation tile opens its screen; the
 * tiles' settings dialog saves its switches; in edit mode a header and a tile with an icon are
 * added (the new tile's help line reading its picked action's help), a tile renamed through its
 * settings and a tile deleted, and a tile dragged onto another keeps its new place.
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
            // Each position is scrolled to and the looper advanced 100 ms so its row is bound
            // before the search. The walk stops at the first match, so a title shown twice returns
            // the earlier tile, and null means no position showed it.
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
        // Waits because the tile may appear later; tile() is then called again, since the lookup
        // inside the wait is not kept.
        Taps.await("the tile " + title, () -> tile(tiles, title) != null);
        ((View) tile(tiles, title).getParent()).performClick();
    }

    @Test
    public void defaultTilesAreStoredAndANavigationTileOpensItsScreen() throws Exception {
        MainScreen screen = MainScreen.open();
        TilesFragment tiles = screen.tap(ItemType.TILES, TilesFragment.class);
        assertNotNull(tile(tiles, tiles.getString(R.string.tile_default_navigation_header)));
        // More than three stored tiles shows that the defaults were written on the first visit.
        assertEquals(App.getBoxStore().boxFor(MenuTile.class).count() > 3, true);

        tap(tiles, tiles.getString(ItemType.ACCOUNTS.titleRes));
        screen.screen(AccountListFragment.class);
    }

    @Test
    public void theSettingsDialogOpensAndItsLargeTextIsSavedOnTheTiles() throws Exception {
        MainScreen screen = MainScreen.open();
        TilesFragment tiles = screen.tap(ItemType.TILES, TilesFragment.class);
        String accounts = tiles.getString(ItemType.ACCOUNTS.titleRes);
        // The title's text size is kept from before the switch, so the larger font can be compared
        // once it is saved.
        float before = ((TextView) tile(tiles, accounts)).getTextSize();
        SignInScreens.click(tiles.requireView().findViewById(R.id.f_tiles_btn_settings));
        TilesDialog settings = Taps.child(screen, tiles, TilesDialog.class);
        settings.requireView().findViewById(R.id.d_settings_tiles_switch_font).performClick();
        settings.requireView().findViewById(R.id.d_settings_tiles_btn_save).performClick();
        screen.app.idle();
        // Saving dismisses the dialog, so it is no longer added to its fragment manager.
        assertFalse(settings.isAdded());
        // The font switch is saved as the tilesLargeFont preference, which this reads back
        // directly.
        assertTrue(SecurePrefs.getBooleanPref("tilesLargeFont"));
        Taps.await("the tiles' larger titles", () -> ((TextView) tile(tiles, accounts)).getTextSize() > before);
    }

    @Test
    public void inEditModeAHeaderAndATileWithAnIconAreAddedATileRenamedAndATileDeleted() throws Exception {
        MainScreen screen = MainScreen.open();
        SecurePrefs.putBooleanPref("tilesAdvanced", true);
        TilesFragment tiles = screen.tap(ItemType.TILES, TilesFragment.class);
        ((CommonButtonImage) tiles.requireView().findViewById(R.id.f_tiles_btn_edit)).performClick();

        // add: a header, named in the text dialog
        tiles.requireView().findViewById(R.id.f_tiles_fab).performClick();
        // Popup position 1 leads to the header's name dialog, which Taps.child then finds as a
        // child of the tiles screen.
        Taps.popupItem(1);
        TagInputDialog name = Taps.child(screen, tiles, TagInputDialog.class);
        ((CommonText) name.requireView().findViewById(com.garratro.billet.commonlib.ResourceIds.textDialogInput)).setText("Daily");
        name.requireView().findViewById(com.garratro.billet.commonlib.ResourceIds.textDialogConfirm).performClick();
        // The wait message carries the stored tile count, to help explain a failure.
        Taps.await("the added header among " + App.getBoxStore().boxFor(MenuTile.class).count(), () -> tile(tiles, "Daily") != null);

        // add: a tile, its icon picked from the app's icons, named and saved
        tiles.requireView().findViewById(R.id.f_tiles_fab).performClick();
        // Popup position 2 leads to TileCreateDialog.
        Taps.popupItem(2);
        TileCreateDialog create = Taps.child(screen, tiles, TileCreateDialog.class);
        Taps.pick(create.requireView().findViewById(R.id.d_tile_create_action), create.getString(R.string.tile_show_last_trip));
        // The help line is expected to follow the picked action at once, before any save.
        assertEquals(create.getString(R.string.tile_show_last_trip_help), ((TextView) create.requireView().findViewById(R.id.d_tile_create_action_help)).getText().toString());
        ((ViewGroup) create.requireView().findViewById(R.id.d_tile_create_embedded_container)).getChildAt(0).performClick();
        ((CommonText) create.requireView().findViewById(R.id.d_tile_create_desc)).setText("Favourite");
        create.requireView().findViewById(R.id.d_tile_create_btn_save).performClick();
        Taps.await("the added tile", () -> tile(tiles, "Favourite") != null);
        assertNotNull(((ImageView) ((View) tile(tiles, "Favourite").getParent()).findViewById(R.id.tile_grid_item_image)).getDrawable());
        // Exactly one stored tile has the Favourite description and a bitmap, so the picked icon
        // was saved with it and not duplicated.
        assertEquals(1, App.getBoxStore().boxFor(MenuTile.class).getAll().stream().filter(t -> "Favourite".equals(t.description) && t.bitmap != null).count());

        // edit: the tile's settings, its name changed and saved
        String accounts = tiles.getString(ItemType.ACCOUNTS.titleRes);
        // In edit mode, a tap on a tile opens a popup, where the steps below use position 1 for
        // its settings and position 2 for its deletion.
        tap(tiles, accounts);
        Taps.popupItem(1);
        TileCreateDialog settings = Taps.child(screen, tiles, TileCreateDialog.class);
        ((CommonText) settings.requireView().findViewById(R.id.d_tile_create_desc)).setText("Money");
        settings.requireView().findViewById(R.id.d_tile_create_btn_save).performClick();
        Taps.await("the renamed tile", () -> tile(tiles, "Money") != null);

        // delete: confirmed, the tile leaves the grid and the store
        tap(tiles, "Money");
        Taps.popupItem(2);
        // Idles before and after the confirmation, so the alert is shown before Taps.alertOk
        // presses it and the deletion runs before the checks.
        screen.app.idle();
        Taps.alertOk();
        screen.app.idle();
        assertNull(tile(tiles, "Money"));
        // The description must be gone from every stored tile, not only from the grid.
        for (MenuTile stored : App.getBoxStore().boxFor(MenuTile.class).getAll())
            assertNotEquals("Money", stored.description);
    }

    /** The ids of the grid's tiles, in the grid's order. */
    private static java.util.List<Long> order(TilesFragment tiles) {
        RecyclerView grid = tiles.requireView().findViewById(R.id.f_tiles_recycler_view);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            ids.add(grid.getAdapter().getItemId(i));
        return ids;
    }

    private static void touch(View view, int action, long down, long at, float x, float y) {
        // The event is recycled after dispatch because MotionEvent.obtain takes it from a shared
        // pool.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void inEditModeATileDraggedOntoAnotherKeepsItsNewPlaceWhenTheTilesOpenAgain() throws Exception {
        MainScreen screen = MainScreen.open();
        TilesFragment tiles = screen.tap(ItemType.TILES, TilesFragment.class);
        ((CommonButtonImage) tiles.requireView().findViewById(R.id.f_tiles_btn_edit)).performClick();
        screen.app.idle();
        RecyclerView grid = tiles.requireView().findViewById(R.id.f_tiles_recycler_view);
        java.util.List<Long> before = order(tiles);
        // two tiles of one row: the user holds the first, then drags it onto the other and lets go
        int from = -1, to = -1;
        // Finds the first adjacent pair on one row whose first tile is narrower than half the
        // grid, meaning two tiles side by side; the loop stops as soon as to is set.
        for (int i = 0; i + 1 < before.size() && to < 0; i++) {
            View a = grid.getLayoutManager().findViewByPosition(i), b = grid.getLayoutManager().findViewByPosition(i + 1);
            if (a != null && b != null && a.getTop() == b.getTop() && a.getWidth() < grid.getWidth() / 2) {
                from = i;
                to = i + 1;
            }
        }
        View source = grid.getLayoutManager().findViewByPosition(from), target = grid.getLayoutManager().findViewByPosition(to);
        // Drag points are the tiles' centres relative to the grid; the finger moves only
        // horizontally, keeping y at the source's centre.
        float x = source.getLeft() + source.getWidth() / 2f, y = source.getTop() + source.getHeight() / 2f;
        float tx = target.getLeft() + target.getWidth() / 2f;
        // frames come with the clock, as a screen's do (the drag scrolls the grid on every frame)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // With the Choreographer paused, a frame runs for every 16 ms of looper time the test
        // advances.
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        long down = android.os.SystemClock.uptimeMillis();
        touch(grid, android.view.MotionEvent.ACTION_DOWN, down, down, x, y);
        // 800 ms of holding still is what the test relies on as the long press that starts the
        // drag.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS); // held: the drag starts
        for (int step = 1; step <= 10; step++) {
            // Each of ten moves covers a tenth of the way; with x = 100 and tx = 300, step 3 lands
            // at 100 + 200 * 3 / 10 = 160 and step 10 at 300, each followed by 50 ms of frames.
            touch(grid, android.view.MotionEvent.ACTION_MOVE, down, android.os.SystemClock.uptimeMillis(), x + (tx - x) * step / 10, y);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        touch(grid, android.view.MotionEvent.ACTION_UP, down, android.os.SystemClock.uptimeMillis(), tx, y);
        screen.app.idle();

        java.util.List<Long> moved = new java.util.ArrayList<>(before);
        // The expected order moves the dragged id from its old index to the target's; for ids [a,
        // b, c] with from 0 and to 1, this gives [b, a, c].
        moved.add(to, moved.remove(from));
        assertEquals(moved, order(tiles));
        screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        // Leaving for the accounts screen and opening the tiles again rebuilds the grid, whose
        // order must still match the moved order.
        assertEquals(moved, order(screen.tap(ItemType.TILES, TilesFragment.class)));
    }
}
