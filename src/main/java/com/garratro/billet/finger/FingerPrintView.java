/*
 * Animates a fingerprint icon between three states, OFF, ON and ERROR, using vector drawables.
 * setState picks a drawable for each change with transitionResource and shows it. When animating,
 * it also posts a delayed next step on a main-looper Handler, which keeps a repeating cycle going.
 * startAnimation, showError and stopAnimation drive that cycle, while reset drops the Handler so
 * later state changes do nothing.
 */
package com.garratro.billet.finger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import android.graphics.drawable.Drawable;

import res.FingerPrintDrawables;
import res.FingerPrintStyleable;

public final class FingerPrintView extends AppCompatImageView {

    public enum State {
        OFF,
        ON,
        ERROR
    }

    /**
     * Starts as OFF, which the constructor's default attribute also maps to, so that first
     * setState call changes nothing.
     */
    private State state = State.OFF;

    /**
     * Null in edit mode and after reset; setState only acts while it is set.
     */
    private Handler handler = null;

    public FingerPrintView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public FingerPrintView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr);

        if (isInEditMode()) {
            setState(State.ON, false);
            return;
        }

        handler = new Handler(Looper.getMainLooper());

        TypedArray ta = context.obtainStyledAttributes(attr, FingerPrintStyleable.FingerPrintView);
        // The attribute is an index into State: 0 is OFF, 1 is ON and 2 is ERROR, and -1 when
        // absent falls back to OFF; other values would fail the array lookup.
        int stateAttr = ta.getInteger(FingerPrintStyleable.FingerPrintView_state, -1);
        setState((stateAttr != -1) ? State.values()[stateAttr] : State.values()[0], false);
        ta.recycle();

    }

    /**
     * Chooses the drawable for going from current to to. Example: OFF to ON animated gives
     * fingerprint_off_to_on, while unanimated gives fingerprint_on. Going to OFF without an
     * animated path returns 0, which setState turns into an empty image. A same-state request
     * falls through to the static drawable.
     */
    private static int transitionResource(FingerPrintView.State current, State to, boolean animate) {
        switch (to) {
            case ON:
                if (animate) {
                    if (current == State.OFF)
                        return FingerPrintDrawables.fingerprint_off_to_on;

                    if (current == State.ERROR)
                        return FingerPrintDrawables.fingerprint_error_to_on;
                }
                return FingerPrintDrawables.fingerprint_on;

            case OFF:
                if (animate) {
                    if (current == State.ON)
                        return FingerPrintDrawables.fingerprint_on_to_off;

                    if (current == State.ERROR)
                        return FingerPrintDrawables.fingerprint_error_to_off;
                }
                return 0;

            case ERROR:
                if (animate) {
                    if (current == State.ON)
                        return FingerPrintDrawables.fingerprint_on_to_error;

                    if (current == State.OFF)
                        return FingerPrintDrawables.fingerprint_off_to_error;
                }
                return FingerPrintDrawables.fingerprint_error;
        }
        throw new IllegalArgumentException("Unknown state: " + to);
    }

    private void setStateOn(boolean animate) {
        setState(State.ON, animate);
    }

    private void setStateOff(boolean animate) {
        setState(State.OFF, animate);
    }

    private void resetFromError(boolean animate) {
        setState(State.OFF, animate);
    }

    private void logDebug(String text) {
    }

    private void setState(final State state, final boolean animate) {
        // Repeating the current state is ignored, so it does not restart a pending cycle step.
        if (state != this.state) {
            if (handler != null) {
                logDebug("SET INTERNAL STATE = " + state.name() + ", ANIMATE = " + animate);

                // Cancels any pending cycle step before the change, so at most one step is queued.
                handler.removeCallbacksAndMessages(null);

                // Must run before this.state is updated, because it reads the old state as the
                // starting point.
                final int resId = transitionResource(this.state, state, animate);
                Drawable drawable = null;

                if (resId == 0) {
                    setImageDrawable(null);
                } else {
                    if (animate) {
                        drawable = AnimatedVectorDrawableCompat.create(getContext(), resId);
                    }

                    // Covers both the unanimated case and an animated resource that
                    // AnimatedVectorDrawableCompat could not load, falling back to a static vector
                    // drawable.
                    if (drawable == null) {
                        drawable = VectorDrawableCompat.create(getResources(), resId, getContext().getTheme());
                    }

                    setImageDrawable(drawable);
                    if (drawable instanceof Animatable)
                        ((Animatable) drawable).start();
                }

                this.state = state;

                // Animated states keep cycling: OFF -> ON -> OFF, ERROR falls back to OFF
                if (animate) {
                    // Timings: OFF waits 300 ms before going ON, ON holds 2000 ms before going
                    // OFF, and ERROR holds 1000 ms before OFF, after which the OFF step schedules
                    // ON again and the cycle resumes.
                    switch (state) {
                        case OFF:
                            handler.postDelayed(() -> setStateOn(animate), 300);
                            break;

                        case ON:
                            handler.postDelayed(() -> setStateOff(animate), 2000);
                            break;

                        case ERROR:
                            handler.postDelayed(() -> resetFromError(animate), 1000);
                            break;

                        default:
                            throw new IllegalArgumentException("Unknown state: " + state);
                    }
                }
            }
        }
    }

    public void reset() {
        // Sets the state without touching the image and discards the Handler, after which setState
        // does nothing; reset and stopAnimation both need a non-null Handler, so neither may
        // follow reset or run in edit mode.
        this.state = State.OFF;
        handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    public void showError() {
        setState(State.ERROR, true);
    }

    public void startAnimation() {
        logDebug("----- START ANIMATION");
        // Forces OFF first so the animated change always starts from the OFF to ON transition;
        // from ON this briefly clears the image.
        setState(State.OFF, false);
        setState(State.ON, true);
    }

    public void stopAnimation() {
        logDebug("----- STOP ANIMATION");
        // Cancels the cycle and then shows the static ON drawable; if the view is already ON, the
        // current drawable is left as it is.
        handler.removeCallbacksAndMessages(null);
        setState(State.ON, false);
    }
}
