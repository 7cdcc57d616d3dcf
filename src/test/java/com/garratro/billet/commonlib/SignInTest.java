package com.garratro.billet.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonPassword;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.OperatorServer;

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
        SignInScreens.stop();
    }

    @Test
    public void startUpReachesLanguageThenPhoneScreen() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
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
        app.waitFor(PinFragment.class);

        app.pressKeys(ResIds.firstPinKeypad, "1379");
        app.idle();
        app.pressKeys(ResIds.secondPinKeypad, "1379");
        app.waitFor(CityFieldsFragment.class);
        app.idle();
        assertEquals(USER, app.activity.getNavigator().getLoginName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        app.toPhoneScreen();
        app.enterPhone(USER);
        app.waitFor(LoginFragment.class);
        app.enterPassword("9999");
        app.idle();
        assertTrue(app.activity.currentFragment instanceof LoginFragment);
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
        MessageDialog dialog = (MessageDialog) app.activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialog.class.getCanonicalName());
        SignInScreens.click(dialog.getView().findViewById(ResourceIds.messageButtonLight));
        app.waitFor(LanguageFragment.class);
        assertNull(app.activity.getNavigator().reloadLogin());
        assertEquals("", app.activity.getNavigator().getLoginName());
    }

    @Test
    public void pinIsCheckedAfterRestartAndAWrongPinIsRefused() throws Exception {
        app = SignInScreens.start(BaseActivity.class);
        app.signInAndSetPin(USER, PASSWORD, "1379");
        app.restart(BaseActivity.class);
        app.waitFor(PinFragment.class);
        app.pressKeys(ResIds.firstPinKeypad, "2468");
        app.idle();
        assertTrue(app.barText(), app.barText().contains(app.activity.getString(StringIds.wrongPin)));
        assertTrue(app.activity.currentFragment instanceof PinFragment);

        app.pressKeys(ResIds.firstPinKeypad, "1379");
        app.waitFor(CityFieldsFragment.class);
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
        SignInScreens.pointAtServer(OperatorServer.baseUrl());

        ((CommonText) app.view(ResourceIds.buttonFormSecondText)).setText(USER);
        app.click(ResourceIds.buttonFormSecondButton);
        app.idle();
        ((CommonText) app.view(ResourceIds.buttonFormFirstText)).setText(OperatorServer.smsCode(USER));
        app.click(ResourceIds.buttonFormFirstButton);
        app.waitFor(PinFragment.class);
    }
}
