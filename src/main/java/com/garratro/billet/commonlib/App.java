/*
 * Application subclass that sets up process-wide state at startup and keeps it in static fields:
 * the application context, the ObjectBox store, a Volley request queue and the in-memory access
 * token. It also holds the preference keys used with SecurePrefs across the app. The static
 * getters return useful values only after onCreate has run. onCreate initializes SecurePrefs,
 * applies night mode, opens the database (moving to a new numbered store if opening fails), starts
 * the network queue and initializes AppSettings. Last, it installs handleUncaughtException, which
 * records the error and launches the crash dialog before exiting.
 */
package com.garratro.billet.commonlib;

import com.android.volley.RequestQueue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.BilletObjectBoxModel;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.objectbox.BoxStore;

import java.lang.ref.WeakReference;

import app.core.SecurePrefs;

@Keep
public class App extends Application {

    /**
     * Preference keys. The string value is what is actually stored, so changing a value orphans
     * anything saved under the old key, and every key must stay unique across this list.
     */
    public static final String SETTING_TRANSLITERATE_MAP = "mapTransliterate";
    public static final String SETTING_MAP_LAST_ROUTES_UPDATE = "mapLastRouteUpdate";
    public static final String SETTING_MAP_LAST_CITY_ID = "mapLastCityId";
    public static final String SETTING_LOGIN = "loginClean";
    public static final String SETTING_LOCALE = "locale";
    public static final String SETTING_STARTUP_EVENTS_SORT_SET = "ssEventsSortSet";
    public static final String S_REFRESH_TOKEN = "s26";
    public static final String SETTING_B_IS_EXTENDED_LOGIN = "b21";
    public static final String SETTING_LAST_STOPS_LOAD_TIME = "lastStopsLoadTime";
    public static final String I_SCREEN_WIDTH = "i28";
    public static final String I_SCREEN_HEIGHT = "i29";
    public static final String SETTING_B_LAST_OTP_USER_EXIST = "b22";
    public static final String B_PROLONG_TOKEN_TIMEOUT = "b23";
    public static final String SETTING_PAUSE_MILLIS = "pauseMillis";
    public static final String B_SAFE_MODE_CHECKED = "b27";
    public static final String SETTING_LOCALE_SWITCHING_FLAG = "localeSwitchFlag";
    public static final String SETTING_REGISTRATION_CITY_ID = "regCityId";
    public static final String SETTING_LICENSE_ACCEPTED = "licenseAccepted";
    public static final String SETTING_HINT_DRAWER = "hsDrawer";
    public static final String SETTING_HINT_MAP_BOTTOM_TITLE = "hsMapBottomTitle";
    public static final String SETTING_HINT_MAP_BOTTOM_ZOOM_ICONS = "hsMapZoomIcons";
    public static final String SETTING_HINT_MAP_BOTTOM_LIST = "hsMapBottomRouteList";
    public static final String SETTING_HINT_MAP_BOTTOM_LIST_BUSES = "hsMapBottomBusList";
    public static final String SETTING_HINT_MAP_BOTTOM_LIST_STOPS = "hsMapBottomStopList";
    public static final String SETTING_HINT_TAG_ADD = "hsTagAdd";
    public static final String SETTING_HINT_TAG_ITEM = "hsTagItem";
    public static final String SETTING_HINT_TAG_ACTION = "hsTagAction";
    public static final String SETTING_HINT_TRIP_FILTER = "hsTripFilter";
    public static final String SETTING_HINT_TRIP_ITEM = "hsTripItem";
    public static final String SETTING_HINT_TRIP_ACTION = "hsTripAction";
    public static final String SETTING_HINT_TRIP_GRAPHS = "hsTripGraphs";
    public static final String SETTING_HINT_TRIP_GRAPH_PERIOD = "hsTripGraphsPeriod";
    public static final String SETTING_HINT_TRIP_GRAPH_NEXT = "hsTripGraphsNext";
    public static final String SETTING_HINT_TRIP_GRAPH_DIAGRAM = "hsTripGraphsDiagram";
    public static final String SETTING_HINT_PIN_HELPER = "hsPinHelper";
    public static final String SETTING_HINT_PASSWORD_HELPER = "hsPassword";
    public static final String SETTING_BIO_KEY = "bioPassword";
    public static final String SETTING_AUTO_PASSWORD = "autoPassword";
    public static final String SETTING_CARD_BLOCKED_IDS = "tagBlockNotifyIds";
    public static final String SETTING_CRASH_VALUES = "crashValues";
    public static final String SETTING_ADD_TICKET_MONITOR = "addTicketMonitor";
    public static final String SETTING_CARD_BLOCK_TEMPLATE = "tagBlockNotifyText";
    public static final String SETTING_NOTIFICATION_LAST_ID = "accLimitNotifyLastId";
    public static final String SETTING_ACCOUNT_LIMIT_TEXT = "accLimitNotifyText";
    public static final String S_OVERRIDE_HOST_URL = "overrideHostUrl";
    public static final String B_OVERRIDE_HOST_ENABLE = "overrideHostEnable";

    /**
     * Further keys stored with short string values. They are used as they stand, and their stored
     * names must not be changed or reused.
     */
    public static final String LAST_TOPUP_TAG_ID = "s1";

    public static final String LAST_EXTERNAL_BALANCE = "lastTotalBalance";
    public static final String LAST_HYPERPAY_AMOUNT = "s2";
    public static final String PENDING_DISPLAY_NEWS_ID = "s14";
    public static final String SETTING_NFC_SUPPORT_CHECKED = "s6";
    public static final String SETTING_NFC_SUPPORT_LEVEL = "s7";

    public static final String B_ENABLE_NFC_LOG = "s9";

    public static final String SETTING_USER_SKIPPED_PIN = "s12";

    public static final String SETTING_SHOW_CITY_LOST = "s5";

    public static final String SETTING_S_SELECTED_USER_ACCOUNT = "s20";
    public static final String HYPERPAY_PAYMENT_OVERRIDE = "s3";
    public static final String MAP_NOTICE_DO_NOT_SHOW = "mapNoticeSkip";
    public static final String SETTING_S_LAST_OTP_LOGIN = "s16";
    public static final String LAST_HP_ID = "s0";

    /**
     * Key for the time of the last one-time-password request; the long value is read and written
     * elsewhere.
     */
    public static final String L_LAST_OTP_TIME = "lastOtpTime";

    public static final String B_LOG_ALL_TRAFFIC = "logAllTraffic";
    public static final String QR_PAYMENT_LOCATION_INDEX = "qrPaymentLocationIndex";

    /**
     * Key for the preferred login input type.
     */
    public static final String LOGIN_PREFERRED_TYPE = "numberUseAlpha";

    public static final String SETTING_SELECTED_CITY_ID = "s11";
    public static final String SETTING_STRING_ROUTE_FAVORITE_IDS = "s15";

    public static final String SETTING_QR_DEFAULT_TAG_ID = "qrDefaultTagId";

    /**
     * Flags for the tile layout options.
     */
    public static final String SETTING_TILES_ALLOW_DRAG = "tilesAllowDrag";
    public static final String SETTING_TILES_USE_START = "tilesUseStart";
    public static final String SETTING_TILES_LARGE_FONT = "tilesLargeFont";
    public static final String SETTING_TILES_ADVANCED = "tilesAdvanced";

    public static final String SETTING_MAP_ROUTES_UPDATE_PERIOD = "mapRouteUpdatePeriod";

    /**
     * Intent extra keys that carry the app name and version from handleUncaughtException to the
     * crash activity. ActivityCrash reads them under the same names.
     */
    public static final String INTENT_KEY_APP_NAME = "appName";
    public static final String INTENT_KEY_VERSION_NAME = "versionName";

    /**
     * Keys for registration details entered during login. They are stored under short names like
     * the others above.
     */
    public static final String S_DSK_INITIAL_LOGIN_NUMBER = "s36";
    public static final String S_DSK_INITIAL_LOGIN_CODE = "s30";
    public static final String S_DSK_FIRST_NAME = "s31";
    public static final String S_DSK_LAST_NAME = "s34";
    public static final String S_DSK_MARKETING_STATE = "s38";
    public static final String S_DSK_EMAIL = "s32";
    public static final String B_IS_DSK_STUDENT = "b39";
    public static final String S_FINPAY_USER = "s41";

    public static final String B_DSK_DO_NOT_SHOW_REGISTER_CHECK_RESULT = "b33";
    /**
     * Size of generated QR codes in density-independent pixels, not raw pixels.
     */
    public static final int QR_SIZE_DP = 280;

    /**
     * Counter that selects the ObjectBox store name. Zero means the default "objectbox" store, and
     * any n above zero means "objectbox_n". onCreate increments it when the store cannot be
     * opened.
     */
    private static final String SETTING_DB_COUNTER = "dbCounter";
    public static final String B_SKIP_DSK_CGM_WARNING = "b40";
    /**
     * Separator used to join app name and version in the crash values preference and to split them
     * apart again. An app name containing it would split into the wrong parts.
     */
    private static final String APP_CRASH_VALUE_DIV = "helo2ehlo";
    public static final String B_FORCE_SAFE_MODE = "b35";
    public static final String SETTING_HINT_TICKET_ADD = "hsTicketAdd";
    public static final String SETTING_HINT_TICKET_OLD = "hsOldTicket";
    public static final String SETTING_HINT_ACCOUNT_ADD = "hsAccountAdd";
    public static final String SETTING_HINT_ACCOUNT_ITEM = "hsAccountItem";
    public static final String SETTING_HINT_ACCOUNT_ACTION = "hsAccountAction";
    /**
     * Keys for the feedback prompt state: an int hash and a long value.
     */
    public static final String SETTING_I_FEEDBACK_MONTH_HASH = "i18";
    public static final String SETTING_L_FEEDBACK_DATE = "l19";
    /**
     * Weak reference to the application context, set in onCreate. getContext dereferences it
     * directly, so calling it before onCreate throws NullPointerException.
     */
    private static WeakReference<Context> context;

    /**
     * Single shared queue with no cache and one network thread, created and started in onCreate.
     */
    private static RequestQueue requestQueue;

    /**
     * The token is held as a char array. volatile makes readers see the latest array written by
     * setAccessToken, and getAccessToken builds a new String on every call.
     */
    private static volatile char[] token;
    private static BoxStore boxStore;

    public static String getAccessToken() {
        return token == null ? null : new String(token);
    }

    public static BoxStore getBoxStore() {
        return boxStore;
    }

    public static Context getContext() {
        return context.get();
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Writes the same value to every hint flag, so one call marks all hints at once. The map hint
     * keys above are not part of this reset.
     */
    public static void resetTipSettings(boolean remember) {
        SecurePrefs.putBooleanPref(SETTING_HINT_DRAWER, remember);

        SecurePrefs.putBooleanPref(SETTING_HINT_PIN_HELPER, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_PASSWORD_HELPER, remember);

        SecurePrefs.putBooleanPref(SETTING_HINT_TAG_ADD, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TAG_ITEM, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TAG_ACTION, remember);

        SecurePrefs.putBooleanPref(SETTING_HINT_TRIP_FILTER, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TRIP_ITEM, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TRIP_ACTION, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TRIP_GRAPHS, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TRIP_GRAPH_PERIOD, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TRIP_GRAPH_NEXT, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TRIP_GRAPH_DIAGRAM, remember);

        SecurePrefs.putBooleanPref(SETTING_HINT_TICKET_ADD, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_TICKET_OLD, remember);

        SecurePrefs.putBooleanPref(SETTING_HINT_ACCOUNT_ADD, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_ACCOUNT_ITEM, remember);
        SecurePrefs.putBooleanPref(SETTING_HINT_ACCOUNT_ACTION, remember);
    }

    /**
     * synchronized serializes writers. Readers go through the volatile field without locking.
     */
    public static synchronized void setAccessToken(String accessToken) {
        token = accessToken == null ? null : accessToken.toCharArray();
    }

    /**
     * App name and version are joined with the separator: "A" and "1" are stored as "A" +
     * separator + "1" and split back apart in handleUncaughtException.
     */
    public static void setCrashData(String appName, String version) {
        SecurePrefs.putStringPref(SETTING_CRASH_VALUES, appName + APP_CRASH_VALUE_DIV + version);
    }

    /**
     * Sends the throwable to the log, Crashlytics and the audit log. A failure in any of these is
     * only logged, so the crash activity is still started.
     */
    protected void handleUncaughtException(Thread thread, Throwable e) {
        try {
            AppUtils.logError(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            AuditEvent.logException(e);
        } catch (Exception x) {
            AppUtils.logError(x);
        }
        String appName, versionName;
        String value = SecurePrefs.getStringPref(SETTING_CRASH_VALUES);
        // A missing value, or one without the separator, is replaced by the app name resource
        // joined to a fixed version string. That fallback always splits into a name and a version.
        String[] crashData = (TextUtils.isEmpty(value) || !value.contains(APP_CRASH_VALUE_DIV)
                ? App.getContext().getString(StringIds.appName) + APP_CRASH_VALUE_DIV + "26446 v5.16721"
                : value).split(APP_CRASH_VALUE_DIV);
        appName = crashData[0];
        versionName = crashData[1];

        Intent intent = new Intent();
        // The crash activity is started by action string rather than by class. NEW_TASK is
        // required because an Application context, not an Activity, starts it.
        intent.setAction("enr.transit.maf.dialog.crash");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_KEY_APP_NAME, appName);
        intent.putExtra(INTENT_KEY_VERSION_NAME, versionName);
        startActivity(intent);
        // The process ends right after the crash activity is requested, so no code after the crash
        // keeps running.
        System.exit(1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.logDebug("APP ON CREATE");

        // Set first because SecurePrefs.init and every static getter depend on it.
        context = new WeakReference<>(getApplicationContext());

        //Secure Preferences INIT
        SecurePrefs.init(context.get());

        // Night mode is read from SecurePrefs, so this has to come after init.
        AppCompatDelegate.setDefaultNightMode(
                SecurePrefs.getDarkMode()
        );

        String name;
        try {
            // Counter zero opens the default store, and counter 2 opens "objectbox_2".
            name = SecurePrefs.getIntPref(App.SETTING_DB_COUNTER) == 0 ? "objectbox" : "objectbox_" + SecurePrefs.getIntPref(App.SETTING_DB_COUNTER);
            boxStore = BilletObjectBoxModel
                    .builder()
                    .androidContext(App.this)
                    .name(name)
                    .build();
            AppUtils.logDebug("OBJECTBOX INITIALIZED NORMALLY");
        } catch (Exception e) {
            // The current storage could not be opened: switch to a new one
            SecurePrefs.putIntPref(App.SETTING_DB_COUNTER, SecurePrefs.getIntPref(App.SETTING_DB_COUNTER) + 1);
            // A failure at counter 0 sets the counter to 1 and opens "objectbox_1". The old store
            // is left on disk and is not opened again. If this second build also throws, the
            // exception propagates out of onCreate.
            name = "objectbox_" + SecurePrefs.getIntPref(App.SETTING_DB_COUNTER);
            boxStore = BilletObjectBoxModel
                    .builder()
                    .androidContext(App.this)
                    .name(name)
                    .build();
            AppUtils.logDebug("OBJECTBOX INIT: NEW STORAGE USED: " + name);
        }

        // HTTP INIT
        BasicNetwork stack = new BasicNetwork(new HurlStack());
        NoCache delivery = new NoCache();
        // With one network dispatcher thread, requests run one at a time in queue order.
        requestQueue = new RequestQueue(delivery, stack, 1);
        requestQueue.start();

        // AppSettings gets the context and the current theme once SecurePrefs is ready.
        AppSettings.init(context.get(), SecurePrefs.isDarkTheme(getApplicationContext()));

        AuditEvent.log("log", "App initialize done, API: " + Build.VERSION.SDK_INT + ", model: " + Build.MODEL + ", device: " + Build.DEVICE);
        // The handler is installed last, so exceptions thrown during the setup above still reach
        // the previous default handler. handleUncaughtException relies on the context and
        // SecurePrefs set up here.
        Thread.setDefaultUncaughtExceptionHandler(this::handleUncaughtException);
    }
}
