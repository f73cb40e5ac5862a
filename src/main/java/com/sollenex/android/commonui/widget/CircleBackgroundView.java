/*
 * Draws a filled, anti-aliased circle in one color, white by default; setColor updates the paint
 * and requests a redraw.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleBackgroundView extends View {

    private Paint paint;
    private int color = Color.WHITE;

    public CircleBackgroundView(Context context) {
        this(context, null);
    }

    public CircleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is half the width and the center is at (radius, radius), so height plays no part;
        // a view 100 wide and 60 tall gets radius 50 and the circle runs past its bottom edge.
        float radio = getWidth()/2;
        canvas.drawCircle(radio, radio, radio, paint);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }
}
