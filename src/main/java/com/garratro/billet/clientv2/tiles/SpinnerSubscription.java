/*
 * Spinner of SubscriptionStub items whose row views are built in code. createItemView builds a
 * vertical layout: a title line, a date line, and a horizontal row holding an icon and a tag name,
 * each child tagged with a fixed id. createViewHolder wraps that view in SubscriptionViewHolder,
 * which finds the children by the same ids. bind shows the dates, icon and tag name only in
 * drop-down rows, and shows only the title in the closed spinner.
 */
package com.garratro.billet.clientv2.tiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import app.util.AppUtils;

public class SpinnerSubscription extends LabeledSpinner<SubscriptionStub> {

    /**
     * Passes defStyle 0 to the three-argument constructor.
     */
    public SpinnerSubscription(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public SpinnerSubscription(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The same fields serve as ids when the views are built and when the holder looks them up;
     * they must differ from each other, or findViewById could return the wrong child.
     */
    private final int titleId = 2016;
    private final int dateId = 7;
    private final int rowId = 3;
    private final int iconId = 17;
    private final int tagNameId = 30;

    @Override
    protected View createItemView(int position, ViewGroup parent, boolean isDropDown) {
        // padding is 4dp and defaultPadding is 8dp, both turned into pixels for the current screen
        // density.
        int padding = AppUtils.dpToPx(getContext(), 4);
        int defaultPadding = AppUtils.dpToPx(getContext(), 8);

        LinearLayout root = new LinearLayout(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        root.setLayoutParams(lp);
        if (isDropDown) {
            // Drop-down rows get 8dp on all sides.
            root.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        } else {
            // The closed view has no start padding, 4dp top and bottom, and 5 × 4 = 20dp at the
            // end.
            root.setPadding(0, padding, padding * 5, padding);
        }
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams titleTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleTextLayoutParams.setMarginStart(AppUtils.dpToPx(getContext(), 8));
        TextView titleText = new TextView(getContext());
        titleText.setLayoutParams(titleTextLayoutParams);
        titleText.setId(titleId);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        titleText.setMaxLines(1);
        root.addView(titleText);

        LinearLayout.LayoutParams dateTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        dateTextLayoutParams.setMarginStart(AppUtils.dpToPx(getContext(), 8));
        TextView dateText = new TextView(getContext());
        dateText.setLayoutParams(dateTextLayoutParams);
        dateText.setId(dateId);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        // Keeps the current typeface and only adds bold.
        dateText.setTypeface(dateText.getTypeface(), Typeface.BOLD);
        dateText.setMaxLines(1);
        root.addView(dateText);

        LinearLayout.LayoutParams rowLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rowLinearLayoutParams.setMarginStart(AppUtils.dpToPx(getContext(), 8));
        LinearLayout rowLinearLayout = new LinearLayout(getContext());
        rowLinearLayout.setLayoutParams(rowLinearLayoutParams);
        rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLinearLayout.setId(rowId);
        // Centers the icon and the tag name text on one line.
        rowLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(rowLinearLayout);

        // The icon is a square of 6 × 4 = 24dp.
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                padding * 6,
                padding * 6
        );
        ImageViewAccent iconImage = new ImageViewAccent(getContext());
        iconImage.setLayoutParams(iconLp);
        // CENTER_INSIDE scales larger images, such as the 128 mipmap icons, down to fit 24dp
        // without cropping.
        iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImage.setId(iconId);
        rowLinearLayout.addView(iconImage);

        LinearLayout.LayoutParams tagNameTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tagNameTextLayoutParams.setMarginStart(AppUtils.dpToPx(getContext(), 8));
        TextView tagNameText = new TextView(getContext());
        tagNameText.setLayoutParams(tagNameTextLayoutParams);
        tagNameText.setId(tagNameId);
        tagNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tagNameText.setMaxLines(1);
        rowLinearLayout.addView(tagNameText);

        return root;
    }

    @Override
    protected SubscriptionStub getDesignItem() {
        return new SubscriptionStub();
    }

    @Override
    protected SubscriptionViewHolder createViewHolder(View view, boolean isDropDown) {
        // isDropDown is ignored because both modes share one layout; bind makes the difference.
        return new SubscriptionViewHolder(view);
    }

    protected class SubscriptionViewHolder extends ItemViewHolder {

        final View itemView;
        final View rowView;
        final TextView nameView;
        final TextView dateView;
        final ImageViewAccent iconView;
        final TextView tagNameView;

        /**
         * Looks up the child views once per item view so bind does not search again each time.
         */
        private SubscriptionViewHolder(View itemView) {
            this.itemView = itemView;
            rowView = itemView.findViewById(rowId);
            nameView = itemView.findViewById(titleId);
            dateView = itemView.findViewById(dateId);
            iconView = itemView.findViewById(iconId);
            tagNameView = itemView.findViewById(tagNameId);
        }

        //region Class Methods

        @Override
        protected void bind(SubscriptionStub value, int position, boolean isDropDown) {
            if (isDropDown) {
                this.dateView.setVisibility(View.VISIBLE);
                // The range is written as start, then " - ", then expiry, both taken from the stub
                // as they are.
                this.dateView.setText(value.startDate + " - " + value.expiryDate);
                rowView.setVisibility(View.VISIBLE);
                tagNameView.setText(value.tagName);
                // tagType picks the icon; an unknown type sets a null drawable, so a reused view
                // does not keep an earlier icon.
                if ("virtual_card".equals(value.tagType)) {
                    iconView.setImageResource(R.mipmap.ic_nfc_black_128);
                } else if ("bank_card".equals(value.tagType)) {
                    iconView.setImageResource(R.drawable.ic_credit_card_black_24dp);
                } else if ("transport_card".equals(value.tagType)) {
                    iconView.setImageResource(R.mipmap.ic_transport_black_128);
                } else if ("qr".equals(value.tagType)) {
                    iconView.setImageResource(R.drawable.ic_qr_code_black_24);
                } else {
                    iconView.setImageDrawable(null);
                }
                itemView.setBackgroundColor(labelColor);
                // The selected item's title gets the accent color and every other item gets the
                // hint color.
                nameView.setTextColor(position == spinner.getSelectedItemPosition()
                        ? AppSettings.getInstance().getAccentColor()
                        : hintColor);
            } else {
                this.dateView.setVisibility(View.GONE);
                rowView.setVisibility(View.GONE);
                // Color 0 is fully transparent, so the closed view shows whatever lies behind it.
                itemView.setBackgroundColor(0);
                nameView.setTextColor(hintColor);
            }
            // The title is set in both modes, so it is the only text the closed spinner shows.
            this.nameView.setText(value.name);
        }

        //endregion
    }
}
