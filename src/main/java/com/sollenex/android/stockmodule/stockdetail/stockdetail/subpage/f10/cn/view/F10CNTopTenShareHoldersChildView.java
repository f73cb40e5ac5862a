/*
 * Draws one rounded-top bar per item from its kindle value as a percentage, labels each bar with
 * its value, writes its info name rotated below the axis, and marks its line value with a dot.
 * setData only stores the bean and calls invalidate. Each onDraw calls measureLayout, which
 * rebuilds slot centres, grid rows, the percent axis scale and the label width from the current
 * size and data. The grid lines, bars and y labels are then drawn in that order. The slot area
 * leaves out a 35dp left strip, and bars and dots are shifted right by it, so getIndexAt must
 * apply the same offset.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10ChartBean;
import com.sollenex.android.stockmodule.model.F10ChartItemBean;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;

/**
 * 十大股东
 */

public class F10CNTopTenShareHoldersChildView extends View {

    private float viewHeight;
    private float viewWidth;
    private float topY;
    private float chartTopY;
    private float bottomPadding;
    private float chartBottomY;
    private float leftX;
    private float rightX;
    private float plotHeight;
    private float plotWidth;
    private float barWidth;
    float cornerRadius;
    float yAxisWidth;
    float[] cornerRadii;

    /**
     * Number of slots; stays at 10 until a non-empty item list replaces it.
     */
    private int itemCount = 10;
    /**
     * Third of the value range, written by computeNiceScale before it picks a table step.
     */
    double niceStep;

    private int gridColor;
    private int textColor;
    private int barColor;
    private int highlightColor;
    private int gradientStartColor;
    private int gradientEndColor;

    private F10ChartBean data;
    private ArrayList<Float> xOffsets;
    private ArrayList<Float> yGridLines;

    private float maxKindle;
    private float maxLine;
    /**
     * Percent axis range as {top, bottom}, using raw kindle values with no unit division.
     */
    double[] axisValues;
    private int gridDivisions = 3;
    private float labelAreaWidth = 0;
    private float labelPadding;


    public F10CNTopTenShareHoldersChildView(Context context) {
        this(context, null);
    }

    public F10CNTopTenShareHoldersChildView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10CNTopTenShareHoldersChildView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();

    }

    /**
     * Colours are resolved once here; both gradient colours are transparent.
     */
    private void initResources() {
        gridColor = com.sollenex.android.commonui.util.ResourceUtil.getThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        barColor = getContext().getResources().getColor(R.color.blu_level3);
        highlightColor = getContext().getResources().getColor(R.color.colorFFB834);
        textColor =  com.sollenex.android.commonui.util.ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());

        gradientStartColor = getContext().getResources().getColor(R.color.transparent);
        gradientEndColor = getContext().getResources().getColor(R.color.transparent);

        labelPadding = DisplayUtils.dipToPxFloat(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout must be recomputed first because grid, bars and labels all read the fields it
        // sets.
        measureLayout();

        drawGridLines(canvas);
        drawBars(canvas);
        // Y labels are drawn after the bars here, so they paint over anything beneath them.
        drawValueLabels(canvas);
    }


    /**
     * Right-aligns each percent label in labelAreaWidth by subtracting its measured width. With a
     * top of 90 the labels read 90%, 60%, 30% and 0% from top to bottom.
     */
    private void drawValueLabels(Canvas canvas) {

        float labelSize = com.sollenex.android.stockchart.util.ChartUtils.dpToPx(getContext(), 10);
        Paint yLabelPaint = createTextPaint((int) labelSize, textColor);

        //画左侧 y 轴数值
        float labelWidth = labelAreaWidth - yLabelPaint.measureText("" + (int)axisValues[0] + "%" );
        String str = "" + (int)axisValues[0] + "%";
        canvas.drawText(str, leftX + labelWidth , topY + labelSize / 2, yLabelPaint);


        float maxValueWidth = labelAreaWidth - yLabelPaint.measureText("0%" );
        String maxValueStr = "0%";
        canvas.drawText(maxValueStr, leftX + maxValueWidth , chartBottomY + labelSize / 2, yLabelPaint);


        for (int i = 0; i < yGridLines.size(); i++) {

            float gridLineY = yGridLines.get(i);

            // The inner row value is top - top/3*(i+1), truncated to int, with a percent sign
            // added.
            float yLabelWidth = labelAreaWidth - yLabelPaint.measureText("" + (int)(axisValues[0] - (axisValues[0] / gridDivisions * (i + 1))) + "%");
            String text = (int)(axisValues[0] - ( (axisValues[0] / gridDivisions) * (i + 1) ) ) + "%";

            canvas.drawText(text, leftX + yLabelWidth, gridLineY + labelSize / 2, yLabelPaint);
        }


    }

    private void drawBars(Canvas canvas) {

        // With no items only the grid and y labels appear.
        if (data == null || data.items.size() <= 0) {
            return;
        }

        float textSize = com.sollenex.android.stockchart.util.ChartUtils.dpToPx(getContext(), 10);

        Paint labelPaint = createTextPaint((int)textSize, textColor);
        Paint labelPaintRect = createTextPaint((int)textSize, barColor);

        Paint gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);

        Paint barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(1);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);

        Paint linesPaint = new Paint();
        linesPaint.setColor(highlightColor);
        linesPaint.setStrokeWidth(3);
        linesPaint.setStyle(Paint.Style.STROKE);
        linesPaint.setAntiAlias(true);

        Paint pointsPaint = new Paint();
        pointsPaint.setColor(highlightColor);
        pointsPaint.setStrokeWidth(1);
        pointsPaint.setStyle(Paint.Style.FILL);
        pointsPaint.setAntiAlias(true);


        Path barPath = new Path();
        float heightKindle = 0;
        float heightLine = 0;
        int xoffsetStart = xOffsets.size() - 1;

        // Kindle values are percentages on the same scale as the axis, so a value equal to the
        // axis top reaches chartTopY. The dots use maxLine with no headroom, so the largest line
        // value sits on the top row.
        float barYScale = plotHeight / (float) (axisValues[0] );
        float lineYScale = plotHeight / maxLine;


        // Items and slots are walked together from the right end; each bar centre is its slot
        // centre plus yAxisWidth.
        for (int i = data.items.size() - 1, xoffsetIndex = xoffsetStart; i >= 0 && xoffsetIndex >= 0; i--, xoffsetIndex--) {

            F10ChartItemBean itemData = data.items.get(i);
            float xOffset = xOffsets.get(xoffsetIndex) + yAxisWidth;
            heightKindle = itemData.kindle * barYScale;

            //使用圆角矩形画柱状界面
            barPath.addRoundRect(new RectF(xOffset - barWidth / 2, chartBottomY - heightKindle, xOffset + barWidth / 2,
                    chartBottomY),cornerRadii, Path.Direction.CW);

            //股东名称
            String labelStr = itemData.info;
            
            //柱状数值
            String kindleStr = String.format("%.2f", TextFormatter.scaleDown(itemData.kindle.floatValue())) + "%";

            //股东名称
            if (labelStr.length()>5){
                // Names longer than five characters are cut to five characters followed by "...".
                labelStr = itemData.info.substring(0,5) + "...";
            }

            // The name anchor sits 0.8 of the bottom padding below the axis, 15dp left of the bar
            // centre.
            float startStockTextY = chartBottomY + bottomPadding * 0.8f + textSize / 2;
            Canvas stockCanvas = canvas;
            // A rotation of 300 degrees about the anchor tilts the name upward to the right. save
            // and restore keep the later value labels unrotated.
            stockCanvas.save();
            stockCanvas.rotate(60*5, xOffset - DisplayUtils.dipToPxFloat(15), startStockTextY);
            stockCanvas.drawText(labelStr, xOffset - DisplayUtils.dipToPxFloat(15), startStockTextY, labelPaint);
            stockCanvas.restore();


            //柱状上方数值
            canvas.drawText(kindleStr, xOffset - labelPaint.measureText(kindleStr) / 2,
                    chartBottomY - heightKindle - textSize/2, labelPaintRect);

        }


        Path path = new Path();
        path.lineTo(xOffsets.get(xOffsets.size() - 1), chartBottomY);

        Paint linearGradientPaint = new Paint();
        Shader shader = new LinearGradient(leftX, chartTopY, leftX, chartBottomY,
                new int[] { gradientStartColor, gradientEndColor }, null, Shader.TileMode.CLAMP);
        linearGradientPaint.setShader(shader);

        // Only the rounded bars are painted from the paths; the line values appear as dots alone.
        canvas.drawPath(barPath, barPaint);

        //折线数据点
        for (int i = data.items.size() - 1, xoffsetIndex = xoffsetStart; i >= 0 && xoffsetIndex >= 0; i--, xoffsetIndex--) {

            F10ChartItemBean itemBeanData = data.items.get(i);
            float xOffset = xOffsets.get(xoffsetIndex) + yAxisWidth;

            heightLine = itemBeanData.line * lineYScale;

            canvas.drawCircle(xOffset, chartBottomY - heightLine, DisplayUtils.dipToPxFloat(3), pointsPaint);

        }


    }

    private void computeMaxValues() {
        // Both maxima start at 0, so an empty or non-positive item list leaves them at 0.
        maxKindle = 0;
        maxLine = 0;
        if (data != null) {
            for (F10ChartItemBean itemData : data.items) {
                if (itemData.kindle > maxKindle) {
                    maxKindle = itemData.kindle;
                }
                if (itemData.line > maxLine) {
                    maxLine = itemData.line;
                }
            }
        }
        // The axis is scaled on the raw maximum. For example, a max of 72.5 gives a third of
        // 24.17, so the step is 30 and the result is {90, 0}.
        axisValues = computeNiceScale(maxKindle , 0);

        if (data != null && data.items != null && data.items.size() > 0) {
            //计算左侧 Y 轴的宽度(值的宽度)
            Paint yLabelPaint = createTextPaint((int) com.sollenex.android.stockchart.util.ChartUtils.dpToPx(getContext(), 10), textColor);
            // Width of the top label with its percent sign plus 8dp, used to right-align every y
            // label.
            labelAreaWidth = yLabelPaint.measureText((int)axisValues[0] + "%") + com.sollenex.android.stockchart.util.ChartUtils.dpToPx(getContext(), 8);
        }

    }

    private void drawGridLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        //Y 轴起始标识
        float leftAxisX = labelAreaWidth + labelPadding;

        //上部的网格线
        canvas.drawLine(leftAxisX, chartTopY, rightX, chartTopY, paint);

        for (float y : yGridLines) {
            canvas.drawLine(leftAxisX, y, rightX, y, paint);
        }

        canvas.drawLine(leftAxisX, chartBottomY, rightX, chartBottomY, paint);
    }

    private void measureLayout() {
        // Left strip reserved before the first slot; it is subtracted from the width for slots and
        // added back to each centre.
        yAxisWidth = DisplayUtils.dipToPxFloat(35);
        if (data != null && data.items != null && data.items.size() > 0) {
            itemCount = data.items.size();
        }
        viewHeight = getHeight();
        viewWidth = getWidth();

        leftX = 0;
        rightX = viewWidth;
        topY = DisplayUtils.dipToPxFloat(20);
        // A 60dp bottom padding leaves room for the rotated names under the axis.
        bottomPadding = DisplayUtils.dipToPxFloat(60);
        chartTopY = topY;
        chartBottomY = viewHeight - bottomPadding;

        barWidth = DisplayUtils.dipToPxFloat(8);

        plotHeight = chartBottomY - chartTopY;
        plotWidth = rightX - leftX;
        cornerRadius = DensityUtils.dpToPx(getContext(),60);
        // Only the two top corners get the radius, so bars keep a flat base on the axis.
        cornerRadii = new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0,0,0};

        //计算 x 轴和 y 轴的不同刻度值的像素值
        computeGridPositions();

        computeMaxValues();
    }

    private void computeGridPositions() {
        yGridLines = new ArrayList<>();

        xOffsets = new ArrayList<>();
        // The slot width is the view width less the left strip, divided by itemCount. With 700px,
        // a 105px strip and 10 items, each slot is 59.5px and centres fall at 29.75 plus i slots.
        float areaWidth = (viewWidth - yAxisWidth) / itemCount;
        for (int i = 0; i < itemCount; i++) {
            xOffsets.add(areaWidth / 2 + (areaWidth) * i);
        }

        // Two inner rows split the plot into three equal bands between chartTopY and chartBottomY.
        float step = (chartBottomY - chartTopY) / gridDivisions;
        for (int i = 1; i < gridDivisions; i++) {
            yGridLines.add(chartTopY + step * i);
        }
    }

    public F10ChartBean getData() {
        return data;
    }

    /**
     * Stores the bean only; scaling and layout happen in the next onDraw.
     */
    public void setData(F10ChartBean data) {
        this.data = data;
        invalidate();
    }

    private Paint createTextPaint(int labelSize, int textColor) {
        Paint paint = new Paint();
        TypefaceUtil.applyToPaint(paint);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(labelSize);

        return paint;
    }

    /**
     * Returns {top, bottom}, with the top set to three times the first table step that is at least
     * a third of the range. A range under 3 uses a step of 1, and a third above 100000 returns the
     * inputs unchanged.
     */
    public double[] computeNiceScale(double maxValue, double minValue) {
        double[] niceScales = { 1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100,200, 300, 400, 500, 600, 700, 800,
                900, 1000, 2000, 5000, 8000, 10000, 20000, 50000,80000,100000 };

        //原始间距
        double diff = maxValue - minValue;
        if (Math.abs(diff) < gridDivisions)
            niceStep = 1;
        else
            niceStep = Math.abs(diff) / gridDivisions;

        for (int i = 0; i < niceScales.length; i++) {
            if (niceStep <= niceScales[i]) {
                double[] tickRange = computeTickRange((int) minValue, (int) niceScales[i]);
                // A candidate is skipped if it does not span from the min up to the max.
                if (tickRange[0] < maxValue || tickRange[1] > minValue) {
                    continue;
                }
                return tickRange;
            }
        }

        return new double[] { maxValue, minValue};
    }

    /**
     * Floors start to a multiple of tick, one lower when negative, and returns {tick*(3+i),
     * i*tick}.
     */
    public double[] computeTickRange(int start, int tick) {
        int min;
        int i = start / tick;
        if (start < 0)
            i--;
        min = i * tick;

        return new double[] { tick * (gridDivisions + i), min };
    }

    public int getIndexAt(float x) {
        // Reverses the slot layout by removing the left strip and dividing by the slot width, then
        // clamps to the valid range. For example, a 700px view with a 105px strip and 10 items
        // maps x = 300 to 195/59.5, which is index 3. It needs data and the viewWidth from a prior
        // draw.
        int index = (int) ((x - yAxisWidth + leftX) / ((viewWidth - yAxisWidth) / data.items.size()));
        if (index >= data.items.size()) {
            index = data.items.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    public float getChartStartY() {
        return chartTopY;
    }

    public float getChartEndY() {
        return chartBottomY;
    }

    public ArrayList<Float> getChartXOffset() {
        return xOffsets;
    }

    /**获取左侧边距（Y轴值的宽度 + padding）
     */
    public float getLeftMargin() {
        return labelAreaWidth + labelPadding;
    }
}
