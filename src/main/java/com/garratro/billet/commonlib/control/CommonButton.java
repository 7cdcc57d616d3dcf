/*
 * Builds an outlined button from two stacked children: a bold single-line label, and a full-size
 * transparent view on top that draws a ripple, receives touches and turns clicks into calls to the
 * listener given to setOnClickListener. The outline, label and ripple all use one color picked at
 * construction. setEnabled keeps its own flag, fades the label between full and 0.35 alpha, and
 * removes or restores the ripple and click handler. The top view's touch listener only shrinks the
 * whole button slightly while a finger is down and inside it.
 */
package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.SecurePrefs;
import app.util.AppUtils;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class CommonButton extends RelativeLayout {

    public CommonButton(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int px8 = AppUtils.dpToPx(context, 8);
        int px2 = AppUtils.dpToPx(context, 2);

        int mainColor;
        if (isInEditMode()) {
            mainColor = Color.BLACK;
        } else {
            // Outside the layout editor the color follows the theme: the accent color in dark
            // theme, the primary dark color otherwise.
            mainColor = SecurePrefs.isDarkTheme(context) ? AppSettings.getInstance().getAccentColor()
                    : AppSettings.getInstance().getPrimaryDarkColor();
        }
        this.color = mainColor;

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label spans the full width inside 8dp side and 2dp top and bottom margins, centered
        // vertically in the button.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(px8, px2, px8, px2);
        this.label = new TextView(context);
        this.label.setLayoutParams(params);
        this.label.setId(LABEL_ID);
        this.label.setTypeface(Typeface.DEFAULT_BOLD);
        this.label.setTextColor(mainColor);
        this.label.setMaxLines(1);
        this.label.setGravity(Gravity.CENTER_HORIZONTAL);
        // Only the layout preview gets placeholder text; at run time the text comes from the
        // attributes or setText.
        if (isInEditMode()) {
            this.label.setText("Button");
        }
        addView(this.label);
        if (attrs != null) {
            // Attributes may set text size (14sp when absent, applied as raw pixels), the text and
            // boldness; bold defaults to true, so only an explicit false switches to the regular
            // typeface.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.BUTTON_ATTRS);
            int px = a.getDimensionPixelSize(StyleableIds.BUTTON_TEXT_SIZE, AppUtils.spToPx(context, 14));
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            this.label.setText(a.getString(StyleableIds.BUTTON_TEXT));
            boolean bold = a.getBoolean(StyleableIds.BUTTON_BOLD, true);
            if (!bold) {
                this.label.setTypeface(Typeface.DEFAULT);
            }
            a.recycle();
        }
        this.label.setTextColor(mainColor);
        // Outline only: transparent fill with a 1dp stroke in the main color and 8dp corners.
        setBackground(createBorderDrawable(mainColor));

        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the label, this full-size view sits above it, so it is the view that
        // receives touches, draws the ripple and gets clicks.
        this.rippleView = new GatedTextView(context);
        this.rippleView.setLayoutParams(params);
        this.rippleView.setBackground(getRippleBackground());
        // Clicks pass the gate in GatedTextView, then dispatchClick forwards them, passing the
        // ripple view rather than this layout as the clicked view.
        this.rippleView.setOnClickListener(v -> dispatchClick(v));
        addView(this.rippleView);

        // The touch listener only handles the press scale; it always returns false, so the ripple
        // view still processes every event for its ripple and click.
        this.rippleView.setOnTouchListener(touchListener);
    }

    public String getText() {
        return label.getText().toString();
    }

    /**
     * Reports this class's own flag; setEnabled never calls the superclass, so the View's built-in
     * enabled state stays unchanged.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private View.OnClickListener clickListener;

    @Override
    public void setEnabled(boolean enabled) {
        // Repeating the current value does nothing, so the fade only runs on a real change.
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;

        // The fade is posted to run later on the UI thread; it reads enabled when it runs, not
        // when posted.
        post(this::animatePress);
        // Enabling puts back a fresh ripple and click handler; disabling removes both, so the top
        // view shows no feedback and forwards no clicks.
        if (enabled) {
            rippleView.setBackground(getRippleBackground());
            rippleView.setOnClickListener(v -> dispatchClickIfEnabled(v));
        } else {
            rippleView.setBackground(null);
            rippleView.setOnClickListener(null);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // Only stored; clicks reach this listener through the ripple view, not through this
        // layout.
        clickListener = listener;
    }

    /**
     * Top view whose clicks are dropped, returning false, while the button is disabled or no
     * listener is set; otherwise normal click handling runs.
     */
    @SuppressLint("AppCompatCustomView")
    private class GatedTextView extends TextView {
        private GatedTextView(Context context) {
            super(context);
        }

        @Override
        public boolean performClick() {
            return enabled && clickListener != null && super.performClick();
        }
    }
//========================================================================

    private void animatePress() {
        // Fades the label alpha linearly over 200ms: 0.35 to 1.0 when enabled, 1.0 to 0.35 when
        // disabled. The border keeps its full color.
        final ValueAnimator anim;
        if (enabled) {
            anim = ValueAnimator.ofFloat(0.35f, 1.0f);
        } else {
            anim = ValueAnimator.ofFloat(1.0f, 0.35f);
        }
        anim.setDuration(200)
                .setInterpolator(null);
        anim.setRepeatCount(0);

        anim.addUpdateListener(this::applyAnimatedAlpha);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        anim.start();
        if (enabled && checkedState) {
            AppUtils.animateVisibility(progressBar, View.INVISIBLE);
            checkedState = false;
        }
    }

    // drawable
    private GradientDrawable createBorderDrawable(int color) {
        int borderWidth = AppUtils.dpToPx(getContext(), 1);
        int cornerRadius = AppUtils.dpToPx(getContext(), 8);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(borderWidth, color);

        return drawable;
    }

    /**
     * Built anew on each call, because disabling sets the background to null and re-enabling needs
     * a fresh drawable. The gray mask only bounds the ripple to the 8dp rounded shape; with no
     * content layer, the view stays transparent apart from the ripple.
     */
    private RippleDrawable getRippleBackground() {
        int cornerRadius = AppUtils.dpToPx(getContext(), 8);

        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.RECTANGLE);
        mask.setCornerRadius(cornerRadius);
        mask.setColor(Color.GRAY);

        return new RippleDrawable(
                ColorStateList.valueOf(color), // ripple color
                null,
                mask
        );
    }

    public void setText(int resId) {
        label.setText(resId);
    }

    public void setText(String text) {
        label.setText(text);
    }

//========================================================================
    private boolean pressed;

    private TextView label;
    private ProgressBar progressBar;

    private static final int LABEL_ID = 3;
    private GatedTextView rippleView;
    private int color;
    /**
     * The button's own enabled state, used in place of View's; it starts true.
     */
    private boolean enabled = true;
    private boolean checkedState = false;

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = (v, event) -> onTouch(v, event);

    /**
     * Shifts the view-local event coordinates by the view's left and top to test them against its
     * frame in parent coordinates, which amounts to 0 <= x < width and 0 <= y < height. Example: a
     * 200px-wide view at left 16 with x = 210 gives 226, outside 16..216.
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

    private void applyAnimatedAlpha(ValueAnimator animation) {
        setThisAlpha((Float) animation.getAnimatedValue());
    }

    private void setThisAlpha(float value) {
        label.setAlpha(value);
    }

    /**
     * Scales the whole layout, label and border together, to 96% around the default center pivot.
     */
    private void scaleDown() {
        setScaleX(0.96f);
        setScaleY(0.96f);
    }

    private void scaleUp() {
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    private void dispatchClick(View v) {
        if (clickListener != null)
            clickListener.onClick(v);
    }

    // выключить в случае, если предыдущее состояние PRESSED
    private boolean onTouch(View v, MotionEvent event) {
        // While disabled the touch is passed on untouched; the ripple view has no click handler
        // then.
        if (!enabled)
            return false;

        // Down shrinks the button and marks a press; returning false lets the ripple view keep
        // handling the gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaleDown();
            pressed = true;
            return false;
        }

        // Dragging out of the ripple view ends the press early and restores the scale; dragging
        // back in does not shrink it again.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (pressed && !isTouchInside(rippleView, event)) {
                pressed = false;
                scaleUp();
            }
            return false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            scaleUp();
            return false;
        }

        // Up only restores the scale; the click itself comes from the ripple view's own handling.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && pressed) {
            pressed = false;
            scaleUp();
        }

        return false;
    }

    /**
     * Set as the click handler on re-enable; GatedTextView has already checked enabled and the
     * listener before this runs.
     */
    private void dispatchClickIfEnabled(View v) {
        if (clickListener != null)
            clickListener.onClick(v);
    }

}
