package app.seats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ui.ActiveTicketsFragment;
import app.ui.PaymentWebDialog;
import app.ui.QrDialog;
import app.ui.SeatPickerDialog;
import app.ui.ReviewTicketsDialog;
import app.ui.TicketHistoryFragment;
import app.train.adapter.TicketListAdapter;

import com.garratro.billet.clientv2.DialogPassengers;
import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.ProfileDialog;
import com.garratro.billet.clientv2.ProfileListFragment;
import com.garratro.billet.clientv2.control.ActvStation;
import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TrainTicket;
import com.garratro.billet.commonlib.data.dtotrain.TrainTrip;
import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import stubs.server.OperatorServer;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.payment.Pay3dsDialogTest;

import enr.transit.maf.R;

/**
 * The train-ticket screens, opened from the main screen's drawer against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainTicketsTest {

    /**
     * Opened by each test; waitUntil and tapTag idle the app through it.
     */
    private MainScreen screen;
    /**
     * Stays null unless a test calls failing.
     */
    private MockWebServer failing;

    @After
    public void stop() throws Exception {
        MainScreen.close();
        if (failing != null) failing.shutdown();
    }

    /**
     * The app pointed at a server that answers the GETs under the path with a server error and hands
     * every other call on to the stand-in, as when one of the operator's services is down.
     */
    void failing(String path) throws Exception {
        String standIn = OperatorServer.baseUrl();
        OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
        failing = new MockWebServer();
        failing.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // A prefix match on the encoded path: "/api/v2/persons" also fails
                // "/api/v2/persons/1", while non-GET calls to it still pass through.
                if (r.getMethod().equals("GET") && r.getRequestUrl().encodedPath().startsWith(path))
                    return new MockResponse().setResponseCode(500).setBody("{\"message\":\"Service unavailable\",\"code\":0}");
                // Host and Content-Length are left out; OkHttp sets them for the forwarded request
                // from its own URL and body.
                Headers.Builder headers = new Headers.Builder();
                for (String name : r.getHeaders().names())
                    if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length"))
                        headers.add(name, r.getHeader(name));
                String type = r.getHeader("Content-Type");
                // Only methods that allow a body get one, with the original Content-Type, so a GET
                // is forwarded without a body.
                RequestBody body = HttpMethod.permitsRequestBody(r.getMethod())
                        ? RequestBody.create(r.getBody().readByteArray(), type == null ? null : MediaType.parse(type)) : null;
                try (Response answer = http.newCall(new Request.Builder().url(standIn + r.getPath())
                        .headers(headers.build()).method(r.getMethod(), body).build()).execute()) {
                    MockResponse out = new MockResponse().setResponseCode(answer.code());
                    // Length and chunking headers are dropped because MockWebServer frames the
                    // body it sends by itself.
                    for (String name : answer.headers().names())
                        if (!name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding"))
                            out.setHeader(name, answer.header(name));
                    return out.setBody(new Buffer().write(answer.body().bytes()));
                } catch (java.io.IOException e) {
                    // A forwarding failure fails the test rather than reaching the app as some
                    // other answer.
                    throw new AssertionError(e);
                }
            }
        });
        failing.start();
        // The app is redirected only after the proxy has started and has a port.
        SignInScreens.pointAtServer("http://" + failing.getHostName() + ":" + failing.getPort());
    }

    void waitUntil(BooleanSupplier condition) throws Exception {
        // Runs at most 100 rounds of idling and stops as soon as the condition holds. The final
        // check names the bar's messages, to show what the screen said instead.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            screen.app.idle();
        assertTrue("timed out; bars: " + screen.app.barText(), condition.getAsBoolean());
    }

    /**
     * Skips fragments without a view, such as one not yet created or already torn down. It returns
     * null instead of failing, so it can be used inside waitUntil conditions.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** Fills the profile dialog with a passenger travelling on a passport, and saves it. */
    static void fillProfile(ProfileDialog dialog, String first, String last, String passport) {
        View v = dialog.requireView();
        ((CommonText) v.findViewById(R.id.d_profile_name_first)).setText(first);
        ((CommonText) v.findViewById(R.id.d_profile_name_middle)).setText("Wanjiru");
        ((CommonText) v.findViewById(R.id.d_profile_name_last)).setText(last);
        ((SpinnerString) v.findViewById(R.id.d_profile_personal_gender)).selectItem(dialog.getString(R.string.gender_female));
        ((SwitchAccent) v.findViewById(R.id.d_profile_use_passport)).setChecked(true);
        ((CommonText) v.findViewById(R.id.d_profile_personal_id_number)).setText(passport);
        // Only the click is asserted; the save reaches the server asynchronously, so callers wait
        // for its effect.
        assertTrue(SignInScreens.click(v.findViewById(R.id.d_profile_btn_save)));
    }

    /** A passenger stored on the server before the screens open (the search asks for one first). */
    void savedPerson() throws Exception {
        TrainPerson person = new TrainPerson();
        person.firstName = "Amani";
        person.lastName = "Otieno";
        java.util.concurrent.atomic.AtomicReference<TrainPerson> saved = new java.util.concurrent.atomic.AtomicReference<>();
        // The callback's person is stored, and the wait lasts until a non-null one has come back;
        // if none comes, waitUntil times out.
        TransportApiClient.getInstance().addTrainPerson(person, (p, e) -> saved.set(p));
        waitUntil(() -> saved.get() != null);
    }

    /** The search screen from the drawer, its reference data loaded and the form released. */
    private TrainSearchFragment searchScreen() throws Exception {
        screen = MainScreen.open();
        savedPerson();
        TrainSearchFragment search = screen.tap(ItemType.TICKET_SEARCH, TrainSearchFragment.class);
        ListView list = search.requireView().findViewById(R.id.f_store_list);
        // Station 901 being known and the saved-search list having an adapter show that the
        // reference data loaded and the form was released.
        waitUntil(() -> search.findStation("901") != null && list.getAdapter() != null);
        return search;
    }

    /** Stations picked, tomorrow as the date, and the search button tapped. */
    private static void search(TrainSearchFragment search, String fromId, String toId) {
        View root = search.requireView();
        ((ActvStation) root.findViewById(R.id.f_store_departure_station)).setItem(search.findStation(fromId));
        ((ActvStation) root.findViewById(R.id.f_store_destination_station)).setItem(search.findStation(toId));
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow by the device clock, so the search date is always ahead of today.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        search.onDateSelected(R.id.f_store_departure_date, tomorrow.getTime());
        assertTrue(SignInScreens.click(root.findViewById(R.id.f_store_btn_search)));
    }

    /** The found trains once the result dialog has listed them. */
    private ListView results(TrainSearchFragment search) throws Exception {
        // Waits for both the result dialog and its list's adapter, since the dialog can be
        // attached before the trains are listed.
        waitUntil(() -> child(search, TrainFilterDialog.class) != null
                && ((ListView) child(search, TrainFilterDialog.class).requireView().findViewById(R.id.d_train_result_list)).getAdapter() != null);
        return child(search, TrainFilterDialog.class).requireView().findViewById(R.id.d_train_result_list);
    }

    /**
     * The search opened a second time while the reference load of the path fails: the form is
     * released all the same, with the saved searches listed.
     */
    private void searchOpensWhileFailing(String path) throws Exception {
        // The first opening loads while every service works; switching to the history makes the
        // next tap open the search again.
        searchScreen();
        screen.tap(ItemType.TICKETS_HISTORY, TicketHistoryFragment.class);
        failing(path);
        TrainSearchFragment search = screen.tap(ItemType.TICKET_SEARCH, TrainSearchFragment.class);
        ListView list = search.requireView().findViewById(R.id.f_store_list);
        waitUntil(() -> search.findStation("901") != null);
        // A few more rounds for the list, which may be filled after the stations.
        for (int i = 0; i < 5 && list.getAdapter() == null; i++)
            screen.app.idle();
        assertNotNull(list.getAdapter());
    }

    @Test
    public void theSearchFormOpensWhenThePassengerListFails() throws Exception {
        searchOpensWhileFailing("/api/v2/persons");
    }

    @Test
    public void theSearchFormOpensWhenTheExternalParametersFail() throws Exception {
        searchOpensWhileFailing("/api/v2/extparams");
    }

    @Test
    public void theSearchFormOpensWhenTheTrainConfigurationFails() throws Exception {
        searchOpensWhileFailing("/api/v2/fields/client_configuration/");
    }

    @Test
    public void theSearchFormOpensWhenTheCoachesFail() throws Exception {
        searchOpensWhileFailing("/api/v2/servicePoints/coaches");
    }

    @Test
    public void searchFindsTheDaysTrainsOrSaysThereAreNone() throws Exception {
        TrainSearchFragment search = searchScreen();
        search(search, "901", "903");
        ListView trains = results(search);
        // One train runs from 901 to 903 on the chosen date.
        assertEquals(1, trains.getAdapter().getCount());
        // The result dialog is dismissed so that the next search's dialog is the only one child
        // can find.
        child(search, TrainFilterDialog.class).dismiss();
        screen.app.idle();

        // The opposite direction has no trains, which the bar reports.
        search(search, "903", "901");
        waitUntil(() -> screen.app.barText().contains(search.getString(R.string.msg_no_trains_found)));
    }

    @Test
    public void aChosenTrainIsBookedPaidAndListedAsActive() throws Exception {
        TrainSearchFragment search = searchScreen();
        PaymentWebDialog page = bookToThePaymentPage(search);
        // the issuer's confirmation sends the page back to the app's address
        WebView web = page.requireView().findViewById(R.id.d_webview_webview);
        Pay3dsDialogTest.answer(screen, web, Pay3dsDialogTest.issuerPage(page), "confirm");
        waitUntil(() -> screen.app.barText().contains(search.getString(R.string.msg_tickets_purchased)));

        // the message's action opens the history, which lists the ticket; the drawer's active tickets too
        assertTrue(SignInScreens.click(screen.app.activity.findViewById(ResourceIds.infoBar)));
        // The history that the bar's action opened is the current screen.
        TicketHistoryFragment history = screen.screen(TicketHistoryFragment.class);
        ListView bought = history.requireView().findViewById(R.id.f_history_list);
        waitUntil(() -> bought.getAdapter() != null && bought.getAdapter().getCount() == 1);
        ActiveTicketsFragment active = screen.tap(ItemType.TICKETS_ACTIVE, ActiveTicketsFragment.class);
        ListView tickets = active.requireView().findViewById(R.id.f_history_list);
        waitUntil(() -> tickets.getAdapter() != null && tickets.getAdapter().getCount() == 1);

        // the active ticket: its QR code, its PDF from the server opened in a viewer, then its return
        View ticket = tickets.getAdapter().getView(0, null, tickets);
        assertTrue(SignInScreens.click(ticket.findViewById(R.id.item_ticket_btn_qr)));
        waitUntil(() -> child(active, QrDialog.class) != null);
        child(active, QrDialog.class).dismiss();
        assertTrue(SignInScreens.click(ticket.findViewById(R.id.item_ticket_btn_open)));
        ShadowApplication app = Shadows.shadowOf(screen.app.activity.getApplication());
        // The PDF is opened through an activity start that the application shadow records; the
        // viewer's own intent sits in that start's EXTRA_INTENT.
        waitUntil(() -> app.peekNextStartedActivity() != null);
        Intent viewer = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", viewer.getType());
        // The file is looked up in the "pdf" folder of the files directory, by the last segment of
        // the viewer's data URI.
        java.io.File pdf = new java.io.File(new java.io.File(screen.app.activity.getFilesDir(), "pdf"), viewer.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to one character, so the binary file's header can be compared
        // as text.
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        assertTrue(SignInScreens.click(ticket.findViewById(R.id.item_ticket_btn_return)));
        // Returning a ticket asks for confirmation in an alert dialog, which is accepted with its
        // positive button.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> screen.app.barText().contains(active.getString(R.string.f_history_msg_ticket_returned)));
        // The returned ticket leaves the active list.
        waitUntil(() -> tickets.getAdapter().getCount() == 0);

        // the history still lists it, as returned
        history = screen.tap(ItemType.TICKETS_HISTORY, TicketHistoryFragment.class);
        ListView all = history.requireView().findViewById(R.id.f_history_list);
        waitUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 1);
        View returned = all.getAdapter().getView(0, null, all);
        // The row's state label must equal entry 5 of enr_ticket_states, and the returned marker
        // must be visible.
        assertEquals(history.getResources().getStringArray(R.array.enr_ticket_states)[5],
                ((LabeledTextView) returned.findViewById(R.id.item_ticket_state)).getTextView().getText().toString());
        assertEquals(View.VISIBLE, returned.findViewById(R.id.item_ticket_returned).getVisibility());
    }

    @Test
    public void aRowReusedFromAReservedTicketDropsTheReservedLabel() throws Exception {
        screen = MainScreen.open();
        TicketHistoryFragment history = screen.tap(ItemType.TICKETS_HISTORY, TicketHistoryFragment.class);
        ListView list = history.requireView().findViewById(R.id.f_history_list);
        TrainTicket reserved = new TrainTicket(), bought = new TrainTicket();
        // act_status is 2 for the reserved ticket and 1 for the bought one, as the variable names
        // put them.
        reserved.act_status = 2;
        // The reserved ticket's expiry and the bought ticket's creation carry the same date
        // string, so only the date field's label can differ between the two rows.
        reserved.expiryDate = bought.createdDate = "2030-01-02T10:00:00Z";
        bought.act_status = 1;
        TicketListAdapter adapter = new TicketListAdapter(history.requireContext(), history, Arrays.asList(reserved, bought));

        // scrolling the list hands the reserved ticket's row to the bought one
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        View fresh = adapter.getView(1, null, list);
        // A freshly built row for the bought ticket gives the label that the reused row must show.
        assertEquals(((LabeledTextView) fresh.findViewById(R.id.item_ticket_purchase_date)).getLabelView().getText().toString(),
                ((LabeledTextView) row.findViewById(R.id.item_ticket_purchase_date)).getLabelView().getText().toString());
    }

    @Test
    public void aRefusedPaymentKeepsTheLockForARetry() throws Exception {
        TrainSearchFragment search = searchScreen();
        PaymentWebDialog page = bookToThePaymentPage(search);
        // the issuer refuses: the locked tickets stay stored, so the purchase can be tried again
        WebView web = page.requireView().findViewById(R.id.d_webview_webview);
        Pay3dsDialogTest.answer(screen, web, Pay3dsDialogTest.issuerPage(page), "cancel");
        screen.app.idle();
        // The locked trip is read back from storage through the context; null would mean the lock
        // was dropped.
        assertNotNull(TrainTrip.loadLockedTrip(search.requireContext()));
    }

    /**
     * A train from 901 to 903 booked up to its 3-D Secure page: the stored passenger picked, seats given
     * automatically, the locked tickets reviewed, the terms accepted and the purchase confirmed.
     */
    private PaymentWebDialog bookToThePaymentPage(TrainSearchFragment search) throws Exception {
        search(search, "901", "903");
        ListView trains = results(search);
        // Takes the automatic seat choice.
        choosePassenger(search, trains, R.id.d_passengers_btn_continue_auto);
        waitUntil(() -> child(search, AutoSeatDialog.class) != null
                && ((ListView) child(search, AutoSeatDialog.class).requireView().findViewById(R.id.d_seats_list)).getAdapter() != null);
        // Continue is tapped only once the seat list is filled.
        assertTrue(SignInScreens.click(child(search, AutoSeatDialog.class).requireView().findViewById(R.id.d_seats_btn_continue)));
        waitUntil(() -> child(search, ReviewTicketsDialog.class) != null);
        View review = child(search, ReviewTicketsDialog.class).requireView();
        ((CheckBox) review.findViewById(R.id.d_review_tickets_cb_agree)).setChecked(true);
        assertTrue(SignInScreens.click(review.findViewById(R.id.d_review_tickets_btn_purchase)));
        waitUntil(() -> child(search, PaymentWebDialog.class) != null);
        // The payment dialog holds the issuer page that callers answer.
        return child(search, PaymentWebDialog.class);
    }

    /** The train's purchase button, then the stored passenger picked and the dialog's button tapped. */
    private void choosePassenger(TrainSearchFragment search, ListView trains, int button) throws Exception {
        // The first found train's row, built from the adapter.
        View row = trains.getAdapter().getView(0, null, trains);
        assertTrue(SignInScreens.click(row.findViewById(R.id.item_travel_btn_purchase)));
        waitUntil(() -> child(search, DialogPassengers.class) != null
                && ((ListView) child(search, DialogPassengers.class).requireView().findViewById(R.id.d_passengers_list)).getAdapter() != null);
        ListView persons = child(search, DialogPassengers.class).requireView().findViewById(R.id.d_passengers_list);
        // A click on the first passenger's row picks that stored passenger before the dialog's
        // button is tapped.
        persons.getAdapter().getView(0, null, persons).performClick();
        assertTrue(SignInScreens.click(child(search, DialogPassengers.class).requireView().findViewById(button)));
    }

    @Test
    public void aSeatChosenOnTheCoachPlanIsLocked() throws Exception {
        TrainSearchFragment search = searchScreen();
        search(search, "901", "903");
        choosePassenger(search, results(search), R.id.d_passengers_btn_continue_manual);
        // The wait covers the choose button becoming visible, not just the dialog being attached.
        waitUntil(() -> child(search, SeatSelectDialog.class) != null
                && child(search, SeatSelectDialog.class).requireView().findViewById(R.id.d_seats_btn_choose).getVisibility() == View.VISIBLE);
        SeatSelectDialog seats = child(search, SeatSelectDialog.class);
        assertTrue(SignInScreens.click(seats.requireView().findViewById(R.id.d_seats_btn_choose)));

        // the coach plan: the seat list's third entry (after the empty choice) is picked and saved
        waitUntil(() -> child(seats, SeatPickerDialog.class) != null);
        View plan = child(seats, SeatPickerDialog.class).requireView();
        // One more idle lets the plan fill its seat spinner.
        screen.app.idle();
        Spinner seatList = firstSpinner(plan.findViewById(R.id.d_coach_seat));
        seatList.setSelection(2);
        screen.app.idle();
        // The picked seat's number is kept so it can be found on the locked ticket later.
        String seat = ((TSeat) seatList.getSelectedItem()).seatNumber;
        assertTrue(SignInScreens.click(plan.findViewById(R.id.d_coach_btn_save)));
        // The plan closes once the seat is saved.
        waitUntil(() -> child(seats, SeatPickerDialog.class) == null);
        assertTrue(SignInScreens.click(seats.requireView().findViewById(R.id.d_seats_btn_continue)));

        // the server locks that seat, and the review shows it
        waitUntil(() -> child(search, ReviewTicketsDialog.class) != null);
        ListView locked = child(search, ReviewTicketsDialog.class).requireView().findViewById(R.id.d_review_tickets_list);
        View ticket = locked.getAdapter().getView(0, null, locked);
        // The seat field's text, joined by textOf, must contain that number.
        assertTrue(textOf(ticket.findViewById(R.id.item_sc_seat)).contains(seat));
    }

    /**
     * Depth-first search for the first Spinner, the view itself included; returns null when there
     * is none.
     */
    private static Spinner firstSpinner(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Spinner s = firstSpinner(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    /**
     * Returns a TextView's text, or a group's children's texts with a newline after each; any
     * other view gives an empty string.
     */
    private static String textOf(View v) {
        StringBuilder text = new StringBuilder();
        if (v instanceof android.widget.TextView) text.append(((android.widget.TextView) v).getText());
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                text.append(textOf(((android.view.ViewGroup) v).getChildAt(i))).append('\n');
        return text.toString();
    }

    @Test
    public void theFoundTrainsAreFilteredByTheTimeOfDay() throws Exception {
        TrainSearchFragment search = searchScreen();
        search(search, "901", "903");
        ListView trains = results(search);
        // The departure hour of the only found train, in the device's time zone.
        Calendar departure = Calendar.getInstance();
        departure.setTime(((TrainTrip) trains.getAdapter().getItem(0)).departureDate);
        int hour = departure.get(Calendar.HOUR_OF_DAY);
        DayPeriod other = null, its = null;
        // its becomes the period whose inclusive hour range holds that hour, and other becomes the
        // last period whose range does not.
        for (DayPeriod p : DayPeriod.values()) {
            if (p.getStartHour() <= hour && hour <= p.getEndHour()) its = p;
            else other = p;
        }
        View times = child(search, TrainFilterDialog.class).requireView().findViewById(R.id.d_train_result_time);
        // Tapping the other period's tag hides the train, and tapping its own period's tag shows
        // it again.
        tapTag(times, other.name(), search);
        assertEquals(0, trains.getAdapter().getCount());
        tapTag(times, its.name(), search);
        assertEquals(1, trains.getAdapter().getCount());
    }

    /** Taps the day-period tag of the period. */
    private void tapTag(View tags, String period, Fragment screen) throws Exception {
        // The tag's text is found by mapping each label back to its period through fromLabel.
        // findViewsWithText then matches it, ignoring case, among the tags.
        ArrayList<View> found = new ArrayList<>();
        String label = null;
        for (String l : DayPeriod.labels(screen.requireContext()))
            if (DayPeriod.fromLabel(screen.requireContext(), l) == DayPeriod.valueOf(period)) label = l;
        tags.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The label is the failure message; performClick must report a handled click.
        assertTrue(label, !found.isEmpty() && found.get(0).performClick());
        this.screen.app.idle();
    }

    @Test
    public void aPassengerProfileIsAddedAndEdited() throws Exception {
        screen = MainScreen.open();
        ProfileListFragment profiles = screen.tap(ItemType.PASSENGER_PROFILES, ProfileListFragment.class);
        ListView list = profiles.requireView().findViewById(R.id.f_profile_list);
        // The list gets its adapter once the profiles have loaded.
        waitUntil(() -> list.getAdapter() != null);

        assertTrue(SignInScreens.click(profiles.requireView().findViewById(R.id.f_accounts_fab)));
        waitUntil(() -> child(profiles, ProfileDialog.class) != null);
        // An extra idle lets the dialog's fields settle before they are filled.
        screen.app.idle();
        fillProfile(child(profiles, ProfileDialog.class), "Amani", "Otieno", "A1234567");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // An id shows that the server stored the passenger.
        assertTrue(((TrainPerson) list.getAdapter().getItem(0)).id != null);

        // a second passenger with the same passport is refused before it reaches the server
        assertTrue(SignInScreens.click(profiles.requireView().findViewById(R.id.f_accounts_fab)));
        waitUntil(() -> child(profiles, ProfileDialog.class) != null);
        screen.app.idle();
        ProfileDialog second = child(profiles, ProfileDialog.class);
        fillProfile(second, "Baraka", "Mwangi", "A1234567");
        // The duplicate passport is reported in the dialog's error area, and afterwards the list
        // still holds one passenger.
        waitUntil(() -> textOf(second.requireView().findViewById(R.id.common_msg_error))
                .contains(second.getString(R.string.err_person_with_same_document_exists)));
        second.dismiss();
        screen.app.idle();
        assertEquals(1, list.getAdapter().getCount());

        // edited through the row's menu; the server keeps the new name
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(row.findViewById(R.id.item_profile_icon_menu).performClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its shadow's listener is called with the edit item,
        // as a tap would call it.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_profile_menu_edit));
        waitUntil(() -> child(profiles, ProfileDialog.class) != null);
        screen.app.idle();
        fillProfile(child(profiles, ProfileDialog.class), "Amani", "Kamau", "A1234567");
        // The dialog closes once the edit is saved.
        waitUntil(() -> child(profiles, ProfileDialog.class) == null);

        // the list comes back from the server with the edit
        screen.tap(ItemType.TICKETS_HISTORY, app.ui.TicketHistoryFragment.class);
        ProfileListFragment again = screen.tap(ItemType.PASSENGER_PROFILES, ProfileListFragment.class);
        ListView list2 = again.requireView().findViewById(R.id.f_profile_list);
        // Waits until the reloaded list holds the one passenger with the new surname.
        waitUntil(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 1
                && "Kamau".equals(((TrainPerson) list2.getAdapter().getItem(0)).lastName));
    }
}
