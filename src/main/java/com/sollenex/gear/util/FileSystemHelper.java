/*
 * Provides null-tolerant helpers for java.io.File existence checks and directory listing. An
 * existence test tries File.exists on the given file first, then on its absolute path. On Android
 * Q or later it finally tries opening that path as a Uri through the app's content resolver.
 * Listing collects matching entries from a directory, and optionally from every subdirectory, into
 * one flat list that can then be sorted as a whole.
 */
package com.sollenex.gear.util;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;

import com.rensara.framework.AppContext;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FileSystemHelper {
    private static final String lineSeparator = System.getProperty("line.separator");

    public static File toFile(String path) {
        // A null or blank path gives null, which the other helpers here treat as absent; a
        // non-blank path is wrapped without checking that it exists.
        if (TextFormatter.isBlank(path)) {
            return null;
        }
        return new File(path);
    }

    public static boolean fileExists(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        } else {
            return pathExists(file.getAbsolutePath());
        }
    }

    public static boolean pathExists(String absolutePath) {
        File file = toFile(absolutePath);
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        } else {
            return uriExists(absolutePath);
        }
    }

    private static boolean uriExists(String absolutePath) {
        // Below API level Q the Uri probe is skipped and the path counts as absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Uri uri = Uri.parse(absolutePath);
                // Opening the Uri read-only is the existence test: a descriptor means present, and
                // it is closed at once because only the answer is kept. Only FileNotFoundException
                // and SecurityException become false; any other exception reaches the caller.
                AssetFileDescriptor assetFileDescriptor = AppContext.context.getContentResolver()
                        .openAssetFileDescriptor(uri, "r");
                if (assetFileDescriptor == null) {
                    return false;
                } else {
                    try {
                        assetFileDescriptor.close();
                    } catch (IOException e) {
                        // ignore
                    }
                    return true;
                }
            } catch (FileNotFoundException | SecurityException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isDirectory(File file) {
        return file != null && file.exists() && file.isDirectory();
    }

    public static List<File> listFiles(File dir, boolean recursive) {
        return listFiles(dir, recursive, null);
    }

    public static List<File> listFiles(File dir, boolean recursive, Comparator<File> fileComparator) {
        return listFiles(dir, new FileFilter() {
            @Override
            public boolean accept(File file) {
                return true;
            }
        }, recursive, fileComparator);
    }

    public static List<File> listFiles(File dir, FileFilter filter, boolean recursive, Comparator<File> fileComparator) {
        List<File> files = listFilesRecursive(dir, filter, recursive);

        // With a null comparator the list keeps the walk's order, which follows File.listFiles, an
        // order java.io.File does not specify. A comparator sorts nested and top-level entries
        // together.
        if (fileComparator != null) {
            Collections.sort(files, fileComparator);
        }
        return files;
    }

    private static List<File> listFilesRecursive(File dir, FileFilter filter, boolean recursive) {
        List<File> files = new ArrayList<>();

        // A null, missing or non-directory argument yields an empty list. So does a directory
        // whose listing fails (listFiles returns null) or is empty.
        if (!isDirectory(dir)) {
            return files;
        }

        File[] fileArr = dir.listFiles();
        if (fileArr == null || fileArr.length <= 0) {
            return files;
        }

        for (File f : fileArr) {
            // The filter must be non-null and is called on every entry. It decides only whether
            // that entry is added, so a subdirectory is still descended even when the filter
            // rejects it. An accepted directory appears before its own contents.
            if (filter.accept(f)) {
                files.add(f);
            }
            if (recursive && f.isDirectory()) {
                files.addAll(listFilesRecursive(f, filter, true));
            }
        }
        return files;
    }
}
