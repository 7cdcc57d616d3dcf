/*
 * Builds a property animation that moves a view's alpha and scale linearly between fixed start and
 * end values, scaling both axes alike, and tells the tip's listener when it ends. The four values
 * are fixed per instance; delay and duration come from the TipAnimator base.
 */
package tipanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import app.tips.TipAnimator;
import tipshape.Shape;

/**
 * Animates a tip's view from one alpha and scale to another, then calls the listener.
 */
class FadeAnimator extends TipAnimator {

    private final float fromAlpha;
    private final float toAlpha;
    private final float fromScale;
    private final float toScale;

    FadeAnimator(float fromAlpha, float toAlpha, float fromScale, float toScale) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    @Override
    public ValueAnimator createAnimator(View view, Shape shape, Listener listener) {
        // Runs from 0 to 1 as a progress fraction; each update interpolates, e.g. fromScale 0.8
        // and toScale 1 at f = 0.5 give 0.9.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            view.setAlpha(fromAlpha + (toAlpha - fromAlpha) * f);
            float scale = fromScale + (toScale - fromScale) * f;
            view.setScaleX(scale);
            view.setScaleY(scale);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is optional; without one the animation just ends.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        return animator;
    }
}
