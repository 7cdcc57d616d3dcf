/*
 * Lists the selectable reporting periods, each holding a string resource id for its label.
 * getLabels resolves every label through the given Context in declaration order, and findByLabel
 * maps a shown label back to its constant, so both need a Context in the same locale for the round
 * trip to match.
 */
package app.chart;

import android.content.Context;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public enum Period {

    LAST_30_DAYS(R.string.period_last_30),
    LAST_7_DAYS(R.string.period_last_7),
    TODAY(R.string.period_last_today);

    private int labelRes;

    Period(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public static List<String> getLabels(Context context) {
        List<String> labels = new ArrayList<>();
        for (Period item : Period.values()) {
            labels.add(context.getString(item.getLabelRes()));
        }
        return labels;
    }

    public static Period findByLabel(Context context, String label) {
        for (Period item : Period.values()) {
            if (context.getString(item.getLabelRes()).equals(label)) return item;
        }
        // No label matched, so callers must handle null.
        return null;
    }

}
