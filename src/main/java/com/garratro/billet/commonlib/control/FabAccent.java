/*
 * Floating action button whose background is tinted with the accent colour from AppSettings,
 * except in the layout editor, and whose foreground is always tinted opaque white.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import material.MaterialAttr;

public class FabAccent extends FloatingActionButton {
    public FabAccent(Context context, AttributeSet attrs) {
        // Falls back to the Material floating action button style as the default style attribute.
        this(context, attrs, MaterialAttr.floatingActionButtonStyle);
    }

    public FabAccent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setBackgroundTintList(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()));
        setForegroundTintList(ColorStateList.valueOf(0xffffffff));
    }
}
