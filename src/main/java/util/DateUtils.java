/*
 * Parses the server's ISO-8601 timestamps by trying a fixed list of formats in order and returning
 * the first that matches.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for the server's ISO-8601 times.
 */
public final class DateUtils {

    /**
     * Tried in this order: with fraction and offset, with offset only, then the two forms without
     * a zone, which the UTC zone set below reads as UTC.
     */
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
    };

    private DateUtils() {
    }

    /**
     * Parses an ISO-8601 time; one given without a zone is read as UTC.
     */
    public static Date fromISO8601UTC(String text) throws ParseException {
        // Thrown as it is for null input; otherwise replaced by the failure of the last pattern
        // tried.
        ParseException last = new ParseException("Unparseable date: " + text, 0);
        if (text == null) throw last;
        for (String pattern : ISO_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over into the next year.
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                last = e;
            }
        }
        throw last;
    }
}
