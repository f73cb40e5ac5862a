package com.sollenex.android.util;

import com.android.volley.toolbox.ImageLoader;

/**
 * Holds the app's one image loader and the disk cache behind it.
 */
public final class ImageLoaderHolder {
    private static final ImageLoaderHolder INSTANCE = new ImageLoaderHolder();

    public BitmapDiskCache diskCache;
    public ImageLoader imageLoader;

    private ImageLoaderHolder() {
    }

    public static ImageLoaderHolder getInstance() {
        return INSTANCE;
    }
}
