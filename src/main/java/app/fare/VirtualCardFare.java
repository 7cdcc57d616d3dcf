/*
 * Represents a fare bought as a virtual card, which the factory builds when the purchase rule is
 * "virtual_card", and flags itself through isVirtualCard. Its price is read from the prepaid fee
 * rule, and after the base fields it parcels only the amount and the currency symbol.
 */
package app.fare;

import android.content.Context;
import android.os.Parcel;

import app.core.CurrencyUnit;
import app.util.AppUtils;

import com.garratro.billet.commonlib.data.common.FareRaw;

public class VirtualCardFare extends Fare {

    private final long   amount;
    private final CurrencyUnit price;

    VirtualCardFare(Context context, FareRaw fare) {
        super(context, fare);
        try {
            // Rounding keeps whole amounts, e.g. "500.4" gives 500; any parse or lookup failure
            // becomes IllegalArgumentException, which the factory logs before moving on.
            this.amount = Math.round(Double.parseDouble(fare.fareRules.PREPAID_FEE_RATE.value1));
            this.price = CurrencyUnit.of(fare.fareRules.PREPAID_FEE_RATE.value2);
        } catch (Exception ex) {
            AppUtils.logError(ex);
            throw new IllegalArgumentException("Error parsing price", ex);
        }
    }


    /**
     * Reads the amount and currency symbol in the order writeToParcel writes them, after the base
     * fields.
     */
    protected VirtualCardFare(Parcel p) {
        super(p);
        this.amount = p.readLong();
        this.price = CurrencyUnit.of(p.readString());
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
    public boolean isVirtualCard() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeBaseToParcel(dest);
        dest.writeLong(amount);
        dest.writeString(price.getSymbol());
    }


    public static final Creator<VirtualCardFare> CREATOR = new Creator<VirtualCardFare>() {
        @Override
        public VirtualCardFare createFromParcel(Parcel in) {
            return new VirtualCardFare(in);
        }

        @Override
        public VirtualCardFare[] newArray(int size) {
            return new VirtualCardFare[size];
        }
    };
}
