package com.garratro.billet.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.accounts.AccountListFragment;
import app.accounts.HostPickerFragment;

import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonPassword;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.OperatorServer;
import tags.CardsOperator;

/**
 * The sign-in jobs through the app's own screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String USER = "254700000001";
    private static final String PASSWORD = "1234";

    private SignInScreens app;

    @After
    public void stop() {
        // Pending main-loop work runs before the store closes. CardsOperator is reset afterwards,
        // so a feature allowed in one test, such as stickyMessages, does not carry into the next.
        SignInScreens.stop();
        CardsOperator.reset();
    }

    @Test
    public void startUpReachesLanguageThenPhoneScreen() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        // Getting here without an AssertionError is the whole check: every screen on the way
        // appeared in order.
        app.toPhoneScreen();
    }

    @Test
    public void registerWithPhoneSmsCodeAndPassword() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        app.toPhoneScreen();
        app.enterPhone("254711000222");
        app.waitFor(AccountFlowFragment.class);
        ((CommonText) app.view(ResourceIds.first_name)).setText("Wanjiru");
        ((CommonText) app.view(ResourceIds.patronymic_name)).setText("N");
        ((CommonText) app.view(ResourceIds.last_name)).setText("Kamau");
        ((SpinnerString) app.view(ResourceIds.gender_spinner)).selectItem(app.activity.getString(StringIds.gender_female));
        ((SwitchAccent) app.view(ResourceIds.doc_type_switch)).setChecked(true);
        ((CommonText) app.view(ResourceIds.doc_number)).setText("A1234567");
        ((CommonPassword) app.view(ResourceIds.password)).setText("Secret12!");
        ((CommonPassword) app.view(ResourceIds.password_confirm)).setText("Secret12!");
        ((CommonMaskedNumber) app.view(ResourceIds.sms_code)).setText(OperatorServer.smsCode("254711000222"));
        app.click(ResourceIds.next_button);

        // the server took the code and the password: the new user goes on to set a PIN
        app.waitFor(PinFragment.class);
    }

    @Test
    public void signInWithPasswordAndSetPin() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        app.toPhoneScreen();
        app.enterPhone(USER);
        app.waitFor(LoginFragment.class);
        app.enterPassword(PASSWORD);
        setPinSignedIn();
    }

    /** The PIN screen: the PIN set (twice), then the session's start for the user signed in. */
    private void setPinSignedIn() throws Exception {
        app.waitFor(PinFragment.class);
        // The PIN is entered twice. idle lets the screen swap to the second keypad, which view()
        // inside pressKeys requires to be shown with a size.
        app.pressKeys(ResIds.firstPinKeypad, "1379");
        app.idle();
        app.pressKeys(ResIds.secondPinKeypad, "1379");
        // After the second entry matches, the session starts on CityFieldsFragment.
        app.waitFor(CityFieldsFragment.class);
        app.idle();
        // The navigator's login name is the phone number that was entered.
        assertEquals(USER, app.activity.getNavigator().getLoginName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        app.toPhoneScreen();
        app.enterPhone(USER);
        app.waitFor(LoginFragment.class);
        // "9999" is not USER's password, so the app must stay on this screen.
        app.enterPassword("9999");
        app.idle();
        assertTrue(app.activity.currentFragment instanceof LoginFragment);
        // The bar text is also the assertion message, so a failure shows what the bars did say;
        // reloadLogin being null shows that no login was kept.
        assertTrue(app.barText(), app.barText().contains(app.activity.getString(StringIds.badPassword)));
        assertNull(app.activity.getNavigator().reloadLogin());
    }

    @Test
    public void signOutForgetsTheUser() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        app.signInAndSetPin(USER, PASSWORD, "1379");

        // what the drawer's sign-out item and the PIN screen's cancel ask of the host
        app.activity.setLoading(false);
        app.idle();
        // The confirmation is looked up by its class's canonical name as the fragment tag.
        MessageDialog dialog = (MessageDialog) app.activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialog.class.getCanonicalName());
        // its own two buttons, no others
        assertEquals(2, buttons(dialog.getView()));
        // Confirming returns the app to the first screen, and the navigator then holds no login
        // and an empty login name.
        SignInScreens.click(dialog.getView().findViewById(ResourceIds.messageButtonLight));
        app.waitFor(LanguageFragment.class);
        assertNull(app.activity.getNavigator().reloadLogin());
        assertEquals("", app.activity.getNavigator().getLoginName());
    }

    @Test
    public void pinIsCheckedAfterRestartAndAWrongPinIsRefused() throws Exception {
        // The helper sets PIN 1379 and then enters 2468 after the restart.
        wrongPinAfterRestart();
        assertTrue(app.barText(), app.barText().contains(app.activity.getString(StringIds.wrongPin)));
        assertTrue(app.activity.currentFragment instanceof PinFragment);

        // After a refusal, the first keypad takes a new attempt, and the right PIN opens the
        // session.
        app.pressKeys(ResIds.firstPinKeypad, "1379");
        app.waitFor(CityFieldsFragment.class);
    }

    /** Signed in with the PIN set, the app opened again, a wrong PIN entered. */
    private void wrongPinAfterRestart() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        app.signInAndSetPin(USER, PASSWORD, "1379");
        // The new activity runs in the same process with the same store, so the kept session asks
        // for the PIN instead of showing the sign-in screens.
        app.restart(BaseActivity.class);
        app.waitFor(PinFragment.class);
        app.pressKeys(ResIds.firstPinKeypad, "2468");
        app.idle();
    }

    /** The buttons shown in the view. */
    private static int buttons(View v) {
        // A hidden view counts zero together with everything inside it. A button counts one
        // without its children being searched, so its inner parts are never counted twice.
        if (v.getVisibility() != View.VISIBLE) return 0;
        if (v instanceof CommonButtonLight || v instanceof CommonButtonLightAccent) return 1;
        int count = 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) count += buttons(((ViewGroup) v).getChildAt(i));
        return count;
    }

    @Test
    public void stickyMessageOpensAsADialogThatItsButtonCloses() throws Exception {
        // the server's setting, active when the screen is made: the app opened again after sign-in
        CardsOperator.allow("stickyMessages");
        wrongPinAfterRestart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.activity.getString(StringIds.wrongPin), ((TextView) dialog.findViewById(ResourceIds.messageText)).getText().toString());
        // The dialog's decor view holds exactly one button, the one clicked next to close it.
        assertEquals(1, buttons(dialog.getWindow().getDecorView()));
        SignInScreens.click(dialog.findViewById(ResourceIds.messageButtonLight));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otpSignInInACityThatSendsCodes() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        app.waitFor(LanguageFragment.class);
        app.click(ResourceIds.spinnerFormButton);
        app.waitFor(CountryPickerFragment.class);
        ((SpinnerString) app.view(ResourceIds.countryPickerSpinner)).selectItem("Nairobi");
        app.click(ResourceIds.countryPickerButton);
        app.waitFor(OtpLoginFragment.class);
        // As in toPhoneScreen, the host is set again once this screen is open.
        SignInScreens.pointAtServer(OperatorServer.baseUrl());

        ((CommonText) app.view(ResourceIds.buttonFormSecondText)).setText(USER);
        app.click(ResourceIds.buttonFormSecondButton);
        app.idle();
        ((CommonText) app.view(ResourceIds.buttonFormFirstText)).setText(OperatorServer.smsCode(USER));
        app.click(ResourceIds.buttonFormFirstButton);
        app.waitFor(PinFragment.class);
    }

    @Test
    public void extendedLoginSignsInOnAHostPickedFromItsList() throws Exception {
        // the stand-in where the app's host list names it (127.0.0.1:8080)
        app = SignInScreens.start(BaseActivity.class, 8080);
        // Only openPhoneScreen is used here, so the override host is not set again; the host comes
        // from the entry picked in the list, which the last assertion checks.
        app.openPhoneScreen();
        // five long presses on the title, then three on the logo: the extended login's accounts
        for (int i = 0; i < 5; i++) app.view(ResourceIds.toolbarTitle).performLongClick();
        for (int i = 0; i < 3; i++) app.view(ResourceIds.toolbarLogo).performLongClick();
        AccountListFragment logins = app.waitFor(AccountListFragment.class);
        app.click(ResourceIds.toolbarButton);
        Taps.popupItem(ResourceIds.menuAddAccount);
        // The host picker is a child fragment of the account list, so its supplier looks in the
        // list's child manager instead of the activity's current screen.
        View picker = SignInScreens.waitFor(() -> logins.getChildFragmentManager()
                .findFragmentByTag(HostPickerFragment.class.getCanonicalName()), HostPickerFragment.class).requireView();
        Taps.pick(picker.findViewById(ResourceIds.passwordDialogSpinner), "Operator stand-in");
        ((CommonText) picker.findViewById(ResourceIds.passwordDialogText)).setText(USER);
        ((CommonPassword) picker.findViewById(ResourceIds.password)).setText(PASSWORD);
        SignInScreens.click(picker.findViewById(ResourceIds.button));

        // the stand-in took the password: the login is listed under its host, and chosen it signs in there
        ListView list = logins.requireView().findViewById(ResourceIds.list);
        Taps.await(() -> app.barText() + Taps.texts(picker), () -> Taps.withText(list, "http://127.0.0.1:8080") != null);
        // Choosing the first row, and then the screen's button, signs in with that login, after
        // which the PIN is set as in the password test.
        SignInScreens.click(list.getChildAt(0));
        app.click(ResourceIds.button);
        setPinSignedIn();
        assertEquals("http://127.0.0.1:8080", AppSettings.getInstance().getHostUrl());
    }
}
