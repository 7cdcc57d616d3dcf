/*
 * Merging copies into ours each setting that theirs has set, turning 7 from 20000 to 0 and adding
 * 5 as 16384, while 4 keeps 100 and the unset header table size reads -1.
 */
package http2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void mergeTakesOnlyTheSettingsThatAreSetAndUnsetOnesKeepTheirDefaults() {
        Settings ours = new Settings().set(4, 100).set(7, 20000);
        Settings theirs = new Settings().set(7, 0).set(5, 16384).set(12, 1);
        ours.merge(theirs);

        assertEquals(100, ours.maxConcurrentStreams());
        assertEquals(0, ours.initialWindowSize());
        assertEquals(16384, ours.maxFrameSize(1));
        assertEquals(-1, ours.headerTableSize());
        assertEquals(3, ours.size());
    }
}
