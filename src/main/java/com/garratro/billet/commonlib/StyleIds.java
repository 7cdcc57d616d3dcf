package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Fixed style ids. thirdStyleId is the theme WebViewDialogFragment passes to setStyle.
 */
public final class StyleIds {

    public static final int firstStyleId = 2131886429;
    public static final int secondStyleId = 2131886437;
    public static final int thirdStyleId = 2131886438;

    // Named references to resources, as the callers use them
    public static final int calendarDialogStyle = R.style.CalendarDialog;
    public static final int dialogTheme = R.style.MessageDialogTheme;
}
