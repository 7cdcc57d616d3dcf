/*
 * Maps the message dialog's title, text, footer and two buttons to their resource ids; cancel is
 * the accent button and OK the light one.
 */
package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * View ids of the message dialog that MessageBar opens.
 */
public final class ViewIds {

    public static final int dialogCancelButton = R.id.message_button_accent;
    public static final int dialogFooter = R.id.dialog_footer;
    public static final int dialogMessage = R.id.message_text;
    public static final int dialogOkButton = R.id.message_button_light;
    public static final int dialogTitle = R.id.message_title;

}
