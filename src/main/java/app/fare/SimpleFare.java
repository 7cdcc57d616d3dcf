/*
 * Wraps a bare name in a minimal raw record so that the base constructor can run, then fixes the
 * price at 1000 in USD. The synthetic record carries only a name and an id, so the id always
 * parses to 12345. Because getPeriodType is not overridden, formatStartDate and formatEndDate
 * return the base fallback text.
 */
package app.fare;

import android.content.Context;
import android.os.Parcel;

import app.core.CurrencyUnit;

import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.common.FareRawBody;

/**
 * Minimal Fare implementation built from a name only, with a fixed id, amount and currency
 */
public class SimpleFare extends Fare {
    private final long   amount;
    private final CurrencyUnit price;

    public SimpleFare(Context context, String name) {
        // The given name is used by the base constructor unless it is null, in which case the base
        // name fallback applies.
        super(context, buildRaw(name));
        this.amount = 1000;
        this.price = CurrencyUnit.of("USD");
    }


    protected SimpleFare(Parcel p) {
        super(p);
        this.amount = p.readLong();
        this.price = CurrencyUnit.of(p.readString());
    }

    /**
     * An empty rules object is needed because the base constructor dereferences fareRules for each
     * rule it reads.
     */
    private static FareRaw buildRaw(String name) {
        FareRaw raw = new FareRaw();
        raw.fare = new FareRawBody();
        raw.fare.name = name;
        raw.fare.id = "12345";
        raw.fareRules = new FareRaw.FareRules();
        return raw;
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
    public long getAmount() {
        return amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same layout as the other fares: base fields, then amount and currency symbol.
        super.writeBaseToParcel(dest);
        dest.writeLong(amount);
        dest.writeString(price.getSymbol());
    }

    public static final Creator<SimpleFare> CREATOR = new Creator<SimpleFare>() {
        @Override
        public SimpleFare createFromParcel(Parcel in) {
            return new SimpleFare(in);
        }

        @Override
        public SimpleFare[] newArray(int size) {
            return new SimpleFare[size];
        }
    };
}
