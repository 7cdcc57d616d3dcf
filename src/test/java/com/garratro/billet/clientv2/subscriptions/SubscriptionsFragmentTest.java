package com.garratro.billet.clientv2.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.fare.Fare;
import app.transit.ui.ScreenHost;
import app.transit.ui.StandIn;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscriptions: the store lists the periodic fares; one bought for a card from its account shows
 * in the list of purchased subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {

    @Before
    public void signIn() throws Exception {
        StandIn.signIn();
    }

    @After
    public void stop() {
        StandIn.stop();
    }

    @Test
    public void faresAreListedAndOneIsBoughtForACard() throws Exception {
        AtomicReference<List<AccountRaw>> accounts = new AtomicReference<>();
        AtomicReference<List<TagRaw>> tags = new AtomicReference<>();
        TransportApiClient.getInstance().getAccounts((a, e) -> accounts.set(a));
        TransportApiClient.getInstance().getTags((t, e) -> tags.set(t));
        StandIn.waitFor(() -> accounts.get() != null && tags.get() != null);
        App.getBoxStore().boxFor(Account.class).put(Account.fromRawList(accounts.get()));
        List<NfcTag> cards = new ArrayList<>();
        for (TagRaw raw : tags.get()) cards.add(NfcTag.fromTagRaw(raw));
        App.getBoxStore().boxFor(NfcTag.class).put(cards);

        SubscriptionsFragment subscriptions = SubscriptionsFragment.newInstance();
        ScreenHost host = ScreenHost.show(subscriptions);
        ListView bought = subscriptions.requireView().findViewById(R.id.f_tickets_list);
        assertEquals(0, bought.getAdapter().getCount());

        ScreenHost.click(subscriptions.requireView().findViewById(R.id.f_tickets_fab));
        StandIn.waitFor(() -> subscriptions.getChildFragmentManager().findFragmentByTag(FareListDialog.class.getSimpleName()) != null);
        FareListDialog store = (FareListDialog) subscriptions.getChildFragmentManager().findFragmentByTag(FareListDialog.class.getSimpleName());
        ListView fares = store.requireView().findViewById(R.id.d_market_list);
        StandIn.waitFor(() -> fares.getAdapter() != null && fares.getAdapter().getCount() > 0);
        Fare fare = (Fare) fares.getAdapter().getItem(0);
        assertEquals("Monthly pass", fare.getName());

        // the purchase options' answer: this card, paid from its account
        NfcTag card = cards.get(0);
        store.onPurchaseConfirmed(fare, card.getId(), card.getAccountId());
        StandIn.waitFor(() -> store.getChildFragmentManager().findFragmentByTag(FarePurchaseDialog.class.getCanonicalName()) != null);
        FarePurchaseDialog buy = (FarePurchaseDialog) store.getChildFragmentManager().findFragmentByTag(FarePurchaseDialog.class.getCanonicalName());
        ScreenHost.click(buy.requireView().findViewById(R.id.btn_purchase));
        StandIn.waitFor(() -> buy.getChildFragmentManager().getFragments().size() > 0);
        // the checkout confirmation's OK
        buy.onDialogDismissed(1, false, true, null);

        StandIn.waitFor(() -> host.called("setTitleRes " + subscriptions.getString(R.string.msg_ticket_purchased_refreshing)));
        StandIn.waitFor(() -> bought.getAdapter().getCount() > 0);
        assertNotNull(bought.getAdapter().getItem(0));
        assertTrue(host.called("fetchTickets"));
    }
}
