/*
 * Spinner of label and drawable pairs, with the label in Pair.first and a drawable resource id in
 * Pair.second. createItemView builds a row with a 24dp icon and a black label and tags both with
 * fixed ids. SquareDrawableViewHolder finds them by those ids and sets the text and image in bind.
 * itemsEqual compares only the drawable ids.
 */
package com.garratro.billet.clientv2.control;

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

import androidx.core.util.Pair;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.LabeledSpinner;

import enr.transit.maf.R;

public class SpinnerSquareDrawable
        extends LabeledSpinner<Pair<String, Integer>>
{
    /**
     * The holder finds the icon and label by these same ids, so they must stay different from each
     * other.
     */
    private final int iconViewId = 2016;
    private final int labelViewId = 6;

    public SpinnerSquareDrawable(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public SpinnerSquareDrawable(Context context,
                                 AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent, boolean isDesign)
    {
        int paddingVertical = AppUtils.dpToPx(getContext(), 4);
        int padding = AppUtils.dpToPx(getContext(), 8);
        // The icon is a 24dp square. The non-design end padding is five times the 4dp value, about
        // 20dp.
        int itemHeight = AppUtils.dpToPx(getContext(), 24);

        final LinearLayout container = new LinearLayout(getContext());
        // With isDesign the row fills the parent's width; otherwise it wraps the icon and label.
        container.setLayoutParams(new ViewGroup.LayoutParams(isDesign ?
                ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (isDesign)
        {
            container.setPadding(padding, padding, padding, padding);
        }
        else
        {
            container.setPadding(0, paddingVertical, paddingVertical * 5, paddingVertical);
        }

        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // Image
        LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(itemHeight, itemHeight);

        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(imageLP);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setId(iconViewId);
        container.addView(icon);

        // Label
        LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLP.setMargins(padding, 0, 0, 0);

        final TextView label = new TextView(getContext());
        label.setLayoutParams(labelLP);
        label.setId(labelViewId);
        // The label is always black, because bind sets only its text and changes no colour.
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setMaxLines(1);
        container.addView(label);
        return container;
    }

    @Override
    protected Pair<String, Integer> getDesignItem()
    {
        // The sample pair holds a fixed label and a drawable from the app's resources.
        return Pair.create("square drawable", R.drawable.ic_bus_stop_black_24dp);
    }

    @Override
    protected boolean itemsEqual(Pair<String, Integer> current, Pair<String, Integer> next)
    {
        // Two items count as equal when their drawable ids match, whatever their labels. For
        // example, "A" and "B" paired with the same icon are treated as the same item.
        return current.second.equals(next.second);
    }

    @Override
    protected SquareDrawableViewHolder createViewHolder(View view, boolean isDesign)
    {
        return new SquareDrawableViewHolder(view);
    }

    protected class SquareDrawableViewHolder
            extends SpinnerSquareDrawable.ItemViewHolder
    {

        final ImageView iconView;
        final TextView labelView;

        private SquareDrawableViewHolder(View view)
        {
            iconView = view.findViewById(iconViewId);
            labelView = view.findViewById(labelViewId);
        }

        @Override
        protected void bind(Pair<String, Integer> item, int position, boolean isDesign)
        {
            // bind ignores isDesign and position, so the background and label colour stay as
            // createItemView set them.
            labelView.setText(item.first);
            iconView.setImageResource(item.second);
        }
    }
}
