package com.sollenex.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cross line over the older quote screen's full chart: a vertical line through the touched
 * point and a horizontal one across the plot (from lineStart to lineEnd) at its height.
 */
public class LocalChartTouchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float posX = -1;
    private float posY = -1;
    private int lineStart;
    private int lineEnd;

    public LocalChartTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
    }

    /**
     * Moves the cross to (x, y); the screen's size bounds the vertical line.
     */
    public void movePosLine(float x, float y, int screenHeight, int screenWidth, int lineStart, int lineEnd) {
        this.posX = Math.min(x, screenWidth);
        this.posY = Math.min(y, screenHeight);
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (posX < 0) {
            return;
        }
        canvas.drawLine(posX, 0, posX, getHeight(), paint);
        canvas.drawLine(lineStart, posY, lineEnd, posY, paint);
    }
}
