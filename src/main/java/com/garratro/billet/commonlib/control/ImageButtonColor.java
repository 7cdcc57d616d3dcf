/*
 * Image button with an icon tinted in a settable colour and a faint oval of that colour shown
 * while pressed. Disabling removes the background, mutes the icon and detaches the click listener,
 * which is kept so re-enabling can attach it again. super.setEnabled is never called, so the base
 * View's enabled flag is not changed.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.garratro.billet.commonlib.ColorIds;

public class ImageButtonColor extends AppCompatImageButton {
    private boolean enabled = true;
    private OnClickListener clickListener;
    /**
     * Opaque grey, used until setColor is called.
     */
    private int color = 0xFF888888;


    public ImageButtonColor(Context context) {
        this(context, null);
    }

    public ImageButtonColor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ImageButtonColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            setEnabledColors(true);
    }

    private void setEnabledColors(boolean value) {
        if (value) {
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(this.color);

            StateListDrawable drawable = new StateListDrawable();
            drawable.setExitFadeDuration(250);
            // Alpha 32 of 255 draws the pressed oval at about 12.5% opacity.
            drawable.setAlpha(32);
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    shapeDrawable);
            // The empty state set matches every state, so it follows the pressed entry;
            // StateListDrawable picks the first match.
            drawable.addState(EMPTY_STATE_SET,
                    new ColorDrawable(Color.TRANSPARENT));

            this.setBackground(drawable);
            this.setColorFilter(this.color);
        } else {
            this.setBackground(null);
            this.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.colorMuted));
        }
        super.setOnClickListener(value ? this.clickListener : null);
    }

    /**
     * Reapplies with the current enabled state, so while disabled the new colour is only stored
     * and the icon stays muted until re-enabled.
     */
    public void setColor(int color) {
        this.color = color;
        setEnabledColors(this.enabled);
    }

    @Override
    public void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            setEnabledColors(value);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stored even while disabled, so a later setEnabled(true) attaches it.
        this.clickListener = listener;
        if (enabled) super.setOnClickListener(listener);
    }
}
