package com.garratro.billet.commonlib;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.util.reflector.Reflector.reflector;

import app.core.SecurePrefs;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import stubs.server.OperatorServer;

/**
 * Drives the app's own start-up and sign-in screens in a Robolectric test against the server
 * stand-in: the app is pointed at the stand-in through its override-host setting (which the phone
 * screen clears when it opens, so it is set again there, as an extended-login user would).
 */
public final class SignInScreens {
    static {
        // Retrofit hands its callbacks to the main thread only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public BaseActivity activity;
    private static SignInScreens current;

    public static SignInScreens start(Class<? extends BaseActivity> type) throws Exception {
        return start(type, 0);
    }

    /** As start, with the stand-in on the port given (0: a free one). */
    public static SignInScreens start(Class<? extends BaseActivity> type, int port) throws Exception {
        AppStatics.reset();
        // what a device's Firebase configuration gives (the main screen asks Firebase for its push token)
        if (com.google.firebase.FirebaseApp.getApps(App.getContext()).isEmpty())
            com.google.firebase.FirebaseApp.initializeApp(App.getContext(), new com.google.firebase.FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("transit-test").setApiKey("test").build());
        pointAtServer(OperatorServer.start(port));
        // the phone's network is in Kenya, the country of the stand-in's cities
        org.robolectric.Shadows.shadowOf(App.getContext().getSystemService(android.telephony.TelephonyManager.class))
                .setNetworkCountryIso("ke");
        SignInScreens screens = new SignInScreens();
        screens.activity = Robolectric.buildActivity(type).setup().get();
        current = screens;
        return screens;
    }

    public static void pointAtServer(String url) {
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, url);
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        // as the app does when it changes the host: a client that a background call built in the
        // meantime for the configured host is dropped
        if (TransportApiClient.isInstanceCreated())
            TransportApiClient.getInstance().resetInstance();
    }

    public static void stop() {
        // the screens' last calls land before the store closes (a late call's log would find it
        // closed, and the app's crash handler would end the process)
        if (current != null) {
            try {
                current.idle();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            current = null;
        }
        OperatorServer.stop();
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    /** The user leaves the app (home): the activity pauses, stops and saves its state. */
    public void toBackground() {
        ActivityReflector app = reflector(ActivityReflector.class, activity);
        app.performPause();
        app.performStop(true, "background");
        app.performSaveInstanceState(new Bundle());
    }

    /** The user comes back to the app: the activity restarts and resumes, its fragments with it. */
    public void toForeground() {
        ActivityReflector app = reflector(ActivityReflector.class, activity);
        app.performRestart(true);
        app.performResume(false, "foreground");
    }

    /** Runs the main looper (and the server's answers) until the current screen is of the type. */
    public <T extends Fragment> T waitFor(Class<T> type) throws Exception {
        return waitFor(() -> activity.currentFragment, type);
    }

    /** Runs the main looper (and the server's answers) until the screen that current gives is of the type. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitFor(java.util.function.Supplier<Fragment> current, Class<T> type) throws Exception {
        // the server's answers come on other threads: a loaded machine gets up to 30 s for them
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Fragment shown = current.get();
            if (type.isInstance(shown) && shown.getView() != null && shown.isResumed())
                return (T) shown;
            Thread.sleep(10);
        }
        // the app's own log of its last requests, answers and errors tells why the screen stayed
        StringBuilder audit = new StringBuilder();
        List<AuditEvent> events = App.getBoxStore().boxFor(AuditEvent.class).getAll();
        for (AuditEvent e : events.subList(Math.max(0, events.size() - 20), events.size()))
            audit.append('\n').append(e.date).append(' ').append(e.description).append(": ").append(e.text);
        throw new AssertionError("Expected " + type.getSimpleName() + ", the screen is " + current.get() + audit);
    }

    /** Runs the main looper until the screen is no longer of the type (the next one may pass quickly). */
    void waitPast(Class<? extends Fragment> type) throws Exception {
        for (int i = 0; i < 150 && (type.isInstance(activity.currentFragment) || activity.currentFragment == null); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    public void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The screen's view as a user finds it: scrolled to where its form scrolls, and shown there with a size. */
    public View view(int id) {
        View view = activity.currentFragment.getView().findViewById(id);
        if (view == null)
            throw new AssertionError("No view " + activity.getResources().getResourceName(id));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(new Rect()))
            throw new AssertionError("Not shown: " + activity.getResources().getResourceName(id));
        return view;
    }

    /** A tap on the app's buttons, whose own touch area holds the click listener. */
    public void click(int id) {
        if (!click(view(id)))
            throw new AssertionError("Not clickable: " + activity.getResources().getResourceName(id));
    }

    public static boolean click(View v) {
        if (v.hasOnClickListeners())
            return v.performClick();
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++)
                if (click(group.getChildAt(i)))
                    return true;
        }
        return false;
    }

    /** All the text that the bars at the top of the screen show. */
    public String barText() {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{ResourceIds.errorBar, ResourceIds.infoBar, ResourceIds.statusBar})
            collect(activity.findViewById(id), text);
        return text.toString();
    }

    private static void collect(View v, StringBuilder text) {
        if (v instanceof TextView)
            text.append(((TextView) v).getText()).append('\n');
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), text);
    }

    /** Language (kept), then the country picker's default, then the phone screen, pointed at the stand-in again. */
    PhoneAuthFragment toPhoneScreen() throws Exception {
        PhoneAuthFragment phone = openPhoneScreen();
        pointAtServer(OperatorServer.baseUrl());
        return phone;
    }

    /** Language (kept), then the country picker's default, then the phone screen, which clears the override host. */
    PhoneAuthFragment openPhoneScreen() throws Exception {
        waitFor(LanguageFragment.class);
        click(ResourceIds.spinnerFormButton);
        waitFor(CountryPickerFragment.class);
        click(ResourceIds.countryPickerButton);
        return waitFor(PhoneAuthFragment.class);
    }

    /** Taps the digits on a PIN keypad (its keys carry their digit as tag). */
    void pressKeys(int keypadId, String digits) throws Exception {
        View keypad = view(keypadId);
        for (char c : digits.toCharArray()) {
            View key = keypad.findViewWithTag(String.valueOf(c));
            if (key == null || !key.performClick())
                throw new AssertionError("No key " + c);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    void enterPassword(String password) {
        ((com.garratro.billet.commonlib.control.CommonPassword) view(ResourceIds.passwordFormPassword)).setText(password);
        click(ResourceIds.passwordFormButton);
    }

    /** Signs in with a password and sets the PIN, up to the session's bootstrap screen. */
    public void signInAndSetPin(String user, String password, String pin) throws Exception {
        toPhoneScreen();
        enterPhone(user);
        waitFor(LoginFragment.class);
        enterPassword(password);
        waitFor(PinFragment.class);
        pressKeys(ResIds.firstPinKeypad, pin);
        idle();
        pressKeys(ResIds.secondPinKeypad, pin);
        waitPast(PinFragment.class);
        idle();
    }

    /** The app started again (a new activity in the same process). */
    public void restart(Class<? extends BaseActivity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
    }

    void enterPhone(String phone) {
        ((TextView) view(ResourceIds.switchFormEditText)).setText(phone);
        click(ResourceIds.switchFormButton);
    }
}
