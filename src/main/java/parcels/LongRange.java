/*
 * Safe-parcelable pair of longs, with start written as field 2 and end as field 3.
 * LongRangeCreator reads them back.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LongRange extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LongRange> CREATOR = new LongRangeCreator();
    long start;
    long end;

    /**
     * Leaves both values at 0, the same values the creator uses when a field is missing.
     */
    LongRange() {}

    public LongRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Longs are primitives, so both fields are written every time; there is no null case to
        // skip.
        SafeParcelWriter.writeLong(parcel, 2, start);
        SafeParcelWriter.writeLong(parcel, 3, end);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
