/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout), which no registry serves. */
package com.scwang.smartrefresh.layout.internal;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

/** A downward arrow. */
public class ArrowDrawable extends PaintDrawable {

    private final Path mPath = new Path();

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int w = b.width();
        int h = b.height();
        if (w <= 0 || h <= 0) {
            return;
        }
        float line = Math.max(1f, w / 10f);
        mPath.reset();
        // shaft
        mPath.addRect(b.left + w / 2f - line / 2, b.top, b.left + w / 2f + line / 2, b.bottom - line, Path.Direction.CW);
        // head
        mPath.moveTo(b.left, b.top + h / 2f);
        mPath.lineTo(b.left + w / 2f, b.bottom);
        mPath.lineTo(b.right, b.top + h / 2f);
        mPath.lineTo(b.right - line, b.top + h / 2f - line);
        mPath.lineTo(b.left + w / 2f, b.bottom - line * 2);
        mPath.lineTo(b.left + line, b.top + h / 2f - line);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
