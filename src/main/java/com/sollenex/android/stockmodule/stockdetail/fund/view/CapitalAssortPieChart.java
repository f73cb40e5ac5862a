/*
 * Draws a donut chart of fractional shares. Each PieData gets a wedge of 360 × value degrees,
 * starting at the top, and an inner circle covers the middle, where two center texts are printed.
 * When showLabels is on, each wedge also gets a leader line from the rim at its midpoint, bent
 * horizontally to a label drawn in two pieces: its first two characters and the remainder. onDraw
 * first derives pieBounds and labelBounds from the canvas clip, then draws either the slices or an
 * empty placeholder when chartData is null or empty.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.base.util.DensityUtils;

import java.util.List;

public class CapitalAssortPieChart extends View {
    private List<PieData> chartData;
    private RectF pieBounds = new RectF();
    private int bigCircleColor;
    private int smallCircleColor;
    private int textColor;
    private int holdNumberColor;//持股数目色
    /**
     * Only left and right are set; they mark the x where leader lines stop and labels begin on
     * each side.
     */
    private RectF labelBounds = new RectF();

    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 starts the first wedge at 12 o'clock.
     */
    private int startAngle = -90;
    private boolean showLabels = true;

    private String centerText = "净流入", bottomText = "0.00";

    public CapitalAssortPieChart(Context context) {
        this(context, null);
    }

    public CapitalAssortPieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalAssortPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    private void initColors() {
        bigCircleColor = ResourceUtil.getThemeColor(R.attr.attr_fund_big_circle,
                getContext().getTheme());
        smallCircleColor = ResourceUtil.getThemeColor(R.attr.attr_fund_small_circle,
                getContext().getTheme());
        // Gives TypefaceUtil the medium typeface before any drawing; the text paints here later
        // pass through TypefaceUtil.applyToPaint.
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setDimension(canvas);
        drawPie(canvas);
    }

    private void drawPie(Canvas canvas) {
        if (chartData != null && chartData.size() > 0) {
            drawSlices(canvas);
        } else {
            drawEmpty(canvas);
        }
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    private void drawSlices(Canvas canvas) {
        if (chartData == null || chartData.size() <= 0) {
            return;
        }
        Paint mPiePaint = getBrokeLinePaint();
        Paint paint = getArcCiclePaint();
        Paint labelPaint = createTextPaint(textColor);
        Paint.FontMetricsInt fontMetricsInt = labelPaint.getFontMetricsInt();

        float dx = pieBounds.centerX();
        float dy = pieBounds.centerY();

        Rect textRc = new Rect();
        labelPaint.getTextBounds("A", 0, 1, textRc);
        // fontHeight is the pixel height of a capital A plus 8, used for label spacing and the
        // center text offsets.
        int fontHeight = textRc.height() + 8;

        float beginAngle = startAngle;
        float totalAngle = 360;
        float sweepAngle = 0;
        float lastEndY = 0, lastCenterAngle = 0;
        for (int i = 0; i < chartData.size(); i++) {
            PieData item = chartData.get(i);
            float percent = item.value.floatValue();
            // A wedge with a zero or negative share is skipped entirely: no arc, no label and no
            // advance of beginAngle.
            if (percent <= 0) {
                continue;
            }
            sweepAngle = 360 * percent;
            // Every positive wedge except the last subtracts its sweep from totalAngle, and the
            // last takes the remainder. Shares 0.3, 0.5 and 0.2 sweep 108, 180 and then the
            // remaining 72 degrees, closing the circle when the last share is positive.
            if (i != (chartData.size() - 1)) {
                totalAngle -= sweepAngle;
            } else {
                sweepAngle = totalAngle;
                totalAngle = sweepAngle;
            }

            // bg
            paint.setColor(item.color);
            // useCenter true fills each wedge back to the center; the inner circle drawn after the
            // loop hollows the wedges into a ring.
            canvas.drawArc(pieBounds, beginAngle, sweepAngle, true, paint);
            if (showLabels) {
                //过中心点的直径
                float arcCenterDiameter = pieBounds.width();
                // centerAngle is the wedge midpoint; the leader starts on the rim at that angle
                // and ends 40 px further out along the same ray.
                float centerAngle = (beginAngle + beginAngle + sweepAngle) / 2f;
                Log.w("drawContent", "centerAngle:" +centerAngle);
                float startx = (float) (dx + (pieBounds.width() / 2f) * Math.cos(centerAngle * Math.PI / 180));
                float starty = (float) (dy + (pieBounds.width() / 2f) * Math.sin(centerAngle * Math.PI / 180));
                float endx = (float) (dx + ((pieBounds.width() + 80) / 2f) * Math.cos(centerAngle * Math.PI / 180));
                float endy = (float) (dy + ((pieBounds.width() + 80) / 2f) * Math.sin(centerAngle * Math.PI / 180));
                mPiePaint.setColor(item.color);

                // right is true for midpoints from 90 degrees on, which lie on the left half of
                // the circle; their labels are right-aligned and end at labelBounds.left.
                boolean right = centerAngle >= 90f;
                float nextEndY = endy;
                // Collision check against the previous label. It is skipped for the first label,
                // and when the previous midpoint was below 90 and this one above, since those sit
                // on opposite sides.
                if (lastCenterAngle != 0) {
                    float spacing = fontHeight + 6;
                    if (lastCenterAngle < 90f && centerAngle > 90f) {
                        // 不处理
                    } else {
                        float d = lastEndY - endy;
                        // If the end points are closer than spacing vertically, this one is pushed
                        // a full spacing past the previous one: up on the left side, down on the
                        // right. With spacing 30, a previous 200 and this 210 on the right give d
                        // = -10 and 230; a previous 200 and this 190 on the left give 170.
                        if (Math.abs(d) < spacing) {
                            if (right) {
                                nextEndY = endy - (spacing - d);
                            } else {
                                nextEndY = endy + (spacing + d);
                            }

                            // 计算到新的endpointd
                            endx = ((nextEndY - (starty * endx - endy * startx) / (endx - startx)) * ((startx - endx) / (starty - endy)));
                        }
                    }
                }
                canvas.drawLine(startx, starty, endx, nextEndY,
                        mPiePaint); // draw the end line segment

                TypefaceUtil.applyToPaint(labelPaint);
                // Adds half the font's total height minus its descent, so the text is vertically
                // centered on the horizontal line at nextEndY.
                float labelY = nextEndY + (((fontMetricsInt.bottom - fontMetricsInt.top) / 2) - fontMetricsInt.bottom);
                if (right) {
                    labelPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawLine(endx, nextEndY, labelBounds.left, nextEndY,
                            mPiePaint); // draw the end line segment
                    labelPaint.setColor(textColor);
                    // The label is split after its first two characters, so it needs at least two.
                    // On this side the remainder is right-aligned 5 px left of labelBounds.left,
                    // and the first two characters end a further text width plus 5 px to the left.
                    float next =  labelBounds.left - 5 ;
                    canvas.drawText(item.label, 2, item.label.length(), next, labelY,
                            labelPaint);
                    labelPaint.getTextBounds(item.label.toString(), 2, item.label.length(), textRc);
                    next = next - (textRc.width() + 5);
                    canvas.drawText(item.label, 0, 2, next, labelY, labelPaint);

                } else {
                    labelPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawLine(endx, nextEndY, labelBounds.right, nextEndY,
                            mPiePaint); // draw the end line segment
                    labelPaint.setColor(textColor);
                    // Mirror of the branch above: the first two characters start 5 px right of
                    // labelBounds.right, and the remainder follows after their width plus 5 px.
                    float next =  labelBounds.right + 5 ;
                    canvas.drawText(item.label, 0, 2, next, labelY, labelPaint);
                    labelPaint.getTextBounds(item.label.toString(), 0, 2, textRc);
                    next = next + (textRc.width() + 5);

                    canvas.drawText(item.label, 2, item.label.length(), next, labelY,
                            labelPaint);
                }
                lastCenterAngle = centerAngle;
                lastEndY = nextEndY;
            }
            beginAngle += sweepAngle;
        }

        // The paint starts with bigCircleColor but is switched to smallCircleColor, so only the
        // inner circle is drawn here. Its radius is a quarter of the pie width, half the pie
        // radius, and it covers the wedge centers.
        Paint circlePaint = createCirclePaint(bigCircleColor); // outter color
        circlePaint.setColor(smallCircleColor); // inner color
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 4, circlePaint);

        if (!TextUtils.isEmpty(centerText)) {
            TypefaceUtil.applyToPaint(labelPaint);
            labelPaint.setColor(textColor);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            float y = dy;
            // With no bottom text, the center text drops half a fontHeight below center. Otherwise
            // it rises by fontHeight/4*2 in integer math, so a fontHeight of 21 gives 10 px.
            if (TextUtils.isEmpty(bottomText)) {
                y += fontHeight / 2;
            } else {
                y -= fontHeight / 4 * 2;
            }
            canvas.drawText(centerText, 0, centerText.length(), dx, y, labelPaint);
        }

        if (!TextUtils.isEmpty(bottomText)) {
            Paint holdNumberPaint = getHoldNumberPaint();
            holdNumberPaint.setColor(holdNumberColor);
            // The second line uses the 14 dp hold-number paint in holdNumberColor, placed
            // fontHeight/4*3 plus 3 dp below center.
            canvas.drawText(bottomText, 0, bottomText.length(), dx, dy + fontHeight / 4 * 3 + DensityUtils
                    .dipToPx(getContext(), 3), holdNumberPaint);
        }
    }

    /**
     * Placeholder for missing data: a full outer circle, the inner circle and both center texts
     * drawn unconditionally. The texts use the 11 dp text paint and leave out the 3 dp offset used
     * in drawSlices.
     */
    private void drawEmpty(Canvas canvas) {
        Paint circlePaint = createCirclePaint(bigCircleColor); // 绘制饼外部的圆(outer)
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 2, circlePaint);

        circlePaint.setColor(smallCircleColor); // 绘制饼内部的圆（inner）
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 4, circlePaint);

        float dx = pieBounds.centerX();
        float dy = pieBounds.centerY();

        Rect textRc = new Rect();
        Paint labelPaint = createTextPaint(textColor);
        labelPaint.getTextBounds("A", 0, 1, textRc);
        int fontHeight = textRc.height() + 8;

        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(centerText, 0, centerText.length(), dx, dy - (fontHeight / 4) * 2, labelPaint);
        canvas.drawText(bottomText, 0, bottomText.length(), dx, dy + (fontHeight / 4) * 3, labelPaint);
    }

    private Paint createTextPaint(int color) {
        Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.dipToPx(getContext(), 11));
        return textPaint;
    }

    private Paint getArcCiclePaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private Paint getBrokeLinePaint() {
        Paint arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(3);
        return arcPaint;
    }

    private Paint createCirclePaint(int color) {
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(color);
        return circlePaint;
    }

    private Paint getHoldNumberPaint() {
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.dipToPx(getContext(), 14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        TypefaceUtil.applyToPaint(textPaint);
        return textPaint;
    }

    /**
     * 设置圈上允许摆放数据的矩形边界
     *
     * @param canvas
     */
    private void setDimension(Canvas canvas) {
        Rect clipRect = new Rect();
        canvas.getClipBounds(clipRect);
        // The pie radius is a fifth of the clip width, divided as integers, and the pie is
        // centered in the clip. A clip 500 wide centered at 250 gives pieBounds 150 to 350 and
        // labelBounds 125 to 375.
        float radius = clipRect.width() / 5;
        int cx = clipRect.centerX();
        int cy = clipRect.centerY();

        pieBounds = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        labelBounds.left = pieBounds.left - (radius / 4f);
        labelBounds.right = pieBounds.right + (radius / 4f);
    }

    /**
     * 设置指标颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置圆圈必要内容
     *
     * @param top          圆圈上面文字
     * @param bottom       圆圈下面文字
     * @param holdNumColor 圆圈下面文字的颜色
     */
    public void setCenterTexts(String top, String bottom, int holdNumColor) {
        this.centerText = top;
        this.bottomText = bottom;
        this.holdNumberColor = holdNumColor;
    }

    public static class PieData {
        public CharSequence label;
        public Double value;// 占比(0~1)
        public int color;
    }

    public void setChartData(List<PieData> data) {
        chartData = data;
    }
}
