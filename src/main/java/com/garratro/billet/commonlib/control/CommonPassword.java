/*
 * Password field built on BaseTextField, with an eye icon that switches the edit text between
 * hidden and visible password input types. The passwordMasked flag drives both getInputType and
 * the icon drawable, so the two stay in step. An optional hideMenu attribute suppresses the
 * selection and insertion menus on the edit text.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import app.util.AppUtils;
import com.garratro.billet.commonlib.DrawableIds;
import com.garratro.billet.commonlib.StyleableIds;

public final class CommonPassword extends BaseTextField {

    private ImageView visibilityIcon;
    private boolean passwordMasked;

    public CommonPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changing the input type can move the caret, so its position is saved first and restored
     * afterwards. The icon shows eye-on while the text is visible and eye-off while it is hidden.
     */
    private void toggleVisibility() {
        int caretPosition = editText.getSelectionStart();
        if (passwordMasked) {
            passwordMasked = false;
            visibilityIcon.setImageDrawable(AppUtils.getDrawableCompat(getContext(), DrawableIds.iconEyeOn));
        } else {
            passwordMasked = true;
            visibilityIcon.setImageDrawable(AppUtils.getDrawableCompat(getContext(), DrawableIds.iconEyeOff));
        }
        editText.setInputType(getInputType());
        editText.setSelection(caretPosition);
    }

    @Override
    protected int getInputType() {
        return passwordMasked
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    @Override
    protected void initViews() {
        Runnable action = () -> toggleVisibility();

        // Set before getInputType is first read, so the field starts hidden, matching the eye-off
        // icon shown next.
        passwordMasked = true;
        editText.setInputType(getInputType());
        visibilityIcon = showIcon(DrawableIds.iconEyeOff, action);
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        Context ctx = getContext();

        TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.Password);
        int labelId = a.getResourceId(StyleableIds.Password_field_label, 0);
        if (labelId != 0) labelView.setText(labelId);

        boolean hideMenu = a.getBoolean(StyleableIds.Password_hideMenu, false);
        if (hideMenu) {
            AppUtils.logDebug("----- MENU CALLBACK SET");
            // One callback serves both the selection and the insertion action modes.
            ActionMode.Callback cb = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    menu.clear();
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    menu.clear();
                    AppUtils.logDebug("----- MENU CLEARED");
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            };
            editText.setCustomSelectionActionModeCallback(cb);
            editText.setCustomInsertionActionModeCallback(cb);
        }
        a.recycle();
    }
}
