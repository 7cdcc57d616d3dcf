/*
 * Keeps the app's login in one of two places. In account mode it uses Android accounts of one
 * type, with login and host in user data and the password Base64-encoded; in prefs mode
 * (useEncryptedPassword set) it uses SecurePrefs under "loginClean" plus a plain packet. The
 * constructor picks the mode from AppSettings and the "b35" and "b21" prefs and loads cachedLogin,
 * and migrateIfNeeded then moves old data into the chosen form once. saveLogin writes or clears
 * the login in the active mode, while enableSync records the current account name under "s20" and
 * schedules periodic sync. getLoginName and getCurrentCity read cachedLogin, which reloadLogin and
 * saveLogin refresh.
 */
package app.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import app.core.SecurePrefs;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AccountStore {
    private final String accountType;
    private final String syncAuthority;
    private final AccountManager accountManager;
    /**
     * Last loaded or saved login; null means no login, which getLoginName turns into "" and
     * getCurrentCity into null.
     */
    private Credentials cachedLogin;
    private boolean useEncryptedPassword;

    public AccountStore(Context context) {
        this.accountType = context.getString(StringIds.accountType);
        this.syncAuthority = context.getString(StringIds.syncAuthority);
        this.accountManager = AccountManager.get(context);

        // Either safe mode in AppSettings or the "b35" pref selects prefs storage; migrateAccounts
        // sets "b35" when its conversion fails.
        this.useEncryptedPassword =
                AppSettings.getInstance().isCredentialsSafeMode() ||
                        SecurePrefs.getBooleanPref("b35");

        // "b21" overrides both and forces account storage.
        if (SecurePrefs.getBooleanPref("b21")) {
            this.useEncryptedPassword = false;
        }

        // The mode must be settled first, since reloadLogin chooses its source from
        // useEncryptedPassword.
        this.cachedLogin = reloadLogin();
    }

    private void migrateAccounts() {
        // The prefs login is read before the prefs are cleared below, so it can still be matched
        // against an account or turned into one.
        Credentials credentials = loadCleanLogin();
        SecurePrefs.putStringPref("loginClean", "");
        SecurePrefs.getInstance().storePacketPassword(null);

        //transforming account
        try {
            boolean matched = false;
            for (Account account : getAccounts()) {
                // Accounts with user data "s0" equal to "1" already hold a Base64 password; the
                // others hold the raw text, taken as UTF-8 bytes.
                boolean isLegacy = "1".equals(accountManager.getUserData(account, "s0"));

                byte[] p1 = isLegacy ?
                        Base64.decode(
                                accountManager.getPassword(account),
                                Base64.NO_WRAP
                        ) :
                        accountManager.getPassword(account).getBytes(StandardCharsets.UTF_8);

                // Both kinds end up Base64-encoded without line wraps, the format getPasswordBytes
                // decodes.
                String tmp = Base64.encodeToString(p1, Base64.NO_WRAP);
                accountManager.setPassword(account, tmp);

                // Runs after setPassword, so getPasswordBytes reads the new encoding; a match
                // needs the same login, the same password bytes and a refresh token equal to the
                // current host URL.
                if (!matched && credentials != null &&
                        credentials.name.equals(getLogin(account)) &&
                        Arrays.equals(credentials.password, getPasswordBytes(account)) &&
                        getRefreshToken(account).equals(AppSettings.getInstance().getHostUrl())) {

                    //current account is just fine
                    SecurePrefs.putStringPref("s20", account.name);
                    // The first match is kept; accounts after it in the list are still
                    // re-encoded.
                    matched = true;
                }
            }

            //still no match, create another one for migration
            if (!matched && credentials != null) {
                // No existing account matched, so the prefs login becomes a new account, made
                // current through "s20".
                Account account = addAccount(credentials.name, credentials.password, AppSettings.getInstance().getHostUrl());
                SecurePrefs.putStringPref("s20", account.name);
            }
        } catch (Exception e) {
            AppUtils.logError(e);
            AuditEvent.logException(e);

            // Any failure switches this store to prefs mode and sets "b35" so later instances
            // choose it too, unless "b21" is set. Accounts are removed and the prefs login is
            // written back where loadCleanLogin will find it.
            SecurePrefs.putBooleanPref("b35", true);
            this.useEncryptedPassword = true;
            removeAllAccounts();
            if (credentials != null) {
                SecurePrefs.putStringPref("loginClean", credentials.name);
                SecurePrefs.getInstance().storePlainPacket(credentials.password);
            }
        }
    }

    private void removeAllAccounts() {
        // The packet password is copied to the plain packet before removal, keeping it readable in
        // prefs mode.
        SecurePrefs.getInstance().storePlainPacket(SecurePrefs.getInstance().loadPacketPassword());

        try {
            for (Account account : getAccounts()) {
                accountManager.removeAccountExplicitly(account);
            }
        } catch (Exception e) {
            AppUtils.logError(e);
            AuditEvent.logException(e);
        }

        // Cleared even when a removal failed, so no current account is recorded afterward.
        SecurePrefs.putStringPref("s20", "");
    }
    
    /**
     * Both callers pass a host URL as refreshToken; it is stored as user data and also shapes the
     * account name.
     */
    private Account addAccount(String login, byte[] password, String refreshToken) {
        Bundle bundle = new Bundle();
        bundle.putString("key_login", login);
        bundle.putString("key_refresh_token", refreshToken);

        String fixedUrl = refreshToken.toLowerCase(Locale.ROOT).replace("https://", "");
        String name = AppUtils.formatPhoneNumber(App.getContext(), login) + " / " + fixedUrl;
        Account account = new Account(name, accountType);
        // The account password is left empty here and set two lines below to the Base64 of the
        // bytes.
        accountManager.addAccountExplicitly(account, "", bundle);
        accountManager.setAuthToken(account, "full_access", "");
        accountManager.setPassword(account, Base64.encodeToString(password, Base64.NO_WRAP));

        return account;
    }

    private Credentials loadStoredLogin() {
        // The current account is the one whose name is stored under "s20"; a missing account, an
        // empty login or empty password bytes all give null.
        Account account = findAccount(SecurePrefs.getStringPref("s20"));
        if (account == null) {
            return null;
        }

        String tmp = getLogin(account); //login part is stored in user data
        byte[] password = getPasswordBytes(account);

        if (TextUtils.isEmpty(tmp) || AppUtils.isEmptyBytes(password)) {
            return null;
        }

        return Credentials.of(tmp, password);
    }

    private Credentials loadCleanLogin() {
        String tmp = SecurePrefs.getStringPref("loginClean");
        if (TextUtils.isEmpty(tmp)) {
            tmp = null;
        }

        byte[] password = null;
        // A failing load is ignored and treated like a missing password.
        try {
            if (this.useEncryptedPassword) {
                password = SecurePrefs.getInstance().loadPlainPacketPassword();
            } else {
                password = SecurePrefs.getInstance().loadPacketPassword();
            }
        } catch (Exception ignored) {
        }

        if (AppUtils.isEmptyBytes(password)) {
            password = null;
        }

        // Both parts are required; an empty login or password yields null.
        if (!(password == null || tmp == null)) {
            return Credentials.of(tmp, password);
        }

        return null;
    }

    public void migrateIfNeeded() {
        // "b27" marks migration as done, so the work below runs at most once; it is set even when
        // migrateAccounts fell back after an error.
        if (SecurePrefs.getBooleanPref("b27")) {
            return;
        }

        // In prefs mode any accounts are removed outright; otherwise migrateAccounts converts
        // them.
        if (this.useEncryptedPassword)
            removeAllAccounts();
        else
            migrateAccounts();

        SecurePrefs.putBooleanPref("b27", true);
    }

    /**
     * Exact name match; a null name matches nothing and returns null.
     */
    public Account findAccount(String cleanName) {
        for (Account account : getAccounts()) {
            if (account.name.equals(cleanName)) {
                return account;
            }
        }

        return null;
    }

    public String getRefreshToken(Account account) {
        return accountManager.getUserData(account, "key_refresh_token");
    }

    public String getLogin(Account account) {
        return accountManager.getUserData(account, "key_login");
    }

    /**
     * Precondition: the stored password is Base64, as addAccount and migrateAccounts write it.
     */
    public byte[] getPasswordBytes(Account account) {
        return Base64.decode(accountManager.getPassword(account), Base64.NO_WRAP);
    }

    public List<Account> getAccounts() {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        // Returned as a new ArrayList, so callers may change it without affecting the
        // AccountManager.
        return new ArrayList<>(Arrays.asList(accounts));
    }

    public Credentials reloadLogin() {
        // The source follows the mode: the prefs login in prefs mode, otherwise the account named
        // by "s20".
        this.cachedLogin = this.useEncryptedPassword ? loadCleanLogin() : loadStoredLogin();
        return cachedLogin;
    }

    public String getLoginName() {
        return cachedLogin == null ? "" : cachedLogin.name;
    }

    /**
     * The English name of the selected city while a login is stored, else null.
     */
    public String getCurrentCity() {
        return cachedLogin == null ? null : AppSettings.getInstance().getSelectedCity().second;
    }

    public void saveLogin(Credentials credentials, String refreshToken) {
        // The cache is updated before storage, so readers see the new value while the writes below
        // run.
        cachedLogin = credentials;
        if (credentials == null) {
            SecurePrefs.putStringPref("loginClean", "");
            SecurePrefs.getInstance().storePlainPacket(null);

            // In account mode the current account is removed unless "b21" is set, but "s20" is
            // cleared in either case.
            if (!this.useEncryptedPassword) {
                if (!SecurePrefs.getBooleanPref("b21")) {
                    String acc = SecurePrefs.getStringPref("s20");
                    if (!TextUtils.isEmpty(acc)) {
                        Account account = findAccount(acc);
                        if (account != null) {
                            accountManager.removeAccountExplicitly(account);
                        }
                    }
                }

                SecurePrefs.putStringPref("s20", "");
            }

        } else {
            if (this.useEncryptedPassword) {
                SecurePrefs.putStringPref("loginClean", credentials.name);
                SecurePrefs.getInstance().storePlainPacket(credentials.password);
            } else {
                // An empty refresh token falls back to the current host URL.
                String serverUrl = TextUtils.isEmpty(refreshToken) ?
                        AppSettings.getInstance().getHostUrl() : refreshToken;

                Account account = addAccount(credentials.name, credentials.password, serverUrl);
                // enableSync records the new account under "s20", making it the one
                // loadStoredLogin reads.
                enableSync(account);
            }
        }
    }

    public void enableSync(Account account) {
        SecurePrefs.putStringPref("s20", account.name);

        ContentResolver.setIsSyncable(account, syncAuthority, 1);
        ContentResolver.setSyncAutomatically(account, syncAuthority, true);
        // The poll interval is in seconds: 24 * 3600 / 8 = 10800, so sync runs about every three
        // hours.
        ContentResolver.addPeriodicSync(
                account,
                syncAuthority,
                new Bundle(),
                24 * 3600 / 8
        );
    }

    /**
     * A name without " / " makes index 1 throw ArrayIndexOutOfBoundsException; with more than one
     * separator only the first two parts are used.
     */
    public NullSafePair<String, String> splitAccountName(Account account) {
        return NullSafePair.of(
                account.name.split(" / ")[0],
                account.name.split(" / ")[1]
        );
    }
}
