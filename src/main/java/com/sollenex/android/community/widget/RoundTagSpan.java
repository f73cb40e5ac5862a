/*
 * Draws the span's text as a small label inside a filled rounded rectangle instead of as plain
 * text. The constructors convert the dp sizes to pixels once. getSize reserves a 5dp gap plus the
 * box width, and draw paints the box and then the centered text into that space.
 */
package com.sollenex.android.community.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.base.util.DensityUtils;

public class RoundTagSpan extends ReplacementSpan {

    private int tagWidth;

    private int tagHeight;

    /**
     * Defaults to a 2dp radius, which the five-argument constructor replaces.
     */
    private int cornerRadius = (int) DensityUtils.dpToPx(2);

    /**
     * Holds the color string passed as textColor, which is parsed again on every draw.
     */
    private String text;

    private Paint backgroundPaint;

    public RoundTagSpan(int tagWidth, int tagHeight, String backgroundColor, String textColor) {
        this.text = textColor;
        this.tagWidth = (int) DensityUtils.dpToPx(tagWidth);
        this.tagHeight = (int) DensityUtils.dpToPx(tagHeight);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor(backgroundColor));
        backgroundPaint.setAntiAlias(true);
    }

    public RoundTagSpan(int tagWidth, int tagHeight, String backgroundColor, String textColor, int cornerRadius) {
        this(tagWidth, tagHeight, backgroundColor, textColor);
        this.cornerRadius = (int) DensityUtils.dpToPx(cornerRadius);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int markLeftPadding = (int) DensityUtils.dpToPx(5);
        int left = (int) (x + markLeftPadding);
        int right = left + tagWidth;

        Paint.FontMetrics fm = paint.getFontMetrics();

        float realLeft = left;
        // Centers the box vertically on the font's ascent-to-descent band around baseline y. With
        // ascent -40, descent 10 and a 54px box, the top is y + (50 - 54) / 2 - 40 = y - 42.
        float realTop = y + (fm.descent - fm.ascent - tagHeight) / 2 + fm.ascent;
        float realRight = right;
        float realBottom = realTop + tagHeight;
        RectF rectF = new RectF(realLeft, realTop, realRight, realBottom);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, backgroundPaint);

        paint.setColor(Color.parseColor(this.text));
        paint.setTextSize(DensityUtils.dpToPx(10));
        paint.setTextAlign(Paint.Align.CENTER);
        int x1 = left + tagWidth / 2;
        // The text is drawn at 10dp and centered horizontally, with its baseline 4dp below the
        // vertical middle of the box.
        int y1 = (int) realTop + tagHeight / 2 + (int) DensityUtils.dpToPx(4);
        canvas.drawText(text, start, end, x1, y1, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The width reported to layout is the 5dp offset plus tagWidth, matching the drawn box.
        return (int) DensityUtils.dpToPx(5) + tagWidth;
    }
}
