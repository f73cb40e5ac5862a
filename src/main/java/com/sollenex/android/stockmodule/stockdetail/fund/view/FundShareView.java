/*
 * Draws a two-panel chart of ShareHolding records: an upper area with a close-price line over a
 * filled shadow (price labels on the right) and a float-share-ratio line (percent labels on the
 * left), and a lower area of signed net-deal-share bars around a zero baseline. Each onDraw
 * recomputes the layout from the current width, marks every tenth record for a time label, clamps
 * the startIndex/endIndex window and copies it, reversed, into visibleData. Every drawing and
 * hit-testing method then reads visibleData, stepping one column of candleWidth plus candleGap per
 * record. scrollBy, setRange, indexAt, getCandleX, getTextAt and getPriceLabel let a touch layer
 * move the window and read values under a finger.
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
import com.sollenex.android.stockmodule.model.ShareHoldingBean.ShareHolding;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

/**
 * The layout metrics below are all rewritten by updateLayout on every draw, so values set
 * elsewhere do not survive a redraw; candleGap, in pixels, is the one fixed input.
 */
public class FundShareView extends BaseView {

    protected float candleWidth;
    protected float candleGap = 2f;
    protected float chartHeight;
    protected float chartBottom;
    protected float volumeHeight;
    protected float chartPadding;
    protected float volumeTop;
    protected float viewWidth;
    protected float viewHeight;
    /**
     * Number of whole columns that fit in the width; recomputed on each draw and used by scrollBy
     * and clampRange to size the window.
     */
    private int maxVisibleCount;

    /**
     * Subtracted from maxVisibleCount to get the default and smallest end index, so the default
     * window holds maxVisibleCount - minVisibleCount + 1 records, e.g. 34 when 37 columns fit.
     */
    private int minVisibleCount = 4;
    /**
     * Records of the current window in reverse index order, rebuilt by filterVisibleData; position
     * i here is drawn in column i.
     */
    ArrayList<ShareHolding> visibleData = new ArrayList<>();

    /**
     * Inclusive window bounds into holdingData; an endIndex of 0 is read by clampRange as no
     * window set yet.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Size of holdingData at the previous clamp; a smaller size on a later draw resets the window.
     */
    private int lastDataSize;
    ArrayList<ShareHolding> holdingData;
    private StockQuote stockQuote;

    /**
     * Field initialisers run after the BaseView constructor returns, so getContext() is already
     * usable here; this colour serves for both the close line and its fill.
     */
    private int shadowColor = ResourceUtil.getThemeColor(
            R.attr.attr_fund_share_hold_shadow,
            getContext().getTheme()
    );
    /**
     * Horizontal gap, 2dp in pixels, between the view edge and the axis labels.
     */
    private float textInset = ChartUtils.dpToPx(getContext(), 2);

    public FundShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FundShareView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 设置数据和状态
     */
    public void setData(ArrayList<ShareHolding> data, StockQuote stockQuote) {
        // Nothing is redrawn here; the list is read on the next onDraw, and filterVisibleData
        // later sets isTime on these same record objects.
        this.holdingData = data;
        // The quote's tickSize formats the right-axis labels and getPriceLabel, so it must be set
        // before data is drawn.
        this.stockQuote = stockQuote;
    }

    public ArrayList<ShareHolding> getData() {
        return holdingData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout must come first: the background, the window and every series depend on the
        // metrics and maxVisibleCount it sets.
        updateLayout();

        drawBackground(canvas);

        // Rebuilds visibleData before any series is drawn; with no data it keeps its previous
        // contents.
        filterVisibleData();

        drawTimeAxis(canvas);

        // The close line and its fill are drawn before the ratio line, so the ratio line lies on
        // top.
        drawAll(canvas);
        drawVolume(canvas);

    }

    public void drawAll(Canvas canvas) {
        drawCloseLine(canvas);
        drawFloatSharesLine(canvas);
    }

    /**
     * 绘制成交量
     */
    public void drawVolume(Canvas canvas) {
        int size = visibleData.size();
        double[] range = getNetDealSharesRange(visibleData);
        double vBounds = range[0];
        double vHeight = volumeHeight;
        // Maps ±vBounds onto half of volumeHeight each way: with vBounds 1000 and volumeHeight
        // 150px, vScale is 0.075 and a volume of 500 rises 37.5px above the zero line.
        double vScale = vHeight / (2 * vBounds);
        Paint paint = getSplitLinePaint();
        // Centre of the first column, with the same 1px offset every series uses so bars and lines
        // share x positions.
        float x = (candleWidth / 2) + 1;
        // The zero baseline, midway down the volume area. Positive bars rise above it and negative
        // bars hang below it.
        float zeroLineY = (volumeTop + chartBottom) / 2;

        canvas.drawLine(0, zeroLineY, viewWidth, zeroLineY, paint);

        // The paint's stroke becomes the column width, so each bar is drawn as one thick vertical
        // line.
        paint.setStrokeWidth(candleWidth);

        x += 0;
        for (int i = 0; i < size; i++) {
            ShareHolding holding = visibleData.get(i);
            Double volume = holding.getNetDealShares();
            // A missing volume leaves its column blank, but x still advances so later bars stay
            // aligned with the price lines.
            if (volume != null) {
                float y = (float) (zeroLineY - volume * vScale);
                // Each bar's colour is picked from its value by the inherited getValueColor.
                int color = getValueColor((double) volume);
                paint.setColor(color);
                canvas.drawLine(x, y, x, zeroLineY, paint);
            }

            x += getCandleGap() + candleWidth;
        }

        Paint textPaint = createAlignedTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(textPaint);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10));
        // The bound labels go 8dp below the top of the volume area (+vBounds) and 1dp above its
        // bottom (-vBounds).
        float topY = chartBottom - volumeHeight + ChartUtils.dpToPx(getContext(), 8);
        float bottomY = chartBottom - ChartUtils.dpToPx(getContext(), 1);
        canvas.drawText(TextFormatter.formatSignedValue(vBounds, false), textInset, topY, textPaint);
        canvas.drawText(TextFormatter.formatSignedValue(-vBounds, false), textInset, bottomY, textPaint);
    }

    /**
     * 绘制流通股占比曲线
     */
    public void drawFloatSharesLine(Canvas canvas) {
        ArrayList<ShareHolding> data = this.holdingData;
        // Nothing is drawn, including axis labels, until data is set.
        if (data == null || data.size() == 0) {
            return;
        }

        float mainHeight = chartHeight;
        int size = visibleData.size();

        double[] range = getFloatSharesRatioRange(visibleData);
        double max = range[0];
        double min = range[1];
        double range2 = max - min;
        // A flat range divides by 1 instead of 0, so equal values all sit on the bottom edge.
        // Example: min 2, max 10 and a 300px chart give yScale 37.5, and a ratio of 6 lands at y
        // 300 - 4 * 37.5 = 150.
        float yScale = (float) (mainHeight / ((range2 == 0) ? 1 : range2));

        // 画线相关
        // - 位置相关
        float x = (candleWidth / 2) + 1;

        Path path = new Path();
        // 画线
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < size; i++) {
            ShareHolding holding = visibleData.get(i);
            Double floatSharesRatio = holding.getFloatSharesRatio();
            if (floatSharesRatio != null) {
                float y = (float) (mainHeight - (floatSharesRatio - min) * yScale);

                // The first non-null point starts the path with moveTo and later ones join with
                // lineTo, so a null value in between is bridged by a straight segment.
                addPathPoint(path, x, y, !path.isEmpty());
            }

            x += getCandleGap() + candleWidth;
        }

        paint.setColor(getResources().getColor(R.color.colorFF6D00));
        canvas.drawPath(path, paint);

        // Left labels use this line's max, min and scale, so they line up with its values.
        drawLeftAxisLabels(max, min, yScale, canvas);
    }

    /**
     * 绘制收盘价曲线，带渐变填充
     */
    public void drawCloseLine(Canvas canvas) {
        ArrayList<ShareHolding> data = this.holdingData;
        if (data == null || data.size() == 0) {
            return;
        }

        float mainHeight = chartHeight;

        int size = visibleData.size();

        double[] range = getCloseRange(visibleData);
        double max = range[0];
        double min = range[1];
        double range2 = max - min;
        float yScale = (float) (mainHeight / ((range2 == 0) ? 1 : range2));

        // 画线相关
        // - 位置相关
        float x = (candleWidth / 2) + 1;
        float lastY = -1;

        Path path = new Path();
        // firstX and lastValidX stay -1 until a non-null close is seen; together they gate the
        // shadow fill.
        float firstX = -1;
        float lastValidX = -1;
        // 画线
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < size; i++) {
            ShareHolding holding = visibleData.get(i);
            Double close = holding.getClose();
            if (close != null) {
                if (firstX == -1) {
                    firstX = x;
                }
                lastY = (float) (mainHeight - (close - min) * yScale);
                addPathPoint(path, x, lastY, !path.isEmpty());
                lastValidX = x;
            }
            // x is not advanced past the last record, so after the loop it is the centre of the
            // last column, where the fill's right edge drops.
            if (i != size - 1) {
                x += getCandleGap() + candleWidth;
            }
        }

        // The stroke uses the same theme colour as the fill below it.
        paint.setColor(shadowColor);
        canvas.drawPath(path, paint);

        if (firstX != -1 && lastValidX != -1) {
            // The fill copies the line, runs down to the chart bottom at the last column and back
            // to the first drawn point; filling closes the shape.
            Path shadow = new Path();
            shadow.addPath(path);
            shadow.lineTo(x, mainHeight);
            shadow.lineTo(firstX, mainHeight);
            Paint shadowPaint = new Paint();
            LinearGradient shader = new LinearGradient(0, 0, 0, mainHeight, new int[]{shadowColor, shadowColor}, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(shader);
            canvas.drawPath(shadow, shadowPaint);
        }

        // Right labels are prices formatted with stockQuote.tickSize, so stockQuote must be set
        // here.
        drawRightAxisLabels(max, min, yScale, canvas);
    }


    /**
     * 绘制左侧Y轴标签
     *
     * @param max    最大值
     * @param min    最小值
     * @param yScale Y轴比例
     * @param canvas 画布
     */
    private void drawLeftAxisLabels(double max, double min, double yScale, Canvas canvas) {
        // Labels are skipped only when both bounds are exactly zero.
        if (max == min && max == 0) {
            return;
        }

        // 固定显示5个刻度：最大值、3/4、1/2、1/4、最小值
        int labelCount = 5;
        double[] valueLabels = new double[labelCount];

        // 计算5个刻度的值
        valueLabels[0] = max;                                    // 最大值
        // With max 10 and min 2 the five labels read 10, 8, 6, 4 and 2.
        valueLabels[1] = min + (max - min) * 3.0 / 4.0;         // 3/4位置
        valueLabels[2] = min + (max - min) * 1.0 / 2.0;         // 1/2位置
        valueLabels[3] = min + (max - min) * 1.0 / 4.0;         // 1/4位置
        valueLabels[4] = min;                                    // 最小值

        labelCount = valueLabels.length;

        // 绘制Y轴标签
        Paint paint = createTextPaint(10f, Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(paint);

        float x = textInset;

        for (int index = 0; index < labelCount; index++) {
            double val = valueLabels[index];

            // 格式化标签文本
            String label = TextFormatter.formatPercentZero(val, 2);

            // The top tick is at y 0, so a label placed by the general rule would sit above the
            // view; it is drawn at a fixed baseline near the top edge instead.
            if (index == 0) {
                // 最大值标签：贴顶绘制
                canvas.drawText(label, x, getFontSize() - 1, paint);
            } else {
                // 其他标签：绘制在对应刻度线上方
                float labelY = (float) (chartHeight - ((float) val - min) * yScale) - 3;
                // Each lower label sits 3px above its tick: in the 2..10 example on a 300px chart,
                // value 6 gives (6 - 2) * 37.5 = 150 from the bottom, so the baseline is at 147.
                canvas.drawText(label, x, labelY, paint);
            }
        }
    }

    /**
     * 绘制右侧Y轴标签
     *
     * @param max    最大值
     * @param min    最小值
     * @param yScale Y轴比例
     * @param canvas 画布
     */
    private void drawRightAxisLabels(double max, double min, double yScale, Canvas canvas) {
        if (max == min && max == 0) {
            return;
        }

        // 固定显示5个刻度：最大值、3/4、1/2、1/4、最小值
        int labelCount = 5;
        double[] valueLabels = new double[labelCount];

        // 计算5个刻度的值
        valueLabels[0] = max;                                    // 最大值
        valueLabels[1] = min + (max - min) * 3.0 / 4.0;         // 3/4位置
        valueLabels[2] = min + (max - min) * 1.0 / 2.0;         // 1/2位置
        valueLabels[3] = min + (max - min) * 1.0 / 4.0;         // 1/4位置
        valueLabels[4] = min;                                    // 最小值

        labelCount = valueLabels.length;

        // 绘制Y轴标签
        Paint paint = createTextPaint(10f, Paint.Align.RIGHT);
        TypefaceUtil.applyToPaint(paint);

        // Right-aligned text ending textInset from the right edge.
        float x = viewWidth - textInset;

        for (int index = 0; index < labelCount; index++) {
            double val = valueLabels[index];

            // Same placement as the left labels, but the text is a price formatted with the
            // quote's tickSize.
            String label = StockUtils.formatPrice(stockQuote.tickSize, val);

            if (index == 0) {
                // 最大值标签：贴顶绘制
                canvas.drawText(label, x, getFontSize() - 1, paint);
            } else {
                // 其他标签：绘制在对应刻度线上方
                float labelY = (float) (chartHeight - ((float) val - min) * yScale) - 3;
                canvas.drawText(label, x, labelY, paint);
            }
        }
    }

    /**
     * moveTo starts a new contour and lineTo extends it; callers pass !path.isEmpty(), so only the
     * first point moves.
     */
    private void addPathPoint(Path path, float x, float y, boolean lineTo) {
        if (lineTo) {
            path.lineTo(x, y);
        } else {
            path.moveTo(x, y);
        }
    }

    /**
     * 绘制时间轴，包含Y轴均分线和时间竖线
     *
     * @param canvas 画布
     */
    private void drawTimeAxis(Canvas canvas) {
        // Y轴均分线相关 - 4等分
        double trueBounds = chartHeight;
        double trueBase = 0;
        double range = trueBounds - trueBase;
        // The values here are already pixel heights, so the scale is 1 and gridlines fall at
        // quarter heights.
        double yScale = 1;

        // With a 300px chart the entries are 300, 225, 150, 75 and 0, giving y 0, 75, 150, 225 and
        // 300.
        double[] ranges = {trueBounds, range * 3 / 4 + trueBase, range / 2 + trueBase, range / 4 + trueBase, trueBase};
        int rangesLength = ranges.length;

        // 画Y轴均分线
        Paint splitLinePaint = getSplitLinePaint();

        for (int index = 0; index < rangesLength; index++) {
            double value = ranges[index];

            // 绘制均分线（跳过第一条线）
            if (index != 0) {
                float y = (float) (chartHeight - ((float) value - trueBase) * yScale);
                // The first entry is skipped, and the zero entry maps to y = chartHeight and fails
                // this test, so only the lines at 1/4, 1/2 and 3/4 of the height are drawn; the
                // border covers the edges.
                if (y < chartHeight) {
                    canvas.drawLine(0, y, viewWidth - 1, y, splitLinePaint);
                }
            }
        }

        // 绘制时间轴标签和竖线
        ArrayList<ShareHolding> data = this.holdingData;
        // Gridlines are drawn even without data; only the time marks need records.
        if (data == null || data.size() == 0) {
            return;
        }

        // 坐标相关
        Paint xPaint = createTextPaint(10f, Paint.Align.CENTER);
        // Time labels sit 15dp below the main area, inside the gap before the volume area.
        float y = chartHeight + DisplayUtils.dpToPx(getContext(), 15);

        // 画线相关
        // - 位置相关
        float x = (candleWidth / 2) + 1;

        // - 绘制坐标轴
        for (int i = 0; i < visibleData.size(); i++) {
            ShareHolding holding = visibleData.get(i);

            // 检查当前索引是否应该显示时间标签
            if (holding.isTime) {
                // 绘制主图竖线
                canvas.drawLine(x, 0, x, chartHeight, splitLinePaint);

                // 绘制时间标签
                String dateStr = DateUtil.formatTimestamp(holding.getTimestamp());
                float width = DensityUtils.measureTextWidth(xPaint, dateStr) / 2;
                // 左侧绘制不全，贴左边缘
                float drawX = width;
                // Example: a label 60px wide (half 30) at x 20 would start at -10, so it is
                // centred at 30 instead; at x 1070 in a 1080px view it is centred at 1050.
                if (!(x - width < 0f)) {
                    if (x + width > viewWidth) {
                        // 右侧绘制不全，贴右边缘
                        drawX = viewWidth - width;
                    } else {
                        // 绘制全，居中对齐
                        drawX = x;
                    }
                }

                canvas.drawText(dateStr, drawX, y, xPaint);
                // 绘制副图竖线
                canvas.drawLine(x, volumeTop, x, chartBottom, splitLinePaint);
            }

            x += getCandleGap() + candleWidth;
        }
    }

    /**
     * 获取流通股占比范围
     */
    public double[] getFloatSharesRatioRange(ArrayList<ShareHolding> data) {
        // Running bounds start from the Double.MIN_VALUE and Double.MAX_VALUE sentinels, and each
        // non-null ratio is fed to fieldRange one at a time; callers read index 0 of the result as
        // the upper bound and index 1 as the lower.
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (ShareHolding holding : data) {
            if (holding != null && holding.getFloatSharesRatio() != null) {
                double[] range = ChartRangeCalculator.fieldRange(new Double[]{holding.getFloatSharesRatio()}, max, min);
                max = range[0];
                min = range[1];
            }
        }
        double[] range = ChartRangeCalculator.normalizeBounds(max, min);
        return range;
    }

    /**
     * 获取收盘价范围
     */
    public double[] getCloseRange(ArrayList<ShareHolding> data) {
        // Same scan as the ratio range, over close prices.
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (ShareHolding holding : data) {
            if (holding != null && holding.getClose() != null) {
                double[] range = ChartRangeCalculator.fieldRange(new Double[]{holding.getClose()}, max, min);
                max = range[0];
                min = range[1];
            }
        }
        double[] range = ChartRangeCalculator.normalizeBounds(max, min);
        return range;
    }

    /**
     * 获取净成交股数范围（绝对值）
     */
    public double[] getNetDealSharesRange(ArrayList<ShareHolding> data) {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (ShareHolding holding : data) {
            if (holding != null && holding.getNetDealShares() != null) {
                // Absolute values are scanned, so drawVolume and getTextAt use range[0] as one
                // magnitude covering both rising and falling bars.
                double[] range = ChartRangeCalculator.fieldRange(new Double[]{Math.abs(holding.getNetDealShares().doubleValue())}, max, min);
                max = range[0];
                min = range[1];
            }
        }
        double[] range = ChartRangeCalculator.normalizeBounds(max, min);
        return range;
    }


    public void updateLayout() {

        viewWidth = getWidth();
        viewHeight = getHeight();
        // Panel sizes are fixed in dp: 150 main, 20 gap, 50 volume; at 3px per dp the volume area
        // spans y 510 to 660.
        chartHeight = DisplayUtils.dpToPx(getContext(), 150);
        volumeHeight = DisplayUtils.dpToPx(getContext(), 50);
        chartPadding = DisplayUtils.dpToPx(getContext(), 20);
        volumeTop = chartHeight + chartPadding;
        chartBottom = volumeTop + volumeHeight;
        candleWidth = DisplayUtils.dpToPx(getContext(), 9);

        // Example: width 1082px and candleWidth 27px give 1080 / 29 = 37 columns; candleWidth then
        // becomes (1080 - 74) / 37 ≈ 27.19, so 37 columns fill the width less 2px exactly.
        maxVisibleCount = (int) ((viewWidth - 2) / (candleWidth + candleGap));
        candleWidth = (viewWidth - 2 - maxVisibleCount * candleGap) / maxVisibleCount;
    }

    private void filterVisibleData() {
        ArrayList<ShareHolding> data = this.holdingData;
        if (data == null || data.size() == 0) {
            return;
        }

        for (int index = 0; index < holdingData.size(); index++) {
            // Every tenth record by index in the full list gets a time label; the flag is set here
            // and never cleared.
            if (index % 10 == 0 && holdingData.get(index) != null) {
                holdingData.get(index).isTime = true;
            }
        }

        // 修正数据范围
        clampRange();

        // The window includes endIndex; the size check is needed because clampRange lets endIndex
        // equal the list size.
        visibleData.clear();
        for (int i = startIndex; i <= endIndex && i < holdingData.size(); i++) {
            ShareHolding holding = holdingData.get(i);
            if (holding != null) {
                // Inserting at 0 reverses the order: holdingData[endIndex] is drawn in the
                // leftmost column and holdingData[startIndex] in the rightmost.
                this.visibleData.add(0, holding);
            }
        }
    }

    /**
     * 滚动指定数量的蜡烛
     *
     * @param values 滚动的蜡烛数量
     */
    public void scrollBy(int values) {
        // Example with 37 columns, minVisibleCount 4 and 100 records: from endIndex 50, scrolling
        // by -60 gives -10, raised to 33; startIndex 33 - 36 = -3 becomes 0, so the range is
        // 0..33.
        int endIndex = this.endIndex + values;
        if (endIndex < (this.maxVisibleCount - this.minVisibleCount)) {
            endIndex = this.maxVisibleCount - this.minVisibleCount;
        }

        // Requires data to be set; the window never ends past the last record.
        if (endIndex >= this.holdingData.size()) {
            endIndex = this.holdingData.size() - 1;
        }

        int startIndex = endIndex - this.maxVisibleCount + 1;

        if (startIndex < 0) {
            startIndex = 0;
        }

        // A window of one record or fewer is rejected and the current range is kept.
        if (startIndex >= endIndex) {
            return;
        }

        setRange(startIndex, endIndex);
        invalidate();
    }

    private void clampRange() {
        int size = this.holdingData.size();

        // A shorter list counts as new data, so the window is reset and then rebuilt below.
        if (size < lastDataSize) {
            startIndex = 0;
            endIndex = 0;
        }

        // endIndex 0 means no window yet; the default ends at maxVisibleCount - minVisibleCount,
        // e.g. 33 for 37 columns.
        if (endIndex == 0) {
            endIndex = maxVisibleCount - minVisibleCount;
            startIndex = 0;
        }

        if (endIndex > size) {
            endIndex = size;
        }

        if (startIndex < 0) {
            startIndex = 0;
        }

        lastDataSize = size;
    }

    public void drawBackground(Canvas canvas) {
        drawBorder(canvas);
        drawFrame(canvas);
    }

    /**
     * 绘制边框
     */
    public void drawBorder(Canvas canvas) {
        // The colour comes from the first entry of the inherited styledAttributes; drawFrame reads
        // the same one.
        Paint borderPaint = new Paint();
        borderPaint.setColor(
                getContext().getResources()
                        .getColor(styledAttributes.getResourceId(0, 0)));
        borderPaint.setStrokeWidth(1);

        // With width set to viewWidth + 1, the box spans x 1 to viewWidth - 1 and y 1 to
        // chartHeight - 1.
        float width = viewWidth + 1;
        float height = chartHeight;

        canvas.drawLine(1, 1, width - 1 - 1, 1, borderPaint);
        canvas.drawLine(1, 1, 1, height - 1, borderPaint);
        canvas.drawLine(width - 1 - 1, height - 1, width - 1 - 1, 1, borderPaint);
        canvas.drawLine(width - 1 - 1, height - 1, 1, height - 1, borderPaint);
    }

    /**
     * 绘制副图边框
     */
    public void drawFrame(Canvas canvas) {
        Paint framePaint = new Paint();
        framePaint.setColor(
                getContext().getResources()
                        .getColor(styledAttributes.getResourceId(0, 0)));
        framePaint.setStrokeWidth(1);
        framePaint.setStyle(Paint.Style.STROKE);

        float width = viewWidth + 1;
        float y1 = volumeTop;
        float y2 = chartBottom;
        // Stroked rectangle around the volume area, from volumeTop to chartBottom.
        canvas.drawRect(1, y1, width - 1 - 1, y2, framePaint);
    }

    public float getCandleWidth() {
        return candleWidth;
    }

    public float getCandleGap() {
        return candleGap;
    }

    /**
     * Only an endIndex past the list size and a negative startIndex are trimmed, on the next draw;
     * nothing redraws until invalidate is called.
     */
    public void setRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int indexAt(float x) {
        float blockWidth = candleWidth + getCandleGap();
        // Maps x to a visibleData position: with a 29px block, x 30 gives ceil(1.03) - 1 = 1, and
        // x 0 gives -1, raised to 0; an empty visibleData yields -1.
        int index = (int) Math.ceil(x / blockWidth) - 1;
        if (index < 0) {
            index = 0;
        }
        if (index >= visibleData.size()) {
            index = visibleData.size() - 1;
        }
        return index;
    }

    public ShareHolding getShareHolding(int index) {
        return visibleData.get(index);
    }

    public float getCandleX(int index) {
        // Centre of the column for a visibleData position, capped at the view width.
        float candleX = (candleWidth / 2) + (getCandleGap() + candleWidth) * index;
        if (candleX > viewWidth) {
            candleX = viewWidth;
        }
        return candleX;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getTextAt(float x, float y) {
        // Upper area: inverts the float-ratio scale of drawFloatSharesLine, so y near 0 reads the
        // max and y near chartHeight reads the min.
        if (y < chartHeight && y > 0) {
            double[] range = getFloatSharesRatioRange(visibleData);
            double max = range[0], min = range[1];
            double range2 = max - min;
            double yRange = (range2 == 0) ? 1 : range2;
            double value = min + ((float) (chartHeight - y) / (float) (chartHeight / yRange));
            return TextFormatter.formatPercentOrDash(value, 2);
        } else if (y > volumeTop && y < chartBottom) {
            // 成交量区域
            double[] range = getNetDealSharesRange(visibleData);
            double vBounds = range[0];
            double vHeight = volumeHeight;
            double vScale = vHeight / (2 * vBounds);
            // Inverse of the bar mapping: y at volumeTop reads +vBounds, the midline 0 and
            // chartBottom -vBounds.
            double volumeValue = vBounds - (y - volumeTop) / vScale;
            return TextFormatter.formatLargeNumber(volumeValue);
        }

        // Null for the gap between the areas and for anything outside them.
        return null;
    }

    public String getPriceLabel(float y) {
        if (y < chartHeight && y > 0) {
            double[] range = getCloseRange(visibleData);
            double max = range[0], min = range[1];
            double range2 = max - min;
            double yRange = (range2 == 0) ? 1 : range2;
            float yScale = (float) (chartHeight / yRange);
            // Inverts the close-price scale of drawCloseLine; outside the upper area the result is
            // null.
            double value = min + (chartHeight - y) / yScale;
            return StockUtils.formatPrice(stockQuote.tickSize, value);
        }

        return null;
    }

}
