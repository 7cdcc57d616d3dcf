/*
 * Drives the trips screen from the main screen after one fare is paid, so the list holds the paid
 * trip and the seeded open authorization. Each test starts from the same setup: both rows loaded
 * and the debt notice shown in the bar. Helpers wait for child dialogs by tag, pick dates and
 * spinner entries as a user would, and read the pie slices out of the chart container. The tests
 * cover the debt list, the period filter, the type and card filters, the event details with their
 * menu actions, stop caching, and the route and month charts.
 */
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garratro.billet.clientv2.AccountListFragment;
import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.ServiceStopRaw;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.objectbox.reactive.DataSubscription;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SelectedValue;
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

    /**
     * Kept in fields because several tests replace the fragment when they reopen the screen.
     */
    private MainScreen screen;
    private TripsFragment fragment;

    @Before
    public void openTrips() throws Exception {
        screen = EventsTestSupport.openAfterPayingOneFare();
        fragment = screen.tap(ItemType.EVENTS, TripsFragment.class);
        // Waits for both rows and the debt notice together, so no test starts before the events
        // and the debt check have arrived.
        settle(() -> list().getCount() == 2 && screen.app.barText().contains(fragment.getString(R.string.msg_debt_found)));
    }

    @After
    public void stop() throws Exception {
        MainScreen.close();
    }


    private ListView list() {
        // Looks the list up on every call so it reads the current fragment's view after a reopen.
        return fragment.requireView().findViewById(R.id.f_trips_list);
    }

    private EventEntry row(int i) {
        // Rows come from the adapter, not from the views, so entries that are not on screen can be
        // read too.
        return (EventEntry) list().getAdapter().getItem(i);
    }

    private View dialog(Class<?> type, String tag) {
        // Waits until the dialog fragment is added under its tag and has also created its view,
        // since requireView would fail before that.
        settle(() -> fragment.getChildFragmentManager().findFragmentByTag(tag) != null
                && fragment.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(tag);
        // The dialog type only names the failure; the lookup uses the tag. The filter dialog's tag
        // is its canonical name, while the other dialogs use their simple names.
        assertNotNull(type.getSimpleName(), dialog);
        return dialog.requireView();
    }

    /** Picks the date in the date picker that the field opens, as its OK button does. */
    private static void pickDate(View field, int year, int month, int day) {
        SignInScreens.click(field);
        // The click is expected to show a date picker, which is read back as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so (2001, 0, 1) means 1 January 2001.
        picker.updateDate(year, month, day);
        // Calls the positive button handler directly so the field receives the date as if OK were
        // pressed.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private static List<SliceValue> slices(ViewGroup charts) {
        // The pie view is the first child of the wrapper that is the container's first child.
        return ((PieChartView) ((ViewGroup) charts.getChildAt(0)).getChildAt(0)).getPieChartData().getValues();
    }

    private static double pieSum(ViewGroup charts) {
        // Adds up every slice value; an empty period gives 0, which is how the period test detects
        // a year without trips.
        double sum = 0;
        for (SliceValue slice : slices(charts))
            sum += slice.getValue();
        return sum;
    }

    @Test
    public void listsTheTripsAndAsksToPayTheOpenOnesDebt() {
        // Rows are ordered with the paid debit first and the open authorization second.
        assertEquals(2, list().getCount());
        assertTrue(row(0).isDebit());
        assertEquals("Single trip", row(0).getFareName());
        assertTrue(row(1).isAuthorization());
        assertEquals("OPEN", row(1).getStatus());
        assertTrue(screen.app.barText().contains(fragment.getString(R.string.msg_debt_found)));

        // The notice's tap lists the debt to pay.
        View notice = textView(screen.app.activity.getWindow().getDecorView(), fragment.getString(R.string.msg_debt_found));
        // The notice is found in the window by its exact text, then clicked.
        notice.performClick();
        ListView debts = dialog(app.debts.DebtsDialogFragment.class, app.debts.DebtsDialogFragment.class.getSimpleName()).findViewById(R.id.d_debts_list);
        // The debts dialog fills asynchronously, so the test waits for its single debt, the open
        // authorization.
        settle(() -> debts.getCount() == 1);
        assertEquals(1, debts.getCount());
    }

    private static View textView(View v, String text) {
        // contentEquals compares characters, so a styled or non-String text still matches. The
        // search is depth-first and returns the first match, or null if nothing matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void aPeriodWithoutEventsShowsTheEmptyStateAndClearingTheFilterBringsThemBack() {
        SignInScreens.click(fragment.requireView().findViewById(R.id.f_trips_btn_filter));
        View filter = dialog(TripsFilterDialog.class, TripsFilterDialog.class.getCanonicalName());
        // A nonzero size shows that the start field is actually laid out in the dialog.
        assertTrue(filter.findViewById(R.id.period_start).getWidth() > 0 && filter.findViewById(R.id.period_start).getHeight() > 0);
        // Sets the period to January 2001, a month with no events, so the list should empty.
        pickDate(filter.findViewById(R.id.period_start), 2001, 0, 1);
        pickDate(filter.findViewById(R.id.period_end), 2001, 0, 31);
        settle(() -> list().getCount() == 0);
        assertEquals(0, list().getCount());
        TextView empty = fragment.requireView().findViewById(R.id.f_trips_label);
        // The empty list is reported through the label with the no-events message.
        assertEquals(fragment.getString(R.string.err_no_events_found), empty.getText().toString());
        // The filter-applied indicator stays visible while a period is set.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.image_filter_applied).getVisibility());

        // Clearing works from the same dialog and brings back both rows.
        SignInScreens.click(filter.findViewById(R.id.btn_clear));
        settle(() -> list().getCount() == 2);
        assertEquals(2, list().getCount());
    }

    @Test
    public void aTypeOrACardNarrowsTheList() {
        // Both entries are captured before filtering, so their ids can be compared after the list
        // shrinks.
        EventEntry paid = row(0);
        EventEntry unpaid = row(1);
        SignInScreens.click(fragment.requireView().findViewById(R.id.f_trips_btn_filter));
        View filter = dialog(TripsFilterDialog.class, TripsFilterDialog.class.getCanonicalName());

        // Choosing the paid row's own action text keeps only that row.
        choose(filter.findViewById(R.id.spinner_action), paid.getActionText(fragment.requireContext()));
        settle(() -> list().getCount() == 1);
        assertEquals(paid.getId(), row(0).getId());

        // The action filter returns to "all" first; otherwise the card filter would combine with
        // it.
        choose(filter.findViewById(R.id.spinner_action), fragment.getString(R.string.f_trips_filter_spinner_action_value_all));
        // Picks the card that the unpaid authorization was made with.
        choose(filter.findViewById(R.id.spinner_tag), "Old card");
        settle(() -> list().getCount() == 1);
        assertEquals(unpaid.getId(), row(0).getId());
    }

    /** Picks the spinner's entry that shows the text, as a user picks it from its list. */
    private static void choose(View labeled, String text) {
        // The spinner may be nested inside a labelled layout, so the search goes down through its
        // children.
        Spinner spinner = findSpinner(labeled);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            // Card entries are NfcTag objects matched by name; other entries match by their
            // String.valueOf text.
            if (text.equals(item instanceof NfcTag ? ((NfcTag) item).getName() : String.valueOf(item))) {
                spinner.setSelection(i);
                // A condition that never holds makes settle run its full 200 rounds, giving the
                // selection time to reach the list.
                settle(() -> false);
                return;
            }
        }
        // Fails with the text that was asked for when no entry shows it.
        throw new AssertionError("No entry " + text);
    }

    private static Spinner findSpinner(View v) {
        // Depth-first search that returns the first Spinner found, or null if there is none.
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void aRowOpensTheEventsDetailsWithItsAppealAndReceipt() throws Exception {
        EventEntry paid = row(0);
        // Clicks the first visible row view, which holds the paid trip captured above.
        list().getChildAt(0).performClick();
        View view = dialog(EventDetailsDialog.class, EventDetailsDialog.class.getSimpleName());
        // The details dialog shows the event id as plain text.
        assertEquals(String.valueOf(paid.getId()), ((TextView) view.findViewById(R.id.item_trip_data_id)).getText().toString());
        // A debit's amount is shown with a leading minus sign.
        assertTrue(((TextView) view.findViewById(R.id.item_event_sum)).getText().toString().startsWith("-"));

        // Its actions menu: an appeal is an e-mail to the operator's support naming the event.
        view.findViewById(R.id.item_event_action_icon).performClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item whose id is 1, as a tap would.
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(1));
        // The activity started is a chooser; the mail itself is its EXTRA_INTENT.
        Intent chooser = shadowOf(screen.app.activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries the event id in the form "eventId: <id>".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("eventId: " + paid.getId()));

        // Its receipt: the server's PDF is kept in the app's files and opened in a PDF viewer.
        view.findViewById(R.id.item_event_action_icon).performClick();
        actions = ShadowPopupMenu.getLatestPopupMenu();
        // The item whose id is 4 asks for the receipt.
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(4));
        // Waits for the download to finish and the viewer chooser to start.
        settle(() -> shadowOf(screen.app.activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen.app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", viewer.getType());
        // The receipt is saved as pdf/receipt<id>.pdf in the app's files directory; for example,
        // id 7 gives pdf/receipt7.pdf.
        java.io.File receipt = new java.io.File(fragment.requireContext().getFilesDir(), "pdf/receipt" + paid.getId() + ".pdf");
        // ISO-8859-1 maps each byte to one character, so the binary file's "%PDF" header can be
        // checked as a string.
        assertTrue(new String(java.nio.file.Files.readAllBytes(receipt.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void theStopsLoadedWithTheTripsAreNotLoadedAgainWhenTheTripsOpenAgain() throws Exception {
        // Waits until the first opening has stored stops, so the watch below only sees later
        // writes.
        settle(() -> App.getBoxStore().boxFor(ServiceStopRaw.class).count() > 0);
        AtomicInteger reloads = new AtomicInteger();
        // With onlyChanges, the observer is not called for the data already present, only for new
        // writes of stops.
        DataSubscription watch = App.getBoxStore().subscribe(ServiceStopRaw.class).onlyChanges()
                .observer(stops -> reloads.incrementAndGet());

        // Going to another screen and back recreates the trips fragment, so the field is replaced
        // with the new one.
        screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        fragment = screen.tap(ItemType.EVENTS, TripsFragment.class);
        // If nothing reloads, this condition never holds, so the wait runs its full length before
        // the count is checked.
        settle(() -> reloads.get() > 0);
        watch.cancel();
        assertEquals(2, list().getCount());
        // Zero writes means the reopened screen reused the stored stops.
        assertEquals(0, reloads.get());
    }

    @Test
    public void theChartsSumTheTripsByRouteAndByMonthAndAMonthsByRoute() throws Exception {
        // The chart button shows once trips are stored: the screen opened again finds them.
        screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        // Reopened the same way, so this time the trips are already stored when the screen is
        // created.
        fragment = screen.tap(ItemType.EVENTS, TripsFragment.class);
        settle(() -> list().getCount() == 2);
        View chartButton = fragment.requireView().findViewById(R.id.f_trips_btn_chart);
        assertEquals(View.VISIBLE, chartButton.getVisibility());

        SignInScreens.click(chartButton);
        ViewGroup charts = fragment.requireView().findViewById(R.id.f_trips_chart_charts);
        // Chart views are added asynchronously after the click.
        settle(() -> charts.getChildCount() > 0);
        assertEquals(80.0, pieSum(charts), 0.001); // by route: the paid trip (50) and the unpaid one (30)
        // the trip paid at the terminal is named by the terminal's route
        assertTrue(slices(charts).stream().anyMatch(slice -> new String(slice.getLabelAsChars()).startsWith("Kencom - Westlands")));
        // The period selector's arrows: last year has no trips, this year has them again.
        ViewGroup period = fragment.requireView().findViewById(R.id.f_trips_chart_period);
        // The first child of the period selector steps back to last year, which has no trips.
        period.getChildAt(0).performClick();
        settle(() -> pieSum(charts) == 0);
        assertEquals(0.0, pieSum(charts), 0.001);
        // The last child steps forward to this year again.
        period.getChildAt(period.getChildCount() - 1).performClick();
        settle(() -> pieSum(charts) == 80);
        assertEquals(80.0, pieSum(charts), 0.001);

        SignInScreens.click(fragment.requireView().findViewById(R.id.f_trips_chart_btn_next));
        // The next button swaps the pie for the app's column chart wrapper. The wrapper's first
        // child is the library's ColumnChartView that is read below.
        settle(() -> charts.getChildAt(0) instanceof widget.ColumnChartView);
        List<Column> byMonth = ((ColumnChartView) ((ViewGroup) charts.getChildAt(0)).getChildAt(0)).getColumnChartData().getColumns();
        // One column per month of the year.
        assertEquals(12, byMonth.size());
        double sum = 0;
        int thisMonth = -1;
        for (int i = 0; i < byMonth.size(); i++) {
            // Each month's first subcolumn holds that month's total.
            sum += byMonth.get(i).getValues().get(0).getValue();
            // Keeps the last month with a positive total; the final check expects the full 80 in
            // that month.
            if (byMonth.get(i).getValues().get(0).getValue() > 0) thisMonth = i;
        }
        assertEquals(80.0, sum, 0.001);

        // A tap on the month's column (the chart selects it and tells its listener) shows that month's trips by route.
        ColumnChartView months = (ColumnChartView) ((ViewGroup) charts.getChildAt(0)).getChildAt(0);
        // Selecting the column goes to its listener, which replaces the chart with a pie for that
        // month.
        months.selectValue(new SelectedValue(thisMonth, 0, SelectedValue.SelectedValueType.COLUMN));
        settle(() -> charts.getChildAt(0) instanceof widget.PieChartView);
        assertEquals(80.0, pieSum(charts), 0.001);
    }
}
