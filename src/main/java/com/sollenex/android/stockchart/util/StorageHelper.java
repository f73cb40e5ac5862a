/*
 * Gives the chart code one shared key-value store. getInstance returns a lazily built singleton,
 * and each put and get call forwards to a static Storage created on first use as a DefaultStorage.
 * That subclass supplies the fixed storage name to BaseStorage, and its isMmkvEnabled answer
 * depends on the running package name.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;

import com.rensara.framework.AppContext;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.Storage;

/**
 * Singleton access to the shared "snowball_default" storage.
 */
public class StorageHelper {

    private static StorageHelper instance;
    private static Storage storage;

    private StorageHelper() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check keeps two threads from both creating one.
     */
    public static StorageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageHelper.class) {
                if (instance == null) {
                    instance = new StorageHelper();
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int val) {
        getStorage().putInt(key, val);
    }

    public void putBoolean(String key, boolean val) {
        getStorage().putBoolean(key, val);
    }

    public int getInt(String key, int def) {
        return getStorage().getInt(key, def);
    }

    public void putString(String key, String val) {
        getStorage().putString(key, val);
    }

    public String getString(String key, String def) {
        return getStorage().getString(key, def);
    }

    public Boolean getBoolean(String key, boolean def) {
        return getStorage().getBoolean(key, def);
    }

    /**
     * Creates the backing store on the first put or get, not in getInstance, so the helper can be
     * obtained before any storage is opened.
     */
    private static Storage getStorage() {
        if (storage == null) {
            storage = new DefaultStorage(AppContext.AppContextHolder);
        }
        return storage;
    }

    private static class DefaultStorage extends BaseStorage {
        private DefaultStorage(Context ctx) {
            super(ctx);
        }

        @Override
        public boolean isMmkvEnabled() {
            // True only when the application's package name equals this exact string.
            return "com.sollenex.android".equals(AppContext.AppContextHolder.getPackageName());
        }

        @Override
        protected String getStorageName() {
            return "snowball_default";
        }
    }

}
