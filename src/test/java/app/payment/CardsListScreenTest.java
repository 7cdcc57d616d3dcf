/*
 * Checks the cards list opened from the drawer through MainScreen, with CardsOperator giving the
 * operator's permissions before each screen opens. One test reads the rows and a row's QR dialog.
 * The other moves the default-QR star and checks the tint after a row is rebound. stop closes the
 * screen and resets CardsOperator, so a permission given in one test does not reach the next.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.tiles.ShowQrDialog;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;
import tags.CardsOperator;

/** The cards as a list (drawer item CARDS_LIST): every card of the user, and a card's QR code. */
@RunWith(RobolectricTestRunner.class)
public class CardsListScreenTest {

    @After
    public void stop() {
        MainScreen.close();
        CardsOperator.reset();
    }

    @Test
    public void listsEveryCardAndShowsACardsQr() throws Exception {
        CardsOperator.allow("allowQrPayTransport");
        MainScreen screen = MainScreen.open();
        NfcTagsFragment cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        // The list is read only after screen.app.idle, so its rows are bound and laid out;
        // getChildAt(0) depends on the first row existing.
        screen.app.idle();
        RecyclerView list = cards.getView().findViewById(R.id.ac_main_tags_list);
        // The operator's data holds exactly two cards for the user, and the first row shows the
        // card named "My card".
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("My card", ((TextView) list.getChildAt(0).findViewById(R.id.item_tag_card_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.item_tag_btn_qr).performClick();
        screen.app.idle();
        // The loop keeps the last ShowQrDialog among the child fragments. If none was added, qr
        // stays null and qr.getView() fails the test with a NullPointerException.
        ShowQrDialog qr = null;
        for (Fragment f : cards.getChildFragmentManager().getFragments())
            if (f instanceof ShowQrDialog) qr = (ShowQrDialog) f;
        // Only the "QR1:" start of the text read back from the image is checked, not the whole
        // code.
        assertTrue(CardsOperator.qrText(qr.getView().findViewById(R.id.c_qr_image)).startsWith("QR1:"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowReusedForTheDefaultQrCardShowsItsStarInTheAccent() throws Exception {
        // This test gives the qrPrefixes setting instead of the allowQrPayTransport flag used
        // above.
        CardsOperator.allow("qrPrefixes=[\"T:\"]");
        MainScreen screen = MainScreen.open();
        NfcTagsFragment cards = screen.tap(ItemType.CARDS_LIST, NfcTagsFragment.class);
        screen.app.idle();
        RecyclerView list = cards.getView().findViewById(R.id.ac_main_tags_list);

        // the second card made the default QR card by its star: the first row's star turns grey
        list.getChildAt(1).findViewById(R.id.item_tag_btn_default_qr).performClick();
        screen.app.idle();
        // the first row reused for the default card, as the list reuses its rows
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        // The filter is compared by value against one built from the accent color in SRC_ATOP
        // mode.
        assertEquals(new PorterDuffColorFilter(AppSettings.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) list.getChildAt(0).findViewById(R.id.item_tag_btn_default_qr)).getColorFilter());
    }
}
