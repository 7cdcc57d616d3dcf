/*
 * Opens the main screen, goes to the profile from the drawer and checks the form against the
 * server's profile, then edits the first name, saves it and checks both the drawer header and the
 * server's copy. Each step that waits on the server is followed by screen.app.idle.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.control.CommonText;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Profile: the server's profile fills the form; an edited name is saved to the server and the
 * drawer's header shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    @Test
    public void profileIsShownEditedAndSaved() throws Exception {
        MainScreen screen = MainScreen.open();
        UserProfileFragment profile = screen.tap(ItemType.USER_PROFILE, UserProfileFragment.class);
        screen.app.idle();
        CommonText phone = profile.requireView().findViewById(R.id.d_user_profile_contact_number);
        // The contact field shows the user the screen signed in as.
        assertEquals(MainScreen.USER, phone.getText());

        ((CommonText) profile.requireView().findViewById(R.id.d_user_profile_name_first)).setText("Zawadi");
        com.garratro.billet.commonlib.SignInScreens.click(profile.requireView().findViewById(R.id.d_user_profile_btn_save));
        screen.app.idle();
        // The header joins the new first name with the existing last name.
        assertNotNull(Taps.withText(screen.main.requireView().findViewById(R.id.nav_header_panel), "Zawadi Otieno"));

        // the server holds the new name
        java.util.concurrent.atomic.AtomicReference<com.garratro.billet.commonlib.data.dto.UserProfile> stored = new java.util.concurrent.atomic.AtomicReference<>();
        // The callback only stores the profile, so the idle below must run it before the check.
        com.garratro.billet.commonlib.transport.retrofit.TransportApiClient.getInstance().getUserProfile((p, e) -> stored.set(p));
        screen.app.idle();
        assertEquals("Zawadi", stored.get().firstName);
    }
}
