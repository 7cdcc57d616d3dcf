/*
 * Turns the fragment_feedback layout into one object that holds its three rating bars, submit
 * button and two text views as typed fields. inflate() creates the tree without a parent and
 * passes it to bind(). bind() looks the ids up in declaration order and throws at the first one
 * that is absent, naming it by its resource name.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.commonlib.control.CommonButtonRightIcon;

import enr.transit.maf.R;

/**
 * Typed views of the feedback layout (fragment_feedback), in the form of the app's other
 * bindings: bind() throws when a view is missing.
 */
public final class FeedbackBinding {
    private final LinearLayout rootView;

    public final RatingBar ratingBar1;

    public final RatingBar ratingBar2;

    public final RatingBar ratingBar3;

    public final CommonButtonRightIcon submitButton;

    public final TextView recentNotice;

    public final TextView moreLink;

    /**
     * Reached only from bind() once all six lookups have succeeded, so every field is non-null.
     */
    private FeedbackBinding(LinearLayout rootView, RatingBar ratingBar1, RatingBar ratingBar2,
            RatingBar ratingBar3, CommonButtonRightIcon submitButton, TextView recentNotice,
            TextView moreLink) {
        this.rootView = rootView;
        this.ratingBar1 = ratingBar1;
        this.ratingBar2 = ratingBar2;
        this.ratingBar3 = ratingBar3;
        this.submitButton = submitButton;
        this.recentNotice = recentNotice;
        this.moreLink = moreLink;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FeedbackBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the unattached root, which the caller
        // places itself.
        return bind(inflater.inflate(R.layout.fragment_feedback, null, false));
    }

    public static FeedbackBinding bind(View rootView) {
        // Stays in scope after the labeled block so the failing id is still known when the
        // exception is built.
        int id;
        // The first null lookup ends the search. If f_feedback_rating_3 is missing, the submit
        // button and both text views are never looked up, and the message names
        // f_feedback_rating_3.
        missingId: {
            id = R.id.f_feedback_rating_1;
            RatingBar ratingBar1 = ViewBindings.findChildViewById(rootView, id);
            if (ratingBar1 == null) {
                break missingId;
            }
            id = R.id.f_feedback_rating_2;
            RatingBar ratingBar2 = ViewBindings.findChildViewById(rootView, id);
            if (ratingBar2 == null) {
                break missingId;
            }
            id = R.id.f_feedback_rating_3;
            RatingBar ratingBar3 = ViewBindings.findChildViewById(rootView, id);
            if (ratingBar3 == null) {
                break missingId;
            }
            id = R.id.f_feedback_submit;
            CommonButtonRightIcon submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }
            id = R.id.f_feedback_recent_notice;
            TextView recentNotice = ViewBindings.findChildViewById(rootView, id);
            if (recentNotice == null) {
                break missingId;
            }
            id = R.id.f_feedback_more_link;
            TextView moreLink = ViewBindings.findChildViewById(rootView, id);
            if (moreLink == null) {
                break missingId;
            }
            // Assumes the layout root is a LinearLayout; a different root type throws
            // ClassCastException here.
            return new FeedbackBinding((LinearLayout) rootView, ratingBar1, ratingBar2, ratingBar3,
                    submitButton, recentNotice, moreLink);
        }
        // Looks up the failing id's resource name so the exception reads as the view's name
        // instead of an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
