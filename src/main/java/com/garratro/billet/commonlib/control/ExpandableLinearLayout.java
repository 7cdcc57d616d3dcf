/*
 * LinearLayout that expands its height from its current value to the full height its content
 * needs, with a 300 ms overshooting animation that writes each frame into the layout params. An
 * enum records progress: expand sets EXPANDING and the attached StateListener sets EXPANDED when
 * the animation ends. A running animation is cancelled before a new one starts, and the listener
 * then skips its optional end action.
 */
package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {
    private enum ExpandState {
        COLLAPSED,
        EXPANDING,
        EXPANDED,
        COLLAPSING
    }
    /**
     * At most one animation runs at a time; expand cancels a running one before replacing it.
     */
    private ValueAnimator animator;
    private ExpandState state;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static setter through which StateListener writes the enclosing layout's state.
     */
    static void setState(ExpandableLinearLayout linearLayout, ExpandState state) {
        linearLayout.state = state;
    }

    private void updateHeight(ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Needs non-null layout params, so the view must already be attached to a parent.
        params.height = (int) valueAnimator.getAnimatedValue();
        this.requestLayout();
    }

    public void expand() {
        if(animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Measuring at the exact current width with unspecified height yields the height the
        // content needs; a view not yet laid out measures at width 0.
        this.measure(MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = this.getMeasuredHeight();
        // Starting from the current height lets a repeated expand continue from wherever a
        // cancelled animation stopped.
        animator = ValueAnimator.ofInt(this.getHeight(), height);
        animator.setDuration(300);
        // Tension 1.5 pushes the height briefly past the target before it settles.
        animator.setInterpolator(new OvershootInterpolator(1.5f));
        animator.addUpdateListener(this::updateHeight);
        animator.addListener(new ExpandableLinearLayout.StateListener(ExpandableLinearLayout.ExpandState.EXPANDED));

        state = ExpandState.EXPANDING;
        animator.start();
    }

    private class StateListener implements Animator.AnimatorListener {
        private final ExpandState targetState;
        private final Runnable endAction;
        private boolean cancelled = false;

        StateListener(ExpandState target) {
            this(target, null);
        }

        StateListener(ExpandState target, Runnable endAction) {
            targetState = target;
            this.endAction = endAction;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // onAnimationEnd also follows a cancel, so the target state is still set; only the end
            // action is skipped when cancelled, and posting it requires an attached view's
            // handler.
            ExpandableLinearLayout.setState(ExpandableLinearLayout.this, targetState);
            if(endAction != null)
                if(!cancelled)
                    getHandler().post(endAction);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            this.cancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
