/*
 * A value object pairing a name with a version, compared on both and written as a safe parcel. A
 * legacy int versionCode travels beside the long version; getVersion falls back to it when version
 * holds -1, and equals, hashCode and toString all go through getVersion.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class NameVersion extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NameVersion> CREATOR = new NameVersionCreator();
    private final String name;
    @Deprecated
    private final int versionCode;
    private final long version;

    public NameVersion(String name, int versionCode, long version) {
        this.name = name;
        this.versionCode = versionCode;
        this.version = version;
    }

    /**
     * Sets versionCode to -1, so field 2 of the parcel carries -1 for objects built this way.
     */
    public NameVersion(String name, long version) {
        this.name = name;
        this.version = version;
        this.versionCode = -1;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof NameVersion) {
            NameVersion feature = (NameVersion) obj;
            // Names match when both are null or equal, and versions compare after the fallback, so
            // NameVersion("a", 3, -1) equals NameVersion("a", 3L) because both report version 3.
            if (((getName() != null && getName().equals(feature.getName())) || (getName() == null && feature.getName() == null)) && getVersion() == feature.getVersion()) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hashCode(getName(), Long.valueOf(getVersion()));
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        if (this.version == -1) {
            return (long) this.versionCode;
        }
        return this.version;
    }

    public final String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("name", getName());
        helper.add("version", Long.valueOf(getVersion()));
        return helper.toString();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, getName(), false);
        SafeParcelWriter.writeInt(parcel, 2, this.versionCode);
        // Field 3 holds the resolved version rather than the raw field, so a -1 version is written
        // as versionCode.
        SafeParcelWriter.writeLong(parcel, 3, getVersion());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
