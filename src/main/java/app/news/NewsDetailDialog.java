/*
 * Shows one news item in a dialog. The id travels through the fragment arguments; onCreateView
 * looks it up in the local object box and either displays it directly or fetches it from the API,
 * and the API callback ends in the same display step. display fills the dark title and date strip,
 * loads the body as base64 HTML into a WebView and, for an unread item, shows an accent-colored
 * overlay for 750 ms before fading it out and reporting the item read. The host must implement
 * NewsListener, which answers read state and receives read and closed events. onResume also
 * compares the "s14" preference with this id to decide whether to report the item closed.
 */
package app.news;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.BannerWebContentBinding;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.NewsItemRaw;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import app.core.SecurePrefs;

import enr.transit.maf.R;

import app.util.AppUtils;
import app.util.LocaleFormats;

public class NewsDetailDialog extends DialogFragment {
    private static final String ARG_ITEM_ID = "argItem";

    /**
     * Implemented by the host activity or parent fragment found in onAttach; isRead is asked once
     * per display, and onNewsRead fires when the highlight timer finishes.
     */
    interface NewsListener {
        void onNewsRead(long newsId);
        boolean isRead(long newsId);
        void onNewsClosed(long newsId);
    }
    private NewsListener listener;
    private MessageBar messageBar;

    private long newsId;
    private TextView loadingView;

    private TextView titleView;
    private TextView dateView;
    private TextView titleOverlay;
    private TextView dateOverlay;
    private WebView webView;

    /**
     * The canonical class name serves as the fragment tag.
     */
    public static void open(FragmentManager supportFragmentManager, long newsDtoId) {
        final NewsDetailDialog dialog = newInstance(newsDtoId);
        dialog.show(supportFragmentManager, NewsDetailDialog.class.getCanonicalName());
    }

    /**
     * Needs the views assigned in onCreateView; both callers reach it through runOnMainThread. The
     * read flag comes from the listener, not from the raw record, so it agrees with the list's
     * stored read state.
     */
    private void display(NewsItemRaw newsDto) {
        NewsItem item = new NewsItem(newsDto, listener.isRead(newsDto.id));
        //display texts
        titleView.setText(item.title);
        // Uses the publish date, whereas list rows show the start date.
        dateView.setText(LocaleFormats.formatDateTime(item.publishDate));
        //load html content
        webView.getSettings().setJavaScriptEnabled(true);
        // evaluateJavascript in onPageFinished needs JavaScript enabled; zoom works by pinch, with
        // the on-screen controls hidden.
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSafeBrowsingEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Caps every img element's width at 95% of the viewport width, so wide images fit
                // the dialog.
                view.evaluateJavascript(
                    "let images = document.getElementsByTagName('img');\n" +
                    "for (i = 0; i < images.length; i++)" +
                    "     images[i].style.maxWidth = '95vw';", null);
                // The loading view stays up for 300 ms more after the page finishes, then fades to
                // invisible.
                AppUtils.postToMainDelayed(() -> hideLoadingView(), 300);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each link tapped inside the content is handed to another app as a browsable VIEW
                // intent. Clearing component and selector leaves the target to be resolved from
                // the URL alone.
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setComponent(null);
                browserIntent.setSelector(null);
                try {
                    view.getContext().startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so nothing is opened.
                }
                // Returning true keeps the WebView from loading the link itself, even when no app
                // could take the intent.
                return true;
            }

            private void hideLoadingView() {
                AppUtils.animateVisibility(loadingView,  View.INVISIBLE);
            }
        });

        // The body is sent as base64, so characters such as # or % in the markup are not read as
        // URL syntax. getBytes uses the platform default charset, which is UTF-8 on Android and
        // matches the declared charset.
        webView.loadData(
            Base64.encodeToString(item.body.getBytes(), Base64.NO_PADDING),
            "text/html; charset=utf-8", "base64");


        //set date/title banner into appearance to highlight opening
        if (item.read) {
            //simply hide
            titleOverlay.setVisibility(View.INVISIBLE);
            dateOverlay.setVisibility(View.INVISIBLE);

        } else {
            //show bright highlighting with accent
            //and transparent item below
            //after 750ms hide highlighting, show transparent item
            //mark item read
            titleOverlay.setText(item.title);
            // The bright overlay repeats the title and date over the dark strip, so fading it out
            // reveals the strip underneath.
            titleOverlay.setBackgroundColor(AppSettings.getInstance().getAccentColor());
            dateOverlay.setText(LocaleFormats.formatDateTime(item.publishDate));
            dateOverlay.setBackgroundColor(AppSettings.getInstance().getAccentColor());

            // A single 750 ms countdown whose tick interval equals its length; only onFinish does
            // any work.
            CountDownTimer timer = new CountDownTimer(750, 750) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    //mark read
                    if (listener == null || getContext() == null) return;
                    // The timer can outlive the dialog. Together with the check above, once the
                    // dialog has no context the overlay is left as is and the item is not marked
                    // read.
                    if (dateOverlay == null ||  titleOverlay == null) return;

                    AppUtils.animateVisibility(titleOverlay, View.INVISIBLE);
                    AppUtils.animateVisibility(dateOverlay, View.INVISIBLE);
                    // newsId from the arguments is the same id that was used to load the displayed
                    // record.
                    listener.onNewsRead(newsId);
                }
            };
            timer.start();
        }
    }

    private void showNews(NewsItemRaw item) {
        display(item);
    }

    /**
     * The id goes into the arguments Bundle, so it is still there when the framework recreates the
     * fragment; onCreate reads it back.
     */
    private static NewsDetailDialog newInstance(long newsId) {
        NewsDetailDialog fragment = new NewsDetailDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_ITEM_ID, newsId);
        fragment.setArguments(args);
        return fragment;
    }


    //region LIFECYCLE
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the host activity when it implements NewsListener, otherwise the parent
        // fragment, as when NewsListFragment opens the dialog through its child fragment manager.
        // Any other host throws at attach time.
        if (context instanceof NewsListener) {
            listener = (NewsListener) context;
        } else if (getParentFragment() instanceof NewsListener) {
            listener = (NewsListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() +
                " can be attached only to " + NewsListener.class.getSimpleName() + " implementation.");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, newsId keeps its default of 0.
        if (getArguments() != null) {
            newsId = getArguments().getLong(ARG_ITEM_ID);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialogWide);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the dialog window supplies the container.
        final View root = inflater.inflate(R.layout.dialog_display_news, null);
        final BannerWebContentBinding viewHolder = BannerWebContentBinding.bind(root);

        messageBar = viewHolder.commonMsgError;
        loadingView = viewHolder.bannerLoading;
        titleOverlay = viewHolder.titleBright;
        dateOverlay = viewHolder.dateBright;
        webView = viewHolder.contentWebView;

        titleView = viewHolder.titleDark;
        // The dark strip uses the primary dark color from settings, and the overlay uses the
        // accent color, so the two visibly differ while the highlight shows.
        titleView.setBackgroundColor(AppSettings.getInstance().getPrimaryDarkColor());
        dateView = viewHolder.dateDark;
        dateView.setBackgroundColor(AppSettings.getInstance().getPrimaryDarkColor());

        viewHolder.btnClose.setOnClickListener(this::onCloseClick);

        //read from cache
        NewsItemRaw newsDto = App.getBoxStore().boxFor(NewsItemRaw.class).get(newsId);

        //if cached news dto is null, load via api
        if (newsDto == null) {
            // A cache miss fetches from the API; a hit is displayed straight from the box, looked
            // up by the newsId set in onCreate.
            AppUtils.runOnMainThread(this::loadItem);
        } else {
            AppUtils.runOnMainThread(() -> showNews(newsDto));
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // "s14" holds a pending news id as a string. When it equals this dialog's id, the listener
        // is told the item was closed. The preference is cleared on every resume, whether or not
        // it matched.
        if (("" + newsId).equals(SecurePrefs.getStringPref("s14"))) {
            listener.onNewsClosed(newsId);
        }

        SecurePrefs.putStringPref("s14", "");
    }

    //endregion

    //region CLICK HANDLERS

    private void onCloseClick(View view) {
        dismiss();
    }

    //endregion

    //region API CALLS
    private void loadItem() {
        fetchNews(newsId);
    }

    private void fetchNews(long newsId) {
        // The callback may arrive after the dialog is gone; handleResult checks for that before
        // touching any view.
        TransportApiClient.ResultCallback<NewsItemRaw> callback = (result, error) -> handleResult(result, error);
        TransportApiClient
            .getInstance()
            .getNewsItem(newsId, callback);
    }

    private void handleResult(
            NewsItemRaw result,
            RequestException error) {
        // Drops the result when the dialog has no context or its view was never created.
        if (getContext() == null || messageBar == null) return;

        // A transport error shows its user message, and a null result without an error shows the
        // neutral server error. Only a non-null result is displayed, posted to the main thread.
        if (error != null) {
            messageBar.setText(error.getUserMessage(getContext()));
        } else {
            if (result == null) {
                messageBar.setText(R.string.err_server_neutral);

            } else {
                AppUtils.runOnMainThread(() -> loadNews(result));
            }
        }
    }

    private void loadNews(NewsItemRaw item) {
        display(item);
    }

    //endregion
}
