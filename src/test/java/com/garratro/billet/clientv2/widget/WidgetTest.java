/*
 * Exercises the home-screen widget end to end under Robolectric. A widget id is created on the
 * shadow AppWidgetManager and ActivityWidgetConfig is started with that id. The helpers then pick
 * an action and an item and press save, and the widget's RemoteViews are read back with
 * getViewFor. Actions that need a card first get one from buyVirtualCard, which calls the API
 * client directly and then opens the cards screen. A tap is checked by the intent it starts, and
 * that intent then builds the scan or NFC activity. Tests that need a user open MainScreen
 * themselves, and stop() closes it after each test.
 */
package com.garratro.billet.clientv2.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import app.fare.Fare;
import app.query.AccountQueries;
import app.vision.CameraPictures;
import app.widget.WidgetAction;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import enr.transit.maf.R;
import tags.TagsFragment;

/**
 * The home-screen widget as a user places it: added on the home screen, configured in its
 * configuration screen (action, then account or card), then tapped to scan a stop's QR code or to
 * pay by NFC, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @After
    public void stop() {
        // Undoes MainScreen.open(), so a later test that never opens it, such as the signed-out
        // one, really starts with nobody signed in.
        MainScreen.close();
    }

    @Test
    public void balanceWidgetShowsTheAccountsBalance() throws Exception {
        MainScreen.open();
        ShadowAppWidgetManager home = home();
        // Returns the new widget's id; configuration, getViewFor and tap all refer to the widget
        // by this number.
        int id = home.createWidget(WidgetProvider.class, R.layout.app_widget);
        ActivityWidgetConfig config = Robolectric.buildActivity(ActivityWidgetConfig.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // scanning needs a virtual or QR card, which the user has not got
        choose(config.findViewById(R.id.a_widget_config_type), WidgetAction.SCAN_QR.getLabel(config));
        // Save is pressed while the user has no card, so the configuration must refuse and show an
        // error instead of finishing.
        SignInScreens.click(config.findViewById(R.id.a_widget_config_btn_save));
        // Runs the work that the save handler posted, so the error text is already in the view
        // tree when it is searched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(texts(config.findViewById(R.id.common_msg_error)).contains(config.getString(R.string.err_widget_choose_card)));
        assertFalse(config.isFinishing());
        // The refused screen is closed by hand, so that a fresh configuration can run for the same
        // widget id.
        config.finish();
        config = configure(id, WidgetAction.BALANCE);
        // RESULT_OK tells the home screen to keep the widget; the signed-out test expects
        // RESULT_CANCELED in its place.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        View widget = home.getViewFor(id);
        assertEquals("Main", text(widget, R.id.widget_account));
        // The expected text uses a thousands separator and two decimals.
        assertEquals("5,000.00", text(widget, R.id.widget_balance));
    }

    @Test
    public void scanQrWidgetScansAStopAndPays() throws Exception {
        MainScreen screen = MainScreen.open();
        // SCAN_QR needs a card, so one is bought before the widget is configured.
        buyVirtualCard(screen);
        ShadowAppWidgetManager home = home();
        int id = home.createWidget(WidgetProvider.class, R.layout.app_widget);
        configure(id, WidgetAction.SCAN_QR);
        // the card and the balance of its account (the card's fare was paid from it)
        assertEquals("Card", text(home.getViewFor(id), R.id.widget_account));
        // Against the 5,000.00 of the balance test, this amount is 100.00 lower, which is what the
        // card's fare took.
        assertEquals("4,900.00", text(home.getViewFor(id), R.id.widget_balance));
        // The intent returned here is the one the scan activity is built from below.
        Intent started = tap(home.getViewFor(id));
        assertEquals(ActivityScanQr.class.getName(), started.getComponent().getClassName());

        // Camera permission is granted before setup(), so the activity already has it while it is
        // being created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityScanQr scan = Robolectric.buildActivity(ActivityScanQr.class, started).setup().get();
        // a code that is not a stop's is passed over, and the scan goes on
        ProcessCameraProvider.supplyFrame(CameraPictures.printed(BarcodeFormat.QR_CODE, "https://example.org/"), 0);
        // Runs the app's pending work, so the decoded frame has been handled before the screen is
        // checked.
        screen.app.idle();
        assertFalse(scan.isFinishing());
        // Neither the payment container nor the progress container is shown, so the foreign URL
        // started no payment.
        assertTrue(scan.findViewById(R.id.a_scan_qr_container_payment).getVisibility() != View.VISIBLE
                && scan.findViewById(R.id.a_scan_qr_container_progress).getVisibility() != View.VISIBLE);
        // Feeds the same code up to ten times and stops as soon as the payment container appears,
        // so the test does not depend on the first frame being the one that is handled.
        for (int i = 0; i < 10 && scan.findViewById(R.id.a_scan_qr_container_payment).getVisibility() != View.VISIBLE; i++) {
            ProcessCameraProvider.supplyFrame(CameraPictures.printed(BarcodeFormat.QR_CODE, "T601;401"), 0);
            screen.app.idle();
        }
        // If ten frames were not enough, the test fails here rather than inside the loop.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.a_scan_qr_container_payment).getVisibility());
        // Pays for the scanned code; the success message checked below must carry the amount
        // formatted as "50.0 KES".
        SignInScreens.click(scan.findViewById(R.id.a_scan_qr_btn_pay));
        screen.app.idle();
        assertTrue(texts(scan.findViewById(R.id.common_msg_message)).contains(scan.getString(R.string.msg_payment_qr_success, "50.0 KES")));
    }

    @Test
    public void payNfcWidgetLoadsTheCardsCodeAndAsksToApplyThePhone() throws Exception {
        // a phone with NFC and card emulation (switched off for now), with a screen lock
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        // Both NFC features and the secure lock are set before MainScreen opens, so every screen
        // created later sees them.
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(true);
        MainScreen screen = MainScreen.open();
        buyVirtualCard(screen);
        ShadowAppWidgetManager home = home();
        int id = home.createWidget(WidgetProvider.class, R.layout.app_widget);
        configure(id, WidgetAction.PAY_NFC);
        Intent started = tap(home.getViewFor(id));
        assertEquals(ActivityPayNfc.class.getName(), started.getComponent().getClassName());

        // The controller is kept, so the activity can later be paused and resumed as when the user
        // comes back from settings.
        ActivityController<ActivityPayNfc> controller = Robolectric.buildActivity(ActivityPayNfc.class, started).setup();
        ActivityPayNfc pay = controller.get();
        screen.app.idle();
        // The adapter is still disabled at this point, so the NFC-off warning is expected and the
        // card has not been checked yet.
        assertTrue(texts(pay.findViewById(R.id.common_msg_warning)).contains(pay.getString(R.string.a_pay_nfc_msg_nfc_off)));
        // NFC switched on in the phone's settings, then back to the payment screen
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // pause().resume() drives onPause and onResume; after that the screen is expected to pick
        // up the adapter that is now enabled.
        controller.pause().resume();
        screen.app.idle();
        // The card item is searched for from the decor view, so it is found wherever it sits in
        // the window.
        assertEquals("Card", text(pay.getWindow().getDecorView(), R.id.item_tag_card_name));
        assertTrue(texts(pay.findViewById(R.id.common_msg_message)).contains(pay.getString(R.string.nfc_msg_apply_phone)));
    }

    @Test
    public void signedOutTheConfigurationAsksToSignInAndCannotSave() {
        // No MainScreen.open() is called here, so no user is signed in when the configuration
        // starts.
        int id = home().createWidget(WidgetProvider.class, R.layout.app_widget);
        ActivityWidgetConfig config = Robolectric.buildActivity(ActivityWidgetConfig.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        assertTrue(texts(config.findViewById(R.id.common_msg_error)).contains(config.getString(R.string.err_widget_login)));
        assertEquals(View.GONE, config.findViewById(R.id.a_widget_config_btn_save).getVisibility());
        // Save is hidden and the result stays RESULT_CANCELED, which under the widget
        // configuration contract tells the home screen not to keep the widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }

    private static ShadowAppWidgetManager home() {
        // Widgets are created, and their views read, through this shadow of the application's
        // AppWidgetManager.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The configuration screen that the home screen opens for a new widget: action, item, save. */
    private static ActivityWidgetConfig configure(int widgetId, WidgetAction action) throws Exception {
        ActivityWidgetConfig config = Robolectric.buildActivity(ActivityWidgetConfig.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        choose(config.findViewById(R.id.a_widget_config_type), action.getLabel(config));
        // BALANCE is configured with an account and every other action with a card. The matching
        // spinner must be enabled and already hold an item before save is pressed.
        LabeledSpinner<?> item = config.findViewById(action == WidgetAction.BALANCE ? R.id.a_widget_config_account : R.id.a_widget_config_card);
        assertTrue(item.isEnabled());
        assertNotNull(item.getItem());
        SignInScreens.click(config.findViewById(R.id.a_widget_config_btn_save));
        // isFinishing confirms that save was accepted; callers read the result code from the
        // activity returned here.
        assertTrue(config.isFinishing());
        return config;
    }

    /** A user's choice in one of the app's spinners. */
    private static void choose(LabeledSpinner<?> labeled, String label) {
        // The LabeledSpinner holds a plain Spinner somewhere in its view tree, and find returns
        // the first one depth-first.
        Spinner spinner = find(labeled, Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by their string form, so the label must equal String.valueOf of
            // the adapter item, which is the label WidgetAction gives.
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                // Runs the selection callback posted on the main looper, so fields that depend on
                // the choice update before the caller goes on.
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when no item's text equals the label, rather than leaving the previous
        // selection in place.
        throw new AssertionError("No choice " + label);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search: it returns the view itself if it matches, otherwise the first match
        // among its descendants in child order, or null if there is none.
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The widget tapped on the home screen: the activity that its pending intent starts. */
    private static Intent tap(View widget) {
        // performClick returns true only when a click listener ran, which here is the pending
        // intent set on widget_content.
        assertTrue(widget.findViewById(R.id.widget_content).performClick());
        // Takes the next started-activity intent from the queue; null means the click started
        // nothing.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /**
     * A virtual card bought with the call that the cards screen's buy dialog makes, then the
     * cards screen opened from the drawer, which keeps the user's cards.
     */
    private static void buyVirtualCard(MainScreen screen) throws Exception {
        // The API results arrive through callbacks, so they are held in AtomicReferences and the
        // app is idled until a result is set.
        AtomicReference<List<FareRaw>> raws = new AtomicReference<>();
        TransportApiClient.getInstance().getFares(null, null, (f, e) -> raws.set(f));
        // Idles the app at most 100 times. If the fares never arrive, raws stays null and the loop
        // below throws on it.
        for (int i = 0; i < 100 && raws.get() == null; i++) screen.app.idle();
        Fare virtual = null;
        // Every fare of every raw entry is checked, and the last one that is a virtual card is
        // kept.
        for (FareRaw raw : raws.get())
            for (Fare fare : Fare.createFares(App.getContext(), raw))
                if (fare.isVirtualCard()) virtual = fare;
        // The first stored account is passed twice to addVirtualCard, filling both of its account
        // arguments.
        Account account = AccountQueries.getAllAccounts().get(0);
        AtomicReference<TagRaw> card = new AtomicReference<>();
        TransportApiClient.getInstance().addVirtualCard("Card", virtual, account, account, (t, e) -> card.set(t));
        for (int i = 0; i < 100 && card.get() == null; i++) screen.app.idle();
        // A null here means the callback did not fire within 100 idles.
        assertNotNull(card.get());
        screen.tap(ItemType.CARDS_ALL, TagsFragment.class);
        // Lets the cards screen finish its work before the caller goes on to configure a widget.
        screen.app.idle();
    }

    private static String text(View root, int id) {
        // Casts to TextView, so the id must name a text view inside the given tree.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // Gathers every TextView text in the tree, each followed by '|', so a message can be found
        // with contains wherever it sits. For example, texts A and B give "A|B|".
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
