/*
 * A custom view that draws a donut chart at a fixed 56dp radius in the centre of the view. Each
 * onDraw recomputes the bounds, then draws an outer disc, pie wedges sized by each slice's ratio,
 * and an inner disc of half the radius that turns the wedges into a ring. Last comes an optional
 * title and value text in the middle. Slices start at the top and run clockwise. setChartData
 * redraws at once; setCenterText only stores its text until the next draw.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.logging.core.Logger;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

public class PieChart extends View {
    private List<Slice> slices;
    private int outerColor;
    private int innerColor;
    private int textColor;
    private int textSize;
    private float radius;
    private RectF arcBounds = new RectF();
    private Context context;
    private boolean showCenterText;
    private String centerTitle;
    private String centerValue;
    private PrivilegeConfig colorProvider;

    /**
     * In canvas arc angles, -90 degrees is twelve o'clock, and positive sweeps run clockwise.
     */
    private int startAngle = -90;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes();
    }

    private void initAttributes() {
        outerColor = ResourceUtil.getAttrColor(R.attr.attr_fund_big_circle, getContext().getTheme());
        innerColor = ResourceUtil.getAttrColor(R.attr.attr_fund_small_circle, getContext().getTheme());
        textColor = ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, getContext().getTheme());
        // The text size is kept in pixels, converted from 13dp.
        textSize = (int) DensityUtils.dp2px(getContext(), 13.0F);
        colorProvider = PrivilegeConfig.getInstance();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are rebuilt before drawing so a change in view size is picked up. The draw order
        // matters: discs first, wedges over them, and centre text last.
        updateBounds();
        drawAll(canvas);
    }

    private void drawAll(Canvas canvas) {
        drawCircles(canvas);
        drawSlices(canvas);
        drawCenterText(canvas);
    }

    private void drawSlices(Canvas canvas) {
        if (slices == null || slices.size() <= 0) {
            return;
        }

        // Holds the angle not yet used by earlier slices, which the last drawn slice receives.
        float allSweep = 360;
        float startAngle = this.startAngle;
        Paint paint = getArcCiclePaint();
        int lastIndex = slices.size() - 1;
        // Skips trailing slices whose ratio is zero or negative, so the remainder goes to the last
        // slice actually drawn. The loop stops at index 0.
        while (lastIndex > 0 && slices.get(lastIndex).ratio.floatValue() <= 0) {
            lastIndex--;
        }
        for (int i = 0; i < slices.size(); i++) {
            Slice slice = slices.get(i);
            float ratio = slice.ratio.floatValue();
            if (ratio <= 0) {
                continue;
            }
            // A ratio is a fraction of the full circle, e.g. 0.25 gives 90 degrees.
            float sweep = 360 * ratio;
            // The last drawn slice takes whatever angle is left so the ring closes despite rounding.
            // E.g. ratios 0.333 ×3 give 119.88, 119.88 and then 120.24.
            if (i != lastIndex) {
                allSweep -= sweep;
            } else {
                // the last slice takes the remaining angle
                sweep = allSweep;
            }
            paint.setColor(slice.color);
            // useCenter is true, so each wedge reaches the centre; the inner disc drawn afterwards
            // covers that part.
            canvas.drawArc(arcBounds, startAngle, sweep, true, paint);
            startAngle += sweep;
        }
        paint.setColor(innerColor);
        // Redrawing the inner disc over the wedges leaves only a ring of width radius / 2 visible.
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), radius / 2, paint);
    }

    private void drawCenterText(Canvas canvas) {
        if (!showCenterText || TextUtils.isEmpty(centerTitle)) {
            return;
        }
        Paint paint = createPaint(textColor);
        TypefaceUtil.applyToPaint(paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        // The height of "A" stands in for the font height, and a quarter of it is the spacing.
        // E.g. a height of 12px gives space 3, so the title baseline sits 6px above the centre and
        // the value baseline sits 6px plus 3dp below it.
        paint.getTextBounds("A", 0, 1, rect);
        int fontHeight = rect.height();
        int space = fontHeight / 4;
        float titleBaseline = arcBounds.centerY() - space * 2;
        float centerX = arcBounds.centerX();
        canvas.drawText(centerTitle, 0, centerTitle.length(), centerX, titleBaseline, paint);
        paint.setTextSize(DensityUtils.dp2px(context, 10.0F));
        double value = 0;
        // A value that does not parse, such as "--", is logged and leaves value at 0.
        try {
            value = Double.valueOf(centerValue);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // "--" keeps the plain text colour; any other value is coloured by its sign through
        // colorProvider.
        paint.setColor(TextUtils.equals(centerValue, "--") ? textColor : colorProvider.getColor(value));
        float valueBaseline = arcBounds.centerY() + space * 2 + DensityUtils.dp2px(getContext(), 3.0F);
        canvas.drawText(centerValue, 0, centerValue.length(), centerX, valueBaseline, paint);
    }

    private void drawCircles(Canvas canvas) {
        Paint paint = createPaint(outerColor);
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), radius, paint);
        paint.setColor(innerColor);
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), radius / 2, paint);
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    private Paint getArcCiclePaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void updateBounds() {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The radius does not depend on the view size, so the view needs at least 112dp in each
        // direction to show the whole chart.
        radius = DensityUtils.dp2px(context, 56.0F);
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public void setChartData(List<Slice> slices) {
        this.slices = slices;
        invalidate();
    }

    public void setCenterText(boolean showCenterText, String centerTitle, String centerValue) {
        this.showCenterText = showCenterText;
        this.centerTitle = centerTitle;
        // This does not invalidate, so the new text appears only on the next redraw, for example
        // one triggered by setChartData.
        this.centerValue = centerValue;
    }

    /**
     * One wedge, where ratio is its fraction of 360 degrees and color is the colour it is filled
     * with.
     */
    public static class Slice {
        public Double ratio;
        public int color;
    }
}
