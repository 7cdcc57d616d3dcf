/*
 * Runs a train ticket search-and-purchase screen, from picking stations and dates through seat
 * choice, 3DS check, payment and ticket confirmation. After the view state is restored, setupForm
 * is posted with a delay; it sets default dates and fires seven reference-data requests. Each of
 * their callbacks stores its data and sets a flag, and checkAllLoaded then either asks for a first
 * passenger or resets the form with saved searches. A search click runs searchTrains for the
 * outbound leg, and then for the return leg if round trip is checked; the results feed a chain of
 * dialogs whose listener callbacks share the trip field and its selectedIndex. Locked tickets are
 * saved locally, reviewed, sent to a 3DS check and paid in a web dialog, then confirmed with the
 * orderNumber that the 3DS reply carries.
 */
package app.seats;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.core.util.Predicate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import app.ui.binding.FragmentTrainStoreBinding;
import app.util.AppUtils;
import app.util.DateRanges;
import app.util.LocaleFormats;
import app.util.NullSafePair;

import com.garratro.billet.clientv2.DialogPassengers;
import com.garratro.billet.clientv2.ProfileDialog;
import com.garratro.billet.clientv2.control.ActvStation;
import com.garratro.billet.clientv2.control.TagList;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.calendar.CalendarDialogFragment;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.Check3dsRequestENR;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.CoachPlaceRaw;
import com.garratro.billet.commonlib.data.dto.CoachRaw;
import com.garratro.billet.commonlib.data.dto.ExternalParameter;
import com.garratro.billet.commonlib.data.dto.SupportField;
import com.garratro.billet.commonlib.data.dto.TrainSavedSearch;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.data.dtotrain.Check3dsResponse;
import com.garratro.billet.commonlib.data.dtotrain.LockedTicket;
import com.garratro.billet.commonlib.data.dtotrain.Station;
import com.garratro.billet.commonlib.data.dtotrain.TicketsConfirmRequest;
import com.garratro.billet.commonlib.data.dtotrain.TicketsConfirmResponse;
import com.garratro.billet.commonlib.data.dtotrain.TrainInstanceConfig;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TrainTicket;
import com.garratro.billet.commonlib.data.dtotrain.TrainTrip;
import com.garratro.billet.commonlib.data.dtotrain.TripSegment;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import view.StateFlag;

import app.ui.PaymentWebDialog;
import app.ui.ReviewTicketsDialog;

import app.transit.ui.MainView;

import app.train.adapter.SavedSearchAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the listener interfaces of the dialogs it opens, so each dialog step reports back to
 * this fragment and the next step is started from that callback.
 */
public class TrainSearchFragment extends Fragment implements StateFlag, ReviewTicketsDialog.ReviewTicketsListener,
        DialogPassengers.PassengersListener, SeatSelectDialog.SeatSelectListener,
        TrainFilterDialog.FilterListener,
        SavedSearchAdapter.SearchListener,
        PaymentWebDialog.PaymentListener, CalendarDialogFragment.DateSelectListener,
        ProfileDialog.OnPersonSavedListener {
    
    /**
     * Set in onAttach from the activity or parent fragment and cleared in onDetach; most callbacks
     * check getContext() before using it.
     */
    private MainView navigator;
    
    private CommonButtonRightIcon searchButton;
    
    private ListView listView;
    
    private CommonText departureDateField;
    private CommonText returnDateField;
    
    private ActvStation departureStation;
    private ActvStation destinationStation;
    
    private TagList tagList;
    
    private CheckBox roundTripCheck;
    
    /**
     * Stays null until the first train is chosen; after that, a non-null trip makes showTripChoice
     * offer the return leg and makes onTrainSelected append the pick instead of replacing it.
     */
    private TrainTrip trip = null;
    
    /**
     * Filled from the 3DS response and sent back in onPaymentConfirmed to confirm the purchase.
     */
    private String orderNumber;
    
    /**
     * Rebuilt from the station list in onStationsLoaded; findStation, onSearchRequested and the
     * saved-search cleanup all read from it.
     */
    private final Map<String, Station> stationsById = new HashMap<>();
    
    /**
     * Number of selectable days in both date pickers; it is replaced by the config's
     * trainsAvailable value when that parses as an integer.
     */
    private int daysAhead = 15;
    
    private Date departureDate;
    private Date returnDate;
    /**
     * Search results per leg, kept so that showTripChoice can show the right list once both
     * searches are done.
     */
    private List<TrainTrip> departureTrains;
    private List<TrainTrip> returnTrains;
    private final boolean isAllowed = false;
    /**
     * Each loader is a single final callback instance that routes the reply to its handler, and
     * that handler sets the matching flag below.
     */
    private final TransportApiClient.ResultCallback<Paged<TrainTicket>> ticketsLoader =
            (paged, error) -> onTicketsActiveLoaded(paged, error);
    private final TransportApiClient.ResultCallback<List<CoachRaw>> coachesLoader =
            (list, error) -> onCoachesLoaded(list, error);
    private final TransportApiClient.ResultCallback<List<SupportField>> supportFieldsLoader =
            (list, error) -> onSupportFieldsLoaded(list, error);
    private final TransportApiClient.ResultCallback<Paged<TrainPerson>> personsLoader =
            (paged, error) -> onPersonsLoaded(paged, error);
    private final TransportApiClient.ResultCallback<TrainInstanceConfig> configLoader =
            (config, error) -> onConfigLoaded(config, error);
    private final TransportApiClient.ResultCallback<List<Station>> stationsLoader =
            (list, error) -> onStationsLoaded(list, error);
    private final TransportApiClient.ResultCallback<List<ExternalParameter>> parametersLoader =
            (list, error) -> onParametersLoaded(list, error);
    /**
     * One flag per reference request; checkAllLoaded acts only when all seven are true, and
     * nothing here sets them back to false.
     */
    private boolean configLoaded = false;
    private boolean parametersLoaded = false;
    private boolean personsLoaded = false;
    private boolean supportFieldsLoaded = false;
    private boolean stationsLoaded = false;
    private boolean coachesLoaded = false;
    private boolean ticketsLoaded = false;
    /**
     * Kept as fields so the return-date listener can be attached and removed again in
     * onRoundTripChanged.
     */
    private final View.OnClickListener searchClickListener = (v) -> onSearchClick(v);
    private final View.OnClickListener departureDateListener = (v) -> showDepartureDatePicker(v);
    private final View.OnClickListener returnDateListener = (v) -> showReturnDatePicker(v);
    private final CompoundButton.OnCheckedChangeListener roundTripListener = (v, checked) -> onRoundTripChanged(v, checked);

    
    /**
     * Public no-argument constructor that the framework needs to recreate the fragment; callers
     * use newInstance.
     */
    public TrainSearchFragment() {
    }
    
    /**
     * With trip still null it lists departureTrains from departure to destination on
     * departureDate; otherwise it lists returnTrains with the two stations swapped and returnDate.
     */
    private void showTripChoice() {
        TrainFilterDialog newInstance = TrainFilterDialog.newInstance(
                trip == null ? departureTrains : returnTrains,
                (trip == null ? departureStation : destinationStation).getItem().name,
                LocaleFormats.formatDate(trip == null ? departureDate : returnDate),
                (trip == null ? destinationStation : departureStation).getItem().name);
        newInstance.show(getChildFragmentManager(), TrainFilterDialog.class.getCanonicalName());
    }
    
    /**
     * Runs once reference data is in, or after a passenger is saved; it re-enables the station
     * pickers that onStationsLoaded may have disabled.
     */
    private void resetSearchForm() {
        if (getContext() == null) {
            return;
        }
        
        // The same null-progress call ends the confirm and 3DS error paths.
        navigator.showProgress(null);
    
        departureStation.setEnabled(true);
        destinationStation.setEnabled(true);
    
        // Given the current station map, which only onStationsLoaded fills, so the cleanup must
        // not run before the stations arrive.
        TrainSavedSearch.removeStaleSearches(stationsById);
    
        // A fresh adapter with this fragment as its listener; picking an entry calls back
        // onSearchRequested.
        listView.setAdapter(new SavedSearchAdapter(getContext(), this));
        
        // A locked trip still in local storage is offered through an action message that opens the
        // review dialog again.
        NullSafePair<TrainTrip, ArrayList<LockedTicket>> t =
                TrainTrip.loadLockedTrip(getContext());
        if (t != null) {
            navigator.showActionMessage(R.string.f_train_store_locked_found, () ->
                    showLockedTickets(t)
            );
        }
    }
    
    /**
     * For departure=true it searches from the departure station to the destination on
     * departureDate; for false it swaps the stations and uses returnDate.
     */
    private void searchTrains(boolean departure) {
        // Captured now, but the filter compares with the current time when the results are parsed,
        // not when the request was sent.
        Predicate<TrainTrip> filter = (trip) -> isTripAvailable(trip);

        // Read once here and passed to both the request and onTrainsLoaded, so the request and the
        // parsing use the same setting.
        boolean allowNoSeats =
                ExternalParameter.isAllowNoSeats();

        TransportApiClient.ResultCallback result = (TransportApiClient.ResultCallback<List>) (list, error) ->
                onTrainsLoaded(filter,
                        allowNoSeats, departure, list, error
                );

        // The button is enabled again on every ending path of onTrainsLoaded except the chained
        // return search, or later by onFilterDismissed and onTrainSelected.
        searchButton.showLoading();

        String stationFromId = (departure ? departureStation : destinationStation).getItem().id;
        String stationToId = (departure ? destinationStation : departureStation).getItem().id;
        // Locale.US keeps ASCII digits in the request date whatever the device language is, e.g.
        // 2-digit month and day as in the pattern shown.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(departure ? departureDate : returnDate);

        TransportApiClient.getInstance().searchTrainResults(stationFromId,
                stationToId, date, false, true, allowNoSeats, result);

        // Called for each leg, so a round-trip search stores the same entry twice; the return date
        // is kept only while round trip is checked.
        TrainSavedSearch.saveSearch(departureStation.getItem().id, destinationStation.getItem().id, departureDate,
                roundTripCheck.isChecked() ? returnDate : null);

    }
    
    /**
     * Current time plus the purchase delay; for example a delay of 30 minutes at 10:00 gives
     * 10:30. It is used as the lower bound for search results and dates.
     */
    private Date earliestDepartureTime() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, SupportField.getPurchaseDelayMinutes());
        return c.getTime();
    }

    /**
     * Arabic ("ar") uses the day-month-year formatter, and every other language uses the default
     * date format.
     */
    public static String formatDate(Date date, String lang) {
        if ("ar".equals(lang)) {
            return LocaleFormats.formatDateDayMonthYear(date);
        }
        return LocaleFormats.formatDate(date);
    }
    
    /**
     * The cap starts from the maxPassengers parameter (default 4). If no-seat sales are allowed
     * and the availability pair's first value is true, that cap is returned as is; otherwise it is
     * limited by the pair's second value, e.g. cap 4 with 2 left gives 2.
     */
    private int getMaxPassengersFor(TripSegment segment) {
        long max = ExternalParameter.getMaxPassengers(4L);
        NullSafePair<Boolean, Integer> p = segment.getAvailability();
        if (ExternalParameter.isAllowNoSeats() && p.first) {
            return (int) max;
        }
        return (int) Math.min(max, p.second);
    }
    
    private void showLockedTickets(NullSafePair<TrainTrip, ArrayList<LockedTicket>> t) {
        ReviewTicketsDialog newInstance = ReviewTicketsDialog.newInstance(t.second);
        newInstance.show(getChildFragmentManager(), ReviewTicketsDialog.class.getSimpleName());
    }
    
    /**
     * Trips with no departure time are dropped, and a trip must leave strictly after
     * earliestDepartureTime.
     */
    private boolean isTripAvailable(TrainTrip element) {
        return element.departureDate != null &&
                element.departureDate.getTime() > earliestDepartureTime().getTime();
    }

    private void searchReturnTrains() {
        searchTrains(false);
    }
    
    /**
     * Checks are made in order: a stopped fragment, a detached fragment, a 500 error or missing
     * result, then another error, an empty list, the outbound leg of a round trip, and finally the
     * trip choice.
     */
    private void onTrainsLoaded(
                                Predicate<TrainTrip> tripFilter,
                                boolean allowNoSeats,
                                boolean isDeparture, List result, RequestException error) {

        // Results that arrive after the fragment has stopped are dropped, so no trip-choice dialog
        // is shown on a stopped fragment. The search button is re-enabled on this path.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            searchButton.setEnabled(true);
            return;
        }
        if (getContext() == null) {
            return;
        }
        
        // A non-500 error that comes with no result also lands here and shows the neutral server
        // message instead of the error's own text.
        if ((error != null && error.code == 500) || result == null) {
            navigator.showErrorMessage(R.string.err_server_neutral);
        } else {
            if (error == null) {
                // Parsing applies the availability filter, the app language and the no-seats
                // setting, so the list can be empty even when the server returned trains.
                List<TrainTrip> trips = TrainTrip.parseTrips(result,
                        tripFilter, getString(R.string.app_lang), allowNoSeats);
                
                if (trips.size() == 0) {
                    navigator.showErrorMessage(R.string.msg_no_trains_found);
                    searchButton.setEnabled(true);
                    return;
                }
                if (isDeparture) {
                    departureTrains = trips;
                } else {
                    returnTrains = trips;
                }
                // The outbound list is stored and the return search is queued on the main thread;
                // the button stays in loading state and the choice dialog opens only after the
                // return results arrive.
                if (isDeparture && roundTripCheck.isChecked()) {
                    AppUtils.runOnMainThread(() -> searchReturnTrains());
                    return;
                }
                searchButton.setEnabled(true);
                showTripChoice();
                return;
            }
            // Reached only for an error other than 500 that comes with a non-null result.
            navigator.showError(error.getUserMessage(getContext()));
        }
        searchButton.setEnabled(true);
    }
    
    /**
     * The locked tickets stay in local storage during the 3DS check. The check uses the
     * copy already held in t.
     */
    private void confirmSavedTickets(NullSafePair<TrainTrip, ArrayList<LockedTicket>> t) {
        checkLockedTickets(t.second);
    }

    /**
     * The action behind the purchase-success message; it opens the ticket history screen.
     */
    private void openTicketsHistory() {
        if (getContext() == null) {
            return;
        }
        if (navigator != null) {
            navigator.navigateTo(ItemType.TICKETS_HISTORY, false);
        }
    }
    
    /**
     * Locked tickets are cleared from local storage only on success, so after a failure the
     * locked-trip prompt comes back at the next form reset.
     */
    private void onTicketsConfirmed(TicketsConfirmResponse response,
                                    RequestException error) {
        if (getContext() == null) {
            return;
        }
        
        navigator.showProgress(null);
        
        if (error != null) {
            navigator.showError(error.getUserMessage(getContext()));
        } else  if (response == null) {
            navigator.showErrorMessage(R.string.err_network);
        } else {
            navigator.showActionMessage(R.string.msg_tickets_purchased, this::openTicketsHistory);
            TrainTrip.clearLockedTickets(getContext());
        }
    }
    
    /**
     * Counts the tickets that are both valid against the locally locked trip and in the configured
     * active statuses, and shows that count on the navigation item.
     */
    private void onTicketsActiveLoaded(Paged<TrainTicket> paged,
                                       RequestException error) {
        if (getContext() == null) {
            return;
        }
        
        // Set before the result is checked, so an error or empty reply still counts as loaded.
        ticketsLoaded = true;
        if (error != null) {
            navigator.showError(error.getUserMessage(getContext()));
        } else if (paged == null || paged.content == null) {
            navigator.showErrorMessage(R.string.err_server_neutral);
        } else {
            NullSafePair<TrainTrip, ArrayList<LockedTicket>> t =
                    TrainTrip.loadLockedTrip(requireContext());
            List<Integer> ticketStatuses = AppSettings.getInstance().getActualTicketStatuses();
            int count = 0;
            for (TrainTicket ticket : paged.content) {
                if (ticket.isValidTicket(t) &&
                        ticket.isActiveTicket(ticketStatuses)) {
                    count++;
                }
            }
            navigator.setItemCount(ItemType.TICKETS_ACTIVE, count);
        }
        checkAllLoaded();
    }
    
    /**
     * Validation order: departure chosen, destination chosen, stations differ, then the return
     * date is not before departure; a return date equal to departure passes.
     */
    private void onSearchClick(View v) {
        if (departureStation.getItem() == null) {
            navigator.showErrorMessage(R.string.err_departure_not_selected);
        } else if (destinationStation.getItem() == null) {
            navigator.showErrorMessage(R.string.err_destination_not_selected);
        } else if (departureStation.getItem().equals(destinationStation.getItem())) {
            navigator.showErrorMessage(R.string.err_departure_equals_destination);
        } else if ((roundTripCheck.isChecked() && returnDate.getTime() < departureDate.getTime())) {
            navigator.showErrorMessage(R.string.err_back_date_lt_departure_date);
        } else {
            // Clearing the previous selection makes showTripChoice and onTrainSelected start again
            // from the outbound leg.
            trip = null;
            departureTrains = null;
            returnTrains = null;
            searchTrains(true);
        }
    }
    
    /**
     * The range runs from earliestDepartureTime to daysAhead−1 days later, adjusted by
     * atDayBoundary; with daysAhead 15 that is 14 days after the earliest time.
     */
    private void showDepartureDatePicker(View v) {
        Date earliestDeparture = earliestDepartureTime();
        Date latestDeparture = DateRanges.atDayBoundary((new Date(earliestDeparture.getTime() + ((daysAhead - 1) * 24 * 60 * 60 * 1000L))), true);
        CalendarDialogFragment date = CalendarDialogFragment.newInstance(departureDateField.getId(), getString(R.string.f_store_departure_date),
                earliestDeparture, latestDeparture,
                departureDate);
        date.show(getChildFragmentManager(), CalendarDialogFragment.class.getSimpleName());
    }
    
    private void showReturnDatePicker(View v) {
        // Return dates may not be earlier than the chosen departure, while the upper limit is
        // counted from now rather than from the purchase-delay time.
        Date earliestReturn = departureDate;
        Date now = new Date();
        Date latestDeparture = DateRanges.atDayBoundary((new Date(now.getTime() + ((daysAhead - 1) * 24 * 60 * 60 * 1000L))), true);
        CalendarDialogFragment date = CalendarDialogFragment.newInstance(returnDateField.getId(), getString(R.string.f_store_departure_date),
                earliestReturn, latestDeparture,
                returnDate);
        date.show(getChildFragmentManager(), CalendarDialogFragment.class.getSimpleName());
    }
    
    /**
     * Checking the box lifts returnDate to departureDate if it is earlier, shows it and makes the
     * field clickable; unchecking blanks the field and removes the listener but leaves returnDate
     * as it was.
     */
    private void onRoundTripChanged(CompoundButton v, boolean isChecked) {
        if (isChecked) {
            if (returnDate.getTime() < departureDate.getTime()) {
                returnDate = new Date(departureDate.getTime());
            }
            returnDateField.setText(formatDate(returnDate, getString(R.string.app_lang)));
            returnDateField.setOnClickListener(returnDateListener);
        } else {
            returnDateField.setText("");
            returnDateField.setOnClickListener(null);
        }
    }
    
    private void onCoachesLoaded(List<CoachRaw> result,
                                 RequestException error) {
        if (error != null) {
            AuditEvent.logException(error);
            AppUtils.logError(error);
            // The coach places stored before stay, and the form is released all the same.
            if (getContext() == null) {
                return;
            }
            coachesLoaded = true;
            checkAllLoaded();
        } else {
            if (result == null) {
                return;
            }
            
            // All stored coach places are replaced, and each place gets its coach's id before it
            // is saved so it can be found by coach.
            App.getBoxStore().boxFor(CoachPlaceRaw.class).removeAll();
            // Coaches whose places list is null are skipped.
            for (CoachRaw coach : (List<CoachRaw>) result) {
                List<CoachPlaceRaw> places = coach.places;
                if (places == null) {
                    continue;
                }
                for (CoachPlaceRaw p : places) {
                    p.coachId = coach.id;
                }
                App.getBoxStore().boxFor(CoachPlaceRaw.class).put(coach.places);
            }
            // The storage writes above happen before this check, so the data is kept even if the
            // fragment is detached.
            if (getContext() == null) {
                return;
            }
            coachesLoaded = true;
            checkAllLoaded();
        }
    }
    
    private void onSupportFieldsLoaded(List<SupportField> result,
                                       RequestException error) {
        if (error == null) {
            // Stored only on success; the flag below is set either way.
            SupportField.storeLoaded(result);
        }
        if (getContext() == null) {
            return;
        }
        supportFieldsLoaded = true;
        checkAllLoaded();
    }
    
    /**
     * Removes every stored passenger and then stores the page content; onPersonsLoaded runs this
     * inside runInTx so both steps commit together.
     */
    private static void storePersons(final Paged<TrainPerson> paged) {
        App.getBoxStore().boxFor(TrainPerson.class).removeAll();
        App.getBoxStore().boxFor(TrainPerson.class).put(paged.content);
    }
    
    private void onPersonsLoaded(final Paged<TrainPerson> paged,
                                 RequestException error) {
        if (getContext() == null) {
            return;
        }
        
        if (error != null) {
            // The passengers stored before stay, and the form is released all the same.
            navigator.showError(error.getUserMessage(getContext()));
            personsLoaded = true;
            checkAllLoaded();
        } else {
            // A null page on success leaves the stored passengers as they are.
            if (paged != null) {
                App.getBoxStore().runInTx(() -> {
                    storePersons(paged);
                });
            }
            if (getContext() == null) {
                return;
            }
            personsLoaded = true;
            checkAllLoaded();
        }
    }
    
    private void onConfigLoaded(TrainInstanceConfig result,
                                RequestException error) {
        if (getContext() == null) {
            return;
        }
        if (error != null || result == null) {
            // daysAhead keeps its previous value, and the form is released all the same.
            configLoaded = true;
            checkAllLoaded();
            return;
        }
        // trainsAvailable must parse as an integer, e.g. "30" gives 30; a non-numeric value is
        // logged and daysAhead stays unchanged.
        if (result.params != null) {
            if (result.params.trainsAvailable != null) {
                try {
                    daysAhead = Integer.parseInt(result.params.trainsAvailable);
                } catch (NumberFormatException ex) {
                    AuditEvent.logException(ex);
                }
            }
            configLoaded = true;
            checkAllLoaded();
        }
    }
    
    /**
     * Uses String.compareTo on the localized names, which orders by character code rather than by
     * locale collation rules.
     */
    private static int compareStations(String locale, Station s1, Station s2) {
        return s1.getLocalizedName(locale).compareTo(s2.getLocalizedName(locale));
    }
    
    private void onStationsLoaded(List<Station> result,
                                  RequestException error) {
        if (getContext() == null) {
            return;
        }
        
        // On an error or empty list, both station pickers end up disabled, and the stations flag
        // stays unset.
        if (error != null || result == null || result.size() == 0) {
            if (error != null) {
                navigator.showError(error.getUserMessage(getContext()));
            } else {
                navigator.showErrorMessage(R.string.err_server_neutral);
            }
            departureStation.setEnabled(true);
            departureStation.setEnabled(false);
            destinationStation.setEnabled(true);
            destinationStation.setEnabled(false);
        } else {
            String locale = getContext().getString(R.string.app_lang);
            // Both pickers get the same sorted list, and the map is rebuilt from it so that
            // findStation and saved searches match what is shown.
            result.sort((s1, s2) -> compareStations(locale, s1, s2));
            departureStation.setItems(result);
            destinationStation.setItems(result);
            stationsById.clear();
            for (Station station : result) {
                stationsById.put(station.id, station);
            }
    
            Station.storeTrainStations(result);
            stationsLoaded = true;
            checkAllLoaded();
        }
    }
    
    private void onParametersLoaded(List<ExternalParameter> result,
                                    RequestException error) {
        // Parameters are stored only on success, but the flag is set either way.
        if (error == null) {
            ExternalParameter.storeLoaded(result);
        }
        if (getContext() == null) {
            return;
        }
        parametersLoaded = true;
        checkAllLoaded();
    }
    
    /**
     * Opens the profile dialog with a blank person; saving it reports back through onPersonSaved.
     */
    private void showAddPassengerDialog() {
        if (getContext() == null) {
            return;
        }
        ProfileDialog dialog = ProfileDialog.newInstance(
                new TrainPerson(), true, null);
        dialog.show(getChildFragmentManager(), ProfileDialog.class.getSimpleName());
    }
    
    /**
     * On success the order number is kept for onPaymentConfirmed and the payment web dialog is
     * opened.
     */
    private void onCheck3dsResponse(Check3dsResponse response,
                                    RequestException error) {
        if (getContext() == null) {
            return;
        }
        
        if (error != null || response == null) {
            if (error != null) {
                navigator.showError(error.getUserMessage(getContext()));
            } else {
                navigator.showErrorMessage(R.string.err_server_neutral);
            }
            // Error paths end with the same null-progress call that other request endings use.
            navigator.showProgress(null);
        } else {
            orderNumber = response.ordernumber;
            // LanguageId goes in before getParamsUrlEncoded is called, so it is part of the
            // encoded parameters: "1" for Arabic, "2" for anything else.
            response.paymentParams.put("LanguageId", getString(R.string.app_lang).equals("ar") ? "1" : "2");
            PaymentWebDialog dialog = PaymentWebDialog.newInstance(response.url,
                    response.getParamsUrlEncoded(),
                    getString(R.string.d_webview_enr2_title),
                    AppUtils.getSuccessPath());
            dialog.show(getChildFragmentManager(),
                    PaymentWebDialog.class.getSimpleName());
        }
    }
    
    /**
     * All seven requests are sent at once without waiting for each other; replies may come in any
     * order, since each callback only sets its flag and calls checkAllLoaded.
     */
    private void loadReferenceData() {
        TransportApiClient.getInstance().getTrainConfig(configLoader);
        TransportApiClient.getInstance().getExternalParameters(parametersLoader);
        
        TransportApiClient.getInstance().getTrainPersons(personsLoader);
        
        TransportApiClient.getInstance().getSupportFields(supportFieldsLoader);
        
        TransportApiClient.getInstance().getStations(stationsLoader);
        TransportApiClient.getInstance().getCoaches(coachesLoader);
        TransportApiClient.getInstance().getTrainTickets(ticketsLoader);
    }
    
    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static TrainSearchFragment newInstance() {
        
        Bundle args = new Bundle();
        
        TrainSearchFragment fragment = new TrainSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The form is released only after all seven loader flags are true. A callback that returns
     * before setting its flag holds the form back for good. This happens with coaches on null,
     * config with missing params, and stations on error or an empty list.
     */
    private void checkAllLoaded() {
        if (configLoaded &&
                parametersLoaded &&
                personsLoaded &&
                supportFieldsLoaded &&
                stationsLoaded &&
                coachesLoaded &&
                ticketsLoaded) {
            if (getContext() == null) {
                return;
            }
            // With no stored passenger, the user is asked to create one first; otherwise the
            // search form is reset right away.
            if (App.getBoxStore().boxFor(TrainPerson.class).count() == 0) {
                String title = getString(R.string.dlg_create_passenger_header);
                String content = getString(R.string.dlg_create_passenger_text, getString(R.string.btn_continue));
                String positiveLabel = getString(R.string.btn_continue);
                AppUtils.showConfirmDialog(getActivity(), title, content,
                        positiveLabel, R.drawable.ic_user_circle_thin_black_24,
                        () -> showAddPassengerDialog());
            } else {
                resetSearchForm();
            }
        }
    }
    
    /**
     * Shows a progress message and sends the locked tickets for the 3DS check; the reply is
     * handled in onCheck3dsResponse.
     */
    private void checkLockedTickets(List<LockedTicket> lockedTickets) {
        TransportApiClient.ResultCallback<Check3dsResponse> callback =
                (response, error) -> onCheck3dsResponse(response, error);
        
        navigator.showProgress(getString(2131821521));
        Check3dsRequestENR request = new Check3dsRequestENR(lockedTickets);
        TransportApiClient.getInstance().checkEnr3ds(request, callback);
    }
    
    /**
     * Runs from a delayed post, so it checks that the context and station views still exist. Both
     * dates start at earliestDepartureTime, and the return field stays inactive until round trip
     * is checked.
     */
    private void setupForm() {
        if (getContext() == null) {
            return;
        }
        
        if (departureStation == null || destinationStation == null) {
            return;
        }
        
        departureDate = earliestDepartureTime();
        departureDateField.setText(formatDate(departureDate, getString(R.string.app_lang)));
        departureDateField.setReadonly(true);
        departureDateField.setOnClickListener(departureDateListener);
        
        
        returnDate = earliestDepartureTime();
        returnDateField.setReadonly(true);
        returnDateField.setOnClickListener(null);
        
        roundTripCheck.setOnCheckedChangeListener(roundTripListener);
        
        searchButton.setOnClickListener(searchClickListener);

        // The results of these calls arrive in the callbacks declared above
        this.loadReferenceData();
    }
    
    /**
     * Used by the saved-search adapter; it returns null for an id that is not in the current
     * station list.
     */
    @Override
    public Station findStation(String s) {
        return stationsById.get(s);
    }
    
    /**
     * The tickets are saved together with the current trip, so the review dialog and the later
     * purchase steps can load them again.
     */
    @Override
    public void onTicketsLocked(List<LockedTicket> tickets) {
        if (getContext() == null) {
            return;
        }
        // Store the tickets reserved locally
        TrainTrip.saveLockedTrip(getContext(), trip, tickets);
        
        // Show the review tickets dialog
        ReviewTicketsDialog dialog = ReviewTicketsDialog.newInstance(new ArrayList<>(tickets));
        dialog.show(getChildFragmentManager(), ReviewTicketsDialog.class.getCanonicalName());
    }
    
    /**
     * Always reports false.
     */
    @Override
    public boolean isReady() {
        return false;
    }
    
    /**
     * The field id tells which date was picked. A new departure later than returnDate pushes
     * returnDate up to match, e.g. departure moved to the 12th with return on the 10th gives a
     * return on the 12th. A picked return date is not checked against departure here;
     * onSearchClick does that.
     */
    @Override
    public void onDateSelected(int id, Date date) {
        if (id == departureDateField.getId()) {
            this.departureDate = DateRanges.atDayBoundary(date, true);
            if (this.departureDate.getTime() > this.returnDate.getTime()) {
                returnDate = new Date(departureDate.getTime());
                if (roundTripCheck.isChecked()) {
                    this.returnDateField.setText(formatDate(returnDate, getString(R.string.app_lang)));
                }
            }
            this.departureDateField.setText(formatDate(this.departureDate, getString(R.string.app_lang)));
        } else {
            this.returnDate = DateRanges.atDayBoundary(date, true);
            this.returnDateField.setText(formatDate(this.returnDate, getString(R.string.app_lang)));
        }
    }
    
    /**
     * A cancelled filter re-enables the search button; otherwise onTrainSelected takes over and
     * enables it.
     */
    @Override
    public void onFilterDismissed(boolean cancelled) {
        if (cancelled) {
            searchButton.setEnabled(true);
        }
    }
    
    /**
     * Moves to the next segment and reopens the passenger dialog for it, prefilled with a copy of
     * the passengers from the previous segment and capped for that segment.
     */
    @Override
    public void onSeatsConfirmed(List<TrainPerson> passengers) {
        trip.selectedIndex++;
        List<TrainPerson> passengers1 = TrainPerson.copyList(passengers);
        TripSegment segment = trip.getSegmentsCopy().get(trip.selectedIndex);
        DialogPassengers dialog = DialogPassengers.newInstance(new ArrayList<>(passengers1), segment, getMaxPassengersFor(segment));
        dialog.show(getChildFragmentManager(), DialogPassengers.class.getSimpleName());
    }
    
    @Override
    public TrainTrip getSeatingModel() {
        return trip;
    }
    
    /**
     * When the first passenger is stored (count becomes 1), that person also updates the user
     * profile.
     */
    @Override
    public void onPersonSaved(TrainPerson person, boolean isGroup) {
        App.getBoxStore().boxFor(TrainPerson.class).put(person);
        if (App.getBoxStore().boxFor(TrainPerson.class).count() == 1) {
            UserProfile.updateFromLinkedPerson(person);
            navigator.refreshUserProfile();
        }
        this.resetSearchForm();
    }
    
    /**
     * The first pick becomes trip and, on a round trip, opens the return choice; the second pick
     * is appended to trip. After that, passenger selection starts at segment 0 with an empty list.
     */
    @Override
    public void onTrainSelected(TrainTrip selectedTrain) {
        if (trip != null) {
            trip.appendTrip(selectedTrain);
        } else {
            trip = selectedTrain;
            // If Round Trip is not set, we're almost done; else, make return trip selections
            if (roundTripCheck.isChecked()) {
                showTripChoice();
                return;
            }
        }
        searchButton.setEnabled(true);
        
        // Set the selected segment index
        trip.selectedIndex = 0;
        
        // Call selection dialog for passengers
        DialogPassengers dialog = DialogPassengers.newInstance(new ArrayList<>(), trip.getSegmentsCopy().get(0), getMaxPassengersFor(trip.getSegmentsCopy().get(0)));
        dialog.show(getChildFragmentManager(), DialogPassengers.class.getSimpleName());
    }
    

    /**
     * The navigator may be the host activity or a parent fragment; any other host throws right
     * away.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            navigator = (MainView) context;
        } else if (getParentFragment() instanceof MainView){
            navigator = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + MainView.class.getSimpleName() + " implementation.");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }
    
    /**
     * Shows the config-loading banner and binds the views; the tag list is filled with two tags
     * and then hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentTrainStoreBinding binding = FragmentTrainStoreBinding.inflate(inflater);
        
        navigator.showProgress(getString(R.string.banner_loading_config));
        
        new NavigationHeader((ViewGroup) binding.getRootView().findViewById(R.id.header_inner),
                getString(R.string.drawer_menu_store), () -> navigator.goBack());
        
        departureStation = binding.departureStation;
        departureStation.setLabelGravity(Gravity.START);
        destinationStation = binding.destinationStation;
        destinationStation.setLabelGravity(Gravity.END);
        departureDateField = binding.departureDate;
        returnDateField = binding.returnDate;
        roundTripCheck = binding.returnCheckbox;
        searchButton = binding.searchButton;
    
        tagList = binding.tagsSearch;
        tagList.setSingleValue(false);
        tagList.setBgColorSelected(AppSettings.getInstance().getPrimaryDarkColor());
        tagList.setForeColorNormal(AppSettings.getInstance().getPrimaryDarkColor());
        tagList.setBgColorNormal(Color.TRANSPARENT);
        tagList.setTagPadding(1, 6);
        
        tagList.addUniqueTag(getString(R.string.train_tag_seated), false);
        tagList.addUniqueTag(getString(R.string.train_tag_unseated), false);
        
        tagList.setVisibility(View.GONE);
        
        listView = binding.storeList;
        listView.setDivider(null);
        listView.setEmptyView(binding.emptyLabel);
    
        return binding.getRootView();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        navigator = null;
    }
    
    /**
     * Only trip is saved; the dates, search results and loader flags are set up again by
     * setupForm.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("keyTrip", trip);
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            trip = savedInstanceState.getParcelable("keyTrip");
        }
        
        // Drop-down lists span the screen width minus the side margins
        if (getContext() != null) {
            // The 32dp taken off the full display width is the total of both side margins.
            int totalWidth = Resources.getSystem().getDisplayMetrics().widthPixels - AppUtils.dpToPx(getContext(), 32);
            departureStation.setDropDownWidth(totalWidth);
            destinationStation.setDropDownWidth(totalWidth);
        }
        // Run setup with a short delay
        AppUtils.postToMainDelayed(this::setupForm, 250L);
    }
    
    /**
     * Confirms the purchase with the orderNumber kept from the 3DS reply; the reply goes to
     * onTicketsConfirmed.
     */
    @Override
    public void onPaymentConfirmed() {
        TransportApiClient.ResultCallback<TicketsConfirmResponse> result =
                (response, error) -> onTicketsConfirmed(response, error);
        // Confirm selected tickets purchase
        TicketsConfirmRequest request = new TicketsConfirmRequest(orderNumber);
        TransportApiClient.getInstance().confirmTickets(request, result);
    }
    
    /**
     * The locked trip is read from storage again; if it is gone, the lock is reported as expired,
     * and otherwise the 3DS check is queued on the main thread.
     */
    @Override
    public void onPurchaseConfirmed() {
        if (getContext() == null) {
            return;
        }

        NullSafePair<TrainTrip, ArrayList<LockedTicket>> t =
                TrainTrip.loadLockedTrip(requireContext());
        if (t == null) {
            navigator.showErrorMessage(R.string.err_saved_lock_expired);
        } else {
            AppUtils.runOnMainThread(() -> confirmSavedTickets(t));
        }
    }
    
    /**
     * A cancelled payment clears the progress and shows a cancellation warning.
     */
    @Override
    public void onDismissed(boolean cancelled) {
        if (cancelled) {
            navigator.showProgress(null);
            navigator.showWarning(R.string.warning_purchase_canceled);
        }
    }
    
    @Override
    public void onError(final String errorTitle) {
        if (getContext() == null) {
            return;
        }
        if (navigator != null) {
            navigator.showMessage(errorTitle);
        }
    }

    /**
     * Fills the form from a saved search: stations that are no longer known leave the pickers as
     * they are, and dates in the past are raised to earliestDepartureTime. Changing the checkbox
     * state fires onRoundTripChanged, which may raise returnDate again and refresh the field.
     */
    @Override
    public void onSearchRequested(String departureStationId,
                                  String destinationStationId,
                                  Date departureDate,
                                  Date returnDate) {

        Station station = stationsById.get(departureStationId);
        if (station != null) {
            departureStation.setItem(station);
        }
        station = stationsById.get(destinationStationId);
        if (station != null) {
            destinationStation.setItem(station);
        }

        if (departureDate.getTime() > earliestDepartureTime().getTime()) {
            this.departureDate = departureDate;
        } else {
            this.departureDate = earliestDepartureTime();
        }
        this.departureDateField.setText(formatDate(this.departureDate, getString(R.string.app_lang)));

        if (returnDate != null) {
            if (returnDate.getTime() > earliestDepartureTime().getTime()) {
                this.returnDate = returnDate;
            } else {
                this.returnDate = earliestDepartureTime();
            }
            this.returnDateField.setText(formatDate(this.returnDate, getString(R.string.app_lang)));
            roundTripCheck.setChecked(true);
        } else {
            roundTripCheck.setChecked(false);
        }
    }
    
    /**
     * The seat map dialog is used only when the segment has only normal coaches and the user asked
     * to choose seats; otherwise seats are assigned by AutoSeatDialog.
     */
    @Override
    public void onPersonsSelected(List<TrainPerson> passengers,
                                  boolean selectSeats) {
        TripSegment segment = trip.getSegmentsCopy().get(trip.selectedIndex);
        DialogFragment dialog;
        Class<?> dialogClass;
        if (segment.hasOnlyNormalCoaches() && selectSeats) {
            dialog = SeatSelectDialog.newInstance(segment,
                    passengers,
                    false);
            dialogClass = SeatSelectDialog.class;
        } else {
            dialog = AutoSeatDialog.newInstance(segment, passengers);
            dialogClass = AutoSeatDialog.class;
        }
        dialog.show(getChildFragmentManager(), dialogClass.getSimpleName());
    }

}
