/*
 * Gathers Android resource ids from the R class into named int constants, grouped by resource type
 * under ArrayIds and StringIds. Each field copies the R.array or R.string entry of the same name,
 * so callers can use these names in place of R directly. Nothing here loads, reads or resolves the
 * resources themselves; only the integer ids are held.
 */
package com.sollenex.gear.util;

final public class ResourceIds {
    /**
     * Array resource ids. The two label arrays are kept side by side, and nothing in this class
     * picks one over the other.
     */
    public static final class ArrayIds {
        /**
         * Each value equals the R.array id of the same name in the build that compiles this class.
         */
        public static final int utils_month_chinese_labels = R.array.utils_month_chinese_labels;
        public static final int utils_month_english_labels = R.array.utils_month_english_labels;
    }

    /**
     * String resource ids, mirrored one-for-one from R.string. Every field names an existing
     * R.string entry, so removing or renaming a string resource stops this class from compiling
     * until the matching field is changed too.
     */
    public static final class StringIds {
        /**
         * The abc_ entries run down to the toolbar id, in alphabetical order. Each keeps the exact
         * R name, so searching for a resource name finds both its definition and this constant.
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
         * The remaining ids keep the same alphabetical ordering as the abc_ group above.
         */
        public static final int app_name = R.string.app_name;
        public static final int search_menu_title = R.string.search_menu_title;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        /**
         * The five utils_time ids are independent strings. This class holds only their ids, so any
         * wording or format arguments live in the string resources.
         */
        public static final int utils_time_hour_before = R.string.utils_time_hour_before;
        public static final int utils_time_min_before = R.string.utils_time_min_before;
        public static final int utils_time_sec_before = R.string.utils_time_sec_before;
        public static final int utils_time_today = R.string.utils_time_today;
        public static final int utils_time_yesterday = R.string.utils_time_yesterday;
    }
}
