/*
 * Stores bitmaps as compressed files named from a hash of the url and its length, and reads them
 * back by decoding the file. A stamp file named from the hash of the package code path marks which
 * install filled the cache. When that stamp is missing at construction, every file in the folder
 * is deleted first. After each put, trim drops the oldest-written files until the folder fits
 * maxSize.
 */
package com.sollenex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps on disk, one file per url, in the app's cache folder. The oldest files go when the
 * folder outgrows maxSize; an install from another package path starts an empty cache.
 */
public class BitmapDiskCache {
    private final File dir;
    private final long maxSize;
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapDiskCache(Context context, String packageCodePath, int maxSize, Bitmap.CompressFormat format, int quality) {
        this.dir = new File(context.getCacheDir(), "bitmaps");
        this.maxSize = maxSize;
        this.format = format;
        this.quality = quality;
        dir.mkdirs();
        File[] files = dir.listFiles();
        // Older stamps are deleted with the rest, so only the current install's stamp remains.
        File stamp = new File(dir, Integer.toHexString(packageCodePath.hashCode()) + ".install");
        if (!stamp.exists() && files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        try {
            stamp.createNewFile();
        } catch (IOException e) {
            // the cache works without the stamp; the next start clears it again
        }
    }

    private File file(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    public Bitmap get(String key) {
        File file = file(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return;
        }
        trim();
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Files are sorted oldest first by modification time. The stamp counts toward the total
        // but is never deleted. Example: maxSize 1000 with three files of 400 bytes deletes only
        // the oldest, leaving 800.
        for (int i = 0; i < files.length && total > maxSize; i++) {
            if (!files[i].getName().endsWith(".install")) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }
}
