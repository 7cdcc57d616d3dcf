/*
 * Signs in through Android's AccountManager and the sync service. A login saved through
 * AccountStore appears as one account of the app's account type, and no Account rows exist yet.
 * The test then binds SyncAdapterService and starts a sync on that account. It waits until three
 * "background load: " audit lines are stored, then checks the cards, the account balance and the
 * ticket load the sync wrote into the box store.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.accounts.AccountStore;
import app.query.NfcTagQueries;
import app.util.Credentials;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import enr.transit.maf.R;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.transport.SyncAdapterService;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.OperatorServer;
import com.garratro.billet.commonlib.SignInScreens;

/**
 * The signed-in login is an account in Android's AccountManager, and a sync started through the
 * sync service signs in with its stored credentials and stores the cards and accounts the server
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    @Before
    public void fresh() {
        AppStatics.reset();
    }

    /**
     * Stops OperatorServer and clears the token and the client. The store is closed before its
     * files are deleted, so the next test opens an empty store.
     */
    @After
    public void close() {
        OperatorServer.stop();
        // the next test's app starts signed out, with a client made for its own server
        App.setAccessToken(null);
        TransportApiClient.getInstance().resetInstance();
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    /**
     * Counts stored AuditEvent rows whose text begins with "background load: ". The wait loop
     * below polls this until it reaches 3.
     */
    private static long synced() {
        return App.getBoxStore().boxFor(AuditEvent.class).getAll().stream()
                .filter(e -> e.text != null && e.text.startsWith("background load: ")).count();
    }

    @Test
    public void syncSignsInAndStoresCardsAndAccounts() throws Exception {
        SignInScreens.pointAtServer(OperatorServer.start());
        // The client is rebuilt if it exists, so it uses the address set on the line above rather
        // than the previous test's server.
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
        App.setAccessToken(null);
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The login and its password bytes are saved through AccountStore. The lines below show
        // this adds one account of the app's account type.
        new AccountStore(context).saveLogin(new Credentials("254700000001", "1234".getBytes(StandardCharsets.UTF_8)), null);

        Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        // No Account rows exist before the sync, so the balance checked at the end must come from
        // the sync.
        assertEquals(0, App.getBoxStore().boxFor(com.garratro.billet.commonlib.data.dto.Account.class).count());

        // The service is created directly and its binder taken from onBind, so startSync can be
        // called on it like a system client would.
        IBinder binder = Robolectric.buildService(SyncAdapterService.class).create().get().onBind(new Intent());
        // the system's sync manager starts it
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        // Starts the sync with a null sync context, the app's sync authority, the account saved
        // above and an empty Bundle.
        ISyncAdapter.Stub.asInterface(binder).startSync(null, context.getString(R.string.sync_authority), accounts[0], new Bundle());

        // each of the three loads ends with an audit line
        for (int i = 0; i < 200 && synced() < 3; i++) {
            // Up to 200 rounds of running the main looper and sleeping 50 ms, about 10 s, before
            // the asserts run on whatever was stored.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(NfcTagQueries.getAllTags().isEmpty());
        // 5000.0 is the balance of the first stored Account, as OperatorServer gives it.
        assertEquals(5000.0, App.getBoxStore().boxFor(com.garratro.billet.commonlib.data.dto.Account.class).getAll().get(0).getBalance(), 0.001);
        assertTrue(App.getBoxStore().boxFor(AuditEvent.class).getAll().stream()
                .anyMatch(e -> "background load: tickets processed".equals(e.text)));
    }
}
