/*
 * Describes one leg of a journey: its route stations, train, start and finish dates, end stations,
 * offsets, duration, starting price and passengers, and flattens it to a Parcel. The constructor
 * and writeToParcel share a fixed field order. Nullable Long fields carry a presence byte, and
 * booleans are written as bytes 1 or 0. getStepStations and getTripPoints both return the route's
 * station ids in route order.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Step implements Parcelable {

    public List<Route> route;
    public Long totalDistance;
    public Long sequenceNumber;
    public Train train;
    public String workOrderId;
    public int availableSeats;

    public String finishDate;
    public Station to;

    public String fromDate;
    public Station from;

    public int totalOffsetStart;
    public int totalOffsetFinish;
    public int duration;
    public long startingPrice;
    public List<TrainPerson> persons;
    public boolean isBack;
    public boolean extReserve;

    /**
     * Collects route ids in route order; route must be non-null, because the for-each loop throws
     * NullPointerException on null.
     */
    public List<String> getStepStations() {
        List<String> stepStations = new ArrayList<>();
        for (Route element : route) {
            stepStations.add(element.id);
        }
        return stepStations;
    }

    /**
     * Builds the same id list as getStepStations, from the same route elements.
     */
    public List<String> getTripPoints() {
        List<String> tripPoints = new ArrayList<>();
        for (Route element : route) {
            tripPoints.add(element.id);
        }
        return tripPoints;
    }


    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    protected Step(Parcel p) {
        finishDate = p.readString();
        fromDate = p.readString();
        route = p.createTypedArrayList(Route.CREATOR);
        // Presence byte 0 means null; otherwise the long follows. The same holds for totalDistance
        // on the next line.
        sequenceNumber = p.readByte() == 0 ? null : p.readLong();
        totalDistance = p.readByte() == 0 ? null : p.readLong();
        train = p.readParcelable(Train.class.getClassLoader());
        workOrderId = p.readString();
        totalOffsetStart = p.readInt();
        totalOffsetFinish = p.readInt();
        duration = p.readInt();
        startingPrice = p.readLong();
        persons = p.createTypedArrayList(TrainPerson.CREATOR);
        // Only byte 1 counts as true, matching the 1/0 bytes that writeToParcel writes.
        isBack = p.readByte() == 1;
        extReserve = p.readByte() == 1;
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(finishDate);
        dest.writeString(fromDate);
        dest.writeTypedList(route);
        // Each nullable Long gets its own presence byte before its value.
        if (sequenceNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(sequenceNumber);
        }
        if (totalDistance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(totalDistance);
        }
        dest.writeParcelable(train, flags);
        dest.writeString(workOrderId);
        dest.writeInt(totalOffsetStart);
        dest.writeInt(totalOffsetFinish);
        dest.writeInt(duration);
        dest.writeLong(startingPrice);
        dest.writeTypedList(persons);
        dest.writeByte((byte) (isBack ? 1 : 0));
        dest.writeByte((byte) (extReserve ? 1 : 0));
    }
}
