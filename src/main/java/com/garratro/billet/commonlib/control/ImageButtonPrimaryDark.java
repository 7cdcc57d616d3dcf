/*
 * Provides an image button whose icon is tinted with the app's primary dark color and which shows
 * a faint oval of that color while pressed. Its own enabled flag, not the view's, decides whether
 * clicks reach the stored listener. setOnClickListener always keeps the listener, and
 * setEnabledColors attaches or detaches it. As a result, toggling setEnabled restores or
 * suppresses clicks without losing the listener.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class ImageButtonPrimaryDark extends AppCompatImageButton {
    /**
     * Kept apart from the view's own enabled state. It starts true, matching the enabled styling
     * the constructor applies outside the layout editor.
     */
    private boolean enabled = true;
    private OnClickListener clickListener;

    public ImageButtonPrimaryDark(Context context) {
        this(context, null);
    }

    public ImageButtonPrimaryDark(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ImageButtonPrimaryDark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setEnabledColors(true);
        }
    }

    /**
     * The pressed state shows the oval and the default state is transparent. Alpha 32 of 255 makes
     * the overlay about 12.5% opaque, and it fades out over 250 ms. Disabling drops the background
     * and tints the icon with the disabled color. It also passes null to the framework, so taps do
     * nothing until the button is re-enabled.
     */
    private void setEnabledColors(boolean enable) {
        OnClickListener listener;
        if (enable) {
            final GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.OVAL);
            g.setColor(AppSettings.getInstance().getPrimaryDarkColor());
            final StateListDrawable s = new StateListDrawable();
            s.setExitFadeDuration(250);
            s.setAlpha(32);
            s.addState(new int[]{android.R.attr.state_pressed}, g);
            s.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            setBackground(s);
            setColorFilter(AppSettings.getInstance().getPrimaryDarkColor());
            listener = clickListener;
        } else {
            setBackground(null);
            setColorFilter(ContextCompat.getColor(getContext(), ColorIds.disabledColor));
            listener = null;
        }
        super.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A repeated call with the same value is ignored, so the styling is rebuilt only on a real
        // change.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            setEnabledColors(enabled);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
        if (enabled) {
            super.setOnClickListener(l);
        }
    }
}
