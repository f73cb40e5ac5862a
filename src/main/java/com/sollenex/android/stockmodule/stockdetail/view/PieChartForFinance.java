/*
 * Draws a fixed-size pie chart centred in the view. It paints a base circle in a theme colour,
 * then one filled wedge per entry on top of it, then an optional two-line label in the middle.
 * Each onDraw first recomputes the bounds from the current view size and then paints circle, arcs
 * and text in that order, so each layer covers the one before. setChartData replaces the entry
 * list and requests a redraw; the entries and label strings are read only at draw time.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

public class PieChartForFinance extends View {

    private Context context;

    private float radius;

    private List<Entry> entries;

    private RectF pieBounds = new RectF();

    private int circleColor;

    private String valueText;

    private String centerText;
    private int centerTextColor;
    /**
     * Canvas angles run clockwise from the 3 o'clock position, so -90 makes the first wedge start
     * at 12 o'clock.
     */
    private int startAngle = -90;

    private int textSize;

    private boolean hasCenterText;

    /**
     * Maps the numeric value text to a colour when the centre label is drawn.
     */
    private PrivilegeConfig colorHelper;

    public PieChartForFinance(Context context) {
        this(context, null);
    }

    public PieChartForFinance(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartForFinance(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initColors();
    }

    /**
     * Theme colours and the 13dp text size are resolved once here, so a theme change after
     * construction is not picked up.
     */
    private void initColors() {
        circleColor = ResourceUtil.getThemeColor(R.attr.attr_fund_big_circle, getContext().getTheme());
        centerTextColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        textSize = (int) DensityUtils.dp2px(getContext(), 13);
        colorHelper = PrivilegeConfig.getInstance();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateBounds();
        drawAll(canvas);
    }

    /**
     * Order matters: the base circle must come first so wedges and text are painted over it, and
     * uncovered parts of the circle show circleColor.
     */
    private void drawAll(Canvas canvas) {
        drawCircle(canvas);
        drawArcs(canvas);
        drawCenterText(canvas);
    }

    /**
     * sweepAngle tracks the angle still unassigned. For ratios 0.25, 0.5 and 0.25, the first wedge
     * takes 90 and leaves 270, and the second takes 180 and leaves 90. The last wedge then takes
     * exactly those 90 rather than its own 360*ratio, which absorbs float rounding.
     */
    private void drawArcs(Canvas canvas) {
        if (entries == null || entries.size() <= 0) {
            return;
        }

        float sweepAngle = 360;

        float starAngle = startAngle;

        Paint paint = getArcCiclePaint();

        for (int i = 0; i < entries.size(); i++) {

            Entry entry = entries.get(i);

            float ratio = entry.ratio.floatValue();

            // A zero or negative ratio draws nothing and does not consume any of the remaining
            // angle.
            if (ratio <= 0) {
                continue;
            }

            float angle = 360 * ratio;

            // the last slice takes the remaining angle so the pie closes exactly
            if (i != entries.size() - 1) {
                sweepAngle -= angle;
            } else {
                angle = sweepAngle;
            }

            paint.setColor(entry.color);

            // useCenter=true closes each arc through the centre, giving filled wedges rather than
            // rings.
            canvas.drawArc(pieBounds, starAngle, angle, true, paint);

            starAngle += angle;
        }
    }

    private void drawCenterText(Canvas canvas) {
        if (hasCenterText && !TextUtils.isEmpty(centerText)) {

            Paint paint = createPaint(centerTextColor);
            TypefaceUtil.applyToPaint(paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);

            // The height of "A" approximates a cap height for placing both lines around the
            // centre.
            Rect r = new Rect();
            paint.getTextBounds("A", 0, 1, r);
            int textHeight = r.height();

            float centerY;

            // Integer division truncates first: a 13px text height gives 13/4=3, so the gap is 6.
            // Both lines are offset by this gap from the centre.
            float gap = (textHeight / 4) * 2;
            centerY = pieBounds.centerY() - gap;
            float centerX = pieBounds.centerX();

            canvas.drawText(centerText, 0, centerText.length(), centerX,
                    centerY, paint);

            paint.setTextSize(DensityUtils.dp2px(context, 10));
            // "--" is drawn in the normal text colour; any other value is parsed as a number and
            // its colour is chosen by colorHelper.
            paint.setColor(TextUtils.equals(valueText, "--") ? centerTextColor : colorHelper.resolveCode(Double.valueOf(valueText)));

            // The value line sits below the centre by the same gap plus 3dp, at the smaller 10dp
            // size.
            canvas.drawText(valueText, 0, valueText.length(), centerX, pieBounds.centerY() + gap + DensityUtils.dp2px(getContext(), 3), paint);


        }

    }

    private void drawCircle(Canvas canvas) {
        Paint paint = createPaint(circleColor);
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), radius,
                paint);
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
        // The radius is always 50dp, independent of view size. At density 3 on a 400x300 view it
        // is 150px, giving bounds (50,0,350,300).
        radius = DensityUtils.dp2px(context, 50);
        pieBounds = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
    }

    public void setChartData(List<Entry> entries) {
        this.entries = entries;
        invalidate();
    }

    /**
     * One wedge: ratio is its share of the full 360 degrees, and color is the ARGB fill used for
     * it.
     */
    public static class Entry {

        public Double ratio;
        public int color;

    }
}
