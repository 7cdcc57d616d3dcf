/*
 * Links one passenger to a coach, a seat and a train id, with a booked flag, and passes them
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so both must change together.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

public class SeatAssignment implements Parcelable {
    public TCoach coach = null;
    public TSeat seat = null;
    public TrainPerson person = null;
    public boolean booked = false;
    public String trainId = null;

    public SeatAssignment() {
    }

    // region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    protected SeatAssignment(Parcel in) {
        this.coach = in.readParcelable(TCoach.class.getClassLoader());
        this.seat = in.readParcelable(TSeat.class.getClassLoader());
        this.person = in.readParcelable(TrainPerson.class.getClassLoader());
        // The flag travels as an int, 1 for true and 0 for false, because it is written with
        // writeInt.
        this.booked = in.readInt() == 1;
        this.trainId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.coach, flags);
        dest.writeParcelable(this.seat, flags);
        dest.writeParcelable(this.person, flags);
        dest.writeInt(this.booked ? 1 : 0);
        dest.writeString(this.trainId);
    }

    public static final Creator<SeatAssignment> CREATOR = new Creator<SeatAssignment>() {
        @Override
        public SeatAssignment createFromParcel(Parcel source) {
            return new SeatAssignment(source);
        }

        @Override
        public SeatAssignment[] newArray(int size) {
            return new SeatAssignment[size];
        }
    };
    //endregion
}
