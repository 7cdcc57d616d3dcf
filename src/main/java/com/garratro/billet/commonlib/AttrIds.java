package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Theme attributes that the commonlib controls resolve for their colours.
 */
public final class AttrIds {

    public static final int buttonTextColor = R.attr.buttonTextColor;
    public static final int textColorAttr = R.attr.primaryDarkTextColor;

}
