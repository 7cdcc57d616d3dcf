/*
 * Reads a LongRange written by LongRange.writeToParcel. Field 2 fills start and field 3 fills the
 * end value, and any other id is skipped. A missing field stays 0. The header's end offset bounds
 * the loop, and ensureAtEnd checks that reading stopped there.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LongRangeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long start = 0L;
        // The local is named finish so it does not clash with end, which holds the header's end
        // offset.
        long finish = 0L;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                finish = SafeParcelReader.readLong(parcel, header);
                continue;
            }
            start = SafeParcelReader.readLong(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LongRange(start, finish);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LongRange[size];
    }
}
