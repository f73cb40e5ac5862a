/*
 * Draws a pressed-point overlay for a valuation line chart: a vertical marker line, a ringed point
 * and a floating box showing date, tab name, value and percentile. A caller passes geometry and
 * the selected item to setPressData, which stores offsets and index, places the box, fills its
 * text and invalidates. onDraw then draws at xOffsets[pressIndex] and yOffsets[pressIndex].
 * hidePress hides the box and clears the pressed flag, so later draws take the idle path, which
 * uses transparent paint. Colors and sizes are read once in each constructor.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.FinanceVoluationBean
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter

class F10CNFinanceValuationLinePressView : RelativeLayout {

    private val dateTv by bindView<DINTextView>(R.id.finance_valuation_date)
    private val tabTitleTv by bindView<DINTextView>(R.id.finance_valuation_title)
    private val tabValueTv by bindView<DINTextView>(R.id.finance_valuation_value)
    private val contentContainerView by bindView<View>(R.id.finance_valuation_container)
    private val percentileValueTv by bindView<DINTextView>(R.id.finance_valuation_percentile_value)

    /**
     * Touch x after clamping to [minX, maxX] in setPressData; the drawing code places the line
     * from xOffsets, not from this value.
     */
    private var pressX: Float = 0f
    /**
     * Vertical extent of the marker line in view pixels; lineTop and lineBottom are passed
     * together with each press.
     */
    private var lineBottom: Float = 0f
    private var lineTop: Float = 0f
    private var minX: Float = 0f
    private var maxX: Float = 0f
    /**
     * Index into both offset lists; every draw method returns early when it is out of range for a
     * list it reads.
     */
    private var pressIndex: Int = 0
    private var pressed: Boolean = false
    /**
     * Per-point pixel positions set by setPressData; hidePress leaves them and pressIndex in place
     * for the idle draw path.
     */
    private var xOffsets: List<Float>? = null
    private var yOffsets: List<Float>? = null
    private var bgContentColor: Int = 0
    private var grayColor: Int = 0
    private var bgColor: Int = 0
    private var pressLineColor: Int = 0
    /**
     * One dp converted to pixels, used as the radius of the inner dot rather than as a paint
     * stroke width.
     */
    private var strokeWidth: Float = 0f
    private var pointRadius: Float = 0f


    constructor(context: Context?) : super(context) {
        // A ViewGroup skips onDraw by default, so without this call the line and point would never
        // be drawn.
        setWillNotDraw(false)
        inflate(getContext(), R.layout.widget_f10_cn_finance_valuation_press, this)
        bgContentColor = ResourceUtil.getThemeColor(R.attr.attr_bg_content, getContext().theme)
        grayColor = getContext().resources.getColor(R.color.color666666)
        bgColor = ResourceUtil.getThemeColor(R.attr.attr_color_bg, getContext().theme)
        pressLineColor = ResourceUtil.getThemeColor(R.attr.attr_chart_press_line, getContext().theme)
        strokeWidth = DensityUtils.dp2px(getContext(), 1.0f)
        pointRadius = DensityUtils.dp2px(getContext(), 3.0f)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setWillNotDraw(false)
        inflate(getContext(), R.layout.widget_f10_cn_finance_valuation_press, this)
        bgContentColor = ResourceUtil.getThemeColor(R.attr.attr_bg_content, getContext().theme)
        grayColor = getContext().resources.getColor(R.color.color666666)
        bgColor = ResourceUtil.getThemeColor(R.attr.attr_color_bg, getContext().theme)
        pressLineColor = ResourceUtil.getThemeColor(R.attr.attr_chart_press_line, getContext().theme)
        strokeWidth = DensityUtils.dp2px(getContext(), 1.0f)
        pointRadius = DensityUtils.dp2px(getContext(), 3.0f)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)
        inflate(getContext(), R.layout.widget_f10_cn_finance_valuation_press, this)
        bgContentColor = ResourceUtil.getThemeColor(R.attr.attr_bg_content, getContext().theme)
        grayColor = getContext().resources.getColor(R.color.color666666)
        bgColor = ResourceUtil.getThemeColor(R.attr.attr_color_bg, getContext().theme)
        pressLineColor = ResourceUtil.getThemeColor(R.attr.attr_chart_press_line, getContext().theme)
        strokeWidth = DensityUtils.dp2px(getContext(), 1.0f)
        pointRadius = DensityUtils.dp2px(getContext(), 3.0f)
    }

    /**
     * Any exception while drawing is printed and swallowed, so that frame simply shows no overlay
     * instead of crashing.
     */
    override protected fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            drawPressState(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Call order matters: state is stored first, then the box is placed and filled, and invalidate
     * comes last, so the next onDraw sees the new index and offsets.
     */
    fun setPressData(x: Float, lineTop: Float, lineBottom: Float, minX: Float, maxX: Float, tabName : String, xOffsetList: List<Float>,
                     yOffsetList: List<Float>, pressIndex: Int, valuationItem: FinanceVoluationBean.VoluationItem, leftMargin : Int) {
        pressed = true
        pressX = x
        this.pressIndex = pressIndex
        this.minX = minX
        this.maxX = maxX
        this.lineBottom = lineBottom
        this.lineTop = lineTop
        xOffsets = xOffsetList
        yOffsets = yOffsetList

        // Clamp example: with minX 20, maxX 300 and x 350, pressX becomes 300.
        if (pressX > this.maxX) {
            pressX = this.maxX
        }
        if (pressX < this.minX) {
            pressX = this.minX
        }
        // The box side is chosen from the raw x, not the clamped pressX.
        positionContent(x, leftMargin)
        bindValuationItem(tabName, valuationItem)
        invalidate()
    }

    private fun bindValuationItem(tabName: String, valuationItem: FinanceVoluationBean.VoluationItem) {
        // Each missing field shows "--"; timestamp is formatted as yyyy-MM-dd and numbers go
        // through TextFormatter.formatNumber.
        val dateStr = valuationItem.timestamp?.let { DateUtil.format(it, "yyyy-MM-dd") } ?: "--"
        dateTv.setText(dateStr)
        tabTitleTv.setText(tabName)
        val value = valuationItem.value?.let { TextFormatter.formatNumber(it) } ?: "--"
        tabValueTv.setText(value)
        val percentile = valuationItem.percentile?.let { TextFormatter.formatNumber(it) } ?: "--"
        percentileValueTv.setText(percentile)
    }

    private fun positionContent(x: Float, leftMargin : Int) {
        contentContainerView.setVisibility(View.VISIBLE)
        val layoutParams = (contentContainerView.getLayoutParams() as RelativeLayout.LayoutParams)
        // The box goes to the half away from the press. Example: width 1080 gives 540, so x = 600
        // takes this branch. One parent-alignment verb is cleared (subject 0) before the other is
        // added, so the two rules are never both set.
        if (x > width / 2) {
            layoutParams.addRule(11, 0)
            layoutParams.addRule(9)
        } else {
            layoutParams.addRule(9, 0)
            layoutParams.addRule(11)
        }
        // The same leftMargin applies on either side.
        layoutParams.leftMargin = leftMargin
        contentContainerView.setLayoutParams(layoutParams)
    }

    fun hidePress() {
        // Only the box and the flag change; the stored offsets stay, so invalidate redraws through
        // the idle methods.
        contentContainerView.setVisibility(View.GONE)
        pressed = false
        invalidate()
    }

    private fun drawPressLine(canvas: Canvas) {
        val safeXOffsets = this.xOffsets
        // No line is drawn without offsets or when pressIndex is past the end.
        if (safeXOffsets.isNullOrEmpty() || pressIndex >= safeXOffsets.size) {
            return
        }
        val x = safeXOffsets[pressIndex]
        val paint = createPaint(pressLineColor)
        canvas.drawLine(x, lineTop, x, lineBottom, paint)
    }

    private fun createPaint(color: Int): Paint {
        val paint = Paint()
        paint.color = color
        // This is 1 raw pixel, not the dp-based strokeWidth field.
        paint.strokeWidth = 1f
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        return paint
    }

    private fun drawIdleLine(canvas: Canvas) {
        val safeXOffsets: List<Float>? = xOffsets

        if (safeXOffsets.isNullOrEmpty() || pressIndex >= safeXOffsets.size) {
            return
        }

        val paint = createPaint(pressLineColor)

        val x = safeXOffsets[pressIndex]
        // With transparent color and the default blend mode the line leaves the canvas unchanged,
        // so the idle state shows no marker.
        paint.color = Color.TRANSPARENT
        canvas.drawLine(x, lineTop, x, lineBottom, paint)
    }

    /**
     * The pressed flag alone picks the path; both paths read the same index and offsets.
     */
    private fun drawPressState(canvas: Canvas) {
        if (pressed) {
            drawPressLine(canvas)
            drawPressPoint(canvas)
        } else {
            drawIdleLine(canvas)
            drawIdlePoint(canvas)
        }
    }

    private fun drawPressPoint(canvas: Canvas) {
        val safeXOffsets: List<Float>? = xOffsets
        val safeYOffsets = yOffsets

        if (safeXOffsets.isNullOrEmpty() || safeYOffsets.isNullOrEmpty()) {
            return
        }

        if (pressIndex >= safeXOffsets.size || pressIndex >= safeYOffsets.size) {
            return
        }

        // A y offset of exactly 0f is treated as no point, and nothing is drawn.
        if (safeYOffsets[pressIndex] == 0f) {
            return
        }

        val x = safeXOffsets[pressIndex]
        val y = safeYOffsets[pressIndex]
        // The point is built in three passes: a filled disc in the background color of radius
        // pointRadius, a small filled blue dot of radius strokeWidth, then a blue 1-pixel ring of
        // radius pointRadius around the disc.
        val paint = createPaint(bgColor)

        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        canvas.drawCircle(x, y, pointRadius, paint)

        // 拐点的中心
        paint.color = context.resources.getColor(R.color.blu_level3)
        canvas.drawCircle(x, y, strokeWidth, paint)
        // Switching to STROKE after the fills turns the last circle into the outline ring.
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(x, y, pointRadius, paint)
    }

    private fun drawIdlePoint(canvas: Canvas) {
        val safeXOffsets: List<Float>? = xOffsets
        val safeYOffsets = yOffsets

        if (safeXOffsets.isNullOrEmpty() || safeYOffsets.isNullOrEmpty()) {
            return
        }

        if (pressIndex >= safeXOffsets.size || pressIndex >= safeYOffsets.size) {
            return
        }

        // Same guards as drawPressPoint, so both paths skip the same points.
        if (safeYOffsets[pressIndex] == 0f) {
            return
        }

        val x = safeXOffsets[pressIndex]
        val y = safeYOffsets[pressIndex]
        val paint = createPaint(bgColor)

        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER

        // Every circle below is painted transparent, so the idle point draws nothing visible while
        // keeping the same shape sequence as the pressed point.
        paint.color = Color.TRANSPARENT
        canvas.drawCircle(x, y, pointRadius, paint)

        // 拐点的中心
        canvas.drawCircle(x, y, strokeWidth, paint)
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(x, y, pointRadius, paint)
    }
}
