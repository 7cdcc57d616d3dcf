package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.moja.TopupMojaDialog;
import app.ui.Confirm3DsDialog;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.tiles.TilesFragment;
import com.garratro.billet.commonlib.HtmlBottomSheet;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.ZoomDashDialog;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.ResponseTopupVictoria;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import enr.transit.maf.R;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Top-ups in the modes of the server's topupCode: a card's own top-up (0: amount, then the issuer's
 * 3-D Secure page in two steps, from the QR screen's prompt for an empty card and from the cards
 * list, drawer item CARDS_LIST; 5: amount paid at once to the card, the Yemen card top-up), and
 * the wallet's top-up button (drawer item WALLET; 1: the Moja top-up of the first account; 6: the
 * operator's top-up text, also from the tiles' main button).
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpModesTest {

    private MainScreen screen;
    private NfcTagsFragment cards;

    @After
    public void stop() {
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    private void cardsList(int topupCode) throws Exception {
        screen = WalletTopUpTest.open(topupCode, null);
        cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        screen.app.idle();
    }

    /** The first card's menu (its top-up item is 7). */
    private void cardMenu() throws Exception {
        RecyclerView list = cards.requireView().findViewById(R.id.ac_main_tags_list);
        Taps.await("the cards", () -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("My card", ((TextView) row.findViewById(R.id.item_tag_card_name)).getText().toString());
        SignInScreens.click(row.findViewById(R.id.item_tag_action_icon));
    }

    /** The amount typed in the app's amount dialog and confirmed. */
    private ZoomDashDialog amount(String value) throws Exception {
        return amount(cards, value);
    }

    private ZoomDashDialog amount(Fragment parent, String value) throws Exception {
        ZoomDashDialog dialog = Taps.child(screen, parent, ZoomDashDialog.class);
        ((CommonText) dialog.requireView().findViewById(ResourceIds.decimalDialogInput)).setText(value);
        SignInScreens.click(dialog.requireView().findViewById(ResourceIds.decimalDialogConfirm));
        screen.app.idle();
        return dialog;
    }

    /** The balance that the wallet screen reads from the server. */
    private String balance() throws Exception {
        WalletFragment wallet = screen.tap(ItemType.WALLET, WalletFragment.class);
        Taps.await("the balance", () -> WalletTopUpTest.balance(wallet).length() > 0);
        return WalletTopUpTest.balance(wallet);
    }

    /** The top-up's 3-D Secure dialog over the screen: the issuer's page passed in its two steps. */
    private void confirm3ds(Fragment parent) throws Exception {
        Confirm3DsDialog threeDs = Taps.child(screen, parent, Confirm3DsDialog.class);
        String page = threeDs.requireArguments().<ResponseTopupVictoria>getParcelable("argParams").url;
        issuer(threeDs, page, "confirm");   // step 1: the issuer's check, then the app's first confirmation
        Taps.await("the second step", () -> step(threeDs) == 2);
        issuer(threeDs, page, "confirm");   // step 2: the issuer's page again, then the second confirmation
        Taps.await(() -> screen.app.barText(), () -> !threeDs.isAdded());
    }

    /** The dialog's step (2 once the server took the first confirmation). */
    private static int step(Confirm3DsDialog dialog) {
        try {
            java.lang.reflect.Field step = Confirm3DsDialog.class.getDeclaredField("step");
            step.setAccessible(true);
            return step.getInt(dialog);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The issuer's page (served by the stand-in) answered; its redirect handed to the dialog's WebView. */
    private void issuer(Confirm3DsDialog dialog, String page, String answer) throws Exception {
        Pay3dsDialogTest.answer(screen, dialog.requireView().findViewById(R.id.d_webview_webview), page, answer);
    }

    @Test
    public void mode5YemenCardTopUpIsPaidAtOnce() throws Exception {
        cardsList(5);
        cardMenu();
        Taps.popupItem(7);
        // over the operator's top-up limit (10000): the dialog says so and stays
        ZoomDashDialog dialog = amount("10001");
        assertTrue(Taps.texts(dialog.requireView()), dialog.isAdded()
                && Taps.texts(dialog.requireView()).contains(cards.getString(R.string.err_topup_amount_over_limit, "").trim()));
        amount("150");
        Taps.await(() -> screen.app.barText(), () -> screen.app.barText().contains(cards.getString(R.string.msg_stt_topup_success)));
        assertEquals("5,150.00", balance());
    }

    @Test
    public void mode0TopUpPassesTheIssuerPageAndARefusalTakesNoMoney() throws Exception {
        screen = WalletTopUpTest.open(seed -> {
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            params.addProperty("topupCode", "0");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            android.addProperty("allowQrPayTransport", true);
            params.addProperty("android", android.toString());
            JsonObject user = seed.getAsJsonArray("users").get(0).getAsJsonObject();
            user.getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("balance", 0.0);
            // the operator's current card, the one that pays by QR
            user.getAsJsonArray("tags").get(0).getAsJsonObject().add("params", JsonParser.parseString("{\"currentTheoremusMedia\":\"true\"}"));
        });
        // the QR screen's prompt for a card that can't pay (its account is empty)
        ShowQrFragment qr = screen.tap(ItemType.SHOW_QR, ShowQrFragment.class);
        screen.app.idle();
        TextView balance = qr.requireView().findViewById(R.id.f_wallet_balance_value);
        assertEquals("0.00", balance.getText().toString());
        SignInScreens.click(qr.requireView().findViewById(R.id.f_show_qr_btn_add_card)); // "Top up"
        amount(qr, "150");
        confirm3ds(qr);
        Taps.await(() -> balance.getText().toString(), () -> "150.00".contentEquals(balance.getText()));

        // the card's own top-up from the cards list, refused by the issuer: the app's error, no money taken
        cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        cardMenu();
        Taps.popupItem(7);
        amount("100");
        Confirm3DsDialog threeDs = Taps.child(screen, cards, Confirm3DsDialog.class);
        issuer(threeDs, threeDs.requireArguments().<ResponseTopupVictoria>getParcelable("argParams").url, "cancel");
        Taps.await(() -> screen.app.barText(), () -> !threeDs.isAdded());
        assertTrue(screen.app.barText(), screen.app.barText().contains(cards.getString(R.string.err_check_3ds)));
        assertEquals("150.00", balance());
    }

    /** The wallet (drawer item WALLET) and its top-up button. */
    private WalletFragment walletTopUp(int topupCode) throws Exception {
        screen = WalletTopUpTest.open(topupCode, null);
        WalletFragment wallet = screen.tap(ItemType.WALLET, WalletFragment.class);
        Taps.await("the balance", () -> "5,000.00".equals(WalletTopUpTest.balance(wallet)));
        SignInScreens.click(wallet.requireView().findViewById(R.id.f_wallet_btn_topup));
        return wallet;
    }

    @Test
    public void mode1WalletTopUpIsTheMojaTopUpOfTheFirstAccount() throws Exception {
        WalletFragment wallet = walletTopUp(1);
        TopupMojaDialog moja = Taps.child(screen, wallet, TopupMojaDialog.class);
        View v = moja.requireView();
        ((CommonMaskedNumber) v.findViewById(R.id.d_topup_moja_pan)).setMaskedText("1234567890123456");
        ((CommonText) v.findViewById(R.id.d_topup_moja_sum)).setText("750"); // sent as typed, in whole units
        SignInScreens.click(v.findViewById(R.id.d_topup_moja_btn_top));
        Taps.await(() -> Taps.texts(v), () -> !moja.isAdded());
        Taps.await(() -> WalletTopUpTest.balance(wallet), () -> "5,750.00".equals(WalletTopUpTest.balance(wallet)));
    }

    @Test
    public void mode6WalletTopUpShowsTheOperatorsTextAndCardsOfferNoTopUp() throws Exception {
        WalletFragment wallet = walletTopUp(6);
        HtmlBottomSheet sheet = Taps.child(screen, wallet, HtmlBottomSheet.class);
        assertTrue(Taps.texts(sheet.requireView()), Taps.texts(sheet.requireView()).contains(wallet.getString(R.string.title_topup_6)));
        // the tiles' main button offers the same top-up (its menu's item 2)
        TilesFragment tiles = screen.tap(ItemType.TILES, TilesFragment.class);
        screen.app.idle();
        SignInScreens.click(tiles.requireView().findViewById(R.id.f_tiles_btn_main).findViewById(2)); // its arrow
        Taps.popupItem(2);
        Taps.child(screen, tiles, HtmlBottomSheet.class);
        cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        cardMenu();
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(7));
    }
}
