/*
 * Line chart that takes no touch input: onTouchEvent returns false, so events are not consumed and
 * selection never starts. Drawing only blits the inherited cacheBitmap, calling
 * renderBitmap(false) to build it when it is still null.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UntouchableLineChartView extends LineChartView {

    public UntouchableLineChartView(Context context) {
        super(context);
    }

    public UntouchableLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UntouchableLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(cacheBitmap == null){
            renderBitmap(false);
        }
        canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
