/*
 * A horizontal progress bar whose bottom corners are rounded with arcs of the given radius. onDraw
 * fills a full-width track in a theme color. It then fills a second path, from the left edge to
 * progress × width, in another color. updateProgress stores the fraction and requests a redraw.
 * Both paths start at the top edge, go down the right side or through the bottom-right arc, then
 * through the bottom-left arc and back to the origin.
 */
package com.sollenex.android.community.timeline.video.widget

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.sollenex.android.R
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import kotlin.math.PI
import kotlin.math.acos

class BottomRadiusProgressBar : View {

    var radius: Float = DisplayUtils.dipToPxFloat(6f)

    var progress: Float = 0f
    /**
     * acos(2/3) converted to degrees, about 48.19; each corner arc sweeps this much rather than a
     * full quarter turn.
     */
    val angle = (180 * acos(2f / 3) / PI).toFloat()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun updateProgress(progress:Float){
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTrack(canvas)
        drawProgress(canvas)
    }

    private fun drawTrack(canvas: Canvas) {
        val paint = Paint()
        paint.setAntiAlias(true)
        paint.setStyle(Paint.Style.FILL)
        // Requires the view's context to be an Activity; the cast throws otherwise.
        paint.setColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level4, context as Activity))

        val path = Path()
        path.moveTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), 0f)

        // A radius of zero or less draws square bottom corners with straight lines.
        if (radius > 0) {
            addBottomRightArc(path)
            addBottomLeftArc(path)
        } else {
            path.lineTo(width.toFloat(), height.toFloat())
            path.lineTo(0f, height.toFloat())
        }

        path.lineTo(0f, 0f)
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawProgress(canvas: Canvas) {
        // Progress is a fraction of the width; 0.25 on a 200px bar fills 50px.
        val progressWidth = progress * width

        val paint = Paint()
        paint.setAntiAlias(true)
        paint.setStyle(Paint.Style.FILL)
        paint.setColor(ResourceUtil.getColor(R.color.blu_level3))

        val path = Path()
        path.moveTo(progressWidth, 0f)

        // At progress 0 or below, the path only runs from its start to the origin along the top
        // edge, so nothing is filled.
        if (progress > 0) {
            // Below 1 the fill ends in a straight vertical edge. At 1 or more it takes the
            // bottom-right arc so it matches the track's rounded corner.
            if (progress < 1) {
                path.lineTo(progressWidth, height.toFloat())
            } else {
                addBottomRightArc(path)
            }

            addBottomLeftArc(path)
        }

        path.lineTo(0f, 0f)
        path.close()
        canvas.drawPath(path, paint)
    }


    private fun addBottomLeftArc(path: Path) {
        // With forceMoveTo false, a line joins the current point to the arc start. The arc begins
        // at 90°, the bottom of the corner oval, and sweeps clockwise toward the left side.
        path.arcTo(
            RectF(0f, height - radius * 2, radius * 2, height.toFloat()),
            90f,
            angle,
            false
        )
    }

    private fun addBottomRightArc(path: Path) {
        val rectF = RectF(
            width - radius * 2,
            height - radius * 2,
            width.toFloat(),
            height.toFloat()
        )
        // Starts at 90° minus angle and sweeps to 90°, ending at the bottom of the right corner
        // oval so the bottom-left arc can follow.
        path.arcTo(rectF, 90f - angle, angle, false)
    }

}
