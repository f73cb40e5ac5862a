/*
 * Draws a filled tab hugging the right edge of the view that grows a leftward bulge as progress
 * rises. onSizeChanged computes the edge and inset coordinates from the size, setProgress turns a
 * 0 to 1 value into a horizontal offset and redraws, and onDraw builds the shape from that offset
 * and those coordinates.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtil
import com.sollenex.android.commonui.util.ResourceUtil
import kotlin.math.roundToInt

class BethelMoreView : View {

    private var centerX:Int = 0
    private var centerY:Int = 0
    private var halfWidth:Int= 0
    private var halfHeight:Int = 0

    private var paint :Paint? = null

    private var leftInset:Int = 0
    private var topInset:Int = 0
    private var rightInset:Int = 0
    private var bottomInset:Int = 0

    private var topRightX:Int = 0
    private var topRightY:Int = 0
    private var bottomRightX:Int = 0
    private var bottomRightY:Int = 0


    /**
     * X coordinate of the bulge's control point: the full width at progress 0 and 0 at progress 1.
     */
    private var curveOffset:Int = 0


    constructor(context: Context?) : super(context) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaint()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }


    private val path = Path()


    //progress = 0~1
    fun setProgress(progress:Float){
        val tmpProgress = if(progress > 1) 1f else progress
        // Values above 1 are clamped first. For example, with a 100px width and progress 0.25,
        // this gives 100 * 0.75 = 75.
        curveOffset = (halfWidth * 2 * (1 - tmpProgress)).roundToInt()
        invalidate()
        LogManager.instance.d(progress.toString() +" " + curveOffset)
    }

    private fun initPaint(){
        paint = Paint().apply {
            isAntiAlias = true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        halfWidth = w/2
        centerX = halfWidth
        halfHeight = h/2
        centerY = halfHeight

        topRightX = w
        topRightY = DensityUtil.dpToPx(context, 2f).toInt()
        bottomRightX = w
        bottomRightY = h - DensityUtil.dpToPx(context, 2f).toInt()
        // The left and right insets are both 12dp in from the right edge, so the strip is 12dp
        // wide once curveOffset passes them.
        leftInset = w - DensityUtil.dpToPx(context, 12f).toInt()
        topInset = DensityUtil.dpToPx(context, 2f).toInt()
        rightInset = w - DensityUtil.dpToPx(context, 12f).toInt()
        bottomInset = h - DensityUtil.dpToPx(context, 2f).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        path.reset()
        paint!!.apply {
            // The color is read from the current theme on every draw.
            color = ResourceUtil.getThemeColor(R.attr.attr_blk_level7, context.theme)
            style = Paint.Style.FILL
            strokeWidth = 1f
        }



        // While curveOffset exceeds the inset, the strip's left side sits at curveOffset, so near
        // progress 0 the strip narrows toward the right edge.
        path.moveTo((if(curveOffset > leftInset) curveOffset else leftInset).toFloat(), topInset.toFloat())
        path.lineTo(topRightX.toFloat(), topRightY.toFloat())
        path.lineTo(bottomRightX.toFloat(), bottomRightY.toFloat())
        path.lineTo((if(curveOffset > rightInset) curveOffset else rightInset).toFloat(), bottomInset.toFloat())
        path.lineTo((if(curveOffset > leftInset) curveOffset else leftInset).toFloat(), topInset.toFloat())
        canvas.drawPath(path, paint!!)

        // The curve is added only after the offset passes the inset. A quadratic curve reaches
        // halfway to its control point, so the bulge peaks at x = (leftInset + curveOffset) / 2.
        if(curveOffset < leftInset){
            path.moveTo(leftInset.toFloat(), topInset.toFloat())
            path.quadTo(curveOffset.toFloat(), halfHeight.toFloat(), rightInset.toFloat(), bottomInset.toFloat())

        }
        canvas.drawPath(path, paint!!)


    }
}
