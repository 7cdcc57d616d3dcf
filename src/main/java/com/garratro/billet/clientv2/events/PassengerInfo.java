/*
 * A passenger record that can be passed between Android components as a Parcelable. It starts from
 * a TrainPerson with no seat and no linked ticket, and the seat, ticket and selected fields are
 * changed later. Its fields are written to the parcel and read back in one fixed order.
 */
package com.garratro.billet.clientv2.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;

import java.util.List;
import java.util.stream.Collectors;

public class PassengerInfo implements Parcelable {

    public final String id;
    public final String firstName;
    public final String patronymicName;
    public final String lastName;
    public boolean selected;
    public TSeat seat;
    public SeatMap linkedTicket;

    /**
     * The fields must be read in exactly the order writeToParcel writes them: id, the three names,
     * selected as a byte, seat, then linkedTicket.
     */
    protected PassengerInfo(Parcel p){
        this.id = p.readString();
        this.firstName = p.readString();
        this.patronymicName = p.readString();
        this.lastName = p.readString();
        // The boolean is stored as a byte, 1 for true and 0 for false.
        this.selected = p.readByte() != 0;
        this.seat = p.readParcelable(TSeat.class.getClassLoader());
        this.linkedTicket = p.readParcelable(SeatMap.class.getClassLoader());
    }

    /**
     * Copies the identity and selection from the person, and leaves the seat and ticket empty
     * until they are assigned.
     */
    public PassengerInfo(TrainPerson person) {
        this.id = person.id;
        this.firstName = person.firstName;
        this.patronymicName = person.patronymicName;
        this.lastName = person.lastName;
        this.selected = person.selected;
        this.seat = null;
        this.linkedTicket = null;
    }

    /**
     * Wraps each person in order into a new list.
     */
    public static List<PassengerInfo> fromTrainPersons(List<TrainPerson> persons) {
        return persons.stream().map(PassengerInfo::new).collect(Collectors.toList());
    }

    public String getFullName() {
        // An empty or null patronymic is left out. For example "Anna", "" and "Lee" give "Anna
        // Lee", while a patronymic "M" gives "Anna M Lee".
        return (TextUtils.isEmpty(patronymicName) ? firstName : firstName + " " + patronymicName) + " " + lastName;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.patronymicName);
        dest.writeString(this.lastName);
        dest.writeByte((byte)(selected ? 1 : 0));
        dest.writeParcelable(seat, flags);
        dest.writeParcelable(linkedTicket, flags);
    }

    public static final Creator<PassengerInfo> CREATOR = new Creator<PassengerInfo>() {
        @Override
        public PassengerInfo createFromParcel(Parcel in) {
            return new PassengerInfo(in);
        }

        @Override
        public PassengerInfo[] newArray(int size) {
            return new PassengerInfo[size];
        }
    };
}
