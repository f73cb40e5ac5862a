package com.zalnolia.tools.prefs;

import android.content.SharedPreferences;

public class PrefsBase {

    /**
     * Backing store, protected so subclasses can set and use it.
     */
    protected SharedPreferences preferences;

    /**
     * The value stored under key, null when none is.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
