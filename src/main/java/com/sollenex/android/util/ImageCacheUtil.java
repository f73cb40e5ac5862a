package com.sollenex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures kept by their url in the app's cache folder, so a picture shown once opens again
 * without the network.
 */
public final class ImageCacheUtil {
    private static final String DIR = "images";

    private ImageCacheUtil() {
    }

    private static File file(Context context, String url) {
        return new File(new File(context.getCacheDir(), DIR), Uri.encode(url));
    }

    /** The folder the pictures are kept in. */
    public static String getCachePath(Context context) {
        return new File(context.getCacheDir(), DIR).getPath();
    }

    /** Deletes every kept picture. */
    public static void clearCache(Context context) {
        File[] files = new File(getCachePath(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * The kept picture of this url, or null.
     */
    public static Bitmap get(Context context, String url) {
        if (url == null) {
            return null;
        }
        File file = file(context, url);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void put(Context context, Bitmap bitmap, String url) {
        if (bitmap == null || url == null) {
            return;
        }
        File file = file(context, url);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ErrorHandler.handleException(context, e);
        }
    }
}
