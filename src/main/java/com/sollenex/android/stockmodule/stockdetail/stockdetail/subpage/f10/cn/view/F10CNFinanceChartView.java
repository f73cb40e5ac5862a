/*
 * Draws a financial bar chart across up to five slots, with an optional second bar series and a
 * line with dots on top. setData splits a FinanceShowBean into item lists, stores the bar and line
 * extremes in fields, and calls invalidate. onDraw then rebuilds every geometry field from the
 * current size through computeLayout, computeBarCenters and computeValueRange, and draws the axis
 * and the series. The signs of minValue and maxValue pick one of three layouts, and the layout,
 * axis, bar and label code all follow the same choice: axis at the top with bars hanging down,
 * axis at the bottom with bars rising, or a zero line inside the plot. Items are matched to slots
 * from the right, so the last entry of each list lands in the last slot.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FinanceChartItemBean;
import com.sollenex.android.stockmodule.model.finance.FinanceShowBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class F10CNFinanceChartView extends View {


    /**
     * Number of horizontal slots. computeBarCenters makes this many centers of each kind, and the
     * draw loops stop when the slots run out, so at most this many items of each list are drawn.
     */
    private int barCount = 5;
    /**
     * 每个柱子的 原点x坐标
     */
    private ArrayList<Float> barCenters;
    /**
     * 副柱子的 原点x坐标
     */
    private ArrayList<Float> secondaryCenters;
    /**
     * 主柱子的 原点x坐标
     */
    private ArrayList<Float> primaryCenters;
    /**
     * Primary series in data order. setData clears and refills this same list, and getData returns
     * it directly.
     */
    private ArrayList<FinanceChartItemBean> items = new ArrayList<>();
    /**
     * 副数据
     */
    private ArrayList<FinanceChartItemBean> secondaryItems;

    // colors
    /**
     * 坐标粗线的颜色
     */
    private int axisColor;
    /**
     * 主柱状的颜色
     */
    private int primaryColor;
    /**
     * 折线的颜色
     */
    private int secondaryColor;

    /**
     * Fill color of the secondary bars and of their value labels.
     */
    private int redColor;

    /**
     * 角度[左上，右上，右下，左下]
     */
    float[] cornerRadii;
    /**
     * 柱子的圆角半径
     */
    float cornerRadius;

    /**
     * 折线圆点半径
     */
    private float dotRadius;
    /**
     * Refreshed from getHeight and getWidth on every computeLayout, so the chart follows size
     * changes at the next draw.
     */
    private float viewHeight;
    private float viewWidth;
    /**
     * 图表上下的间距
     */
    private float padding;

    /**
     * 最小的值
     */
    private float minValue;
    /**
     * 最大的值
     */
    private float maxValue;
    /**
     * 绘图区域顶部的y坐标
     */
    private float plotTop;
    /**
     * 绘图区域底部的y坐标
     */
    private float plotBottom;
    /**
     * 柱状图的 起点
     */
    private float plotLeft;
    /**
     * 柱状图的 终点
     */
    private float plotRight;
    /**
     * 图表的高度范围
     */
    private float plotHeight;
    /**
     * 柱子数值的范围
     */
    private float valueRange;

    /**
     * 柱子宽度
     */
    private float barWidth;

    /**
     * 折线最小值
     */
    private float lineMin;
    /**
     * 折线最大值
     */
    private float lineMax;

    /**
     * 折线图的上部位置
     */
    private int chartTop;
    /**
     * 折线图的下部位置
     */
    private int chartBottom;

    /**
     * Extremes of the non-null primary and secondary bar values, written only when setData
     * receives at least two bar lists; maxValue and minValue are merged from them. When a list has
     * no non-null entry, these keep their previous values.
     */
    private float barMin;
    private float barMax;
    private float secondaryMin;
    private float secondaryMax;
    /**
     * Pixel y of the value zero, truncated to int. It is set only in the mixed-sign layout and
     * read only in that layout.
     */
    private int zeroY;

    /**
     * A 10dp gap used instead of padding on the side where the axis sits: the top in the
     * all-negative layout and the bottom in the all-positive one.
     */
    private float topOffset;


    public F10CNFinanceChartView(Context context) {
        this(context, null);
    }

    public F10CNFinanceChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10CNFinanceChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colors are resolved once at construction; the drawing code only reads the stored ints.
        initColors();
    }

    private void initColors() {
        this.axisColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        this.primaryColor = getContext().getResources().getColor(R.color.blu_level3);
        this.secondaryColor = getContext().getResources().getColor(R.color.colorFFB834);
        this.redColor = getContext().getResources().getColor(R.color.red);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout is recomputed on each draw because setData only stores values, and the bar
        // geometry depends on both the view size and the signs of the values.
        computeLayout();
        drawAxis(canvas);
        // The axis is drawn first so the bars paint over it.
        drawSeries(canvas);
    }

    private void computeLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();

        plotLeft = 0;
        plotRight = viewWidth;

        topOffset = DisplayUtils.dipToPxFloat(10);
        padding = DisplayUtils.dipToPxFloat(20);

        barWidth = DisplayUtils.dipToPxFloat(8);

        // 折线圆点半径
        dotRadius = DisplayUtils.dipToPxFloat(3);
        // 折线图的上下部分，默认放在中间
        chartTop = getHeight() / 4;
        // The line always uses the middle half of the height, whatever the bar layout: a 400px
        // view gives chartTop 100 and chartBottom 300.
        chartBottom = getHeight() - chartTop;
        // 如果最大值为负数，坐标轴在顶部，柱子向下
        if (maxValue < 0) {
            // Here plotTop equals topOffset, the same y at which drawAxis draws and addBarRect
            // anchors the bars.
            plotTop = topOffset;
            plotBottom = viewHeight - padding;
            plotHeight = plotBottom - plotTop;
        } else if (minValue > 0) {// 如果最小值为正数，坐标轴在底部，柱子向上
            plotTop = padding;
            plotBottom = viewHeight - topOffset;
            plotHeight = plotBottom - plotTop;
        } else {// 如果上述两种都不是，那么在中间
            plotTop = padding;
            plotBottom = viewHeight - padding;
            plotHeight = plotBottom - plotTop;
            // Zero sits maxValue/(maxValue-minValue) of the way down the plot. With plotTop 40,
            // plotHeight 360, max 30 and min -10, zeroY = 40 + 360/40*30 = 310. In this branch,
            // equal extremes can only both be 0 (as before any data), and the ternary then puts
            // zero at plotBottom instead of dividing by zero.
            zeroY = (int) (maxValue == minValue ? plotBottom : plotTop + plotHeight / (maxValue - minValue) * (maxValue));
        }

        // cornerRadii rounds only the top-left and top-right corners and is used for upward bars.
        // addBarRect builds its own array with only the bottom corners rounded for downward bars.
        cornerRadius = DensityUtils.dpToPx(getContext(), 60);
        //圆角参照
        cornerRadii = new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0, 0,
                0, 0};

        // computeBarCenters needs the viewWidth set above.
        computeBarCenters();
        computeValueRange();
    }

    private void computeBarCenters() {
        // Set bar center positions
        barCenters = new ArrayList<>();
        primaryCenters = new ArrayList<>();
        secondaryCenters = new ArrayList<>();
        // Slot width is the view width split into barCount parts, minus 1dp. At 500px wide and 2px
        // per dp, width = 100 - 2 = 98. Slot 0 then has its single-series center at 49, its
        // primary center at 49 - 24.5 + 10 = 34.5 and its secondary center at 49 + 24.5 - 10 =
        // 63.5, so the pair sits width/2 - 10dp = 29px apart.
        float width = viewWidth / barCount - DisplayUtils.dipToPxFloat(1);
        for (int i = 0; i < barCount; i++) {
            // 单组数据时柱子的中心
            barCenters.add(width / 2F + i * width);
            // 主柱子的中心（左侧）
            primaryCenters.add(width / 2F - width / 4 + DisplayUtils.dipToPxFloat(5) + i * width);
            // 副柱子的中心（右侧）
            secondaryCenters.add(width / 2F + width / 4 - DisplayUtils.dipToPxFloat(5) + i * width);
        }
    }

    /**
     * valueRange is the value that maps to the full plotHeight in drawSeries. Values 10..50 give
     * 50, so the largest bar fills the plot. Max 30 and min -10 give 40: at 360px each unit is
     * 9px, and the 30 bar reaches from zeroY 310 up to plotTop 40.
     */
    private void computeValueRange() {
        // bar item 的绘制结果应该都是正的
        // 这里的处理方案是--如果都为正数或都为负数，那么选择一个绝对值大一点的数据，取绝对值
        if (maxValue < 0 || minValue > 0) {// 如果全为负数，或全为正数
            // 使用绝对值大的一个
            float nonPositive = Math.abs(maxValue) > Math.abs(minValue) ? maxValue : minValue;
            valueRange = Math.abs(nonPositive);
        } else {// 如果最大值为正数、最小值为负数，那么就一正一负。范围需要算上这两个数的差距
            valueRange = maxValue - minValue;
        }
    }

    /**
     * Draws one 1px horizontal line, inset 1px at each side, at the y where the bars start in the
     * current layout.
     */
    private void drawAxis(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(axisColor);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        // 坐标轴在顶部的情况，由于左右都没有坐标轴，所以直接画一条线连接就行了
        if (maxValue < 0) {
            canvas.drawLine(((int) plotLeft) + 1, topOffset, ((int) plotRight) - 1, topOffset, mPaint);
        } else if (minValue > 0) {// 坐标轴在底部的情况
            canvas.drawLine(((int) plotLeft) + 1, (int) plotBottom, ((int) plotRight) - 1, (int) plotBottom, mPaint);
        } else {
            // 中间的情况，坐标一样是一条横线
            canvas.drawLine(((int) plotLeft) + 1, zeroY, ((int) plotRight) - 1, zeroY, mPaint);
        }
    }
    /**
     * Bar values are scaled by barUnit from the axis, and line values by lineUnit inside the
     * chartTop..chartBottom band. Drawing order matters: filled bars first, then the line, its
     * dots, and finally the value labels, so the text stays above everything. Two bar series side
     * by side are used only when secondaryItems has entries, and the line then follows the
     * secondary centers. Otherwise the primary series sits at the slot centers and carries the
     * line.
     */
    private void drawSeries(Canvas canvas) {

        // Labels are 10dp. createPaint truncates the size to whole pixels, while the baseline
        // maths in drawBarLabel uses the float.
        float valueTextSize = ChartUtils.dpToPx(getContext(), 10);
        Paint paint = createPaint((int) valueTextSize, primaryColor);
        Paint paintRed = createPaint((int) valueTextSize, redColor);

        // 坐标轴的画笔
        Paint axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(1);
        axisPaint.setStyle(Paint.Style.STROKE);
        // 画笔--画 第一个主柱子（能画一个area）
        Paint mPrimaryPaint = new Paint();
        mPrimaryPaint.setColor(primaryColor);
        mPrimaryPaint.setStrokeWidth(1);
        mPrimaryPaint.setAntiAlias(true);
        mPrimaryPaint.setStyle(Paint.Style.FILL);
        // 画笔--画 副柱子
        Paint secondaryPaint = new Paint();
        secondaryPaint.setColor(redColor);
        secondaryPaint.setStrokeWidth(1);
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.FILL);
        Paint area = new Paint();
        secondaryPaint.setColor(redColor);
        secondaryPaint.setStrokeWidth(1);
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.FILL);
        // 画笔--画 折线
        Paint secondaryPaint2 = new Paint();
        secondaryPaint2.setColor(secondaryColor);
        secondaryPaint2.setStrokeWidth(3);
        secondaryPaint2.setStyle(Paint.Style.STROKE);
        secondaryPaint2.setAntiAlias(true);

        // 画笔--画 折线上的点
        Paint secondaryDotPaint = new Paint();
        secondaryDotPaint.setColor(secondaryColor);
        secondaryDotPaint.setStrokeWidth(1);
        secondaryDotPaint.setStyle(Paint.Style.FILL);
        secondaryDotPaint.setAntiAlias(true);


        //画 主柱子
        Path mPathP = new Path();
        //画 副柱子
        Path mPathS = new Path();
        //画 折线
        Path mPathA = new Path();
        Path mPathR = new Path();

        // Both units fall back to 0 when their range is empty, which flattens bars onto the axis
        // and line points onto chartBottom. Example for lineUnit: height 400 gives a 200px band,
        // and lineMin 2 with lineMax 6 gives 50px per unit, so a value of 4 is drawn at 300 - 100
        // = 200.
        float barUnit = valueRange == 0 ? 0 : plotHeight / valueRange;
        // 折线每单位数值对应的高度
        float lineUnit = lineMax == lineMin ? 0 : (chartBottom - chartTop) / Math.abs(lineMax - lineMin);

        // setData always assigns this list; it has entries only when a second bar list with
        // entries was given.
        if (secondaryItems != null && secondaryItems.size() > 0) {
            // Walks items and slots backwards together and stops at whichever runs out first, so
            // items are right-aligned. Three items on five slots fill slots 2 to 4; with seven
            // items, the first two are not drawn.
            for (int i = items.size() - 1, j = primaryCenters.size() - 1; i >= 0 && j >= 0; i--, j--) {
                FinanceChartItemBean item = items.get(i);
                float barCenterX = primaryCenters.get(j);
                // A null bar value leaves its slot empty. All bars share one Path, so the series
                // is filled by a single drawPath.
                if (item.kindle != null) {
                    addBarRect(mPathP, barCenterX, item.kindle * barUnit);
                }
            }
            canvas.drawPath(mPathP, mPrimaryPaint);

            for (int i = secondaryItems.size() - 1, j = secondaryCenters.size() - 1; i >= 0 && j >= 0; i--, j--) {
                FinanceChartItemBean item = secondaryItems.get(i);
                float barCenterX = secondaryCenters.get(j);
                if (item.kindle != null) {
                    addBarRect(mPathS, barCenterX, item.kindle * barUnit);

                    // A line vertex is added only for an item that has both a bar value and a line
                    // value. The first such item, the rightmost, starts the path, so the polyline
                    // runs right to left and joins across the skipped items.
                    if (item.line != null) {
                        // The offset from lineMin is measured upward from chartBottom.
                        float lineY = Math.abs(item.line - lineMin) * lineUnit;
                        if (mPathA.isEmpty()) {
                            mPathA.moveTo(barCenterX, chartBottom - lineY);
                        } else {
                            mPathA.lineTo(barCenterX, chartBottom - lineY);
                        }
                    }
                }
            }

            canvas.drawPath(mPathS, secondaryPaint);
            canvas.drawPath(mPathA, secondaryPaint2);

            // Dots are drawn for every item with a line value, whether or not it has a bar value.
            // They come after the line so they cover its joints.
            for (int i = secondaryItems.size() - 1, j = secondaryCenters.size() - 1; i >= 0 && j >= 0; i--, j--) {
                FinanceChartItemBean item = secondaryItems.get(i);
                float barCenterX = secondaryCenters.get(j);
                if (item.line != null) {
                    float lineY = Math.abs(item.line - lineMin) * lineUnit;
                    canvas.drawCircle(barCenterX, chartBottom - lineY, dotRadius, secondaryDotPaint);
                }
            }

            // Labels come after all shapes so no bar or line covers them. Primary labels use the
            // primary color and secondary labels use red.
            for (int i = items.size() - 1, j = primaryCenters.size() - 1; i >= 0 && j >= 0; i--, j--) {
                FinanceChartItemBean item = items.get(i);
                float barCenterX = primaryCenters.get(j);
                if (item.kindle != null) {
                    drawBarLabel(canvas, valueTextSize, paint, item, barCenterX, item.kindle * barUnit);
                }
            }

            for (int i = secondaryItems.size() - 1, j = secondaryCenters.size() - 1; i >= 0 && j >= 0; i--, j--) {
                FinanceChartItemBean item = secondaryItems.get(i);
                float barCenterX = secondaryCenters.get(j);
                if (item.kindle != null) {
                    drawBarLabel(canvas, valueTextSize, paintRed, item, barCenterX, item.kindle * barUnit);
                }
            }
        } else {
            // In single-series mode, bars sit at the slot centers and the line runs through the
            // same x positions.
            for (int i = items.size() - 1, j = barCenters.size() - 1; i >= 0 && j >= 0; i--, j--) {
                FinanceChartItemBean item = items.get(i);
                float barCenterX = barCenters.get(j);
                if (item.kindle != null) {
                    addBarRect(mPathP, barCenterX, item.kindle * barUnit);

                    if (item.line != null) {
                        float lineY = Math.abs(item.line - lineMin) * lineUnit;
                        if (mPathA.isEmpty()) {
                            mPathA.moveTo(barCenterX, chartBottom - lineY);
                        } else {
                            mPathA.lineTo(barCenterX, chartBottom - lineY);
                        }
                    }
                }
            }

            canvas.drawPath(mPathP, mPrimaryPaint);
            canvas.drawPath(mPathA, secondaryPaint2);

            for (int i = items.size() - 1, j = barCenters.size() - 1; i >= 0 && j >= 0; i--, j--) {
                FinanceChartItemBean item = items.get(i);
                float barCenterX = barCenters.get(j);
                if (item.line != null) {
                    float lineY = Math.abs(item.line - lineMin) * lineUnit;
                    canvas.drawCircle(barCenterX, chartBottom - lineY, dotRadius, secondaryDotPaint);
                }
            }

            for (int i = items.size() - 1, j = barCenters.size() - 1; i >= 0 && j >= 0; i--, j--) {
                FinanceChartItemBean item = items.get(i);
                float barCenterX = barCenters.get(j);
                if (item.kindle != null) {
                    drawBarLabel(canvas, valueTextSize, paint, item, barCenterX, item.kindle * barUnit);
                }
            }
        }

    }

    /**
     * value is already in pixels (bar value × barUnit) and keeps its sign. RectF takes left, top,
     * right, bottom. In the all-negative layout, a negative value makes topOffset - value the
     * larger y, so the bar hangs down from the axis: value -120 with topOffset 20 spans y 20 to
     * 140.
     */
    private void addBarRect(Path mPath, float barCenterX, float value) {
        if (maxValue < 0) {// 全为负数：柱子从顶部坐标轴向下
            mPath.addRoundRect(new RectF(
                            barCenterX - barWidth / 2,
                            topOffset,
                            barCenterX + barWidth / 2,
                            topOffset - value),
                    new float[]{
                            0, 0,
                            0, 0,
                            cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius},
                    Path.Direction.CW);
        } else if (minValue > 0) {// 全为正数：柱子从底部坐标轴向上
            mPath.addRoundRect(new RectF(
                            barCenterX - barWidth / 2,
                            plotBottom - value,
                            barCenterX + barWidth / 2,
                            plotBottom),
                    cornerRadii,
                    Path.Direction.CW);
        } else {// 走正常结构
            if (value < 0) {// 负值：柱子从零线向下，下方两个角为圆角
                mPath.addRoundRect(new RectF(
                                barCenterX - barWidth / 2,
                                zeroY,
                                barCenterX + barWidth / 2,
                                zeroY - value),
                        new float[]{
                                0, 0,
                                0, 0,
                                cornerRadius, cornerRadius,
                                cornerRadius, cornerRadius},
                        Path.Direction.CW);
            } else {// 正常结构
                mPath.addRoundRect(new RectF(
                                barCenterX - barWidth / 2,
                                zeroY - value,
                                barCenterX + barWidth / 2,
                                zeroY),
                        cornerRadii,
                        Path.Direction.CW);
            }
        }
    }

    /**
     * Puts the baseline just past the bar's free end: above the top of upward bars and below the
     * bottom of downward ones. Example for an upward bar with zeroY 310, value 270, padding 40,
     * text size 20 and 4dp = 8px: 310 - 270 - 13.3 + 10 - 8 ≈ 28.7, just above the bar top at 40.
     * The text is centered on barCenterX by subtracting half its measured width, since the paint
     * aligns text LEFT.
     */
    private void drawBarLabel(Canvas canvas, float valueTextSize, Paint paint, FinanceChartItemBean item, float barCenterX, float value) {
        String label = formatValue(2, item.info);
        float baseLine;
        if (maxValue < 0) {// 全为负数：文字在柱子下方
            baseLine = topOffset - value + padding / 5 + valueTextSize / 2 + DisplayUtils.dipToPxFloat(4);
        } else if (minValue > 0) {// 全为正数：文字在柱子上方
            baseLine = plotBottom - value - padding / 3 + valueTextSize / 2 - DisplayUtils.dipToPxFloat(4);
        } else {// 走正常结构
            if (value < 0) {// 负值：文字在柱子下方
                baseLine = zeroY - value + padding / 5 + valueTextSize / 2 + DisplayUtils.dipToPxFloat(4);
            } else {// 正常结构
                baseLine = zeroY - value - padding / 3 + valueTextSize / 2 - DisplayUtils.dipToPxFloat(4);
            }
        }
        float bx = barCenterX - paint.measureText(label) / 2;
        canvas.drawText(label, bx, baseLine, paint);
    }

    /**
     * Returns the live list the view draws from, not a copy.
     */
    public ArrayList<FinanceChartItemBean> getData() {
        return items;
    }

    /**
     * Expects yBarDatas and yLineDatas to hold at least one list each, and line list 0 to be at
     * least as long as every bar list it is paired with, since get(i) is read without checks. With
     * two or more bar lists, list 0 becomes the primary series and list 1 the secondary, both
     * paired with line list 0. Otherwise only list 0 is used and secondaryItems becomes empty.
     */
    public void setData(FinanceShowBean result) {
        List yBarDatas = result.getyBarDatas();
        List yLineDatas = result.getyLineDatas();

        ArrayList<FinanceChartItemBean> itemsTmp = new ArrayList<>();
        ArrayList<FinanceChartItemBean> secondaryTmp = new ArrayList<>();
        if (yBarDatas.size() > 1) {
            for (int i = 0; i < ((List) yBarDatas.get(0)).size(); i++) {
                // Each item is built from the bar value at i, the line value at i, and the bar
                // value again as its third argument.
                itemsTmp.add(new FinanceChartItemBean(((List<Float>) yBarDatas.get(0)).get(i), ((List<Float>) yLineDatas.get(0)).get(i), ((List<Float>) yBarDatas.get(0)).get(i)));
            }
            items.clear();
            items.addAll(itemsTmp);
            if (yBarDatas.size() > 1) {
                if (yBarDatas.get(1) != null && ((List) yBarDatas.get(1)).size() > 0) {
                    for (int i = 0; i < ((List) yBarDatas.get(1)).size(); i++) {
                        secondaryTmp.add(new FinanceChartItemBean(((List<Float>) yBarDatas.get(1)).get(i), ((List<Float>) yLineDatas.get(0)).get(i), ((List<Float>) yBarDatas.get(1)).get(i)));
                    }
                }
            }
            // A fresh list is assigned rather than the old one cleared; an empty list selects
            // single-series mode in drawSeries.
            secondaryItems = secondaryTmp;

            ArrayList<Float> f = new ArrayList<>();
            for (int i = 0; i < ((List) yBarDatas.get(0)).size(); i++) {
                if (((List) yBarDatas.get(0)).get(i) != null)
                    f.add(((List<Float>) yBarDatas.get(0)).get(i));
            }
            if (f.size() > 0) {
                barMin = Collections.min(f);
                barMax = Collections.max(f);
            }

            if (yBarDatas.get(1) != null) {
                ArrayList<Float> fl = new ArrayList<>();
                for (int i = 0; i < ((List) yBarDatas.get(1)).size(); i++) {
                    if (((List) yBarDatas.get(1)).get(i) != null)
                        fl.add(((List<Float>) yBarDatas.get(1)).get(i));
                }
                if (fl.size() > 0) {
                    secondaryMin = Collections.min(fl);
                    secondaryMax = Collections.max(fl);
                }
            }
            // The shared scale spans both series so their bars are comparable: primary 5..20 and
            // secondary -3..8 give maxValue 20 and minValue -3, which selects the mixed-sign
            // layout.
            maxValue = Math.max(barMax, secondaryMax);
            minValue = Math.min(barMin, secondaryMin);
        } else {
            for (int i = 0; i < ((List) yBarDatas.get(0)).size(); i++) {
                itemsTmp.add(new FinanceChartItemBean(((List<Float>) yBarDatas.get(0)).get(i), ((List<Float>) yLineDatas.get(0)).get(i), ((List<Float>) yBarDatas.get(0)).get(i)));
            }
            items.clear();
            items.addAll(itemsTmp);
            secondaryItems = secondaryTmp;
            // With a single series, the extremes come straight from the non-null values of list 0.
            // If there are none, minValue and maxValue keep their previous values.
            if (((List) yBarDatas.get(0)).size() > 0) {
                ArrayList<Float> f = new ArrayList<>();
                for (int i = 0; i < ((List) yBarDatas.get(0)).size(); i++) {
                    if (((List) yBarDatas.get(0)).get(i) != null)
                        f.add(((List<Float>) yBarDatas.get(0)).get(i));
                }
                if (f.size() > 0) {
                    minValue = Collections.min(f);
                    maxValue = Collections.max(f);
                }
            }
        }

        if (((List) yLineDatas.get(0)).size() > 0) {
            ArrayList<Float> f = new ArrayList<>();
            for (int i = 0; i < ((List) yLineDatas.get(0)).size(); i++) {
                if (((List) yLineDatas.get(0)).get(i) != null)
                    f.add(((List<Float>) yLineDatas.get(0)).get(i));
            }
            if (f.size() > 0) {
                lineMin = Collections.min(f);
                lineMax = Collections.max(f);
            }

            // 最小值与最大值相同时折线高度的除数为0，需要拉开范围
            if (lineMin == lineMax) {
                // Example: line values that are all 5 give the range 0..5, so the points sit at
                // chartTop; all -3 gives -3..0, so they sit at chartBottom. All zeros stay 0..0,
                // and drawSeries then uses lineUnit 0.
                if (lineMax > 0) {// 正数，最小值为0
                    lineMin = 0;
                } else {// 负数或0，最大值设为0
                    lineMax = 0;
                }
            }
        }
        // Schedules onDraw, which recomputes the whole layout from the new extremes.
        invalidate();
    }


    /**
     * Text paint with the shared typeface and left alignment; drawBarLabel does the centering
     * itself.
     */
    private Paint createPaint(int size, int color) {
        Paint paint = new Paint();
        TypefaceUtil.applyToPaint(paint);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(size);
        return paint;
    }

    /**
     * Builds a DecimalFormat pattern with dot zero digits after the point: dot 2 gives
     * "###########0.00" and dot 0 gives "###########0". At least one integer digit and no grouping
     * separator are printed, so 1234.5 formats as "1234.50" and 0.456 as "0.46".
     */
    public String formatValue(int dot, float v) {
        StringBuilder format = new StringBuilder();
        for (int i = 0; i < dot; i++) {
            if (i == 0) {
                format.append(".");
            }
            format.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat("###########0" + format.toString());
        return decimalFormat.format(v);
    }
}
