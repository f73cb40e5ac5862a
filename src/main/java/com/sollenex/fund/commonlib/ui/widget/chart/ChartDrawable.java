/*
 * Draws a ring chart on a white background: when the slice list is non-null, three passes over it
 * lay down the coloured arcs, then white separators at each slice start, then a horizontal leader
 * line with a percentage and label per slice, and a fixed title is centred over the ring last.
 * Every pass shares strokeWidth, radius, centerX and centerY and translates the canvas by
 * (centerX, centerY). Slice angles are degrees clockwise from 12 o'clock, and each step subtracts
 * 90 to match the canvas's 3 o'clock zero.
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

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;

import java.util.List;
import java.util.Locale;

/**
 * Ring chart with a leader line and percentage label per slice. draw() skips the slices while the
 * list is null and draws only the title.
 */
public class ChartDrawable extends Drawable {
    /**
     * Drawn in list order; startAngle and sweepAngle are used exactly as set and are not derived
     * from percent here.
     */
    private List<PieSlice> slices;

    /**
     * The stroke straddles the circle of the given radius, so with 80 and 200 the ring spans 160
     * to 240 pixels from its centre.
     */
    private int strokeWidth = 80;
    private int radius = 200;

    /**
     * Offset of the top-left corner of the ring's bounding square, not of its centre: with the
     * defaults the ring centre lands at (540, 440) on the canvas.
     */
    private int centerX = 300;
    private int centerY = 200;
    private Context context;

    public ChartDrawable(Context context) {
        this.context = context;
    }

    /**
     * percent is a fraction where 1 means 100%; the angles are in degrees, clockwise from the top.
     */
    public static class PieSlice {
        public String label;
        public int color;
        public double percent;
        public float startAngle;
        public float sweepAngle;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The white fill comes first; the white separators rely on it to read as gaps in the ring.
        canvas.drawColor(Color.WHITE);
        drawSlices(canvas);
        drawTitle(canvas);
    }

    private void drawSlices(Canvas canvas) {
        if (slices == null) {
            return;
        }
        // save/restore keeps this translation from reaching drawTitle, which applies its own.
        canvas.save();
        canvas.translate(centerX, centerY);
        // All arcs are drawn before any separator, and all separators before any label, so a later
        // arc never covers an earlier slice's gap or text.
        for (PieSlice slice : slices) {
            drawArc(canvas, slice);
        }
        for (PieSlice slice : slices) {
            drawSeparator(canvas, slice);
        }
        for (PieSlice slice : slices) {
            drawSliceLabel(canvas, slice);
        }
        canvas.restore();
    }

    private void drawArc(Canvas canvas, PieSlice slice) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(slice.color);
        // With the defaults this is (40, 40, 440, 440): a circle of diameter 2 * radius centred at
        // (240, 240).
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, radius * 2 + strokeWidth / 2, radius * 2 + strokeWidth / 2);
        canvas.drawArc(rectF, slice.startAngle - 90, slice.sweepAngle, false, paint);
    }

    private void drawSeparator(Canvas canvas, PieSlice slice) {
        double angle = slice.startAngle - 90;

        // The line reaches radius + strokeWidth / 2, the outer rim, so it cuts across the full
        // ring thickness.
        float endX = (float) ((radius + strokeWidth / 2) * Math.cos(Math.toRadians(angle)));
        float endY = (float) ((radius + strokeWidth / 2) * Math.sin(Math.toRadians(angle)));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawLine(radius + strokeWidth / 2,
                radius + strokeWidth / 2,
                radius + strokeWidth / 2 + endX,
                radius + strokeWidth / 2 + endY,
                paint);
    }

    private void drawTitle(Canvas canvas) {
        // A square of side 2 * radius + strokeWidth (480 with the defaults), so bounds.centerX()
        // is the ring centre's x.
        Rect bounds = new Rect(0, 0, radius * 2 + strokeWidth, radius * 2 + strokeWidth);
        canvas.save();
        canvas.translate(centerX, centerY);
        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setStrokeWidth(3f);
        tPaint.setTextSize(45f);
        // Metrics are read after setTextSize so that they describe the 45-pixel text actually
        // drawn.
        Paint.FontMetricsInt fontMetricsInt = tPaint.getFontMetricsInt();
        tPaint.setColor(context.getResources().getColor(R.color.center_text));
        // Offsets by half the spare height, then subtracts the negative top to go from the glyph
        // box top down to the baseline, which centres the text vertically.
        int baseline = bounds.top + (bounds.bottom - bounds.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        tPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("持仓比例", bounds.centerX(), baseline, tPaint);
        canvas.restore();
    }

    /**
     * Moves the origin to the ring centre and undoes the move at the end; the pair must stay
     * balanced, or every later label is shifted.
     */
    private void drawSliceLabel(Canvas canvas, PieSlice slice) {
        canvas.translate(radius + strokeWidth / 2, radius + strokeWidth / 2);
        TextPaint tPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TextPaint rPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TextPaint vPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setTextSize(ResourceUtil.dpToPx(16));
        tPaint.setColor(slice.color);
        tPaint.setFakeBoldText(true);

        rPaint.setTextSize(ResourceUtil.dpToPx(14));
        rPaint.setColor(slice.color);

        vPaint.setTextSize(ResourceUtil.dpToPx(15));
        vPaint.setColor(Color.BLACK);

        Paint linePaint = new Paint();
        linePaint.setColor(slice.color);
        linePaint.setStrokeWidth(3);

        String l, left;

        // Otherwise two decimals are split at the dot: 0.1234 gives "12.34", so l is "12." (bold,
        // 16 dp) and left is "34%" (14 dp).
        if (slice.percent == 1) {
            l = "100.";
            left = "00%";
        } else {
            String percent = String.format(Locale.US, "%.2f", slice.percent * 100);
            l = percent.substring(0, percent.indexOf(".")) + ".";
            left = percent.substring(percent.indexOf(".") + 1, percent.indexOf(".") + 3) + "%";

        }

        String right = String.format(" %s", slice.label);
        // Total width of the three pieces as they are drawn side by side, each in its own paint.
        float lWith = tPaint.measureText(l) + rPaint.measureText(left) + vPaint.measureText(right);


        float startX, endX;
        float startY;
        float r = radius + strokeWidth / 2;
        // Mid-slice angle after the shift, from -90 to 270 for slice angles 0 to 360; it decides
        // which side the label goes on.
        double angle = slice.startAngle + slice.sweepAngle / 2 - 90;
        // The leader line starts on the circle of the given radius, the middle of the ring's
        // thickness.
        startX = (float) (radius * Math.cos(Math.toRadians(angle)));
        startY = (float) (radius * Math.sin(Math.toRadians(angle)));

        // On the right side the text starts at k * r - (r - radius) * cos, with k 1 or 1.3: at 0
        // degrees startX is 200, endX is 272 + lWith and the text starts at 272, past the rim at
        // 240.
        if (angle >= -90 && angle < -45) {
            endX = (float) (startX + (lWith + r * (1 - Math.cos(Math.toRadians(angle)))));
        } else if (angle >= -45 && angle < 0) {
            endX = (float) (startX + (lWith + r * (1.3 - Math.cos(Math.toRadians(angle)))));
        } else if (angle >= 0 && angle < 45) {
            endX = (float) (startX + (lWith + r * (1.3 - Math.cos(Math.toRadians(angle)))));
        } else if (angle >= 45 && angle < 90) {
            endX = (float) (startX + (lWith + r * (1 - Math.cos(Math.toRadians(angle)))));
        } else if (angle >= 90 && angle < 135) {
            // Mirror case: the line runs left and the text ends at -(k * r) - (r - radius) * cos,
            // so at 180 degrees it ends at -272.
            endX = (float) (startX - (lWith + r * (Math.cos(Math.toRadians(angle)) + 1)));
        } else if (angle >= 135 && angle < 180) {
            endX = (float) (startX - (lWith + r * (Math.cos(Math.toRadians(angle)) + 1.3)));
        } else if (angle >= 180 && angle <= 225) {
            endX = (float) (startX - (lWith + r * (Math.cos(Math.toRadians(angle)) + 1.3)));
        } else if (angle >= 225 && angle <= 270) {
            endX = (float) (startX - (lWith + r * (Math.cos(Math.toRadians(angle)) + 1)));
        } else {
            // Only a mid-angle outside -90 to 270 reaches here, and then the line runs to x = 0.
            endX = 0;
        }

        Log.d("draw recomDesc", String.format("startAngle=%f swipeAngle=%f startX=%f startY=%f endX=%f endY=%f",
                slice.startAngle, slice.sweepAngle,
                startX, startY,
                endX, startY));

        float drawX;
        // On the right the text ends at endX; on the left it starts there, so either way it sits
        // over the outer end of the line.
        if (angle >= -90 && angle < 90) {
            drawX = endX - lWith;
        } else {
            drawX = endX;
        }
        canvas.drawLine(startX, startY, endX, startY, linePaint);
        // The text baseline is 10 pixels above the horizontal leader line.
        int baseline = (int) (startY - 10);
        canvas.drawText(l, drawX, baseline, tPaint);
        // Each later piece is placed after the measured widths of the pieces before it.
        canvas.drawText(left, drawX + tPaint.measureText(l), baseline, rPaint);
        canvas.drawText(right, drawX + tPaint.measureText(l) + rPaint.measureText(left), baseline, vPaint);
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
        // 0 is the value of PixelFormat.UNKNOWN; setAlpha and setColorFilter ignore their
        // arguments.
        return 0;
    }
}
