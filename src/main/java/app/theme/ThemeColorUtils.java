package app.theme;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

/**
 * Colours read from the current theme's attributes.
 */
public class ThemeColorUtils {

    /**
     * The colour that the context's theme gives the attribute, or defaultColor when the theme
     * does not set it.
     */
    public static int resolveAttrColor(Context context, int attr, int defaultColor) {
        return MaterialColors.getColor(context, attr, defaultColor);
    }
}
