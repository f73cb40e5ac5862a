/*
 * Draws a chart with up to columnCount bars, an overlaid line and a gradient area under that line,
 * from an F10ChartBean passed to setData. Each onDraw first runs computeLayout, which sizes the
 * plot area from the current view size, rebuilds the column centers and grid positions, and
 * recomputes both scale maxima. The draw steps then read those shared fields in a fixed order:
 * border, grid, data series, axis labels, legend. Bars are scaled against maxKindle and labelled
 * on the left, and the line is scaled against maxLine and labelled on the right. setData only
 * stores the bean and invalidates, so everything derived is rebuilt on the next draw.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stock.model.F10ChartBean;
import com.sollenex.android.stock.model.F10ChartItemBean;
import com.sollenex.android.stockchart.util.ChartInitializer;
import com.sollenex.android.stockchart.util.DensityUtil;

import java.util.ArrayList;

public class F10ChartView extends View {

    private F10ChartBean data;

    private float width;
    private float height;

    /**
     * Also splits the width into equal slots in initGridPositions, and only the last columnCount
     * items of the bean get a slot.
     */
    private int columnCount = 5;// 柱子数
    /**
     * The plot area is split into rowCount bands, so rowCount - 1 inner grid lines are drawn and
     * each axis label step is the maximum divided by rowCount.
     */
    private int rowCount = 3;
    /**
     * Bar width as a fraction of one column slot: with a width of 700 px and 5 columns, a slot is
     * 140 px wide and a bar is 20 px wide.
     */
    private float barWidthRatio = 1 / 7.0f;
    private float topPadding;
    private float bottomPadding;
    private float chartTop;
    private float chartBottom;
    private float chartLeft;
    private float chartRight;
    private float chartHeight;
    private float chartWidth;
    private float barWidth;
    /**
     * computeMaxValues sets both maxima to 1.1 times the largest value. They stay 0 when there is
     * no data, and drawDataSeries then uses a scale of 0 instead of dividing.
     */
    private float maxKindle;
    private float maxLine;
    /**
     * X centers of the column slots from left to right, rebuilt on every layout pass.
     */
    private ArrayList<Float> barCenters;
    /**
     * Y positions of the inner horizontal grid lines from top to bottom; the top and bottom edges
     * are not included.
     */
    private ArrayList<Float> gridLines;

    private int gridColor;
    private int kindleColor;
    private int lineColor;
    private int textColor;
    private int gradientStartColor;
    private int gradientEndColor;

    public F10ChartView(Context context) {
        this(context, null);
    }

    public F10ChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    /**
     * Colors are resolved once here from theme attributes and color resources and cached in
     * fields; the draw methods only read those fields.
     */
    private void initColors() {
        gridColor = ResourceUtil.getAttrColor(R.attr.attr_blk_level5, getContext().getTheme());
        kindleColor = getContext().getResources().getColor(R.color.blu_level3);
        lineColor = getContext().getResources().getColor(R.color.colorFF6D00);
        textColor = ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, getContext().getTheme());
        gradientStartColor = getContext().getResources().getColor(R.color.t_66FF6D00);
        gradientEndColor = getContext().getResources().getColor(R.color.t_00FF6D00);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run before every draw step, because each of them reads the positions and maxima it
        // sets; running it per draw also follows any change of view size.
        computeLayout();
        drawBorder(canvas);
        drawGridLines(canvas);
        drawDataSeries(canvas);
        drawAxisLabels(canvas);
        drawLegend(canvas);
    }

    /**
     * Draws a colored square followed by its caption for the bar series and the line series.
     */
    private void drawLegend(Canvas canvas) {
        // With no bean, no legend is drawn.
        if (data == null) {
            return;
        }
        Paint textPaint = createPaint((int) DensityUtil.dpToPx(getContext(), 12), textColor);
        Paint p = new Paint();
        p.setStrokeWidth(1);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        float size = DensityUtil.dpToPx(getContext(), 8);
        // The legend row is centered in the top padding band. textTop moves the baseline so the
        // text's middle lines up with the square's middle; for example, font top -30 and bottom 8
        // give (38 / 2) - 8 = 11.
        float centerHeight = topPadding / 2;
        float textTop = (fm.bottom - fm.top) / 2 - fm.bottom;
        p.setColor(kindleColor);
        float x = chartLeft;
        canvas.drawRect(x, centerHeight - size / 2, x + size, centerHeight + size / 2, p);
        float textStartX = x + size + size;
        canvas.drawText(data.kindleDes, textStartX, centerHeight + textTop, textPaint);
        // The second entry starts after the first caption plus a gap of two squares. With size 20,
        // textStartX 40 and a caption 150 px wide, that gives 150 + 40 + 40 = 230.
        float lineRectX = textPaint.measureText(data.kindleDes) + size * 2 + textStartX;
        p.setColor(lineColor);
        canvas.drawRect(lineRectX, centerHeight - size / 2, lineRectX + size, centerHeight + size / 2, p);
        canvas.drawText(data.lineDes, lineRectX + size + size, centerHeight + textTop, textPaint);
    }

    /**
     * Writes left-aligned bar values and right-aligned line values at the top, at the bottom and
     * at each inner grid line; with no bean, every label is "0".
     */
    private void drawAxisLabels(Canvas canvas) {
        float textSize = DensityUtil.dpToPx(getContext(), 12);
        Paint textPaint = createPaint((int) textSize, textColor);
        // The top labels are placed one text size below chartTop so they sit inside the plot area.
        canvas.drawText(data == null ? "0" : data.handleKindleData(maxKindle),
                chartLeft,
                textSize + chartTop, textPaint);
        String maxLineText = data == null ? "0" : data.handleLineData(maxLine);
        canvas.drawText(maxLineText,
                chartRight - textPaint.measureText(maxLineText),
                textSize + chartTop, textPaint);
        canvas.drawText(data == null ? "0" : data.handleKindleData(0),
                chartLeft,
                chartBottom, textPaint);
        maxLineText = data == null ? "0" : data.handleLineData(0);
        canvas.drawText(maxLineText,
                chartRight - textPaint.measureText(maxLineText),
                chartBottom, textPaint);
        // Inner grid line i sits i + 1 rows below the top, so its value is the maximum minus i + 1
        // steps; a maxKindle of 330 with 3 rows gives 220 and 110.
        float kindleDelt = maxKindle / rowCount;
        float lineDelt = maxLine / rowCount;
        for (int i = 0; i < gridLines.size(); i++) {
            float height = gridLines.get(i);
            canvas.drawText(data == null ? "0" : data.handleKindleData(maxKindle - (i + 1) * kindleDelt),
                    chartLeft,
                    height, textPaint);
            maxLineText = data == null ? "0" : data.handleLineData(maxLine - (i + 1) * lineDelt);
            canvas.drawText(maxLineText,
                    chartRight - textPaint.measureText(maxLineText),
                    height, textPaint);
        }
    }

    /**
     * Draws the bars, the line with its gradient fill and the item captions,
     * aligning the last items with the last columns.
     */
    private void drawDataSeries(Canvas canvas) {
        float left;
        float lastCenter = 0;
        // Nothing is drawn for a missing bean or an empty item list, so the fill step below always
        // has at least one column.
        if (data == null || data.items.size() <= 0) {
            return;
        }
        float textSize = DensityUtil.dpToPx(getContext(), 11);
        Paint textPaint = createPaint((int) textSize, textColor);
        Paint sparePaint = new Paint();
        sparePaint.setColor(gridColor);
        sparePaint.setStrokeWidth(1);
        sparePaint.setStyle(Paint.Style.STROKE);

        Paint barPaint = new Paint();
        barPaint.setColor(kindleColor);
        barPaint.setStrokeWidth(1);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);

        Paint linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);


        Path barPath = new Path();
        Path linePath = new Path();

        // Pixels per data unit. A zero maximum gives 0, which puts every bar top and line point on
        // chartBottom.
        float kindleRatio = maxKindle > 0 ? chartHeight / maxKindle : 0;
        float lineRatio = maxLine > 0 ? chartHeight / maxLine : 0;

        // Walks the items from the last one backward, pairing each with the rightmost free column.
        // With 7 items and 5 columns, items 6 down to 2 are drawn; with 3 items, only the 3
        // rightmost columns are used.
        int index = data.items.size() - 1;
        int barCentersIndex = barCenters.size() - 1;

        while (index >= 0 && barCentersIndex >= 0) {
            F10ChartItemBean bean = data.items.get(index);
            float center = barCenters.get(barCentersIndex);
            // When the loop ends, this holds the center of the leftmost drawn column, where the
            // fill is closed.
            lastCenter = center;
            left = center - barWidth / 2;
            float kindle = bean.kindle * kindleRatio;
            // All bars are collected into one path and drawn last, so they sit on top of the fill
            // and the line.
            barPath.addRect(left, chartBottom - kindle, center + barWidth / 2, chartBottom, Path.Direction.CW);

            // A vertical separator in the grid color runs through the center of each used column.
            canvas.drawLine(center, chartBottom, center, chartTop, sparePaint);

            float line = bean.line * lineRatio;
            // The first point visited is the rightmost one, so the line path runs from right to
            // left.
            if (linePath.isEmpty()) {
                linePath.moveTo(center, chartBottom - line);
            } else {
                linePath.lineTo(center, chartBottom - line);
            }
            String info = bean.info;
            // The caption is centered under its column, with its baseline half a text size below
            // the middle of the bottom padding band.
            canvas.drawText(info,
                    center - textPaint.measureText(info) / 2,
                    chartBottom + bottomPadding / 2 + textSize / 2,
                    textPaint);
            barCentersIndex--;
            index--;
        }
        // The fill copies the line, drops to the baseline under the leftmost point and runs along
        // the baseline to the last column center. The default fill style closes the shape back to
        // the line's start.
        Path filledPath = new Path();
        filledPath.addPath(linePath);
        filledPath.lineTo(lastCenter, chartBottom);
        filledPath.lineTo(barCenters.get(barCenters.size() - 1), chartBottom);

        Paint gradientPaint = new Paint();
        // The vertical gradient spans the plot height, from the start color at chartTop to the end
        // color at chartBottom; CLAMP keeps the edge colors outside that range.
        gradientPaint.setShader(new LinearGradient(chartLeft, chartTop,
                chartLeft, chartBottom,
                new int[]{gradientStartColor, gradientEndColor}, null, Shader.TileMode.CLAMP));
        // Drawn in order fill, line, bars, so each layer covers the one before it.
        canvas.drawPath(filledPath, gradientPaint);
        canvas.drawPath(linePath, linePaint);
        canvas.drawPath(barPath, barPaint);
    }

    /**
     * Scans every item, including items without a column, for the largest bar and line values; a
     * largest value of 300 becomes 330. Values of 0 or below leave a maximum at 0.
     */
    private void computeMaxValues() {
        maxKindle = 0;
        maxLine = 0;
        if (data != null) {
            for (F10ChartItemBean bean : data.items) {
                if (bean.kindle > maxKindle) {
                    maxKindle = bean.kindle;
                }
                if (bean.line > maxLine) {
                    maxLine = bean.line;
                }
            }
        }
        // leave 10% headroom above the highest value
        maxKindle = (float) (maxKindle * 1.1);
        maxLine = (float) (maxLine * 1.1);
    }

    /**
     * Draws full-width lines only at the inner row boundaries; drawBorder supplies the top and
     * bottom edges.
     */
    private void drawGridLines(Canvas canvas) {
        Paint sparePaint = new Paint();
        sparePaint.setColor(gridColor);
        sparePaint.setStrokeWidth(1);
        sparePaint.setStyle(Paint.Style.STROKE);
        for (Float gridLine : gridLines) {
            canvas.drawLine(chartLeft, gridLine, chartRight, gridLine, sparePaint);
        }
    }

    /**
     * Uses the full width and reserves one seventh of the height for the legend above and one
     * seventh for captions below. A height of 700 gives chartTop 100, chartBottom 600 and
     * chartHeight 500.
     */
    private void computeLayout() {
        height = getHeight();
        width = getWidth();
        chartLeft = 0;
        chartRight = width;
        topPadding = height * 1.0f / 7;
        bottomPadding = height * 1.0f / 7;
        chartTop = topPadding;
        chartBottom = height - bottomPadding;
        barWidth = width / columnCount * barWidthRatio;
        chartHeight = chartBottom - chartTop;
        chartWidth = chartRight - chartLeft;
        initGridPositions();
        computeMaxValues();
    }

    /**
     * Column i is centered at i + 0.5 slots, so a width of 700 with 5 columns gives 70, 210, 350,
     * 490 and 630. A plot from 100 to 600 with 3 rows gets lines at about 266.7 and 433.3.
     */
    private void initGridPositions() {
        gridLines = new ArrayList<>();
        barCenters = new ArrayList<>();
        float barDelt = width / columnCount;
        for (int i = 0; i < columnCount; i++) {
            barCenters.add(barDelt / 2 + i * barDelt);
        }

        float rowHeight = (chartBottom - chartTop) / rowCount;
        for (int i = 1; i < rowCount; i++) {
            gridLines.add(chartTop + i * rowHeight);
        }
    }

    /**
     * Left and right edges are moved in by 1 px, and the coordinates are cut to whole pixels.
     */
    private void drawBorder(Canvas canvas) {
        Paint sparePaint = new Paint();
        sparePaint.setColor(gridColor);
        sparePaint.setStrokeWidth(1);
        sparePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(new Rect((int) chartLeft + 1, (int) chartTop, (int) chartRight - 1, (int) chartBottom), sparePaint);
    }

    public F10ChartBean getData() {
        return data;
    }

    /**
     * Only the reference is kept; the layout and the maxima are derived during the draw that
     * invalidate schedules.
     */
    public void setData(F10ChartBean data) {
        this.data = data;
        invalidate();
    }

    /**
     * ChartInitializer's settings are applied first, so the antialias, color, left alignment and
     * size set after it take precedence.
     */
    private Paint createPaint(int textSize, int color) {
        Paint textPaint = new Paint();
        ChartInitializer.initPaint(textPaint);
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        return textPaint;
    }
}
