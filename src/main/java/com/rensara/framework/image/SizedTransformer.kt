package com.rensara.framework.image

import android.graphics.Bitmap

/**
 * Scales a bitmap down to fit width x height, keeping its aspect ratio. A side of 0 sets no
 * bound on that side, so SizedTransformer(0, 0) keeps the bitmap as it is.
 */
class SizedTransformer(val width: Int, val height: Int) {

    fun transform(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height
        if (w <= 0 || h <= 0) return source
        var scale = 1f
        if (width > 0 && w > width) scale = minOf(scale, width.toFloat() / w)
        if (height > 0 && h > height) scale = minOf(scale, height.toFloat() / h)
        if (scale >= 1f) return source
        val nw = maxOf(1, (w * scale).toInt())
        val nh = maxOf(1, (h * scale).toInt())
        return Bitmap.createScaledBitmap(source, nw, nh, true)
    }
}
