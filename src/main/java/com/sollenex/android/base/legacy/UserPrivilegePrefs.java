/*
 * Deprecated per-user SharedPreferences for privilege switches, with one file for each signed-in
 * user. getPrefs picks the file from the current account id and, when given no context, falls back
 * to the static appContext that LegacyStorageInitializer fills. The boolean helpers read and write
 * through that file, and MigrationUtils later copies its entries out and clears it.
 */
package com.sollenex.android.base.legacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollenex.gear.account.AccountPreferences;

/**
 * @deprecated 基于用户的特权开关配置
 */
@Deprecated
public class UserPrivilegePrefs {

    public static Context appContext;
    public static String prefsNamePrefix = "user_privilege_config";
    public static String hadTipNotMainlandIp = "had_tip_not_mainland_ip";
    public static String showHkHighLevelAdKey = "key_show_hk_high_level_ad";
    public static String showUsHighLevelAdKey = "key_show_us_high_level_ad";
    public static String portfolioGroupVisibleKey = "key_portfolio_group_visible";

    public static SharedPreferences getPrefs(Context context) {
        long userId = AccountPreferences.getUserId();
        if(context == null) {
            context = appContext;
        }
        // The file name is the user id as decimal text; for example, id 42 opens the file "42".
        // Switching accounts therefore switches files.
        return context.getSharedPreferences(String.valueOf(userId), Context.MODE_PRIVATE);
    }

    public static void setPrivilegeBoolean(Context context, String key, boolean value) {
        // apply() makes the value visible in memory at once and writes it to disk in the
        // background.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getPrivilegeBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    /**
     * 是否展示港股高级广告
     */
    public static boolean shouldShowHkHighLevelAd() {
        // 使用新key存储
        return PreferenceHelper.getPaidMentionAvailability(true);
    }

    /**
     * 是否展示美股高级广告
     */
    public static boolean shouldShowUsHighLevelAd() {
        // 使用新key存储
        return PreferenceHelper.getBonusSwitch(false);
    }

    /**
     * 是否提示过非大陆ip
     */
    public static boolean hasTipNotMainlandIp() {
        //使用新key存储
        return PreferenceHelper.getShareH5ToWechatFriend(false);
    }
}
