/*
 * Line chart that, once the parent has drawn every series, can fill the area under the first
 * series down to the x-axis when setGradientEnabled(true) has been called. The adapter must be a
 * ColorAxis, because setAdapter casts it and keeps it as colorAxis for the series and fill colour.
 * The fill is one flat colour: the ColorAxis colour, or the series colour at alpha 5 when that is
 * 0. It uses the same inherited geometry as the parent's series drawing, so the fill lines up with
 * the drawn line.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.sollenex.fund.commonlib.ui.widget.chart.axis.Axis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ColorAxis;

public class GradientLineChartView extends LineChartView {
    public GradientLineChartView(Context context) {
        super(context);
    }

    public GradientLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean gradientEnabled = false;

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    ColorAxis colorAxis;
    @Override
    public void setAdapter(Axis adapter) {
        super.setAdapter(adapter);
        // A non-ColorAxis adapter makes this cast throw ClassCastException.
        colorAxis = (ColorAxis)adapter;
    }

    @Override
    void drawAllSeries(Canvas canvas) {
        // Series are drawn first, so the fill is painted over them.
        super.drawAllSeries(canvas);

        if(!gradientEnabled) {
            return;
        }

        // Only the first series gets a fill.
        if(colorAxis.getSeries().size() != 0){
            drawGradientFill(canvas, (ChartSeries) colorAxis.getSeries().get(0));
        }
    }

    private void drawGradientFill(Canvas canvas, ChartSeries series){
        int size = series.data.size();
        if(size == 0){
            return;
        }

        Path path = new Path();
        Paint linePaint = new Paint();
        if (colorAxis.getColor() == 0) {
            linePaint.setColor(series.color);
            // Alpha 5 out of 255 leaves the series colour faint.
            linePaint.setAlpha(5);
        } else {
            linePaint.setColor(colorAxis.getColor());
        }
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);

        //柱状图宽度
        float xBarW = (viewWidth - yAxisLabelWidth) / xDivisions;
        //刻度尺总高度(除X轴文字区域)
        float height = (viewHeight - xAxisHeight) - topPadding;
        //刻度总高度(除X轴文字)
        float min_height = (viewHeight - xAxisHeight);
        //刻度总宽度(除Y轴文字)
        float width = (viewWidth - yAxisLabelWidth) - xBarW;
        //x轴步长
        float xStep = width / (pointCount - 1);
        //y轴数值范围
        double yStep = maxValue - minValue;
        // Limits points to pointCount so x stays within the scale width.
        int length = Math.min(size, pointCount);

        // Flat data fills a band from the vertical middle down to the x-axis.
        if (yStep == 0) {
            //x轴起始点
            float startX = yAxisLabelWidth + xBarW;
            //x轴结束点
            float endX = yAxisLabelWidth + xBarW + xStep * (length - 1);

            // Flat data fills a rectangle from mid-height down to the axis, matching where the
            // flat line is drawn.
            float y1 = height / 2 + topPadding;
            float y2 = min_height;
            float y3 = min_height;
            path.moveTo(startX, y1);
            path.lineTo(endX, y1);
            path.lineTo(endX, y2);
            path.lineTo(startX, y3);
        } else {
            // Traces the data points, then drops to the axis at the last x and returns to the
            // first x; a filled path closes itself back to the first point.
            for (int i = 0; i < length; i++) {
                float x = yAxisLabelWidth + xBarW + xStep * i;
                float y = 0;
                float y4 = min_height;
                y = (float) (topPadding + height - (series.data.get(i) - minValue) / yStep * height);
                if (i == 0) {
                    path.moveTo(x, y);
                }
                if (i != 0) {
                    path.lineTo(x, y);
                }
                if (i == length - 1) {
                    path.lineTo(x, y4);
                    path.lineTo(yAxisLabelWidth + xBarW, y4);
                }
            }
        }

        canvas.drawPath(path, linePaint);
    }

}
