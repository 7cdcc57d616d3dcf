/*
 * Safe-parcelable row holding two strings and a list whose items are read back as TextEntry. The
 * fields are written as ids 2, 3 and 4, and TextEntryRowCreator reads the same ids.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class TextEntryRow extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TextEntryRow> CREATOR = new TextEntryRowCreator();
    @Deprecated
    String firstText;
    @Deprecated
    String secondText;
    /**
     * writeTypedList requires Parcelable elements, and reading rebuilds each one through
     * TextEntry.CREATOR.
     */
    final ArrayList entries;

    TextEntryRow(String firstText, String secondText, ArrayList entries) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.entries = entries;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, firstText, false);
        SafeParcelWriter.writeString(parcel, 3, secondText, false);
        // The list is written with writeNull false, so a null list writes nothing.
        SafeParcelWriter.writeTypedList(parcel, 4, entries, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
