/*
 * A two-level cache for objects stored as Gson JSON text, with an in-memory LruCache over a
 * DiskLruCache in the app's cache directory. put puts the JSON in memory at once and writes it to
 * disk on an AsyncTask. get reads memory first and then disk on the calling thread, while
 * getWithCallback falls back to a background disk read that reports to a ResultCallback.
 * getInstance creates the single instance lazily, and close (also run by onAppExit) drops it,
 * after which disk reads return null or fail.
 */
package com.sollenex.fund.djbasiclib.utils;

import com.sollenex.fund.djbasiclib.json.GsonHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;

import com.logging.core.Logger;
import com.google.gson.Gson;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.djbasiclib.lifecycle.AppExitListener;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * 缓存管理
 */
public class CacheManager implements AppExitListener {
    /**
     * Holds JSON strings rather than objects, weighed by the value's byte length, so the 4 MiB
     * limit counts bytes, not entries.
     */
    private LruCache<String, String> memoryCache;
    /**
     * Null when opening failed in init or after close; the read paths check this before touching
     * the disk.
     */
    private DiskLruCache diskCache;
    private Gson gson;
    private static CacheManager instance;

    private SharedPreferences preferences;

    private CacheManager(Context context) {
        init(context);
    }

    private void init(Context context) {
        // 初始化内存缓存
        memoryCache = new LruCache<String, String>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, String value) {
                return byteSize(key, value);
            }

            protected int byteSize(String key, String value) {
                // Only the value is weighed, using the platform default charset; the key adds
                // nothing, so a 3-character ASCII value weighs 3 bytes.
                return value.getBytes().length;
            }
        };
        try {
            // App version 155 with one value per entry and a 30 MiB cap; DiskLruCache discards an
            // existing cache written under a different app version number.
            diskCache = DiskLruCache.open(CacheDirectories.getDirectory(context), 155, 1, 30 * 1024 * 1024);
        } catch (Exception e) {
            // A failed open leaves the manager working as a memory-only cache.
            diskCache = null;
            LogManager.instance.error(e, true);
            Logger.d(e);
        }
        gson = GsonHolder.getGson();
        // Uses the application context, so the preferences do not depend on the lifetime of the
        // Context passed in.
        preferences = context.getApplicationContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public void close() {
        if (diskCache != null) {
            try {
                // Flushes before closing so pending journal edits reach disk; nulling instance
                // makes the next getInstance build a new manager and reopen the disk cache.
                diskCache.flush();
                diskCache.close();
                Logger.log("close");
                diskCache = null;
                instance = null;
                clearMemory();
            } catch (Exception e) {
                LogManager.instance.error(e, true);
            }
        }
    }

    /**
     * Lazily creates the single manager; later calls ignore their context until close resets
     * instance.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public void clearMemory() {
        memoryCache.evictAll();
    }

    public void put(String key, Object object) {
        // Serialized once, so memory and disk hold identical text for the key.
        String json = gson.toJson(object);
        memoryCache.put(key, json);
        // The disk write runs off the calling thread, so a get right after put is served from
        // memory even before the write finishes.
        new PutTask().execute(key, json);
    }

    /**
     * Expects params as [key, json], matching the execute call in put.
     */
    class PutTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String key = params[0];
            String json = params[1];
            writeDiskEntry(key, json);
            return null;
        }
    }

    /**
     * A memory hit returns at once. On a miss the disk entry is read and parsed on the calling
     * thread, and any I/O or parse error is logged and gives null. A disk hit is not copied back
     * into memory.
     */
    public <T> T get(String key, Type type) {
        T value = getFromMemory(key, type);
        if (value != null) {
            return value;
        }
        if (diskCache == null || diskCache.isClosed()) {
            return null;
        }
        try {
            // 读取disk缓存
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot != null) {
                // Index 0 is the only value slot, matching the value count of 1 given at open.
                String json = snapshot.getString(0);
                if (!TextUtils.isEmpty(json)) {
                    return gson.fromJson(json, type);
                }
            }
        } catch (Exception e) {
            LogManager.instance.error(e, true);
        }
        return null;
    }

    /**
     * A memory hit calls onSuccess synchronously on the caller's thread; a miss defers to
     * loadFromDisk.
     */
    public <T> void getWithCallback(String key, Type type, ResultCallback<T> callback) {
        T value = getFromMemory(key, type);
        if (value != null) {
            callback.onSuccess(value);
        } else {
            loadFromDisk(key, type, callback);
        }
    }

    /**
     * Reads the JSON in doInBackground and parses it in onPostExecute, so the callback runs on the
     * main thread; with no open disk cache it fails immediately without starting a task.
     */
    public <T> void loadFromDisk(final String key, final Type type, final ResultCallback<T> callback) {
        if (diskCache == null || diskCache.isClosed()) {
            callback.onFailure(new Exception("not found"));
            return;
        }
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String readKey = params[0];
                String json = readFromDisk(readKey);
                return json;
            }

            protected String readFromDisk(String... params) {
                String diskKey = params[0];
                String json = null;
                try {
                    // Checked again because close may run between scheduling and this background
                    // read.
                    if (diskCache != null && !diskCache.isClosed()) {
                        DiskLruCache.Snapshot snapshot = diskCache.get(diskKey);
                        if (snapshot != null) {
                            json = snapshot.getString(0);
                        }
                    }
                } catch (Throwable e) {
                    LogManager.instance.error(e, true);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                deliverResult(json);
            }

            protected void deliverResult(String json) {
                super.onPostExecute(json);
                // A missing entry and an empty stored string both report "not found".
                if (TextUtils.isEmpty(json)) {
                    callback.onFailure(new Exception("not found"));
                    return;
                }
                try {
                    T value = gson.fromJson(json, type);
                    callback.onSuccess(value);
                } catch (Exception e) {
                    callback.onFailure(e);
                }

            }
        }.execute(key);
    }

    /**
     * Gives null for a missing entry, an empty entry and JSON that fails to parse into type, so
     * callers cannot tell these cases apart.
     */
    public <T> T getFromMemory(String key, Type type) {
        String json = memoryCache.get(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                LogManager.instance.error(e, true);
            }
        }
        return null;
    }

    @Override
    public void onAppExit(Context context) {
        close();
    }

    /**
     * edit returns null while another editor holds the same key, and the write is then skipped.
     */
    private void writeDiskEntry(String key, String json) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                boolean succeed = writeValue(json, editor);
                if (succeed) {
                    editor.commit();
                } else {
                    editor.abort();
                }
            }
        } catch (Exception e) {
            LogManager.instance.error(e, true);
        }
    }

    /**
     * Returns true only if both writing and closing stream 0 succeed; the caller commits on true
     * and aborts otherwise, so a partial write is discarded.
     */
    private boolean writeValue(String json, DiskLruCache.Editor editor) {
        boolean succeed;
        OutputStream outputStream = null;
        try {
            outputStream = editor.newOutputStream(0);
            outputStream.write(json.getBytes());
            succeed = true;
        } catch (Exception e) {
            LogManager.instance.error(e, true);
            succeed = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.d(e);
                    succeed = false;
                }
            }
        }
        return succeed;
    }
}
