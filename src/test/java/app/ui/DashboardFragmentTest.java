/*
 * Opens the Reports screen on a fresh MainScreen and works its dash list by finding rows through
 * their text. row climbs from the matched text view to the list's direct child, so that the row's
 * own edit and remove buttons can be found. save fills the DashEditDialog, which serves both edit
 * and add. The list count is checked after each step: 3 at the start, still 3 after an edit, 4
 * after an add. A removal is checked both in the list and in the ObjectBox Dash box, which must be
 * back to three.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.Dash;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reports: the stored dashes (three on the first visit) are listed; one is zoomed, one edited, one
 * added and one removed.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    /**
     * Returns the list item that holds the text, because the item's buttons are siblings of the
     * text view, not its children.
     */
    private static View row(ListView list, String description) {
        View v = Taps.withText(list, description);
        // A missing text fails the test with the description in the message, before the parent
        // loop runs.
        if (v == null)
            throw new AssertionError("No dash " + description);
        while (v.getParent() != list)
            v = (View) v.getParent();
        return v;
    }

    /**
     * The order field is always set to 4. The save click is followed by an idle, so the list has
     * refreshed before the caller counts it.
     */
    private static void save(MainScreen screen, DashboardFragment reports, String description) throws Exception {
        DashEditDialog edit = Taps.child(screen, reports, DashEditDialog.class);
        ((CommonText) edit.requireView().findViewById(R.id.d_edit_dash_desc)).setText(description);
        ((CommonText) edit.requireView().findViewById(R.id.d_edit_dash_order)).setText("4");
        edit.requireView().findViewById(R.id.d_edit_dash_btn_save).performClick();
        screen.app.idle();
    }

    @Test
    public void dashesAreListedZoomedEditedAddedAndRemoved() throws Exception {
        MainScreen screen = MainScreen.open();
        DashboardFragment reports = screen.tap(ItemType.REPORTS, DashboardFragment.class);
        screen.app.idle();
        ListView list = reports.requireView().findViewById(R.id.f_dash_list);
        assertEquals(3, list.getAdapter().getCount());
        String first = reports.getString(R.string.f_dash_chart_name_1);

        // Clicking the row body opens the zoom dialog; after idling, its chart container must hold
        // at least one child view.
        row(list, first).performClick();
        DashZoomDialog zoom = Taps.child(screen, reports, DashZoomDialog.class);
        screen.app.idle();
        android.view.ViewGroup chart = zoom.requireView().findViewById(R.id.d_dash_zoom_container);
        assertEquals(true, chart.getChildCount() > 0);
        zoom.requireView().findViewById(R.id.d_dash_zoom_close).performClick();
        screen.app.idle();

        // The edit renames the first dash to Revenue, and the count stays at 3, so an edit
        // replaces a row instead of adding one.
        row(list, first).findViewById(R.id.item_dash_edit).performClick();
        save(screen, reports, "Revenue");
        assertNotNull(Taps.withText(list, "Revenue"));
        assertEquals(3, list.getAdapter().getCount());

        reports.requireView().findViewById(R.id.f_dash_btn_add).performClick();
        save(screen, reports, "Trips a week");
        assertEquals(4, list.getAdapter().getCount());

        // The removal waits on an alert, which Taps.alertOk confirms before the idle.
        row(list, "Revenue").findViewById(R.id.item_dash_remove).performClick();
        Taps.alertOk();
        screen.app.idle();
        assertNull(Taps.withText(list, "Revenue"));
        // Four dashes minus the removed one: the store count shows the dash was deleted from
        // storage, not only dropped from the list.
        assertEquals(3, App.getBoxStore().boxFor(Dash.class).count());
    }
}
