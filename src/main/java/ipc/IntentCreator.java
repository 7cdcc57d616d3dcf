/*
 * Rebuilds an IntentParcel from a safe-parcel object. It reads field headers until the object's
 * end position, takes field 1 as an Intent and skips any other field id.
 */
package ipc;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntentCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 1 is absent, which happens when a null intent was written.
        Intent t = null;
        while (parcel.dataPosition() < p) {
            int o = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(o)) {
                case 1:
                    t = SafeParcelReader.createParcelable(parcel, o, Intent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, o);
                    break;
            }
        }
        // Confirms that reading stopped exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, p);
        return new IntentParcel(t);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntentParcel[size];
    }
}
