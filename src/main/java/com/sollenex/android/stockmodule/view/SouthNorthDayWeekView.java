/*
 * Draws a bar chart of each item's total_flow around a centred zero line, with a symmetric
 * vertical range, a border, quarter grid lines and a row of dates below the plot. Each onDraw
 * first recomputes geometry in updateLayout, then draws border, grid and bars in that order, so
 * bars paint over the grid. indexAt, getItemX and formatValueAt convert between touch coordinates,
 * bar slots and values using geometry from the latest draw; before the first draw barWidth and
 * barGap are still zero.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.rensara.framework.AppContext;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockchart.view.BaseView;
import com.sollenex.android.stockmodule.model.SouthNorthListBean;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;

public class SouthNorthDayWeekView extends BaseView {

    protected float width;
    protected float height;
    protected float bottomMargin;
    protected float plotBottom;
    /**
     * Replaced wholesale by setData; getData hands out this same live list.
     */
    ArrayList<SouthNorthListBean.SouthNorthBean> data = new ArrayList<>();
    protected float barWidth;
    protected float barGap;
    /**
     * Radius of 4dp for the outer end of each bar, resolved from the application context when the
     * view is created.
     */
    float cornerRadius = DensityUtils.dpToPx(AppContext.AppContextHolder, 4);

    public SouthNorthDayWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SouthNorthDayWeekView(Context context) {
        this(context, null);
    }

    private void updateLayout() {
        width = getWidth();
        height = getHeight();
        bottomMargin = DisplayUtils.dpToPx(getContext(), 20);
        plotBottom = height - bottomMargin;
        // Bar width and gap scale with a 333-unit reference width
        barWidth = width / 333.0f * 10.0f;
        // Twenty bars and nineteen gaps make 200 + 133 = 333 units, so exactly 20 bars span the
        // width; at a width of 666 each bar is 20 wide with 14 between.
        barGap = width / 333.0f * 7.0f;
    }

    public void setData(ArrayList<SouthNorthListBean.SouthNorthBean> list) {
        data.clear();
        if(list != null) {
            data.addAll(list);
        }
        invalidate();
    }

    public ArrayList<SouthNorthListBean.SouthNorthBean> getData() {
        return data;
    }

    public int indexAt(float x) {
        // Each slot is barWidth + barGap wide; with 10 and 7, x = 20 gives ceil(20/17) - 1 = 1,
        // and x = 0 gives -1, clamped to 0. With no data the second clamp yields -1, so callers
        // must check before calling getItem.
        int i = (int) Math.ceil(x / (barWidth + barGap)) - 1;
        if (i < 0) {
            i = 0;
        }
        if (i >= data.size()) {
            i = data.size() - 1;
        }
        return i;
    }

    public SouthNorthListBean.SouthNorthBean getItem(int index) {
        return data.get(index);
    }

    public float getItemX(int index) {
        // Centre of the bar in slot index, clamped to the view width; index 2 with 10 and 7 gives
        // 34 + 5 = 39.
        float itemX = (barWidth + barGap) * index + barWidth / 2;
        if (itemX > width) {
            return this.width;
        }
        return itemX;
    }

    public String formatValueAt(float x, float y) {
        // Only y strictly inside the plot area gives a value; y at or above the top, or in the
        // date strip, returns null.
        if (!(y < plotBottom && y > 0)) {
            return null;
        }

        double[] range = computeRange(data);
        // Uses the same 5% headroom and mirrored minimum as drawBars, so the value matches the
        // drawn bars.
        double max = range[0] * 1.05;
        double min = -max;

        double diff = max - min;
        // An all-zero range would make diff zero; 1 keeps the division finite.
        if (diff == 0) {
            diff = 1;
        }
        // Example: plotBottom 200, min -200, max 200 gives yRatio 0.5, so y 100 maps to 0.
        float yRatio = (float) (plotBottom / diff);
        double value = min + (plotBottom - y) / yRatio;
        return TextFormatter.formatYi(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateLayout();
        drawBorder(canvas);
        drawGrid(canvas);
        drawBars(canvas);
    }

    public void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(
                styledAttributes.getResourceId(0, 0)));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        // Frames the plot area from (1,1) to (width-1, plotBottom), leaving the date strip
        // outside.
        canvas.drawRect(1, 1, width + 1 - 2, plotBottom, paint);
    }

    private void drawGrid(Canvas canvas) {
        double max = plotBottom;
        double min = 0;
        // These entries are pixel heights, not data values: plotBottom, three quarters, half, one
        // quarter and zero.
        double[] areas = new double[]{max, 3 * (max - min) / 4 + min, (max - min) / 2 + min, (max - min) / 4 + min, min};
        int len = areas.length;
        Paint paint = getSplitLinePaint();
        for (int i = 0; i < len; i++) {
            double value = areas[i];
            if (i == 0) {
                continue;
            }
            float y = (float) (plotBottom - (((float) value - min) * 1));
            // The zero entry maps to plotBottom itself and fails this test, so with plotBottom 200
            // only lines at y 50, 100 and 150 are drawn.
            if (y < plotBottom) {
                canvas.drawLine(0, y, width - 1, y, paint);
            }
        }

        if (data == null || data.size() == 0) {
            return;
        }

        Paint textPaint = createTextPaint(10, Paint.Align.CENTER);
        float y = plotBottom + DisplayUtils.dpToPx(getContext(), 11);
        float x = 1 + barWidth / 2;
        for (int i=0; i<data.size(); i++) {
            SouthNorthListBean.SouthNorthBean item = data.get(i);
            // Date labels and separators at fixed bar positions
            if (i == 0 || i == 6 || i == 13 || i == 19) {
                if (i == 6 || i == 13) {
                    canvas.drawLine(x, 0, x, plotBottom, paint);
                }
                String dateStr = DateUtil.formatDate(item.timestamp);
                float xLength = DensityUtils.getTextWidth(textPaint, dateStr) / 2.0F;

                float textX = x;
                // A label that would run past either edge is shifted inward; with x at 5 and a
                // half-width of 15 it is drawn centred at 15.
                if (x - xLength < 0) {
                    textX = xLength;
                } else if (x + xLength > width) {
                    textX = width - xLength;
                }
                canvas.drawText(dateStr, textX, y, textPaint);
            }
            x += barGap + barWidth;
        }
    }

    public void drawBars(Canvas canvas) {
        int count = data.size();
        // Half-range from computeRange with 5% headroom so the tallest bar stops short of the plot
        // edge; ratio maps flow to pixels over a full span of 2 * bound.
        double bound = computeRange(data)[0] * 1.05;
        double ratio = plotBottom / (bound * 2);

        Paint barPaint = getSplitLinePaint();
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float baseX = 1 + barWidth / 2;
        float baseY = plotBottom / 2;
        canvas.drawLine(0, baseY, width, baseY, barPaint);
        float x = baseX;
        for (int i = 0; i < count; ++i) {
            Double value = data.get(i).total_flow;
            if (value != null) {
                // Positive values rise above baseY and negative ones fall below; with plotBottom
                // 200 and bound 100, ratio is 1 and a value of 50 gives y 50.
                float y = (float) (baseY - value * ratio);
                barPaint.setColor(getValueColor(value));
                // Round only the end of the bar away from the zero line
                float[] radius = value >= 0 ?new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}
                        : new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                Path path  = new Path();
                path.addRoundRect(new RectF(x-barWidth/2f,y,x+barWidth/2f,baseY), radius, Path.Direction.CW);
                canvas.drawPath(path,barPaint);
            }
            x += barGap + barWidth;
        }

        Paint axisTextPaint = createAlignedTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(axisTextPaint);
        axisTextPaint.setTextSize(ChartUtils.toPx(getContext(), 10.0f));
        float leftX = 5f;
        float rightX = width - 5f;
        float top = ChartUtils.toPx(getContext(), 8.0f);
        float bottom = plotBottom - ChartUtils.toPx(getContext(), 1.0f);
        // Labels +bound at the top and -bound at the bottom, on both the left and right edges.
        canvas.drawText(TextFormatter.formatYi(bound), leftX, top, axisTextPaint);
        canvas.drawText(TextFormatter.formatYi(-bound), leftX, bottom, axisTextPaint);

        axisTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(TextFormatter.formatYi(bound), rightX, top, axisTextPaint);
        canvas.drawText(TextFormatter.formatYi(-bound), rightX, bottom, axisTextPaint);
    }

    public double[] computeRange(ArrayList<SouthNorthListBean.SouthNorthBean> lineData) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative; only
        // non-negative absolute values are folded in.
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;

        for (SouthNorthListBean.SouthNorthBean item : lineData) {
            if(item != null && item.total_flow != null) {
                // Each non-null flow enters as its absolute value, so positive and negative bars
                // are sized against one shared magnitude.
                double[] tempRange = ChartRangeCalculator.fieldRange(new Double[]{Math.abs(item.total_flow)}, max,
                        min);
                max = tempRange[0];
                min = tempRange[1];
            }
        }

        double[] range = ChartRangeCalculator.normalizeBounds(max, min);
        return range;
    }
}
