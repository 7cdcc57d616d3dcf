/*
 * Shows the user's stored trip events in a filterable list, keeps that list in sync with the
 * server, and offers an animated chart panel above it. Events are read from the local ObjectBox
 * store first, then fetched from the server, saved, and read back through the current filter
 * fields, so the list always comes from the local store. After a successful fetch, a one-time
 * check for open authorizations may show a debts dialog, and service stops are reloaded when their
 * saved load time is old enough. The chart panel is inflated lazily, and its open or closed state
 * is kept in the chart button's tag, which both toggleChartPanel and isReady read. Most server and
 * timer callbacks first check getContext() and return early if it is null, so they do nothing once
 * the fragment is detached and listener has been cleared.
 */
package app.events;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.debts.DebtsDialogFragment;

import app.tips.TooltipConfig;

import app.chart.AggregationType;
import app.chart.ChartGrouping;
import app.chart.ChartType;
import app.chart.PeriodUnit;

import app.transit.ui.MainView;

import app.core.SecurePrefs;

import app.util.AppUtils;

import com.garratro.billet.clientv2.chart.ChartPanel;
import com.garratro.billet.clientv2.chart.PeriodSelector;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonImage;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.EventEntryEntityInfo;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;
import com.garratro.billet.commonlib.data.dto.ServiceStopRaw;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import view.StateFlag;

import enr.transit.maf.R;

import init.AppInitializer;

import time.TimeDiff;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class TripsFragment extends Fragment implements EventListAdapter.EventSelectionListener, StateFlag, DebtsDialogFragment.DebtsDialogListener, EventDetailsDialog.DialogHost, EventListDialog.EventListListener, TripsFilterDialog.FilterListener {

  /**
   * Host callbacks, taken in onAttach from the activity or the parent fragment and set to null in
   * onDetach.
   */
  private MainView listener;
  private NavigationHeader header;

  private SwipeRefreshLayout refreshLayout;
  private LinearLayout chartContainer;
  private ImageView filterAppliedIcon;
  private ListView listView;
  private TextView emptyLabel;

  private EventListAdapter adapter;

  /**
   * Current filter values; null or empty means no constraint. They are passed back into the filter
   * dialog so it reopens with the active filter.
   */
  private Date fromDate = null;
  private Date toDate = null;
  private String searchText = null;
  private Long categoryId = null;

  /**
   * Target height for the chart panel animation: first the list container's height once it is laid
   * out, otherwise measured from the panel itself in toggleChartPanel.
   */
  private int chartHeight;

  private ImageButtonAccent chartButton;
  private ImageButtonAccent filterButton;

  private int chartMode = 0; // 0 - closed, 1 - route chart, 2 - month chart
  /**
   * Head of the chart chain now on screen; it is null while the panel is closed and is cleared
   * again when the panel starts closing.
   */
  private ChartPanel chartController;
  private PeriodSelector periodSelector;

  /**
   * One-shot guard, so loadOpenEvents runs only after the first successful event load of this
   * fragment instance.
   */
  private boolean initialStopsLoaded = false;

  /**
   * Uses an empty arguments bundle; all state lives in fields rather than in the arguments.
   */
  public static TripsFragment newInstance() {
    Bundle args = new Bundle();
    TripsFragment fragment = new TripsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // An activity host is checked first; if neither the activity nor the parent fragment
    // implements MainView, attaching fails with a RuntimeException.
    if (context instanceof MainView) {
      listener = ((MainView) context);
    } else if (getParentFragment() instanceof MainView) {
      listener = ((MainView) getParentFragment());
    } else {
      throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
    }
    AppInitializer.init(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    chartController = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppUtils.logDebug("ON CREATE VIEW START");
    final View view = inflater.inflate(R.layout.fragment_trips, container, false);
    header = new NavigationHeader((ViewGroup) view.findViewById(R.id.header_inner), getString(R.string.action_drawer_events),
        () -> listener.onMenuClicked());
    // View setup is delayed by 300 ms, so setupViews must check that the view still exists,
    // because it may have been destroyed in the meantime.
    AppUtils.postToMainDelayed(this::setupViews, 300);
    AppUtils.logDebug("ON CREATE VIEW FINISH");
    return view;
  }

  /**
   * Инициализация представлений.
   */
  private void setupViews() {
    if (getView() == null) {
      return;
    }
    refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.f_trips_list_container);
    refreshLayout.setColorSchemeColors(AppSettings.getInstance().getPrimaryDarkColor(),
        AppSettings.getInstance().getAccentColor());
    refreshLayout.setOnRefreshListener(this::fetchAllEvents);

    // Posting waits until the refresh layout has been laid out; before that its height would still
    // be zero.
    refreshLayout.post(this::captureListHeight);

    listView = (ListView) getView().findViewById(R.id.f_trips_list);
    // The adapter starts empty and is filled by queryEventList.
    EventListAdapter adapter = this.adapter = new EventListAdapter(listView.getContext(), this, new ArrayList<>());
    listView.setAdapter(adapter);
    emptyLabel = (TextView) getView().findViewById(R.id.f_trips_label);
    // The label is only visible while the adapter is empty, and queryEventList picks its text
    // depending on whether a filter is active.
    listView.setEmptyView(emptyLabel);

    filterButton = (ImageButtonAccent) getView().findViewById(R.id.f_trips_btn_filter);
    filterButton.setOnClickListener(this::openFilterDialog);
    filterAppliedIcon = getView().findViewById(R.id.image_filter_applied);

    chartButton = getView().findViewById(R.id.f_trips_btn_chart);
    // The chart button stays hidden unless trip charts are enabled in settings and at least one
    // authorization or debit event is stored locally.
    if (!AppSettings.getInstance().isHideTripChart() && findAuthorizedDebit() != null) {
      chartButton.setVisibility(View.VISIBLE);
      chartButton.setOnClickListener(this::onChartButtonClick);
    }

    // The list refresh (100 ms) is scheduled to run before the drawer hint (500 ms).
    AppUtils.postToMainDelayed(this::refreshEvents, 100);
    AppUtils.postToMainDelayed(this::showFilterHint, 500);

    header.postAction(this::notifyParentNoData);
  }

  /**
   * Finds the newest stored event whose action is AUTHORIZATION or DEBIT, ignoring case; order
   * flag 1 is ObjectBox's descending flag, so findFirst returns the latest by sort date. It
   * returns null when there are no such events.
   */
  private EventEntry findAuthorizedDebit() {
    return App.getBoxStore().boxFor(EventEntry.class)
        .query().equal(EventEntryEntityInfo.actionProperty, "AUTHORIZATION", QueryBuilder.StringOrder.CASE_INSENSITIVE)
        .or().equal(EventEntryEntityInfo.actionProperty, "DEBIT", QueryBuilder.StringOrder.CASE_INSENSITIVE)
        .order(EventEntryEntityInfo.sortDateProperty, 1)
        .build()
        .findFirst();

  }

  private boolean hasStoredEvents() {
    return App.getBoxStore().boxFor(EventEntry.class).count() > 0;
  }

  /**
   * Builds the list query from the filter fields and ANDs each non-null constraint. Search text is
   * turned into an action value; text that matches no known action is ignored and does not count
   * as an active filter.
   */
  private void queryEventList() {
    if (getContext() == null) {
      return;
    }
    QueryBuilder<EventEntry> query = App.getBoxStore().boxFor(EventEntry.class).query();
    boolean filterApplied = false;
    if (fromDate != null) {
      query = query.greaterOrEqual(EventEntryEntityInfo.sortDateProperty, fromDate);
      filterApplied = true;
    }
    if (toDate != null) {
      query = query.lessOrEqual(EventEntryEntityInfo.sortDateProperty, toDate);
      filterApplied = true;
    }
    if (categoryId != null) {
      query = query.equal(EventEntryEntityInfo.idTagIdProperty, categoryId);
      filterApplied = true;
    }
    if (!TextUtils.isEmpty(searchText)) {
      String fromDisplay = EventEntry.fromDisplayAction(getContext(), searchText);
      if (fromDisplay != null) {
        query = query.equal(EventEntryEntityInfo.actionProperty, fromDisplay, QueryBuilder.StringOrder.CASE_INSENSITIVE);
        filterApplied = true;
      }
    }
    // 9 - по убыванию, пустые значения в конце
    List<EventEntry> result = query.order(EventEntryEntityInfo.sortDateProperty, 9)
        .build().find();
    // Only with no filter active and extended events enabled: if any TAP event is still OPEN, a
    // synthetic AUTHORIZATION entry flagged as an open-tap group is put at the top of the list;
    // onEventSelected expands it.
    if (!filterApplied && AppSettings.getInstance().isExtendedEvents()) {
      EventEntry tap = App.getBoxStore().boxFor(EventEntry.class).query()
          .equal(EventEntryEntityInfo.actionProperty, "TAP", QueryBuilder.StringOrder.CASE_INSENSITIVE)
          .and()
          .equal(EventEntryEntityInfo.statusProperty, "OPEN", QueryBuilder.StringOrder.CASE_INSENSITIVE)
          .build()
          .findFirst();
      if (tap != null) {
        EventEntry openItem = new EventEntry();
        openItem.isOpenTapGroup = true;
        openItem.setAction("AUTHORIZATION");
        result.add(0, openItem);
      }
    }
    if (adapter != null) {
      adapter.updateEvents(result);
    }

    // The empty-label text is only updated for empty results. "No events found" appears when a
    // filter is active; otherwise the generic "no events" text is used.
    if (result.size() == 0 && filterApplied) {
      emptyLabel.setText(R.string.err_no_events_found);
    } else if (result.size() == 0) {
      emptyLabel.setText(R.string.err_no_events);
    }
  }

  private void notifyParentNoData() {
    listener.setSearchQuery(null);
  }

  /**
   * Отображение диалога фильтра.
   *
   * @param v представление.
   */
  private void openFilterDialog(View v) {
    TripsFilterDialog.newInstance(fromDate, toDate, categoryId, searchText).
        show(getChildFragmentManager(), TripsFilterDialog.class.getCanonicalName());
  }

  /**
   * The synthetic open-tap entry has no stored id, so it opens a list of the ids of every OPEN TAP
   * event instead. Any real entry opens its own details dialog.
   */
  @Override
  public void onEventSelected(EventEntry item) {
    if (item.isOpenTapGroup) {
      EventListDialog.newInstance(App.getBoxStore().boxFor(EventEntry.class).query()
          .equal(EventEntryEntityInfo.actionProperty, "TAP", QueryBuilder.StringOrder.CASE_INSENSITIVE)
          .and()
          .equal(EventEntryEntityInfo.statusProperty, "OPEN", QueryBuilder.StringOrder.CASE_INSENSITIVE)
          .build()
          .find().stream().map(EventEntry::getId).collect(Collectors.toList()), true)
          .show(getChildFragmentManager(), EventListDialog.class.getCanonicalName());
    } else {
      EventDetailsDialog.newInstance(item.getId(), true)
          .show(getChildFragmentManager(), EventDetailsDialog
              .class.getSimpleName());
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Later callbacks still compare getContext() with null before they touch listener.
    this.listener = null;
  }

  private void onChartButtonClick(final View v) {
    toggleChartPanel();
  }

  /**
   * Cached events are shown right away when the store has any; then the spinner starts and a full
   * server fetch begins, and onEventsLoaded refreshes the list again.
   */
  private void refreshEvents() {
    if (getContext() == null) {
      return;
    }
    if (hasStoredEvents()) {
      queryEventList();
    }

    refreshLayout.setRefreshing(true);
    fetchAllEvents();
  }

  private void onEventsLoaded(Paged<EventEntryRaw> entries, RequestException e) {
    if (getContext() == null) {
      return;
    }
    // The spinner is stopped on both success and failure, before any result is handled.
    if (refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
    if (e != null) {
      listener.showError(e.getUserMessage(getContext()));
      return;
    }
    // Converted entries are saved to the store, and the list is then rebuilt from the store, so
    // the current filter also applies to the new data.
    if (entries != null && entries.content != null) {
      List<EventEntry> converted = new ArrayList<>();
      for (EventEntryRaw item : entries.content) {
        converted.add(EventEntry.fromRaw(item));
      }
      App.getBoxStore().boxFor(EventEntry.class).put(converted);
      queryEventList();

      // The open-authorization check runs only after the first successful load, on the main
      // thread.
      if (!initialStopsLoaded) {
        initialStopsLoaded = true;
        AppUtils.runOnMainThread(this::loadOpenEvents);
      }

      refreshStopsIfStale();
    } else {
      // A missing page or missing content is reported with a neutral server error, not a request
      // error.
      listener.showError(getString(R.string.err_server_neutral));
    }
  }

  /**
   * Asks the server for OPEN events with action AUTHORIZATION; onTripsLoaded only checks whether
   * any came back.
   */
  private void loadOpenEvents() {
    TransportApiClient.getInstance().
        getEventEntries("OPEN", Collections.singletonList("AUTHORIZATION"), null, 1, this::onTripsLoaded);
  }

  private void onTripsLoaded(Paged<EventEntryRaw> entries, RequestException e) {
    if (getContext() == null) {
      return;
    }
    // Request errors are ignored here, and no error is shown.
    if (e != null || entries == null) {
      return;
    }
    // Any returned open authorization shows the debt message through the host and then opens the
    // debts dialog.
    if (entries.content != null && entries.content.size() > 0 && header != null) {
      listener.runWithDelay(R.string.msg_debt_found, this::showDebtDialog);
    }
  }

  private void showDebtDialog() {
    DebtsDialogFragment.newInstance(null).show(getChildFragmentManager(), DebtsDialogFragment.class.getSimpleName());
  }

  /**
   * Reloads service stops unless the time since the stored last-load stamp, as measured by
   * TimeDiff.between, is under 3. The stamp is written only after a successful save.
   */
  private void refreshStopsIfStale() {
    long lastLoad = SecurePrefs.getLongPref(App.SETTING_LAST_STOPS_LOAD_TIME);
    long diff = TimeDiff.between(lastLoad, new Date().getTime());
    if (diff < 3) {
      return;
    }
    // The city server id is read from settings first, then from secure prefs. If both are empty,
    // null is sent; otherwise the text must parse as a long.
    String s11 = AppSettings.getInstance().getCityServerId();
    if (TextUtils.isEmpty(s11)) {
      s11 = SecurePrefs.getStringPref("s11");
    }
    TransportApiClient.getInstance().
        getServiceStops(TextUtils.isEmpty(s11) ? null : Long.parseLong(s11), this::onStopsLoaded);
  }

  /**
   * On failure, a retry of refreshStopsIfStale is scheduled through the host, but only while the
   * fragment is at least STARTED. Each failed retry schedules another one under the same
   * condition.
   */
  private void onStopsLoaded(Paged<ServiceStopRaw> entries, RequestException e) {
    if (e != null || entries == null) {
      if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
        listener.runWithDelay(R.string.err_load_stops, this::refreshStopsIfStale);
      }
      return;
    }
    // Saving runs in an asynchronous store transaction, so the stop table is replaced off the main
    // thread.
    App.getBoxStore().runInTxAsync(() -> saveServiceStops(entries), null);
  }

  /**
   * Removing all stops before putting the new page means stops missing from the response are
   * deleted, not kept. The timestamp is written last, after the data.
   */
  private static void saveServiceStops(Paged<ServiceStopRaw> entries) {
    App.getBoxStore().boxFor(ServiceStopRaw.class).removeAll();
    App.getBoxStore().boxFor(ServiceStopRaw.class).put(entries.content);
    SecurePrefs.putLongPref(App.SETTING_LAST_STOPS_LOAD_TIME, new Date().getTime());
  }

  private void captureListHeight() {
    chartHeight = refreshLayout.getHeight();
  }

  /**
   * Each animation frame sets the panel height, e.g. from 0 up to chartHeight. requestLayout is
   * needed for the changed layout params to take effect.
   */
  private void onChartAnimationUpdate(ValueAnimator animation) {
    chartContainer.getLayoutParams().height = (int) animation.getAnimatedValue();
    chartContainer.requestLayout();
  }

  /**
   * Called by the last chart in each chain with the entries it selected; toggling the panel closes
   * it, and the list then shows only those entries.
   */
  private void updateTripList(List<EventEntry> entries) {
    toggleChartPanel();
    adapter.updateEvents(entries);
  }

  /**
   * Same client call as loadOpenEvents, but with null status and action arguments and 1000 as the
   * numeric argument; the result goes to onEventsLoaded.
   */
  private void fetchAllEvents() {
    TransportApiClient.getInstance().
        getEventEntries(null, null, null, 1000, this::onEventsLoaded);
  }

  @Override
  public boolean isReady() {
    // Если панель графиков открыта - возвращаемся к предыдущему графику или закрываем панель
    if (chartButton == null || chartButton.getTag() == null || !(boolean) chartButton.getTag()) {
      return false;
    }
    // When the active chart cannot step back, the panel closes and the call still returns true.
    // With a null controller, it returns false even though the tag says the panel is open.
    if (chartController != null) {
      if (chartController.refreshActiveChild()) {
        return true;
      }
      toggleChartPanel();
      return true;
    }
    return false;
  }

  @Override
  public void onFilterChanged(Date from, Date to, Long tag, String searchQuery) {
    // Stores the new filter; openFilterDialog passes these values back in next time.
    fromDate = from;
    toDate = to;
    searchText = searchQuery;
    categoryId = tag;
    // Any non-null filter value, or search text that maps to a known action, shows the indicator.
    // The query is deferred 100 ms rather than run inside the dialog callback.
    if (fromDate != null || toDate != null || categoryId != null
        || (!TextUtils.isEmpty(searchText) && EventEntry.fromDisplayAction(getContext(), searchText) != null)) {
      filterAppliedIcon.setVisibility(View.VISIBLE);
    } else {
      filterAppliedIcon.setVisibility(View.INVISIBLE);
    }
    AppUtils.postToMainDelayed(this::queryEventList, 100);
  }

  /**
   * Queues a single tooltip anchored to the header button (null when there is no header) in the
   * host's router, then polls the router.
   */
  private void showFilterHint() {
    if (getContext() == null) {
      return;
    }
    TooltipConfig tip = TooltipConfig.builder().
        setAnchor(header != null ? header.getButton() : null)
        .setCancelable(true)
        .setHideMode(0)
        .setGravity(R.string.hint_drawer_text)
        .setOutsideTouchable(false)
        .setText("hsDrawer")
        .build();
    listener.getRouter().enqueue(tip).poll();
  }

  /**
   * Queues three tooltips for the chart panel, anchored in this order to the period selector, the
   * next button and the chart area, then polls once. It needs chartContainer to be inflated
   * already.
   */
  private void showChartHints() {
    if (getContext() == null) {
      return;
    }
    TooltipConfig tip1 = TooltipConfig.builder().
        setAnchor(periodSelector)
        .setCancelable(false)
        .setHideMode(0)
        .setGravity(R.string.hint_trip_graph_period_text)
        .setOutsideTouchable(false)
        .setText("hsTripGraphsPeriod")
        .build();
    TooltipConfig tip2 = TooltipConfig.builder().
        setAnchor(chartContainer.findViewById(R.id.f_trips_chart_btn_next))
        .setCancelable(true)
        .setHideMode(10)
        .setGravity(R.string.hint_trip_graph_next_text)
        .setOutsideTouchable(true)
        .setText("hsTripGraphsNext")
        .build();
    TooltipConfig tip3 = TooltipConfig.builder().
        setAnchor(chartContainer.findViewById(R.id.f_trips_chart_charts))
        .setCancelable(false)
        .setHideMode(-16)
        .setGravity(R.string.hint_trip_graph_diagram_text)
        .setOutsideTouchable(true)
        .setText("hsTripGraphsDiagram")
        .build();
    listener.getRouter().enqueue(tip1)
        .enqueue(tip2)
        .enqueue(tip3)
        .poll();
  }

  /**
   * Next and previous both switch between the two chains: mode 1 (route) goes to month and mode 2
   * (month) goes to route. In mode 0, with the panel closed, nothing happens.
   */
  private void onChartNextClick(View v) {
    switch (chartMode) {
      case 1:
        showMonthChart();
        break;
      case 2:
        showRouteChart();
        break;
    }
  }

  private void onChartPrevClick(View v) {
    switch (chartMode) {
      case 1:
        showMonthChart();
        break;
      case 2:
        showRouteChart();
        break;
    }
  }

  /**
   * Builds the route-first chain: sum by route as a pie, then by fare as a pie, then by month as
   * columns over a fixed year, then by day as columns over a fixed month. The last step passes its
   * entries to updateTripList. It refreshes at once and sets mode 1.
   */
  private void showRouteChart() {
    chartController = ChartPanel.builder().
        withContainer(chartContainer.findViewById(R.id.f_trips_chart_charts))
        .withTitleView(chartContainer.findViewById(R.id.f_trips_chart_title))
        .withPeriodSelector(periodSelector)
        .withAggregate(AggregationType.SUM)
        .withGrouping(ChartGrouping.ROUTE)
        .withChartType(ChartType.PIE)
        .withLabel(getString(R.string.chart_title_trips_by_route))
        .withNextChart(ChartPanel.builder()
            .withAggregate(AggregationType.SUM)
            .withGrouping(ChartGrouping.FARE)
            .withChartType(ChartType.PIE)
            .withNextChart(ChartPanel.builder()
                .withAggregate(AggregationType.SUM)
                .withGrouping(ChartGrouping.MONTH)
                .withChartType(ChartType.COLUMN)
                .withPeriodFixed(PeriodUnit.YEAR)
                .withNextChart(ChartPanel.builder()
                    .withAggregate(AggregationType.SUM)
                    .withGrouping(ChartGrouping.DAY)
                    .withChartType(ChartType.COLUMN)
                    .withPeriodFixed(PeriodUnit.MONTH)
                    .withEntriesListener(this::updateTripList)
                    .build())
                .build()
            )
            .build()
        )
        .build().
            refresh();
    chartMode = 1;
  }

  /**
   * Builds the month-first chain: columns by month over a fixed year, then route and fare pies,
   * then day columns. Each later step is fixed to a month and linked to the period chosen before
   * it. It ends in updateTripList and sets mode 2.
   */
  private void showMonthChart() {
    chartController = ChartPanel.builder().
        withContainer(chartContainer.findViewById(R.id.f_trips_chart_charts))
        .withTitleView(chartContainer.findViewById(R.id.f_trips_chart_title))
        .withPeriodSelector(periodSelector)
        .withAggregate(AggregationType.SUM)
        .withGrouping(ChartGrouping.MONTH)
        .withPeriodLabel(getString(R.string.period_month))
        .withPeriodFixed(PeriodUnit.YEAR)
        .withChartType(ChartType.COLUMN)
        .withLabel(getString(R.string.chart_title_expenses_by_month))
        .withNextChart(ChartPanel.builder()
            .withAggregate(AggregationType.SUM)
            .withGrouping(ChartGrouping.ROUTE)
            .withLinkedPeriod()
            .withPeriodFixed(PeriodUnit.MONTH)
            .withChartType(ChartType.PIE)
            .withNextChart(ChartPanel.builder()
                .withAggregate(AggregationType.SUM)
                .withGrouping(ChartGrouping.FARE)
                .withLinkedPeriod()
                .withChartType(ChartType.PIE)
                .withPeriodFixed(PeriodUnit.MONTH)
                .withNextChart(ChartPanel.builder()
                    .withAggregate(AggregationType.SUM)
                    .withGrouping(ChartGrouping.DAY)
                    .withChartType(ChartType.COLUMN)
                    .withPeriodFixed(PeriodUnit.MONTH)
                    .withLinkedPeriod()
                    .withEntriesListener(this::updateTripList)
                    .build())
                .build()
            )
            .build()
        )
        .build().
            refresh();
    chartMode = 2;
  }

  private void toggleChartPanel() {
    if (getContext() == null || getView() == null) {
      return;
    }
    // The direction comes from the button tag, which is flipped before the animation starts, so
    // isReady already sees the new state while the panel is still moving.
    boolean opening = chartButton.getTag() == null || !(boolean) chartButton.getTag();
    chartButton.setTag(opening);

    // The ViewStub is inflated only on the first toggle; the inflated panel is then reused, and
    // its next and previous buttons are wired once.
    if (chartContainer == null) {
      chartContainer = (LinearLayout) ((ViewStub) getView().findViewById(R.id.f_trips_chart_container)).inflate();
      periodSelector = chartContainer.findViewById(R.id.f_trips_chart_period);
      CommonButtonImage ibNext = chartContainer.findViewById(R.id.f_trips_chart_btn_next);
      ibNext.setColorFore(AppSettings.getInstance().getAccentColor());
      ibNext.setOnClickListener(this::onChartNextClick);

      CommonButtonImage ibPrev = chartContainer.findViewById(R.id.f_trips_chart_btn_prev);
      ibPrev.setColorFore(AppSettings.getInstance().getAccentColor());
      ibPrev.setOnClickListener(this::onChartPrevClick);
    }
    // When opening, the period selector is set to a year anchored at the newest authorization or
    // debit event; it is left unchanged if there is none.
    if (opening) {
      EventEntry authorized = findAuthorizedDebit();
      if (authorized != null) {
        periodSelector.setPeriod(PeriodUnit.YEAR);
        periodSelector.setNavigationEnabled(true);
        periodSelector.setReferenceDate(authorized.getSortDate());
      }
    }

    // Used when captureListHeight has not set a height: the panel is measured at the list's exact
    // width with an unspecified height, and that measured height becomes the animation target.
    if (chartHeight == 0) {
      // вычисляем высоту панели графиков для анимации
      int heightHint = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int widthHint = View.MeasureSpec.makeMeasureSpec(refreshLayout.getWidth(), View.MeasureSpec.EXACTLY);
      chartContainer.measure(widthHint, heightHint);
      chartHeight = chartContainer.getMeasuredHeight();
    }

    // Opening animates the height from 0 to chartHeight, and closing from chartHeight to 0, over
    // 300 ms with acceleration.
    final ValueAnimator animator = opening ?
        ValueAnimator.ofInt(0, chartHeight)
        :
        ValueAnimator.ofInt(chartHeight, 0);
    animator.setDuration(300);
    animator.setInterpolator(new AccelerateInterpolator());
    animator.addUpdateListener(this::onChartAnimationUpdate);
    animator.addListener(new Animator.AnimatorListener() {

      private static void showHints(TripsFragment that) {
        that.showChartHints();
      }

      @Override
      public void onAnimationStart(Animator animation) {
        // When closing, the charts are removed and the mode is reset as the animation starts, so
        // the panel shrinks while empty.
        if (!opening) {
          ((ViewGroup) chartContainer.findViewById(R.id.f_trips_chart_charts)).removeAllViews();
          chartController = null;
          chartMode = 0;
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // When opening, the route chart is built only after the panel reaches full height, and the
        // chart hints follow 500 ms later.
        if (opening) {
          showRouteChart();
          AppUtils.postToMainDelayed(() -> showHints(TripsFragment.this), 500);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    animator.start();
  }

  @Override
  public void onLoadingChanged(boolean state) {
    listener.setLoading(state);
  }

  @Override
  public void onAppealRequested(long eventId) {
    // Appeal requests from the dialogs are forwarded to the host's selectAccount with the event
    // id.
    listener.selectAccount(eventId);
  }

  @Override
  public void onDebtsDialogDismissed() {

  }

  @Override
  public void onDismissed(long eventId) {

  }

  @Override
  public void onRemoved(long eventId) {
    // Only forwarded while attached and at least STARTED, so a removal that arrives late is
    // dropped.
    if (listener != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      listener.selectAccount(eventId);
    }
  }

  @Override
  public void onEventPicked(long eventId) {
    // Picking an event from the list dialog is handled the same way as an appeal request.
    onAppealRequested(eventId);
  }
}
