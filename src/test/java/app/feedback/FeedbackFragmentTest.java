/*
 * Two tests run on the main screen. In the first, the drawer's feedback item starts a chooser
 * whose mail goes to the support address. In the second, the feedback form refuses to submit until
 * all three rating bars are set, then thanks the user. Reopened in the same month, the form has
 * its submit button disabled and shows the recent-sending notice. The screen is closed after each
 * test.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.DrawerItems;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.clientv2.tiles.TilesFragment;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Feedback: the drawer's item writes to the support e-mail; in the feedback form unanswered ratings are refused; a full answer is sent to the server, and sending is
 * off for the rest of the month.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    @Test
    public void theDrawersFeedbackItemWritesToSupport() throws Exception {
        MainScreen screen = MainScreen.open();
        // The item is found under the drawer's header panel and clicked directly, without opening
        // the drawer first.
        DrawerItems.find(screen.main.requireView().findViewById(R.id.nav_header_panel), ItemType.FEEDBACK).performClick();
        screen.app.idle();
        // The started activity is a chooser; the mail is in its EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(screen.app.activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void unansweredIsRefusedAnsweredIsSentOnceAMonth() throws Exception {
        MainScreen screen = MainScreen.open();
        FeedbackFragment feedback = screen.tap(ItemType.SHARE_OPINION, FeedbackFragment.class);
        View view = feedback.requireView();
        View submit = view.findViewById(R.id.f_feedback_submit);

        com.garratro.billet.commonlib.SignInScreens.click(submit);
        // Runs pending work so the refusal message reaches the bar before it is read.
        screen.app.idle();
        // The bar text is also the failure message, so a mismatch shows what was displayed.
        assertTrue(screen.app.barText(), screen.app.barText().contains("Please answer all questions"));

        ((RatingBar) view.findViewById(R.id.f_feedback_rating_1)).setRating(4);
        ((RatingBar) view.findViewById(R.id.f_feedback_rating_2)).setRating(5);
        ((RatingBar) view.findViewById(R.id.f_feedback_rating_3)).setRating(3);
        // With ratings 4, 5 and 3 set, the same button is accepted and the answer is sent.
        com.garratro.billet.commonlib.SignInScreens.click(submit);
        screen.app.idle();
        assertTrue(screen.app.barText(), screen.app.barText().contains("Thank you for your feedback"));

        // opened again in the same month: sending is off
        screen.tap(ItemType.TILES, TilesFragment.class);
        // Leaving for the tiles and coming back creates the form again, so its state is set up
        // afresh.
        View again = screen.tap(ItemType.SHARE_OPINION, FeedbackFragment.class).requireView();
        // The submit button is disabled for the rest of the month after one answer has been sent.
        assertFalse(again.findViewById(R.id.f_feedback_submit).isEnabled());
        // The notice about the recent answer is shown next to the disabled button.
        assertTrue(again.findViewById(R.id.f_feedback_recent_notice).getVisibility() == View.VISIBLE);
    }
}
