/*
 * Wraps a single int so it can travel through an Android Parcel: writeToParcel writes the int and
 * CREATOR rebuilds an instance by reading it back through the Parcel constructor.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

public class IntParcelable implements Parcelable {

    private final int value;

    /**
     * The no-argument form always holds 0.
     */
    public IntParcelable() {
        this.value = 0;
    }

    public IntParcelable(Parcel parcel) {
        // Reads exactly one int, matching the single writeInt in writeToParcel, so the parcel must
        // be positioned at that int.
        value = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IntParcelable> CREATOR = new Creator<IntParcelable>() {
        public IntParcelable createFromParcel(Parcel in) {
            return new IntParcelable(in);
        }

        public IntParcelable[] newArray(int size) {
            return new IntParcelable[size];
        }
    };

}
