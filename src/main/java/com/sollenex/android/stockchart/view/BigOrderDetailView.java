/*
 * Draws an intraday chart with a price line and a filled area across the top chart height. For
 * each time point it also draws a buy bar rising from the vertical middle and a sell bar falling
 * from it. setData must run before drawing, because it fixes maxVolume, the one scale shared by
 * both bar directions and the volume labels. onDraw lays out the view, drawChart derives the price
 * range from the data and last close and draws axis, grid, bars and line, and drawChangeLabels
 * then writes the percent change at both range ends and the volume scale. With no stock or chart
 * data, nothing past the background is drawn.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;

import java.util.Locale;

/**
 * 大单明细走势视图
 */
public class BigOrderDetailView extends StockChartView {
    /**
     * Larger of the buy and sell range values computed in setData; drawChart divides by it for bar
     * height and drawChangeLabels prints it, so it stays 0 until setData has run.
     */
    private double maxVolume;

    public BigOrderDetailView(Context context) {
        this(context, null);
    }

    public BigOrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置数据源
     */
    @Override
    public void setData(TimeSharingList data) {
        super.setData(data);
        // Both ranges are read from timeSharings after the parent call; only element 0 of each
        // array is used.
        double[] maxAndMinBuy = ChartRangeCalculator.buyVolumeRange(timeSharings);
        double max2 = maxAndMinBuy[0];
        double[] maxAndMinSell = ChartRangeCalculator.sellVolumeRange(timeSharings);
        double sell2 = maxAndMinSell[0];
        // Taking the larger side lets one scale serve both bar directions, so buy and sell bars of
        // equal volume have equal length.
        maxVolume = Math.max(max2, sell2);
    }


    /**
     * 绘制视图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Layout is recomputed on every draw, so size changes take effect without a separate
        // layout pass.
        prepareDraw();
        calculateLayout();
        drawBackground(canvas);
        updateChartBounds();
        // Without a stock or chart data the overlay is hidden and only the background remains.
        if (stock == null || chartData == null) {
            if (this.overlayView != null) {
                this.overlayView.setVisibility(GONE);
            }
            return;
        }
        if (this.overlayView != null) {
            // Gives the overlay the chart's bottom edge as its maximum y, which calculateLayout
            // has just computed.
            this.overlayView.setMaxY(this.chartBottom);
        }
        drawChart(canvas);
    }


    /**
     * 计算绘图的布局
     */
    @Override
    public void calculateLayout() {
        viewWidth = getViewWidth();
        viewHeight = getViewHeight();
        chartWidth = getChartWidth();
        chartStartX = getChartStartX();
        topBottomGap = getTopBottomGap();
        // A fixed 20dp strip is kept below the chart, so chartBottom is the view height minus that
        // strip.
        bottomGap = ChartUtils.dp2px(getContext(), 20);
        multiAuxNum = getMultiAuxNum();
        chartBottom = viewHeight - bottomGap;
    }


    /**
     * 画大单明细走势图
     */
    @Override
    protected void drawChart(Canvas canvas) {
        float topChartHeight = getTopChartHeight();
        // Non-finite bounds are reset to 0 below so the later range and scale arithmetic stays
        // finite.
        float[] chartLimits = ChartRangeCalculator.priceBounds(timeSharings, stock.getType(), chartData.lastClose, stock, priceRangeMode);
        float max = chartLimits[0];
        float min = chartLimits[1];
        if (Float.isInfinite(max) || Float.isNaN(max)) {
            max = 0.0f;
        }
        if (Float.isInfinite(min) || Float.isNaN(min)) {
            min = 0.0f;
        }
        float rightPrice = max;
        float leftPrice = min;
        boolean fakeData = false;
        // A stock without a symbol gets a fixed range of 10 to 12 and a last close of 11, which
        // also suppresses the labels in drawChangeLabels.
        if (stock.getSymbol() == null) {
            fakeData = true;
        }
        if ( fakeData ) {
            leftPrice = 10;
            rightPrice = 12;
            stock.setLastClose(11);
        }
        float lastClose = (float) getLastClose();
        // Entered unless the range is flat and either sits exactly on lastClose or is zero; those
        // two cases fall through to the suspension branch.
        if ((rightPrice != leftPrice || leftPrice != lastClose)
                && (rightPrice != leftPrice || rightPrice != 0.0f)) {
            // A flat range is mirrored around lastClose so it gains height: flat at 10 with
            // lastClose 11 gives right = 11 + (11 - 10) = 12, a range of 10 to 12.
            if (rightPrice == leftPrice) {
                if (lastClose < rightPrice) {
                    leftPrice = lastClose - (rightPrice - lastClose);
                } else {
                    rightPrice = lastClose + (lastClose - leftPrice);
                }
            }
            // Symmetric mode centres the range on lastClose using the larger distance: 9.5 to 10.8
            // around 10 gives diff 0.8 and a range of 9.2 to 10.8.
            if (isSymmetricAxis()) {
                double diff = Math.max(Math.abs(leftPrice - lastClose), Math.abs(rightPrice - lastClose));
                rightPrice = (float) (lastClose + diff);
                leftPrice = (float) (lastClose - diff);
            }
        } else if (stock.isSuspensionOrExit() && rightPrice == leftPrice) {
            rightPrice += 0.01f * rightPrice;
            leftPrice -= 0.01f * leftPrice;
        }
        float rawHeight = ChartUtils.calcRange(rightPrice, leftPrice);
        // A zero height is replaced by 1 so the 1% padding below is not zero.
        if (rawHeight == 0.0f) {
            rawHeight = 1.0f;
        }
        float verticalPadding = rawHeight * 0.01f;

        maxPrice = rightPrice + verticalPadding;
        minPrice = leftPrice - verticalPadding;
        // Padding is clamped so the axis never shows a negative price.
        if (minPrice < 0.0) {
            minPrice = 0.0;
        }

        priceRange = maxPrice - minPrice;
        // Pixels per price unit. Price minPrice maps to y = topChartHeight.
        scaleY = ((double) topChartHeight) / priceRange;

        // Records the minimum and scale used in this pass in the inherited fields.
        drawnMinPrice = minPrice;
        drawnScaleY = scaleY;
        drawPriceAxis(rightPrice, leftPrice, minPrice, scaleY, canvas);
        // The grid, bars, line and labels are skipped only when both range ends are 0.
        if (rightPrice != leftPrice || rightPrice != 0.0f) {
            drawGridLines(canvas);
            if (!isSymmetricAxis()) {
                drawAuxiliaryLine(canvas, minPrice, scaleY);
            }
            int colorChartLine = getContext().getResources().getColor(R.color.chart_line_color);
            Paint fillPaint = new Paint();
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            Paint stroke_paint = new Paint();
            stroke_paint.setStyle(Paint.Style.STROKE);
            stroke_paint.setStrokeWidth(2.0f);
            stroke_paint.setAntiAlias(true);
            float middle = topChartHeight / 2.0f;
            // A bar of maxVolume reaches 80% of the half height: with topChartHeight 200, middle
            // is 100 and such a buy bar runs from y 20 to y 99.
            double verticalScale = (((double) middle) * 0.8d) / maxVolume;


            Paint buyPaint = new Paint();
            buyPaint.setStyle(Paint.Style.STROKE);
            TypefaceUtil.applyToPaint(buyPaint);
            buyPaint.setColor(getChangeColor(1));
            buyPaint.setStrokeWidth(2.0f);
            buyPaint.setAntiAlias(true);
            Paint sellPaint = new Paint();
            sellPaint.setStyle(Paint.Style.STROKE);
            TypefaceUtil.applyToPaint(sellPaint);
            sellPaint.setStrokeWidth(2.0f);
            sellPaint.setColor(getChangeColor(-1));
            sellPaint.setAntiAlias(true);
            Path line_path = new Path();
            int size = timeSharings.size();


            // prevLineX is set only when the path starts, so after the loop it holds the line's
            // starting x, while prevLineY follows the latest priced point.
            float prevLineY = 0;
            float prevLineX = 0;
            // y of the point where the line path was started
            float startLineY = 0;
            float lastX = getChartStartX();
            int lastIndex = -1;
            // Every point advances x by pointGap, even when its price or volumes are null, so gaps
            // stay aligned with time.
            for (int i = 0; i < size; i += 1) {
                TimeSharing dataPoint = timeSharings.get(i);
                if (dataPoint.current != null)   {
                    float leftLineY =(float) (topChartHeight - (dataPoint.current - minPrice) * scaleY);
                    // The first point with a price starts the path; each later priced point
                    // extends it.
                    if (line_path.isEmpty()) {
                        line_path.moveTo(lastX, leftLineY);
                        prevLineY = leftLineY;
                        prevLineX = lastX;
                        startLineY = leftLineY;
                        lastIndex = i;
                    } else if (lastIndex == -1) {
                        line_path.moveTo(lastX, leftLineY);
                        prevLineY = leftLineY;
                        prevLineX = lastX;
                        startLineY = leftLineY;
                        lastIndex = i;
                    } else {
                        line_path.lineTo(lastX, leftLineY);
                        prevLineY = leftLineY;
                    }
                }
                if (dataPoint.buyVolume != null) {
                    // Buy bars end at middle - 1, the same y where sell bars begin, so the two
                    // directions meet at one line.
                    canvas.drawLine(lastX, (float) (middle - dataPoint.buyVolume * verticalScale), lastX, middle - 1.0f, buyPaint);
                }
                if (dataPoint.sellVolume != null) {
                    canvas.drawLine(lastX, middle - 1.0f, lastX, (float) ((double) middle + dataPoint.sellVolume * verticalScale), sellPaint);
                }
                lastX += pointGap;
            }
            // Steps back one gap so lastX is the x of the final point rather than one past it.
            lastX -= pointGap;
            // The fill copies the price line and closes it down to the top chart's baseline and
            // back to where the line began.
            Path fillPath = new Path(line_path);
            fillPath.lineTo(lastX ,topChartHeight);

            // If the first point has a price the fill closes at the chart start; otherwise it
            // closes at the x where the line actually started.
            if (timeSharings.size() > 0 && timeSharings.get(0).current != null) {
                fillPath.lineTo(getChartStartX() , topChartHeight);
                fillPath.lineTo(getChartStartX() , startLineY);
            } else {
                fillPath.lineTo(prevLineX ,topChartHeight);
                fillPath.lineTo(prevLineX ,startLineY);
            }
            // The fill is drawn only when the price line has at least one point.
            if (!line_path.isEmpty()) canvas.drawPath(fillPath, fillPaint);

            stroke_paint.setColor(colorChartLine);
            canvas.drawPath(line_path, stroke_paint);
            drawChangeLabels(rightPrice, leftPrice, lastClose, canvas);
            // Passes the final slot's x together with the y of the most recent priced point, which
            // can lie further left.
            setLastPoint(lastX, prevLineY);
        }
    }


    @Override
    protected void drawChangeLabels(float rightPrice, float leftPrice, float lastClose, Canvas canvas) {
        Paint textPaint;
        float topChartHeight = getTopChartHeight();
        float leftUpX = getChartStartX();
        float rightUpX = leftUpX + getChartWidth();
        float xLeftAxisLabel = leftUpX + ChartUtils.dp2px(getContext(), 1);
        float xRightAxisLabel = rightUpX - ChartUtils.dp2px(getContext(), 1);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        TypefaceUtil.applyToPaint(textPaint);
        // This colour is replaced before every drawText call below.
        textPaint.setColor(-65536);
        textPaint.setTextSize(getFontSize());
        boolean fakeData = false;
        if (stock.getSymbol() == null) {
            fakeData = true;
        }
        // No labels are drawn for a stock without a symbol, matching the fixed range used in
        // drawChart.
        if (!fakeData) {
            float change;
            String format;
            // The range ends are labelled as percent change from lastClose: lastClose 10 and
            // rightPrice 10.5 give 0.5 / 10 and "5.00%"; a lastClose of 0 shows 0.
            if (rightPrice != leftPrice) {
                change  = rightPrice - lastClose;
                float percentChange = lastClose == 0.0f ? 0.0f : (change / lastClose);
                // A fixed locale keeps the number format independent of the device locale.
                format = String.format(Locale.CHINA, "%.2f%%", 100.0f * percentChange);
                textPaint.setColor(getChangeColor(change));
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format, xRightAxisLabel, 0.0f + getFontSize() - 1.0f, textPaint);
                change = leftPrice - lastClose;
                percentChange = lastClose == 0.0f ? 0.0f : (change / lastClose);
                format = String.format(Locale.CHINA, "%.2f%%", 100.0f * percentChange);
                textPaint.setColor(getChangeColor(change));
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format, xRightAxisLabel, topChartHeight - 3.0f, textPaint);
            } else if (!stock.isSuspensionOrExit() && rightPrice == leftPrice) {
                format = String.format(Locale.CHINA, "%.2f%%", Double.valueOf(0.0d));
                textPaint.setColor(getChangeColor(0));
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format, xRightAxisLabel, 0.0f + getFontSize() - 1.0f, textPaint);
                textPaint.setColor(getChangeColor(0));
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format, xRightAxisLabel, topChartHeight - 3.0f, textPaint);
            }
            // Both volume labels print the same maxVolume because buy and sell bars share one
            // scale; only the colour differs.
            String buyVolumeStr = ChartUtils.formatVolume(stock, maxVolume);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(getChangeColor(1));
            canvas.drawText(buyVolumeStr, xLeftAxisLabel, 0.0f + getFontSize() - 1.0f, textPaint);
            String sellVolumeStr = ChartUtils.formatVolume(stock, maxVolume);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(getChangeColor(-1));
            canvas.drawText(sellVolumeStr, xLeftAxisLabel, topChartHeight - 3.0f, textPaint);
        }
    }


    @Override
    public int getMultiAuxNum() {
        // calculateLayout reads this fixed value into multiAuxNum.
        return 1;
    }

    @Override
    public float getTopBottomGap() {
        // No top or bottom gap is reserved, so calculateLayout sets topBottomGap to 0.
        return 0;
    }
}
