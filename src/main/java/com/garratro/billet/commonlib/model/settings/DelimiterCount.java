package com.garratro.billet.commonlib.model.settings;

import android.text.TextUtils;

/**
 * The transport card entry masks from the settings: the number mask, the code mask, the mask
 * character that marks a digit in both, and a predefined code that replaces the code entry.
 * An unset or empty value is null; a count is the number of mask characters in its mask.
 */
public final class DelimiterCount {

    private final String firstText;
    private final String secondText;
    private final String delimiter;
    private final String suffix;

    private DelimiterCount(String firstText, String secondText, String delimiter, String suffix) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.delimiter = delimiter;
        this.suffix = suffix;
    }

    public static DelimiterCount create(String numberMask, String codeMask, String maskChar, String predefinedCode) {
        return new DelimiterCount(emptyToNull(numberMask), emptyToNull(codeMask), emptyToNull(maskChar), emptyToNull(predefinedCode));
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    private int count(String mask) {
        if (mask == null || delimiter == null) return 0;
        char c = delimiter.charAt(0);
        int n = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == c) n++;
        }
        return n;
    }

    /** The number mask, or null when the number is entered free. */
    public String getFirstText() {
        return firstText;
    }

    /** The code mask, or null when the code is entered free. */
    public String getSecondText() {
        return secondText;
    }

    /** The mask character. */
    public String getDelimiter() {
        return delimiter;
    }

    /** The predefined code, or null when the user enters one. */
    public String getSuffix() {
        return suffix;
    }

    /** Digits that the number mask takes. */
    public int getFirstCount() {
        return count(firstText);
    }

    /** Digits that the code mask takes. */
    public int getSecondCount() {
        return count(secondText);
    }
}
