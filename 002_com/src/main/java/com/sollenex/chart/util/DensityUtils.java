package com.sollenex.chart.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Sizes of the chart views: dp to pixels, and the height and width a text takes with a paint.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dipToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** the height of the text's glyphs as the paint draws them */
    public static float getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static float measureTextHeight(Paint paint, String text) {
        return getTextHeight(paint, text);
    }

    /** the advance width of the text with the paint */
    public static float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public static float measureTextWidth(Paint paint, String text) {
        return getTextWidth(paint, text);
    }
}
