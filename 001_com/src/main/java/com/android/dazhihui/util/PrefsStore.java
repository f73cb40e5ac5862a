package com.android.dazhihui.util;

import android.content.Context;
import android.support.annotation.NonNull;

public class PrefsStore {
    private static String prefsName;

    public static String getStringValue(Context context, String key){
       return null;
    }

    public static void clearPrefs(Context context){
    }

    /**
     * key is marked NonNull and value is not; success comes back as a boolean.
     */
    public static boolean savePref(Context context, @NonNull String key, String value){
    return false;
    }

    public static String loadPref(Context context, @NonNull String key){
    return null;
    }
}
