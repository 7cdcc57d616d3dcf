/*
 * Draws a toggle-style button: a centered horizontal row holding an optional tinted icon followed
 * by optional bold text, over a rounded outlined background. Two backgrounds are built from the
 * background and foreground colors, the checked one with the colors swapped, and the text and icon
 * tints swap with them. The view's own touch listener shows the swapped look while pressed and
 * calls performClick on release inside. performClick toggles the checked state only while the
 * enabled flag is set, which only the enabled attribute can turn on; otherwise it acts as a plain
 * click.
 */
package com.garratro.billet.commonlib.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import com.garratro.billet.commonlib.StyleableIds;

/**
 * Кнопка с картинкой и текстом, которая может отрисовываться в двух состояниях
 */
public final class CommonButtonImage extends FrameLayout {
    /**
     * enabled gates the toggle in performClick and starts false; pressed holds from a down event
     * until release, cancel or leaving the bounds.
     */
    private boolean enabled, pressed;
    private String text;
    private int iconSpacing, iconSize, textSize;
    private int colorBg, colorFore, cornerRadius, strokeWidth;
    private LinearLayout container;
    private AppCompatTextView textView;
    private AppCompatImageView iconView;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener clickListener;
    /**
     * Toggle state; flipped only in performClick.
     */
    private boolean checked = false;
    /**
     * Normal: background-color fill with a foreground-color stroke. Checked: the same shape with
     * the two colors swapped. Both are rebuilt whenever either color changes.
     */
    private GradientDrawable normalBackground;
    private GradientDrawable checkedBackground;

    public CommonButtonImage(Context context) {
        this(context, null);
    }

    public CommonButtonImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonButtonImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults before attributes: not enabled, no text, 4dp spacing, 24dp icon, 14sp text,
        // white background, magenta foreground, 1dp stroke; corner radius and both paddings reuse
        // the 4dp spacing.
        enabled = false;
        text = null;
        iconSpacing=AppUtils.dpToPx(getContext(), 4);
        iconSize=AppUtils.dpToPx(getContext(), 24);
        textSize=AppUtils.spToPx(getContext(), 14);
        colorBg = Color.WHITE;
        colorFore = Color.MAGENTA;
        cornerRadius = iconSpacing;
        strokeWidth = AppUtils.dpToPx(getContext(), 1);
        int paddingH = iconSpacing;
        int paddingV = paddingH;
        int iconID = 0;
        if (attrs != null) {
            // Each read is wrapped so an unreadable value keeps its default instead of failing
            // construction.
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.IMAGE_ATTRS);
            try {
                enabled = a.getBoolean(StyleableIds.ENABLED, enabled);
            } catch (Exception ignored) {
            }
            strokeWidth = getDimensionAttr(a, StyleableIds.STROKE_WIDTH, strokeWidth);
            cornerRadius = getDimensionAttr(a, StyleableIds.CORNER_RADIUS, cornerRadius);
            iconSpacing = getDimensionAttr(a, StyleableIds.ICON_SPACING, iconSpacing);
            iconSize = getDimensionAttr(a, StyleableIds.ICON_SIZE, iconSize);
            textSize = getDimensionAttr(a, StyleableIds.TEXT_SIZE, textSize);
            paddingH = getDimensionAttr(a, StyleableIds.H_PADDING, paddingH);
            paddingV = getDimensionAttr(a, StyleableIds.V_PADDING, paddingV);
            colorFore = getColorAttr(a, StyleableIds.COLOR_FORE, colorFore);
            colorBg = getColorAttr(a, StyleableIds.COLOR_BG, colorBg);
            try {
                iconID = a.getResourceId(StyleableIds.ICON, 0);
            } catch (Exception ignored) {
            }
            int textID = 0;
            try {
                textID = a.getResourceId(StyleableIds.TEXT, 0);
            } catch (Exception ignored) {
            }
            // Text given as a string resource is looked up by id, and a missing resource leaves
            // text null; otherwise the attribute is read as a literal string, which may also be
            // null.
            if (textID != 0) {
                try {
                    text = getResources().getString(textID);
                } catch (Resources.NotFoundException e) {
                }
            } else {
                try {
                    text = a.getString(StyleableIds.TEXT);
                } catch (Exception ignored) {
                }
            }
            a.recycle();
        }
        // The paddings become the centered container's margins, so the outline surrounds the
        // content at that distance.
        container = createContainer();
        FrameLayout.MarginLayoutParams LP=((FrameLayout.LayoutParams) container.getLayoutParams());
        LP.setMargins(paddingH, paddingV, paddingH, paddingV);
        container.setLayoutParams(LP);
        addView(container);
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLP.gravity = Gravity.CENTER;
        textView = new AppCompatTextView(getContext());
        textView.setText(text);
        textView.setLayoutParams(textLP);
        textView.setMaxLines(1);
        // Keeps the current typeface but makes it bold.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLP.gravity = Gravity.CENTER;
        iconView = new AppCompatImageView(getContext());
        iconView.setLayoutParams(iconLP);
        // The icon loads only when an icon attribute was given; a failed load leaves it without a
        // drawable, so updateViews keeps it out of the row.
        if (iconID != 0) {
            try {
                iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), iconID));
            } catch (Exception ignored) {
            }
        }
        normalBackground=createBackground(colorBg, colorFore, strokeWidth, cornerRadius);
        checkedBackground=createBackground(colorFore, colorBg, strokeWidth, cornerRadius);
        // updateViews adds the icon before the text, so the icon sits on the left;
        // applyUncheckedStyle then sets the normal background and tints.
        updateViews();
        applyUncheckedStyle();
        // Touches go through the listener below instead of View's default click handling.
        setOnTouchListener(touchListener);
    }

    /**
     * setCornerRadii takes an x and a y radius per corner, hence eight equal values for four
     * rounded corners.
     */
    private GradientDrawable createBackground(int bgColor, int strokeColor, int strokeWidth, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        drawable.setColor(bgColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private LinearLayout createContainer() {
        FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LP.gravity = Gravity.CENTER;
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(LP);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        return container;
    }

    /**
     * A reference to a color resource is resolved first; otherwise the attribute is read as an
     * inline color. A missing resource or unreadable value gives defVal.
     */
    private int getColorAttr(TypedArray a, int attr, int defVal) {
        int cID = 0;
        try {
            cID = a.getResourceId(attr, 0);
        } catch (Exception ignored) {
        }
        if (cID != 0) {
            try {
                return ContextCompat.getColor(getContext(), cID);
            } catch (Resources.NotFoundException e) {
                return defVal;
            }
        } else {
            try {
                return a.getColor(attr, defVal);
            } catch (RuntimeException e) {
                return defVal;
            }
        }
    }

    /**
     * Resolves to pixels rounded to the nearest int, e.g. 4.6px gives 5. A dimension resource is
     * preferred over an inline value; an absent attribute, a negative result or any exception
     * gives defVal.
     */
    private int getDimensionAttr(TypedArray a, int attr, int defVal) {
        int dimID=0;
        try {
            dimID = a.getResourceId(attr, 0);
        } catch (Exception ignored) {
        }
        try {
            if (dimID != 0) {
                float val = getResources().getDimension(dimID);
                if (val>=0) return Math.round(val);
            } else {
                float val = a.getDimension(attr, defVal);
                if (val>=0) return Math.round(val);
            }
        } catch (Exception ignored) {
        }
        return defVal;
    }

    // Пока палец на кнопке, показывает нажатое состояние; при отпускании внутри кнопки вызывает performClick
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down shows the swapped look as press feedback and returns true to claim the gesture,
            // so the later moves and the up reach this listener.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                applyCheckedStyle();
                pressed = true;
                return true;
            }

            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Leaving the bounds ends the press and restores the look that matches checked;
                // coming back inside does not restart it.
                if (pressed && !isTouchInside(v, event)) {
                    pressed = false;
                    if (checked) applyCheckedStyle(); else applyUncheckedStyle();
                }
                return true;
            }

            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
                if (checked) applyCheckedStyle(); else applyUncheckedStyle();
                return true;
            }

            // Release inside resets to the unchecked look, then performClick applies the look for
            // the new state; when performClick does not toggle, the unchecked look stays.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (pressed) {
                    pressed = false;
                    applyUncheckedStyle();
                    performClick();
                }
                return true;
            }

            // Other actions, such as extra pointers, are left unconsumed.
            return false;
        }
    };

    /**
     * Offsets local event coordinates by the view's left and top, so the test reduces to 0 <= x <
     * width and 0 <= y < height.
     */
    private boolean isTouchInside(View v, MotionEvent event) {
        Rect rect = new Rect(
                v.getLeft(),
                v.getTop(),
                v.getRight(),
                v.getBottom()
        );
        return rect.contains(
                v.getLeft() + (int) event.getX(),
                v.getTop() + (int) event.getY()
        );
    }

    private void applyCheckedStyle() {
        setBackground(checkedBackground);
        textView.setTextColor(colorBg);
        iconView.setColorFilter(colorBg);
    }

    private void applyUncheckedStyle() {
        setBackground(normalBackground);
        textView.setTextColor(colorFore);
        iconView.setColorFilter(colorFore);
    }

    /**
     * Rebuilds the row from the current fields. The icon is shown only with a drawable, with
     * iconSpacing to its right only when text follows; a positive iconSize makes it a fitted
     * square. Text is shown only when non-empty. Tints use the background color when checked, the
     * foreground otherwise. A view missing from the row is appended at its end.
     */
    private void updateViews() {
        if (iconView.getDrawable() != null) {
            ((LinearLayout.LayoutParams) iconView.getLayoutParams()).rightMargin = TextUtils.isEmpty(text) ? 0 : iconSpacing;
            iconView.setColorFilter(checked ? colorBg : colorFore);
            if (iconSize > 0) {
                iconView.getLayoutParams().width = iconSize;
                iconView.getLayoutParams().height = iconSize;
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            if (container.indexOfChild(iconView) == -1)
                container.addView(iconView);
        } else {
            // just in case
            container.removeView(iconView);
        }
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setTextColor(checked ? colorBg : colorFore);
            if (container.indexOfChild(textView) == -1)
                container.addView(textView);
            if (textSize != -1)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            // just in case
            textView.setText(null);
            container.removeView(textView);
        }
    }

    /**
     * Empty text is reported as null.
     */
    public String getText() {
        return TextUtils.isEmpty(text) ? null : text;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // Without the enabled flag there is no toggle: it behaves as a plain click, calling the
        // listener from setOnClickListener, and returns false when none is set.
        if (!enabled) {
            return clickListener != null && super.performClick();
        }
        // Toggle path: swaps the look, flips checked and notifies the checked listener with null
        // as the button; the click listener is not called here. Example: checked false gives the
        // checked look, checked true and onCheckedChanged(null, true).
        boolean oldVal = checked;
        // enabled is held false while the look changes and set back to true afterwards; the style
        // methods do not read it.
        enabled = false;
        if (oldVal) {
            applyUncheckedStyle();
        } else {
            applyCheckedStyle();
        }
        enabled = true;
        checked = !oldVal;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(null, checked);
        }
        return true;
    }

    /**
     * Works only while enabled. The field is set to the inverse so performClick flips it to the
     * requested value and fires the listener, even when it already had that value. Example:
     * checked true, setChecked(true) sets false, then performClick makes it true and reports true.
     */
    public void setChecked(boolean checked) {
        if (enabled) {
            this.checked = !checked;
            performClick();
        }
    }

    /**
     * Rebuilds both backgrounds with the new color and shows the normal one whatever the checked
     * state; text and icon tints keep their current colors.
     */
    public void setColorBg(int colorBg) {
        this.colorBg = colorBg;
        normalBackground=createBackground(colorBg, colorFore, strokeWidth, cornerRadius);
        checkedBackground=createBackground(colorFore, this.colorBg, strokeWidth, cornerRadius);
        setBackground(normalBackground);
    }

    /**
     * Retints icon and text and rebuilds both backgrounds; like setColorBg, it applies the normal
     * look even when checked.
     */
    public void setColorFore(int colorFore) {
        this.colorFore = colorFore;
        iconView.setColorFilter(colorFore);
        textView.setTextColor(colorFore);
        normalBackground=createBackground(colorBg, this.colorFore, strokeWidth, cornerRadius);
        checkedBackground=createBackground(this.colorFore, colorBg, strokeWidth, cornerRadius);
        setBackground(normalBackground);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // Stored for the non-toggle path of performClick and also handed to View, which calls it
        // from super.performClick and marks the view clickable.
        clickListener = listener;
        super.setOnClickListener(listener);
    }

    /**
     * updateViews adds or removes the text view and sets the icon's right spacing to match.
     */
    public void setText(String text) {
        this.text = text;
        updateViews();
    }
}
