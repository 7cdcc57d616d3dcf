package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.SecurePrefs;
import com.google.android.material.color.MaterialColors;

import com.garratro.billet.commonlib.AttrIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

/**
 * Simple text view with dark primary theme color.
 *
 */
public class TextViewPrimaryDark extends AppCompatTextView {

    /**
     * Creation call without setting attribute set and style.
     * @param context parameters context
     */
    public TextViewPrimaryDark(Context context) {
        this(context, null);
    }

    /**
     * Creation call without setting style.
     * @param context parameters context
     * @param attrs attributes
     */
    public TextViewPrimaryDark(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Creation call.
     * @param context parameters context
     * @param attrs attributes
     * @param defStyleAttr used style
     */
    public TextViewPrimaryDark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // apply primary dark theme color, or the theme attribute color in dark theme
        if (!isInEditMode())
            setTextColor(SecurePrefs.isDarkTheme(context) ? MaterialColors.getColor(context, AttrIds.textColorAttr, AppSettings.getInstance().getPrimaryDarkColor())
                    : AppSettings.getInstance().getPrimaryDarkColor());
    }

}
