package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.chart.data.ChartData;

/**
 * Base of the bar and line charts: holds the chart data and, on each draw, hands the area inside
 * the padding to drawContent, where the chart draws itself.
 */
public abstract class BarLineChartBase extends View {
    private ChartData data;

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChartData getData() {
        return data;
    }

    public void setData(ChartData data) {
        this.data = data;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (data == null) {
            return;
        }
        Rect contentRect = new Rect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawContent(canvas, contentRect);
    }

    protected abstract void drawContent(Canvas canvas, Rect canvasRect);
}
