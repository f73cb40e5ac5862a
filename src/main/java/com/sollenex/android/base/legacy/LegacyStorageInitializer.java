package com.sollenex.android.base.legacy;

import android.content.Context;

/**
 * Sets the application context used by the legacy preference classes.
 */
public class LegacyStorageInitializer {

    /**
     * Stores the application context, so these static fields do not keep an Activity alive.
     */
    public static void initContexts(final Context context) {
        UserPrivilegePrefs.appContext = context.getApplicationContext();
        DefaultPrefs.appContext = context.getApplicationContext();
        LogonUserPrefs.appContext = context.getApplicationContext();
    }
}
