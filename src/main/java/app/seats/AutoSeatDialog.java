/*
 * Assigns passengers to coach classes instead of exact seats, then picks concrete coaches and
 * seats itself. onCreate reads the trip segment and passenger list from the arguments and builds
 * CoachGroups, which sorts coaches into buckets by class name and spreads passengers over buckets
 * that still have room. PersonSeatAdapter shows one row per grouped passenger with a class spinner
 * that moves the passenger between groups. On confirm, each passenger takes a coach and seat from
 * their group, and the result is written into the listener's seating model. Tickets are then
 * locked if the selected segment is the last one; otherwise the listener is told the segment is
 * done.
 */
package app.seats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.core.SecurePrefs;
import app.theme.ThemeColorUtils;
import app.ui.binding.DialogSelectClassBinding;
import app.util.AppUtils;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dtotrain.LockTicketsRequest;
import com.garratro.billet.commonlib.data.dtotrain.LockedTicket;
import com.garratro.billet.commonlib.data.dtotrain.TCoach;
import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TripSegment;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutoSeatDialog extends AppCompatDialogFragment {

    /**
     * Host resolved in onAttach and cleared in onDetach, so any callback that can arrive after
     * detach must check getContext before using it.
     */
    private SeatSelectDialog.SeatSelectListener listener;
    private List<TrainPerson> persons;
    /**
     * Despite the name, this is the whole TripSegment; its coaches list feeds CoachGroups and its
     * points fill the header.
     */
    private TripSegment coaches;
    /**
     * Built once in onCreate and shared with PersonSeatAdapter, which changes group membership as
     * the user picks classes; the confirm handler reads that changed state.
     */
    private CoachGroups groups;

    private MessageBar errorBar;
    private ListView seatList;
    private CommonButtonLightAccent cancelButton;
    private CommonButtonLight confirmButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object listenerTarget = context;

        if (!(listenerTarget instanceof SeatSelectDialog.SeatSelectListener)) {
            if(getParentFragment() instanceof SeatSelectDialog.SeatSelectListener){
                listenerTarget = getParentFragment();
            } else {
                throw new RuntimeException(
                        getClass().getSimpleName() + " can be attached only to " + SeatSelectDialog.SeatSelectListener.class.getSimpleName() +
                                " implementation."
                );
            }
        }

        listener = (SeatSelectDialog.SeatSelectListener)listenerTarget;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);

        // The arguments come from newInstance; a dialog created any other way has no arguments and
        // fails here.
        coaches = getArguments().getParcelable("argCoaches");
        persons = getArguments().getParcelableArrayList("argPersons");
        // Grouping runs before the view exists, so the adapter later finds passengers already
        // spread across classes.
        groups = new CoachGroups(coaches, persons);

        AppUtils.logDebug("----- " + AutoSeatDialog.class.getSimpleName() + ".ONCREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogSelectClassBinding view = DialogSelectClassBinding.inflate(inflater);
        view.dSeatsStations.setBackgroundColor(SecurePrefs.isDarkTheme(inflater.getContext()) ?
                ThemeColorUtils.resolveAttrColor(inflater.getContext(), R.attr.colorBackgroundDialog, AppSettings.getInstance().getPrimaryDarkColor()): AppSettings.getInstance().getPrimaryDarkColor()
        );
        view.dSeatsDeparture.setText(coaches.fromPoint.getLocalizedName());
        view.dSeatsDeparture.setLabel(coaches.getDepartureLabel());
        view.dSeatsDestination.setText(coaches.toPoint.getLocalizedName());
        view.dSeatsDestination.setLabel(coaches.getArrivalLabel());
        errorBar = view.commonMsgError;
        seatList = view.dSeatsList;
        cancelButton = view.dSeatsBtnCancel;
        confirmButton = view.dSeatsBtnContinue;

        // Filling the list is delayed by 400 ms, and the buttons have no click listeners until
        // then; populateSeats rechecks attachment because the dialog may be gone by the time it
        // runs.
        view.getRoot().postDelayed(this::populateSeats, 400);

        return view.getRoot();
    }

    private void populateSeats() {
        // validate view state
        if (getContext() == null) {
            return;
        }

        // Sorting sets the order in which the confirm handler checks and hands on passengers; the
        // adapter rows come from groups.allPersons, whose order follows a HashSet.
        Collections.sort(persons, AutoSeatDialog::compareByName);
        seatList.setAdapter(new PersonSeatAdapter(getContext(), groups));
        cancelButton.setOnClickListener(cancelListener);
        confirmButton.setOnClickListener(confirmListener);
    }

    private void showError(String message) {
        // отображаем текст ошибки
        if (errorBar != null) {
            errorBar.setText(message);
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Returns early if the dialog was detached. Otherwise it re-enables confirm, stamps each
     * returned ticket and picks one outcome: a fixed message for the unavailable-API text, the
     * exception's own user message for other errors, a neutral server error when the list is empty
     * or the first ticket has no expiry, and otherwise dismiss and hand the tickets on.
     */
    private void onLockResult(long requestTime, List<LockedTicket> tickets, RequestException error) {
        Context context = getContext();

        if (context == null) {
            return;
        }
        confirmButton.setEnabled(true);

        if (tickets != null) {
            for (LockedTicket ticket : tickets) {
                // Each ticket gets the time captured when confirm was pressed, not the time the
                // reply arrived.
                ticket.initCreated(requestTime);
            }
        }

        // Exact match on the message text; any other wording falls through to the generic
        // user-message branch.
        if (error != null && "TransIT API unavailable!".equals(error.message)) {
            showError(getString(R.string.err_trans_it_api_error));
        } else if (error != null) {
            showError(error.getUserMessage(context));
        } else if (tickets == null || tickets.size() == 0 || tickets.get(0).getExpireDate() == null) {
            showError(getString(R.string.err_server_neutral));
        } else {
            dismiss();
            // все ок, можно покупать билет
            listener.onTicketsLocked(tickets);
        }
    }

    private final View.OnClickListener cancelListener = this::onCancelClicked;

    private final View.OnClickListener confirmListener = view -> {
        for (TrainPerson person : persons) {
            // A passenger is in no group when CoachGroups ran out of capacity in its constructor;
            // the first such passenger in name order is reported.
            if (groups.groupOf(person) == null) {
                showError(getString(R.string.err_choose_coach, person.getNameFull()));
                return;
            }
        }
        for (CoachGroup group : groups.groupsByType.values()) {
            // Every passenger in a whole-coach group shares the single option stored by addCoach:
            // the first coach of that class and its first seat entry.
            if (group.wholeCoach) {
                for (TrainPerson person : group.persons) {
                    person.seat = group.seatOptions.iterator().next().second;
                    person.coach = group.seatOptions.iterator().next().first;
                }
            } else {
                // Options are copied out of a HashSet, so which passenger gets which seat follows
                // hash order. Index i stays in range because a group only accepts passengers while
                // its options outnumber them; for example, 3 options and 2 passengers use options
                // 0 and 1 and leave one unused.
                List<NullSafePair<TCoach, TSeat>> options = new ArrayList<>(group.seatOptions);
                List<TrainPerson> selected = new ArrayList<>(group.persons);
                for (int i = 0; i < selected.size(); i++) {
                    selected.get(i).coach = options.get(i).first;
                    selected.get(i).seat = options.get(i).second;
                }
            }
        }

        // Passes the name-sorted list with the flag true; SeatSelectDialog passes false for its
        // flow.
        listener.getSeatingModel().assignPersons(persons, true);
        // When the selected segment is the last (for example index 1 of 2 segments, since 1 + 1 >=
        // 2), tickets for all segments are locked now; otherwise the listener moves on to the next
        // segment.
        if (listener.getSeatingModel().selectedIndex + 1 >= listener.getSeatingModel().segments.size()) {
            Date currentDate = new Date();
            TransportApiClient.ResultCallback<List<LockedTicket>> lockResultCallback = (result, error) ->
                    onLockResult(currentDate.getTime(), result, error);
            // Confirm stays in its loading state until onLockResult re-enables it.
            confirmButton.showLoading();
            TransportApiClient.getInstance().lockTickets(LockTicketsRequest.autoSeats(listener.getSeatingModel().getSegmentsCopy()), lockResultCallback);
        } else {
            dismiss();
            listener.onSeatsConfirmed(persons);
        }
    };

    /**
     * Puts persons into an ArrayList because the arguments store an ArrayList of parcelables under
     * argPersons, the key onCreate reads back.
     */
    public static AutoSeatDialog newInstance(TripSegment coaches, List<TrainPerson> persons) {
        Bundle args = new Bundle();
        args.putParcelable("argCoaches", coaches);
        args.putParcelableArrayList("argPersons", new ArrayList<>(persons));

        AutoSeatDialog dialog = new AutoSeatDialog();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Uses String.compareTo, so ordering is case-sensitive and ignores locale.
     */
    private static int compareByName(TrainPerson p1, TrainPerson p2) {
        return p1.getNameFull().compareTo(p2.getNameFull());
    }

    /**
     * Sorts coaches into buckets by coachClassName and records each passenger's bucket; the
     * constructor and the adapter's class change keep each passenger in at most one group.
     */
    static class CoachGroups {
        final Map<String, CoachGroup> groupsByType = new HashMap<>();

        CoachGroups(TripSegment trip, List<TrainPerson> persons) {
            // создаем группы вагонов одного типа
            for (TCoach coach : trip.coaches) {
                // Coaches with the same class name join the first group made for that name, so the
                // group's price, currency and whole-coach flag come from that first coach.
                CoachGroup group = groupsByType.get(coach.coachClassName);
                if (group == null) {
                    group = new CoachGroup(coach);
                    groupsByType.put(coach.coachClassName, group);
                }
                group.addCoach(coach);
            }
            // Passengers are handed out in list order to groups in HashMap order, filling each
            // group until its options run out; a whole-coach group has no limit and absorbs
            // everyone left. For example, with groups of 2 and 5 seats and 4 passengers, if the
            // 2-seat group comes first it takes two and the other takes two. Anyone left when all
            // capacity is used stays in no group.
            List<TrainPerson> personLeft = new ArrayList<>(persons);
            for (CoachGroup group : groupsByType.values()) {
                while (group.hasCapacity() && personLeft.size() > 0) {
                    group.addPerson(personLeft.get(0));
                    personLeft.remove(0);
                }
            }
        }

        /**
         * Classes that can still take one more passenger; the adapter limits spinner choices to
         * these plus the passenger's current class.
         */
        List<String> availableTypes() {
            List<String> types = new ArrayList<>();

            for (CoachGroup group : groupsByType.values()) {
                if (group.hasCapacity()) {
                    types.add(group.type);
                }
            }

            return types;
        }

        /**
         * Union of all group members, so a passenger in no group gets no row in the list; the
         * HashSet leaves the result unordered.
         */
        List<TrainPerson> allPersons() {
            Set<TrainPerson> persons = new HashSet<>();
            for (CoachGroup group : groupsByType.values()) {
                persons.addAll(group.persons);
            }
            return new ArrayList<>(persons);
        }

        /**
         * Linear search over all groups; returns null when the passenger belongs to none.
         */
        CoachGroup groupOf(TrainPerson person) {
            for (CoachGroup group : groupsByType.values()) {
                if (group.persons.contains(person)) {
                    return group;
                }
            }
            return null;
        }
    }

    static class CoachGroup {
        final String type;
        /**
         * True when the first coach is not normal; such a group holds one shared option and never
         * runs out of capacity.
         */
        final boolean wholeCoach;
        final double price;
        final String currency;
        final Set<TrainPerson> persons;
        /**
         * Coach-and-seat pairs; being a Set, it keeps no order, so the assignment order on confirm
         * is not fixed.
         */
        final Set<NullSafePair<TCoach, TSeat>> seatOptions;

        CoachGroup(TCoach first) {
            this.type = first.coachClassName;
            this.wholeCoach = !first.isNormal();
            this.price = first.price;
            this.currency = first.currency;
            this.persons = new HashSet<>();
            this.seatOptions = new HashSet<>();
        }

        void addCoach(TCoach coach) {
            // Only the first coach of a whole-coach group adds an option, namely its first seat
            // entry; later coaches of that class add nothing.
            if (wholeCoach && seatOptions.size() == 0) {
                seatOptions.add(NullSafePair.of(coach, coach.seats.get(0)));
            } else if (!wholeCoach) {
                // In a normal group, every available seat of every coach of that class becomes an
                // option.
                for (TSeat seat: coach.getAvailableSeats()) {
                    seatOptions.add(NullSafePair.of(coach, seat));
                }
            }
        }

        void addPerson(TrainPerson person) {
            persons.add(person);
        }

        boolean hasCapacity() {
            // For example, 4 options and 3 persons give true, while 4 and 4 give false.
            return wholeCoach || seatOptions.size() > persons.size();
        }

        void removePerson(TrainPerson person) {
            persons.remove(person);
        }
    }
}
