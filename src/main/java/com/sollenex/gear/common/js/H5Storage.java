/*
 * Static helpers over a key-value store named h5_storage_data with MMKV enabled through
 * BaseStorage. Each call builds a fresh H5Storage on the application context instead of holding
 * one. Update times are kept per host under the h5_file_update_time_ prefix, and checkName reads
 * any key, giving an empty string when it is absent.
 */
package com.sollenex.gear.common.js;

import android.content.Context;

import com.rensara.framework.AppContext;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.Storage;

public class H5Storage extends BaseStorage {
    protected H5Storage(Context context) {
        super(context);
    }

    private static Storage getEditor() {
        return new H5Storage(AppContext.application.getApplicationContext());
    }

    public static void putValue(String key, String value) {
        getEditor().putString(key, value);
    }

    public static String checkName(String name) {
        return getEditor().getString(name, "");
    }

    public static void putUpdateTime(String host, String time) {
        getEditor().putString("h5_file_update_time_" + host, time);
    }

    public static String getUpdateTime(String host, String defaultValue) {
        return getEditor().getString("h5_file_update_time_" + host, defaultValue);
    }

    @Override
    protected String getStorageName() {
        return "h5_storage_data";
    }

    @Override
    public boolean isMmkvEnabled() {
        return true;
    }
}
