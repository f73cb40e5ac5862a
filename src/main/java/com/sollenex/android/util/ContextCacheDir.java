package com.sollenex.android.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own cache folder, for when the shared storage cannot be used.
 */
public class ContextCacheDir {
    private final File dir;

    public ContextCacheDir(Context context) {
        this.dir = context.getCacheDir();
    }

    public File getDir() {
        return dir;
    }
}
