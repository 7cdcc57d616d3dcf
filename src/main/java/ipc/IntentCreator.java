package ipc;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class IntentCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = ParcelReader.validateHeader(parcel);
        Intent t = null;
        // Reads fields until the end position given by the header. Fields other than 1 are
        // skipped, and the intent stays null if field 1 is absent.
        while (parcel.dataPosition() < p) {
            int o = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(o)) {
                case 1:
                    t = ParcelReader.createParcelable(parcel, o, Intent.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(parcel, o);
                    break;
            }
        }
        // Checks that reading stopped exactly at the declared end.
        ParcelReader.ensureAtEnd(parcel, p);
        return new IntentParcel(t);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntentParcel[size];
    }
}
