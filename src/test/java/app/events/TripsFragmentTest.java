package app.events;

import static app.events.EventsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garratro.billet.clientv2.AccountListFragment;
import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.data.dto.EventEntry;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import enr.transit.maf.R;

/**
 * The trips screen that the drawer's EVENTS opens, against the server stand-in: the user's events
 * (a paid trip and the seeded unpaid one), the debt that the open authorization brings up, the
 * filter by period, the details of one event with its appeal action, and the charts of the trips.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsFragmentTest {

    private MainScreen screen;
    private TripsFragment fragment;

    @Before
    public void openTrips() throws Exception {
        screen = EventsTestSupport.openAfterPayingOneFare();
        fragment = screen.tap(ItemType.EVENTS, TripsFragment.class);
        settle(() -> list().getCount() == 2 && screen.app.barText().contains(fragment.getString(R.string.msg_debt_found)));
    }

    @After
    public void stop() {
        MainScreen.close();
    }

    private ListView list() {
        return fragment.requireView().findViewById(R.id.f_trips_list);
    }

    private EventEntry row(int i) {
        return (EventEntry) list().getAdapter().getItem(i);
    }

    private Fragment dialog(Class<?> type, String tag) {
        settle(() -> fragment.getChildFragmentManager().findFragmentByTag(tag) != null
                && fragment.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(type.getSimpleName(), dialog);
        return dialog;
    }

    /** Picks the date in the date picker that the field opens, as its OK button does. */
    private static void pickDate(View field, int year, int month, int day) {
        SignInScreens.click(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listsTheTripsAndAsksToPayTheOpenOne() {
        assertEquals(2, list().getCount());
        assertTrue(row(0).isDebit());
        assertEquals("Single trip", row(0).getFareName());
        assertTrue(row(1).isAuthorization());
        assertEquals("OPEN", row(1).getStatus());
        assertTrue(screen.app.barText().contains(fragment.getString(R.string.msg_debt_found)));
    }

    @Test
    public void aPeriodWithoutEventsShowsTheEmptyStateAndClearingTheFilterBringsThemBack() {
        SignInScreens.click(fragment.requireView().findViewById(R.id.f_trips_btn_filter));
        Fragment filter = dialog(TripsFilterDialog.class, TripsFilterDialog.class.getCanonicalName());
        pickDate(filter.requireView().findViewById(R.id.period_start), 2001, 0, 1);
        pickDate(filter.requireView().findViewById(R.id.period_end), 2001, 0, 31);
        settle(() -> list().getCount() == 0);
        assertEquals(0, list().getCount());
        TextView empty = fragment.requireView().findViewById(R.id.f_trips_label);
        assertEquals(fragment.getString(R.string.err_no_events_found), empty.getText().toString());
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.image_filter_applied).getVisibility());

        SignInScreens.click(filter.requireView().findViewById(R.id.btn_clear));
        settle(() -> list().getCount() == 2);
        assertEquals(2, list().getCount());
    }

    @Test
    public void aRowOpensTheEventsDetailsWhoseAppealWritesToSupport() {
        EventEntry paid = row(0);
        list().getChildAt(0).performClick();
        View view = dialog(EventDetailsDialog.class, EventDetailsDialog.class.getSimpleName()).requireView();
        assertEquals(String.valueOf(paid.getId()), ((TextView) view.findViewById(R.id.item_trip_data_id)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.item_event_sum)).getText().toString().startsWith("-"));

        // Its actions menu: an appeal is an e-mail to the operator's support naming the event.
        view.findViewById(R.id.item_event_action_icon).performClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(1));
        Intent chooser = shadowOf(screen.app.activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("eventId: " + paid.getId()));
    }

    @Test
    public void theChartsSumTheTripsByRouteAndByMonth() throws Exception {
        // The chart button shows once trips are stored: the screen opened again finds them.
        screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        fragment = screen.tap(ItemType.EVENTS, TripsFragment.class);
        settle(() -> list().getCount() == 2);
        View chartButton = fragment.requireView().findViewById(R.id.f_trips_btn_chart);
        assertEquals(View.VISIBLE, chartButton.getVisibility());

        SignInScreens.click(chartButton);
        ViewGroup charts = fragment.requireView().findViewById(R.id.f_trips_chart_charts);
        settle(() -> charts.getChildCount() > 0);
        List<SliceValue> byRoute = ((PieChartView) ((ViewGroup) charts.getChildAt(0)).getChildAt(0)).getPieChartData().getValues();
        double byRouteSum = 0;
        for (SliceValue route : byRoute) byRouteSum += route.getValue();
        assertEquals(80.0, byRouteSum, 0.001); // the paid trip (50) and the unpaid one (30)

        SignInScreens.click(fragment.requireView().findViewById(R.id.f_trips_chart_btn_next));
        settle(() -> charts.getChildAt(0) instanceof widget.ColumnChartView);
        List<Column> byMonth = ((ColumnChartView) ((ViewGroup) charts.getChildAt(0)).getChildAt(0)).getColumnChartData().getColumns();
        assertEquals(12, byMonth.size());
        double sum = 0;
        for (Column month : byMonth) sum += month.getValues().get(0).getValue();
        assertEquals(80.0, sum, 0.001);
    }
}
