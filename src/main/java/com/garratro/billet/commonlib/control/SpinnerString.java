/*
 * String spinner: createItemView builds each row as a single TextView, and StringHolder colours
 * and fills it. Rows built with inAdapter true stretch to full width, allow two lines and mark the
 * selected position in the accent colour. Other rows wrap their content on one line in the hint
 * colour. The base class saves and restores instance state, with debug log lines around it.
 */
package com.garratro.billet.commonlib.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppUtils;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class SpinnerString extends LabeledSpinner<String> {
    public SpinnerString(Context context) {
        this(context, null);
    }
    public SpinnerString(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    @SuppressLint("SetTextI18n")
    public SpinnerString(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected class StringHolder extends LabeledSpinner<String>.ItemViewHolder {
        TextView textView;

        StringHolder(View itemView) {
            super();
            // The cast relies on createItemView returning a bare TextView.
            this.textView = (TextView)itemView;
        }

        @Override
        protected void bind(@NonNull String value, int position, boolean inAdapter) {
            if (inAdapter) {
                // Compares with the spinner's current selection, so only the selected entry gets
                // the accent colour and the rest use hintColor.
                textView.setTextColor(
                    (position == spinner.getSelectedItemPosition()) ? AppSettings.getInstance().getAccentColor() : hintColor
                );
                this.textView.setBackgroundColor(labelColor);
            }
            else {
                this.textView.setTextColor(hintColor);
                this.textView.setBackgroundColor(Color.TRANSPARENT);
            }
            textView.setText(value);
        }
    }

    @Override
    protected View createItemView(int position, ViewGroup inflater, boolean inAdapter) {
        final int margin = AppUtils.dpToPx(getContext(), 4);
        final int padding = AppUtils.dpToPx(getContext(), 8);
        // Rows with inAdapter true fill the width; other rows wrap their text.
        ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
            inAdapter ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        TextView label1 = new TextView(this.getContext());
        label1.setLayoutParams(lay);
        label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label1.setMaxLines(1);
        // The max line count set above is overwritten here: two lines with inAdapter, one
        // otherwise.
        if (inAdapter) {
            label1.setPadding(padding, padding, padding, padding);
            label1.setMaxLines(2);
        }
        else {
            label1.setPadding(0, margin, margin * 5, margin);
            label1.setMaxLines(1);
        }
        return label1;
    }

    @Override
    protected String getDesignItem() {
        // Fixed text returned as the design item.
        return "spinner for strings";
    }

    @NonNull
    @Override
    protected StringHolder createViewHolder(View itemView, boolean inAdapter) {
        return new StringHolder(itemView);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only logs; the superclass does the saving itself.
        AppUtils.logDebug("----- SAVE STATE START");
        return super.onSaveInstanceState();
    }
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        AppUtils.logDebug("----- RESTORE STATE START");
        super.onRestoreInstanceState(state);
        AppUtils.logDebug("----- RESTORE STATE DONE");
    }
}
