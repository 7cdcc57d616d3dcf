package com.garratro.billet.commonlib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.OperatorServer;

/** The SMS Retriever's broadcast with the server's code fills the registration screen's code field. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

    @After
    public void stop() {
        SignInScreens.stop();
    }

    @Test
    public void retrievedSmsFillsTheCode() throws Exception {
        SignInScreens app = SignInScreens.start(BaseActivity.class);
        app.toPhoneScreen();
        app.enterPhone("254711000333");
        app.waitFor(AccountFlowFragment.class);
        String code = OperatorServer.smsCode("254711000333");

        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The code sits inside a longer message text, so the screen has to pick it out of the
        // message rather than take the whole text.
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code: " + code + "\nFA+9qCX9VSu");
        // sent as Play services send it, holding the retriever's send permission
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(SmsRetriever.SEND_PERMISSION);
        // The broadcast goes through the activity, and idle then lets the receiver run on the main
        // looper before the field is read.
        app.activity.sendBroadcast(sms);
        app.idle();

        assertEquals(code, ((CommonMaskedNumber) app.view(ResourceIds.sms_code)).getTextRaw());
    }
}
