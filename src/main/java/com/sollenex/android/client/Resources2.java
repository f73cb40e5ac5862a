/*
 * Re-exports a set of string resource ids from the generated R class under a nested Strings class,
 * so code can refer to them through Resources2.Strings instead of R.string. Each field holds the
 * same int id as the R.string field of the same name, so it can be passed anywhere Android expects
 * a string resource id. The class holds no state or behaviour beyond these constants.
 */
package com.sollenex.android.client;

/**
 * Final with only static members; it is a namespace for the nested constant holder.
 */
public final class Resources2 {

    /**
     * Every field here copies exactly one R.string id under an identical name, so adding or
     * removing a string resource requires the matching field here to change too or compilation
     * fails.
     */
    public static final class Strings {

        /**
         * The abc_ prefixed ids are the strings declared by the AppCompat support resources; they
         * are listed alongside the module's own strings because R.string includes merged library
         * resources.
         */
        public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;

        public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;

        public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;

        public static final int abc_action_mode_done = R.string.abc_action_mode_done;

        public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;

        public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;

        public static final int abc_capital_off = R.string.abc_capital_off;

        public static final int abc_capital_on = R.string.abc_capital_on;

        public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;

        public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;

        public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;

        public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;

        public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;

        public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;

        public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;

        public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;

        public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;

        public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;

        public static final int abc_search_hint = R.string.abc_search_hint;

        public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;

        public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;

        public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;

        public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;

        public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;

        public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;

        public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;

        public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;

        /**
         * The app-name, time and keystore entries below are this module's own string resources,
         * read through Context or Resources by their id.
         */
        public static final int app_name = R.string.app_name;

        public static final int dns_app_name = R.string.dns_app_name;

        public static final int foundation_app_name = R.string.foundation_app_name;

        public static final int search_menu_title = R.string.search_menu_title;

        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

        public static final int time_min_before = R.string.time_min_before;

        public static final int time_sec_before = R.string.time_sec_before;

        public static final int time_today = R.string.time_today;

        public static final int xqc_app_name = R.string.xqc_app_name;

        public static final int xqc_ssl_keystore_pass = R.string.xqc_ssl_keystore_pass;
    }
}
