package com.zalnolia.tools.prefs;

import android.content.SharedPreferences;

public class PrefsBase {

    /**
     * Backing store, protected so subclasses can set and use it.
     */
    protected SharedPreferences preferences;

    public String getString(String key) {
        return null;
    }

    public void putString(String key, String value) {
    }
}
