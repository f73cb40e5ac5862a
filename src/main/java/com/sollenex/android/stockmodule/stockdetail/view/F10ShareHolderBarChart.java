/*
 * Draws a bar chart of shareholder holding ratios on top of BarLineChartBase, or a centred
 * placeholder text when a model was set but holds no holder items. setShareHolderModel stores the
 * model and raises a pending flag. Each dispatchDraw then resets the base chart data and either
 * paints the placeholder or hands over to the base class. The drawContent override rebuilds
 * barValues from the model, puts the baseline at the bottom of the content rect and paints one bar
 * per holder, labelling only the first and last bars.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderModel;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderTimes;
import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.ChartDataSet;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.chart.view.BarLineChartBase;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class F10ShareHolderBarChart extends BarLineChartBase {
    private boolean showReportName;
    private float reportNameY;

    public F10ShareHolderBarChart(Context context) {
        this(context, null);
    }

    public F10ShareHolderBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private float baselineY = 0f;
    /**
     * Rebuilt by getMax on every drawContent call, so it never carries values across draws; null
     * ratios are stored as 0.
     */
    private List<Double> barValues = new ArrayList<>();
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint emptyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Parsed with Color.parseColor for each bar, so it must stay a valid color string such as
     * #RRGGBB.
     */
    private String barColor = "#3B7EEE";
    /**
     * Stays false until the first setShareHolderModel call; until then dispatchDraw always defers
     * to the base class, even with no model.
     */
    private boolean hasPendingModel;
    private float barWidth = 0;
    /**
     * Number of bar slots getBarX divides the view width into, whatever the number of values
     * actually drawn.
     */
    private int totalBarCount = 10;
    private String emptyText = "暂无相关数据";
    private HSF10ShareHolderModel shareHolderModel;

    private int textColor;
    private int gridColor;
    private int emptyTextColor;

    public F10ShareHolderBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColor = ResourceUtil.getThemeColor(R.attr.attr_share_holder_bar_text, context.getTheme());
        gridColor = ResourceUtil.getThemeColor(R.attr.attr_bg_content, context.getTheme());
        emptyTextColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
    }

    /**
     * Runs on every redraw. After setShareHolderModel, every draw with a null or empty holder
     * list shows emptyText instead.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runs before the empty check so that every draw starts from a fresh single empty data set
        // passed to setData.
        resetChartData();
        if (hasPendingModel && (shareHolderModel == null || shareHolderModel.getHolderItemList() == null
                || shareHolderModel.getHolderItemList().size() <= 0)) {
            drawEmptyText(canvas);
            return;
        }

        super.dispatchDraw(canvas);
    }

    private void drawEmptyText(Canvas canvas) {
        int textSize = (int) DensityUtils.dp2px(getContext(), 14f);
        emptyTextPaint.setColor(emptyTextColor);
        emptyTextPaint.setTextSize(textSize);
        int textWidth = (int) emptyTextPaint.measureText(emptyText);
        // Horizontally centred; the baseline sits half a text size above the vertical middle, e.g.
        // a 200px view with 42px text puts it at y 79.
        canvas.drawText(emptyText, (getWidth() - textWidth) / 2,
                (getHeight() - emptyTextPaint.getTextSize()) / 2, emptyTextPaint);
    }

    @Override
    protected void drawContent(Canvas canvas, Rect canvasRect) {
        // The baseline is the bottom of the unshrunk canvasRect, which equals rect.bottom in
        // drawBars because only the top is moved.
        updateBaseline(canvasRect);
        // getMax also refills barValues and never returns below 0, so with min 0, max == min
        // exactly when no ratio is positive.
        double max = getMax();
        double min = 0;
        Rect rect = new Rect(canvasRect);
        int headerHeight = (int) DensityUtils.dp2px(getContext(), 11f);
        // Reserves 11dp above the tallest bar for the percentage labels drawn over it.
        rect.top += headerHeight;
        drawBars(canvas, rect, max, min);
    }

    private void drawBars(Canvas canvas, Rect rect, double max, double min) {
        if (barValues == null || barValues.size() <= 0) {
            return;
        }

        // Also guards the division by max below; when all ratios are zero or negative nothing is
        // drawn, not even the baseline.
        if (max == min) {
            return;
        }
        for (int i = 0; i < barValues.size(); i++) {
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(Color.parseColor(barColor));
            float x = getBarX(rect.left, i);
            float lx = x - getBarWidth();
            float rx = x;
            float ty;
            float by;
            double y = barValues.get(i);
            // Positive ratios grow up from the baseline scaled to max: height 100, max 40 and y 10
            // give a top 25px above the bottom.
            if (y >= 0) {
                ty = (float) (rect.bottom - rect.height() * y / max);
                by = baselineY;
            } else {
                // With min 0 this gives by = bottom + height * |y| / max, so a negative bar
                // extends below the baseline at the same scale.
                ty = baselineY;
                by = (float) (rect.bottom - rect.height() * (y - min) / (max - min));
            }
            canvas.drawRect(lx, ty, rx, by, barPaint);

            // Only the first and last bars get a label, drawn 3px plus half the text size above
            // the bar top.
            if (i == 0 || i == barValues.size() - 1) {
                int textSize = (int) DensityUtils.dp2px(getContext(), 10f);
                float textDrawY = ty - textSize / 2 - 3f;
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(textColor);
                String text = TextFormatter.formatPercentOrDash(y, 2);
                Rect bounds = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                TypefaceUtil.applyToPaint(textPaint);

                if (i == 0) {
                    // Stored so that drawReportName puts the report name on the same line as the
                    // first bar's label.
                    reportNameY = textDrawY;
                    drawReportName(canvas, x);
                }

                // With more than one bar, the last label is shifted left by its own width so that
                // it ends at the bar's right edge x; a single bar keeps its label starting at the
                // bar's left edge.
                if (i == barValues.size() - 1 && barValues.size() > 1) {
                    lx = x - textPaint.measureText(text);
                }
                canvas.drawText(text, lx, textDrawY, textPaint);
            }
        }
        // Drawn after the bars, so the grid-coloured baseline lies over their bottom edges.
        linePaint.setColor(gridColor);
        canvas.drawLine(0, baselineY, rect.right, baselineY, linePaint);
    }

    private void drawReportName(Canvas canvas, float startX) {
        if (!showReportName) {
            return;
        }

        // shareHolderModel is non-null here because this call only happens while bars exist, which
        // needs holder items; only the first times entry is shown.
        if (shareHolderModel.getTimesList() != null && shareHolderModel.getTimesList().size() > 0) {
            HSF10ShareHolderTimes date = shareHolderModel.getTimesList().get(0);
            String text = date.getReportName();
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int startY = (int) DensityUtils.dp2px(getContext(), 1f);
            // Right-aligned at the view edge with a 1dp margin held in startY, using textPaint as
            // just set up for the first label.
            canvas.drawText(text, getWidth() - bounds.width() - startY, reportNameY, textPaint);
        }
    }

    private double getMax() {
        double max = 0;
        if (barValues != null) {
            barValues.clear();
        }

        if (shareHolderModel == null || shareHolderModel.getHolderItemList() == null
                || shareHolderModel.getHolderItemList().size() <= 0) {
            return max;
        }

        for (int i = 0; i < shareHolderModel.getHolderItemList().size(); i++) {
            Double data = shareHolderModel.getHolderItemList().get(i).getHolderRatio();
            if (data == null) {
                data = 0d;
            }

            barValues.add(data);
            if (data > max) {
                max = data;
            }
        }
        return max;
    }

    private void updateBaseline(Rect rect) {
        baselineY = rect.top + rect.height();
    }

    /**
     * Returns the right edge of bar index, with gaps of (width - totalBarCount * barWidth) /
     * (totalBarCount - 1): width 1000, 10 slots and barWidth 40 give gaps of 66.7, and index 9
     * ends at startX + 1000.
     */
    private float getBarX(float startX, int index) {
        return startX + index * ((getWidth() - totalBarCount * getBarWidth()) / (totalBarCount - 1))
                + getBarWidth() * (index + 1);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    public void setTotalBarCount(int totalBarCount) {
        this.totalBarCount = totalBarCount;
    }

    /**
     * The pending flag lets later draws choose between the empty text and the bars.
     */
    public void setShareHolderModel(HSF10ShareHolderModel model, boolean showReportName) {
        hasPendingModel = true;
        this.shareHolderModel = model;
        this.showReportName = showReportName;
        resetChartData();
    }

    /**
     * Replaces the base chart data with one unnamed, empty data set; the bars come from the model,
     * not from this data.
     */
    private void resetChartData() {
        ChartData chartData = new ChartData();
        List<ChartDataSet> dataSets = new ArrayList<>();
        dataSets.add(new ChartDataSet("", new ArrayList<>()));
        chartData.setDataSets(dataSets);
        setData(chartData);
    }
}
