/*
 * Describes a trip offer with train number and type that is stored as an ObjectBox entity, passed
 * between Android components as a Parcelable and sorted by departure time. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, with both dates carried as
 * millisecond longs where 0 means null; reordering either side shifts every later field. compareTo
 * puts trips without a departure date first, then the rest from earliest to latest.
 */
package com.garratro.billet.commonlib.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;

import java.util.Date;

@Entity
public class TicketsItemTravel implements Comparable<TicketsItemTravel>, Parcelable {
    /**
     * 0 until a put assigns a stored id.
     */
    private long id = 0;
    private String departureName;
    private String destinationName;
    private double amount;
    private String currency;
    private Date departureDate;
    private Date destinationDate;
    private String coachClass;
    private String trainType;
    private String profile;
    private String seatClass;
    private Date depatureDateOnly;
    private String trainNumber;

    public TicketsItemTravel() {}

    /**
     * Must mirror writeToParcel's order exactly; a 0 long is turned back into a null date.
     */
    protected TicketsItemTravel(Parcel in) {
        id = in.readLong();
        departureName = in.readString();
        destinationName = in.readString();
        amount = in.readDouble();
        currency = in.readString();
        coachClass = in.readString();
        trainType = in.readString();
        profile = in.readString();
        seatClass = in.readString();
        long tmpDepartureDate = in.readLong();
        departureDate = tmpDepartureDate == 0 ? null : new Date(tmpDepartureDate);
        long tmpDestinationDate = in.readLong();
        destinationDate = tmpDestinationDate != 0 ? new Date(tmpDestinationDate) : null;
        trainNumber = in.readString();
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<TicketsItemTravel> CREATOR = new Creator<TicketsItemTravel>() {
        @Override
        public TicketsItemTravel createFromParcel(Parcel in) {
            return new TicketsItemTravel(in);
        }

        @Override
        public TicketsItemTravel[] newArray(int size) {
            return new TicketsItemTravel[size];
        }
    };

    public String getProfile() {
        return profile;
    }

    public String getSeatClass() {
        return seatClass;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTrainType() {
        return trainType;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // 0 because nothing written here needs special handling such as file descriptors.
        return 0;
    }

    @Override
    public int compareTo(TicketsItemTravel t) {
        // A null other sorts first.
        if (t == null)
            return 1;
        // A missing date sorts first: two dateless trips compare as equal, and a dateless this
        // against a dated t gives -1.
        if (getDepartureDate() == null)
            return t.getDepartureDate() == null ? 0 : -1;
        if (t.getDepartureDate() == null)
            return 1;
        // Both dates set: ascending, e.g. 5000 against 3000 gives 1, so the earlier trip comes
        // first.
        return Long.compare(getDepartureDate().getTime(), t.getDepartureDate().getTime());
    }

    public double getAmount() {
        return amount;
    }

    public String getCoachClass() {
        return coachClass;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public String getDepartureName() {
        return departureName;
    }

    public Date getDepartureDateOnly() {
        return depatureDateOnly;
    }

    public Date getDestinationDate() {
        return destinationDate;
    }

    public String getDestinationName() {
        return destinationName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(departureName);
        dest.writeString(destinationName);
        dest.writeDouble(amount);
        dest.writeString(currency);
        dest.writeString(coachClass);
        dest.writeString(trainType);
        dest.writeString(profile);
        dest.writeString(seatClass);
        // A null date is sent as 0, which the Parcel constructor reads back as null.
        dest.writeLong(departureDate == null ? 0 : departureDate.getTime());
        dest.writeLong(destinationDate == null ? 0 : destinationDate.getTime());
        dest.writeString(trainNumber);
    }

    public long getId() {
        return id;
    }
}
