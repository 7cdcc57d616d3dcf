/*
 * Runs the event shop flows against a MainScreen opened fresh for each test and closed after it.
 * Because the app loads asynchronously, every step waits through settle(), which pumps the main
 * looper until a condition holds or 300 rounds pass. It also waits through dialog(), which waits
 * until a child fragment tagged with a dialog's simple class name has a view. The ticket test
 * walks through the attendee, sector, seat and card dialogs, then checks the repeat-purchase
 * message and the bought list. The shop test goes through the cart and checkout. Both tests end in
 * ticketsWithOne(), which expects exactly one listed ticket.
 */
package com.garratro.billet.clientv2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.tiles.ShowQrDialog;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.SignInScreens;
import com.garratro.billet.commonlib.bitmapzoom.ImageViewTouch;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import enr.transit.maf.R;

/**
 * The event shop from the drawer: UPCOMING_EVENTS sells an event's tickets through the attendee,
 * sector, seat and card dialogs, SHOP sells items through its cart, and EVENT_TICKETS lists what
 * was bought, each with its QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class EventShopTest {

    private MainScreen screen;

    @Before
    public void open() throws Exception {
        screen = MainScreen.open();
    }

    @After
    public void stop() {
        MainScreen.close();
    }

    private void settle(BooleanSupplier done) throws Exception {
        // Runs up to 300 rounds; each one advances the looper clock by 100 ms and sleeps 10 ms of
        // real time for background threads, so a condition that never holds costs about 30 s of
        // looper time. The loop ends early once done is true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A final 500 ms of idle lets work posted by whatever made the condition true run before
        // the caller looks at views.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** The dialog that the screen shows under its class's name, once its view is there. */
    private View dialog(Fragment parent, String tag) throws Exception {
        // Waits for both the fragment and its view, since a fragment can be added before its view
        // exists, and requireView() throws while the view is null.
        settle(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment dialog = parent.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.requireView();
    }

    /** A tap on the zoomable picture at a point of its bitmap. */
    private static void tapPicture(View dialog, float x, float y) {
        ImageViewTouch picture = dialog.findViewById(R.id.d_coach_image);
        float[] point = {x, y};
        // The point is given in bitmap coordinates and mapped through the image's current matrix
        // into view coordinates, so the tap lands on the same spot of the picture whatever the
        // zoom or pan.
        picture.getImageViewMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // onSingleTapConfirmed is called directly instead of dispatching a touch stream, so the
        // timing of gesture detection plays no part.
        picture.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point[0], point[1], 0));
    }

    /** All the text that a view shows. */
    private static String text(View v) {
        // A TextView adds its text plus a newline and is not descended into; a group joins its
        // children's text depth-first.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text.append(text(((ViewGroup) v).getChildAt(i)));
        return text.toString();
    }

    /**
     * Returns the first Spinner found depth-first, counting the view itself, or null when there is
     * none.
     */
    private static Spinner spinnerIn(View labeled) {
        if (labeled instanceof Spinner) return (Spinner) labeled;
        if (labeled instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) labeled).getChildCount(); i++) {
                Spinner found = spinnerIn(((ViewGroup) labeled).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private EventsTicketsFragment ticketsWithOne() throws Exception {
        EventsTicketsFragment tickets = screen.tap(ItemType.EVENT_TICKETS, EventsTicketsFragment.class);
        ListView list = tickets.requireView().findViewById(R.id.f_tickets_list);
        // Exactly one ticket is expected here, whichever flow bought it.
        assertEquals(1, list.getCount());
        return tickets;
    }

    @Test
    public void anEventsTicketIsBoughtForAnAttendeeOnceAndListedWithItsQr() throws Exception {
        // the user's passenger profile, which the attendee picker offers
        TrainPerson person = new TrainPerson();
        // The person is stored in the local box store; the picker's list is later awaited until it
        // holds exactly this one entry.
        person.id = "p1";
        person.firstName = "Ann";
        person.lastName = "Lee";
        App.getBoxStore().boxFor(TrainPerson.class).put(person);

        EventsFragment events = screen.tap(ItemType.UPCOMING_EVENTS, EventsFragment.class);
        ListView list = events.requireView().findViewById(R.id.f_tickets_list);
        // settle gives up without failing, so if the list never reaches 5 events, the assertion
        // below is what reports it.
        settle(() -> list.getCount() == 5);
        assertEquals(5, list.getCount());
        // getView is called with no recycled view, so row 0 is built on its own, and its purchase
        // button is clicked directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_event_btn_purchase).performClick();

        View picker = dialog(events, AttendeePickerDialog.class.getSimpleName());
        ListView persons = picker.findViewById(R.id.d_passengers_list);
        settle(() -> persons.getCount() == 1);
        persons.getAdapter().getView(0, null, persons).performClick();
        SignInScreens.click(picker.findViewById(R.id.d_passengers_btn_continue));

        View sectors = dialog(events, SectorMapDialog.class.getSimpleName());
        tapPicture(sectors, 400, 75);
        SignInScreens.click(sectors.findViewById(R.id.d_coach_btn_save));

        // This dialog is looked up by a literal tag, while the others use a class's simple name.
        View seats = dialog(events, "SeatSelectDialog");
        // no seat yet: the dialog asks for one and stays
        SignInScreens.click(seats.findViewById(R.id.d_coach_btn_save));
        // settle(() -> false) never ends early: it runs all 300 rounds, pumping about 30 s of
        // looper time before the check.
        settle(() -> false);
        // The error names the attendee who still has no seat, here the stored Ann Lee.
        assertTrue(text(seats.findViewById(R.id.common_msg_error)).contains("Ann Lee"));
        // Setting position 1 in the seat spinner gives the attendee a seat; the settle that
        // follows lets the selection take effect before save is pressed.
        spinnerIn(seats.findViewById(R.id.d_coach_seat)).setSelection(1);
        settle(() -> false);
        SignInScreens.click(seats.findViewById(R.id.d_coach_btn_save));

        View card = dialog(events, AddCardDialog.class.getSimpleName());
        SignInScreens.click(card.findViewById(R.id.d_add_card_btn_save));
        // The only sign of the finished purchase that the test waits for is the message on the
        // app's bar.
        settle(() -> screen.app.barText().contains("Tickets purchased"));
        assertTrue(screen.app.barText().contains("Tickets purchased"));

        // the same event again starts no second purchase
        settle(() -> list.getCount() == 5);
        // Row 0 is rebuilt for the same event as before; the app is expected to answer with a
        // notice instead of starting another purchase.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_event_btn_purchase).performClick();
        settle(() -> false);
        assertTrue(screen.app.barText().contains("You have purchased tickets for"));

        // Switching to the tickets screen through the drawer checks that the purchase landed in
        // the bought list.
        EventsTicketsFragment tickets = ticketsWithOne();
        ListView bought = tickets.requireView().findViewById(R.id.f_tickets_list);
        View row = bought.getAdapter().getView(0, null, bought);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.item_event_person)).getText().toString());
        row.findViewById(R.id.item_event_btn_qr).performClick();
        // dialog() asserts that the QR dialog appears under the tickets fragment.
        dialog(tickets, ShowQrDialog.class.getSimpleName());
    }

    @Test
    public void aShopItemAddedToTheCartIsPaidByCardAndListedAmongTheTickets() throws Exception {
        ShopFragment shop = screen.tap(ItemType.SHOP, ShopFragment.class);
        RecyclerView list = shop.requireView().findViewById(R.id.f_shop_list);
        // Also waits for a bound view holder at position 0, since findViewHolderForAdapterPosition
        // returns null until that row is laid out.
        settle(() -> list.getAdapter().getItemCount() == 6 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_shop_image).performClick();
        SignInScreens.click(dialog(shop, DemoShopDialog.class.getSimpleName()).findViewById(R.id.d_coach_btn_save));

        View cart = shop.requireView().findViewById(R.id.f_tickets_fab);
        // The wait on the cart button's visibility is what confirms the item reached the cart.
        settle(() -> cart.getVisibility() == View.VISIBLE);
        SignInScreens.click(cart);
        View checkout = dialog(shop, ShopCheckoutDialog.class.getSimpleName());
        SignInScreens.click(checkout.findViewById(R.id.d_pay_code_pay));
        // The card dialog is a child of the checkout dialog, not of the shop, so it is looked up
        // in the checkout's own child fragment manager.
        Fragment checkoutDialog = shop.getChildFragmentManager().findFragmentByTag(ShopCheckoutDialog.class.getSimpleName());
        SignInScreens.click(dialog(checkoutDialog, AddCardDialog.class.getSimpleName()).findViewById(R.id.d_add_card_btn_save));
        // The test takes the cart button hiding again as the sign that payment went through.
        settle(() -> cart.getVisibility() != View.VISIBLE);
        assertFalse(cart.getVisibility() == View.VISIBLE);

        ticketsWithOne();
    }
}
