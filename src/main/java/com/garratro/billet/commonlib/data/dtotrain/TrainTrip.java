/*
 * Turns search results into train trips made of ordered segments, filters them by coach class and
 * departure hour, attaches passengers to one segment, and keeps a locked trip in shared
 * preferences. parseTrips builds each trip through the private constructor, which builds one
 * TripSegment per step and drops the whole trip if any step fails. Afterwards, selectedIndex picks
 * the segment that assignPersons fills with SeatAssignment tickets. saveLockedTrip, loadLockedTrip
 * and clearLockedTickets share the "locked_tickets" preferences file and its DATE, TICKETS and
 * TRIP keys, with DATE acting as the gate for loading.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.util.Predicate;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import app.util.LocaleFormats;
import app.util.NullSafePair;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import app.core.CurrencyUnit;

public class TrainTrip implements Parcelable {

    public final Date                   departureDate;
    public final String                 departureDateText;
    public final Date                   arrivalDate;
    public final String                 arrivalDateText;
    public final int                    duration;
    public final double                 startingPrice;
    public final String                 currency;
    public final List<TripSegment>      segments;

    /**
     * Index into segments used by assignPersons; callers must keep it within the list, as it is
     * not range-checked.
     */
    public int                          selectedIndex = 0;


    /**
     * Builds one trip per result and silently skips any result whose trip throws TripException or
     * has no segments. A null filter keeps every trip; otherwise only accepted trips are returned,
     * in input order.
     */
    public static List<TrainTrip> parseTrips(List<TrainResult> trainResults,
                                             Predicate<TrainTrip> filter,
                                             String locale,
                                             boolean allowUnSeatedCoaches) {
        List<TrainTrip> result = new ArrayList<>();
        for (TrainResult trainResult : trainResults) {
            TrainTrip trip;
            try {
                trip = new TrainTrip(trainResult, locale, allowUnSeatedCoaches);
                if (trip.segments.size() == 0) {
                    throw new TripException("No steps parsed.", null);
                }
            } catch (TripException e) {
                continue;
            }
            if (filter != null && !filter.test(trip)) {
                continue;
            }
            result.add(trip);
        }
        return result;
    }

    private static int getSegmentSequence(TripSegment segment) {
        return segment.sequenceNumber;
    }

    /**
     * Throws TripException if any header field or any step cannot be parsed, so one bad step
     * discards the whole trip.
     */
    private TrainTrip(TrainResult trainResult, String locale, boolean allowUnSeatedCoaches) throws TripException {
        CurrencyUnit currencyUnit;
        try {
            this.duration = trainResult.duration.intValue();
            // A null or empty currency in the result falls back to the app's configured currency
            // code.
            this.currency = TextUtils.isEmpty(trainResult.currency) ? AppSettings.getInstance().getCurrencyCode() : trainResult.currency;
            currencyUnit = CurrencyUnit.of(currency);
            // Converts the result's price to major units of the currency; the same unit is passed
            // to every segment.
            this.startingPrice = currencyUnit.toMajor(trainResult.startingPrice);
            this.departureDate = LocaleFormats.parseIso8601(trainResult.timeStart);
            this.departureDateText = trainResult.timeStart;
            this.arrivalDate = LocaleFormats.parseIso8601(trainResult.timeFinish);
            this.arrivalDateText = trainResult.timeFinish;
        } catch (Exception e) {
            throw new TripException("Error trip parse  " + trainResult.timeStart, e);
        }
        this.segments = new ArrayList<>();
        for(Step step : trainResult.steps) {
            TripSegment seg;
            try {
                seg = TripSegment.create(step, locale, currencyUnit, allowUnSeatedCoaches);
            } catch (TripSegment.StepException e) {
                throw new TripException("Error creating trip.", e);
            }
            if (seg.coaches.size() == 0) {
                throw new TripException("Got no coaches in step", null);
            }
            this.segments.add(seg);
        }
        // Steps may arrive in any order. Sorting by sequenceNumber makes the first and last
        // segments the origin and destination used by the label methods.
        this.segments.sort(Comparator.comparingInt(TrainTrip::getSegmentSequence));

    }

    /**
     * Reads fields in the order writeToParcel writes them; a stored time of 0 means the date was
     * null.
     */
    protected TrainTrip(Parcel in) {
        long departureDateLong = in.readLong();
        this.departureDate = departureDateLong == 0 ? null : new Date(departureDateLong);
        this.departureDateText = in.readString();
        long arrivalDateLong = in.readLong();
        this.arrivalDate = arrivalDateLong == 0 ? null : new Date(arrivalDateLong);
        this.arrivalDateText = in.readString();
        this.duration = in.readInt();
        this.startingPrice = in.readDouble();
        this.currency = in.readString();
        this.segments = in.createTypedArrayList(TripSegment.CREATOR);
    }

    /**
     * Shallow copy: the list is new, but the segments are the same objects.
     */
    public List<TripSegment> getSegmentsCopy() {
        return new ArrayList<>(segments);
    }

    /**
     * Returns a list holding this trip when both the coach and time checks pass, or an empty list
     * otherwise.
     */
    public List<TrainTrip> filter(Set<String> coachNames, Set<NullSafePair<Integer, Integer>> availableTimeRanges, boolean allowUnSeatedCoaches) {
        List<TrainTrip> result = new ArrayList<>();
        if (matchesCoaches(coachNames, allowUnSeatedCoaches) && matchesTimeRanges(availableTimeRanges)) {
            result.add(this);
        }
        return result;
    }

    /**
     * When unseated coaches are not allowed, any trip with more than one segment fails. Otherwise
     * a null set accepts all; else each segment needs at least one coach whose class is in the
     * set. Example: set {A} with segments holding coaches {A,B} and {B} counts 1 match against 2
     * segments, so false.
     */
    private boolean matchesCoaches(Set<String> coachClassNames, boolean allowUnSeatedCoaches) {
        if (!allowUnSeatedCoaches && segments.size() > 1) {
            return false;
        }
        if (coachClassNames == null) {
            return true;
        }
        int matchingSegmentCount = 0;
        for (TripSegment segment : segments) {
            for (TCoach coach : segment.coaches) {
                if (coachClassNames.contains(coach.coachClassName)) {
                    matchingSegmentCount++;
                    break;
                }
            }
        }
        return matchingSegmentCount == segments.size();
    }

    /**
     * Uses the departure hour in the device's default time zone and accepts it if any range
     * contains it, ends included; an empty set returns false. Example: departure 14:30 and range
     * (14, 16) give hour 14, which matches.
     */
    private boolean matchesTimeRanges(Set<NullSafePair<Integer, Integer>> hourRanges) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.departureDate);
        for (NullSafePair<Integer, Integer> hourRange : hourRanges) {
            int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            if (hourRange.first <= hourOfDay && hourRange.second >= hourOfDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any earlier tickets of the selected segment with one ticket per person, in list
     * order. A standing seat is swapped for the first seat of the person's coach, and that seat
     * object is marked booked, which changes the coach's own seat.
     */
    public void assignPersons(List<TrainPerson> personsList, boolean isReserve) {
        TripSegment segementOfAssign = segments.get(selectedIndex);
        segementOfAssign.tickets = new ArrayList<>();
        for (TrainPerson person : personsList) {
            SeatAssignment ticket = new SeatAssignment();
            ticket.booked = isReserve;
            ticket.person = person;
            ticket.coach = person.coach;
            ticket.trainId = segementOfAssign.trainId;
            if (person.seat.type == TSeat.Type.STANDING) {
                ticket.seat = ticket.coach.seats.get(0);
                ticket.seat.booked = true;
            } else {
                ticket.seat = person.seat;
            }
            segementOfAssign.tickets.add(ticket);
        }
    }

    /**
     * Returns the smallest availableSeats among segments whose coaches are all normal, or null
     * when no segment qualifies.
     */
    public Integer getMinAvailableSeats() {
        Integer result = null;
        for (TripSegment segment : segments) {
            if (!segment.isAllNormal()) {
                continue;
            }
            if (result == null || result > segment.availableSeats) {
                result = segment.availableSeats;
            }
        }
        return result;
    }

    /**
     * Formats in the time zone of the final station, passing the raw arrival text as the fallback.
     */
    public String getArrivalLabel() {
        return LocaleFormats.formatDateInZoneWithFallback(arrivalDate, Station.getStationZone(getLastToPoint().getStationId()), arrivalDateText);
    }

    /**
     * Relies on segments being sorted and non-empty; an empty list throws.
     */
    public StationLabel getLastToPoint() {
        return segments.get(segments.size()-1).toPoint;
    }

    public StationLabel getFirstFromPoint() {
        return segments.get(0).fromPoint;
    }

    public String getDepartureLabel() {
        return LocaleFormats.formatDateInZoneWithFallback(departureDate, Station.getStationZone(getFirstFromPoint().getStationId()), departureDateText);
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
        dest.writeInt(this.duration);
        dest.writeDouble(this.startingPrice);
        dest.writeString(this.currency);
        dest.writeTypedList(this.segments);
    }

    public static final Creator<TrainTrip> CREATOR = new Creator<TrainTrip>() {
        @Override
        public TrainTrip createFromParcel(Parcel source) {
            return new TrainTrip(source);
        }

        @Override
        public TrainTrip[] newArray(int size) {
            return new TrainTrip[size];
        }
    };

    // Returns null when nothing is stored or the lock expires within a minute
    public static NullSafePair<TrainTrip, ArrayList<LockedTicket>> loadLockedTrip(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("locked_tickets", Context.MODE_PRIVATE);
        String driveOut = prefs.getString("DATE", "");
        if (TextUtils.isEmpty(driveOut)) {
            return null;
        }
        try {
            Date out = LocaleFormats.parseIso8601(driveOut);
            if (out == null) {
                return null;
            } else if (out.getTime() - 60_000 < new Date().getTime()) {
                return null;
            }
        } catch (ParseException pex) {
            return null;
        }

        // Once past the DATE check, Gson rebuilds the trip and tickets by reflection from the JSON
        // that saveLockedTrip stored, without calling the constructors above.
        com.google.gson.Gson parser = new com.google.gson.Gson();
        TrainTrip trip = parser.fromJson(prefs.getString("TRIP", ""), TrainTrip.class);
        List<LockedTicket> ticketsParsed = parser.fromJson(prefs.getString("TICKETS", ""), new com.google.gson.reflect.TypeToken<List<LockedTicket>>() {}.getType());
        return NullSafePair.of(trip, new ArrayList<>(ticketsParsed));
    }

    /**
     * Takes the lock expiry from the first ticket, so the list must not be empty. A null expiry
     * stores the current time, which loadLockedTrip then treats as expired.
     */
    public static void saveLockedTrip(Context ctx, TrainTrip trip, List<LockedTicket> ticketsAffected) {
        SharedPreferences prefs = ctx.getSharedPreferences("locked_tickets", Context.MODE_PRIVATE);
        Date driveOut = ticketsAffected.get(0).getExpireDate();
        String driveOutString = LocaleFormats.formatIsoMillisZone(driveOut == null ? new Date() : driveOut);
        com.google.gson.Gson parser = new com.google.gson.Gson();
        prefs.edit().putString("DATE", driveOutString).apply();
        prefs.edit().putString("TICKETS", parser.toJson(ticketsAffected)).apply();
        prefs.edit().putString("TRIP", parser.toJson(trip)).apply();
    }

    /**
     * Blanks only DATE. TRIP and TICKETS stay stored, but loadLockedTrip returns null until
     * saveLockedTrip writes a new DATE.
     */
    public static void clearLockedTickets(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("locked_tickets", Context.MODE_PRIVATE);
        prefs.edit().putString("DATE", "").apply();
    }

    /**
     * Continues sequence numbers after this trip's last segment: a last number of 2 and two
     * appended segments give 3 and 4. The appended trip's segment objects are renumbered in place
     * and are shared between both trips.
     */
    public void appendTrip(TrainTrip trip) {
        TripSegment lastSegment = segments.get(segments.size()-1);
        int seqNum = lastSegment.sequenceNumber;
        for(TripSegment segment : trip.getSegmentsCopy()) {
            seqNum++;
            segment.sequenceNumber = seqNum;
            segments.add(segment);
        }
    }

    /**
     * Private constructor: only TrainTrip creates it, though callers may catch it.
     */
    public static class TripException extends Exception {
        private TripException(String message, Exception cause) {
            super(message, cause);
        }
    }

}
