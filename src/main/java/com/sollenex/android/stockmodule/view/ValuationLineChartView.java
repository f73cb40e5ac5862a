/*
 * Draws a multi-series line chart: a frame, dashed-free grid lines, one polyline per series,
 * optional value labels at each series' head, two date labels below the chart and value labels
 * along the left edge. Each onDraw first runs computeLayout, which derives the chart rectangle,
 * grid positions and value range from the current view size and data. Every drawing step then
 * reads those shared fields. Series are drawn right to left: index 0 of each list sits at the
 * right edge and later indices step left by pointSpacing, capped at maxPointCount points. Display
 * options come from the ChartBuilder held in build.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.common.format.NumberUtil;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValuationLineChartView extends View {

    /**
     * Baseline y of the date labels; assigned only inside drawDateLabels, so getChartEndY returns
     * 0 until a draw has run with non-empty datas.
     */
    private float chartEndY;

    private float viewHeight;

    private float viewWidth;

    private float bottomMargin;

    private float chartTop;

    private float chartBottom;

    private float chartLeft;

    private float chartRight;

    private float chartWidth;

    private float chartHeight;

    private float labelOffsetX;

    /**
     * X of each series' index-0 point, inset by dotRadius from chartRight so the head dot is not
     * cut off at the right edge.
     */
    private float dataEndX;

    private int gridColor;

    private int textColor;

    private int defaultColor;

    private int textSize;

    private int dotRadius;

    private int labelPadding;

    private int verticalGridCount = 4;

    public int horizontalGridCount = 4;

    /**
     * Overwritten by every getVisiblePointCount call as chartWidth / (maxPointCount - 1), so
     * spacing depends on the cap and not on the series length; a series shorter than the cap fills
     * only the right-hand part of the chart.
     */
    private float pointSpacing = 0;

    private float lineWidth = 3f;

    private double maxValue;

    private double minValue;

    /**
     * Pixels per unit of NumberUtil.normalize output; set in computeValueRange so that a value
     * normalizing like maxValue lands exactly on chartTop.
     */
    private double valueScale;

    /**
     * One inner list per series; colors is read with the same index, so it must hold at least as
     * many entries as datas.
     */
    private List<List<DataPoint>> datas;

    private List<Integer> colors;

    private ArrayList<Float> verticalGridX;

    private ArrayList<Float> horizontalGridY;

    /**
     * Points whose lowest and highest values set the vertical range whenever the range is not
     * fixed.
     */
    private List<DataPoint> rangeData = new ArrayList<>();

    /**
     * Stored as {max, min}; while null, drawAxisValues and drawSeriesLine draw nothing.
     */
    private double[] valueRange = null;

    /**
     * Upper bound on how many points of a series are drawn; only the first maxPointCount entries
     * of a longer list appear.
     */
    public int maxPointCount = 20;

    private ChartBuilder build = new ChartBuilder(this);

    public ValuationLineChartView(Context context) {
        this(context, null);
    }

    public ValuationLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValuationLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }


    /**
     * Resolves colors and dp sizes once at construction; the medium typeface is handed to
     * TypefaceUtil here, before any text paint calls TypefaceUtil.applyToPaint.
     */
    private void initResources() {
        gridColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        defaultColor = getContext().getResources().getColor(R.color.blu_level3);
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        textSize = (int) DensityUtils.dpToPx(getContext(), 10);
        dotRadius = (int) DensityUtils.dpToPx(getContext(), 3);
        labelPadding = (int) DensityUtils.dpToPx(getContext(), 3);
        labelOffsetX = DensityUtils.dpToPx(getContext(), 2);
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(getContext()));
    }

    /**
     * computeLayout must come first because every later step reads its fields; frame and grid go
     * before the series so the lines paint over them, and text is drawn last so it stays on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeLayout();
        drawFrame(canvas);
        drawGrid(canvas);
        drawSeries(canvas);
        drawSeriesLabels(canvas);
        drawDateLabels(canvas);
        drawAxisValues(canvas);
    }

    /**
     * Labels each series with its index-0 value, formatted to two decimals, next to the head of
     * its line.
     */
    private void drawSeriesLabels(Canvas canvas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        if (!build.showLabels) {
            return;
        }
        // Picks the series whose first value is largest; a series with an empty list or a null
        // first value is replaced by any series with a value, and on a tie the earlier series is
        // kept.
        List<DataPoint> maxPointSeries = datas.get(0);
        for (List<DataPoint> series : datas) {
            if (series.size() <= 0) {
                continue;
            }
            Double firstValue = series.get(0).getValue();
            if (firstValue == null) {
                continue;
            }
            if (maxPointSeries.size() <= 0 || (maxPointSeries.get(0).getValue() == null)
                    || (maxPointSeries.size() > 0 && maxPointSeries.get(0).getValue() < firstValue)) {
                maxPointSeries = series;
            }
        }
        for (int i = 0; i < datas.size(); i++) {
            List<DataPoint> series = datas.get(i);
            if (series.size() <= 0) {
                continue;
            }
            Double firstValue = series.get(0).getValue();
            if (firstValue == null) {
                continue;
            }
            double value = firstValue;
            // Same value-to-y mapping as drawSeriesLine, so the label lines up with the head dot.
            float y = (float) (chartBottom - NumberUtil.normalize(value, minValue) * valueScale);
            String label = TextFormatter.formatFixed(value, 2);
            int color = colors.get(i);
            if (color == 0) {
                color = defaultColor;
            }
            Paint textPaint = createTextPaint(textSize, color, true);
            Rect rect = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), rect);
            int w = rect.width();
            int h = rect.height();
            float labelX;
            float labelY;
            // The topmost series gets its label above the dot and all others below it, so labels
            // of the highest and lower lines tend not to overlap.
            if (series == maxPointSeries) {
                labelX = chartRight - w - labelPadding;
                labelY = y - dotRadius - labelPadding;
                // Text is drawn at its baseline; if the label would rise above the view (baseline
                // under the text height h), it is pinned to baseline h and moved left by the dot's
                // diameter so it does not cover the dot.
                if (labelY < h) {
                    labelX = chartRight - w - dotRadius * 2 - labelPadding;
                    labelY = h;
                }
            } else {
                labelX = chartRight - w - labelPadding;
                labelY = dotRadius + y + labelPadding + h;
                // When the below-dot label would pass the chart's height it is instead centred
                // vertically on the dot and shifted left of it.
                if (labelY > chartHeight) {
                    labelX = chartRight - w - dotRadius * 2 - labelPadding;
                    labelY = y + h / 2f;
                }
            }
            canvas.drawText(label, labelX, labelY, textPaint);
        }
    }

    /**
     * Dates come from the longest series: its index-0 date is drawn flush right, matching where
     * index 0 is plotted, and its last visible date is drawn at the left edge.
     */
    private void drawDateLabels(Canvas canvas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        Paint textPaint = createTextPaint(textSize, textColor, true);
        // Places the date baseline 5 dp plus one text size below the chart bottom, inside the
        // bottom margin reserved by computeLayout.
        chartEndY = chartBottom + DensityUtils.dpToPx(getContext(), 10) / 2 + textSize;
        List<DataPoint> biggest = datas.get(0);
        for (int i = 1; i < datas.size(); i++) {
            if (datas.get(i).size() > biggest.size()) {
                biggest = datas.get(i);
            }
        }
        int count = getVisiblePointCount(biggest);
        int largestDataLastIndex = count - 1;
        // Skipped when only one point is visible, so the same date is not printed at both edges.
        if (largestDataLastIndex > 0) {
            String endDateLabel = biggest.get(largestDataLastIndex).getTimestamp() == null ? "--" :
                    formatDate(biggest.get(largestDataLastIndex).getTimestamp());
            canvas.drawText(endDateLabel, chartLeft, chartEndY, textPaint);
        }

        String startDateLabel = biggest.get(0).getTimestamp() == null ? "--" : formatDate(biggest.get(0).getTimestamp());
        canvas.drawText(startDateLabel, chartRight - textPaint.measureText(startDateLabel), chartEndY, textPaint);
    }

    /**
     * Writes the max value at the top, the min value at the bottom and one value at each interior
     * horizontal grid line, all with build.decimalPlaces decimals.
     */
    private void drawAxisValues(Canvas canvas) {
        if (datas == null || datas.size() <= 0 || valueRange == null) {
            return;
        }
        Paint textPaint = createTextPaint(textSize, textColor, true);
        int decimalPlaces = build.decimalPlaces;
        canvas.drawText(TextFormatter.formatFixed(maxValue, decimalPlaces), chartLeft + labelOffsetX, chartTop + textSize, textPaint);
        String minLabel = TextFormatter.formatFixed(minValue, decimalPlaces);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Integer font-metric arithmetic; e.g. top -20 and bottom 5 give (25 / 2) - 5 = 7, so the
        // min label's baseline sits 7 px above chartBottom.
        float dy = (fm.bottom - fm.top) / 2 - fm.bottom;
        canvas.drawText(minLabel, chartLeft + labelOffsetX, chartBottom - dy, textPaint);
        // With max 30, min 10 and four cells the step is 5, giving 25, 20 and 15 for the three
        // grid lines from top to bottom, each drawn with the line as its baseline.
        double gridValueInterval = (maxValue - minValue) / horizontalGridCount;
        for (int i = 0; i < horizontalGridY.size(); i++) {
            Float y = horizontalGridY.get(i);
            double value = maxValue - (i + 1) * gridValueInterval;
            canvas.drawText(TextFormatter.formatFixed(value, decimalPlaces), chartLeft + labelOffsetX, y, textPaint);
        }
    }

    /**
     * Returns the first point holding the smallest non-null value, or null when the list is null,
     * empty or has no non-null value.
     */
    private DataPoint findMinPoint(List<DataPoint> values) {
        DataPoint min = null;
        if (values != null && values.size() > 0) {
            for (DataPoint point : values) {
                if (point != null && point.value != null) {
                    if (min == null || (min.value == null) || min.value > point.value) {
                        min = point;
                    }
                }
            }
        }
        return min;
    }

    /**
     * Returns the first point holding the largest non-null value, or null when no such point
     * exists.
     */
    private DataPoint findMaxPoint(List<DataPoint> values) {
        DataPoint max = null;
        if (values != null && values.size() > 0) {
            for (DataPoint point : values) {
                if (point != null && point.value != null) {
                    if (max == null || (max.value == null) || max.value < point.value) {
                        max = point;
                    }
                }
            }
        }
        return max;
    }

    /**
     * Draws every series with its matching color; a color of 0 falls back to defaultColor.
     */
    private void drawSeries(Canvas canvas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            List<DataPoint> series = datas.get(i);
            int color = colors.get(i);
            if (color == 0) {
                color = defaultColor;
            }
            drawSeriesLine(canvas, color, series);
        }
    }

    private void drawSeriesLine(Canvas canvas, int color, List<DataPoint> series) {
        if (series == null || series.size() <= 0 || valueRange == null) {
            return;
        }
        Paint strokePaint = createStrokePaint(color, lineWidth);
        //可见的点数, spacing是点点之间的距离
        int count = getVisiblePointCount(series);
        // The head dot marks index 0 at dataEndX and only appears when build.showHeadDot is set
        // and that value is not null.
        if (build.showHeadDot && count > 0) {
            Double start = series.get(0).getValue();
            if (start != null) {
                double value = start;
                float x = dataEndX;
                float y = (float) (chartBottom - NumberUtil.normalize(value, minValue) * valueScale);
                Paint fillPaint = createFillPaint(color);
                canvas.drawCircle(x, y, dotRadius, fillPaint);
            }
        }
        Path path = new Path();
        boolean hasValue = false;
        // the first point sits at the right edge, later points go to the left
        for (int i = 0; i < count; i++) {
            Double v = series.get(i).getValue();
            // Null values are skipped without breaking the path, so the line joins the
            // neighbouring non-null points straight across the gap.
            if (v != null) {
                double value = v;
                float x = dataEndX - i * pointSpacing;
                float y = (float) (chartBottom - NumberUtil.normalize(value, minValue) * valueScale);
                if (!hasValue) {
                    path.moveTo(x, y);
                    hasValue = true;
                } else {
                    path.lineTo(x, y);
                }
                Rect point = new Rect();
                point.left = (int) x;
                point.top = (int) y;
            }
        }
        if (!path.isEmpty()) {
            canvas.drawPath(path, strokePaint);
        }
    }

    public ChartBuilder getBuild() {
        return build;
    }

    public float getChartHeight(){
        return chartHeight;
    }

    public float getChartWidth(){
        return chartWidth;
    }

    /**
     * Returns min(size, maxPointCount) and, as a side effect, resets pointSpacing; e.g. a 400 px
     * wide chart with the cap at 20 gives 400 / 19 ≈ 21.05 px per step, so point 19 lands at
     * dataEndX - 400.
     */
    private int getVisiblePointCount(List<DataPoint> series) {
        int count = series.size();
        pointSpacing = chartWidth / (maxPointCount - 1);
        if (count > maxPointCount) {
            return maxPointCount;
        }
        return count;
    }

    /**
     * Draws the interior lines from computeGridLines, each set only when its ChartBuilder flag is
     * on.
     */
    private void drawGrid(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(gridColor);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.STROKE);

        if (build.showHorizontalGrid) {
            for (Float y : horizontalGridY) {
                canvas.drawLine(chartLeft, y, chartRight, y, p);
            }
        }
        if (build.showVerticalGrid) {
            for (Float x : verticalGridX) {
                canvas.drawLine(x, chartTop, x, chartBottom, p);
            }
        }
    }

    /**
     * The bottom seventh of the view is kept for the date labels; e.g. a 700 px tall view gives
     * chartBottom 600, chartTop 1 and chartHeight 599.
     */
    private void computeLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();

        chartLeft = 0;
        chartRight = viewWidth;
        dataEndX = chartRight - dotRadius;

        bottomMargin = viewHeight * 1f / 7f;
        chartTop = 1;
        chartBottom = viewHeight - bottomMargin;

        chartHeight = (chartBottom - chartTop);
        chartWidth = (chartRight - chartLeft);

        computeGridLines();
        computeValueRange();
    }

    /**
     * With fixedRange set, a range computed once is reused on later draws; otherwise it is
     * recomputed from rangeData on every layout.
     */
    private void computeValueRange() {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        if (!build.fixedRange || valueRange == null) {
            DataPoint min = findMinPoint(rangeData);
            DataPoint max = findMaxPoint(rangeData);
            valueRange = new double[]{max.getValue(), min.getValue()};
        }
        this.maxValue = valueRange[0];
        this.minValue = valueRange[1];
        this.valueScale = chartHeight / NumberUtil.normalize(maxValue, minValue);
    }

    /**
     * Stores only the interior lines, count minus one per direction; e.g. chartTop 1, chartBottom
     * 601 and four cells give y = 151, 301 and 451.
     */
    private void computeGridLines() {
        horizontalGridY = new ArrayList<>();
        float cellHeight = (chartBottom - chartTop) / horizontalGridCount;
        for (int i = 1; i < horizontalGridCount; i++) {
            horizontalGridY.add(chartTop + i * cellHeight);
        }
        verticalGridX = new ArrayList<>();
        float cellWidth = (chartRight - chartLeft) / verticalGridCount;
        for (int i = 1; i < verticalGridCount; i++) {
            verticalGridX.add(chartLeft + i * cellWidth);
        }
    }

    private void drawFrame(Canvas canvas) {
        Paint p = new Paint();

        p.setColor(gridColor);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.STROKE);
        // Left and right edges are pulled in by one pixel so both 1 px vertical strokes fall
        // inside the view.
        Rect frame = new Rect((int) chartLeft + 1, (int) chartTop, (int) chartRight - 1, (int) chartBottom);
        canvas.drawRect(frame, p);
    }

    /**
     * When EOS_CN is true the typeface held by TypefaceUtil is applied; text is always
     * left-aligned, so x values passed to drawText are the label's left edge.
     */
    private Paint createTextPaint(int fontSize, int color, boolean EOS_CN) {
        Paint textPaint = new Paint();
        if (EOS_CN) {
            TypefaceUtil.applyToPaint(textPaint);
        }
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(fontSize);
        return textPaint;
    }

    @NonNull
    private Paint createStrokePaint(int color, float width) {
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(color);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStrokeWidth(width);
        strokePaint.setStyle(Paint.Style.STROKE);
        return strokePaint;
    }

    @NonNull
    private Paint createFillPaint(int color) {
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        return fillPaint;
    }

    /**
     * Formats epoch milliseconds as year-month-day, or "--" when absent.
     */
    private String formatDate(Long millis) {
        return millis == null ? "--" : DateUtil.format(new Date(millis), "yyyy-MM-dd");
    }

    public List<List<DataPoint>> getDatas() {
        return datas;
    }


    public float getChartStartY() {
        return chartTop;
    }

    public float getChartEndY() {
        return chartEndY;
    }

    /**
     * One chart sample: timestamp in epoch milliseconds for the date labels, and a nullable value;
     * points with a null value are left out of lines, labels and range search.
     */
    public static class DataPoint {

        public Long timestamp;

        public Double value;

        public Long getTimestamp() {
            return timestamp;
        }

        public Double getValue() {
            return value;
        }
    }

    /**
     * Display options read directly by the outer view during drawing; the private flags are
     * reachable from ValuationLineChartView because it encloses this class.
     */
    public static class ChartBuilder {

        public ValuationLineChartView owner;

        private boolean showVerticalGrid = true;

        private boolean showHorizontalGrid = true;

        private boolean showHeadDot = false;

        private boolean showLabels = false;

        /**
         * When true, computeValueRange keeps the first computed valueRange instead of following
         * rangeData.
         */
        private boolean fixedRange = false;

        private double[] customRange = null;

        /**
         * Number of decimals for the left-edge axis values only; series labels always use two.
         */
        private int decimalPlaces = 2;

        public int labelStyle = 0;

        public ChartBuilder(ValuationLineChartView owner) {
            this.owner = owner;
        }

        private ChartBuilder() {
        }

    }
}
