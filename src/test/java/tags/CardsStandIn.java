package tags;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.SecurePrefs;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.OperatorServer;

/** The card tests' common steps: signed in to the server stand-in, its accounts and cards kept. */
final class CardsStandIn {

    private CardsStandIn() {
    }

    static void signIn() throws Exception {
        AppStatics.reset();
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, OperatorServer.start());
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
        AtomicReference<AuthApi.AuthResult> login = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword("254700000001", "1234".getBytes(StandardCharsets.UTF_8), login::set);
        waitFor(() -> login.get() != null);
        assertNull(login.get().error);
        App.setAccessToken(login.get().accessToken);
    }

    /** What the card screens keep before they open a dialog: the accounts and the cards. */
    static List<NfcTag> loadAccountsAndCards() {
        AtomicReference<List<AccountRaw>> accounts = new AtomicReference<>();
        TransportApiClient.getInstance().getAccounts((a, e) -> accounts.set(a));
        AtomicReference<List<TagRaw>> tags = new AtomicReference<>();
        TransportApiClient.getInstance().getTags((t, e) -> tags.set(t));
        waitFor(() -> accounts.get() != null && tags.get() != null);
        App.getBoxStore().boxFor(Account.class).removeAll();
        App.getBoxStore().boxFor(Account.class).put(Account.fromRawList(accounts.get()));
        List<NfcTag> known = new ArrayList<>();
        for (TagRaw raw : tags.get()) known.add(NfcTag.fromTagRaw(raw));
        App.getBoxStore().boxFor(NfcTag.class).put(known);
        return known;
    }

    static void stop() {
        OperatorServer.stop();
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
