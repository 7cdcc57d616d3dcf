package com.garratro.billet.clientv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.garratro.billet.clientv2.control.navigation.ItemType;

import app.core.SecurePrefs;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.view.View;

import tags.TagsFragment;

import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonText;

import stubs.server.OperatorServer;


/**
 * Settings: dark mode; a language picked and confirmed relaunches the app in that language; the
 * hints: the cards screen's tips show once, and again after the hints switch resets them; the
 * fingerprint switch turns fingerprint sign-in off; the user's removal, confirmed by the code the
 * server sends, ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @After
    public void stop() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        MainScreen.close();
    }

    @Test
    public void darkModeIsKeptAndApplied() throws Exception {
        MainScreen screen = MainScreen.open();
        SettingsFragment settings = screen.tap(ItemType.SETTINGS, SettingsFragment.class);
        // dark is the app's default; the user picks light
        Taps.pick(settings.requireView().findViewById(R.id.f_settings_spinner_dark), settings.getString(R.string.dark_mode_light));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, SecurePrefs.getDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aLanguageSwitchRelaunchesTheAppInIt() throws Exception {
        MainScreen screen = MainScreen.open();
        SettingsFragment settings = screen.tap(ItemType.SETTINGS, SettingsFragment.class);
        screen.app.idle(); // the screen laid out, as a user sees it before choosing
        String arabic = settings.getResources().getStringArray(R.array.locale_names)[1];
        Taps.pick(settings.requireView().findViewById(R.id.f_settings_language), arabic);
        Taps.alertOk();
        assertEquals("ar", SecurePrefs.getStringPref("locale"));
        assertTrue(screen.app.activity.isFinishing());
        Intent relaunch = Shadows.shadowOf(screen.app.activity).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), relaunch.getComponent().getClassName());
        ActivitySplash again = Robolectric.buildActivity(ActivitySplash.class, relaunch).setup().get();
        assertEquals("ar", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The tip that the screen shows over itself, or null. */
    private static View tip(MainScreen screen) {
        return screen.app.activity.getWindow().getDecorView().findViewById(R.id.tip_close_button);
    }

    @Test
    public void tipsShowOnceAndAgainAfterTheHintsSwitch() throws Exception {
        MainScreen screen = MainScreen.open();
        screen.tap(ItemType.CARDS_ALL, TagsFragment.class);
        Taps.await("the cards screen's tip", () -> tip(screen) != null);
        tip(screen).performClick(); // the user closes the hints
        Taps.await("the tip closed", () -> tip(screen) == null);

        screen.tap(ItemType.SETTINGS, SettingsFragment.class);
        screen.tap(ItemType.CARDS_ALL, TagsFragment.class);
        screen.app.idle();
        assertEquals(null, tip(screen));

        SettingsFragment settings = screen.tap(ItemType.SETTINGS, SettingsFragment.class);
        ((android.widget.CompoundButton) settings.requireView().findViewById(R.id.f_settings_switch_hint)).setChecked(true);
        screen.tap(ItemType.CARDS_ALL, TagsFragment.class);
        Taps.await("the tip shown again", () -> tip(screen) != null);
    }

    @Test
    public void theFingerprintSwitchTurnsFingerprintSignInOff() throws Exception {
        MainScreen screen = MainScreen.open();
        // a phone with a fingerprint reader and a finger enrolled, whose user turned fingerprint sign-in on
        android.hardware.fingerprint.FingerprintManager fpm = screen.app.activity.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        org.robolectric.shadows.ShadowFingerprintManager reader = org.robolectric.shadow.api.Shadow.extract(fpm);
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        SecurePrefs.putBooleanPref("fingerprintEnabled", true);
        SettingsFragment settings = screen.tap(ItemType.SETTINGS, SettingsFragment.class);
        android.widget.CompoundButton bio = settings.requireView().findViewById(R.id.f_settings_bio_switch);
        assertTrue(bio.isEnabled() && bio.isChecked());
        bio.performClick();
        assertEquals(false, fingerprint.SelectionStore.isEnabled());
    }

    @Test
    public void theUserIsRemovedWithTheServersCodeAndTheSessionEnds() throws Exception {
        MainScreen screen = MainScreen.open();
        SettingsFragment settings = screen.tap(ItemType.SETTINGS, SettingsFragment.class);
        settings.requireView().findViewById(R.id.f_settings_txt_remove_account).performClick();
        RemoveAccountDialog remove = Taps.child(screen, settings, RemoveAccountDialog.class);
        android.view.View next = remove.requireView().findViewById(R.id.d_remove_account_btn_continue);
        String earlier = OperatorServer.smsCode(MainScreen.USER); // a code another step left
        SignInScreens.click(next);
        Taps.await("the removal code sent", () -> OperatorServer.smsCode(MainScreen.USER) != null
                && !OperatorServer.smsCode(MainScreen.USER).equals(earlier));
        ((CommonText) remove.requireView().findViewById(R.id.d_remove_account_code)).setText(OperatorServer.smsCode(MainScreen.USER));
        // the button takes no tap while it waits for the server's answer (the server has sent the
        // code before its answer reaches the dialog)
        boolean[] taken = {false};
        Taps.await("the code's continue taken", () -> taken[0] || (taken[0] = SignInScreens.click(next)));
        Taps.await("the session ended (the app back at its start)", () -> screen.app.activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MainFragment));
    }
}
