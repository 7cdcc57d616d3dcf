package tipanimation;

/**
 * The plain exit animation: the tip fades out.
 */
public class DefaultExitAnimator extends FadeAnimator {

    public DefaultExitAnimator() {
        super(1f, 0f, 1f, 1f);
    }
}
