/*
 * Deprecated helper that returns the platform's default SharedPreferences for the given context.
 * MigrationUtils reads it to move the old entries out.
 */
package com.sollenex.android.base.legacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * @deprecated migrate to {@link com.sollenex.android.foundation.storage.Storage}
 * <p>
 * Persistent SharedPreferences of {@link android.preference.PreferenceManager#getDefaultSharedPreferences(Context)}
 */
@Deprecated
public class DefaultPrefs {

    /**
     * Static slot that LegacyStorageInitializer sets to the application context. getDefaultPrefs
     * does not read it and uses its own argument.
     */
    public static Context appContext;
    public static final String prefsKey = null;

    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
