package app.events;

import static app.events.EventsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garratro.billet.commonlib.data.dto.EventEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;
import stubs.server.OperatorServer;

/**
 * The e-wallet events screen lists the user's events of this and the last month as the server
 * stand-in's external events call gives them (amounts in minor units).
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalEventsFragmentTest {

    @After
    public void stopServer() {
        OperatorServer.stop();
    }

    @Test
    public void listsTheWalletsEventsOfTheLastTwoMonths() throws Exception {
        EventsTestSupport.signInAndPayOneFare();
        ExternalEventsFragment fragment = ExternalEventsFragment.newInstance();
        MainViewHost host = MainViewHost.open(fragment);
        settle(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.f_trips_list)).getCount() == 2);

        ListView list = fragment.requireView().findViewById(R.id.f_trips_list);
        assertEquals(2, list.getCount());
        EventEntry paid = (EventEntry) list.getAdapter().getItem(0);
        assertTrue(paid.isDebit());
        assertEquals(50.0, paid.getAmount(), 0.001);
        assertTrue(host.errors.isEmpty());
    }
}
