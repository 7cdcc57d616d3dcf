/*
 * Drives the Lipa wallet screen on a MainScreen opened by WalletTopUpTest.open in top-up mode 4.
 * The fragment first shows its no-wallet label; the create button then brings up the balance and
 * its label. The top-up button opens a chain of dialogs, the amount and then the confirmation, and
 * the chain ends with the M-Pesa notice in the bar. Each step idles the app before views are read,
 * because the screen updates after the click rather than inside it. The @After hook clears
 * operator.seed and closes the screen, so the next test starts from scratch.
 */
package app.transit.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.payment.WalletTopUpTest;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.ZoomDashDialog;
import com.garratro.billet.commonlib.control.CommonText;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Lipa wallet from the drawer (LIPA_WALLET): the user without a virtual card creates the
 * wallet (the server issues the card on the user's account), then tops it up by M-Pesa (top-up
 * mode 4: amount, the server's commission, confirmation, the payment request to the phone).
 */
@RunWith(RobolectricTestRunner.class)
public class LipaWalletTest {

    @After
    public void stop() {
        // Clearing the property keeps any seed set during this test from carrying into the next
        // test in the same JVM.
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    @Test
    public void createsTheWalletAndTopsItUpByMpesa() throws Exception {
        // 4 is the top-up mode this test covers; the wallet is opened from the drawer right after.
        MainScreen screen = WalletTopUpTest.open(4, null);
        WalletFragment wallet = screen.tap(ItemType.LIPA_WALLET, WalletFragment.class);
        screen.app.idle();
        View view = wallet.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lbl_no_wallet).getVisibility());
        assertEquals(wallet.getString(R.string.lbl_no_wallet), ((TextView) view.findViewById(R.id.lbl_no_wallet)).getText().toString());

        SignInScreens.click(view.findViewById(R.id.btn_create));
        screen.app.idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.value_balance).getVisibility());
        // The check uses contains, so the text may hold more than the figure 5,000.00 and still
        // pass.
        assertTrue(((TextView) view.findViewById(R.id.value_balance)).getText().toString().contains("5,000.00"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.label_balance).getVisibility());
        assertEquals(wallet.getString(R.string.f_show_qr_label_balance), ((TextView) view.findViewById(R.id.label_balance)).getText().toString());

        // A zero width or height would mean the button was never laid out, so this is checked
        // before the click.
        assertTrue(view.findViewById(R.id.btn_topup).getWidth() > 0 && view.findViewById(R.id.btn_topup).getHeight() > 0);
        SignInScreens.click(view.findViewById(R.id.btn_topup));
        ZoomDashDialog amount = WalletTopUpTest.dialog(screen, wallet, ZoomDashDialog.class);
        ((CommonText) amount.requireView().findViewById(R.id.decimal_dialog_input)).setText("100");
        amount.requireView().findViewById(R.id.decimal_dialog_confirm).performClick();
        MessageDialog confirm = WalletTopUpTest.dialog(screen, wallet, MessageDialog.class);
        confirm.requireView().findViewById(R.id.message_button_light).performClick();
        screen.app.idle();
        // The bar message is read only after idling, so the reply to the M-Pesa request has been
        // handled by then.
        assertTrue(screen.app.barText(), screen.app.barText().contains(wallet.getString(R.string.msg_mpesa_payment_done)));
    }
}
