/*
 * Looks up a string setting by key in the shared SnowballPrefs storage, passing the caller's
 * default through to the lookup.
 */
package com.sollenex.android.base.util;

import android.content.Context;

import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.foundation.storage.Storage;

public class StorageHelper {

    private static Storage getStorage(Context ctx) {
        return SnowballPrefs.getEditor();
    }

    /**
     * 根据key拿value
     */
    public static String getSetting(String key, String defaultValue, Context ctx) {
        Storage sp = getStorage(ctx);
        return sp.getString(key, defaultValue);
    }
}
