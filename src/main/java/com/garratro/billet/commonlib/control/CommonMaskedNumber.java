/*
 * Text field that keeps its content shaped by a mask string, in which one placeholder character
 * marks each digit slot. A TextWatcher rewrites every edit through applyMask, which puts digits
 * into placeholder slots and restores the mask literals. It then moves the cursor and calls the
 * OnTextEnteredListener once no placeholder is left. getText passes the value through
 * AppUtils.extractDigits, and getTextRaw returns it with the mask literals. Masking only applies
 * after setMask; with no mask, the watcher leaves the text alone.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import app.util.AppUtils;
import com.garratro.billet.commonlib.StyleableIds;

public final class CommonMaskedNumber extends BaseTextField {

    private String mask;
    private char maskChar;
    /**
     * Number of placeholder slots, counted in setMask.
     */
    private int maskCharCount;
    private OnTextEnteredListener textEnteredListener = null;

    public CommonMaskedNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean isMaskChar(char maskChar, int c) {
        return c == maskChar;
    }


    /**
     * Walks the text and mask position by position. Literal positions take the mask character;
     * placeholder positions take the text's character once non-digits there are deleted. The rest
     * of the mask pads the end. With mask "##-##", placeholder '#', and text "12-3##" after typing
     * 3, this gives 1, 2, -, 3; the trailing '#' are deleted and "12-3" is padded to "12-3#".
     */
    private String applyMask(String currentText) {
        if (TextUtils.isEmpty(mask)) {
            return currentText;
        }

        StringBuilder masked = new StringBuilder();

        // Positions past the shorter of text and mask are not examined; the mask's remaining tail
        // is appended after the loop.
        for (int i = 0; i < Math.min(currentText.length(), mask.length()); i++) {
            if (mask.charAt(i) != maskChar) {
                masked.append(mask.charAt(i));
            } else {
                // Drop non-digit characters sitting at a placeholder position
                while (currentText.length() > i && (currentText.charAt(i) < '0' || currentText.charAt(i) > '9')) {
                    currentText = currentText.substring(0, i) + currentText.substring(i + 1);
                }
                if (currentText.length() > i) {
                    masked.append(currentText.charAt(i));
                }
            }
        }

        if (masked.length() < mask.length()) {
            masked.append(mask.substring(masked.length()));
        }

        return masked.toString();
    }

    /**
     * Puts the cursor at the first empty placeholder, or at the end when every slot is filled; for
     * "12-3#" that is position 4.
     */
    private void setCursorLocation(String maskedText) {
        if (TextUtils.isEmpty(mask)) {
            return;
        }

        if (TextUtils.isEmpty(maskedText)) {
            maskedText = editText.getText().toString();
        }

        int pos = maskedText.indexOf(maskChar);
        if (pos > -1) {
            editText.setSelection(pos);
        } else {
            editText.setSelection(maskedText.length());
        }
    }

    /**
     * Copies characters from text into the placeholder slots in order, keeping mask literals and
     * without filtering digits. Setting the field then runs the watcher, which masks the result
     * again. With mask "##-##" and text "123" the result is "12-3#". A mask must be set first.
     */
    public void setMaskedText(String text) {
        StringBuilder result = new StringBuilder();
        int textIndex = 0;

        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == maskChar && textIndex < text.length()) {
                result.append(text.charAt(textIndex++));
            } else {
                result.append(mask.charAt(i));
            }
        }

        editText.setText(result.toString());
    }

    /**
     * Counts the placeholders and writes the bare mask into the field; the watcher keeps it as the
     * empty mask and puts the cursor at the first slot.
     */
    public void setMask(String mask, char maskChar) {
        this.mask = mask;
        this.maskChar = maskChar;
        this.maskCharCount = (int) mask.chars()
                .filter(c -> isMaskChar(maskChar, c))
                .count();
        editText.setText(mask);
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

    public int getMaskCharCount() {
        return maskCharCount;
    }

    @Override
    public String getText() {
        return AppUtils.extractDigits(super.getText());
    }

    public String getTextRaw() {
        return super.getText();
    }

    @Override
    protected void initViews() {
        editText.setInputType(getInputType());
        editText.addTextChangedListener(new TextWatcher() {
            // s.replace inside afterTextChanged re-enters this watcher, so the flag makes that
            // nested call return and clear the flag, and each edit is masked once.
            private boolean handlingChange = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mask)) {
                    return;
                }

                if (handlingChange) {
                    handlingChange = false;
                    return;
                }

                handlingChange = true;

                String text = s.toString();
                // Text at least as long as the mask follows an insertion or same-length edit, so
                // the cursor jumps to the next empty slot. Shorter text, as after a deletion,
                // keeps the cursor where the user left it.
                boolean valid = text.length() >= mask.length();
                int savedCursor = editText.getSelectionStart();
                String maskedText = applyMask(text);
                s.replace(0, s.length(), maskedText);
                if (valid) {
                    setCursorLocation(maskedText);
                } else if (savedCursor != -1) {
                    editText.setSelection(savedCursor);
                }

                // Read after the replacement, so the listener gets the masked value passed through
                // getText.
                String value = getText();
                // Fires on every change while every placeholder holds a digit, not
                // just the first time.
                if (maskedText.indexOf(maskChar) < 0 && textEnteredListener != null) {
                    textEnteredListener.onTextEntered(value);
                }
            }
        });
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        Context ctx = getContext();

        TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.MaskedNumber);
        int labelId = a.getResourceId(StyleableIds.MaskedNumber_field_label, 0);
        if (labelId != 0) labelView.setText(labelId);
        boolean mandatory = a.getBoolean(StyleableIds.MaskedNumber_mandatory, false);
        setMandatory(mandatory);
        boolean enabled = a.getBoolean(StyleableIds.MaskedNumber_enabled, true);
        applyEnabled(enabled, false);
        // Gives the layout editor a sample mask to render.
        if (isInEditMode()) {
            setMask("1 555 ### ###", '#');
        }
        a.recycle();
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
    }

    public void setTextEnteredListener(OnTextEnteredListener listener) {
        this.textEnteredListener = listener;
    }

    public interface OnTextEnteredListener {
        void onTextEntered(String text);
    }

    public interface OnTextChangeListener {

    }
}
