package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * A place's top-left corner on the coach plan.
 */
@Keep
public class TopLeft implements Parcelable {
    public Double x;
    public Double y;

    /** The default top-left is the plan's origin (TSeat's synthetic seats stand there). */
    public TopLeft() {
        x = 0.0;
        y = 0.0;
    }

    protected TopLeft(Parcel in) {
        x = in.readByte() == 0 ? null : in.readDouble();
        y = in.readByte() == 0 ? null : in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (x == null ? 0 : 1));
        if (x != null) dest.writeDouble(x);
        dest.writeByte((byte) (y == null ? 0 : 1));
        if (y != null) dest.writeDouble(y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopLeft> CREATOR = new Creator<TopLeft>() {
        @Override
        public TopLeft createFromParcel(Parcel in) {
            return new TopLeft(in);
        }

        @Override
        public TopLeft[] newArray(int size) {
            return new TopLeft[size];
        }
    };
}
