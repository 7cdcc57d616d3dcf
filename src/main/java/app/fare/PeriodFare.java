/*
 * Builds a prepaid fare that is valid for one named period option or for a number of periods,
 * priced from the prepaid fee rule. The constructor records the option as the expiry value, parses
 * the price, and derives the period count and validity dates from the option. ARBITRARY fares
 * start without dates until setStartDate supplies one. The Parcel constructor reads amount,
 * currency, arbitrary flag, period type and count after the base fields, matching writeToParcel.
 */
package app.fare;

import android.content.Context;
import android.os.Parcel;

import androidx.core.util.Pair;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.DateRanges;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.CommonStrings;
import com.garratro.billet.commonlib.data.common.FareRaw;

import java.util.Date;

public class PeriodFare extends Fare {
    private final long amount;
    private final CurrencyUnit price;
    private final boolean arbitrary;
    private final int      periodCount;
    private final DateRanges.DatePeriod periodType;

    /**
     * Builds a period fare
     *
     * @param context      application context
     * @param f            original fare object
     * @param periodType   period type: DAY, WEEK, MONTH etc.
     * @param expiryOption fare expiration option: CURRENT, NEXT, ARBITRARY, numeric value
     */
    protected PeriodFare(Context context, FareRaw f, DateRanges.DatePeriod periodType, String expiryOption) {
        super(context, f);
        // The option the factory matched, such as "NEXT", replaces the raw expiry rule value,
        // which may have listed several options.
        this.expiryValue = expiryOption;
        this.periodType = periodType;
        Pair<Date, Date> fareDates;
        try {
            // The amount is rounded to a whole number, e.g. "99.5" gives 100; a missing fee rule
            // or a bad currency becomes IllegalArgumentException.
            this.amount = Math.round(Double.parseDouble(f.fareRules.PREPAID_FEE_RATE.value1));
            this.price = CurrencyUnit.of(f.fareRules.PREPAID_FEE_RATE.value2);
        } catch (Exception ex) {
            AppUtils.logError(ex);
            throw new IllegalArgumentException("Error parsing price", ex);
        }
        this.arbitrary = "ARBITRARY".equals(expiryOption);
        // CURRENT, NEXT and ARBITRARY each count one period; a numeric option such as "6" stores 6
        // and spans six periods starting now.
        switch (expiryOption) {
            case "CURRENT":
                this.periodCount = 1;
                fareDates = DateRanges.getCurrentPeriod(periodType, null).toAndroidPair();
                break;
            case "NEXT":
                this.periodCount = 1;
                fareDates = DateRanges.getNextPeriod(periodType, null).toAndroidPair();
                break;
            case "ARBITRARY":
                this.periodCount = 1;
                // There are no dates yet, so formatStartDate and formatEndDate show the not-set
                // text until setStartDate fills them.
                fareDates = Pair.create(null, null);
                break;
            default:
                try {     // expiryOption is a numeric value
                    this.periodCount = Integer.parseInt(expiryOption);
                    fareDates = DateRanges.getPeriodsFrom(periodType, new Date(), periodCount).toAndroidPair();
                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException("Invalid period count: " + expiryOption);
                }
        }
        this.startDate = fareDates.first;
        this.endDate = fareDates.second;
    }


    protected PeriodFare(Parcel p) {
        super(p);
        this.amount = p.readLong();
        this.price = CurrencyUnit.of(p.readString());
        this.arbitrary = p.readInt() == 1;
        this.periodType = DateRanges.DatePeriod.valueOf(p.readString());
        this.periodCount = p.readInt();
    }

    @Override
    public CurrencyUnit getPrice() {
        return this.price;
    }

    @Override
    public String formatEndDate(Context context) {
        // Replaces the base fallback text with a localized not-set string when the date is
        // missing.
        return  endDate == null ? context.getString(CommonStrings.date_not_set) : super.formatEndDate(context);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String formatStartDate(Context context) {
        return startDate == null ? context.getString(CommonStrings.date_not_set) : super.formatStartDate(context);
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
    public boolean isArbitrary() {
        return arbitrary;
    }

    @Override
    public void setStartDate(Date next) {
        // Recomputes both dates from the chosen date and the stored period count, e.g. one MONTH
        // period for an ARBITRARY fare; this override accepts the call on every PeriodFare, not
        // only on arbitrary ones.
        NullSafePair<Date, Date> fareDates = DateRanges.getPeriodsCovering(periodType, next, periodCount);
        this.startDate = fareDates.first;
        this.endDate = fareDates.second;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeBaseToParcel(dest);
        dest.writeLong(amount);
        dest.writeString(price.getSymbol());
        // The field order here must match the Parcel constructor above.
        dest.writeInt(arbitrary ? 1 : 0);
        dest.writeString(periodType.name());
        dest.writeInt(periodCount);
    }

    public static final Creator<PeriodFare> CREATOR = new Creator<PeriodFare>() {
        @Override
        public PeriodFare createFromParcel(Parcel in) {
            return new PeriodFare(in);
        }

        @Override
        public PeriodFare[] newArray(int size) {
            return new PeriodFare[size];
        }
    };
}
