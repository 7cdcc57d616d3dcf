/*
 * Store screen where the user picks departure and destination stations, a travel date and a fare
 * period, then searches for buses. onCreateView finds the controls and posts resetForm, which
 * requests passengers and stations and sets today as the date. Loaded stations are sorted, fed to
 * both pickers and indexed by id for saved searches, whose adapter fills the list. A search
 * validates the form, saves it, calls the API and shows results in MojaResultDialog. A chosen
 * result opens PayMojaDialog, and its outcome goes back to the host. Callbacks that arrive after
 * the fragment loses its context are dropped.
 */
package app.moja;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.payment.PayMojaDialog;
import app.train.adapter.SavedSearchAdapter;
import app.transit.ui.MainView;
import app.util.AppUtils;
import app.util.DateRanges;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.ActvStation;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.calendar.CalendarDialogFragment;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.TrainSavedSearch;
import com.garratro.billet.commonlib.data.dtotrain.SearchResultMoja;
import com.garratro.billet.commonlib.data.dtotrain.Station;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MojaStoreFragment extends Fragment implements SavedSearchAdapter.SearchListener, CalendarDialogFragment.DateSelectListener,
        MojaResultDialog.ResultDialogListener, PayMojaDialog.Listener {

    /**
     * Host navigation interface set in onAttach and cleared in onDetach; showMessage checks it for
     * null, but most other uses do not.
     */
    private MainView callbacks;
    private ActvStation departureStation;
    private ActvStation destinationStation;
    private CommonText dateField;
    private SpinnerString periodSpinner;
    private CommonButtonLight searchButton;
    private ListView resultList;

    /**
     * Always stored after passing through DateRanges.atDayBoundary, whether set by resetForm, the
     * calendar or a saved search.
     */
    private Date selectedDate;

    /**
     * Filled only after stations load; until then lookups from saved searches return null.
     */
    private final Map<String, Station> stationsById = new HashMap<>();

    private void navigateToTicketsHistory() {
        callbacks.onItemSelected(ItemType.TICKETS_HISTORY, false);
    }

    /**
     * On success the stored passengers are replaced in one transaction, so the removal and the
     * insertion are applied together.
     */
    private void onPersonsLoaded(Paged<TrainPerson> paged, RequestException err) {
        if (getContext() == null) return;
        if (err == null && paged != null) {
            App.getBoxStore().runInTx(() -> saveTrainPersons(paged));
        }
    }

    private static void saveTrainPersons(Paged<TrainPerson> paged) {
        App.getBoxStore().boxFor(TrainPerson.class).removeAll();
        App.getBoxStore().boxFor(TrainPerson.class).put(paged.content);
    }

    /**
     * A network error shows a message and returns before the passenger request is cancelled or the
     * pickers are enabled.
     */
    private void onStationsLoaded(List<Station> stations, RequestException err) {
        if (getContext() == null) return;
        if (err != null) {
            showMessage(R.string.err_network);
            return;
        }
        TransportApiClient.getInstance().cancelRequest(personsCallback);
        if (stations == null) return;

        Comparator<Station> cmp;
        String lang = getContext().getString(R.string.app_lang);
        // Compares names localized in the app language, so the picker order follows that language
        // rather than raw names.
        cmp = (f, s) -> f.getLocalizedName(lang).compareTo(s.getLocalizedName(lang));
        stations.sort(cmp);

        departureStation.setItems(stations);
        departureStation.setEnabled(true);
        destinationStation.setItems(stations);
        destinationStation.setEnabled(true);
        // The map is cleared before refilling so stations missing from this response drop out, and
        // saved searches pointing at them are then pruned.
        stationsById.clear();
        for (Station item : stations) {
            stationsById.put(item.id, item);
        }
        TrainSavedSearch.removeStaleSearches(stationsById);
        resultList.setAdapter(new SavedSearchAdapter(getContext(), this));
    }

    private void showResultsDialog(List<SearchResultMoja> rs) {
        // Any empty picker means no dialog at all, even though the search succeeded.
        if (departureStation.getItem() == null || destinationStation.getItem() == null || periodSpinner.getItem() == null) return;
        for (SearchResultMoja item : rs) {
            // Integer division truncates: a startingPrice of 12550 becomes 125. The items are
            // changed in place before being handed to the dialog.
            item.startingPrice /= 100L;
        }
        MojaResultDialog.newInstance(rs,
                ((Station) departureStation.getItem()).name, LocaleFormats.formatDate(selectedDate),
                ((Station) destinationStation.getItem()).name,
                periodSpinner.getItem())
                .show(getChildFragmentManager(), MojaResultDialog.class.getSimpleName());
    }

    private void showSearchResults(List<SearchResultMoja> rs) {
        showResultsDialog(rs);
    }

    /**
     * Runs when the search request finishes; the button is re-enabled first so every outcome frees
     * it again.
     */
    private void onSearchResults(List<SearchResultMoja> rs, RequestException err) {
        if (getContext() == null || searchButton == null) return;
        searchButton.setEnabled(true);
        if (err != null || rs == null) {
            showMessage(R.string.err_network);
            return;
        }
        // An empty list only changes the title; the dialog opens only when there is at least one
        // result.
        if (rs.size() == 0) {
            callbacks.setTitleRes(R.string.msg_no_buses_found);
        } else {
            AppUtils.runOnMainThread(() -> showSearchResults(rs));
        }
    }

    /**
     * Checks run in order: departure, destination, then that they differ. A missing period returns
     * without any message.
     */
    private void onSearchClick(View view) {
        TransportApiClient.ResultCallback<List<SearchResultMoja>> callback = this::onSearchResults;
        if (departureStation.getItem() == null) {
            showMessage(R.string.err_departure_not_selected);
            return;
        }
        if (destinationStation.getItem() == null) {
            showMessage(R.string.err_destination_not_selected);
            return;
        }
        if (departureStation.getItem().equals(destinationStation.getItem())) {
            showMessage(R.string.err_departure_equals_destination);
            return;
        }
        if (periodSpinner.getItem() == null) return;
        // The spinner holds display labels, so the label is mapped back to the value the API
        // expects.
        String period = MojaFareType.findApiValue(view.getContext(), periodSpinner.getItem());
        searchButton.showLoading();
        // The search is saved before the request is made, so it is recorded even if the request
        // then fails.
        TrainSavedSearch.saveSearch(((Station) departureStation.getItem()).id, ((Station) destinationStation.getItem()).id,
                selectedDate, null);
        // Locale.US keeps the digits ASCII whatever the device locale, giving a four-digit year,
        // month and day separated by dashes.
        String searchParam = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate);
        TransportApiClient.getInstance().searchTrains(((Station) departureStation.getItem()).id,
                ((Station) destinationStation.getItem()).id,
                searchParam, true, period, callback);
    }

    private void onDateClick(View view) {
        Date min = DateRanges.atDayBoundary(new Date(), true);
        // 86400000 ms is one day, so the calendar allows dates from today's boundary up to 14 days
        // later (1,209,600,000 ms), with both ends passed through atDayBoundary.
        Date max = DateRanges.atDayBoundary(new Date(min.getTime() + (86400000L * 14)), true);
        CalendarDialogFragment.newInstance(dateField.getId(), getString(R.string.f_store_departure_date),
                min, max, selectedDate)
                .show(getChildFragmentManager(), CalendarDialogFragment.class.getSimpleName());
    }

    public MojaStoreFragment() {
    }

    public static MojaStoreFragment newInstance() {
        MojaStoreFragment fragment = new MojaStoreFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Runs 250 ms after the view is built; the null checks skip it if the fragment was detached or
     * its view was never created.
     */
    private void resetForm() {
        if (getContext() == null || departureStation == null || destinationStation == null) {
            return;
        }
        departureStation.showProgress();
        destinationStation.showProgress();
        // The passengers are fetched beside the stations (onStationsLoaded cancels that request).
        TransportApiClient.getInstance().getTrainPersons(personsCallback);
        TransportApiClient.getInstance().getStationsByPrefix(stationsCallback);
        selectedDate = DateRanges.atDayBoundary(new Date(), true);
        dateField.setText(LocaleFormats.formatDate(selectedDate));
        dateField.setReadonly(true);
        dateField.setOnClickListener(dateClickListener);
        // The search button's handler is the listener field that calls onSearchClick.
        searchButton.setOnClickListener(departureClickListener);
        callbacks.setSearchQuery(null);
    }

    /**
     * Despite the parameter name, the lookup is by station id, the key used when the map was
     * filled.
     */
    @Override
    public Station findStation(String name) {
        return stationsById.get(name);
    }

    @Override
    public void onPaymentFinished(boolean completed, String completionMessage) {
        if (!TextUtils.isEmpty(completionMessage)) {
            callbacks.showDetails(completionMessage);
            return;
        }
        if (completed) {
            callbacks.scheduleAction(R.string.msg_tickets_purchased, this::navigateToTicketsHistory);
        }
    }

    /**
     * Opens payment for the chosen result with the API value of the period currently selected;
     * nothing opens if the period is empty.
     */
    @Override
    public void onResultSelected(SearchResultMoja item) {
        if (periodSpinner.getItem() == null) return;
        PayMojaDialog.newInstance(item, 1.0, 1,
                MojaFareType.findApiValue(requireContext(), periodSpinner.getItem()))
                .show(getChildFragmentManager(), PayMojaDialog.class.getSimpleName());
    }

    @Override
    public void onSearchRequested(String departure, String destination, Date departureDate, Date returnDate) {
        Station departureStr = stationsById.get(departure);
        if (departureStr != null) {
            departureStation.setItem(departureStr);
        }
        Station destinationStr = stationsById.get(destination);
        if (destinationStr != null) {
            destinationStation.setItem(destinationStr);
        }
        selectedDate = DateRanges.atDayBoundary(departureDate, true);
        dateField.setText(LocaleFormats.formatDate(departureDate));
    }

    @Override
    public void onDateSelected(int reqCode, Date date) {
        selectedDate = DateRanges.atDayBoundary(date, true);
        dateField.setText(LocaleFormats.formatDate(selectedDate));
    }

    public void showMessage(@StringRes int messageRes) {
        if (callbacks != null) {
            callbacks.showPage(messageRes);
        }
    }

    @Override
    public void onDismissed(boolean finished) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            callbacks = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            callbacks = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(
                    this.getClass().getSimpleName()
                            + " can be attached only to "
                            + MainView.class.getSimpleName()
                            + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moja_store, container, false);
        new NavigationHeader((ViewGroup) view.findViewById(R.id.header_inner), getString(R.string.drawer_menu_store),
                () -> callbacks.onMenuClicked());

        departureStation = view.findViewById(R.id.f_store_departure_station);
        departureStation.setLabelGravity(Gravity.START);
        destinationStation = view.findViewById(R.id.f_store_destination_station);
        destinationStation.setLabelGravity(Gravity.END);
        dateField = view.findViewById(R.id.f_store_departure_date);

        periodSpinner = view.findViewById(R.id.f_store_period);
        // The spinner is filled with fare-type labels; onSearchClick and onResultSelected turn the
        // chosen label back into an API value.
        periodSpinner.setItems(MojaFareType.getLabels(periodSpinner.getContext()));

        searchButton = view.findViewById(R.id.f_store_btn_search);

        resultList = view.findViewById(R.id.f_store_list);
        resultList.setDivider(null);

        TextView resultViewEmpty = view.findViewById(R.id.f_moja_store_listview_empty);
        resultList.setEmptyView(resultViewEmpty);

        // The form reset is deferred so the network requests start after the view has been
        // returned and attached.
        view.postDelayed(this::resetForm, 250);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getContext() == null) return;
        // The drop-down spans the physical screen width minus 32 dp: on a 1080-pixel screen where
        // 32 dp is 96 px, that gives 984 px.
        int dropWidth = Resources.getSystem().getDisplayMetrics().widthPixels - AppUtils.dpToPx(getContext(), 32);
        departureStation.setDropDownWidth(dropWidth);
        destinationStation.setDropDownWidth(dropWidth);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Kept in a field so onStationsLoaded can pass this same instance to cancelRequest.
     */
    private final TransportApiClient.ResultCallback<Paged<TrainPerson>> personsCallback = (paged, error) -> onPersonsLoaded(paged, error);
    private final TransportApiClient.ResultCallback<List<Station>> stationsCallback = this::onStationsLoaded;

    private final View.OnClickListener departureClickListener = this::onSearchClick;
    private final View.OnClickListener dateClickListener = this::onDateClick;
}
