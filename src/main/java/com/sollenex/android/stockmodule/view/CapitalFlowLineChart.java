/*
 * Draws an intraday capital-flow line chart with a bordered plot area, horizontal grid lines,
 * three vertical time lines, session time labels below, and value labels on the left. Each onDraw
 * first recomputes the geometry from the view size. Then drawFlowLine finds the data's minimum and
 * maximum and stores them in fields that drawYLabels reads afterward, so the call order in onDraw
 * matters. The quote type (US, HK or otherwise) selects the number of points per day, the centre
 * time index and the label texts. setStock and setData only store values, and refresh triggers the
 * redraw.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时资金流向曲线图
 */
public class CapitalFlowLineChart extends View {
    private float left;
    private float right;
    private float labelHeight;
    private float top;
    private float bottom;
    private float chartHeight;
    private ArrayList<Float> gridLines;
    private int splitColor;
    private float maxValue;
    private float minValue;
    private float valueRange;
    private float valueScale;
    private int labelTextSize;
    private int textColor;
    private int lineColor;
    /**
     * Horizontal pixels between consecutive data points, recalculated in every layoutChart.
     */
    private float xStep = 0;
    /**
     * Number of equal bands the plot height is divided into; 3 bands give 2 interior grid lines.
     */
    private int gridCount = 3;

    private StockQuote quote;
    private List<DataPoint> points;

    public CapitalFlowLineChart(Context context) {
        this(context, null);
    }

    public CapitalFlowLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalFlowLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    private void initStyle() {
        splitColor = ResourceUtil.getThemeColor(R.attr.attr_chart_split_color, getContext().getTheme());
        textColor = ResourceUtil.getThemeColor(R.attr.attr_capital_flow_text, getContext().getTheme());
        lineColor = ResourceUtil.getColor(R.color.colorFF6D00);
        labelTextSize = (int) DensityUtils.dp2px(getContext(), 10);
        // Hands the medium typeface to TypefaceUtil before any draw; the label paints later call
        // TypefaceUtil.applyToPaint.
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry and grid lines must exist before any drawing, so layout runs on every frame and
        // follows size changes.
        layoutChart();
        drawBorder(canvas);
        drawGrid(canvas);
        drawTimeLabels(canvas);
        // Must run before drawYLabels, because it sets maxValue and minValue, which the labels
        // print.
        drawFlowLine(canvas);
        drawYLabels(canvas);

    }

    private void drawFlowLine(Canvas canvas) {
        float maxValue = getMax();
        float minValue = getMin();
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.valueRange = this.maxValue - this.minValue;
        // Maps values to pixels. E.g. min -100, max 300 and chartHeight 400 give scale 1, so a
        // value of 100 plots at y = 400 - 200 = 200. When all values are equal, the scale is 0 and
        // the line lies at chartHeight.
        this.valueScale = valueRange == 0 ? 0 : chartHeight / valueRange;
        if (maxValue == minValue && maxValue == 0) {
            return;
        }
        if (points != null && points.size() > 0) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            Path path = new Path();
            // Points are placed by index, left + i * xStep, so point i marks the i-th slot of the
            // trading day.
            float x = left;
            boolean first = false;
            for (int i = 0; i < points.size(); i++) {
                DataPoint point = points.get(i);
                float pointX;
                float pointY = (float) (chartHeight - (point.value - minValue) * valueScale);
                pointX = x;
                // The first point starts the path with moveTo and every later point extends it
                // with lineTo.
                if (path.isEmpty()) {
                    path.moveTo(pointX, pointY);
                    first = true;
                } else if (!first) {
                    path.moveTo(pointX, pointY);
                    first = true;
                } else {
                    path.lineTo(pointX, pointY);
                }
                x += xStep;
            }
            paint.setColor(lineColor);
            canvas.drawPath(path, paint);
        }
    }

    private void drawYLabels(Canvas canvas) {
        Paint paint = createPaint(labelTextSize, textColor);
        float maxLabelHeight = DensityUtils.getTextHeight(paint, "A");
        // The maximum sits at the top, with its baseline one text height below top; the minimum's
        // baseline sits on bottom. Without data both show "0".
        canvas.drawText(points == null? "0" : StockDataUtils.formatWan(maxValue, 2), left, top + maxLabelHeight, paint);
        canvas.drawText(points == null? "0" : StockDataUtils.formatWan(minValue, 2), left, bottom, paint);
        // Label i shows maxValue minus (i + 1) steps. If rangeOf gives 400 with 3 bands, the step
        // is 133.33, and the grid labels read max - 133.33 and max - 266.67.
        float valueStep = ChartUtils.rangeOf(maxValue, minValue) / gridCount;
        for (int i = 0; i < gridLines.size(); i++) {
            Float line = gridLines.get(i);
            canvas.drawText(StockDataUtils.formatWan(maxValue - (i + 1) * valueStep, 2), left, line, paint);
        }
    }

    private void drawBorder(Canvas canvas) {
        final Paint splitLinePaint = new Paint();
        splitLinePaint.setColor(splitColor);
        splitLinePaint.setStrokeWidth(1);
        splitLinePaint.setStyle(Paint.Style.STROKE);
        // Inset one pixel on each side so the left and right stroke edges are not clipped at the
        // view bounds.
        canvas.drawRect(new Rect((int)left + 1, (int)top, (int)right - 1, (int)bottom), splitLinePaint);
    }

    private void drawGrid(Canvas canvas) {
        final Paint splitLinePaint = new Paint();
        splitLinePaint.setColor(splitColor);
        splitLinePaint.setStrokeWidth(1);
        splitLinePaint.setStyle(Paint.Style.STROKE);

        for (Float line : gridLines) {
            canvas.drawLine(left, line, right, line, splitLinePaint);
        }

        // 中心时间线
        float centerX = left + xStep * getCenterTimeIndex();
        canvas.drawLine(centerX, 1, centerX, bottom, splitLinePaint);
        // With left at 0, this line sits halfway between the left edge and the centre line; the
        // next sits halfway between the centre line and the right edge.
        canvas.drawLine(centerX - centerX / 2, 1, centerX - centerX / 2, bottom, splitLinePaint);
        canvas.drawLine(centerX + (right - centerX) / 2, 1, centerX + (right - centerX) / 2, bottom, splitLinePaint);
    }

    private void drawTimeLabels(Canvas canvas) {
        float x0 = left;
        float xn = right;

        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        TypefaceUtil.applyToPaint(paint);
        paint.setTextSize(labelTextSize);
        // Centres the text vertically in the label band below the plot, because ascent is negative
        // and descent positive.
        float labelY = bottom + labelHeight / 2 - (paint.descent() + paint.ascent()) / 2;

        float centerX = left + xStep * getCenterTimeIndex();

        String[] splitTimesText = getSplitTimesText();

        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(splitTimesText[0], x0, labelY, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(splitTimesText[1], centerX, labelY, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(splitTimesText[2], xn, labelY, paint);
    }

    private void layoutChart() {
        this.left = 0;
        this.right = getWidth();
        this.labelHeight = DensityUtils.dp2px(getContext(), 20);
        this.top = 1;
        this.bottom = getHeight() - labelHeight;
        this.chartHeight = bottom - top;

        // getDayPointsCount returns a float, so the division keeps the fraction. E.g. a width of
        // 1205 with 242 points gives 1205 / 241 = 5 px.
        this.xStep = getWidth() / (getDayPointsCount() - 1);

        computeGridLines();
    }

    /**
     * Points in one trading day: 391 for US quotes, 332 for HK, and 242 otherwise, including when
     * no quote is set.
     */
    private float getDayPointsCount() {
        if (quote != null) {
            int type = quote.type;
            if (ChartUtils.isUsType(type)) {
                return 391f;
            } else if (ChartUtils.isHkType(type)) {
                return 332f;
            }
        }
        return 242f;
    }

    /**
     * Index of the point where the centre time line and the middle time label go: 150 for US and
     * HK, 120 otherwise.
     */
    private int getCenterTimeIndex() {
        if (quote == null) {
            return 120;
        }
        int type = quote.getType();
        if (ChartUtils.isUsType(type)) {
            return 150;
        } else if (ChartUtils.isHkType(type)){
            return 150;
        } else {
            return 120;
        }
    }

    private String[] getSplitTimesText() {
        if (quote != null) {
            int type = quote.getType();
            if (ChartUtils.isUsType(type)) {
                return new String[]{"9:30", "12:00", "16:00"};
            } else if (ChartUtils.isHkType(type)){
                return new String[]{"9:30", "12:00/13:00", "16:00"};
            }
        }
        return new String[]{"9:30", "11:30/13:00", "15:00"};
    }

    private void computeGridLines() {
        gridLines = new ArrayList<>();
        // E.g. top 1 and bottom 301 with 3 bands give a split of 100, so lines are added at 101
        // and 201.
        float gridSplit = (bottom - top) / gridCount;
        for (int i = 1; i < gridCount; i++) {
            gridLines.add(top + i * gridSplit);
        }
    }

    /**
     * Linear scan; returns 0 when there are no points, and the same goes for getMax.
     */
    private float getMin() {
        float min = 0;
        if (points != null && points.size() > 0) {
            min = (float) points.get(0).value;
            for (int i = 0; i < points.size(); i++) {
                float value = (float) points.get(i).value;
                if (value < min) {
                    min = value;
                }
            }
        }
        return min;
    }

    private float getMax() {
        float max = 0;
        if (points != null && points.size() > 0) {
            max = (float) points.get(0).value;
            for (int i = 0; i < points.size(); i++) {
                float value = (float) points.get(i).value;
                if (value > max) {
                    max = value;
                }
            }
        }
        return max;
    }

    /**
     * setStock and setData do not redraw, so callers call this after changing them.
     */
    public void refresh() {
        invalidate();
    }

    private Paint createPaint(int textSize, int color) {
        Paint paint = new Paint();
        TypefaceUtil.applyToPaint(paint);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        return paint;
    }

    public void setStock(StockQuote quote) {
        this.quote = quote;
    }

    public void setData(List<DataPoint>points) {
        // Stores the caller's list reference as is; later changes to that list appear at the next
        // draw.
        this.points = points;
    }

    public static class DataPoint {
        public double value;    // 资金流向值
        public double weight;
    }
}
