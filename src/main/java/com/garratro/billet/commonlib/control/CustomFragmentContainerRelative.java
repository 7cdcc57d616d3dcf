/*
 * RelativeLayout offering float setters that translate the view by a fraction of its own height or
 * width, plus static helpers that swap fragments into a container with custom animations.
 * setYFraction stores the fraction and, if the view has not been laid out yet, defers the move to
 * a one-shot pre-draw callback that applies the stored value once the height is known. The static
 * helpers all use replace, differ in which animation set they pass and whether they add to the
 * back stack, and all but replaceFragmentAnimated catch and log exceptions through AuditEvent.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garratro.billet.commonlib.FragmentTransitions;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

public class CustomFragmentContainerRelative extends RelativeLayout {
    /**
     * Last requested fraction, kept so the deferred pre-draw pass can apply it once the height is
     * known.
     */
    private float yFraction = 0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public CustomFragmentContainerRelative(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFragmentContainerRelative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unregisters itself before re-entering setYFraction, which now sees a non-zero height;
     * returning true lets the frame draw. If the height were still 0, setYFraction would register
     * a fresh listener.
     */
    private boolean applyYFraction() {
        // Wait for layout pass to have taken place before yFraction can be applied
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        preDrawListener = null;
        setYFraction(yFraction);
        return true;
    }


    /**
     * Replaces, rather than adds, the container's fragment with slide animations and no back-stack
     * entry; any exception from the transaction is logged instead of thrown.
     */
    public static void addFragmentAnimated(int containerId, FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(
                    FragmentTransitions.slideEnter, FragmentTransitions.slideExit, FragmentTransitions.slidePopEnter, FragmentTransitions.slidePopExit);
            ft.replace(containerId, fragment);
            ft.commit();
        } catch (Exception ex) {
            AuditEvent.logException(ex);
        }
    }

    /**
     * Unlike the other helpers this has no try/catch, so transaction exceptions reach the caller.
     */
    public static void replaceFragmentAnimated(int containerId, FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(
                FragmentTransitions.replaceEnter, FragmentTransitions.replaceExit, FragmentTransitions.replacePopEnter, FragmentTransitions.replacePopExit);
        ft.replace(containerId, fragment);
        ft.commit();
    }

    public static void addFragmentOptionalBackStack(int containerId, FragmentManager fragmentManager, Fragment fragment, boolean skipBackStack) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The pop animations are passed as enter/exit and the regular ones as
            // popEnter/popExit, reversing the pairing used in addFragmentAnimated.
            ft.setCustomAnimations(
                    FragmentTransitions.slidePopEnter, FragmentTransitions.slidePopExit, FragmentTransitions.slideEnter, FragmentTransitions.slideExit);
            ft.replace(containerId, fragment);

            if (!skipBackStack)
                ft.addToBackStack(null);

            ft.commit();
        } catch (Exception ex) {
            AuditEvent.logException(ex);
        }
    }

    public static void replaceFragmentOptionalBackStack(int containerId, FragmentManager fragmentManager, Fragment fragment, boolean skipBackStack) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Same reversed pairing as addFragmentOptionalBackStack, using the replace animation
            // set.
            ft.setCustomAnimations(
                    FragmentTransitions.replacePopEnter, FragmentTransitions.replacePopExit, FragmentTransitions.replaceEnter, FragmentTransitions.replaceExit);
            ft.replace(containerId, fragment);

            if (!skipBackStack)
                ft.addToBackStack(null);

            ft.commit();
        } catch (Exception ex) {
            AuditEvent.logException(ex);
        }
    }

    /**
     * Example: height 800 and fraction 0.5 give translationY 400; fraction 1 shifts the view down
     * by its full height.
     */
    public void setYFraction(float fraction) {
        try {
            yFraction = fraction;

            // If view height is 0, then it hasn't been measured and laid out yet, so set up the layout pass callback
            if (getHeight() == 0) {
                // Only one listener is registered however often this is called before layout; the
                // value applied is the latest yFraction, since applyYFraction reads the field.
                if (preDrawListener == null) {
                    preDrawListener = () -> applyYFraction();
                    getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
                return;
            }

            // Update the Y position based on the yFraction
            float translationY = getHeight() * fraction;
            setTranslationY(translationY);
        } catch (Exception ex) {
            AuditEvent.logException(ex);
        }
    }

    /**
     * Example: width 600 and offset -0.25 give translationX -150. The pivot uses integer division,
     * so width 601 gives pivotX 300.
     */
    public void setZoomSlideHorizontal(float offset) {
        setTranslationX(getWidth() * offset);
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
    }
}
