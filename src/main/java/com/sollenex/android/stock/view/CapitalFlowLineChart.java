/*
 * Draws a single intraday line of FlowPoint values inside a bordered box, with horizontal
 * gridlines, value labels at the left and vertical dividers placed by market. onDraw measures the
 * chart, draws the border and computes the x step from the stock's market. It then draws a grid
 * labelled 0 when there are fewer than two points; otherwise it scales the points to the view
 * height and strokes them as a path. setStock and setData only store their arguments, and refresh
 * invalidates the view to redraw it. The paint from getSplitLinePaint draws the gridlines and,
 * once recoloured, the label text.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.ChartInitializer;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.view.ChartView;
import com.sollenex.chart.util.ChartUtils;

import java.util.List;

public class CapitalFlowLineChart extends ChartView {
    /**
     * Values in time order; point i is drawn at getChartStartX() + i * xStep.
     */
    private List<FlowPoint> points;
    private StockQuote stockQuote;

    public CapitalFlowLineChart(Context context) {
        this(context, null);
    }

    public CapitalFlowLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sets the split-line colour for the border and gridlines; the label drawing later in this
        // pass recolours the same paint for text.
        if (ThemeManager.getInstance().isNightMode()) {
            getSplitLinePaint().setColor(Color.parseColor("#161A22"));
        } else {
            getSplitLinePaint().setColor(Color.parseColor("#FF6D00"));
        }

        measureChart();
        drawBorder(canvas);
        calculateXStep();

        // Fewer than two points gives the empty grid, since a single point cannot form a line.
        if (points == null || points.size() <= 1) {
            drawEmptyChart(canvas);
            return;
        }
        drawChartLine(canvas);
    }

    private void drawEmptyChart(Canvas canvas) {
        Paint mLinePaint = getSplitLinePaint();
        float height = getHeight();
        // Gridlines at one and two thirds of the view height, with 0 labels at the top, on both
        // gridlines and at the bottom.
        float lineHeight = height / 3;
        // 水平分割线
        canvas.drawLine(getChartStartX() + 1, lineHeight * 1, getChartWidth(),
                lineHeight * 1, mLinePaint);
        canvas.drawLine(getChartStartX() + 1, lineHeight * 2, getChartWidth(),
                lineHeight * 2, mLinePaint);
        if (ThemeManager.getInstance().isNightMode()) {
            mLinePaint.setColor(Color.parseColor("#BBBBBB"));
        } else {
            mLinePaint.setColor(Color.parseColor("#555555"));
        }
        mLinePaint.setAntiAlias(true);
        ChartInitializer.applyTypeface(mLinePaint);
        mLinePaint.setTextSize(ChartUtils.dp2px(getContext(), 11));
        mLinePaint.setTextAlign(Paint.Align.LEFT);

        String maxValue = "0";
        String middleHighValue = "0";
        String minValue = "0";
        String middleLowValue = "0";
        // 最大值
        canvas.drawText(maxValue, getChartStartX(),
                ChartUtils.getTextHeight(mLinePaint, "A"), mLinePaint);
        // 最小值
        canvas.drawText(minValue, getChartStartX(), height, mLinePaint);
        // 中间值
        canvas.drawText(middleHighValue, getChartStartX(), lineHeight * 1, mLinePaint);
        canvas.drawText(middleLowValue, getChartStartX(), lineHeight * 2, mLinePaint);
        if (stockQuote != null && MarketUtils.isHkOrUs(stockQuote.type)) {
            // When MarketUtils.isHkOrUs is true for the quote type, dividers sit at 2.5/13, 5/13
            // and 9/13 of the width; otherwise they sit at the quarters. Example: width 520 gives
            // x = 101, 201 and 361, against 131, 261 and 391.
            canvas.drawLine((float) (getWidth() / 13.0f * 2.5 + 1), 1, (float) (getWidth() / 13.0f * 2.5 + 1),
                    getHeight(), getSplitLinePaint());
            canvas.drawLine(getWidth() / 13.0f * 5 + 1, 1, getWidth() / 13.0f * 5 + 1, getHeight(),
                    getSplitLinePaint());
            canvas.drawLine(getWidth() / 13.0f * 9 + 1, 1, getWidth() / 13.0f * 9 + 1, getHeight(),
                    getSplitLinePaint());
        } else {
            canvas.drawLine(getWidth() / 4.0f * 1 + 1, 1, getWidth() / 4.0f * 1 + 1, getHeight(),
                    getSplitLinePaint());
            canvas.drawLine(getWidth() / 4.0f * 2 + 1, 1, getWidth() / 4.0f * 2 + 1, getHeight(),
                    getSplitLinePaint());
            canvas.drawLine(getWidth() / 4.0f * 3 + 1, 1, getWidth() / 4.0f * 3 + 1, getHeight(),
                    getSplitLinePaint());
        }
    }

    private float xStep = 0;
    /**
     * Number of x slots in a session: 391 when DensityUtil.isUsStock, 332 when isHkStock, and 242
     * otherwise.
     */
    private int pointCount = 242;

    /**
     * The step spreads pointCount slots across the chart width: 242 slots over 482px gives 2px.
     * pointCount keeps its last value, initially the default market's 242, while stockQuote is null.
     */
    private void calculateXStep() {
        updatePointCount();
        // 单频递增宽度值
        xStep = getChartWidth() / (pointCount - 1);
    }

    private void updatePointCount() {
        if (stockQuote != null) {
            int stockType = stockQuote.type;
            if (DensityUtil.isUsStock(stockType)) {
                pointCount = 391;
            } else if (DensityUtil.isHkStock(stockType)) {
                pointCount = 332;
            } else {
                pointCount = 242;
            }
        }
    }

    @Override
    public void drawBorder(Canvas mCanvas) {
        Paint mLinePaint = getSplitLinePaint();
        // Border corners are at (1,1) and (getWidth()-1, getHeight()-1), which keeps the 1px edge
        // lines inside the view.
        float width = getWidth() + 1 - 2;
        float height = getHeight() - 1;
        mCanvas.drawLine(1, 1, width, 1, mLinePaint);
        mCanvas.drawLine(1, 1, 1, height, mLinePaint);
        mCanvas.drawLine(width, height, width, 1, mLinePaint);
        mCanvas.drawLine(width, height, 1, height, mLinePaint);
    }

    /**
     * Set by drawChartLine and kept after it returns: the padded value bounds, their span, and
     * pixels per value unit.
     */
    double upperBound, lowerBound, valueRange, pixelScale;

    private void drawChartLine(Canvas canvas) {
        float canvasWeight = getHeight();
        float max = getMax();
        float min = getMin();
        // 1% of the radix is added above max and below min, so the extremes do not touch the
        // edges; a zero radix is replaced by 1.
        float radix = DensityUtil.getRadix(max, min);
        if (radix == 0) {
            // 标尺刻度不能够为0，否则会导致曲线画不出来
            radix = 1;
        }
        upperBound = max + (0.01f * radix);
        lowerBound = min - (0.01f * radix);
        valueRange = upperBound - lowerBound;
        // Example: max 10, min -10 and radix 1 give bounds of ±10.01, a range of 20.02 and, at
        // height 200, about 9.99px per unit; a value of 0 then lands near y = 100.
        pixelScale = canvasWeight / valueRange;
        // An all-zero series stops here after the bounds are set, drawing neither the line nor the
        // value labels.
        if (max == min && max == 0) {
            return;
        }

        Paint pressLinePaint = new Paint();
        pressLinePaint.setStyle(Paint.Style.STROKE);
        pressLinePaint.setStrokeWidth(2);
        pressLinePaint.setAntiAlias(true);
        float pointX;
        double pointY;
        Path mPath = new Path();
        boolean mIsBeginSet = false;
        pointX = getChartStartX();
        for (int i = 0; i < points.size(); i++) {
            FlowPoint point = points.get(i);
            pointY = (canvasWeight - (point.value - lowerBound) * pixelScale);
            // Higher values map to smaller y; lowerBound lands on the bottom edge of the view.
            pointY = canvasWeight - ((point.value - lowerBound) * pixelScale);
            // The path starts empty, so the first point is a moveTo and every later point is a
            // lineTo.
            if (mPath.isEmpty()) {
                // 起始点重设
                mPath.moveTo(pointX, (float) pointY);
                mIsBeginSet = true;
            } else if (!mIsBeginSet) {
                mPath.moveTo(pointX, (float) pointY);
                mIsBeginSet = true;
            } else {
                mPath.lineTo(pointX, (float) pointY);
            }
            pointX += xStep;
        }
        // 画路径
        pressLinePaint.setColor(Color.parseColor("#FF6D00"));
        canvas.drawPath(mPath, pressLinePaint);
        // Gridlines and labels are drawn after the line, so they sit on top of it.
        drawValueAxis(max, min, lowerBound, pixelScale, canvas);
    }

    /**
     * Returns three axis times per market: the session open, the midday break and the close. A
     * null quote uses the same set as the default market.
     */
    private String[] getSplitTimes() {
        String[] timeStrArr;

        if (stockQuote == null) {
            timeStrArr = new String[] {
                    "9:30", "11:30/13:00", "15:00"
            };
        } else {
            int stockType = stockQuote.type;
            if (DensityUtil.isUsStock(stockType)) {
                timeStrArr = new String[] {
                        "9:30", "12:00", "16:00"
                };
            } else if (DensityUtil.isHkStock(stockType)) {
                timeStrArr = new String[] {
                        "9:30", "12:00/13:00", "16:00"
                };
            } else {
                timeStrArr = new String[] {
                        "9:30", "11:30/13:00", "15:00"
                };
            }
        }

        return timeStrArr;
    }

    private void drawValueAxis(double max, double min, double lowerBound, double pixelScale,
            Canvas canvas) {
        Paint mLinePaint = getSplitLinePaint();
        float height = getHeight();
        // A flat series draws no middle gridlines and no value labels.
        if (max == min) {
            return;
        }

        // 最大值的Y轴
        float oneOfThreeY = (float) (height - ((max - lowerBound) * pixelScale));
        // 最小值的Y轴
        float threeOfThreeY = (float) (height - ((min - lowerBound) * pixelScale));
        // 两者距离的三分之一处
        float y1 = oneOfThreeY - (oneOfThreeY - threeOfThreeY) / 3.0f * 1;
        // y1 and y2 lie one third and two thirds of the way down from the max line to the min
        // line.
        float y2 = oneOfThreeY - (oneOfThreeY - threeOfThreeY) / 3.0f * 2;
        canvas.drawLine(getChartStartX() + 1, y1, getChartWidth(), y1, mLinePaint);
        canvas.drawLine(getChartStartX() + 1, y2, getChartWidth(), y2, mLinePaint);
        if (ThemeManager.getInstance().isNightMode()) {
            mLinePaint.setColor(Color.parseColor("#BBBBBB"));
        } else {
            mLinePaint.setColor(Color.parseColor("#555555"));
        }
        mLinePaint.setAntiAlias(true);
        ChartInitializer.applyTypeface(mLinePaint);
        mLinePaint.setTextSize(ChartUtils.dp2px(getContext(), 11));
        mLinePaint.setTextAlign(Paint.Align.LEFT);

        // Labels are left-aligned at the chart's start x. The max label hangs from the top edge
        // and the min label sits on the bottom edge, rather than at their own y positions.
        float width = getChartStartX();
        // Y轴文字

        String maxValue = NumberFormatUtil.formatNumber(max, 2, true);
        String minValue = NumberFormatUtil.formatNumber(min, 2, true);
        // Each label matches its gridline: y1 carries min + 2/3 of the range and y2 carries min +
        // 1/3. Example: max 9 and min 0 put 6 at y1 and 3 at y2.
        String middleHighValue = NumberFormatUtil.formatNumber((max - min) / 3.0f * 1 + min, 2, true);
        String middleLowValue = NumberFormatUtil.formatNumber((max - min) / 3.0f * 2 + min, 2, true);
        // 最大值
        canvas.drawText(maxValue, width, ChartUtils.getTextHeight(mLinePaint, "A"), mLinePaint);
        // 最小值
        canvas.drawText(minValue, width, height, mLinePaint);
        // 中间值
        canvas.drawText(middleLowValue, width, y1, mLinePaint);
        canvas.drawText(middleHighValue, width, y2, mLinePaint);

        if (stockQuote != null && MarketUtils.isHkOrUs(stockQuote.type)) {
            canvas.drawLine((float) (getWidth() / 13.0f * 2.5 + 1), 1, (float) (getWidth() / 13.0f * 2.5 + 1),
                    getHeight(), getSplitLinePaint());
            canvas.drawLine(getWidth() / 13.0f * 5 + 1, 1, getWidth() / 13.0f * 5 + 1, getHeight(),
                    getSplitLinePaint());
            canvas.drawLine(getWidth() / 13.0f * 9 + 1, 1, getWidth() / 13.0f * 9 + 1, getHeight(),
                    getSplitLinePaint());
        } else {
            canvas.drawLine(getWidth() / 4.0f * 1 + 1, 1, getWidth() / 4.0f * 1 + 1, getHeight(),
                    getSplitLinePaint());
            canvas.drawLine(getWidth() / 4.0f * 2 + 1, 1, getWidth() / 4.0f * 2 + 1, getHeight(),
                    getSplitLinePaint());
            canvas.drawLine(getWidth() / 4.0f * 3 + 1, 1, getWidth() / 4.0f * 3 + 1, getHeight(),
                    getSplitLinePaint());
        }
    }

    private float getMin() {
        float min = 0;
        if (points != null && points.size() > 0) {
            min = (float) points.get(0).value;
        }

        // points must be non-null here, because the loop reads points.size() outside the guard.
        // The scan starts from the first value, and an empty list returns 0.
        for (int i = 0; i < points.size(); i++) {
            float value = (float) points.get(i).value;
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    private float getMax() {
        float max = 0;
        if (points != null && points.size() > 0) {
            max = (float) points.get(0).value;
        }

        // Same scan as getMin, keeping the largest value.
        for (int i = 0; i < points.size(); i++) {
            float value = (float) points.get(i).value;
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void refresh() {
        invalidate();
    }

    public static class FlowPoint {
        public double value;
        public double secondaryValue;
    }

    @Override
    public CharSequence getLatestIndicator() {
        if (points == null || points.size() == 0) {
            return null;
        }
        // Indicator text of the last point, or null when there are no points.
        return getIndicator(points.size() - 1);
    }

    @Override
    public CharSequence getIndicator(int position) {
        String number = null;
        if (points != null && points.size() != 0) {
            double value = points.get(position).value;
            // A zero value shows as empty text, and position must be a valid index.
            number = value == 0 ? "" : NumberFormatUtil.formatAmount(value);
        }
        return number;
    }

    @Override
    public String getIndicatorLabelTitle() {
        return "";
    }

    @Override
    public int getIndexByX(float x) {
        // Every x maps to index 0.
        return 0;
    }

    public void setStock(StockQuote stockQuote) {
        // Only stored; the slot count, dividers and time labels for the market change on the next
        // draw.
        this.stockQuote = stockQuote;
    }

    public void setData(List<FlowPoint> points) {
        // Keeps the list as given without redrawing; refresh() shows the new data.
        this.points = points;

    }
}
