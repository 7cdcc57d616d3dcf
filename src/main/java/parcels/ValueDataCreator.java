/*
 * Reads a ValueData written by ValueData.writeToParcel, dispatching on the field ids 2 to 7 and
 * skipping any other id. The object header gives the end offset that bounds the loop, and
 * ensureAtEnd checks that reading stopped there.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ValueDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults for fields the parcel lacks. For example, a parcel holding only
        // field 3 with "x" gives intValue 0, doubleValue 0.0, longValue 0, type -1 and a null
        // extraStringValue.
        int type = -1;
        long longValue = 0L;
        String stringValue = null;
        String extraStringValue = null;
        double doubleValue = 0.0;
        int intValue = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Each continue inside the switch moves to the next iteration of the while loop, so no
            // case falls through.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    intValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 3:
                    stringValue = SafeParcelReader.createString(parcel, header);
                    continue;
                case 4:
                    doubleValue = SafeParcelReader.readDouble(parcel, header);
                    continue;
                case 5:
                    extraStringValue = SafeParcelReader.createString(parcel, header);
                    continue;
                case 6:
                    longValue = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 7:
                    type = SafeParcelReader.readInt(parcel, header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // If the header size does not match what was read, this call fails.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ValueData(intValue, stringValue, doubleValue, extraStringValue, longValue, type);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ValueData[size];
    }
}
