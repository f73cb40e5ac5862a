package com.sollenex.android.util;

import android.os.Environment;

import java.io.File;
import java.util.Observable;

/**
 * Keeps fetched resources on disk; observers hear when one arrives. Its folder is on the shared
 * storage, or in the app's cache folder.
 */
public class RemoteResourceManager extends Observable {
    private final File dir;

    /**
     * A folder of that name on the shared storage; IllegalStateException when the storage is not
     * mounted or the folder cannot be made.
     */
    public RemoteResourceManager(String cacheName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IllegalStateException("external storage not mounted");
        }
        this.dir = new File(Environment.getExternalStorageDirectory(), "snowball/" + cacheName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
    }

    public RemoteResourceManager(ContextCacheDir cacheDir) {
        this.dir = cacheDir.getDir();
    }
}
