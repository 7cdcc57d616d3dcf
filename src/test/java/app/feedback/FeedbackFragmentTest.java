package app.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import app.core.SecurePrefs;
import app.transit.ui.ScreenHost;
import app.transit.ui.StandIn;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feedback: unanswered ratings are refused; a full answer is sent as an appeal, and sending is
 * blocked for the rest of the month.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @Before
    public void signIn() throws Exception {
        StandIn.signIn();
    }

    @After
    public void stop() {
        StandIn.stop();
    }

    @Test
    public void unansweredIsRefusedAnsweredIsSentOnceAMonth() throws Exception {
        ScreenHost host = ScreenHost.show(FeedbackFragment.newInstance());
        View view = host.getChildFragmentManager().getFragments().get(0).requireView();
        View submit = view.findViewById(R.id.f_feedback_submit);

        ScreenHost.click(submit);
        assertTrue(host.called("selectTab Please answer all questions"));

        ((RatingBar) view.findViewById(R.id.f_feedback_rating_1)).setRating(4);
        ((RatingBar) view.findViewById(R.id.f_feedback_rating_2)).setRating(5);
        ((RatingBar) view.findViewById(R.id.f_feedback_rating_3)).setRating(3);
        ScreenHost.click(submit);
        StandIn.waitFor(() -> host.called("setTitleRes Thank you for your feedback"));
        assertTrue(SecurePrefs.getLongPref("l19") > 0);

        // opened again in the same month: sending is off until a newer sign-in event
        ScreenHost again = ScreenHost.show(FeedbackFragment.newInstance());
        View againView = again.getChildFragmentManager().getFragments().get(0).requireView();
        assertFalse(againView.findViewById(R.id.f_feedback_submit).isEnabled());
        assertTrue(againView.findViewById(R.id.f_feedback_recent_notice).getVisibility() == View.VISIBLE);
    }
}
