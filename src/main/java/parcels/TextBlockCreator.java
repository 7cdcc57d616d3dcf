/*
 * Reads a TextBlock written by TextBlock.writeToParcel. Field 2 fills first and field 3 fills
 * second, and any other id is skipped by its recorded size. A missing field stays null. The object
 * header supplies the end offset that stops the loop, and ensureAtEnd checks the final position.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TextBlockCreator implements Parcelable.Creator {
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
                    // Skipping unknown ids lets a parcel that carries extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                second = SafeParcelReader.createString(parcel, header);
                continue;
            }
            first = SafeParcelReader.createString(parcel, header);
        }
        // If the position after the loop differs from the header's end offset, this call fails.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TextBlock(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TextBlock[size];
    }
}
