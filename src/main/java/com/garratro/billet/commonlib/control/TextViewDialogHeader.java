package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.core.SecurePrefs;
import app.util.AppUtils;
import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

/**
 * Text view for dialog titles with rounded top background colored according to dark theme.
 *
 */
public class TextViewDialogHeader extends AppCompatTextView {

    /**
     * Creation call.
     * @param context parameters context
     * @param attrs attributes
     */
    public TextViewDialogHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creation call.
     * @param context parameters context
     * @param attrs attributes
     * @param defStyleAttr used style
     */
    public TextViewDialogHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 16dp on the sides and top, 8dp below. The same 16dp is reused as the corner radius.
        int offset = AppUtils.dpToPx(context, 16); // default offsets
        int bottom = AppUtils.dpToPx(context, 8); // bottom offset
        int corner = offset; // default rounded corner

        setPadding(offset, offset, offset, bottom); // set parameters
        setMaxLines(2); // lined text
        setMinLines(1);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);

        // background with rounded top corners
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Gray in the editor preview. In dark theme the fill is the accent color resource;
        // otherwise it is the primary dark setting.
        background.setColor(isInEditMode() ? Color.GRAY : SecurePrefs.isDarkTheme(context)
                ? ContextCompat.getColor(context, ColorIds.accent)
                : AppSettings.getInstance().getPrimaryDarkColor());
        // Pairs are top-left, top-right, bottom-right, bottom-left, so only the top corners are
        // rounded.
        background.setCornerRadii(new float[] { corner, corner, corner, corner, 0, 0, 0, 0 });
        setBackground(background);
    }

}
