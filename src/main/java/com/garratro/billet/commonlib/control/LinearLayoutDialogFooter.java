/*
 * Horizontal footer bar for dialogs that places its children right-aligned and vertically
 * centered. Its background has rounded bottom corners and a color read from a theme attribute, or
 * gray in the layout editor.
 */
package com.garratro.billet.commonlib.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.util.AppUtils;

import com.garratro.billet.commonlib.LayoutIds2;

public class LinearLayoutDialogFooter extends LinearLayout {

    public LinearLayoutDialogFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RtlHardcoded")
    public LinearLayoutDialogFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);

        final int pad = AppUtils.dpToPx(context, 16);
        final int top = AppUtils.dpToPx(context, 8);
        // The top gets the 8 dp value while the other sides get 16 dp, so the footer sits closer
        // to the content above it than to the dialog's bottom edge.
        setPadding(pad, top, pad, pad);

        setGravity(Gravity.RIGHT | Gravity.CENTER);
        final GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.RECTANGLE);
        int color;
        if (!isInEditMode()) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // With resolveRefs set to true, a reference is followed, so typedValue.data holds the
            // final color int.
            theme.resolveAttribute(LayoutIds2.firstResId, typedValue, true);
            color = typedValue.data;
        } else {
            color = Color.GRAY;
        }
        g.setColor(color);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // last two pairs get pad, which rounds the bottom corners and leaves the top edge square.
        g.setCornerRadii(new float[]{0, 0, 0, 0, pad, pad, pad, pad});
        setBackground(g);
    }
}
