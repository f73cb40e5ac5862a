/*
 * Draws a margin-trading chart in a custom Android View, in one of two layouts: a balance line,
 * optionally with an index-close line, or buy or net-buy amount bars around a centre zero line
 * with the index-close line. Each onDraw recomputes the chart geometry from the view size, then
 * draws the border, the grid lines, the series, the axis labels and the date labels, in that
 * order. The methods share the geometry fields and the step and bar sizes that updateLayout sets,
 * together with data and lineChartType. setData reverses the list only when lineChartType is
 * already 1, so setLineChartType must be called before setData for that reversal to apply. The
 * public getIndexAt, getValueAt, getIndexValueAt and getXCoordinate map touch coordinates to
 * indices and values, using the geometry from the last draw.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.NumberUtil;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.android.stockmodule.util.ColorUtils;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 融资融券 折线图
 */
public class FundLineChartView extends View {

    /**
     * Read from getWidth and getHeight in computeLayout on every draw, so they are zero until the
     * first onDraw.
     */
    private float width;//控件宽度
    private float height;//控件高度
    /**
     * One seventh of the view height, kept free below the plot for the date labels.
     */
    private float bottomMargin;
    /**
     * chartStartY is the top of the plot, 1 px down. chartEndY is set by drawDates to the
     * date-text baseline and is exposed through getChartEndY.
     */
    private float chartStartY;
    private float chartEndY;
    private float chartBottom;
    private float chartHeight;
    private float chartLeft;
    private float chartRight;
    private float chartWidth;
    /**
     * With the default of 4, computeGridLines produces 3 inner lines, and each line gets a label
     * in drawYAxisLabels.
     */
    private int gridCount;//水平分割线数量
    private int gridColor, lineColor, textColor, fillEndColor, accentColor, textSize;
    private float textPadding;
    /**
     * Holds the caller's object, whose item list setData may reverse in place.
     */
    private FundMarginTradingBean data;
    //坐标轴内的水平线位置
    private ArrayList<Float> gridLinePositions;

    //柱形
    private float barWidth;
    /**
     * Pixel distance between curve points. updateLayout sets it to chartWidth / 119, so 120 points
     * span the full width.
     */
    private float stepX = 0;
    /**
     * These type codes choose which item field getRange, drawCurve and drawBars read. getScale
     * divides every type except indexType by 100000000 for labels and touch values.
     */
    private final int balanceType = 5;
    private final int buyType = 6;
    private final int netBuyType = 7;
    private final int indexType = 8;
    /**
     * 2 draws balance plus index, 3 draws buy bars plus index and 4 draws net-buy bars plus index.
     * Any other value, including the default 0 and 1, draws the balance line alone.
     */
    private int lineChartType;
    private float lineWidth = 3;
    /**
     * Pixel gap between bars. It is used in updateLayout, in bar x positions and in getIndexAt.
     */
    protected float barSpacing = 2;
    protected boolean needDrawFillColor = false;

    public FundLineChartView(Context context) {
        this(context, null);
    }

    public FundLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * gridCount is set here, before any draw reads it in computeGridLines.
     */
    public FundLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridCount = 4;
        init();
    }

    /**
     * Colours and sizes are resolved once here from the theme and resources. The medium typeface
     * is stored through TypefaceUtil, and createTextPaint applies it to each text paint later.
     */
    private void init() {
        gridColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        lineColor = getContext().getResources().getColor(R.color.blu_level3);
        accentColor = getContext().getResources().getColor(R.color.colorFF6D00);
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        fillEndColor = getContext().getResources().getColor(R.color.t_00FF6D00);
        textSize = (int) DensityUtils.dpToPx(getContext(), 10);
        textPadding = DensityUtils.dpToPx(getContext(), 2);
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run first, because every later draw step reads the geometry and grid positions it
        // computes.
        computeLayout();
        drawBorder(canvas);
        drawGridLines(canvas);
        drawCharts(canvas);
        drawDates(canvas);
    }

    /**
     * Draws nothing without items. The left date appears only when more than one point is shown,
     * while the right date is always drawn.
     */
    private void drawDates(Canvas canvas) {
        if (data == null || data.marginTradingItemList == null || data.marginTradingItemList.size() <= 0) {
            return;
        }
        String balanceStartDate, balanceEndDate;
        Paint txtPaint = createTextPaint(textSize, textColor, true);
        // The baseline sits 8dp plus half the text size below chartBottom. For example, with
        // chartBottom 600, 3x density (8dp = 24) and textSize 30, textY = 600 + 24 + 15 = 639.
        float textY = (chartBottom + DensityUtils.dpToPx(getContext(), 16) / 2) + textSize / 2;
        chartEndY = textY;

        // len is capped at 120, so with 200 items, index len - 1 is 119, the oldest or newest
        // point actually plotted.
        int len = updateLayout();
        if (len > 1) {
            // Under 120 items the list is plotted from the left, so item 0 is on the left.
            // Otherwise item 0 sits at the right edge and the left label shows item len - 1.
            if (isLeftToRight()) {
                balanceStartDate = data != null && data.marginTradingItemList.get(0).td_date != null ?
                        formatDate(data.marginTradingItemList.get(0).td_date) : "--";
                canvas.drawText(balanceStartDate, chartLeft, textY, txtPaint);
            } else {
                balanceStartDate = data != null && data.marginTradingItemList.get(len - 1).td_date != null ?
                        formatDate(data.marginTradingItemList.get(len - 1).td_date) : "--";
                canvas.drawText(balanceStartDate, chartLeft, textY, txtPaint);
            }
        }
        //右端 日期
        if (isLeftToRight()) {
            balanceEndDate = data != null && data.marginTradingItemList.get(len - 1).td_date != null ?
                    formatDate(data.marginTradingItemList.get(len - 1).td_date) : "--";
            canvas.drawText(balanceEndDate, chartRight - txtPaint.measureText(balanceEndDate), textY, txtPaint);
        } else {
            balanceEndDate = data != null && data.marginTradingItemList.get(0).td_date != null ?
                    formatDate(data.marginTradingItemList.get(0).td_date) : "--";
            canvas.drawText(balanceEndDate, chartRight - txtPaint.measureText(balanceEndDate), textY, txtPaint);
        }
    }

    /**
     * When rightYAxis is true, labels are left-aligned at chartLeft + textPadding. Otherwise they
     * are right-aligned against chartRight. Values are divided by getScale, so amounts show in
     * units of 100000000 and index values are unscaled.
     */
    private void drawYAxisLabels(Canvas canvas, boolean rightYAxis, int type) {
        Paint textPaint = createTextPaint(textSize, textColor, true);
        double max, min;
        double[] range = getRange(type);
        max = range[0];
        min = range[1];
        double div = getScale(type, max);

        float y;
        String s;
        max = max / div;
        min = min / div;

        s = data == null ? "0" : TextFormatter.formatFixed(max, 2);
        float txtWd = textPaint.measureText(s);
        canvas.drawText(s, rightYAxis ? chartLeft + textPadding : chartRight - textPadding - txtWd, chartStartY + textSize, textPaint);

        s = data == null ? "0" : TextFormatter.formatFixed(min, 2);
        Paint.FontMetricsInt fas = textPaint.getFontMetricsInt();
        // Integer half of the font height minus its bottom descent, which lifts the min label's
        // baseline so the text stays inside the plot above chartBottom.
        float diff = (fas.bottom - fas.top) / 2 - fas.bottom;
        txtWd = textPaint.measureText(s);
        canvas.drawText(s, rightYAxis ? chartLeft + textPadding : chartRight - textPadding - txtWd, chartBottom - diff, textPaint);

        // For example, with max 30, min -30 and gridCount 4 the step is 15. The three inner lines
        // read 15, 0 and -15 from top to bottom.
        double value = (max - min) / (gridCount);
        int index = 0;
        double val;
        for (float f : gridLinePositions) {
            index += 1;
            val = (max - value * index);
            y = f;
            s = TextFormatter.formatFixed(val, 2);
            txtWd = textPaint.measureText(s);
            canvas.drawText(s, rightYAxis ? chartLeft + textPadding : chartRight - textPadding - txtWd, y, textPaint);
        }
    }

    private void drawCharts(Canvas canvas) {
        if (data == null || data.marginTradingItemList == null || data.marginTradingItemList.size() <= 0) {
            return;
        }
        // The default branch is listed first, but it still only catches values other than 2, 3 and
        // 4. Bars and curves are drawn before the labels so the text lies on top.
        switch (lineChartType) {
            default:
                drawCurve(canvas, lineColor, balanceType);
                drawYAxisLabels(canvas, true, balanceType);
                break;
            case 2:
                drawCurve(canvas, lineColor, balanceType);
                drawCurve(canvas, accentColor, indexType);
                drawYAxisLabels(canvas, true, balanceType);
                drawYAxisLabels(canvas, false, indexType);
                break;
            case 3:
                drawBars(canvas, lineColor, buyType);
                drawCurve(canvas, accentColor, indexType);
                drawYAxisLabels(canvas, true, buyType);
                drawYAxisLabels(canvas, false, indexType);
                break;
            case 4:
                drawBars(canvas, lineColor, netBuyType);
                drawCurve(canvas, accentColor, indexType);
                drawYAxisLabels(canvas, true, netBuyType);
                drawYAxisLabels(canvas, false, indexType);
                break;
        }
    }

    /**
     * 绘制柱形
     */
    private void drawBars(Canvas canvas, int color, int type) {
        // Only max is used, because getRange makes buy and net-buy ranges symmetric about zero.
        // getRange also calls updateLayout, which sets the barWidth read below.
        double max;
        double[] range = getRange(type);
        max = range[0];
        max = new BigDecimal(max).doubleValue();
        // Pixels per unit, chosen so a value equal to max reaches from the zero line up by half
        // the chart height. For example, with chartHeight 400 and max 50, maxY = 4, so 25 is drawn
        // at y 100 and -25 at y 300.
        double maxY = chartHeight / 2f / max;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Under 120 items the first bar is at the left and later bars step right. Otherwise the
        // first bar is at the right and bars step left.
        boolean isLeft = isLeftToRight();
        float startX = isLeft ?
                chartLeft + barWidth / 2f : chartRight - barWidth / 2f;


        // 绘制中间的零轴
        Paint paint2 = new Paint();
        paint2.setColor(gridColor);
        paint2.setStrokeWidth(1);
        paint2.setStyle(Paint.Style.STROKE);
        // Measured from y = 0 rather than chartStartY, so it sits about 1 px above the plot's true
        // middle.
        float axisY = chartHeight / 2f;

        // 画线段
        canvas.drawLine(chartLeft, axisY, chartRight, axisY, paint2);

        // 绘制每根柱子
        for (int i = 0; i < data.marginTradingItemList.size(); ++i) {
            // 获取数据
            FundMarginTradingBean.FundMarginTradingItem item = data.marginTradingItemList.get(i);
            // 计算y坐标
            float drawY = 0;
            if (type == buyType) {
                // A null amount gives drawY equal to axisY - 1, which is a zero-length line, so no
                // bar is visible.
                double bottomY = item.margin_trading_buy_amt == null ? axisY - 1 : axisY - new BigDecimal(item.margin_trading_buy_amt).doubleValue() * maxY;
                drawY = (float) (bottomY);
            } else if (type == netBuyType) {
                double bottomY = item.margin_trading_net_buy_amt == null ? axisY - 1 : axisY - new BigDecimal(item.margin_trading_net_buy_amt).doubleValue() * maxY;
                drawY = (float) (bottomY);
            }

            // 绘制线条
            paint.setColor(color);
            // A stroke as wide as barWidth turns the vertical line into a bar centred on startX.
            paint.setStrokeWidth(barWidth);
            canvas.drawLine(startX, drawY, startX, axisY - 1, paint);
            startX = isLeft ? startX + (barWidth + barSpacing) : startX - (barWidth + barSpacing);
        }
    }

    /**
     * 绘制曲线
     */
    private void drawCurve(Canvas canvas, int color, int type) {
        // Nothing is drawn without items. Items that are null, or whose field for this type is
        // null, are skipped, and the path joins the neighbouring points across the gap.
        if (data == null || data.marginTradingItemList == null || data.marginTradingItemList.size() <= 0)
            return;
        Paint paint = createLinePaint(color, lineWidth);
        int len = updateLayout();
        Path path = new Path();
        double max, min;
        double[] range = getRange(type);
        max = range[0];
        min = range[1];
        double norm = NumberUtil.normalize(max, min);
        // Pixels per unit of the range, computed from the chart height and NumberUtil.normalize of
        // max and min.
        double maxY = chartHeight / norm;

        float startX = 0;
        float currentX = 0;
        boolean first = false;
        List<Float> yL = new ArrayList<>();
        for (int i = 0; i < len; ++i) {
            // 获取数据
            FundMarginTradingBean.FundMarginTradingItem item = data.marginTradingItemList.get(i);
            if (item == null)
                continue;
            double value;
            if (type == balanceType) {
                if (item.margin_trading_amt_balance == null) {
                    continue;
                }
                value = item.margin_trading_amt_balance;
            } else if (type == buyType) {
                if (item.margin_trading_buy_amt == null) {
                    continue;
                }
                value = item.margin_trading_buy_amt;
            } else if (type == netBuyType) {
                if (item.margin_trading_net_buy_amt == null) {
                    continue;
                }
                value = item.margin_trading_net_buy_amt;
            } else if (type == indexType) {
                if (item.index_close == null) {
                    continue;
                }
                value = item.index_close;
            } else
                value = 0;


            float x = 0;
            if (type == buyType || type == netBuyType) {
                //计算x 左对齐
                if (isLeftToRight()) {
                    // Bar-style x positions use the bar pitch barWidth + barSpacing, stepping from
                    // the chart edge, and only apply when drawCurve is passed buyType or
                    // netBuyType.
                    x = chartLeft + barWidth / 2f - i * (barWidth + barSpacing);
                } else {
                    x = chartRight - barWidth / 2f - i * (barWidth + barSpacing);
                }
            } else {
                // Curve points step by stepX. For example, with chartWidth 1190, stepX is 10, so
                // point 5 is at x = 50 from the left, or 50 in from chartRight when plotting right
                // to left.
                if (isLeftToRight()) {
                    x = chartLeft + i * stepX;
                } else {
                    x = chartRight - i * stepX;
                }
            }
            //计算y
            float y = (float) (chartBottom - NumberUtil.normalize(value, min) * maxY);
            // The first usable point starts the path with moveTo. Each later point extends it with
            // lineTo.
            if (!first) {
                startX = x;
                path.moveTo(x, y);
                first = true;
            } else {
                path.lineTo(x, y);
            }
            // The collected y values give the topmost point, which becomes the start of the
            // gradient fill.
            yL.add(y);

            Rect rect = new Rect();
            rect.left = (int) x;
            rect.top = (int) y;
            currentX = x;
        }

        //绘制渐变填充
        drawFill(canvas, color, path, startX, currentX, minY(yL));
        //绘制线条
        if (!path.isEmpty())
            canvas.drawPath(path, paint);
    }

    /**
     * The smallest y is the highest point on screen. chartStartY is the fallback when no point was
     * plotted.
     */
    private float minY(List<Float> yL) {
        if (yL != null && yL.size() > 0) {
            float min = Collections.min(yL);
            return min;
        }
        return chartStartY;
    }

    /**
     * The plotting direction depends only on item count. Fewer than 120 items are plotted from the
     * left edge, and 120 or more from the right edge leftwards. data must be non-null.
     */
    private boolean isLeftToRight(){
        return data.marginTradingItemList.size() < 120;
    }

    // -------初始计算辅助方法----------

    /**
     * 计算绘制点的数量和点间隔步长
     *
     * @return points count
     */
    private int updateLayout() {
        int len = data.marginTradingItemList.size();
        // Both sizes assume 120 slots. For example, with chartWidth 1200 and barSpacing 2,
        // barWidth = (1198 - 238) / 120 = 8.
        stepX = chartWidth / 119f;
        barWidth = (chartWidth - 2) - 119 * barSpacing;
        barWidth = barWidth / 120;
        return len > 120 ? 120 : len;
    }

    /**
     * 计算最大值最小值，取绝对值最大的
     *
     * @return 范围
     */
    private double[] getRange(int type) {
        // Returns {max, min}, both 0 when there is no data or no non-null value.
        double max = 0, min = 0;
        if (data != null && data.marginTradingItemList != null && data.marginTradingItemList.size() > 0) {
            List<Double> list = new ArrayList<>();
            int len = updateLayout();
            for (int i = 0; i < len; ++i) {
                FundMarginTradingBean.FundMarginTradingItem item = data.marginTradingItemList.get(i);
                if (type == balanceType) {
                    if (item.margin_trading_amt_balance != null) {
                        list.add(item.margin_trading_amt_balance);
                    }
                } else if (type == buyType) {
                    if (item.margin_trading_buy_amt != null) {
                        list.add(item.margin_trading_buy_amt);
                    }
                } else if (type == netBuyType) {
                    if (item.margin_trading_net_buy_amt != null) {
                        list.add(item.margin_trading_net_buy_amt);
                    }
                } else if (type == indexType) {
                    if (item.index_close != null) {
                        list.add(item.index_close);
                    }
                }
            }
            if (list.size() > 0) {
                min = (double) Collections.min(list);
                max = (double) Collections.max(list);
                // max becomes the largest magnitude. For example, values -50..20 give max 50 and
                // min -50 for every type.
                if (Math.abs(min) > Math.abs(max)) {
                    max = Math.abs(min);
                }
                // Buy and net-buy bars are drawn around a centre zero line, so the range is made
                // symmetric: -30..20 becomes -30..30. For a single value of -4, the range becomes
                // -4..4. With no usable values the range stays {0, 0}.
                if (type == netBuyType || type == buyType) {
                    max = Math.abs(max);
                    min = -max;
                }
            }
        }
        return new double[]{max, min};
    }

    // ------------绘制辅助方法------------

    //绘制坐标内水平线
    private void drawGridLines(Canvas canvas) {
        Paint gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        for (float y : gridLinePositions) {
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
        }
    }

    /**
     * 计算定位
     */
    private void computeLayout() {
        // For example, a height of 700 gives bottomMargin 100, chartBottom 600 and chartHeight
        // 599, with the plot spanning the full width.
        height = getHeight();
        width = getWidth();
        float chartOffset = 1;
        chartLeft = 0;
        chartRight = width;
        bottomMargin = height * 1.0f / 7;
        chartStartY = chartOffset;
        chartBottom = height - bottomMargin;
        chartHeight = chartBottom - chartStartY;
        chartWidth = chartRight - chartLeft;

        computeGridLines();
    }

    /**
     * 计算水平分割线的位置
     */
    private void computeGridLines() {
        // Rebuilt on each layout. For example, with chartStartY 1, chartBottom 600 and gridCount
        // 4, the gap is 149.75 and the lines fall at 150.75, 300.5 and 450.25.
        gridLinePositions = new ArrayList<>();
        float gridGap = (chartBottom - chartStartY) / gridCount;
        for (int i = 1; i < gridCount; i++) {
            float y = chartStartY + i * gridGap;
            gridLinePositions.add(y);
        }
    }

    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        // The rectangle is inset 1 px horizontally so its stroke is not clipped at the view edges.
        Rect rect = new Rect((int) chartLeft + 1, (int) (chartStartY), (int) chartRight - 1, (int) (chartBottom));
        canvas.drawRect(rect, paint);
    }

    // ------setter & getter------
    public FundMarginTradingBean getData() {
        return data;
    }

    public void setData(FundMarginTradingBean data) {
        // The reversal is made in place on the caller's list, and only when lineChartType is
        // already 1 with 1 to 119 items. Passing the same object again reverses it back.
        if (data != null && data.marginTradingItemList != null && data.marginTradingItemList.size() > 0 && data.marginTradingItemList.size() < 120 && lineChartType == 1) {
            Collections.reverse(data.marginTradingItemList);
        }
        this.data = data;
        invalidate();
    }

    //画文字辅助
    private Paint createTextPaint(int size, int color, boolean IsTypeface) {
        Paint textPaint = new Paint();
        if (IsTypeface)
            TypefaceUtil.applyToPaint(textPaint);
        textPaint.setAntiAlias((true));
        textPaint.setColor(color);
        Paint.Align align = Paint.Align.LEFT;
        textPaint.setTextAlign(align);
        textPaint.setTextSize(size);
        return textPaint;
    }

    @NonNull
    private Paint createLinePaint(int color, float lineWidth) {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias((true));
        linePaint.setColor(color);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        return linePaint;
    }

    private String formatDate(Long l) {
        // l is read as epoch milliseconds through Date(long).
        return l == null ? "--" : DateUtil.format(new Date(l), "yyyy-MM-dd");
    }

    /**
     * @param x 点击坐标的x
     * @return 点击最近的index
     */
    public int getIndexAt(float x) {
        // x is measured from the chart's starting edge, which is the left edge under 120 items and
        // the right edge otherwise.
        float clickX = isLeftToRight() ?
                chartLeft + x : chartRight - x;
        int index = 0;
        if (lineChartType != 1 && lineChartType != 2) {
            // Bar modes use the bar pitch. For example, with a pitch of 10, x = 25 gives ceil(2.5)
            // - 1 = 2. Line modes 1 and 2 round to the nearest stepX.
            index = (int) Math.ceil(clickX / (barWidth + barSpacing)) - 1;
        } else {
            index = Math.round(clickX / stepX);
        }
        // Clamped to 0..119, the slots updateLayout allows, rather than to the actual item count.
        if (index >= 120) {
            index = 119;
        }
        return index < 0 ? 0 : index;
    }

    /**
     * 根据y坐标反推出值
     */
    public String getValueAt(float x, float y) {
        // x is not used. y must lie strictly between 0 and chartHeight, and line-chart types other
        // than 1 to 4 return null.
        if (y < chartHeight && y > 0) {
            if (lineChartType == 2 || lineChartType == 1) {
                return formatValueAt(y, balanceType);
            } else if (lineChartType == 3) {
                return formatValueAt(y, buyType);
            } else if (lineChartType == 4) {
                return formatValueAt(y, netBuyType);
            }
        }
        return null;
    }

    /**
     * Inverts the label mapping over the scaled range, with d = 0 replaced by 1 to avoid dividing
     * by zero. For example, with a range of ±30 after scaling, d is 60; with chartHeight 600,
     * yStep is 10, so y = 300 with chartBottom 601 gives -30 + 30.1 = "0.10".
     */
    private String formatValueAt(float y, int type) {
        double range[] = getRange(type);
        double max = range[0];
        double min = range[1];
        double div = getScale(type, max);
        min = min / div;
        max = max / div;
        double d = max - min;
        if (d == 0) {
            d = 1;
        }
        float yStep = (float) (chartHeight / d);
        double value = min + (chartBottom - y) / yStep;
        return TextFormatter.formatFixed(value, 2);
    }

    /**
     * max does not affect the result. Only indexType is left unscaled.
     */
    private double getScale(int type, Double max) {
        double div = type == indexType ? 1 : 100000000;
        return div;
    }

    /**
     * 根据y坐标反推出指数值
     */
    public String getIndexValueAt(float y) {
        // Type 1 has no index line, so the result is an empty string. A y outside the plot gives
        // null.
        if (y < chartHeight && y > 0) {
            if (lineChartType == 1) {
                return "";
            }
            return formatValueAt(y, indexType);
        }
        return null;
    }

    /**
     * 绘制曲线下方颜色渐变区域
     */
    private void drawFill(Canvas canvas, int color, Path curve,
                          float firstX, float lastX, float minY) {
        // Closes the curve down to chartBottom at its last and first x. The gradient runs from the
        // topmost point, in the line colour at 20% alpha, to fillEndColor at the bottom.
        // Exceptions from drawPath are logged and not rethrown.
        if (needDrawFillColor) {
            Path path = new Path();

            path.addPath(curve);

            path.lineTo(lastX, chartBottom);
            path.lineTo(firstX, chartBottom);

            Paint paint = new Paint();

            paint.setShader(new LinearGradient(
                    chartLeft,
                    minY,
                    chartLeft,
                    chartBottom,
                    new int[]{ColorUtils.applyAlpha(color, 0.2f), fillEndColor},
                    null,
                    Shader.TileMode.CLAMP));
            try {
                canvas.drawPath(path, paint);
            } catch (Exception ex) {
                LogManager.INSTANCE.debug(ex.getMessage());
            }
        }
    }

    /**
     * Uses the lineChartType argument, not the field. In right-to-left mode a position past the
     * left edge clamps to chartLeft; for example, with stepX 10 and chartRight 1200, index 130
     * gives -100, so chartLeft is returned.
     */
    public float getXCoordinate(int sellStartIndex, int lineChartType) {
        if (lineChartType == 1 || lineChartType == 2) {
            return isLeftToRight() ? chartLeft + sellStartIndex * stepX :
                    chartRight - sellStartIndex * stepX < 0
                            ? chartLeft : chartRight - sellStartIndex * stepX;
        } else {
            float x = isLeftToRight() ? chartLeft + (barWidth / 2 + (barSpacing + barWidth) * sellStartIndex) :
                    chartRight - (barWidth / 2 + (barSpacing + barWidth) * sellStartIndex) < 0
                            ? chartLeft : chartRight - (barWidth / 2 + (barSpacing + barWidth) * sellStartIndex);
            return x;
        }
    }

    public void setNeedDrawFillColor(boolean needDrawFillColor) {
        this.needDrawFillColor = needDrawFillColor;
        // Redraws immediately so the fill appears or disappears.
        invalidate();
    }

    public float getChartStartY() {
        return chartStartY;
    }

    public float getChartEndY() {
        // Stays zero until drawDates has drawn with data.
        return chartEndY;
    }

    public void setLineChartType(int lineChartType) {
        // Does not call invalidate, and only affects setData calls made after it.
        this.lineChartType = lineChartType;
    }
}
