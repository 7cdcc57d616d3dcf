package app.parcel;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.binder.BinderWrapper;
import app.binder.WrappedObject;
import app.safeparcel.BaseParcelable;
import app.safeparcel.ParcelWriter;

public final class ContextParcel extends BaseParcelable {
    public static final Parcelable.Creator<ContextParcel> CREATOR = new ContextParcelCreator();
    private final String title;
    private final boolean isLocked;
    private final boolean isHidden;
    private final Context context;
    private final boolean isEnabled;
    private final boolean isFavorite;

    ContextParcel(String title, boolean isLocked, boolean isHidden, IBinder bint, boolean isEnabled, boolean isFavorite) {
        this.title = title;
        this.isLocked = isLocked;
        this.isHidden = isHidden;
        this.context = (Context) BinderWrapper.unwrap(WrappedObject.Stub.asInterface(bint));
        this.isEnabled = isEnabled;
        this.isFavorite = isFavorite;
    }

    public final void writeToParcel(Parcel parcel, int i) {

        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeString(parcel, 1, this.title, false);
        ParcelWriter.writeBoolean(parcel, 2, this.isLocked);
        ParcelWriter.writeBoolean(parcel, 3, this.isHidden);
        ParcelWriter.writeBinder(parcel, 4, (IBinder) BinderWrapper.wrap(this.context), false);
        ParcelWriter.writeBoolean(parcel, 5, this.isEnabled);
        ParcelWriter.writeBoolean(parcel, 6, this.isFavorite);
        ParcelWriter.finishObject(parcel, start);
    }
}
