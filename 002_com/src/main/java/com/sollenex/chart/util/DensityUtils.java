package com.sollenex.chart.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The unit helpers of the chart views: those of the app's DensityUtils, plus the pixel size of
 * a text drawn with a paint.
 */
public class DensityUtils extends com.sollenex.android.base.util.DensityUtils {

    protected DensityUtils() {
    }

    public static float dipToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** height of the text's bounds */
    public static float getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static float measureTextHeight(Paint paint, String text) {
        return getTextHeight(paint, text);
    }

    public static float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
