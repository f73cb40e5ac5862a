/*
 * Draws dashed horizontal and vertical lines as one Path of alternating line and move segments,
 * and renders a View offscreen into a Bitmap. The two dash methods mirror each other and differ
 * only in which axis advances.
 */
package com.sollenex.android.stockchart.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ChartDrawUtil {

    /**
     * Reversed endpoints are swapped, so callers may pass them in either order. The loop ends only
     * once moveX reaches stopX, so length plus gap must be positive. Example: 0 to 10 with length
     * 4 and gap 2 gives dashes 0–4 and 6–10, with the last dash clipped at stopX.
     */
    public static void drawHorizontalDashedLine(Canvas canvas, Paint paint, float startX, float stopX, float y, float length, float gap) {

        if(startX > stopX) {
            float temp = stopX;
            stopX = startX;
            startX = temp;
        }
        float moveX = startX;

        Path path = new Path();
        path.moveTo(startX, y);

        while (moveX < stopX) {

            if ((moveX += length) < stopX) {

                path.lineTo(moveX, y);
            } else {

                moveX = stopX;
                path.lineTo(moveX, y);
                path.moveTo(moveX, y);
                break;
            }
            // Gaps only move the pen, so the space between dashes stays unpainted; a gap that
            // reaches stopX ends the path.
            if ((moveX += gap) < stopX) {

                path.moveTo(moveX, y);
            } else {

                moveX = stopX;
                path.moveTo(moveX, y);
                break;
            }
        }

        canvas.drawPath(path, paint);

    }

    public static void drawVerticalDashedLine(Canvas canvas, Paint paint, float startY, float stopY, float x, float length, float gap) {

        if(startY > stopY) {
            float temp = stopY;
            stopY = startY;
            startY = temp;
        }
        float moveY = startY;

        Path path = new Path();
        path.moveTo(x, startY);

        while (moveY < stopY) {

            if ((moveY += length) < stopY) {

                path.lineTo(x, moveY);
            } else {

                moveY = stopY;
                path.lineTo(x, moveY);
                path.moveTo(x, moveY);
                break;
            }
            if ((moveY += gap) < stopY) {

                path.moveTo(x, moveY);
            } else {

                moveY = stopY;
                path.moveTo(x, moveY);
                break;
            }
        }

        canvas.drawPath(path, paint);
    }

    /**
     * The EXACTLY measure specs force the view to exactly maxWidth by maxHeight. It is then laid
     * out at the origin, and its drawing cache is copied into a new Bitmap.
     */
    public static Bitmap createViewBitmap(View v, int maxWidth, int maxHeight) {
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return Bitmap.createBitmap(v.getDrawingCache());
    }
}
