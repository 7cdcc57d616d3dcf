/*
 * Reads a TextEntry written by TextEntry.writeToParcel. Field 2 fills first and field 3 fills
 * second, and other ids are skipped. A missing field stays null. The header's end offset bounds
 * the loop, and ensureAtEnd checks that the read finished exactly there.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TextEntryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    // An unknown id is skipped by the size in its header, so extra fields do not
                    // break the read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                second = SafeParcelReader.createString(parcel, header);
                continue;
            }
            first = SafeParcelReader.createString(parcel, header);
        }
        // If the bytes consumed do not add up to the size recorded in the header, this call fails.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TextEntry(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TextEntry[size];
    }
}
