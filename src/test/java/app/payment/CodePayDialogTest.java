/*
 * Pays a fare by a terminal code: it opens the app with a seed that turns on allowPayCode, then
 * goes from the cards list's add button through the location question to the code dialog. It first
 * tries an unknown code and then a known one. It checks that paying stores exactly one EventEntry
 * carrying that code. stop clears the operator.seed system property and closes the screen, so a
 * changed seed does not carry into other tests.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.ChoiceDialogFragment;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.garratro.billet.commonlib.App;
import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paying a fare by a terminal's code from the cards screen's add menu (CodePayDialog): the code
 * finds the terminal's QR fare, the payment is confirmed and the app records the trip; a code that
 * no terminal has is told as not found.
 */
@RunWith(RobolectricTestRunner.class)
public class CodePayDialogTest {

    @After
    public void stop() {
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    @Test
    public void aFareIsPaidByATerminalsCode() throws Exception {
        // The android settings are a JSON object kept as a string inside the first field's params.
        // The string is parsed, the flag added, and the result written back as a string; changing
        // only the parsed copy would leave the seed as it was.
        MainScreen screen = WalletTopUpTest.open(seed -> {
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            android.addProperty("allowPayCode", true);
            params.addProperty("android", android.toString());
        });
        NfcTagsFragment cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        screen.app.idle();
        SignInScreens.click(cards.requireView().findViewById(R.id.f_tags_fab));
        // Item 8 of the add button's popup is the pay-by-code entry; the location question appears
        // before the dialog itself.
        Taps.popupItem(8);
        // the location question: "No" pays without the phone's location
        ChoiceDialogFragment where = Taps.child(screen, cards, ChoiceDialogFragment.class);
        SignInScreens.click(where.requireView().findViewWithTag(1));
        CodePayDialog pay = Taps.child(screen, cards, CodePayDialog.class);
        View v = pay.requireView();
        CommonText code = v.findViewById(R.id.d_pay_code_code);

        code.setText("T999");
        SignInScreens.click(v.findViewById(R.id.d_pay_code_pay));
        // The expected message is formatted with the code plus a trailing space, "T999 ", so it
        // matches only text that the app built the same way.
        String notFound = pay.getString(R.string.err_transport_code_not_found, "T999 ");
        Taps.await(() -> "not found: " + Taps.texts(v), () -> Taps.texts(v).contains(notFound));

        code.setText("T601");
        SignInScreens.click(v.findViewById(R.id.d_pay_code_pay));
        // The first click on a known code only loads the terminal's fare; the check waits for its
        // "Single trip" name before paying.
        Taps.await(() -> "the terminal's fare: " + Taps.texts(v), () -> Taps.texts(v).contains("Single trip"));
        // The count is taken before paying, so the check after payment isolates the single entry
        // that this payment adds.
        long before = App.getBoxStore().boxFor(EventEntry.class).count();
        // A second click on the same pay button now pays the fare that was loaded.
        SignInScreens.click(v.findViewById(R.id.d_pay_code_pay));
        screen.app.idle();
        // The confirmation alert is accepted before waiting, because the dialog goes away only
        // after the payment completes.
        Taps.alertOk();
        Taps.await(() -> "the payment: " + Taps.texts(v), () -> !pay.isAdded());
        assertEquals(before + 1, App.getBoxStore().boxFor(EventEntry.class).count());
        // the paid trip's code is shown for the validator
        Taps.child(screen, cards, app.ui.QrDialog.class);
        // The app's bar text is the failure message, so a missing entry shows what the app
        // reported. The stored entry's regId carries the terminal code "T601".
        assertTrue(screen.app.barText(), App.getBoxStore().boxFor(EventEntry.class).getAll().stream()
                .anyMatch(e -> "T601".equals(e.regId)));
    }
}
