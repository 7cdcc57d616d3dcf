/*
 * Lists the user's event history from the local object store and keeps it in step with the server.
 * After the view is created, setupList runs on a short delay to wire the pull-to-refresh
 * container, the list adapter and the filter button. refreshEntries then shows any cached entries
 * and fetches fresh ones. Fetched entries are stored, the list is requeried through applyFilters
 * using the date, bus and search fields, and service stops are reloaded when the cached copy is
 * old enough. Selecting an entry opens EventDetailFragment as a child, and appeal requests from it
 * are passed to the MainView host.
 */
package app.transit.payment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.SecurePrefs;
import app.transit.ui.MainView;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonImage;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryEntityInfo;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.dto.ServiceStopRaw;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import init.AppInitializer;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import time.TimeDiff;

import view.StateFlag;

/**
 * Implements the detail listener so the child detail sheet can find this fragment through
 * getParentFragment.
 */
public class TripsFragment extends Fragment implements EventListAdapter.EventSelectionListener, StateFlag, EventDetailFragment.EventDetailListener {
    private EventListAdapter adapter;
    private TextView emptyLabel;
    private CommonButtonImage filterButton;
    /**
     * Optional bounds on the sort date in applyFilters; null leaves that side open.
     */
    private Date fromDate=null, toDate=null;
    /**
     * Free text that applyFilters maps to an action value; text that maps to nothing is ignored.
     */
    private String searchText=null;
    /**
     * Tag id to filter on; null, or any value not above 0, means no bus filter.
     */
    private Long busFilterId=null;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Activity or parent fragment found in onAttach; cleared on detach.
     */
    private MainView host;

    /**
     * When the store holds any rows, they are shown first so the list is not empty while the
     * network call runs; onEntriesLoaded turns the spinner off again.
     */
    private void refreshEntries() {
        if (getContext()==null)
            return;

        if (App.getBoxStore().boxFor(EventEntry.class).count()>0)
            applyFilters();
        refreshLayout.setRefreshing(true);
        fetchEvents();
    }

    /**
     * Needs the inflated view, which exists only after onCreateView returns; hence the delayed
     * post there and the null check here.
     */
    private void setupList() {
        if (getView()==null)
            return;

        refreshLayout=getView().findViewById(R.id.f_trips_list_container);
        refreshLayout.setColorSchemeColors(AppSettings.getInstance().getPrimaryDarkColor(),
                                           AppSettings.getInstance().getAccentColor());
        // A pull fetches directly, without first redrawing from the cache.
        refreshLayout.setOnRefreshListener(this::fetchEvents);

        final ListView list = getView().findViewById(R.id.f_trips_list);
        list.setAdapter(adapter=new EventListAdapter(list.getContext(), this, new ArrayList<>()));
        emptyLabel = getView().findViewById(R.id.f_trips_label);
        list.setEmptyView(emptyLabel);

        filterButton = getView().findViewById(R.id.f_trips_btn_filter);
        filterButton.setColorFore(AppSettings.getInstance().getAccentColor());
        filterButton.setColorBg(Color.TRANSPARENT);
        filterButton.setOnCheckedChangeListener(TripsFragment::onFilterToggled);

        // The first load is posted a further 100 ms later, after the adapter and the empty label
        // exist.
        AppUtils.postToMainDelayed(TripsFragment.this::refreshEntries, 100);
    }

    /**
     * Clears the host search query when the header's extra action is used.
     */
    private void onRefreshRequested() {
        host.setSearchQuery(null);
    }

    private static void onFilterToggled(CompoundButton compoundButton, boolean b) {
    }

    // load event history
    private void fetchEvents() {
        // Only the fourth argument is set; the response or the error is delivered to
        // onEntriesLoaded.
        TransportApiClient.getInstance().getEventEntries(null, null,
                null, 1_000, this::onEntriesLoaded
        );
    }

    private void onEntriesLoaded(Paged<EventEntryRaw> trips, RequestException e){
        // The spinner is stopped before any other check, so it does not keep spinning after an
        // error or a late reply.
        if (refreshLayout!=null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        // Results that arrive after the fragment detaches are dropped without being stored.
        if (getContext()==null)
            return;

        if (e!=null) {
            // A request error shows its own user message; a missing body or content list shows the
            // generic network error instead.
            host.showError(e.getUserMessage(getContext()));
            return;
        }

        if (trips==null || trips.content==null){
            host.showError(getString(R.string.err_network));
            return;
        }

        // Each raw item is converted and the whole batch is saved in one put. The list is then
        // rebuilt from the store rather than from this response, so the filters and ordering
        // apply.
        ArrayList<EventEntry> entries = new ArrayList<>();
        for (EventEntryRaw item: trips.content)
            entries.add(EventEntry.fromRaw(item));
        App.getBoxStore().boxFor(EventEntry.class).put(entries);

        applyFilters();

        // reload stops if the cached ones are stale
        cacheStops();
    }

    /**
     * Instance overload used after events load and as the retry action; it only starts the
     * request, and storing happens in onStopsLoaded.
     */
    private void cacheStops() {
        // Stops are reloaded at most every 3 hours, counted from the stored stops load time.
        if (TimeDiff.between(SecurePrefs.getLongPref(App.SETTING_LAST_STOPS_LOAD_TIME), new Date().getTime())<3)
            return;

        // The city id comes from settings, else from a stored preference; when both are empty, the
        // stops request is sent with a null city.
        String cityId = TextUtils.isEmpty(AppSettings.getInstance().getCityServerId()) ?
                SecurePrefs.getStringPref("s11") : AppSettings.getInstance().getCityServerId();
        TransportApiClient.getInstance().getServiceStops(TextUtils.isEmpty(cityId) ? null : Long.valueOf(Long.parseLong(cityId)),
                                                                this::onStopsLoaded);
    }

    /**
     * Replaces the stored stops wholesale and records the load time only after the new ones are
     * written, so a failed load leaves the old timestamp and the next call tries again.
     */
    private static void cacheStops(Paged<ServiceStopRaw> stops) {
        App.getBoxStore().boxFor(ServiceStopRaw.class).removeAll();
        App.getBoxStore().boxFor(ServiceStopRaw.class).put(stops.content);
        SecurePrefs.putLongPref(App.SETTING_LAST_STOPS_LOAD_TIME, new Date().getTime());
    }

    private void onStopsLoaded(Paged<ServiceStopRaw> stops, RequestException e) {
        // On failure, a retry is offered through the host only while the fragment is at least
        // started; otherwise the error is dropped, and the next events load retries because the
        // timestamp was not updated.
        if (e!=null || stops==null) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                host.runWithDelay(R.string.err_load_stops, TripsFragment.this::cacheStops);
            return;
        }
        // Storing runs in an asynchronous transaction, so the delete and the insert apply together
        // off the calling thread.
        App.getBoxStore().runInTxAsync(() -> cacheStops(stops), null);
    }

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static TripsFragment newInstance() {
        TripsFragment fragment = new TripsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each criterion that is set narrows the query and marks filterApplied, which decides both the
     * open-tap group row and the empty-list message.
     */
    private void applyFilters() {
        if (getContext()==null)
            return;

        QueryBuilder<EventEntry> query = App.getBoxStore().boxFor(EventEntry.class).query();
        boolean filterApplied=false;
        if (fromDate!=null) {
            // Both date bounds are inclusive.
            query = query.greaterOrEqual(EventEntryEntityInfo.sortDateProperty, fromDate);
            filterApplied=true;
        }
        if (toDate!=null) {
            query = query.lessOrEqual(EventEntryEntityInfo.sortDateProperty, toDate);
            filterApplied=true;
        }
        if (busFilterId!=null && busFilterId>0) {
            query = query.equal(EventEntryEntityInfo.idTagIdProperty, busFilterId);
            filterApplied=true;
        }

        if (!TextUtils.isEmpty(searchText)) {
            // The search text is turned into a stored action value, which is compared
            // case-insensitively.
            String actionMatch = EventEntry.fromDisplayAction(getContext(), searchText);
            if (actionMatch!=null) {
                query = query.equal(EventEntryEntityInfo.actionProperty, actionMatch, QueryBuilder.StringOrder.CASE_INSENSITIVE);
                filterApplied=true;
            }
        }

        List<EventEntry> entries = query.order(EventEntryEntityInfo.sortDateProperty, 9).build().find();

        // prepend a grouped entry when an open TAP event exists
        if (!filterApplied && AppSettings.getInstance().isExtendedEvents()) {
            // Any single TAP entry with OPEN status, in either case, triggers the group row. The
            // row itself is a new unsaved entry carrying only the group flag and an AUTHORIZATION
            // action, placed at index 0.
            EventEntry openAuth = App.getBoxStore().boxFor(EventEntry.class).query()
                    .equal(EventEntryEntityInfo.actionProperty, "TAP", QueryBuilder.StringOrder.CASE_INSENSITIVE).and()
                    .equal(EventEntryEntityInfo.statusProperty, "OPEN", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build().findFirst();
            if (openAuth!=null) {
                EventEntry mergedAuth = new EventEntry();
                mergedAuth.isOpenTapGroup = true;
                mergedAuth.setAction("AUTHORIZATION");
                entries.add(0, mergedAuth);
            }
        }

        if (adapter!=null)
            adapter.setEvents(entries);
        // The label is the list's empty view, so only its text is chosen here: a filtered miss
        // gets a different message from an empty history.
        if (entries.size()==0 && filterApplied)
            emptyLabel.setText(R.string.err_no_events_found);
        else if (entries.size()==0) {
            emptyLabel.setText(R.string.err_no_events);
        }
    }

    @Override
    public void onEventSelected(final EventEntry entry) {
        // Shown through the child fragment manager with actions enabled, so this fragment becomes
        // the detail sheet's listener; the class name serves as the tag.
        EventDetailFragment.newInstance(entry.getId(), true)
                .show(getChildFragmentManager(), EventDetailFragment.class.getCanonicalName());
    }

    @Override
    public void onAppealRequested(long eventId) {
        // An appeal from the detail sheet is handed to the host with the event id.
        host.selectAccount(eventId);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onDetailsDismissed(long eventId) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is checked first, then the parent fragment, and any other host throws.
        // AppInitializer runs on every attach.
        if (context instanceof MainView){
            host = (MainView) context;
        }
        else if (getParentFragment() instanceof MainView){
            host = (MainView) getParentFragment();
        }
        else {
            throw new RuntimeException(getClass().getSimpleName()+" can be attached only to "+ MainView.class.getSimpleName()+" implementation.");
        }

        AppInitializer.init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug("ON CREATE VIEW START");

        View view = inflater.inflate(R.layout.fragment_lipa_trips, container, false);
        // The header's menu button opens the host menu, and its posted action clears the search
        // query.
        new NavigationHeader(view.findViewById(R.id.header_inner), getString(R.string.action_drawer_events), () -> host.onMenuClicked()).
                postAction(TripsFragment.this::onRefreshRequested);
        // The list is wired 300 ms later because setupList reads views through getView, which is
        // null until this method returns.
        AppUtils.postToMainDelayed(TripsFragment.this::setupList, 300);

        AppUtils.logDebug("ON CREATE VIEW FINISH");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive later check getContext or the lifecycle state before using host.
        host=null;
    }
}
