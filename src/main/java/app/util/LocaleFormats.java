/*
 * Formats and parses dates, times and numbers for display and data exchange, and picks localized
 * strings. Most formatters are cached in static fields, built on first use and reused afterwards.
 * Each cached formatter is used only inside synchronized static methods, so the class lock keeps
 * two threads from sharing one at the same time. initSystemFormats can replace the cached date and
 * time formats, and the date-time and zone methods build on them. Label lookups map between two
 * parallel resource string arrays by index.
 */
package app.util;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import app.core.CurrencyUnit;
import app.core.SecurePrefs;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ResourceIds2;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class LocaleFormats {
    /**
     * A cached formatter keeps the locale it was created with. timeFormat is shared by formatTime,
     * formatDateTime and initSystemFormats, and isoSecondsFormat by parseIso8601 and
     * formatIsoSeconds.
     */
    private static DateFormat timeFormat;
    private static DateFormat dateFormat;
    private static SimpleDateFormat shortDateTimeFormat;
    private static SimpleDateFormat dotDateTimeFormat;
    private static NumberFormat decimalFormat;
    private static NumberFormat integerFormat;
    private static SimpleDateFormat isoParseFormat;
    private static SimpleDateFormat isoFormatZone;
    private static SimpleDateFormat isoMillisFormat;
    private static SimpleDateFormat shortTimestampFormat;
    private static SimpleDateFormat isoSecondsFormat;

    /**
     * The full pattern is tried first, for example "...T10:15:30.123+0200". On failure the plain
     * seconds pattern is read in the default time zone, and a failure there is thrown to the
     * caller.
     */
    public synchronized static Date parseIso8601(String timestamp) throws ParseException {
        if (isoParseFormat == null) {
            isoParseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
        try {
            return isoParseFormat.parse(timestamp);
        } catch (ParseException e) {
            // Fall back to the format without milliseconds and zone
            if (isoSecondsFormat == null) {
                isoSecondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            }
            return isoSecondsFormat.parse(timestamp);
        }
    }

    public synchronized static String formatIsoMillisZone(Date timestamp) {
        if (isoFormatZone == null) {
            isoFormatZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
        return isoFormatZone.format(timestamp);
    }

    public synchronized static String formatIsoSeconds(Date timestamp) {
        if (isoSecondsFormat == null) {
            isoSecondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        }
        return isoSecondsFormat.format(timestamp);
    }

    /**
     * Like formatIsoMillisZone but without an offset, so the text is the wall-clock time in the
     * default zone.
     */
    public synchronized static String formatIsoMillis(Date timestamp) {
        if (isoMillisFormat == null) {
            isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        }
        return isoMillisFormat.format(timestamp);
    }

    public synchronized static String formatShortTimestamp(Date timestamp) {
        if (shortTimestampFormat == null) {
            shortTimestampFormat = new SimpleDateFormat("dd.MM HH:mm:ss.SSS", Locale.US);
        }
        // Unlike the other date methods here, a null date gives an empty string.
        return timestamp == null ? "" : shortTimestampFormat.format(timestamp);
    }

    public synchronized static String formatDate(Date date) {
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        }
        return dateFormat.format(date);
    }

    public static String formatDateDayMonthYear(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Date and time come from separate cached formatters joined by a space, so initSystemFormats
     * affects both halves.
     */
    public synchronized static String formatDateTime(Date date) {
        if (timeFormat == null) {
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        return formatDate(date) + " " + timeFormat.format(date);
    }

    /**
     * The shared formatter's zone is reset on every call, so the zone from one call never carries
     * into the next. A null zoneId means the default zone, and an ID that TimeZone does not
     * recognize yields GMT.
     */
    public synchronized static String formatDateInZone(Date date, String zoneId) {
        if (shortDateTimeFormat == null) {
            shortDateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        }
        if (zoneId != null) {
            shortDateTimeFormat.setTimeZone(TimeZone.getTimeZone(zoneId));
        } else {
            shortDateTimeFormat.setTimeZone(TimeZone.getDefault());
        }
        return shortDateTimeFormat.format(date);

    }

    /**
     * Shows date as wall-clock time in zoneId using formatDateTime's formats. An empty zoneId uses
     * the default zone, and an ID that ZoneId rejects goes to formatDateInZone.
     */
    public synchronized static String formatDateInZoneWithFallback(Date date, String zoneId, String fallback) {
        if (TextUtils.isEmpty(zoneId)) {
            return formatDateInZone(date, null);
        }
        ZoneId zone;
        try {
            zone = ZoneId.of(zoneId);
        } catch (Exception e) {
            return formatDateInZone(date, zoneId);
        }
        // For "Africa/Cairo", if the zone rules report no daylight saving at the fixed moment, the
        // caller's fallback string is shown instead of converting date.
        if ("Africa/Cairo".equals(zoneId)) {
            long moment = 1720004400000L;
            // When the zone rules show no daylight saving at this moment, use the fallback timestamp instead
            boolean noDst = zone.getRules().getDaylightSavings(Instant.ofEpochMilli(moment)).isZero();
            if (noDst) {
                if (TextUtils.isEmpty(fallback)) {
                    return formatDateInZone(date, zoneId);
                }
                try {
                    // Only text after the last '+' is cut, so "...T14:00:00+03:00" becomes
                    // "...T14:00:00". The remaining local time is parsed and formatted in the
                    // default zone, so it is shown as written rather than shifted. If parsing
                    // fails, the raw fallback string is returned.
                    int p = fallback.lastIndexOf('+');
                    if (p > 0) {
                        fallback = fallback.substring(0, p);
                    }
                    date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(fallback);
                    return formatDateTime(date);
                } catch (Exception ex) {
                    return fallback;
                }
            }
        }
        // The minute-precision wall clock of date in the system zone is converted to the same
        // instant in the target zone, and the target's fields are written back into the calendar.
        // Formatting that Date in the default zone then prints the target's clock: 10:30 in a UTC
        // system zone becomes 12:30 for a +02:00 target.
        Calendar d = Calendar.getInstance();
        d.setTime(date);
        ZonedDateTime targetLocalTime = ZonedDateTime.of(
                d.get(Calendar.YEAR),
                d.get(Calendar.MONTH) + 1,
                d.get(Calendar.DAY_OF_MONTH),
                d.get(Calendar.HOUR_OF_DAY),
                d.get(Calendar.MINUTE),
                0, 0, ZoneId.systemDefault());
        targetLocalTime = targetLocalTime.withZoneSameInstant(zone);
        d.set(Calendar.YEAR, targetLocalTime.getYear());
        d.set(Calendar.MONTH, targetLocalTime.getMonthValue() - 1);
        d.set(Calendar.DAY_OF_MONTH, targetLocalTime.getDayOfMonth());
        d.set(Calendar.HOUR_OF_DAY, targetLocalTime.getHour());
        d.set(Calendar.MINUTE, targetLocalTime.getMinute());
        return formatDateTime(d.getTime());
    }

    public synchronized static String formatDotDateTime(Date date) {
        if (dotDateTimeFormat == null) {
            dotDateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        }
        return dotDateTimeFormat.format(date);
    }

    /**
     * Grouping is on and there is no fraction part, so 1234567 prints as "1,234,567" under a US
     * default locale.
     */
    public synchronized static String formatInteger(long value) {
        if (integerFormat == null) {
            integerFormat = NumberFormat.getIntegerInstance(Locale.getDefault());
            integerFormat.setGroupingUsed(true);
            integerFormat.setMaximumFractionDigits(0);
            integerFormat.setParseIntegerOnly(true);
        }
        return integerFormat.format(value);
    }

    /**
     * Fraction digits are set on every call because callers share one instance. Because min and
     * max are equal, 1234.5 with 2 digits prints "1,234.50" in a US locale, and the minimum
     * integer digit turns 0.5 into "0.50".
     */
    public synchronized static String formatDecimal(double value, int fractionDigits) {
        if (decimalFormat == null) {
            decimalFormat = NumberFormat.getIntegerInstance(Locale.getDefault());
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setMinimumIntegerDigits(1);
            decimalFormat.setParseIntegerOnly(true);
        }
        decimalFormat.setMaximumFractionDigits(fractionDigits);
        decimalFormat.setMinimumFractionDigits(fractionDigits);
        return decimalFormat.format(value);
    }

    public static String formatDecimalWithUnit(double value, int fractionDigits, String unit) {
        return formatDecimal(value, fractionDigits) + " " + unit;
    }

    public static String formatAmount(CurrencyUnit cur, double amount) {
        return formatDecimal(amount, cur.getEffectiveFractionDigits()) + " " + cur.getSymbol();
    }

    public static String[] getPrimaryLabels() {
        return App.getContext().getResources().getStringArray(ResourceIds2.ITEM_LAYOUT_ID);
    }

    /**
     * Finds seconary's index in the secondary array and returns the primary label at that index,
     * so both arrays must list matching entries in the same order. A missing match returns null.
     * Both arrays are reread from resources on every call.
     */
    public static String toPrimaryLabel(String seconary) {
        String[] secLabels = getSecondaryLabels();
        for (int i = 0; i < secLabels.length; i++) {
            if (secLabels[i].equals(seconary)) {
                return getPrimaryLabels()[i];
            }
        }
        return null;
    }

    public static String toSecondaryLabel(String primary) {
        String[] priLabels = getPrimaryLabels();
        for (int i = 0; i < priLabels.length; i++) {
            if (priLabels[i].equals(primary)) {
                return getSecondaryLabels()[i];
            }
        }
        return null;
    }

    public static String[] getSecondaryLabels() {
        return App.getContext().getResources().getStringArray(ResourceIds2.ROW_LAYOUT_ID);
    }

    public synchronized static String formatTime(Date time) {
        if (timeFormat == null) {
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        return timeFormat.format(time);
    }

    /**
     * The lookup order is the "locale" preference, then each device language in order, then "en",
     * then whichever value the map iterator yields first. The result is null for a null or empty
     * map.
     */
    public static String pickLocalizedValue(Map<String, String> langMap) {
        if (langMap == null) return null;
        List<String> langs = getPreferredLanguages();
        String loc = SecurePrefs.getStringPref("locale");
        if (!TextUtils.isEmpty(loc)) {
            String value = langMap.get(loc);
            if (value != null) return value;
        }
        for (String lang: langs) {
            String value = langMap.get(lang);
            if (value != null) return value;
        }
        String value = langMap.get("en");
        if (value != null) return value;
        if (!langMap.values().isEmpty()) return langMap.values().iterator().next();
        return null;
    }

    /**
     * Keeps the lowercase first two letters of each configured locale's language, in preference
     * order. Languages shorter than two letters are skipped, and duplicates are kept.
     */
    public static List<String> getPreferredLanguages() {
        List<String> result = new ArrayList<>();
        LocaleList locales = App.getContext().getResources().getConfiguration().getLocales();
        for (int i = 0; i < locales.size(); i++) {
            String lang = locales.get(i).getLanguage();
            if (lang.length() >= 2) {
                result.add(lang.substring(0,2).toLowerCase());
            }
        }
        return result;
    }

    /**
     * Replaces the cached date and time formats with ones that follow the device settings for
     * context. Later formatting uses them whether this runs before or after first use.
     */
    public synchronized static void initSystemFormats(Context context) {
        LocaleFormats.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        LocaleFormats.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

}
