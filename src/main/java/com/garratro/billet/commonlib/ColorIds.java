/*
 * Colour resource ids copied from R under the names the commonlib code uses. Each value is only an
 * int id fixed at build time, not a colour, and it has to be resolved through getColor before it
 * can be used as one.
 */
package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Colour resource ids passed to getColor.
 */
public final class ColorIds {

    // Loan-count colours of the home tiles (MenuTile): none known, 0-24, 50-100, above 100,
    // 25-49, negative
    public static final int COLOR_LOANS = R.color.loans_unknown;
    /**
     * The numeric suffixes do not follow the order of the ranges: COLOR_LOANS_5 covers 25-49,
     * which falls between the ranges of COLOR_LOANS_2 and COLOR_LOANS_3.
     */
    public static final int COLOR_LOANS_2 = R.color.loans_low;
    public static final int COLOR_LOANS_3 = R.color.loans_over_50;
    public static final int COLOR_LOANS_4 = R.color.loans_over_100;
    public static final int COLOR_LOANS_5 = R.color.loans_over_25;
    public static final int COLOR_LOANS_6 = R.color.loans_negative;


    /**
     * From here on the fields are theme colours, listed in alphabetical order of their names.
     */
    public static final int accent = R.color.colorAccent;
    public static final int buttonPrimary = R.color.colorButtonPrimary;
    public static final int colorDivider = R.color.colorDivider;
    public static final int colorHint = R.color.colorHint;
    public static final int colorLabel = R.color.colorLabel;
    public static final int colorLabelAlt = R.color.colorLabelAlt;
    public static final int colorMuted = R.color.colorMuted;
    public static final int colorText = R.color.colorText;
    public static final int disabledColor = R.color.colorDisabledColor;
    public static final int errorColor = R.color.colorErrorColor;
    public static final int labelColor = R.color.colorLabelColor;
    public static final int neutralColor = R.color.colorNeutralColor;
    public static final int textColor = R.color.colorTextColor;

    /**
     * Private, because the class holds only constants and is never instantiated.
     */
    private ColorIds() {
    }
}
