/*
 * Layout resource ids under the names the commonlib screens, dialogs and controls inflate. Each is
 * an int passed to LayoutInflater or setContentView, so a layout renamed in the resources has to
 * be renamed here as well. The view ids inside these layouts are found through separate holders
 * such as ResIds and ResourceIds.
 */
package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Layouts of the commonlib screens, dialogs and controls.
 */
public final class LayoutIds {

    /**
     * The fields are in alphabetical order of their names, including the snake_case ones, which
     * keep their resource names.
     */
    public static final int activityBase = R.layout.activity_base;
    public static final int activityCrash = R.layout.activity_crash;
    public static final int bottomSheetWeb = R.layout.bottom_sheet_web;
    public static final int buttonForm = R.layout.button_form;
    public static final int calendarDay = R.layout.calendar_day;
    public static final int calendarDialog = R.layout.calendar_dialog;
    public static final int calendarMonth = R.layout.calendar_month;
    public static final int calendarView = R.layout.calendar_view;
    /**
     * com_ctr_picker and countryPicker are two separate layout resources, and the id of one cannot
     * stand in for the other.
     */
    public static final int com_ctr_picker = R.layout.com_ctr_picker;
    public static final int countryPicker = R.layout.country_picker;
    public static final int decimalInputDialog = R.layout.decimal_input_dialog;
    public static final int detailScreen = R.layout.detail_screen;
    public static final int dialogHeaderSwitch = R.layout.dialog_header_switch;
    public static final int dialogPassword = R.layout.dialog_password;
    public static final int fragment_account_flow = R.layout.fragment_account_flow;
    public static final int iconButtonFragment = R.layout.icon_button_fragment;
    public static final int iconListFragment = R.layout.icon_list_fragment;
    public static final int iconSwitchFragment = R.layout.icon_switch_fragment;
    public static final int listItem = R.layout.list_item;
    /**
     * loadingLayout is a layout resource. ActivitySplash hides its loading view through a view id
     * from ResourceIds, not through this id.
     */
    public static final int loadingLayout = R.layout.loading_layout;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int passwordForm = R.layout.password_form;
    public static final int phoneCode = R.layout.phone_code;
    public static final int pinFragment = R.layout.pin_fragment;
    public static final int pinScreen = R.layout.pin_screen;
    public static final int sendLogDialog = R.layout.send_log_dialog;
    public static final int settingsScreen = R.layout.settings_screen;
    public static final int snackbarContent = R.layout.snackbar_content;
    public static final int spinnerDropdownItem = R.layout.spinner_dropdown_item;
    public static final int spinnerForm = R.layout.spinner_form;
    public static final int spinnerItem = R.layout.spinner_item;
    /**
     * spinnerItemCompact is a separate row layout from spinnerItem, and StyleableIds carries a
     * compact flag for CommonSpinner.
     */
    public static final int spinnerItemCompact = R.layout.spinner_item_compact;
    public static final int switchForm = R.layout.switch_form;
    public static final int switchSettings = R.layout.switch_settings;
    public static final int textField = R.layout.text_field;
    public static final int textInputDialog = R.layout.text_input_dialog;
    public static final int webViewDialog = R.layout.web_view_dialog;
    public static final int webViewForm = R.layout.web_view_form;

}
