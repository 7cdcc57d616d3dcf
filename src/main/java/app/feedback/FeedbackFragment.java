/*
 * Shows a three-question star-rating feedback form and sends the answers as an appeal through the
 * transport API client. onAttach resolves the host MainView from the context or the parent
 * fragment. onCreateView styles the rating bars, wires the submit button and the optional more
 * link, and compares the stored month of the last feedback with the current one. If feedback was
 * already sent this month, submit stays disabled until the newest authorization event proves later
 * than the stored send time. A successful send writes the month and the timestamp to SecurePrefs
 * under i18 and l19, which the view setup and the event check read.
 */
package app.feedback;

import binding.FeedbackBinding;
import app.core.SecurePrefs;
import app.transit.ui.MainView;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.Calendar;
import java.util.Date;

public final class FeedbackFragment extends Fragment {
    /**
     * Shared instance used by newInstance; the private constructor of Factory keeps other code
     * from creating more.
     */
    public static final Factory Factory = new Factory();
    private FeedbackBinding binding;

    /**
     * Built once during construction; the lambda reads binding and listener only when clicked, so
     * both must be set by then.
     */
    private final View.OnClickListener submitClickListener = submitFeedback();
    private MainView listener;
    /**
     * Filled on the first styleRatingBar call, so the theme preference is read at most once per
     * fragment instance.
     */
    private Boolean isDarkTheme;

    public static FeedbackFragment newInstance() {
        return Factory.create();
    }

    public FeedbackFragment() { }

    private int currentYearMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March of year Y gives Y * 100 + 2; the value is only
        // compared for equality with the stored one, so the offset does no harm.
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH);
    }

    // Re-enables sending when an authorization event happened after the last feedback
    private void checkRecentFeedback() {
        long lastTimestamp = SecurePrefs.getLongPref("l19");
        // Zero is treated as no recorded send, so no request is made and submit stays disabled.
        if (lastTimestamp == 0)
            return;
        TransportApiClient.ResultCallback<Paged<EventEntryRaw>> callback = onRecentFeedbackLoaded();
        // Asks only for AUTHORIZATION events; the callback looks at nothing but the first entry
        // returned.
        TransportApiClient.getInstance().getEventEntries(null,
                CollectionsKt.listOf("AUTHORIZATION"), null, 1, callback);
    }

    private TransportApiClient.ResultCallback<Paged<EventEntryRaw>> onRecentFeedbackLoaded() {
        return (data, exception) -> {
            // Returns when the fragment is detached or when there is no data or no entry; the
            // exception argument itself is not inspected.
            if (getContext() == null || data == null || data.content == null || data.content.size() <= 0)
                return;
            EventEntry lastEvent = EventEntry.fromRaw((EventEntryRaw) data.content.get(0));
            Date d = lastEvent.getSortDate();
            // Example: feedback stored at time T and an authorization at T + 1 ms re-enables
            // submit and hides the notice, while an event at or before T leaves it disabled.
            if (d != null && d.getTime() > SecurePrefs.getLongPref("l19")) {
                binding.submitButton.setEnabled(true);
                AppUtils.animateVisibility(binding.recentNotice, View.INVISIBLE);
            }
        };
    }

    private View.OnClickListener submitFeedback() {
        return v -> {
            if (getContext() == null)
                return;
            double rating1 = binding.ratingBar1.getRating();
            // A zero rating counts as unanswered; the first unanswered question stops the send and
            // passes the warning string resource to listener.selectTab.
            if (rating1 < 0.001) {
                listener.selectTab( R.string.warning_answer_all_questions);
                return;
            }
            // The int cast truncates to whole stars, so 3.5 becomes "3".
            String ratingString1 = rating1 < 0.001 ? getString(R.string.answer_not_answered) : "" + ((int) rating1);
            double rating2 = binding.ratingBar2.getRating();
            if (rating2 < 0.001){
                listener.selectTab(R.string.warning_answer_all_questions);
                return;
            }
            String ratingString2 = rating2 < 0.001 ? getString(R.string.answer_not_answered) : "" + ((int) rating2);
            double rating3 = binding.ratingBar3.getRating();
            if (rating3 < 0.001) {
                listener.selectTab(R.string.warning_answer_all_questions);
                return;
            }
            String ratingString3 = rating3 < 0.001 ? getString(R.string.answer_not_answered) : "" + ((int) rating3);
            // The template receives the app name, the account login name and the three rating
            // strings, in that order.
            String body = getString(R.string.saptco_feedback_response_template,
                    getString(R.string.app_name),
                    listener.getAccount().getLoginName(),
                    ratingString1,
                    ratingString2,
                    ratingString3);
            String subject = getString(R.string.saptco_feedback_subject_template);
            sendFeedback(subject,
                    body);
        };
    }

    private void closeFeedback() {
        listener.onMenuClicked();
    }

    private void openMoreUrl(View v) {
        // startActivity throws when no activity handles the view intent; the catch then shows an
        // error page through the listener if the fragment is still attached.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.getInstance().getFeedbackMoreUrl()));
        try {
            v.getContext().startActivity(i);
        } catch (Exception e) {
            if (listener != null) listener.showPage(
                    R.string.err_no_web_browser);
        }
    }

    private void sendFeedback(String subject, String body) {
        TransportApiClient.ResultCallback<Void> callback = onFeedbackSent();
        // Loading is shown before the request; onFeedbackSent hides it on success and re-enables
        // the button on error.
        binding.submitButton.showLoading();
        String email = UserProfile.getStored().email;
        // A null or blank stored email is replaced by a fixed placeholder address, so the appeal
        // always carries an email; the support email from AppSettings is passed as well.
        TransportApiClient.getInstance().sendAppeal(
                UserProfile.getStored().getDisplayName(),
                listener.getAccount().getLoginName(),
                email == null || StringsKt.isBlank(email) ?
                        "userwithoutemail@mail.example" :
                        UserProfile.getStored().email,
                body,
                subject,
                AppSettings.getInstance().getSupportEmail(),
                true,
                callback);
    }

    private TransportApiClient.ResultCallback<Void> onFeedbackSent() {
        return (result, exception) -> {
            // The response can arrive after detach, when listener has been cleared, so nothing is
            // touched without a context.
            if (getContext() == null) {
                return;
            }
            if (exception != null) {
                listener.showError(exception.getUserMessage(requireContext()));
                binding.submitButton.setEnabled(true);
            } else {
                binding.submitButton.hideLoading();
                listener.setTitleRes(R.string.msg_feedback_sent);
                // Month of the last sent feedback (year * 100 + month) and its timestamp
                SecurePrefs.putIntPref("i18", currentYearMonth());
                SecurePrefs.putLongPref("l19", new Date().getTime());
            }
        };
    }

    private void styleRatingBar(RatingBar bar) {
        if (isDarkTheme == null) isDarkTheme = SecurePrefs.isDarkTheme(requireContext());
        // In dark theme the unfilled stars are gray; otherwise they use the accent color with
        // alpha 55 through AppUtils.withAlpha.
        int inactiveStar = isDarkTheme ? Color.GRAY
                : AppUtils.withAlpha(AppSettings.getInstance().getAccentColor(), 55);

        bar.setProgressTintList(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()));
        bar.setProgressBackgroundTintList(ColorStateList.valueOf(inactiveStar));
        bar.setSecondaryProgressTintList(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Prefers the hosting activity, falls back to the parent fragment and fails fast
        // otherwise, since the handlers call listener without a null check.
        if (context instanceof MainView) {
            listener = (MainView) context;
        } else {
            if (getParentFragment() instanceof MainView) {
                listener = (MainView) getParentFragment();
            } else {
                throw new RuntimeException(FeedbackFragment.class.getSimpleName() +
                        " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent container.
        binding = FeedbackBinding.inflate(inflater);
        new NavigationHeader((ViewGroup) binding.getRoot().findViewById(R.id.header_inner),
                getString(R.string.action_drawer_feedback),
                this::closeFeedback);
        styleRatingBar(binding.ratingBar1);
        styleRatingBar(binding.ratingBar2);
        styleRatingBar(binding.ratingBar3);
        binding.submitButton.setOnClickListener(submitClickListener);

        // A matching month means feedback already went out this month: submit is disabled, the
        // notice shown, and checkRecentFeedback may enable it again.
        if (SecurePrefs.getIntPref("i18") == currentYearMonth()) {
            binding.submitButton.setEnabled(false);
            AppUtils.animateVisibility(binding.recentNotice, View.VISIBLE);
            checkRecentFeedback();
        }

        // The link is made visible and wired only when a non-empty URL is configured.
        if (AppSettings.getInstance().getFeedbackMoreUrl().length() > 0) {
            if (binding != null && binding.moreLink != null) {
                binding.moreLink.setVisibility(View.VISIBLE);
            }
            AppUtils.underlineText(binding == null ? null : binding.moreLink);
            if (binding != null && binding.moreLink != null)
                binding.moreLink.setOnClickListener(this::openMoreUrl);
        }
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the host is not kept after detach; callbacks check getContext before using
        // it.
        listener = null;
    }

    public static final class Factory{
        private Factory(){}

        public FeedbackFragment create(){
            final FeedbackFragment fragment = new FeedbackFragment();
            // Every instance gets an empty arguments bundle.
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }
}
