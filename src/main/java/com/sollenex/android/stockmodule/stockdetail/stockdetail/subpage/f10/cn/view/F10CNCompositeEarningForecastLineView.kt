/*
 * Draws a one-series line chart of yearly earning forecast values, with a legend row, horizontal
 * grid, a value label at each point and year labels below. setData stores the list and tab name
 * and asks for a redraw. Every onDraw then recomputes the value range, the chart bounds and the
 * point X offsets before drawing, so the geometry fields hold real values only after the first
 * draw. niceRange widens the raw data range to rounded bounds so the three grid segments carry
 * even steps. The bounds, xOffsetList, indexAt and getLeftMargin are public, in the form that a
 * press overlay's showPress takes, to map a finger X to a point.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.Align
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.util.TypefaceUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

class F10CNCompositeEarningForecastLineView : View {

    // 上下预留空间
    private var chartMarginTop = 0f
    /**
     * Height of the strip under the plot that holds the year labels; calculateLayout sets it to
     * 20dp and subtracts it from the view height to get chartEndY.
     */
    private var xAxisHeight = 0f

    // 图顶部 Y
    var chartStartY = 0f
        private set

    // 图底部 Y
    var chartEndY = 0f
        private set

    // 图表左侧 X
    var chartStartX = 0f
        private set

    // 图表右侧 X
    var chartEndX = 0f
        private set

    // 图表高度
    private var chartHeight = 0f

    // 图表宽度
    private var chartWidth = 0f

    // X文本颜色
    private var textColor = 0

    // Y 轴宽度
    private var yAxisWidth = 0f

    /**
     * init adds exactly one colour, and colors[0] is used for the line, the dots, the value labels
     * and the legend stroke.
     */
    private val colors: MutableList<Int> = ArrayList()

    /**
     * Pixel X of each data point, index-aligned with lineData; calculateXOffsets rebuilds it on
     * every draw, and it is empty before the first draw or when there is no data.
     */
    val xOffsetList: MutableList<Float> = ArrayList()

    // 图表中分割线Y
    private val gridYs: MutableList<Float> = ArrayList()

    // 数据
    var lineData: List<EarningForecast> = ArrayList()
        private set

    // 最大数据
    private var maxValue = 0.0

    // 最小数据
    private var minValue = 0.0

    // 格子颜色
    private var gridColor = 0

    // 格子数量
    private val ySegments = 3

    // X步长值
    private var xStep = 0f

    // 文本size
    private var textSize = 0f

    // 左侧预留边距
    private var padding = 0f

    /**
     * Legend text drawn after the legend stroke; it is set together with the data in setData.
     */
    private var tabName: String = ""

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Reads colours and sizes once, at construction; textSize is reused by every text paint and by
     * the label offsets above and below lines.
     */
    private fun init() {
        colors.add(context.resources.getColor(R.color.color_007CED))

        // 文本颜色
        val attr_text_level1_color = R.attr.attr_text_level1_color
        textColor = ResourceUtil.getThemeColor(attr_text_level1_color, context.theme)

        // 格子颜色
        val attr_blk_level6 = R.attr.attr_blk_level6
        gridColor = ResourceUtil.getThemeColor(attr_blk_level6, context.theme)

        // 字体样式
        textSize = ChartUtils.dipToPx(context, 11f)
        padding = DisplayUtils.dipToPxFloat(6f)
    }

    /**
     * Layout has to run first, because every drawing step below reads the bounds, maxValue,
     * minValue, gridYs and xOffsetList that it produces.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 计算坐标
        calculateLayout()
        // 底层标题
        drawTabTitle(canvas)
        // 底层格子
        drawGrid(canvas)
        // 预测线
        drawForecastLine(canvas)
        // x
        drawXLabels(canvas)
        // y
        drawYLabels(canvas)
    }

    /**
     * 预测线
     */
    private fun drawForecastLine(canvas: Canvas) {
        // An empty list has nothing to plot, and equal bounds would make the pixels-per-unit
        // factor below divide by zero.
        if (lineData.isEmpty() || maxValue == minValue) {
            return
        }

        // 点转换X坐标取y
        val path = Path()
        // 轴总高度点数在轴上代表的长度
        val f = (chartHeight / preciseSubtract(maxValue, minValue))
        val paint = createTextPaint(colors[0], Align.CENTER)
        TypefaceUtil.applyToPaint(paint)
        // xOffsetList was rebuilt from lineData earlier in this same onDraw pass, so it has one
        // entry for each item here.
        lineData.forEachIndexed { index, earningForecast ->
            val x = xOffsetList[index]
            // Maps the value linearly into the plot. With min 12, max 72 and a 300px-tall chart, f
            // is 5px per unit, so an item of 42 lands 150px above chartEndY.
            val y = chartEndY - preciseSubtract(earningForecast.item, minValue) * f

            if (index == 0) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
            drawPoint(canvas, x, y, colors[0])
            // The value label is centred on its point and sits half a text height above it.
            canvas.drawText(
                TextFormatter.formatLargeNumberRaw(earningForecast.item),
                x,
                y - (textSize / 2),
                paint
            )
        }
        // The path is stroked after the loop, so the connecting line is painted over the dots.
        canvas.drawPath(path, createPointPaint(colors[0]))
    }

    /**
     * 画格子
     */
    private fun drawGrid(canvas: Canvas) {
        val paint = Paint()
        paint.color = gridColor
        paint.strokeWidth = 1f
        paint.style = Paint.Style.STROKE

        // gridYs holds only the interior dividers (two for three segments); the top and bottom
        // borders are drawn separately below.
        for (y in gridYs) {
            canvas.drawLine(chartStartX, y, chartEndX, y, paint)
        }

        canvas.drawLine(chartStartX, chartStartY, chartEndX, chartStartY, paint)
        canvas.drawLine(chartStartX, chartEndY, chartEndX, chartEndY, paint)
    }

    /**
     * y轴刻度
     */
    private fun drawYLabels(canvas: Canvas) {
        if (lineData.isEmpty()) {
            return
        }
        val paint = createTextPaint(textColor, Align.RIGHT)
        TypefaceUtil.applyToPaint(paint)
        // 最大值、最小值y坐标
        val topString = TextFormatter.formatLargeNumberAuto(maxValue)
        // Labels are right-aligned at yAxisWidth, which leaves a padding gap before the plot;
        // adding half the text size moves each baseline down so the text sits level with its line.
        canvas.drawText(topString, yAxisWidth, chartStartY + textSize / 2, paint)
        canvas.drawText(
            TextFormatter.formatLargeNumberAuto(minValue),
            yAxisWidth,
            chartEndY + textSize / 2,
            paint
        )

        // 中间刻度线数值
        val step = (maxValue - minValue) / ySegments
        for (index in gridYs.indices) {
            val y = gridYs[index]
            // Interior line i shows max minus (i + 1) steps. With max 72 and min 12 the step is
            // 20, giving 52 and 32 from top to bottom.
            val scale = maxValue - ((index + 1) * step)
            canvas.drawText(TextFormatter.formatLargeNumberAuto(scale), yAxisWidth, y, paint)
        }

    }


    /**
     * x轴刻度
     */
    private fun drawXLabels(canvas: Canvas) {
        if (lineData.isEmpty()) {
            return
        }
        val paint = createTextPaint(textColor, Align.CENTER)
        // 居中并偏移下移半个刻字高度
        val fontMetricsInt: Paint.FontMetricsInt = paint.fontMetricsInt
        // Centres the text vertically in the xAxisHeight strip below chartEndY, using the font's
        // top and bottom metrics.
        val baseline = chartEndY + xAxisHeight / 2 + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom

        for (index in xOffsetList.indices) {
            // lineData is read by offset index, which relies on both lists having the same length.
            canvas.drawText(formatYearLabel(lineData[index]), xOffsetList[index], baseline, paint)
        }

    }

    /**
     * 画点
     */
    private fun drawPoint(canvas: Canvas, startX: Float, y: Float, color: Int) {
        val paint = createPointPaint(color)
        paint.style = Paint.Style.FILL
        canvas.drawCircle(startX, y, DisplayUtils.dipToPxFloat(2F), paint)
    }

    /**
     * Draws the legend row 20dp plus half a text height above the plot. For each colour it draws a
     * 6dp stroke, then a 6dp gap, then tabName, then a 12dp gap; currentMarginLeft carries the
     * running X between these steps.
     */
    private fun drawTabTitle(canvas: Canvas) {
        val paint = createTextPaint(textColor, Align.LEFT)
        val linePaint = createLinePaint(colors[0])
        // 居中并偏移下移半个刻字高度
        val fontMetricsInt: Paint.FontMetricsInt = paint.fontMetricsInt
        val startX = ChartUtils.dipToPx(context, 6f)
        val startRightMargin = ChartUtils.dipToPx(context, 6f)
        val titleRightMargin = ChartUtils.dipToPx(context, 12f)
        val lineY = chartStartY - DisplayUtils.dipToPxFloat(20F) - textSize / 2
        val baseline = lineY + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom

        var currentMarginLeft = 0f
        colors.forEachIndexed { index, color ->
            linePaint.color = color
            canvas.drawLine(
                currentMarginLeft,
                lineY,
                currentMarginLeft + startX,
                lineY,
                linePaint
            )
            currentMarginLeft += startX + startRightMargin
            canvas.drawText(tabName, currentMarginLeft, baseline, paint)
            currentMarginLeft += paint.measureText(tabName) + titleRightMargin
        }

        // 显示最大值
        if (maxValue != 0.0) {
            paint.textAlign = Align.RIGHT
            // The unit label for the top bound is right-aligned at chartEndX on the legend
            // baseline, and it is left out when that bound is zero.
            canvas.drawText(TextFormatter.unitLabel(maxValue), chartEndX, baseline, paint)

        }

    }

    /**
     * 计算视图布局边界
     */
    private fun calculateLayout() {
        // 数值范围
        calculateValueRange()

        chartEndX = width.toFloat()
        chartMarginTop = resources
            .getDimension(R.dimen.stock_f10_cn_composite_earning_forecast_margin_top)
        xAxisHeight = DisplayUtils.dipToPxFloat(20F)

        // 左侧文本宽度
        yAxisWidth = if (maxValue != 0.0 && lineData.isNotEmpty()) {
            // The axis is as wide as the wider of the formatted max and min labels, so the
            // right-aligned Y labels fit. With no data, or a zero top bound, a fixed dimension is
            // used instead.
            val paint = createTextPaint(textColor, Align.RIGHT)
            TypefaceUtil.applyToPaint(paint)
            val maScale = paint.measureText(TextFormatter.formatLargeNumberAuto(maxValue))
            val miScale = paint.measureText(TextFormatter.formatLargeNumberAuto(minValue))
            if (maScale > miScale) maScale else miScale
        } else {
            resources.getDimension(R.dimen.stock_f10_cn_composite_earning_forecast_left_axis)
        }
        // The plot starts one padding (6dp) to the right of the Y labels.
        chartStartX = (yAxisWidth + padding)
        chartStartY = chartMarginTop
        chartEndY = height - xAxisHeight
        chartHeight = chartEndY - chartStartY
        chartWidth = chartEndX - chartStartX

        // X轴坐标
        calculateXOffsets()
    }

    /**
     * 计算数值范围
     */
    private fun calculateValueRange() {
        // With no data this returns before the reset, so maxValue and minValue keep whatever they
        // held before.
        if (lineData.isEmpty()) return
        // 最大值、最小值
        maxValue = 0.0
        minValue = 0.0

        val maxMinValues = getRealMaxMinValues()

        // The raw extremes are widened to rounded axis bounds: index 0 holds the top and index 1
        // the bottom.
        val niceRange = niceRange(maxMinValues[0], maxMinValues[1])
        maxValue = niceRange[0]
        minValue = niceRange[1]

    }

    /**
     * Scans the items once and returns them as [high, low]; high starts at Double.MIN_VALUE, the
     * smallest positive Double, not the most negative one.
     */
    private fun getRealMaxMinValues(): DoubleArray {
        var high = Double.MIN_VALUE
        var low = Double.MAX_VALUE
        lineData.forEach {
            if (it.item > high) high = it.item
            if (it.item < low) low = it.item
        }

        return doubleArrayOf(high, low)

    }

    /**
     * 计算坐标数值
     */
    private fun niceRange(
        dataMax: Double,
        dataMin: Double
    ): DoubleArray {
        // The data bounds are first rounded outward to whole numbers.
        val rawHigh = ceil(dataMax)
        val rawLow = floor(dataMin)
        val rawStep: Long
        // A span under three units is too small to split into three, so stepFor picks the step;
        // otherwise the step is the span divided by the segment count, truncated.
        if (abs(preciseSubtract(rawHigh, rawLow)) < ySegments) {
            rawStep = stepFor(rawHigh)
        } else {
            rawStep = (abs(preciseSubtract(rawHigh, rawLow)) / ySegments).toLong()
        }

        val niceSteps = longArrayOf(
            1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 500, 800,
            1_000,
            2_000,
            5_000,
            8_000,
            10_000,
            20_000,
            50_000,
            80_000,
            100_000,
            500_000,
            1_000_000,
            2_000_000,
            5_000_000,
            10_000_000,
            20_000_000,
            50_000_000,
            80_000_000,
            100_000_000,
            200_000_000,
            500_000_000,
            800_000_000,
            1_000_000_000,
            2_000_000_000,
            5_000_000_000,
            8_000_000_000,
            10_000_000_000,
            20_000_000_000,
            50_000_000_000,
            80_000_000_000,
            100_000_000_000,
            200_000_000_000,
            500_000_000_000,
            800_000_000_000,
            1_000_000_000_000,
        )

        // Tries candidate steps in ascending order, starting at the first one not below rawStep,
        // and returns the first aligned range that covers both rounded bounds. Items 12.3 and 48.7
        // give bounds 49 and 12 and rawStep 12. The first candidate is 20, which gives the range
        // 12 to 72; it covers 49, so the axis runs from 12 to 72.
        for (niceStep in niceSteps) {
            if (niceStep < rawStep) continue

            val aligned = alignedRange(rawLow, niceStep)
            val upper = aligned[0]
            val lower = aligned[1]

            if (upper >= rawHigh && lower <= rawLow) {
                return aligned
            }
        }
        // This is reached only when no candidate up to 1e12 covers the data.
        return doubleArrayOf(1000.0, -1000.0) // 兜底
    }

    /**
     * niceRange calls this when the span is under three units. With more than one item, or none,
     * the step is 1; a single item gets a step from the size of its rounded-up value, so 150 gives
     * 100.
     */
    private fun stepFor(high: Double): Long {
        if (lineData.isEmpty()) return  1
        return if (lineData.size > 1) {
            1
        } else {
             when {
                high > 1_000_000_000_000L -> {
                    1_000_000_000_000L
                }
                high > 100_000_000 -> {
                    100_000_000L
                }
                high > 10_000 -> {
                    10_000L
                }
                 high > 1_000 -> {
                     1_000L
                 }
                high > 100 -> {
                    100
                }
                high > 10 -> {
                    10
                }
                else -> 1
            }
        }
    }

    /**
     * Builds a range exactly three steps tall that starts n steps from zero. n is not floored, so
     * for a non-negative minValue the start equals minValue, and a negative one starts a further
     * step lower: -10 with step 20 gives n -1.5, start -30 and end 30. The result is returned as
     * [end, start].
     */
    private fun alignedRange(
        minValue: Double,
        step: Long
    ): DoubleArray {
        val s = step.toDouble()
        var n = minValue / s
        if (minValue < 0) {
            n = n - 1
        }
        val useStart = n * s
        val end = s * (ySegments + n)
        return doubleArrayOf(end, useStart)
    }


    /**
     * 计算X值布局偏移
     */
    private fun calculateXOffsets() {
        // The offsets are cleared first, so positions from an earlier data set do not survive an
        // empty list.
        xOffsetList.clear()
        if (lineData.isEmpty()) {
            return
        }

        // The width is split into four equal slots whatever the item count, and each point sits in
        // the middle of its slot. A 400px chart starting at 60 puts points at 110, 210, 310 and
        // 410.
        xStep = chartWidth / 4
        lineData.forEachIndexed { index, _ ->
            xOffsetList.add(chartStartX + xStep / 2 + index * xStep)
        }

        // gridYs gets ySegments - 1 evenly spaced interior dividers, and it is only rebuilt when
        // there is data.
        gridYs.clear()
        val step: Float = (chartEndY - chartStartY) / ySegments
        for (i in 1 until ySegments) {
            gridYs.add(chartStartY + i * step)
        }
    }

    /**
     * Picks the stock_f10_cn_earning_forecast_current or _tomorrow template by the really flag and
     * fills in the year, formatted as yyyy.
     */
    private fun formatYearLabel(earningForecast: EarningForecast): String {
        val dateString = DateUtil.formatDate(earningForecast.year, "yyyy")
        return if (earningForecast.really) {
            val formatString =
                resources.getString(R.string.stock_f10_cn_earning_forecast_current)
            String.format(formatString, dateString)
        } else {
            val formatString =
                resources.getString(R.string.stock_f10_cn_earning_forecast_tomorrow)
            String.format(formatString, dateString)
        }
    }

    /**
     * 根据 X 坐标计算数据下标
     */
    fun indexAt(x: Float): Int {
        // Maps an X to the slot it falls in, clamped to valid indices. With chartStartX 60 and
        // xStep 100, x 180 gives ceil(1.2) - 1 = 1, while x 160, exactly on a slot border, gives
        // 0. An empty list yields 0.
        var result = ceil((x - chartStartX) / xStep).toInt() - 1
        if (result >= lineData.size) {
            result = lineData.size - 1
        }
        if (result < 0) result = 0
        return result
    }

    /**
     * 创建文本画笔
     */
    private fun createTextPaint(color: Int, align: Align): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        paint.textAlign = align
        paint.textSize = textSize
        return paint
    }

    private fun createLinePaint(color: Int): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        paint.textAlign = Align.LEFT
        paint.strokeWidth = DisplayUtils.dipToPxFloat(2F)
        return paint
    }

    /**
     * 创建点画笔
     */
    private fun createPointPaint(color: Int): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        paint.textAlign = Align.CENTER
        paint.strokeWidth = DisplayUtils.dipToPxFloat(1F)
        // Stroke style lets drawPath outline the line; drawPoint switches this paint to FILL for
        // solid dots.
        paint.style = Paint.Style.STROKE
        return paint
    }

    /**
     * Only stores the list and the name; all derived geometry is recomputed in the onDraw that
     * invalidate schedules.
     */
    fun setData(tabName: String, lineDataList: java.util.ArrayList<EarningForecast>) {
        this.lineData = lineDataList
        this.tabName = tabName

        invalidate()
    }

    // 高精度减法运算
    fun preciseSubtract(v1: Double, v2: Double): Float {
        // Building each BigDecimal from the decimal string keeps binary rounding noise out: 0.3
        // minus 0.1 is exactly 0.2 before the Float conversion.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.subtract(b2).toFloat()
    }

    /**
     * One chart point: year is formatted with the pattern yyyy, item is the plotted value, and
     * really picks the label template.
     */
    class EarningForecast constructor(
        val year: Long,
        val item: Double,
        val really: Boolean
    )

    /**
     * Each part is truncated on its own, so 40.7 plus 6.6 gives 46, not 47.
     */
    fun getLeftMargin(): Int {
        return yAxisWidth.toInt() + padding.toInt()
    }

}
