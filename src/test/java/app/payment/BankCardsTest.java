/*
 * Adds, binds, renames and removes bank cards on the cards screen under Robolectric. openWith
 * turns on one android setting in the server's seed through WalletTopUpTest.open, and addForm
 * opens the bank card form from the add menu. card looks a card up by name in the stored tags.
 * row, hasRow and position find a card's row by binding holders straight from the adapter, not
 * from laid-out children. issuer waits for the issuer's WebView page and answers it through
 * Pay3dsDialogTest.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.query.NfcTagQueries;
import app.ui.EditCardDialog;
import app.ui.NewCardDialog;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.WebViewDialogFragment;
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
 * Bank cards on the cards screen (drawer item CARDS_LIST): one added through the screen's add
 * menu (its number and expiry checked as the form checks them), renamed, and removed, each
 * against the server stand-in; with the settings' require3DS, bound through the issuer's page.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {

    /**
     * Clears the seed property as well, so the next test's server starts from its default seed.
     */
    @After
    public void stop() {
        System.clearProperty("operator.seed");
        MainScreen.close();
    }

    /**
     * Reads the stored tags on each call, so adds, renames and removals show up as soon as they
     * are saved. It returns the first tag with that name, or null if there is none.
     */
    private static NfcTag card(String name) {
        for (NfcTag t : NfcTagQueries.getCardTags()) if (name.equals(t.getName())) return t;
        return null;
    }

    /** The list's row that shows the name (bound by the list's adapter, as the list binds the rows it shows). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, String name) {
        // Each position gets a fresh holder bound by the adapter, so rows the RecyclerView hasn't
        // laid out are still found. With no adapter the loop is skipped and the error is thrown.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView n = holder.itemView.findViewById(R.id.item_tag_card_name);
            // Holders without a name view are skipped. contentEquals compares the shown
            // CharSequence with the name.
            if (n != null && name.contentEquals(n.getText())) return holder.itemView;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Turns row's AssertionError into false, so it can be polled as a Taps.await condition.
     */
    private static boolean hasRow(RecyclerView list, String name) {
        try {
            row(list, name);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The app with the country's android setting of that name turned on. */
    private static MainScreen openWith(String setting) throws Exception {
        // The android params are a JSON string inside the seed, so they are parsed, changed and
        // written back as a string.
        return WalletTopUpTest.open(seed -> {
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            android.addProperty(setting, true);
            params.addProperty("android", android.toString());
        });
    }

    /** The cards screen's add menu, its bank card item: the card form. */
    private static NewCardDialog addForm(MainScreen screen, NfcTagsFragment cards) throws Exception {
        // Idles first so the screen's view, including its add button, is in place before the
        // click.
        screen.app.idle();
        SignInScreens.click(cards.requireView().findViewById(R.id.f_tags_fab));
        // The menu entry is chosen by its index, 5, not by its title.
        Taps.popupItem(5);
        return Taps.child(screen, cards, NewCardDialog.class);
    }

    @Test
    public void aBankCardIsAddedRenamedAndRemoved() throws Exception {
        MainScreen screen = openWith("allowDeleteBank");
        NfcTagsFragment cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        NewCardDialog add = addForm(screen, cards);
        View v = add.requireView();
        CommonMaskedNumber pan = v.findViewById(R.id.c_card_new_pan);
        CommonMaskedNumber expiry = v.findViewById(R.id.c_addcard_expiry);
        ((CommonText) v.findViewById(R.id.c_addcard_name)).setText("Travel Visa");

        // a number that fails the check digit, then an expiry month out of range, are refused here
        pan.setMaskedText("4111111111111112");
        // 4111111111111112 fails the Luhn check digit, while 4111111111111111 below passes it.
        // 1228 is a valid expiry here, but 1328 below gives month 13.
        expiry.setMaskedText("1228");
        SignInScreens.click(v.findViewById(R.id.d_card_new_btn_save));
        assertTrue(Taps.texts(v), Taps.texts(v).contains(add.getString(R.string.err_saving_card_invalid_pan)));
        pan.setMaskedText("4111111111111111");
        expiry.setMaskedText("1328");
        SignInScreens.click(v.findViewById(R.id.d_card_new_btn_save));
        assertTrue(Taps.texts(v), Taps.texts(v).contains(add.getString(R.string.err_saving_card_invalid_expiry)));
        // Neither refused try stored a card.
        assertNull(card("Travel Visa"));

        expiry.setMaskedText("1228");
        SignInScreens.click(v.findViewById(R.id.d_card_new_btn_save));
        // Waits until the card is stored and the dialog is gone.
        Taps.await(() -> "the saved card: " + Taps.texts(v), () -> card("Travel Visa") != null && !add.isAdded());
        assertTrue(card("Travel Visa").isBankCard());
        RecyclerView list = cards.requireView().findViewById(R.id.ac_main_tags_list);
        Taps.await("the card's row", () -> hasRow(list, "Travel Visa"));

        // renamed from the row's menu
        SignInScreens.click(row(list, "Travel Visa").findViewById(R.id.item_tag_action_icon));
        // Popup entry 2 opens the rename dialog.
        Taps.popupItem(2);
        EditCardDialog edit = Taps.child(screen, cards, EditCardDialog.class);
        ((CommonText) edit.requireView().findViewById(R.id.d_editcard_name)).setText("Daily Visa");
        SignInScreens.click(edit.requireView().findViewById(R.id.d_editcard_btn_save));
        Taps.await("the renamed card", () -> card("Daily Visa") != null && !edit.isAdded());
        // The rename replaces the old name instead of adding a second card.
        assertNull(card("Travel Visa"));

        // removed from the row's menu, once the app's warning is confirmed
        Taps.await("the renamed row", () -> hasRow(list, "Daily Visa"));
        SignInScreens.click(row(list, "Daily Visa").findViewById(R.id.item_tag_action_icon));
        // Entry 6 asks for removal. The app's warning has to be confirmed with alertOk before the
        // card goes.
        Taps.popupItem(6);
        screen.app.idle();
        Taps.alertOk();
        Taps.await("the removed card", () -> card("Daily Visa") == null);
        // The cards screen is still showing after the removal.
        assertNotNull(cards.getView());
        // No bank card remains after the removal.
        assertEquals(0, NfcTagQueries.getCardTags().stream().filter(NfcTag::isBankCard).count());
    }

    @Test
    public void withRequire3DSTheCardIsBoundThroughTheIssuerPage() throws Exception {
        MainScreen screen = openWith("require3DS");
        NfcTagsFragment cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        NewCardDialog add = addForm(screen, cards);
        // With require3DS the form shows its 3DS layout, so the test waits for that layout's
        // number field before filling it in.
        Taps.await("the card form", () -> add.requireView().findViewById(R.id.c_card_3ds_new_pan) != null);
        View v = add.requireView();
        ((CommonMaskedNumber) v.findViewById(R.id.c_card_3ds_new_pan)).setMaskedText("4111111111111111");
        ((CommonMaskedNumber) v.findViewById(R.id.c_card_3ds_new_expiry)).setMaskedText("1228");
        ((CommonMaskedNumber) v.findViewById(R.id.c_card_3ds_new_cvc)).setMaskedText("123");
        ((CommonText) v.findViewById(R.id.c_card_3ds_new_holder)).setText("AMANI OTIENO");
        ((CommonText) v.findViewById(R.id.c_card_3ds_new_name)).setText("Travel Visa");
        SignInScreens.click(v.findViewById(R.id.d_card_new_btn_save));

        // the issuer refuses: the app's error, no card; a second try the issuer confirms
        issuer(screen, add, "cancel");
        // After the cancel, the form stays open with the 3DS failure message and no card is
        // stored.
        assertTrue(Taps.texts(v), Taps.texts(v).contains(add.getString(R.string.err_3ds_check_fail_common)));
        assertNull(card("Travel Visa"));
        // The same filled form is saved again, and this time the page is answered with confirm.
        SignInScreens.click(v.findViewById(R.id.d_card_new_btn_save));
        issuer(screen, add, "confirm");

        Taps.await(() -> "the bound card: " + Taps.texts(v), () -> card("Travel Visa") != null && !add.isAdded());
        assertTrue(card("Travel Visa").isBankCard());
        // Only one bank card is stored, since the refused first try added none.
        assertEquals(1, NfcTagQueries.getCardTags().stream().filter(NfcTag::isBankCard).count());
        RecyclerView list = cards.requireView().findViewById(R.id.ac_main_tags_list);
        Taps.await("the card's row", () -> hasRow(list, "Travel Visa"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aBankCardsRowShowsItsNumberAndTheRowReusedForACardItsStar() throws Exception {
        // The seeded card's key is already masked as 411111**1111. The row below shows it grouped
        // in fours.
        MainScreen screen = WalletTopUpTest.open(seed -> {
            seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("tags").add(JsonParser.parseString(
                    "{\"key\": \"411111**1111\", \"name\": \"Travel Visa\", \"type\": \"bank_card\", \"account\": 0}"));
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            android.add("qrPrefixes", JsonParser.parseString("[\"T:\"]"));
            params.addProperty("android", android.toString());
        });
        NfcTagsFragment cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        RecyclerView list = cards.requireView().findViewById(R.id.ac_main_tags_list);
        Taps.await("the card's row", () -> hasRow(list, "Travel Visa"));

        // the card's masked number, not its alias over an account
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        // The holder is made with position 0's view type but bound at the bank card's own
        // position. It is then rebound for another card, the way a recycled row would be.
        adapter.bindViewHolder(holder, position(list, "Travel Visa"));
        View v = holder.itemView;
        assertEquals(View.VISIBLE, v.findViewById(R.id.item_tag_pan).getVisibility());
        // The twelve-character key becomes 4111 11** **** 1111, four groups of four with two
        // spaces between them. The hidden middle is padded with asterisks.
        assertEquals("4111  11**  ****  1111", ((TextView) v.findViewById(R.id.item_tag_pan)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.item_tag_card_number).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.item_tag_account_container).getVisibility());

        // the same row reused for the transport card, as the list reuses its rows: its default-QR star is back
        adapter.bindViewHolder(holder, position(list, "My card"));
        // The holder last bound to a bank card shows the star again for the transport card, so
        // binding must restore what the bank card hid.
        assertEquals(View.VISIBLE, v.findViewById(R.id.item_tag_btn_default_qr).getVisibility());
    }

    /**
     * Matches adapter item ids against the stored card's id. If the name has no stored card, card
     * returns null and getId throws once the list has a row.
     */
    private static int position(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.getAdapter().getItemId(i) == card(name).getId()) return i;
        throw new AssertionError("no row " + name);
    }

    /** The issuer's page in the app's WebView (served by the stand-in); its answer sends the WebView back to the app. */
    private static void issuer(MainScreen screen, NewCardDialog add, String answer) throws Exception {
        // Finds the WebView dialog by its class-name tag among the form's child fragments, and
        // only then fetches it.
        Taps.await("the issuer's page", () -> add.getChildFragmentManager().findFragmentByTag(WebViewDialogFragment.class.getSimpleName()) != null);
        WebViewDialogFragment page = Taps.child(screen, add, WebViewDialogFragment.class);
        // Pay3dsDialogTest gives the answer on the page's resIdU0 view, using issuerPage for that
        // page.
        Pay3dsDialogTest.answer(screen, page.requireView().findViewById(ResourceIds.resIdU0), Pay3dsDialogTest.issuerPage(page), answer);
    }
}
