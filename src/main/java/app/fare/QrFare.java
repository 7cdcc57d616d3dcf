/*
 * Represents a fare paid by QR, which the factory builds when the QR payment rule is "true", and
 * reports itself through isQrPayment. Its price comes from the plain fee rule, not the prepaid
 * one, and it is parceled as amount and then currency symbol after the base fields.
 */
package app.fare;

import android.content.Context;
import android.os.Parcel;

import app.core.CurrencyUnit;
import app.util.AppUtils;

import com.garratro.billet.commonlib.data.common.FareRaw;

public class QrFare extends Fare {

    private final long   amount;
    private final CurrencyUnit price;

    QrFare(Context context, FareRaw fare) {
        super(context, fare);
        try {
            // The fee is rounded to a whole amount; a missing fee rule or an unparsable value
            // fails construction with IllegalArgumentException.
            this.amount = Math.round(Double.parseDouble(fare.fareRules.FEE_RATE.value1));
            this.price = CurrencyUnit.of(fare.fareRules.FEE_RATE.value2);
        } catch (Exception ex) {
            AppUtils.logError(ex);
            throw new IllegalArgumentException("Error parsing price", ex);
        }
    }


    protected QrFare(Parcel p) {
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
    public boolean isQrPayment() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeBaseToParcel(dest);
        dest.writeLong(amount);
        dest.writeString(price.getSymbol());
    }


    /**
     * Android uses this to rebuild instances from a Parcel written by writeToParcel.
     */
    public static final Creator<QrFare> CREATOR = new Creator<QrFare>() {
        @Override
        public QrFare createFromParcel(Parcel in) {
            return new QrFare(in);
        }

        @Override
        public QrFare[] newArray(int size) {
            return new QrFare[size];
        }
    };


}
