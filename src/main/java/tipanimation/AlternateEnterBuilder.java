package tipanimation;

import app.tips.TipAnimator;

/**
 * Builds the alternate enter animation: the tip fades in while growing to full size.
 */
public class AlternateEnterBuilder {

    public TipAnimator build() {
        return new FadeAnimator(0f, 1f, 0.8f, 1f);
    }
}
