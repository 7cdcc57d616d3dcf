package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.ObjectHelper;
import app.safeparcel.BaseParcelable;
import app.safeparcel.ParcelWriter;

public class NameVersion extends BaseParcelable {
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

    public NameVersion(String name, long version) {
        this.name = name;
        this.version = version;
        this.versionCode = -1;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof NameVersion) {
            NameVersion feature = (NameVersion) obj;
            if (((getName() != null && getName().equals(feature.getName())) || (getName() == null && feature.getName() == null)) && getVersion() == feature.getVersion()) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return ObjectHelper.hash(getName(), Long.valueOf(getVersion()));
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
        ObjectHelper.ToStringHelper helper = ObjectHelper.toStringHelper(this);
        helper.add("name", getName());
        helper.add("version", Long.valueOf(getVersion()));
        return helper.toString();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeString(parcel, 1, getName(), false);
        ParcelWriter.writeInt(parcel, 2, this.versionCode);
        ParcelWriter.writeLong(parcel, 3, getVersion());
        ParcelWriter.finishObject(parcel, start);
    }
}
