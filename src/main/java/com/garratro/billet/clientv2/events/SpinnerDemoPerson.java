/*
 * `LabeledSpinner` for choosing a passenger. `createItemView` builds each row in code as a
 * horizontal `LinearLayout` holding one single-line `TextView` tagged with `labelId`.
 * `PersonViewHolder` finds that view by id and fills it with the passenger's full name. When
 * `forSpinner` is true, rows get even padding and the label background, and the selected position
 * is shown in the accent color. `getDesignItem` supplies a passenger with sample names.
 */
package com.garratro.billet.clientv2.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class SpinnerDemoPerson extends LabeledSpinner<PassengerInfo> {

    /**
     * Id given to the row's `TextView` in `createItemView` and looked up by `PersonViewHolder`; it
     * only has to be unique within a row.
     */
    private final int labelId = 777;
    private final int paddingVertical;
    private final int paddingSmall;
    private final int paddingEnd;


    public SpinnerDemoPerson(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @SuppressLint("SetTextI18n")
    public SpinnerDemoPerson(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Paddings are converted from dp once, then reused for every row.
        paddingVertical = AppUtils.dpToPx(getContext(), 4);
        paddingSmall = AppUtils.dpToPx(getContext(), 8);
        paddingEnd = AppUtils.dpToPx(getContext(), 20);
    }


    @Override
    protected View createItemView(int position, ViewGroup parent, boolean forSpinner) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // `forSpinner` rows get 8 dp on all sides; other rows get 4 dp top and bottom, 20 dp at
        // the end and none at the start.
        if (forSpinner) {
            layout.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        } else {
            layout.setPadding(0, paddingVertical, paddingEnd, paddingVertical);
        }
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.BOTTOM | Gravity.START);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(getContext());
        tv.setLayoutParams(lp);
        tv.setId(labelId);
        // Starting color only; `bind` sets the final color for each row.
        tv.setTextColor(hintColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setMaxLines(1);
        layout.addView(tv);
        return layout;
    }


    @Override
    protected PassengerInfo getDesignItem() {
        TrainPerson p = new TrainPerson();
        p.lastName = "Lastname";
        p.firstName = "Firstname";
        return new PassengerInfo(p);
    }


    @Override
    protected PersonViewHolder createViewHolder(View rowView, boolean forSpinner) {
        return new PersonViewHolder(rowView);
    }

    protected class PersonViewHolder extends LabeledSpinner<PassengerInfo>.ItemViewHolder {

        private final View rowView;
        private final TextView nameView;

        PersonViewHolder(View rowView) {
            this.rowView = rowView;
            this.nameView = rowView.findViewById(labelId);
        }

        @Override
        protected void bind(PassengerInfo item, int position, boolean forSpinner) {
            // Highlighted only when `forSpinner` is true and this row's position is the spinner's
            // current selection; all other rows use the hint color.
            if (forSpinner && position == spinner.getSelectedItemPosition()) {
                nameView.setTextColor(AppSettings.getInstance().getAccentColor());
            } else {
                nameView.setTextColor(hintColor);
            }
            nameView.setText(item.getFullName());
            // `forSpinner` rows take the label color; other rows are transparent.
            rowView.setBackgroundColor(forSpinner ? labelColor : Color.TRANSPARENT);
        }
    }

}
