/*
 * Holds a name in English and Arabic and passes it between Android components as a Parcelable. The
 * parcel constructor reads the two strings in the order writeToParcel writes them, en then ar.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Names in the app's languages.
 */
@Keep
public class LocalizationMap implements Parcelable {
    public String en;
    public String ar;

    public LocalizationMap() {
    }

    /**
     * Must read in the same order writeToParcel writes; swapping the two reads would exchange the
     * names.
     */
    protected LocalizationMap(Parcel in) {
        en = in.readString();
        ar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(en);
        dest.writeString(ar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalizationMap> CREATOR = new Creator<LocalizationMap>() {
        @Override
        public LocalizationMap createFromParcel(Parcel in) {
            return new LocalizationMap(in);
        }

        @Override
        public LocalizationMap[] newArray(int size) {
            return new LocalizationMap[size];
        }
    };
}
