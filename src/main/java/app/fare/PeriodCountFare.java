/*
 * Builds the prepaid fare that the factory creates from a numeric activation value. It is priced
 * from the prepaid fee rule and takes its own period count and expiry period type from the expiry
 * rule. The constructor parses price and expiry data first, then picks validity dates from the
 * count argument, and any parsing failure surfaces as IllegalArgumentException. The Parcel
 * constructor and writeToParcel extend the base layout with amount, currency symbol, period type,
 * count and expiry period type, in that order.
 */
package app.fare;

import android.content.Context;
import android.os.Parcel;

import androidx.core.util.Pair;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.DateRanges;

import com.garratro.billet.commonlib.data.common.FareRaw;

import java.util.Date;

public class PeriodCountFare extends Fare {
    private final long   amount;
    private final CurrencyUnit price;
    private final int    count;
    private final DateRanges.DatePeriod periodType;
    private final DateRanges.DatePeriod expiryPeriodType;

    /**
     * Builds a period fare
     *
     * @param c          application context
     * @param fare       original fare object
     * @param periodType period type: DAY, WEEK, MONTH etc.
     * @param count      number of periods
     */
    protected PeriodCountFare(Context c, FareRaw fare, DateRanges.DatePeriod periodType, String count) {
        super(c, fare);
        // The count string, e.g. "3", replaces the raw activation value.
        this.activationValue = count;
        this.periodType = periodType;

        Pair<Date, Date> fareDates;
        try {
            // The amount is rounded to a whole number, e.g. "1250.6" gives 1251; a missing fee
            // rule throws inside the try and is rethrown with its cause.
            this.amount = Math.round(Double.parseDouble(fare.fareRules.PREPAID_FEE_RATE.value1));
            this.price = CurrencyUnit.of(fare.fareRules.PREPAID_FEE_RATE.value2);
        } catch (Exception ex) {
            AppUtils.logError(ex);
            throw new IllegalArgumentException("Error parsing price", ex);
        }
        try {
            // Both expiry values are required: value2 must name a period and value1 must be an
            // integer, or construction fails.
            DateRanges.DatePeriod type = FareRaw.getPeriodType(fare.fareRules.PREPAID_EXPIRY.value2);
            if (type == null) throw new IllegalArgumentException("Empty PREPAID_EXPIRY period value2");
            this.expiryPeriodType = type;
            this.count = Integer.parseInt(fare.fareRules.PREPAID_EXPIRY.value1);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        // Named options pick the current or next period from now, ARBITRARY leaves both dates
        // null, and a number n spans n periods starting now; anything else is rejected.
        switch (count) {
            case "CURRENT":
                fareDates = DateRanges.getCurrentPeriod(periodType, null).toAndroidPair();
                break;
            case "NEXT":
                fareDates = DateRanges.getNextPeriod(periodType, null).toAndroidPair();
                break;
            case "ARBITRARY":
                fareDates = Pair.create(null, null);
                break;
            default:
                try {
                    int n = Integer.parseInt(count);
                    fareDates = DateRanges.getPeriodsFrom(periodType, new Date(), n).toAndroidPair();
                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException("Invalid period count: " + count);
                }
        }
        this.startDate = fareDates.first;
        this.endDate = fareDates.second;
    }

    protected PeriodCountFare(Parcel p) {
        super(p);
        this.amount = p.readLong();
        this.price = CurrencyUnit.of(p.readString());
        // writeToParcel calls name() on both period types, so they must be set, and valueOf then
        // rebuilds the same constants.
        this.periodType = DateRanges.DatePeriod.valueOf(p.readString());
        this.count = p.readInt();
        this.expiryPeriodType = DateRanges.DatePeriod.valueOf(p.readString());
    }

    @Override
    public CurrencyUnit getPrice() {
        return this.price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DateRanges.DatePeriod getPeriodType() {
        return this.periodType;
    }


    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public boolean isPeriodic() {
        return true;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeBaseToParcel(dest);
        dest.writeLong(amount);
        dest.writeString(price.getSymbol());
        dest.writeString(periodType.name());
        dest.writeInt(count);
        dest.writeString(expiryPeriodType.name());
    }

    public static final Creator<PeriodCountFare> CREATOR = new Creator<PeriodCountFare>() {
        @Override
        public PeriodCountFare createFromParcel(Parcel in) {
            return new PeriodCountFare(in);
        }

        @Override
        public PeriodCountFare[] newArray(int size) {
            return new PeriodCountFare[size];
        }
    };


}
