/*
 * A Parcelable search result for a train journey, with optional numeric totals, start and finish
 * times, and an ordered list of steps. getFromStation and getToStation sort the steps in place by
 * sequenceNumber, then take the first step's from station or the last step's to station. Each
 * nullable Long crosses the parcel as a presence byte followed by the value.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Collections;
import java.util.List;

@Keep
public class TrainResult implements Parcelable {

    /**
     * These may be null; the parcel code writes a 0 byte for null, and a 1 byte followed by the
     * value otherwise.
     */
    public Long distance;
    public Long duration;
    public Long seatsAvailable;
    public Long startingPrice;
    public String currency;
    public List<Step> steps;
    public String timeFinish;
    public String timeStart;

    /**
     * Sorting changes the order of the shared steps list. With sequence numbers 3, 1, 2, this
     * returns the from station of step 1. A null or empty list throws.
     */
    public Station getFromStation() {
        Collections.sort(steps, (s1, s2) -> Long.compare(s1.sequenceNumber, s2.sequenceNumber));
        return steps.get(0).from;
    }

    /**
     * Also sorts in place, then returns the to station of the step with the highest
     * sequenceNumber.
     */
    public Station getToStation() {
        Collections.sort(steps, (s1, s2) -> Long.compare(s1.sequenceNumber, s2.sequenceNumber));
        return steps.get(steps.size() - 1).to;
    }

    /**
     * Reads four presence-byte/value pairs, then steps, timeFinish, timeStart, currency, in the
     * same order writeToParcel writes them.
     */
    protected TrainResult(Parcel in) {
        if (in.readByte() == 0) {
            distance = null;
        } else {
            distance = in.readLong();
        }
        if (in.readByte() == 0) {
            duration = null;
        } else {
            duration = in.readLong();
        }
        if (in.readByte() == 0) {
            seatsAvailable = null;
        } else {
            seatsAvailable = in.readLong();
        }
        if (in.readByte() == 0) {
            startingPrice = null;
        } else {
            startingPrice = in.readLong();
        }
        steps = in.createTypedArrayList(Step.CREATOR);
        timeFinish = in.readString();
        timeStart = in.readString();
        currency = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (distance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(distance);
        }
        if (duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(duration);
        }
        if (seatsAvailable == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(seatsAvailable);
        }
        if (startingPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(startingPrice);
        }
        // The string order timeFinish, timeStart, currency must stay aligned with the Parcel
        // constructor.
        dest.writeTypedList(steps);
        dest.writeString(timeFinish);
        dest.writeString(timeStart);
        dest.writeString(currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrainResult> CREATOR = new Creator<TrainResult>() {
        @Override
        public TrainResult createFromParcel(Parcel in) {
            return new TrainResult(in);
        }

        @Override
        public TrainResult[] newArray(int size) {
            return new TrainResult[size];
        }
    };
}
