/*
 * Turns a query string into a RouteStopQuery. A query is read in one of three ways: a
 * city-specific fixed-offset slice, a "name;number" pair split on a semicolon, or a plain string
 * with a configured prefix. Empty or unrecognised input gives null.
 */
package app.transit;

import android.text.TextUtils;

import com.garratro.billet.commonlib.model.settings.AppSettings;

public class RouteStopQuery {
    public final String stopName;
    public final Long routeNumber;
    public final String stopLabel;

    public RouteStopQuery(String stopName, Long routeNumber, String stopLabel) {
        this.stopName = stopName;
        this.routeNumber = routeNumber;
        this.stopLabel = stopLabel;
    }

    public static RouteStopQuery parse(String query) {
        if (TextUtils.isEmpty(query))
            return null;

        // The selected city is taken from the second element of a pair, and the cast assumes that
        // element is a String.
        String city = (String) AppSettings.getInstance().getSelectedCity().second;
        if (!TextUtils.isEmpty(city) && city.contains("Nur-Sultan")) {
            int stopEnd = query.indexOf("***");
            // Requiring stopEnd above 20 keeps stopStart at 12 or more, so the substring below
            // cannot start before index 0.
            if (stopEnd > 20 && query.indexOf("Nur-Sultan") > 0) {
                // The slice takes five characters ending four before the marker; with "***" at
                // index 30 it is substring(21, 26).
                int stopStart = stopEnd - 9;
                stopEnd -= 4;
                String stopName = query.substring(stopStart, stopEnd);
                return new RouteStopQuery(stopName, null, null);
            }
        }

        if (query.contains(";")) {
            String[] parts = query.split(";");
            // A query with more than one semicolon, such as "a;b;c", gives three parts and returns
            // null. A trailing ";" gives one part and also returns null.
            if (parts.length == 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                String[] routePrefixes = AppSettings.getInstance().getQrPrefixes();
                if (routePrefixes != null) {
                    for (String prefix : routePrefixes) {

                        if (!TextUtils.isEmpty(prefix) && parts[0].startsWith(prefix)) {
                            // replace strips every occurrence of the prefix, not only the leading
                            // one.
                            String routePrefix = parts[0].replace(prefix, "");
                            if (!TextUtils.isEmpty(routePrefix)) {
                                return parseRouteNumber(routePrefix, parts[1]);
                            }
                        }
                    }
                }
                // Runs when no prefix matches, so the first part becomes the label and the second
                // must be a positive number.
                return parseNumberWithLabel(parts[0], parts[1]);
            } else {
                return null;
            }
        } else {
            return parseWithPrefix(query);
        }
    }

    private static RouteStopQuery parseRouteNumber(String routePrefix, String stopPart) {
        try {
            // With prefix "R", "R12;7" arrives here as "12" and "7" and yields stopName "12" and
            // number 7. Text that is not a number, or zero or a negative value, yields null.
            long stopNumber = Long.parseLong(stopPart);
            if (TextUtils.isEmpty(routePrefix) || stopNumber <= 0) return null;
            return new RouteStopQuery(routePrefix, stopNumber, null);
        } catch (NumberFormatException ex) {
        }
        return null;
    }

    private static RouteStopQuery parseWithPrefix(String query) {
        String[] routePrefixes = AppSettings.getInstance().getQrPrefixes();

        if (routePrefixes != null) {
            for (String prefix : routePrefixes) {
                if (!TextUtils.isEmpty(prefix) && query.startsWith(prefix)) {
                    // An input that is only the prefix leaves an empty name and falls through to
                    // the next prefix.
                    String stopName = query.replace(prefix, "");
                    if (!TextUtils.isEmpty(stopName))
                        return new RouteStopQuery(stopName, null, null);
                }
            }
        }

        return null;
    }

    private static RouteStopQuery parseNumberWithLabel(String stopName, String stopLabel) {
        try {
            long stopNumber = Long.parseLong(stopLabel);
            if (TextUtils.isEmpty(stopName) || stopNumber <= 0) return null;
            return new RouteStopQuery(null, stopNumber, stopName);
        } catch (NumberFormatException ex) {
        }
        return null;
    }
}
