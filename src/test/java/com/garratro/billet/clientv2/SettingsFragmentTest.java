package com.garratro.billet.clientv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * server sends, ends the session; the NFC switch sets the card that the phone pays with (the
 * server issues its token) and clears it, and with the phone's NFC off asks to turn it on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @After
    public void stop() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        MainScreen.close();
        tags.CardsOperator.reset();
    }

    /**
     * The settings of a phone with NFC (switched on as given), card emulation and a screen lock,
     * in a country whose transport cards pay by the phone's NFC; once its NFC section is set up.
     */
    private static SettingsFragment nfcSettings(MainScreen[] opened, boolean nfcOn) throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        Shadows.shadowOf(context.getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(true);
        Shadows.shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(context)).setEnabled(nfcOn);
        tags.CardsOperator.allow("allowNfcPayTransport", "allowInstantNfc");
        MainScreen screen = opened[0] = MainScreen.open();
        SettingsFragment settings = screen.tap(ItemType.SETTINGS, SettingsFragment.class);
        Taps.await("the NFC switch ready", () -> settings.requireView().findViewById(R.id.f_settings_nfc_switch).isEnabled());
        return settings;
    }

    @Test
    public void theNfcSwitchSetsTheCardThatThePhonePaysWithAndClearsIt() throws Exception {
        MainScreen[] screen = new MainScreen[1];
        SettingsFragment settings = nfcSettings(screen, true);
        android.widget.CompoundButton nfc = settings.requireView().findViewById(R.id.f_settings_nfc_switch);
        com.garratro.billet.clientv2.control.SpinnerNfcTag card = settings.requireView().findViewById(R.id.f_settings_nfc_tag);
        assertEquals(false, nfc.isChecked());
        assertEquals(null, app.qr.QrCrypto.getTag());

        nfc.performClick(); // on: the server issues the token of the card that the spinner shows
        Taps.await("the card set", () -> app.qr.QrCrypto.getTag() != null);
        assertTrue(card.isEnabled());
        assertEquals(card.getItem().getId(), app.qr.QrCrypto.getTag().getId());

        nfc.performClick(); // off: the phone pays with no card
        assertEquals(null, app.qr.QrCrypto.getTag());
        assertEquals(false, card.isEnabled());
    }

    @Test
    public void withThePhonesNfcOffTheSwitchAsksToTurnItOnAndStaysOff() throws Exception {
        MainScreen[] screen = new MainScreen[1];
        SettingsFragment settings = nfcSettings(screen, false);
        android.widget.CompoundButton nfc = settings.requireView().findViewById(R.id.f_settings_nfc_switch);
        nfc.performClick();
        screen[0].app.idle();
        assertEquals(false, nfc.isChecked());
        assertEquals(null, app.qr.QrCrypto.getTag());
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(Taps.withText(ask.getWindow().getDecorView(), settings.getString(R.string.f_tags_nfc_dlg_enable_msg)));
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
