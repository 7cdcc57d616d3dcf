/*
 * Builds a drawable seat map for one coach from a ServicePoint. The constructor loads the coach's
 * raw place layout from the ObjectBox store and rebuilds the service point's places, taking
 * availability from availableSeats. It scales grid positions by 4, swaps axes so the layout is
 * taller than wide, and keeps seat places as TSeats sorted by number. create wraps the constructor
 * and rejects coaches with no seats. The available-seat methods depend on coachType, and
 * getFreeSeats also drops seats already held by other passengers in this coach.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.CoachPlaceRaw;
import com.garratro.billet.commonlib.data.dto.CoachPlaceRawEntityInfo;

import app.core.CurrencyUnit;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCoach implements Parcelable {

    /**
     * Service point cost converted to major currency units by CurrencyUnit.toMajor.
     */
    public final double price;
    public final String currency;
    public final List<TSeat> seats;
    public final int width;
    public final int height;

    public String servicePointId;
    public String servicePointName;
    public String coachClassId;
    public String coachClassName;

    /**
     * Only NORMAL coaches expose available or unavailable seats; the other types report none.
     */
    @Keep
    public enum CoachType{
        NORMAL,
        UNSEATED,
        EXT_RESERVE
    }

    public final String workOrderId;

    public final CoachType coachType;

    /**
     * Replaces servicePoint.places with places rebuilt from stored CoachPlaceRaw rows whose
     * coachId equals the service point id string. It requires servicePoint.availableSeats and each
     * row's params to be non-null.
     */
    private TCoach(final ServicePoint servicePoint, String language, final CurrencyUnit currencyUnit, CoachType coachType) {
        this.coachType = coachType;
        // String concatenation gives "null" when the id is null, so the query would then look for
        // coachId "null".
        servicePointId = "" + servicePoint.id;
        servicePointName = servicePoint.name;
        price = currencyUnit.toMajor(servicePoint.cost);
        currency = currencyUnit.getSymbol();
        if (servicePoint.coachClass != null) {
            coachClassId = servicePoint.coachClass.id;
            coachClassName = servicePoint.coachClass.getLocalizedName(language);
        } else {
            coachClassId = null;
            coachClassName = null;
        }

        workOrderId = servicePoint.workOrderId;
        seats = new ArrayList<>();

        List<CoachPlaceRaw> coachPlaceRaws = App.getBoxStore().boxFor(CoachPlaceRaw.class).query().equal(CoachPlaceRawEntityInfo.coachId, servicePointId, QueryBuilder.StringOrder.CASE_SENSITIVE).build().find();
        servicePoint.places = new ArrayList<>(coachPlaceRaws.size());
        for (CoachPlaceRaw coachPlaceRaw : coachPlaceRaws) {
            Place place = new Place();
            // A place is available only if its id is listed in availableSeats, and every place is
            // priced at the coach's cost.
            place.available = servicePoint.availableSeats.contains(coachPlaceRaw.id);
            place.cost = (double) servicePoint.cost;
            place.id = coachPlaceRaw.id;
            place.number = coachPlaceRaw.number;
            place.params = new ParamMap();
            place.params.kind = coachPlaceRaw.params.kind;
            if (coachPlaceRaw.topLeft != null) {
                TopLeft topLeft = new TopLeft();
                topLeft.x = coachPlaceRaw.topLeft.x;
                topLeft.y = coachPlaceRaw.topLeft.y;
                place.topLeft = topLeft;
            }
            servicePoint.places.add(place);
        }
        // Both maxima start at 0, so the size covers at least the origin; each coordinate is
        // truncated to int before comparing.
        int maxX = 0;
        int maxY = 0;

        for (Place place : servicePoint.places) {
            maxX = Math.max(maxX, place.topLeft.x.intValue());
            maxY = Math.max(maxY, place.topLeft.y.intValue());
        }
        // A coach wider than it is tall gets its x and y swapped
        final boolean rotate = maxX > maxY;
        if (rotate) {
            final int tmp = maxX;
            maxX = maxY;
            maxY = tmp;
        }
        // Largest position times the scale of 4, plus one seat size so the last seat fits. For
        // example, maxX 5 after the swap and a seat size of 128 px gives a width of 5*4+128 = 148.
        this.width = maxX * 4 + getSeatSize();
        this.height = maxY * 4 + getSeatSize();
        for (Place place : servicePoint.places) {
            if (rotate) {
                // x and y are swapped whole, so both keep their fractions.
                final Double x = place.topLeft.x;
                place.topLeft.x = place.topLeft.y;
                place.topLeft.y = x;
            }
            // Scaling happens after the swap, so positions use the same units as width and height.
            place.topLeft.x *= 4D;
            place.topLeft.y *= 4D;
            // Only places whose isSeat is true become TSeats, each sized as a getSeatSize square;
            // the cost check passes because cost was set above.
            if (place.isSeat()){
                if (place.cost != null) {
                    seats.add(new TSeat(place, getSeatSize(), getSeatSize(), currencyUnit, TSeat.Type.NORMAL));
                }

            }
        }
        // Orders seats by the numbers in their labels, so the seat list is sorted for every coach
        // built this way.
        Collections.sort(seats, (seat1, seat2) -> compareSeats(seat1, seat2));
    }

    /**
     * Throws NoSeatsException when no place became a seat, for example when the store holds no
     * layout for this coach id.
     */
    public static TCoach create(final ServicePoint servicePoint, String language, final CurrencyUnit currencyUnit, CoachType coachType) throws NoSeatsException {
        TCoach coach = new TCoach(servicePoint, language, currencyUnit, coachType);
        if(coach.seats.size()==0)
            throw new NoSeatsException("No seats in servicePoint " + "id: " + servicePoint.id);
        return coach;
    }

    // Compares by the digits of the seat numbers, falling back to plain text order
    private static int compareSeats(TSeat lhs, TSeat rhs) {
        // Both extracted digit strings must parse as ints; any failure, such as a label with no
        // digits, makes this pair compare as plain strings instead.
        try {
            return Integer.compare(Integer.parseInt(AppUtils.extractDigits(lhs.seatNumber)), Integer.parseInt(AppUtils.extractDigits(rhs.seatNumber)));
        } catch (Exception e) {
            return lhs.seatNumber.compareTo(rhs.seatNumber);
        }
    }

    public int getSeatSize() {
        // Converts 64 dp to pixels for the current display; the value is used for both sides of
        // each seat and as the padding in width and height.
        return AppUtils.dpToPx(App.getContext(), 64);
    }

    /**
     * Mirrors writeToParcel. coachType is stored by constant name, so valueOf throws if the name
     * read is not a CoachType constant.
     */
    protected TCoach(Parcel in) {
        servicePointId = in.readString();
        servicePointName = in.readString();
        price = in.readDouble();
        currency = in.readString();
        coachClassId = in.readString();
        coachClassName = in.readString();
        workOrderId = in.readString();
        seats = in.createTypedArrayList(TSeat.CREATOR);
        width = in.readInt();
        height = in.readInt();
        coachType = CoachType.valueOf(in.readString());
    }

    public static final Creator<TCoach> CREATOR = new Creator<TCoach>() {
        @Override
        public TCoach createFromParcel(Parcel in) {
            return new TCoach(in);
        }

        @Override
        public TCoach[] newArray(int size) {
            return new TCoach[size];
        }
    };

    /**
     * Returns an empty list for coaches that are not NORMAL; each call builds a new list, so
     * callers may change it.
     */
    public List<TSeat> getAvailableSeats() {
        List<TSeat> list = new ArrayList<>();
        if (coachType != CoachType.NORMAL) {
            return list;
        }
        for (TSeat seat : seats) {
            if (seat.available) {
                list.add(seat);
            }
        }
        return list;
    }

    public int countAvailableSeats(){
        return getAvailableSeats().size();
    }

    /**
     * For a NORMAL coach this is total seats minus available ones, for example 40 - 12 = 28; other
     * coach types give 0.
     */
    public int countUnavailableSeats() {
        if (coachType == CoachType.NORMAL) {
            return seats.size() - countAvailableSeats();
        }
        return 0;
    }

    public boolean isNormal(){
        return coachType == CoachType.NORMAL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(servicePointId);
        dest.writeString(servicePointName);
        dest.writeDouble(price);
        dest.writeString(currency);
        dest.writeString(coachClassId);
        dest.writeString(coachClassName);
        dest.writeString(workOrderId);
        dest.writeTypedList(seats);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(coachType.name());
    }

    /**
     * Built lazily on the first getStandingSeat call and then reused, so the city passed later is
     * ignored.
     */
    private TSeat standingSeat;
    /**
     * Uses the first seat's price, so seats must be non-empty, which create guarantees. That
     * major-unit price is scaled to minor units inside createStandingSeat.
     */
    public TSeat getStandingSeat(String city) {
        if (standingSeat == null) {
            standingSeat = TSeat.createStandingSeat(city, currency, seats.get(0).price);
        }
        return standingSeat;
    }

    /**
     * Starts from the available seats and removes those held by any listed person in this coach,
     * but keeps the selected person's own seat so it stays selectable. Neither TCoach nor TSeat
     * overrides equals, so coaches and seats match only when they are the same object.
     */
    public List<TSeat> getFreeSeats(List<TrainPerson> persons, TrainPerson selectedPerson) {
        List<TSeat> freeSeats = getAvailableSeats();
        List<TSeat> seatsToRemove = new ArrayList<>();
        for (TrainPerson person : persons) {
            if (equals(person.coach) && person.seat != null) {
                seatsToRemove.add(person.seat);
            }
        }
        if (equals(selectedPerson.coach) && selectedPerson.seat != null) {
            // List.remove drops only one occurrence, so the selected seat is kept only if no other
            // person in the list holds it too.
            seatsToRemove.remove(selectedPerson.seat);
        }
        freeSeats.removeAll(seatsToRemove);
        return freeSeats;
    }

    public static class NoSeatsException extends Exception {
        /**
         * The private constructor means only this class can throw the exception, through create.
         */
        private NoSeatsException(String message) {
            super(message);
        }
    }

}
