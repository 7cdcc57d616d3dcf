/*
 * Round-trips parcelable entries through a Parcel and checks that each field reads back in its
 * place, including null pairs and a list of text entries.
 */
package parcels;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelsTest {
    /**
     * Writes, rewinds to position 0 so the creator reads from the start, and recycles the parcel
     * in finally even if reading throws.
     */
    static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void compositeEntryReadsBackItsTextsRangeAndPairs() {
        CompositeEntry entry = roundTrip(new CompositeEntry("title", "body", new LongRange(10L, 20L),
                new StringPair("a", "b"), null), CompositeEntry.CREATOR);
        assertEquals("title", entry.firstText);
        assertEquals("body", entry.secondText);
        assertEquals(20L, entry.range.end);
        assertEquals("b", entry.firstPair.second);
        // A null pair comes back as null.
        assertEquals(null, entry.secondPair);
    }

    @Test
    public void valueEntryReadsBackEachValueInItsOwnField() {
        // Constructor order, as the checks below read it: int 3, string, double 2.5, extra string,
        // long 99, type 1.
        ValueData data = new ValueData(3, "text", 2.5, "extra", 99L, 1);
        ValueEntry entry = roundTrip(new ValueEntry("points", data, new LongRange(1L, 2L)), ValueEntry.CREATOR);
        assertEquals("points", entry.name);
        assertEquals(3, entry.value.intValue);
        assertEquals("text", entry.value.stringValue);
        // Delta 0.0: an exact match.
        assertEquals(2.5, entry.value.doubleValue, 0.0);
        assertEquals("extra", entry.value.extraStringValue);
        assertEquals(99L, entry.value.longValue);
        assertEquals(1, entry.value.type);
        assertEquals(1L, entry.range.start);
    }

    @Test
    public void textEntryRowReadsBackItsEntries() {
        ArrayList<TextEntry> entries = new ArrayList<>();
        entries.add(new TextEntry("k1", "v1"));
        entries.add(new TextEntry("k2", "v2"));
        // The first two arguments are null; only the entries list is checked.
        TextEntryRow row = roundTrip(new TextEntryRow(null, null, entries), TextEntryRow.CREATOR);
        assertEquals(2, row.entries.size());
        // The read list's elements need a cast to TextEntry.
        assertEquals("v2", ((TextEntry) row.entries.get(1)).second);
    }
}
