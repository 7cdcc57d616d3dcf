/*
 * Lists the chart grouping choices, each holding a string resource id that getLabelRes returns so
 * callers can resolve a localized label.
 */
package app.chart;

import enr.transit.maf.R;

public enum ChartGrouping {

    ROUTE(R.string.chart_grouping_route),
    TRANSPORT(R.string.chart_grouping_transport),
    FARE(R.string.chart_grouping_fare),
    MONTH(R.string.chart_grouping_month),
    DAY(R.string.chart_grouping_day),

    ;

    private int labelRes;

    ChartGrouping(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

}
