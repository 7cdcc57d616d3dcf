package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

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
 * A mobile-money top-up of the user's own wallet through TopUpDialog and its confirmation, against
 * the server stand-in: the account's balance goes up by the amount.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpDialogTest {

    public static class Host extends AppCompatActivity implements TopUpDialog.TopUpListener {
        double balance;
        boolean done;
        AccountStore store;

        @Override
        public void onTopUpFinished() {
            done = true;
        }

        @Override
        public double getBalance() {
            return balance;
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
    public void topsUpTheOwnWalletAfterConfirmation() throws Exception {
        List<Account> accounts = TransferDialogTest.signInAndLoadAccounts();
        AppSettings.getInstance().selectCity("KE", null);
        double before = accounts.get(0).getBalance();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.AppTheme);
        host.balance = before;
        host.store = new AccountStore(RuntimeEnvironment.getApplication());
        host.store.saveLogin(new Credentials("254700000001", "1234".getBytes(StandardCharsets.UTF_8)), "r");
        TopUpDialog dialog = TopUpDialog.newInstance();
        dialog.show(host.getSupportFragmentManager(), "topup");
        shadowOf(Looper.getMainLooper()).idle();

        ((CommonText) dialog.requireView().findViewById(R.id.edit_amount)).setText("50");
        dialog.requireView().findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getChildFragmentManager().findFragmentByTag(MessageDialog.class.getCanonicalName())
                .requireView().findViewById(R.id.message_button_light).performClick();

        for (int i = 0; i < 100 && !host.done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(host.done);
        assertEquals(before + 50, TransferDialogTest.loadAccounts().get(0).getBalance(), 0.001);
    }
}
