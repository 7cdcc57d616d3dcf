package app.seats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.ui.ActiveTicketsFragment;
import app.ui.PaymentWebDialog;
import app.ui.ReviewTicketsDialog;
import app.ui.TicketHistoryFragment;

import com.garratro.billet.clientv2.DialogPassengers;
import com.garratro.billet.clientv2.ProfileListFragment;

import com.garratro.billet.clientv2.control.ActvStation;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.data.dtotrain.Station;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.OperatorServer;

/**
 * The train-ticket screens against the server stand-in, hosted as the main screen hosts them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainTicketsTest {

    private ActivityController<AppCompatActivity> controller;
    private MainViewHost host;

    @Before
    public void signIn() throws Exception {
        AppStatics.reset();
        AppSettings.getInstance().selectCity("KE", null); // the country chosen at the app's start
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, OperatorServer.start());
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<AuthApi.AuthResult> login = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword("254700000001", "1234".getBytes(StandardCharsets.UTF_8), r -> {
            login.set(r);
            done.countDown();
        });
        waitUntil(() -> done.getCount() == 0);
        assertNull(login.get().error);
        App.setAccessToken(login.get().accessToken);
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = new MainViewHost();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
    }

    @After
    public void stop() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        OperatorServer.stop();
        // the next test class starts from a fresh country choice and client
        AppStatics.reset();
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil(condition, null);
    }

    static void waitUntil(BooleanSupplier condition, MainViewHost host) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(host == null ? "timed out" : "timed out; shown: " + host.pages + " " + host.texts, condition.getAsBoolean());
    }

    static TrainPerson savedPerson() throws InterruptedException {
        TrainPerson person = new TrainPerson();
        person.firstName = "Amani";
        person.lastName = "Otieno";
        AtomicReference<TrainPerson> saved = new AtomicReference<>();
        TransportApiClient.getInstance().addTrainPerson(person, (p, e) -> saved.set(p));
        waitUntil(() -> saved.get() != null);
        return saved.get();
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The search screen with its reference data loaded and the form released. */
    private TrainSearchFragment searchScreen() throws InterruptedException {
        TrainSearchFragment screen = TrainSearchFragment.newInstance();
        host.show(screen);
        waitUntil(() -> screen.findStation("901") != null && ((ListView) screen.requireView().findViewById(R.id.f_store_list)).getAdapter() != null);
        return screen;
    }

    private static void search(TrainSearchFragment screen, String fromId, String toId) {
        View root = screen.requireView();
        ((ActvStation) root.findViewById(R.id.f_store_departure_station)).setItem(screen.findStation(fromId));
        ((ActvStation) root.findViewById(R.id.f_store_destination_station)).setItem(screen.findStation(toId));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        screen.onDateSelected(R.id.f_store_departure_date, tomorrow.getTime());
        tap(root.findViewById(R.id.f_store_btn_search));
    }

    /** A tap on one of the app's buttons, which take their clicks on the overlay laid over them. */
    static void tap(View button) {
        android.view.ViewGroup group = (android.view.ViewGroup) button;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).hasOnClickListeners()) {
                assertTrue(group.getChildAt(i).performClick());
                return;
            }
        }
        assertTrue(button.performClick());
    }

    @Test
    public void searchFindsTheDaysTrainsOrSaysThereAreNone() throws Exception {
        savedPerson();
        TrainSearchFragment screen = searchScreen();

        search(screen, "901", "903");
        waitUntil(() -> child(screen, TrainFilterDialog.class) != null, host);
        TrainFilterDialog found = child(screen, TrainFilterDialog.class);
        assertEquals(1, ((ListView) found.requireView().findViewById(R.id.d_train_result_list)).getAdapter().getCount());
        found.dismiss();
        ShadowLooper.idleMainLooper();

        search(screen, "903", "901");
        waitUntil(() -> host.pages.contains(R.string.msg_no_trains_found), host);
    }

    @Test
    public void aChosenTrainIsBookedPaidAndListedAsActive() throws Exception {
        savedPerson();
        TrainSearchFragment screen = searchScreen();
        search(screen, "901", "903");
        waitUntil(() -> child(screen, TrainFilterDialog.class) != null, host);
        ListView trains = child(screen, TrainFilterDialog.class).requireView().findViewById(R.id.d_train_result_list);
        child(screen, TrainFilterDialog.class).onTrainChosen((com.garratro.billet.commonlib.data.dtotrain.TrainTrip) trains.getAdapter().getItem(0));

        // passengers: the stored one is picked, seats are given automatically
        waitUntil(() -> child(screen, DialogPassengers.class) != null, host);
        ListView persons = child(screen, DialogPassengers.class).requireView().findViewById(R.id.d_passengers_list);
        persons.getAdapter().getView(0, null, persons).performClick();
        tap(child(screen, DialogPassengers.class).requireView().findViewById(R.id.d_passengers_btn_continue_auto));
        waitUntil(() -> child(screen, AutoSeatDialog.class) != null
                && ((ListView) child(screen, AutoSeatDialog.class).requireView().findViewById(R.id.d_seats_list)).getAdapter() != null, host);
        tap(child(screen, AutoSeatDialog.class).requireView().findViewById(R.id.d_seats_btn_continue));

        // the locked tickets are reviewed, the terms accepted and the purchase confirmed
        waitUntil(() -> child(screen, ReviewTicketsDialog.class) != null, host);
        View review = child(screen, ReviewTicketsDialog.class).requireView();
        ((CheckBox) review.findViewById(R.id.d_review_tickets_cb_agree)).setChecked(true);
        tap(review.findViewById(R.id.d_review_tickets_btn_purchase));

        // the 3-D Secure page opens; the issuer passes it, and the page's success confirms the tickets
        waitUntil(() -> child(screen, PaymentWebDialog.class) != null, host);
        String issuerPage = null;
        Bundle args = child(screen, PaymentWebDialog.class).requireArguments();
        for (String key : args.keySet()) {
            if (args.get(key) instanceof String && ((String) args.get(key)).contains("/3ds/acs/")) issuerPage = args.getString(key);
        }
        HttpURLConnection pass = (HttpURLConnection) new URL(issuerPage + "/confirm").openConnection();
        pass.setRequestMethod("POST");
        pass.setInstanceFollowRedirects(false);
        assertTrue(pass.getResponseCode() < 400);
        screen.onPaymentConfirmed();
        waitUntil(() -> host.actions.contains(R.string.msg_tickets_purchased), host);

        ActiveTicketsFragment active = ActiveTicketsFragment.newInstance();
        host.show(active);
        ListView tickets = active.requireView().findViewById(R.id.f_history_list);
        waitUntil(() -> tickets.getAdapter() != null && tickets.getAdapter().getCount() == 1, host);

        TicketHistoryFragment history = TicketHistoryFragment.newInstance();
        host.show(history);
        ListView bought = history.requireView().findViewById(R.id.f_history_list);
        waitUntil(() -> bought.getAdapter() != null && bought.getAdapter().getCount() == 1, host);
    }

    @Test
    public void passengerProfilesAreListedFromTheServer() throws Exception {
        savedPerson();
        ProfileListFragment profiles = ProfileListFragment.newInstance();
        host.show(profiles);
        ListView list = profiles.requireView().findViewById(R.id.f_profile_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, host);
        assertEquals("Otieno", ((TrainPerson) list.getAdapter().getItem(0)).lastName);
    }
}
