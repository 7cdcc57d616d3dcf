package app.moja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import app.payment.WalletFragment;
import app.payment.WalletTopUpTest;

import com.garratro.billet.clientv2.AccountListFragment;
import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Moja card top-up from the accounts screen (the row's details button, shown to the user when
 * the settings allow the Moja card): the card picked from the user's cards, the amount, the
 * server's top-up of the card's account, the account's row with the new balance; a number that is
 * no Moja card's, and an account that no card tops up, are refused before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class TopupMojaDialogTest {

    @After
    public void stop() {
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    @Test
    public void topsUpTheCardsAccountAndTheRowShowsTheBalance() throws Exception {
        MainScreen screen = WalletTopUpTest.open(seed -> {
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            android.addProperty("allowMojaCard", true);
            params.addProperty("android", android.toString());
            JsonObject user = seed.getAsJsonArray("users").get(0).getAsJsonObject();
            user.getAsJsonArray("tags").add(JsonParser.parseString(
                    "{\"key\": \"1000200030004000\", \"name\": \"Moja\", \"type\": \"transport_card\", \"account\": 0}"));
            user.getAsJsonArray("accounts").add(JsonParser.parseString("{\"name\": \"Savings\", \"balance\": 0.0}"));
        });
        AccountListFragment accounts = screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        screen.app.idle();
        ListView list = accounts.requireView().findViewById(R.id.f_accounts_list);
        Taps.await("the accounts", () -> list.getChildCount() > 1);

        // an account that no card tops up
        SignInScreens.click(list.getChildAt(1).findViewById(R.id.item_account_details));
        TopupMojaDialog none = Taps.child(screen, accounts, TopupMojaDialog.class);
        ((CommonMaskedNumber) none.requireView().findViewById(R.id.d_topup_moja_pan)).setMaskedText("1000200030004000");
        ((CommonText) none.requireView().findViewById(R.id.d_topup_moja_sum)).setText("500");
        SignInScreens.click(none.requireView().findViewById(R.id.d_topup_moja_btn_top));
        assertTrue(Taps.texts(none.requireView()), Taps.texts(none.requireView()).contains("Cannot find card to top-up"));
        SignInScreens.click(none.requireView().findViewById(R.id.d_topup_moja_btn_cancel));
        Taps.await("the closed dialog", () -> !none.isAdded());

        SignInScreens.click(list.getChildAt(0).findViewById(R.id.item_account_details));
        TopupMojaDialog topup = Taps.child(screen, accounts, TopupMojaDialog.class);
        View v = topup.requireView();
        CommonMaskedNumber pan = v.findViewById(R.id.d_topup_moja_pan);
        CommonText sum = v.findViewById(R.id.d_topup_moja_sum);

        // a number that doesn't start with 1 is no Moja card
        pan.setMaskedText("4000200030004000");
        sum.setText("500");
        SignInScreens.click(v.findViewById(R.id.d_topup_moja_btn_top));
        assertTrue(Taps.texts(v), Taps.texts(v).contains(topup.getString(R.string.err_invalid_moja_card_pan)));

        // the card picked from the list fills its number
        Spinner cards = WalletTopUpTest.find(v.findViewById(R.id.d_topup_moja_spinner_tags), Spinner.class);
        for (int i = 0; i < cards.getCount(); i++)
            if (((NfcTag) cards.getItemAtPosition(i)).getName().startsWith("Moja")) cards.setSelection(i);
        screen.app.idle();
        assertEquals("1000200030004000", pan.getText());
        // the dialog sends the whole number typed, which the server takes in whole units: 500 adds 500 KES
        SignInScreens.click(v.findViewById(R.id.d_topup_moja_btn_top));
        Taps.await(() -> "the top-up: " + Taps.texts(v), () -> !topup.isAdded());
        Taps.await(() -> "the row's balance: " + Taps.texts(list), () ->
                ((TextView) list.getChildAt(0).findViewById(R.id.item_account_balance)).getText().toString().startsWith("5,500.00"));
        // the server holds it: the wallet screen reads the balance from the server
        WalletFragment wallet = screen.tap(ItemType.WALLET, WalletFragment.class);
        screen.app.idle();
        assertEquals("5,500.00", ((TextView) wallet.requireView().findViewById(R.id.f_wallet_balance_value)).getText().toString());
    }

    @Test
    public void aTopUpAnsweredWhileTheAppIsAwayEndsOnReturn() throws Exception {
        MainScreen screen = WalletTopUpTest.open(seed -> {
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            android.addProperty("allowMojaCard", true);
            params.addProperty("android", android.toString());
            seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("tags").add(JsonParser.parseString(
                    "{\"key\": \"1000200030004000\", \"name\": \"Moja\", \"type\": \"transport_card\", \"account\": 0}"));
        });
        AccountListFragment accounts = screen.tap(ItemType.ACCOUNTS, AccountListFragment.class);
        screen.app.idle();
        ListView list = accounts.requireView().findViewById(R.id.f_accounts_list);
        Taps.await("the accounts", () -> list.getChildCount() > 0);
        SignInScreens.click(list.getChildAt(0).findViewById(R.id.item_account_details));
        TopupMojaDialog topup = Taps.child(screen, accounts, TopupMojaDialog.class);
        View v = topup.requireView();
        ((CommonMaskedNumber) v.findViewById(R.id.d_topup_moja_pan)).setMaskedText("1000200030004000");
        ((CommonText) v.findViewById(R.id.d_topup_moja_sum)).setText("500");

        // the user leaves the app while the top-up is under way, and comes back after its answer
        SignInScreens.click(v.findViewById(R.id.d_topup_moja_btn_top));
        accounts.getChildFragmentManager().beginTransaction().setMaxLifecycle(topup, Lifecycle.State.CREATED).commitNow();
        screen.app.idle();
        accounts.getChildFragmentManager().beginTransaction().setMaxLifecycle(topup, Lifecycle.State.RESUMED).commitNow();
        Taps.await(() -> "the top-up: " + Taps.texts(v), () -> !topup.isAdded());
        Taps.await(() -> "the row's balance: " + Taps.texts(list), () ->
                ((TextView) list.getChildAt(0).findViewById(R.id.item_account_balance)).getText().toString().startsWith("5,500.00"));
    }
}
