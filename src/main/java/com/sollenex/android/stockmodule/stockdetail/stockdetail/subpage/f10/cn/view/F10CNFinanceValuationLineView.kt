/*
 * Plots a series of valuation values as a polyline, with the newest item at the right edge and
 * older items stepping leftward, over a grid with integer axis labels, dashed 30th and 70th
 * percentile lines, two date labels and a percentile legend along the bottom. setValuationBean
 * stores the bean and its items, then invalidates. Every onDraw first reruns computeLayout, which
 * derives a rounded value range and all chart bounds from the current view size, and then runs the
 * drawing steps in a fixed order. drawValueLine also fills xOffsetList and yOffsetList, which
 * callers can read together with indexAtX to map an x position back to an item.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme2.FontManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.FinanceVoluationBean
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.util.PrivilegeConfig as StockColor
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * 估值折线图
 *
 */
class F10CNFinanceValuationLineView : View {

    /**
     * 最右边的坐标点x值，即最近的时间的点
     */
    var chartEndX: Float = 0.toFloat()
        private set
    /**
     * 图表底部的y值
     */
    var chartEndY: Float = 0.toFloat()
        private set
    /**
     * 最远的时间的点对应的x值
     */
    var chartStartX: Float = 0.toFloat()
        private set

    /**
     * Top of the plotting area, read from a dimension resource, so the maximum value maps to this
     * y.
     */
    var chartStartY: Float = 0.toFloat()
        private set

    /**
     * Pixel height between chartStartY and chartEndY, used to scale the value range to pixels.
     */
    private var chartHeight: Float = 0.toFloat()
    private var chartWidth: Float = 0.toFloat()
    /**
     * 左边坐标y轴文字长度，取max/min里len的大者
     */
    private var leftAxisWidth: Float = 0.toFloat()

    private var textColor: Int = 0
    /**
     * Radius of the dot drawn for a single item; chartEndX is also inset from the right edge by
     * this amount.
     */
    private var pointRadius: Float = 0.toFloat()
    /**
     * Extra gap added after the left axis text width to get chartStartX.
     */
    private var pointRadius2: Float = 0.toFloat()

    /**
     * Below chartEndY the view reserves bottomLabelHeight for the date labels and then
     * bottomPadding for the percentile legend.
     */
    private var bottomLabelHeight: Float = 0.toFloat()
    private var bottomPadding: Float = 0.toFloat()

    private var valuationBean: FinanceVoluationBean? = null

    /**
     * Rounded range produced by niceRange, not the raw extremes; both stay 0 until items exist.
     */
    private var maxValue = 0.0
    private var minValue = 0.0

    private var gridColor: Int = 0
    /**
     * Splits the chart into three bands, which gives two interior grid lines, and is also the
     * number of steps niceRange spans.
     */
    private val gridCount = 3
    /**
     * 折线颜色
     */
    private val lineColors = ArrayList<Int>()
    /**
     * 坐标间距
     */
    private var itemSpacing = 0f
    /**
     * Y positions of the interior grid lines only; the top and bottom borders are drawn
     * separately.
     */
    private val gridYList = mutableListOf<Float>()

    private var highlightColor: Int = 0

    private var labelColor: Int = 0

    /**
     * Half of this (5dp) is added to the baselines of the top and bottom axis labels.
     */
    private var textOffset: Int = 0

    private var stockColor = StockColor.instance()
    /**
     * Index 0 is drawn at chartEndX; later indices move left by itemSpacing each.
     */
    private var items: List<FinanceVoluationBean.VoluationItem> = mutableListOf()

    /**
     * Same left offset as chartStartX, truncated to whole pixels.
     */
    val leftMargin: Int
        get() = leftAxisWidth.toInt() + pointRadius2.toInt()

    /**
     * One entry per item, written by drawValueLine; a null value gets 0f so indices stay aligned
     * with items.
     */
    val yOffsetList: MutableList<Float> = mutableListOf()
    val xOffsetList: MutableList<Float> = mutableListOf()


    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        lineColors.add(context.resources.getColor(R.color.color_007CED))
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme)
        gridColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level6, context.theme)
        highlightColor = context.resources.getColor(R.color.t_00FF6D00)
        labelColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level2, context.theme)
        textOffset = ChartUtils.dpToPx(context, 10f).toInt()
        pointRadius = DisplayUtils.dipToPxFloat(3f)
        pointRadius2 = DisplayUtils.dipToPxFloat(6f)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * computeLayout must run first because every drawing step reads the bounds and gridYList it
     * sets; the dashed percentile lines are drawn after the value line, so they sit on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //计算出最大值和最小值；绘制的各个点
        computeLayout()
        //画灰色的横线
        drawGrid(canvas)

        drawValueLine(canvas)
        //画最和y轴坐标上左上角和左下角以及中间段的y轴坐标名
        drawAxisLabels(canvas)
        //画百分之70和百分之30的估值线
        drawPercentileLines(canvas)

        drawDateLabels(canvas)

        drawPercentileTexts(canvas)

    }

    private fun drawValueLine(canvas: Canvas) {
        // Equal bounds would make yRatio a division by zero.
        if (items.isEmpty() || maxValue == minValue) {
            return
        }
        val chartPath = Path()
        // Pixels per value unit; with a range of 0..30 and chartHeight 300, a value of 12 lands
        // 120 px above chartEndY.
        val yRatio = chartHeight / (maxValue - minValue)

        yOffsetList.clear()
        xOffsetList.clear()

        for (i in 0 until items.size) {
            val item = items[i]
            val x = chartEndX - i * itemSpacing
            xOffsetList.add(x)
            // A null value still records its x, and the path simply joins the previous point to
            // the next non-null one.
            if (item.value == null) {
                yOffsetList.add(0f)
                continue
            }
            val y = (chartEndY - (item.value!! - minValue) * yRatio).toFloat()
            if (chartPath.isEmpty) {
                chartPath.moveTo(x, y)
            } else {
                chartPath.lineTo(x, y)
            }
            yOffsetList.add(y)
        }

        // A path holding only a moveTo strokes nothing, so a lone value is shown as a filled dot
        // placed from chartEndX directly rather than from xOffsetList.
        if (items.size == 1 && items[0].value != null) {
            val circlePaint = createLinePaint(lineColors[0])
            circlePaint.style = Paint.Style.FILL
            circlePaint.textAlign = Paint.Align.CENTER
            // 画圆向左偏移半个半径
            canvas.drawCircle(
                    chartEndX - pointRadius / 2, yOffsetList[0], pointRadius, circlePaint)
        } else {
            canvas.drawPath(chartPath, createLinePaint(lineColors[0]))
        }

    }

    /**
     * 画灰色的横线
     */
    private fun drawGrid(canvas: Canvas) {

        val gridPaint = Paint().apply {
            color = gridColor
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }

        // Draws the two interior lines plus the top and bottom borders, four horizontal lines in
        // all.
        for (y in gridYList) {
            canvas.drawLine(chartStartX, y, chartEndX, y, gridPaint)
        }

        canvas.drawLine(chartStartX, chartStartY, chartEndX, chartStartY, gridPaint)
        canvas.drawLine(chartStartX, chartEndY, chartEndX, chartEndY, gridPaint)
    }


    /**
     * 画y轴坐标上左上角和左下角以及中间段的y轴坐标名
     */
    private fun drawAxisLabels(canvas: Canvas) {
        // Right-aligned at leftAxisWidth; with a range of 0..30 the step is 10, so 20 and 10 are
        // written at the two interior grid lines.
        if (items.isEmpty() || items.size <= 1) {
            return
        }

        val textPaint = getTextPaint()
        canvas.drawText(maxValue.toInt().toString(), leftAxisWidth, chartStartY + textOffset / 2, textPaint)
        canvas.drawText(minValue.toInt().toString(), leftAxisWidth, chartEndY + textOffset / 2, textPaint)

        val step = (maxValue - minValue) / gridCount
        for (i in gridYList.indices) {
            canvas.drawText((maxValue - step * (i + 1)).toInt().toString(), leftAxisWidth, gridYList[i], textPaint)
        }

    }

    /**
     * 画百分之70和百分之30的估值线
     */
    private fun drawPercentileLines(canvas: Canvas) {
        // Uses the same value-to-y scale as drawValueLine, so each percentile line sits at its
        // value on the chart.
        val curValuationBean = valuationBean
        if (items.isEmpty() || maxValue == minValue || curValuationBean == null) {
            return
        }

        // Dashes are 5 px on and 5 px off; the 30th line uses the less-code color and the paint is
        // recolored for the 70th.
        val gridPaint = Paint().apply {
            color = stockColor.getLessCode()
            strokeWidth = 1f
            style = Paint.Style.STROKE
            isAntiAlias = true
            pathEffect = DashPathEffect(floatArrayOf(5f, 5f), 0f)
        }

        val yRatio = chartHeight / (maxValue - minValue)

        curValuationBean.percentile30?.let {
            val y = (chartEndY - (it - minValue) * yRatio).toFloat()

            canvas.drawLine(chartStartX, y, chartEndX, y, gridPaint)
        }

        curValuationBean.percentile70?.let {
            val y = (chartEndY - (it - minValue) * yRatio).toFloat()
            gridPaint.color = stockColor.getGreaterCode()
            canvas.drawLine(chartStartX, y, chartEndX, y, gridPaint)
        }
    }

    /**
     * 画底部的时间文字
     */
    private fun drawDateLabels(canvas: Canvas) {
        // The text paint is right-aligned, so the date of items[0] ends at chartEndX.
        if (items.isEmpty()) {
            return
        }

        val textPaint = getTextPaint()
        val dateLabel1 = items[0].timestamp?.let {
            DateUtil.formatDate(it, "yyyy-MM-dd")
        } ?: "--"

        // For more than one item this equals chartStartX, where the date of the last item starts
        // left-aligned.
        val startLabelCenterX = chartEndX - (items.size - 1) * itemSpacing
        val centerY = chartEndY + bottomLabelHeight / 2
        // Offset from the visual center to the baseline; with top -12 and bottom 3 it is 15/2 - 3
        // = 4, so drawing at centerY + 4 centers the text on centerY.
        val labelHeight = textPaint.fontMetricsInt.let {
            (it.bottom - it.top) / 2 - it.bottom
        }

        // 绘制起始时间
        canvas.drawText(dateLabel1, chartEndX, centerY + labelHeight, textPaint)
        if (items.size > 1) {
            // 绘制结束时间
            val dateLabel2 = items[items.size - 1].timestamp?.let {
                DateUtil.formatDate(it, "yyyy-MM-dd")
            } ?: "--"
            textPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(dateLabel2, startLabelCenterX, centerY + labelHeight, textPaint)
        }
    }

    /**
     * 画最下方显示的百分位数字
     */
    private fun drawPercentileTexts(canvas: Canvas) {
        // Each resource string is used as a format pattern around the formatted percentile, or
        // "--" when the value is absent; the 70th label is placed 8dp after the measured width of
        // the 30th.
        val valuationBean = valuationBean ?: return

        val textPaint = getTextPaint()
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.color = stockColor.getLessCode()
        val labelHeight = textPaint.fontMetricsInt.let {
            (it.bottom - it.top) / 2 - it.bottom
        }

        val label30 = context.resources.getString(R.string.stock_f10_cn_finance_valuation_percentile_30)
        val text30 = valuationBean.percentile30?.let {
            TextFormatter.formatLargeNumber(it)
        } ?: "--"

        val percentile30 = String.format(label30, text30)

        // 绘制百分之30历史分位数值
        canvas.drawText(percentile30, chartStartX, height.toFloat() - labelHeight, textPaint)

        val startX = chartStartX + textPaint.measureText(percentile30) + DisplayUtils.dipToPxFloat(8f)
        textPaint.color = stockColor.getGreaterCode()

        val label70 = context.resources.getString(R.string.stock_f10_cn_finance_valuation_percentile_70)
        val text70 = valuationBean.percentile70?.let {
            TextFormatter.formatLargeNumber(it)
        } ?: "--"

        val percentile70 = String.format(label70, text70)

        // 绘制百分之70历史分位数值
        canvas.drawText(percentile70, startX, height.toFloat() - labelHeight, textPaint)
    }

    /**
     * 计算出最大值和最小值；绘制的各个点
     */
    private fun computeLayout() {
        // 计算最大值最小值
        computeValueRange()

        // X轴右边留一个点的半径
        chartEndX = width - pointRadius

        // Together these reserve 40dp below the chart for the date labels and the legend.
        bottomLabelHeight = DisplayUtils.dipToPxFloat(20F)
        bottomPadding = DisplayUtils.dipToPxFloat(20F)

        // Widths are measured from the Double text (such as "30.0"), while the labels are drawn as
        // integers; with no data, a fixed dimension is used instead.
        leftAxisWidth = if (maxValue != 0.0 && items.isNotEmpty()) {
            val textPaint = getTextPaint()
            val wLabelMax = textPaint.measureText(maxValue.toString())
            val wLabelMin = textPaint.measureText(minValue.toString())
            if (wLabelMax > wLabelMin) {
                wLabelMax
            } else {
                wLabelMin
            }
        } else {
            context.resources.getDimension(
                    R.dimen.stock_f10_cn_composite_earning_forecast_left_axis)
        }

        chartStartX = leftAxisWidth + pointRadius2

        chartStartY = context.resources.getDimension(
                R.dimen.stock_f10_cn_finance_valuation_margin_top)
        chartEndY = height - bottomLabelHeight - bottomPadding
        chartHeight = chartEndY - chartStartY
        chartWidth = chartEndX - chartStartX

        computeGridPositions()
    }

    /**
     * 计算每个坐标之间的距离
     */
    private fun computeGridPositions() {
        // With 600 px width and 7 items the spacing is 100 px; a single item gives a zero divisor
        // and an infinite spacing.
        itemSpacing = chartWidth / (items.size - 1)
        gridYList.clear()
        // With chartStartY 20 and chartEndY 320, the step is 100 and the interior lines are at 120
        // and 220.
        val step = (chartEndY - chartStartY) / gridCount
        for (i in 1 until gridCount) {
            gridYList.add(chartStartY + i * step)
        }
    }

    /**
     * 计算最大值和最小值
     */
    private fun computeValueRange() {
        // With no items, the previous range is kept.
        if (items.isEmpty()) {
            return
        }
        val maxValueTemp = getRealMaxMinValues()
        val minMaxTemp = niceRange(maxValueTemp[0], maxValueTemp[1])
        maxValue = minMaxTemp[0]
        minValue = minMaxTemp[1]
    }

    /**
     * Returns [max, min] over the non-null values; if every value is null, the infinities come
     * back unchanged.
     */
    private fun getRealMaxMinValues(): DoubleArray {
        var maxValue = Double.NEGATIVE_INFINITY
        var minValue = Double.POSITIVE_INFINITY
        for (item in items) {
            val value = item.value ?: continue
            if (value >= maxValue) {
                maxValue = value
            }
            if (value <= minValue) {
                minValue = value
            }
        }
        return doubleArrayOf(maxValue, minValue)
    }

    /**
     * Example: max 27.4 and min 3.2 round to 28 and 3, diff 25 gives absStep 8, and steps 1, 2 and
     * 5 are skipped; step 10 gives [30, 0], which covers 3..28 and is returned. If no listed step
     * fits, [1000, -1000] is returned.
     */
    private fun niceRange(max: Double, min: Double): DoubleArray {
        val roundedMax = ceil(max).toInt()
        val roundedMin = floor(min).toInt()
        val diff = roundedMax - roundedMin
        val absStep = if (abs(diff) < gridCount) {
            1
        } else {
            abs(diff) / gridCount
        }

        val possibleSteps = listOf(1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200,
                500, 800, 1000, 2000, 5000, 8000, 10000, 20000, 50000, 80000, 100000, 500000, 1000000, 100000000)
        for (step in possibleSteps) {
            if (step >= absStep) {
                val temp = rangeForStep(roundedMin, step)
                if (temp[0] >= roundedMax && temp[1] <= roundedMin) {
                    return temp
                }
            }
        }
        return doubleArrayOf(1000.0, -1000.0)
    }

    private fun rangeForStep(min: Int, step: Int): DoubleArray {
        // Integer division truncates toward zero, so one step is subtracted for negatives: min -7
        // with step 5 gives -1 - 1 = -2, so the range is -10..5, while min -10 gives -15..0.
        var calcMin = min / step
        if (min < 0) {
            calcMin -= 1
        }
        val start = step * calcMin
        val end = start + step * gridCount
        return doubleArrayOf(end.toDouble(), start.toDouble())
    }

    /**
     * The bean is always replaced, but the items are only replaced when the new list is non-empty,
     * so a null or empty list leaves the previous series drawn alongside the new percentiles.
     */
    fun setValuationBean(valuationBean: FinanceVoluationBean) {
        this.valuationBean = valuationBean
        valuationBean.items?.takeIf { it.isNotEmpty() }?.let {
            items = it
        }
        invalidate()
    }

    /**
     * 画点和线
     */
    private fun createLinePaint(color: Int): Paint {
        // Stroke paint with a 1dp width, shared by the polyline and, after switching to FILL, the
        // single dot.
        return Paint().apply {
            isAntiAlias = true
            this.color = color
            textAlign = Paint.Align.CENTER
            strokeWidth = DisplayUtils.dipToPxFloat(1F)
            style = Paint.Style.STROKE
        }
    }

    private fun getTextPaint(): Paint {
        // A new paint on each call, so callers can change its alignment and color without
        // affecting other steps.
        return Paint().apply {
            typeface = FontManager.getMediumTypeface(context)
            isAntiAlias = true
            color = labelColor
            textAlign = Paint.Align.RIGHT
            textSize = DisplayUtils.dipToPxFloat(10f)
        }
    }

    /**
     * Inverts x = chartEndX - i * itemSpacing: with chartEndX 700, spacing 100 and scrollX 480,
     * 2.2 rounds to 2; the result is clamped to 0..size-1, and empty items yield 0.
     */
    fun indexAtX(scrollX: Float): Int {
        var intIndex = ((chartEndX - scrollX) / itemSpacing).roundToInt()
        if (intIndex >= items.size) {
            intIndex = items.size - 1
        }
        if (intIndex < 0) {
            return 0
        }
        return intIndex
    }
}
