package app.events;

import static org.junit.Assert.assertEquals;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app opened from its launcher to the main screen (signed in as the seeded user), after the
 * user has paid one fare at the seeded terminal, so that the user has a paid trip (DEBIT) beside
 * the seeded unpaid one (an OPEN AUTHORIZATION of the card with a debt).
 */
final class EventsTestSupport {

    private EventsTestSupport() {
    }

    /** Runs the main looper (its clock too, and the server's answers) until the condition holds. */
    static void settle(BooleanSupplier done) {
        try {
            for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static MainScreen openAfterPayingOneFare() throws Exception {
        MainScreen screen = MainScreen.open();
        AtomicReference<List<AccountRaw>> accounts = new AtomicReference<>();
        TransportApiClient.getInstance().getAccounts((list, e) -> accounts.set(list));
        settle(() -> accounts.get() != null);
        long accountId = Long.parseLong(String.valueOf(accounts.get().get(0).id));

        AtomicReference<Object> paid = new AtomicReference<>();
        TransportApiClient.getInstance().payQrDevice(accountId, 401, "T601", (events, e) -> paid.set(e == null ? events : e));
        settle(() -> paid.get() != null);
        assertEquals("ListEventRaw", paid.get().getClass().getSimpleName());
        return screen;
    }
}
