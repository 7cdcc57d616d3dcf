/*
 * Form field built by inflating a shared layout into this RelativeLayout and wiring its label,
 * mandatory marker, underline, icon and EditText. Subclasses supply the input type and finish
 * setup through readAttributes and initViews, which the constructor calls in that order. Focus
 * changes on the EditText switch the label and underline between accent and neutral colours, and
 * applyErrorColors paints them in the error colour until the next focus change. Enabled state
 * drives readonly state, together with an alpha of 0.35 or 1.0, faded or set at once. getTextBytes
 * returns the text as UTF-8 bytes and overwrites its own working copies.
 */
package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class BaseTextField extends RelativeLayout {

    protected View underline;
    protected ImageView iconView;
    protected EditText editText;
    protected TextView labelView;
    private boolean readonly = false;
    private boolean mandatory = false;
    private final TextView mandatoryMarker;
    /**
     * Own flag, never forwarded to View.setEnabled; isEnabled reports it.
     */
    private boolean enabled = true;

    /**
     * The input type restored whenever the field leaves readonly state.
     */
    abstract protected int getInputType();

    protected abstract void initViews();

    /**
     * Called from this class's constructor, before initViews, with the attrs as passed; because it
     * runs during the super constructor, subclass field initialisers have not run yet.
     */
    protected abstract void readAttributes(AttributeSet attrs);

    public BaseTextField(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public BaseTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's views to this field, which is why the
        // ids below are looked up on this.
        inflate(getContext(), LayoutIds.textField, this);

        mandatoryMarker = findViewById(ResourceIds.mandatoryMarker);
        // The accent colour comes from AppSettings only outside the layout editor; the preview
        // keeps the layout's own colour.
        if (!isInEditMode())
            mandatoryMarker.setTextColor(AppSettings.getInstance().getAccentColor());
        labelView = findViewById(ResourceIds.labelView);
        underline = findViewById(ResourceIds.underline);
        iconView = findViewById(ResourceIds.iconView);
        editText = findViewById(ResourceIds.editText);
        editText.setBackground(null);
        applyNeutralColors();

        // Colour switching follows the EditText's focus, not this layout's.
        editText.setOnFocusChangeListener(this::onFocusChanged);

        readAttributes(attrs);

        initViews();

        requestLayout();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        applyEnabled(enabled, true);
    }

    /**
     * Acts only when the flag changes. Disabling makes the field readonly, and enabling clears
     * readonly, even a readonly state set earlier by setReadonly(true).
     */
    protected void applyEnabled(boolean enabled, boolean animate) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            //если поле находится в фокусе - прячем курсор
            setReadonly(!enabled);

            if (animate) {
                animateAlpha();
            } else {
                editText.setAlpha(enabled ? 1.0f : .35f);
                mandatoryMarker.setAlpha(enabled ? 1.0f : .35f);
            }
        }
    }

    public void setMandatory(boolean mandatory) {
        if (this.mandatory != mandatory) {
            this.mandatory = mandatory;
            mandatoryMarker.setVisibility(mandatory ? VISIBLE : GONE);
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setLabel(String label) {
        this.labelView.setText(label);
    }

    public void setLabel(@StringRes int resId) {
        this.labelView.setText(resId);
    }

    public void focusEditText() {
        editText.requestFocus();
    }

    @Override
    public void clearFocus() {
        if (editText.isFocused())
            editText.clearFocus();
        // Resets colours even when the EditText had no focus, which also removes error colours.
        applyNeutralColors();
    }

    public void setKeyboardVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns silently when the input method service is unavailable.
        if (imm == null) {
            return;
        }
        if (visible) {
            // The soft keyboard is requested for the EditText itself, so it is focused first.
            focusEditText();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * action is an IME action used both for the keyboard's action button and as the only actionId
     * the listener consumes; for example IME_ACTION_DONE runs callback on Done and returns true,
     * while other actions fall through. 0 only removes the listener and leaves the IME options as
     * they were.
     */
    public void setEditorAction(int action, Runnable callback) {
        if (action == 0) {
            editText.setOnEditorActionListener(null);
        } else {
            editText.setImeOptions(action);
            editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(action, callback, v, actionId, event));
        }
    }

    /** Текст, объявленный неизменяемым, недоступен для изменений пользователем.
     * @param readonly - true если поле нужно сделать неизменяемым.
     */
    public void setReadonly(boolean readonly) {
        // Entering readonly clears focus first, so focused colours and the cursor go away, then
        // TYPE_NULL and non-focusable stop editing. Leaving readonly restores the subclass input
        // type and touch focusability, which also makes the view focusable again.
        if (this.readonly != readonly) {
            if (readonly) {
                clearFocus();
                editText.setInputType(InputType.TYPE_NULL);
                editText.setFocusable(false);
            } else {
                int inputType = getInputType();
                editText.setInputType(inputType);
                editText.setFocusableInTouchMode(true);
            }
            this.readonly = readonly;
        }
    }

    protected void applyFocusedColors() {
        // Readonly fields keep the neutral look.
        if (readonly)
            return;
        labelView.setTextColor(AppSettings.getInstance().getAccentColor());
        editText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.textColor));
        underline.setBackgroundColor(AppSettings.getInstance().getAccentColor());
    }

    private void applyNeutralColors() {
        labelView.setTextColor(AppUtils.getColorCompat(getContext(), ColorIds.neutralColor));
        editText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.textColor));
        underline.setBackgroundColor(AppUtils.getColorCompat(getContext(), ColorIds.neutralColor));
    }

    /**
     * The text colour is left unchanged; label and underline keep the error colour until the next
     * focus change or clearFocus.
     */
    public void applyErrorColors() {
        labelView.setTextColor(AppUtils.getColorCompat(getContext(), ColorIds.errorColor));
        underline.setBackgroundColor(AppUtils.getColorCompat(getContext(), ColorIds.errorColor));
    }

    /**
     * Returns the icon view for further tuning; callback must be non-null, because runClick calls
     * it directly on tap.
     */
    public ImageView showIcon(@DrawableRes int resId, Runnable callback) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(AppUtils.getDrawableCompat(getContext(), resId));
        iconView.setOnClickListener(v -> runClick(callback, v));
        return iconView;
    }

    public EditText getEditText() {
        return editText;
    }

    private void onFocusChanged(View v, boolean focused) {
        if (focused)
            applyFocusedColors();
        else
            applyNeutralColors();
    }

    private static void runClick(Runnable callback, View v) {
        callback.run();
    }

    private static boolean onEditorAction(int action, Runnable callback, TextView v, int actionId, KeyEvent event) {
        if ((actionId == action)) {
            callback.run();
            return true;
        }
        return false;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Возвращает текстовое содержимое поля в кодировке UTF-8.
     * Промежуточные буферы затираются; полученный массив вызывающий код должен затереть сам.
     * @return массив байтов текстового содержимого поля
     */
    public byte[] getTextBytes() {
        // Copies the Editable into a StringBuilder and then a char array, so the encoder works on
        // data this method can overwrite.
        StringBuilder builder = new StringBuilder();
        builder.append(editText.getText());
        char[] arr = new char[builder.length()];
        builder.getChars(0, builder.length(), arr, 0);

        CharBuffer charBuffer = CharBuffer.wrap(arr);
        ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(charBuffer);
        // The encoder's backing array can be longer than its content, so only position to limit is
        // copied; e.g. "ab€" encodes to 5 bytes: 1 + 1 + 3.
        byte[] resultBytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(),
                byteBuffer.limit());

        Arrays.fill(byteBuffer.array(), (byte) '*');
        // charBuffer wraps arr, so this fill and the next one hit the same array.
        Arrays.fill(charBuffer.array(), '*');
        Arrays.fill(arr, '*');
        // StringBuilder has no bulk fill, so each char is overwritten in place.
        for (int i = 0; i < builder.length(); i++) {
            builder.setCharAt(i, '*');
        }
        return resultBytes;
    }

    /**
     * Linear 200 ms fade between 0.35 and 1.0 in the direction of the new enabled state.
     */
    private void animateAlpha() {
        ValueAnimator animator;
        if (enabled)
            animator = ValueAnimator.ofFloat(0.35f, 1.0f);
        else
            animator = ValueAnimator.ofFloat(1.0f, 0.35f);
        animator.setDuration(200L).setInterpolator(null);
        animator.setRepeatCount(0);
        animator.addUpdateListener(this::onAlphaUpdate);
        animator.addListener(new Animator.AnimatorListener() {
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

        animator.start();
    }

    private void onAlphaUpdate(@NonNull ValueAnimator animation) {
        if (editText != null) {
            editText.setAlpha((Float) animation.getAnimatedValue());
            mandatoryMarker.setAlpha((Float)animation.getAnimatedValue());
        }
    }
}
