package com.sollenex.fund.commonlib.fundutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files of the fund module: saving bitmaps, directories under the app's external files, deleting.
 */
public class BitmapFileUtils {

    /**
     * Writes the bitmap as PNG to {@code file}. The file lies in the app's own storage, which needs
     * no storage permission.
     */
    public static void saveBitmapWithPermission(Activity activity, Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
    }

    /** Directory {@code name} under the app's external files directory, made if missing. */
    public static File getFileInDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Deletes a file, or a directory with all it holds; true when it is gone. */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
