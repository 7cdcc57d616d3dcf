package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A train and its coaches (service points).
 */
@Keep
public class Train implements Parcelable {
    public String id;
    public String name;
    public List<ServicePoint> servicePoints;

    public Train() {
    }

    protected Train(Parcel in) {
        id = in.readString();
        name = in.readString();
        servicePoints = in.createTypedArrayList(ServicePoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(servicePoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Train> CREATOR = new Creator<Train>() {
        @Override
        public Train createFromParcel(Parcel in) {
            return new Train(in);
        }

        @Override
        public Train[] newArray(int size) {
            return new Train[size];
        }
    };
}
