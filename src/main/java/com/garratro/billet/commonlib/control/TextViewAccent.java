package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garratro.billet.commonlib.model.settings.AppSettings;

/**
 * Simple text view with accent theme color.
 *
 */
public class TextViewAccent extends AppCompatTextView {

    /**
     * Creation call without setting attribute set and style.
     * @param context parameters context
     */
    public TextViewAccent(Context context) {
        this(context, null);
    }

    /**
     * Creation call without setting style.
     * @param context parameters context
     * @param attrs attributes
     */
    public TextViewAccent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creation call.
     * @param context parameters context
     * @param attrs attributes
     * @param defStyleAttr used style
     */
    public TextViewAccent(Context context, AttributeSet attrs, int defStyleAttr) {
        // A fixed color is used in the layout editor preview, where AppSettings is not read.
        super(context, attrs, defStyleAttr);
        // apply accent theme color
        setTextColor(isInEditMode()
                        ? Color.parseColor("#cc8822")
                        : AppSettings.getInstance().getAccentColor()
        );
    }

}
