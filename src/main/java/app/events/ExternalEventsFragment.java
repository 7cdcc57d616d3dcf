/*
 * Shows a pull-to-refresh list of external events covering the previous and current month.
 * onAttach resolves the MainView host, and onCreateView inflates the layout and builds the header.
 * After a 300 ms delay, setupViews builds the adapter and the empty label, schedules the first
 * load 100 ms later, and posts notifyReady through the header, which clears the host's search
 * query. loadEvents requests the date range, and onEventsResponse stops the spinner. It then
 * converts each external event into an EventEntry for the adapter, or passes an error message to
 * the host. The delayed steps check getView or getContext because the fragment may be gone by the
 * time they run.
 */
package app.events;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtils;
import app.util.DateRanges;

import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.rest.tron.ExternalEvent;
import com.garratro.billet.commonlib.data.rest.tron.Response_Events;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import init.AppInitializer;

import enr.transit.maf.R;

import app.transit.ui.MainView;

import view.StateFlag;

import java.util.ArrayList;
import java.util.Date;

public class ExternalEventsFragment extends Fragment implements StateFlag, EventListAdapter.EventSelectionListener {

    /**
     * The host is set in onAttach and cleared in onDetach. onEventsResponse uses it only after its
     * getContext check.
     */
    private MainView listener;

    private NavigationHeader header;

    private EventListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private void setupViews() {
        // setupViews runs after a delay, so if the view is already gone nothing is set up.
        if(getView() == null) {
            return;
        }

        refreshLayout = getView().findViewById(R.id.f_trips_list_container);
        refreshLayout.setColorSchemeColors(AppSettings.getInstance().getPrimaryDarkColor(), AppSettings.getInstance().getAccentColor());
        // A user swipe shows its own spinner, so this path only loads.
        refreshLayout.setOnRefreshListener(() -> ExternalEventsFragment.this.loadEvents());

        ListView lv = getView().findViewById(R.id.f_trips_list);
        // The adapter starts with an empty list. The label below is attached as the list's empty
        // view, so it shows until events arrive or whenever a load returns none.
        adapter = new EventListAdapter(lv.getContext(), this, new ArrayList<>());
        lv.setAdapter(adapter);

        TextView label = getView().findViewById(R.id.f_trips_label);
        label.setText(R.string.err_no_events);
        label.setVisibility(View.VISIBLE);
        lv.setEmptyView(label);

        // The first load starts 100 ms after setup.
        AppUtils.postToMainDelayed(this::startRefresh, 100);

        header.postAction(ExternalEventsFragment.this::notifyReady);
    }

    private void startRefresh() {
        // Guards against the fragment detaching between scheduling and running.
        if(getContext() == null) return;

        // The spinner is turned on by hand because this load was not started by a swipe.
        refreshLayout.setRefreshing(true);
        loadEvents();
    }

    private void notifyReady() {
        listener.setSearchQuery(null);
    }


    private void onEventsResponse(Response_Events response, RequestException err) {
        // A response that arrives after detach is dropped, including any error it carries.
        if(getContext() == null) return;
        // The spinner is stopped before branching, so it stops on success and on error alike.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (err != null) {
            listener.showError(err.getUserMessage(getContext()));
            return;
        }

        // Entries for which fromExternal returns null are skipped. An empty data list replaces the
        // adapter contents with nothing, which brings back the empty label.
        if (response != null && response.data != null) {
            ArrayList<EventEntry> events = new ArrayList<>();
            for(ExternalEvent event : response.data) {
                EventEntry entry = EventEntry.fromExternal(event);
                if(entry != null) {
                    events.add(entry);
                }
            }
            adapter.updateEvents(events);
        } else {
            String errMsg;
            if(response != null && !TextUtils.isEmpty(response.message)) {
                // For example, message "Not found" with code 404 gives "Not found (404)", and a
                // null code is shown as "0".
                errMsg = String.format("%s (%s)", response.message, response.code == null? "0" : response.code);
            } else {
                errMsg = getString(R.string.err_server_neutral);
            }
            listener.showError(errMsg);
        }
    }



    //region network
    private void loadEvents() {

        TransportApiClient.ResultCallback<Response_Events> callback = this::onEventsResponse;

        // Range covers the previous month up to the end of the current one
        Date now = DateRanges.endOfMonth(new Date());
        Date start = DateRanges.startOfMonth(now);
        // prevTime is one millisecond before the start of now's month, so it falls in the previous
        // month. Its month start becomes from, while to stays at now.
        Date prevTime = new Date(start.getTime() - 1);

        Date from = DateRanges.startOfMonth(prevTime);
        Date to = now;

        // 50 is passed along with the range. The result comes back through onEventsResponse.
        TransportApiClient.getInstance().getEvents(from, to, 50, callback);
    }
    //endregion

    //region factory + lifecycle
    public static ExternalEventsFragment newInstance() {
        ExternalEventsFragment fragment = new ExternalEventsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is looked up in order: the activity first, then the parent fragment. If neither
        // implements MainView, attaching fails with a RuntimeException.
        if (context instanceof MainView) {
            listener = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            listener = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }

        // AppInitializer.init runs with the attaching context on every attach.
        AppInitializer.init(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug("ON CREATE VIEW START");
        View rootView = inflater.inflate(R.layout.fragment_external_events, container, false);

        // The header's menu button forwards to the host's onMenuClicked.
        header = new NavigationHeader((ViewGroup) rootView.findViewById(R.id.header_inner), getString(R.string.txt_drawer_ewallet_events), () -> listener.onMenuClicked());

        // header is assigned above before setupViews uses it 300 ms later.
        AppUtils.postToMainDelayed(ExternalEventsFragment.this::setupViews, 300);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the host after detach.
        listener = null;
    }

    @Override
    public void onEventSelected(EventEntry event) {

    }
    //endregion
}
