package tipanimation;

/**
 * The alternate exit animation: the tip fades out while shrinking.
 */
public class AlternateExitAnimator extends FadeAnimator {

    public AlternateExitAnimator() {
        super(1f, 0f, 1f, 0.8f);
    }
}
