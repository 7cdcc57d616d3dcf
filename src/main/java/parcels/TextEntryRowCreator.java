/*
 * Reads a TextEntryRow written by TextEntryRow.writeToParcel. Ids 2 and 3 are strings, id 4 is the
 * typed list of TextEntry items, and any other id is skipped. The header's end offset bounds the
 * loop, and ensureAtEnd checks the final position.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.util.ArrayUtils;

public final class TextEntryRowCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // entries starts as an empty list, so a parcel without field 4 gives an empty list rather
        // than null. The strings, by contrast, default to null.
        ArrayList entries = ArrayUtils.newArrayList();
        String firstText = null;
        String secondText = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    // createTypedList builds each element with TextEntry.CREATOR and replaces the
                    // default empty list.
                    entries = SafeParcelReader.createTypedList(parcel, header, TextEntry.CREATOR);
                    continue;
                }
                secondText = SafeParcelReader.createString(parcel, header);
                continue;
            }
            firstText = SafeParcelReader.createString(parcel, header);
        }
        // Reading must end exactly at the header's end offset; otherwise this call fails.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TextEntryRow(firstText, secondText, entries);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TextEntryRow[size];
    }
}
