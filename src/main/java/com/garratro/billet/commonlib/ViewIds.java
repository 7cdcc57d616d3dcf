package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * View ids of the message dialog that MessageBar opens.
 */
public final class ViewIds {

    public static final int dialogCancelButton = R.id.dialog_cancel_button;
    public static final int dialogFooter = R.id.dialog_footer;
    public static final int dialogMessage = R.id.dialog_message;
    public static final int dialogOkButton = R.id.dialog_ok_button;
    public static final int dialogTitle = R.id.dialog_title;

}
