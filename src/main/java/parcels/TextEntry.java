/*
 * Safe-parcelable pair of strings written as fields 2 and 3. TextEntryCreator reads it back, and
 * TextEntryRow carries a list of these entries.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class TextEntry extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TextEntry> CREATOR = new TextEntryCreator();
    String first;
    String second;

    public TextEntry(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // writeNull is false, so a null string writes nothing and reads back as null.
        SafeParcelWriter.writeString(parcel, 2, first, false);
        SafeParcelWriter.writeString(parcel, 3, second, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
