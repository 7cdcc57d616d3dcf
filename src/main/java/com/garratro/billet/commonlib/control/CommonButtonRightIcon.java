/*
 * Builds a bordered button from a RelativeLayout holding a left icon, a right icon and a one-line
 * label, all tinted with one theme color. A full-size transparent touch layer is added after them,
 * so it covers the button and takes the touches. Pressing that layer scales the whole button down,
 * and its clicks are forwarded to the listener stored by setOnClickListener. The enabled flag kept
 * in this class gates the press feedback, click forwarding and ripple, and changing it fades the
 * icons and label. showLoading disables the button and fades in a spinner that is created on first
 * use, and re-enabling hides the spinner again.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.SecurePrefs;
import app.util.AppUtils;
import com.garratro.billet.commonlib.DrawableIds;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class CommonButtonRightIcon extends RelativeLayout {

    private final ImageView rightIcon;
    private final ImageView leftIcon;
    private final TextView label;
    /**
     * Chosen once in the constructor and reused for the label, both icon tints, the border stroke
     * and the ripple, so a later theme change is not picked up by an existing button.
     */
    private final int iconColor;
    /**
     * Set on ACTION_DOWN and cleared when the finger leaves the touch layer, the gesture is
     * cancelled or the finger lifts, so pressUp restores the scale once per press.
     */
    private boolean pressed;
    private View.OnClickListener clickListener;
    /**
     * Own enabled state, read by isEnabled, onTouch and GuardedTextView and written through
     * setEnabled.
     */
    private boolean enabled = true;
    /**
     * True once the spinner has been asked to show; hideLoading clears it, and so does a switch
     * back to enabled.
     */
    private boolean loading = false;
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private ProgressBar progressBar;
    private GuardedTextView touchArea;

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = (v, event) -> onTouch(v, event);

    public CommonButtonRightIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonButtonRightIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int paddingHorizontal = AppUtils.dpToPx(context, 8);
        int paddingVertical = AppUtils.dpToPx(context, 2);

        // In the layout editor, prefs and settings are not consulted and black is used; otherwise
        // a dark theme picks the accent color and a light theme the primary dark color.
        iconColor = isInEditMode()
                ? Color.BLACK
                : SecurePrefs.isDarkTheme(context)
                ? AppSettings.getInstance().getAccentColor()
                : AppSettings.getInstance().getPrimaryDarkColor();

        int iconSize = AppUtils.dpToPx(context, 24);
        RelativeLayout.LayoutParams iconLeftParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLeftParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLeftParams.setMargins(paddingHorizontal, paddingVertical, 0, paddingVertical);
        leftIcon = new ImageView(context);
        leftIcon.setLayoutParams(iconLeftParams);
        // The fixed ids 1, 2 and 3 let the label's END_OF and START_OF rules refer to the icons.
        leftIcon.setId(1);
        leftIcon.setPadding(0, 0, 0, 0);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftIcon.setColorFilter(iconColor);
        addView(leftIcon);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.setMargins(0, paddingVertical, paddingHorizontal, paddingVertical);
        rightIcon = new ImageView(context);
        rightIcon.setLayoutParams(iconParams);
        rightIcon.setId(2);
        rightIcon.setPadding(0, 0, 0, 0);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightIcon.setColorFilter(iconColor);
        addView(rightIcon);

        // Width 0 with END_OF and START_OF stretches the label across the space between the two
        // icons, and horizontal gravity centres the text within that space.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.END_OF, leftIcon.getId());
        textParams.addRule(RelativeLayout.START_OF, rightIcon.getId());
        textParams.setMargins(0, paddingVertical, 0, paddingVertical);
        label = new TextView(context);
        label.setLayoutParams(textParams);
        label.setId(3);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(iconColor);
        label.setMaxLines(1);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        if (isInEditMode()) {
            label.setText("Button");
        }

        addView(label);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Button);
            // Without the attribute the size defaults to 14sp converted to pixels; it is applied
            // as pixels because getDimensionPixelSize has already converted it.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(StyleableIds.Button_android_textSize, AppUtils.spToPx(context, 14)));
            boolean hideIcons = a.getBoolean(StyleableIds.Button_hideIcons, false);
            // With icons hidden the label stops anchoring to them; it wraps its text and is
            // centred in the button with horizontal margins.
            if (hideIcons) {
                rightIcon.setVisibility(GONE);
                leftIcon.setVisibility(GONE);

                RelativeLayout.LayoutParams textNoIconsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textNoIconsParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textNoIconsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textNoIconsParams.setMargins(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                label.setLayoutParams(textNoIconsParams);
            } else {
                // Only one icon gets the image: the left one if leftIcon is true, otherwise the
                // right. The other icon stays empty but keeps its 24dp slot, so the label sits
                // between equal spaces.
                if (a.getBoolean(StyleableIds.Button_leftIcon, false)) {
                    leftIcon.setImageResource(a.getResourceId(StyleableIds.Button_icon_src, DrawableIds.IconDefault));
                } else {
                    rightIcon.setImageResource(a.getResourceId(StyleableIds.Button_icon_src, DrawableIds.IconDefault));
                }
            }
            label.setText(a.getString(StyleableIds.Button_android_text));
            if (a.getBoolean(StyleableIds.Button_regularFont, false)) {
                label.setTypeface(Typeface.DEFAULT);
            }

            a.recycle();
        }

        label.setTextColor(iconColor);
        rightIcon.setColorFilter(iconColor);
        leftIcon.setColorFilter(iconColor);

        setBackground(createStrokeBackground(iconColor));

        RelativeLayout.LayoutParams touchAreaParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The touch layer matches the parent and is added after the icons and label, so it lies
        // above them, receives the touches and draws the ripple.
        touchArea = new GuardedTextView(context);
        touchArea.setLayoutParams(touchAreaParams);
        touchArea.setBackground(getRippleBackground());
        // This is the initial click route; setEnabled(true) later installs onInnerClick, which
        // forwards the same way.
        touchArea.setOnClickListener(this::dispatchClick);
        addView(touchArea);

        touchArea.setOnTouchListener(touchListener);
    }

    /**
     * The gray mask only limits the ripple to an 8dp rounded rectangle that matches the border,
     * and the ripple itself is drawn in iconColor. A new drawable is built on each call because
     * setEnabled(false) drops it.
     */
    private RippleDrawable getRippleBackground() {
        GradientDrawable rippleMask = new GradientDrawable();
        rippleMask.setShape(GradientDrawable.RECTANGLE);
        rippleMask.setCornerRadius(AppUtils.dpToPx(getContext(), 8));
        rippleMask.setColor(Color.GRAY);

        return new RippleDrawable(
                android.content.res.ColorStateList.valueOf(iconColor),
                null,
                rippleMask
        );
    }

    /**
     * Runs posted from setEnabled, so it reads enabled when it runs, not when the change was
     * requested. It fades from 1 to 0.35 when disabling, or the reverse when enabling, over 200
     * ms; a null interpolator gives linear timing. Only the icons and label fade, not the border.
     */
    private void animateEnabledChange() {
        ValueAnimator alphaAnimator;
        boolean enable = enabled;
        if (enable) {
            alphaAnimator = ValueAnimator.ofFloat(0.35f, 1f);
        } else {
            alphaAnimator = ValueAnimator.ofFloat(1f, 0.35f);
        }
        alphaAnimator.setDuration(200).setInterpolator(null);
        alphaAnimator.setRepeatCount(0);
        alphaAnimator.addUpdateListener(this::applyAnimatedAlpha);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.start();

        // Hide the loader once the button is enabled again
        if (enable && loading) {
            AppUtils.animateVisibility(progressBar, ProgressBar.INVISIBLE);
            loading = false;
        }
    }

    /**
     * Builds a transparent rounded rectangle with a 1dp outline in the given color, used as the
     * button's border.
     */
    private GradientDrawable createStrokeBackground(int color) {
        int strokePx = AppUtils.dpToPx(getContext(), 1);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(AppUtils.dpToPx(getContext(), 8));
        gd.setColor(Color.TRANSPARENT);
        gd.setStroke(strokePx, color);
        return gd;
    }

    /**
     * Event coordinates are relative to v, so adding v's left and top moves them into the parent's
     * coordinates, where the box is v's bounds. For the touch layer at left 0, top 0 and 200x48
     * px, a move to x=-5 or y=60 falls outside.
     */
    private boolean isTouchInside(View v, MotionEvent event) {
        int left = v.getLeft();
        int top = v.getTop();

        Rect boundingBox = new Rect(
                v.getLeft(),
                v.getTop(),
                v.getRight(),
                v.getBottom()
        );
        return boundingBox.contains(left + (int) event.getX(), top + (int) event.getY());
    }

    private void applyAnimatedAlpha(ValueAnimator valueAnimator) {
        setThisAlpha((Float) valueAnimator.getAnimatedValue());
    }

    private void dispatchClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Returns false for every event so the touch layer's own handling still runs and produces the
     * ripple and the click. While disabled, nothing scales.
     */
    private boolean onTouch(View view, MotionEvent event) {
        if (!enabled) return false;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressDown();
            this.pressed = true;
            return false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (this.pressed && !isTouchInside(touchArea, event)) {
                this.pressed = false;
                pressUp();
            }
            return false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            this.pressed = false;
            pressUp();
            return false;
        }

        // pressed is already false if the finger slid out earlier, and in that case the scale has
        // already been restored.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (this.pressed) {
                this.pressed = false;
                pressUp();
            }
        }

        return false;
    }

    private void onInnerClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Shrinks the whole button, including its border, to 96% while pressed.
     */
    private void pressDown() {
        setScaleX(0.96f);
        setScaleY(0.96f);
    }

    private void pressUp() {
        setScaleX(1f);
        setScaleY(1f);
    }

    /**
     * Applies the animated alpha to the icons and label only.
     */
    private void setThisAlpha(float alpha) {
        rightIcon.setAlpha(alpha);
        label.setAlpha(alpha);
        leftIcon.setAlpha(alpha);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Disables first, which fades the content and removes the click and ripple, then fades the
     * spinner in. Calls made while already loading do nothing more.
     */
    public void showLoading() {
        if (enabled) setEnabled(false);

        if (!loading) {
            if (progressBar == null) {
                // The spinner is sized to the button's smaller side minus 2dp; a 200x48 px button
                // at density 2 gives a 44 px square. It reads the current size, so the button
                // needs to have been laid out.
                int size = Math.min(getWidth(), getHeight()) - AppUtils.dpToPx(getContext(), 2);
                LayoutParams loaderParams = new RelativeLayout.LayoutParams(size, size);
                loaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(loaderParams);
                progressBar.setId(4);
                progressBar.setIndeterminate(true);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(
                        AppSettings.getInstance().getAccentColor()
                ));
                // The spinner starts transparent and INVISIBLE before animateVisibility is asked
                // to show it.
                progressBar.setAlpha(0f);
                progressBar.setVisibility(INVISIBLE);
                // It is added after the touch layer, so it draws above it.
                addView(progressBar);
            }

            AppUtils.animateVisibility(progressBar, VISIBLE);
            loading = true;
        }
    }

    /**
     * Hides only the spinner; the button stays disabled until setEnabled(true) is called.
     */
    public void hideLoading() {
        if (loading) {
            AppUtils.animateVisibility(progressBar, INVISIBLE);
            loading = false;
        }
    }

    /**
     * Passing the current value returns early, so no animation is queued. Disabling removes the
     * ripple and click listener from the touch layer, and enabling restores a fresh ripple and
     * click forwarding. The fade is posted and starts after the current message.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;

        this.enabled = enabled;
        post(this::animateEnabledChange);

        if (enabled) {
            touchArea.setBackground(getRippleBackground());
            touchArea.setOnClickListener(this::onInnerClick);
        } else {
            touchArea.setBackground(null);
            touchArea.setOnClickListener(null);
        }
    }

    /**
     * Stores the listener instead of attaching it to this layout, because the touch layer covers
     * the button and forwards its clicks here. With null, clicks are not forwarded and
     * GuardedTextView refuses performClick.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setText(int resId) {
        label.setText(resId);
    }

    public void setText(String text) {
        label.setText(text);
    }

    @SuppressLint("AppCompatCustomView")
    private class GuardedTextView extends TextView {
        private GuardedTextView(Context context) {
            super(context);
        }

        @Override
        public boolean performClick() {
            if (CommonButtonRightIcon.this.enabled && CommonButtonRightIcon.this.clickListener != null) {
                return super.performClick();
            }
            return false;
        }
    }
}
