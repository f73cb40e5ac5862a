/*
 * Draws a ring-shaped pie of labelled slices with leader lines, plus a title and an amount in the
 * centre hole. Callers supply slices through setChartData and centre text through setCenterText.
 * calculateChartRect sizes the pie square and the label columns, and drawContent and
 * drawEmptyContent read those bounds when they paint. Every slice with a positive fraction becomes
 * an arc swept clockwise from startAngle. Its label sits at the end of a leader line, which is
 * nudged up or down against the previous label to avoid overlap. onDataChanged separately derives
 * sliceRatios from ChartData, while drawing reads the PieSlice list.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.stockchart.util.ChartInitializer;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarEntry;
import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.util.ChartUtils;
import com.sollenex.chart.view.Chart;

import java.util.ArrayList;
import java.util.List;

public class CapitalAssortPieChart extends Chart {
    /**
     * Degrees in Canvas arc convention, measured clockwise from the positive x-axis, so -90 puts
     * the first slice's start at the top.
     */
    private int startAngle = -90;

    /**
     * One fraction per data set, filled by onDataChanged.
     */
    private float sliceRatios[];

    private float holePercent = 0.0f;

    private Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint();
    private Paint labelPaint = new Paint();
    private Paint emptyPaint = new Paint();
    /**
     * Metrics of labelPaint at its 11dp size, taken once in the constructor and used to centre
     * label text vertically on its leader line.
     */
    private Paint.FontMetricsInt fontMetrics;
    private Paint holeNumberPaint = new Paint();

    private RectF pieBounds = new RectF();
    /**
     * Only left and right are set, by calculateChartRect; they are the x positions where leader
     * lines end and label text begins.
     */
    private RectF labelBounds = new RectF();

    /**
     * Slices in drawing order; percent is a fraction of the whole, multiplied by 360 to get each
     * sweep.
     */
    private List<PieSlice> chartData = new ArrayList<PieSlice>();

    private String centerTitle;
    private String centerSubtitle;

    private int textColor = 0xFF000000;
    private int holeNumberColor;

    public CapitalAssortPieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalAssortPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        holePaint.setColor(0xFFFFFFFF);

        strokePaint = new Paint();
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(3f);

        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(ChartUtils.dp2px(context, 11));
        fontMetrics = labelPaint.getFontMetricsInt();

        holeNumberPaint.setColor(textColor);
        holeNumberPaint.setTextAlign(Paint.Align.RIGHT);
        holeNumberPaint.setAntiAlias(true);
        holeNumberPaint.setTextSize(ChartUtils.dp2px(context, 14));
        // This CENTER alignment replaces the RIGHT set above, so the subtitle is centred on
        // centerX.
        holeNumberPaint.setTextAlign(Paint.Align.CENTER);

        // The copy takes holePaint's settings as they are now; later setHoleColor calls do not
        // change emptyPaint.
        emptyPaint = new Paint(holePaint);
    }

    /**
     * 填充空圆的颜色
     */
    public void setHoleColor(int color) {
        // drawContent and drawEmptyContent reassign holePaint's colour from the theme before
        // drawing the hole, so this value is replaced on the next draw.
        holePaint.setColor(color);
    }

    public void setEmptyColor(int color) {
        emptyPaint.setColor(color);
    }

    @Override
    protected void onDataChanged(ChartData data) {
        // Sums only entry 0 of each data set; a set with no entries throws on get(0), and a zero
        // sum makes the float divisions below give NaN or infinity.
        float sum = 0;
        for (BarDataSet dataSet : data.getDataSets()) {
            BarEntry barEntry = (BarEntry) dataSet.getEntries().get(0);
            sum += barEntry.getValue();
        }

        sliceRatios = new float[data.getDataSets().size()];

        for (int i = 0; i < data.getDataSets().size(); i++) {
            BarDataSet barDataSet = (BarDataSet) data.getDataSets().get(i);
            BarEntry barEntry = (BarEntry) barDataSet.getEntries().get(0);
            float value = barEntry.getValue();

            // Example: values 30, 30 and 40 sum to 100, giving ratios 0.3, 0.3 and 0.4.
            sliceRatios[i] = value / sum;
        }

    }

    @Override
    protected void drawContent(Canvas canvas, Rect viewRenderRect) {
        float centerX = pieBounds.centerX();
        float centerY = pieBounds.centerY();

        Rect rect = new Rect();
        // textHeight is the height of "A" at label size plus 8px; it is the unit for label spacing
        // and centre-text offsets.
        labelPaint.getTextBounds("A", 0, 1, rect);
        int textHeight = rect.height() + 8;

        if (chartData == null || chartData.size() == 0) {
            // 数据为空的时候，画空圆形
            canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 2,
                    emptyPaint);
        } else {
            // A local copy keeps the configured field intact while it advances by each sweep.
            float startAngle = this.startAngle;
            float lastCenterAngle = 0;
            float lineY = 0;
            // leftAngle tracks the unclaimed degrees. The last slice takes all of them, so the
            // ring closes even when the fractions do not sum exactly to 1. Example: 0.3, 0.3 and
            // 0.4 give sweeps 108, 108, then 360 - 216 = 144. A last slice with percent <= 0 is
            // skipped before this point, and then no slice closes the ring.
            float leftAngle = 360;
            for (int i = 0; i < chartData.size(); i++) {
                PieSlice slice = chartData.get(i);
                float percent = slice.percent.floatValue();
                Log.w("drawContent", "percent:" + percent);
                if (percent <= 0)
                    continue;

                float sweepAngle = percent * 360;
                if (i != chartData.size() - 1) {
                    leftAngle -= sweepAngle;
                } else {
                    sweepAngle = leftAngle;
                }

                chartPaint.setColor(slice.color);
                canvas.drawArc(pieBounds, startAngle, sweepAngle, true, chartPaint);

                float width = pieBounds.width();

                // Midpoint of the arc; with start -90 and sweeps 108, 108 and 144 the midpoints
                // are -36, 72 and 198.
                float centerAngle = (startAngle + startAngle + sweepAngle) / 2.0f;
                Log.w("drawContent", "centerAngle:" + centerAngle);
                // The leader starts on the rim at radius width/2. Before adjustment it ends 40px
                // further out on the same ray, at radius (width + 80)/2.
                float startLineX = (float) (centerX + width / 2.0f * Math.cos(centerAngle
                        * Math.PI / 180));
                float startLineY = (float) (centerY + width / 2 * Math.sin(centerAngle * Math.PI
                        / 180));
                float endLineX = (float) (centerX + (pieBounds.width() + 40 * 2) / 2.0f
                        * Math.cos(centerAngle * Math.PI / 180));
                float endLineY = (float) (centerY + (pieBounds.width() + 40 * 2) / 2
                        * Math.sin(centerAngle * Math.PI / 180));

                strokePaint.setColor(slice.color);
                boolean labelOnLeft = false;
                // labelOnLeft is true for midpoints at or past 90 degrees. With the default start
                // those lie on the left half, so their labels are right-aligned and placed left of
                // the pie.
                if (centerAngle >= 90) {
                    labelOnLeft = true;
                }

                // lastCenterAngle holds the previous slice's midpoint angle; 0 means no slice has
                // been drawn yet. The natural Y is kept when the labels cross sides or
                // are already textHeight + 6 apart. Otherwise the label is pushed textHeight + 6
                // from the previous one: upward on the labelOnLeft side, downward on the other. With
                // textHeight 20 the labels stay 26px apart.
                if (lastCenterAngle != 0) {
                    // 判断不发生重叠重复
                    if ((lastCenterAngle < 90 && centerAngle > 90)
                            || (Math.abs(lineY - endLineY) >= (textHeight + 6))) {
                        lineY = endLineY;
                    } else {
                        if (labelOnLeft) {
                            lineY = endLineY - (textHeight + 6 - (lineY - endLineY));
                        } else {
                            lineY = endLineY + (textHeight + 6 + (lineY - endLineY));
                        }

                        // y = kx + b
                        float b = (endLineY * startLineX - startLineY * endLineX)
                                / (startLineX - endLineX);

                        endLineX = (lineY - b) * ((startLineX - endLineX) / (startLineY - endLineY));
                    }
                } else {
                    lineY = endLineY;
                }

                lastCenterAngle = centerAngle;
                // Draws the slanted part of the leader; the branch below adds the horizontal run
                // to the label column.
                canvas.drawLine(startLineX, startLineY, endLineX, lineY, strokePaint);

                int offset = 5;
                ChartInitializer.applyTypeface(labelPaint);
                // Shifts the baseline so the text's top-to-bottom box is centred on lineY.
                // Example: top -12 and bottom 3 give 15/2 - 3 = 4 with integer division, so drawY
                // = lineY + 4.
                float drawY = lineY
                        + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);

                // Labels are drawn in two parts split after the second character, with 5px between
                // them, so every label needs at least two characters. On this side the first two
                // characters start 5px past labelBounds.right, and the rest follows after their
                // measured width.
                if (!labelOnLeft) {
                    labelPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawLine(endLineX, lineY, labelBounds.right, lineY, strokePaint);
                    labelPaint.setColor(textColor);
                    canvas.drawText(slice.label, 0, 2, labelBounds.right + offset, drawY,
                            labelPaint);
                    labelPaint.getTextBounds(slice.label.toString(), 0, 2, rect);
                    canvas.drawText(slice.label, 2, slice.label.length(), labelBounds.right
                            + offset + rect.width() + 5, drawY, labelPaint);
                } else {
                    // On the left the text is right-aligned. The remainder ends 5px before
                    // labelBounds.left, and the first two characters are placed to its left,
                    // offset by the remainder's measured width plus 5px.
                    labelPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawLine(endLineX, lineY, labelBounds.left, lineY, strokePaint);
                    labelPaint.setColor(textColor);
                    canvas.drawText(slice.label, 2, slice.label.length(), labelBounds.left
                            - offset, drawY, labelPaint);
                    labelPaint.getTextBounds(slice.label.toString(), 2, slice.label.length(),
                            rect);

                    canvas.drawText(slice.label, 0, 2,
                            labelBounds.left - offset - rect.width() - 5, drawY, labelPaint);
                }
                startAngle += sweepAngle;
            }
        }
        // The theme sets the hole colour on every draw, replacing any value from setHoleColor.
        if (ThemeManager.getInstance().isNightMode()) {
            holePaint.setColor(Color.parseColor("#161A22"));
        } else {
            holePaint.setColor(Color.parseColor("#FFFFFF"));
        }
        // Radius width/4 is half the pie radius, so the slices show as a ring of the outer half.
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 4,
                holePaint);
        // 画中间文字----名称
        if (!TextUtils.isEmpty(centerTitle)) {
            ChartInitializer.applyTypeface(labelPaint);
            labelPaint.setColor(textColor);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            int h = textHeight / 2;
            // With no subtitle the title's baseline sits half a textHeight below centre; with one,
            // it rises. textHeight/4 uses integer division: 21 gives 5, so the title rises 10px
            // and the subtitle below drops 15px plus 3dp.
            float y = TextUtils.isEmpty(centerSubtitle) ? centerY + h : centerY - textHeight / 4
                    * 2;
            canvas.drawText(centerTitle, 0, centerTitle.length(), centerX, y, labelPaint);
        }
        // 画中间文字----金额
        if (!TextUtils.isEmpty(centerSubtitle)) {
            ChartInitializer.applyTypeface(holeNumberPaint);
            holeNumberPaint.setColor(holeNumberColor);
            canvas.drawText(centerSubtitle, 0, centerSubtitle.length(), centerX, centerY
                    + (textHeight / 4 * 3) + ChartUtils.dp2px(getContext(), 3), holeNumberPaint);
        }
    }

    @Override
    protected void calculateChartRect(Rect chartRect) {
        // w comes from integer division of the width by 5. A 503px width gives w = 100 and a 200px
        // pie square centred in chartRect, and the label columns begin w/4 = 25px outside its left
        // and right edges.
        this.contentRect = new Rect(chartRect);
        float w = chartRect.width() / 5;
        int centerX = chartRect.centerX();
        int centerY = chartRect.centerY();
        int dw = (int) w;
        pieBounds = new RectF(centerX - dw, centerY - dw, centerX + dw, centerY + dw);
        labelBounds.left = pieBounds.left - w / 4;
        labelBounds.right = pieBounds.right + w / 4;
    }

    @Override
    protected void drawEmptyContent(Canvas canvas, Rect rc) {
        // Sizes from viewRect rather than rc, then draws a full disc with the theme's hole on top.
        calculateChartRect(viewRect);
        if (ThemeManager.getInstance().isNightMode()) {
            holePaint.setColor(Color.parseColor("#1C222E"));
        } else {
            holePaint.setColor(Color.parseColor("#F6F7FA"));
        }
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 2,
                holePaint);
        if (ThemeManager.getInstance().isNightMode()) {
            holePaint.setColor(Color.parseColor("#161A22"));
        } else {
            holePaint.setColor(Color.parseColor("#FFFFFF"));
        }
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 4,
                holePaint);
        // 画中间文字----名称
        float centerX = pieBounds.centerX();
        float centerY = pieBounds.centerY();
        // centerTitle only decides whether text appears; the drawn text is a fixed title string
        // and "0.00", not the title and subtitle values.
        if (!TextUtils.isEmpty(centerTitle)) {
            Rect rect = new Rect();
            labelPaint.getTextBounds("A", 0, 1, rect);
            int textHeight = rect.height() + 8;
            labelPaint.setColor(textColor);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            // Same offsets as the titled layout in drawContent: with textHeight 20 the title
            // baseline is 10px above centre and the value 15px below.
            float y = centerY - (textHeight / 4 * 2);
            canvas.drawText("净流入", centerX, y, labelPaint);
            if (ThemeManager.getInstance().isNightMode()) {
                labelPaint.setColor(Color.parseColor("#BBBBBB"));
            } else {
                labelPaint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText("0.00", centerX,
                    centerY + (textHeight / 4 * 3), labelPaint);
        }
    }

    public float getHolePercent() {
        return holePercent;
    }

    public void setHolePercent(float holePercent) {
        this.holePercent = holePercent;
    }

    public Paint getHolePaint() {
        return holePaint;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Stores the list as given; a null or empty list makes drawContent draw the empty circle.
     */
    public void setChartData(List<PieSlice> chartData) {
        this.chartData = chartData;
    }

    /**
     * percent is read as a fraction, so 0.25 is a quarter turn; slices with percent <= 0 are
     * skipped.
     */
    public static class PieSlice {
        /**
         * 文字标签
         */
        public CharSequence label;
        /**
         * 所占比例
         */
        public Double percent;
        /**
         * 显示颜色
         */
        public int color;
    }

    /**
     * Either may be null or empty; an empty subtitle moves the title down so that it sits alone
     * near the centre.
     */
    public void setCenterText(String title, String subTitle) {
        centerTitle = title;
        centerSubtitle = subTitle;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Colours only the subtitle; the title uses textColor.
     */
    public void setHoleNumberTextColor(int color) {
        this.holeNumberColor = color;
    }

}
