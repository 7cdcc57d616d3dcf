/*
 * Spinner of fares whose rows are built in code. Each row has a name that fills the available
 * width and a bold price aligned to the end. Pixel sizes are computed once in the constructor and
 * reused by createItemView. FareBaseViewHolder finds the two text views by their fixed ids and
 * fills them in bind, resetting the title colour before a selected design row may recolour it with
 * the app accent colour.
 */
package com.garratro.billet.clientv2.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fare.Fare;
import app.fare.SimpleFare;
import app.util.AppUtils;

import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class SpinnerFareBase
        extends LabeledSpinner<Fare>
{
    /**
     * The ids only need to differ inside one row. The holder looks the views up by these same
     * values.
     */
    private final int titleViewId = 6;
    private final int accentViewId = 3;

    private final int verticalPadding;
    private final int padding;
    private final int startMargin;
    private final int endPadding;


    public SpinnerFareBase(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public SpinnerFareBase(Context context,
                           AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // These dp-to-pixel values are fixed for the life of the view, so createItemView does not
        // convert them again. In the non-design layout, 4dp is used for top and bottom, 20dp for
        // the end, and 16dp for the gap before the price.
        verticalPadding = AppUtils.dpToPx(getContext(), 4);
        padding = AppUtils.dpToPx(getContext(), 8);
        startMargin = AppUtils.dpToPx(getContext(), 16);
        endPadding = AppUtils.dpToPx(getContext(), 20);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent, boolean isDesign)
    {
        final LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (isDesign)
        {
            container.setPadding(padding, padding, padding, padding);
        }
        else
        {
            // No start padding is applied, and about 20dp is kept at the end.
            container.setPadding(0, verticalPadding, endPadding, verticalPadding);
        }

        container.setOrientation(LinearLayout.HORIZONTAL);
        // Children align to the bottom, so the 14sp title and the bold price sit on the same lower
        // edge.
        container.setGravity(Gravity.START | Gravity.BOTTOM);

        // Title
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A zero width with weight 1 lets the title take all space the price does not use, which
        // pushes the price to the end of the row.
        titleLP.weight = 1;

        final TextView titleView = new TextView(getContext());
        titleView.setLayoutParams(titleLP);
        titleView.setId(titleViewId);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setMaxLines(1);
        container.addView(titleView);


        // Accent
        LinearLayout.LayoutParams accentLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 16dp start margin keeps a long, single-line title from touching the price.
        accentLP.setMarginStart(startMargin);

        final TextViewAccent accentView = new TextViewAccent(getContext());
        accentView.setGravity(Gravity.END);
        accentView.setLayoutParams(accentLP);
        accentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        accentView.setId(accentViewId);
        accentView.setMaxLines(1);
        // The current typeface is passed in so only the bold style changes.
        accentView.setTypeface(accentView.getTypeface(), Typeface.BOLD);
        container.addView(accentView);
        return container;
    }



    @Override
    protected Fare getDesignItem()
    {
        // The sample fare is a SimpleFare built with a fixed label.
        return new SimpleFare(getContext(), "Fare spinner");
    }

    @Override
    protected FareBaseViewHolder createViewHolder(View view, boolean isDesign)
    {
        return new FareBaseViewHolder(view);
    }

    protected class FareBaseViewHolder
            extends SpinnerFareBase.ItemViewHolder
    {
        final TextView titleView;
        final TextViewAccent accentView;
        final View itemView;
        private final ColorStateList defaultTitleColors;

        private FareBaseViewHolder(View view)
        {
            titleView = view.findViewById(titleViewId);
            // The title's colours are captured before any bind runs, so they can be restored after
            // a row was painted with the accent colour.
            defaultTitleColors = titleView.getTextColors();
            accentView = view.findViewById(accentViewId);
            itemView = view;
        }

        @Override
        protected void bind(Fare item, int position, boolean isDesign)
        {
            // A negative amount shows no price at all. Zero or a positive amount is shown through
            // formatPrice.
            accentView.setText(item.getAmount() < 0 ? null : item.formatPrice());
            titleView.setText(item.getName());
            // The colour is reset first on every bind. Otherwise a title once tinted for the
            // selected position would keep the accent colour for other items.
            titleView.setTextColor(defaultTitleColors);

            if (isDesign)
            {
                // If labelColor is null, an opaque white background is used instead.
                itemView.setBackgroundColor(labelColor != null ? labelColor : 0xffffffff);

                // Only in design mode does the item at the spinner's current selection get the
                // accent colour from AppSettings.
                if (position == spinner.getSelectedItemPosition())
                {
                    titleView.setTextColor(AppSettings.getInstance().getAccentColor());
                }
            }
            else
            {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
