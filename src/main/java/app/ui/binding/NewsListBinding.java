/*
 * Binds a fragment layout holding a news ListView, its SwipeRefreshLayout, an included header and
 * a no-news message. Only bind is provided: it looks up each child in order, wraps the header view
 * in ImageButtonDetailBinding, casts the root to CustomFragmentContainerRelative, and throws a
 * NullPointerException naming the first id not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.binding2.ImageButtonDetailBinding;

import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

public final class NewsListBinding {
    private final CustomFragmentContainerRelative rootView;

    public final ListView listView;

    public final SwipeRefreshLayout swipeRefresh;

    /**
     * A nested binding rather than a view, built in bind from the view found under header_inner.
     */
    public final ImageButtonDetailBinding header;

    public final TextView noNewsMessage;

    private NewsListBinding(CustomFragmentContainerRelative rootView, ListView listView,
            SwipeRefreshLayout swipeRefresh, ImageButtonDetailBinding header,
            TextView noNewsMessage) {
        this.rootView = rootView;
        this.listView = listView;
        this.swipeRefresh = swipeRefresh;
        this.header = header;
        this.noNewsMessage = noNewsMessage;
    }

    public static NewsListBinding bind(View rootView) {
        // Each lookup records its id first, so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.f_news_list;
            ListView listView = (ListView) ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.f_news_list_swipe;
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // Fetched as a plain View because it is passed on to ImageButtonDetailBinding.bind
            // instead of being cast.
            View header;
            id = R.id.header_inner;
            header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            ImageButtonDetailBinding binding_header = ImageButtonDetailBinding.bind(header);

            id = R.id.msg_no_news;
            TextView noNewsMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noNewsMessage == null) {
                break missingId;
            }

            // The root cast comes after all lookups, so a missing child is reported before a root
            // of the wrong class.
            return new NewsListBinding((CustomFragmentContainerRelative) rootView, listView,
                    swipeRefresh, binding_header, noNewsMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
