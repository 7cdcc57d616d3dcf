package com.garratro.billet.clientv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.core.SecurePrefs;
import app.query.AccountQueries;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.OperatorServer;

/**
 * A transfer between two of the user's accounts through TransferDialog, against the server
 * stand-in: the amount leaves the source account and reaches the target.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferDialogTest {

    public static class Host extends AppCompatActivity implements TransferDialog.TransferListener {
        Double transferred;
        Account target;

        @Override
        public void onTransferSuccess(double amount, Account target) {
            this.transferred = amount;
            this.target = target;
        }
    }

    @After
    public void stopServer() {
        OperatorServer.stop();
    }

    public static <T> T await(CountDownLatch latch, AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("no answer", 0, latch.getCount());
        return ref.get();
    }

    /** Signs in on the server stand-in and stores the user's accounts as the app does. */
    public static List<Account> signInAndLoadAccounts() throws Exception {
        SecurePrefs.putBooleanPref(App.B_OVERRIDE_HOST_ENABLE, true);
        SecurePrefs.putStringPref(App.S_OVERRIDE_HOST_URL, OperatorServer.start());
        if (TransportApiClient.isInstanceCreated()) TransportApiClient.getInstance().resetInstance();
        CountDownLatch signedIn = new CountDownLatch(1);
        AtomicReference<AuthApi.AuthResult> login = new AtomicReference<>();
        AuthApi.createDefault().loginWithPassword("254700000001", "1234".getBytes(StandardCharsets.UTF_8), r -> {
            login.set(r);
            signedIn.countDown();
        });
        App.setAccessToken(await(signedIn, login).accessToken);
        return loadAccounts();
    }

    public static List<Account> loadAccounts() throws InterruptedException {
        CountDownLatch loaded = new CountDownLatch(1);
        AtomicReference<List<AccountRaw>> raw = new AtomicReference<>();
        TransportApiClient.getInstance().getAccounts((r, e) -> {
            raw.set(r);
            loaded.countDown();
        });
        List<Account> accounts = Account.fromRawList(await(loaded, raw));
        App.getBoxStore().boxFor(Account.class).removeAll();
        App.getBoxStore().boxFor(Account.class).put(accounts);
        return AccountQueries.getAllAccounts();
    }

    private static Account byName(List<Account> accounts, String name) {
        for (Account a : accounts) if (name.equals(a.getName())) return a;
        throw new AssertionError("no account " + name);
    }

    @Test
    public void transfersTheAmountFromTheSourceToTheTarget() throws Exception {
        signInAndLoadAccounts();
        Account savings = new Account();
        savings.setName("Savings");
        CountDownLatch added = new CountDownLatch(1);
        TransportApiClient.getInstance().addAccount(savings, (r, e) -> added.countDown());
        await(added, new AtomicReference<>());
        List<Account> accounts = loadAccounts();
        Account main = byName(accounts, "Main");
        Account target = byName(accounts, "Savings");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.AppTheme);
        TransferDialog dialog = TransferDialog.newInstance(main, target);
        dialog.show(host.getSupportFragmentManager(), "transfer");
        shadowOf(Looper.getMainLooper()).idle();

        CommonText amount = dialog.requireView().findViewById(R.id.d_transfer_amount);
        amount.setText("12.5");
        dialog.requireView().findViewById(R.id.d_transfer_btn_transfer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the app's confirmation
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        for (int i = 0; i < 100 && host.transferred == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(12.5, host.transferred, 0.001);
        assertEquals(target.getId(), host.target.getId());
        accounts = loadAccounts();
        assertEquals(main.getBalance() - 12.5, byName(accounts, "Main").getBalance(), 0.001);
        assertEquals(12.5, byName(accounts, "Savings").getBalance(), 0.001);
    }
}
