/*
 * Covers the subscriptions screen reached through STORE_FARE. The first test checks that the
 * bought list starts empty and opens FareListDialog from the floating button. It then waits for
 * the server's fares and chains PurchaseOptionsDialog, FarePurchaseDialog and a MessageDialog,
 * each found as a child of the one before, until the bought list gains a row. The second test
 * closes the store at once and checks that it is gone. Each test opens its own MainScreen, and the
 * teardown closes it.
 */
package com.garratro.billet.clientv2.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import app.fare.Fare;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.SignInScreens;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Subscriptions: the store lists the periodic fares; one bought for a card from its account shows
 * in the list of purchased subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    @Test
    public void faresAreListedAndOneIsBoughtForACard() throws Exception {
        MainScreen screen = MainScreen.open();
        SubscriptionsFragment subscriptions = screen.tap(ItemType.STORE_FARE, SubscriptionsFragment.class);
        screen.app.idle();
        ListView bought = subscriptions.requireView().findViewById(R.id.f_tickets_list);
        // A list with no adapter yet counts as empty, so the check holds whether or not the screen
        // has set one.
        assertEquals(0, bought.getAdapter() == null ? 0 : bought.getAdapter().getCount());

        SignInScreens.click(subscriptions.requireView().findViewById(R.id.f_tickets_fab));
        FareListDialog store = Taps.child(screen, subscriptions, FareListDialog.class);
        ListView fares = store.requireView().findViewById(R.id.d_market_list);
        // getChildCount counts rows that are laid out, so waiting on it ensures row 0 exists for
        // the click below.
        Taps.await("the server's fares", () -> fares.getAdapter() != null && fares.getChildCount() > 0);
        assertEquals("Monthly pass", ((Fare) fares.getAdapter().getItem(0)).getName());

        // the fare, then the options (the first card, paid from its account), then the purchase
        SignInScreens.click(fares.getChildAt(0));
        PurchaseOptionsDialog options = Taps.child(screen, store, PurchaseOptionsDialog.class);
        SignInScreens.click(options.requireView().findViewById(R.id.btn_ok));
        // The wait looks the purchase dialog up by its canonical class name; the failure message
        // includes the options dialog's error text, to show why no purchase dialog came.
        Taps.await("the purchase, options say " + Taps.texts(options.requireView().findViewById(R.id.common_msg_error)),
                () -> store.getChildFragmentManager().findFragmentByTag(FarePurchaseDialog.class.getCanonicalName()) != null);
        FarePurchaseDialog buy = Taps.child(screen, store, FarePurchaseDialog.class);
        SignInScreens.click(buy.requireView().findViewById(R.id.btn_purchase));
        MessageDialog confirm = Taps.child(screen, buy, MessageDialog.class);
        // the dialog's light button carries the purchase label (the accent one cancels)
        SignInScreens.click(confirm.requireView().findViewById(ResourceIds.messageButtonLight));
        Taps.await("the bought subscription", () -> bought.getAdapter() != null && bought.getAdapter().getCount() > 0);
    }

    @Test
    public void theStoreClosedAtOnceLeavesTheScreenWorking() throws Exception {
        MainScreen screen = MainScreen.open();
        SubscriptionsFragment subscriptions = screen.tap(ItemType.STORE_FARE, SubscriptionsFragment.class);
        screen.app.idle();

        // closed before its fares are asked for (they are asked 300 ms after it shows)
        SignInScreens.click(subscriptions.requireView().findViewById(R.id.f_tickets_fab));
        // Pending transactions run at once, so the store is in the fragment manager before its
        // view is used, without idling the looper, which could let the 300 ms fare request fire.
        subscriptions.getChildFragmentManager().executePendingTransactions();
        FareListDialog store = (FareListDialog) subscriptions.getChildFragmentManager()
                .findFragmentByTag(FareListDialog.class.getSimpleName());
        SignInScreens.click(store.requireView().findViewById(R.id.d_market_close));
        // Runs the dismissal at once, and the idle that follows lets any delayed work from the
        // closed dialog run before the check.
        subscriptions.getChildFragmentManager().executePendingTransactions();
        screen.app.idle();

        // The store is gone from its simple-name tag; getting this far also shows that nothing
        // threw after the early close.
        assertNull(subscriptions.getChildFragmentManager().findFragmentByTag(FareListDialog.class.getSimpleName()));
    }
}
