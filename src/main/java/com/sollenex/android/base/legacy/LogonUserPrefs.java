/*
 * Deprecated access to the logon-user SharedPreferences file, which MigrationUtils drains.
 * getPrefs opens the file once and caches it, clearPrefs empties it, and getThirdAuthLogonData
 * parses one stored JSON entry with Gson.
 */
package com.sollenex.android.base.legacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.AppEngine;
import com.sollenex.gear.account.model.ThirdAuthLogonData;

import java.lang.reflect.Type;

@Deprecated
public class LogonUserPrefs {

    /**
     * Set from AppEngine when the class loads, and LegacyStorageInitializer may overwrite it
     * later. Only the first getPrefs call reads it.
     */
    public static Context appContext = AppEngine.getInstance().getContext();
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("logon_user_info_file_name", 0);
        }
        return prefs;
    }

    public static void clearPrefs() {
        getPrefs().edit().clear().apply();
    }

    public static ThirdAuthLogonData getThirdAuthLogonData() {
        Gson gson = new Gson();
        Type type = new TypeToken<ThirdAuthLogonData>() {
        }.getType();
        // When the key is absent this parses "", and Gson returns null for that.
        return gson.fromJson(getPrefs().getString("user_third_auth_logon_data", ""), type);
    }
}
