package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * String resource ids of the fares' display texts.
 */
public final class CommonStrings {

    public static final int fare_unnamed = R.string.fare_unnamed;
    public static final int date_not_set = R.string.not_set;

    private CommonStrings() {
    }
}
