/*
 * Spinner of train coaches whose rows are built in code. Each row has the service point name, a
 * seat bar, a class-and-price label, and a plain text used in place of that label. createItemView
 * assigns fixed ids, and the bar is a FrameLayout holding three weighted colour segments with a
 * centred seat count on top. TCoachViewHolder finds every child by those ids. In bind it chooses
 * between the label and the plain text from isDesign and the coach type. It resizes the segments
 * by setting new weights in design mode and hides the bar otherwise.
 */
package com.garratro.billet.clientv2.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.data.dtotrain.ServicePoint;
import com.garratro.billet.commonlib.data.dtotrain.TCoach;

import enr.transit.maf.R;

public class SpinnerTCoach
        extends LabeledSpinner<TCoach>
{
    /**
     * The row's direct children use 1 to 3, and the bar and its contents use 100 to 104. All
     * values must stay distinct so each findViewById in the holder hits the intended view.
     */
    private final int numberViewId = 1;
    private final int labelViewId = 2;
    private final int priceViewId = 3;

    private final int barViewId = 100;
    private final int firstSegmentId = 101;
    private final int secondSegmentId = 102;
    private final int thirdSegmentId = 103;
    private final int seatsViewId = 104;

    /**
     * The values are converted from dp once in the constructor, as 4, 8, 16 and 20dp, and reused
     * for padding, margins and the bar height.
     */
    private final int verticalPadding;
    private final int padding;
    private final int startMargin;
    private final int endPadding;


    public SpinnerTCoach(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public SpinnerTCoach(Context context,
                         AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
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
            container.setPadding(0, verticalPadding, endPadding, verticalPadding);
        }

        container.setOrientation(LinearLayout.HORIZONTAL);
        // Children are centred vertically, so the 16sp number, the 20dp bar and the texts line up.
        container.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // Number
        LinearLayout.LayoutParams numberLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView numberView = new TextView(getContext());
        numberView.setLayoutParams(numberLP);
        numberView.setId(numberViewId);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        numberView.setMaxLines(1);
        container.addView(numberView);

        // Bar
        LinearLayout.LayoutParams barLP = new LinearLayout.LayoutParams(
                AppUtils.dpToPx(getContext(), 64),
                endPadding);

        // The bar is 64dp wide and endPadding, about 20dp, tall. It has a 16dp start margin and
        // 4dp above and below.
        barLP.setMargins(startMargin, verticalPadding, 0, verticalPadding);

        // The FrameLayout stacks the segment strip and the seat count, so the number is drawn over
        // the coloured segments.
        final FrameLayout barView = new FrameLayout(getContext());
        barView.setLayoutParams(barLP);
        barView.setId(barViewId);
        container.addView(barView);

        // The single params object is shared by the segment strip only; the seat count gets its
        // own params below.
        final FrameLayout.LayoutParams paramsBar = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // keep segments
        final LinearLayout segments = new LinearLayout(getContext());
        segments.setOrientation(LinearLayout.HORIZONTAL);
        segments.setLayoutParams(paramsBar);
        barView.addView(segments);

        // All three segments start with weight 1, so they split the bar into equal thirds until
        // bind sets new weights.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.weight = 1;

        // first segment
        final View first = new View(getContext());
        first.setLayoutParams(lp1);
        first.setId(firstSegmentId);
        // The first two segments use fixed parsed colours, and the third uses light grey.
        first.setBackgroundColor(Color.parseColor("#800000"));
        segments.addView(first);


        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.weight = 1;

        // second segment
        final View second = new View(getContext());
        second.setLayoutParams(lp2);
        second.setId(secondSegmentId);
        second.setBackgroundColor(Color.parseColor("#008000"));
        segments.addView(second);


        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp3.weight = 1;

        // third segment
        final View third = new View(getContext());
        third.setLayoutParams(lp3);
        third.setId(thirdSegmentId);
        third.setBackgroundColor(Color.LTGRAY);
        segments.addView(third);

        // Label
        FrameLayout.LayoutParams paramsSeats = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The seat count is added after the segment strip, so it is drawn on top of it, in bold
        // white and centred.
        final TextView seats = new TextView(getContext());
        seats.setLayoutParams(paramsSeats);
        seats.setGravity(Gravity.CENTER);
        seats.setTextColor(Color.WHITE);
        seats.setTypeface(seats.getTypeface(), Typeface.BOLD);
        // This size is in dp rather than sp, so the count does not grow with the user's font scale
        // and stays inside the 20dp bar.
        seats.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        seats.setMaxLines(1);
        seats.setId(seatsViewId);
        barView.addView(seats);


        // Label
        LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        labelLP.setMarginStart(startMargin);
        // LabeledTextView carries both a label and a text. bind sets the class name as its label
        // and the formatted price as its text.
        final LabeledTextView labelView = new LabeledTextView(getContext());
        labelView.setGravityEnd(true);
        labelView.setLayoutParams(labelLP);
        labelView.setLabelColor(ContextCompat.getColor(getContext(), R.color.colorControlContentActive));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setId(labelViewId);
        container.addView(labelView);


        LinearLayout.LayoutParams priceLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        priceLP.setMarginStart(startMargin);
        // In bind this view receives the coach class name, not a price.
        final TextView textView = new TextView(getContext());
        textView.setLayoutParams(priceLP);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setMaxLines(1);
        textView.setId(priceViewId);
        container.addView(textView);

        return container;
    }



    @Override
    protected TCoach getDesignItem()
    {
        // The sample coach is created from ServicePoint's display item with "en", USD and the
        // NORMAL type.
        ServicePoint servicePoint = ServicePoint.getDisplayItem();
        try
        {
            return TCoach
                    .create(servicePoint, "en", CurrencyUnit.of("USD"), TCoach.CoachType.NORMAL);
        }
        catch (TCoach.NoSeatsException e)
        {
            // If TCoach.create throws NoSeatsException, the trace is printed and the method
            // returns null instead of an item.
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected TCoachViewHolder createViewHolder(View view, boolean isDesign)
    {
        return new TCoachViewHolder(view);
    }

    protected class TCoachViewHolder
            extends SpinnerTCoach.ItemViewHolder
    {
        final TextView numberView;
        final LabeledTextView labelView;

        final FrameLayout barLayout;
        final View firstSegment;
        final View secondSegment;
        final View thirdSegment;
        final TextView seatsView;

        final TextView priceView;

        private TCoachViewHolder(View view)
        {
            numberView = view.findViewById(numberViewId);
            labelView = view.findViewById(labelViewId);

            barLayout = view.findViewById(barViewId);
            firstSegment = barLayout.findViewById(firstSegmentId);
            secondSegment = barLayout.findViewById(secondSegmentId);
            thirdSegment = barLayout.findViewById(thirdSegmentId);
            seatsView = barLayout.findViewById(seatsViewId);

            priceView = view.findViewById(priceViewId);
        }

        @Override
        protected void bind(TCoach item, int position, boolean isDesign)
        {
            // The label with class and price is shown in design mode and for every non-NORMAL
            // coach. A NORMAL coach outside design mode shows only the class name in priceView,
            // and exactly one of the two views is visible in each case.
            if (isDesign || item.coachType != TCoach.CoachType.NORMAL)
            {
                //visible labelView
                final CurrencyUnit currencyUnit = isInEditMode() ? CurrencyUnit.of("USD") :
                        CurrencyUnit.of(item.currency);
                // The price is formatted with the currency's fraction digits and symbol. In the
                // layout editor, isInEditMode makes the currency USD rather than the item's.
                labelView.setText(LocaleFormats.formatDecimalWithUnit(
                        item.price,
                        currencyUnit.getFractionDigits(),
                        currencyUnit.getSymbol()));
                labelView.setLabel(item.coachClassName);
                labelView.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.GONE);
            }
            else
            {
                labelView.setVisibility(View.GONE);
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(item.coachClassName);
            }

            // The service point name is shown in every mode and for every coach type.
            numberView.setText(item.servicePointName);

            if (isDesign)
            {
                // For a NORMAL coach, the first segment is weighted by unavailable seats and the
                // second by available seats, and the third is collapsed. For example, 10
                // unavailable and 30 available give the first a quarter of the bar and the second
                // three quarters, with the count showing "30".
                if (item.coachType == TCoach.CoachType.NORMAL)
                {
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp1.weight = item.countUnavailableSeats();
                    firstSegment.setLayoutParams(lp1);

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp2.weight = item.countAvailableSeats();
                    secondSegment.setLayoutParams(lp2);

                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp3.weight = 0;
                    thirdSegment.setLayoutParams(lp3);

                    // The count is computed again here rather than reused from the weight above,
                    // and it is shown as plain digits.
                    String freeSeats = String.valueOf(item.countAvailableSeats());
                    seatsView.setText(freeSeats);
                }
                else
                {
                    // For other coach types the first two segments get weight 0 and the third gets
                    // weight 1, so the whole bar shows the grey segment and no count.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp1.weight = 0;
                    firstSegment.setLayoutParams(lp1);
                    // Both segments share the same zero-weight params object, which is possible
                    // because the weight is 0 for both.
                    secondSegment.setLayoutParams(lp1);

                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp3.weight = 1;
                    thirdSegment.setLayoutParams(lp3);

                    seatsView.setText(null);
                }

            }
            else
            {
                // Outside design mode the bar is hidden, and GONE removes its 64dp slot so the
                // label or class text moves next to the number.
                barLayout.setVisibility(View.GONE);
            }
        }
    }
}
