/*
 * Drives the app's main screen under Robolectric through the driver wallet, checking the balance
 * text before and after each top-up or withdrawal and the matching row on the stats screen. The
 * helpers share one pattern: click a view, call idle so queued work runs, then look up the
 * resulting dialog or screen by its fragment tag or type. The sum helper navigates to the stats
 * screen, so a test must tap the wallet's drawer item again before it reads the balance.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.dto.Account;

import enr.transit.maf.R;

import tags.AddTagDialog;
import tags.CardsOperator;
import tags.TagsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The driver's wallet from the drawer (DRIVER_YEMEN): its balance, its events and accounts pages,
 * and its action button's top-up (of the own wallet or another user's) and withdrawal, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverWalletTest {

    @After
    public void stop() {
        // Closing the screen and resetting CardsOperator after each test means the allow call in
        // the first test does not carry over into the second.
        MainScreen.close();
        CardsOperator.reset();
    }

    static String balance(WalletFragment wallet) {
        // The balance is read as displayed, with grouping and two decimals, so tests match it with
        // contains, for example "5,000.00".
        return ((TextView) wallet.requireView().findViewById(R.id.text_balance)).getText().toString();
    }

    /** Taps the floating button and the popup's item. */
    static void menu(MainScreen screen, Fragment screenFragment, int item) throws Exception {
        screenFragment.requireView().findViewById(R.id.fab).performClick();
        // The popup's listener is invoked directly with the item found by id, so item is a menu
        // item id, not a position.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        screen.app.idle();
    }

    /** Types the amount, taps next and confirms in the app's message dialog. */
    static void amountAndConfirm(MainScreen screen, Fragment dialog, String amount) throws Exception {
        ((CommonText) dialog.requireView().findViewById(R.id.edit_amount)).setText(amount);
        // Next opens a MessageDialog as a child of the amount dialog, and confirming is done with
        // its light button; idling in between lets that dialog be added before the lookup.
        dialog.requireView().findViewById(R.id.btn_next).performClick();
        screen.app.idle();
        dialog.getChildFragmentManager().findFragmentByTag(MessageDialog.class.getCanonicalName())
                .requireView().findViewById(R.id.message_button_light).performClick();
        screen.app.idle();
    }

    static View page(WalletFragment wallet, int position) {
        // ViewPager2 holds its pages in a RecyclerView that is its first child.
        // findViewHolderForAdapterPosition returns null for a page that is not laid out, so the
        // page asked for must already be bound.
        RecyclerView pages = (RecyclerView) ((ViewPager2) wallet.requireView().findViewById(R.id.view_Pager)).getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    static ListAdapter list(View page) {
        return ((ListView) page.findViewById(R.id.list)).getAdapter();
    }

    /** The stats screen's row for the action today: count × sum. */
    static String sum(MainScreen screen, String action) throws Exception {
        StatsFragment stats = screen.tap(ItemType.DRIVER_YEMEN_STATS, StatsFragment.class);
        screen.app.idle();
        // The today filter limits the rows to today's events, so only this test's actions are
        // counted.
        stats.requireView().findViewById(R.id.btn_today).performClick();
        ListView rows = stats.requireView().findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built fresh with getView instead of being read from the laid-out list,
            // so rows off screen are found too.
            View row = rows.getAdapter().getView(i, null, rows);
            // The amount is stripped of everything except digits, dots and commas, so a row with
            // count 1 and an amount of 50.00 plus a currency label gives "1 × 50.00". If no title
            // matches, the loop falls through to the AssertionError.
            if (action.equals(text(row, R.id.text_title)))
                return text(row, R.id.text_count) + " × " + text(row, R.id.text_amount).replaceAll("[^0-9.,]", "");
        }
        throw new AssertionError("No row " + action);
    }

    static String text(View row, int id) {
        View v = row.findViewById(id);
        // A field may be a plain TextView or a LabeledTextView, whose text sits in its inner
        // TextView.
        return (v instanceof TextView ? (TextView) v : ((LabeledTextView) v).getTextView()).getText().toString();
    }

    @Test
    public void showsEventsAndAccountsAndTopsUpTheOwnWalletAndAnotherUsers() throws Exception {
        CardsOperator.allow("allowTransportCheckBalance"); // another user, whose card's balance (120.50) the cards screen checks
        MainScreen screen = MainScreen.open();
        WalletFragment wallet = screen.tap(ItemType.DRIVER_YEMEN, WalletFragment.class);
        screen.app.idle();
        assertTrue(balance(wallet), balance(wallet).contains("5,000.00"));
        // the events page (the seed's unpaid trip), then the accounts page
        View events = page(wallet, 0);
        assertTrue(list(events).getCount() > 0);
        SignInScreens.click(((ViewGroup) events).getChildAt(1)); // the page's arrow
        screen.app.idle();
        assertEquals("Main", ((Account) list(page(wallet, 1)).getItem(0)).getName());

        // Item 2 of the wallet's popup opens the TopUpDialog as a child fragment of the wallet.
        menu(screen, wallet, 2);
        TopUpDialog topUp = (TopUpDialog) wallet.getChildFragmentManager().findFragmentByTag(TopUpDialog.class.getCanonicalName());
        amountAndConfirm(screen, topUp, "50");
        assertTrue(screen.app.barText().contains(wallet.getString(R.string.msg_yemen_topup_success)));
        assertEquals("1 × 50.00", sum(screen, wallet.getString(R.string.lbl_driver_yemen_action_topup)));
        // The sum helper left the stats screen showing, so the wallet is opened again: 5,000.00
        // plus the 50 top-up gives 5,050.00.
        wallet = screen.tap(ItemType.DRIVER_YEMEN, WalletFragment.class);
        screen.app.idle();
        assertTrue(balance(wallet), balance(wallet).contains("5,050.00"));

        // to another user's number: that user's account gets it, the driver's stays
        menu(screen, wallet, 2);
        topUp = (TopUpDialog) wallet.getChildFragmentManager().findFragmentByTag(TopUpDialog.class.getCanonicalName());
        ((SwitchAccent) topUp.requireView().findViewById(R.id.switch_other_account)).setChecked(true);
        ((CommonText) topUp.requireView().findViewById(R.id.edit_other_amount)).setText("254700000002");
        amountAndConfirm(screen, topUp, "50");
        TagsFragment tags = screen.tap(ItemType.CARDS_ALL, TagsFragment.class);
        SignInScreens.click(tags.requireView().findViewById(R.id.f_tags_fab));
        // Item 4 of the cards popup opens the AddTagDialog, whose save checks the number's
        // balance.
        Taps.popupItem(4);
        View check = Taps.child(screen, tags, AddTagDialog.class).requireView();
        ((CommonText) check.findViewById(R.id.d_addtag_number)).setText("0777000111");
        SignInScreens.click(check.findViewById(R.id.ac_addtag_btn_save));
        // The checked balance is expected to grow from 120.50 to 170.50 by the 50 top-up.
        Taps.await(() -> Taps.texts(check), () -> Taps.texts(check.findViewById(R.id.d_addtag_balance_amount)).contains("170.50"));
        wallet = screen.tap(ItemType.DRIVER_YEMEN, WalletFragment.class);
        screen.app.idle();
        // The driver's balance stays at 5,050.00, so the second top-up charged only the other
        // account.
        assertTrue(balance(wallet), balance(wallet).contains("5,050.00"));
    }

    @Test
    public void withdrawsToTheMobileWalletFromTheWithdrawalsScreen() throws Exception {
        MainScreen screen = MainScreen.open();
        WalletFragment wallet = screen.tap(ItemType.DRIVER_YEMEN, WalletFragment.class);
        // Item 1 of the wallet's popup opens the withdrawals screen, and the withdrawal type's
        // code is used as the item id there.
        menu(screen, wallet, 1);
        WithdrawalsFragment withdrawals = screen.screen(WithdrawalsFragment.class);
        menu(screen, withdrawals, WithdrawDialog.WithdrawType.E_WALLET.code);
        WithdrawDialog dialog = (WithdrawDialog) withdrawals.getChildFragmentManager().findFragmentByTag(WithdrawDialog.class.getCanonicalName());
        amountAndConfirm(screen, dialog, "100");
        assertTrue(screen.app.barText().contains(screen.main.getString(R.string.msg_yemen_withdraw_success)));
        // the drawer's item is still the wallet's: the stats screen first
        assertEquals("1 × 100.00", sum(screen, screen.main.getString(R.string.lbl_driver_yemen_action_withdraw)));
        wallet = screen.tap(ItemType.DRIVER_YEMEN, WalletFragment.class);
        screen.app.idle();
        // Withdrawing 100 from the seeded 5,000.00 leaves 4,900.00.
        assertTrue(balance(wallet), balance(wallet).contains("4,900.00"));
    }
}
