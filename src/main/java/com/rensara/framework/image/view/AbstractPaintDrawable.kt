/*
 * Base Drawable that keeps a Paint for alpha and color filter, and records the level. It routes
 * draw to drawContent, which subclasses implement.
 */
package com.rensara.framework.image.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

abstract class AbstractPaintDrawable : Drawable() {

    private var paint: Paint = Paint()
    private var level: Int = 0
    private var color: Int = 0

    override fun onLevelChange(level: Int): Boolean {
        this.level = level
        // Requests a redraw, and returning true tells Drawable that the level change affected
        // appearance.
        invalidateSelf()
        return true
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        // ushr keeps the alpha byte unsigned. 0xFF000000 gives 255 (OPAQUE), where shr would give
        // -1, and 0x80FF0000 gives 128 (TRANSLUCENT).
        val v = this.color ushr 24
        return when (v) {
            0 ->
                PixelFormat.TRANSPARENT
            255 ->
                PixelFormat.OPAQUE
            else ->
                PixelFormat.TRANSLUCENT
        }
    }

    final override fun draw(canvas: Canvas) {
        this.drawContent(canvas)
    }

    abstract fun drawContent(canvas: Canvas)
}
