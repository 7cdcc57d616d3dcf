package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.EventEntry;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The withdrawals screen (from the driver's wallet action menu): a withdrawal to a bank account
 * and one through an agent, each reaching the server stand-in, and the list of the withdrawals
 * that the stand-in holds (the open ones, or all of them with the switch). The mobile-wallet
 * withdrawal is in DriverWalletTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalsTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    /** The phone is online (the app words a server's refusal so only then). */
    static void online(MainScreen screen) {
        ConnectivityManager cm = screen.main.requireContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The withdrawals screen from the wallet's action menu, and the type's dialog from its own. */
    static WithdrawDialog dialog(MainScreen screen, WithdrawDialog.WithdrawType type) throws Exception {
        WalletFragment wallet = screen.tap(ItemType.DRIVER_YEMEN, WalletFragment.class);
        DriverWalletTest.menu(screen, wallet, 1);
        WithdrawalsFragment withdrawals = screen.screen(WithdrawalsFragment.class);
        DriverWalletTest.menu(screen, withdrawals, type.code);
        return (WithdrawDialog) withdrawals.getChildFragmentManager().findFragmentByTag(WithdrawDialog.class.getCanonicalName());
    }

    /** Types the amount and taps next; returns the confirmation once it shows (after the server's answer), or null. */
    static MessageDialog next(MainScreen screen, WithdrawDialog dialog, String amount) throws Exception {
        ((CommonText) dialog.requireView().findViewById(R.id.edit_amount)).setText(amount);
        dialog.requireView().findViewById(R.id.btn_next).performClick();
        screen.app.idle();
        return (MessageDialog) dialog.getChildFragmentManager().findFragmentByTag(MessageDialog.class.getCanonicalName());
    }

    static void confirm(MainScreen screen, MessageDialog confirmation) throws Exception {
        confirmation.requireView().findViewById(R.id.message_button_light).performClick();
        screen.app.idle();
    }

    static String text(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder text = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                text.append(text(((ViewGroup) v).getChildAt(i)));
        return text.toString();
    }

    static ListView list(MainScreen screen) throws Exception {
        return screen.screen(WithdrawalsFragment.class).requireView().findViewById(R.id.f_accounts_list);
    }

    @Test
    public void withdrawsToABankAccountOnceTheServerRegistersItAndListsItAmongAllWithdrawals() throws Exception {
        MainScreen screen = MainScreen.open();
        WithdrawDialog dialog = dialog(screen, WithdrawDialog.WithdrawType.BANK_ACCOUNT);
        // more than the balance (5,000.00): the app's own message, no request
        assertEquals(null, next(screen, dialog, "5000.01"));
        assertEquals(dialog.getString(R.string.err_sum_greater_than_balance), text(dialog.requireView().findViewById(R.id.common_msg_error)));

        MessageDialog confirmation = next(screen, dialog, "100");
        // the balance after, as the server's registration gives it
        assertTrue(text(confirmation.requireView()), text(confirmation.requireView().findViewById(R.id.message_text)).contains("4,900.00"));
        confirm(screen, confirmation);
        assertTrue(screen.app.barText().contains(screen.main.getString(R.string.msg_yemen_withdraw_success)));

        // done at once: not among the open withdrawals, but among all of them
        assertEquals(0, list(screen).getAdapter().getCount());
        screen.screen(WithdrawalsFragment.class).requireView().findViewById(R.id.switch_change_view).performClick();
        screen.app.idle();
        assertEquals(1, list(screen).getAdapter().getCount());
        EventEntry withdrawal = (EventEntry) list(screen).getAdapter().getItem(0);
        assertEquals(100.0, withdrawal.getAmount(), 0.001);
        assertEquals("CLOSED", withdrawal.getStatus());
    }

    @Test
    public void withdrawsThroughAnAgentAsAnOpenWithdrawalThatTheListShows() throws Exception {
        MainScreen screen = MainScreen.open();
        WithdrawDialog dialog = dialog(screen, WithdrawDialog.WithdrawType.AGENT);
        confirm(screen, next(screen, dialog, "200"));
        assertTrue(screen.app.barText().contains(screen.main.getString(R.string.msg_yemen_withdraw_success)));

        assertEquals(1, list(screen).getAdapter().getCount());
        EventEntry withdrawal = (EventEntry) list(screen).getAdapter().getItem(0);
        assertEquals(200.0, withdrawal.getAmount(), 0.001);
        assertEquals("OPEN", withdrawal.getStatus());

        // the server holds 4,800.00 now (the screen still counts 5,000.00): its refusal shows in the dialog
        online(screen);
        DriverWalletTest.menu(screen, screen.screen(WithdrawalsFragment.class), WithdrawDialog.WithdrawType.AGENT.code);
        dialog = (WithdrawDialog) screen.screen(WithdrawalsFragment.class).getChildFragmentManager().findFragmentByTag(WithdrawDialog.class.getCanonicalName());
        confirm(screen, next(screen, dialog, "4900"));
        assertTrue(text(dialog.requireView().findViewById(R.id.common_msg_error)), text(dialog.requireView().findViewById(R.id.common_msg_error)).contains("Insufficient funds"));
        assertEquals(1, list(screen).getAdapter().getCount());
    }
}
