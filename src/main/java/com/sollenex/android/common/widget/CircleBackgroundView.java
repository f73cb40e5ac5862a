/*
 * Draws a filled, anti-aliased circle in a colour that can be set, white by default, sized from
 * the view's width.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleBackgroundView extends View {

    private int color = Color.WHITE;
    private Paint paint = new Paint();

    public CircleBackgroundView(Context context) {
        this(context, null);
    }

    public CircleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制实心圆
        float center = getWidth() / 2;
        float radius = getWidth() / 2;
        // The centre coordinates and the radius all come from half the width by integer division,
        // e.g. a 101 px width gives 50. Height is not consulted, so a view shorter than it is wide
        // clips the circle.
        canvas.drawCircle(center, center, radius, paint);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        // invalidate makes the new paint colour show on the next draw.
        invalidate();
    }
}
