package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.SecurePrefs;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.OperatorServer;

/**
 * Signs the seeded user in to the server stand-in through the app's own calls, and pays one fare
 * at the seeded terminal, so that the user has a paid trip (DEBIT) beside the seeded unpaid one
 * (an OPEN AUTHORIZATION of the card with a debt).
 */
final class EventsTestSupport {

    static final String USER = "254700000001";

    private EventsTestSupport() {
    }

    /** Runs the main looper (its clock too) until the condition holds. */
    static void settle(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void signInAndPayOneFare() throws Exception {
        AppStatics.reset();
        AppSettings.getInstance().selectCity("KE", null); // the user's country, as chosen at the start
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, OperatorServer.start());
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();

        AtomicReference<AuthApi.AuthResult> login = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword(USER, "1234".getBytes(StandardCharsets.UTF_8), login::set);
        settle(() -> login.get() != null);
        assertNull(login.get().error);
        App.setAccessToken(login.get().accessToken);

        AtomicReference<List<AccountRaw>> accounts = new AtomicReference<>();
        TransportApiClient.getInstance().getAccounts((list, e) -> accounts.set(list));
        settle(() -> accounts.get() != null);
        long accountId = Long.parseLong(String.valueOf(accounts.get().get(0).id));

        AtomicReference<Object> paid = new AtomicReference<>();
        TransportApiClient.getInstance().payQrDevice(accountId, 401, "T601", (events, e) -> paid.set(e == null ? events : e));
        settle(() -> paid.get() != null);
        assertEquals("ListEventRaw", paid.get().getClass().getSimpleName());
    }
}
