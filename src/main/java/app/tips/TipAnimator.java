/*
 * Base for the enter and exit animations of tips. A subclass builds a ValueAnimator for a view and
 * its highlight shape and can notify an optional listener when the animation ends.
 */
package app.tips;

import android.animation.ValueAnimator;
import android.view.View;

import tipshape.Shape;

public abstract class TipAnimator {
    public static final TipAnimator NONE = null;
    public static final Listener NO_LISTENER = null;
    protected long delay;
    /**
     * These defaults are left to subclasses: delay starts at 0 and duration at 300.
     */
    protected int duration = 300;

    /**
     * NO_LISTENER is null, so implementations receive a null listener through this overload.
     */
    public ValueAnimator createAnimator(View view, Shape shape) {
        return createAnimator(view, shape, NO_LISTENER);
    }

    public abstract ValueAnimator createAnimator(View view, Shape shape, Listener listener);

    public interface Listener {
        void onAnimationEnd();
    }
}
