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
 * refused before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class LipaPaymentTest {

    @After
    public void stop() {
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    @Test
    public void paysTheTripFromTheCardsAccount() throws Exception {
        MainScreen screen = WalletTopUpTest.open(seed -> {
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            android.addProperty("menuContent", android.get("menuContent").getAsString() + ",LIPA_MAIN");
            params.addProperty("android", android.toString());
            seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("tags").add(JsonParser.parseString(
                    "{\"key\": \"0700112233\", \"name\": \"Phone card\", \"type\": \"virtual_card\", \"account\": 0}"));
            seed.getAsJsonArray("terminals").add(JsonParser.parseString("{\"id\": \"601\", \"routeId\": 601, \"fareId\": \"401\"}"));
        });
        LipaPaymentFragment lipa = screen.tap(ItemType.LIPA_MAIN, LipaPaymentFragment.class);
        screen.app.idle();
        View v = lipa.requireView();
        EditText code = v.findViewById(R.id.lipa_code_input), sum = v.findViewById(R.id.lipa_sum_input);

        // seven digits are no transport code
        code.setText("1000000");
        sum.setText("50");
        SignInScreens.click(v.findViewById(R.id.lipa_pay_button));
        assertTrue(screen.app.barText(), screen.app.barText().contains(lipa.getString(R.string.err_pay_code_invalid)));

        code.setText("0601");
        Thread.sleep(2100); // the button takes no second tap within two seconds
        SignInScreens.click(v.findViewById(R.id.lipa_pay_button));
        ConfirmTopUpDialog choice = Taps.child(screen, lipa, ConfirmTopUpDialog.class);
        assertEquals("601", code.getText().toString());
        SignInScreens.click(choice.requireView().findViewById(R.id.btn_pay)); // from the account, as checked
        MessageDialog done = Taps.child(screen, lipa, MessageDialog.class);
        assertTrue(Taps.texts(done.requireView()), Taps.texts(done.requireView()).contains("Trip payment for Matatu 601"));

        // the server took it from the card's account
        app.payment.WalletFragment wallet = screen.tap(ItemType.WALLET, app.payment.WalletFragment.class);
        screen.app.idle();
        assertEquals("4,950.00", ((TextView) wallet.requireView().findViewById(R.id.f_wallet_balance_value)).getText().toString());
    }
}
