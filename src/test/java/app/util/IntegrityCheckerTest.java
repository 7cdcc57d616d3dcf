/*
 * Calls the IntegrityChecker singleton with modes 1, 2 and 0, collecting each verdict through the
 * callback. It then idles the main looper before counting. With fresh AppStatics and no key, modes
 * 1 and 2 each deliver null and mode 0 delivers true, in call order. The store is closed and its
 * files deleted after the test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Play Integrity check stays in force: with no key no verdict passes; a mode outside 1–2 skips it. */
@RunWith(RobolectricTestRunner.class)
public class IntegrityCheckerTest {

    @Before
    public void freshStatics() {
        AppStatics.reset();
    }

    @After
    public void close() {
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void checkedModesNeverPassWithoutAKey() {
        List<Boolean> verdicts = new ArrayList<>();
        IntegrityChecker.getInstance().checkIntegrity(verdicts::add, 1);
        IntegrityChecker.getInstance().checkIntegrity(verdicts::add, 2);
        IntegrityChecker.getInstance().checkIntegrity(verdicts::add, 0);
        // Idling runs any callbacks posted to the main looper, so all three verdicts are in the
        // list before it is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(3, verdicts.size());
        assertNull(verdicts.get(0));
        assertNull(verdicts.get(1));
        assertEquals(Boolean.TRUE, verdicts.get(2));
    }
}
