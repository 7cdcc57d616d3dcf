/*
 * Lets each passenger pick an exact coach and seat for one trip segment. onCreate pre-fills seats
 * from the free seats of normal coaches in order, and sends any overflow to a standing coach or to
 * the first coach. TrainSeatAdapter shows and edits the assignments, and a child SeatPickerDialog
 * can return new choices through onSeatsChosen. Confirm checks every passenger, swaps standing
 * seats for the coach's first seat and writes into the listener's seating model. It then locks
 * tickets if the selected segment is the last; otherwise it calls onSeatsConfirmed.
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
import app.train.adapter.TrainSeatAdapter;
import app.ui.SeatPickerDialog;
import app.ui.binding.DialogSeatsBinding;
import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dtotrain.LockTicketsRequest;
import com.garratro.billet.commonlib.data.dtotrain.LockedTicket;
import com.garratro.billet.commonlib.data.dtotrain.TCoach;
import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TrainTrip;
import com.garratro.billet.commonlib.data.dtotrain.TripSegment;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SeatSelectDialog extends AppCompatDialogFragment implements SeatPickerDialog.OnSeatsChosenListener {
    private SeatSelectListener listener;
    private List<TrainPerson> persons;
    private TripSegment coaches;
    /**
     * Only passed on to TrainSeatAdapter.
     */
    private boolean allowStanding;

    private MessageBar errorBar;
    private ListView seatList;
    private CommonButtonLightAccent cancelButton;
    private CommonButtonLight confirmButton;
    private CommonButtonLight pickerButton;
    /**
     * When true, populateSeats neither wires nor shows the picker button.
     */
    private boolean seatsFixed = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object listenerTarget = context;

        if (!(listenerTarget instanceof SeatSelectDialog.SeatSelectListener)) {
            if(getParentFragment() instanceof SeatSelectListener){
                listenerTarget = getParentFragment();
            } else {
                throw new RuntimeException(
                        getClass().getSimpleName() + " can be attached only to " + SeatSelectListener.class.getSimpleName() +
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
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);

        coaches = getArguments().getParcelable("argCoaches");
        persons = getArguments().getParcelableArrayList("argPersons");
        allowStanding = getArguments().getBoolean("argAllowStanding");
        // True when any coach is not counted by getNormalCoaches, for example 5 coaches against 4
        // normal ones.
        seatsFixed = coaches.coaches.size() != coaches.getNormalCoaches().size();

        // автоматическая расстановка мест
        List<TrainPerson> indices = new ArrayList<>(persons);
        TCoach coachForStanding = null;
        // The label lets the inner seat loop end both loops as soon as the last passenger is
        // seated.
        coaches:
        for (TCoach coach : coaches.coaches) {

            if (coach.coachType == TCoach.CoachType.NORMAL) {
                // посадка в вагонах с местами
                List<TSeat> availableSeats = coach.getAvailableSeats();
                // Seats are taken coach by coach in the order getAvailableSeats returns them. For
                // example, with 3 passengers, coach A with 2 free seats and coach B with 5, A
                // fills two and B's first free seat takes the third.
                for (TSeat seat : availableSeats) {
                    indices.get(0).coach = coach;
                    indices.get(0).seat = seat;
                    indices.remove(0);
                    if (indices.size() == 0) {
                        break coaches;
                    }
                }
            } else {
                // сохраняем ссылку на первый вагон без мест
                if (coachForStanding == null) {
                    coachForStanding = coach;
                }
            }
        }

        // Any overflow also turns the picker off, because seatsFixed becomes true.
        if (indices.size() > 0) {
            // не хватило мест, назначаем в вагон без мест
            seatsFixed = true;
            if (coachForStanding == null) {
                // нет вагонов без мест, назначаем в первый вагон
                for (TrainPerson person : indices) {
                    person.coach = coaches.coaches.get(0);
                    // With no standing coach, every coach is normal, so confirm will reject these
                    // passengers until each gets a real seat.
                    person.seat = TSeat.createEmptySeat("");
                }
            } else {
                // назначаем в найденный вагон
                for (TrainPerson person : indices) {
                    person.coach = coachForStanding;
                    // Overflow passengers in the standing coach all share its first seat entry.
                    person.seat = coachForStanding.seats.get(0);
                }
            }
        }

        AppUtils.logDebug("----- DialogSeats.ONCREATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogSeatsBinding view = DialogSeatsBinding.inflate(inflater);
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
        pickerButton = view.dSeatsBtnChoose;

        // Filling the list is delayed by 400 ms; populateSeats rechecks attachment because the
        // dialog may be gone by then.
        AppUtils.postToMainDelayed(this::populateSeats, 400);

        return view.getRoot();
    }

    private void populateSeats() {
        // validate view state
        if (getContext() == null) {
            return;
        }
        Collections.sort(persons, SeatSelectDialog::compareByName);
        seatList.setAdapter(new TrainSeatAdapter(getContext(), persons, coaches, allowStanding));
        if (!seatsFixed) {
            pickerButton.setOnClickListener(this::openPicker);
            pickerButton.setVisibility(View.VISIBLE);
        }
        cancelButton.setOnClickListener(cancelListener);
        confirmButton.setOnClickListener(confirmListener);
    }

    private void openPicker(View view) {
        // The picker gets its own list; its choices come back through onSeatsChosen and are
        // matched by id.
        SeatPickerDialog dialog = SeatPickerDialog.newInstance(new ArrayList<>(persons), coaches);
        dialog.show(getChildFragmentManager(), SeatPickerDialog.class.getSimpleName());
    }

    private void showError(String message) {
        // отображаем текст ошибки
        if (errorBar != null) {
            errorBar.setText(message);
        }
    }

    @Override
    public void onSeatsChosen(List<TrainPerson> result) {
        if (getContext() != null && seatList != null) {
            // обновить статусы занятости мест
            for (TrainPerson person : persons) {
                for (TrainPerson selPerson : result) {
                    if (selPerson.id.equals(person.id)) {
                        person.seat = selPerson.seat;
                        person.coach = selPerson.coach;
                    }
                }
            }
            seatList.setAdapter(new TrainSeatAdapter(getContext(), persons, coaches, allowStanding));
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Same outcome order as in AutoSeatDialog: detached returns early, then the API-unavailable
     * text, other errors, an empty or expiry-less result, and otherwise dismiss and hand the
     * tickets on.
     */
    private void onLockResult(long requestTime, List<LockedTicket> tickets, RequestException error) {
        Context context = getContext();

        if (context == null) {
            return;
        }
        confirmButton.setEnabled(true);

        if (tickets != null) {
            for (LockedTicket ticket : tickets) {
                ticket.initCreated(requestTime);
            }
        }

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
        // проверить назначения мест
        for (TrainPerson person : persons) {
            if (person.coach == null) {
                showError(getString(R.string.err_choose_coach, person.getNameFull()));
                return;
            } else if (person.coach.coachType == TCoach.CoachType.NORMAL && person.seat == null) {
                showError(getString(R.string.err_choose_seat, person.getNameFull()));
                return;
            } else if (person.coach.coachType == TCoach.CoachType.NORMAL && person.seat.type == TSeat.Type.EMPTY) {
                showError(getString(R.string.err_choose_seat, person.getNameFull()));
                return;
            }
        }
        // стоячие места заменяем первым местом вагона
        for (TrainPerson person : persons) {
            if (person.seat.type == TSeat.Type.STANDING) {
                person.seat = person.coach.seats.get(0);
                person.seat.booked = true;
            }
        }
        // The flag is false here and true in AutoSeatDialog.
        listener.getSeatingModel().assignPersons(persons, false);
        // Same last-segment test as AutoSeatDialog, counted through getSegmentsCopy; for example,
        // selectedIndex 0 with one segment locks now.
        if (listener.getSeatingModel().selectedIndex + 1 >= listener.getSeatingModel().getSegmentsCopy().size()) {
            Date currentDate = new Date();
            TransportApiClient.ResultCallback<List<LockedTicket>> lockResultCallback = (result, error) ->
                    onLockResult(currentDate.getTime(), result, error);
            confirmButton.showLoading();
            // Builds a manualSeats request, where AutoSeatDialog builds autoSeats.
            TransportApiClient.getInstance().lockTickets(LockTicketsRequest.manualSeats(listener.getSeatingModel().getSegmentsCopy()), lockResultCallback);
        } else {
            dismiss();
            listener.onSeatsConfirmed(persons);
        }
    };

    public static SeatSelectDialog newInstance(TripSegment coaches, List<TrainPerson> persons, boolean allowStanding) {
        Bundle args = new Bundle();
        args.putParcelable("argCoaches", coaches);
        args.putParcelableArrayList("argPersons", new ArrayList<>(persons));
        args.putBoolean("argAllowStanding", allowStanding);

        SeatSelectDialog dialog = new SeatSelectDialog();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Uses String.compareTo, so ordering is case-sensitive.
     */
    private static int compareByName(TrainPerson p1, TrainPerson p2) {
        return p1.getNameFull().compareTo(p2.getNameFull());
    }

    /**
     * Host contract for both seat dialogs: onSeatsConfirmed when a non-final segment is done,
     * onTicketsLocked after a successful lock, and getSeatingModel for the shared TrainTrip that
     * both dialogs write into.
     */
    public interface SeatSelectListener {
        void onSeatsConfirmed(List<TrainPerson> persons);
        void onTicketsLocked(List<LockedTicket> lockedPerson);
        TrainTrip getSeatingModel();
    }
}
