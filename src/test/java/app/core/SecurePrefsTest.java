/*
 * Writes values through SecurePrefs' static setters and reads each one back: string, long and
 * boolean keys, the dark mode, and the packet password and name. The statics are reset before the
 * test, and the object box is closed and deleted after it.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SecurePrefs keeps and reads the app's values, the dark mode and the packet name and password. */
@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {

    @Before
    public void freshStatics() {
        // Clears values left by other tests, so an unset key really is unset.
        AppStatics.reset();
    }

    @After
    public void close() {
        App.getBoxStore().close();
        // The box is closed before its files are deleted; deleteAllFiles needs a closed store.
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void keepsAndReadsValues() {
        SecurePrefs.putStringPref(App.S_REFRESH_TOKEN, "token");
        SecurePrefs.putLongPref(App.L_LAST_OTP_TIME, 42L);
        SecurePrefs.putBooleanPref(App.SETTING_LICENSE_ACCEPTED, true);
        assertEquals("token", SecurePrefs.getStringPref(App.S_REFRESH_TOKEN));
        assertEquals(42L, SecurePrefs.getLongPref(App.L_LAST_OTP_TIME));
        assertTrue(SecurePrefs.getBooleanPref(App.SETTING_LICENSE_ACCEPTED));
        // A key that was never written reads as an empty string, not null.
        assertEquals("", SecurePrefs.getStringPref("never-set"));

        SecurePrefs.setDarkMode(AppCompatDelegate.MODE_NIGHT_NO);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, SecurePrefs.getDarkMode());

        byte[] password = "1234".getBytes(StandardCharsets.UTF_8);
        SecurePrefs.getInstance().storePlainPacket(password);
        // The stored plain packet password comes back as equal bytes.
        assertArrayEquals(password, SecurePrefs.getInstance().loadPlainPacketPassword());

        SecurePrefs.getInstance().storePacketName("1234");
        // checkPacketName compares a candidate with the stored name: the same text passes, and a
        // different one such as "4321" fails.
        assertTrue(SecurePrefs.getInstance().checkPacketName("1234"));
        assertFalse(SecurePrefs.getInstance().checkPacketName("4321"));
    }
}
