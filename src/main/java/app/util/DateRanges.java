/*
 * Builds inclusive date ranges, as pairs of start and end instants in the default Calendar, for a
 * year, month, day, hour or minute. The boundary helpers set the finer fields to their first or
 * last values, so each range ends at its last millisecond, such as 23:59:59.999, not at the next
 * period's start. getCurrentPeriod and getNextPeriod snap to one whole calendar period.
 * getPeriodsFrom and getPeriodsCovering span several periods by adding a count to a start and
 * stepping back one millisecond.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;

public class DateRanges {

    public enum DatePeriod {
        YEAR(Calendar.YEAR),
        MONTH(Calendar.MONTH),
        DAY(Calendar.DATE),
        HOUR(Calendar.HOUR_OF_DAY),
        MINUTE(Calendar.MINUTE)
        ;
        /**
         * The Calendar field that add() uses to step by one unit of this period.
         */
        private final int field;

        DatePeriod(int field) {
            this.field = field;
        }

        static int getCalendarField(DatePeriod period) {
            return period.field;
        }
    }

    /**
     * Steps startFrom, or now when it is null, forward by one unit and returns the whole period
     * that contains the result. With HOUR at 14:37, adding an hour gives 15:37, which snaps to
     * 15:00:00.000 through 15:59:59.999.
     */
    public static NullSafePair<Date, Date> getNextPeriod(DatePeriod period, Date startFrom) {
        // the period following startFrom
        Calendar calendar = Calendar.getInstance();
        if (startFrom != null) {
            calendar.setTime(startFrom);
        }

        Date from, to;
        switch (period) {
            case YEAR:
                calendar.add(Calendar.YEAR, 1);
                // startOfYear and endOfYear already return day boundaries, so the outer
                // atDayBoundary calls leave their values unchanged.
                from = atDayBoundary(startOfYear(calendar.getTime()), true);
                to   = atDayBoundary(endOfYear(calendar.getTime()),  false);
                break;
            case MONTH:
                // Calendar.add clamps the day of month, so stepping a month from the 31st lands on
                // the last day of a shorter month instead of rolling past it.
                calendar.add(Calendar.MONTH, 1);
                from = atDayBoundary(startOfMonth(calendar.getTime()), true);
                to   = atDayBoundary(endOfMonth(calendar.getTime()),   false);
                break;
            case DAY:
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                from = atDayBoundary(calendar.getTime(), true);
                to   = atDayBoundary(calendar.getTime(), false);
                break;
            case HOUR:
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                from = atHourBoundary(calendar.getTime(), true);
                to   = atHourBoundary(calendar.getTime(), false);
                break;
            case MINUTE:
                calendar.add(Calendar.MINUTE, 1);
                from = atMinuteBoundary(calendar.getTime(), true);
                to   = atMinuteBoundary(calendar.getTime(), false);
                break;
            default:
                throw new IllegalArgumentException("Unknown period: " + period.name());
        }
        return NullSafePair.of(from, to);
    }

    /**
     * Keeps the year and month, moves to day 1, then to 00:00:00.000.
     */
    public static Date startOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return atDayBoundary(calendar.getTime(), true);
    }

    public static Date startOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months count from 0, so 0 is January.
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return atDayBoundary(calendar.getTime(), true);
    }

    public static Date endOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Moving to the first day of the next month and then back one day gives this month's last
        // day, whatever its length. A date in a 30-day month ends on the 30th; one in a leap-year
        // February ends on the 29th.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        return atDayBoundary(calendar.getTime(), false);
    }

    public static Date endOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 11 is December, which always has 31 days, so the year's last day needs no month-length
        // logic.
        calendar.set(Calendar.MONTH,        11);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        return atDayBoundary(calendar.getTime(), false);
    }

    public static NullSafePair<Date, Date> getCurrentPeriod(DatePeriod period, @Nullable Date currentTime) {
        // start and end of the period containing currentTime
        if (currentTime == null) {
            currentTime = new Date();
        }
        Date from, to;
        switch (period) {
            case YEAR:
                from = atDayBoundary(startOfYear(currentTime), true);
                to   = atDayBoundary(endOfYear(currentTime), false);
                break;
            case MONTH:
                from = atDayBoundary(startOfMonth(currentTime), true);
                to   = atDayBoundary(endOfMonth(currentTime), false);
                break;
            case DAY:
                // DAY uses the same instant for both ends; only the time-of-day fields differ.
                from = atDayBoundary(currentTime, true);
                to   = atDayBoundary(currentTime, false);
                break;
            case HOUR:
                from = atHourBoundary(currentTime, true);
                to   = atHourBoundary(currentTime, false);
                break;
            case MINUTE:
                from = atMinuteBoundary(currentTime, true);
                to   = atMinuteBoundary(currentTime, false);
                break;
            default:
                throw new IllegalArgumentException("Unknown period: " + period.name());
        }
        return NullSafePair.of(from, to);
    }

    /**
     * Keeps the hour and minute and sets only seconds and milliseconds, so 15:42:10.500 becomes
     * 15:42:00.000 or 15:42:59.999.
     */
    @NonNull
    private static Date atMinuteBoundary(Date start, boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.set(Calendar.SECOND,       isStart ?   0 : 59);
        calendar.set(Calendar.MILLISECOND,  isStart ?   0 : 999);
        return calendar.getTime();
    }

    /**
     * Like the minute version, but also sets the minute, so 15:42 becomes 15:00:00.000 or
     * 15:59:59.999.
     */
    @NonNull
    private static Date atHourBoundary(Date start, boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.set(Calendar.MINUTE,       isStart ?   0 : 59);
        calendar.set(Calendar.SECOND,       isStart ?   0 : 59);
        calendar.set(Calendar.MILLISECOND,  isStart ?   0 : 999);
        return calendar.getTime();
    }

    /**
     * Returns periodsCount consecutive whole periods, starting with the one that contains from
     * (now when null). With DAY, a count of 3 and a time of 10:00, the range runs from 00:00 that
     * day to 23:59:59.999 two days later.
     */
    public static NullSafePair<Date, Date> getPeriodsFrom(DatePeriod period, Date from, int periodsCount) {
        if (periodsCount <1) throw new IllegalArgumentException("Invalid periodsCount: " + periodsCount);

        Calendar toCalendar = Calendar.getInstance();

        if (from != null) {
            toCalendar.setTime(from);
        }

        NullSafePair<Date, Date> range0 = getCurrentPeriod(period, from);
        // A count of 1 is just the current period.
        if (periodsCount-1 == 0) {
            return range0;
        }

        toCalendar.setTime(range0.first);
        // Adding periodsCount units to the first period's start lands on the first instant after
        // the last period; stepping back one millisecond makes the end inclusive, like the ...999
        // ends of the single-period methods.
        toCalendar.add(DatePeriod.getCalendarField(period), periodsCount);
        toCalendar.add(Calendar.MILLISECOND, -1);

        return NullSafePair.of(range0.first, toCalendar.getTime());
    }

    /**
     * Starts at to, truncated to its day (or to its hour or minute for those periods), and extends
     * periodsCount units forward, ending one millisecond early. With MONTH, a count of 2 and to at
     * 10:15, the range runs from 00:00 that day to 23:59:59.999 on the day before the same date
     * two months later.
     */
    public static NullSafePair<Date, Date> getPeriodsCovering(DatePeriod period, Date to, int periodsCount) {
        if (periodsCount <1) {
            throw new IllegalArgumentException("Periods count must be 1 or greater, found " + periodsCount);
        }
        DatePeriod fromLevel;
        switch (period) {
            case MINUTE:
                fromLevel = DatePeriod.MINUTE;
                break;

            case HOUR:
                fromLevel = DatePeriod.HOUR;
                break;

            case DAY:
            case MONTH:
            case YEAR:
                fromLevel = DatePeriod.DAY;
                break;

            default:
                throw new IllegalArgumentException("Unknown period: " + period.name());
        }

        Date from = truncate(fromLevel, to);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        calendar.add(DatePeriod.getCalendarField(period), periodsCount);
        calendar.add(Calendar.MILLISECOND, -1);

        return NullSafePair.of(from, calendar.getTime());
    }

    @NonNull
    private static Date truncate(DatePeriod level, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Cases fall through, so each level also clears every finer field: DAY sets hour and
        // minute to 0, HOUR only the minute, and MINUTE neither. Seconds and milliseconds are
        // cleared after the switch for every level.
        switch (level) {
            case YEAR:
                calendar.set(Calendar.MONTH, 0);
            case MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            case DAY:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            case HOUR:
                calendar.set(Calendar.MINUTE, 0);
            case MINUTE:
                break;

            default:
                throw new IllegalArgumentException("Unknown period: " + level.name());
        }
        calendar.set(Calendar.SECOND,       0);
        calendar.set(Calendar.MILLISECOND,  0);
        return calendar.getTime();
    }

    /**
     * Keeps the date and sets the time to 00:00:00.000 or 23:59:59.999. Every day, month and year
     * bound in getCurrentPeriod and getNextPeriod passes through this helper.
     */
    public static Date atDayBoundary(Date date, boolean onStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY,  onStart ? 0 : 23);
        calendar.set(Calendar.MINUTE,       onStart ? 0 : 59);
        calendar.set(Calendar.SECOND,       onStart ? 0 : 59);
        calendar.set(Calendar.MILLISECOND,  onStart ? 0 : 999);
        return calendar.getTime();
    }
}
