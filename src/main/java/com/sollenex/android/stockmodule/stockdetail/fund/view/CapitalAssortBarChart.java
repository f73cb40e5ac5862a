/*
 * Draws vertical bars scaled against the largest absolute value in chartData, printing each bar's
 * absolute value above it and its label along the bottom edge. Each onDraw recomputes the layout
 * from the current size and from the bar width, spacing and side padding given through the
 * setters, then draws bars and labels. Bar centers are packed inward from both sides: the first
 * half of the slots start at the left edge and the second half at the right, so leftover width
 * falls in the middle.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;

import java.util.ArrayList;
import java.util.List;

public class CapitalAssortBarChart extends View {
    /**
     * Number of center slots that computeBarCenters fills; chartData entries are indexed into
     * these slots, so it may hold at most this many.
     */
    private int barCount = 6;
    private float chartHeight;// 主体高度
    private float topPadding;// 整体内边距,留出部分绘制数字
    private float bottomPadding;// 整体内边距,留出部分绘制文字
    private float startX;
    private float endX;// 绘制区域开始和结束横坐标
    private int axisColor;// 标签文字颜色
    private float top;
    private float bottomY;// 上下基准线
    private float barSidePace;// bar左右边界
    private float barSpace;//bar之间间距
    private float barWidth;//bar 宽度
    private List<BarData> chartData;
    private ArrayList<Float> barCenters;//柱形中间线的x坐标

    public CapitalAssortBarChart(Context context) {
        this(context, null);
    }

    public CapitalAssortBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalAssortBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    private void initColors() {
        axisColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level1, getContext().getTheme());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout is recomputed on every draw from getWidth and getHeight, so values stored by the
        // setters and size changes take effect on the next draw.
        computeLayout();
        drawChart(canvas);
    }

    private void drawChart(Canvas canvas) {

        if (chartData == null || chartData.size() <= 0) {
            return;
        }
        drawBars(canvas);
        drawLabels(canvas);
    }

    private void drawBars(Canvas canvas) {
        // max is the largest absolute value, so negative values draw upward bars just like
        // positive ones.
        double max = getMax();
        Paint mBarPaint = getBarPaint(), textPaint = getTextPaint();

        for (int i = 0; i < chartData.size(); i++) {
            BarData barData = chartData.get(i);
            mBarPaint.setColor(barData.color);
            textPaint.setColor(barData.color);

            float left = getBarLeft(i);
            float right = left + getBarWidth();
            float top = 0;
            float bottom = bottomY;

            if (barData != null) {
                if (max != 0) {
                    // Height scales linearly: with chartHeight 100, max 50 and value -25, the bar
                    // rises 50 px above bottomY.
                    top = (float) (bottom - (chartHeight * Math.abs(barData.value) / Math.abs(max)));
                }
                // Bars 1 px tall or less are drawn as a 1 dp stub, as are all bars when max is 0,
                // so a zero value stays visible.
                if ((bottom - top <= 1) || max == 0) {
                    top = bottomY - DisplayUtils.dipToPx(getContext(), 1);
                }
                // 画柱体
                canvas.drawRect(left, top, right, bottom, mBarPaint);

                drawValue(i, top, textPaint, barData, canvas);
            }
        }
    }

    private void drawValue(int i, float top, Paint textPaint, BarData barData, Canvas canvas) {
        // The sign is dropped and two decimals are kept, so -3.456 prints as 3.46; the text color
        // matches the bar.
        String text = String.format("%.2f", Math.abs(barData.value));
        TypefaceUtil.applyToPaint(textPaint);
        // 计算文字高度
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = (fm.bottom - fm.top) / 2;
        // The baseline sits half the font's full height above the bar top, keeping the number
        // clear of the bar.
        canvas.drawText(text, barCenters.get(i), top - fontHeight, textPaint);
    }

    private void drawLabels(Canvas canvas) {
        // 画label
        final Paint textPaint = getTextPaint();
        textPaint.setColor(axisColor);
        // 计算文字高度
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = (fm.bottom - fm.top) / 2;
        for (int i = 0; i < chartData.size(); i++) {
            // Labels share the bar centers and sit half a font height above the view's bottom
            // edge, inside the bottom padding band.
            canvas.drawText(chartData.get(i).label, barCenters.get(i), getHeight() - fontHeight, textPaint);
        }
    }

    private void computeLayout() {
        // Fixed 20 dp bands above and below hold the value text and the labels; chartHeight is
        // what remains for the bars.
        topPadding = DisplayUtils.dipToPx(getContext(), 20);
        bottomPadding = DisplayUtils.dipToPx(getContext(), 20);

        chartHeight = getHeight() - topPadding - bottomPadding;
        top = topPadding;
        bottomY = getHeight() - bottomPadding;
        startX = barSidePace;
        endX = getWidth() - barSidePace;
        computeBarCenters();
    }

    private void computeBarCenters() {
        barCenters = new ArrayList<>();
        for (int i = 0; i < barCount; i++) {
            // leftBarLeft and rightBarLeft hold the centers of the outermost bars, half a bar
            // width in from startX and endX.
            float leftBarLeft = startX + getBarWidth() / 2f;
            float rightBarLeft = endX - getBarWidth() / 2f;

            // With width 300, side padding 10, bar width 20 and spacing 10, the centers are 20,
            // 50, 80 from the left and 220, 250, 280 from the right.
            if (i >= barCount / 2) {
                barCenters.add(rightBarLeft - (getBarWidth() + getBarSpace()) * (barCount - i - 1));
            } else {
                barCenters.add(leftBarLeft + (getBarWidth() + getBarSpace()) * i);
            }
        }
    }

    private float getBarLeft(int position) {
        return barCenters.get(position) - getBarWidth() / 2f;
    }

    /**
     * 获取最大值
     *
     * @return
     */
    private double getMax() {
        // Returns 0 for null or empty data; drawBars then draws every bar as a stub.
        double max = 0;
        if (chartData != null && chartData.size() > 0) {
            max = Math.abs(chartData.get(0).value);
            for (int i = 0; i < chartData.size(); i++) {
                double temp = Math.abs(chartData.get(i).value);
                if (temp > max) {
                    max = temp;
                }
            }
        }
        return max;
    }

    private Paint getBarPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 获取数字画笔
     *
     * @return
     */
    private Paint getTextPaint() {
        int textSize = (int) DisplayUtils.dipToPx(getContext(), 11);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * The fields are private with no accessors, so only code inside CapitalAssortBarChart reads or
     * writes them.
     */
    public static class BarData {
        private String label;
        private Double value;
        private int color;
    }

    public float getBarSpace() {
        return barSpace;
    }

    public void setBarSpace(float space) {
        this.barSpace = space;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    public float getBarSidePace() {
        return barSidePace;
    }

    public void setBarSidePace(float padding) {
        this.barSidePace = padding;
    }

    public void setChartData(List<BarData> data) {
        chartData = data;
    }
}
