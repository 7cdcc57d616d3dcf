/*
 * Defines the navigation destinations shared by the side drawer and the bottom tab bar. Each
 * constant carries an icon resource, a title string resource, a fragment parameter and an action
 * flag. Both panels turn comma-separated names from settings into constants with valueOf, so
 * constant names act as stored identifiers and unknown names are dropped. isApplicable is the
 * per-item gate both panels call before creating a view or tab. The action flag tells the drawer
 * whether choosing the item makes it the highlighted current item.
 */
package com.garratro.billet.clientv2.control.navigation;

import android.content.Context;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import app.core.SecurePrefs;

import enr.transit.maf.R;

/**
 * Constant names must stay as they are: settings strings are resolved with valueOf, which is exact
 * and case-sensitive, so a renamed constant drops out of any menu still configured with the old
 * name.
 */
@Keep
@SuppressWarnings("unused")
// For fields not used in logic(only assigned values), for ex. WALLET
public enum ItemType {
    // top collection
    E_WALLET_EVENTS(R.drawable.ic_banknote_thin_24, R.string.txt_drawer_ewallet_events, null, false),
    CARDS_DSK(R.drawable.ic_credit_card_thin_black_24, R.string.drawer_menu_mytags_title,  null, false),
    WITHDRAW_YEMEN(R.drawable.ic_coin_black_24, R.string.drawer_menu_withdrawals,  null, false),
    DRIVER_YEMEN(R.drawable.ic_transport_bus_black, R.string.drawer_menu_driver_yemen, null, false),
    DRIVER_YEMEN_STATS(R.drawable.ic_chart_black_24, R.string.drawer_menu_driver_yemen_stats, null, false),
    MAPS_EX(R.drawable.ic_map_thin_black_24, R.string.action_drawer_maps, null, false),
    SHARE_OPINION(R.drawable.ic_mail_black_24, R.string.action_drawer_feedback, null, false),
    NEWS_LIST(R.mipmap.ic_bell_active_black_48px, R.string.action_drawer_news, null, false),
    LIPA_EVENTS(R.drawable.ic_archive_black_24, R.string.action_drawer_events, null, false),
    LIPA_MAIN(R.drawable.ic_tags_black_24, R.string.drawer_lipa_main, null, false),
    LIPA_WALLET(R.drawable.ic_wallet_black_24dp, R.string.drawer_wallet, null, false),
    ROUTES_MAP_TRACK(R.drawable.ic_map_thin_black_24, R.string.action_drawer_transport_track, null, false),
    TRIP_PLAN(R.drawable.ic_map_thin_black_24, R.string.drawer_trip_plan, null, false),
    /**
     * SHOW_NFC is the one constant here that overrides isApplicable, so it is the only item whose
     * presence depends on runtime state.
     */
    SHOW_NFC(R.drawable.logo_nfc_black_200dp, R.string.drawer_show_nfc, null, false) {
        @Override
        public boolean isApplicable(Context context) {
            // The item appears only when the secure int preference "s7" equals 2 and AppSettings
            // allows NFC payment for transport or for virtual use. When this returns false, the
            // drawer's createItemView returns null and the bottom bar skips the tab.
            return SecurePrefs.getIntPref("s7") == 2
                    &&
                    (AppSettings.getInstance().isNfcPayTransportAllowed()
                    || AppSettings.getInstance().isNfcPayTransportAllowed()
                    || AppSettings.getInstance().isNfcPayVirtualAllowed());
        }
    },
    SCHEDULE(R.drawable.ic_schedule_thin_black_24, R.string.drawer_schedule, null, false),
    ABOUT(R.drawable.ic_about_thin_black_24, R.string.drawer_about, null, false),
    @Deprecated
    VIEW_ASSETS_IMAGE(R.drawable.ic_map_chart_black_24, R.string.drawer_show_assets_image, null, false),
    USER_PROFILE(R.drawable.ic_user_circle_thin_black_24, R.string.d_user_profile_title, null, false),

    // middle collection
    SETTINGS_SHORT(R.drawable.ic_settings_black_24, R.string.action_drawer_settings, null, false),
    /**
     * CARDS_LIST uses the same icon and title as CARDS_DSK and CARDS_ALL, so these look identical
     * on screen and differ only in the constant passed to the listener.
     */
    CARDS_LIST(R.drawable.ic_credit_card_thin_black_24, R.string.drawer_menu_mytags_title,  null, false),
    WALLET(R.drawable.ic_wallet_black_24dp, R.string.drawer_wallet, null, false),
    SHOW_QR(R.drawable.ic_qr_code_black_24, R.string.drawer_show_qr, null, false),
    SHOP(R.drawable.ic_shopping_cart_thin_black_24, R.string.drawer_shop, null, false),
    EVENT_TICKETS(R.drawable.ic_tasks_black_24, R.string.drawer_event_tickets, null, false),
    UPCOMING_EVENTS(R.drawable.ic_tasks_black_24, R.string.drawer_upc_events, null, false),
    DEBUG(R.drawable.ic_windows_thin_24, R.string.drawer_menu_debug, null, false),

    // global collection
    DIVIDER(0, 0, null, true),
    TILES(R.drawable.ic_windows_thin_24, R.string.drawer_menu_tiles, null, false),
    CARDS_ALL(R.drawable.ic_credit_card_thin_black_24, R.string.drawer_menu_mytags_title,  null, false),
    ACCOUNTS(R.drawable.ic_coin_black_24, R.string.drawer_menu_accounts_title,  null, false),
    ROUTES_MAP(R.drawable.ic_map_thin_black_24, R.string.action_drawer_maps, null, false),
    STORE_FARE(R.drawable.ic_shopping_cart_thin_black_24, R.string.action_drawer_store, null, false),
    EVENTS(R.drawable.ic_archive_black_24, R.string.action_drawer_events, null, false),
    TICKET_SEARCH(R.drawable.ic_tags_black_24, R.string.drawer_menu_store, null, false),
    TICKET_SEARCH_BUS(R.drawable.ic_tags_black_24, R.string.drawer_menu_store, null, false),
    TICKETS_ACTIVE(R.mipmap.ic_time_thin_96px, R.string.drawer_menu_active_tickets, null, false),
    SAVED_SEARCHES(R.drawable.ic_heart_thin_black_24, R.string.drawer_menu_favorites, null, false),
    TICKETS_HISTORY(R.drawable.ic_archive_black_24, R.string.drawer_menu_history, null, false),
    PASSENGER_PROFILES(R.drawable.ic_user_circle_thin_black_24, R.string.drawer_menu_profile,  null, false),
    REPORTS(R.drawable.ic_tasks_black_24, R.string.action_drawer_reports, null, false),
    DASHBOARD(R.drawable.ic_chart_black_24, R.string.action_drawer_draterel, null, false),
    DIRECTORIES(R.drawable.ic_shopping_cart_thin_black_24, R.string.action_drawer_directory, null, false),
    /**
     * FEEDBACK and LOGOUT, like DIVIDER, pass action = true. The drawer still notifies the
     * listener when they are chosen, but it neither highlights them nor pushes them onto its
     * selection history, so the previous highlight stays.
     */
    FEEDBACK(R.drawable.ic_mail_black_24, R.string.action_drawer_appeal, null, true),
    LOGOUT(R.drawable.ic_exit_black_24, R.string.action_drawer_logout, null, true),
    SETTINGS(R.drawable.ic_settings_black_24, R.string.action_drawer_settings, null, false);

    public final int iconResId;
    public final int titleRes;
    public final String fragmentParameter;
    /**
     * Package-private and read by NavigationPanel.onItemSelected to decide whether a choice
     * changes the highlight and history.
     */
    final boolean action; // such collection require to perform action but not to select menu item

    /**
     * The constructor only stores its arguments. DIVIDER is the one constant that passes 0 for
     * both the icon and the title.
     */
    ItemType(int iconResId, int titleRes, String fragmentParameter, boolean action) {
        this.iconResId = iconResId;
        this.titleRes = titleRes;
        this.fragmentParameter = fragmentParameter;
        this.action = action;
    }

    /**
     * Is item should appear in menu list.
     * It is possible to check <b>SecurePrefs</b> to manage applicable state of item.
     */
    @SuppressWarnings("SameReturnValue")
    public boolean isApplicable(Context context) {
        // Default for every constant without an override, so those items are always shown.
        return true;
    }
}
