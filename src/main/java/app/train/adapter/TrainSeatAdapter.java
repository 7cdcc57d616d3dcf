/*
 * Shows one row per passenger in which a coach and then a seat of the trip segment are picked,
 * along with the chosen seat's price and a note about the coach or seat kind. Each row's holder
 * writes the picks straight into the TrainPerson's coach and seat fields. Choosing a coach reloads
 * the seat list, and choosing a seat refreshes the price and note. Seat labels in the spinner are
 * computed across all passengers, so a seat held by another passenger shows that passenger's name.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;

import com.garratro.billet.clientv2.control.SpinnerTCoach;
import com.garratro.billet.clientv2.control.SpinnerTSeat;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.data.dtotrain.TCoach;
import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TripSegment;

import enr.transit.maf.R;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for passenger seats selection list.
 */
public final class TrainSeatAdapter extends ArrayAdapter<TrainPerson> {

    /**
     * Supplies the coach list for every row and the tariff used to format prices.
     */
    private final TripSegment seatingPlan;
    /**
     * The same list given to ArrayAdapter; computeLabel scans it to find which passenger holds a
     * seat.
     */
    private final List<TrainPerson> passengers;
    private final boolean allowStanding;

    /**
     * Construction.
     *
     * @param ct           Context.
     * @param passengers   Passengers.
     * @param seatingPlans Seating plan of the segment.
     * @param allowStanding Standing option.
     */
    public TrainSeatAdapter(final Context ct, final List<TrainPerson> passengers,
                            final TripSegment seatingPlans,
                            final boolean allowStanding) {
        // The item_seat_name id is passed to ArrayAdapter, but rows are built by the getView
        // override below.
        super(ct, R.layout.item_seat, R.id.item_seat_name, passengers);
        this.seatingPlan = seatingPlans;
        this.passengers = passengers;
        this.allowStanding = allowStanding;
    }

    private TripSegment getSeatingPlan() {
        return this.seatingPlan;
    }

    /**
     * Seat row view holder.
     */
    class SeatViewHolder implements SpinnerTSeat.SeatLabelProvider {

        private final SpinnerTCoach coachSpinner;
        private final SpinnerTSeat seatSpinner;

        private final TextView nameView;
        private final TextView priceView;
        private final TextView messageView;

        private TrainPerson person;

        private final LabeledSpinner.OnSelectListener<TSeat> seatListener = this::onSeatChanged;
        private final LabeledSpinner.OnSelectListener<TCoach> coachListener = this::onCoachChanged;

        /**
         * Construction.
         *
         * @param view Root view.
         */
        public SeatViewHolder(final @NonNull View view) {
            this.priceView = view.findViewById(R.id.item_seat_price);
            this.nameView = view.findViewById(R.id.item_seat_name);
            this.messageView = view.findViewById(R.id.item_seat_message);

            this.coachSpinner = view.findViewById(R.id.item_seat_coach);
            this.seatSpinner = view.findViewById(R.id.item_seat_seat);

            // Every row offers the same coach list from the seating plan.
            coachSpinner.setItems(seatingPlan.coaches);
            coachSpinner.setOnSelectListener(coachListener);
            seatSpinner.setOnSelectListener(seatListener);
        }

        private void onSeatChanged(final TSeat item) {
            person.seat = item;
            refreshSeatInfo();
        }

        /**
         * A null pick is ignored, so the passenger keeps the previous coach and seat list.
         */
        private void onCoachChanged(final TCoach item) {
            if (item != null) {
                person.coach = item;
                loadSeats();
            }
        }

        /**
         * The price uses the fraction digits and symbol of the tariff's currency. The note is
         * chosen by coach type first, for external-reserve or unseated coaches. Only in other
         * coaches does the seat type decide, and there only a standing seat gets a warning.
         */
        private void showSeatInfo(final TCoach coach, final TSeat item) {
            if (coach != null && item != null) {
                CurrencyUnit unit = CurrencyUnit.of(getSeatingPlan().getTariff());
                priceView.setText(
                        LocaleFormats.formatDecimalWithUnit(item.price, unit.getFractionDigits(), unit.getSymbol())
                );

                TCoach.CoachType type = coach.coachType;
                if (type == TCoach.CoachType.EXT_RESERVE) {
                    messageView.setText(getContext().getString(R.string.seat_external_reserve));
                } else if (type == TCoach.CoachType.UNSEATED) {
                    messageView.setText(getContext().getString(R.string.seat_unseated));
                } else {
                    if (item.type == TSeat.Type.STANDING) {
                        messageView.setText(getContext().getString(R.string.seat_standing_warning));
                    } else if (item.type == TSeat.Type.EMPTY) {
                        messageView.setText("");
                    } else {
                        messageView.setText("");
                    }
                }
            } else {
                priceView.setText(null);
                messageView.setText(null);
            }
        }

        /**
         * For a NORMAL coach, the list is the available seats, plus a standing seat when allowed,
         * with an empty placeholder inserted at index 0 and selected, so the passenger starts with
         * no seat and no price shown. For any other coach, the coach's first seat is the only
         * choice and is assigned at once. The spinner is then made invisible, which still keeps
         * its space in the layout.
         */
        private void loadSeats() {
            final TCoach coach = person.coach;
            if (coach.coachType == TCoach.CoachType.NORMAL) {
                List<TSeat> seats = coach.getAvailableSeats();
                if (TrainSeatAdapter.this.allowStanding) {
                    seats.add(coach.getStandingSeat(getContext().getString(R.string.seat_standing_number)));
                }
                final TSeat empty = TSeat.createEmptySeat("");
                seats.add(0, empty);
                seatSpinner.setItems(seats);
                seatSpinner.selectItem(empty);

                person.seat = empty;
                refreshSeatInfo();
                AppUtils.animateVisibility(seatSpinner, View.VISIBLE);

            } else {
                TSeat standing = coach.seats.get(0);
                seatSpinner.setItems(Collections.singletonList(standing));
                seatSpinner.selectItem(standing);

                person.seat = standing;
                refreshSeatInfo();
                AppUtils.animateVisibility(seatSpinner, View.INVISIBLE);
            }
        }

        /**
         * The empty placeholder clears the price and note instead of showing a price.
         */
        private void refreshSeatInfo() {
            if (person.seat.type == TSeat.Type.EMPTY) {
                showSeatInfo(null, null);
            } else {
                showSeatInfo(person.coach, person.seat);
            }
        }

        /**
         * @param person Person.
         */
        public void bind(final TrainPerson person) {
            this.person = person;
            nameView.setText(person.getNameFull());

            // Saved before loadSeats, which always overwrites person.seat with the placeholder or
            // with the coach's single seat.
            TSeat savedSeat = person.seat;
            coachSpinner.selectItem(person.coach);
            loadSeats();

            // Restores the saved pick only in a NORMAL coach and only when it was a real seat;
            // otherwise the reset done by loadSeats stands.
            if (person.coach.coachType == TCoach.CoachType.NORMAL && savedSeat.type != TSeat.Type.EMPTY) {
                person.seat = savedSeat;
                seatSpinner.selectItem(savedSeat);
                showSeatInfo(person.coach, person.seat);
            }

            // Tagging the label provider with this passenger's id lets computeLabel tell this
            // row's passenger from the others.
            seatSpinner.setLabelProvider(this, person.id);
        }

        @Override
        public NullSafePair<String, Boolean> computeLabel(final TSeat seat, final String tag) {
            NullSafePair<String, Boolean> empty = NullSafePair.of("", true);
            if (seat.type != TSeat.Type.NORMAL) {
                return empty;
            }

            for (TrainPerson person : passengers) {
                if (seat.equals(person.seat)) {
                    return NullSafePair.of(person.getNameFull(), person.id.equals(tag));
                }
            }

            return empty;
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View target = convertView;
        SeatViewHolder holder;

        if (convertView == null) {
            target = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_seat, parent, false);
            holder = new SeatViewHolder(target);
        } else {
            holder = (SeatViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));

        target.setTag(holder);
        return target;
    }

}
