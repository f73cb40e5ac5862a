/*
 * Keeps the raw JSON text of stock quotes as one "<symbol>.txt" file per symbol, in a quote_cache
 * folder under the app cache directory. Once the folder has grown past a size or file-count limit,
 * saveQuote empties it entirely before writing, so the cache never evicts single entries.
 * readQuote returns the stored text for one symbol, and clearCache removes every file.
 */
package com.sollenex.android.stockmodule.stockdetail.data;

import android.content.Context;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.temp.stock.StockQuote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class QuoteDiskCache {

    public static void saveQuote(String symbol, StockQuote quote) {
        File cacheDir = getCacheDirectory(AppContext.appContext);
        // 2 * 512 * 1024 is 1,048,576 bytes; reaching 100 files also triggers the wipe. Both
        // checks run before the write, so the new file goes into a freshly emptied folder.
        if (sizeOf(cacheDir) > 2 * 512 * 1024
                || countFiles(cacheDir) >= 100) {
            deleteRecursive(cacheDir);
        }
        writeFile(symbol, quote._originalJson, cacheDir);
    }

    public static String readQuote(String symbol) {
        try {
            File file = new File(getCacheDirectory(AppContext.appContext), symbol + ".txt");
            // Returns an empty string when nothing is cached and null when reading fails, so
            // callers have to handle both results.
            if (!file.exists())
                return "";
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            byte[] dataArray = baos.toByteArray();
            baos.close();
            is.close();
            // Decodes with the platform default charset, the same charset getBytes() uses in
            // writeFile.
            return new String(dataArray);
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
            return null;
        }
    }

    public static void clearCache() {
        File cacheDir = getCacheDirectory(AppContext.appContext);
        deleteRecursive(cacheDir);
    }

    private static void writeFile(String symbol, String json, File cacheDir) {
        try {
            byte[] data = json.getBytes();
            File create = new File(cacheDir, symbol + ".txt");
            if (create.exists()) {
                create.delete();
            }
            create.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(create)) {
                fos.write(data);
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }

    /**
     * Directories recurse into their children, and only the non-directory branch deletes anything.
     * As a result the quote_cache folder itself is kept and only the files inside it are removed.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        } else {
            if (fileOrDirectory.exists())
                fileOrDirectory.delete();
        }
    }

    private static File getCacheDirectory(Context context) {
        // The folder is created on first use, so each public method can rely on it existing.
        File quoteCacheDir = new File(context.getCacheDir().getPath() + "/quote_cache");
        if (!quoteCacheDir.exists()) {
            quoteCacheDir.mkdirs();
        }
        return quoteCacheDir;
    }

    private static long sizeOf(File dir) {
        long targetSize = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                targetSize += sizeOf(file);
            }
        } else {
            targetSize += dir.length();
        }

        return targetSize;
    }

    /**
     * Counts only the direct entries of the folder, not anything nested below them.
     */
    private static int countFiles(File dir) {
        if (dir.isDirectory()) {
            return dir.listFiles().length;
        } else {
            return 0;
        }
    }
}
