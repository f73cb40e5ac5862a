package com.sollenex.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the older screens keep by name in the app's cache folder.
 */
public class FileCache {
    private final File dir;

    public FileCache(Context context) {
        this.dir = context.getCacheDir();
    }

    public boolean exists(String name) {
        return new File(dir, name).exists();
    }

    public InputStream open(String name) throws IOException {
        return new FileInputStream(new File(dir, name));
    }

    /**
     * Writes the stream's bytes under the name, replacing what was kept.
     */
    public void write(String name, InputStream in) {
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            new File(dir, name).delete();
            ErrorHandler.handleException(null, e);
        }
    }
}
