package com.sollenex.fund.djbasiclib.utils;

import android.content.Context;

/**
 * Reads text assets.
 */
public class AssetUtils {

    /** The asset as UTF-8 text; null when there is no such asset. */
    public static String readString(Context context, String name) {
        return CacheDirectories.readAsset(context, name);
    }
}
