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

    private void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            screen.app.idle();
        assertTrue("timed out; bars: " + screen.app.barText(), condition.getAsBoolean());
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    @Test
    public void aBusTicketIsFoundLockedAndPaidWithTheCard() throws Exception {
        screen = MainScreen.open();
        MojaStoreFragment store = screen.tap(ItemType.TICKET_SEARCH_BUS, MojaStoreFragment.class);
        waitUntil(() -> store.findStation("902") != null);

        View form = store.requireView();
        ((ActvStation) form.findViewById(R.id.f_store_departure_station)).setItem(store.findStation("902"));
        ((ActvStation) form.findViewById(R.id.f_store_destination_station)).setItem(store.findStation("903"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        store.onDateSelected(R.id.f_store_departure_date, tomorrow.getTime());
        assertTrue(SignInScreens.click(form.findViewById(R.id.f_store_btn_search)));

        waitUntil(() -> child(store, MojaResultDialog.class) != null
                && ((ListView) child(store, MojaResultDialog.class).requireView().findViewById(R.id.d_train_result_list)).getAdapter() != null);
        ListView results = child(store, MojaResultDialog.class).requireView().findViewById(R.id.d_train_result_list);
        View row = results.getAdapter().getView(0, null, results);
        // part of the line (237 of 472 km): the price in whole units, 1,506
        String price = ((LabeledTextView) row.findViewById(R.id.item_moja_result_price)).getTextView().getText().toString();
        assertTrue(price, price.startsWith("1,506.00"));
        assertTrue(SignInScreens.click(row.findViewById(R.id.item_moja_result_btn_purchase)));

        // the card and the ticket count; the payment locks the seats, then the card pays them
        waitUntil(() -> child(store, PayMojaDialog.class) != null);
        View pay = child(store, PayMojaDialog.class).requireView();
        ((CommonMaskedNumber) pay.findViewById(R.id.d_pay_moja_pan)).setMaskedText("1234567890123456");
        ((CommonText) pay.findViewById(R.id.d_pay_moja_count)).setText("1");
        ((SwitchAccent) pay.findViewById(R.id.d_pay_moja_switch_pay)).setChecked(true);
        assertTrue(SignInScreens.click(pay.findViewById(R.id.d_pay_moja_btn_pay)));
        waitUntil(() -> child(store, PayMojaDialog.class) == null && screen.app.barText().contains("Payment approved"));

        TicketHistoryFragment history = screen.tap(ItemType.TICKETS_HISTORY, TicketHistoryFragment.class);
        ListView bought = history.requireView().findViewById(R.id.f_history_list);
        waitUntil(() -> bought.getAdapter() != null && bought.getAdapter().getCount() == 1);
        // the ticket cost what the store showed
        View ticket = bought.getAdapter().getView(0, null, bought);
        assertEquals(price, ((TextView) ticket.findViewById(R.id.item_travel_price)).getText().toString());
    }
}
