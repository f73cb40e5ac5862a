/*
 * An image span that reserves room for optional left and right margins and centres its drawable
 * vertically on the line. getSize reads width and height from the drawable's bounds, so those
 * bounds must be set before the span is measured or drawn.
 */
package com.sollenex.android.live.superplayer.textspan

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CustomCenterImageSpan(drawable: Drawable, private var mMarginLeft: Int = 0, private var mMarginRight: Int = 0) : ImageSpan(drawable) {
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        var d: Drawable? = getDrawable()
        var rect: Rect? = d!!.getBounds()
        if (fm != null) {
            var fmPaint: Paint.FontMetricsInt? = paint.getFontMetricsInt()
            var fontHeight: Int = fmPaint!!.bottom - fmPaint.top

            // The image box is shifted up by a quarter of the font height. For an image 40 high
            // with font height 24, descent is 20-6=14 and ascent is -20-6=-26.
            var descent: Int = ((rect!!.bottom - rect.top) / 2) - (fontHeight / 4)

            var ascent: Int = -((rect.bottom - rect.top) / 2) - (fontHeight / 4)


            fm.ascent = ascent
            fm.top = fm.ascent

            fm.bottom = descent
            fm.descent = fm.bottom
        }

        // rect.right is used as the width, which equals the image width only when bounds start at
        // 0.
        return mMarginLeft + rect!!.right + mMarginRight
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        var d: Drawable? = getDrawable()
        canvas.save()
        // Offset that centres the image between top and bottom. For top 0, bottom 60 and an image
        // 40 high, transY is 10.
        var transY = ((bottom - top - d!!.bounds.bottom) / 2 + top)
        canvas.translate(x + mMarginLeft, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }

}
