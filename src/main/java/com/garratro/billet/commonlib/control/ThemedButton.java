/*
 * Button whose text colour comes from app settings, except when SecurePrefs.isDarkTheme reports
 * true: then the theme attribute AttrIds.buttonTextColor is used, with the settings primary dark
 * colour as fallback. Its background is the theme's selectableItemBackground.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import app.core.SecurePrefs;

import com.google.android.material.color.MaterialColors;

import com.garratro.billet.commonlib.AttrIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class ThemedButton extends AppCompatButton {
    public ThemedButton(Context context) {
        this(context, null);
    }

    public ThemedButton(Context context, AttributeSet attr) {
        this(context, attr, android.R.attr.buttonStyle);
    }

    public ThemedButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        if (!isInEditMode()) {
            setTextColor(SecurePrefs.isDarkTheme(context) ? MaterialColors.getColor(context, AttrIds.buttonTextColor, AppSettings.getInstance().getPrimaryDarkColor()) :
                    AppSettings.getInstance().getPrimaryDarkColor());
        }

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The background is replaced only when the theme resolves the attribute; otherwise the
        // style's background stays.
        if (theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)) {
            setBackgroundResource(typedValue.resourceId);
        }
    }
}
