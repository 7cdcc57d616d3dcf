package app.transit.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.payment.WalletTopUpTest;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.SignInScreens;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Lipa payment screen from the drawer (LIPA_MAIN): a trip paid to a vehicle's transport code
 * from the account of the user's virtual card (the server's commission quoted, the payment
 * chosen, the vehicle's terminal paid), the screen's success notice; a code out of range is
 * refused before any request; without a card the payment is asked of M-Pesa, and the server's
 * refusal of an unknown code is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LipaPaymentTest {

    @After
    public void stop() {
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    /** The drawer's Lipa item, a vehicle's terminal under the transport code 601, the user's virtual card if given. */
    private static MainScreen open(boolean virtualCard) throws Exception {
        return WalletTopUpTest.open(seed -> {
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            android.addProperty("menuContent", android.get("menuContent").getAsString() + ",LIPA_MAIN");
            params.addProperty("android", android.toString());
            if (virtualCard)
                seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("tags").add(JsonParser.parseString(
                        "{\"key\": \"0700112233\", \"name\": \"Phone card\", \"type\": \"virtual_card\", \"account\": 0}"));
            seed.getAsJsonArray("terminals").add(JsonParser.parseString("{\"id\": \"601\", \"routeId\": 601, \"fareId\": \"401\"}"));
        });
    }

    /** Types the code and the sum and taps pay (a user's tap, the button's two seconds after the last). */
    private static void pay(View v, String code, String sum) throws InterruptedException {
        Thread.sleep(2100);
        ((EditText) v.findViewById(R.id.lipa_code_input)).setText(code);
        ((EditText) v.findViewById(R.id.lipa_sum_input)).setText(sum);
        SignInScreens.click(v.findViewById(R.id.lipa_pay_button));
    }

    @Test
    public void paysTheTripFromTheCardsAccount() throws Exception {
        MainScreen screen = open(true);
        LipaPaymentFragment lipa = screen.tap(ItemType.LIPA_MAIN, LipaPaymentFragment.class);
        screen.app.idle();
        View v = lipa.requireView();
        // seven digits are no transport code
        pay(v, "1000000", "50");
        assertTrue(screen.app.barText(), screen.app.barText().contains(lipa.getString(R.string.err_pay_code_invalid)));

        pay(v, "0601", "50");
        ConfirmTopUpDialog choice = Taps.child(screen, lipa, ConfirmTopUpDialog.class);
        assertEquals("601", ((EditText) v.findViewById(R.id.lipa_code_input)).getText().toString());
        SignInScreens.click(choice.requireView().findViewById(R.id.btn_pay)); // from the account, as checked
        MessageDialog done = Taps.child(screen, lipa, MessageDialog.class);
        assertTrue(Taps.texts(done.requireView()), Taps.texts(done.requireView()).contains("Trip payment for Matatu 601"));

        // the server took it from the card's account
        app.payment.WalletFragment wallet = screen.tap(ItemType.WALLET, app.payment.WalletFragment.class);
        screen.app.idle();
        assertEquals("4,950.00", ((TextView) wallet.requireView().findViewById(R.id.f_wallet_balance_value)).getText().toString());
    }

    @Test
    public void withoutACardItAsksMpesaAndAnUnknownCodeIsRefused() throws Exception {
        MainScreen screen = open(false);
        LipaPaymentFragment lipa = screen.tap(ItemType.LIPA_MAIN, LipaPaymentFragment.class);
        screen.app.idle();
        View v = lipa.requireView();
        screen.online();

        pay(v, "602", "50");
        MessageDialog confirm = Taps.child(screen, lipa, MessageDialog.class);
        SignInScreens.click(confirm.requireView().findViewById(R.id.message_button_light));
        Taps.await(screen.app::barText, () -> screen.app.barText().contains(lipa.getString(R.string.request_error, "Unknown terminal 602")));

        pay(v, "601", "50");
        MessageDialog mpesa = Taps.child(screen, lipa, MessageDialog.class);
        assertTrue(Taps.texts(mpesa.requireView()), Taps.texts(mpesa.requireView()).contains("for transport code 601"));
        SignInScreens.click(mpesa.requireView().findViewById(R.id.message_button_light));
        Taps.await("the M-Pesa request's notice", () -> lipa.getChildFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof MessageDialog && f.getView() != null && Taps.texts(f.getView()).contains("Trip payment request from MPESA")));
    }
}
