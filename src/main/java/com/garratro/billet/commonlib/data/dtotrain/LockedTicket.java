/*
 * Holds a ticket that has been locked before payment and carries it between Android components as
 * a Parcel. It includes the price, fare details, travel data and a map of extra params.
 * writeToParcel and the parcel constructor must keep the same field order, including the int flag
 * and the two parallel key and value lists that carry params. getExpireDate turns the stored
 * created and expiry stamps into a local expiry time based on createdMillis, which initCreated
 * sets. The two price getters read the same two sources in opposite order.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.util.LocaleFormats;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class LockedTicket implements Parcelable {
    public String id;
    public String createdDate;
    public String expiryDate;
    /**
     * Local clock time in milliseconds, set by initCreated or read from a parcel; getExpireDate
     * adds the lock duration to it.
     */
    public long createdMillis;
    public Map<String, String> params;
    public String amount;
    public String amountCurrency;
    public String timeStart;// start time
    public String timeFinish;// finish time
    public String fareKind;

    public Train train;
    public Coach coach;
    public Place seat;
    public Station from;
    public Station to;
    public TrainPerson person;


    protected LockedTicket(Parcel in) {
        id = in.readString();
        createdDate = in.readString();
        expiryDate= in.readString();
        createdMillis = in.readLong();
        amount = in.readString();
        amountCurrency = in.readString();
        fareKind = in.readString();
        person = in.readParcelable(TrainPerson.class.getClassLoader());
        // A nonzero int means params follow as a key list and a value list of equal length; keys
        // and values are paired by index.
        boolean includeParams = in.readInt()!=0;
        if (includeParams) {
            List<String> keys = new ArrayList<>();
            in.readStringList(keys);
            List<String> vals = new ArrayList<>();
            in.readStringList(vals);
            params = new HashMap<>();
            for (int i=0;i<keys.size();++i)
                params.put(keys.get(i),vals.get(i));
        } else
            params = null;
        timeStart = in.readString();
        timeFinish = in.readString();
        train = in.readParcelable(Train.class.getClassLoader());
        coach = in.readParcelable(Coach.class.getClassLoader());
        seat = in.readParcelable(Place.class.getClassLoader());
        from = in.readParcelable(Station.class.getClassLoader());
        to = in.readParcelable(Station.class.getClassLoader());
    }

    /**
     * Only the gap between the two stamps is used, so a difference between the stamps' clock and
     * the device clock does not move the deadline. Created 10:00:00 and expiry 10:15:00 give a
     * delta of 900000 ms, returned as createdMillis + 900000. Returns null if either stamp fails
     * to parse; if createdMillis was never set it is 0 and the result lands near the epoch.
     */
    public Date getExpireDate() {
        try {
            Date created = LocaleFormats.parseIso8601(createdDate);
            Date expire = LocaleFormats.parseIso8601(expiryDate);
            long delta = expire.getTime() - created.getTime();
            return new Date(createdMillis + delta);
        } catch(ParseException pe) {
            AppUtils.logError(pe);
            return null;
        }

    }

    /**
     * Prefers the cost_w_commissions param and falls back to amount; a missing or unparsable value
     * moves on to the next source, and 0 comes back when none parses. With cost_w_commissions
     * "105.5" and amount "100" it returns 105.5.
     */
    public double getPriceBase() {
        String base = params==null ? null : params.get("cost_w_commissions");
        if (base!=null) {
            try {
                return Double.parseDouble(base);
            } catch (Exception ignored) {
            }
        }
        if (amount!=null) {
            try {
                return Double.parseDouble(amount);
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Reads the same sources in reverse order, amount first and then cost_w_commissions; with the
     * values above it returns 100.
     */
    public double getPriceWithCommission() {
        if (amount!=null) {
            try {
                return Double.parseDouble(amount);
            } catch (Exception ignored) {
            }
        }
        String base = params==null ? null : params.get("cost_w_commissions");
        if (base!=null) {
            try {
                return Double.parseDouble(base);
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Must be called with the local time at which the lock was made before getExpireDate gives a
     * meaningful result.
     */
    public void initCreated(long ms) {
        createdMillis = ms;
    }

    public static final Creator<LockedTicket> CREATOR = new Creator<LockedTicket>() {
        @Override
        public LockedTicket createFromParcel(Parcel in) {
            return new LockedTicket(in);
        }

        @Override
        public LockedTicket[] newArray(int size) {
            return new LockedTicket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(createdDate);
        out.writeString(expiryDate);
        out.writeLong(createdMillis);
        out.writeString(amount);
        out.writeString(amountCurrency);
        out.writeString(fareKind);
        // writeParcelable accepts a null person and readParcelable then gives null back.
        out.writeParcelable(person,flags);
        if (params == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            List<String> keys = new ArrayList<>();
            List<String> vals = new ArrayList<>();
            // keys and vals are filled in the same pass over entrySet, so index i in both lists
            // belongs to one entry.
            for (Map.Entry<String,String> entry: params.entrySet()) {
                keys.add(entry.getKey());
                vals.add(entry.getValue());
            }
            out.writeStringList(keys);
            out.writeStringList(vals);
        }
        out.writeString(timeStart);
        out.writeString(timeFinish);
        out.writeParcelable(train,flags);
        out.writeParcelable(coach,flags);
        out.writeParcelable(seat,flags);
        out.writeParcelable(from,flags);
        out.writeParcelable(to,flags);
    }
}
