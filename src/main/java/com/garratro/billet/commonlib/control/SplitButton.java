package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.SecurePrefs;
import app.util.AppUtils;
import com.garratro.billet.commonlib.DrawableIds;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

/**
 * Split button laid out in {@link RelativeLayout} with a {@link TextView} label action and
 * a popup menu of alternative actions. <br/>
 * Split button looks like two glued buttons, first for most frequent or most useful action and
 * second for alternative choices. After clicking on alternative choice button, a popup menu
 * anchored to it appears.<br/>
 * <br/>
 * Set listener with {@link #setOnClickListener(SplitButton.SelectionListener)}, label with
 * {@link #setLabel(int)} or {@link #setLabel(String)}
 * and menu with {@link #addMenuItem(int, int)}. You can clear menu items with
 * {@link #clearMenu()} method.
 */
public class SplitButton extends RelativeLayout {

    /**
     * Listener for button selections.
     */
    public interface SelectionListener {
        /**
         * Invokes after segment selection.
         * @param fromLabel is event invoked from label or menu
         * @param id menu item id, or 0 for label
         */
        public void onSelection(boolean fromLabel, int id);
    }

    /**
     * Set by showLoading and cleared only when the button is enabled again in
     * startEnableAnimation, so repeated showLoading calls fade the bar in once.
     */
    private boolean loading = false; // is showing loading state (necessary for preventing multiple added loading state)

    /**
     * Label clicks go through performClick, so they are dropped while disabled or when no listener
     * is set. The touch listener relies on this too.
     */
    private class LabelLayout extends LinearLayout {
        public LabelLayout(Context context) {
            super(context);
        }

        @Override
        public boolean performClick() {
            return enabled && listener != null && super.performClick();
        }
    }

    private final int accentColor; // application theme accent color

    private boolean enabled = true; // is button enabled
    private boolean expanded = false; // is dropdown menu expanded
    private boolean touchActive = false; // is label has been touched

    /**
     * The expanded flag flips only when an animation ends. While one runs, toggleMenu is ignored
     * through the animating flag.
     */
    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            expanded = !expanded;
        }
        @Override
        public void onAnimationCancel(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
    };
    /**
     * Also invoked with a null view from onMenuDismiss; toggleMenu ignores its argument.
     */
    private final View.OnClickListener clickListener = v -> {
        if (enabled)
            toggleMenu(v);
    };
    /**
     * Consumes every down, move, cancel and up event on the label. The click is raised by hand on
     * up, and only if the finger never left the label.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // return for disabled case
            if (!enabled)
                return true;

            // show pressed state on touch down
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setPressedState();
                touchActive = true;
                return true;
            }
            // reset widget state for touch cancelling (touch-move)
            else if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Once the finger leaves, the press is dropped for good; coming back inside does
                // not restore it.
                if (touchActive && !isTouchInside(v, motionEvent)) {
                    touchActive = false;
                    setNormalState();
                }
                return true;
            }
            // reset widget state for cancelation
            else if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touchActive = false;
                setNormalState();
                return true;
            }
            // click-invoke and state reset for touch-up
            else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                if (touchActive) {
                    touchActive = false;
                    setNormalState();

                    // Goes through LabelLayout.performClick, so it still checks enabled and the
                    // listener before onLabelClick runs.
                    labelContainer.performClick();
                }
                return true;
            }
            return false;
        }
    };

    private final LabelLayout labelContainer; // container for label
    private final TextView label; // name label for split button
    private final FrameLayout arrowContainer; // container for image arrow and its view
    private final ImageButtonColor arrowIcon; // button with base image icon
    private final ImageButtonColor arrowOverlay; // white arrow faded in while menu is expanded

    private boolean animating = false; // is dropping or collapsing animation was started
    private ValueAnimator animator; // active arrow rotate animation (for use with stop/cancellation)

    private SelectionListener listener; // listener for input clicks (for label and menu items)

    private PopupMenu menu; // menu items in popup menu

    /**
     * Creation call without setting style.
     * @param context parameters context
     * @param attrs attributes
     */
    public SplitButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Creation call.
     * @param context parameters context
     * @param attrs attributes
     * @param defStyleAttr used style
     */
    public SplitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 16sp converted to pixels; it is used when no positive text size is given in attrs.
        int defaultSize = AppUtils.spToPx(context, 16), textSize = defaultSize; // size of the text (and button)
        String text = "SPLIT BUTTON"; // default button text

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableIds.splitButtonAttrs);
            textSize = readDimension(ta, StyleableIds.textSizeAttr, textSize);

            // The text attribute may be a string resource reference or a literal. Any lookup
            // failure keeps the earlier value.
            int id = 0;
            try {
                id = ta.getResourceId(StyleableIds.textAttr, 0);
            } catch (Exception ignored) {}
            if (id != 0) {
                try {
                    text = getResources().getString(id);
                } catch (Resources.NotFoundException ignored) {}
            } else {
                try {
                    String value = ta.getString(StyleableIds.textAttr);
                    if (value != null)
                        text = value;
                } catch (Exception ignored) {}
            }
            ta.recycle();
        }

        // accent color depends on theme
        accentColor = SecurePrefs.isDarkTheme(context)
                ? AppSettings.getInstance().getAccentColor()
                : AppSettings.getInstance().getPrimaryDarkColor();

        // The arrow part is a fixed 40dp wide, pinned to the right and stretched to full height.
        LayoutParams arrowLP = new LayoutParams(AppUtils.dpToPx(context, 40), ViewGroup.LayoutParams.MATCH_PARENT);
        arrowLP.addRule(ALIGN_PARENT_RIGHT);
        arrowLP.addRule(ALIGN_PARENT_TOP);
        arrowLP.addRule(ALIGN_PARENT_BOTTOM);
        arrowContainer = new FrameLayout(context) {
            @Override
            public boolean performClick() {
                return enabled && super.performClick();
            }
        };
        arrowContainer.setLayoutParams(arrowLP);
        // The label's LEFT_OF rule refers to this id, so the two ids must stay as they are and
        // differ.
        arrowContainer.setId(2);
        arrowContainer.setBackground(createBackground(Color.TRANSPARENT, accentColor, false));
        addView(arrowContainer);

        // A 36dp icon with 6dp padding leaves a 24dp glyph centred in the 40dp container.
        int iconSize = AppUtils.dpToPx(context, 36), padding = AppUtils.dpToPx(context, 6);

        FrameLayout.LayoutParams iLP = new FrameLayout.LayoutParams(iconSize, iconSize);
        iLP.gravity = Gravity.CENTER;
        // The overlay is added first, so arrowIcon is drawn above it. The overlay starts fully
        // transparent, matching the collapsed state.
        arrowOverlay = new ImageButtonColor(context);
        arrowOverlay.setPadding(padding, padding, padding, padding);
        arrowOverlay.setLayoutParams(iLP);
        arrowOverlay.setColor(Color.WHITE);
        arrowOverlay.setImageResource(DrawableIds.arrowDown);
        arrowOverlay.setAlpha(0);
        arrowContainer.addView(arrowOverlay);

        iLP = new FrameLayout.LayoutParams(iconSize, iconSize);
        iLP.gravity = Gravity.CENTER;
        arrowIcon = new ImageButtonColor(context);
        arrowIcon.setPadding(padding, padding, padding, padding);
        arrowIcon.setLayoutParams(iLP);
        arrowIcon.setColor(accentColor);
        arrowIcon.setImageResource(DrawableIds.arrowDown);
        arrowIcon.setOnClickListener(clickListener);
        arrowContainer.addView(arrowIcon);

        // basic details for labelContainer sizes
        LayoutParams labelLP = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // rules required for labelContainer container away from arrow
        labelLP.addRule(ALIGN_PARENT_LEFT);
        labelLP.addRule(ALIGN_PARENT_TOP);
        labelLP.addRule(ALIGN_PARENT_BOTTOM);
        labelLP.addRule(LEFT_OF, 2);
        // The 1dp stroke of both parts is drawn on one line, so the joint is 1dp wide, not 2dp.
        labelLP.setMargins(0, 0, -AppUtils.dpToPx(context, 1), 0);
        labelContainer = new LabelLayout(context);
        labelContainer.setLayoutParams(labelLP);
        labelContainer.setOrientation(LinearLayout.HORIZONTAL);
        labelContainer.setGravity(Gravity.CENTER);
        labelContainer.setId(1);
        labelContainer.setBackground(createBackground(Color.TRANSPARENT, accentColor, true));
        labelContainer.setOnClickListener(this::onLabelClick);
        labelContainer.setOnTouchListener(touchListener);
        addView(labelContainer);

        // user parameters for label
        label = new TextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setMaxLines(1);
        label.setTextColor(accentColor);
        labelContainer.addView(label);

        // The popup is anchored to the arrow part, so it opens below the arrow, not the label.
        menu = new PopupMenu(arrowContainer.getContext(), arrowContainer);
        // Every dismiss, including after an item click, runs a collapse toggle so the arrow
        // rotates back.
        menu.setOnDismissListener(this::onMenuDismiss);
        menu.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    /**
     * Event coordinates are relative to the view, while its bounds are in parent coordinates, so
     * both are shifted by left and top. Example: left 10, width 100 gives bounds 10 to 110; x 50
     * tests 60 (inside), x -5 tests 5 (outside).
     */
    private boolean isTouchInside(View v, MotionEvent motionEvent) {
        Rect bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        return bounds.contains(v.getLeft() + (int) motionEvent.getX(), v.getTop() + (int) motionEvent.getY());
    }

    private void onLabelClick(View view) {
        if (listener != null)
            listener.onSelection(true, 0);
    }
    private void setAnimatedAlpha(ValueAnimator animation) {
        setAlpha((float) animation.getAnimatedValue());
    }

    /**
     * Corner radii are four x/y pairs: top-left, top-right, bottom-right, bottom-left. With
     * radiusible only the left corners are rounded (label); otherwise only the right ones (arrow).
     * The stroke is always 1dp and the radius 16dp.
     */
    private GradientDrawable createBackground(int fill, int stroke, boolean radiusible) {
        int sw = AppUtils.dpToPx(getContext(), 1);
        float r = AppUtils.dpToPx(getContext(), 16);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // radiuses for rounded left side (labelContainer) or right (arrow)
        if (radiusible) background.setCornerRadii(new float[] { r, r, 0, 0, 0, 0, r, r });
        else background.setCornerRadii(new float[] { 0, 0, r, r, r, r, 0, 0 });
        background.setColor(fill);
        background.setStroke(sw, stroke);
        return background;
    }

    /**
     * A resource reference is resolved through Resources. Otherwise the attribute is read as a
     * dimension. A non-positive size or any failure yields defaultSize; the result is rounded to
     * whole pixels.
     */
    private int readDimension(TypedArray ta, int index, int defaultSize) {
        int id = 0;
        try {
            id = ta.getResourceId(index, 0);
        }
        catch (Exception ignored) {}
        try {
            float size = id != 0 ? getResources().getDimension(id) : ta.getDimension(index, defaultSize);
            if (size > 0)
                return Math.round(size);
        } catch (Exception ignore) {}
        return defaultSize;
    }

    /**
     * Rotates the arrows, cross-fades them and fills the arrow background while animating.
     */
    private class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
        /**
         * The animated value is the arrow angle in degrees, 0 to 180; the fraction runs 0 to 1.
         * The fill alpha follows the fraction: at 0.5 it is (int) 127.5 = 127.
         */
        final SplitButton button;
        final boolean expanding;
        AnimationUpdater(SplitButton button, boolean expanding) {
            this.button = button;
            this.expanding = expanding;
        }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            button.arrowIcon.setRotation((int) animation.getAnimatedValue());
            button.arrowOverlay.setRotation((int) animation.getAnimatedValue());
            int alpha;
            if (expanding) {
                button.arrowIcon.setAlpha(1 - animation.getAnimatedFraction());
                button.arrowOverlay.setAlpha(animation.getAnimatedFraction());
                alpha = (int) (255f * animation.getAnimatedFraction());
            }
            else {
                button.arrowIcon.setAlpha(animation.getAnimatedFraction());
                button.arrowOverlay.setAlpha(1 - animation.getAnimatedFraction());
                alpha = (int) (255f * (1 - animation.getAnimatedFraction()));
            }
            int tint = Color.argb(alpha,
                    Color.red(accentColor), Color.green(accentColor),Color.blue(accentColor));
            // A new drawable is built on every frame, so the fill tint tracks the fraction.
            arrowContainer.setBackground(button.createBackground(tint, button.accentColor, false));
        }
    }

    /**
     * The direction comes from the state before this animation, since expanded flips only at its
     * end. Expanding waits 200ms and shows the menu at once; collapsing starts immediately.
     */
    private void toggleMenu(View view) {
        if (animating) return;
        if (animator != null)
            animator.cancel();
        boolean dropping = !expanded;
        animator = animator = dropping
                ? ValueAnimator.ofInt(0, 180)
                : ValueAnimator.ofInt(180, 0);
        animator.addUpdateListener(new AnimationUpdater(this, dropping));
        animator.addListener(animatorListener);
        animator.setDuration(250);
        animator.setStartDelay(expanded ? 0 : 200);
        animator.start();
        if (!expanded)
            menu.show();
    }
    private void onMenuDismiss(PopupMenu popupMenu) {
        clickListener.onClick(null);
    }
    /**
     * Returning true marks the item click as handled.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        if (listener != null)
            listener.onSelection(false, menuItem.getItemId());
        return true;
    }

    /**
     * Pressed: label filled with accent and white text. Normal: transparent fill with accent
     * stroke and text.
     */
    private void setPressedState() {
        labelContainer.setBackground(createBackground(accentColor, accentColor, true));
        label.setTextColor(Color.WHITE);
    }
    private void setNormalState() {
        labelContainer.setBackground(createBackground(Color.TRANSPARENT, accentColor, true));
        label.setTextColor(accentColor);
    }

    /**
     * Fades the whole widget between 35% and full opacity over 200ms; a null interpolator means
     * linear. Re-enabling also hides the loading bar.
     */
    private void startEnableAnimation() {
        ValueAnimator animation;
        if (enabled)
            animation = ValueAnimator.ofFloat(0.35f, 1);
        else
            animation = ValueAnimator.ofFloat(1, 0.35f);
        animation.setDuration(200).setInterpolator(null);
        animation.setRepeatCount(0);
        animation.addUpdateListener(this::setAnimatedAlpha);
        animation.start();
        if (enabled && loading) {
            AppUtils.animateVisibility(loadingBar, View.INVISIBLE);
            loading = false;
        }
    }

    /**
     * Return widget has enabled state.
     * @return widget state
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set button state. User cannot press disabled button.
     * @param enabled if is enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Nothing happens unless the state changes.
        if (this.enabled != enabled) {
            // Disabling cancels the arrow animation, closes the menu and resets both arrows and
            // the arrow fill straight to the collapsed look.
            if (!(this.enabled = enabled)) {
                if (animator != null)
                    animator.cancel();
                menu.dismiss();
                expanded = false;
                setNormalState();
                arrowIcon.setRotation(0);
                arrowOverlay.setRotation(0);
                arrowIcon.setAlpha(1);
                arrowOverlay.setAlpha(0);
                arrowContainer.setBackground(createBackground(Color.TRANSPARENT, accentColor, false));
            }
            // Posted, so the fade runs on a later main-thread pass.
            post(this::startEnableAnimation);
        }
    }

    /**
     * Set label name directly from resources.
     * @param id string id
     */
    public void setLabel(int id) {
        label.setText(id);
    }

    /**
     * Set label name directly.
     * @param name label text
     */
    public void setLabel(String name) {
        label.setText(name);
    }

    /**
     * Set listener for selection calls.
     * @param listener event listeners
     */
    public void setOnClickListener(SelectionListener listener) {
        this.listener = listener;
    }
    /**
     * Add item with defined id and title to popup menu.
     * @param id menu item id
     * @param title menu item title
     */
    public void addMenuItem(int id, int title) {
        // The order argument equals the id, so items are listed in ascending id order, not
        // insertion order.
        menu.getMenu().add(0, id, id, title);
    }
    /**
     * Clear all menu items from popup menu.
     */
    public void clearMenu() {
        menu.getMenu().clear();
    }



    private ProgressBar loadingBar; // base progress bar for loading feedback

    /**
     * Show endless loading indicator. Button is disabled during this state.
     * Loading is hidden when the button becomes enabled again.
     */
    public void showLoading() {
        // Disables first, so input is blocked and the menu closed while loading.
        if (enabled)
            setEnabled(false);

        if (!loading) {
            if (loadingBar == null) {
                // Size is taken once from the current layout size: the smaller side minus 4dp.
                // Example: height 96px at density 2 gives 96 - 8 = 88px. Later resizes do not
                // change it.
                int length = Math.min(getWidth(), getHeight()) - AppUtils.dpToPx(getContext(), 4);
                LayoutParams layoutParams = new LayoutParams(
                        length, length);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                loadingBar = new ProgressBar(getContext());
                loadingBar.setLayoutParams(layoutParams);
                loadingBar.setIndeterminate(true);
                // Always tinted with the accent color, whatever the theme.
                loadingBar.setIndeterminateTintList(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()));
                loadingBar.setAlpha(0);
                loadingBar.setVisibility(View.INVISIBLE);
                addView(loadingBar);
            }
            AppUtils.animateVisibility(loadingBar, View.VISIBLE);
            loading = true;
        }
    }
}
