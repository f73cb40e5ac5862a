/*
 * Draws a horizontal zero axis across the middle of a vertical band and, for each BarItem, a
 * vertical bar that rises above or drops below that axis in proportion to its value against the
 * largest absolute value. Each bar has its formatted amount at its tip and its label near the
 * bottom edge. onDraw rebuilds the layout on every pass: first the band from the paddings, then
 * the largest absolute value, then evenly spaced bar centres for barCount slots. Data and bar
 * width come from outside, and the chart only redraws when invalidate is called.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.StockDataUtils;

import java.util.ArrayList;
import java.util.List;

public class CapitalTendercyBarChart extends View {

    /**
     * Fixed number of horizontal slots; bar centres are computed for this many positions, and item
     * i is drawn in slot i.
     */
    private int barCount = 4;
    private float bottomPadding;
    private float valueTextSize;
    private float labelTextSize;
    private float topPadding;
    private int textColor;
    private float lineStartGap;
    private float chartTop;
    private float chartBottom;
    private float barWidth;
    private List<BarItem> barItems;
    /**
     * Largest absolute item value, used as the scale so that this value reaches the edge of the
     * band.
     */
    private double maxAbsValue;
    private Context context;
    private ArrayList<Float> barCenterXs;
    private float startX;
    private float endX;
    private float labelOffset;
    private int axisColor;
    private int zeroColor;
    private float tinyGap;


    public CapitalTendercyBarChart(Context context) {
        this(context, null);
    }

    public CapitalTendercyBarChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CapitalTendercyBarChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initDimensions();
    }

    private void initDimensions() {

        bottomPadding = DisplayUtils.dipToPx(context, 28);
        valueTextSize = DisplayUtils.dipToPx(context, 12);
        labelTextSize = DisplayUtils.dipToPx(context, 10);
        topPadding = DisplayUtils.dipToPx(context, 20);
        textColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context.getTheme());
        lineStartGap = DisplayUtils.dipToPx(context,6);
        // Registers the medium typeface with TypefaceUtil; createTextPaint later applies it
        // through TypefaceUtil.applyToPaint.
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(context));
        labelOffset = DisplayUtils.dipToPx(context,3);
        axisColor = ResourceUtil.getThemeColor(R.attr.attr_line, context.getTheme());
        zeroColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context.getTheme());
        tinyGap = DisplayUtils.dipToPx(context,1);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout is recomputed on every draw, so a new size or new data takes effect at the next
        // invalidate without any other hook.
        computeLayout();
        drawAxis(canvas);
        // With no data only the axis is drawn, because the bar and label passes index into
        // barItems.
        if (barItems == null) {
            return;
        }
        drawBars(canvas);
        drawLabels(canvas);
    }


    private void drawLabels(Canvas canvas) {
        Paint textPaint = createTextPaint(valueTextSize);
        textPaint.setColor(textColor);
        for (int i = 0; i < barItems.size(); i++) {
            float xLeft = barCenterXs.get(i);
            // Text is centre-aligned on the slot centre, with its baseline half way into the
            // bottom padding; for example, a height of 400px and a bottom padding of 56px put the
            // baseline at 372.
            canvas.drawText(barItems.get(i).label, xLeft, (float)getHeight() - bottomPadding/2, textPaint);
        }


    }

    private void drawBars(Canvas canvas) {

        Paint linePaint = getLinePaint();
        Paint textPaint = createTextPaint(labelTextSize);
        textPaint.setColor(textColor);

        // Example: height 400, topPadding 40, bottomPadding 56 gives chartTop 40, chartBottom 304,
        // centerY 172 and a half band of 132px.
        float centerY = (chartTop + chartBottom)/2;
        // Pixels per unit, chosen so that maxAbsValue fills half the band: with a half band of 132
        // and a maximum of 66 the scale is 2, and a value of 66 ends at y 40, which is chartTop.
        float verticalScale = (float) ((chartBottom - chartTop) / (2* Math.abs(maxAbsValue)));
        Rect textBounds = new Rect();

        for (int i = 0; i < barItems.size(); i++) {


            BarItem barItem = barItems.get(i);

            linePaint.setColor(barItem.color);
            float centerX = barCenterXs.get(i);
            linePaint.setStrokeWidth(barWidth);

            // Screen y grows downward, so positive values end above the axis and negative values
            // below it.
            float end = (float) (centerY - barItem.value* verticalScale);
            // Small non-zero values are pushed to at least tinyGap from the axis so the bar stays
            // visible; for example, 0.1 at scale 2 ends only 0.2px above the axis and is moved to
            // centerY - tinyGap.
            if(barItem.value > 0 && end > centerY - tinyGap){
                end = centerY - tinyGap;
            }
            if(end < centerY + tinyGap && barItem.value < 0){
                end = centerY + tinyGap;
            }

            // A zero value is drawn as a 1dp stub just above the axis in zeroColor, not in the
            // item colour.
            if (barItem.value == 0){
                end = centerY- tinyGap;
                linePaint.setColor(zeroColor);
            }

            String valueTextTemp = StockDataUtils.formatAmount(barItem.value.doubleValue(), barItem.scale);
            textPaint.getTextBounds(valueTextTemp, 0, valueTextTemp.length(), textBounds);
            float textHeight = textBounds.height();

            // Positive amounts sit labelOffset above the tip; zero and negative amounts go below
            // the tip, shifted down by the text height because drawText positions by baseline.
            if(barItem.value > 0) {
                canvas.drawText(valueTextTemp, 0, valueTextTemp.length(), barCenterXs.get(i), end - labelOffset, textPaint);
            }else{
                canvas.drawText(valueTextTemp, 0, valueTextTemp.length(), barCenterXs.get(i), end + textHeight + labelOffset, textPaint);
            }
            // A line from the tip to the axis, with a stroke width of barWidth, forms the bar.
            canvas.drawLine(centerX, end, centerX, centerY, linePaint);
        }


    }

    private void drawAxis(Canvas canvas) {

        float centerY = (chartTop + chartBottom)/2;
        Paint paint = getLinePaint();
        paint.setColor(axisColor);

        // The axis starts lineStartGap in from the left edge and runs to the full width.
        canvas.drawLine(startX+lineStartGap, centerY, endX, centerY, paint);
    }

    private void computeLayout() {
        final float measuredWidth = getWidth();
        final float measuredHeight = getHeight();

        this.chartTop = topPadding;
        // The bottom of the band is inset by both paddings, so the band spans topPadding to height
        // - bottomPadding - topPadding.
        this.chartBottom = measuredHeight - bottomPadding - topPadding;
        this.startX = 0;
        this.endX = measuredWidth;


        computeMaxAbsValue();

        computeBarPositions(measuredWidth);
    }

    private void computeBarPositions(float measuredWidth) {
        barCenterXs = new ArrayList<>();
        // Slot width is the width divided by barCount, minus 1dp, and each centre is half a slot
        // plus i slots; for example, width 400 and 1dp = 2px give centres at 49, 147, 245 and 343.
        float gapWidth = measuredWidth / barCount;

        gapWidth -= DisplayUtils.dipToPxFloat(1);

        for (int i = 0; i < barCount; i++) {
            barCenterXs.add(gapWidth/2 + i * gapWidth);
        }
    }


    private void computeMaxAbsValue() {
        // A null or empty list leaves maxAbsValue at its previous value, which starts at 0.
        if (barItems == null || barItems.size() <= 0) {
            return;
        }

        if (barItems != null && barItems.size()>0) {
            maxAbsValue = Math.abs(barItems.get(0).value);
            for (int i = 0; i < barItems.size(); i++) {
                if (Math.abs(barItems.get(i).value) > maxAbsValue) {
                    maxAbsValue = Math.abs(barItems.get(i).value);
                }
            }
        }
    }


    private Paint createTextPaint(float textSize) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        TypefaceUtil.applyToPaint(textPaint);
        return textPaint;
    }

    private Paint getLinePaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * The list is stored as given and nothing redraws until invalidate. Until it is set, onDraw
     * draws only the axis.
     */
    public void setData(List<BarItem> barItems) {

        this.barItems = barItems;


    }

    /**
     * Stroke width in pixels for every bar; it stays 0 until set, and a stroke width of 0 draws as
     * a hairline.
     */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Immutable holder for one bar; the outer class reads its private fields directly, and scale
     * is passed on to formatAmount.
     */
    public static class BarItem {

        private int color;
        private String label;
        private Double value;
        private double scale;

        public BarItem(String label, Double value, int color, double scale) {
            this.color = color;
            this.label = label;
            this.value = value;
            this.scale = scale;
        }


    }
}
