/*
 * Shows tips one at a time over the anchor's root view. enqueue only adds an item to a FIFO queue.
 * poll takes the next item and skips it if it cannot be shown or its text flag is already set in
 * preferences; otherwise it builds an overlay and shows it. The overlay's dismiss callback polls
 * again, which chains the tips together. The showing and current fields track the overlay on
 * screen, and poll, dismiss and clear reset them.
 */
package app.tips;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;

import storage.Preferences;
import tipanimation.AlternateEnterBuilder;
import tipanimation.AlternateExitAnimator;
import tipanimation.DefaultEnterBuilder;
import tipanimation.DefaultExitAnimator;
import tiplayout.HorizontalPlacement;
import tiplayout.VerticalPlacement;
import tipshape.RectShape;
import tipshape.RoundShape;

public class TipQueue {
    private final Queue<TooltipConfig> pending = new ArrayDeque<>();
    private boolean showing = false;
    /**
     * The overlay built by the latest successful poll. It is set back to null when the queue runs
     * dry or dismiss is called.
     */
    private TipOverlay current = null;
    private final View anchor;

    public TipQueue(View anchor) {
        this.anchor = anchor;
    }

    // Shows the next queued tip, or resets the state when none is left
    private void onTipDismissed() {
        Queue<TooltipConfig> pending = this.pending;
        if (pending != null && pending.peek() != null) {
            poll();
        } else {
            current = null;
            showing = false;
        }
    }

    /**
     * Returns this so calls can be chained. Adding a tip never shows it; only poll does.
     */
    public TipQueue enqueue(TooltipConfig item) {
        pending.add(item);
        return this;
    }

    public void clear() {
        // The visible overlay is dismissed before the waiting items are dropped, so nothing stays
        // on screen or in the queue.
        if (showing) {
            dismiss(true);
        }
        Collection pending = this.pending;
        if (pending != null && pending.size() > 0) {
            this.pending.clear();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void poll() {
        // Each call takes one item off the queue; if the queue is empty, the state is reset and
        // the method returns.
        TooltipConfig item = pending.poll();
        if (item == null) {
            showing = false;
            current = null;
            return;
        }
        // An item is shown only when the queue has an anchor, the item has its own anchor, gravity
        // is non-zero and the preference flag keyed by item.text is not set; otherwise the item is
        // dropped.
        if (anchor != null && item.anchor != null && item.gravity != 0 && !Preferences.isFlagSet(item.text)) {
            int accent = AppSettings.getInstance().getAccentColor();
            // Semi-transparent overlay tinted with the accent color
            int argb = Color.argb(208, Color.red(accent), Color.green(accent), Color.blue(accent));
            // item.cancelable selects the round shape and the alternate animators; otherwise the
            // rect shape and the default animators are used.
            TipOverlay overlay = new TipOverlay(anchor.getRootView()).setTarget(item.anchor, item.cancelable ? new RoundShape() : new RectShape(), false, item.hideMode).setOverlayColor(argb);
            TipAnimator enter = item.cancelable ? new AlternateEnterBuilder().build() : new DefaultEnterBuilder().build();
            TipAnimator exit = item.cancelable ? new AlternateExitAnimator() : new DefaultExitAnimator();
            TipQueue queue = this;
            // gravity is passed as the text resource and outsideTouchable as the layout choice.
            // The dismiss callback is what moves on to the next tip.
            current = overlay.setAnimators(enter, exit).setContent(new TipMessageContent(item.gravity, item.outsideTouchable), new VerticalPlacement(), new HorizontalPlacement()).setOnDismissed(() -> queue.onTipDismissed());
            showing = true;
            // The flag is set before showing, so later polls skip a tip with the same text. An
            // empty text sets no flag.
            if (!TextUtils.isEmpty(item.text)) {
                Preferences.setFlag(item.text, true);
            }
            current.show();
            return;
        }
        // Each skipped item triggers one nested poll, until an item is shown or the queue is
        // empty.
        poll();
    }

    public void dismiss(boolean animated) {
        TipOverlay current = this.current;
        if (current != null) {
            // If animated is true, the overlay's dismiss is called with false; if it is false, the
            // overlay is removed directly. In both cases the state is cleared at once.
            if (animated) {
                current.dismiss(false);
            } else {
                current.remove();
            }
        }
        showing = false;
        this.current = null;
    }
}
