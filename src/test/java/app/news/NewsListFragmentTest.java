/*
 * Opens the news screen from the drawer and waits for the server's single news item to be listed
 * and laid out. It then taps the row and reads the title in the detail dialog that opens as a
 * child of the news fragment.
 */
package app.news;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.Taps;
import com.garratro.billet.clientv2.control.navigation.ItemType;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * News: the drawer's news screen lists the server's news of the user's city (Mombasa, the sign-in's
 * default), and a tapped item opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    @Test
    public void newsAreListedAndAnItemOpens() throws Exception {
        MainScreen screen = MainScreen.open();
        NewsListFragment news = screen.tap(ItemType.NEWS_LIST, NewsListFragment.class);
        ListView list = news.requireView().findViewById(R.id.f_news_list);
        // The item arrives from the server after the screen opens. The next wait checks for a
        // laid-out row separately, and its message reports the list's height when that fails.
        Taps.await(() -> "the city's news item; the screen says " + screen.app.barText(), () -> list.getAdapter().getCount() == 1);
        Taps.await("the list's row, the list " + list.getHeight() + " high", () -> list.getChildCount() == 1);

        // The click goes to the row's click target, not to the row view itself.
        list.getChildAt(0).findViewById(R.id.click_target).performClick();
        NewsDetailDialog detail = Taps.child(screen, news, NewsDetailDialog.class);
        TextView title = detail.requireView().findViewById(R.id.title_dark);
        assertEquals("Ferry timetable", title.getText().toString());
    }
}
