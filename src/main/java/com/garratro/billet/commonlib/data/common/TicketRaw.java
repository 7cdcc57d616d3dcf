/*
 * Holds a ticket with its validity dates and remaining units. getRemainingPercent combines elapsed
 * time and used units into one percentage, keeping whichever is smaller, and getPercentDisplay
 * turns that number into text. Outside the validity window the result is 101 before the start or
 * -1 after expiry, which the display shows as "100%" and "---".
 */
package com.garratro.billet.commonlib.data.common;

import androidx.annotation.Keep;

import app.util.LocaleFormats;

import java.util.Date;
import java.util.List;

@Keep
public class TicketRaw {

    public long id;
    public TagRaw idtag;
    public FareRawBody fare;
    public String startDate;
    public String expiryDate;
    public int status;
    public int units; // оставшиеся единицы
    public String activationDate; // дата активации
    public String createdDate;

    /**Высчитывает, сколько % времени осталось до
     * истечения срока действия и
     * сколько % единиц осталось
     * (если используется)
    * */
    public Integer getRemainingPercent() {
        // Stays null when neither the dates nor the units produce a value, which the display shows
        // as "-".
        Integer valueDateRemaining = null;

        // Set to false outside the validity window, so the unit percentage cannot replace the 101
        // or -1 value.
        boolean applyToUnits = true;

        if(startDate != null && expiryDate != null) {
            try {
                // A parse failure is swallowed by the catch below, leaving the date part null so
                // that units alone decide.
                long ld_startDate = LocaleFormats.parseIso8601(startDate).getTime();
                long ld_expiryDate = LocaleFormats.parseIso8601(expiryDate).getTime();
                long now = new Date().getTime();
                if (now > ld_startDate && now < ld_expiryDate) {
                    // Gives the share of the window still ahead, clamped to 0..100: a 10-day
                    // window with 3 days left gives round(3 / 0.1) = 30.
                    valueDateRemaining = Math.min(
                            Math.max(
                                    (int) Math.round((ld_expiryDate - now) / ((ld_expiryDate-ld_startDate) / 100.0)),
                                    0
                            ),
                            100
                    );
                }
                else {
                    // When now equals the start or expiry instant exactly, neither branch runs, so
                    // the date part stays null and units decide.
                    if (now < ld_startDate) {
                        applyToUnits = false;
                        valueDateRemaining = 100+1;
                    } else if (now > ld_expiryDate) {
                        applyToUnits = false;
                        valueDateRemaining = -1;
                    }
                }
            }
            catch (Exception ignored) {}
        }

        // Only the first PREPAID_UNITS rule is used, and the loop breaks after it even when
        // parsing fails.
        if(applyToUnits && fare != null && fare.fareRules != null && fare.fareRules.size() > 0) {
            for (FareRawBody.FareRule fareRule : fare.fareRules) {
                if ("PREPAID_UNITS".equals(fareRule.ruleId)) {
                    try {
                        double maxUnits = Integer.parseInt(fareRule.value1);
                        if (maxUnits > 0) {
                            // value1 is the maximum unit count: 5 left out of 20 gives round(5 /
                            // 0.2) = 25, and against a date value of 30 the result is 25.
                            int valueCountsRemaining = Math.min(
                                    Math.max(
                                           (int) Math.round(this.units / (maxUnits / 100.0)),
                                            0
                                    ),
                                    100);
                            if (valueDateRemaining == null //нет даты
                                        || valueCountsRemaining < valueDateRemaining) {
                                // показываем наименьшее значение
                                valueDateRemaining = valueCountsRemaining;
                            }
                        }
                    }
                    catch (Exception ignored) {}
                    break;
                }
            }
        }


        return valueDateRemaining;
    }

    /**
     * Maps null to "-", anything above 100 to "100%" and anything below 0 to "---"; other values
     * print as a number with "%".
     */
    public String getPercentDisplay(Integer percent) {
        if (percent == null) return "-";
        if (percent > 100) return "100%";
        if (percent < 0) return "---";
        return percent+"%";
    }

    /**
     * Returns 0 when there is no fare; otherwise it uses the fare's first PREPAID_UNITS rule.
     */
    public int getFareUnits() {
        if (fare == null) return 0;
        return fare.getUnits();
    }
}
