/*
 * Splits the 24 hours of a day into four fixed periods, each with a label string resource and an
 * inclusive start and end hour. labels builds the text shown to the user from the resource and the
 * hours. fromLabel maps a chosen label back to its period by rebuilding every label and comparing
 * the strings.
 */
package app.seats;

import android.content.Context;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public enum DayPeriod {
    MORNING (R.string.day_time_morning, 6, 11),
    DAY (R.string.day_time_day, 12, 17),
    EVENING (R.string.day_time_evening, 18, 23),
    NIGHT (R.string.day_time_night, 0, 5);

    private final int labelRes;
    private final int startHour;
    private final int endHour;

    DayPeriod(int labelRes, int start, int end) {
        this.labelRes = labelRes;
        this.startHour = start;
        this.endHour = end;
    }

    private String formatLabel(Context context) {
        // For example, MORNING gives its localized name followed by ": 6 - 11"; fromLabel relies
        // on this exact format.
        return context.getString(labelRes) + ": " + startHour + " - " + endHour;
    }

    public static List<String> labels(Context context) {
        List<String> result = new ArrayList<>();
        for (DayPeriod corner : values()) {
            result.add(corner.formatLabel(context));
        }
        return result;
    }

    /**
     * Returns null when no label matches, as happens if the strings were built under a different
     * locale than the context passed here.
     */
    public static DayPeriod fromLabel(Context context, String in) {
        for (DayPeriod corner : values()) {
            if (corner.formatLabel(context).equals(in)) {
                return corner;
            }
        }
        return null;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getStartHour() {
        return startHour;
    }
}
