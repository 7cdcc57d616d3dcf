/*
 * Safe-parcelable entry holding a name, a ValueData and a LongRange, written as field ids 2, 3 and
 * 5. ValueEntryCreator reads those same ids back.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ValueEntry extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ValueEntry> CREATOR = new ValueEntryCreator();
    String name;
    ValueData value;
    @Deprecated
    LongRange range;

    /**
     * All three fields stay null, which is the same result the creator gives for an empty object.
     */
    ValueEntry() {}

    ValueEntry(String name, ValueData value, LongRange range) {
        this.name = name;
        this.value = value;
        this.range = range;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, name, false);
        SafeParcelWriter.writeParcelable(parcel, 3, value, flags, false);
        // Id 4 is not used. If a parcel did contain id 4, the reader would skip it as unknown.
        SafeParcelWriter.writeParcelable(parcel, 5, range, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
