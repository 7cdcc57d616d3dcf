/*
 * Safe-parcelable record holding two strings, a LongRange and two StringPairs, written as numbered
 * fields 2 to 6 inside an object header. CompositeEntryCreator reads the same ids back. The ids,
 * not the write order, are what bind writer and reader, so changing an id here requires the same
 * change in the creator.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class CompositeEntry extends AbstractSafeParcelable {
    public static final Parcelable.Creator<CompositeEntry> CREATOR = new CompositeEntryCreator();
    String firstText;
    String secondText;
    LongRange range;
    @Deprecated
    StringPair firstPair;
    @Deprecated
    StringPair secondPair;

    CompositeEntry(String firstText, String secondText, LongRange range, StringPair firstPair, StringPair secondPair) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.range = range;
        this.firstPair = firstPair;
        this.secondPair = secondPair;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader reserves room for a header and returns its position.
        // finishObjectHeader then stores the object's size there, and the reader uses that size to
        // find where the object ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull set to false, a null value writes nothing, so the reader leaves that
        // field at its default of null.
        SafeParcelWriter.writeString(parcel, 2, firstText, false);
        SafeParcelWriter.writeString(parcel, 3, secondText, false);
        // The nested parcelables are written inside their own object headers, within this object's
        // span.
        SafeParcelWriter.writeParcelable(parcel, 4, range, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 5, firstPair, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 6, secondPair, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
