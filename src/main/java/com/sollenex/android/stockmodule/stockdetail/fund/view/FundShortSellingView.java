/*
 * Draws a chart of short-selling records in up to three stacked panels. The top panel holds a line
 * series and a filled area series. Each is scaled to its own range, with labels on the left and
 * right. The middle panel shows bars, and an optional bottom panel shows another line.
 * setChartData stores the list, quote and indicator names. Each onDraw recomputes the layout,
 * draws the frames, rebuilds visibleData from the startIndex..endIndex window and then paints
 * every panel from visibleData only. indicatorNames chooses, through getValue, which record getter
 * feeds each panel. getIndexByX, getItem, getLabelAt and getTopShadowLabel map touch positions
 * back to records and values.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockchart.view.BaseView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

/**
 * getSplitLinePaint, createTextPaint, createAlignedTextPaint, getFontSize and styledAttributes are
 * not defined here and are inherited through BaseView.
 */
public class FundShortSellingView extends BaseView {


    /**
     * Taken from getWidth and getHeight at the start of every onDraw, so they stay zero until the
     * first draw.
     */
    protected float viewWidth, viewHeight;

    /**
     * Panel geometry in pixels, all recomputed by updateLayout. The top panel spans 0 to
     * topChartHeight, and topGap, the middle panel, bottomGap and the bottom panel follow
     * downward. For example, 150dp, 20dp, 50dp, 10dp and 50dp put bottomChartBottom at 280dp.
     */
    protected float topChartHeight, middleChartHeight, middleChartTop, middleChartBottom;
    protected float bottomChartHeight, bottomChartTop, bottomChartBottom;
    protected float topGap, bottomGap;

    /**
     * Reset to 9dp on each layout, then stretched or shrunk so that candleCount whole slots fill
     * the width.
     */
    protected float candleWidth; // 蜡烛宽度
    /**
     * Raw pixels, not dp; every x step below is candleWidth plus this gap.
     */
    protected float candleGap = 2;
    /**
     * Number of slots that fit the width; also the window length that scrollBy keeps.
     */
    private int candleCount;

    /**
     * Updated in place by updateVisibleData, which sets isTime on these same items.
     */
    ArrayList<ShortSellingBean.ShortSelling> data;
    private StockQuote quote;
    /**
     * Slot 0 selects the top line series, 1 the top shadow series, 2 the middle bars and 3 the
     * bottom line, each matched by exact string in getValue.
     */
    private String[] indicatorNames;

    /**
     * Gates only drawBottomChart; the bottom frame and its vertical time lines are drawn either
     * way.
     */
    private boolean bottomChartShow;

    // chart key
    private final String topLineKey = "top_line_chart";
    /**
     * These keys are compile-time constant strings, so they can serve as case labels in getValue;
     * they also tell getRange which series to scan.
     */
    private final String topShadowKey = "top_shadow_chart";
    private final String middleCandleKey = "middle_candle_chart";
    private final String bottomLineKey = "bottom_line_chart";

    private int candleColor;
    private int shadowColor;
    /**
     * Inset of the top and middle axis labels from the left or right edge.
     */
    private float textPadding;

    public FundShortSellingView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Colors and padding are read once here: candleColor comes from a color resource and colors
     * the middle bars and the bottom line, and shadowColor comes from the current theme attribute.
     */
    public FundShortSellingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        candleColor = context.getResources().getColor(R.color.fund_short_selling_candle);
        shadowColor = ResourceUtil.getThemeColor(R.attr.attr_fund_share_hold_shadow, getContext().getTheme());
        textPadding = ChartUtils.dpToPx(getContext(), 2);

    }

    /**
     * Holds the window from startIndex to endIndex inclusive, highest index first:
     * visibleData.get(0) is data[endIndex] and is drawn in the leftmost slot.
     */
    ArrayList<ShortSellingBean.ShortSelling> visibleData = new ArrayList<>();
    /**
     * startIndex and endIndex both at 0 mean the window has not been placed yet; clampIndices then
     * opens it at candleCount - reserveCount.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * If the next draw sees fewer items than this, clampIndices resets the window to its default
     * position.
     */
    private int lastSize;                    //记录加载新数据前的数据量
    /**
     * The default and lowest end index is candleCount minus this, e.g. 40 - 4 = 36.
     */
    private int reserveCount = 4;            //最少保留的蜡烛数量
    /**
     * Keeps the given list and array by reference and neither redraws nor moves the window;
     * callers invalidate afterwards, and call resetIndices if the window should return to its
     * default place.
     */
    public void setChartData(StockQuote quote, ArrayList<ShortSellingBean.ShortSelling> data, String[] indicatorNames) {
        this.data = data;
        this.quote = quote;
        this.indicatorNames = indicatorNames;
    }

    /**
     * Returns the stored list itself, including the isTime flags that updateVisibleData wrote into
     * its items.
     */
    public ArrayList<ShortSellingBean.ShortSelling> getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // updateLayout must run first because every later step reads the panel bounds and
        // candleWidth; updateVisibleData must run before the draw calls, which read only
        // visibleData.
        updateLayout();         //将基本尺寸全部设定好
        drawBackground(canvas); // 先绘制坐标轴
        // Rebuilt on every frame, so a moved window or a new list shows on the next invalidate.
        updateVisibleData();

        // drawTopTimeLines marks the middle panel, and drawBottomTimeLines marks the bottom panel
        // whether or not that panel is shown.
        drawTopTimeLines(canvas);
        drawBottomTimeLines(canvas);
        drawTopCharts(canvas);
        drawMiddleChart(canvas);
        if (bottomChartShow) {
            drawBottomChart(canvas);
        }
    }

    /**
     * Scales the bottom series to its visible range with y = bottomChartBottom - (v - min) *
     * bottomChartHeight / (max - min), which puts min on the panel floor and max at its top. A
     * flat series has range 0, which is replaced by 1, so the line lies on the floor instead of
     * dividing by zero.
     */
    private void drawBottomChart(Canvas canvas) {
        if (data == null || data.size() == 0) {
            return;
        }
        int count = visibleData.size();


        double[] bottomChartRange = getRange(visibleData, bottomLineKey);
        double range_max = bottomChartRange[0];
        double range_min = bottomChartRange[1];
        double range = range_max - range_min;
        if (range == 0) {
            range = 1.0f;
        }
        float div_h = (float) (bottomChartHeight / range);

        double currentValue;
        // Slot centers start half a candle in plus 1px for the border and step by candleWidth +
        // candleGap; the step also runs for null values, so each record keeps its slot.
        float startX = getCandleWidth() / 2 + 1;
        float startY;
        Path path = new Path();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < count; i++) {
            ShortSellingBean.ShortSelling ShortSelling = visibleData.get(i);

            // 线
            Double v = getValue(ShortSelling, bottomLineKey);
            if (v != null) {
                currentValue = v;
                startY = (float) (bottomChartBottom - (currentValue - range_min) * div_h);
                // Null values are skipped without breaking the path, so the line bridges straight
                // across missing records.
                addPathPoint(path, startX, startY, !path.isEmpty());
            }
            startX += getCandleGap() + getCandleWidth();
        }
        paint.setColor(candleColor);
        canvas.drawPath(path, paint);
        drawBottomRangeLabels(range_max, range_min, canvas);
    }

    /**
     * Prints the raw max with its baseline one text height below the panel top and the raw min on
     * the panel floor, both 1dp from the left, through String.valueOf with no rounding.
     */
    private void drawBottomRangeLabels(double range_max, double range_min, Canvas canvas) {
        Paint paint = createTextPaint(10, Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(paint);
        float y_left = ChartUtils.dpToPx(getContext(), 1);
        canvas.drawText(String.valueOf(range_max), y_left, bottomChartTop + paint.getTextSize(), paint);
        canvas.drawText(String.valueOf(range_min), y_left, this.bottomChartBottom , paint);
    }

    /**
     * Draws a vertical split line across the bottom panel at each visible record flagged isTime,
     * which is every tenth data index.
     */
    private void drawBottomTimeLines(Canvas canvas) {
        Paint paint = getSplitLinePaint();
        // 绘制交易周期内每天的时间戳格子
        float startX = getCandleWidth() / 2 + 1;
        for (int i = 0; i < visibleData.size(); i++) {
            ShortSellingBean.ShortSelling ShortSelling = visibleData.get(i);
            if (ShortSelling.isTime) {
                canvas.drawLine(startX, bottomChartTop, startX, bottomChartBottom, paint);
            }
            startX += getCandleGap() + getCandleWidth();
        }
    }

    /**
     * Draws each value as a bar, candleWidth wide, rising from middleChartBottom and scaled so the
     * visible max fills middleChartHeight. With max 2000 and a 50px panel, div_h is 0.025, so a
     * value of 800 gives a 20px bar. The floor is zero, not the range min.
     */
    private void drawMiddleChart(Canvas canvas) {
        int count = visibleData.size();


        double[] middleChartRange = getRange(visibleData, middleCandleKey);
        double range_max = middleChartRange[0];
        double div_h = middleChartHeight / range_max;

        double currentValue;
        Paint paint = getSplitLinePaint();
        float startX = getCandleWidth() / 2 + 1;
        float startY = this.middleChartBottom;
        paint.setColor(candleColor);
        paint.setStrokeWidth(getCandleWidth());
        for (int i = 0; i < count; i++) {
            ShortSellingBean.ShortSelling ShortSelling = visibleData.get(i);
            // 线
            Double v = getValue(ShortSelling, middleCandleKey);
            if (v != null) {
                currentValue = v;
                canvas.drawLine(startX, (float) (middleChartBottom - currentValue * div_h), startX, middleChartBottom, paint);
            }
            startX += getCandleGap() + getCandleWidth();
        }
        Paint textPaint = createAlignedTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(textPaint);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10));
        // Moves the label baseline from the panel floor to 8dp below the panel top, where the max
        // value is printed.
        startY = startY - middleChartHeight + ChartUtils.dpToPx(getContext(), 8);
        canvas.drawText(TextFormatter.formatSignedValue(range_max, false), textPadding, startY, textPaint);
    }

    /**
     * Draws the isTime split lines over the middle panel only; the top panel gets its own lines in
     * drawGridAndTimeLabels.
     */
    private void drawTopTimeLines(Canvas canvas) {
        Paint paint = getSplitLinePaint();

        // 绘制交易周期内每天的时间戳格子
        float startX = getCandleWidth() / 2 + 1;
        for (int i = 0; i < visibleData.size(); i++) {
            ShortSellingBean.ShortSelling ShortSelling = visibleData.get(i);
            if (ShortSelling.isTime) {
                canvas.drawLine(startX, middleChartTop, startX, middleChartBottom, paint);
            }
            startX += getCandleGap() + getCandleWidth();
        }
    }

    /**
     * 计算中间部分的最大最小值（取绝对值）
     *
     * @param data 数据源
     */
    public double[] getMiddleRange(ArrayList<ShortSellingBean.ShortSelling> data) {
        // Uses the same scan as getRange but on absolute values, so the middle readout in
        // getLabelAt scales from the largest magnitude, while drawMiddleChart scales from the
        // signed values through getRange.
        double range_min = Double.MAX_VALUE;
        double range_max = Double.MIN_VALUE;
        Double currentValue = null;
        for (int i = 0; i < data.size(); i++) {
            ShortSellingBean.ShortSelling ShortSelling = data.get(i);
            // 线

            Double v = getValue(ShortSelling, middleCandleKey);
            if (v != null) {
                currentValue = Math.abs(v);
                double[] range = ChartRangeCalculator.fieldRange(new Double[]{currentValue}, range_max, range_min);
                range_max = range[0];
                range_min = range[1];
            }
        }

        return ChartRangeCalculator.normalizeBounds(range_max, range_min);
    }

    /**
     * Draws the grid first, then the filled shadow series, then the line last so it stays visible
     * over the fill.
     */
    public void drawTopCharts(Canvas canvas) {
        drawGridAndTimeLabels(canvas);
        drawTopShadowChart(canvas);
        drawTopLineChart(canvas);
    }

    /**
     * Uses the same mapping as the bottom panel, with topChartHeight as the floor. With min 10,
     * max 40 and a height of 450px, div_h is 15, so 25 maps to 450 - 15 * 15 = 225, the middle of
     * the panel. Its scale is independent of the shadow series, and its labels go on the left.
     */
    public void drawTopLineChart(Canvas canvas) {

        if (data == null || data.size() == 0) {
            return;
        }

        float topChartLastY = topChartHeight;

        int count = visibleData.size();


        double[] topChartRange = getRange(visibleData, topLineKey);
        double range_max = topChartRange[0];
        double range_min = topChartRange[1];
        double range = range_max - range_min;
        if (range == 0) {
            range = 1.0f;
        }
        float div_h = (float) (topChartLastY / range);

        double currentValue;
        float startX = getCandleWidth() / 2 + 1;
        float startY;
        Path path = new Path();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < count; i++) {
            ShortSellingBean.ShortSelling ShortSelling = visibleData.get(i);

            // 线
            Double v = getValue(ShortSelling, topLineKey);
            if (v != null) {
                currentValue = v;
                startY = (float) (topChartLastY - (currentValue - range_min) * div_h);
                addPathPoint(path, startX, startY, !path.isEmpty());
            }
            startX += getCandleGap() + getCandleWidth();
        }
        paint.setColor(getResources().getColor(R.color.colorFF6D00));
        canvas.drawPath(path, paint);
        drawLeftAxisLabels(range_max, range_min, div_h, canvas);
    }


    /**
     * Draws the second top series as a line plus a filled area down to the panel floor, on its own
     * range, with labels on the right.
     */
    public void drawTopShadowChart(Canvas canvas) {

        if (data == null || data.size() == 0) {
            return;
        }

        float topChartLastY = topChartHeight;

        int count = visibleData.size();

        double[] topChartRange = getRange(visibleData, topShadowKey);
        double range_max = topChartRange[0];
        double range_min = topChartRange[1];
        double range = range_max - range_min;
        if (range == 0) {
            range = 1.0f;
        }
        float div_h = (float) (topChartLastY / range);

        double currentValue;
        float startX = getCandleWidth() / 2 + 1;
        float startY;
        // Once a value is found, lastX holds the x of the first non-null value and firstX the x of
        // the latest one; both stay -1 until then.
        float lastX = -1;
        float firstX = -1;
        Path path = new Path();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < count; i++) {
            ShortSellingBean.ShortSelling ShortSelling = visibleData.get(i);
            if (ShortSelling != null) {
                Double v = getValue(ShortSelling, topShadowKey);
                if (v != null) {
                    currentValue = v;
                    if (lastX == -1) {
                        lastX = startX;
                    }
                    startY = (float) (topChartLastY - (currentValue - range_min) * div_h);
                    addPathPoint(path, startX, startY, !path.isEmpty());
                    firstX = startX;
                }
            }
            if (i != count - 1) {
                startX += getCandleGap() + getCandleWidth();
            }
        }
        paint.setColor(shadowColor);
        canvas.drawPath(path, paint);

        // Closes the area by copying the line, dropping to the floor under the last point and
        // running back under the first. A new Paint fills by default, and both gradient stops are
        // shadowColor, so the area is one flat color.
        if (lastX != -1 && firstX != -1) {
            Path path2 = new Path();
            path2.addPath(path);
            path2.lineTo(firstX, topChartLastY);
            path2.lineTo(lastX, topChartLastY);
            paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 0, topChartLastY, new int[]{shadowColor, shadowColor}, null, Shader.TileMode.CLAMP));
            canvas.drawPath(path2, paint);
        }
        // The right labels read quote.tickSize, so setChartData must have supplied a non-null
        // quote before any data is drawn.
        drawRightAxisLabels(range_max, range_min, div_h, canvas);
    }


    /**
     * Labels five evenly spaced values; for example, min 0 and max 40 give 40, 30, 20, 10 and 0.
     * The max is drawn just below the top edge, and the rest 3px above their own y so they sit
     * over the grid lines. Nothing is drawn when both bounds are 0.
     */
    private void drawLeftAxisLabels(double range_max, double range_min, double div_h, Canvas canvas) {
        if (range_max == range_min && range_max == 0) {
            return;
        }
        double[] y_label_points = new double[]{
                range_max,
                range_min + (range_max - range_min) * 3 / 4,
                range_min + (range_max - range_min) / 2,
                range_min + (range_max - range_min) / 4,
                range_min};

        int y_points_num = y_label_points.length;
        Paint p = createTextPaint(10, Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(p);
        float y_left = textPadding;
        for (int i = 0; i < y_points_num; i++) {
            final double currentPointValue = y_label_points[i]; // 当前刻度值
            String currentPointValueStr = TextFormatter.formatPercentZero(currentPointValue, 2);

            // 最大值显示在顶部，其余刻度值显示在刻度线上方
            if (i == 0) {
                canvas.drawText(currentPointValueStr, y_left, this.getFontSize() - 1, p);
            } else {
                canvas.drawText(currentPointValueStr, y_left, (float) (topChartHeight - ((float) currentPointValue - range_min) * div_h) - 3,
                        p);
            }

        }
    }

    /**
     * Mirrors drawLeftAxisLabels, aligned right at viewWidth - textPadding, and formats each value
     * to the quote's tick size; a null quote throws here.
     */
    private void drawRightAxisLabels(double range_max, double range_min, double div_h, Canvas canvas) {
        if (range_max == range_min && range_max == 0) {
            return;
        }
        double[] y_label_points = new double[]{
                range_max,
                range_min + (range_max - range_min) * 3 / 4,
                range_min + (range_max - range_min) / 2,
                range_min + (range_max - range_min) / 4,
                range_min};

        int y_points_num = y_label_points.length;
        Paint p = createTextPaint(10, Paint.Align.RIGHT);
        TypefaceUtil.applyToPaint(p);
        float y_left = this.viewWidth - textPadding;
        for (int i = 0; i < y_points_num; i++) {
            final double currentPointValue = y_label_points[i]; // 当前刻度值
            String currentPointValueStr = StockUtils.formatPrice(quote.tickSize, currentPointValue);

            // 最大值显示在顶部，其余刻度值显示在刻度线上方
            if (i == 0) {
                canvas.drawText(currentPointValueStr, y_left, this.getFontSize() - 1, p);
            } else {
                canvas.drawText(currentPointValueStr, y_left, (float) (topChartHeight - ((float) currentPointValue - range_min) * div_h) - 3,
                        p);
            }

        }
    }

    /**
     * Starts a contour with moveTo for the first point and extends it with lineTo after that;
     * callers pass !path.isEmpty() as the flag.
     */
    private void addPathPoint(Path path, float startX, float startY, boolean isContinue) {
        if (isContinue) {
            path.lineTo(startX, startY);
        } else {
            path.moveTo(startX, startY);
        }
    }

    /**
     * The y-list holds pixel heights, not values: each entry becomes y = topChartHeight - entry,
     * so the lines land at 1/4, 1/2 and 3/4 of the height. Index 0 is skipped, and the 0 entry
     * maps to the floor and fails the < test, so the frame alone draws both edges.
     */
    private void drawGridAndTimeLabels(Canvas canvas) {
        // 绘制纵坐标线
        double[] mYLabelPoints = new double[]{
                this.topChartHeight,
                0 + (this.topChartHeight - 0) * 3 / 4,
                0 + (this.topChartHeight - 0) / 2,
                0 + (this.topChartHeight - 0) / 4,
                0};
        int mYPointsNum = mYLabelPoints.length;
        Paint mAxisPaintY = getSplitLinePaint();

        for (int i = 0; i < mYPointsNum; i++) {
            final double currentPointValue = mYLabelPoints[i]; // 当前刻度值
            float topChartLastY = this.topChartHeight;
            if (i != 0) {
                float currentPointCoordinate = (float) (topChartLastY - ((float) currentPointValue - 0) * 1);

                // 如果刻度值在坐标轴内则画线，否则跳过
                if (currentPointCoordinate < this.topChartHeight) {
                    // 绘制线
                    canvas.drawLine(0, currentPointCoordinate,
                            this.viewWidth - 1, currentPointCoordinate, mAxisPaintY);
                }
            }
        }

        // 绘制横坐标时间戳

        Paint axisPaintXText;

        // The grid is drawn even without data; only the time marks and dates need the list.
        if (data == null || data.size() == 0) return;

        axisPaintXText = createTextPaint(10, Paint.Align.CENTER);

        float startX = getCandleWidth() / 2 + 1;
        // Date labels sit 15dp below the top panel, inside topGap.
        float startY = this.topChartHeight + DisplayUtils.dpToPx(getContext(), 15);

        // 绘制横坐标周期时间戳
        for (int i = 0; i < this.visibleData.size(); i++) {
            ShortSellingBean.ShortSelling ShortSelling = visibleData.get(i);
            if (ShortSelling.isTime) {
                canvas.drawLine(startX, 0, startX, topChartHeight, mAxisPaintY);       //绘制的格子
                TypefaceUtil.applyToPaint(axisPaintXText);
                final String dateText = DateUtil.formatTime(ShortSelling.getTimestamp());
                float tirmedX = DensityUtils.measureTextWidth(axisPaintXText, dateText) / 2.0F;
                // tirmedX starts as half the text width. If centered text would cross x = 0, it
                // keeps that value, so the left edge lands on 0. If it would cross the right edge,
                // it is centered at viewWidth minus half the width, so it ends at the edge.
                // Otherwise it is centered on the slot.
                if (startX - tirmedX < 0) {
                    // 超出左边时以半宽为中心，使文字从左边开始
                } else if (startX + tirmedX > this.viewWidth) {
                    tirmedX = this.viewWidth - tirmedX;
                } else {
                    tirmedX = startX;
                }
                canvas.drawText(dateText,
                        tirmedX, startY, axisPaintXText);
            }
            startX += getCandleGap() + getCandleWidth();
        }
    }


    /**
     * Feeds each non-null value of the chartKey series to ChartRangeCalculator.fieldRange together
     * with the running bounds, then passes the result through normalizeBounds. Callers read index
     * 0 as max and index 1 as min. Null values and unmatched indicators add nothing.
     */
    public double[] getRange(ArrayList<ShortSellingBean.ShortSelling> data, String chartKey) {
        double range_min = Double.MAX_VALUE;
        double range_max = Double.MIN_VALUE;
        Double currentValue = null;
        for (int i = 0; i < data.size(); i++) {
            ShortSellingBean.ShortSelling ShortSelling = data.get(i);
            // 线
            Double v = getValue(ShortSelling, chartKey);
            if (v != null) {
                currentValue = v;
                double[] range = ChartRangeCalculator.fieldRange(new Double[]{currentValue}, range_max, range_min);
                range_max = range[0];
                range_min = range[1];
            }
        }

        return ChartRangeCalculator.normalizeBounds(range_max, range_min);
    }


    /**
     * Recomputes the geometry from the current size. For example, with width 1002px, a 27px candle
     * and a gap of 2, candleCount = 1000 / 29 = 34, and candleWidth becomes (1000 - 68) / 34 ≈
     * 27.41, so 34 slots exactly fill the 1000px left after 1px on each side.
     */
    public void updateLayout() {

        viewWidth = getWidth();
        viewHeight = getHeight();

        topChartHeight = DisplayUtils.dpToPx(getContext(), 150);
        middleChartHeight = DisplayUtils.dpToPx(getContext(), 50);
        bottomChartHeight = DisplayUtils.dpToPx(getContext(), 50);
        topGap = DisplayUtils.dpToPx(getContext(), 20);
        bottomGap = DisplayUtils.dpToPx(getContext(), 10);
        middleChartTop = topChartHeight + topGap;
        middleChartBottom = middleChartTop + middleChartHeight;
        bottomChartTop = middleChartBottom + bottomGap;
        bottomChartBottom = bottomChartTop + bottomChartHeight;
        this.candleWidth = DisplayUtils.dpToPx(getContext(), 9);

        candleCount = (int) ((viewWidth - 2) / (candleWidth + candleGap));        //蜡烛的总数
        candleWidth = (viewWidth - 2 - candleCount * candleGap) / candleCount;    //缩放为整数根蜡烛
    }


    /**
     * Flags data indices 0, 10, 20 and so on as isTime, which drives every vertical split line and
     * date label, then clamps the window and copies it in reverse. A null item is left out, which
     * moves the lower-index records one slot to the left.
     */
    private void updateVisibleData() {
        if (data == null || data.size() == 0) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            // This loop only sets flags; it does not clear any.
            if (i % 10 == 0 && data.get(i) != null) {
                data.get(i).isTime = true;
            }
        }

        clampIndices();
        visibleData.clear();

        for (int i = startIndex; i <= endIndex; i++) {
            // After clamping, endIndex can equal data.size(), so this stop keeps get within
            // bounds.
            if (i >= data.size()) {
                break;
            }
            ShortSellingBean.ShortSelling ShortSelling = data.get(i);
            if (ShortSelling != null) {
                // Inserting at 0 reverses the order: window 0..36 yields 36, 35, and so on down to
                // 0.
                visibleData.add(0, ShortSelling);
            }
        }
    }

    /**
     * 滚动View
     *
     * @param index 偏移量
     */
    public void scrollBy(int index) {
        // The window keeps candleCount slots and its end stays between candleCount - reserveCount
        // and the last index. Example: candleCount 40, reserveCount 4, 100 items, endIndex 50,
        // scrollBy(-20): newEnd 30 is raised to 36, newStart -3 becomes 0. data must be non-null
        // here.
        int newEnd = endIndex + index;
        if (newEnd < candleCount - reserveCount) {
            newEnd = candleCount - reserveCount;
        }
        if (newEnd >= data.size()) {
            newEnd = data.size() - 1;
        }
        int newStart = newEnd - candleCount + 1;
        if (newStart < 0) {
            newStart = 0;
        }
        if (newStart >= newEnd) {
            return;
        }
        setIndexRange(newStart, newEnd);

        invalidate();
    }

    /**
     * 确保startIndex Endindex在合法范围内，用于当newData中的数据量比oldData少的情况
     */
    private void clampIndices() {

        // Example with candleCount 40 and reserveCount 4: a first draw with 100 items opens the
        // window at 0..36. If the list then shrinks to 20, both indices reset to 0, the window
        // reopens at 0..36, and endIndex is cut to 20.
        int dataSize = data.size();
        if (dataSize < lastSize) {
            startIndex = 0;
            endIndex = 0;
        }

        if (endIndex == 0) {
            endIndex = candleCount - reserveCount;
            startIndex = 0;
        }
        if (endIndex > dataSize) {
            endIndex = dataSize;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }

        // Saved after the checks so the next draw can detect a shrink.
        lastSize = dataSize;
    }

    /**
     * Frames all three panels, including the bottom one when bottomChartShow is false.
     */
    public void drawBackground(Canvas canvas) {
        // 第一部分背景绘制
        drawTopFrame(canvas);

        drawMiddleFrame(canvas);

        drawBottomFrame(canvas);

    }

    private void drawBottomFrame(Canvas canvas) {
        Paint borderPaint = new Paint();
        // The border color comes from the first entry of the inherited styledAttributes, which is
        // resolved as a color resource id.
        borderPaint.setColor(getContext().getResources().getColor(styledAttributes.getResourceId(0, 0)));
        borderPaint.setStrokeWidth(1f);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(1, bottomChartTop, viewWidth - 1, bottomChartBottom, borderPaint);
        // Adds a full-width line across the vertical middle of the panel.
        float i = (bottomChartTop + bottomChartBottom) / 2;
        canvas.drawLine(0, i, viewWidth, i, borderPaint);
    }

    /**
     * Outlines the top panel with four 1px lines from (1, 1) to (viewWidth - 1, topChartHeight -
     * 1), inset so the strokes stay inside the view.
     */
    public void drawTopFrame(Canvas canvas) {
        // 绘制顶部图边框
        Paint borderPaint = new Paint();
        borderPaint.setColor(getContext().getResources().getColor(styledAttributes.getResourceId(0, 0)));
        borderPaint.setStrokeWidth(1f);

        canvas.drawLine(1,
                1,
                this.viewWidth + 1 - 2,
                1,
                borderPaint);

        //绘制左侧的纵轴
        canvas.drawLine(1,
                1,
                1,
                topChartHeight - 1,
                borderPaint);

        // 绘制右侧纵轴
        canvas.drawLine(viewWidth + 1 - 2, topChartHeight - 1,
                viewWidth + 1 - 2,
                1,
                borderPaint);
        // 绘制底部
        canvas.drawLine(viewWidth + 1 - 2,
                topChartHeight - 1,
                1,
                topChartHeight - 1,
                borderPaint);
    }

    /**
     * Outlines the middle panel, stopping 2px short of middleChartBottom, and adds a full-width
     * midline.
     */
    public void drawMiddleFrame(Canvas canvas) {
        // 绘制中间图边框
        Paint borderPaint = new Paint();
        borderPaint.setColor(getContext().getResources().getColor(styledAttributes.getResourceId(0, 0)));
        borderPaint.setStrokeWidth(1f);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(1,
                middleChartTop,
                this.viewWidth + 1 - 2,
                middleChartBottom - 2,
                borderPaint);
        float i = (middleChartBottom + middleChartTop) / 2;
        canvas.drawLine(0, i, viewWidth, i, borderPaint);
    }


    /**
     * Maps a touch x to a visibleData index by slot width. With candleWidth 9 and gap 2, each slot
     * is 11px, so x values of 5 and 11 give 0 and 11.5 gives 1. The result is clamped to the list,
     * and it is -1 when visibleData is empty.
     */
    public int getIndexByX(float x) {
        int index = (int) Math.ceil(x / (candleWidth + getCandleGap())) - 1;
        if (index < 0) {
            index = 0;
        }
        if (index >= visibleData.size()) {
            index = visibleData.size() - 1;
        }
        return index;
    }

    /**
     * The index is into visibleData, so 0 is data[endIndex]; an out-of-range index throws.
     */
    public ShortSellingBean.ShortSelling getItem(int index) {
        return visibleData.get(index);
    }

    /**
     * Returns the item count, not the last index, and 0 when no list is set.
     */
    public int getMaxIndex() {
        return data == null ? 0 : data.size();
    }


    public float getCandleWidth() {
        return candleWidth;
    }

    public float getCandleGap() {
        return candleGap;
    }

    public int getStartIndex() {
        return startIndex;
    }


    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }


    public int getEndIndex() {
        return endIndex;
    }


    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getCandleCount() {
        return candleCount;
    }

    /**
     * Sets both bounds with no checks and no redraw; clampIndices trims them on the next draw.
     */
    public void setIndexRange(int first, int last) {
        startIndex = first;
        endIndex = last;
    }

    public void setBottomChartShow(boolean show) {
        this.bottomChartShow = show;
    }

    /**
     * Returns the center of slot value, capped at viewWidth; with width 9 and gap 2, slot 3 is at
     * 33 + 4.5 = 37.5.
     */
    public float getCandleX(int value) {
        float candleX = (getCandleGap() + getCandleWidth()) * value + getCandleWidth() / 2;
        if (candleX > viewWidth) {
            candleX = viewWidth;
        }
        return candleX;
    }

    /**
     * Turns a y position into the value at that height in the panel that contains it, recomputing
     * that panel's range from visibleData. It returns null in the gaps, outside the panels, or
     * when there is no visible data. In the top panel, value = min + (H - y) / div_h; for example,
     * min 10, div_h 15, H 450 and y 225 give 25.
     */
    public String getLabelAt(float x, float y) {
        double currentValue = 0;
        if (y < topChartHeight && y > 0) {
            double[] range = this.getRange(visibleData, topLineKey);
            double range_max = range[0];
            double range_min = range[1];
            double range1 = range_max - range_min;
            if (range1 == 0) {
                range1 = 1.0f;
            }
            float topChartLastY = topChartHeight;
            double div_h = topChartLastY / range1;

            currentValue = range_min + (topChartLastY - y) / (float) (div_h);
            return TextFormatter.formatPercentOrDash(currentValue, 2);
        } else if (y > middleChartTop && y < middleChartBottom) {

            if (visibleData != null && visibleData.size() > 0) {
                // This readout scales from the largest absolute value, so y at middleChartTop
                // reads that value and the floor reads 0.
                double range_max = this.getMiddleRange(visibleData)[0];

                double div_h = middleChartHeight / range_max;
                currentValue = range_max - (y - middleChartTop) / div_h;
                return TextFormatter.formatLargeNumber(currentValue);
            }

        } else if (y > bottomChartTop && y < bottomChartBottom) {

            if (visibleData != null && visibleData.size() > 0) {
                // Reads the max at bottomChartTop, falling linearly to the min at
                // bottomChartBottom.
                double[] bottomChartRange = this.getRange(visibleData, bottomLineKey);
                double range_max = bottomChartRange[0];
                double range_min = bottomChartRange[1];

                double range = range_max - range_min;

                double div_h = bottomChartHeight / range;

                currentValue = range_max - (y - bottomChartTop) / div_h;
                return TextFormatter.formatLargeNumber(currentValue);
            }


        }
        return null;
    }

    /**
     * Uses the same inversion as the top branch of getLabelAt, but on the shadow series range and
     * formatted to the quote's tick size, so a quote must be set.
     */
    public String getTopShadowLabel(float y) {
        double currentValue = 0;
        if (y < topChartHeight && y > 0) {
            double[] range = this.getRange(visibleData, topShadowKey);
            double range_max = range[0];
            double range_min = range[1];
            double range1 = range_max - range_min;
            if (range1 == 0) {
                range1 = 1.0f;
            }
            float topChartLastY = topChartHeight;
            double div_h = topChartLastY / range1;

            currentValue = range_min + (topChartLastY - y) / (float) (div_h);
            return StockUtils.formatPrice(quote.tickSize, currentValue);
        }
        return null;
    }

    //此处就是指定需要绘制的值
    private Double getValue(ShortSellingBean.ShortSelling ShortSelling, String chartKey) {
        // 未匹配到指标时继续检查后续分支
        switch (chartKey) {
            // Each case checks one indicatorNames slot. On no match, control falls into the next
            // case. For example, an unknown name in slot 0 makes the top line use the slot 1
            // series. The chain ends at bottomLineKey, which breaks to return null. A null
            // indicatorNames gives null for every key.
            case topLineKey:
                if (indicatorNames != null && indicatorNames.length > 0 && indicatorNames[0].equals("short_position_ratio")) {
                    return ShortSelling.getShortPositionRatio();
                } else if (indicatorNames != null && indicatorNames.length > 0 && indicatorNames[0].equals("ssales_vol_ratio")) {
                    return ShortSelling.getSsalesVolRatio();
                }
            case topShadowKey:
                if (indicatorNames != null && indicatorNames.length > 1 && indicatorNames[1].equals("current_price")) {
                    return ShortSelling.getClose();
                } else if (indicatorNames != null && indicatorNames.length > 1 && indicatorNames[1].equals("short_position_avg")) {
                    return ShortSelling.getShortPositionAvg();
                }
            case middleCandleKey:
                if (indicatorNames != null && indicatorNames.length > 2 && indicatorNames[2].equals("ssales_vol")) {
                    return ShortSelling.getSsalesVol();
                } else if (indicatorNames != null && indicatorNames.length > 2 && indicatorNames[2].equals("short_position")) {
                    return ShortSelling.getShortPositionVol();
                }
            case bottomLineKey:
                if (indicatorNames != null && indicatorNames.length > 3 && indicatorNames[3].equals("day_to_cover")) {
                    return ShortSelling.getDayToCover();
                }
                break;
            default:
                break;
        }
        return null;
    }


    /**
     * Zeroing all three makes the next clampIndices reopen the window at candleCount -
     * reserveCount, and lastSize 0 keeps the shrink check from firing on that draw.
     */
    public void resetIndices() {
        startIndex = 0;
        endIndex = 0;
        lastSize = 0;
    }
}
