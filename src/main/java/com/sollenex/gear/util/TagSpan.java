/*
 * Draws a span's text as a small tag: a rounded box filled with a faint tint of the background
 * color, with the text drawn on top in the text color. The constructors parse the hex color
 * strings into Paint objects once. draw() then recomputes the box geometry on every call from the
 * font metrics and the tag height in dp.
 */
package com.sollenex.gear.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import com.sollenex.android.base.util.DensityUtils;

public class TagSpan extends ReplacementSpan {

    private String backgroundColor = "#AAAAAA";
    private String textColor = "#666666";
    /**
     * Height in dp, converted to pixels in draw(), so the default 20 gives a 20dp box.
     */
    private int tagHeight = 20;
    /**
     * Static, so it is computed once when the class loads and shared by all instances.
     */
    private static int cornerRadius = (int)DensityUtils.dpToPx(2);
    private Paint backgroundPaint;
    private Paint accentPaint;

    public TagSpan(){
        initPaints(backgroundColor, backgroundColor, textColor);
    }
    public TagSpan(String accentColor,String backgroundColor, String textColor){
        initPaints(accentColor, backgroundColor, textColor);
    }

    public TagSpan(String accentColor,String backgroundColor, String textColor, int tagHeight){
        this.tagHeight = tagHeight;
        initPaints(accentColor, backgroundColor, textColor);
    }

    private void initPaints(String accentColor, String backgroundColor, String textColor){
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;

        backgroundPaint =new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor(backgroundColor));
        // Alpha 26 of 255 replaces the parsed color's own alpha, leaving the fill at roughly ten
        // percent opacity. Color.parseColor throws IllegalArgumentException on an unparsable
        // string.
        backgroundPaint.setAlpha(26);
        backgroundPaint.setAntiAlias(true);

        accentPaint =new Paint();
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(Color.parseColor(accentColor));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        float height = DensityUtils.dpToPx(tagHeight);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centers the box vertically on the font's ascent-to-descent band around baseline y, then
        // lifts it a further 2dp.
        float flexHeight = y + (fm.descent - fm.ascent - height) / 2 + fm.ascent - (int) DensityUtils.dpToPx(2);
        int accentHeight = (int) height/2;
        int paddingBG = (int) DensityUtils.dpToPx(6);
        int positionY = (int) flexHeight + accentHeight + (int) DensityUtils.dpToPx(4);
        float textWidth = measureTextWidth(paint, text, start, end);

        // The box is 12dp wider than the text, which leaves room for the 6dp left padding used
        // when the text is drawn.
        RectF rect = new RectF(x, flexHeight, x + textWidth + DensityUtils.dpToPx(12), flexHeight + height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);

        // This sets the color and typeface on the Paint that the caller passed in.
        paint.setColor(Color.parseColor(textColor));
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(text, start,end,x+paddingBG,positionY,paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the measured text rounded to whole pixels; the font metrics argument is not
        // filled in.
        return Math.round(paint.measureText(text, start, end));
    }

    private float measureTextWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
