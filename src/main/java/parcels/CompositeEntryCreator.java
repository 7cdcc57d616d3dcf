/*
 * Rebuilds a CompositeEntry from a parcel written by CompositeEntry.writeToParcel. It reads the
 * object header to get the end offset, then loops over field headers and dispatches on the field
 * id. Ids 2 and 3 are strings, 4 is a LongRange, 5 and 6 are StringPairs, and any other id is
 * skipped. A field missing from the parcel stays null.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CompositeEntryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end offset bounds the loop below, so reading never runs past this object
        // into whatever follows it in the parcel.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String firstText = null;
        String secondText = null;
        LongRange range = null;
        StringPair firstPair = null;
        StringPair secondPair = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // The nested ifs act like a switch. If the same id appears twice, the later value
            // wins.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        if (fieldId != 5) {
                            if (fieldId != 6) {
                                // An unknown id is skipped by the size in its header, so a parcel
                                // carrying extra fields still reads.
                                SafeParcelReader.skipUnknownField(parcel, header);
                                continue;
                            }
                            secondPair = SafeParcelReader.createParcelable(parcel, header, StringPair.CREATOR);
                            continue;
                        }
                        firstPair = SafeParcelReader.createParcelable(parcel, header, StringPair.CREATOR);
                        continue;
                    }
                    range = SafeParcelReader.createParcelable(parcel, header, LongRange.CREATOR);
                    continue;
                }
                secondText = SafeParcelReader.createString(parcel, header);
                continue;
            }
            firstText = SafeParcelReader.createString(parcel, header);
        }
        // Reading must stop exactly at the end offset; if the sizes do not match, this call fails.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CompositeEntry(firstText, secondText, range, firstPair, secondPair);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CompositeEntry[size];
    }
}
