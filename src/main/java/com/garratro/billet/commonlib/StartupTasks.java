/*
 * Holds static startup and session helpers that BaseActivity calls. They cover logging out and
 * wiping stored state, first-run setup, picking the main screen, posting subtitle changes to the
 * main thread, choosing numeric or alphanumeric number input, choosing a locale and updating the
 * security provider. The helpers share state through SecurePrefs keys and through the activity's
 * accountManager and contentLayout fields. logOut dereferences accountManager without a check, and
 * runFirstRunSetup creates that field when it is null. Flags in SecurePrefs make the event
 * sort-date backfill and the NFC probe run once.
 */
package com.garratro.billet.commonlib;

import app.accounts.AccountStore;
import fingerprint.SelectionStore;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.LocaleFormats;
import app.util.StringPair;
import app.core.SecurePrefs;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;
import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettings;

import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.google.android.gms.security.ProviderInstaller;

import java.util.List;
import java.util.Locale;

/**
 * Startup and session helpers for {@link BaseActivity}.
 */
public class StartupTasks {

    /**
     * Log out from the application and reset credentials and stored state.
     */
    static void logOut(BaseActivity activity) {
        AuthApi service = AuthApi.createDefault();
        // Must run before the token is cleared at the end of this method, since the request uses
        // the current token.
        service.logout(App.getAccessToken());

        SecurePrefs.putBooleanPref("licenseAccepted", false);
        SecurePrefs.putStringPref("tagBlockNotifyIds", "");
        SecurePrefs.putStringPref("s15", "");
        SecurePrefs.putStringPref("s41", "");
        SecurePrefs.putBooleanPref("b33", false);

        UserProfile.storePhoto(App.getContext(), null);
        // Assumes accountManager has already been created, for example by runFirstRunSetup.
        activity.accountManager.saveLogin(null, null);
        AppSettings.clearSelection();
        App.getBoxStore().removeAllObjects();
        SelectionStore.clear();
        SecurePrefs.putStringPref("s26", "");
        App.setAccessToken(null);
    }

    /**
     * Stores the screen size, prepares the account store and runs the one-time event sort
     * migration and NFC support test.
     */
    static void runFirstRunSetup(BaseActivity activity) {
        Rect rect = AppUtils.getScreenRect(activity);
        // Stores the screen rect's right and bottom edges under i28 and i29.
        SecurePrefs.putIntPref("i28", rect.right);
        SecurePrefs.putIntPref("i29", rect.bottom);
        AuditEvent.clearEvents(false);

        if (activity.accountManager == null) {
            activity.accountManager = new AccountStore(activity);
        }
        // Runs on every call, after the account store is guaranteed to exist.
        activity.accountManager.migrateIfNeeded();

        // Backfills each event's sort date from its latestDate and writes the whole list back in
        // one put. The flag is set only after the put, so a failure here leaves it false and the
        // backfill runs again next time.
        if (!SecurePrefs.getBooleanPref("ssEventsSortSet")) {
            List events = App.getBoxStore().boxFor(EventEntry.class).getAll();
            for (EventEntry event : (List<EventEntry>) events) {
                event.setSortDate(event.latestDate());
            }
            App.getBoxStore().boxFor(EventEntry.class).put(events);

            SecurePrefs.putBooleanPref("ssEventsSortSet", true);
        }

        // s6 is set after the probe whatever its outcome, so a failed or unknown result is never
        // retried.
        if (!SecurePrefs.getBooleanPref("s6")) {
            AuditEvent.log("nfc", "NFC support test: start");
            try {
                NfcSettings ns = NfcSettingsFactory.getInstance(activity);
                int state = ns.checkNfcState();
                // s7 records support level: 2 full, 1 partial (HCE not supported), 0 none. Unknown
                // codes are treated as 0, and only full support enables the service.
                switch (state) {
                    case NfcSettings.NFC_STATE_NO_NFC_SUPPORTED:
                        AuditEvent.log("nfc", "NFC support test: no adapter INIT_FAILED_NFC_NOT_SUPPORTED");
                        SecurePrefs.putIntPref("s7", 0);
                        ns.disableService();
                        break;
                    case NfcSettings.NFC_STATE_NFC_HCE_NOT_SUPPORTED:
                        AuditEvent.log("nfc", "NFC support test: partial support INIT_FAILED_HCE_NOT_SUPPORTED");
                        SecurePrefs.putIntPref("s7", 1);
                        ns.disableService();
                        break;
                    case NfcSettings.NFC_STATE_ENABLED:
                        AuditEvent.log("nfc", "NFC support test: full support");
                        SecurePrefs.putIntPref("s7", 2);
                        ns.enableService();
                        break;
                    default:
                        AuditEvent.log("nfc", "NFC support test: unknown code " +
                                state + ", assume no support");
                        SecurePrefs.putIntPref("s7", 0);
                        ns.disableService();
                        break;
                }
                // Reached after every recognised or unknown state code, leaving the NFC component
                // with work disallowed.
                ns.setAllowWork(false);
            } catch (Exception ex) {
                AuditEvent.logException(ex);
                AppUtils.logError(ex);
                AuditEvent.log("nfc", "NFC support test: failed with exception, assume no support");
                SecurePrefs.putIntPref("s7", 0);
                try {
                    NfcSettings ns = NfcSettingsFactory.getInstance(activity);
                    ns.disableService();
                } catch (Exception ignored) {}
            }
            SecurePrefs.putBooleanPref("s6", true); // прошли один раз и ладно
            AuditEvent.log("nfc", "NFC support test: finish");
        }

    }

    /**
     * Show main screen.
     */
    static void showMainScreen(BaseActivity activity, Credentials blockedCreds, StringPair operatorInfo) {
        AppUtils.runOnMainThread(() -> openMainScreen(activity, blockedCreds, operatorInfo));
    }

    private static void openMainScreen(BaseActivity activity, Credentials blockedCreds, StringPair operatorInfo) {
        // When skipping the PIN is allowed the credentials switch screen opens, otherwise the PIN
        // screen with false as its first argument; true is passed on to replaceCurrentFragment.
        activity.replaceCurrentFragment(
                AppSettings.getInstance().isSkipPinAllowed()
                        ? CredentialsSwitchFragment.newInstance(blockedCreds, operatorInfo)
                        : PinFragment.newInstance(false, blockedCreds, operatorInfo), true);
    }

    /**
     * Shows or hides the subtitle.
     *
     * @param subTitle the subtitle text to show, if any
     * @param activity the activity to show the subtitle on
     */
    private static void setSubtitle(String subTitle, BaseActivity activity) {
        final LinearLayout contentLayout = activity.contentLayout;
        // A null text hides the whole content layout (INVISIBLE keeps its space). Non-null text is
        // set when the subtitle view exists, and the layout is shown even if that view is missing.
        if (subTitle != null) {
            final TextView subTitleView = contentLayout.findViewById(ResourceIds.resIdSubtitle);
            if (subTitleView != null) {
                subTitleView.setText(subTitle);
            }

            AppUtils.animateVisibility(contentLayout, View.VISIBLE);
        } else {
            AppUtils.animateVisibility(contentLayout, View.INVISIBLE);
        }
    }

    /**
     * Sets the alphanumeric number input preference according to the login type.
     */
    static void updateNumberUseAlpha() {
        // Login type 1 always sets "1" and type 0 always sets "0". Types 2 and 3 write only when
        // the preference is empty, giving "0" and "1" respectively. Any other type leaves it
        // unchanged.
        switch (AppSettings.getInstance().getLoginType()) {
            case 1:
                SecurePrefs.putStringPref("numberUseAlpha", "1");
                return;
            case 2:
                if (!"".equals(SecurePrefs.getStringPref("numberUseAlpha"))) {
                    return;
                }
                // falls through
            case 0:
                SecurePrefs.putStringPref("numberUseAlpha", "0");
                return;
            case 3:
                if (!"".equals(SecurePrefs.getStringPref("numberUseAlpha"))) {
                    return;
                }
                SecurePrefs.putStringPref("numberUseAlpha", "1");
                return;
            default:
                return;
        }
    }

    /**
     * Tries to get the locale matching current country config first, then current user's preferred
     * languages. If none of them matches, the first available locale is assigned.
     *
     * @param activity the activity to set locale on
     */
    static void applyLocale(BaseActivity activity) {
        // A locale is chosen only when none is stored: country default first, then preferred
        // languages, then the first label. An empty label array would throw at locales[0]. The
        // override configuration is applied on every call.
        if (TextUtils.isEmpty(SecurePrefs.getStringPref("locale"))) {
            final String[] locales = LocaleFormats.getPrimaryLabels();
            if (!matchCountryLocale(locales) && !matchLanguageLocale(locales)) {
                SecurePrefs.putStringPref("locale", locales[0]);
            }
        }

        Configuration config = new Configuration();
        config.setLocale(new Locale(SecurePrefs.getStringPref("locale")));
        activity.applyOverrideConfiguration(config);
    }

    static void updateSecurityProvider() {
        try {
            // Only the two Play Services exceptions are caught and logged, so startup continues
            // without the update; anything else propagates.
            ProviderInstaller.installIfNeeded(App.getContext());
        } catch (GooglePlayServicesRepairableException e) {
            AppUtils.logError(e);
            AppUtils.logDebug("Provider update failed");
        } catch (GooglePlayServicesNotAvailableException e) {
            AppUtils.logError(e);
            AppUtils.logDebug("Provider update failed");
        }
    }

    static void setSubtitleAsync(BaseActivity activity, String text) {
        // Checked on the calling thread, so the subtitle change is skipped if the layout does not
        // exist yet.
        if (activity.contentLayout == null) {
            return;
        }
        AppUtils.runOnMainThread(() -> setSubtitle(text, activity));
    }

    private static boolean matchCountryLocale(String[] locales) {
        // Try to set user's locale equal to country locale
        for (String locale : locales) {
            // Case-insensitive comparison; the first matching label is stored.
            if (locale.equalsIgnoreCase(AppSettings.getInstance().getDefaultLanguage())) {
                SecurePrefs.putStringPref("locale", locale);
                return true;
            }
        }
        return false;
    }

    private static boolean matchLanguageLocale(String[] locales) {
        // Try to set user locale equal to a preferred language
        for (String userLang : LocaleFormats.getPreferredLanguages()) {
            for (String locale : locales) {
                // Case-sensitive exact match. The outer loop follows the user's preference order,
                // so an earlier preferred language beats an earlier label.
                if (userLang.equals(locale)) {
                    SecurePrefs.putStringPref("locale", locale);
                    return true;
                }
            }
        }
        return false;
    }
}
