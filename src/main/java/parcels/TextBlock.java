/*
 * Safe-parcelable holder of two strings written as fields 2 and 3 inside an object header.
 * TextBlockCreator rebuilds it from the same ids.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class TextBlock extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TextBlock> CREATOR = new TextBlockCreator();
    String first;
    String second;

    public TextBlock(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Null strings are left out because writeNull is false, so they read back as null.
        SafeParcelWriter.writeString(parcel, 2, first, false);
        SafeParcelWriter.writeString(parcel, 3, second, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
