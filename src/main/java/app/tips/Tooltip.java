package app.tips;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorInt;

import app.animation.AnimationType;
import app.presenter.AnchorPresenter;
import app.presenter.DefaultAnchorPresenter;
import app.util.AppUtils;

/**
 * Fluent wrapper around one TooltipOverlay. Configure it before show. After dismiss the overlay is
 * null, so no other method may be called.
 */
@SuppressWarnings("WeakerAccess")
public class Tooltip {

    private Context context;
    private TooltipOverlay overlay;

    /**
     * Creates a new tip inside the given parent view.
     *
     */
    public Tooltip(View view) {
        // The view must be a ViewGroup. The overlay is later inserted at the child count taken
        // here.
        context = view.getContext();
        overlay = new TooltipOverlay(context, this);
        // default presenter without an anchor
        overlay.setAnchor(null, new DefaultAnchorPresenter(), 0, false);
        overlay.attachTo(view);
    }

    /**
     * Set the view to use to highlight the target of the tip.
     *
     * @param anchor          The view to use as the target of the tip
     * @param presenter       The {@code AnchorPresenter} that will be used to display the backdrop
     * @param anchorGravityDp Anchor gravity passed to the presenter, in px.
     * @param clickable       pass touch event to the anchor
     * @return A reference to this {@code Tooltip}.
     */
    private Tooltip configure(View anchor, AnchorPresenter presenter,
                              int anchorGravityDp, boolean clickable) {
        overlay.setAnchor(anchor, presenter, anchorGravityDp, clickable);
        return this;
    }

    /**
     * Destroy the tip. Immediately removes the overlay.
     */
    public void dismiss() {
        // Removes the overlay at once, without animation and without calling the DismissListener.
        // Repeated calls do nothing.
        if (overlay != null) {
            overlay.removeAndRelease();
            overlay = null;
        }
    }

    /**
     * Destroy the tip. Runs the associated hide animation and then removes the overlay.
     */
    public void dismissWithAnimation(boolean cancel) {
        // The listener is notified only when cancel is true. The reference is dropped at once
        // while the overlay finishes animating and removes itself.
        if (overlay != null) {
            overlay.runHideAnimation(cancel);
            overlay = null;
        }
    }


    /**
     * Set the screen's backdrop color.
     *
     * @param color The background color as an ARGB int.
     * @return A reference to this {@code Tooltip}.
     */
    public Tooltip withBackgroundColor(@ColorInt int color) {
        overlay.setBackgroundColor(color);
        return this;
    }

    /**
     * Set the animation used to display the tip's tooltip.
     *
     * @param contentFactory A {@code TooltipContentFactory} that is used to inflate and initialize your content view.
     * @param showAnimation  The {@code AnimationType} to use when showing the tip's tooltip.
     * @param hideAnimation  The {@code AnimationType} to use when hiding the tip's tooltip.
     * @return A reference to this {@code Tooltip} for further configuration.
     * @see AnimationType
     */
    public Tooltip withAnimations(TooltipContentFactory contentFactory,
                                  AnimationType showAnimation,
                                  AnimationType hideAnimation) {
        overlay.configureAnimations(contentFactory, showAnimation, hideAnimation);
        return this;
    }

    /**
     * Set a listener to respond to dismissal of the tip.
     *
     * @param dismissListener A {@code DismissListener} that will be invoked when the tip is dismissed.
     * @return A reference to this {@code Tooltip}.
     */
    public Tooltip withDismissListener(DismissListener dismissListener) {
        overlay.setDismissListener(dismissListener);
        return this;
    }

    /**
     * Set the animators to use for this tip. These are run when showing and hiding the tip.
     *
     * @param presentAnimation The TipAnimator to use when showing the tip.
     * @param dismissAnimation The TipAnimator to use when hiding the tip.
     * @return A reference to this {@code Tooltip} for further configuration.
     * @see TipAnimator
     */
    public Tooltip withCustomAnimators(TipAnimator presentAnimation, TipAnimator dismissAnimation) {
        overlay.setAnimators(presentAnimation, dismissAnimation);
        return this;
    }

    /**
     * Sets the anchor and the presenter that draws the backdrop.
     *
     * @param anchor           The view the tip points to.
     * @param presenter        The AnchorPresenter to use when presenting the tip.
     * @param clickable        pass touch event to the anchor
     * @param anchorGravityDp  Anchor gravity in dp.
     * @return A reference to this {@code Tooltip}
     */
    public Tooltip attachTo(View anchor, AnchorPresenter presenter, boolean
            clickable, int anchorGravityDp) {
        // Argument order differs here: clickable comes before gravity, but after it in configure.
        // Gravity is converted from dp to px at this point.
        return configure(anchor, presenter, AppUtils.dpToPx(context, anchorGravityDp),
                clickable);
    }

    /**
     * Show the tip.
     */
    public void show() {
        // Lays out from the current anchor and parent sizes, then adds the overlay and starts the
        // animations.
        overlay.show();
    }

    /**
     * Defines a listener to handle the dismissal of a tip.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
