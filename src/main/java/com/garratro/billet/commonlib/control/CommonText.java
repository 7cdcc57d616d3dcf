/*
 * Text field built on BaseTextField that takes its label, mandatory flag, input type and an option
 * to suppress the text selection and insertion menus from XML attributes. readAttributes maps a
 * small integer attribute to an InputType and applies it to the inner editText. The input type is
 * mirrored in a field so getInputType returns the value last set through this class. Click
 * listeners and cursor moves are forwarded to the inner editText rather than the container.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garratro.billet.commonlib.StyleableIds;

public final class CommonText extends BaseTextField {

    /**
     * Mirror of the value last passed to editText.setInputType; getInputType returns it instead of
     * asking editText.
     */
    private int inputType;

    public CommonText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getEditTextTag() {
        return editText.getTag();
    }

    @Override
    public int getInputType() {
        return this.inputType;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.textAttrs);

        int label = a.getResourceId(StyleableIds.labelTextAttr, 0);
        if (label != 0) labelView.setText(label);

        this.setMandatory(a.getBoolean(StyleableIds.mandatoryTextAttr, false));

        int inputType = InputType.TYPE_CLASS_TEXT;
        // Attribute value 1 gives a plain number, 3 a decimal number and 4 email text; the default
        // 2 and any other value fall through to plain text.
        int type = a.getInt(StyleableIds.inputTypeAttr, 2);
        switch (type) {
            case 1:
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case 3:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case 4:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;

        }
        this.inputType = inputType;
        editText.setInputType(inputType);

        if (a.getBoolean(StyleableIds.disableMenuAttr, false)) {
            // onCreateActionMode returns false, which stops the action mode from starting;
            // onPrepareActionMode also clears the menu, and clicks are swallowed.
            ActionMode.Callback mCallback  = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu)
                {
                    menu.clear();
                    return false;
                }
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu)
                {
                    menu.clear();
                    return true;
                }
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item)
                {
                    return true;
                }
                @Override
                public void onDestroyActionMode(ActionMode mode)
                {
                    // do nothing
                }
            };
            editText.setCustomSelectionActionModeCallback(mCallback);
            // The same callback covers both the selection menu and the menu shown at the insertion
            // cursor.
            editText.setCustomInsertionActionModeCallback(mCallback);
        }
        a.recycle();
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        this.editText.setInputType(inputType);
    }

    /**
     * The listener goes to the inner editText, which is made clickable only while a listener is
     * set; null turns clicking off.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.editText.setClickable(listener != null);
        this.editText.setOnClickListener(listener);
    }

    /**
     * When moveCursorToEnd is false the cursor is left wherever setText places it.
     */
    public void setTextAndMoveCursor(String text, boolean moveCursorToEnd) {
        super.setText(text);
        if (moveCursorToEnd) {
            editText.setSelection(editText.getText().length());
        }
    }
}
