/*
 * A place on a coach plan, with its id, number, optional cost, availability, parameters and
 * position, passed between components as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * A place on a coach plan: a seat or another kind of place.
 */
@Keep
public class Place implements Parcelable {
    public String id;
    public String number;
    public Double cost;
    public boolean available;
    public ParamMap params;
    public TopLeft topLeft;

    public Place() {
    }

    protected Place(Parcel in) {
        id = in.readString();
        number = in.readString();
        // A leading byte tells whether a cost follows: 0 gives null and no double is read; any
        // other value reads the double.
        cost = in.readByte() == 0 ? null : in.readDouble();
        // Availability travels as one byte, nonzero meaning true.
        available = in.readByte() != 0;
        params = in.readParcelable(ParamMap.class.getClassLoader());
        topLeft = in.readParcelable(TopLeft.class.getClassLoader());
    }

    /**
     * Only the kind "seat" is a seat.
     */
    public boolean isSeat() {
        // A null params, or any other kind including a null one, is not a seat.
        return params != null && "seat".equals(params.kind);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(number);
        dest.writeByte((byte) (cost == null ? 0 : 1));
        if (cost != null) dest.writeDouble(cost);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeParcelable(params, flags);
        dest.writeParcelable(topLeft, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
