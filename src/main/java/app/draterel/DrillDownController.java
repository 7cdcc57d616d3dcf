/*
 * Shows nested levels of event counts as column charts inside a container, and tapping a column
 * drills into that entry's children. The constructor seeds a history stack with the root list.
 * onDrillDown pushes a child level, and redraw then builds a fresh chart for the top of the stack
 * through createChartView and buildChartData. redraw also animates the new chart in over the
 * previous one, rewrites the breadcrumb text and publishes the current list to DraterelDashCache.
 * The aggregation field chooses which number computeAggregate returns, and so what every column,
 * color and axis shows; resetStack and setAggregation change state only, and the screen follows on
 * the next redraw or refresh.
 */
package app.draterel;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import widget.Axis;
import widget.AxisValue;
import widget.ChartItemView;
import widget.Column;
import widget.ColumnChartData;
import widget.ColumnChartView;
import widget.ColumnTouchListener;
import widget.SubcolumnValue;
import lecho.lib.hellocharts.gesture.ZoomType;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.uzdash.EventCountSet;
import com.garratro.billet.clientv2.uzdash.Root;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DrillDownController {

    /**
     * The bottom element is the root wrapper pushed by the constructor, each deeper level sits
     * above it, and the top is what redraw shows.
     */
    private Stack<EventCountSet> history = new Stack<>();
    private ViewGroup container;
    private Aggregation aggregation;

    private TextView breadcrumbText;

    public DrillDownController(Root eventCountSet, ViewGroup container, Aggregation aggregation, TextView breadcrumbText){

        // Wraps the root's list in a fresh EventCountSet whose objectType and objectName are not
        // set here, which is why redraw starts breadcrumbs at index 1.
        EventCountSet root = new EventCountSet();
        root.eventCountSet = eventCountSet.eventCountSet;///COPY
        history.push(root);/////////ROOT AS FIRST
        this.container = container;
        this.breadcrumbText = breadcrumbText;

        this.aggregation = aggregation;
    }


    /**
     * Adds the new chart at index 0, beneath the chart already shown, which the FrameLayout draws
     * over it. The old chart fades while growing to 1.5x and is removed when its animation ends,
     * while the new one grows from half size and half opacity. Once that 300 ms grow ends, the
     * column data animation starts 200 ms later.
     */
    private void animateForward(ChartItemView child) {

        // Captured before the add, since afterwards index 0 holds the new chart.
        final View onScreenChild = container.getChildCount()>0?container.getChildAt(0):null;

        child.setAlpha(0.5F);
        child.setScaleX(0.5F);
        child.setScaleY(0.5F);
        // A view can have only one parent, so an earlier placement in this container is removed
        // before re-adding.
        if (container.indexOfChild(child)>-1) {
            container.removeView(child);
        }
        container.addView(child,0);

        child.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setInterpolator(new AccelerateInterpolator()).setDuration(300L).withEndAction(() -> scheduleEntryAnimation(child)).start();

        if(onScreenChild!=null) {

            onScreenChild.animate().alpha(0.0F).scaleX(1.5F).scaleY(1.5F).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).withEndAction(() -> removeFadedChart(onScreenChild)).start();
        }

    }

    /**
     * Mirror of animateForward for moving back up. The new chart is appended on top of the old
     * one, starts invisible at 1.5x and shrinks to full size, while the old chart at index 0
     * shrinks to half size, fades and is removed.
     */
    private void animateBackward(ChartItemView child) {

        final View onScreenChild = container.getChildCount()>0?container.getChildAt(0):null;

        child.setAlpha(0.0F);
        child.setScaleX(1.5F);
        child.setScaleY(1.5F);
        container.addView(child);

        if(onScreenChild!=null) {
            onScreenChild.animate().alpha(0.0F).scaleX(0.5F).scaleY(0.5F).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).withEndAction(() -> removeDroppedChart(onScreenChild)).start();
        }

        child.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setInterpolator(new AccelerateInterpolator()).setDuration(300L).withEndAction(() -> scheduleExitAnimation(child)).start();

    }

    /**
     * Reduces one entry to the number charted for the given mode. Paid counts, unpaid counts and
     * amount are sums over the four payment channels, and both total modes use passCount. Amount
     * is held in hundredths, as buildChartData divides it by 100 for labels and heights.
     */
    private long computeAggregate(EventCountSet e, Aggregation aggregation){
        switch (aggregation) {
            case COUNT_PAID:
                return e.bankCard.paidCount + e.byCash.paidCount + e.transportCard.paidCount + e.undefined.paidCount;
            case COUNT_UNPAID:
                return e.bankCard.notPaidCount + e.byCash.notPaidCount + e.transportCard.notPaidCount + e.undefined.notPaidCount;
            case COUNT_TOTAL:
            case COUNT_TOTAL_VS:
                return e.passCount;
            case AMOUNT:
                return e.bankCard.paidSum + e.byCash.paidSum + e.transportCard.paidSum + e.undefined.paidSum;
        }
        throw new IllegalArgumentException("Invalid Aggregation enum: " + aggregation.name());

    }

    // interpolate between c1 and c2 depending on where comparedVal is between minVal and maxVal
    private int interpolateColor(int c1, int c2, double minVal, double maxVal, double comparedVal) {
        double valueRange = maxVal - minVal;
        double comparedValRelative = comparedVal - minVal;

        // A value within 0.001 of minVal returns c1 exactly, and one within 0.001 of maxVal
        // returns c2. When minVal equals maxVal, a value at that point takes the first check.
        // Example: with minVal 10, maxVal 110 and comparedVal 60, the ratio is 0.5, so each
        // channel lands halfway between c1 and c2.
        if(Math.abs(comparedValRelative) < 0.001d ) return c1;
        if(Math.abs(valueRange - comparedValRelative) < 0.001d ) return c2;

        double ratio = valueRange <= 0 ?  0.5d : comparedValRelative / valueRange;  // 0..1

        double r = (double) Color.red(c1)   + (double)(Color.red(c2)   - Color.red(c1)  ) * ratio;
        double g = (double) Color.green(c1) + (double)(Color.green(c2) - Color.green(c1)) * ratio;
        double b = (double) Color.blue(c1)  + (double)(Color.blue(c2)  - Color.blue(c1) ) * ratio;

        // A value outside minVal..maxVal gives a ratio beyond 0..1, so each channel is clamped to
        // 0..255; the result is opaque because Color.rgb drops the alpha of both inputs.
        if (r<0.) r=0.; if (r>255.) r=255.;
        if (g<0.) g=0; if (g>255.) g=255.;
        if (b<0.) b=0; if (b>255.) b=255.;

        return Color.rgb((int) r,(int) g,(int) b);

    }

    /**
     * Posts to the main thread 200 ms after the view transition ends, so the column values animate
     * over 300 ms once the chart is at full size.
     */
    private static void scheduleEntryAnimation(final ChartItemView chartItem) {

        AppUtils.postToMainDelayed(() -> startEntryAnimation(chartItem), 200);

    }

    private static void startEntryAnimation(ChartItemView chartItem) {

        chartItem.startDataAnimation(300,new AccelerateInterpolator());

    }

    private void removeFadedChart(View onScreenChild) {

        container.removeView(onScreenChild);

    }

    private void removeDroppedChart(View onScreenChild) {
        container.removeView(onScreenChild);

    }

    private static void startExitAnimation(ChartItemView child) {
        child.startDataAnimation(300, new AccelerateInterpolator());
    }

    /**
     * Same delay and duration as the entry path, run after a backward transition.
     */
    private static void scheduleExitAnimation(ChartItemView child) {

        AppUtils.postToMainDelayed(() -> startExitAnimation(child), 200);

    }


    /**
     * Receives the tag of a touched subcolumn, which buildChartData sets to that column's
     * EventCountSet. A level is pushed and shown only for an entry whose child list is non-empty.
     * Anything else, including a null tag, leaves the stack unchanged and gives a short vibration.
     */
    private void onDrillDown(Object object) {

        if(object instanceof EventCountSet ) {
            EventCountSet  eventCountSet = (EventCountSet ) object;

            if(eventCountSet.eventCountSet!=null && eventCountSet.eventCountSet.size()>0) {

                history.push(eventCountSet);
                redraw(true);

                return;
            }
        }

        AppUtils.vibratePattern(container.getContext(), new long[] {0L, 100L});

    }

    /**
     * Rebuilds the current level with the forward transition, so a changed aggregation or a reset
     * stack becomes visible.
     */
    public void refresh() {

        redraw(true);

    }

    /**
     * forward picks the transition: true when drilling in or refreshing, false when returning to a
     * shallower level.
     */
    public void redraw(boolean forward) {

        if(history.peek()==null) return;

        ColumnChartView newChartView = createChartView(history.peek().eventCountSet);

        if(forward) animateForward(newChartView);
        else animateBackward(newChartView);


        // Each level above the root becomes "type: name", joined by " :: ", so a stack of the root
        // plus two levels shows two segments; at the root the text is cleared.
        if(history.size()>1) {

            String[] breadcrumbs = new String[history.size()-1];

            for(int i=1;i<history.size();i++ ) breadcrumbs[i-1] = history.get(i).objectType + ": " + history.get(i).objectName;

            breadcrumbText.setText(TextUtils.join(" :: ",breadcrumbs));

        } else {

            breadcrumbText.setText(null);
        }

        // Points the shared cache at the list now on screen.
        DraterelDashCache.getInstance().eventCountSets = history.peek().eventCountSet;


    }

    /**
     * Builds the chart model for one level: one column per entry in list order, values scaled down
     * by a power of ten, colors graded by value and ten y-axis ticks. An empty list gets a
     * placeholder chart instead.
     */
    ColumnChartData buildChartData(List<EventCountSet> eventCountSetsList) {

        int accentColor = AppSettings.getInstance().getAccentColor();
        int darkColor = AppSettings.getInstance().getPrimaryDarkColor();
        int bgColor = AppUtils.getColorCompat(App.getContext(),android.R.color.white);


        // Placeholder: one column with value 1 and target 0, and both axes named "no data".
        if(eventCountSetsList.size()==0) {

            List<SubcolumnValue> dummySubval = new ArrayList<>();
            dummySubval.add(new SubcolumnValue().setValue(1.0f).setTarget(0));
            List<Column> dummyChart = new ArrayList<>();
            dummyChart.add(new Column(dummySubval));

            ColumnChartData chartData = new ColumnChartData(dummyChart);

            chartData.setValueLabelBackgroundEnabled(true);
            chartData.setValueLabelBackgroundColor(bgColor);
            chartData.setValueLabelTextSize(12);
            chartData.setFillRatio(0.90f);
            chartData.setStacked(false);

            List<AxisValue> dummyList = new ArrayList<>();
            dummyList.add(new AxisValue().setValue(0));
            Axis dummyXAxis = new Axis(dummyList);
            dummyXAxis.setHasLines(false);
            dummyXAxis.setHasSeparationLine(true);
            dummyXAxis.setTextSize(12);
            dummyXAxis.setTextColor(accentColor);
            dummyXAxis.setName("no data");
            dummyXAxis.setMaxLabelChars(20);

            chartData.setAxisXBottom(dummyXAxis);

            List<AxisValue> dummyList2 = new ArrayList<>();
            dummyList2.add(new AxisValue().setValue(0));
            Axis dummyYAxis = new Axis(dummyList2);
            dummyYAxis.setHasLines(false);
            dummyYAxis.setHasSeparationLine(true);
            dummyYAxis.setTextSize(12);
            dummyYAxis.setTextColor(accentColor);
            dummyYAxis.setName("no data");
            dummyYAxis.setMaxLabelChars(20);

            chartData.setAxisYLeft(dummyYAxis);

            chartData.setAxisXTop(null);
            chartData.setAxisYRight(null);

            chartData.setValueLabelTextSize(12);

            return chartData;

        } else {

            // The first pass finds the largest and smallest aggregate and the longest object name,
            // used for scaling, color grading and x-axis label width.
            long globalMax = Long.MIN_VALUE;
            long globalMin = Long.MAX_VALUE;
            int maxNameLength = 0;

            for(EventCountSet eventCountSet : eventCountSetsList) {

                long n =  computeAggregate(eventCountSet,aggregation) ;
                globalMax = Math.max(globalMax,n);
                globalMin = Math.min(globalMin,n);
                maxNameLength = Math.max(maxNameLength,eventCountSet.objectName.length());

            }

            double globalMaxD = globalMax;
            double normal = globalMaxD;
            // Divides by 10 until the maximum is below 100. For example, globalMax 12345 goes to
            // 1234.5, then 123.45, then 12.345, so multiplier ends at 1000. A maximum below 100,
            // including zero, leaves it at 1.
            long multiplier = 1;
            while(normal>=100) {

                normal /= 10;
                multiplier *= 10;

            }

            // Amount values are also divided by 100, so up to two factors of ten are taken back. A
            // raw maximum of 1234500 first gives multiplier 100000, reduced here to 1000, and the
            // tallest target becomes 1234500 / 100 / 1000 = 12.345.
            if(aggregation==Aggregation.AMOUNT && multiplier>=10) {
                multiplier /= 10;
                if(multiplier>=10) multiplier /= 10;
            }

            List<Column> columns = new ArrayList<>();
            List<AxisValue> xAxisValuesList = new ArrayList<>();
            int colorValuePaidP = Color.parseColor("#9FE79F");
            int colorValueUnpaidP = Color.parseColor("#F15151");

            String valuePaidP = container.getContext().getString(R.string.f_draterel_state_paid);
            String valueUnpaidP = container.getContext().getString(R.string.f_draterel_state_unpaid);
            String valueAllP = container.getContext().getString(R.string.f_draterel_count_total);


            for(EventCountSet cs : eventCountSetsList) {


                List<SubcolumnValue> values = new ArrayList<>();

                // In COUNT_TOTAL_VS each column holds a paid and an unpaid subcolumn in fixed
                // colors, stacked further down. Here globalMax comes from passCount, so both
                // subcolumns get half the largest pass count, scaled, as start value.
                if(aggregation==Aggregation.COUNT_TOTAL_VS) {

                    values.add(new SubcolumnValue().setTag(cs).setStartValue(globalMaxD/2/multiplier).setTarget(computeAggregate(cs,Aggregation.COUNT_PAID)/(float)multiplier).setLabel(cs.objectName + "  " + valuePaidP+ " "+ LocaleFormats.formatInteger(computeAggregate(cs,Aggregation.COUNT_PAID))).setColor(colorValuePaidP));
                    values.add(new SubcolumnValue().setTag(cs).setStartValue(globalMaxD/2/multiplier).setTarget(computeAggregate(cs,Aggregation.COUNT_UNPAID)/(float)multiplier).setLabel(cs.objectName + "  " + valueUnpaidP + " " + LocaleFormats.formatInteger(computeAggregate(cs,Aggregation.COUNT_UNPAID))).setColor(colorValueUnpaidP));

                } else {


                    // Every other mode gets one subcolumn. Its label adds the mode's caption and
                    // the formatted value; amounts show two decimals and the settings' currency
                    // code.
                    long aggregate = computeAggregate(cs, aggregation);
                    String sumLabel = cs.objectName + ":  ";


                    switch (aggregation) {
                        case AMOUNT:
                            sumLabel += LocaleFormats.formatDecimal(aggregate / 100., 2) + " " + AppSettings.getInstance().getCurrencyCode();
                            break;
                        case COUNT_PAID:
                            sumLabel += valuePaidP + " " + LocaleFormats.formatInteger(aggregate);
                            break;
                        case COUNT_UNPAID:
                            sumLabel += valueUnpaidP + " " + LocaleFormats.formatInteger(aggregate);
                            break;
                        case COUNT_TOTAL:
                            sumLabel += valueAllP + " " + LocaleFormats.formatInteger(aggregate);
                            break;
                        default:
                            sumLabel += LocaleFormats.formatInteger(aggregate);
                            break;
                    }

                    // The start value is the scaled maximum and the target is this entry's scaled
                    // value. Color runs from the dark color at globalMin to the accent color at
                    // globalMax.
                    SubcolumnValue _value = new SubcolumnValue().setTag(cs).setStartValue(aggregation == Aggregation.AMOUNT ? globalMaxD / 100. / multiplier : (float) globalMax / multiplier).setTarget((aggregation == Aggregation.AMOUNT ? aggregate / 100.f : aggregate) / multiplier).setLabel(sumLabel).setColor(interpolateColor(darkColor, accentColor, globalMin, globalMaxD, aggregate));
                    values.add(_value);


                }
                // Value labels are drawn only for the selected column.
                Column column = new Column().setValues(values).setHasLabels(true).setHasLabelsOnlyForSelected(true);
                columns.add(column);


                // The x position is the entry's index in the list, matching the column order.
                AxisValue axisValue = new AxisValue().setValue(eventCountSetsList.indexOf(cs)).setLabel(cs.objectName);
                xAxisValuesList.add(axisValue);

            }

            ColumnChartData matrixChartData = new ColumnChartData(columns);
            matrixChartData.setValueLabelBackgroundEnabled(true);
            matrixChartData.setValueLabelBackgroundColor(bgColor);
            matrixChartData.setValueLabelTextSize(16);
            matrixChartData.setFillRatio(0.90f);
            matrixChartData.setStacked(aggregation==Aggregation.COUNT_TOTAL_VS?true:false);

            Axis xAxis = new Axis(xAxisValuesList);
            xAxis.setHasLines(false);
            xAxis.setHasSeparationLine(false);
            xAxis.setTextSize(12);
            xAxis.setTextColor(accentColor);
            // The axis is titled with the first entry's objectType.
            xAxis.setName(eventCountSetsList.get(0).objectType);
            xAxis.setMaxLabelChars(maxNameLength);
            matrixChartData.setAxisXBottom(xAxis);

            // The ticks cover 110% of the scaled maximum in ten equal steps, each rounded up. With
            // a maximum of 12345 and multiplier 1000, deltaSteps is 13.5795, the first tick is 2
            // and the last is 14.
            double deltaSteps = 1.1 * (aggregation == Aggregation.AMOUNT ? globalMaxD / 100. : globalMaxD) / multiplier;
            List<AxisValue> yAxisValuesList = new ArrayList<>();

            for(int l=1;l<11;l++) {
                double yval =  Math.ceil( deltaSteps * (l * 0.1));
                AxisValue axisValue = new AxisValue((float) yval);
                yAxisValuesList.add(axisValue);

            }

            Axis yAxis = new Axis(yAxisValuesList);
            yAxis.setHasSeparationLine(true);
            yAxis.setTextSize(12);
            yAxis.setTextColor(accentColor);
            yAxis.setHasLines(true);
            // When values were scaled, the axis title gets " x " and the formatted multiplier, so
            // a reader can undo the scaling.
            yAxis.setName(container.getContext().getString(aggregation.getLabelRes()) + (multiplier== 1?"":" x "+ LocaleFormats.formatInteger(multiplier)));
            matrixChartData.setAxisYLeft(yAxis);
            matrixChartData.setAxisXTop(null);
            matrixChartData.setAxisYRight(null);
            matrixChartData.setValueLabelTextSize(12);

            return matrixChartData;
        }

    }

    /**
     * Creates a padded, full-size chart with horizontal zoom. A touched value is passed to
     * onDrillDown, and the deselect callback does nothing.
     */
    ColumnChartView createChartView(List<EventCountSet> eventCountSetsList) {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        ColumnChartView chartView = new ColumnChartView(container.getContext());
        int paddingDp =  16;
        int paddingPx = AppUtils.dpToPx(container.getContext(), paddingDp);
        chartView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        chartView.setLayoutParams(layoutParams);
        chartView.setInteractive(true);
        chartView.setZoomEnabled(true);
        chartView.setZoomType( ZoomType.HORIZONTAL );
        chartView.setOnValueTouchListener(new ColumnTouchListener() {
            @Override
            public void onValueDeselected() {

            }

            @Override
            public void onValueSelected(int i, int i1, SubcolumnValue subcolumnValue) {

                onDrillDown(subcolumnValue.getTag());

            }
        });

        chartView.setColumnChartData(buildChartData(eventCountSetsList));

        return chartView;
    }



    public void resetStack() {

        // Keeps only the root without redrawing; a stack of one level is left unchanged.
        if(history!=null && history.size()>=2) history.setSize(1);

    }

    /**
     * Takes effect on the next redraw; the chart on screen keeps its values.
     */
    public void setAggregation(Aggregation aggregation) {
        this.aggregation = aggregation;

    }



    /**
     * Chart modes, each carrying the string resource used as the y-axis title.
     */
    enum Aggregation {

        COUNT_PAID(R.string.f_draterel_aggregation_count_paid),
        COUNT_UNPAID(R.string.f_draterel_aggregation_count_unpaid),
        COUNT_TOTAL(R.string.f_draterel_aggregation_count_all),
        COUNT_TOTAL_VS(R.string.f_draterel_aggregation_count_all_vs),
        AMOUNT(R.string.f_draterel_aggregation_amount);

        private int labelRes;

        Aggregation(int labelRes) {
            this.labelRes = labelRes;
        }

        public int getLabelRes() { return labelRes; }
    }

    /**
     * Periods, each pairing a label resource with a day count; PERIOD_TODAY carries 0 days.
     */
    enum Period {

        PERIOD_ALL(R.string.f_draterel_period_all,3650),
        PERIOD_QUARTER(R.string.f_draterel_period_quarter,90),
        PERIOD_MONTH(R.string.f_draterel_period_month,30),
        PERIOD_WEEK(R.string.f_draterel_period_week,7),
        PERIOD_TODAY(R.string.f_draterel_period_today,0);

        private int labelRes;

        private int days;

        Period(int labelRes, int days) {
            this.labelRes = labelRes;
            this.days = days;
        }

        public int getDays() {
            return days;
        }

        public int getLabelRes() { return labelRes; }
    }

}
