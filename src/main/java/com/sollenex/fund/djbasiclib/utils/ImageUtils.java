package com.sollenex.fund.djbasiclib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

public class ImageUtils {

    /**
     * Draws v into a new bitmap of the given size. Returns null when either dimension is zero or
     * negative.
     */
    public static Bitmap captureView(View v,
                                     int width, int height, Bitmap.Config config) {
        Bitmap returnedBitmap = null;
        if (width > 0 && height > 0) {
            // Create the bitmap
            returnedBitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(returnedBitmap);
            v.draw(canvas);
        }
        return returnedBitmap;
    }

    private static final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private static Rect tempRect = new Rect();
    private static Paint tempPaint = new Paint();
    // supported width/height pairs for the size suffix
    private static int[] widthBreakpoints = {351, 375, 702, 750, 1053};
    /**
     * Each height pairs with the width at the same index. Both arrays must have the same length,
     * and the widths must stay in ascending order for the scan below.
     */
    private static int[] heightBreakpoints = {150, 160, 300, 320, 450};

    /**
     * 根据图片的尺寸，重新计算尺寸
     */
    public static String appendSizeSuffix(String url, int width) {

        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // 选择合适的尺寸
        for (int i = widthBreakpoints.length - 1; i >= 0; i--) {
            // Scans from the largest width down to the first one strictly below width, then takes
            // the nearer of it and the next larger one. For example, width 400 matches 375
            // (distance 25 against 302) and gives "url!375x160.webp". Widths above 1053 always use
            // 1053x450. A width of 351 or less returns url unchanged.
            if (widthBreakpoints[i] < width) {
                int index;
                // 最后一个
                if (i == widthBreakpoints.length - 1) {
                    index = i;
                    return buildSizedUrl(index, url);
                } else {
                    // 判断选择哪个值接近
                    int leftDistance = Math.abs(widthBreakpoints[i] - width);
                    int rightDistance = Math.abs(widthBreakpoints[i + 1] - width);

                    // On a tie, the smaller breakpoint wins.
                    index = leftDistance <= rightDistance ? i : i + 1;
                    return buildSizedUrl(index, url);
                }
            }
        }

        return url;
    }

    private static String buildSizedUrl(int index, String url) {

        if (TextUtils.isEmpty(url)) {
            return url;
        }

        return new StringBuilder().append(url).append("!").append(widthBreakpoints[index])
                .append("x").append(heightBreakpoints[index]).append(".webp").toString();
    }

    /**
     * Round all the corners.
     *
     * @param bitmap the bitmap source.
     * @param radius corner radius.
     * @return rounded bitmap.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        return roundCorners(bitmap, radius, 0, 0);
    }

    /**
     * Round all the corners.
     *
     * @param bitmap    the bitmap source.
     * @param radius    corner radius.
     * @param newWidth  the new bitmap width, 0 for original width.
     * @param newHeight the new bitmap height, 0 for original height.
     * @return rounded bitmap.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius, int newWidth, int newHeight) {
        // A size of 0 means the source's own size. The source is copied from its top-left corner
        // into the same rectangle, so a smaller size crops instead of scaling.
        if (bitmap == null) return null;
        Paint paint = new Paint();
        if (newWidth == 0) newWidth = bitmap.getWidth();
        if (newHeight == 0) newHeight = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, newWidth, newHeight);
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;

        paint.setAntiAlias(true);
        // Starts fully transparent, so SRC_IN keeps source pixels only inside the rounded
        // rectangle.
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Use SRC_IN to limit Bitmap's transparency region to Canvas's
        // existed transparency region.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

}
