/*
 * Holds an enabled flag, a label, a type and a level, and writes them as safe-parcel fields 1 to
 * 4. Type and level are kept as the value from their resolve method minus one; that form is what
 * the parcel carries, and the getters pass it through resolve again.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FlaggedSetting extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FlaggedSetting> CREATOR = new FlaggedSettingCreator();

    private final String label;
    private final boolean enabled;
    private final int levelIndex;
    private final int typeIndex;

    /**
     * Arguments come as enabled, label, type, level, while the parcel writes type before level as
     * fields 3 and 4.
     */
    FlaggedSetting(boolean enabled, String label, int type, int level) {
        this.enabled = enabled;
        this.label = label;
        this.typeIndex = SettingType.resolve(type) - 1;
        this.levelIndex = SettingLevel.resolve(level) - 1;
    }

    public final String getLabel() {
        return label;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getLevel() {
        return SettingLevel.resolve(levelIndex);
    }

    public final int getType() {
        return SettingType.resolve(typeIndex);
    }

    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, enabled);
        SafeParcelWriter.writeString(parcel, 2, label, false);
        SafeParcelWriter.writeInt(parcel, 3, typeIndex);
        SafeParcelWriter.writeInt(parcel, 4, levelIndex);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
