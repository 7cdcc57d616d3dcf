/*
 * Opens the app, taps the drawer's card list and waits with Taps.await until the adapter holds two
 * cards and "My card" is bound. Each test then acts through that row's action button and popup
 * menu, and checks both the rebound rows and the stored tags. row() takes a title's parent as the
 * row, so it relies on the title sitting directly inside the row view.
 */
package tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.control.CommonText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.query.NfcTagQueries;
import app.ui.EditCardDialog;
import enr.transit.maf.R;

/**
 * The drawer's CARDS_DSK: the user's cards side by side, and a card made the active one through
 * its menu (the server switches it, and the list loaded again shows it active).
 */
@RunWith(RobolectricTestRunner.class)
public class TagListFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    /** The card's row in the list, or null while it isn't shown. */
    private static View row(RecyclerView cards, String name) {
        // Null when no text view shows the name, as while the list is still loading.
        View title = Taps.withText(cards, name);
        return title == null ? null : (View) title.getParent();
    }

    @Test
    public void theCardsAreListedAndOneIsMadeActive() throws Exception {
        MainScreen screen = MainScreen.open();
        TagListFragment dsk = screen.tap(ItemType.CARDS_DSK, TagListFragment.class);
        RecyclerView cards = dsk.requireView().findViewById(R.id.ac_main_tags_list);
        // The first supplier gives the list's texts, which describe the state the wait saw.
        Taps.await(() -> Taps.texts(cards), () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2
                && row(cards, "My card") != null);
        assertEquals(View.INVISIBLE, row(cards, "My card").findViewById(R.id.text_active).getVisibility());

        row(cards, "My card").findViewById(R.id.btn_action).performClick();
        Taps.popupItem(1); // set active
        // The completion message is awaited first, so the row check below runs against the list
        // loaded after the switch.
        Taps.await(() -> screen.app.barText(), () -> screen.app.barText().contains(dsk.getString(R.string.msg_dsk_card_swotch_complete)));
        // The row is found anew on every poll, because the reloaded list may bind the card to a
        // different view.
        Taps.await("the card shown active", () -> row(cards, "My card") != null
                && row(cards, "My card").findViewById(R.id.text_active).getVisibility() == View.VISIBLE);
        assertTrue(NfcTagQueries.getCardTags().stream().anyMatch(t -> t.getName().equals("My card") && t.isActive()));
    }

    @Test
    public void aRenamedCardIsShownOnceInItsRow() throws Exception {
        MainScreen screen = MainScreen.open();
        TagListFragment dsk = screen.tap(ItemType.CARDS_DSK, TagListFragment.class);
        RecyclerView cards = dsk.requireView().findViewById(R.id.ac_main_tags_list);
        Taps.await(() -> Taps.texts(cards), () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2
                && row(cards, "My card") != null);

        row(cards, "My card").findViewById(R.id.btn_action).performClick();
        Taps.popupItem(2); // edit
        EditCardDialog edit = Taps.child(screen, dsk, EditCardDialog.class);
        ((CommonText) edit.requireView().findViewById(R.id.d_editcard_name)).setText("Daily card");
        SignInScreens.click(edit.requireView().findViewById(R.id.d_editcard_btn_save));
        Taps.await(() -> Taps.texts(cards), () -> !edit.isAdded() && row(cards, "Daily card") != null);
        // Lets pending binding finish, so the texts read below are settled.
        screen.app.idle();

        // the row bound again in place holds the card once, not its old views as well
        String texts = Taps.texts(cards);
        // Counts the name's occurrences as pieces minus one. The limit of -1 keeps a trailing
        // empty piece, so "x;Daily card;" gives two pieces and a count of one rather than zero.
        assertEquals(texts, 1, texts.split("Daily card;", -1).length - 1);
        // The old name must be gone from every row.
        assertEquals(texts, -1, texts.indexOf("My card;"));
    }
}
