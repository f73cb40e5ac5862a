/*
 * Stores and reads SDK preferences in one private SharedPreferences file, opened through the SDK's
 * stored context on every call. put picks the typed setter from the value's runtime class, and
 * apply writes in the background. getBoolean reads the boolean form back.
 */
package com.mitator.signstandardsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitator.signstandardsdk.Base;

/**
 * The SDK's preferences (kept in the SharedPreferences file "ttd_sign").
 */
public class SpUtil {
    private static final String FILE = "ttd_sign";

    private static SharedPreferences prefs() {
        return Base.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Stores a String, Integer, Long, Float or Boolean; anything else as its text. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Strings and every other type land here, null included. A null value is stored as the
            // four-letter text "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
