/*
 * Flattens server TicketRaw records into SubscriptionStub rows that ObjectBox can store and
 * Android can pass in a Parcel. filterStubs runs each record through stubFromTicket, which copies
 * ids, names, dates and price and yields null for a record it cannot read. It then keeps the stubs
 * that a predicate such as notExpired or current accepts. Both predicates compare
 * epoch-millisecond fields with the clock at call time, and writeToParcel and the Parcel
 * constructor must handle fields in the same order.
 */
package com.garratro.billet.commonlib.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Predicate;

import app.core.CurrencyUnit;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.common.TicketRaw;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
public class SubscriptionStub implements Parcelable {
    /**
     * Store key used by SubscriptionStubCursor; it is not parcelled, so a stub rebuilt from a
     * Parcel has id 0.
     */
    long id;

    public long ticketId;

    public long fareId;

    public String name;

    /**
     * Display text from LocaleFormats.formatDate; the comparable value is startDateLong, in epoch
     * milliseconds, taken from the same ISO 8601 string.
     */
    public String startDate;

    public long startDateLong;

    public String expiryDate;

    public long expiryDateLong;

    public String createdDate;

    public String percentDisplay;
    /**
     * Boxed so it can be null; the parcel code and the cursor both carry a presence marker for it.
     */
    public Integer percentValue;

    /**
     * Количество поездок, входящих в абонемент
     */
    public int fareUnits;

    /**
     * Количество снятых поездок с абонемента (X)
     */
    public int units;

    public long tagId;
    public String tagType;
    public String tagName;

    /**
     * Stays 0 when the fare has no currency, since it is only set alongside priceCurrency.
     */
    public long priceCents;

    public String priceCurrency;

    public SubscriptionStub() {}

    //region Filtering
    public static List<SubscriptionStub> filterStubs(List<TicketRaw> source, Predicate<SubscriptionStub> filter)
    {
        // A null filter keeps every convertible ticket, and tickets that stubFromTicket rejects
        // are dropped, so the result can be shorter than source.
        List<SubscriptionStub> ret = new ArrayList<>();
        for (TicketRaw tr :source) {
            SubscriptionStub sb = stubFromTicket(tr);
            if(sb!=null && (filter==null || filter.test(sb))) ret.add(sb);
        }

        return ret;
    }
    public static SubscriptionStub stubFromTicket(TicketRaw ticketRaw)
    {
        if(ticketRaw==null)
            return null;

        // All steps share one try: a missing fare or idtag, a non-numeric id (fare id "42" gives
        // 42, while "x" throws) or a failure in date parsing makes the whole ticket yield null
        // rather than a partial stub.
        final SubscriptionStub sb = new SubscriptionStub();
        try {
            sb.ticketId = ticketRaw.id;
            sb.fareId = Long.parseLong(ticketRaw.fare.id);
            sb.tagId = Long.parseLong(ticketRaw.idtag.id);
            sb.name = ticketRaw.fare.name;
            sb.tagName = ticketRaw.idtag.name;
            sb.tagType = ticketRaw.idtag.type;
            sb.startDate = LocaleFormats.formatDate(LocaleFormats.parseIso8601(ticketRaw.startDate));
            // Each date string is parsed twice, once for the display text and once for the
            // millisecond value the predicates use.
            sb.startDateLong = LocaleFormats.parseIso8601(ticketRaw.startDate).getTime();
            sb.expiryDate = LocaleFormats.formatDate(LocaleFormats.parseIso8601(ticketRaw.expiryDate));
            sb.expiryDateLong = LocaleFormats.parseIso8601(ticketRaw.expiryDate).getTime();
            sb.createdDate = LocaleFormats.formatDate(LocaleFormats.parseIso8601(ticketRaw.createdDate));
            sb.percentValue = ticketRaw.getRemainingPercent();
            sb.percentDisplay = ticketRaw.getPercentDisplay(sb.percentValue);
            sb.fareUnits = ticketRaw.getFareUnits();
            sb.units = ticketRaw.units;
            CurrencyUnit pc = ticketRaw.fare.getPriceCurrency();
            if(pc!=null) {
                sb.priceCurrency = pc.getSymbol();
                sb.priceCents = ticketRaw.fare.getPriceCents();
            }
            else sb.priceCurrency = null;
        } catch (Exception ex){
            return null;
        }

        return sb;
    }
    /**
     * Keeps stubs whose expiry lies strictly after the current instant.
     */
    public static Predicate<SubscriptionStub> notExpired =  sb-> isNotExpired(sb);
    private static boolean isNotExpired(SubscriptionStub sb){ return sb.expiryDateLong>new Date().getTime(); }

    public static Predicate<SubscriptionStub> current =  sb-> isCurrent(sb);
    private static boolean isCurrent(SubscriptionStub sb){
        // Strict at both ends, so a stub starting or expiring exactly now is not current; the two
        // clock reads may differ by a few milliseconds.
        return sb.expiryDateLong>new Date().getTime()
                && sb.startDateLong<new Date().getTime();
    }

    //endregion

    //region Parceling
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.ticketId);
        dest.writeLong(this.fareId);
        dest.writeLong(this.tagId);
        dest.writeString(this.name);
        dest.writeString(this.tagName);
        dest.writeString(this.tagType);
        dest.writeString(this.startDate);
        dest.writeLong(this.startDateLong);
        dest.writeString(this.expiryDate);
        dest.writeLong(this.expiryDateLong);
        dest.writeString(this.createdDate);
        dest.writeString(this.percentDisplay);
        // A presence byte, 0 for null and 1 followed by the int, lets the reader restore a null
        // percentValue; the Parcel constructor checks it at the same point.
        if (this.percentValue == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.percentValue);
        }
        dest.writeInt(this.fareUnits);
        dest.writeInt(this.units);
        dest.writeLong(this.priceCents);
        dest.writeString(this.priceCurrency);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected SubscriptionStub(Parcel in) {
        this.ticketId = in.readLong();
        this.fareId = in.readLong();
        this.tagId = in.readLong();
        this.name = in.readString();
        this.tagName = in.readString();
        this.tagType = in.readString();
        this.startDate = in.readString();
        this.startDateLong = in.readLong();
        this.expiryDate = in.readString();
        this.expiryDateLong = in.readLong();
        this.createdDate = in.readString();
        this.percentDisplay = in.readString();
        if (in.readByte() == 0) {
            this.percentValue = null;
        } else {
            this.percentValue = in.readInt();
        }
        this.fareUnits = in.readInt();
        this.units = in.readInt();
        this.priceCents = in.readLong();
        this.priceCurrency = in.readString();
    }

    /**
     * Lets Android rebuild stubs, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<SubscriptionStub> CREATOR = new Parcelable.Creator<SubscriptionStub>() {
        @Override
        public SubscriptionStub createFromParcel(Parcel source) {
            return new SubscriptionStub(source);
        }

        @Override
        public SubscriptionStub[] newArray(int size) {
            return new SubscriptionStub[size];
        }
    };
    //endregion
}
