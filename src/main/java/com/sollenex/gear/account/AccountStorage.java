/*
 * Read-only accessors for the login_user_info store, plus clear. AccountPreferences reads these
 * keys once while migrating, and falls back to getStorage until migration completes. Each call
 * builds a new storage object over the same store name, and objects are kept as JSON strings that
 * are parsed on read.
 */
package com.sollenex.gear.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.account.model.ThirdAuthLogonData;
import com.sollenex.gear.account.model.UserInfo2;

/**
 * 用于登录的状态的数据保存
 */
public class AccountStorage {

    public static Storage getStorage() {
        // Creates a new wrapper on every call; all accessors go through it.
        return new LoginInfoStorage(com.rensara.framework.AppContext.AppContextHolder);
    }


    public static long getLong(String key, long defValue) {
        return getStorage().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getStorage().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getStorage().getBoolean(key, def);
    }

    public static long getUserId() {
        return getLong("userid", 0L);
    }

    public static UserInfo2 getLogonUser() {
        // Returns null when the key is absent or empty; otherwise returns the parsed user.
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
        // Defaults to true, the same default the new store uses.
        return getBoolean("user_type_anonymous", true);
    }

    public static boolean isSpamUser() {
        return getBoolean("is_spam_user", false);
    }

    public static String getAccessTokenEncrypted() {
        return getString("access_token_encrypted", "");
    }

    public static long getExpiresIn() {
        return getLong("expires_in", 0L);
    }


    public static long getTokenTime() {
        return getLong("get_token_time", 0L);
    }


    public static String getRefreshToken() {
        return getString("refresh_token", "");
    }


    public static String getIdToken() {
        return getString("id_token", "");
    }


    public static void clear() {
        getStorage().clear();
    }

    /**
     * Names the old store; whether it uses MMKV depends on the app package.
     */
    private static class LoginInfoStorage extends BaseStorage {
        LoginInfoStorage(Context context) {
            super(context);
        }

        @Override
        public boolean isMmkvEnabled() {
            // Only the package "com.sollenex.android" reports MMKV as enabled. Every other package
            // gets false.
            return "com.sollenex.android".equals(AppContext.AppContextHolder.getPackageName());
        }

        @Override
        protected String getStorageName() {
            return "login_user_info";
        }
    }

    /**
     * 获取第三方授权登录信息
     *
     * @return ThirdAuthLogonData {@link ThirdAuthLogonData}
     */
    public static ThirdAuthLogonData getThirdAuthLogonData() {
        Gson gson = new Gson();
        // Gson returns null for the empty default, so absent data gives null, which the migration
        // checks before copying.
        return gson.fromJson(getString("user_third_auth_logon_data", ""), new TypeToken<ThirdAuthLogonData>() {
        }.getType());
    }

    public static String getUserBoundInfo(){
        // Defaults to "{}", so the migration copies "{}" when nothing was saved.
        return  getString("user_bound_info", "{}");
    }
}
