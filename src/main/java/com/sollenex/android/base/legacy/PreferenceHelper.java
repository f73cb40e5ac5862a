/*
 * Gives the app static read and write access to a per-user key-value settings store. Every call
 * goes through getStorage, which builds a new ModuleStorage subclass from the AppEngine context;
 * that subclass supplies a fixed module name, the current account's user id as a suffix, and
 * reports MMKV as enabled. The typed put and get methods pass straight through to Storage. Doubles
 * are stored as raw long bits and byte arrays as Base64 text. The named accessors below each wrap
 * one literal key, so a setter and its getter agree only because they repeat the same string.
 */
package com.sollenex.android.base.legacy;

import android.content.Context;
import android.util.Base64;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.foundation.storage.ModuleStorage;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.account.AccountPreferences;

/**
 * All members are static and the class keeps no storage object of its own, so each read and write
 * builds its storage afresh through getStorage.
 */
public class PreferenceHelper {

    /**
     * These key names are public and non-final, so any caller that reassigns one changes which
     * entry every later caller that uses the field reads or writes.
     */
    public static String USER_PRIVILEGE_CONFIG = "user_privilege_config";
    public static String HAD_TIP_NOT_MAINLAND_IP = "had_tip_not_mainland_ip";
    public static String KEY_PORTFOLIO_GROUP_VISIBLE = "key_portfolio_group_visible";


    /**
     * Holds the three settings ModuleStorage asks for; its constructor only hands the context to
     * the superclass and keeps no other state.
     */
    private static class SnowballPrefs extends ModuleStorage {

        SnowballPrefs(Context context) {
            super(context);
        }

        @Override
        protected String getModuleSuffix() {
            // The suffix is the user id from AccountPreferences turned into text, so an id of 1024
            // yields the suffix "1024".
            return String.valueOf(AccountPreferences.getUserId());
        }

        @Override
        public boolean isMmkvEnabled() {
            return true;
        }

        @Override
        protected String getModuleName() {
            // This fixed name is combined with the user-id suffix above; changing either string
            // means the entries written under the old values are no longer found.
            return "module_snowball";
        }
    }

    /**
     * A new SnowballPrefs is created on every call and nothing is cached, so AppEngine must
     * already hold a context before any accessor in this class runs.
     */
    public static Storage getStorage() {
        Context context = AppEngine.getInstance().getContext();
        return new SnowballPrefs(context);
    }

    public static void putInt(String key, int value) {
        getStorage().putInt(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return getStorage().getInt(key, defaultValue);
    }
    public static void putLong(String key, long value) {
        getStorage().putLong(key, value);
    }


    public static long getLong(String key, long defaultValue) {
        return getStorage().getLong(key, defaultValue);
    }

    /**
     * The double is written as its IEEE 754 bit pattern through putLong, so 1.0 is stored as the
     * long 0x3FF0000000000000; reading the key with getLong returns those bits, not 1.
     */
    public static void putDouble(String key, double value) {
        putLong(key, Double.doubleToLongBits(value));
    }

    /**
     * The default is turned into bits before the lookup and back afterwards, so a missing key
     * gives back defaultValue unchanged, while a stored entry is decoded from its bit pattern.
     */
    public static double getDouble(String key, double defaultValue) {
        return Double.longBitsToDouble(getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static void putString(String key, String value) {
        getStorage().putString(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return getStorage().getString(key, defaultValue);
    }

    /**
     * Picks a typed writer from the runtime class, testing String, Integer, Long, Float and
     * Boolean in that order; a value of any other type, or null, matches no branch and nothing is
     * written.
     */
    public static void putValue(String key, Object value) {
        if (value instanceof String) {
            putString(key, (String) value);
        } else if (value instanceof Integer) {
            // Going through String.valueOf and then parsing keeps the value, e.g. Integer 42
            // becomes "42" and then 42 again; the Long, Float and Boolean branches round-trip the
            // same way.
            putInt(key, Integer.parseInt(String.valueOf(value)));
        } else if (value instanceof Long) {
            putLong(key, Long.parseLong(String.valueOf(value)));
        } else if (value instanceof Float) {
            putFloat(key, Float.parseFloat(String.valueOf(value)));
        } else if (value instanceof Boolean) {
            putBoolean(key, Boolean.parseBoolean(String.valueOf(value)));
        }
    }

    public static void putBoolean(String key, boolean value) {
        getStorage().putBoolean(key, value);
    }

    /** The upload-watermark setting under key: "1" on (the settings screen's switch), else off. */
    public static boolean isWaterMarkEnabled(String key) {
        // A missing key reads as "0" and so as off; only the exact string "1" turns it on, so
        // "true" or "01" also count as off.
        return "1".equals(getString(key, "0"));
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getStorage().getBoolean(key, defaultValue);
    }

    /**
     * This private writer is reached only through putValue's Float branch.
     */
    private static void putFloat(String key, float value) {
        getStorage().putFloat(key, value);
    }

    /**
     * From here on, each setter and getter pair wraps one literal key; what the value means is up
     * to the callers, and renaming a key string leaves the data stored under the old name unread.
     */
    public static void setLastComment(String value) {
        putString("key_last_comment", value);
    }

    public static String getLastComment(String defValue) {
        return getString("key_last_comment", defValue);
    }

    public static void setLastLike(String value) {
        putString("key_last_like", value);
    }

    public static String getLastLike(String defValue) {
        return getString("key_last_like", defValue);
    }

    public static void setLastMention(String value) {
        putString("key_last_mention", value);
    }

    public static String getLastMention(String defValue) {
        return getString("key_last_mention", defValue);
    }

    public static void setNewFollower(String value) {
        putString("key_new_follower", value);
    }

    public static String getNewFollower(String defValue) {
        return getString("key_new_follower", defValue);
    }

    public static void setNewPaidMention(String value) {
        putString("key_new_paid_mention", value);
    }

    public static String getNewPaidMention(String defValue) {
        return getString("key_new_paid_mention", defValue);
    }

    public static void setLastTradeNotification(String value) {
        putString("key_last_trade_notification", value);
    }

    public static String getLastTradeNotification(String defValue) {
        return getString("key_last_trade_notification", defValue);
    }

    public static void setFriendshipGroups(String value) {
        putString("key_friendship_groups", value);
    }

    public static String getFriendshipGroups(String defValue) {
        return getString("key_friendship_groups", defValue);
    }

    public static void setRemind(String value) {
        putString("key_remind", value);
    }

    public static String getRemind(String defValue) {
        return getString("key_remind", defValue);
    }

    public static void setCubeRankFilter(String value) {
        putString("cube_rank_filter", value);
    }

    public static String getCubeRankFilter(String defValue) {
        return getString("cube_rank_filter", defValue);
    }

    /**
     * Stored through putLong, unlike the filter text in setCubeRankFilter, which sits under its
     * own string key.
     */
    public static void setCubeRankFilterUpdated(long value) {
        putLong("cube_rank_filter_updated", value);
    }

    public static long getCubeRankFilterUpdated(long defValue) {
        return getLong("cube_rank_filter_updated", defValue);
    }

    /**
     * The anonymous variant uses its own key, so its value and the signed-in value in
     * profile_menu_config_updated are kept apart.
     */
    public static void setProfileMenuConfigUpdatedAnonymous(long value) {
        putLong("profile_menu_config_updated_anonymous", value);
    }

    public static long getProfileMenuConfigUpdatedAnonymous(long defValue) {
        return getLong("profile_menu_config_updated_anonymous", defValue);
    }

    public static void setProfileMenuConfigUpdated(long value) {
        putLong("profile_menu_config_updated", value);
    }

    /**
     * Writes the same key as setProfileMenuConfigUpdated, storing the argument as given, so the
     * two calls have the same effect.
     */
    public static void touchProfileMenuConfigUpdated(long defValue) {
        putLong("profile_menu_config_updated", defValue);
    }

    public static long getProfileMenuConfigUpdated(long defValue) {
        return getLong("profile_menu_config_updated", defValue);
    }

    /**
     * Reads the same key as getProfileMenuConfigUpdated, so for the same default both return the
     * same value.
     */
    public static long getProfileMenuConfigUpdatedAlt(long defValue) {
        return getLong("profile_menu_config_updated", defValue);
    }

    public static void setCubeRankConfig(String value) {
        putString("cube_rank_config", value);
    }

    public static String getCubeRankConfig(String defValue) {
        return getString("cube_rank_config", defValue);
    }

    public static void setCubeRankConfigUpdate(long value) {
        putLong("cube_rank_config_update", value);
    }

    public static long getCubeRankConfigUpdate(long defValue) {
        return getLong("cube_rank_config_update", defValue);
    }

    public static void setTradeKey(String value) {
        putString("trade_key", value);
    }

    public static String getTradeKey(String defValue) {
        return getString("trade_key", defValue);
    }

    /**
     * Base64.DEFAULT wraps lines and ends with a newline, so the bytes {1, 2, 3} are stored as
     * "AQID\n"; a null array passes null on to putString.
     */
    public static void putBytes(String key, byte[] value) {
        String byteString = (value != null ? Base64.encodeToString(value, Base64.DEFAULT) : null);
        putString(key, byteString);
    }

    /**
     * Decoding with Base64.DEFAULT accepts the line breaks putBytes adds, so the two round-trip; a
     * stored string that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static byte[] getBytes(String key) {
        return Base64.decode(getString(key, ""), Base64.DEFAULT);
    }

    public static void setUserCubeLevel(String value) {
        putString("user_cube_level", value);
    }

    public static String getUserCubeLevel(String defValue) {
        return getString("user_cube_level", defValue);
    }

    public static void setTradePageTypeV3(String value) {
        putString("trade_page_type_v3", value);
    }

    public static String getTradePageTypeV3(String defValue) {
        return getString("trade_page_type_v3", defValue);
    }


    public static void setStockTabSelectedTitle(String value) {
        putString("stock_tab_selected_title", value);
    }

    public static String getStockStatusSelectedType(String defValue) {
        return getString("stock_status_selected_type", defValue);
    }

    public static void setPayAskFirstIn(boolean value) {
        putBoolean("pay_ask_first_in", value);
    }

    public static boolean getPayAskFirstIn(boolean defValue) {
        return getBoolean("pay_ask_first_in", defValue);
    }

    public static void setFirstAnswerPaidQuestion(boolean value) {
        putBoolean("first_answer_paid_question", value);
    }

    public static boolean getFirstAnswerPaidQuestion(boolean defValue) {
        return getBoolean("first_answer_paid_question", defValue);
    }

    public static void setFirstPayAtAuthor(boolean value) {
        putBoolean("first_pay_at_author", value);
    }

    public static boolean getFirstPayAtAuthor(boolean defValue) {
        return getBoolean("first_pay_at_author", defValue);
    }

    public static void setFirstShowDragImageTip(boolean value) {
        putBoolean("first_show_drag_image_tip", value);
    }

    public static boolean getFirstShowDragImageTip(boolean defValue) {
        return getBoolean("first_show_drag_image_tip", defValue);
    }

    public static void setShowDraftBoxTip(boolean value) {
        putBoolean("show_draft_box_tip", value);
    }

    public static void setPaidMentionAvailability(boolean value) {
        putBoolean("paid_mention_availability", value);
    }

    public static boolean getPaidMentionAvailability(boolean defValue) {
        return getBoolean("paid_mention_availability", defValue);
    }

    public static void setEnableHomeFriend(boolean value) {
        putBoolean("enable_home_friend", value);
    }

    public static void setBonusSwitch(boolean value) {
        putBoolean("bonus_switch", value);
    }

    public static boolean getBonusSwitch(boolean defValue) {
        return getBoolean("bonus_switch", defValue);
    }

    public static void setBonusShareSwitch(boolean value) {
        putBoolean("bonus_share_switch", value);
    }

    public static boolean getBonusShareSwitch(boolean defValue) {
        return getBoolean("bonus_share_switch", defValue);
    }

    public static void setTradingOpportunitySwitch(boolean value) {
        putBoolean("trading_opportunity_switch", value);
    }

    public static void setOriginalColumn(boolean value) {
        putBoolean("original_column", value);
    }

    public static void setPublicTimelineBanner(boolean value) {
        putBoolean("public_timeline_banner", value);
    }

    public static boolean getPublicTimelineBanner(boolean defValue) {
        return getBoolean("public_timeline_banner", defValue);
    }

    public static void setShareH5ToWechatTimeline(boolean value) {
        putBoolean("share_h5_to_wechat_timeline", value);
    }

    public static boolean getShareH5ToWechatTimeline(boolean defValue) {
        return getBoolean("share_h5_to_wechat_timeline", defValue);
    }

    public static void setShareH5ToWechatFriend(boolean value) {
        putBoolean("share_h5_to_wechat_friend", value);
    }

    public static boolean getShareH5ToWechatFriend(boolean defValue) {
        return getBoolean("share_h5_to_wechat_friend", defValue);
    }

    public static void setStatusAdSwitch(boolean value) {
        putBoolean("status_ad_switch", value);
    }

    public static void setShowShareButton(boolean value) {
        putBoolean("show_share_button", value);
    }

    /** Set to let the public timeline skip its refresh on its next resume (read once there). */
    public static void setSkipTimelineRefresh(boolean value) {
        putBoolean("ptl_skip_refresh", value);
    }

    /**
     * Reading does not clear the flag, so to skip only once the reader has to call
     * setSkipTimelineRefresh(false) after acting on a true value.
     */
    public static boolean shouldSkipTimelineRefresh(boolean defValue) {
        return getBoolean("ptl_skip_refresh", defValue);
    }

    public static void setPtlRefreshNewStrategy(boolean value) {
        putBoolean("ptl_refresh_new_strategy", value);
    }

    public static boolean getPtlRefreshNewStrategy(boolean defValue) {
        return getBoolean("ptl_refresh_new_strategy", defValue);
    }

    public static void setQuickReplyComment(boolean value) {
        putBoolean("quick_reply_comment", value);
    }

    public static void setHotSearchStockColorful(boolean value) {
        putBoolean("hot_search_stock_colorful", value);
    }

    //是否是第一次上传调仓图
    public static void setFirstUploadPortfolioImage(boolean value) {
        putBoolean("first_upload_portfolio_image", value);
    }

    /**
     * The parameter is only the default returned when no entry exists, despite its name.
     */
    public static boolean getFirstUploadPortfolioImage(boolean value) {
        return getBoolean("first_upload_portfolio_image", value);
    }

    /**
     * The key literal contains a dot; getPublicTimelineCategories reads the same literal, so both
     * must stay identical.
     */
    public static void setPublicTimelineConfigV95(String value) {
        putString("public_timeline_config_v9.5", value);
    }

    /** The public timeline's tabs (a JSON list of categories) that setPublicTimelineConfigV95 stores. */
    public static String getPublicTimelineCategories(String defValue) {
        return getString("public_timeline_config_v9.5", defValue);
    }

    /** The public timeline's header buttons (a JSON list of EnterButton). */
    public static String getEnterButtons(String defValue) {
        return getString("enter_buttons", defValue);
    }

    public static boolean isAddFriendHidden(boolean defValue) {
        return getBoolean("add_friend_hidden", defValue);
    }

    /** Whether the public timeline shows its "add stocks" bar. */
    public static void setShowQuickAdd(boolean value) {
        putBoolean("show_quick_add", value);
    }

    public static boolean getShowQuickAdd(boolean defValue) {
        return getBoolean("show_quick_add", defValue);
    }

    public static void setKeyBindingPhoneReminderCanceled(boolean value) {
        putBoolean("key_binding_phone_reminder_canceled", value);
    }

    public static boolean getKeyBindingPhoneReminderCanceled(boolean defValue) {
        return getBoolean("key_binding_phone_reminder_canceled", defValue);
    }

    public static void setHomeTimelineConfig(String value) {
        putString("home_timeline_config", value);
    }

    public static void setPublicTimelineConfigTypeface(String value) {
        putString("public_timeline_config_typeface", value);
    }

    /**
     * Real and simulated assets keep separate hide flags, so hiding one leaves the other as it
     * was.
     */
    public static void setAssetsInfoHide(boolean value) {
        putBoolean("assets_info_hide", value);
    }

    public static boolean getAssetsInfoHide(boolean defValue) {
        return getBoolean("assets_info_hide", defValue);
    }

    public static void setSimulateAssetsInfoHide(boolean value) {
        putBoolean("simulate_assets_info_hide", value);
    }

    public static boolean getSimulateAssetsInfoHide(boolean defValue) {
        return getBoolean("simulate_assets_info_hide", defValue);
    }

    public static void setStatusReadPosition(String value) {
        putString("status_read_position", value);
    }

    public static String getStatusReadPosition(String defValue) {
        return getString("status_read_position", defValue);
    }

    public static void setCommentCache(String value) {
        putString("COMMENT_CACHE", value);
    }

    public static String getCommentCache(String defValue) {
        return getString("COMMENT_CACHE", defValue);
    }

    public static void setNewsReadPosition(String value) {
        putString("news_read_position", value);
    }

    public static String getNewsReadPosition(String defValue) {
        return getString("news_read_position", defValue);
    }

    /**
     * 存储被举报可疑用户的id
     */
    public static void setReportSpamUserIds(String value) {
        putString("report_spam_user_ids", value);
    }

    /**
     * Returned exactly as stored; the format of the id list is set by whoever calls
     * setReportSpamUserIds.
     */
    public static String getReportSpamUserIds(String defValue) {
        return getString("report_spam_user_ids", defValue);
    }

    public static void setHkTradeableAccountTypeSelected(String value) {
        putString("hk_tradeable_account_type_selected", value);
    }

    public static String getHkTradeableAccountTypeSelected(String defValue) {
        return getString("hk_tradeable_account_type_selected", defValue);
    }

    public static void setTimeLineRemindSwitch(boolean value){
        putBoolean("TIME_LINE_REMIND_SWITCH", value);
    }

    public static void  setWebviewChangeModeTip(boolean value) {
        putBoolean("webview_change_mode_tip", value);
    }

    public static boolean getWebviewChangeModeTip(boolean defValue) {
        return getBoolean("webview_change_mode_tip", defValue);
    }

    public static void setImClearAllTip(boolean value) {
        putBoolean("im_clear_all_tip", value);
    }

    public static boolean getImClearAllTip(boolean defValue) {
        return getBoolean("im_clear_all_tip", defValue);
    }

    /**
     * Shares the key is_theme_changed with setThemeSwitched, so that setter controls what this
     * returns.
     */
    public static boolean isThemeChanged(boolean defValue) {
        return getBoolean("is_theme_changed", defValue);
    }

    public static void setThemeSwitched(boolean value) {
        putBoolean("is_theme_changed", value);
    }

    //是否展示tip
    public static void setShowTip(boolean value) {
        putBoolean("show_tip", value);
    }

    //是否展示ballot
    public static void setShowBallot(boolean value) {
        putBoolean("show_ballot", value);
    }

    /**
     * As in getFirstUploadPortfolioImage, the argument is only the default used when show_ballot
     * has never been written.
     */
    public static boolean getShowBallot(boolean value) {
        return getBoolean("show_ballot", value);
    }

    public static void setFeatureSwitchTradeAutoUnlock(boolean value) {
        putBoolean("FEATURE_SWITCH_TRADE_AUTO_UNLOCK", value);
    }

    public static boolean getFeatureSwitchTradeAutoUnlock(boolean defValue) {
        return getBoolean("FEATURE_SWITCH_TRADE_AUTO_UNLOCK", defValue);
    }

    public static void setUserPrivacyAgreement1131(boolean value) {
        putBoolean("user_privacy_agreement_11.31", value);
    }

    public static boolean getUserPrivacyAgreement1131(boolean defValue) {
        return getBoolean("user_privacy_agreement_11.31", defValue);
    }

    /**
     * Removes the entry instead of writing false, so afterwards getUserPrivacyAgreement1131
     * returns whatever default its caller passes.
     */
    public static void clearUserPrivacyAgreement1131() {
        getStorage().remove("user_privacy_agreement_11.31");
    }


    public static void setTradeNewStockNotifyTradeHome(boolean value) {
        putBoolean("trade_new_stock_notify_trade_home", value);
    }

    public static boolean getTradeNewStockNotifyTradeHome(boolean defValue) {
        return getBoolean("trade_new_stock_notify_trade_home", defValue);
    }

    /** The brokers whose accounts the broker-list refresh loads, a JSON string array. */
    public static String getBrokerList(Context context, String defValue) {
        return getString("trade_broker_list", defValue);
    }

    public static void setUserInfoCollectTime(long value) {
        putLong("user_info_collect_time", value);
    }

    public static long getUserInfoCollectTime(long defValue) {
        return getLong("user_info_collect_time", defValue);
    }

    /**
     * Only builds a key name and reads or writes nothing; for a broker "abc" it gives
     * "trade_write_token_expires_abc", and a null broker gives a key ending in "_null" because %s
     * formats null as "null".
     */
    public static String buildTradeWriteTokenExpiresKey(String broker) {
        return String.format("%s_%s", "trade_write_token_expires", broker);
    }

    public static void setNativeNews(boolean value) {
        putBoolean("native_news", value);
    }

    public static boolean getNativeNews(boolean defValue) {
        return getBoolean("native_news", defValue);
    }

    /**
     * A missing key reads as "0" and so counts as off; any other stored text, such as "1" or "2",
     * counts as on, which differs from isWaterMarkEnabled, where only "1" is on.
     */
    public static boolean isFlagOff(String configName) {
        return getString(configName, "0").equals("0");
    }
}
