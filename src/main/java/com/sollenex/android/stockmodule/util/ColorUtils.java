package com.sollenex.android.stockmodule.util;

/**
 * The same colour with another opacity, for the faded fills under chart lines.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** the colour's red, green and blue with alpha (0 to 1) as its opacity */
    public static int applyAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    public static int withAlpha(int color, float alpha) {
        return applyAlpha(color, alpha);
    }

    /** the colour with alpha given on the 0 to 255 scale */
    public static int adjustAlpha(int color, float alpha) {
        return applyAlpha(color, alpha / 255f);
    }
}
