/*
 * Checks the QR screen opened from the drawer, with CardsOperator permissions given before the
 * screen opens. With the operator's current card present, it shows the total balance and a QR
 * code. Without it, it shows a blocked-cards notice and no QR code, and its button leads to the
 * cards list. stop closes the screen and resets CardsOperator between tests.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;
import tags.CardsOperator;

/** The QR screen (drawer item SHOW_QR): the QR code of the user's card that can pay, and the total balance. */
@RunWith(RobolectricTestRunner.class)
public class ShowQrScreenTest {

    @After
    public void stop() {
        MainScreen.close();
        CardsOperator.reset();
    }

    @Test
    public void showsTheQrOfTheCardThatCanPay() throws Exception {
        CardsOperator.allow("allowQrPayTransport");
        MainScreen screen = MainScreen.open();
        ShowQrFragment qr = screen.tap(ItemType.SHOW_QR, ShowQrFragment.class);
        screen.app.idle();
        View root = qr.getView();
        // The balance from the operator's data shows with a thousands separator and two decimals.
        assertEquals("5,000.00", ((TextView) root.findViewById(R.id.f_wallet_balance_value)).getText().toString());
        // Only the "QR1:" start of the text read back from the image is checked.
        assertTrue(CardsOperator.qrText(root.findViewById(R.id.c_qr_image)).startsWith("QR1:"));
    }

    @Test
    public void withoutTheOperatorsCurrentCardItSendsTheUserToTheCards() throws Exception {
        // The current card is removed before the permission is given and the screen opened, so the
        // screen is built without it.
        CardsOperator.withoutCurrentCard();
        CardsOperator.allow("allowQrPayTransport");
        MainScreen screen = MainScreen.open();
        ShowQrFragment qr = screen.tap(ItemType.SHOW_QR, ShowQrFragment.class);
        screen.app.idle();
        View root = qr.getView();
        assertEquals(qr.getString(R.string.f_show_qr_txt_cards_blocked), ((TextView) root.findViewById(R.id.f_show_qr_no_tag_alert)).getText().toString());
        // No QR image is drawn at all when the operator has no current card.
        assertEquals(null, ((android.widget.ImageView) root.findViewById(R.id.c_qr_image)).getDrawable());
        com.garratro.billet.commonlib.SignInScreens.click(root.findViewById(R.id.f_show_qr_btn_add_card));
        // The button's tap must leave the cards list as the shown screen.
        screen.screen(NfcTagsFragment.class);
    }
}
