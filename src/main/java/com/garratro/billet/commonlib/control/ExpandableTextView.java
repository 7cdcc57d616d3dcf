/*
 * TextView that shows a message by animating its height from 0 to the measured content height,
 * then collapses back to 0 after a delay. setString can be called from any thread: on the main
 * thread it shows the message directly, otherwise it reposts to the main thread; both paths use
 * 3000 ms. A java.util.Timer schedules the collapse, and each new message cancels the previous
 * timer.
 */
package com.garratro.billet.commonlib.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ExpandableTextView extends AppCompatTextView {
    private ValueAnimator heightAnimator;
    private Timer hideTimer;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * collapseUpdate and expandUpdate do the same work: copy the animated value into the layout
     * params height.
     */
    private void collapseUpdate(ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int) valueAnimator.getAnimatedValue();
        this.requestLayout();
    }

    private void expandUpdate(ValueAnimator valueAnimator) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int) valueAnimator.getAnimatedValue();
        this.requestLayout();
    }

    private void showMessage(String message) {
        showMessageFor(message, 3000);
    }

    private void showMessageFor(String message, int duration) {
        if (getContext() == null)
            return;

        // Cancelling the earlier timer keeps an older message's hide from cutting this one short.
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        setText(message);

        expand();

        // The timer fires on its own background thread, so the collapse is handed back to the main
        // thread.
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppUtils.runOnMainThread(ExpandableTextView.this::collapse);
            }
        }, duration);
    }

    public void collapse() {
        // Does not cancel a running expand; it starts from whatever height the view has now.
        heightAnimator = ValueAnimator.ofInt(this.getHeight(), 0);
        heightAnimator.setDuration(300);
        heightAnimator.setInterpolator(new AccelerateInterpolator());
        heightAnimator.addUpdateListener(this::collapseUpdate);
        heightAnimator.start();
    }

    public void expand() {
        if (heightAnimator != null)
            heightAnimator.cancel();
        this.measure(MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Always starts from 0, even when the view is already showing an earlier message.
        heightAnimator = ValueAnimator.ofInt(0, this.getMeasuredHeight());
        heightAnimator.setDuration(300);
        heightAnimator.setInterpolator(new OvershootInterpolator(1.5f));
        heightAnimator.addUpdateListener(this::expandUpdate);
        heightAnimator.start();
    }

    public void setString(int resId) {
        setString(getContext().getString(resId));
    }

    public void setString(String string) {
        if (AppUtils.isMainThread())
            showMessageFor(string, 3000);
        else
            AppUtils.runOnMainThread(() -> showMessage(string));
    }
}
