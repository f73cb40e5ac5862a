/*
 * Stores login state as key-value pairs: tokens, user id and name, user JSON and flags. On first
 * class load it moves that state out of the login_user_info store into the user_login_storage_v2
 * store. The static block sets the migrated flag, and getStorage reads it on every call to pick
 * the store. Every typed put or get and every named accessor therefore goes to the new store once
 * migration has run, and to the old one otherwise. Objects such as the logon user and third-party
 * auth data are kept as JSON strings and parsed back on read.
 */
package com.sollenex.gear.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.account.model.ThirdAuthLogonData;
import com.sollenex.gear.account.model.UserInfo2;

/**
 * 用户帐号相关业务的存取类
 */
public class AccountPreferences {


    /**
     * Set only by the static block. While it is false, getStorage keeps serving the old store.
     */
    private static boolean migrated;

    static {
        // Runs once, when the class is loaded. The flag saved in the new store decides whether
        // copying is needed, so a later process start skips it.
        try {
            LogManager.instance.debug("开始迁移");
            Storage userLoginStorage = new UserLoginStorage(AppContext.AppContextHolder);
            migrated = userLoginStorage.getBoolean("has_migrate_data_from_mmkv", false);
            LogManager.instance.debug("access_token = " + (TextUtils.isEmpty(userLoginStorage.getString("access_token_encrypted", "")) ? "" : "***"));
            LogManager.instance.debug("迁移开始状态" + migrated);
            // Copying runs only if the old store holds a non-empty encrypted token. With no token,
            // the old data is left untouched and the store is still marked as migrated.
            if (!migrated) {
                if (!TextUtils.isEmpty(AccountStorage.getAccessTokenEncrypted())) {
                    userLoginStorage.putString("access_token_encrypted", AccountStorage.getAccessTokenEncrypted());
                    LogManager.instance.debug("access_token = " + (TextUtils.isEmpty(userLoginStorage.getString("access_token_encrypted", "")) ? "" : "***"));

                    userLoginStorage.putLong("expires_in", AccountStorage.getExpiresIn());
                    userLoginStorage.putString("refresh_token", AccountStorage.getRefreshToken());
                    userLoginStorage.putString("id_token", AccountStorage.getIdToken());
                    userLoginStorage.putLong("get_token_time", AccountStorage.getTokenTime());

                    // The user is written as JSON only when present, so an absent user leaves
                    // logon_user unset and getLogonUser returns null.
                    UserInfo2 tempUserInfo2 = AccountStorage.getLogonUser();
                    if (tempUserInfo2 != null) {
                        userLoginStorage.putString("logon_user", GsonHolder.getGson().toJson(tempUserInfo2, UserInfo2.class));
                    }

                    userLoginStorage.putLong("userid", AccountStorage.getUserId());
                    userLoginStorage.putString("user_name", AccountStorage.getUserName());
                    userLoginStorage.putBoolean("user_type_anonymous", AccountStorage.isAnonymousUser());
                    userLoginStorage.putBoolean("is_spam_user", AccountStorage.isSpamUser());
                    if (AccountStorage.getThirdAuthLogonData() != null) {
                        userLoginStorage.putString("user_third_auth_logon_data", new Gson().toJson(AccountStorage.getThirdAuthLogonData()));
                    }
                    userLoginStorage.putString("user_bound_info", AccountStorage.getUserBoundInfo());
                    //删除mmkv数据
                    AccountStorage.clear();
                }
                // The flag is written after the copy and the clear, so an exception anywhere above
                // skips it. In that case migrated stays false, reads go to the old store, and the
                // next class load tries again.
                migrated = true;
                userLoginStorage.putBoolean("has_migrate_data_from_mmkv", true);
                LogManager.instance.debug("迁移完成");
                LogManager.instance.debug("迁移完成状态" + migrated + " " + userLoginStorage.getBoolean("has_migrate_data_from_mmkv", false));


            }
        } catch (Exception e) {
            // Failures only log. migrated keeps the value it had when the exception hit, which is
            // false if the flag read never completed.
            LogManager.instance.debug("fail to migrate login data from mmkv");
        }
    }

    /**
     * Builds a new storage object on every call instead of caching one, choosing the store by the
     * migrated flag.
     */
    public static Storage getStorage() {
        LogManager.instance.debug("获取storage");
        if (migrated) {
            LogManager.instance.debug("获取storage，已经迁移完成");
            return new UserLoginStorage(AppContext.AppContextHolder);
        } else {
            LogManager.instance.debug("获取storage，还未迁移");
            return AccountStorage.getStorage();
        }
    }

    public static void putInt(String key, int value) {
        getStorage().putInt(key, value);
    }

    public static int getInt(String key, int def) {
        return getStorage().getInt(key, def);
    }

    public static void putLong(String key, long value) {
        getStorage().putLong(key, value);
    }

    public static long getLong(String key, long defValue) {
        return getStorage().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        getStorage().putString(key, value);
    }

    public static String getString(String key, String defValue) {
        return getStorage().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getStorage().putBoolean(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getStorage().getBoolean(key, def);
    }

    /**
     * Private, so floats are written only through putValue.
     */
    private static void putFloat(String key, float value) {
        getStorage().putFloat(key, value);
    }

    /**
     * 存取数据
     *
     * @param key   保存的数据的key
     * @param value 保存的数据的值
     */
    public static void putValue(String key, Object value) {
        // Values are matched by runtime type. Anything else, such as a Double or null, matches no
        // branch and nothing is stored. Numbers are turned into text and parsed back into the same
        // type.
        if (value instanceof String) {
            putString(key, (String) value);
        } else if (value instanceof Integer) {
            putInt(key, Integer.parseInt(String.valueOf(value)));
        } else if (value instanceof Long) {
            putLong(key, Long.parseLong(String.valueOf(value)));
        } else if (value instanceof Float) {
            putFloat(key, Float.parseFloat(String.valueOf(value)));
        } else if (value instanceof Boolean) {
            putBoolean(key, Boolean.parseBoolean(String.valueOf(value)));
        }
    }


    /**
     * The new store, kept under its own storage name, with MMKV reported off.
     */
    private static class UserLoginStorage extends BaseStorage {

        UserLoginStorage(Context context) {
            super(context);
        }

        @Override
        protected String getStorageName() {
            return "user_login_storage_v2";
        }

        @Override
        public boolean isMmkvEnabled() {
            return false;
        }
    }

    public static void setUserId(long userId) {
        putLong("userid", userId);
    }

    public static long getUserId() {
        return getLong("userid", 0L);
    }

    public static void setUserName(String name) {
        putString("user_name", name);
    }

    public static void setLogonUser(UserInfo2 user) {
        putString("logon_user", GsonHolder.getGson().toJson(user, UserInfo2.class));
    }

    public static UserInfo2 getLogonUser() {
        // Returns null both when the key is missing and when it holds an empty string. Otherwise
        // the JSON is parsed into a user.
        if (getStorage().contains("logon_user")) {
            String json = getString("logon_user", "");
            if (!TextUtils.isEmpty(json)) {
                UserInfo2 user = GsonHolder.getGson().fromJson(json, UserInfo2.class);
                return user;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getUserName() {
        return getString("user_name", "");
    }

    public static boolean isAnonymousUser() {
        // Defaults to true, so a store with no saved flag counts as anonymous.
        return getBoolean("user_type_anonymous", true);
    }

    public static void setAnonymousUser(boolean isAnonymousUser) {
        putBoolean("user_type_anonymous", isAnonymousUser);
    }

    public static void setSpamUser(boolean isSpamUser) {
        putBoolean("is_spam_user", isSpamUser);
    }

    public static boolean isSpamUser() {
        return getBoolean("is_spam_user", false);
    }


    public static String getAccessTokenEncrypted() {
        // Holds the Base64 text of the encrypted token as AccountSession writes it; this class
        // does no encoding.
        return getString("access_token_encrypted", "");
    }

    public static void setAccessTokenEncrypted(String accessTokenEncrypted) {
        putString("access_token_encrypted", accessTokenEncrypted);
    }

    public static long getExpiresIn() {
        return getLong("expires_in", 0L);
    }

    public static void setExpiresIn(long expiresIn) {
        putLong("expires_in", expiresIn);
    }

    public static long getTokenTime() {
        return getLong("get_token_time", 0L);
    }

    public static void setTokenTime(long getTokenTime) {
        AccountPreferences.putLong("get_token_time", getTokenTime);
    }

    public static String getRefreshToken() {
        return getString("refresh_token", "");
    }

    public static void setRefreshToken(String refreshToken) {
        AccountPreferences.putString("refresh_token", refreshToken);
    }

    public static String getIdToken() {
        return getString("id_token", "");
    }

    public static void setIdToken(String id_token) {
        putString("id_token", id_token);
    }

    public static String getUserTelphone() {
        return getString("user_telphone", "");
    }

    public static void setUserTelphone(String telphone) {
        putString("user_telphone", telphone);
    }

    public static void clear() {
        // Clears whichever store getStorage picks at the moment of the call.
        getStorage().clear();
    }

    /**
     * 保存第三方授权登录信息
     *
     * @param data
     */
    public static void setThirdAuthLogonData(ThirdAuthLogonData data) {
        Gson gson = new Gson();
        String dataString = gson.toJson(data);
        putString("user_third_auth_logon_data", dataString);
    }

    /**
     * 获取第三方授权登录信息
     *
     * @return
     */
    public static ThirdAuthLogonData getThirdAuthLogonData() {
        Gson gson = new Gson();
        // Gson returns null for an empty string, so with nothing saved this returns null.
        return gson.fromJson(getString("user_third_auth_logon_data", ""), new TypeToken<ThirdAuthLogonData>() {
        }.getType());
    }

    public static String getUserBoundInfo() {
        // Defaults to "{}", so parsing an unset value gives an empty object instead of null.
        return getString("user_bound_info", "{}");
    }

    public static void setUserBoundInfo(String userBoundInfo) {
        putString("user_bound_info", userBoundInfo);
    }
}
