/*
 * Draws one or more numeric series as polylines across a fixed number of horizontal slots, with a
 * border, a grid, x and y text labels and an optional cursor at a selected slot. Every onDraw
 * first recomputes the layout from the current view size, then rebuilds the grid positions and the
 * value range from lineData, then paints border, grid, series, labels and cursor in that order.
 * drawSeries records each series' pixel points in seriesPoints, keyed by series index, and the
 * cursor code reads them back, so the cursor depends on the series having been drawn earlier in
 * the same pass. Callers configure the view through setters, and only setHighlight triggers a
 * redraw by itself.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.ColorUtils;
import com.sollenex.android.base.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 折线图
 */
public class LineChartView extends View {

    /**
     * Number of x slots the width is split into: spacing is width/(pointCount-1), so slot 0 sits
     * at chartLeft and slot pointCount-1 at chartRight. Changed only by updatePointCount.
     */
    private int pointCount = 242;
    private final int defaultPointCount = 242;
    /**
     * Used when marketType equals "2"; together with five time columns it also switches
     * buildVerticalGrid to its center-based layout.
     */
    private final int extendedPointCount = 332;
    /**
     * Only compared against "2" (getCenterTimeIndex, updatePointCount); any other value takes the
     * default branch.
     */
    private String marketType = "1";

    /**
     * Data index of the cursor, set by setHighlight; drawn only when isValidIndex accepts it
     * against the first series' length.
     */
    private int selectedIndex;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the defaults: 5 time columns, 3 grid rows, four fixed series colors, theme colors and
     * dp-based sizes. drawAllSeries indexes lineColors by series index, so more than four series
     * need setLineColors first.
     */
    private void init() {
        timeLabelCount = DEFAULT_TIME_COUNT;
        gridRowCount = DEFAULT_GRID_ROW;

        lineColors = new int[]{
                Color.parseColor("#FF6D00"),
                Color.parseColor("#F54346"),
                Color.parseColor("#14BB71"),
                Color.parseColor("#FFB834")
        };

        backgroundColor = ResourceUtil.getThemeColor(R.attr.attr_bg_content, getContext().getTheme());
        borderColor = ResourceUtil.getThemeColor(R.attr.attr_chart_border_color, getContext().getTheme());
        textColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level2, getContext().getTheme());
        innerDotRadius = DensityUtils.dpToPx(getContext(), 1);
        outerDotRadius = DensityUtils.dpToPx(getContext(), 3);
        gradientEndColor = getContext().getResources().getColor(R.color.t_00FF6D00);
        dotCenterColor = ResourceUtil.getThemeColor(R.attr.attr_color_bg, getContext().getTheme());
        grayColor = getContext().getResources().getColor(R.color.color666666);
        strokeWidth = DensityUtils.dpToPx(getContext(), 1);
        // Raw pixels, unlike the dp-converted strokeWidth; used for the border, the grid and the
        // cursor lines.
        lineWidth = 1;
        textSize = (int) ChartUtils.dpToPx(getContext(), 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run first: pointSpacing, the grid lists and minValue/maxValue come from the current
        // size and data, and every draw step below reads them.
        updateLayout();
        drawBorder(canvas);
        drawGrid(canvas);
        drawAllSeries(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas);
        // Drawn last so it sits on top; it reads the seriesPoints that drawAllSeries filled in
        // this pass.
        drawCursor(canvas);
    }

    private void drawAllSeries(Canvas canvas) {
        if (lineData == null || lineData.values == null || lineData.values.length <= 0) {
            return;
        }
        int length = lineData.values.length;
        for (int i = 0; i < length; i++) {
            drawSeries(canvas, lineData.values[i], lineColors[i], i);
        }
    }

    /**
     * Maps each non-null value to x = chartLeft + index*pointSpacing and to a y where minValue
     * lands on chartBottom and the padded maxValue on chartTop. Example: minValue 10, maxValue 20,
     * plotHeight 200 give yScale 20, so the value 15 lands at chartBottom - 100. A null value adds
     * no vertex, so the path runs straight from the previous non-null point to the next, while
     * points gets a null so list positions still equal data indexes.
     */
    private void drawSeries(Canvas canvas, Double[] data, int color, int lineIndex) {
        if (data == null || data.length < 1) {
            return;
        }

        Paint linePaint = createLinePaint(color, strokeWidth);
        int length = data.length;
        Path linePath = new Path();
        double ySpan = maxValue - minValue;
        // A flat range (all values equal, or no data) gives yScale 0, putting every point on
        // chartBottom instead of dividing by zero.
        double yScale = ySpan == 0 ? 0 : plotHeight / ySpan;
        float lastY = chartBottom;
        float firstX = 0;
        float lastX = 0;
        boolean pathStarted = false;
        List<Point> points = new ArrayList<>();
        List<Float> yValues = new ArrayList<>();

        for (int index = 0; index < length; index++) {
            float x = chartLeft + index * pointSpacing;
            if (data[index] == null) {
                points.add(null);
                continue;
            }
            float y = (float) (chartBottom - (data[index] - minValue) * yScale);
            lastY = y;

            if (!pathStarted) {
                linePath.moveTo(x, y);
                firstX = x;
                pathStarted = true;
            } else {
                linePath.lineTo(x, y);
            }

            yValues.add(y);
            points.add(new Point((int) x, (int) y));
            lastX = x;
        }
        // Replaces this series' list from the previous draw; the dot and cursor-line methods look
        // points up here by selectedIndex.
        seriesPoints.put(lineIndex, points);
        // The smallest pixel y is the curve's highest point, where the fill gradient starts; if
        // every value is null, getMinY falls back to chartTop.
        fillUnderCurve(canvas, color, linePath, firstX, lastX, getMinY(yValues));

        // One value cannot form a path segment, so it is shown as a horizontal line across the
        // full width at its height.
        if (data.length == 1) {
            canvas.drawLine(chartLeft, lastY, chartRight, lastY, linePaint);
        } else {
            canvas.drawPath(linePath, linePaint);
        }
    }

    private Map<Integer, List<Point>> seriesPoints = new HashMap<>();

    /**
     * Closes a copy of the curve down to chartBottom at endX and back at startX, then fills it
     * with a vertical gradient from the series color at 20% alpha (at minY) to gradientEndColor
     * (at chartBottom). Nothing is drawn unless setNeedDrawFillColor(true) was called.
     */
    private void fillUnderCurve(Canvas canvas, int color, Path linePath, float startX, float endX, float minY) {
        if (!needDrawFillColor) {
            return;
        }
        Path fillPath = new Path();
        fillPath.addPath(linePath);
        fillPath.lineTo(endX, chartBottom);
        fillPath.lineTo(startX, chartBottom);
        Paint paint = new Paint();

        LinearGradient linearGradient = new LinearGradient(chartLeft, minY, chartLeft, chartBottom, new int[]{ColorUtils.withAlpha(color, 0.2f), gradientEndColor}, null, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawPath(fillPath, paint);
    }

    private float getMinY(List<Float> yValues) {
        if (yValues == null || yValues.size() <= 0) {
            return chartTop;
        } else {
            return (float)Collections.min(yValues);
        }
    }

    /**
     * Draws one label per vertical grid line, taken from lineData.xLabels or else from the five
     * defaults of getSplitTimes, so the array needs at least timeLabelCount entries. The first
     * label starts at its line, the last ends at chartRight, and the rest are centered on their
     * lines.
     */
    private void drawXLabels(Canvas canvas) {
        Paint textPaint = createTextPaint(textSize, textColor);
        String[] labels = lineData != null && lineData.xLabels != null ? lineData.xLabels : getSplitTimes();

        for (int i = 0; i < verticalGridLines.size(); i++) {
            float x = verticalGridLines.get(i);
            String label = labels[i];

            // Puts the baseline half a text size below the middle of the bottom margin; textSize/2
            // is integer division. Example: bottomMargin 40 and textSize 30 put the baseline at
            // chartBottom + 35.
            float y = chartBottom + bottomMargin / 2 + textSize / 2;
            if (i == 0) {
                canvas.drawText(label, x, y, textPaint);
            } else if (i == verticalGridLines.size() - 1) {
                canvas.drawText(label, x - textPaint.measureText(label), y, textPaint);
            } else {
                canvas.drawText(label, x - textPaint.measureText(label) / 2, y, textPaint);
            }


        }
    }

    /**
     * yLabels[0] goes at the top (baseline pushed down by textSize so it stays inside), the last
     * entry at chartBottom, and yLabels[i + 1] at inner horizontal line i. So yLabels needs
     * gridRowCount + 1 entries, from top to bottom; without labels every position shows "0". All
     * labels sit 2dp in from the left edge.
     */
    private void drawYLabels(Canvas canvas) {
        Paint textPaint = createTextPaint(textSize, textColor);
        canvas.drawText(lineData != null && lineData.yLabels != null ? lineData.yLabels[0] : "0" , chartLeft + DensityUtils.dpToPx(getContext(), 2) , chartTop + textSize, textPaint);
        canvas.drawText(lineData != null && lineData.yLabels != null ? lineData.yLabels[lineData.yLabels.length - 1] : "0", chartLeft + DensityUtils.dpToPx(getContext(), 2), chartBottom , textPaint);

        for (int i = 0; i < horizontalGridLines.size(); i++) {
            float y = horizontalGridLines.get(i);
            canvas.drawText(lineData != null && lineData.yLabels != null ? lineData.yLabels[i + 1] : "0", chartLeft + DensityUtils.dpToPx(getContext(), 2), y , textPaint);
        }
    }


    /**
     * The chart spans the full width and the top seven eighths of the height, and the bottom
     * eighth holds the x labels. Example: a 400px tall view gives bottomMargin 50 and chartBottom
     * 350. The divisor guard keeps a pointCount of 1 or less from dividing by zero or by a
     * negative.
     */
    private void updateLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        chartLeft = 0;
        chartRight = viewWidth;
        bottomMargin = viewHeight / 8f;
        chartTop = 0;
        chartBottom = viewHeight - bottomMargin;
        plotHeight = chartBottom - chartTop;
        plotWidth = chartRight - chartLeft;
        pointSpacing = (chartRight - chartLeft) / ((pointCount > 1) ? (pointCount - 1) : 1);

        updateGrid();
        computeValueRange();
    }

    private ArrayList<Float> horizontalGridLines;
    private ArrayList<Float> verticalGridLines;

    private void updateGrid() {
        buildVerticalGrid();
        buildHorizontalGrid();
    }

    /**
     * gridRowCount rows need only gridRowCount - 1 inner lines, because the border supplies the
     * top and bottom. Example: 3 rows over 300px give lines at 100 and 200.
     */
    private void buildHorizontalGrid() {
        horizontalGridLines = new ArrayList<>();
        float rowHeight = (chartBottom - chartTop) / gridRowCount;
        for (int i = 1; i < gridRowCount; i++) {
            horizontalGridLines.add(chartTop + i * rowHeight);
        }
    }

    private void buildVerticalGrid() {
        verticalGridLines = new ArrayList<>();
        float userWidth = viewWidth / 4.0f;
        float centerX = chartLeft + pointSpacing * getCenterTimeIndex();

        for (int i = 0; i < timeLabelCount; i++) {
            if (i == 0) {
                verticalGridLines.add(chartLeft);
            } else if (i == timeLabelCount - 1) {
                verticalGridLines.add(chartRight);
            } else {
                if (timeLabelCount == 5 && pointCount == extendedPointCount) {
                    if (i == 1) {
                        // Lines are added in order of i, so at i == 1 and i == 3 the list already
                        // holds exactly that many entries, and these indexed adds append.
                        verticalGridLines.add(1, (chartLeft + centerX) / 2);
                    } else if (i == 2){
                        verticalGridLines.add(centerX);
                    } else if (i == 3){
                        verticalGridLines.add(3, (chartRight - centerX) / 2 + centerX);
                    }
                } else {
                    verticalGridLines.add(i * userWidth);
                }
            }
        }
    }

    /**
     * Slot index that the middle vertical grid line aligns to in the extended layout.
     */
    protected int getCenterTimeIndex() {
        return TextUtils.equals(marketType, "2") ? 150 : 120;
    }

    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Inset by lineWidth on the left, top and right so the stroke is not cut off at the view
        // edges; the bottom stays at chartBottom, above the label margin.
        Rect rect = new Rect((int) chartLeft + lineWidth, (int) chartTop + lineWidth, (int) chartRight - lineWidth, (int) chartBottom);
        canvas.drawRect(rect, paint);
    }

    private void drawGrid(Canvas canvas) {
        Paint gridPaint = new Paint();
        gridPaint.setColor(borderColor);
        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setStyle(Paint.Style.STROKE);

        for (Float y : horizontalGridLines) {
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
        }

        for (Float x : verticalGridLines) {
            canvas.drawLine(x, chartTop, x, chartBottom, gridPaint);
        }
    }


    private float pointSpacing;
    private float plotHeight;
    private float plotWidth;
    private int lineWidth;
    /**
     * Defaults to false, so series are drawn without a fill.
     */
    private boolean needDrawFillColor;
    private int[] lineColors;
    private float chartLeft;
    private float chartRight;
    private float chartTop;
    private float chartBottom;
    private float viewHeight;
    private float viewWidth;
    private float bottomMargin;
    private int backgroundColor;
    private int borderColor;
    private int textColor;
    private float strokeWidth;
    private float innerDotRadius;
    private float outerDotRadius;
    private int gradientEndColor;
    private int dotCenterColor;
    private int grayColor;
    /**
     * Chooses between the gradient cursor line with colored dots and the transparent-paint line
     * with plain dots.
     */
    private boolean drawGradientLine;
    private int textSize;
    private int timeLabelCount;
    private int gridRowCount;
    /**
     * When true, minValue stays 0 instead of the data minimum, so the y range starts at zero.
     */
    private boolean minLineZero;

    /**
     * Recomputed on every draw by computeValueRange; maxValue includes 2% headroom.
     */
    private double minValue ;
    private double maxValue ;

    private static final int DEFAULT_TIME_COUNT = 5;
    private static final int DEFAULT_GRID_ROW = 3;

    private void drawCursor(Canvas canvas) {
        if (lineData == null || lineData.values == null || lineData.values.length <= 0) {
            return;
        }
        int length = lineData.values.length;

        if (drawGradientLine && isValidIndex(selectedIndex)) {
            drawHighlightLine(canvas);
            drawColoredDots(canvas, length);
        } else if (isValidIndex(selectedIndex)) {
            drawCursorLine(canvas);
            drawPlainDots(canvas, length);
        }
    }

    /**
     * For each series with a non-null point at selectedIndex: fills the outer circle in
     * dotCenterColor, fills the inner circle in the series color, then outlines the outer circle.
     * The paint is reused, so the outline keeps the series color set before the inner fill.
     */
    private void drawColoredDots(Canvas canvas, int length) {
        for (int i = 0; i < length; i++) {
            if (seriesPoints.get(i) != null && seriesPoints.get(i).size() > selectedIndex) {
                Point point = seriesPoints.get(i).get(selectedIndex);
                if (point != null) {
                    Paint paint = createLinePaint(dotCenterColor, strokeWidth);
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawCircle(point.x, point.y, outerDotRadius, paint);

                    paint.setColor(lineColors[i]);
                    canvas.drawCircle(point.x, point.y, innerDotRadius, paint);

                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(point.x, point.y, outerDotRadius, paint);
                }
            }

        }
    }

    /**
     * Same positions and circle sizes as drawColoredDots, drawn with a transparent paint.
     */
    private void drawPlainDots(Canvas canvas, int length) {
        for (int i = 0; i < length; i++) {
            if (seriesPoints.get(i) != null && seriesPoints.get(i).size() > selectedIndex) {
                Point point = seriesPoints.get(i).get(selectedIndex);
                if (point != null) {
                    Paint paint = createLinePaint(Color.TRANSPARENT, strokeWidth);
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawCircle(point.x, point.y, innerDotRadius, paint);

                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(point.x, point.y, outerDotRadius, paint);
                }
            }

        }
    }

    /**
     * Takes x from the lowest-numbered series with a non-null point at selectedIndex; Point holds
     * ints, so x is truncated. Draws the vertical line in two halves split at chartBottom/2, each
     * a gradient that runs from backgroundColor at the outer end to grayColor at the middle.
     */
    @NonNull
    private void drawHighlightLine(Canvas canvas) {
        int pointSize = seriesPoints.size();
        Point point = null;
        for (int j = 0; j < pointSize; j++) {
            point = seriesPoints.get(j) != null && seriesPoints.get(j).size() > selectedIndex ? seriesPoints.get(j).get(selectedIndex) : null;
            if (point != null) {
                break;
            }
        }

        if (point != null) {
            Paint paint = new Paint();
            paint.setColor(borderColor);
            paint.setStrokeWidth(lineWidth);
            paint.setStyle(Paint.Style.STROKE);

            LinearGradient linearGradient = new LinearGradient(point.x, chartTop, point.x, chartBottom / 2,
                    backgroundColor, grayColor, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
            canvas.drawLine(point.x, chartTop, point.x, chartBottom / 2, paint);

            LinearGradient linearGradient2 = new LinearGradient(point.x, chartBottom / 2, point.x, chartBottom,
                    grayColor, backgroundColor, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient2);
            canvas.drawLine(point.x, chartBottom / 2, point.x, chartBottom, paint);
        }
    }

    /**
     * Same x lookup as drawHighlightLine; draws one full-height line with a transparent paint.
     */
    private void drawCursorLine(Canvas canvas) {
        int pointSize = seriesPoints.size();
        Point point = null;
        for (int j = 0; j < pointSize; j++) {
            point = seriesPoints.get(j) != null && seriesPoints.get(j).size() > selectedIndex ? seriesPoints.get(j).get(selectedIndex) : null;
            if (point != null) {
                break;
            }
        }
        if (point != null) {
            Paint paint = createLinePaint(Color.TRANSPARENT, lineWidth);
            canvas.drawLine(point.x, chartTop, point.x, chartBottom, paint);
        }
    }

    /**
     * Text is left-aligned, so callers shift x themselves to center labels or to end them at a
     * point.
     */
    private Paint createTextPaint(int textSize, int textColor) {
        Paint paint = new Paint();
        paint.setTypeface(FontManager.getMediumTypeface(getContext()));
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        return paint;
    }

    @NonNull
    private Paint createLinePaint(int color, float strokeWidth) {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        return linePaint;
    }

    /**
     * Fallback x labels when lineData has no xLabels; five entries, matching DEFAULT_TIME_COUNT.
     */
    private String[] getSplitTimes() {
        return new String[]{"9:30", "10:30", "11:30/13:00", "14:00", "15:00"};
    }

    private LineData lineData;
    
    /**
     * Resets both bounds to 0, then gathers every non-null value of every series; each series
     * array must be non-null, since its length is read directly. The max comes from all values,
     * the min too unless minLineZero keeps it at 0, and the max is then raised by 2% of the span:
     * values 10..20 give max 20.2. With no values both bounds stay 0, which drawSeries turns into
     * yScale 0.
     */
    private void computeValueRange() {
        minValue = 0;
        maxValue = 0;

        if (lineData == null || lineData.values == null || lineData.values.length <= 0) {
            return;
        }
        List<Double> allPoints = new ArrayList<>();
        int length = lineData.values.length;
        for (int i = 0; i < length; i++) {
            Double[] data = lineData.values[i];
            int dataLength = data.length;
            for (int j = 0; j < dataLength; j++) {
                if (data[j] != null) {
                    allPoints.add(data[j]);
                }
            }
        }

        if (allPoints.isEmpty()) {
            return;
        }
        maxValue = Collections.max(allPoints);
        if (!minLineZero) {
            minValue = Collections.min(allPoints);
        }

        maxValue = maxValue + (maxValue - minValue) * 0.02;
    }

    /**
     * Only stores the data: the view is not invalidated, and pointCount changes only through
     * updatePointCount(true).
     */
    public void setLineData(LineData lineData) {
        this.lineData = lineData;
    }

    public LineData getLineData() {
        return lineData;
    }

    /**
     * When marketType is "2", uses the extended count whatever the flag. Otherwise false restores
     * the default count and true takes the first series' length, leaving pointCount unchanged if
     * there is no data. It reads both marketType and lineData, so call it after setting them.
     */
    public void updatePointCount(boolean resetFromData) {
        if (TextUtils.equals(marketType, "2")) {
            pointCount = extendedPointCount;
        } else {
            if (!resetFromData) {
                pointCount = defaultPointCount;
            }
            else {
                if (lineData == null || lineData.values == null || lineData.values.length <= 0) {
                    return;
                }
                pointCount = lineData.values[0].length;
            }
        }
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    /**
     * Half of chartRight from the last layout; 0 before the first draw.
     */
    public int getChartCenterX() {
        return (int) (chartRight / 2);
    }

    /**
     * Converts a pixel offset to the nearest slot by rounding (offset + chartLeft)/pointSpacing,
     * then clamps it to 0..first series length - 1 when data exists. Example: spacing 2 and offset
     * 5 give round(2.5) = 3.
     */
    public int getIndexAt(float pixelOffset) {
        int index = Math.round((pixelOffset + chartLeft) / pointSpacing);
        if (lineData != null && lineData.values != null && lineData.values[0].length > 0) {
            if (index >= lineData.values[0].length) {
                index = lineData.values[0].length - 1;
            }
        }

        return index < 0 ? 0 : index;
    }

    /**
     * Reads lineData.values[0] directly, so callers check lineData and values first, as drawCursor
     * does.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < lineData.values[0].length;
    }

    /**
     * The only setter here that calls invalidate.
     */
    public void setHighlight(boolean drawGradientLine, int index) {
        this.drawGradientLine = drawGradientLine;
        this.selectedIndex = index;
        invalidate();
    }

    public void setMinLineZero(boolean minLineZero) {
        this.minLineZero = minLineZero;
    }

    /**
     * Needs at least as many colors as there are series, since series i is drawn with
     * lineColors[i].
     */
    public void setLineColors(int[] lineColors) {
        this.lineColors = lineColors;
    }

    public void setNeedDrawFillColor(boolean needDrawFillColor) {
        this.needDrawFillColor = needDrawFillColor;
    }

    /**
     * columnCount is the number of vertical lines including both edges, and so also the number of
     * x labels needed; rowCount is the number of grid rows. Both take effect on the next draw.
     */
    public void setLabelCounts(int columnCount, int rowCount) {
        this.timeLabelCount = columnCount;
        this.gridRowCount = rowCount;
    }

    /**
     * values[i] is series i indexed by slot, and null entries are gaps. xLabels has one entry per
     * vertical grid line; yLabels runs top, then one per inner horizontal line, then bottom.
     */
    public static class LineData {
        public Double[][] values;
        public String[] xLabels;
        public String[] yLabels;
    }
}
