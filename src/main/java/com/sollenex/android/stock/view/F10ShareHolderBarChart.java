/*
 * Draws one bar per shareholder holding ratio of an HSF10ShareHolderModel on top of
 * BarLineChartBase, or centered placeholder text when a newly set model has no items.
 * setHolderModel stores the model and sets a refresh flag. dispatchDraw then either draws the
 * placeholder or lets the base class draw, which calls drawContent. drawContent puts the baseline
 * at the content bottom, rebuilds holderRatios and their maximum through getMax, and then calls
 * drawBars. drawBars scales each bar against that maximum, labels the first and last bars and can
 * print the first report name at the right edge.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.HSF10ShareHolderItem;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.android.stock.model.HSF10ShareHolderTimes;
import com.sollenex.android.stockchart.util.ChartInitializer;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.utils.ChartUtils;
import com.sollenex.chart.view.BarLineChartBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of F10 shareholder change info block.
 *
 */

public class F10ShareHolderBarChart extends BarLineChartBase {
    // Y position of the bars' base line
    private float zeroLineY = 0f;

    /**
     * Baseline of the first bar's value label; drawReportName reuses it so the report name lines
     * up with that label.
     */
    private float firstLabelY;
    private boolean showReportName;

    private HSF10ShareHolderModel holderModel;
    /**
     * Refilled from the model on every getMax call.
     */
    private List<Double> holderRatios = new ArrayList<>();
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint emptyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Bar color hex value
    private String barColorHex = "#3B7EEE";

    private int labelColor;
    private int zeroLineColor;
    /**
     * Stays 0 until setBarWidth is called, and the bar positions depend on it.
     */
    private float barWidth = 0f;

    // The total bar number
    private int totalBarCount = 10;
    /**
     * Set by setHolderModel and cleared after the placeholder has been drawn once.
     */
    private boolean needsRefresh;
    private String emptyText = "暂无相关数据";
    private int emptyTextColor;

    public F10ShareHolderBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        labelColor = ResourceUtil.getAttrColor(R.attr.attr_share_holder_bar_text, context.getTheme());
        zeroLineColor = ResourceUtil.getAttrColor(R.attr.attr_bg_content, context.getTheme());
        emptyTextColor = ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, context.getTheme());
    }

    public F10ShareHolderBarChart(Context context) {
        this(context, null);
    }

    public F10ShareHolderBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Fresh empty chart data is installed before each draw. The placeholder appears only on
        // the first draw after setHolderModel; later draws of an empty model go through the base
        // class.
        resetChartData();
        if (needsRefresh && (holderModel == null || holderModel.getHolderItemList() == null || holderModel.getHolderItemList().size() <= 0)) {
            drawEmptyState(canvas);
            needsRefresh = false;
        } else {
            super.dispatchDraw(canvas);
        }
    }


    private void drawEmptyState(Canvas canvas) {
        int emptyTextSize = (int) ChartUtils.dpToPx(getContext(), 14);
        emptyTextPaint.setColor(emptyTextColor);
        emptyTextPaint.setTextSize(emptyTextSize);
        int emtyTextWidth = (int) emptyTextPaint.measureText(emptyText);
        // Centers the text horizontally; the y value, half of the height minus the text size, is
        // used as the baseline.
        canvas.drawText(emptyText, (getWidth() - emtyTextWidth) / 2, (getHeight() - emptyTextPaint.getTextSize()) / 2, emptyTextPaint);
    }

    @Override
    protected void drawContent(Canvas canvas, Rect contentRect) {
        updateZeroLine(contentRect);
        double max = getMax();
        // The minimum is fixed at 0, so bars grow from the baseline.
        double min = 0;
        Rect rect = new Rect(contentRect);
        // An 11 dp inset at the top leaves room for a value label above the tallest bar.
        rect.top += (int) ChartUtils.dpToPx(getContext(), 11);
        drawBars(canvas, rect, max, min);
    }

    private void drawBars(Canvas canvas, Rect contentRect, double max, double min) {
        // Stops when there are no ratios or none is above 0 (max equals min), so the scaling below
        // never divides by zero.
        if (holderRatios == null || holderRatios.size() <= 0 || max == min) {
            return;
        }
        for (int i = 0; i < holderRatios.size(); i++) {
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(Color.parseColor(barColorHex));
            float right = getBarRightX(contentRect.left, i);
            float left = right - getBarWidth();
            float top, bottom;
            double value = holderRatios.get(i);
            if (value >= 0) {
                // Height scales linearly against the inset rect: in a rect 100 px tall, with a max
                // of 40, a value of 10 puts the top 25 px above the bottom. The bar then reaches
                // down to the baseline.
                top = (float) (contentRect.bottom - contentRect.height() * value / (max));
                bottom = zeroLineY;
            } else {
                top = zeroLineY;
                bottom = (float) (contentRect.bottom - contentRect.height() * (value - min) / (max - min));
            }
            canvas.drawRect(left, top, right, bottom, barPaint);
            // only the first and the last bars get a value label
            if (i == 0 || i == holderRatios.size() - 1) {
                int textSize = (int) ChartUtils.dpToPx(getContext(), 10);
                // The label's baseline sits half a text size plus 3 px above the bar top.
                float textTop = top - textSize / 2 - 3;
                float textLeft = left;
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setColor(labelColor);
                String display = NumberFormatUtil.formatDecimal(value, 2);
                Rect textWithBorder = new Rect();
                textPaint.getTextBounds(display, 0, display.length(), textWithBorder);
                ChartInitializer.initPaint(textPaint);
                // Only the first bar's label records its baseline and triggers the report name.
                if (i == 0) {
                    firstLabelY = textTop;
                    drawReportName(canvas, right);
                }
                // When there is more than one bar, the last label ends at the bar's right edge; a
                // single bar keeps its label left-aligned.
                if (i == holderRatios.size() - 1 && holderRatios.size() > 1) {
                    textLeft = right - textPaint.measureText(display);
                }
                canvas.drawText(display, textLeft, textTop, textPaint);
            }
        }

        zeroLinePaint.setColor(zeroLineColor);
        // The baseline is drawn after the bars, so it covers their bottom edges.
        canvas.drawLine(0, zeroLineY, contentRect.right, zeroLineY, zeroLinePaint);
    }

    private void drawReportName(Canvas canvas, float barRight) {
        // Draws only when enabled and the times list is not empty. The first entry's report name
        // is placed 1 dp from the view's right edge, on the first label's baseline.
        if (!showReportName || this.holderModel.getTimesList() == null || this.holderModel.getTimesList().size() <= 0) {
            return;
        }
        String text = ((HSF10ShareHolderTimes) this.holderModel.getTimesList().get(0)).getReportName();
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int offset = (int) ChartUtils.dpToPx(getContext(), 1);
        float textLeft = getWidth() - textBounds.width() - offset;
        canvas.drawText(text, textLeft, firstLabelY, textPaint);
    }

    /**
     * Has a side effect: holderRatios is cleared and refilled in model order, with null ratios
     * counted as 0. drawContent calls this before drawBars, which reads the list. The returned
     * maximum is 0 for an empty model.
     */
    private double getMax() {
        double maxValue = 0;
        if (holderRatios != null) {
            holderRatios.clear();
        }
        if (holderModel != null && holderModel.getHolderItemList() != null && holderModel.getHolderItemList().size() > 0) {
            for (int i = 0; i < holderModel.getHolderItemList().size(); i++) {
                Double current = ((HSF10ShareHolderItem) holderModel.getHolderItemList().get(i)).getHolderRatio();
                if (current == null) {
                    current = 0.0;
                }
                holderRatios.add(current);
                if (current > maxValue) {
                    maxValue = current;
                }
            }
        }
        return maxValue;
    }

    private void updateZeroLine(Rect contentRect) {
        // Equals the content rect's bottom edge.
        zeroLineY = contentRect.top + contentRect.height();
    }

    /**
     * Returns the right x coordinate of the bar by the index.
     *
     * @param left        The left x coordinate of the content region
     * @param barPosition The index of the bar in the bar set
     * @return The right x coordinate of the bar
     */
    private float getBarRightX(float left, int barPosition) {
        // Spreads totalBarCount bars over the full view width with equal gaps. A width of 1000
        // with 10 bars of 40 px gives a gap of 600 / 9, about 66.7; bar 1 then ends at left + 66.7
        // + 80, about left + 146.7.
        float gapPixels = (getWidth() - totalBarCount * getBarWidth()) / (totalBarCount - 1);
        return left + gapPixels * barPosition + (barPosition + 1) * getBarWidth();
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setTotalBarCount(int totalBarCount) {
        this.totalBarCount = totalBarCount;
    }

    /**
     * Takes effect on the next draw; the flag lets that draw show the placeholder if the model has
     * no items.
     */
    public void setHolderModel(HSF10ShareHolderModel holderModel, boolean showReportName) {
        this.needsRefresh = true;
        this.holderModel = holderModel;
        this.showReportName = showReportName;
        resetChartData();
    }

    /**
     * Installs new chart data holding one empty, unnamed bar data set; the bars this class draws
     * come from holderRatios, not from this set.
     */
    private void resetChartData() {
        ChartData data = new ChartData();
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        BarDataSet dataSet = new BarDataSet("", new ArrayList<>());
        dataSets.add(dataSet);
        data.setDataSets(dataSets);
        setData(data);
    }
}
