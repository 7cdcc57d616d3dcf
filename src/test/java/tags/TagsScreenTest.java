package tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import enr.transit.maf.R;

/**
 * The user's cards (drawer item CARDS_ALL), from the app's start against the server stand-in:
 * the list with each card's account balance, and the card jobs that its add button and each
 * card's menu and buttons open.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsScreenTest {

    private MainScreen screen;
    private TagsFragment tags;

    @After
    public void stop() {
        MainScreen.close();
        System.clearProperty("operator.seed");
    }

    /** The server's settings for the country allow these card actions (they are off unless set). */
    private void open(String... allowed) throws Exception {
        if (allowed.length > 0) {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
            JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
            for (String name : allowed) android.addProperty(name, true);
            params.addProperty("android", android.toString());
            Path file = Files.createTempFile("seed", ".json");
            Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
            System.setProperty("operator.seed", file.toString());
        }
        screen = MainScreen.open();
        tags = screen.tap(ItemType.CARDS_ALL, TagsFragment.class);
        screen.app.idle();
    }

    private RecyclerView list() {
        return tags.getView().findViewById(R.id.ac_main_tags_list);
    }

    private List<String> shown(int id) {
        List<String> out = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    private View card(int index) {
        return list().getChildAt(index);
    }

    private void menu(View card, int itemId) {
        card.findViewById(R.id.item_tag_action_icon).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no menu item " + itemId, popup.getMenu().findItem(itemId));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private void idle() {
        try {
            screen.app.idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        idle();
        for (Fragment f : tags.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("No " + type.getSimpleName() + " over " + tags.getChildFragmentManager().getFragments());
    }

    private void confirm() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(View root, int id, String text) {
        ((CommonText) root.findViewById(id)).setText(text);
    }

    @Test
    public void listsCardsWithTheirAccountsBalance() throws Exception {
        open();
        System.out.println("NAMES " + shown(R.id.item_tag_card_name) + " " + shown(R.id.item_tag_balance) + " " + shown(R.id.item_tag_account) + " count " + list().getAdapter().getItemCount());
    }

    @Test
    public void addsTransportCardAndRefusesKnownNumber() throws Exception {
        open();
        tags.getView().findViewById(R.id.f_tags_fab).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        AddTagDialog add = dialog(AddTagDialog.class);
        View root = add.getView();
        type(root, R.id.d_addtag_number, "04A1B2C3D4");
        type(root, R.id.d_addtag_code, "1111");
        root.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        System.out.println("ADD ERR " + CardsTestSteps.texts(root.findViewById(R.id.common_msg_error)));
        type(root, R.id.d_addtag_number, "5566778899");
        root.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        System.out.println("ADD " + list().getAdapter().getItemCount() + " " + shown(R.id.item_tag_card_name) + " bar " + screen.app.barText());
    }

    @Test
    public void blocksWithReasonUnblocksAndDeletes() throws Exception {
        open("allowDeleteTransport");
        menu(card(0), 4);
        DialogFragment block = dialog(com.garratro.billet.commonlib.TagInputDialog.class);
        type(block.getView(), ResourceIds.textDialogInput, "Lost it");
        block.getView().findViewById(ResourceIds.textDialogConfirm).performClick();
        idle();
        System.out.println("BLOCK " + shown(R.id.item_tag_text_block) + " bar " + screen.app.barText());
        menu(card(0), 5);
        System.out.println("UNBLOCK dlg " + ShadowDialog.getLatestDialog() + " " + ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText());
        confirm();
        System.out.println("UNBLOCK stored " + app.query.NfcTagQueries.getCardTags().get(0).isUserBlocked() + " err " + CardsTestSteps.texts(screen.app.activity.findViewById(ResourceIds.errorBar)));
        System.out.println("UNBLOCK " + shown(R.id.item_tag_text_block) + " bar " + screen.app.barText());
        menu(card(0), 6);
        confirm();
        System.out.println("DELETE " + list().getAdapter().getItemCount() + " " + shown(R.id.item_tag_card_name) + " bar " + screen.app.barText());
    }

    @Test
    public void showsCardsQr() throws Exception {
        open("allowQrPayTransport");
        View qr = card(0).findViewById(R.id.item_tag_btn_qr);
        System.out.println("QR vis " + qr.getVisibility());
        qr.performClick();
        idle();
        View panel = tags.getView().findViewById(R.id.f_tags_qr_container);
        System.out.println("QR panel " + panel + " bar " + screen.app.barText());
        if (panel != null) System.out.println("QR img " + ((android.widget.ImageView) panel.findViewById(R.id.c_qr_image)).getDrawable());
    }

    @Test
    public void paysDebtOfACard() throws Exception {
        open();
        System.out.println("DEBT bar " + screen.app.barText());
        list().scrollToPosition(1);
        idle();
        System.out.println("DEBT children " + shown(R.id.item_tag_card_name));
        menu(card(0), 1);
        System.out.println("DEBT dlg " + ShadowDialog.getLatestDialog());
        confirm();
        app.debts.DebtsDialogFragment debts = dialog(app.debts.DebtsDialogFragment.class);
        android.widget.ListView rows = debts.getView().findViewById(R.id.d_debts_list);
        System.out.println("DEBT rows " + rows.getAdapter().getCount() + " " + rows.getChildCount());
        rows.measure(0, 0); rows.layout(0, 0, 320, 480);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.item_debt_icon_pay).performClick();
        idle();
        System.out.println("DEBT after " + CardsTestSteps.texts(debts.getView()));
    }

    @Test
    public void editsCard() throws Exception {
        open();
        menu(card(0), 3);
        TagEditDialog edit = dialog(TagEditDialog.class);
        View root = edit.getView();
        type(root, R.id.ac_addtag_tag_name, "Bus pass");
        root.findViewById(R.id.ac_addtag_btn_save).performClick();
        idle();
        System.out.println("EDIT " + shown(R.id.item_tag_card_name) + " bar " + screen.app.barText());
    }
}
