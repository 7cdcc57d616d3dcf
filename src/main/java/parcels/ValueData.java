/*
 * Safe-parcelable value made of an int, a string, a double, a second string, a long and a type
 * code, written as fields 2 to 7 in that order. ValueDataCreator reads them back by the same ids.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ValueData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ValueData> CREATOR = new ValueDataCreator();
    int type;
    int intValue;
    double doubleValue;
    String stringValue;
    String extraStringValue;
    long longValue;

    /**
     * Sets type, intValue and doubleValue to -1, while the strings stay null and longValue stays
     * 0. When a field is missing, the creator defaults to -1 only for type; intValue and
     * doubleValue get 0.
     */
    ValueData() {
        type = -1;
        intValue = -1;
        doubleValue = -1.0;
    }

    /**
     * The parameters follow field ids 2 to 7 in order, and ValueDataCreator's constructor call
     * uses the same order.
     */
    ValueData(int intValue, String stringValue, double doubleValue, String extraStringValue, long longValue, int type) {
        this.intValue = intValue;
        this.stringValue = stringValue;
        this.doubleValue = doubleValue;
        this.extraStringValue = extraStringValue;
        this.longValue = longValue;
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The primitives are always written. Only the two strings can be left out, and only when
        // they are null.
        SafeParcelWriter.writeInt(parcel, 2, intValue);
        SafeParcelWriter.writeString(parcel, 3, stringValue, false);
        SafeParcelWriter.writeDouble(parcel, 4, doubleValue);
        SafeParcelWriter.writeString(parcel, 5, extraStringValue, false);
        SafeParcelWriter.writeLong(parcel, 6, longValue);
        SafeParcelWriter.writeInt(parcel, 7, type);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
