/*
 * Opens the main screen, taps the dashboard in the drawer and checks the transport count text. It
 * then selects the first bar of the last chart in the container, which should fill the breadcrumb.
 * After the test the cached root is cleared and the screen closed, so the next test starts at the
 * top level.
 */
package app.draterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;

import enr.transit.maf.R;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.AbstractChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import widget.ColumnChartView;

/**
 * The dashboard: the server's counts per payment channel, and a chart whose bar opens the level
 * below it (the breadcrumb names it).
 */
@RunWith(RobolectricTestRunner.class)
public class DraterelDashFragmentTest {

    @After
    public void stop() {
        // A null root drops the level reached by the drill-down.
        DraterelDashCache.getInstance().setRoot(null);
        MainScreen.close();
    }

    @Test
    public void countsPerChannelAreShownAndABarDrillsDown() throws Exception {
        MainScreen screen = MainScreen.open();
        DraterelDashFragment dash = screen.tap(ItemType.DASHBOARD, DraterelDashFragment.class);
        screen.app.idle();
        TextView transport = dash.requireView().findViewById(R.id.f_draterel_transport_count);
        // The count must read as two whole numbers joined by " / ", such as "12 / 40"; the text
        // itself is the failure message.
        assertTrue(transport.getText().toString(), transport.getText().toString().matches("\\d+ / \\d+"));

        ViewGroup charts = dash.requireView().findViewById(R.id.f_draterel_chart_container);
        // Takes the last child of the container as the chart under test.
        ColumnChartView chart = (ColumnChartView) charts.getChildAt(charts.getChildCount() - 1);
        TextView breadcrumb = dash.requireView().findViewById(R.id.f_draterel_breadcrumb);
        assertEquals("", breadcrumb.getText().toString());
        // a tap on the first bar, as the chart library hands it on
        ((AbstractChartView) chart.getChildAt(0)).selectValue(new SelectedValue(0, 0, SelectedValue.SelectedValueType.COLUMN));
        screen.app.idle();
        // After the drill-down, the breadcrumb names the level below, so it is no longer empty.
        assertTrue(breadcrumb.getText().length() > 0);
    }
}
