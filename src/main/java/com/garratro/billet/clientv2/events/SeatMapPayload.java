/*
 * Bundles a generated seat map with its price, currency symbol, optional seat assignments and a
 * fixed scale of 100 for passing in a Parcel. The public constructor always builds a SeatMap of 2
 * by 2 blocks, which is 140 seats. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.garratro.billet.clientv2.events;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.CurrencyUnit;

import com.garratro.billet.commonlib.data.dtotrain.SeatAssignment;

import java.util.List;

public class SeatMapPayload implements Parcelable
{
    public final SeatMap seatMap;
    /**
     * The public constructor leaves this null; only reading from a Parcel or a caller's assignment
     * fills it.
     */
    public List<SeatAssignment> tickets = null;
    private final double price;
    /**
     * Holds the currency symbol, not its code.
     */
    private final String currencyCode;
    private final int scale;

    protected SeatMapPayload(Parcel in)
    {
        seatMap = in.readParcelable(SeatMap.class.getClassLoader());
        price = in.readDouble();
        currencyCode = in.readString();
        tickets = in.createTypedArrayList(SeatAssignment.CREATOR);
        scale = in.readInt();
    }

    public SeatMapPayload(CurrencyUnit currency, String code, double price)
    {

        // The map is named "1", and the sector code becomes its sectorName.
        this.seatMap = new SeatMap("1", code, price, 2, 2);
        this.price = price;
        currencyCode = currency.getSymbol();
        this.scale = 100;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeParcelable(seatMap, i);
        parcel.writeDouble(this.price);
        parcel.writeString(this.currencyCode);
        parcel.writeTypedList(tickets);
        parcel.writeInt(scale);
    }

    public static final Creator<SeatMapPayload> CREATOR = new Creator<SeatMapPayload>()
    {
        @Override
        public SeatMapPayload createFromParcel(Parcel in)
        {
            return new SeatMapPayload(in);
        }

        @Override
        public SeatMapPayload[] newArray(int size)
        {
            return new SeatMapPayload[size];
        }
    };
}
