package tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;
import stubs.server.OperatorServer;

/**
 * Adding a transport card by its number against the server stand-in: an empty number and a number
 * already in the list are refused with the app's message, a new one is saved and handed to the
 * host.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTagDialogTest {

    public static class Host extends Fragment implements AddTagDialog.AddTagListener {
        NfcTag added;

        @Override
        public void onTagAdded(NfcTag tag) {
            added = tag;
        }

        @Override
        public void onRetryLimitReached() {
        }

        @Override
        public void onDialogDismissed3() {
        }
    }

    @Before
    public void signIn() throws Exception {
        CardsStandIn.signIn();
    }

    @After
    public void stop() {
        CardsStandIn.stop();
    }

    @Test
    public void addsCardByNumberAndRefusesEmptyOrKnownNumber() {
        List<NfcTag> known = CardsStandIn.loadAccountsAndCards();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Host host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        AddTagDialog dialog = AddTagDialog.newInstance("Card 3", false, false);
        dialog.show(host.getChildFragmentManager(), "add");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();

        type(root, R.id.d_addtag_code, "1111");
        root.findViewById(R.id.ac_addtag_btn_save).performClick();
        assertTrue(dialog.isAdded());

        String knownNumber = known.get(0).getAlias();
        type(root, R.id.d_addtag_number, knownNumber);
        root.findViewById(R.id.ac_addtag_btn_save).performClick();
        assertTrue(CardsStandIn.texts(root.findViewById(R.id.common_msg_error)).contains(activity.getString(R.string.err_saving_tag_duplicate_alias)));

        type(root, R.id.d_addtag_number, "5566778899");
        root.findViewById(R.id.ac_addtag_btn_save).performClick();
        CardsStandIn.waitFor(() -> host.added != null);
        assertEquals("5566778899", host.added.getAlias());
        assertEquals("Card 3", host.added.getName());
        assertTrue(host.added.getId() > 0);
    }

    private static void type(View root, int id, String text) {
        ((CommonText) root.findViewById(id)).setText(text);
    }
}
