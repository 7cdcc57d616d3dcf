/*
 * Phone dial-code spinner over Country items. createItemView builds each row as a flag icon and a
 * one-line label, and PhoneCodeHolder binds a country's flag resource and dial code into them. The
 * holder finds both views by the fixed ids 1 and 2 set in createItemView, so those two methods
 * must keep their ids in step.
 */
package com.garratro.billet.commonlib.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppUtils;
import com.garratro.billet.countrypicker.Country;
import com.garratro.billet.countrypicker.CountryPicker;

public class SpinnerPhoneCode extends LabeledSpinner<Country> {
    public SpinnerPhoneCode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    @SuppressLint("SetTextI18n")
    public SpinnerPhoneCode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds the row's icon and label, looked up once at construction by ids 1 and 2.
     */
    protected class PhoneCodeHolder extends LabeledSpinner<Country>.ItemViewHolder {
        final View itemView;
        ImageView iconView;
        TextView labelView;

        PhoneCodeHolder(View itemView) {
            super();
            this.itemView = itemView;
            iconView = itemView.findViewById(1);
            labelView = itemView.findViewById(2);
        }

        @Override
        protected void bind(@NonNull Country value, int position, boolean inAdapter) {
            this.iconView.setImageResource(value.getFlagResId());
            this.labelView.setText(value.getDialCode());
            this.itemView.setBackgroundColor(inAdapter ? labelColor : Color.TRANSPARENT);
        }
    }

    @Override
    protected View createItemView(int position, ViewGroup inflater, boolean inAdapter) {
        // These are the ids that PhoneCodeHolder passes to findViewById.
        final int view1_id = 1, view2_id = 2;
        final int margin = AppUtils.dpToPx(getContext(), 4);
        final int padding = AppUtils.dpToPx(getContext(), 8);
        final int iconWidth = AppUtils.dpToPx(getContext(), 24);
        ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout itemView = new LinearLayout(this.getContext());
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setLayoutParams(lay);
        LinearLayout.LayoutParams iconLay = new LinearLayout.LayoutParams(iconWidth, iconWidth);
        iconLay.setMargins(margin, margin, margin, margin);
        iconLay.gravity = Gravity.CENTER_VERTICAL;
        ImageView icon = new ImageView(this.getContext());
        icon.setLayoutParams(iconLay);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setId(view1_id);
        itemView.addView(icon);
        LinearLayout.LayoutParams labelLay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        labelLay.gravity = Gravity.CENTER_VERTICAL;
        TextView label1 = new TextView(this.getContext());
        label1.setLayoutParams(labelLay);
        label1.setId(view2_id);
        label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label1.setMaxLines(1);
        // With inAdapter true the label gets 8 dp of padding on every side. Otherwise it has none
        // on the left, 4 dp at top and bottom, and five margins, about 20 dp, on the right.
        if (inAdapter) {
            label1.setPadding(padding, padding, padding, padding);
        }
        else {
            label1.setPadding(0, margin, margin * 5, margin);
        }
        itemView.addView(label1);
        return itemView;
    }

    @NonNull
    @Override
    protected Country getDesignItem() {
        // The default country from CountryPicker serves as the design item.
        return CountryPicker.getDefaultCountry();
    }

    @NonNull
    @Override
    protected PhoneCodeHolder createViewHolder(View itemView, boolean inAdapter) {
        return new PhoneCodeHolder(itemView);
    }
}
