/*
 * Holds fare details with a loosely typed rule list. Price, currency and unit count are each read
 * by scanning that list for the first rule whose ruleId names the wanted kind and parsing value1
 * or value2. A missing list or an unparsable value gives 0 or null.
 */
package com.garratro.billet.commonlib.data.common;

import androidx.annotation.Keep;

import app.core.CurrencyUnit;

import java.util.List;

@Keep
public class FareRawBody {
    public String id;
    public String name;
    public String shortName;
    public String description;
    public Boolean active;

    public List<FareRule> fareRules;

    /**
     * Only the first PREPAID_FEE_RATE rule counts, and its value1 is read as a whole number, so
     * "1500" gives 1500. A non-numeric value returns 0 right away, without looking at any later
     * rule.
     */
    public long getPriceCents() {
        if (this.fareRules == null) return 0;
        for (FareRule e: this.fareRules) {
            if ("PREPAID_FEE_RATE".equals(e.ruleId))
                try {
                    return Long.parseLong(e.value1);
                } catch (NumberFormatException nfe) {
                    return 0;
                }
        }
        return 0;
    }

    /**
     * Reads value2 of the same first PREPAID_FEE_RATE rule as a currency code, and any exception
     * from CurrencyUnit.of becomes null.
     */
    public CurrencyUnit getPriceCurrency() {
        if (this.fareRules == null) return null;
        for (final FareRule e: this.fareRules) {
            if ("PREPAID_FEE_RATE".equals(e.ruleId))
                try {
                    return CurrencyUnit.of(e.value2);
                } catch (Exception ex) {
                    return null;
                }
        }
        return null;
    }

    /**
     * The try wraps the whole loop, so a null list ends in 0 just as an unparsable value1 does.
     */
    public int getUnits() {
        try {
            for (final FareRule e: fareRules) {
                if ("PREPAID_UNITS".equals(e.ruleId))
                    return Integer.parseInt(e.value1);
            }
        }
        catch (Exception ignored) {}

        return 0;
    }

    @Keep
    public static class FareRule {
        public String id;
        public String ruleId;
        public String value1;
        public String value2;
    }
}
