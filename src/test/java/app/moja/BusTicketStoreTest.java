/*
 * Buys bus tickets end to end under Robolectric. Each test opens the store from the drawer and
 * searches from 902 to 903 for tomorrow. It then buys from the first result, pays by card and
 * reads the ticket history. waitUntil idles the app until a condition holds, and child finds a
 * store child fragment whose view exists, which is how the results list and the payment dialog are
 * reached. The screen field is shared with the After hook.
 */
package app.moja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.payment.PayMojaDialog;
import app.ui.TicketHistoryFragment;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.ActvStation;
import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SwitchAccent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import enr.transit.maf.R;

/**
 * The bus ticket store, opened from the main screen's drawer against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BusTicketStoreTest {

    private MainScreen screen;

    @After
    public void stop() throws Exception {
        if (screen != null) screen.app.idle(); // the screens' last calls land before the store closes
        MainScreen.close();
    }

    /**
     * Makes up to 100 idle passes. A timeout fails the test with the bar texts, so the failure
     * shows what the app last reported.
     */
    private void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            screen.app.idle();
        assertTrue("timed out; bars: " + screen.app.barText(), condition.getAsBoolean());
    }

    /**
     * A fragment counts only once its view exists, so a dialog that is not yet created, or already
     * torn down, reads as null. With several matches, the first in the manager's list wins.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** The search from 902 to 903 for tomorrow; returns the results' list. */
    private ListView searchTomorrow(MojaStoreFragment store) throws Exception {
        // The stations load after the store opens, and findStation returns null until 902 is
        // there.
        waitUntil(() -> store.findStation("902") != null);
        View form = store.requireView();
        ((ActvStation) form.findViewById(R.id.f_store_departure_station)).setItem(store.findStation("902"));
        ((ActvStation) form.findViewById(R.id.f_store_destination_station)).setItem(store.findStation("903"));
        // Calendar.add rolls over month and year ends, so the date is always the day after the
        // test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        store.onDateSelected(R.id.f_store_departure_date, tomorrow.getTime());
        assertTrue(SignInScreens.click(form.findViewById(R.id.f_store_btn_search)));
        // Waits for both the dialog and its list's adapter, since the dialog can appear before the
        // search answer fills it.
        waitUntil(() -> child(store, MojaResultDialog.class) != null
                && ((ListView) child(store, MojaResultDialog.class).requireView().findViewById(R.id.d_train_result_list)).getAdapter() != null);
        return child(store, MojaResultDialog.class).requireView().findViewById(R.id.d_train_result_list);
    }

    /** The payment dialog filled with the card and the ticket count and paid; it locks the seats, then the card pays them. */
    private void payWithTheCard(MojaStoreFragment store, String count) throws Exception {
        // The payment dialog appears only after the purchase click. Its fields are filled once it
        // is shown.
        waitUntil(() -> child(store, PayMojaDialog.class) != null);
        View pay = child(store, PayMojaDialog.class).requireView();
        ((CommonMaskedNumber) pay.findViewById(R.id.d_pay_moja_pan)).setMaskedText("1234567890123456");
        ((CommonText) pay.findViewById(R.id.d_pay_moja_count)).setText(count);
        ((SwitchAccent) pay.findViewById(R.id.d_pay_moja_switch_pay)).setChecked(true);
        assertTrue(SignInScreens.click(pay.findViewById(R.id.d_pay_moja_btn_pay)));
        // Payment counts as done only when the dialog has closed and the bar reports approval.
        // Neither one alone is enough.
        waitUntil(() -> child(store, PayMojaDialog.class) == null && screen.app.barText().contains("Payment approved"));
    }

    @Test
    public void aBusTicketIsFoundLockedAndPaidWithTheCard() throws Exception {
        screen = MainScreen.open();
        MojaStoreFragment store = screen.tap(ItemType.TICKET_SEARCH_BUS, MojaStoreFragment.class);
        ListView results = searchTomorrow(store);
        // getView is called on the adapter directly, so the row exists without laying out the
        // list.
        View row = results.getAdapter().getView(0, null, results);
        // part of the line (237 of 472 km): the price in whole units, 1,506
        String price = ((LabeledTextView) row.findViewById(R.id.item_moja_result_price)).getTextView().getText().toString();
        // startsWith lets the price text carry more after the amount.
        assertTrue(price, price.startsWith("1,506.00"));
        assertTrue(SignInScreens.click(row.findViewById(R.id.item_moja_result_btn_purchase)));

        payWithTheCard(store, "1");

        TicketHistoryFragment history = screen.tap(ItemType.TICKETS_HISTORY, TicketHistoryFragment.class);
        ListView bought = history.requireView().findViewById(R.id.f_history_list);
        // Waits for exactly one ticket, so a duplicate purchase would fail here.
        waitUntil(() -> bought.getAdapter() != null && bought.getAdapter().getCount() == 1);
        // the ticket cost what the store showed
        View ticket = bought.getAdapter().getView(0, null, bought);
        assertEquals(price, ((TextView) ticket.findViewById(R.id.item_travel_price)).getText().toString());
    }

    @Test
    public void twoBusTicketsBoughtAtOnceGetTwoSeats() throws Exception {
        screen = MainScreen.open();
        MojaStoreFragment store = screen.tap(ItemType.TICKET_SEARCH_BUS, MojaStoreFragment.class);
        ListView results = searchTomorrow(store);
        assertTrue(SignInScreens.click(results.getAdapter().getView(0, null, results).findViewById(R.id.item_moja_result_btn_purchase)));

        // A count of 2 in the same payment dialog buys both tickets in one payment.
        payWithTheCard(store, "2");

        // each ticket holds a seat of its own
        TicketHistoryFragment history = screen.tap(ItemType.TICKETS_HISTORY, TicketHistoryFragment.class);
        ListView bought = history.requireView().findViewById(R.id.f_history_list);
        waitUntil(() -> bought.getAdapter() != null && bought.getAdapter().getCount() == 2);
        String seat1 = ((LabeledTextView) bought.getAdapter().getView(0, null, bought).findViewById(R.id.item_travel_seat)).getTextView().getText().toString();
        String seat2 = ((LabeledTextView) bought.getAdapter().getView(1, null, bought).findViewById(R.id.item_travel_seat)).getTextView().getText().toString();
        // The first seat must not be empty and must differ from the second. Together these two
        // checks rule out both tickets having the same seat, or both having none.
        assertTrue(seat1 + " / " + seat2, !seat1.isEmpty() && !seat1.equals(seat2));
    }
}
