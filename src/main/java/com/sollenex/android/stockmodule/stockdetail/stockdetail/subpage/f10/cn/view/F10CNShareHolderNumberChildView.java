/*
 * Draws a combined chart of the items in an F10ChartBean: one rounded-top bar per item from its
 * kindle value, a polyline with dot markers through its line values, and two-line x labels split
 * from its info string. setData only stores the bean and calls invalidate. Each onDraw calls
 * measureLayout, which recomputes slot centres, grid rows, the left axis scale and the label width
 * from the current size and data. The grid lines, y labels and bars are then painted in that order
 * from those shared fields. getIndexAt and the other public getters read the same fields, so they
 * reflect the most recent draw.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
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
 * 股东人数,折线
 */

public class F10CNShareHolderNumberChildView extends View {

    private float viewWidth;
    private float plotHeight;
    private float topY;
    private float bottomPadding;
    private float baselineY;
    private float leftX;
    private float rightX;
    private float barWidth;
    float cornerRadius;
    float[] cornerRadii;
    /**
     * Number of horizontal slots; stays at 6 until a non-empty item list replaces it, so an empty
     * chart still gets a grid.
     */
    private int itemCount = 6;

    private int axisColor;
    private int textColor;
    private int barColor;
    private int highlightColor;
    private int gradientStartColor;
    private int gradientEndColor;

    private F10ChartBean data;
    /**
     * Slot centres in px from the left edge, rebuilt on every draw; bars and dots sit 15dp to the
     * right of these.
     */
    private ArrayList<Float> xOffsets;
    /**
     * Y positions of the inner grid rows only; the top and baseline rows are drawn separately.
     */
    private ArrayList<Float> yGridLines;

    /**
     * Largest line value times 1.1, so the highest dot lands below the top grid line.
     */
    private float maxLine;
    /**
     * Left axis range as {top, bottom}, counted in units of 10000 kindle; index 0 is the top
     * label.
     */
    double[] axisScale;
    /**
     * With 3 divisions there are 3 bands and 2 inner grid rows.
     */
    private int gridDivisions = 3;
    double rawStep;
    /**
     * Width of the widest y label plus 8dp; it stays 0 until data with items has been measured.
     */
    private float labelAreaWidth = 0;
    private float labelPadding;

    public F10CNShareHolderNumberChildView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10CNShareHolderNumberChildView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    public F10CNShareHolderNumberChildView(Context context) {
        this(context, null);
    }

    /**
     * Resolves theme and resource colours once at construction, so a theme change needs a new
     * view.
     */
    private void initResources() {
        axisColor = com.sollenex.android.commonui.util.ResourceUtil.getThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        barColor = getContext().getResources().getColor(R.color.blu_level3);
        highlightColor = getContext().getResources().getColor(R.color.colorFFB834);
        textColor =  com.sollenex.android.commonui.util.ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        // Both gradient ends are transparent, so the area fill under the polyline paints nothing
        // visible.
        gradientStartColor = getContext().getResources().getColor(R.color.transparent);
        gradientEndColor = getContext().getResources().getColor(R.color.transparent);

        labelPadding = DisplayUtils.dipToPxFloat(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout must be recomputed before any drawing because every draw method reads the fields
        // it sets.
        measureLayout();
        drawGridLines(canvas);
        drawValueLabels(canvas);
        drawBars(canvas);
    }


    /**
     * Right-aligns each y label inside labelAreaWidth by starting it at the area width minus the
     * text's own width. With a top value of 60 the labels read 60, 40, 20 and 0 from top to
     * bottom. Labels are drawn even with no data, when the scale is {3, 0}.
     */
    private void drawValueLabels(Canvas canvas) {

        float labelSize = com.sollenex.android.stockchart.util.ChartUtils.dpToPx(getContext(), 10);
        Paint yLabelPaint = createTextPaint((int) labelSize, textColor);

        //画左侧 y 轴数值
        float labelWidth = labelAreaWidth - yLabelPaint.measureText("" + (int)axisScale[0] );
        String str = "" + (int)axisScale[0];
        canvas.drawText(str, leftX + labelWidth , topY + labelSize / 2, yLabelPaint);


        // The bottom label is always the literal 0 and does not use axisScale[1].
        float maxValueWidth = labelAreaWidth - yLabelPaint.measureText("0" );
        String maxValueStr = "0";
        canvas.drawText(maxValueStr, leftX + maxValueWidth , baselineY + labelSize / 2, yLabelPaint);

        for (int i = 0; i < yGridLines.size(); i++) {

            float gridLineY = yGridLines.get(i);

            // The value for inner row i is top - top/3*(i+1), truncated to int; the same
            // expression builds the measured text and the drawn text.
            float yLabelWidth = labelAreaWidth - yLabelPaint.measureText("" + (int)(axisScale[0] - (axisScale[0] / gridDivisions * (i + 1))) );
            String text = (int)(axisScale[0] - ( (axisScale[0] / gridDivisions) * (i + 1) ) ) + "";

            canvas.drawText(text, leftX + yLabelWidth, gridLineY + labelSize / 2, yLabelPaint);
        }


    }

    private void drawBars(Canvas canvas) {

        // Without items there is nothing to plot, but the grid and y labels are already drawn.
        if (data == null || data.items.size() <= 0 ){
            return;
        }

        float textSize = com.sollenex.android.stockchart.util.ChartUtils.dpToPx(getContext(), 10);
        Paint labelPaint = createTextPaint((int) textSize, textColor);
        Paint labelPaintRect= createTextPaint((int) textSize, barColor);

        Paint gridPaint = new Paint();
        gridPaint.setColor(axisColor);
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
        Path linesPath = new Path();
        float heightKindle = 0;
        float heightLine = 0;
        float tempX = 0;
        // The loop walks items and slots from the right end together; since itemCount equals the
        // item count here, item i lands in slot i.
        int xoffsetStart = xOffsets.size() - 1;


        // The axis is in units of 10000, so the scale multiplies it back to raw kindle units; a
        // kindle equal to the axis top reaches topY.
        float barYScale = plotHeight / (float) (axisScale[0] * 10000);
        float lineYScale = plotHeight / maxLine;
        // The rightmost item is visited first, so the polyline starts at the right and grows
        // leftwards, and tempX ends at the leftmost point.
        for (int i = data.items.size() - 1, xoffsetIndex = xoffsetStart; i >= 0 && xoffsetIndex >= 0; i--, xoffsetIndex--) {

            F10ChartItemBean itemData = data.items.get(i);
            float xOffset = xOffsets.get(xoffsetIndex) + DisplayUtils.dipToPxFloat(15);
            tempX = xOffset;
            heightKindle = itemData.kindle * barYScale;

            //使用圆角矩形画柱状界面
            barPath.addRoundRect(new RectF(xOffset - barWidth / 2,
                    baselineY - heightKindle, xOffset + barWidth / 2,
                    baselineY),cornerRadii, Path.Direction.CW);

            heightLine = itemData.line * lineYScale;
            if (linesPath.isEmpty()) {
                linesPath.moveTo(xOffset, baselineY - heightLine);
            } else {
                linesPath.lineTo(xOffset, baselineY - heightLine);
            }

            //x 轴日期
            String[] strTimes = { "", "", ""};
            // An empty info leaves three empty parts, which yields the label "-" and a blank year.
            // Otherwise parts [1] and [2] form the upper label and part [0] the lower line.
            if (!TextUtils.isEmpty(itemData.info)) {
                strTimes = itemData.info.split("-");
            }
            String labelStr = strTimes[1] + "-" + strTimes[2];

            //kindle 数值显示到柱状上方
            String kindleStr;
            // Values above 10000 are formatted from scaleDown directly, and smaller ones from
            // scaleDown divided by 10000, both to two decimals.
            if (itemData.kindle >10000) {
                kindleStr =String.format("%.2f",(TextFormatter.scaleDown(itemData.kindle.floatValue())));
            }else {
                kindleStr =String.format("%.2f",(TextFormatter.scaleDown(itemData.kindle.floatValue())/10000.0));
            }

                //x 日期
                canvas.drawText(labelStr, xOffset - labelPaint.measureText(labelStr) / 2, baselineY + bottomPadding / 4 + textSize / 2, labelPaint);
                //年份
                canvas.drawText(strTimes[0], xOffset - labelPaint.measureText(strTimes[0]) / 2, baselineY + bottomPadding / 2 + textSize / 2, labelPaint);
                //柱状上方数值
                canvas.drawText(kindleStr, xOffset - labelPaint.measureText(kindleStr) / 2, baselineY - heightKindle - textSize/2, labelPaintRect);


        }

        // Closes the area under the polyline down to the baseline at the leftmost point and at the
        // last slot centre, which has no 15dp shift, then fills it with the vertical gradient.
        Path path = new Path();
        path.addPath(linesPath);
        path.lineTo(tempX, baselineY);
        path.lineTo(xOffsets.get(xOffsets.size() - 1), baselineY);

        Paint linearGradientPaint = new Paint();
        Shader shader = new LinearGradient(leftX, topY, leftX, baselineY,
                new int[] { gradientStartColor, gradientEndColor }, null, Shader.TileMode.CLAMP);
        linearGradientPaint.setShader(shader);
        canvas.drawPath(path, linearGradientPaint);

        // Painting the fill, then the bars, then the line keeps the polyline above the bars.
        canvas.drawPath(barPath, barPaint);

        canvas.drawPath(linesPath, linesPaint);

        // Dots are painted in a second pass so they sit above the polyline; they use the same slot
        // pairing and scale as the first loop.
        for (int i = data.items.size() - 1, xoffsetIndex = xoffsetStart; i >= 0 && xoffsetIndex >= 0; i--, xoffsetIndex--) {

            F10ChartItemBean itemData = data.items.get(i);
            float xOffset = xOffsets.get(xoffsetIndex) + DisplayUtils.dipToPxFloat(15);

            heightLine = itemData.line * lineYScale;

            canvas.drawCircle(xOffset, baselineY - heightLine, DisplayUtils.dipToPxFloat(3), pointsPaint);

        }



    }

    private void computeMaxValues() {
        float maxKindle = 0;
        // Resetting before the scan lets values that are all zero or negative leave both maxima at
        // 0.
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
        // The kindle maximum is divided by 10000 before scaling, matching the units of the axis
        // labels.
        axisScale = computeNiceScale(maxKindle / 10000, 0);
        maxLine = (float) (maxLine * 1.1);

        if (data != null && data.items != null && data.items.size() > 0) {
            //计算左侧 Y 轴的宽度(值的宽度)
            int labelSize = (int) com.sollenex.android.stockchart.util.ChartUtils.dpToPx(getContext(), 10) ;
            Paint yLabelPaint = createTextPaint(labelSize, textColor);
            // The top label is taken as the widest, since every other label is a smaller
            // non-negative value.
            labelAreaWidth = yLabelPaint.measureText("" + (int)axisScale[0]) + com.sollenex.android.stockchart.util.ChartUtils.dpToPx(getContext() , 8);
        }

    }

    private void drawGridLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(axisColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        // Grid rows start just right of the label area, at the same x that getLeftMargin returns.
        float leftAxisX = labelAreaWidth + labelPadding;

        //上部的网格线
        canvas.drawLine(leftAxisX, topY, rightX, topY, paint);

        //中间区域
        for (float y : yGridLines) {
            canvas.drawLine(leftAxisX, y, rightX, y, paint);
        }

        //底部的数轴
        canvas.drawLine(leftAxisX, baselineY, rightX, baselineY, paint);
    }

    /**
     * computeGridPositions must run after viewWidth, topY and baselineY are set, because it reads
     * all three.
     */
    private void measureLayout() {
        if (data != null && data.items != null && data.items.size() > 0) {
            itemCount = data.items.size();
        }
        float viewHeight = getHeight();
        viewWidth = getWidth();

        leftX = 0;
        rightX = viewWidth;
        topY = DisplayUtils.dipToPxFloat(20);
        bottomPadding = DisplayUtils.dipToPxFloat(40);
        baselineY = viewHeight - bottomPadding;

        barWidth = DisplayUtils.dipToPxFloat(8);

        plotHeight = baselineY - topY;
        // The 60dp radius is much larger than the 8dp bar width.
        cornerRadius = DensityUtils.dpToPx(getContext(), 60);
        cornerRadii = new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0,0,0};
        computeGridPositions();
        computeMaxValues();
    }

    private void computeGridPositions() {
        yGridLines = new ArrayList<>();

        xOffsets = new ArrayList<>();
        // Each slot is the view width over itemCount minus 1dp, and centres fall at half a slot
        // plus i slots. For example, 600px and 6 items with 1dp = 3px give 97px slots, so centres
        // fall at 48.5, 145.5 and so on.
        float areaWidth = viewWidth / itemCount - DisplayUtils.dipToPxFloat(1);
        for (int i = 0; i < itemCount; i++) {
            xOffsets.add(areaWidth / 2 + (areaWidth) * i);
        }

        // Inner rows are evenly spaced between topY and the baseline; i starts at 1 so that
        // neither edge is repeated.
        float step = (baselineY - topY) / gridDivisions;
        for (int i = 1; i < gridDivisions; i++) {
            yGridLines.add(topY + step * i);
        }
    }

    public F10ChartBean getData() {
        return data;
    }

    /**
     * Only stores the bean; all layout and scaling happens in the next onDraw.
     */
    public void setData(F10ChartBean data) {
        this.data = data;
        invalidate();
    }

    /**
     * Left alignment is what lets callers centre or right-align text by subtracting measured
     * widths.
     */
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
     * a third of the range. A max of 150 gives a raw step of 50, so the step is 50 and the result
     * is {150, 0}. A max of 151 gives a step of 60 and {180, 0}. A range under 3 uses a step of 1,
     * and a raw step above 100000 returns the inputs unchanged.
     */
    public double[] computeNiceScale(double maxValue, double minValue) {
        double[] niceScales = { 1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400, 500, 600, 700, 800,
                900, 1000, 2000, 5000, 8000, 10000, 20000, 50000,80000,100000 };

        //原始间距
        double diff = maxValue - minValue;
        if (Math.abs(diff) < gridDivisions)
            rawStep = 1;
        else
            rawStep = Math.abs(diff) / gridDivisions;

        for (double niceScale : niceScales) {
            if (rawStep <= niceScale) {
                double[] tickRange = computeTickRange((int) minValue, (int) niceScale);
                // A candidate is skipped if its top falls below the max or its bottom rises above
                // the min.
                if (tickRange[0] < maxValue || tickRange[1] > minValue) {
                    continue;
                }
                return tickRange;
            }
        }

        return new double[] { maxValue, minValue };
    }

    /**
     * Rounds start down to a multiple of tick, stepping one lower for a negative start. It returns
     * {tick*(3+i), i*tick}, covering three ticks above that floor.
     */
    public double[] computeTickRange(int start, int tick) {
        int min;
        int i = start / tick;
        if (start < 0)
            i--;
        min = i * tick;

        return new double[] { tick * (gridDivisions + i), min };
    }

    /**
     * Maps a touch x to an item index by removing the 15dp shift and dividing by width/size, then
     * clamps the result to the valid range. It needs data and the viewWidth from a prior draw. For
     * example, 600px and 6 items with 15dp = 45px give a slot of 100, so x = 265 maps to 220/100,
     * which is index 2.
     */
    public int getIndexAt(float x) {
        int index = (int) ((x - (float) DisplayUtils.dipToPxFloat(15) + leftX) / (viewWidth / data.items.size()));
        if (index >= data.items.size()) {
            index = data.items.size() - 1;
        }

        if (index < 0) {
            index = 0;
        }
        return index;
    }

    public ArrayList<Float> getChartXOffset() {
        return xOffsets;
    }

    public float getChartStartY() {
        return topY;
    }

    public float getChartEndY() {
        return baselineY;
    }

    /**获取左侧边距（Y轴值的宽度 + padding）
     */
    public float getLeftMargin() {
        return labelAreaWidth + labelPadding;
    }
}
