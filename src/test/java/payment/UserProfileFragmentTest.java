package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garratro.billet.commonlib.control.CommonText;

import app.transit.ui.ScreenHost;
import app.transit.ui.StandIn;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Profile: the server's profile fills the form; an edited name is saved to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @Before
    public void signIn() throws Exception {
        StandIn.signIn();
    }

    @After
    public void stop() {
        StandIn.stop();
    }

    @Test
    public void profileIsShownEditedAndSaved() throws Exception {
        UserProfileFragment profile = UserProfileFragment.newInstance();
        ScreenHost host = ScreenHost.show(profile);
        CommonText phone = profile.requireView().findViewById(R.id.d_user_profile_contact_number);
        StandIn.waitFor(() -> "254700000001".equals(phone.getText()));

        CommonText first = profile.requireView().findViewById(R.id.d_user_profile_name_first);
        first.setText("Amina");
        ScreenHost.click(profile.requireView().findViewById(R.id.d_user_profile_btn_save));
        StandIn.waitFor(() -> host.called("setTitleRes The profile is saved"));

        // the server now holds the new name
        java.util.concurrent.atomic.AtomicReference<com.garratro.billet.commonlib.data.dto.UserProfile> stored = new java.util.concurrent.atomic.AtomicReference<>();
        com.garratro.billet.commonlib.transport.retrofit.TransportApiClient.getInstance().getUserProfile((p, e) -> stored.set(p));
        StandIn.waitFor(() -> stored.get() != null);
        assertEquals("Amina", stored.get().firstName);
        assertTrue(host.called("refreshList"));
    }
}
