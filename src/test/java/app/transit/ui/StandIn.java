package app.transit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.core.SecurePrefs;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.OperatorServer;

/**
 * The server stand-in for the screens' tests: started, set as the app's host, and signed in with
 * the seeded user.
 */
public final class StandIn {

    private StandIn() {
    }

    public static void signIn() throws Exception {
        AppStatics.reset();
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, OperatorServer.start());
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<AuthApi.AuthResult> result = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword("254700000001", "1234".getBytes(StandardCharsets.UTF_8), r -> {
            result.set(r);
            done.countDown();
        });
        waitFor(() -> done.getCount() == 0);
        assertNull(result.get().error);
        App.setAccessToken(result.get().accessToken);
    }

    public static void stop() {
        OperatorServer.stop();
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            TimeUnit.MILLISECONDS.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("no answer; host calls: " + (ScreenHost.last == null ? null : ScreenHost.last.calls), true, condition.getAsBoolean());
    }
}
