/*
 * Builds a demo seat map of rows by cols blocks, each 5 by 7 seats with random availability. The
 * grid is rotated when it is wider than tall, scaled by 4, and wrapped as TSeat objects offset by
 * a margin and sorted by seat number. getSelectedSeats and freeSeatsExcluding then give the seats
 * a passenger can still take. The Parcel constructor reads fields in the order writeToParcel
 * writes them.
 */
package com.garratro.billet.clientv2.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dtotrain.ParamMap;
import com.garratro.billet.commonlib.data.dtotrain.Place;
import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.data.dtotrain.TopLeft;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import app.core.CurrencyUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SeatMap implements Parcelable
{

    /**
     * Holds the constructor's code argument, while sectorName holds its name argument.
     */
    public final String name;
    public final String sectorName;
    public final double ticketPrice;
    /**
     * Holds the app's currency code, which becomes each seat's CurrencyUnit.
     */
    public final String stadiumLayout;
    public final List<TSeat> seats;
    /**
     * Four times the rotated grid extent on each axis, plus one margin.
     */
    public final int width;
    public final int height;

    protected SeatMap(Parcel in)
    {
        name = in.readString();
        sectorName = in.readString();
        ticketPrice = in.readDouble();
        stadiumLayout = in.readString();
        seats = in.createTypedArrayList(TSeat.CREATOR);
        width = in.readInt();
        height = in.readInt();
    }

    public SeatMap(String code, String name, double price, int cols, int rows)
    {
        this.name = code;
        sectorName = name;
        ticketPrice = price;
        stadiumLayout = AppSettings.getInstance().getCurrencyCode();
        seats = new ArrayList<>();

        Random rnd = new Random();

        // rows x cols blocks, each of 5 x 7 seats with random availability
        List<Place> places = new ArrayList<>();
        // Seat numbers run on from 1 across all blocks, so 2 by 2 blocks give seats 1 to 140.
        int n = 1;
        for (int i = 0; i < rows; i++)
        {
            for (int c = 0; c < cols; c++)
            {
                for (int j = 0; j < 5; j++)
                {
                    for (int k = 0; k < 7; k++)
                    {
                        Place place = new Place();
                        place.available = rnd.nextBoolean();
                        place.cost = price;
                        place.id = "" + n;
                        place.number = "" + n;
                        place.params = new ParamMap();
                        place.topLeft = new TopLeft();
                        // Seats are 50 apart and a block spans 7 seats plus a 70 gap, so c = 1, k
                        // = 6 gives x = 300 + 70 + 350 = 720.
                        place.topLeft.x = (double) (50 * k + 70 * c + c * 7 * 50);
                        // A block spans 5 seats plus a 70 gap vertically, so i = 1, j = 4 gives y
                        // = 200 + 70 + 250 = 520.
                        place.topLeft.y = (double) (50 * j + 70 * i + i * 5 * 50);

                        places.add(place);
                        n++;
                    }
                }
            }
        }

        int maxX = 0;
        int maxY = 0;
        for (Place p : places)
        {
            maxX = Math.max(maxX, p.topLeft.x.intValue());
            maxY = Math.max(maxY, p.topLeft.y.intValue());
        }
        // Rotate the layout so that its longer side runs vertically.
        boolean swap = maxX > maxY;
        // With 2 by 2 blocks, maxX is 720 and maxY is 520, so swap is true, width is 2080 plus
        // margin and height is 2880 plus margin.
        width = 4 * (swap ? maxY : maxX) + getMarginPx();
        height = 4 * (swap ? maxX : maxY) + getMarginPx();

        CurrencyUnit currency = CurrencyUnit.of(stadiumLayout);
        for (Place p : places)
        {
            int x;
            if (swap)
            {
                x = p.topLeft.x.intValue();
                // Exchanging x and y transposes the grid, matching the exchanged width and height.
                p.topLeft.x = p.topLeft.y;
                p.topLeft.y = (double) x;
            }

            p.topLeft.x *= 4;
            p.topLeft.y *= 4;

            TSeat seat = new TSeat(p, getMarginPx(), getMarginPx(), currency, TSeat.Type.NORMAL);
            seats.add(seat);
        }

        Collections.sort(seats, SeatMap::compareSeatNumbers);
    }

    private static int compareSeatNumbers(TSeat o1, TSeat o2)
    {
        try
        {
            // Compares only the digits numerically, so 9 sorts before 10; if either parse fails,
            // for example when there are no digits, plain string order is used.
            int o1Num = Integer.parseInt(AppUtils.extractDigits(o1.seatNumber));
            int o2Num = Integer.parseInt(AppUtils.extractDigits(o2.seatNumber));
            return Integer.compare(o1Num, o2Num);
        }
        catch (Exception ignored)
        {
        }
        return o1.seatNumber.compareTo(o2.seatNumber);
    }

    public List<TSeat> getSelectedSeats()
    {
        List<TSeat> items = new ArrayList<>();
        for (TSeat seat : seats)
        {
            // Collects every available seat that has a non-empty number.
            if (seat.available && !TextUtils.isEmpty(seat.seatNumber))
            {
                items.add(seat);
            }

        }
        return items;
    }

    public List<TSeat> freeSeatsExcluding(List<PassengerInfo> passengers, PassengerInfo excluded)
    {
        List<TSeat> items = getSelectedSeats();
        List<TSeat> used = new ArrayList<>();

        for (PassengerInfo p : passengers)
        {
            // SeatMap does not override equals, so only passengers linked to this very instance
            // count.
            if (!equals(p.linkedTicket)) continue;
            if (p.seat == null) continue;
            used.add(p.seat);
        }
        // The excluded passenger's own seat stays free so they can keep it or pick it again;
        // remove drops one occurrence.
        if (equals(excluded.linkedTicket) && excluded.seat != null)
            used.remove(excluded.seat);

        // removeAll drops the seats held by other passengers, matching by TSeat.equals.
        items.removeAll(used);
        return items;
    }

    public int getMarginPx()
    {
        // 64 dp converted to pixels for the current display density.
        return AppUtils.dpToPx(App.getContext(), 64);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(name);
        parcel.writeString(sectorName);
        parcel.writeDouble(ticketPrice);
        parcel.writeString(stadiumLayout);
        parcel.writeTypedList(seats);
        parcel.writeInt(width);
        parcel.writeInt(height);
    }

    public static final Creator<SeatMap> CREATOR = new Creator<SeatMap>()
    {
        @Override
        public SeatMap createFromParcel(Parcel in)
        {
            return new SeatMap(in);
        }

        @Override
        public SeatMap[] newArray(int size)
        {
            return new SeatMap[size];
        }
    };
}
