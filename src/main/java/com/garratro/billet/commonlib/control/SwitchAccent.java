package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Switch;

import com.garratro.billet.commonlib.model.settings.AppSettings;

/**
 * Simple switch with tinted parts.
 * Thumb and track have accent color for checked state. For unchecked state thumb has
 * light gray color and track has black color.
 *
 */
public class SwitchAccent extends Switch {

    /**
     * Create switch without style.
     * @param context parameters context
     * @param attrs attributes
     */
    public SwitchAccent(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchStyle);
    }

    /**
     * Create switch with style.
     * @param context parameters context
     * @param attrs attributes
     * @param defStyleAttr used style
     */
    public SwitchAccent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tint parts according switch state to accent theme color of application.
     * @param checked switch state
     */
    private void applyTint(boolean checked) {
        // Skipped in the layout editor preview, where AppSettings is not read.
        if (isInEditMode()) return;
        // accent thumb and track when checked, gray thumb and black track otherwise
        int thumb = checked ? AppSettings.getInstance().getAccentColor() : Color.argb(255, 236, 236, 236);
        int track = checked ? thumb : Color.argb(255, 0, 0, 0);
        try {
            if (getThumbDrawable() != null) {
                Drawable thumbDrawable = getThumbDrawable();
                thumbDrawable.setColorFilter(thumb, PorterDuff.Mode.MULTIPLY);
            }
            if (getTrackDrawable() != null) {
                Drawable trackDrawable = getTrackDrawable();
                trackDrawable.setColorFilter(track, PorterDuff.Mode.MULTIPLY);
            }
        }
        catch(NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Apply state for switch and update colors of its parts.
     * @param checked switch state
     */
    @Override
    public void setChecked(boolean checked) {
        // Runs on every setChecked call, so the colors follow each state change made through it.
        super.setChecked(checked);
        applyTint(checked);
    }

}
