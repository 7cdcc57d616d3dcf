/*
 * Holds one purchased subscription for a tag, built from a TicketRaw, stored as an ObjectBox
 * entity and passed between components as a Parcelable. fromTicketRaw copies the ids, names and
 * dates and pulls the prepaid expiry, activation and fee values out of the fare rules.
 * getPeriodType, isPrepaid and isActive derive the subscription's state from those values and the
 * dates, and the text getters choose a date format by that period. The parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package com.garratro.billet.commonlib.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.CurrencyUnit;
import app.util.DateRanges;
import app.util.LocaleFormats;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.common.FareRawBody;
import com.garratro.billet.commonlib.data.common.TicketRaw;

import io.objectbox.annotation.Entity;

import java.util.Date;
import java.util.List;

@Entity
public class PurchasedSubscription implements Parcelable {

    public String nameLocal; // FareRawBody.shortName
    public String tagName;

    public int status;
    public int units;
    public long fareId;

    public long tagId;
    public long id;
    public Date startDate;
    public Date activationDate;

    public Date expiryDate;
    public Date purchaseDate;


    /**
     * The second value of each prepaid rule is what getPeriodType passes to FareRaw.getPeriodType;
     * the first values are stored as received.
     */
    public String prepaidExpiryValue1; // "PREPAID_EXPIRY"
    public String prepaidExpiryValue2;

    public String prepaidActivationValue1; // "PREPAID_ACTIVATION"
    public String prepaidActivationValue2;

    /**
     * Both come from the fee rule: the price is parsed from its first value and the currency
     * symbol from its second. Both fall back to 0 and null if either parse fails.
     */
    public long priceCents; // "PREPAID_FEE_RATE"
    public String currency; // "PREPAID_FEE_RATE"

    /**
     * Not written to the parcel, so it reads back as false after a round trip.
     */
    public boolean isDivider = false;

    public static PurchasedSubscription fromTicketRaw(TicketRaw raw) {
        // A null raw gives null. A null or non-numeric fare or tag id makes parseLong throw out of
        // this method, unlike the date failures below.
        if (raw == null) return null;

        PurchasedSubscription it = new PurchasedSubscription();
        it.id = raw.id;
        it.fareId = Long.parseLong(raw.fare.id);
        it.tagId = Long.parseLong(raw.idtag.id);
        it.units = raw.units;

        // Each date is parsed in its own try block, so an unparseable value leaves only that field
        // null instead of aborting the whole conversion.
        try {
            it.startDate = LocaleFormats.parseIso8601(raw.startDate);
        } catch (Exception ignored) {}
        try {
            it.expiryDate = LocaleFormats.parseIso8601(raw.expiryDate);
        } catch (Exception ignored) {}
        try {
            it.activationDate = LocaleFormats.parseIso8601(raw.activationDate);
        } catch (Exception ignored) {}
        it.nameLocal = raw.fare.shortName;
        it.tagName = raw.idtag.name;
        it.status = raw.status;

        try {
            it.purchaseDate = LocaleFormats.parseIso8601(raw.createdDate);
        } catch (Exception ignored) {}

        FareRawBody rawFare = raw.fare;
        if (rawFare != null && rawFare.fareRules != null) {
            // If a rule id appears more than once, the values of the last matching rule win.
            for (FareRawBody.FareRule rule : rawFare.fareRules) {
                if ("PREPAID_EXPIRY".equals(rule.ruleId)) {
                    it.prepaidExpiryValue2 = rule.value2;
                    it.prepaidExpiryValue1 = rule.value1;
                }
                if ("PREPAID_ACTIVATION".equals(rule.ruleId)) {
                    it.prepaidActivationValue2 = rule.value2;
                    it.prepaidActivationValue1 = rule.value1;
                }
                if ("PREPAID_FEE_RATE".equals(rule.ruleId)) {
                    // Both fields are reset on failure, so a bad currency code or price does not
                    // leave a half-set pair.
                    try {
                        it.currency = CurrencyUnit.of(rule.value2).getSymbol();
                        it.priceCents = Long.parseLong(rule.value1);
                    } catch (Exception e) {
                        it.currency = null;
                        it.priceCents = 0;
                    }
                }
            }
        }

        return it;
    }

    public String getExpiryText() {
        if (expiryDate == null) return null;

        DateRanges.DatePeriod datePeriod = getPeriodType();

        // A null period, or a year, month or day period, shows only the date; any other period
        // also shows the time of day.
        if (datePeriod == null || (datePeriod == DateRanges.DatePeriod.YEAR
                || datePeriod == DateRanges.DatePeriod.MONTH
                || datePeriod == DateRanges.DatePeriod.DAY)) {
            return LocaleFormats.formatDate(expiryDate);
        } else {
            return LocaleFormats.formatDateTime(expiryDate);
        }
    }

    public DateRanges.DatePeriod getPeriodType() {
        // A prepaid subscription takes its period from the expiry rule once activated and from the
        // activation rule while it waits for activation. A non-prepaid one always uses the expiry
        // rule.
        if (isPrepaid()) {
            if (hasActivation()) {
                return FareRaw.getPeriodType(prepaidExpiryValue2);
            } else {
                return FareRaw.getPeriodType(prepaidActivationValue2);
            }
        } else {
            return FareRaw.getPeriodType(prepaidExpiryValue2);
        }
    }

    public String getStartText() {
        if (startDate == null) return null;

        DateRanges.DatePeriod datePeriod = getPeriodType();
        if (datePeriod == null || (datePeriod == DateRanges.DatePeriod.YEAR
                || datePeriod == DateRanges.DatePeriod.MONTH
                || datePeriod == DateRanges.DatePeriod.DAY)) {
            return LocaleFormats.formatDate(startDate);
        } else {
            return LocaleFormats.formatDateTime(startDate);
        }
    }

    public PurchasedSubscription() {
    }

    protected PurchasedSubscription(Parcel in) {
        id = in.readLong();
        fareId = in.readLong();
        tagId = in.readLong();
        units = in.readInt();
        nameLocal = in.readString();
        tagName = in.readString();
        status = in.readInt();

        // Dates travel as epoch millis, with 0 standing for null. Any non-positive value,
        // including a date at or before the epoch, reads back as null.
        long dateInMillis = in.readLong();
        startDate = dateInMillis > 0 ? new Date(dateInMillis) : null;

        dateInMillis = in.readLong();
        expiryDate = dateInMillis > 0 ? new Date(dateInMillis) : null;

        dateInMillis = in.readLong();
        purchaseDate = dateInMillis > 0 ? new Date(dateInMillis) : null;

        dateInMillis = in.readLong();
        activationDate = dateInMillis > 0 ? new Date(dateInMillis) : null;
        prepaidExpiryValue1 = in.readString();
        prepaidExpiryValue2 = in.readString();
        prepaidActivationValue1 = in.readString();
        prepaidActivationValue2 = in.readString();
        priceCents = in.readLong();
        currency = in.readString();
    }

    public boolean isPrepaid() {
        // Prepaid here means FareRaw.getPeriodType recognises the activation rule's second value
        // as a period.
        return FareRaw.getPeriodType(prepaidActivationValue2) != null;
    }

    public boolean hasActivation() {
        return activationDate != null;
    }

    public boolean isActive() {
        // An unactivated prepaid subscription is never active, whatever its dates. Otherwise both
        // bounds must be set and now must lie strictly between them, so at exactly startDate or
        // expiryDate it counts as inactive.
        if (isPrepaid() && !hasActivation()) return false;
        if (startDate == null || expiryDate == null) return false;
        Date now = new Date();
        return startDate.getTime() < now.getTime() && expiryDate.getTime() > now.getTime();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(fareId);
        dest.writeLong(tagId);
        dest.writeInt(units);
        dest.writeString(nameLocal);
        dest.writeString(tagName);

        dest.writeInt(status);
        // Null dates are written as 0, matching how the parcel constructor decodes them.
        dest.writeLong(startDate == null ? 0 : startDate.getTime());
        dest.writeLong(expiryDate == null ? 0 : expiryDate.getTime());
        dest.writeLong(purchaseDate == null ? 0 : purchaseDate.getTime());
        dest.writeLong(activationDate == null ? 0 : activationDate.getTime());
        dest.writeString(prepaidExpiryValue1);
        dest.writeString(prepaidExpiryValue2);
        dest.writeString(prepaidActivationValue1);
        dest.writeString(prepaidActivationValue2);
        dest.writeLong(priceCents);
        dest.writeString(currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PurchasedSubscription> CREATOR = new Creator<PurchasedSubscription>() {
        @Override
        public PurchasedSubscription createFromParcel(Parcel in) {
            return new PurchasedSubscription(in);
        }

        @Override
        public PurchasedSubscription[] newArray(int size) {
            return new PurchasedSubscription[size];
        }
    };
}
