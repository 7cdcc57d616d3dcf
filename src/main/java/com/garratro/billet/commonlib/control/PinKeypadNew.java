/*
 * Builds a PIN entry control, with a row of dot cells above a grid of digit keys and one delete
 * key. Each key click goes through onKeyClick, which writes the digit into the next dot cell,
 * appends it to the stored pin and calls the ready listener once every cell is filled; the delete
 * key undoes the last step. The fields filledCount and pin track progress together, and setPinSize
 * and setPin both reset them. Each dot cell stacks an outline circle, a filled circle and a digit
 * label. The display mode decides which of these a typed digit reveals.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppUtils;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class PinKeypadNew extends LinearLayout {
    public PinKeypadNew(Context activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    public PinKeypadNew(Context activity, AttributeSet attrs, int defStyleAttr) {
        this(activity, attrs, defStyleAttr, 0);
    }

    /**
     * The dp-to-pixel sizes are computed first because setPinSize and createKey, called later in
     * this constructor, read them when they build the dot cells and keys.
     */
    public PinKeypadNew(Context activity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        strokeWidth = AppUtils.dpToPx(activity, 2);
        margin = AppUtils.dpToPx(activity, 8);
        marginSmall = AppUtils.dpToPx(activity, 4);
        dotSize = AppUtils.dpToPx(activity, 24);
        cellSize = AppUtils.dpToPx(activity, 36);
        dotSpacing = AppUtils.dpToPx(activity, 16);
        dotTextSize = AppUtils.dpToPx(activity, 48);
        this.pin = "";
        this.onReadyListener = null;
        this.displayMode = DisplayMode.SHORT;
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams blockParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        blockParam.gravity = Gravity.CENTER_HORIZONTAL;
        blockParam.setMargins(margin, margin, margin, margin);
        dotContainer = new LinearLayout(activity);
        dotContainer.setLayoutParams(blockParam);
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        if (isInEditMode()) {
            dotContainer.setBackgroundColor(Color.parseColor("#00d000"));
        }
        addView(dotContainer);
        // The tag false marks the dot row, so setInputEnabled leaves its opacity alone; each key
        // row below is tagged true and does get dimmed.
        dotContainer.setTag(false);
        // Creates six dots tagged d1 to d6 and resets filledCount to 1 and pin to empty; callers
        // can change the size later within the range 2 to 6.
        setPinSize(6);
        blockParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout buttonContainer = new LinearLayout(activity);
        // Left-to-right direction keeps the keys in 1-2-3 order even under a right-to-left locale.
        buttonContainer.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(blockParam);
        buttonContainer.addView(createKey("1"));
        buttonContainer.addView(createKey("2"));
        buttonContainer.addView(createKey("3"));
        addView(buttonContainer);
        buttonContainer.setTag(true);
        blockParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonContainer = new LinearLayout(activity);
        buttonContainer.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(blockParam);
        buttonContainer.addView(createKey("4"));
        buttonContainer.addView(createKey("5"));
        buttonContainer.addView(createKey("6"));
        addView(buttonContainer);
        buttonContainer.setTag(true);
        blockParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonContainer = new LinearLayout(activity);
        buttonContainer.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(blockParam);
        buttonContainer.addView(createKey("7"));
        buttonContainer.addView(createKey("8"));
        buttonContainer.addView(createKey("9"));
        addView(buttonContainer);
        buttonContainer.setTag(true);
        blockParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        blockParam.gravity = Gravity.CENTER_VERTICAL;
        buttonContainer = new LinearLayout(activity);
        buttonContainer.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(blockParam);
        // The blank placeholder takes the left third of the row, so 0 sits in the middle column
        // under 8 and delete sits on the right.
        buttonContainer.addView(createKey(""));
        buttonContainer.addView(createKey("0"));
        buttonContainer.addView(createKey(BACKSPACE));
        addView(buttonContainer);
        buttonContainer.setTag(true);
    }

    /**
     * Receives the full pin once a key click fills the last dot.
     */
    public interface PinReadyListener {
        void onPinReady(@NonNull String pin);
    }

    /**
     * Holds the PinDotView cells tagged d1 to d followed by pinSize, which onKeyClick looks up by
     * tag.
     */
    @NonNull private final LinearLayout dotContainer;

    /**
     * When false, onKeyClick ignores every key; it is set through setInputEnabled.
     */
    private boolean inputEnabled = true;
    private int pinSize;
    /**
     * One listener is shared by all clickable keys, and the key's tag tells onKeyClick which key
     * was pressed.
     */
    @NonNull private final View.OnClickListener keyClickListener = v -> onKeyClick(v);
    /**
     * One-based index of the next dot to fill, so it equals the number of typed digits plus one;
     * for pinSize 6 it runs from 1 to 7.
     */
    private int filledCount;
    /**
     * These sizes are in pixels, converted from dp in the constructor.
     */
    private final int strokeWidth;
    private final int margin;
    private final int marginSmall;
    private final int dotSize;
    private final int cellSize;
    private final int dotSpacing;
    private final int dotTextSize;
    /**
     * Digits typed so far, kept in step with filledCount.
     */
    @NonNull private String pin;
    @Nullable private PinReadyListener onReadyListener;
    /**
     * PinDotView reads this on each showDigit or clearDot call, so a change affects only later
     * keystrokes.
     */
    private DisplayMode displayMode;

    public enum DisplayMode {
        HIDDEN, SHORT, ALWAYS
    }

    /**
     * Single-character label for the delete key; it is not a digit, so onKeyClick sends it to the
     * delete branch.
     */
    private static final String BACKSPACE = "\u140a";

    /**
     * Each key gets weight 1 with zero width, so the three keys of a row split its width equally.
     * The label doubles as the tag that onKeyClick reads, and an empty label makes an inert
     * placeholder with no click listener.
     */
    @NonNull private ThemedButton createKey(@NonNull String key) {
        LayoutParams keyParam = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        keyParam.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        keyParam.weight = 1;
        keyParam.setMargins(margin, marginSmall, margin, marginSmall);
        ThemedButton button = new ThemedButton(getContext());
        button.setLayoutParams(keyParam);
        button.setTag(key);
        button.setText(key);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        if (TextUtils.isEmpty(key)) {
            button.setClickable(false);
        }
        else {
            button.setOnClickListener(keyClickListener);
        }
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    private void onKeyClick(@NonNull View keyView) {
        if (!inputEnabled) {
            return;
        }
        if (keyView.getTag() == null) {
            return;
        }
        String keyText = (String)keyView.getTag();
        if (TextUtils.isEmpty(keyText)) {
            return;
        }
        // Example with pinSize 4: typing 1, 2, 3, 4 fills d1 to d4 and moves filledCount from 1 to
        // 5. On the fourth key, 5 > 4 fires the listener with 1234, and the check below drops a
        // fifth digit.
        if ("1234567890".contains(keyText)) {
            if (filledCount > pinSize) {
                return;
            }
            PinDotView dotView = dotContainer.findViewWithTag("d" + filledCount);
            if (dotView != null) {
                dotView.showDigit(keyText);
            }
            filledCount++;
            this.pin += keyText;
            if (filledCount > pinSize) {
                if (onReadyListener != null) {
                    onReadyListener.onPinReady(this.pin);
                }
            }
        }
        else {
            // Any non-digit key is the delete key. A filledCount of 1 means no digits, so there is
            // nothing to remove. Otherwise it steps back to the last filled dot, for example from
            // 5 to 4, clears d4 and drops the last pin character.
            if (filledCount == 1) {
                return;
            }
            filledCount--;
            PinDotView dotView = dotContainer.findViewWithTag("d" + filledCount);
            if (dotView != null) {
                dotView.clearDot();
            }
            if (this.pin.length() > 0) {
                this.pin = this.pin.substring(0, this.pin.length() - 1);
            }
        }
    }

    /**
     * Gets pin code typed.
     * @return pin code.
     */
    @NonNull
    public String getPin() {
        // Returns the digits entered so far, which may be fewer than pinSize.
        return this.pin;
    }

    /**
     * Shake animation.
     */
    public void shake() {
        // Moves the dot row between 2% of its own width to the left and to the right, 50 ms per
        // pass. With REVERSE mode and a repeat count of 3 it makes four passes, about 200 ms in
        // all.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.02f,
                Animation.RELATIVE_TO_SELF, 0.02f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        anim.setDuration(50);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(3);
        dotContainer.startAnimation(anim);
    }

    public void setDisplay(DisplayMode mode) {
        // Only stores the mode; dots already showing keep their current look until they are
        // cleared or filled again.
        this.displayMode = mode;
    }

    /**
     * Enable / disable keypad.
     * @param isEnabled keypad enabled / disabled.
     */
    public void setInputEnabled(boolean isEnabled) {
        this.inputEnabled = isEnabled;
        // Only children tagged Boolean true, which are the key rows, are dimmed to 35% opacity;
        // the dot row keeps full opacity.
        for (int index = 0; (index < getChildCount()); index++) {
            View view = getChildAt(index);
            if ((view.getTag() instanceof Boolean) && ((boolean)view.getTag())) {
                view.setAlpha(isEnabled ? 1.0f : 0.35f);
            }
        }
    }

    /**
     * Event handler for 'pin ready' event.
     * @param listener PinReadyListener, called when user inputs last ('pinSize') pin code digit.
     */
    public void setOnReadyListener(@Nullable PinReadyListener listener) {
        // Passing null stops notifications, because onKeyClick checks for null before calling.
        this.onReadyListener = listener;
    }

    /**
     * Overwrites pin code.
     * @param pin pin code.
     */
    public void setPin(@NonNull String pin) {
        // Longer input is cut to pinSize digits; with pinSize 4, 123456 becomes 1234. Unlike
        // typing, this path never calls the ready listener, even when all dots end up filled.
        this.pin = (pin.length() > pinSize) ? pin.substring(0, pinSize) : pin;
        filledCount = 1;
        // Every dot is cleared first, then the first pin.length() dots show their digit, so
        // filledCount ends at length plus one. The lookup searches the whole keypad and still
        // finds the dots, because only the dots carry d-prefixed tags.
        for (int i = 1; i <= pinSize; i++) {
            PinDotView dotView = findViewWithTag("d" + i);
            if (dotView != null) {
                dotView.clearDot();
                if (i <= this.pin.length()) {
                    dotView.showDigit(String.valueOf(pin.charAt(i - 1)));
                    filledCount++;
                }
            }
        }
    }

    /**
     * Configure digits count in pin code input.
     * @param pinSize digits count.
     */
    public void setPinSize(int pinSize) {
        if (pinSize < 2 || pinSize > 6) {
            throw new IllegalArgumentException(
                    "Pin size must be 2..6, provided: " + pinSize
            );
        }
        // The old dots are discarded and rebuilt as d1 to dN in order, so any digits shown before
        // are lost.
        dotContainer.removeAllViews();
        this.pinSize = pinSize;
        for (int i = 1; i <= this.pinSize; i++) {
            PinDotView view = new PinDotView(getContext());
            view.setTag("d" + i);
            dotContainer.addView(view);
        }
        // The new dots start empty, so the count restarts at 1 and the stored pin is cleared.
        filledCount = 1;
        this.pin = "";
    }

    /**
     * The same circle as DotView but filled; it takes the outline's place once a digit is hidden.
     */
    private class FilledDotView extends DotView {
        public FilledDotView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.FILL);
        }
    }
    /**
     * An outline circle drawn in the app accent colour, or in red in the layout editor, with a
     * stroke width of 2 dp.
     */
    private class DotView extends View {
        protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private DotView(Context context) {
            super(context, null);
            paint.setColor(isInEditMode() ? Color.RED : AppSettings.getInstance().getAccentColor());
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float centerX = (float)getWidth() / 2;
            float centerY = (float)getHeight() / 2;
            // The radius is margin (8 dp), so the circle is 16 dp across inside its 24 dp view,
            // which leaves room for the stroke.
            canvas.drawCircle(centerX, centerY, margin, paint);
        }
    }
    /**
     * One dot cell, (cellSize + margin) by (cellSize + margin + dotSpacing), which is 44 by 60 dp.
     * It stacks the outline, the filled circle and the digit label centred on one another, and the
     * last two start invisible with alpha 0.
     */
    private class PinDotView extends FrameLayout {
        private final DotView dot;
        private FilledDotView filledDot;
        private TextViewAccent digitText;

        private PinDotView(Context context) {
            super(context, null, 0);
            if (isInEditMode()) {
                setBackgroundColor(Color.GRAY);
            }
            LinearLayout.LayoutParams thisParam = new LinearLayout.LayoutParams(cellSize + margin, cellSize + margin + dotSpacing);
            thisParam.setMargins(0, margin, 0, margin);
            setLayoutParams(thisParam);
            FrameLayout.LayoutParams dotParam = new LayoutParams(dotSize, dotSize);
            dotParam.gravity = Gravity.CENTER;
            dot = new DotView(context);
            dot.setLayoutParams(dotParam);
            addView(dot);
            dotParam = new LayoutParams(dotSize, dotSize);
            dotParam.gravity = Gravity.CENTER;
            filledDot = new FilledDotView(context);
            filledDot.setLayoutParams(dotParam);
            filledDot.setVisibility(INVISIBLE);
            filledDot.setAlpha(0);
            addView(filledDot);
            dotParam = new LayoutParams(cellSize, dotTextSize);
            dotParam.gravity = Gravity.CENTER;
            digitText = new TextViewAccent(context);
            digitText.setIncludeFontPadding(false);
            digitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dotTextSize);
            digitText.setGravity(Gravity.CENTER);
            digitText.setVisibility(INVISIBLE);
            digitText.setAlpha(0);
            addView(digitText);
        }
        /**
         * showDigit posts this in SHORT mode; after 500 ms it swaps the digit for the filled
         * circle.
         */
        private final Runnable hideTextTask = () -> this.hideTextAfterDelay();

        private void hideTextAfterDelay() {
            if ((digitText == null) || (filledDot == null)) {
                return;
            }
            AppUtils.animateVisibility(digitText, INVISIBLE);
            AppUtils.animateVisibility(filledDot, VISIBLE);
        }
        /**
         * ALWAYS leaves the digit visible, HIDDEN never shows it, and SHORT shows it for 500 ms
         * before hideTextTask replaces it with the filled circle. The outline is hidden in every
         * case.
         */
        void showDigit(String digit) {
            digitText.setText(digit);
            switch (displayMode) {
                case ALWAYS: {
                    AppUtils.animateVisibility(dot, INVISIBLE);
                    AppUtils.animateVisibility(digitText, VISIBLE);
                    break;
                }
                case HIDDEN: {
                    AppUtils.animateVisibility(dot, INVISIBLE);
                    AppUtils.animateVisibility(filledDot, VISIBLE);
                    break;
                }
                case SHORT: {
                    AppUtils.animateVisibility(dot, INVISIBLE);
                    AppUtils.animateVisibility(digitText, VISIBLE);
                    digitText.postDelayed(hideTextTask, 500);
                    break;
                }
                default: {
                    throw new IllegalStateException(
                            String.format(
                                    "Unknown %s value: %s",
                                    DisplayMode.class.getSimpleName(), displayMode.name()
                            )
                    );
                }
            }
        }
        /**
         * Brings back the outline and hides whatever showDigit revealed for the current mode.
         */
        void clearDot() {
            switch (displayMode) {
                case ALWAYS: {
                    AppUtils.animateVisibility(dot, VISIBLE);
                    AppUtils.animateVisibility(digitText, INVISIBLE);
                    break;
                }
                case HIDDEN: {
                    AppUtils.animateVisibility(dot, VISIBLE);
                    AppUtils.animateVisibility(filledDot, INVISIBLE);
                    break;
                }
                case SHORT: {
                    AppUtils.animateVisibility(dot, VISIBLE);
                    AppUtils.animateVisibility(filledDot, INVISIBLE);
                    // Cancels the pending hideTextTask; the digit label is faded out only when
                    // removeCallbacks returns true.
                    if (digitText.removeCallbacks(hideTextTask)) {
                        AppUtils.animateVisibility(digitText, INVISIBLE);
                    }
                    break;
                }
                default: {
                    throw new IllegalStateException(
                        String.format(
                            "Unknown %s value: %s",
                            DisplayMode.class.getSimpleName(), displayMode.name()
                        )
                    );
                }
            }
        }
    }
}
