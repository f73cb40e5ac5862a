/*
 * Draws a span's text on top of a filled rounded rectangle, producing a tag-like badge inside a
 * line of text. getSize reserves the text width plus 8dp, and draw paints a rectangle of that
 * width that is 16dp high with 2dp corners, then draws the text 4dp in from its left edge. Colors
 * are parsed from the hex strings given to the constructor.
 */
package com.sollenex.android.stockmodule.stockdetail.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import com.sollenex.android.commonui.theme2.DisplayUtils;

public class RoundTagSpan extends ReplacementSpan {
    /**
     * Corner radius in pixels, converted once when the class loads.
     */
    private static int RADIUS = (int) DisplayUtils.dipToPxFloat(2);

    private Paint bgPaint;
    private Paint textPaint;

    private String bgColor = "#AAAAAA";
    private String textColor = "#666666";
    /**
     * Badge height in dp rather than a font size; draw converts it to pixels.
     */
    private int textSize = 16;


    public RoundTagSpan() {
        super();
    }

    public RoundTagSpan(String textColor, String bgColor, String borderColor) {
        super();
        init(textColor, bgColor, borderColor);
    }

    private void init(String textColor, String bgColor, String borderColor) {
        this.bgColor = bgColor;
        this.textColor = borderColor;

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor(bgColor));
        bgPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor(textColor));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // 绘制文字和padding
        float textHeight = DisplayUtils.dipToPxFloat(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centers a textSize-high box within the font's ascent-to-descent band around baseline y,
        // then raises it by 2dp; ascent is negative, so adding it moves the box upward.
        float blockTop = y + (metrics.descent - metrics.ascent - textHeight) / 2 + metrics.ascent - (int) DisplayUtils.dipToPxFloat(2);
        // Baseline for the text: the middle of the box plus 5dp.
        int textTop = (int) blockTop + (int) textHeight / 2 + (int) DisplayUtils.dipToPxFloat(5);

        float textWidth = measureTextWidth(paint, text, start, end);
        int paddingLeft = (int) DisplayUtils.dipToPxFloat(4);

        RectF rect = new RectF(x, blockTop,
                textWidth + x + DisplayUtils.dipToPxFloat(8),
                blockTop + textHeight);

        canvas.drawRoundRect(rect, RADIUS, RADIUS, bgPaint);

        // Color and typeface are set on the paint passed in by the layout, so they remain set on
        // that paint after this call.
        paint.setColor(Color.parseColor(textColor));
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(text, start, end, x + paddingLeft, textTop, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width must include the same 8dp that draw adds to its rectangle, or the badge would
        // overlap the text that follows; fm is not written, so line height comes from the paint
        // alone.
        return Math.round(paint.measureText(text, start, end) + DisplayUtils.dipToPxFloat(8));
    }

    /**
     * 获取文本所占的宽度
     */
    private float measureTextWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
