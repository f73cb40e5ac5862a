/*
 * Persists privilege state for the signed-in user: a config string under one key, and two boolean
 * flags recording whether the not-mainland IP tips were already shown. Each static accessor builds
 * a fresh PrivilegeStorage over the app context, reads or writes one key, and leaves the default
 * to the caller. The storage's fixed module name and its user-id suffix decide where the values
 * live.
 */
package com.sollenex.privilege.storage;

import android.content.Context;
import android.util.Log;

import com.rensara.framework.AppContext;
import com.sollenex.android.foundation.storage.ModuleStorage;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.account.AccountPreferences;

public class PrivilegeConfig {
    public static String configName = "user_privilege_config";

    public static String tipNotMainlandIp = "had_tip_not_mainland_ip";
    public static String tipNotMainlandCnIp = "had_tip_not_mainland_cn_ip";

    /**
     * A new storage is built for every read and write, so no storage object is kept across a
     * change of signed-in user.
     */
    private static Storage createStorage() {
        return new PrivilegeStorage(AppContext.AppContextHolder);
    }

    public static String getUserPrivilegeConfig(String defaultValue) {
        return createStorage().getString(configName, defaultValue);
    }

    public static void setUserPrivilegeConfig(String value) {
        createStorage().putString(configName, value);
    }

    public static void setHadTipNotMainlandIp(boolean hadTip) {
        createStorage().putBoolean(tipNotMainlandIp, hadTip);
    }

    public static boolean isHadTipNotMainlandIp(boolean defaultValue) {
        return createStorage().getBoolean(tipNotMainlandIp, defaultValue);
    }

    public static void setHadTipNotMainlandCnIp(boolean hadTip) {
        createStorage().putBoolean(tipNotMainlandCnIp, hadTip);
    }

    public static boolean isHadTipNotMainlandCnIp(boolean defaultValue) {
        return createStorage().getBoolean(tipNotMainlandCnIp, defaultValue);
    }

    private static class PrivilegeStorage extends ModuleStorage {
        PrivilegeStorage(Context context) {
            super(context);
        }

        // Stored values are kept per signed-in user.
        @Override
        protected String getModuleSuffix() {
            // The id is read when the suffix is asked for, so each user's values are kept apart;
            // the suffix is the id in decimal, e.g. 42 gives "42".
            long userId = AccountPreferences.getUserId();
            Log.d("UserStorage", "userId = " + userId);
            return String.valueOf(userId);
        }

        @Override
        protected String getModuleName() {
            // One fixed name is shared by every user; only the suffix separates their values.
            return "module_user_privilege";
        }
    }
}
