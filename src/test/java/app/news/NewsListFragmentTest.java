package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.transit.ui.ScreenHost;
import app.transit.ui.StandIn;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * News: the list is loaded from the server into the store, and an item opens its detail dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    @Before
    public void signIn() throws Exception {
        StandIn.signIn();
    }

    @After
    public void stop() {
        StandIn.stop();
    }

    @Test
    public void newsAreListedAndAnItemOpens() throws Exception {
        NewsListFragment news = NewsListFragment.newInstance();
        ScreenHost.show(news);
        ListView list = news.requireView().findViewById(R.id.f_news_list);

        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        NewsItem item = (NewsItem) list.getAdapter().getItem(0);
        assertEquals("New route 46", item.title);

        news.onItemClick(item.id);
        StandIn.waitFor(() -> news.getChildFragmentManager().findFragmentByTag(NewsDetailDialog.class.getCanonicalName()) != null);
        Fragment detail = news.getChildFragmentManager().findFragmentByTag(NewsDetailDialog.class.getCanonicalName());
        TextView title = detail.requireView().findViewById(R.id.title_dark);
        assertEquals("New route 46", title.getText().toString());
        assertTrue(detail.isAdded());
    }
}
