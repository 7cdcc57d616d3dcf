/*
 * Lists calendar units from YEAR down to DAY, each with a final string resource id exposed through
 * getLabelRes for display.
 */
package app.chart;

import enr.transit.maf.R;

public enum PeriodUnit {

    YEAR(R.string.period_year),
    QUARTER(R.string.period_quarter),
    MONTH(R.string.period_month),
    WEEK(R.string.period_week),
    DAY(R.string.period_day);

    private final int labelRes;

    PeriodUnit(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

}
