package com.sollenex.fund.djbasiclib.utils;

import android.content.Context;

import com.nostra13.universalimageloader.a.a.a.a.b;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.c_2;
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
        // The memory cache is 15% of the maximum heap, capped at 20 MB. For example, a 256 MB heap
        // gives 38.4 MB, which is capped to 20971520 bytes. A 96 MB heap keeps 14.4 MB.
        memoryCacheSize = Math.min(memoryCacheSize, (20 * 1024 * 1024));

        // Cache file
        File cacheDir = getDiskCacheDir(context);

        try {

            c_2.a_2 optionsBuilder = new c_2.a_2();
            optionsBuilder.a(true);
            optionsBuilder.b(true);
            int threadCount = Runtime.getRuntime().availableProcessors();
            // One loader thread per processor, with at most 4.
            if (threadCount >= 4) {
                threadCount = 4;
            }
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .a(optionsBuilder.a())
                    .a(threadCount).a(new CustomImageDownloader(context))
                    .a()
                    .a(new com.nostra13.universalimageloader.a.b.a.b(memoryCacheSize))
                    .a(new b(cacheDir, null,
                                    com.nostra13.universalimageloader.core.a_2.b(), 0, 3000))
                    .b();
            return config;
        } catch (IOException io) {
            // fall back to the default configuration
        }

        // Reached only when building the custom configuration above throws IOException.
        return ImageLoaderConfiguration.a(context);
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

        /**
         * Downloader that adds request headers when the extra passed with a request is a Map.
         */
        @Override
        protected HttpURLConnection c(String imageUri, Object extra)
                throws IOException {
            HttpURLConnection conn = super.c(imageUri, extra);
            // The instanceof test also rules out null. Keys and values are cast to String without
            // a check, so a non-String entry throws ClassCastException in the loop. Any extra that
            // is not a Map is ignored.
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
