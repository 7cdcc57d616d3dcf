/*
 * View and menu item ids from R for the PIN screen. Going by their pin_menu resource names,
 * cancel, cancel2 and info are menu item ids, while the others are view ids that are looked up in
 * the screen's layout.
 */
package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * View and menu item ids of the PIN screen.
 */
public final class ResIds {

    public static final int cancel = R.id.pin_menu_cancel;
    public static final int cancel2 = R.id.pin_menu_cancel_enroll;
    public static final int fingerPrintView = R.id.finger_print_view;
    public static final int firstPinKeypad = R.id.first_pin_keypad;
    public static final int hintContainer = R.id.hint_container;
    public static final int info = R.id.pin_menu_info;
    public static final int lockTitle = R.id.lock_title;
    public static final int secondPinKeypad = R.id.second_pin_keypad;
    /**
     * toolbar is the generic R.id.toolbar, so any layout that declares that id matches it, not
     * only the PIN screen.
     */
    public static final int toolbar = R.id.toolbar;

}
