/*
 * Runs the app's card screen end to end. open() has CardsOperator.allow write a seed with the
 * named settings turned on, opens MainScreen and taps the drawer's CARDS_ALL item. Tests then work
 * the card's popup menu, the add button's popup, dialogs among the fragment's children and
 * confirmation dialogs, with idle() after each action so the list and stored cards can be checked
 * at once. The seed's path and the no-current-card flag sit in a system property and a static
 * field, so stop() also calls CardsOperator.reset, or the next test would inherit them.
 */
package tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.debts.DebtsDialogFragment;
import app.payment.QrPayDialog;
import app.ui.QrScanDialog;
import app.vision.CameraPictures;
import app.query.NfcTagQueries;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ChoiceDialogFragment;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.TagInputDialog;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import enr.transit.maf.R;

/**
 * The user's cards (drawer item CARDS_ALL), from the app's start against the server stand-in:
 * the cards with their accounts' balances, and the jobs that the add button and each card's menu
 * and buttons open.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsScreenTest {

    /**
     * Both are set by open(), which every test calls before any helper below.
     */
    private MainScreen screen;
    private TagsFragment tags;

    @After
    public void stop() {
        MainScreen.close();
        CardsOperator.reset();
    }

    /**
     * allow must run before MainScreen.open, since the seed's settings apply from the server's
     * next start.
     */
    private void open(String... allowed) throws Exception {
        CardsOperator.allow(allowed);
        screen = MainScreen.open();
        tags = screen.tap(ItemType.CARDS_ALL, TagsFragment.class);
        screen.app.idle();
    }

    private RecyclerView list() {
        return tags.getView().findViewById(R.id.ac_main_tags_list);
    }

    /** The card on screen (the list shows one card at a time). */
    private View card() {
        // Child 0 is the card in view, so after list().scrollToPosition(1) it is the second card.
        return list().getChildAt(0);
    }

    private String shown(int id) {
        return ((TextView) card().findViewById(id)).getText().toString();
    }

    /**
     * Clicks the card's action icon, takes the popup just shown and calls its listener with the
     * item of this id; the numbers the tests pass are menu item ids, not positions. The assertion
     * names a missing id instead of handing null to the listener.
     */
    private void menu(int itemId) {
        card().findViewById(R.id.item_tag_action_icon).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no menu item " + itemId, popup.getMenu().findItem(itemId));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Same as menu() for the add button's popup, without the check for a missing item.
     */
    private void add(int itemId) {
        tags.getView().findViewById(R.id.f_tags_fab).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Turns screen.app.idle's checked exception into an assertion failure, so the helpers need no
     * throws clause.
     */
    private void idle() {
        try {
            screen.app.idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Looks only among the card fragment's child fragments and returns the first of the type; the
     * failure lists what was there.
     */
    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : tags.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("No " + type.getSimpleName() + " over " + tags.getChildFragmentManager().getFragments());
    }

    /**
     * Presses the positive button of the dialog shown last, so it must run right after the action
     * that opened the confirmation.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(View root, int id, String text) {
        ((CommonText) root.findViewById(id)).setText(text);
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line, so a message
     * can be looked for anywhere in a panel.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /**
     * Reads the stored accounts and returns the first with this name; the spinners are given these
     * objects to select.
     */
    private Account account(String name) {
        for (Account a : App.getBoxStore().boxFor(Account.class).getAll())
            if (name.equals(a.getName())) return a;
        throw new AssertionError("No account " + name);
    }

    @Test
    public void listsCardsWithTheirAccountsBalance() throws Exception {
        open();
        // The seed gives the user two cards; the first in the list is "My card" on the Main
        // account.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("My card", shown(R.id.item_tag_card_name));
        assertEquals("Main", shown(R.id.item_tag_account));
        // The balance is shown with a thousands separator, two decimals and the currency.
        assertEquals("5,000.00 KES", shown(R.id.item_tag_balance));
    }

    @Test
    public void addsTransportCardByNumberAndRefusesAKnownNumber() throws Exception {
        open();
        // Add menu item 2 opens the form for a transport card by number.
        add(2);
        View form = dialog(AddTagDialog.class).getView();
        // A number the user's cards already have is refused before any new card appears.
        type(form, R.id.d_addtag_number, "04A1B2C3D4");
        type(form, R.id.d_addtag_code, "1111");
        form.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        assertTrue(texts(form.findViewById(R.id.common_msg_error)).contains(tags.getString(R.string.err_saving_tag_duplicate_alias)));
        assertEquals(2, list().getAdapter().getItemCount());

        // another user's card: the server refuses it
        type(form, R.id.d_addtag_number, "0777000111");
        form.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        // The server's refusal shows as error 9, and the list keeps its two cards.
        assertTrue(texts(form.findViewById(R.id.common_msg_error)).contains(tags.getString(R.string.err_saving_tag_9)));
        assertEquals(2, list().getAdapter().getItemCount());

        // A new number is saved: a third card and the success message.
        type(form, R.id.d_addtag_number, "5566778899");
        form.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(screen.app.barText().contains(tags.getString(R.string.f_tags_save_success)));
        NfcTag added = null;
        for (NfcTag t : NfcTagQueries.getCardTags()) if ("5566778899".equals(t.getAlias())) added = t;
        assertTrue(added.getId() > 0);
        // The new card gets the default name from transport_card_name_template filled with 3.
        assertEquals(tags.getString(R.string.transport_card_name_template, 3L), added.getName());
    }

    @Test
    public void renamesCardAndLinksAnotherAccountButNotToAnotherCardsName() throws Exception {
        open();
        menu(3);
        View form = dialog(TagEditDialog.class).getView();
        // "Old card" is the user's other card's name, so saving is refused.
        type(form, R.id.ac_addtag_tag_name, "Old card");
        form.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        assertTrue(texts(form.findViewById(R.id.common_msg_error)).contains(tags.getString(R.string.err_saving_tag_duplicate_name)));

        // Savings is the second account that CardsOperator.allow adds to the user.
        type(form, R.id.ac_addtag_tag_name, "Bus pass");
        ((SpinnerAccount) form.findViewById(R.id.d_edittag_account)).selectItem(account("Savings"));
        form.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        // The row shows both the new name and the newly linked account.
        assertEquals("Bus pass", shown(R.id.item_tag_card_name));
        assertEquals("Savings", shown(R.id.item_tag_account));
    }

    @Test
    public void blocksCardWithAReasonAndUnblocksIt() throws Exception {
        open();
        // Menu item 4 blocks the card and first asks for a reason; that dialog's ids come from
        // ResourceIds.
        menu(4);
        DialogFragment reason = dialog(TagInputDialog.class);
        type(reason.getView(), ResourceIds.textDialogInput, "Lost it");
        reason.getView().findViewById(ResourceIds.textDialogConfirm).performClick();
        idle();
        // The blocked label is shown with the user-blocked wording.
        assertEquals(View.VISIBLE, card().findViewById(R.id.item_tag_text_block).getVisibility());
        assertEquals(tags.getString(R.string.item_tag_blocked_user), shown(R.id.item_tag_text_block));

        menu(5);
        // Unblocking (menu item 5) waits for a confirmation.
        confirm();
        assertEquals(View.GONE, card().findViewById(R.id.item_tag_text_block).getVisibility());
        // The stored cards agree with the screen: none is blocked by the user.
        assertTrue(NfcTagQueries.getCardTags().stream().noneMatch(NfcTag::isUserBlocked));
    }

    @Test
    public void deletesCard() throws Exception {
        // The delete feature is turned on by allowDeleteTransport; menu item 6 then asks for
        // confirmation.
        open("allowDeleteTransport");
        menu(6);
        confirm();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Old card", shown(R.id.item_tag_card_name));
    }

    @Test
    public void qrPanelShowsTheCardsCodeFromTheServer() throws Exception {
        open("allowQrPayTransport");
        // The card's QR button fills a panel of the card screen, not a dialog.
        card().findViewById(R.id.item_tag_btn_qr).performClick();
        idle();
        View panel = tags.getView().findViewById(R.id.f_tags_qr_container);
        // The image is decoded and only the prefix is checked, since the rest comes from the
        // server.
        assertTrue(CardsOperator.qrText(panel.findViewById(R.id.c_qr_image)).startsWith("QR1:"));
    }

    @Test
    public void paysTheOpenDebtOfABlockedCard() throws Exception {
        open();
        // Scrolls to the second card and idles so that it is laid out as child 0.
        list().scrollToPosition(1);
        idle();
        assertEquals("Old card", shown(R.id.item_tag_card_name));
        // Menu item 1 starts the debt payment; after confirming, the debts dialog lists this
        // card's one open debt.
        menu(1);
        confirm();
        DebtsDialogFragment debts = dialog(DebtsDialogFragment.class);
        ListView rows = debts.getView().findViewById(R.id.d_debts_list);
        assertEquals(1, rows.getAdapter().getCount());
        // getView with no view to reuse builds a fresh row from the adapter, and its pay icon is
        // clicked.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_debt_icon_pay).performClick();
        idle();
        assertTrue(texts(debts.getView()).contains(tags.getString(R.string.c_plaque_debt_pay_success)));
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void buysVirtualCardWithAFare() throws Exception {
        open("allowQrPayVirtual");
        // Add menu item 1 opens the virtual card purchase.
        add(1);
        VirtualCardDialog buy = dialog(VirtualCardDialog.class);
        View form = buy.getView();
        // Main both pays for the card and is linked to it.
        Account main = account("Main");
        ((SpinnerAccount) form.findViewById(R.id.d_add_vcard_pay_from)).selectItem(main);
        ((SpinnerAccount) form.findViewById(R.id.d_add_vcard_account)).selectItem(main);
        form.findViewById(R.id.d_add_vcard_btn_buy).performClick();
        idle();
        confirm();
        assertEquals(3, list().getAdapter().getItemCount());
        NfcTag card = null;
        for (NfcTag t : NfcTagQueries.getCardTags()) if (t.isVirtualCard()) card = t;
        // The first virtual card is named from virtual_card_name_template with 1.
        assertEquals(tags.getString(R.string.virtual_card_name_template, 1L), card.getName());
    }

    @Test
    public void checksACardsBalanceByItsNumber() throws Exception {
        open("allowTransportCheckBalance");
        // Add menu item 4 opens the same form for checking a balance; 0777000111 is the other
        // user's card that allow puts in the seed.
        add(4);
        View form = dialog(AddTagDialog.class).getView();
        type(form, R.id.d_addtag_number, "0777000111");
        form.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        // The message is the form's error text, to show why the balance panel stayed hidden.
        assertEquals(texts(form.findViewById(R.id.common_msg_error)), View.VISIBLE, form.findViewById(R.id.d_addtag_balance).getVisibility());
        assertTrue(texts(form.findViewById(R.id.d_addtag_balance_amount)).contains("120.50"));
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void choosesTheDefaultCardForQrPayments() throws Exception {
        // The setting's value is JSON: an array with the prefix "T:".
        open("qrPrefixes=[\"T:\"]");
        card().findViewById(R.id.item_tag_btn_default_qr).performClick();
        idle();
        NfcTag first = NfcTagQueries.getCardTags().get(0);
        // The default card's id is kept in the secure preferences under qrDefaultTagId.
        assertEquals(first.getId(), app.core.SecurePrefs.getLongPref("qrDefaultTagId"));
        assertTrue(screen.app.barText().contains(tags.getString(R.string.msg_set_as_default_qr, "My card")));
    }

    @Test
    public void operatorsNumberMaskRefusesAShortNumber() throws Exception {
        // The mask has eight digit places marked by '#'; the predefined code lets the form save
        // without a code being typed.
        open("transportCardMaskNumber=\"#### ####\"", "transportCardMaskChar=\"#\"", "transportCardPredefinedCode=\"0000\"");
        add(2);
        View form = dialog(AddTagDialog.class).getView();
        com.garratro.billet.commonlib.control.CommonMaskedNumber number = form.findViewById(R.id.d_addtag_number_masked);
        // Four digits leave the mask half filled, so nothing is saved.
        number.setMaskedText("1234");
        form.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        assertEquals(2, list().getAdapter().getItemCount());

        number.setMaskedText("12345678");
        form.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        assertEquals(3, list().getAdapter().getItemCount());
        // The card is stored under the digits alone, without the mask's space.
        assertTrue(NfcTagQueries.getCardTags().stream().anyMatch(t -> "12345678".equals(t.getAlias())));
    }

    @Test
    public void theCardsBarcodeScannedInTheAddFormIsSaved() throws Exception {
        // The camera permission is granted beforehand so the scanner opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        open("tagNumberScanMode=1", "transportCardMaskNumber=\"#### ####\"", "transportCardMaskChar=\"#\"", "transportCardPredefinedCode=\"0000\"");
        add(2);
        AddTagDialog form = dialog(AddTagDialog.class);
        form.getView().findViewById(R.id.d_tag_new_scan).performClick();
        idle();
        // a code of another length is never taken, however long it is shown
        seenFor(1100, CameraPictures.printed(BarcodeFormat.CODE_128, "123456789"));
        // Nine digits do not fit the eight-place mask, so the scanner dialog is still up.
        assertTrue(form.getChildFragmentManager().findFragmentByTag("CameraScanDialog").isAdded());
        // the scanner takes the card's code once it has seen it for over a second
        seenFor(1100, CameraPictures.printed(BarcodeFormat.CODE_128, "12345678"));
        form.getView().findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        assertTrue(NfcTagQueries.getCardTags().stream().anyMatch(t -> "12345678".equals(t.getAlias())));
    }
    @Test
    public void theCardsPrintedNumberReadInTheAddFormIsSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Scan mode 2 reads the printed number with text recognition; this mask has eleven digit
        // places.
        open("tagNumberScanMode=2", "transportCardMaskNumber=\"#####-#####-#\"", "transportCardMaskChar=\"#\"", "transportCardPredefinedCode=\"0000\"");
        add(2);
        AddTagDialog form = dialog(AddTagDialog.class);
        form.getView().findViewById(R.id.d_tag_new_scan).performClick();
        idle();
        // the reader takes the number once it has seen it for over half a second
        TextRecognition.setVisibleText("TRANSIT CARD", "No 12345-67890-1 VALID");
        try {
            // The picture is blank because the recognizer reports the set text, whatever the frame
            // shows.
            seenFor(600, CameraPictures.blank());
        } finally {
            // Clears the set text so no later test reads it.
            TextRecognition.setVisibleText();
        }
        form.getView().findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        // scan mode 2 keeps the number's first ten digits
        assertTrue(NfcTagQueries.getCardTags().stream().anyMatch(t -> "1234567890".equals(t.getAlias())));
    }

    @Test
    public void aRefusedCameraLeavesTheNumberToBeTyped() throws Exception {
        // No camera permission is granted here, so opening the scanner asks for it.
        open("tagNumberScanMode=1", "transportCardMaskNumber=\"#### ####\"", "transportCardMaskChar=\"#\"", "transportCardPredefinedCode=\"0000\"");
        add(2);
        AddTagDialog form = dialog(AddTagDialog.class);
        form.getView().findViewById(R.id.d_tag_new_scan).performClick();
        idle();
        // the user refuses the camera that the scanner asks for
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen.app.activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The denial is delivered to the activity as the system would deliver it.
        screen.app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();
        // No scanner is left over the form; it shows the camera-permission error instead.
        assertTrue(form.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(texts(form.getView()).contains(tags.getString(R.string.err_camera_permission_required)));
    }

    @Test
    public void aStopsQrCodeScannedFromTheAddMenuPaysItsFare() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        open("qrPrefixes=[\"T:\"]");
        QrScanDialog scan = scanQr();
        // a code that is no stop's is passed over, and the scan goes on
        seenFor(1100, CameraPictures.printed(BarcodeFormat.QR_CODE, "https://example.org/"));
        // The scanner is still showing after the unrelated code.
        assertTrue(scan.isAdded());
        // the terminal's code (stop T601, fare 401): its fare is offered and paid
        seenFor(1100, CameraPictures.printed(BarcodeFormat.QR_CODE, "T601;401"));
        QrPayDialog pay = Taps.child(screen, tags, QrPayDialog.class);
        // Counts stored events before paying; the payment must add exactly one.
        long before = App.getBoxStore().boxFor(EventEntry.class).count();
        SignInScreens.click(pay.getView().findViewById(R.id.d_pay_code_pay));
        idle();
        confirm();
        // Waits until the pay dialog closes; its texts describe the state if it does not.
        Taps.await(() -> "the payment: " + Taps.texts(pay.getView()), () -> !pay.isAdded());
        assertEquals(before + 1, App.getBoxStore().boxFor(EventEntry.class).count());
        assertTrue(screen.app.barText().contains(tags.getString(R.string.msg_payment_qr_success, "50.00 KES")));
        // the paid trip's code, made by the app, is shown for the validator and reads back
        app.ui.QrDialog shown = Taps.child(screen, tags, app.ui.QrDialog.class);
        ImageView qr = shown.getView().findViewById(R.id.d_event_qr_qr);
        String code = CameraPictures.readQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The decoded text must begin with PAY: and equal the QR parameters of a stored event,
        // with the text itself as the failure message.
        assertTrue(code, code.startsWith("PAY:") && App.getBoxStore().boxFor(EventEntry.class).getAll().stream().anyMatch(e -> code.equals(e.parametersQr)));
    }

    @Test
    public void aStopCodeThatNamesNoStopShowsTheAppsMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        open("qrPrefixes=[\"T:\"]");
        scanQr();
        // The server's answer to this code is shown inside the app's unexpected-response message.
        seenFor(1100, CameraPictures.printed(BarcodeFormat.QR_CODE, "T601;0"));
        assertTrue(screen.app.barText(), screen.app.barText().contains(tags.getString(R.string.error_unexpected_server_response, "invalid QR")));
    }

    /** The add menu's QR payment, without the phone's location ("No" in the location question). */
    private QrScanDialog scanQr() throws Exception {
        add(6);
        // The choice tagged 1 is the location question's No.
        SignInScreens.click(dialog(ChoiceDialogFragment.class).getView().findViewWithTag(1));
        idle();
        return dialog(QrScanDialog.class);
    }

    /** Holds the picture in front of the camera for the time (wall clock, as the scanners count it). */
    private void seenFor(long millis, android.graphics.Bitmap picture) throws InterruptedException {
        // One frame starts the scanner's count, and the second, after the wait, finds the same
        // picture held long enough; idle follows each so the frame is handled.
        ProcessCameraProvider.supplyFrame(picture, 0);
        idle();
        Thread.sleep(millis);
        ProcessCameraProvider.supplyFrame(picture, 0);
        idle();
    }
}
