/*
 * Turns a raw fare record into one or more priced, parcelable fare objects that share a base of
 * identity, rule values, tag ids and validity dates. createFares reads the record's purchase, QR
 * and prepaid rules and decides which subclasses to build. Each subclass constructor runs the base
 * constructor first, then parses its own price and sets startDate and endDate. Instances move
 * between Android components as Parcels: every subclass writes the base fields through
 * writeBaseToParcel before its own, and its Parcel constructor reads them back in that same order
 * through the base Parcel constructor.
 */
package app.fare;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.DateRanges;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.CommonStrings;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the price, the amount and the Parcelable methods; the is* flags and
 * getPeriodType default to false and null here, and only the variants that need them override
 * them.
 */
public abstract class Fare implements Parcelable {
    private final long id;
    private final boolean active;
    private final String name;
    protected final String expiryRuleId;
    /**
     * Left non-final so PeriodFare can replace the raw rule value with the single option it was
     * built for, such as "NEXT".
     */
    protected String expiryValue;
    protected final String ticketCode;
    protected final String activationRuleId;
    /**
     * Left non-final so PeriodCountFare can replace it with the count string it was built for.
     */
    protected String activationValue;
    protected final String activationDetail;
    private final long[] tagIds;
    private final int units;

    protected Date startDate;   // assigned in subclass ctors
    protected Date endDate;   // assigned in subclass ctors

    protected Fare(Context context, FareRaw f) {
        // A missing active flag counts as inactive; only an explicit true makes the fare active.
        this.active = f.fare.active != null && f.fare.active;
        String fareName;
        // The name falls back from the full name to the short name and then to a localized
        // placeholder, so it is set after this block.
        if (f.fare.name != null)
            fareName = f.fare.name;
        else if (f.fare.shortName != null)
            fareName = f.fare.shortName;
        else
            fareName = context.getString(CommonStrings.fare_unnamed);

        this.name = fareName;
        // A non-numeric id, e.g. "A12", becomes an IllegalArgumentException, which createFares
        // catches and logs for the variant being built.
        try {
            this.id = Long.parseLong(f.fare.id);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(e);
        }

        this.expiryRuleId = f.fareRules.PREPAID_EXPIRY == null ? null : f.fareRules.PREPAID_EXPIRY.ruleId;

        // The ticket code is taken only when the purchase rule says "ticket" and an expiry rule
        // exists, and it is read from the expiry rule's second value, not from the purchase rule.
        this.ticketCode = (f.fareRules.PURCHASE != null && "ticket".equals(f.fareRules.PURCHASE.value1) &&
                f.fareRules.PREPAID_EXPIRY != null) ? f.fareRules.PREPAID_EXPIRY.value2 : null;

        this.expiryValue = f.fareRules.PREPAID_EXPIRY == null ? null : f.fareRules.PREPAID_EXPIRY.value1;

        this.activationRuleId = f.fareRules.PREPAID_ACTIVATION == null ? null : f.fareRules.PREPAID_ACTIVATION.ruleId;
        this.activationValue = f.fareRules.PREPAID_ACTIVATION == null ? null : f.fareRules.PREPAID_ACTIVATION.value1;
        this.activationDetail = f.fareRules.PREPAID_ACTIVATION != null ? f.fareRules.PREPAID_ACTIVATION.value2 : null;

        // Tag ids are parsed without a guard, so one non-numeric tag id throws
        // NumberFormatException out of the constructor; with no tag list the array is empty rather
        // than null.
        if (f.idtags != null) {
            this.tagIds = new long[f.idtags.size()];
            for (int i = 0; i < f.idtags.size(); i++)
                this.tagIds[i] = Long.parseLong(f.idtags.get(i).id);
        } else
            this.tagIds = new long[0];

        // Unlike the id, a bad unit count is tolerated: a missing rule or a value such as "ten"
        // leaves units at 0.
        int units = 0;
        if (f.fareRules.PREPAID_UNITS != null) {
            try {
                units = Integer.parseInt(f.fareRules.PREPAID_UNITS.value1);
            } catch (Exception e) {
            }
        }
        this.units = units;
    }

    /**
     * Reads fields in exactly the order writeBaseToParcel writes them; changing either side alone
     * shifts every later read.
     */
    protected Fare(Parcel p) {
        this.id = p.readLong();
        this.active = p.readInt() == 1;
        this.name = p.readString();
        this.expiryRuleId = p.readString();
        this.expiryValue = p.readString();
        this.ticketCode = p.readString();
        this.activationRuleId = p.readString();
        this.activationValue = p.readString();
        this.activationDetail = p.readString();
        this.tagIds = p.createLongArray();
        this.units = p.readInt();
        // A stored 0 marks a missing date, matching how writeBaseToParcel encodes null.
        long l = p.readLong();
        this.startDate = l == 0 ? null : new Date(l);
        l = p.readLong();
        this.endDate = l == 0 ? null : new Date(l);
    }

    public abstract CurrencyUnit getPrice();

    /**
     * Creates {@link Fare} variants depending on the input data
     *
     * @return list of fares created for {@code fare}
     */
    public static List<Fare> createFares(Context context, FareRaw fare) {
        // Constructor failures are logged and not thrown to the caller, so the list may come back
        // empty or with only some variants.
        List<Fare> fares = new ArrayList<>();

        // 1. create Virtual card fare
        if (fare.fareRules.PURCHASE != null && "virtual_card".equals(fare.fareRules.PURCHASE.value1)) {
            try {
                fares.add(new VirtualCardFare(context, fare));
            } catch (Exception e) {
                AuditEvent.logException(e);
                AppUtils.logError(e);
            }
        }
        // 2. create Qr fare
        else if (fare.fareRules.QR_PAYMENT != null && "true".equalsIgnoreCase(fare.fareRules.QR_PAYMENT.value1)) {
            try {
                fares.add(new QrFare(context, fare));
            } catch (Exception e) {
                AuditEvent.logException(e);
                AppUtils.logError(e);
            }
        }
        // 3. create Prepaid fares
        if (fare.fareRules.PREPAID_ACTIVATION != null) {    // activation-based fares
            // The period length comes from the rule's second value; without a recognised period no
            // period fares are built and the list so far is returned.
            DateRanges.DatePeriod periodType = FareRaw.getPeriodType(fare.fareRules.PREPAID_ACTIVATION.value2);
            if (periodType == null)
                return fares; // no period type in fare
            if(fare.fareRules.PREPAID_ACTIVATION.value1 == null) return fares;
            // Options are matched by substring, so a value like "CURRENT,NEXT" yields two
            // PeriodFare objects; an exception in any constructor skips the options after it but
            // keeps those already added.
            try {
                if (fare.fareRules.PREPAID_ACTIVATION.value1.contains("CURRENT"))
                    fares.add(new PeriodFare(context, fare, periodType, "CURRENT"));
                if (fare.fareRules.PREPAID_ACTIVATION.value1.contains("NEXT"))
                    fares.add(new PeriodFare(context, fare, periodType, "NEXT"));
                if (fare.fareRules.PREPAID_ACTIVATION.value1.contains("ARBITRARY"))
                    fares.add(new PeriodFare(context, fare, periodType, "ARBITRARY"));
                // A purely numeric activation value such as "3" builds a PeriodCountFare spanning
                // three periods from now, and that constructor also needs the expiry rule to
                // supply a count and a period.
                if (TextUtils.isDigitsOnly(fare.fareRules.PREPAID_ACTIVATION.value1))
                    fares.add(new PeriodCountFare(context, fare, periodType, fare.fareRules.PREPAID_ACTIVATION.value1));
            } catch (Exception e) {
                AuditEvent.logException(e);
                AppUtils.logError(e);
            }
        } else if (fare.fareRules.PREPAID_EXPIRY != null && fare.fareRules.PREPAID_EXPIRY.value1 != null) {
            // Uses the same option matching as the activation block but is driven by the expiry
            // rule, and a numeric value such as "2" builds a PeriodFare spanning that many periods
            // rather than a PeriodCountFare.
            DateRanges.DatePeriod periodType = FareRaw.getPeriodType(fare.fareRules.PREPAID_EXPIRY.value2);
            if (periodType == null)
                return fares; // no period type in fare
            try {
                if (fare.fareRules.PREPAID_EXPIRY.value1.contains("CURRENT"))
                    fares.add(new PeriodFare(context, fare, periodType, "CURRENT"));
                if (fare.fareRules.PREPAID_EXPIRY.value1.contains("NEXT"))
                    fares.add(new PeriodFare(context, fare, periodType, "NEXT"));
                if (fare.fareRules.PREPAID_EXPIRY.value1.contains("ARBITRARY"))
                    fares.add(new PeriodFare(context, fare, periodType, "ARBITRARY"));
                if (TextUtils.isDigitsOnly(fare.fareRules.PREPAID_EXPIRY.value1))
                    fares.add(new PeriodFare(context, fare, periodType, fare.fareRules.PREPAID_EXPIRY.value1));
            } catch (Exception e) {
                AuditEvent.logException(e);
                AppUtils.logError(e);
            }
        }
        return fares;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Year and month fares show only the date, while shorter periods show date and time; the base
     * getPeriodType returns null, so fares without a period get a fallback text naming their
     * class.
     */
    public String formatEndDate(Context context) {
        if (endDate != null && getPeriodType() != null) {
            if (getPeriodType() == DateRanges.DatePeriod.YEAR || getPeriodType() == DateRanges.DatePeriod.MONTH) {
                return LocaleFormats.formatDate(endDate);
            } else {
                return LocaleFormats.formatDateTime(endDate);
            }
        } else {
            return "undefined for " + getClass().getSimpleName();
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Applies the same period-based choice as formatEndDate to the start date.
     */
    public String formatStartDate(Context context) {
        if (startDate != null && getPeriodType() != null) {
            if (getPeriodType() == DateRanges.DatePeriod.YEAR || getPeriodType() == DateRanges.DatePeriod.MONTH) {
                return LocaleFormats.formatDate(startDate);
            } else {
                return LocaleFormats.formatDateTime(startDate);
            }
        } else {
            return "undefined for " + getClass().getSimpleName();
        }
    }

    public long   getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DateRanges.DatePeriod getPeriodType() {
        return null;
    }

    public String getExpiryRuleId() {
        return expiryRuleId;
    }

    public String getExpiryValue() {
        return expiryValue;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public abstract long getAmount();

    /**
     * Converts the stored amount with the fare's currency before formatting; unlike getPriceValue,
     * it has no guard for a null price.
     */
    public String formatPrice() {
        return LocaleFormats.formatAmount(this.getPrice(), this.getPrice().toMajor(getAmount()));
    }

    public double getPriceValue() {
        return this.getPrice() == null ? 0.0 : this.getPrice().toMajor(getAmount());
    }


    public long[] getTagIds() {
        return tagIds;
    }

    public boolean isQrPayment() {
        return false;
    }

    public boolean isPeriodic() {
        return false;
    }

    public boolean isArbitrary() {
        return false;
    }

    public boolean isVirtualCard() {
        return false;
    }

    /**
     * Only PeriodFare overrides this; other fares reject a caller-chosen start date.
     */
    public void setStartDate(Date next) {
        throw new IllegalStateException("Setting start date for non-arbitrary fare");
    }


    /**
     * Subclasses call this first in writeToParcel and then append their own fields, so the order
     * here is the contract with the Parcel constructor.
     */
    protected void writeBaseToParcel(Parcel p) {
        p.writeLong(id);
        p.writeInt(active ? 1 : 0);
        p.writeString(name);
        p.writeString(expiryRuleId);
        p.writeString(expiryValue);
        p.writeString(ticketCode);
        p.writeString(activationRuleId);
        p.writeString(activationValue);
        p.writeString(activationDetail);
        p.writeLongArray(tagIds);
        p.writeInt(units);
        // Null dates are written as 0, so the long slot is always present.
        p.writeLong(startDate == null ? 0 : startDate.getTime());
        p.writeLong(endDate == null ? 0 : endDate.getTime());
    }
}
