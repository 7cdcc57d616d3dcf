package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.ParcelReader;

public final class ContextParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        boolean isLocked = false;
        boolean isHidden = false;
        boolean isEnabled = false;
        boolean isFavorite = false;
        String title = null;
        IBinder binder = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    title = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    isLocked = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    isHidden = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    binder = ParcelReader.readBinder(parcel, header);
                    break;
                case 5:
                    isEnabled = ParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    isFavorite = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ContextParcel(title, isLocked, isHidden, binder, isEnabled, isFavorite);
    }

    public final Object[] newArray(int i) {
        return new ContextParcel[i];
    }
}
