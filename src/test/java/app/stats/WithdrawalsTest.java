package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

    /** The withdrawals screen from the wallet's action menu, and the type's dialog from its own. */
    static WithdrawDialog dialog(MainScreen screen, WithdrawDialog.WithdrawType type) throws Exception {
        WalletFragment wallet = screen.tap(ItemType.DRIVER_YEMEN, WalletFragment.class);
        DriverWalletTest.menu(screen, wallet, 1);
        WithdrawalsFragment withdrawals = screen.screen(WithdrawalsFragment.class);
        DriverWalletTest.menu(screen, withdrawals, type.code);
        return (WithdrawDialog) withdrawals.getChildFragmentManager().findFragmentByTag(WithdrawDialog.class.getCanonicalName());
    }

    /** Runs the main looper (and the server's answers) until the condition holds, up to 30 s. */
    static void until(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static MessageDialog confirmation(WithdrawDialog dialog) {
        return (MessageDialog) dialog.getChildFragmentManager().findFragmentByTag(MessageDialog.class.getCanonicalName());
    }

    /** Types the amount and taps next. */
    static void next(WithdrawDialog dialog, String amount) {
        ((CommonText) dialog.requireView().findViewById(R.id.edit_amount)).setText(amount);
        dialog.requireView().findViewById(R.id.btn_next).performClick();
    }

    /** Waits for the confirmation (the bank's after the server's registration) and taps its continue button. */
    static void confirm(WithdrawDialog dialog) throws Exception {
        until(() -> confirmation(dialog) != null && confirmation(dialog).getView() != null);
        confirmation(dialog).requireView().findViewById(R.id.message_button_light).performClick();
    }

    static String error(WithdrawDialog dialog) {
        return text(dialog.requireView().findViewById(R.id.common_msg_error));
    }

    static boolean done(MainScreen screen) {
        return screen.app.barText().contains(screen.main.getString(R.string.msg_yemen_withdraw_success));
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

    static ListView list(WithdrawalsFragment withdrawals) {
        return withdrawals.requireView().findViewById(R.id.f_accounts_list);
    }

    @Test
    public void withdrawsToABankAccountOnceTheServerRegistersItAndListsItAmongAllWithdrawals() throws Exception {
        MainScreen screen = MainScreen.open();
        WithdrawDialog dialog = dialog(screen, WithdrawDialog.WithdrawType.BANK_ACCOUNT);
        WithdrawalsFragment withdrawals = screen.screen(WithdrawalsFragment.class);
        // more than the balance (5,000.00): the app's own message, no request
        next(dialog, "5000.01");
        assertEquals(dialog.getString(R.string.err_sum_greater_than_balance), error(dialog));
        screen.app.idle();
        assertEquals(null, confirmation(dialog));

        next(dialog, "100");
        until(() -> confirmation(dialog) != null && confirmation(dialog).getView() != null);
        // the balance after, as the server's registration gives it
        String message = text(confirmation(dialog).requireView().findViewById(R.id.message_text));
        assertTrue(message, message.contains("4,900.00"));
        confirm(dialog);
        until(() -> done(screen));

        // done at once: not among the open withdrawals, but among all of them
        screen.app.idle();
        assertEquals(0, list(withdrawals).getAdapter().getCount());
        withdrawals.requireView().findViewById(R.id.switch_change_view).performClick();
        until(() -> list(withdrawals).getAdapter().getCount() > 0);
        assertEquals(1, list(withdrawals).getAdapter().getCount());
        EventEntry withdrawal = (EventEntry) list(withdrawals).getAdapter().getItem(0);
        assertEquals(100.0, withdrawal.getAmount(), 0.001);
        assertEquals("CLOSED", withdrawal.getStatus());
    }

    @Test
    public void withdrawsThroughAnAgentAsAnOpenWithdrawalThatTheListShows() throws Exception {
        MainScreen screen = MainScreen.open();
        WithdrawDialog dialog = dialog(screen, WithdrawDialog.WithdrawType.AGENT);
        WithdrawalsFragment withdrawals = screen.screen(WithdrawalsFragment.class);
        next(dialog, "200");
        confirm(dialog);
        until(() -> done(screen));

        until(() -> list(withdrawals).getAdapter().getCount() > 0);
        assertEquals(1, list(withdrawals).getAdapter().getCount());
        EventEntry withdrawal = (EventEntry) list(withdrawals).getAdapter().getItem(0);
        assertEquals(200.0, withdrawal.getAmount(), 0.001);
        assertEquals("OPEN", withdrawal.getStatus());

        // the server holds 4,800.00 now (the screen still counts 5,000.00): its refusal shows in the dialog
        screen.online();
        DriverWalletTest.menu(screen, withdrawals, WithdrawDialog.WithdrawType.AGENT.code);
        WithdrawDialog again = (WithdrawDialog) withdrawals.getChildFragmentManager().findFragmentByTag(WithdrawDialog.class.getCanonicalName());
        next(again, "4900");
        confirm(again);
        until(() -> error(again).contains("Insufficient funds"));
        screen.app.idle();
        assertEquals(1, list(withdrawals).getAdapter().getCount());
    }
}
