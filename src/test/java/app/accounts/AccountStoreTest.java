package app.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.Credentials;

/** AccountStore adds Android accounts for logins and switches the current one. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Before
    public void freshStatics() {
        AppStatics.reset();
    }

    @After
    public void close() {
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void addsAndSwitchesAccounts() {
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        assertNull(store.reloadLogin());

        byte[] first = "pass-1".getBytes(StandardCharsets.UTF_8);
        store.saveLogin(Credentials.of("alice@example.org", first), "https://one.example");
        store.saveLogin(Credentials.of("bob@example.org", "pass-2".getBytes(StandardCharsets.UTF_8)), "https://two.example");

        assertEquals(2, store.getAccounts().size());
        assertEquals("bob@example.org", store.reloadLogin().name);

        Account alice = store.findAccount("alice@example.org / one.example");
        store.enableSync(alice);
        Credentials current = store.reloadLogin();
        assertEquals("alice@example.org", current.name);
        assertArrayEquals(first, current.password);
        assertEquals("https://one.example", store.getRefreshToken(alice));

        // logout drops the current account
        store.saveLogin(null, null);
        assertEquals(1, store.getAccounts().size());
        assertNull(store.reloadLogin());
    }
}
