/*
 * Draws a combined bar and line chart. It plots up to five items as bars against a left scale and
 * as a line with a dot at each point against a right scale, with two interior grid lines, a legend
 * in the top seventh of the view and item captions beneath. Every onDraw recomputes the geometry
 * from the current size and the maxima from the data, so setData only stores the bean and
 * invalidates. Items are matched to columns from the end, so the last item sits in the rightmost
 * column and any extra leading items are not drawn.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10ChartBean;
import com.sollenex.android.stockmodule.model.F10ChartItemBean;
import com.sollenex.android.stockmodule.util.StockDataUtils;

import java.util.ArrayList;

public class F10ChartView extends View {
    /**
     * Number of x slots; with more items than this, only the last columnCount items are drawn.
     */
    private int columnCount = 5;
    private float barWidth;
    private float rightX;
    private float leftX;

    /**
     * Number of vertical bands; rowCount - 1 interior grid lines are drawn.
     */
    private int rowCount = 3;
    private float rowHeight;
    private float rowRatio = 1 / 7.0f;

    /**
     * Height reserved under the plot for item captions.
     */
    private float labelOffset;

    private float topY;
    private float bottomY;

    private float chartHeight;
    private float chartWidth;

    private float viewHeight;
    private float viewWidth;
    private int gridColor;
    private int barColor;
    private int lineColor;
    private int textColor;

    private int gradientStart;
    private int gradientEnd;

    // 存储x轴的值，y轴边界刻度值
    private ArrayList<Float> xPositions;
    /**
     * Y positions of the interior grid lines from top to bottom, rebuilt on each draw.
     */
    private ArrayList<Float> yGridLines;
    private F10ChartBean chartData;

    /**
     * Largest bar value padded by 10%; the left axis scale tops out here.
     */
    private float maxKindle;
    private float maxLine;

    public F10ChartView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    public F10ChartView(Context context) {
        this(context, null);
    }

    public F10ChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initColors() {
        gridColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        barColor = getContext().getResources().getColor(R.color.blu_level3);
        lineColor = getContext().getResources().getColor(R.color.colorFFB834);
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        gradientStart = getContext().getResources().getColor(R.color.transparent);
        gradientEnd = getContext().getResources().getColor(R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeLayout();

        // 绘制边框
        drawBorder(canvas);
        drawHorizontalGrid(canvas);
        drawBars(canvas);
        drawAxisLabels(canvas);
        drawLegend(canvas);
    }

    private void drawLegend(Canvas canvas) {
        if (chartData == null) {
            return;
        }
        float textSize = ChartUtils.dpToPx(getContext(), 12f);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);

        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        float rectWidth = ChartUtils.dpToPx(getContext(), 8f);
        // The legend is centred in the top row band, above the plot area.
        float centerY = rowHeight / 2f;
        paint.setColor(barColor);
        float x = leftX;
        // Baseline that centres the text on centerY; with integer metrics top -12 and bottom 3,
        // this gives 15 / 2 - 3 = 4 px below centerY.
        float textY = (metrics.bottom - metrics.top) / 2 - metrics.bottom + centerY;
        canvas.drawRect(x, centerY - rectWidth / 2f, x + rectWidth, centerY + rectWidth / 2f, paint);

        // Left to right, the legend draws a square swatch, a gap of one swatch width, the bar
        // caption, a gap of two widths, a round swatch, a half-width gap and then the line
        // caption.
        x = x + rectWidth + rectWidth;
        canvas.drawText(chartData.kindleDes, x, textY, textPaint);
        x = x + (textPaint.measureText(chartData.kindleDes) + 2f * rectWidth);

        paint.setColor(lineColor);
        canvas.drawCircle(x + rectWidth / 2f, centerY, rectWidth / 2f, paint);

        x = x + rectWidth + rectWidth / 2f;
        canvas.drawText(chartData.lineDes, x, textY, textPaint);
    }

    private void drawAxisLabels(Canvas canvas) {
        float textSize = ChartUtils.dpToPx(getContext(), 10f);
        // Left labels use the bar scale and right labels use the line scale. Right labels are
        // right-aligned by subtracting their measured width from rightX, and null data shows 0
        // everywhere.
        Paint textPaint = createTextPaint((int) textSize, textColor);
        // 绘制左侧边界刻度
        canvas.drawText(chartData == null ? "0" : StockDataUtils.formatF10Value(chartData, maxKindle), leftX + ChartUtils.dpToPx(getContext(), 2f), topY + textSize, textPaint);
        // 绘制右侧边界刻度
        String maxLineVal = chartData == null ? "0" : StockDataUtils.formatF10ValueText(chartData, maxLine);
        canvas.drawText(maxLineVal, rightX - textPaint.measureText(maxLineVal) - ChartUtils.dpToPx(getContext(), 2f), topY + textSize, textPaint);
        // 绘制底部边界刻度
        canvas.drawText(chartData == null ? "0" : StockDataUtils.formatF10Value(chartData, 0f), leftX + ChartUtils.dpToPx(getContext(), 2f), bottomY, textPaint);
        // 绘制右侧底部边界刻度
        String bottomLineVal = chartData == null ? "0" : StockDataUtils.formatF10ValueText(chartData, 0f);
        canvas.drawText(bottomLineVal, rightX - textPaint.measureText(bottomLineVal) - ChartUtils.dpToPx(getContext(), 2f), bottomY, textPaint);
        // Each grid line's label steps down one band; for example, maxKindle 330 with three rows
        // gives 330 at the top, 220 and 110 on the grid lines and 0 at the bottom.
        float unitKindle = maxKindle / rowCount;
        float unitLine = maxLine / rowCount;
        for (int i = 0; i < yGridLines.size(); i++) {
            float y = yGridLines.get(i);
            canvas.drawText(chartData == null ? "0" : StockDataUtils.formatF10Value(chartData, maxKindle - unitKindle * (i + 1)), leftX + ChartUtils.dpToPx(getContext(), 2f), y, textPaint);
            String lineVal = chartData == null ? "0" : StockDataUtils.formatF10ValueText(chartData, maxLine - unitLine * (i + 1));
            canvas.drawText(lineVal, rightX - textPaint.measureText(lineVal) - ChartUtils.dpToPx(getContext(), 2f), y, textPaint);
        }
    }

    // 绘制柱状图和折线
    private void drawBars(Canvas canvas) {
        if (chartData == null || chartData.items.size() <= 0) {
            return;
        }
        float textSize = ChartUtils.dpToPx(getContext(), 10f);
        Paint textPaint = createTextPaint((int) textSize, textColor);
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        Paint paint1 = new Paint();
        paint1.setColor(barColor);
        paint1.setStrokeWidth(1);
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.FILL);

        Paint lineP = new Paint();
        lineP.setColor(lineColor);
        lineP.setStrokeWidth(3f);
        lineP.setStyle(Paint.Style.STROKE);
        lineP.setAntiAlias(true);

        Paint circleP = new Paint();
        circleP.setColor(lineColor);
        circleP.setStrokeWidth(1f);
        circleP.setStyle(Paint.Style.FILL);
        circleP.setAntiAlias(true);

        Path path = new Path();
        Path linePath = new Path();
        // Pixels per unit for each series; a zero maximum makes all heights 0. With the 10%
        // padding, the tallest bar reaches about 91% of chartHeight.
        float kindle = maxKindle > 0 ? chartHeight / maxKindle : 0;
        float line = maxLine > 0 ? chartHeight / maxLine : 0;
        // i walks the items and j walks the columns backwards together, so items stay
        // right-aligned and the loop ends when either list runs out. j2 ends as the leftmost drawn
        // column.
        int i = chartData.items.size() - 1;
        int j = xPositions.size() - 1;
        float j2 = 0;
        // 绘制柱状图
        for (; i >= 0 && j >= 0; i--, j--) {
            F10ChartItemBean item = chartData.items.get(i);
            float x = xPositions.get(j);
            j2 = x;
            float y = item.kindle * kindle;
            path.addRect(x - barWidth / 2f, bottomY - y, x + barWidth / 2f, bottomY, Path.Direction.CW);

            float y2 = item.line * line;
            // Each drawn column also gets a full-height vertical grid line.
            canvas.drawLine(x, bottomY, x, topY, paint);
            if (linePath.isEmpty()) {
                linePath.moveTo(x, bottomY - y2);
            } else {
                linePath.lineTo(x, bottomY - y2);
            }
            // The caption baseline sits about halfway into the bottom label strip.
            float textY = bottomY + labelOffset / 2f + textSize / 2f;
            String info = item.info;
            canvas.drawText(info, x - textPaint.measureText(info) / 2f, textY, textPaint);
        }
        // Closes the line path down to the bottom at the leftmost point and across to the last
        // column, where the line started, to form the area under the line.
        Path fillPath = new Path();
        fillPath.addPath(linePath);
        fillPath.lineTo(j2, bottomY);
        fillPath.lineTo(xPositions.get(xPositions.size() - 1), bottomY);

        // 创建渐变效果
        Paint fillPaint = new Paint();
        LinearGradient gradient = new LinearGradient(leftX, topY, leftX, bottomY, new int[]{gradientStart, gradientEnd}, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
        canvas.drawPath(fillPath, fillPaint);

        // Drawn in the order fill, bars, line, so the line stays above the bars; the dots follow
        // in a second pass on top.
        canvas.drawPath(path, paint1);
        canvas.drawPath(linePath, lineP);

        //绘制圆点
        for (int m = chartData.items.size() - 1, n = xPositions.size() - 1; m >= 0 && n >= 0; m--, n--) {
            F10ChartItemBean item = chartData.items.get(m);
            float x = xPositions.get(n);
            float y2 = item.line * line;
            canvas.drawCircle(x, bottomY - y2, DisplayUtils.dipToPxFloat(3f), circleP);
        }
    }

    private void computeMaxValues() {
        // Maxima start at 0, so negative values never lower the scale, and data with no positive
        // values leaves both maxima at 0.
        maxKindle = 0;
        maxLine = 0;
        if (chartData != null) {
            for (F10ChartItemBean item : chartData.items) {
                if (item.kindle > maxKindle) {
                    maxKindle = item.kindle;
                }
                if (item.line > maxLine) {
                    maxLine = item.line;
                }
            }
        }
        //最大值增加10%
        maxKindle = (float) (maxKindle * 1.1);
        // For example, a largest line value of 50 becomes 55.
        maxLine = (float) (maxLine * 1.1);
    }

    private void drawHorizontalGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        for (Float y : yGridLines) {
            canvas.drawLine(leftX, y, rightX, y, paint);
        }
    }

    private void computeLayout() {
        // Example at a height of 700 px and 3 px per dp: rowHeight 100, labelOffset 60, topY 100,
        // bottomY 640 and chartHeight 540.
        viewHeight = getHeight();
        viewWidth = getWidth();

        leftX = 0;
        rightX = viewWidth;

        rowHeight = viewHeight * 1.0f / 7.0f;
        labelOffset = DisplayUtils.dipToPxFloat(20);

        topY = rowHeight;
        bottomY = viewHeight - labelOffset;

        barWidth = DisplayUtils.dipToPxFloat(15);

        chartHeight = bottomY - topY;
        chartWidth = rightX - leftX;

        // 计算y好x轴坐标值
        computeGridPositions();
        // 计算折线图和柱状图的最大值
        computeMaxValues();
    }

    private void computeGridPositions() {
        yGridLines = new ArrayList<>();
        xPositions = new ArrayList<>();

        // Columns are one dp narrower than a fifth of the width; for example, width 500 and 2 px
        // per dp give span 98 and centres 49, 147, 245, 343 and 441.
        float span = viewWidth / columnCount - DisplayUtils.dipToPxFloat(1);
        for (int i = 0; i < columnCount; i++) {
            float x = (span / 2f + i * span);
            xPositions.add(x);
        }

        // Divides the plot into rowCount bands and stores only the inner boundaries; for example,
        // topY 100 and bottomY 640 give lines at 280 and 460.
        float span2 = (bottomY - topY) / rowCount;
        for (int i = 1; i < rowCount; i++) {
            float y = topY + i * span2;
            yGridLines.add(y);
        }
    }

    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        // Inset by one pixel on each side so the vertical edges are not clipped by the view
        // bounds; coordinates are truncated to int.
        canvas.drawRect(new Rect((int) leftX + 1, (int) topY, (int) rightX - 1, (int) bottomY), paint);
    }

    public F10ChartBean getData() {
        return chartData;
    }

    public void setData(F10ChartBean chartData) {
        this.chartData = chartData;
        // Only a redraw is requested, since the view's size does not depend on the data.
        invalidate();
    }

    private Paint createTextPaint(int textSize, int mTextColor) {
        Paint paint = new Paint();
        // Axis and caption text use TypefaceUtil's setup; the legend's text paint does not.
        TypefaceUtil.applyToPaint(paint);
        paint.setAntiAlias(true);
        paint.setColor(mTextColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        return paint;
    }

}
