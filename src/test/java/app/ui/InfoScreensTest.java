/*
 * Checks two drawer screens on fresh MainScreens. On the about screen, the header must show a
 * title and its button must open the navigation drawer. On the debug menu, the settings must
 * appear as text beginning with "{", and turning on the student switch must make view 124 visible
 * inside the drawer's STORE_FARE entry. Both screens are reached through screen.tap and closed by
 * the @After hook.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.DrawerItems;
import com.garratro.billet.clientv2.control.navigation.ItemType;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The about screen and the debug menu, from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    @Test
    public void aboutShowsItsHeaderWhoseButtonOpensTheDrawer() throws Exception {
        MainScreen screen = MainScreen.open();
        AboutFragment about = screen.tap(ItemType.ABOUT, AboutFragment.class);
        TextView title = about.requireView().findViewById(R.id.header_title);
        assertTrue(title.getText().length() > 0);
        com.garratro.billet.commonlib.SignInScreens.click(about.requireView().findViewById(R.id.header_button));
        DrawerLayout drawer = screen.main.requireView().findViewById(R.id.ac_main_drawer_layout);
        // the drawer slides in as it is drawn (Robolectric draws no frames: its scroll is run here)
        com.garratro.billet.clientv2.Taps.await("the drawer open", () -> {
            drawer.computeScroll();
            // isDrawerOpen turns true only once the slide has finished, so the poll repeats
            // computeScroll until then.
            return drawer.isDrawerOpen(android.view.Gravity.START);
        });
    }

    @Test
    public void debugMenuShowsTheSettingsAndSwitchesTheStudentBadge() throws Exception {
        MainScreen screen = MainScreen.open();
        DebugMenuFragment debug = screen.tap(ItemType.DEBUG, DebugMenuFragment.class);
        TextView config = debug.requireView().findViewById(R.id.f_debug_config);
        // The settings text is filled after the fragment opens, so the test polls for its opening
        // brace instead of reading it at once.
        com.garratro.billet.clientv2.Taps.await("the settings", () -> config.getText().toString().startsWith("{"));

        CompoundButton student = debug.requireView().findViewById(R.id.switch_student);
        // The switch is off on a fresh screen, and setting it is the only step before the drawer
        // is checked.
        assertFalse(student.isChecked());
        student.setChecked(true);
        View fares = DrawerItems.find(screen.main.requireView().findViewById(R.id.nav_header_panel), ItemType.STORE_FARE);
        // View id 124 is looked up inside the STORE_FARE drawer entry and must be visible once the
        // switch is on.
        assertEquals(View.VISIBLE, fares.findViewById(124).getVisibility());
    }
}
