/*
 * Drawable resource ids from R, under the names the commonlib controls use. Each is an int id, not
 * a drawable, and is loaded only when a view asks the resources for it.
 */
package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Drawable resources of the commonlib controls.
 */
public final class DrawableIds {

    public static final int IconDefault = R.drawable.ic_button_default;
    public static final int arrowDown = R.drawable.ic_arrow_down;
    public static final int closeIcon = R.drawable.ic_close_message;
    public static final int helpIcon = R.drawable.ic_help_header;
    public static final int iconAlert = R.drawable.ic_alert;
    public static final int iconEyeOff = R.drawable.ic_eye_off;
    public static final int iconEyeOn = R.drawable.ic_eye_on;
    /**
     * Comes from a bg_ resource, so it is meant as a view background rather than an icon.
     */
    public static final int selectedDayBackground = R.drawable.bg_selected_day;

}
