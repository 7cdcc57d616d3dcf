package ipc;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelBase;

/**
 * Wraps one Intent for safe-parcel transport; IntentCreator reads it back.
 */
public final class IntentParcel extends SafeParcelBase {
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
        int o = ParcelWriter.beginHeader(dest);
        // Field id 1 must match the case in IntentCreator, or the intent is skipped on reading.
        ParcelWriter.writeParcelable(dest, 1,
            intent, flags, false);
        ParcelWriter.finishHeader(dest, o);
    }
}
