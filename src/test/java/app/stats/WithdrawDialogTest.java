package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.accounts.AccountStore;
import app.util.Credentials;

import com.garratro.billet.clientv2.TransferDialogTest;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.OperatorServer;

/**
 * A withdrawal to the user's mobile wallet through WithdrawDialog and its confirmation, against the
 * server stand-in: the account's balance goes down by the amount.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawDialogTest {

    public static class Host extends AppCompatActivity implements WithdrawDialog.WithdrawListener {
        double balance;
        boolean done;
        AccountStore store;

        @Override
        public double getBalance() {
            return balance;
        }

        @Override
        public void onWithdrawSuccess() {
            done = true;
        }

        @Override
        public AccountStore getAccount() {
            return store;
        }
    }

    @After
    public void stopServer() {
        OperatorServer.stop();
    }

    @Test
    public void withdrawsToTheWalletAfterConfirmation() throws Exception {
        List<Account> accounts = TransferDialogTest.signInAndLoadAccounts();
        // the user's country, as the start's city choice sets it: its currency is the wallet's
        AppSettings.getInstance().selectCity("KE", null);
        double before = accounts.get(0).getBalance();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.AppTheme);
        host.balance = before;
        host.store = new AccountStore(RuntimeEnvironment.getApplication());
        host.store.saveLogin(new Credentials("254700000001", "1234".getBytes(StandardCharsets.UTF_8)), "r");
        WithdrawDialog dialog = WithdrawDialog.newInstance(WithdrawDialog.WithdrawType.E_WALLET);
        dialog.show(host.getSupportFragmentManager(), "withdraw");
        shadowOf(Looper.getMainLooper()).idle();

        ((CommonText) dialog.requireView().findViewById(R.id.edit_amount)).setText("100");
        dialog.requireView().findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = dialog.getChildFragmentManager().findFragmentByTag(MessageDialog.class.getCanonicalName());
        confirm.requireView().findViewById(R.id.message_button_light).performClick();

        for (int i = 0; i < 100 && !host.done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(host.done);
        assertEquals(before - 100, TransferDialogTest.loadAccounts().get(0).getBalance(), 0.001);
    }
}
