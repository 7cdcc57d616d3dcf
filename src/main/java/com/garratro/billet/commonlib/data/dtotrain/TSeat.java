/*
 * Represents one clickable seat rectangle in a coach map, with its position, size, price in major
 * units, availability, type and a three-state booked flag. Regular seats are built from layout
 * Places by TCoach. createEmptySeat and createStandingSeat make placeholder seats sized 1 by 2
 * that carry only a label and a fare. In the parcel, booked is written as 0 for null, 1 for true
 * and 2 for false.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.core.CurrencyUnit;

public class TSeat implements Parcelable {
    public String seatNumber;

    @Keep
    public enum Type {
        NORMAL,
        STANDING,
        EMPTY
    }

    public final Type type;
    public final boolean available;
    public double price;

    public final int left;
    public final int top;
    public final int seatWidth;
    public final int seatHeight;

    public String placeId;

    /**
     * Three states: null, true and false are all kept apart, including across a parcel round trip.
     */
    public Boolean booked = null;

    /**
     * place.topLeft must be non-null with x and y set, and its coordinates are truncated to int;
     * the price is the place cost converted by toMajor.
     */
    public TSeat(Place place, int width, int height, CurrencyUnit currencyUnit, Type type) {
        this.available = place.available;
        price = currencyUnit.toMajor(place.cost);
        left = place.topLeft.x.intValue();
        top = place.topLeft.y.intValue();
        seatWidth = width;
        seatHeight = height;
        placeId = place.id;
        seatNumber = place.number;
        this.type = type;
    }

    protected TSeat(Parcel in) {
        type = Type.valueOf(in.readString());
        available = in.readByte() != 0;
        price = in.readDouble();
        left = in.readInt();
        top = in.readInt();
        seatWidth = in.readInt();
        seatHeight = in.readInt();
        placeId = in.readString();
        seatNumber = in.readString();
        int readInt = in.readInt();
        // 0 gives null, 1 gives true, and any other value gives false.
        booked = readInt == 0 ? null : (readInt == 1);
    }

    public static final Creator<TSeat> CREATOR = new Creator<TSeat>() {
        @Override
        public TSeat createFromParcel(Parcel in) {
            return new TSeat(in);
        }

        @Override
        public TSeat[] newArray(int size) {
            return new TSeat[size];
        }
    };

    /**
     * The label is stored as the seat number, and the seat is always available.
     */
    private static TSeat createSeat(String city, String currency, double fare, Type type) {
        Place place = new Place();
        place.number = city;
        place.available = true;
        place.cost = fare;
        place.topLeft = new TopLeft();
        return new TSeat(place, 1, 2, CurrencyUnit.of(currency), type);
    }

    public static TSeat createEmptySeat(String city) {
        // Empty seats cost 0 and are always priced in USD.
        return createSeat(city, "USD", 0, Type.EMPTY);
    }

    public static TSeat createStandingSeat(String city, String currency, double fare) {
        int fractionDigits = CurrencyUnit.of(currency).getFractionDigits();
        // Converts the major-unit fare to whole minor units, for example 12.345 with 2 fraction
        // digits becomes round(1234.5) = 1235; the constructor then applies toMajor to this value.
        double standingFare = Math.round(fare * Math.pow(10, fractionDigits));
        return createSeat(city, currency, standingFare, Type.STANDING);
    }

    public boolean containsPoint(int x, int y) {
        // Every edge is inclusive, so a point exactly at left + seatWidth or top + seatHeight is
        // still inside.
        return x >= left && x <= left + seatWidth && y >= top && y <= top + seatHeight;
    }

    public Rect getBounds() {
        return new Rect(left, top, left + seatWidth, top + seatHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeDouble(price);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(seatWidth);
        dest.writeInt(seatHeight);
        dest.writeString(placeId);
        dest.writeString(seatNumber);
        // Maps null to 0, true to 1 and false to 2, matching what the parcel constructor decodes.
        dest.writeInt(booked == null ? 0 : booked ? 1 : 2);
    }

}
