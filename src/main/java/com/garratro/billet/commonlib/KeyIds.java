/*
 * Menu resource ids for the toolbar key. Each one names a menu XML to inflate, and the ids of the
 * items inside those menus are view ids, such as those held in ResIds.
 */
package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Menus of the toolbar key (ToolbarButtons) on the sign-in screens.
 */
public final class KeyIds {

    public static final int checkMenu = R.menu.pin_check_menu;
    public static final int enrollMenu = R.menu.pin_enroll_menu;
    /**
     * Despite their names, keyId and keypadKey are menu resources like the rest, not item ids.
     */
    public static final int keyId = R.menu.icon_switch_menu;
    public static final int keypadKey = R.menu.registration_code_menu;
    public static final int menuKey = R.menu.toolbar_menu;
    public static final int menu_info = R.menu.account_flow_menu;
    public static final int registrationMenu = R.menu.otp_registration_menu;

}
