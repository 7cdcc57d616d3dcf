package app.events;

import static app.events.EventsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.data.dto.EventEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;

/**
 * The e-wallet events screen (the drawer's E_WALLET_EVENTS) lists the user's events of this and
 * the last month as the server stand-in's external events call gives them (amounts in minor units).
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalEventsFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    @Test
    public void listsTheWalletsEventsOfTheLastTwoMonths() throws Exception {
        MainScreen screen = EventsTestSupport.openAfterPayingOneFare();
        ExternalEventsFragment fragment = screen.tap(ItemType.E_WALLET_EVENTS, ExternalEventsFragment.class);
        ListView list = fragment.requireView().findViewById(R.id.f_trips_list);
        settle(() -> list.getCount() == 2);

        assertEquals(2, list.getCount());
        EventEntry paid = (EventEntry) list.getAdapter().getItem(0);
        assertTrue(paid.isDebit());
        assertEquals(50.0, paid.getAmount(), 0.001);
    }
}
