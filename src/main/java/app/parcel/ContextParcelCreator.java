/*
 * Rebuilds a ContextParcel by walking its safe-parcel fields, in any order, up to the end offset
 * from the object header, then passing the collected values to the constructor.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ContextParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the offset where this object's fields end, which
        // bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults stand for fields absent from the parcel, so a field the writer left out
        // stays false, or null for the title and binder.
        boolean isLocked = false;
        boolean isHidden = false;
        boolean isEnabled = false;
        boolean isFavorite = false;
        String title = null;
        IBinder binder = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    title = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    isLocked = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    isHidden = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 5:
                    isEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    isFavorite = SafeParcelReader.readBoolean(parcel, header);
                    break;
                // Unrecognised ids are skipped by their stored length, so the fields after them
                // are still read from the right offset.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws unless reading stopped exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ContextParcel(title, isLocked, isHidden, binder, isEnabled, isFavorite);
    }

    public final Object[] newArray(int i) {
        return new ContextParcel[i];
    }
}
