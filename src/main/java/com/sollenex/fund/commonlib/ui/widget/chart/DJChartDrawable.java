/*
 * Draws a ring chart of DJPieSlice values on a white background, then a centred title; all
 * geometry shares strokeWidth, radius, centerX, centerY and arcSweep. Slices with ratio <= 0 are
 * skipped in every pass, and separators are also skipped for ratio >= 1, since a full ring has no
 * gap. Each label is a 60-degree curved leader drawn from the ring's outer edge, a two-tone dot
 * marker, and the slice's percentage split into whole and decimal parts. The constructor sets only
 * label, colour and value; ratio, percent and the angles must be filled in before drawing.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.List;
import java.util.Locale;

//饼图
public class DJChartDrawable extends Drawable {

    private List<DJPieSlice> slices;

    /**
     * With radius 200 the ring spans 150 to 250 pixels from its centre, which is at (250, 250)
     * after the translation.
     */
    private int strokeWidth = 100;
    private int radius = 200;

    private int centerX = 300;
    private int centerY = 200;
    private Context context;
    /**
     * Degrees of the leader arc; it also sets how far along the leader the marker and text sit.
     */
    private float arcSweep = 60;

    public DJChartDrawable(Context context) {
        this.context = context;
    }

    public static class DJPieSlice {
        public String label;
        public int color;
        public double value;
        public double ratio;
        public double percent;
        public float startAngle;
        public float sweepAngle;

        public DJPieSlice(String label, int color, double value) {
            this.label = label;
            this.color = color;
            this.value = value;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        //画布填充白色,白色为镂空
        canvas.drawColor(Color.WHITE);
        drawSlices(canvas);
        drawTitle(canvas);
    }

    private void drawSlices(Canvas canvas) {
        canvas.save();
        //translate表示画arc路径的时候是以translate画出来的
        canvas.translate(centerX, centerY);
        //画笔所画的弧所在的区域是以圆环的中心的为圆心,半径为radius设计的
        for (DJPieSlice slice : slices) {
            if (slice.ratio <= 0) {
                continue;
            }
            drawArc(canvas, slice);
        }
        for (DJPieSlice slice : slices) {
            // A slice with ratio 1 fills the whole ring, so no separator is drawn for it.
            if (slice.ratio <= 0 || slice.ratio >= 1) {
                continue;
            }
            drawSeparator(canvas, slice);
        }

        //重画文字
        for (DJPieSlice slice : slices) {
            if (slice.ratio <= 0) {
                continue;
            }
            drawSliceLabel(canvas, slice);
        }
        canvas.restore();
    }

    private void drawArc(Canvas canvas, DJPieSlice slice) {
        //弧画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        //设置弧的描边宽度
        paint.setStrokeWidth(strokeWidth);
        //表示空心,实心,空心和实心
        paint.setStyle(Paint.Style.STROKE);
        //画笔颜色
        paint.setColor(slice.color);
        //设定弧所在的矩形区域
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, radius * 2 + strokeWidth / 2, radius * 2 + strokeWidth / 2);
        //从startAngle顺时针扫过sweepAngle
        canvas.drawArc(rectF, slice.startAngle - 90, slice.sweepAngle, false, paint);
    }

    private void drawSeparator(Canvas canvas, DJPieSlice slice) {
        double angle = slice.startAngle - 90;

        float endX = (float) ((radius + strokeWidth / 2) * Math.cos(Math.toRadians(angle)));
        float endY = (float) ((radius + strokeWidth / 2) * Math.sin(Math.toRadians(angle)));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawLine(radius + strokeWidth / 2,
                radius + strokeWidth / 2,
                radius + strokeWidth / 2 + endX,
                radius + strokeWidth / 2 + endY,
                paint);
    }

    private void drawTitle(Canvas canvas) {
        // A square of side 500 with the defaults, whose centre is the ring centre.
        Rect bounds = new Rect(0, 0, radius * 2 + strokeWidth, radius * 2 + strokeWidth);
        canvas.save();
        canvas.translate(centerX, centerY);
        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The typeface is set before the metrics are read, so the centring below uses the medium
        // font's metrics.
        tPaint.setTypeface(FontUtils.getMediumTypeface(context));
        tPaint.setStrokeWidth(3f);
        tPaint.setTextSize(30f);
        Paint.FontMetricsInt fontMetricsInt = tPaint.getFontMetricsInt();
        tPaint.setColor(context.getResources().getColor(R.color.dj_text_level2_color));
        int baseline = bounds.top + (bounds.bottom - bounds.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        tPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("我的持仓", bounds.centerX(), baseline, tPaint);
        canvas.restore();
    }

    /**
     * Moves the origin to the ring centre; the matching move back at the end must stay paired.
     */
    private void drawSliceLabel(Canvas canvas, DJPieSlice slice) {
        canvas.translate(radius + strokeWidth / 2, radius + strokeWidth / 2);
        TextPaint tPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TextPaint rPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TextPaint vPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setTextSize(ResourceUtil.dpToPx(12));
        tPaint.setColor(context.getResources().getColor(R.color.dj_text_level2_color));

        rPaint.setTextSize(ResourceUtil.dpToPx(12));
        rPaint.setColor(context.getResources().getColor(R.color.dj_text_level2_color));

        vPaint.setTextSize(ResourceUtil.dpToPx(12));
        vPaint.setColor(context.getResources().getColor(R.color.dj_text_level2_color));

        Paint linePaint = new Paint();
        linePaint.setColor(slice.color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5);

        String l, left;

        // Same split as elsewhere: a percent of 0.5 gives "50." and "00%".
        if (slice.percent == 1) {
            l = "100.";
            left = "00%";
        } else {
            String percent = String.format(Locale.US, "%.2f", slice.percent * 100);
            l = percent.substring(0, percent.indexOf(".")) + ".";
            left = percent.substring(percent.indexOf(".") + 1, percent.indexOf(".") + 3) + "%";

        }

        String right = String.format("%s", slice.label);
        float lWidth = tPaint.measureText(l);
        float leftWidth = rPaint.measureText(left);
        vPaint.measureText(right);

        float leftW = leftWidth + lWidth;
        float descent = vPaint.getFontMetrics().descent;
        float top = vPaint.getFontMetrics().top;
        // Height of the percentage text from top to descent, used below to offset its baseline
        // from the leader's end.
        float leftH = rPaint.getFontMetrics().descent - rPaint.getFontMetrics().top;
        float startX, endX;//画的是第1段折线的起始点和结束点
        float startY, endY;
        float r = radius + strokeWidth / 2;
        double angle = slice.startAngle + slice.sweepAngle / 2 - 90;
        // Unlike the arcs, the leader starts at the outer rim r = 250, not at mid-ring.
        startX = (float) (r * Math.cos(Math.toRadians(angle)));
        startY = (float) (r * Math.sin(Math.toRadians(angle)));

        Log.i("ChartDrawable", " startAngle = " + slice.startAngle);
        Log.i("ChartDrawable", " sweepAngle =  " + slice.sweepAngle);
        Log.i("ChartDrawable", " halfAngle = " + angle);

        Log.d("draw recomDesc", String.format("startAngle=%f swipeAngle=%f startX=%f startY=%f endX=%f endY=%f",
                slice.startAngle, slice.sweepAngle,
                startX, startY,
                0f, startY));


        // The far corner lies 200 pixels out in x and in y, toward the slice's side: right when
        // the angle is in -90 to 90, and down when it is in 0 to 180, since canvas y grows
        // downward.
        endX = startX + (angle >= -90 && angle < 90 ? 200 : -200);
        endY = (angle >= 0 && angle < 180 ? 200 : -200) + startY;


        float h;
        // Shifts the leader's bounding square up for lower slices and down for upper ones.
        if (angle >= 0 && angle < 180) {
            h = 105;
        } else {
            h = -105;
        }
        float minX = startX < endX ? startX : endX;
        float maxX = startX >= endX ? startX : endX;
        float rectTop = (startY < endY ? startY : endY) - h;
        float rectBottom = (startY >= endY ? startY : endY) - h;
        // At 45 degrees startX and startY are about 176.8, the far corner is 376.8, and h is 105,
        // giving the square (176.8, 71.8, 376.8, 271.8).
        RectF rectF = new RectF(minX, rectTop, maxX, rectBottom);

        double angle1 = Math.toRadians(arcSweep);
        float textX;
        if (angle >= -90 && angle < 90) {
            // On the right the text starts at minX + 200 * cos(60°) - 10 = minX + 90; on the left
            // it ends near maxX - 90.
            textX = (float) (minX + 200 * Math.cos(angle1)) - 10; //10是文字距离圆弧的距离
        } else {
            textX = (float) (maxX - 200 * Math.cos(angle1)) - leftW + 10; // 10是文字距离圆弧的距离
        }
        // Each branch picks a 60-degree span of the square's oval that begins or ends at the
        // middle of the side facing the ring, curving upward for upper slices and downward for
        // lower ones; a mid-angle outside -90 to 270 gets no arc.
        if ((angle >= -90 && angle < 0)) {
            canvas.drawArc(rectF, -180, arcSweep, false, linePaint);
        } else if ((angle >= 0 && angle < 90)) {
            canvas.drawArc(rectF, 180, -arcSweep, false, linePaint);
        } else if (angle >= 90 && angle < 180) {
            canvas.drawArc(rectF, 0, arcSweep, false, linePaint);
        } else if (angle >= 180 && angle < 270) {
            canvas.drawArc(rectF, -60, arcSweep, false, linePaint);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(8 * 2);
        // The outer ring of the marker uses the slice colour passed through ResourceUtil.withAlpha
        // with 50.
        paint.setColor(ResourceUtil.withAlpha(slice.color, 50));
        paint.setStyle(Paint.Style.STROKE);

        float x;
        if (angle > -90 && angle < 90) {
            // The marker's x is half a leader radius (100 * cos 60°) in from the square's near
            // side; the left case also subtracts the marker's 16-pixel width.
            x = (float) (minX + 100 * Math.cos(angle1));
        } else {
            x = (float) (maxX - 100 * Math.cos(angle1) - 8 * 2);
        }
        // At 45 degrees this is 71.8 + 100 + 86.6 - 8, which puts the marker at the arc's far end;
        // the -8 centres the 16-pixel oval there.
        float y = (float) ((angle >= 0 && angle < 180 ?
                rectTop + 100 + 100 * Math.sin(angle1) :
                rectBottom - 100 - 100 * Math.sin(angle1)) - 8);

        canvas.drawOval(new RectF(x, y, x + 8 * 2, y + 8 * 2), paint);

        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(8 * 2);
        paint2.setColor(slice.color);
        paint2.setStyle(Paint.Style.STROKE);
        // A 2 x 2 oval stroked 16 wide, in the full slice colour, centred at (x + 8, y + 8) inside
        // the halo.
        canvas.drawOval(new RectF(x + 7, y + 7, x + 7 + 2, y + 7 + 2), paint2);

        // The baseline sits leftH + 50 above the far corner for lower slices and leftH + 70 below
        // it for upper ones.
        float baseY = (int) endY + (angle >= 0 && angle < 180 ? -leftH - 50 : leftH + 70);

        Logger.log("baseY = " + baseY);

        canvas.drawText(l, textX, baseY, tPaint);
        // The decimal part follows the whole part at its measured width.
        canvas.drawText(left, textX + lWidth, baseY, rPaint);
        canvas.translate(-radius - strokeWidth / 2, -radius - strokeWidth / 2);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
