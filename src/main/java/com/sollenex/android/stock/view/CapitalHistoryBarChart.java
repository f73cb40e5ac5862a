/*
 * Draws a bar chart of a history series on top of the chart base class. Each drawData pass places
 * the zero line, scans the first data set for its extremes and their indexes, then draws every
 * data set's bars, and finally the frame and axis lines. In signed mode the value range is made
 * symmetric about zero and the zero line sits mid-height; in absolute mode magnitudes grow up from
 * the bottom. The max and min bar rectangles and every bar's left x are kept between calls, so
 * drawAxisLines can place a dashed reference line and touch handling can map a tap to a bar. Only
 * the first and last X labels are drawn, and Y labels are suppressed.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stockchart.util.ChartInitializer;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarEntry;
import com.sollenex.chart.util.ChartUtils;
import com.sollenex.chart.view.BarLineChartBase;

import java.util.ArrayList;
import java.util.List;

public class CapitalHistoryBarChart extends BarLineChartBase {

    /**
     * Y pixel that bars grow from, set by updateZeroLine at the start of each drawData: the middle
     * of the rect in signed mode, its bottom in absolute mode.
     */
    private float zeroLineY;

    private float pivotOffset = 0;
    private PointF touchPoint = new PointF();
    private float barSpace = 0;
    private float groupSpace = 0;

    /** the width of the bars */
    private float barWidth = 0;

    /** whether negative bars use the data set's negative color */
    private boolean negativeColored = false;
    private boolean drawValueText = false;
    private int zeroLineColor = Color.parseColor("#F0F0F0F0");
    private int valueTextColor;
    private ValueTextFormatter valueFormatter;
    /**
     * When true, values are drawn as magnitudes: no symmetric range, zero line at the bottom, no
     * frame, dashed or zero lines, and no max/min bar rects recorded.
     */
    private boolean absoluteValues = false;
    /**
     * Left x of every bar from the last pass, appended across all data sets in draw order;
     * findBarIndex returns a position in this list.
     */
    private List<Float> barXPositions = new ArrayList<Float>();
    /**
     * Touch-down position, compared with the up or cancel position to tell a tap from a drag.
     */
    private float[] touchDownXY = new float[2];
    private OnBarClickListener barClickListener;
    //存放历史资金流向坐标最大值的indexs
    private int maxIndex = -1;
    //存放历史资金流向坐标最小值的indexs
    private int minIndex = -1;

    private int maxXLabelTextLength;
    /**
     * Raw extremes of the last draw, before the range is made symmetric; drawAxisLines compares
     * their magnitudes to choose which dashed line to draw.
     */
    private float maxValue;

    private float minValue;



    public CapitalHistoryBarChart(Context context) {
        super(context);
    }

    public CapitalHistoryBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapitalHistoryBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, Rect rect) {
        // Runs before the empty check so the zero line is current even when only the frame is
        // drawn.
        updateZeroLine(rect);

        if (chartData == null || chartData.getDataSets() == null
                || ((BarDataSet) chartData.getDataSets().get(0)).getEntries().size() <= 0) {
            drawAxisLines(canvas, 0, 0, rect);//主要画竖线, 数据为空的时候也要把竖线画出来
            return;
        }

        float min = getMin();
        float max = getMax();
        maxValue = max;
        minValue = min;

        // In signed mode the range is stretched so zero sits in the middle: min -20 and max 50
        // become -50..50, and min == max == 30 becomes -30..30. Equal magnitudes with opposite
        // signs are left unchanged.
        if ((!(Math.abs(min) == Math.abs(max)) || min == max) && !absoluteValues) {
            if ((Math.abs(min) > Math.abs(max)))
                max = Math.abs(min);
            else
                min = -Math.abs(max);
        }

        Rect newRect = new Rect(rect);
        newRect.left += 0;
        newRect.right += 0;
        if (absoluteValues) {
            // Absolute mode lowers the plotting top by 11dp, while the zero line stays at the
            // original bottom.
            newRect.top += ChartUtils.dpToPx(getContext(), 11);
        }

        // A fresh list each pass keeps hit-testing in step with what was just drawn.
        barXPositions = new ArrayList<Float>();
        // Reversed order draws the last data set first and gives it draw position 0; with three
        // sets, get(2) is drawn at position 0 and get(0) at position 2.
        if (drawReversed) {
            for (int i = chartData.getDataSets().size(); i > 0; i--) {
                drawDataSet(canvas, newRect, (BarDataSet) chartData.getDataSets().get(i - 1), min, max,
                        chartData.getDataSets().size() - i);
            }
        } else {
            for (int i = 0; i < chartData.getDataSets().size(); i++) {
                drawDataSet(canvas, newRect, (BarDataSet) chartData.getDataSets().get(i), min, max, i);
            }
        }

        // Drawn after the bars, so the frame, dashed and zero lines sit on top of them.
        drawAxisLines(canvas, max, min, newRect);
    }

    /**
     * Smallest value, or magnitude in absolute mode, of the first data set; also stores its index
     * in minIndex. Strict comparison keeps the first of several equal values. The caller has
     * already checked that at least one entry exists.
     */
    private float getMin() {
        BarDataSet barDataSet = (BarDataSet) chartData.getDataSets().get(0);
        float min = Float.MAX_VALUE;
        for (int i = 0; i < barDataSet.getEntries().size(); i++) {
            float value = ((BarEntry) barDataSet.getEntries().get(i)).getValue();
            if (absoluteValues) {
                value = Math.abs(value);
            }

            if (value < min) {
                minIndex = i;
                min = value;
            }
        }

        return min;
    }

    /**
     * Mirror of getMin for the largest value; it sets maxIndex, and ties also keep the first
     * occurrence.
     */
    private float getMax() {
        BarDataSet barDataSet = (BarDataSet) chartData.getDataSets().get(0);
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < barDataSet.getEntries().size(); i++) {
            float value = ((BarEntry) barDataSet.getEntries().get(i)).getValue();
            if (absoluteValues) {
                value = Math.abs(value);
            }

            if (value > max) {
                maxIndex = i;
                max = value;
            }
        }

        return max;
    }

    /**
     * Draws one data set's bars against the shared range min..max. The index is the set's draw
     * position, which offsets its bars inside each group. The variable top starts at the zero line
     * and bottom at the bar tip, and drawRect receives them as (bottom, top).
     */
    private void drawDataSet(Canvas c,Rect newRect, BarDataSet dataSet, float min, float max,
            int index) {
        // With no entries, only a "0" label is drawn at the top-left and bottom-left of the plot
        // area.
        if (dataSet == null || dataSet.getEntries() == null || dataSet.getEntries().size() <= 0) {
            int textSize = (int) ChartUtils.dpToPx(getContext(), 11);
            renderPaint.setTextSize(textSize);
            renderPaint.setTextAlign(Paint.Align.LEFT);
            float yHeight = ChartUtils.getTextHeight(renderPaint, "0");
            c.drawText("0", 1, yHeight + newRect.top, renderPaint);
            c.drawText("0", 1, newRect.bottom, renderPaint);
            return;
        }

        for (int i = 0; i < dataSet.getEntries().size(); i++) {

            // calculate the x-positions
            BarEntry entry = (BarEntry) dataSet.getEntries().get(i);

            renderPaint.setStyle(Paint.Style.FILL);
            renderPaint.setColor(dataSet.getColor());
            // The negative color follows the raw signed value, even in absolute mode where the bar
            // itself is drawn upward.
            if (negativeColored) {
                if (entry.getValue() < 0)
                    renderPaint.setColor(dataSet.getNegativeColor());
            }

            float left = calculateBarX(newRect.left, i, chartData.getDataSets().size(), index);
            float right = left + getBarWidth();
            barXPositions.add(left);

            float value = entry.getValue();
            if (absoluteValues) {
                value = Math.abs(value);
            }

            float top;
            float bottom;
            if (value > 0) {
                // positive bar
                top = zeroLineY;
                if (absoluteValues) {
                    //柱子至少保留5dp高度
                    float topNow = newRect.bottom - (newRect.height() * value) / max;
                    bottom = topNow;
                    float minTop = ChartUtils.dpToPx(getContext(), 5);
                    if (top - bottom < minTop) {
                        bottom = top - minTop;
                    }
                } else {
                    //柱子至少保留1dp高度
                    float topNow = newRect.bottom - (newRect.height() * (value - min)) / (max - min);
                    bottom = topNow;
                    if (top - bottom <= 1) {
                        bottom = top - ChartUtils.dpToPx(getContext(), 1);
                    }
                }
            } else {
                // negative or zero bar
                top = zeroLineY;
                // Equal bounds leave no scale, so the bar collapses onto the zero line instead of
                // dividing by zero.
                if (max == 0 && min == 0 || max == min) {
                    renderPaint.setColor(Color.parseColor("#666666")); //把最大值最小值都是0的划一条线
                    bottom = zeroLineY;
                }else {
                    // Same linear map: with range -50..50 and bottom 300, value -50 gives 300, so
                    // the rect runs from the zero line at 200 down to 300. The names are swapped
                    // so drawRect still gets the smaller y first.
                    float bottomNow = newRect.bottom - (newRect.height() * (value - min)) / (max - min);
                    if (bottomNow - top > 1){
                        bottom = top;
                        top = bottomNow;
                    }else {
                        // 存在bottom和top极阔，导致看不到
                        bottom = top - ChartUtils.dpToPx(getContext(), 1);
                        top = bottomNow;

                    }
                }

            }

            // Zero values get a transparent paint, so they draw nothing visible whichever branch
            // ran above.
            if (value == 0) {
                renderPaint.setColor(Color.TRANSPARENT);
            }

            c.drawRect(left, bottom, right, top, renderPaint);

            // Signed mode keeps the max and min bars' rects for drawAxisLines. The indexes come
            // from the first data set, and with a single entry only maxBarRect is set, because the
            // branches are exclusive.
            if (!absoluteValues) {
                if (i == maxIndex) {
                    maxBarRect.left = (int) left;
                    maxBarRect.top = (int) bottom;
                    maxBarRect.right = (int) right;
                    maxBarRect.bottom = (int) top;
                } else if (i == minIndex) {
                    minBarRect.left = (int) left;
                    minBarRect.top = (int) bottom;
                    minBarRect.right = (int) right;
                    minBarRect.bottom = (int) top;
                }
            }

            // draw values
            if (drawValueText) {
                renderPaint.setTextAlign(Paint.Align.LEFT);
                if (valueTextColor != 0) {
                    renderPaint.setColor(valueTextColor);
                }

                String valueText = null;
                // The text is the raw signed value with two decimals, whatever the absolute
                // setting.
                valueText = NumberFormatUtil.format(entry.getValue(), 2, true);
                float stringHeight = ChartUtils.getTextHeight(labelRenderer.getLabelPaint(), "A");
                Rect textBounds = new Rect();
                renderPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);

                if (ThemeManager.getInstance().isNightMode()){
                    renderPaint.setColor(Color.parseColor("#BBBBBB"));
                }else {
                    renderPaint.setColor(Color.parseColor("#555555"));
                }

                ChartInitializer.applyTextStyle(renderPaint);
                renderPaint.setTextSize(ChartUtils.dpToPx(getContext(), 11));

                // Only the min and max bars are labelled, both at x 1. The min label's baseline
                // sits at the bar's top variable; the max label sits one text height plus 1dp
                // below the bar's far edge.
                if (i == minIndex){
                    c.drawText(valueText, 1, top, renderPaint);
                }else if (i == maxIndex){
                    c.drawText(valueText, 1, bottom + stringHeight + ChartUtils.dpToPx(getContext() , 1), renderPaint);
                }
            }
        }
    }

    @Override
    protected void drawXLabels(Canvas canvas, Rect rect) {
        float xHeight = ChartUtils.getTextHeight(labelRenderer.getLabelPaint(), "A");
        Rect newRect = new Rect(rect);
        newRect.left += 0;
        newRect.right += 0;

        BarDataSet dataSet = (BarDataSet) chartData.getDataSets().get(0);
        if (dataSet == null || dataSet.getEntries() == null || dataSet.getEntries().size() <= 0) {
            return;
        }

        for (int i = 0; i < xLabels.size(); i++) {

            // Uses the last data set's draw position, so each label starts at the last bar of its
            // group.
            float xPos = calculateBarX(newRect.left, i, chartData.getDataSets().size(), chartData.getDataSets().size() - 1);

            renderPaint.setStyle(Paint.Style.FILL);
            renderPaint.setColor(Color.BLACK);
            renderPaint.setTypeface(Typeface.DEFAULT_BOLD);

            String xInfo = xLabels.get(i);
            // Zero means no limit. Otherwise the label keeps length-1 characters plus an ellipsis:
            // a limit of 6 turns "ABCDEFGH" into "ABCDE...".
            if (maxXLabelTextLength != 0){
                if (xInfo.length() > maxXLabelTextLength){
                    xInfo = xInfo.substring(0, maxXLabelTextLength - 1) + "...";
                }
            }
            Rect textBounds = new Rect();
            labelRenderer.getLabelPaint().getTextBounds(xInfo, 0, xInfo.length(), textBounds);
            float xPosNew = xPos + getBarWidth() + (getBarWidth() - textBounds.width()) / 2;
            // Clamps the label so it ends at the right edge, then keeps it from starting left of
            // 0.
            if (textBounds.width() + xPos > (newRect.right + 0)){
                xPos = (newRect.right + 0) - textBounds.width();
            }
            if (xPos < 0){
                xPos = 0;
            }
            //画X坐标横标
            if (i == 0 || i == xLabels.size() - 1) {
                if (ThemeManager.getInstance().isNightMode()){
                    labelRenderer.getLabelPaint().setColor(Color.parseColor("#BBBBBB"));
                }else {
                    labelRenderer.getLabelPaint().setColor(Color.parseColor("#555555"));
                }

                // The last label is nudged 1dp left.
                if (i == xLabels.size() - 1){
                    xPos = xPos - ChartUtils.dpToPx(getContext(),  1);
                }

                ChartInitializer.applyTextStyle(labelRenderer.getLabelPaint());
                labelRenderer.getLabelPaint().setTextSize(ChartUtils.dpToPx(getContext(), 11));
                // The baseline is 1.2 text heights plus 3dp below the original plot bottom.
                canvas.drawText(xInfo, xPos, rect.bottom + xHeight * 1.2f + ChartUtils.dpToPx(getContext(), 3), labelRenderer.getLabelPaint());
            }
        }
    }

    /**
     * Y labels are replaced by a frame draw with an empty rect; in absolute mode this returns at
     * once.
     */
    @Override
    protected void drawYLabels(Canvas canvas, Rect rect) {
        //取消Y轴的标注
        drawAxisLines(canvas, 0, 0, new Rect());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Sets a software layer on every dispatch before the base class draws.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        super.dispatchDraw(canvas);
    }

    /**
     * Paints shared across draws; dashedPaint's color is reset from the theme on each
     * drawAxisLines call.
     */
    protected Paint zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel bounds of the max and min bars from the last signed-mode pass. drawAxisLines reads
     * their edges, so drawDataSet must fill them first in the same draw.
     */
    private Rect maxBarRect = new Rect();
    private Rect minBarRect = new Rect();

    private void drawAxisLines(Canvas canvas, float max, float min, Rect rect) {

        if (absoluteValues)
            return;

        Paint paint = new Paint();
        if (ThemeManager.getInstance().isNightMode()){
            paint.setColor(Color.parseColor("#0D1014"));
            dashedPaint.setColor(Color.parseColor("#EEEEEE"));
        }else {
            paint.setColor(Color.parseColor("#e8e8e8"));
            dashedPaint.setColor(Color.parseColor("#e8e8e8"));
        }
        paint.setStrokeWidth(1);
        int left = 1;
        // Horizontal lines and the right frame line use x 1 to width-1 rather than the rect's
        // edges.
        int right = getWidth() + 1;
        right -= 2;
        // The dashed line needs at least two entries. If the largest value outweighs the smallest
        // in magnitude, it runs through minBarRect.bottom; if the smallest outweighs it, through
        // maxBarRect.top; equal magnitudes draw none.
        if (chartData != null && chartData.getDataSets() != null && chartData.getDataSets().size() > 0
                && ((BarDataSet) chartData.getDataSets().get(0)).getEntries() != null
                && ((BarDataSet) chartData.getDataSets().get(0)).getEntries().size() > 1) {
            if (Math.abs(maxValue) > Math.abs(minValue)) {//画最小值水平虚线
                dashedPaint.setStyle(Paint.Style.STROKE);
                dashedPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
                canvas.drawLine(left, minBarRect.bottom, right, minBarRect.bottom, dashedPaint);
            }else if (Math.abs(maxValue) < Math.abs(minValue)) {//反之画最大值水平虚线
                dashedPaint.setStyle(Paint.Style.STROKE);
                dashedPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
                canvas.drawLine(left, maxBarRect.top, right, maxBarRect.top, dashedPaint);
            }
        }

        //左边的竖线
        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);

        //上边的横线
        canvas.drawLine(left, rect.top, right, rect.top, paint);
        //右边的竖线
        canvas.drawLine(right, rect.top, right, rect.bottom, paint);
        //下边的横线
        canvas.drawLine(left, rect.bottom, right, rect.bottom, paint);

        zeroLinePaint.setColor(zeroLineColor);
        // The zero line runs from x 0 to the right frame edge at the zeroLineY set by
        // updateZeroLine.
        canvas.drawLine(0, zeroLineY, right, zeroLineY, zeroLinePaint);
    }

    /**
     * Absolute mode puts the baseline at the rect bottom; signed mode puts it at the middle, using
     * integer halving of the height.
     */
    private void updateZeroLine(Rect rect) {

        if (absoluteValues) {
            zeroLineY = rect.top + (rect.height());
        } else {
            zeroLineY = rect.top + (rect.height() / 2);
        }
    }

    /**
     * Left x of a bar: group offset plus offset within the group. With barWidth 10, barSpace 2,
     * groupSpace 4, one data set, bar 3 and set 0: 0 + 30 + 12 + 6 = 48.
     */
    private float calculateBarX(float left, int barIndex, int dataSets, int dataSetIndex) {
        float x = left + getBarWidth() * barIndex * dataSets + getGroupSpace() * barIndex
                + getBarSpace() * barIndex + (getBarSpace() * dataSetIndex + getBarWidth()
                * dataSetIndex);

        return x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // Without a listener the view does not consume touches at all.
        if (barClickListener == null || barXPositions == null)
            return false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownXY[0] = event.getX();
            touchDownXY[1] = event.getY();
            // Returning true on down keeps the later events of the gesture coming to this view.
            return handled;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // A move under 10px counts as a tap, and cancel is treated like up. The index passed
            // on is -1 when the touch misses every bar.
            if (getTouchDistance(event) < 10) {
                if (barClickListener != null) {
                    int index = findBarIndex(event.getX());
                    barClickListener.onBarClick(this, index);
                }
            }
            break;
        }
        handled = super.onTouchEvent(event);
        return handled;
    }

    /**
     * Straight-line distance from the down point, truncated to int: dx 6 and dy 8 give 10, which
     * is not a tap.
     */
    private int getTouchDistance(MotionEvent event) {
        return (int) Math.sqrt(
                Math.pow(touchDownXY[0] - event.getX(), 2) + Math.pow(touchDownXY[1] - event.getY(),
                        2));
    }

    private int findBarIndex(float touchX) {
        int ret = -1;
        int i = 0;
        for (float x : barXPositions) {
            // The interval is open, so a touch exactly on a bar edge misses; the first match in
            // draw order wins, otherwise the result is -1.
            if (touchX > x && touchX < x + barWidth) {
                ret = i;
                break;
            }
            i++;
        }

        return ret;
    }

    /**
     * Returns the space added after each bar, default 0f.
     */
    public float getBarSpace() {
        return barSpace;
    }

    /**
     * Sets the space added after each bar, default 0f.
     */
    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    /**
     * Returns the width of each bar.
     */
    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Sets the width each bar should have, default 0f.
     */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Returns the space between bar groups.
     */
    public float getGroupSpace() {
        return groupSpace;
    }

    /**
     * Sets the space between bar groups.
     */
    public void setGroupSpace(float groupSpace) {
        this.groupSpace = groupSpace;
    }

    public void enableNegativeColor() {
        negativeColored = true;
    }

    public void setDrawValueText(boolean drawText) {
        drawValueText = drawText;
    }

    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }

    public void setSimpleBarChartValueTextFormatter(ValueTextFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        barClickListener = listener;
    }

    public interface ValueTextFormatter {

    }

    public interface OnBarClickListener {
        void onBarClick(CapitalHistoryBarChart barChart, int index);
    }

    /**
     * Zero, the default, turns off truncation in drawXLabels.
     */
    public void setMaxXLabelTextLength(int maxXLabelTextLength) {
        this.maxXLabelTextLength = maxXLabelTextLength;
    }
}
