/*
 * Shows the news board: a ListView fed by NewsAdapter from locally stored NewsItemRaw records,
 * refreshed by pull-to-refresh and once 300 ms after the view is created. Each successful fetch
 * replaces the stored records with the valid ones from the server and rebuilds the adapter from
 * the store, taking read flags from ReadStore. Tapping an item opens NewsDetailDialog in the child
 * fragment manager; the dialog reports reads back through NewsListener, which updates both
 * ReadStore and the adapter. The host must implement MainView, which receives errors, menu clicks
 * and the navigation check state. A news id found in the "s14" preference at fetch time is opened
 * once.
 */
package app.news;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.binding.NewsListBinding;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.NewsItemRaw;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import app.core.SecurePrefs;

import enr.transit.maf.R;

import com.google.android.gms.maps.MapsInitializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.transit.ui.MainView;

import app.util.AppUtils;

/**
 * Fragment with news board
 */
public class NewsListFragment extends Fragment implements NewsAdapter.ItemClickListener, NewsDetailDialog.NewsListener {

    private NewsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ReadStore readStore;
    private MainView host;
    /**
     * Null when no numeric city id is found; passed to getNews as is.
     */
    private Long cityId;
    /**
     * Time in ms of the last dialog opening; taps within 1500 ms of it are ignored.
     */
    private long lastOpenTime = 0;

    /**
     * Reads every stored record and sorts by publish date, newest first. An unparseable publish
     * date was set to the moment the item was built, so such items sort as if published then.
     */
    private List<NewsItem> buildItems(ReadStore readStore) {
        final List<NewsItemRaw> all = App.getBoxStore().boxFor(NewsItemRaw.class).getAll();
        final List<NewsItem> res = new ArrayList<>();
        for (NewsItemRaw dto : all) {
            res.add(new NewsItem(dto, readStore.isRead(dto.id)));
        }

        java.util.Collections.sort(res, (n1, n2) ->
                //sort by publish date
                //the more recent -> the higher
                Long.compare(n2.publishDate.getTime(), n1.publishDate.getTime()));
        return res;
    }

    /**
     * Shows the spinner and fetches; skipped if the fragment has lost its context during the 300
     * ms delay.
     */
    private void refreshIfVisible() {
        if (getContext() == null) return;

        refreshLayout.setRefreshing(true);
        fetchNews();
    }

    /**
     * Returns early if the fragment is detached, leaving the spinner as is. Otherwise the spinner
     * stops and the result is routed: an error goes to host.showError, a missing page or missing
     * content goes to the neutral server error page, and anything else is saved and reloaded.
     */
    private void onLoaded(
            Paged<NewsItemRaw> result,
            RequestException error) {
        if (getContext() == null) return;

        refreshLayout.setRefreshing(false);

        if (error != null) {
            host.showError(error.getUserMessage(getContext()));
        } else if (result == null || result.content == null) {
            host.showPage(R.string.err_server_neutral);

        } else {
            saveAndReload(result.content);
        }
    }

    private void openItem(long newsId) {
        onItemClick(newsId);
    }

    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The store is wiped before saving, so records the server no longer returns disappear, and
     * records failing isValid are dropped. The adapter is then rebuilt from the store rather than
     * from the response, so the list order comes from buildItems.
     */
    private void saveAndReload(List<NewsItemRaw> items) {
        //clear old data
        App.getBoxStore().boxFor(NewsItemRaw.class).removeAll();
        //save loaded
        List<NewsItemRaw> correct = new ArrayList<>();
        for (NewsItemRaw dto : items) {
            if (dto.isValid()) {
                correct.add(dto);
            }
        }

        App.getBoxStore().boxFor(NewsItemRaw.class).put(correct);
        //refill adapter
        adapter.clear();
        adapter.addAll(buildItems(readStore));
        adapter.notifyDataSetChanged();
    }

    private void fetchNews() {

        TransportApiClient.ResultCallback<Paged<NewsItemRaw>> callback = (result, error) -> onLoaded(result, error);

        // A pending id in "s14" is opened on the main thread. The finally block clears the
        // preference even when it is not a number, so each stored id is acted on at most once.
        if (!TextUtils.isEmpty(SecurePrefs.getStringPref("s14"))) {
            //the touched news id is cleared to avoid repetition
            try {
                final long id = Long.parseLong(SecurePrefs.getStringPref("s14"));
                AppUtils.runOnMainThread(() -> openItem(id));
            } catch (NumberFormatException ignored) {
                // not a number: nothing to open
            } finally {
                SecurePrefs.putStringPref("s14", "");
            }
        }

        TransportApiClient
            .getInstance()
            .getNews(cityId, callback);
    }

    public NewsListFragment() {
        // Required empty public constructor
    }

    //region NEWS LISTENER

    @Override
    public void onNewsRead(long newsId) {
        // Persists the read id first, then flips the adapter row's flag so the list redraws
        // without unread styling.
        readStore.markRead(newsId);
        adapter.markRead(newsId);
    }

    @Override
    public boolean isRead(long newsId) {
        // The dialog asks this before display, so its highlight appears only for ids that are not
        // yet in ReadStore.
        return readStore.isRead(newsId);
    }

    @Override
    public void onNewsClosed(long newsd) {

    }

    //endregion

    //region LIFECYCLE
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is the activity when it implements MainView, otherwise the parent fragment; any
        // other host throws at attach time.
        if (context instanceof MainView) {
            host = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            host = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() +
                    " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }
        MapsInitializer.initialize(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.logDebug("ON CREATE VIEW START");
        final View root = inflater.inflate(R.layout.fragment_news, container, false);
        NewsListBinding viewHolder = NewsListBinding.bind(root);

        // Opening the board unchecks NEWS_LIST in the host navigation and sets the tmpNewsRedDot
        // preference to false.
        host.setItemChecked(ItemType.NEWS_LIST, false);
        SecurePrefs.putBooleanPref("tmpNewsRedDot", false);


        final NavigationHeader header = new NavigationHeader(
                (ViewGroup) root.findViewById(R.id.header_inner),
                getString(R.string.action_drawer_news), () -> host.onMenuClicked());

        // ReadStore must exist before buildItems runs, because buildItems asks it for each item's
        // read state.
        readStore = new ReadStore(root.getContext());

        //setup list view
        final ListView listView = viewHolder.listView;
        listView.setEmptyView(viewHolder.noNewsMessage);
        listView.setDividerHeight(AppUtils.dpToPx(root.getContext(),1));

        //init adapter
        adapter = new NewsAdapter(root.getContext(), this, buildItems(readStore));
        // The list is filled from stored records right away; the delayed refresh below then
        // replaces them with server data.
        listView.setAdapter(adapter);

        //init refreshing
        refreshLayout = viewHolder.swipeRefresh;
        // Pull-to-refresh calls fetchNews directly; the layout shows its own spinner for this
        // gesture.
        refreshLayout.setOnRefreshListener(this::fetchNews);

        //refresh items
        AppUtils.postToMainDelayed(this::refreshIfVisible, 300);

        // The city id comes from app settings, or from the "s11" preference when settings have
        // none, and is stored under mapLastCityId before parsing. A null, empty or non-numeric
        // value leaves cityId null. The delayed refresh scheduled above reads cityId when it
        // fires.
        String tmpCityId = TextUtils.isEmpty(AppSettings.getInstance().getCityServerId()) ?
                SecurePrefs.getStringPref("s11") :
                AppSettings.getInstance().getCityServerId();

        SecurePrefs.putStringPref("mapLastCityId", tmpCityId);

        if (tmpCityId == null) tmpCityId = "";
        try {
            cityId = Long.parseLong(tmpCityId);
        } catch (Exception ex) {
            cityId = null;
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host is cleared on detach; onLoaded returns before using it once the context is
        // gone.
        host = null;
    }
    //endregion

    //region ITEM CLICK

    /**
     * Display news details fragment.
     *
     * @param newsDtoId  news item id
     */
    @Override
    public void onItemClick(long newsDtoId) {
        // Id 0 is ignored. A tap within 1500 ms of the last opening is dropped: opened at t=10000,
        // a tap at 11000 is ignored because 10000+1500 > 11000, while a tap at 11600 opens.
        if (newsDtoId == 0) return;
        //do not open another in short delay
        if (lastOpenTime + 1500 > new Date().getTime()) return;

        lastOpenTime = new Date().getTime();
        NewsDetailDialog.open(getChildFragmentManager(), newsDtoId);
    }
    //endregion
}
