/*
 * Holds one bus trip offer as an ObjectBox entity that can also be passed between Android
 * components as a Parcelable and sorted by departure time. writeToParcel and the Parcel
 * constructor must write and read fields in exactly the same order, with dates flattened to
 * millisecond longs where 0 stands for null; reordering either side shifts every later field.
 * compareTo puts trips without a departure date first and the rest in ascending departure order.
 */
package com.garratro.billet.commonlib.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;

import java.util.Date;

@Entity
public class TicketsBusTrip implements Comparable<TicketsBusTrip>, Parcelable {
    /**
     * 0 marks an object not yet stored; a put through the cursor assigns the real id.
     */
    private long id = 0;
    private String departureName;
    private String destinationName;
    private double amount;
    private String currency;
    private Date departureDate;
    private Date destinationDate;
    private String coachClass;
    private String seatClass;
    private Date departureDateOnly;
    private String busNumber;

    public TicketsBusTrip() {}

    /**
     * Reads back in the order writeToParcel writes, and turns a 0 long into a null date to match
     * how a missing date is encoded.
     */
    protected TicketsBusTrip(Parcel in) {
        id = in.readLong();
        departureName = in.readString();
        destinationName = in.readString();
        amount = in.readDouble();
        currency = in.readString();
        coachClass = in.readString();
        seatClass = in.readString();
        long tmpDepartureDate = in.readLong();
        departureDate = tmpDepartureDate == 0 ? null : new Date(tmpDepartureDate);
        long tmpDestinationDate = in.readLong();
        destinationDate = tmpDestinationDate != 0 ? new Date(tmpDestinationDate) : null;
        busNumber = in.readString();
    }

    /**
     * Android uses this to rebuild trips from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<TicketsBusTrip> CREATOR = new Creator<TicketsBusTrip>() {
        @Override
        public TicketsBusTrip createFromParcel(Parcel in) {
            return new TicketsBusTrip(in);
        }

        @Override
        public TicketsBusTrip[] newArray(int size) {
            return new TicketsBusTrip[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getSeatClass() {
        return seatClass;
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
    public int compareTo(TicketsBusTrip t) {
        // A null other counts as smaller, so this trip sorts after it.
        if (t == null)
            return 1;
        // When either date is missing, Boolean.compare puts the dateless trip first: this null and
        // t set gives compare(false, true) = -1, and both null gives 0.
        if (getDepartureDate() == null || t.getDepartureDate() == null)
            return Boolean.compare(getDepartureDate() != null, t.getDepartureDate() != null);
        // Both dates present: ascending by time, e.g. 1000 against 2000 gives -1, so the earlier
        // trip comes first.
        return Long.compare(getDepartureDate().getTime(), t.getDepartureDate().getTime());
    }

    public double getAmount() {
        return amount;
    }

    public String getBusNumber() {
        return busNumber;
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

    public Date getDepartureDateOnly() {
        return departureDateOnly;
    }

    public String getDepartureName() {
        return departureName;
    }

    public Date getDestinationDate() {
        return destinationDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(departureName);
        dest.writeString(destinationName);
        dest.writeDouble(amount);
        dest.writeString(currency);
        dest.writeString(coachClass);
        dest.writeString(seatClass);
        // A missing date is sent as 0, the value the Parcel constructor maps back to null.
        dest.writeLong(departureDate == null ? 0 : departureDate.getTime());
        dest.writeLong(destinationDate == null ? 0 : destinationDate.getTime());
        dest.writeString(busNumber);
    }

    public String getDestinationName() {
        return destinationName;
    }
}
