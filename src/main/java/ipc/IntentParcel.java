/*
 * Parcelable wrapper for one Intent. writeToParcel stores it as safe-parcel field 1 inside an
 * object header, and IntentCreator reads it back by the same field id.
 */
package ipc;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class IntentParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntentParcel> CREATOR = new IntentCreator();

    Intent intent;

    public IntentParcel(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int o = SafeParcelWriter.beginObjectHeader(dest);
        // With writeNull false, a null intent writes no field, so the reader leaves its intent
        // null.
        SafeParcelWriter.writeParcelable(dest, 1,
            intent, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, o);
    }
}
