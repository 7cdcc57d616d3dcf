/*
 * Writes two parcelable types to an Android Parcel and reads them back through their creators. It
 * checks the fields that survive the trip and how FlaggedSetting maps its type and level indices.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppParcelsTest {
    /**
     * Rewinding to position 0 after writing is needed so the creator reads from the start. The
     * parcel is recycled only after the copy has been read.
     */
    static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void nameVersionReadsBackAndFallsBackToItsVersionCode() {
        // The int 5 is the version read back, with -1 passed as the long. The second check
        // compares with NameVersion's own equals.
        NameVersion read = roundTrip(new NameVersion("maps", 5, -1L), NameVersion.CREATOR);
        assertEquals("maps", read.getName());
        assertEquals(5L, read.getVersion());
        assertEquals(new NameVersion("maps", 9L), roundTrip(new NameVersion("maps", 9L), NameVersion.CREATOR));
    }

    @Test
    public void flaggedSettingReadsBackItsTypeAndLevelAndMapsUnknownIndicesToTheFirst() {
        // Index 4 reads back as type 5 and index 2 as level 3. The indices 40 and -3 give 1 for
        // both, and that holds straight from the constructor, without a parcel.
        FlaggedSetting read = roundTrip(new FlaggedSetting(true, "sync", 4, 2), FlaggedSetting.CREATOR);
        assertTrue(read.isEnabled());
        assertEquals("sync", read.getLabel());
        assertEquals(5, read.getType());
        assertEquals(3, read.getLevel());
        FlaggedSetting unknown = new FlaggedSetting(false, null, 40, -3);
        assertEquals(1, unknown.getType());
        assertEquals(1, unknown.getLevel());
    }
}
