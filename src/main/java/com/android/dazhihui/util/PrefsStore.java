/*
 * Stores string settings in one private SharedPreferences file named by prefsName, opened in
 * MODE_PRIVATE by every method. getStringValue and loadPref read the same keys and differ only in
 * what they return for a missing key. savePref and clearPrefs write with commit, which finishes
 * the write before returning.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.support.annotation.NonNull;

public class PrefsStore {
    /**
     * Every method opens the same file through this name, so changing it makes values saved
     * earlier unreachable.
     */
    private static String prefsName = "prefs_store";

    /**
     * The value stored under key, "" when none is.
     */
    public static String getStringValue(Context context, String key){
       return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void clearPrefs(Context context){
        // Removes every key in the file. The boolean from commit is dropped, so a failed write
        // goes unnoticed here.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean savePref(Context context, @NonNull String key, String value){
    // Returns commit's result: true when the value reached storage. A null value removes the key,
    // so a later loadPref returns null.
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The value stored under key, null when none is.
     */
    public static String loadPref(Context context, @NonNull String key){
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }
}
