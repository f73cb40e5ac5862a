/*
 * Draws a single percentage line over a grid of three bands. Each onDraw first lays out the plot
 * (margins, one x slot per data point, two interior grid lines) and derives a rounded value range
 * that includes zero, then draws the line, the grid and the left-hand percent labels from those
 * fields. The public chartStartY, chartEndY, leftMargin and point x list, plus indexAt and
 * valueToY, expose that layout so callers can map taps and values to positions; they reflect the
 * last draw.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.util.TypefaceUtil
import com.sollenex.android.stockmodule.R
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

class F10CNEquityPledgeChartView : View{
    private var textColor = 0

    var chartStartY = 0f
        private set
    var chartEndY = 0f
        private set
    private var chartStartX = 0f
    private var chartEndX = 0f

    private var chartHeight = 0f
    private var chartWidth = 0f
    private var maxValue = 0f
    private var minValue = 0f
    /**
     * Holds the top and bottom of the plotted range; assigned only when computeRange sees data,
     * which is why drawLinePath and drawLabels check for data before reading it.
     */
    private lateinit var maxAndMinValues: DoubleArray

    private var borderColor = 0
    var leftMargin = 0f
        private set

    private var pointSlotWidth = 0f



    private val lineColors = mutableListOf<Int>()
    /**
     * Centre x of each point's slot, measured from the start of the plot area, so leftMargin must
     * be added to get a screen x.
     */
    private val pointXs: MutableList<Float> = mutableListOf()

    private val gridYs = mutableListOf<Float>()
    private var lineItems: List<LineData> = ArrayList()
    private var topMargin = 0f
    private var bottomMargin = 0f

    fun getPointXs(): List<Float> {
        return pointXs
    }

    constructor(context: Context?) : super(context) {
        initColors()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initColors()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initColors()
    }

    private fun initColors() {
        lineColors.add(context.resources.getColor(R.color.blu_level3))
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme)
        borderColor = ResourceUtil.getThemeColor(R.attr.attr_chart_border_color, context.theme)
    }

    /**
     * The list is kept by reference, not copied; positions and range are recomputed at the next
     * onDraw.
     */
    fun setLineData(lineDataList: ArrayList<LineData>) {
        lineItems = lineDataList
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        layoutChart()
        drawLinePath(canvas)
        drawGrid(canvas)
        prepareLabelPaints()
        drawLabels(canvas)
    }

    private fun drawLinePath(canvas: Canvas) {
        // Equal top and bottom would make the scale below divide by zero.
        if(lineItems.isEmpty() || maxAndMinValues[0] == maxAndMinValues[1]) return
        val path = Path()
        val hPerValue = chartHeight / (maxAndMinValues[0] - maxAndMinValues[1])

        lineItems.forEachIndexed { index, lineData ->
            val x = pointXs[index] + leftMargin
            // Maps a value to pixels up from the bottom: with chartHeight 300 and range [30, 0],
            // hPerValue is 10 and a value of 10 sits 100 px above chartEndY.
            val y = (chartEndY - (lineData.value.toFloat() - maxAndMinValues[1]) * hPerValue).toFloat()
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, createLinePaint(lineColors[0]))
    }

    private fun createLinePaint(color: Int): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        //图中曲线线宽
        paint.strokeWidth = DisplayUtils.dipToPxFloat(1f)
        paint.style = Paint.Style.STROKE
        return paint
    }

    private fun drawGrid(canvas: Canvas) {
        val gridPaint = Paint().apply {
            color = borderColor
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }
        val startX = chartStartX + leftMargin
        gridYs.forEach {
            canvas.drawLine(startX, it, chartEndX, it, gridPaint)
        }
        // Top and bottom borders are drawn here because gridYs holds only the interior lines.
        canvas.drawLine(startX, chartStartY, chartEndX, chartStartY, gridPaint)
        canvas.drawLine(startX, chartEndY, chartEndX, chartEndY, gridPaint)
    }

    private fun drawLabels(canvas: Canvas) {
        val textPaint: Paint = createTextPaint(11f, textColor, Paint.Align.LEFT)
        TypefaceUtil.applyToPaint(textPaint)
        val fontMetrics = textPaint.fontMetrics
        // Offset from a line's y to a baseline that centres the text on that line: half the text
        // height minus the descent.
        val dySmall = ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent)
        if (lineItems.isEmpty()) {
            canvas.drawText("0", chartStartX, chartStartY + dySmall, textPaint)
            canvas.drawText("0", chartStartX, chartEndY + dySmall, textPaint)
            for (index in gridYs.indices) {
                val y = gridYs[index]
                canvas.drawText("0", chartStartX, y + dySmall, textPaint)
            }
        } else {
            canvas.drawText("${maxAndMinValues[0].toInt().toString()}%", chartStartX, chartStartY + dySmall, textPaint)
            canvas.drawText("${maxAndMinValues[1].toInt().toString()}%", chartStartX, chartEndY + dySmall, textPaint)
            for (index in gridYs.indices) {
                val y = gridYs[index]
                canvas.drawText("${(maxAndMinValues[0] - ((maxAndMinValues[0] / gridCount) * (index + 1))).toInt().toString()}%", chartStartX + ChartUtils.dipToPx(context, 2f), y + dySmall, textPaint)
            }
        }
    }



    private fun prepareLabelPaints() {
        if (lineItems.isEmpty()) return
        for (index in pointXs.indices) {
            val paint = createTextPaint(11f, textColor, Paint.Align.LEFT).apply { textAlign = Paint.Align.CENTER }
        }
    }

    /**
     * Runs on every draw so size changes are picked up; computeGrid needs only the sizes set
     * above, and computeRange then sets the value range.
     */
    private fun layoutChart() {
        leftMargin = DisplayUtils.dipToPxFloat(28f)
        chartStartX = 0f
        chartEndX = width.toFloat()
        topMargin = DisplayUtils.dipToPxFloat(20f)
        bottomMargin = DisplayUtils.dipToPxFloat(20f)
        chartStartY = topMargin
        chartEndY = height.toFloat() - bottomMargin
        chartHeight = chartEndY - chartStartY
        chartWidth = chartEndX - chartStartX
        computeGrid()
        computeRange()
    }

    private fun computeRange() {
        if(lineItems.isEmpty()) return
        // maxValue and minValue restart at 0 on every pass. The range therefore always
        // includes 0 and follows the current data.
        maxValue = 0f
        minValue = 0f
        lineItems.forEach {
            if(it.value > maxValue) {
                maxValue = it.value.toFloat()
            }
            if(it.value < minValue) {
                minValue = it.value.toFloat()
            }
        }

        maxAndMinValues = computeNiceRange(maxValue.toDouble(), minValue.toDouble())
    }

    private val gridCount = 3

    private val niceSteps = arrayOf(
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
        20, 30, 40, 50, 60, 70, 80, 90, 100,
        200, 500, 800, 1000, 2000, 5000,
        8000, 10000, 20000, 50000, 80000,
        100000, 500000, 1000000, 100000000
    )

    private fun computeNiceRange(maxValue: Double, minValue: Double): DoubleArray {
        // Integer span of the data, used to find the smallest step that splits it into gridCount
        // bands: a span of 48 needs a step of at least 16, giving 20 and a range of [60, 0].
        val step = ceil(maxValue).toInt() - floor(minValue).toInt()
        val minStep = if (abs(step) < gridCount) 1 else abs(step) / gridCount
        for (index in niceSteps.indices) {
            val niceStep = niceSteps[index]
            if (niceStep >= minStep) {
                val nice = niceStep
                val range = rangeFor(minValue.toInt(), nice, gridCount)
                // Skips a candidate that leaves data outside: with max 10 and min 0, step 3 gives
                // [9, 0], which is too low, so step 4 gives [12, 0].
                if (range[0] < maxValue || range[1] > minValue) continue
                return range
            }
        }
        // Reached only when no step in the table covers the data; the raw extremes are then used.
        return doubleArrayOf(maxValue, minValue)
    }

    private fun rangeFor(value: Int, niceValue: Int, count: Int): DoubleArray {
        // Integer division truncates toward zero, so negative values get one extra step down:
        // value -2 with step 3 gives 0, then -1, so the bottom is -3 and the top -3 + 9 = 6.
        var max = value / niceValue
        if (value < 0) {
            max--
        }
        val min = niceValue * max
        max *= niceValue
        max += niceValue * count
        return doubleArrayOf(max.toDouble(), min.toDouble())
    }

    private fun computeGrid() {
        pointXs.clear()
        if (lineItems.isEmpty()) return
        // Each point gets an equal share of the width right of leftMargin: 300 px across three
        // points gives 100 px slots centred at 50, 150 and 250.
        pointSlotWidth = (width - leftMargin) / lineItems.size
        for (index in lineItems.indices) pointXs.add((pointSlotWidth / 2) + (index * pointSlotWidth))
        gridYs.clear()
        val dy: Float = (chartEndY - chartStartY) / gridCount
        // Interior lines only: with chartStartY 20 and chartEndY 320, dy is 100 and the lines sit
        // at 120 and 220.
        for (index in 1 until gridCount) gridYs.add(chartStartY + (index * dy))
    }

    fun indexAt(tapX: Float): Int {
        // Inverse of the slot layout, clamped to a valid index: with leftMargin 28 and 100 px
        // slots, a tap at 200 gives floor(172 / 100) = 1, and taps inside the margin give 0.
        var index = floor((tapX - leftMargin + chartStartX) / pointSlotWidth).toInt()
        if (index >= lineItems.size) index = lineItems.size - 1
        return if (index < 0) 0 else index
    }

    fun valueToY(rawValue: Float): Float {
        // Same mapping as drawLinePath, for callers placing markers on the line.
        return (chartEndY - ((rawValue - maxAndMinValues[1]) * chartHeight) / (maxAndMinValues[0] - maxAndMinValues[1])).toFloat()
    }

    private fun createTextPaint(f: Float, color: Int, align: Paint.Align): Paint {
        val textSize: Float = ChartUtils.dipToPx(context, f)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        paint.textAlign = align
        paint.textSize = textSize

        return paint
    }

    /**
     * Only value is read by this view; points are plotted in list order.
     */
    class LineData(private val year: Long, val value: Double)
}
