/*
 * Builds one leg of a trip from a search step. It converts the step's service points into coaches,
 * sorts them by coach number, parses departure and arrival times, and carries station labels,
 * train ids and seat counts. TrainTrip creates segments through create, orders them by
 * sequenceNumber and fills tickets through assignPersons. Query methods report prices, class names
 * and how many coaches are normal. The Parcelable methods copy every field, including tickets.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.ExternalParameter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.CurrencyUnit;

public class TripSegment implements Parcelable {

    public final Date                   departureDate;
    public final String                 departureDateText;
    public final Date                   arrivalDate;
    public final String                 arrivalDateText;
    /**
     * Not final: TrainTrip sorts segments by it and appendTrip renumbers it.
     */
    public       int                    sequenceNumber;
    public final List<TCoach>           coaches;
    public final String                 tariff;
    public final StationLabel           fromPoint;
    public final StationLabel           toPoint;
    public final String                 trainName;
    public final String                 trainId;

    public final String                 workOrderId;
    public final List<String>           stepStations;
    /**
     * Taken from the step as is, not counted from the coaches; getMinAvailableSeats reads it.
     */
    public final int                    availableSeats;
    /**
     * in operation filling
     */
    public List<SeatAssignment> tickets    = null;

    /**
     * Adds one check to the constructor: a segment with no coaches left after filtering is
     * rejected with StepException.
     */
    public static TripSegment create(Step step, String locale, CurrencyUnit currencyUnit, boolean allowUnSeatedCoaches)
            throws StepException {
        TripSegment result = new TripSegment(step, locale, currencyUnit, allowUnSeatedCoaches);
        if (result.coaches.size() == 0) {
            throw new StepException("No coaches in step train id:" + step.train.id, null);
        } else {
            return result;
        }
    }

    private TripSegment(Step step, String locale, CurrencyUnit currencyUnit, boolean allowUnSeatedCoaches) throws StepException {
        coaches = new ArrayList<>();
        TCoach coach;
        for (ServicePoint servicePoint : step.train.servicePoints) {
            // An extReserve step makes every coach EXT_RESERVE; otherwise a seated service point
            // gives NORMAL and any other gives UNSEATED.
            TCoach.CoachType type = step.extReserve ? TCoach.CoachType.EXT_RESERVE : (servicePoint.isSeated() ? TCoach.CoachType.NORMAL : TCoach.CoachType.UNSEATED);
            if (type == TCoach.CoachType.UNSEATED && !allowUnSeatedCoaches) {
                continue;
            }
            // A service point whose coach throws NoSeatsException is logged and skipped rather
            // than failing the segment.
            try {
                coach = TCoach.create(servicePoint, locale, currencyUnit, type);
            } catch (TCoach.NoSeatsException e) {
                AuditEvent.log("log", e.getMessage());
                continue;
            }
            // Unseated coaches are kept even with no free seats; normal and extra-reserve coaches
            // need at least one free seat.
            if (coach.countAvailableSeats() > 0 || coach.coachType == TCoach.CoachType.UNSEATED) {
                coaches.add(coach);
            }
        }
        Collections.sort(coaches, (coach1, t1) -> compareCoachNumbers(coach1, t1));

        this.sequenceNumber = step.sequenceNumber.intValue();
        // Date parse failures throw StepException, which TrainTrip turns into a dropped trip.
        try {
            departureDate = LocaleFormats.parseIso8601(step.fromDate);
        } catch (ParseException e) {
            throw new StepException("Error parsing fromDate in train id: " + step.train.id, e);
        }
        this.departureDateText = step.fromDate;
        try {
            arrivalDate = LocaleFormats.parseIso8601(step.finishDate);
        } catch (ParseException e) {
            throw new StepException("Error parsing finishDate in train id: " + step.train.id, e);
        }
        this.arrivalDateText = step.finishDate;
        // Holds only the currency symbol, not a price.
        this.tariff = currencyUnit.getSymbol();
        this.fromPoint = new StationLabel(locale, step.from);
        this.toPoint = new StationLabel(locale, step.to);
        this.trainName = step.train.name;
        this.trainId = step.train.id;

        this.workOrderId = step.workOrderId;
        stepStations = step.getStepStations();
        availableSeats = step.availableSeats;

    }

    // Compares coaches by the digits of their numbers, falling back to plain text order
    private static int compareCoachNumbers(TCoach coach1, TCoach coach2) {
        // If digit extraction or parsing throws, the names are compared as text, where "10" sorts
        // before "9".
        try {
            return Integer.compare(Integer.parseInt(AppUtils.extractDigits(coach1.servicePointName)), Integer.parseInt(AppUtils.extractDigits(coach2.servicePointName)));
        } catch (Exception e) {
            return coach1.servicePointName.compareTo(coach2.servicePointName);
        }
    }

    /**
     * Reads in writeToParcel's order. A time of 0 restores a null date, and null tickets come back
     * as null because writeTypedList records them as absent.
     */
    protected TripSegment(Parcel in) {
        long departureDateLong = in.readLong();
        this.departureDate = departureDateLong == 0 ? null : new Date(departureDateLong);
        this.departureDateText = in.readString();
        long arrivalDateLong = in.readLong();
        this.arrivalDate = arrivalDateLong == 0 ? null : new Date(arrivalDateLong);
        this.arrivalDateText = in.readString();
        this.sequenceNumber = in.readInt();
        this.coaches = in.createTypedArrayList(TCoach.CREATOR);
        this.tariff = in.readString();
        this.fromPoint = in.readParcelable(StationLabel.class.getClassLoader());
        this.toPoint = in.readParcelable(StationLabel.class.getClassLoader());
        this.trainName = in.readString();
        this.trainId = in.readString();

        this.workOrderId = in.readString();
        stepStations = new ArrayList<>();
        in.readStringList(stepStations);
        tickets = in.createTypedArrayList(SeatAssignment.CREATOR);
        availableSeats = in.readInt();

    }

    public String getTariff() {
        return tariff;
    }

    public String getArrivalLabel() {
        return LocaleFormats.formatDateInZoneWithFallback(arrivalDate, Station.getStationZone(toPoint.getStationId()), arrivalDateText);
    }

    public List<TCoach> getNormalCoaches() {
        List<TCoach> result = new ArrayList<>();
        for (TCoach coach : coaches) {
            if (coach.coachType == TCoach.CoachType.NORMAL) {
                result.add(coach);
            }
        }
        return result;
    }

    public String getDepartureLabel() {
        return LocaleFormats.formatDateInZoneWithFallback(departureDate, Station.getStationZone(fromPoint.getStationId()), departureDateText);
    }

    /**
     * Keyed by class name, so when several coaches share a class, the price of the last one in
     * sorted order remains.
     */
    public Map<String, Double> coachPrices() {
        Map<String, Double> result = new HashMap<>();
        for (TCoach coach : coaches) {
            result.put(coach.coachClassName, coach.price);
        }
        return result;
    }

    /**
     * Skips null or empty class names; duplicate names collapse into one entry.
     */
    public Set<String> coachNames() {
        Set<String> result = new HashSet<>();
        for (TCoach coach : coaches) {
            if (!TextUtils.isEmpty(coach.coachClassName)) {
                result.add(coach.coachClassName);
            }
        }
        return result;
    }

    /**
     * Checks if all coaches are of TCoach.CoachType.NORMAL
     *
     * @return true if all coaches are of type TCoach.CoachType.NORMAL
     */
    public boolean isAllNormal() {
        // An empty coach list passes and returns true.
        for (TCoach coach : coaches) {
            if (coach.coachType != TCoach.CoachType.NORMAL) {
                return false;
            }
        }
        return true;
    }

    /**
     * The flag is true when any coach is not normal, and the count sums free seats of normal
     * coaches only. Example: normal coaches with 3 and 2 free seats plus one unseated coach give
     * (true, 5).
     */
    public NullSafePair<Boolean, Integer> getAvailability() {
        boolean unavailable = false;
        int count = 0;
        for (TCoach coach : coaches) {
            if (!coach.isNormal()){
                unavailable  = true;
            } else {
                count += coach.countAvailableSeats();
            }
        }

        return NullSafePair.of(unavailable, count);
    }

    /**
     * Also false when the external parameter isOnlyAutoSeats is set, even if every coach is
     * normal.
     */
    public boolean hasOnlyNormalCoaches() {
        return coaches.size() == getNormalCoaches().size() && !ExternalParameter.isOnlyAutoSeats();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.departureDate != null ? this.departureDate.getTime() : 0);
        dest.writeString(this.departureDateText);
        dest.writeLong(this.arrivalDate != null ? this.arrivalDate.getTime() : 0);
        dest.writeString(this.arrivalDateText);
        dest.writeInt(this.sequenceNumber);
        dest.writeTypedList(this.coaches);
        dest.writeString(this.tariff);
        dest.writeParcelable(this.fromPoint, flags);
        dest.writeParcelable(this.toPoint, flags);
        dest.writeString(this.trainName);
        dest.writeString(this.trainId);
        dest.writeString(this.workOrderId);
        dest.writeStringList(stepStations);
        dest.writeTypedList(tickets);
        dest.writeInt(availableSeats);
    }

    public static final Creator<TripSegment> CREATOR = new Creator<TripSegment>() {
        @Override
        public TripSegment createFromParcel(Parcel source) {
            return new TripSegment(source);
        }

        @Override
        public TripSegment[] newArray(int size) {
            return new TripSegment[size];
        }
    };

    /**
     * Private constructor: only TripSegment throws it, and TrainTrip wraps it in TripException.
     */
    public static class StepException extends Exception {
        private StepException(String message, Exception cause) {
            super(message, cause);
        }
    }
}
