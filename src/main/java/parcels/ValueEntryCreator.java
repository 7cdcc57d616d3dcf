/*
 * Reads a ValueEntry written by ValueEntry.writeToParcel. Id 2 is the name, id 3 a nested
 * ValueData and id 5 a nested LongRange, and any other id, including 4, is skipped. A missing
 * field stays null. The header's end offset bounds the loop.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ValueEntryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        ValueData value = null;
        LongRange range = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 5) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    // The nested object is read with LongRange.CREATOR, which checks its own
                    // header, so its fields do not spill into this loop.
                    range = SafeParcelReader.createParcelable(parcel, header, LongRange.CREATOR);
                    continue;
                }
                // ValueData.CREATOR reads the nested value within the span recorded in its own
                // header.
                value = SafeParcelReader.createParcelable(parcel, header, ValueData.CREATOR);
                continue;
            }
            name = SafeParcelReader.createString(parcel, header);
        }
        // If reading did not stop exactly at the end offset, this call fails.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ValueEntry(name, value, range);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ValueEntry[size];
    }
}
