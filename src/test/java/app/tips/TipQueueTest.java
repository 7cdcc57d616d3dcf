/*
 * Drives TipQueue over a plain FragmentActivity whose content is a FrameLayout holding one anchor
 * view. Enqueued tips are polled one at a time, and each shown tip adds one child to the root
 * view. Its key is then stored as true in SecurePrefs. A tap on that layer shows the next tip. The
 * close button removes the layer and also marks a key that was never enqueued. Polling a tip whose
 * key is already set shows nothing.
 */
package app.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.core.SecurePrefs;

import com.garratro.billet.commonlib.AppStatics;

import enr.transit.maf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Hints: queued tips show one at a time over the screen, each once; closing one shows the next.
 */
@RunWith(RobolectricTestRunner.class)
public class TipQueueTest {

    @Before
    public void fresh() {
        AppStatics.reset();
    }

    /**
     * The int argument goes to setGravity and the key string to setText. The key is what the queue
     * later writes to SecurePrefs.
     */
    private static TooltipConfig tip(View anchor, int text, String key) {
        return TooltipConfig.builder().setAnchor(anchor).setCancelable(true).setHideMode(0)
                .setGravity(text).setOutsideTouchable(false).setText(key).build();
    }

    @Test
    public void tipsShowOnceEachAndCloseInTurn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout screen = new FrameLayout(activity);
        View anchor = new View(activity);
        screen.addView(anchor, 100, 100);
        activity.setContentView(screen);
        ViewGroup root = (ViewGroup) screen.getRootView();
        // The root's child count before any tip. A shown tip is added at index before, which is
        // where the later clicks find it.
        int before = root.getChildCount();

        TipQueue queue = new TipQueue(screen);
        queue.enqueue(tip(anchor, R.string.hint_drawer_text, "hsDrawer"))
                .enqueue(tip(anchor, R.string.hint_tag_add_text, "hsTagAdd"))
                .poll();
        assertTrue(queue.isShowing());
        assertTrue(SecurePrefs.getBooleanPref("hsDrawer"));
        assertEquals(before + 1, root.getChildCount());

        // a tap on the dimmed layer dismisses the tip and shows the next
        root.getChildAt(before).performClick();
        // Idles the main looper for 1 s, so work posted after the click runs before isShowing is
        // checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(queue.isShowing());
        assertTrue(SecurePrefs.getBooleanPref("hsTagAdd"));

        // the close button ends the hints: every hint counts as seen
        root.getChildAt(before).findViewById(R.id.tip_close_button).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(queue.isShowing());
        // "hsTripFilter" was never enqueued, so it being true shows that closing marks keys beyond
        // the queued ones.
        assertTrue(SecurePrefs.getBooleanPref("hsTripFilter"));
        assertEquals(before, root.getChildCount());

        // a tip already shown is not shown again
        queue.enqueue(tip(anchor, R.string.hint_drawer_text, "hsDrawer")).poll();
        // "hsDrawer" was set when the first tip showed, so this poll shows nothing.
        assertFalse(queue.isShowing());
    }
}
