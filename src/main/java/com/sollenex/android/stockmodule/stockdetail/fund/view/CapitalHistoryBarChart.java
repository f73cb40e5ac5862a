/*
 * Draws signed values as vertical bars around a horizontal zero line at the middle of the plot,
 * with a 20dp strip at the bottom for the first and last labels. Each onDraw recomputes the
 * geometry from the current size, draws the frame and zero line, and then either the bars with
 * their labels or plain "0" marks when there is no data. getMax, called at the start of drawBars,
 * records the minimum, maximum and their indices. drawExtremeLine and drawValueLabel read those
 * values for each bar in the same pass. Bar width and spacing come from the setters, not from the
 * view size.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CapitalHistoryBarChart extends View {
    private int textSize;
    private int textColor;
    private int dashColor;
    private int splitColor;
    /**
     * The geometry fields below are rewritten by layoutChart before every draw.
     */
    private float startX;
    private float endX;
    private float topY;
    private float bottomY;
    private float zeroY;
    private float plotHeight;
    private float textAreaHeight;

    /**
     * Supplies the bar colours for positive and negative values.
     */
    private PrivilegeConfig colors;
    private List<BarEntry> data;
    private float barWidth;
    private float barSpace;
    private float barSidePace;
    /**
     * Written by getMax during drawBars and read by the per-bar line and label helpers.
     */
    private double minValue;
    private double maxValue;
    private int minIndex;
    private int maxIndex;

    public CapitalHistoryBarChart(Context context) {
        this(context, null);
    }

    public CapitalHistoryBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalHistoryBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    private void initStyle() {
        splitColor = ResourceUtil.getThemeColor(R.attr.attr_chart_split_color, getContext().getTheme());
        textSize = (int) DensityUtils.dpToPx(getContext(), 11f);
        textColor = ResourceUtil.getThemeColor(R.attr.attr_capital_flow_text, getContext().getTheme());
        dashColor = ResourceUtil.getThemeColor(R.attr.attr_fund_dash_line, getContext().getTheme());
        colors = PrivilegeConfig.getInstance();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout must run first because the frame, bars and labels all read the coordinates it
        // sets.
        layoutChart();
        drawFrame(canvas);
        drawChart(canvas);
    }

    /**
     * Marks the top and bottom of an empty plot with "0". The top baseline is moved down by the
     * text height so the glyph stays inside the view.
     */
    private void drawZeroLabels(Canvas canvas) {
        Paint textPaint = createTextPaint(textSize, textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float measureHeight = DensityUtils.measureTextHeight(textPaint, "0");
        canvas.drawText("0", 1, topY + measureHeight, textPaint);
        canvas.drawText("0", 1, bottomY, textPaint);
    }

    private void drawChart(Canvas canvas) {
        if (data == null || data.size() <= 0) {
            drawZeroLabels(canvas);
        } else {
            drawBars(canvas);
            drawDateLabels(canvas);
        }
    }

    private void drawBars(Canvas canvas) {
        Paint barPaint = getBarPaint();
        double maxYData = getMax();
        // Half the plot height is mapped to the largest absolute value. For example, plotHeight
        // 200 with a largest magnitude of 50 gives a ratio of 2, so a value of -30 draws 60px
        // below zeroY. If every value is 0, the ratio stays 0 so no division by zero happens.
        float calHeight = plotHeight / 2f;
        float ratio = maxYData == 0 ? 0f : (float) ((calHeight / maxYData));
        for (int i = 0; i < data.size(); i++) {
            BarEntry entry = data.get(i);
            double value = entry.value;
            if (value == 0) {
                // Zero-valued bars are given a fully transparent colour.
                barPaint.setColor(0x00000000);
            } else if (value > 0) {
                barPaint.setColor(colors.getGreaterCode());
            } else if (value < 0) {
                barPaint.setColor(colors.getLessCode());
            }

            float x1 = getBarX(i);
            float x2 = x1 + getBarWidth();
            float y1 = 0;
            float y2 = 0;
            if (value > 0) {
                y2 = zeroY;
                y1 = (float) (y2 - ratio * value);
            } else {
                y1 = zeroY;
                y2 = (float) (y1 + ratio * Math.abs(value));
            }
            // Bars 1px tall or less are stretched to 1dp from the zero line, up for positive
            // values and down otherwise, so small values stay visible.
            if (y2 - y1 <= 1) {
                if (value > 0) {
                    y1 = zeroY - DensityUtils.dpToPx(getContext(), 1);
                } else {
                    y1 = zeroY + DensityUtils.dpToPx(getContext(), 1);
                }
            }

            //画柱状图
            canvas.drawRect(x1, y1, x2, y2, barPaint);

            drawExtremeLine(canvas, y1, y2, i);
            drawValueLabel(canvas, y1, y2, i, value);
        }
    }

    /**
     * Draws a full-width dashed line at the bar of whichever extreme has the smaller magnitude. If
     * the maximum dominates, the line sits at the minimum bar's bottom edge; otherwise it sits at
     * the maximum bar's top edge. When both magnitudes are equal, no line is drawn.
     */
    private void drawExtremeLine(Canvas canvas, float top, float bottom, int i) {
        //在两个极值中绝对值较小者所在的柱处画虚线
        if ((Math.abs(minValue) > Math.abs(maxValue) && i == maxIndex) || (Math.abs(minValue) < Math.abs(maxValue) && i == minIndex)) {
            Paint mDashPaint = getDashedLinePaint();
            if (Math.abs(maxValue) > Math.abs(minValue)) {
                canvas.drawLine(startX, bottom, endX, bottom, mDashPaint);
            } else if (Math.abs(maxValue) < Math.abs(minValue)) {
                canvas.drawLine(startX, top, endX, top, mDashPaint);
            }
        }
    }

    /**
     * Only the minimum and maximum bars get a value label, drawn 1px from the left edge.
     */
    private void drawValueLabel(Canvas canvas, float top, float bottom, int i, double value) {
        if (i == minIndex || i == maxIndex) {
            Paint textPaint = createTextPaint(textSize, textColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(textColor);


            String text = StockDataUtils.formatWanWithSuffix(value, 2);
            float textHeight = DensityUtils.measureTextHeight(textPaint, "A");
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);

            TypefaceUtil.applyToPaint(textPaint);
            textPaint.setTextSize(textSize);

            //最大最小值同号时的顶部和底部数字
            if ((minValue > 0 && maxValue > 0) || (maxValue < 0 && minValue < 0)) {
                if ((minValue > 0 && maxValue > 0) || (minValue < 0 && maxValue < 0)) {
                    if (Math.abs(minValue) > Math.abs(maxValue) && i == minIndex) {
                        canvas.drawText(text, 1, bottom, textPaint);
                    } else if (Math.abs(minValue) < Math.abs(maxValue) && i == maxIndex) {
                        canvas.drawText(text, 1, top + textHeight + DensityUtils.dpToPx(getContext(), 1), textPaint);
                    } else if (Math.abs(minValue) == Math.abs(maxValue)) {
                        if (minValue < 0 && maxValue < 0) {
                            canvas.drawText(text, 1, bottom, textPaint);
                        } else if (minValue > 0 && maxValue > 0) {
                            canvas.drawText(text, 1, top + textHeight + DensityUtils.dpToPx(getContext(), 1), textPaint);
                        }
                    }
                }
            } else {
                //其余情况：最小值标在柱底部，最大值标在柱顶部
                if (i == minIndex) {
                    canvas.drawText(text, 1, bottom, textPaint);
                } else if (i == maxIndex) {
                    canvas.drawText(text, 1, top + textHeight + DensityUtils.dpToPx(getContext(), 1), textPaint);
                }
            }
        }
    }

    private void drawDateLabels(Canvas canvas) {
        float right = endX;
        float left = startX;

        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        TypefaceUtil.applyToPaint(textPaint);
        textPaint.setTextSize(textSize);
        // Centres the text vertically in the strip under the plot by offsetting the strip's
        // midpoint by half of ascent plus descent.
        float textBaseY = bottomY + textAreaHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // Only the first and last labels are drawn, aligned to the left and right edges of the
        // chart.
        String firstDate = data.get(0).label;
        String lastDate = data.get(data.size() - 1).label;

        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(firstDate, left, textBaseY, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(lastDate, right, textBaseY, textPaint);
    }

    /**
     * Bars start at x = 0 with no side offset; for example, width 10 and space 4 place bar 3 at x
     * = 42.
     */
    private float getBarX(int index) {
        return (barWidth + barSpace) * index;
    }

    private void drawFrame(Canvas canvas) {
        Paint textPaint = new Paint();
        textPaint.setColor(splitColor);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.STROKE);
        // The rectangle is inset by 1px so its 1px stroke stays inside the view bounds.
        canvas.drawRect(new Rect((int) startX + 1, (int) topY + 1, (int) endX - 1, (int) bottomY - 1), textPaint);
        canvas.drawLine(startX, zeroY, endX, zeroY, textPaint);
    }

    /**
     * With a height of 240px and a 40px label strip (20dp at density 2), bottomY is 200 and zeroY
     * is 100, halfway down the plot.
     */
    private void layoutChart() {
        int width = getWidth();
        int height = getHeight();
        textAreaHeight = DensityUtils.dpToPx(getContext(), 20);
        startX = 0;
        endX = width;
        topY = 0;
        bottomY = height - textAreaHeight;
        plotHeight = bottomY - topY;
        zeroY = plotHeight / 2;
    }

    private Paint createTextPaint(int textsizePx, int textColor) {
        Paint paint = new Paint();
        TypefaceUtil.applyToPaint(paint);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textsizePx);
        return paint;
    }

    private Paint getBarPaint() {
        Paint mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Paint.Style.FILL);
        return mBarPaint;
    }
    private Paint getDashedLinePaint() {
        DashPathEffect mDashPathEffect = new DashPathEffect(new float[]{8, 8}, 0);
        Paint mDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashPaint.setColor(dashColor);
        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setPathEffect(mDashPathEffect);
        return mDashPaint;
    }

    /**
     * Besides returning the largest absolute value, this sets the extreme fields as a side effect.
     * indexOf picks the first occurrence on ties. For example, [-30, 10, 50] gives min -30 at
     * index 0, max 50 at index 2, and a return value of 50. It is only reached with non-empty
     * data, because Collections.min and max throw on an empty list.
     */
    private double getMax() {
        List<Double> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i).value);
        }
        double min = Collections.min(list);
        double max = Collections.max(list);

        minIndex = list.indexOf(min);
        maxIndex = list.indexOf(max);

        minValue = min;
        maxValue = max;

        if (Math.abs(min) > Math.abs(max)) {
            return Math.abs(min);
        } else {
            return Math.abs(max);
        }
    }

    public float getBarSpace() {
        return barSpace;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarSidePace() {
        return barSidePace;
    }

    public void setBarSidePace(float barSidePace) {
        this.barSidePace = barSidePace;
    }

    /**
     * Stores the list reference, which is read on the next onDraw.
     */
    public void setData(List<BarEntry> data) {
        this.data = data;
    }

    /**
     * A signed value that sets bar height and colour, plus a label used when the bar is first or
     * last.
     */
    public static class BarEntry {
        private double value;
        private String label;

        public BarEntry(String label, double value) {
            this.value = value;
            this.label = label;
        }
    }
}
