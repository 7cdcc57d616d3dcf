/*
 * Carries a place's kind between components as a Parcelable; Place.isSeat checks this kind for
 * "seat". Kind is the only field written to and read back from the parcel.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * A place's parameters: kind "seat" marks a seat.
 */
@Keep
public class ParamMap implements Parcelable {
    public String kind;

    public ParamMap() {
    }

    /**
     * Reads kind, possibly null, as writeToParcel wrote it.
     */
    protected ParamMap(Parcel in) {
        kind = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kind);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParamMap> CREATOR = new Creator<ParamMap>() {
        @Override
        public ParamMap createFromParcel(Parcel in) {
            return new ParamMap(in);
        }

        @Override
        public ParamMap[] newArray(int size) {
            return new ParamMap[size];
        }
    };
}
