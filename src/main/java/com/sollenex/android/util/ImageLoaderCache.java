/*
 * Two-level bitmap cache for Volley's image loader. A lookup tries an in-memory LRU map, then the
 * holder's disk cache, and copies a disk hit into memory; a store writes to both. The disk level
 * is read from the holder on each call and is skipped while it is null.
 */
package com.sollenex.android.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader's cache: bitmaps in memory first, then in the holder's disk cache.
 */
public class ImageLoaderCache implements ImageLoader.ImageCache {
    private final ImageLoaderHolder holder;
    /**
     * The budget is an eighth of the heap limit, counted in bytes through sizeOf; for example, a
     * 256 MB limit allows 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public ImageLoaderCache(ImageLoaderHolder holder, byte unused) {
        this.holder = holder;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memory.get(url);
        if (bitmap == null && holder.diskCache != null) {
            bitmap = holder.diskCache.get(url);
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memory.put(url, bitmap);
        if (holder.diskCache != null) {
            holder.diskCache.put(url, bitmap);
        }
    }
}
