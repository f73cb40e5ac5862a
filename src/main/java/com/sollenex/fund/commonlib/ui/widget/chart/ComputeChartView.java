/*
 * Line chart that, while needDrawComputeLine is true (the default), draws each series itself: at
 * most 240 points, placed with the parent's pointCount-based x step, with a dot at the first point
 * and straight segments after it. With the flag off, series drawing falls back to LineChartView.
 * Touch selection clamps x to the last point of the first series before passing it on. All
 * geometry reads the inherited fields viewWidth, yAxisLabelWidth, xDivisions, viewHeight,
 * xAxisHeight, topPadding, pointCount, maxValue and minValue.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ComputeChartView extends LineChartView {

    private boolean needDrawComputeLine = true;

    public ComputeChartView(Context context) {
        super(context);
    }

    public ComputeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComputeChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNeedDrawComputeLine(boolean needDrawComputeLine) {
        this.needDrawComputeLine = needDrawComputeLine;
    }

    @Override
    protected void drawSeries(Canvas canvas, ChartSeries series) {
        if (!needDrawComputeLine) {
            super.drawSeries(canvas, series);
            return;
        }
        // An empty series draws nothing at all, not even the starting dot.
        if (series.data.size() == 0) {
            return;
        }
        // linePaint is inherited and shared, so width and colour are reset for each series.
        linePaint.setStrokeWidth(series.width);
        linePaint.setColor(series.color);
        //柱状图宽度
        float xBarW = (viewWidth - yAxisLabelWidth) / xDivisions;
        //刻度尺总高度(除X轴文字区域)
        float height = (viewHeight - xAxisHeight) - topPadding;
        //刻度总宽度(除Y轴文字)
        float width = (viewWidth - yAxisLabelWidth) - xBarW;
        //x轴步长
        float xStep = width / (pointCount - 1);
        //y轴数值范围
        double yStep = maxValue - minValue;

        // Caps drawn points at 240. x still uses xStep from pointCount, so points past
        // pointCount - 1 fall beyond the scale width.
        int length = 240;
        if (yStep == 0 && (series.data == null || series.data.size() == 0)) {
            //x轴起始点
            float startX = yAxisLabelWidth + xBarW;
            //x轴结束点
            float endX = yAxisLabelWidth + xBarW + xStep * (length - 1);

            float startY = height / 2 + topPadding;
            float endY = height / 2 + topPadding;
            canvas.drawLine(startX, startY, endX, endY, linePaint);
        } else {
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < length && i < series.data.size(); i++) {
                float x = yAxisLabelWidth + xBarW + xStep * i;
                float y = 0;
                // Flat data (max equals min) sits at mid-height, which also avoids dividing by a
                // zero range.
                if (yStep == 0) {
                    y = height / 2 + topPadding;
                } else {
                    // minValue maps to topPadding + height (the bottom) and maxValue maps to
                    // topPadding (the top).
                    y = (float) (topPadding + height - (series.data.get(i) - minValue) / yStep * height);
                }
                if (i == 0) {
                    // The first point has no predecessor, so it is drawn as a circle with radius
                    // series.width.
                    canvas.drawCircle(x, y, series.width, linePaint);
                } else {
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }

    @Override
    protected void selectPoint(float x, float y) {
        // Selection is skipped when there are no series.
        if (adapter.getSeries() == null || adapter.getSeries().size() == 0) {
            return;
        }
        //柱状图宽度
        float xBarW = (viewWidth - yAxisLabelWidth) / xDivisions;
        //x轴步长(每个点x轴的间距)
        float xStep = ((viewWidth - yAxisLabelWidth) - xBarW) / (pointCount - 1);
        //选择的最后一个点的x坐标
        float lastPosition = xBarW + yAxisLabelWidth + xStep * (((ChartSeries) adapter.getSeries().get(0)).data.size() - 1);
        if (x > lastPosition) {
            x = lastPosition;
        }
        super.selectPoint(x, y);
    }
}
