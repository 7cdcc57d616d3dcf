/*
 * Holds one fare record: the fare body, a fee rate with its currency, a fixed set of named fare
 * rules and the attached id tags, along with a helper that turns a period string into a
 * DateRanges.DatePeriod constant.
 */
package com.garratro.billet.commonlib.data.common;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util.DateRanges;

import java.util.List;

@Keep
public class FareRaw {

    public static final String MNEMONIC_CURRENT = "CURRENT";
    public static final String MNEMONIC_NEXT = "NEXT";
    public static final String MNEMONIC_ARBITRARY = "ARBITRARY";

    public FareRawBody fare;
    public String feeRate;
    public String feeRateCurrency;
    public FareRules fareRules;
    public List<TagRaw> idtags;

    /**
     * Returns null for null or empty input and for any text that names no constant. "DATE" is
     * treated as DAY, and any other value must match a constant name exactly, case included: "DAY"
     * gives DAY, while "day" gives null.
     */
    public static DateRanges.DatePeriod getPeriodType(String value) {
        if(TextUtils.isEmpty(value)) return null;
        if("DATE".equals(value)) return DateRanges.DatePeriod.DAY;
        try {
            return DateRanges.DatePeriod.valueOf(value);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * PREPAID_FEE_RATE.value1 - цена
     * PREPAID_FEE_RATE.value2 - валюта
     */
    @Keep
    public static class FareRules {
        /**
         * Each rule kind has its own field, so this object holds at most one rule per kind, and
         * any kind that is not set stays null.
         */
        public FareRule FEE_RATE;

        public FareRule PREPAID_EXPIRY;
        public FareRule PREPAID_UNITS;
        public FareRule PREPAID_FEE_RATE;
        public FareRule PREPAID_ACTIVATION;
        public FareRule PURCHASE;
        public FareRule QR_PAYMENT;

        @Keep
        public static class FareRule {
            public String id;
            public String ruleId;
            public String value1;
            public String value2;
        }
    }
}
