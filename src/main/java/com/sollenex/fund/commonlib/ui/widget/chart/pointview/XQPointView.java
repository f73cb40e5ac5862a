/*
 * Draws a round marker centered in the view from three filled circles: an outer disc in the chosen
 * color, a smaller white disc over it, and a small colored dot in the middle. The result is a
 * colored ring around a centered dot.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.pointview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class XQPointView extends View {
    Paint paint;
    int width = 0;
    int height = 0;
    int color = 0;

    public XQPointView(Context context) {
        super(context);
        initPaint();
    }

    public XQPointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public XQPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes come from the measure specs and are used by onDraw to center and scale the
        // circles.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 30 by 30 view the radii are 15, 12 and 5 (30/6 in integer division), which leaves
        // a 3 px colored ring and a 5 px dot. The paint is switched to white and then back, so the
        // stored color is still current for the next draw.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width / 2, height / 2), paint);
        paint.setColor(0xffffffff);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width / 2.5f, height / 2.5f), paint);
        paint.setColor(color);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width / 6, height / 6), paint);
    }
}
