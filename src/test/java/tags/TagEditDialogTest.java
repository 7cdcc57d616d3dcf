package tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;

/**
 * Renaming a card and linking it to another account against the server stand-in; a name that
 * another card has is refused with the app's message.
 */
@RunWith(RobolectricTestRunner.class)
public class TagEditDialogTest {

    public static class Host extends Fragment implements TagEditDialog.TagSaveListener {
        NfcTag saved;

        @Override
        public void onTagSaved(NfcTag tag) {
            saved = tag;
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
    public void renamesCardAndLinksAccount() {
        Account savings = new Account();
        savings.setName("Savings");
        AtomicReference<AccountRaw> created = new AtomicReference<>();
        TransportApiClient.getInstance().addAccount(savings, (a, e) -> created.set(a));
        CardsStandIn.waitFor(() -> created.get() != null);
        List<NfcTag> known = CardsStandIn.loadAccountsAndCards();
        Account linked = App.getBoxStore().boxFor(Account.class).get(Long.parseLong(created.get().id));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Host host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        NfcTag card = known.get(0);
        TagEditDialog dialog = TagEditDialog.newInstance(card, true);
        dialog.show(host.getChildFragmentManager(), "edit");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();

        ((CommonText) root.findViewById(R.id.ac_addtag_tag_name)).setText(known.get(1).getName());
        root.findViewById(R.id.ac_addtag_btn_save).performClick();
        assertTrue(CardsStandIn.texts(root.findViewById(R.id.common_msg_error)).contains(activity.getString(R.string.err_saving_tag_duplicate_name)));

        ((CommonText) root.findViewById(R.id.ac_addtag_tag_name)).setText("Bus pass");
        ((SpinnerAccount) root.findViewById(R.id.d_edittag_account)).selectItem(linked);
        root.findViewById(R.id.ac_addtag_btn_save).performClick();
        CardsStandIn.waitFor(() -> host.saved != null);
        assertEquals(card.getId(), host.saved.getId());
        assertEquals("Bus pass", host.saved.getName());
        assertEquals(linked.getId(), host.saved.getAccountId());
    }
}
