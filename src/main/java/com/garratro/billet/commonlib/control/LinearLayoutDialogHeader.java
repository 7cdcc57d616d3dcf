/*
 * Builds a dialog title bar in code. It holds a white, centered title that takes all spare width
 * and a square help button on the right, over a background with rounded top corners. The
 * background color depends on mode: gray in the layout editor, a theme attribute when SecurePrefs
 * reports the dark theme, and otherwise the primary dark color from AppSettings. Callers set the
 * title through setText. The help button appears only once a handler is passed to
 * setOnHelpListener.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.commonlib.DrawableIds;
import com.garratro.billet.commonlib.LayoutIds2;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class LinearLayoutDialogHeader extends LinearLayout {
    private final TextView titleView;
    private final ImageButtonColor helpButton;

    public LinearLayoutDialogHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RtlHardcoded")
    public LinearLayoutDialogHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);

        final int iconSize = AppUtils.dpToPx(context, 40);

        final int pad = AppUtils.dpToPx(context, 16);
        final int top = AppUtils.dpToPx(context, 8);
        setPadding(pad, top, pad, top);

        setGravity(Gravity.CENTER);
        final GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.RECTANGLE);
        int color;
        if (isInEditMode()) {
            color = Color.GRAY;
        } else if (SecurePrefs.isDarkTheme(getContext())) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(LayoutIds2.firstResId, typedValue, true);
            color = typedValue.data;
        } else {
            color = AppSettings.getInstance().getPrimaryDarkColor();
        }
        g.setColor(color);
        // Only the first four entries, the top-left and top-right x/y radii, are non-zero, so the
        // bottom edge stays square where the dialog body joins it.
        g.setCornerRadii(new float[]{pad, pad, pad, pad, 0, 0, 0, 0});
        setBackground(g);

        titleView = new TextView(context);
        titleView.setMaxLines(2);
        titleView.setMinLines(1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        // The right padding keeps the title text from running into the help button.
        titleView.setPadding(0, 0, top, 0);
        // Zero width with weight 1 lets the title fill whatever width the fixed-size help button
        // leaves.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        titleView.setLayoutParams(layoutParams);
        if (isInEditMode()) {
            // In the layout editor the class name stands in as a visible title.
            titleView.setText(getClass().getSimpleName());
        }
        addView(titleView);

        helpButton = new ImageButtonColor(context);
        helpButton.setColor(Color.WHITE);
        helpButton.setPadding(top, top, top, top);
        LinearLayout.LayoutParams helpBtnParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        helpButton.setImageResource(DrawableIds.helpIcon);
        helpButton.setLayoutParams(helpBtnParams);
        // INVISIBLE rather than GONE keeps the button's space. The title's width and centering
        // therefore stay the same whether or not a help handler is set.
        helpButton.setVisibility(View.INVISIBLE);
        addView(helpButton);
    }

    private static void runHelpAction(Runnable onHelp, View v) {
        onHelp.run();
    }

    public void setOnHelpListener(final Runnable onHelp) {
        // A null handler clears the click listener and hides the button again. Otherwise each tap
        // runs the handler.
        helpButton.setOnClickListener(onHelp == null ? null : v -> runHelpAction(onHelp, v));
        helpButton.setVisibility(onHelp == null ? View.INVISIBLE : View.VISIBLE);
    }

    public void setText(int resId) {
        titleView.setText(resId);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
