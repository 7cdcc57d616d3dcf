package tipanimation;

import app.tips.TipAnimator;

/**
 * Builds the plain enter animation: the tip fades in.
 */
public class DefaultEnterBuilder {

    public TipAnimator build() {
        return new FadeAnimator(0f, 1f, 1f, 1f);
    }
}
