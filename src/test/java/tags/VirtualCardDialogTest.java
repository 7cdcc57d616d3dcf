package tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.fare.Fare;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import enr.transit.maf.R;

/**
 * Buying a virtual card with a fare against the server stand-in: after the user confirms, the
 * card is made and the fare is paid from the chosen account.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualCardDialogTest {

    public static class Host extends Fragment implements VirtualCardDialog.VirtualCardListener {
        NfcTag created;

        @Override
        public void onCardCreated(NfcTag tag) {
            created = tag;
        }

        @Override
        public void onDismissed2() {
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
    public void buysVirtualCardWithFare() {
        CardsStandIn.loadAccountsAndCards();
        AtomicReference<List<FareRaw>> raws = new AtomicReference<>();
        TransportApiClient.getInstance().getFares(null, null, (f, e) -> raws.set(f));
        CardsStandIn.waitFor(() -> raws.get() != null);
        List<Fare> fares = new ArrayList<>();
        for (FareRaw raw : raws.get()) {
            for (Fare fare : Fare.createFares(App.getContext(), raw)) {
                if (fare.isVirtualCard()) fares.add(fare);
            }
        }
        Fare fare = fares.get(0);
        Account main = App.getBoxStore().boxFor(Account.class).getAll().get(0);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Host host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        VirtualCardDialog dialog = VirtualCardDialog.newInstance(fares, true);
        dialog.show(host.getChildFragmentManager(), "vcard");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        ((SpinnerAccount) root.findViewById(R.id.d_add_vcard_pay_from)).selectItem(main);
        ((SpinnerAccount) root.findViewById(R.id.d_add_vcard_account)).selectItem(main);
        root.findViewById(R.id.d_add_vcard_btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CardsStandIn.waitFor(() -> host.created != null);
        assertTrue(host.created.isVirtualCard());
        assertEquals(activity.getString(R.string.virtual_card_name_template, 1L), host.created.getName());

        AtomicReference<List<AccountRaw>> after = new AtomicReference<>();
        TransportApiClient.getInstance().getAccounts((a, e) -> after.set(a));
        CardsStandIn.waitFor(() -> after.get() != null);
        double paidFrom = Double.NaN;
        for (Account account : Account.fromRawList(after.get())) {
            if (account.getId() == main.getId()) paidFrom = account.getBalance();
        }
        assertTrue(fare.getPriceValue() > 0);
        assertEquals(main.getBalance() - fare.getPriceValue(), paidFrom, 0.001);
    }
}
