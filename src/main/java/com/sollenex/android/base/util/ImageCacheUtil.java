package com.sollenex.android.base.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The image loader's display options the list rows start from: images kept in the memory and
 * disk caches; callers add their placeholders.
 */
public final class ImageCacheUtil {

    private ImageCacheUtil() {
    }

    public static DisplayImageOptions.Builder getOptionsBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }
}
