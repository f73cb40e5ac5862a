/*
 * Keeps the app's general settings in one lazily built BaseStorage singleton named
 * snowball_default, reached through static typed getters and setters keyed by constants. Every
 * accessor ends in getStorage, which builds the singleton from the first caller's application
 * context and reuses it afterwards, so a later Context argument does not change which store is
 * used. Context-free accessors go through getEditor, which supplies AppEngine's context. The class
 * also holds the flags that MigrationUtils checks so its one-time copies run once.
 */
package com.sollenex.android.base.legacy;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.format.AppEnv;
import com.sollenex.android.community.model.AccountInfo;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.Storage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 默认的偏好存储空间
 */
public class SnowballPrefs extends BaseStorage {

    /**
     * Null until the first getStorage call. It is assigned only there and never replaced
     * afterwards.
     */
    private static SnowballPrefs instance;
    private static final String unusedKey = null;

    /**
     * This key string is public and non-final, so reassigning it changes the key that every reader
     * of the field uses.
     */
    public static String tipFingerOpenGuideKey = "had_tip_finger_open_guide";

    /**
     * Instances are created through getStorage, which passes an application context straight on to
     * BaseStorage.
     */
    protected SnowballPrefs(Context context) {
        super(context);
    }

    /**
     * Builds the singleton on the application context rather than on whatever context the caller
     * passes, for example an Activity. Once the singleton exists the argument is ignored, so an
     * Activity passed after startup still gets the instance built earlier.
     */
    private static Storage getStorage(Context context) {
        if (instance == null)
            instance = new SnowballPrefs(context.getApplicationContext());
        return instance;
    }
    /**
     * Context-free entry point that uses AppEngine's context. That context only matters if this
     * call is the one that creates the singleton.
     */
    public static Storage getEditor() {
        return getStorage(AppEngine.getInstance().getContext());
    }

    /**
     * Same as getEditor.
     */
    public static Storage getInstance() {
        return getEditor();
    }

    /**
     * The typed wrappers below forward directly to the singleton's put and get methods, passing
     * the caller's default on reads.
     */
    public static void setInt(Context context, String key, int value) {
        getStorage(context).putInt(key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getStorage(context).getInt(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        getStorage(context).putLong(key, value);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getStorage(context).getLong(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        getStorage(context).putString(key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getStorage(context).getString(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getStorage(context).putBoolean(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getStorage(context).getBoolean(key, defaultValue);
    }

    public static void setFloat(Context context, String key, float value) {
        getStorage(context).putFloat(key, value);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return getStorage(context).getFloat(key, defaultValue);
    }

    /**
     * Chooses the setter from the runtime type: String, Integer, Long, Float or Boolean. Any other
     * type, such as a Set<String>, and null match no branch, and nothing is stored for them. The
     * numeric branches go through String.valueOf and then parse back, which gives the same value;
     * for example Integer 42 becomes "42" and then 42.
     */
    public static void setValue(String key, Object value) {
        // Always uses AppEngine's context, so callers such as MigrationUtils need no context of
        // their own.
        Context context = AppEngine.getInstance().getContext();
        if (value instanceof String) {
            setString(context, key, (String) value);
        } else if (value instanceof Integer) {
            setInt(context, key, Integer.parseInt(String.valueOf(value)));
        } else if (value instanceof Long) {
            setLong(context, key, Long.parseLong(String.valueOf(value)));
        } else if (value instanceof Float) {
            setFloat(context, key, Float.parseFloat(String.valueOf(value)));
        } else if (value instanceof Boolean) {
            setBoolean(context, key, Boolean.parseBoolean(String.valueOf(value)));
        }
    }

    /**
     * Presence check that tells an absent key apart from a stored value, including a stored empty
     * string.
     */
    private static boolean contains(Context context, String key) {
        return getStorage(context).contains(key);
    }

    // 旧版本偏好缓存迁移
    private static final String KEY_OLD_DATA_MIGRATED = "old_data_migrated";

    /**
     * Called at the end of migrateUserData's one-time copy. The flag lives in this same store, so
     * removing the key makes that copy run again on the next call.
     */
    public static void markOldDataMigrated(Context context) {
        setBoolean(context, KEY_OLD_DATA_MIGRATED, true);
    }

    /**
     * Defaults to false, so a fresh store counts as not yet migrated.
     */
    public static boolean isOldDataMigrated(Context context) {
        return getBoolean(context, KEY_OLD_DATA_MIGRATED, false);
    }

    private static final String KEY_OLD_USER_LOGON_DATA_MIGRATED = "old_user_logon_data_migrated";

    /**
     * Logon-data counterpart of markOldDataMigrated, written last by migrateLogonData.
     */
    public static void markOldUserLogonDataMigrated(Context context) {
        setBoolean(context, KEY_OLD_USER_LOGON_DATA_MIGRATED, true);
    }

    /**
     * Defaults to false, so a fresh store lets migrateLogonData copy the old logon file.
     */
    public static boolean isOldUserLogonDataMigrated(Context context) {
        return getBoolean(context, KEY_OLD_USER_LOGON_DATA_MIGRATED, false);
    }

    private static final String TIME_ZONE = "time_zone";

    public static void setTimeZone(Context context, int timeZone) {
        setInt(context, TIME_ZONE, timeZone);
    }

    /**
     * Returns -1 when no time zone was stored. A stored -1 reads the same as an unset value.
     */
    public static int getTimeZone(Context context) {
        return getInt(context, TIME_ZONE, -1);
    }

    public static final String BOUND_INFO = "bound_info";

    /**
     * Only writes cachedBoundInfo under BOUND_INFO through the shared store; it does nothing else.
     */
    public static void initMmkv(Context context, String cachedBoundInfo) {
        setString(context, BOUND_INFO, cachedBoundInfo);
    }

    public static final String QUOTE_TYPE_FILED_MAP_CONFIG = "quote_type_filed_map_config";

    /**
     * The config JSON and its update timestamp are separate keys, written by separate calls.
     */
    public static void setQuoteTypeFiledMapConfig(Context context, String json) {
        SnowballPrefs.setString(context, QUOTE_TYPE_FILED_MAP_CONFIG, json);
    }

    public static String getQuoteTypeFiledMapConfig(Context context, String defaultValue) {
        return SnowballPrefs.getString(context, QUOTE_TYPE_FILED_MAP_CONFIG, defaultValue);
    }

    /**
     * Returns true whenever the key exists, even if the stored JSON is an empty string. A getter
     * with a default cannot tell those two cases apart.
     */
    public static boolean hasQuoteTypeFiledMapConfig(Context context) {
        return contains(context, QUOTE_TYPE_FILED_MAP_CONFIG);
    }

    public static final String QUOTE_TYPE_FILED_MAP_CONFIG_UPDATED = "quote_type_filed_map_config_updated6";

    /**
     * The stored key name ends in "6", so a timestamp saved under any other spelling is not read
     * here.
     */
    public static void setQuoteTypeFiledMapConfigUpdated(Context context, long timestamp) {
        SnowballPrefs.setLong(context, QUOTE_TYPE_FILED_MAP_CONFIG_UPDATED, timestamp);
    }

    public static long getQuoteTypeFiledMapConfigUpdated(Context context, long defaultValue) {
        return SnowballPrefs.getLong(context, QUOTE_TYPE_FILED_MAP_CONFIG_UPDATED, defaultValue);
    }

    private static final String QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED = "QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED";

    /**
     * The stored key string is the uppercase constant name itself, unlike the lowercase keys
     * around it.
     */
    public static void setQuoteTypeSimpleFiledMapConfigUpdated(Context context, long updatedTs) {
        setLong(context, QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED, updatedTs);
    }

    public static long getQuoteTypeSimpleFiledMapConfigUpdated(Context context, long defaultValue) {
        return getLong(context, QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED, defaultValue);
    }

    public static final String QUOTES_CENTER_GLOBEL_CATEGORY_UPDATED = "quotes_center_global_category_updated";

    public static void setQuotesCenterGlobalCategoryUpdated(Context context, long timestamp) {
        SnowballPrefs.setLong(context, QUOTES_CENTER_GLOBEL_CATEGORY_UPDATED, timestamp);
    }

    public static long getQuotesCenterGlobalCategoryUpdated(Context context, long defaultValue) {
        return SnowballPrefs.getLong(context, QUOTES_CENTER_GLOBEL_CATEGORY_UPDATED, defaultValue);
    }

    public static final String QUOTES_CENTER_GLOBEL_CATEGORY = "quotes_center_global_category";

    /**
     * Only a setter exists here. Reads must use the public key constant with getString.
     */
    public static void setQuotesCenterGlobalCategory(Context context, String json) {
        SnowballPrefs.setString(context, QUOTES_CENTER_GLOBEL_CATEGORY, json);
    }

    private static final String PREF_AD_LAUNCH_JSON = "ad_launch_json";

    /**
     * Stores the JSON exactly as given; nothing here parses or validates it.
     */
    public static void setAdLaunchJson(Context context, String json) {
        setString(context, PREF_AD_LAUNCH_JSON, json);
    }

    public static String getAdLaunchJson(Context context, String defaultValue) {
        return getString(context, PREF_AD_LAUNCH_JSON, defaultValue);
    }

    private static final String PREF_AD_PULL_DOWN = "ad_pull_down";
    /**
     * Raw string stored under ad_pull_down, with no parsing here.
     */
    public static void setAdPullDown(Context context, String value) {
        setString(context, PREF_AD_PULL_DOWN, value);
    }

    public static String getAdPullDown(Context context, String defaultValue) {
        return getString(context, PREF_AD_PULL_DOWN, defaultValue);
    }

    private static final String PREF_AD_SNOW_PULL_DOWN = "ad_snow_pull_down";
    /**
     * Separate key from ad_pull_down, so the two values never overwrite each other.
     */
    public static void setAdSnowPullDown(Context context, String value) {
        setString(context, PREF_AD_SNOW_PULL_DOWN, value);
    }

    public static String getAdSnowPullDown(Context context, String defaultValue) {
        return getString(context, PREF_AD_SNOW_PULL_DOWN, defaultValue);
    }

    private static final String GENERAL_NOTICE_JSON = "general_notice_json";
    /**
     * Stores the notice JSON as one string and overwrites any earlier one.
     */
    public static void setGeneralNoticeJson(Context context, String json) {
        setString(context, GENERAL_NOTICE_JSON, json);
    }
    public static String getGeneralNoticeJson(Context context, String defaultValue) {
        return getString(context, GENERAL_NOTICE_JSON, defaultValue);
    }

    public static final String LIKE_CONFIG = "like_config";

    /**
     * The key constant is public, so other code can also read it directly with getString.
     */
    public static void setLikeConfig(Context context, String json) {
        setString(context, LIKE_CONFIG, json);
    }

    public static String getLikeConfig(Context context, String defaultValue) {
        return getString(context, LIKE_CONFIG, defaultValue);
    }

    private static final String PREF_KEY_PATTERN_SHA1 = "pref_key_pattern_sha1";

    /**
     * Stores the given digest string as is; nothing here computes or checks it.
     */
    public static void setPrefKeyPatternSha1(Context context, String value) {
        setString(context, PREF_KEY_PATTERN_SHA1, value);
    }

    public static String getPrefKeyPatternSha1(Context context, String defaultValue) {
        return getString(context, PREF_KEY_PATTERN_SHA1, defaultValue);
    }

    /**
     * Removes the key outright rather than writing an empty string, so the next
     * getPrefKeyPatternSha1 returns the caller's default.
     */
    public static void clearPrefKeyPatternSha1(Context context) {
        getStorage(context).remove(SnowballPrefs.PREF_KEY_PATTERN_SHA1);
    }

    private static final String PREF_KEY_SEARCH_HISTORY = "search_history";

    /**
     * The whole history is one string; appending an entry means reading, changing and writing it
     * back.
     */
    public static void setSearchHistory(Context context, String value) {
        setString(context, PREF_KEY_SEARCH_HISTORY, value);
    }

    public static String getSearchHistory(Context context, String defaultValue) {
        return getString(context, PREF_KEY_SEARCH_HISTORY, defaultValue);
    }

//  开发者模式
    private static final String PREF_KEY_DEVELOPER_MODE = "developer_mode";
    /**
     * Boolean flag. Its default comes only from the caller's argument to getDeveloperMode.
     */
    public static void setDeveloperMode(Context context, boolean value) {
        setBoolean(context, PREF_KEY_DEVELOPER_MODE, value);
    }

    public static boolean getDeveloperMode(Context context, boolean defaultValue) {
        return getBoolean(context,PREF_KEY_DEVELOPER_MODE, defaultValue);
    }

    /**
     * The stored key carries the "_new" suffix.
     */
    private static final String KEY_RECENTLY_MENTIONED_USER = "recently_mentioned_user_new";

    /**
     * Stores the JSON under the key with the "_new" suffix, so values under the unsuffixed name
     * are not read.
     */
    public static void setRecentlyMentionedUserNew(Context context, String json) {
        setString(context, KEY_RECENTLY_MENTIONED_USER, json);
    }

    public static String getRecentlyMentionedUserNew(Context context, String defaultValue) {
        return getString(context, KEY_RECENTLY_MENTIONED_USER, defaultValue);
    }

    private static final String KEY_RECENTLY_MENTIONED_STOCK = "recently_mentioned_stock";

    /**
     * No setter in this class writes this private key. It changes only if some caller writes the
     * literal key, for example through setValue while MigrationUtils copies old default
     * preferences; otherwise the caller's default comes back.
     */
    public static String getRecentlyMentionedStock(Context context, String defaultValue) {
        return getString(context, KEY_RECENTLY_MENTIONED_STOCK, defaultValue);
    }

    private static final String KEY_ANDROID_APK_VERSION_CONFIG = "android_apk_version_config";
    /**
     * Config JSON is stored as a whole string, separately from its update timestamp below.
     */
    public static void setAndroidApkVersionConfig(Context context, String json) {
        setString(context, KEY_ANDROID_APK_VERSION_CONFIG, json);
    }

    public static String getAndroidApkVersionConfig(Context context, String defaultValue) {
        return getString(context, KEY_ANDROID_APK_VERSION_CONFIG, defaultValue);
    }

    private static final String KEY_ANDROID_APK_VERSION_CONFIG_UPDATE = "android_apk_version_config_update";
    /**
     * Time the APK version config was last saved, kept under its own key apart from the JSON.
     */
    public static long getAndroidApkVersionConfigUpdate(Context context, long defaultValue) {
        return getLong(context, KEY_ANDROID_APK_VERSION_CONFIG_UPDATE, defaultValue);
    }

    public static void setAndroidApkVersionConfigUpdate(Context context, long timestamp) {
        setLong(context, KEY_ANDROID_APK_VERSION_CONFIG_UPDATE, timestamp);
    }

    private static final String KEY_ANDROID_APK_VERSION_CANCEL_TIME = "android_apk_version_cancel_time";
    /**
     * Time a version prompt was cancelled. Until one is recorded, the caller's default comes back.
     */
    public static long getAndroidApkVersionCancelTime(Context context, long defaultValue) {
        return getLong(context, KEY_ANDROID_APK_VERSION_CANCEL_TIME, defaultValue);
    }

    public static void setAndroidApkVersionCancelTime(Context context, long timestamp) {
        setLong(context, KEY_ANDROID_APK_VERSION_CANCEL_TIME, timestamp);
    }

    private static final String KEY_PAY_MENTION_ANSWER_POSTFIX = "pay_mention_answer_postfix";
    /**
     * The answer and refuse postfixes use two separate keys and are read and written
     * independently.
     */
    public static String getPayMentionAnswerPostfix(Context context, String defaultValue) {
        return getString(context, KEY_PAY_MENTION_ANSWER_POSTFIX, defaultValue);
    }

    public static void setPayMentionAnswerPostfix(Context context, String value) {
        setString(context, KEY_PAY_MENTION_ANSWER_POSTFIX, value);
    }

    private static final String KEY_PAY_MENTION_REFUSE_POSTFIX = "pay_mention_refuse_postfix";
    public static String getPayMentionRefusePostfix(Context context, String defaultValue) {
        return getString(context, KEY_PAY_MENTION_REFUSE_POSTFIX, defaultValue);
    }

    public static void setPayMentionRefusePostfix(Context context, String value) {
        setString(context, KEY_PAY_MENTION_REFUSE_POSTFIX, value);
    }

    private static final String KEY_USER_MOBILE_SETTING = "user_mobile_setting";
    /**
     * Mobile setting is stored as one raw string, replaced whole by setUserMobileSetting.
     */
    public static String getUserMobileSetting(Context context, String defaultValue) {
        return getString(context, KEY_USER_MOBILE_SETTING, defaultValue);
    }

    public static void setUserMobileSetting(Context context, String json) {
        setString(context, KEY_USER_MOBILE_SETTING, json);
    }

    private static final String KEY_USER_ACCOUNT = "user_account";
    /**
     * Account string is stored as given. When none was saved, the caller's default comes back.
     */
    public static String getUserAccount(Context context, String defaultValue) {
        return getString(context, KEY_USER_ACCOUNT, defaultValue);
    }

    public static void setUserAccount(Context context, String account) {
        setString(context, KEY_USER_ACCOUNT, account);
    }

    private static final String KEY_LAST_LOGIN_MODE = "last_login_mode";

    /**
     * Stores the login mode as a plain int. Which number stands for which mode is left to callers.
     */
    public static void setLastLoginMode(Context context, int type) {
        setInt(context, KEY_LAST_LOGIN_MODE, type);
    }

    public static int getLastLoginMode(Context context, int defaultValue) {
        return getInt(context, KEY_LAST_LOGIN_MODE, defaultValue);
    }

    private static final String KEY_HISTORY_ACCOUNT_INFO = "history_account_info";

    /**
     * Converts the stored JSON back into a list of AccountInfo; setHistoryAccountInfo writes the
     * matching form.
     */
    public static List<AccountInfo> getHistoryAccountInfo(Context context) {
        List<AccountInfo> list = new ArrayList<>();
        try {
            // The anonymous TypeToken subclass keeps the generic List<AccountInfo> type, so Gson
            // builds AccountInfo elements instead of generic maps.
            Type type = new TypeToken<List<AccountInfo>>() {
            }.getType();
            // An absent key gives "", for which Gson returns null, so the method returns null
            // rather than the empty list. The empty ArrayList is returned only if reading or
            // parsing throws, for example on malformed JSON.
            String json = getString(context, KEY_HISTORY_ACCOUNT_INFO, "");
            list = new Gson().fromJson(json, type);
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller gets the list as it stood
            // before the throw.
            LogManager.instance.error(e);
        }
        return list;
    }

    /**
     * Replaces the whole stored list with its JSON form. A null list is written as the text
     * "null", which reads back as null.
     */
    public static void setHistoryAccountInfo(Context context, List<AccountInfo> list) {
        try {
            Type type = new TypeToken<List<AccountInfo>>() {
            }.getType();
            setString(context, KEY_HISTORY_ACCOUNT_INFO, new Gson().toJson(list, type));
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
    }

    private static final String KEY_LAST_THIRD_AUTH_LOGIN_BY = "last_third_auth_login_by";

    /**
     * Stores which third-party login was used last, as a plain string.
     */
    public static String getLastThirdAuthLoginBy(Context context, String defaultValue) {
        return getString(context, KEY_LAST_THIRD_AUTH_LOGIN_BY, defaultValue);
    }

    public static void setLastThirdAuthLoginBy(Context context, String loginBy) {
        setString(context, KEY_LAST_THIRD_AUTH_LOGIN_BY, loginBy);
    }

    private static final String KEY_TRADE_ACTION_BUTTON = "trade_action_button";

    /**
     * Button config is stored as raw JSON, replaced whole on each set.
     */
    public static String getTradeActionButton(Context context, String defaultValue) {
        return getString(context, KEY_TRADE_ACTION_BUTTON, defaultValue);
    }

    public static void setTradeActionButton(Context context, String json) {
        setString(context, KEY_TRADE_ACTION_BUTTON, json);
    }

    private static final String KEY_IS_TRADE_NOTIFIES = "trade_notifies";
    /**
     * Trade notices are stored as one raw JSON string.
     */
    public static String getTradeNotifies(Context context, String defaultValue) {
        return getString(context, KEY_IS_TRADE_NOTIFIES, defaultValue);
    }

    public static void setTradeNotifies(Context context, String json) {
        setString(context, KEY_IS_TRADE_NOTIFIES, json);
    }

    private static final String KEY_USER_SKIP_IMPORT_STOCK = "user_skip_import_stock";
    /**
     * Boolean choice to skip importing stocks; its default is the caller's argument.
     */
    public static boolean getUserSkipImportStock(Context context, boolean defaultValue) {
        return getBoolean(context, KEY_USER_SKIP_IMPORT_STOCK, defaultValue);
    }
    public static void setUserSkipImportStock(Context context, boolean isSkipImport) {
        setBoolean(context, KEY_USER_SKIP_IMPORT_STOCK, isSkipImport);
    }

    private static final String KEY_TRADE_SLIDE_SHOW_MORE_COLUMN = "trade_slide_show_more_column_2";
    /**
     * Only a getter exists here for this "_2" key, so it returns the caller's default unless other
     * code writes the literal key.
     */
    public static boolean getTradeSlideShowMoreColumn2(Context context, boolean defaultValue) {
        return getBoolean(context, KEY_TRADE_SLIDE_SHOW_MORE_COLUMN, defaultValue);
    }

    private static final String KEY_SPLASH_AD_SHOW_TIME = "splash_ad_show_time";

    /**
     * Splash ad display time. When none was recorded, the caller's default comes back.
     */
    public static long getSplashAdShowTime(Context context, long defaultValue) {
        return getLong(context, KEY_SPLASH_AD_SHOW_TIME, defaultValue);
    }

    public static void setSplashAdShowTime(Context context, long time) {
        setLong(context, KEY_SPLASH_AD_SHOW_TIME, time);
    }

    private static final String KEY_RATING_TIPS_SHOW_TIME = "key_rating_tips_show_time";

    /**
     * Time the rating tip was last shown, stored apart from its show count.
     */
    public static long getKeyRatingTipsShowTime(Context context, long defaultValue) {
        return getLong(context, KEY_RATING_TIPS_SHOW_TIME, defaultValue);
    }

    public static void setKeyRatingTipsShowTime(Context context, long time) {
        setLong(context, KEY_RATING_TIPS_SHOW_TIME, time);
    }

    private static final String KEY_RATING_TIPS_SHOW_COUNT = "key_rating_tips_show_count";

    /**
     * Stores the count as given. Incrementing it means reading it here, adding one and writing it
     * back with setKeyRatingTipsShowCount.
     */
    public static int getKeyRatingTipsShowCount(Context context, int defaultValue) {
        return getInt(context, KEY_RATING_TIPS_SHOW_COUNT, defaultValue);
    }

    public static void setKeyRatingTipsShowCount(Context context, int count) {
        setInt(context, KEY_RATING_TIPS_SHOW_COUNT, count);
    }

    private static final String KEY_TRADE_SUPPORT_BROKER_CONFIG = "trade_support_broker_config";

    /**
     * Broker config is stored as raw text, separately from its update timestamp.
     */
    public static String getTradeSupportBrokerConfig(Context context, String defaultValue) {
        return getString(context, KEY_TRADE_SUPPORT_BROKER_CONFIG, defaultValue);
    }

    public static void setTradeSupportBrokerConfig(Context context, String config) {
        setString(context, KEY_TRADE_SUPPORT_BROKER_CONFIG, config);
    }

    private static final String KEY_TRADE_SUPPORT_BROKER_CONFIG_UPDATED = "trade_support_broker_config_updated";

    /**
     * Timestamp for the broker config, kept under its own key and written by its own setter.
     */
    public static long getTradeSupportBrokerConfigUpdated(Context context, long defaultValue) {
        return getLong(context, KEY_TRADE_SUPPORT_BROKER_CONFIG_UPDATED, defaultValue);
    }

    public static void setTradeSupportBrokerConfigUpdated(Context context, long timestamp) {
        setLong(context, KEY_TRADE_SUPPORT_BROKER_CONFIG_UPDATED, timestamp);
    }

    private static final String KEY_SNOWX_TRADER_CONFIG_UPDATE_TIME = "snowx_trader_config_update_time";

    /**
     * Update time for the trader config, stored as a long.
     */
    public static long getSnowxTraderConfigUpdateTime(Context context, long defaultValue) {
        return getLong(context, KEY_SNOWX_TRADER_CONFIG_UPDATE_TIME, defaultValue);
    }

    public static void setSnowxTraderConfigUpdateTime(Context context, long time) {
        setLong(context, KEY_SNOWX_TRADER_CONFIG_UPDATE_TIME, time);
    }

    private static final String KEY_FIRST_SHOW_INTEREST = "first_show_interest";

    /**
     * Boolean flag; its default comes from the caller.
     */
    public static boolean getFirstShowInterest(Context context, boolean defaultValue) {
        return getBoolean(context, KEY_FIRST_SHOW_INTEREST, defaultValue);
    }

    public static void setFirstShowInterest(Context context, boolean value) {
        setBoolean(context, KEY_FIRST_SHOW_INTEREST, value);
    }

    private static final String KEY_SEARCH_HOTS = "search_today_hots";

    /**
     * Stores today's hot searches as one JSON string.
     */
    public static String getSearchTodayHots(Context context, String defaultValue) {
        return getString(context, KEY_SEARCH_HOTS, defaultValue);
    }

    public static void setSearchTodayHots(Context context, String json) {
        setString(context, KEY_SEARCH_HOTS, json);
    }

    /** The public timeline's quick action menu shows its add-friend item as new until it is tapped. */
    public static boolean isAddFriendNew(Context context, boolean defaultValue) {
        // The key is an inline literal shared with setAddFriendNew, so both must keep the same
        // spelling.
        return getBoolean(context, "add_friend_new", defaultValue);
    }

    public static void setAddFriendNew(Context context, boolean value) {
        setBoolean(context, "add_friend_new", value);
    }

    /** The public timeline's quick action button carries a badge until it is first tapped. */
    public static boolean isQuickActionNew(Context context, boolean defaultValue) {
        // Same pattern as add_friend_new: an inline literal key read with the caller's default.
        return getBoolean(context, "quick_action_new", defaultValue);
    }

    public static void setQuickActionNew(Context context, boolean value) {
        setBoolean(context, "quick_action_new", value);
    }

    private static final String KEY_LAST_REFRESH_TIME = "last_refresh_time";

    /**
     * Only a setter exists here; no getter in this class reads last_refresh_time.
     */
    public static void setLastRefreshTime(Context context, long value) {
        setLong(context, KEY_LAST_REFRESH_TIME, value);
    }

    private static final String COMMENT_DETAIL_SORT = "comment_detail_sort";

    /**
     * The comment detail sort and the main page sort use separate int keys, so each screen keeps
     * its own order.
     */
    public static int getCommentDetailSort(Context context, int defaultValue) {
        return getInt(context, COMMENT_DETAIL_SORT, defaultValue);
    }

    public static void setCommentDetailSort(Context context, int value) {
        setInt(context, COMMENT_DETAIL_SORT, value);
    }

    private static final String MAIN_PAGE_COMMENT_SORT = "main_page_comment_sort";

    public static int getMainPageCommentSort(Context context, int defaultValue) {
        return getInt(context, MAIN_PAGE_COMMENT_SORT, defaultValue);
    }

    public static void setMainPageCommentSort(Context context, int value) {
        setInt(context, MAIN_PAGE_COMMENT_SORT, value);
    }

    private static final String NEW_USER_AGREMENT = "new_user_agrement";

    /**
     * Boolean agreement flag; its default is the caller's argument.
     */
    public static boolean getNewUserAgrement(Context context, boolean defaultValue) {
        return getBoolean(context, NEW_USER_AGREMENT, defaultValue);
    }

    public static void setNewUserAgrement(Context context, boolean isAgree) {
        setBoolean(context, NEW_USER_AGREMENT, isAgree);
    }

    private static final String KEY_LAST_UNREAD_COMMENT_COUNT = "last_unread_comment_count";

    /**
     * The unread count and the time it was last noticed are two keys, written by separate calls.
     */
    public static int getLastUnreadCommentCount(Context context, int defaultValue) {
        return getInt(context, KEY_LAST_UNREAD_COMMENT_COUNT, defaultValue);
    }

    public static void setLastUnreadCommentCount(Context context, int count) {
        setInt(context, KEY_LAST_UNREAD_COMMENT_COUNT, count);
    }

    private static final String KEY_LAST_UNREAD_COMMENT_NOTICE_TS = "last_unread_comment_notice_ts";

    public static long getLastUnreadCommentNoticeTs(Context context, long defaultValue) {
        return getLong(context, KEY_LAST_UNREAD_COMMENT_NOTICE_TS, defaultValue);
    }

    public static void setLastUnreadCommentNoticeTs(Context context, long time) {
        setLong(context, KEY_LAST_UNREAD_COMMENT_NOTICE_TS, time);
    }

    private static final String KEY_STOCK_SHORTCUT_AUTHORITY_DIALOG_SHOW ="stock_shortcut_authority_dialog_show";
    /**
     * One-way flag written through getEditor. Nothing in this class sets it back to false.
     */
    public static void markStockShortcutAuthorityDialogShown() {
        getEditor().putBoolean(KEY_STOCK_SHORTCUT_AUTHORITY_DIALOG_SHOW, true);
    }

    public static boolean isStockShortcutAuthorityDialogShown() {
        return getEditor().getBoolean(KEY_STOCK_SHORTCUT_AUTHORITY_DIALOG_SHOW, false);
    }

    private static final String KEY_STOCK_SHORTCUT_PAGE_VISIT_SET = "stock_shortcut_page_visit_set";
    /**
     * Overwrites the whole set. To add a page, read getStockShortcutPageVisitSet, add to it and
     * write it back here.
     */
    public static void setStockShortcutPageVisitSet(Set<String> pageVisitSet) {
        Storage editor = getEditor();
        editor.putStringSet(KEY_STOCK_SHORTCUT_PAGE_VISIT_SET, pageVisitSet);
    }

    private static final String KEY_STOCK_SHORTCUT_FINISH_NOT_TIP = "stock_shortcut_finish_not_tip";
    public static void setStockShortcutFinishNotTip(boolean value) {
        Storage editor = getEditor();
        editor.putBoolean(KEY_STOCK_SHORTCUT_FINISH_NOT_TIP, value);
    }

    /**
     * Defaults to false until setStockShortcutFinishNotTip stores a value.
     */
    public static boolean isStockShortcutFinishNotTip() {
        Storage editor = getEditor();
        return editor.getBoolean(KEY_STOCK_SHORTCUT_FINISH_NOT_TIP, false);
    }

    public static Set<String> getStockShortcutPageVisitSet() {
        Storage editor = getEditor();
        // Passing null as the default makes an absent key come back as null here.
        Set<String> set = editor.getStringSet(KEY_STOCK_SHORTCUT_PAGE_VISIT_SET, null);
        if(set == null) {
            // A new empty TreeSet stands in for an absent key, so callers can iterate without a
            // null check. That set is not stored until setStockShortcutPageVisitSet is called.
            set = new TreeSet<>();
        }
        return set;
    }

    private static final String KEY_STOCK_SHORTCUT_DIALOG_TIP = "stock_shortcut_dialog_tip";
    /**
     * One-way flag, the same pattern as the authority dialog flag.
     */
    public static void markStockShortcutDialogTip() {
        getEditor().putBoolean(KEY_STOCK_SHORTCUT_DIALOG_TIP, true);
    }

    public static boolean isStockShortcutDialogTip() {
        return getEditor().getBoolean(KEY_STOCK_SHORTCUT_DIALOG_TIP, false);
    }

    private static final String KEY_CURRENT_VERSION_CODE = "current_version_code";
    public static int getCurrentVersionCode(Context context) {
        // Reads through getEditor, so the context argument is not used. A result of 0 means no
        // version code was recorded.
        return getEditor().getInt(KEY_CURRENT_VERSION_CODE, 0);
    }

    public static void setCurrentVersionCode(Context context, int versionCode) {
        getEditor().putInt(KEY_CURRENT_VERSION_CODE, versionCode);
    }

    private static final String KEY_WEBVIEW_INSTALLED = "webview_installed";
    public static boolean isWebviewInstalled() {
        // Defaults to true, so the WebView counts as installed until setWebviewInstalled(false) is
        // called.
        return getEditor().getBoolean(KEY_WEBVIEW_INSTALLED, true);
    }

    public static void setWebviewInstalled(boolean installed) {
        getEditor().putBoolean(KEY_WEBVIEW_INSTALLED, installed);
    }


    public static  final String KEY_AUDIO_BACKGROUND_LIMIT_SETTING = "audio_background_limit_setting";
    public static  final String KEY_LIVE_BACKGROUND_LIMIT_SETTING = "live_background_limit_setting";
    /**
     * The audio and live limit settings are separate one-way flags. Each mark method writes only
     * true.
     */
    public static void markAudioBackgroundLimitSetting() {
        getEditor().putBoolean(KEY_AUDIO_BACKGROUND_LIMIT_SETTING, true);
    }

    public static boolean isAudioBackgroundLimitSetting() {
        return getEditor().getBoolean(KEY_AUDIO_BACKGROUND_LIMIT_SETTING, false);
    }
    public static void markLiveBackgroundLimitSetting() {
        getEditor().putBoolean(KEY_LIVE_BACKGROUND_LIMIT_SETTING, true);
    }

    public static boolean isLiveBackgroundLimitSetting() {
        return getEditor().getBoolean(KEY_LIVE_BACKGROUND_LIMIT_SETTING, false);
    }
    private static String KEY_AUDIO_BACKGROUND_LIMIT_SHOWED_DAY = "audio_background_limit_showed_day";

    private static String KEY_LIVE_BACKGROUND_LIMIT_SHOWED_DAY = "live_background_limit_showed_day";
    /**
     * Stores whatever time value the caller passes for the audio dialog.
     */
    public static void setAudioBackgroundLimitShowedDay(long time) {
        getEditor().putLong(KEY_AUDIO_BACKGROUND_LIMIT_SHOWED_DAY, time);
    }

    public static long getAudioBackgroundLimitShowedDay() {
        // Returns -1 when the audio limit dialog has never been recorded.
        return getEditor().getLong(KEY_AUDIO_BACKGROUND_LIMIT_SHOWED_DAY, -1);
    }
    public static void setLiveBackgroundLimitShowedDay(long time) {
        getEditor().putLong(KEY_LIVE_BACKGROUND_LIMIT_SHOWED_DAY, time);
    }

    public static long getLiveBackgroundLimitShowedDay() {
        // Returns -1 when the live limit dialog has never been recorded.
        return getEditor().getLong(KEY_LIVE_BACKGROUND_LIMIT_SHOWED_DAY, -1);
    }


    /**
     * 标记非第一次启动应用
     */
    public static void markNotFirstOpenApp() {
        // KEY_FIRST_OPEN_APP is declared below, which works because static fields are initialised
        // when the class loads, before any method runs.
        getEditor().putBoolean(KEY_FIRST_OPEN_APP, false);
    }

    private static String KEY_FIRST_OPEN_APP = "first_open_app";

    /**
     * 是否第一次启动应用
     */
    public static boolean isFirstOpenApp() {
        // Defaults to true, so a fresh store reports a first open until markNotFirstOpenApp writes
        // false.
        return getEditor().getBoolean(KEY_FIRST_OPEN_APP, true);
    }

    private static String KEY_APP_VERSION_NAME = "key_app_version_name";

    /**
     * 保存app 版本名称
     */
    public static void saveAppVersionName() {
        // Saves whatever version name AppEnv reports now. No getter in this class reads this key.
        String appVersionName = AppEnv.getVersionName();
        getEditor().putString(KEY_APP_VERSION_NAME, appVersionName);
    }

    public static void setShortHeight(int height, boolean isLandscape) {
        // The boolean is appended to the key text, so landscape and portrait get separate keys:
        // "key_short_heighttrue" and "key_short_heightfalse".
        getEditor().putInt("key_short_height" + isLandscape, height);
    }

    public static int getShortHeight(boolean isLandscape) {
        // Returns 0 when no height has been saved for that orientation.
        return getEditor().getInt("key_short_height" + isLandscape, 0);
    }

    private static String KEY_SEARCH_STATUS_TIPS_SHOWED = "search_status_tips_showed";

    /**
     * 重置搜索状态提示弹出状态
     */
    public static void resetSearchStatusTipsShowed() {
        // Writes false so that isSearchStatusTipsShowed reports the tips as not yet shown.
        getEditor().putBoolean(KEY_SEARCH_STATUS_TIPS_SHOWED, false);
    }

    public static boolean isSearchStatusTipsShowed() {
        // Defaults to true, so tips count as shown unless a reset has stored false. Nothing in
        // this class writes true back.
        return getEditor().getBoolean(KEY_SEARCH_STATUS_TIPS_SHOWED, true);
    }

    @Override
    protected String getStorageName() {
        // Name under which BaseStorage keeps this store.
        return "snowball_default";
    }

    @Override
    public boolean isMmkvEnabled() {
        // Reports true for every instance of this store.
        return true;
    }
}
