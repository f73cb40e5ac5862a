/*
 * Draws a global market status chart inside a LinearLayout: a header of coloured marks with market
 * titles, up to four horizontal session bars with progress toward the current time, and dashed
 * guide lines with time labels in a footer. setData stores the bean, takes its nonzero splitSize
 * as the horizontal scale, and schedules a redraw. onDraw then runs drawMarkets, drawTimeLines and
 * drawTimeLabels in that order. All three read globalStatusBean and the view's current size. A
 * time point maps to x as width / totalPoint * point.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.util.ChartDrawUtil
import com.sollenex.android.stockchart.util.TypefaceUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.QuoteCenterGlobalStatusBean

class QuoteCenterGlobalStatusView:LinearLayout {

    constructor(context: Context): super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // A ViewGroup skips onDraw by default, so without this none of the chart would be drawn.
        setWillNotDraw(false)
    }

    var globalStatusBean:QuoteCenterGlobalStatusBean? = null
    /**
     * Indexed first by item position, then by open state (0 closed, 1 open); with only four rows,
     * a fifth item keeps whatever colour the paint already held.
     */
    val colors: ArrayList<ArrayList<Int>> by lazy { arrayListOf(
        arrayListOf(resources.getColor(R.color.color_global_1_off), resources.getColor(R.color.color_global_1_on)),
        arrayListOf(resources.getColor(R.color.color_global_2_off), resources.getColor(R.color.color_global_2_on)),
        arrayListOf(resources.getColor(R.color.color_global_3_off),resources.getColor(R.color.color_global_3_on)),
        arrayListOf(resources.getColor(R.color.color_global_4_off), resources.getColor(R.color.color_global_4_on))
    ) }
    val pointColor: Int by lazy { resources.getColor(R.color.white) }
    /**
     * Index 0 is used for closed markets and 1 for open ones, matching the second index of colors.
     */
    val textColors: ArrayList<Int> by lazy { arrayListOf(ResourceUtil.getThemeColor(R.attr.attr_blk_level4, context.theme), ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme)) }
    val dash: Float by lazy { DisplayUtils.dipToPxFloat(1F) }
    val lineWidth: Float by lazy { DisplayUtils.dipToPxFloat(6F) }
    val pointR: Float by lazy { DisplayUtils.dipToPxFloat(1.5F) }
    val markHeight: Float by lazy { DisplayUtils.dipToPxFloat(11F) }
    val markWidth: Float by lazy { DisplayUtils.dipToPxFloat(3F) }
    val headerHeight: Float by lazy { DisplayUtils.dipToPxFloat(30F) }
    val footerHeight: Float by lazy { DisplayUtils.dipToPxFloat(20F) }
    val headerCenterY: Float by lazy { headerHeight / 2 }
    /**
     * Read from the current height each time, so it is only meaningful after layout.
     */
    val footerCenterY: Float get() = height - footerHeight / 2

    /**
     * Number of points spanning the full width; with width 720 and 1440 points, point 600 lands at
     * x 300.
     */
    var totalPoint:Float = 1440F
    // Vertical centres of the four market rows between header and footer
    val itemYs: ArrayList<Float> get() {
        // Splits the space between header and footer into four equal bands and returns each band's
        // centre; a 160 px band area gives gap 40 and centres at header plus 20, 60, 100 and 140.
        val gap: Float = (height - headerHeight - footerHeight) / 4
        return arrayListOf(
            headerHeight + gap / 2,
            headerHeight + gap * 3 / 2,
            headerHeight + gap * 5 / 2,
            headerHeight + gap * 7 / 2,
        )
    }

    fun setData(globalStatusBean: QuoteCenterGlobalStatusBean) {
        this.globalStatusBean = globalStatusBean
        // A zero splitSize keeps the previous scale, so the x mapping never divides by zero.
        if (globalStatusBean.split.splitSize != 0) {
            this.totalPoint = globalStatusBean.split.splitSize.toFloat()
        }
        // postInvalidate may be called off the UI thread; the actual drawing happens later in
        // onDraw.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until setData has supplied a bean.
        if (null == globalStatusBean) return
        prepare()
        drawMarkets(canvas!!)
        drawTimeLines(canvas)
        drawTimeLabels(canvas)
    }

    fun drawMarkets(canvas: Canvas) {
        val r = markWidth / 2
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textSize = DisplayUtils.dipToPxFloat(13F)
        val fontMetrics = paint.fontMetrics
        // Shifts the baseline by the font metrics so the text is vertically centred on the
        // header's middle.
        val baseY = headerCenterY - (fontMetrics.bottom + fontMetrics.top)/2

        val padding = DisplayUtils.dipToPxFloat(7F)
        // Sums the padding, mark width and title width of every item; the rest of the width is
        // shared out as equal gaps between items.
        val textWidth = globalStatusBean!!.items.fold(0F) { acc, item -> acc + padding + markWidth + paint.measureText(item.title) }
        val gap = (width - textWidth) / (globalStatusBean!!.items.size - 1)

        var startX = 0F
        globalStatusBean!!.items.forEachIndexed { index, item ->
            val rect = RectF(startX,
                headerCenterY - markHeight / 2,
                startX + markWidth,
                headerCenterY + markHeight / 2)
            if (index < colors.size)
                paint.color = colors[index][if (item.open) 1 else 0]
            canvas.drawRoundRect(rect, r, r, paint)
            // The title starts one padding from the mark's left edge, and the next mark starts one
            // gap after the title ends.
            startX += padding
            // The same paint is reused, so the text colour overwrites the mark colour set just
            // above.
            paint.color = textColors[if (item.open) 1 else 0]
            canvas.drawText(item.title, startX, baseY, paint)
            startX += gap + paint.measureText(item.title)
        }
    }

    fun drawTimeLines(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        itemYs.forEachIndexed { index, y ->
            val item = globalStatusBean!!.items.getOrNull(index) ?: return@forEachIndexed
            // The first and last times give the session range, so at least two are needed.
            if (item.timeList.size > 1) {
                val totalStart = item.timeList.first().point
                val totalEnd = item.timeList.last().point
                val now = globalStatusBean!!.now
                if (index < colors.size)
                    paint.color = colors[index][0]
                // The whole session is drawn in the closed colour first, and the open-colour
                // progress is painted over it.
                drawSegment(canvas, y, totalStart, totalEnd, paint)
                // Progress shows only while now lies in [start + 1, end); with start 540, end 900
                // and now 600, the bar covers 540 to 600.
                if(item.open and (totalStart + 1 <= now.point) and (totalEnd > now.point)) {
                    if (index < colors.size)
                        paint.color = colors[index][1]
                    drawSegment(canvas, y, totalStart, now.point, paint)
                    drawMarker(canvas, y, totalStart, now.point, paint)
                }
            }
        }
    }

    private fun drawSegment(canvas: Canvas,
                    y: Float,
                    start: Int,
                    end: Int,
                    paint: Paint) {
        val r = lineWidth / 2
        val x1 = width.toFloat() / totalPoint * start
        val x2 = width.toFloat() / totalPoint * end
        // Segments no wider than the line are skipped, since their rounded ends would overlap.
        if ((x2 - x1) > lineWidth) {
            canvas.drawRoundRect(RectF(x1, y - r, x2, y + r), r, r, paint)
        }
    }

    private fun drawMarker(canvas: Canvas,
                   y: Float,
                   start: Int,
                   end: Int,
                   paint: Paint) {
        val r = lineWidth / 2
        var x1 = width.toFloat() / totalPoint * start
        val x2 = width.toFloat() / totalPoint * end
        // The dot sits at the segment's end, inset by its radius; a segment shorter than the line
        // width places it one radius right of the start instead.
        if((x2 - x1) < (2 * r)){
            x1 += r
        } else {
            x1 = x2 - r
        }
        canvas.drawCircle(x1, y, r, paint)
        // This leaves the shared paint white; drawTimeLines resets the colour before the next row
        // only when that row has a colour entry.
        paint.color = pointColor
        canvas.drawCircle(x1, y, pointR, paint)
    }

    private fun drawTimeLabels(canvas: Canvas) {
        val dashPaint = Paint()
        dashPaint.isAntiAlias = true
        dashPaint.style = Paint.Style.FILL_AND_STROKE
        dashPaint.strokeWidth = 1F
        dashPaint.color = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme)

        val labelPaint = Paint()
        TypefaceUtil.applyToPaint(labelPaint)
        labelPaint.isAntiAlias = true
        labelPaint.style = Paint.Style.FILL
        labelPaint.textSize = DisplayUtils.dipToPxFloat(10F)
        labelPaint.color = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme)
        val list = ArrayList<QuoteCenterGlobalStatusBean.StatusTime>()
        globalStatusBean!!.items.forEachIndexed { index, item ->
            val y = itemYs.getOrNull(index) ?: return@forEachIndexed
            item.timeList.forEach {
                // Each displayed time gets a dashed line from the top of its row's bar down to the
                // footer and is collected for labelling.
                if(it.display){
                    list.add(it)
                    val x = width.toFloat() / totalPoint * it.point
                    ChartDrawUtil.drawVerticalDashedLine(canvas, dashPaint, y - lineWidth / 2, height - footerHeight, x, dash, dash)
                }
            }
        }
        // Labels shared by several rows are drawn once, ordered left to right.
        val timeList = distinctByPoint(list)
        if (timeList.size > 1)
            timeList.sortWith(compareBy { it.point })
        timeList.forEachIndexed { index, item ->
            val lastPoint = if (index > 0) timeList[index - 1].point else 0
            // A label more than 60 points past the previous one, or past 0 for the first, is
            // centred on its x; a closer one starts at x. Within 30 points of the right end it is
            // right-aligned so it stays inside the view.
            if (item.point - lastPoint > 60) {
                labelPaint.textAlign = Paint.Align.CENTER
            } else {
                labelPaint.textAlign = Paint.Align.LEFT
            }
            if (totalPoint - item.point < 30) {
                labelPaint.textAlign = Paint.Align.RIGHT
            }

            canvas.drawText(item.name, item.point * (width.toFloat() / totalPoint), footerCenterY, labelPaint)
        }
    }

    /**
     * Keeps the first entry for each point in input order and drops later duplicates.
     */
    private fun distinctByPoint(list: ArrayList<QuoteCenterGlobalStatusBean.StatusTime>): ArrayList<QuoteCenterGlobalStatusBean.StatusTime> {
        val set: MutableSet<Int> = HashSet()
        val newList: ArrayList<QuoteCenterGlobalStatusBean.StatusTime> = ArrayList()
        for (element in list) {
            if (set.add(element.point)) {
                newList.add(element)
            }
        }
        return newList
    }

    fun prepare() {

    }

}
