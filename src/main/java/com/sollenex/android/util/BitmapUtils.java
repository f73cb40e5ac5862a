package com.sollenex.android.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the older screens.
 */
public class BitmapUtils {

    /**
     * The bitmap scaled to a square of size pixels (the icon size of the lists).
     */
    public static Bitmap resize(Bitmap bitmap, int size) {
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
