package com.sollenex.fund.djbasiclib.utils;

import android.content.Context;

import com.sollenex.fund.djbasiclib.utils.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The fund module's directories under the app's cache directory, and reading and writing the
 * text files kept there and in the assets.
 */
public class CacheDirectories {

    /** The fund module's own cache directory, made if missing. */
    public static File getDirectory(Context context) {
        return getDirectory(context, "dj_cache");
    }

    /** Directory {@code name} under the cache directory, made if missing. */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getDir(Context context, String name) {
        return getDirectory(context, name);
    }

    /** The file as UTF-8 text; null when it cannot be read. */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text as UTF-8, replacing the file; false when it cannot be written. */
    public static boolean writeFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** The asset as UTF-8 text; null when there is no such asset. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAssetFile(Context context, String name) {
        return readAsset(context, name);
    }

    /**
     * Unpacks the zip into {@code destDir}. An entry whose path would leave destDir stops the
     * unpacking; false then, and when the zip cannot be read.
     */
    public static boolean unzip(File zip, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String destPath = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!(file.getCanonicalPath() + File.separator).startsWith(destPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        StreamUtils.copy(in, out);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(in, out);
        return out.toString("UTF-8");
    }
}
