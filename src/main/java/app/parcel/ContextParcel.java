/*
 * Carries a title, four flags and an Android Context across a binder call as numbered safe-parcel
 * fields, and ContextParcelCreator reads them back. The Context crosses as an IBinder: the
 * constructor unwraps it from an IObjectWrapper, and writeToParcel wraps it again. Field ids 1 to
 * 6 here must match the ids the creator switches on, or values land in the wrong fields.
 */
package app.parcel;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ContextParcel extends AbstractSafeParcelable {
    /**
     * Android looks up this static CREATOR when unparcelling, and it rebuilds instances through
     * the package-private constructor below.
     */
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
        // The binder becomes an IObjectWrapper proxy and is unwrapped back to the Context object
        // it holds.
        this.context = (Context) ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(bint));
        this.isEnabled = isEnabled;
        this.isFavorite = isFavorite;
    }

    public final void writeToParcel(Parcel parcel, int i) {

        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.title, false);
        SafeParcelWriter.writeBoolean(parcel, 2, this.isLocked);
        SafeParcelWriter.writeBoolean(parcel, 3, this.isHidden);
        SafeParcelWriter.writeIBinder(parcel, 4, (IBinder) ObjectWrapper.wrap(this.context), false);
        SafeParcelWriter.writeBoolean(parcel, 5, this.isEnabled);
        SafeParcelWriter.writeBoolean(parcel, 6, this.isFavorite);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
