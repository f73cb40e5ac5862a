/*
 * Builds the image loader configuration: a memory cache sized from the heap, an LRU disk cache in
 * the app cache directory, at most four loader threads, and a downloader. The downloader turns a
 * Map passed as the download extra into HTTP request headers. If setting up the disk cache throws
 * IOException, the library's default configuration is returned instead.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class ImageCacheUtil {

    /**
     * Get disk cache directory
     *
     * @param context
     */
    public static File getDiskCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        return cacheDir;
    }

    /**
     * Build default configuration for bitmap cache
     *
     * @param context
     */
    public static ImageLoaderConfiguration buildImageLoaderConfig(Context context) {

        // Calculate memory cache
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * (15 / 100f));
        // The memory cache gets 15% of the max heap, capped at 20 MB. A 64 MB heap gives
        // 10,066,329 bytes; a 256 MB heap would give about 38 MB and is cut to 20,971,520.
        memoryCacheSize = Math.min(memoryCacheSize, (20 * 1024 * 1024));

        // Cache file
        File cacheDir = getDiskCacheDir(context);

        try {

            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            int threadCount = Runtime.getRuntime().availableProcessors();
            // One thread per core, up to four: 8 cores give 4, 2 cores give 2.
            if (threadCount >= 4) {
                threadCount = 4;
            }
            // denyCacheImageMultipleSizesInMemory keeps one decoded size per image URI in memory.
            // The LruDiskCache constructor is what can throw the caught IOException.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(optionsBuilder.build())
                    .threadPoolSize(threadCount).imageDownloader(new CustomImageDownloader(context))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(memoryCacheSize))
                    .diskCache(new LruDiskCache(cacheDir, null,
                                    DefaultConfigurationFactory.createFileNameGenerator(), 0, 3000))
                    .build();
            return config;
        } catch (IOException io) {
            // fall back to the default configuration
        }

        return ImageLoaderConfiguration.createDefault(context);
    }

    /**
     * Support custom headers
     */
    public static class CustomImageDownloader extends BaseImageDownloader {

        /**
         * @param context application context
         */
        public CustomImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String imageUri, Object extra)
                throws IOException {
            HttpURLConnection conn = super.createConnection(imageUri, extra);
            // Each map entry is set as a request property before the connection is returned to the
            // downloader, so it goes out with the request. Any other extra leaves the headers
            // untouched.
            if (extra != null && extra instanceof Map<?, ?>) {
                Map<String, String> headers = (Map<String, String>) extra;
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return conn;
        }

    }
}
