/*
 * Runs AccountStore against Robolectric's account manager and the app's statics. The statics are
 * reset before each test, and the object box is closed and its files deleted after it, so no test
 * sees another's accounts or preferences. One test adds two logins, switches between them and logs
 * out. Two others seed an older version's login in preferences plus accounts, then check what
 * migrateIfNeeded leaves as the current login.
 */
package app.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.SecurePrefs;
import app.util.Credentials;

import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

/** AccountStore adds Android accounts for logins and switches the current one. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Before
    public void freshStatics() {
        // Starts each test with empty shared state, so the first reloadLogin finds nothing.
        AppStatics.reset();
    }

    @After
    public void close() {
        // deleteAllFiles needs the store closed first, so the order of these two calls matters.
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void addsAndSwitchesAccounts() {
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        // With no account added yet, reloadLogin returns null rather than an empty login.
        assertNull(store.reloadLogin());

        byte[] first = "pass-1".getBytes(StandardCharsets.UTF_8);
        store.saveLogin(Credentials.of("alice@example.org", first), "https://one.example");
        store.saveLogin(Credentials.of("bob@example.org", "pass-2".getBytes(StandardCharsets.UTF_8)), "https://two.example");

        assertEquals(2, store.getAccounts().size());
        // The login saved last becomes the current one.
        assertEquals("bob@example.org", store.reloadLogin().name);

        Account alice = store.findAccount("alice@example.org / one.example");
        // enableSync makes this account current, so reloadLogin then returns its name and exact
        // password bytes, and the URL saved with it comes back as its refresh token.
        store.enableSync(alice);
        Credentials current = store.reloadLogin();
        assertEquals("alice@example.org", current.name);
        assertArrayEquals(first, current.password);
        assertEquals("https://one.example", store.getRefreshToken(alice));

        // logout drops the current account
        store.saveLogin(null, null);
        // Saving a null login removes only the current account, leaving one of the two and no
        // current login.
        assertEquals(1, store.getAccounts().size());
        assertNull(store.reloadLogin());
    }

    @Test
    public void aFailedMigrationKeepsTheLogin() {
        // the login of an older version, and an account whose password can't be read
        byte[] password = "pass-1".getBytes(StandardCharsets.UTF_8);
        // Seeds the older version's login: the name goes in the "loginClean" preference and the
        // password in the packet password store.
        SecurePrefs.putStringPref("loginClean", "alice@example.org");
        SecurePrefs.getInstance().storePacketPassword(password);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        String type = RuntimeEnvironment.getApplication().getString(StringIds.accountType);
        // An account of the app's type with a null password, so migration finds no password to
        // read for it.
        manager.addAccountExplicitly(new Account("old / one.example", type), null, new Bundle());

        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        // Migration runs on the seeded data and must not throw.
        store.migrateIfNeeded();

        // Even with the unreadable account present, the preference login comes back with its name
        // and bytes intact.
        Credentials login = store.reloadLogin();
        assertEquals("alice@example.org", login.name);
        assertArrayEquals(password, login.password);
    }

    @Test
    public void migrationReencodesTheAccountsAfterTheCurrentOne() {
        // an older version's accounts hold their passwords as text; the first is the current login
        byte[] password = "pass-1".getBytes(StandardCharsets.UTF_8);
        SecurePrefs.putStringPref("loginClean", "alice@example.org");
        SecurePrefs.getInstance().storePacketPassword(password);
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        String type = RuntimeEnvironment.getApplication().getString(StringIds.accountType);
        Bundle alice = new Bundle();
        alice.putString("key_login", "alice@example.org");
        alice.putString("key_refresh_token", AppSettings.getInstance().getHostUrl());
        // Older accounts hold the password as the account manager's text password, with the login
        // under "key_login" and the host URL under "key_refresh_token".
        manager.addAccountExplicitly(new Account("alice", type), "pass-1", alice);
        Bundle bob = new Bundle();
        bob.putString("key_login", "bob@example.org");
        bob.putString("key_refresh_token", AppSettings.getInstance().getHostUrl());
        manager.addAccountExplicitly(new Account("bob", type), "pass-2", bob);

        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        store.migrateIfNeeded();

        assertEquals("alice@example.org", store.reloadLogin().name);
        // The second account's password now reads as the UTF-8 bytes of its old text, so migration
        // converted accounts after the current one as well.
        assertArrayEquals("pass-2".getBytes(StandardCharsets.UTF_8), store.getPasswordBytes(store.findAccount("bob")));
    }
}
