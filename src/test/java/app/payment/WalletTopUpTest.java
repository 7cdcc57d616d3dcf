package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.topup.dialog.SumInputDialog;
import app.ui.TopUpCardDialog;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.currency.CurrencyEditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oppwa.mobile.connect.checkout.CheckoutActivity;

import enr.transit.maf.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The wallet screen from the drawer: its balance, and a top-up in the mode that the server's
 * topupCode setting picks (3: amount and card brand, then the card checkout, confirmed with the
 * server once paid; 2: the card form paid through the server's register and complete steps).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTopUpTest {

    @After
    public void stop() {
        System.clearProperty("operator.seed");
        // The approval is a static setting that one test turns on part-way, so it is switched back
        // here; otherwise a later test would get paid checkouts.
        CheckoutActivity.setTestPaymentApproved(false);
        MainScreen.close();
    }

    /** The seed with the country's topupCode set (and the extra card given), as another operator's server sends it. */
    public static MainScreen open(int topupCode, String extraTag) throws Exception {
        // the mode is kept for the process's life: the app's start (AppStatics.reset) drops it
        return open(seed -> {
            // The first entry of "fields" carries the params where the mode is stored as a string,
            // so topupCode 3 is written as "3"; an extra tag is parsed from its JSON text and
            // appended to the first user's tags.
            seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params").addProperty("topupCode", "" + topupCode);
            if (extraTag != null)
                seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("tags").add(JsonParser.parseString(extraTag));
        });
    }

    /** The app against the server stand-in started from the seed as changed (the property is cleared in @After). */
    public static MainScreen open(Consumer<JsonObject> change) throws Exception {
        // The seed is read afresh from the working directory on each call, so each test's change
        // applies to the unchanged file and not on top of another test's.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        // A new temporary file is made on each call and removed when the JVM exits, so the
        // checked-in seed is never written.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("operator.seed", file.getPath());
        return MainScreen.open();
    }

    /**
     * The balance as displayed, with grouping and two decimals such as "5,000.00", so tests
     * compare formatted text rather than numbers.
     */
    static String balance(WalletFragment wallet) {
        return ((TextView) wallet.requireView().findViewById(R.id.f_wallet_balance_value)).getText().toString();
    }

    /**
     * Idles the app first so that the dialog a click scheduled is attached, then returns the
     * parent's first child fragment of the type; when there is none it fails with a message such
     * as "No SumInputDialog".
     */
    public static <T extends Fragment> T dialog(MainScreen screen, Fragment parent, Class<T> type) throws Exception {
        screen.app.idle();
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("No " + type.getSimpleName());
    }

    /**
     * Amount (275.00) and brand, then the checkout that the app starts (request 242), answered with
     * the checkout stand-in's own result.
     */
    private static void checkout(MainScreen screen, WalletFragment wallet) throws Exception {
        // Opens the amount dialog of mode 3.
        wallet.requireView().findViewById(R.id.f_wallet_btn_topup).performClick();
        SumInputDialog sum = dialog(screen, wallet, SumInputDialog.class);
        View content = sum.requireView();
        find(content, CurrencyEditText.class).setText("27500"); // typed as cents: 275.00
        find(content, SpinnerString.class).selectItem("VISA");
        content.findViewById(R.id.d_input_number_btn_ok).performClick();
        screen.app.idle();
        // The app starts the checkout for a result, and the shadow records that start;
        // getNextStartedActivityForResult takes it off the record, so a second checkout in the
        // same test sees only its own start.
        ShadowActivity activity = shadowOf(screen.app.activity);
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        // On failure the message shows the bar's text and every text in the dialog, which tells
        // why no checkout started.
        assertNotNull("checkout started: " + screen.app.barText() + text(content), started);
        assertEquals(242, started.requestCode);
        assertEquals(CheckoutActivity.class.getName(), started.intent.getComponent().getClassName());
        int resultCode = shadowOf(Robolectric.buildActivity(CheckoutActivity.class, started.intent).create().get()).getResultCode();
        // Delivers the result to the app's activity with an empty intent, as on return from the
        // checkout; the idle after it lets any server confirmation and balance refresh finish.
        activity.receiveResult(started.intent, resultCode, new Intent());
        screen.app.idle();
    }

    /**
     * Joins the text of every TextView under the view, depth first, each followed by "|". A group
     * holding "Amount" and "OK" gives "Amount|OK|"; other views add nothing. Used in assertion
     * messages and to look for error texts.
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Depth-first, pre-order search: the view itself if it has the type, else the first match in
     * child order, else null.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void cardCheckoutTopUpIsConfirmedOnlyWhenPaid() throws Exception {
        MainScreen screen = open(3, null);
        WalletFragment wallet = screen.tap(ItemType.WALLET, WalletFragment.class);
        screen.app.idle();
        // The seed's starting balance.
        assertEquals("5,000.00", balance(wallet));
        String notice = wallet.getString(R.string.msg_stt_topup_success);

        // the stand-in's checkout takes no money: the screen tells nothing
        checkout(screen, wallet);
        // An unpaid checkout shows neither the notice nor a new balance.
        assertFalse(screen.app.barText().contains(notice));
        assertEquals("5,000.00", balance(wallet));

        // a paid checkout: the server confirms the order, and the balance it sends is raised once
        CheckoutActivity.setTestPaymentApproved(true);
        checkout(screen, wallet);
        assertTrue(screen.app.barText(), screen.app.barText().contains(notice));
        // 5,000.00 plus the 275.00 typed in checkout; a second raise for the same order would read
        // 5,550.00.
        assertEquals("5,275.00", balance(wallet));
    }

    @Test
    public void aFirstDigitTypedInTheAmountIsTaken() throws Exception {
        MainScreen screen = open(3, null);
        WalletFragment wallet = screen.tap(ItemType.WALLET, WalletFragment.class);
        wallet.requireView().findViewById(R.id.f_wallet_btn_topup).performClick();
        SumInputDialog sum = dialog(screen, wallet, SumInputDialog.class);
        CurrencyEditText amount = find(sum.requireView(), CurrencyEditText.class);
        amount.setText("5"); // typed as cents: 0.05
        // The raw value counts cents, so the single digit 5 is kept as 5 and shown as 0.05 rather
        // than dropped.
        assertEquals(5, amount.getRawValue());
        assertTrue(amount.getText().toString(), amount.getText().toString().contains("0.05"));
    }

    /** The wallet's card form (mode 2), filled for a top-up of 200 with the card number given. */
    private static TopUpCardDialog cardForm(MainScreen screen, WalletFragment wallet, String pan) throws Exception {
        wallet.requireView().findViewById(R.id.f_wallet_btn_topup).performClick();
        TopUpCardDialog form = dialog(screen, wallet, TopUpCardDialog.class);
        View v = form.requireView();
        ((CommonText) v.findViewById(R.id.d_topup_stt_amount)).setText("200");
        ((CommonMaskedNumber) v.findViewById(R.id.d_topup_stt_pan)).setMaskedText(pan);
        ((CommonMaskedNumber) v.findViewById(R.id.d_topup_stt_expiry)).setMaskedText("1228");
        ((CommonMaskedNumber) v.findViewById(R.id.d_topup_stt_cvc)).setMaskedText("123");
        ((CommonText) v.findViewById(R.id.d_topup_stt_holder)).setText("AMANI OTIENO");
        // Returned still open with the pay button untouched, so the caller can change a field
        // before paying.
        return form;
    }

    @Test
    public void cardFormTopUpRaisesTheBalanceAndAWrongCardNumberIsRefused() throws Exception {
        // Mode 2, with an extra virtual card tag given to the seed's first user.
        MainScreen screen = open(2, "{\"key\": \"0700112233\", \"name\": \"Phone card\", \"type\": \"virtual_card\", \"account\": 0}");
        WalletFragment wallet = screen.tap(ItemType.WALLET, WalletFragment.class);
        // This number differs from the one accepted below only in its last digit.
        TopUpCardDialog form = cardForm(screen, wallet, "4111111111111112");
        View v = form.requireView();
        v.findViewById(R.id.d_topup_stt_btn_pay).performClick();
        screen.app.idle();
        // The refusal is shown inside the form and found through its text, and no money is added.
        assertTrue(text(v), text(v).contains(form.getString(R.string.ac_addcard_err_pan)));
        assertEquals("5,000.00", balance(wallet));

        ((CommonMaskedNumber) v.findViewById(R.id.d_topup_stt_pan)).setMaskedText("4111111111111111");
        v.findViewById(R.id.d_topup_stt_btn_pay).performClick();
        screen.app.idle();
        // Once paid, the form is removed, the notice is shown and the balance becomes 5,000.00
        // plus 200.
        assertFalse(form.isAdded());
        assertTrue(screen.app.barText().contains(wallet.getString(R.string.msg_stt_topup_success)));
        assertEquals("5,200.00", balance(wallet));
    }

    @Test
    public void cardFormTopUpFinishedWhileTheAppIsInTheBackgroundIsReported() throws Exception {
        MainScreen screen = open(2, "{\"key\": \"0700112233\", \"name\": \"Phone card\", \"type\": \"virtual_card\", \"account\": 0}");
        WalletFragment wallet = screen.tap(ItemType.WALLET, WalletFragment.class);
        TopUpCardDialog form = cardForm(screen, wallet, "4111111111111111");
        View v = form.requireView();
        // There is no idle between the click and the move to the background, so the payment's
        // steps run while the app is in the background.
        v.findViewById(R.id.d_topup_stt_btn_pay).performClick();

        // the user leaves the app while the payment's steps run, and comes back once they are over
        screen.app.toBackground();
        screen.app.idle();
        screen.app.toForeground();
        screen.app.idle();
        assertFalse(form.isAdded());
        assertTrue(screen.app.barText().contains(wallet.getString(R.string.msg_stt_topup_success)));
        // The balance is reloaded with its button before the check, so the 5,200.00 is read after
        // the payment has been made.
        wallet.requireView().findViewById(R.id.f_wallet_btn_balance_reload).performClick();
        screen.app.idle();
        assertEquals("5,200.00", balance(wallet));
    }
}
