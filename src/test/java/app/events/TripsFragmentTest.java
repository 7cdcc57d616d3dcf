package app.events;

import static app.events.EventsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import java.util.GregorianCalendar;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import enr.transit.maf.R;
import stubs.server.OperatorServer;

/**
 * The trips screen against the server stand-in: the user's events (a paid trip and the seeded
 * unpaid one), the debt that the open authorization brings up, the filter by period (its dialog
 * too), the details of one event with its appeal action, and the charts of the trips.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsFragmentTest {

    private MainViewHost host;
    private TripsFragment fragment;

    @Before
    public void openTrips() throws Exception {
        EventsTestSupport.signInAndPayOneFare();
        fragment = TripsFragment.newInstance();
        host = MainViewHost.open(fragment);
        settle(() -> list() != null && list().getCount() == 2 && host.delayed.contains(R.string.msg_debt_found));
    }

    @After
    public void stopServer() {
        OperatorServer.stop();
    }

    private ListView list() {
        return fragment.getView() == null ? null : fragment.getView().findViewById(R.id.f_trips_list);
    }

    /** The app's buttons take clicks on their inner touch area. */
    private static void tap(View button) {
        ViewGroup group = (ViewGroup) button;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).hasOnClickListeners()) group.getChildAt(i).performClick();
        }
    }

    private EventEntry row(int i) {
        return (EventEntry) list().getAdapter().getItem(i);
    }

    @Test
    public void listsTheTripsAndAsksToPayTheOpenOne() {
        assertEquals(2, list().getCount());
        assertTrue(row(0).isDebit());
        assertEquals("Single trip", row(0).getFareName());
        assertTrue(row(1).isAuthorization());
        assertEquals("OPEN", row(1).getStatus());
        assertTrue(host.delayed.contains(R.string.msg_debt_found));
        assertTrue(host.errors.isEmpty());
    }

    @Test
    public void aPeriodWithoutEventsShowsTheEmptyStateAndClearingTheFilterBringsThemBack() {
        fragment.onFilterChanged(new GregorianCalendar(2001, 0, 1).getTime(),
                new GregorianCalendar(2001, 0, 31).getTime(), null, null);
        settle(() -> list().getCount() == 0);
        assertEquals(0, list().getCount());
        TextView empty = fragment.requireView().findViewById(R.id.f_trips_label);
        assertEquals(host.getString(R.string.err_no_events_found), empty.getText().toString());
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.image_filter_applied).getVisibility());

        fragment.onFilterChanged(null, null, null, null);
        settle(() -> list().getCount() == 2);
        assertEquals(2, list().getCount());

        // The filter dialog's "today" keeps today's trips.
        fragment.requireView().findViewById(R.id.f_trips_btn_filter).performClick();
        settle(() -> fragment.getChildFragmentManager().findFragmentByTag(TripsFilterDialog.class.getCanonicalName()) != null);
        Fragment filter = fragment.getChildFragmentManager().findFragmentByTag(TripsFilterDialog.class.getCanonicalName());
        tap(filter.requireView().findViewById(R.id.btn_today));
        View filterApplied = fragment.requireView().findViewById(R.id.image_filter_applied);
        settle(() -> filterApplied.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, filterApplied.getVisibility());
        assertEquals(2, list().getCount());
    }

    @Test
    public void aRowOpensTheEventsDetails() {
        EventEntry paid = row(0);
        list().getChildAt(0).performClick();
        settle(() -> fragment.getChildFragmentManager().findFragmentByTag(EventDetailsDialog.class.getSimpleName()) != null);
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(EventDetailsDialog.class.getSimpleName());
        View view = dialog.requireView();
        assertEquals(String.valueOf(paid.getId()), ((TextView) view.findViewById(R.id.item_trip_data_id)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.item_event_sum)).getText().toString().startsWith("-"));

        // Its actions menu: an appeal opens the event's account choice in the main screen.
        view.findViewById(R.id.item_event_action_icon).performClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(1));
        assertEquals(Long.valueOf(paid.getId()), host.selectedAccount);
    }

    @Test
    public void theChartsSumTheTripsByRouteAndByMonth() {
        // The chart button shows once trips are stored: the screen opened again finds them.
        fragment = TripsFragment.newInstance();
        host.getChildFragmentManager().beginTransaction().replace(android.R.id.custom, fragment).commitNow();
        settle(() -> list() != null && list().getCount() == 2);
        View chartButton = fragment.requireView().findViewById(R.id.f_trips_btn_chart);
        assertEquals(View.VISIBLE, chartButton.getVisibility());

        chartButton.performClick();
        ViewGroup charts = fragment.requireView().findViewById(R.id.f_trips_chart_charts);
        settle(() -> charts.getChildCount() > 0);
        List<SliceValue> byRoute = ((PieChartView) ((ViewGroup) charts.getChildAt(0)).getChildAt(0)).getPieChartData().getValues();
        double byRouteSum = 0;
        for (SliceValue route : byRoute) byRouteSum += route.getValue();
        assertEquals(80.0, byRouteSum, 0.001); // the paid trip (50) and the unpaid one (30)

        fragment.requireView().findViewById(R.id.f_trips_chart_btn_next).performClick();
        settle(() -> charts.getChildAt(0) instanceof widget.ColumnChartView);
        List<Column> byMonth = ((ColumnChartView) ((ViewGroup) charts.getChildAt(0)).getChildAt(0)).getColumnChartData().getColumns();
        assertEquals(12, byMonth.size());
        double sum = 0;
        for (Column month : byMonth) sum += month.getValues().get(0).getValue();
        assertEquals(80.0, sum, 0.001);
    }
}
