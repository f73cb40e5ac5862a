/*
 * Draws a line chart of asset values, or percentages in percentage mode, straight onto a Canvas: a
 * gradient-filled area under the line, grid lines, first and last value labels, up to three date
 * labels and a long-press crosshair. Each onDraw runs computeScale, which picks rounded bounds
 * from a fixed ladder and builds the label lists. It then runs drawGrid and drawLineChart, which
 * set the pixel spacings yScale and xStep that drawCrosshair reads, so that order must be kept.
 * Touch handling records the finger position and, through a delayed Handler message, turns on
 * showCross. Paints are built once, and labelPaint is shared and reconfigured by several draw
 * methods.
 */
package com.sollenex.xueying.trade.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.util.PrivilegeConfig
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.model.PointInfo
import java.text.DecimalFormat
import kotlin.math.pow
import kotlin.math.sqrt

/**
 *  @Description Draw asset value line chart.
 *  @Note This view is drawn without any 3rd lib, using native canvas instead.
 */

class AssetValueChartView (context: Context?, attributeSet: AttributeSet?)
    : View(context, attributeSet) {
    /**
     * When true, getDisplayValue reads each point's percentage instead of its value, for scaling,
     * drawing and labels alike.
     */
    private var percentageMode = false
    private var areaPaint: Paint? = null
    /**
     * Points are drawn left to right in list order, and an empty list makes onDraw show only the
     * no-data text; changing it does not invalidate the view.
     */
    var assetInfoList = arrayListOf<PointInfo>()
    /**
     * Radius in pixels of the filled crosshair dot; the inner ring uses 0.65 of it.
     */
    private var pointRadius = 15f
    /**
     * Written both by updateLabelWidth and by drawValueLabel, so it holds whichever text was
     * measured last.
     */
    private var labelWidth = 0f
    /**
     * Reset on ACTION_DOWN and set once a move passes the 10-pixel threshold, so the pending long
     * press is canceled at most once per gesture.
     */
    private var moved = false
    private var paddingLeft = 0f
    private var paddingRight = 0f
    private var paddingTop = 0f
    private var paddingBottom = 0f
    private var chartWidth = 0f
    /**
     * Screen width, not the measured view width; the line gradient, grid lines and no-data text
     * are all laid out against it.
     */
    private var viewWidth = 0
    private var pointPaint: Paint? = null
    private var labelPaint: Paint? = null
    private var linePaint: Paint? = null
    private var scalePaint: Paint? = null
    private var xLabelPaint: Paint? = null
    private var gridPaint: Paint? = null
    /**
     * lateinit is safe to read in drawing because initPaints assigns it during init.
     */
    private lateinit var assetLineColor: IntArray
    private var areaColors: IntArray? = null
    private val longPressMessage = 1000
    /**
     * A Handler built with no looper argument binds to the creating thread's looper; when the
     * delayed message arrives it stops the parent scroll view from intercepting the gesture and
     * turns on the crosshair.
     */
    private val longPressHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == longPressMessage) {
                scrollView?.requestDisallowInterceptTouchEvent(true)
                showCross = true
            }
            // Redraws for any message that arrives, not only the long-press one.
            invalidate()
            super.handleMessage(msg)
        }
    }

    /* Vertical offset of the crosshair value label. */
    private val labelOffset = 150f
    /**
     * Ascending ladder of rounded values; computeScale takes the last entry below the minimum and
     * the first entry above the maximum as axis bounds, and for data outside this range the
     * missing bound stays at its reset 0.0.
     */
    private val scaleSteps = arrayOf(
        -1e8, -8e7, -6e7, -5e7, -4e7, -2e7, -1e7, -8e6, -6e6, -5e6, -4e6, -2e6, -1e6,
        -8e5, -6e5, -5e5, -4e5, -2e5, -1e5, -8e4, -6e4, -5e4, -4e4, -2e4, -1e4, -8e3, -6e3, -5e3, -4e3,
        -2e3, -1e3, -8e2, -6e2, -5e2, -4e2, -2e2, -1e2, -80.0, -60.0, -50.0, -40.0, -20.0, -10.0,
        -8.0, -6.0, -5.0, -4.0, -2.0, -1.0, -0.8, -0.6, -0.5, -0.4, -0.2, -0.1, -0.08, -0.06, -0.05,
        -0.04, -0.02, -0.01, 0.0, 0.01, 0.02, 0.04, 0.05, 0.06, 0.08, 0.1, 0.2, 0.4, 0.5, 0.6, 0.8,
        1.0, 2.0, 4.0, 5.0, 6.0, 8.0, 10.0, 20.0, 40.0, 50.0, 60.0, 80.0, 100.0, 200.0, 400.0, 500.0,
        600.0, 800.0, 1e3, 2e3, 4e3, 5e3, 6e3, 8e3, 1e4, 2e4, 4e4, 5e4, 6e4, 8e4, 1e5, 2e5, 4e5, 5e5,
        6e5, 8e5, 1e6, 1e7, 2e7, 4e7, 5e7, 6e7, 8e7, 1e8, 2e8, 4e8, 5e8, 6e8, 8e8, 1e9
    )
    /**
     * Five axis labels from maxScale at the top down to minScale; drawGrid uses their count and
     * positions to place the grid lines.
     */
    private var yScaleLabels = arrayListOf<String>()
    /**
     * Dates for the x axis, filled by computeScale: two entries for 2 or 4 points, otherwise
     * three.
     */
    private var xLabels = arrayListOf<String>()

    /* Scale values, recomputed on each draw. */
    private var scratchValue: Double = 0.0
    private var maxValue: Double = 0.0
    private var minValue: Double = 0.0
    /**
     * Axis bounds in data units chosen from scaleSteps; a value equal to minScale maps to the
     * bottom grid line and one equal to maxScale maps to the top.
     */
    private var maxScale: Double = 0.0
    private var minScale: Double = 0.0
    /**
     * Pixel distance from paddingTop down to the minScale line; with five labels it equals the
     * whole plot height.
     */
    private var yStep = 0f
    /**
     * Data units per grid interval, (maxScale − minScale) / 4.
     */
    private var unitValue: Double = 0.0
    /**
     * Pixels per grid interval; drawGrid and drawLineChart recompute it from the view height, so
     * the 100 from resetValues only holds until then.
     */
    private var yScale = 100f
    /**
     * Horizontal pixels between neighboring points; it is 0 for a single point.
     */
    private var xStep = 0f
    private var touchX = 0f
    private var touchY = 0f

    /* Indicate whether to draw the cross hair. */
    private var showCross = false
    private var themeResolver : PrivilegeConfig? = null
    /**
     * Set once the area shader is built for a nonzero height, so updateGradient does not rebuild
     * it every frame.
     */
    private var gradientReady = false
    var assetInfoName = ""
        set(value) {
            field = value
            /* Compute the fixed name width. */
            updateLabelWidth()
        }

    private var scrollView: EdgeScrollView? = null

    init {
        // The side paddings scale with density, while top and bottom are fixed at 50 raw pixels.
        paddingLeft = DisplayUtils.dipToPx(context, 10f)
        paddingRight = DisplayUtils.dipToPx(context, 10f)
        paddingTop = 50f
        paddingBottom = 50f
        initPaints(context)
    }

    /**
     * Clears the flag so the next draw rebuilds the area gradient from the current height.
     */
    fun invalidateGradient() {
        gradientReady = false
        invalidate()
    }

    /**
     * Only stores the flag; the chart changes at the next draw.
     */
    fun setPercentageChart(enable: Boolean) {
        percentageMode = enable
    }

    private fun initPaints(context: Context?) {
        themeResolver = PrivilegeConfig.getInstance()
        /* Init scale paints. */
        scalePaint = Paint().apply {
            isAntiAlias = true
            textSize = DisplayUtils.dipToPx(context, 10f)
        }

        /* Init point paints. */
        pointPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        xLabelPaint = Paint().apply {
            isAntiAlias = true
            textSize = DisplayUtils.dipToPx(context, 10f)
            color = DisplayUtils.getThemeColor(R.attr.attr_text_level2_color, context)
        }
        labelPaint = Paint().apply {
            isAntiAlias = true
            textSize = DisplayUtils.dipToPx(context, 12f)
            color = DisplayUtils.getThemeColor(
                R.attr.attr_text_level2_color, context)
        }

        /* Measure widths. */
        viewWidth = DisplayUtils.getScreenWidth(context)
        // Example: a 1080-pixel screen with 30-pixel side paddings gives chartWidth 1020.
        chartWidth = viewWidth - paddingLeft - paddingRight

        /* Define grid paints. */
        gridPaint = Paint().apply {
            color = DisplayUtils.getThemeColor(
                R.attr.attr_bg, context)
            strokeWidth = 1f
        }

        /* Init line paints. */
        assetLineColor = intArrayOf(Color.parseColor("#0C77FF"), Color.parseColor("#4EDAFF"))
        linePaint = Paint().apply {
            strokeWidth = 3f
            style = Paint.Style.STROKE
            isDither = true
            pathEffect = CornerPathEffect(10f)
            // Horizontal gradient across the chart width, so the line color shifts from left to
            // right whatever the data.
            shader = LinearGradient(0f, 0f, paddingLeft + chartWidth, 0f,
                assetLineColor, null, Shader.TileMode.CLAMP)
        }
        areaPaint = Paint().apply {
            style = Paint.Style.FILL
            pathEffect = CornerPathEffect(10f)
        }
        // Top color of the area fill; the bottom color comes from the theme.
        areaColors = intArrayOf(Color.parseColor("#4D358BFF"),
            ResourceUtil.getThemeColor(R.attr.attr_assetchart_bg, context?.theme))
    }

    /**
     * computeScale fills the labels and bounds that drawGrid and drawLineChart need, and
     * drawLineChart sets xStep and yScale before drawCrosshair places the dot and label.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (assetInfoList.isEmpty()) {
            drawNoData(canvas)
            return
        }
        // updated shader in line chart when height exists.
        updateGradient()
        computeScale()
        drawGrid(canvas)
        drawLineChart(canvas, areaPaint, linePaint, assetInfoList)
        drawXLabels(canvas)
        drawCrosshair(canvas)
    }

    /**
     * Needs a nonzero height, so it waits until the view is laid out; example: height 600 gives a
     * gradient over 0 to 540 pixels, and CLAMP holds the bottom color for the last 60.
     */
    private fun updateGradient() {
        if (height == 0 || gradientReady) return
        val areaShader = LinearGradient(
            0f, 0f, 0f, 0.9f * height, areaColors!!, null, Shader.TileMode.CLAMP
        )
        areaPaint?.also {
            it.shader = areaShader
        }
        gradientReady = true
    }

    private fun drawXLabels(canvas: Canvas?) {
        if (xLabels.isEmpty()) return
        // Only the first label is measured, and the others are spaced as if they had the same
        // width.
        val longestWidth = xLabelPaint?.let { it.measureText(xLabels.first()) } ?: 0f
        // Example: chartWidth 1000, first label 100 wide, three labels gives a step of 450, so
        // labels start 0, 450 and 900 past paddingLeft and the last one ends near the right edge.
        val xLabelStep = (chartWidth - longestWidth) / (xLabels.size - 1)
        xLabelPaint?.typeface = Typeface.createFromAsset(
            context?.applicationContext?.assets, "fonts/DIN-Medium.otf"
        )
        for (xString in xLabels) {
            canvas?.drawText(
                "%s".format(xString), paddingLeft + xLabelStep * xLabels.indexOf(xString),
                height - paddingBottom / 3, xLabelPaint!!
            )
        }
    }

    private fun drawCrosshair(canvas: Canvas?) {
        if (!showCross) return
        // Index of the data point nearest the last touch position.
        val x = getNearestIndex(touchX)
        // relative value of yPos to minimal value.
        var yPos = if (assetInfoList.isEmpty()) 0.0 else
            getDisplayValue(assetInfoList[x]) - minScale
        drawCrosshairLine(x, canvas)
        if (!assetInfoList.isEmpty())
            drawPointCircles(x, yPos, assetLineColor.first(), canvas)
        drawValueLabel(canvas, yPos, x)
    }

    private fun drawCrosshairLine(x: Int, canvas: Canvas?) {
        // Top-to-bottom gradient that fades to transparent at both ends, drawn through a 5-on,
        // 5-off dash.
        val overlayShader = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            intArrayOf(Color.TRANSPARENT, DisplayUtils.getThemeColor(
                R.attr.attr_text_level2_color, context), Color.TRANSPARENT), null,
            Shader.TileMode.CLAMP
        )
        labelPaint?.also {
            it.shader = overlayShader
            it.pathEffect = DashPathEffect(floatArrayOf(5f, 5f, 5f, 5f), 1f)
            it.strokeWidth = 3f
            it.style = Paint.Style.STROKE
            val path = Path()
            path.moveTo(paddingLeft + xStep * x, paddingTop)
            path.lineTo(paddingLeft + xStep * x, height - paddingBottom)
            canvas?.drawPath(path, it)
            // Clears the shader so later text drawn with labelPaint is solid; the dash effect and
            // stroke width stay set.
            it.shader = null
        }
    }

    private fun drawPointCircles(x: Int, yPos: Double, color: Int, canvas: Canvas?) {
        pointPaint?.also { paint ->
            // Draw the outer circle, with line color filled.
            paint.color = color
            paint.style = Paint.Style.FILL
            // Same pixel mapping as drawLineChart, so the dot sits on the line.
            canvas?.drawCircle(paddingLeft + x * xStep,
                paddingTop + yStep - (yScale * yPos / unitValue).toFloat(),
                pointRadius, paint)
            // Draw the inner ring, stroked in the content background color.
            paint.style = Paint.Style.STROKE
            paint.color = DisplayUtils.getThemeColor(
                R.attr.attr_bg_content, context)
            // The ring in the content background color is drawn over the filled dot, leaving a
            // colored dot with a thin background-colored ring inside it.
            canvas?.drawCircle(paddingLeft + x * xStep,
                paddingTop + yStep - (yPos * yScale / unitValue).toFloat(),
                pointRadius * 0.65f, paint)
        }
    }

    private fun drawValueLabel(canvas: Canvas?, yPos: Double, x: Int) {
        // Thousands separators and two decimals, e.g. 1234567.891 becomes "1,234,567.89".
        val mFormat = DecimalFormat("#,##0.00")
        val valueString = "%s  %s".format(
            assetInfoList[x].date, mFormat.format(getDisplayValue(assetInfoList[x]))
        )
        labelPaint?.also {
            it.typeface = Typeface.createFromAsset(
                context?.applicationContext?.assets, "fonts/DIN-Medium.otf"
            )
            it.textSize = DisplayUtils.dipToPx(context, 12f)
            it.style = Paint.Style.FILL
            // Overwrites the shared labelWidth field with this label's width.
            labelWidth = it.measureText(valueString)
            it.color = DisplayUtils.getThemeColor(
                R.attr.attr_text_level1_color, context)
            // The label is centered on the point, then clamped inside the chart; example:
            // paddingLeft 30, chartWidth 1000, width 200, point at 50 gives −50, clamped to 30,
            // and a point at 1000 gives 900, clamped to 830.
            var labelXPos = x * xStep + paddingLeft - labelWidth / 2
            if (labelXPos < paddingLeft) labelXPos = paddingLeft
            if (labelXPos > paddingLeft + chartWidth - labelWidth)
                labelXPos = paddingLeft + chartWidth - labelWidth
            val labelYPos = paddingTop + yStep - (yPos * yScale / unitValue).toFloat()
            canvas?.drawText(
                valueString, labelXPos,
                labelYPos + if (labelYPos < height / 2) labelOffset else -labelOffset, it)
        }
    }

    private fun getNearestIndex(x: Float): Int {
        // Example: paddingLeft 0, xStep 50, x 124 → round(2.48) = 2. Negative results clamp to 0,
        // and results past the end clamp to the last index.
        var index = Math.round((x - paddingLeft) / xStep)
        // With one point xStep is 0, so the division gives an infinity or NaN; Math.round turns
        // these into Int extremes or 0, and the two clamps bring the index to 0.
        if (!assetInfoList.isEmpty() && index >= assetInfoList.size) {
            index = assetInfoList.size - 1
        }
        index = if (index < 0) 0 else index
        return index
    }

    /**
     * Draws the area first and the line over it, then the first and last value labels.
     */
    private fun drawLineChart(
        canvas: Canvas?, areaPaint: Paint?, linePaint: Paint?,
        assetInfoList: ArrayList<PointInfo>)
    {
        if (assetInfoList.isEmpty() || yScaleLabels.isEmpty()) return
        // Example: a 1020-pixel chart with 5 points gives an xStep of 255.
        xStep = if (assetInfoList.size > 1) chartWidth / (assetInfoList.size - 1) else 0f
        yScale = computeYStep(yScaleLabels.size)
        // use position relative to minimal scale.
        val chartPath = Path()
        assetInfoList.forEachIndexed { index, assetInfo ->
            val x = paddingLeft + index * xStep
            val yValue = getDisplayValue(assetInfo) - minScale
            // Example: height 500 (plot 400), yScale 100, yStep 400, minScale 1000, unitValue 750:
            // value 2500 gives 50 + 400 − 100·1500/750 = 250, the middle grid line.
            val y = paddingTop + yStep - (yScale * yValue / unitValue).toFloat()
            if (index == 0) {
                chartPath.moveTo(x, y)
            } else {
                chartPath.lineTo(x, y)
            }
        }
        /* Update areaPath. */
        val areaPath = Path()
        areaPath.addPath(chartPath)
        // Closes the area along the bottom grid line, paddingTop + yScale·4 = height −
        // paddingBottom, then back to the first point.
        areaPath.lineTo(paddingLeft + chartWidth,
            paddingTop + yScale * (yScaleLabels.size - 1))
        areaPath.lineTo(paddingLeft,
            paddingTop + yScale * (yScaleLabels.size - 1))
        areaPath.close()
        canvas?.drawPath(areaPath, areaPaint!!)
        canvas?.drawPath(chartPath, linePaint!!)
        assetInfoList.forEachIndexed { index, assetInfo ->
            val x = paddingLeft + index * xStep;
            val yValue = getDisplayValue(assetInfo) - minScale;
            val y = paddingTop + yStep - (yScale * yValue / unitValue).toFloat();
            labelPaint?.also { paint ->
                paint.textSize = DisplayUtils.dipToPx(context, 12f)
                paint.typeface = Typeface.createFromAsset(
                    context?.applicationContext?.assets, "fonts/DIN-Medium.otf"
                )
                // Only the first and last points get a value label, left-aligned and
                // right-aligned, placed 50 pixels below or above the point depending on which half
                // of the view it is in.
                if (assetInfo == assetInfoList.first()) {
                    paint.color = DisplayUtils.getThemeColor(
                        R.attr.attr_text_level1_color, context)
                    canvas?.drawText(
                        DecimalFormat("#,##0.00").format(getDisplayValue(assetInfo)),
                        x, y + if (y < height / 2) 50f else -50f, paint
                    )
                }
                if (assetInfo == assetInfoList.last()) {
                    // Width of the formatted text, subtracted from x so the last label ends at the
                    // last point.
                    val labelWidth = paint.measureText(
                        DecimalFormat("#,##0.00").format(getDisplayValue(assetInfo)))
                    paint.color = DisplayUtils.getThemeColor(
                        R.attr.attr_text_level1_color, context)
                    canvas?.drawText(
                        DecimalFormat("#,##0.00").format(getDisplayValue(assetInfo)),
                        x - labelWidth,
                        y + if (y < height / 2) 50f else -50f,
                        paint
                    )
                }
            }
        }
    }

    /**
     * Draws one horizontal line per y label, evenly spaced from paddingTop to height −
     * paddingBottom, across the screen width minus the side paddings.
     */
    private fun drawGrid(canvas: Canvas?) {
        if (yScaleLabels.isEmpty()) return
        gridPaint?.textSize = DisplayUtils.dipToPx(context, 12f)
        yScale = computeYStep(yScaleLabels.size)
        gridPaint?.typeface = Typeface.createFromAsset(
            context?.applicationContext?.assets,
            "fonts/DIN-Medium.otf"
        )
        yScaleLabels.forEach {
            // indexOf finds the first equal label, so two labels that format to the same string
            // draw on the same line.
            canvas?.drawLine(
                paddingLeft, yScale * yScaleLabels.indexOf(it) + paddingTop,
                viewWidth - paddingRight,
                yScale * yScaleLabels.indexOf(it) + paddingTop,
                gridPaint!!
            )
        }
    }

    /**
     * Pixels between count evenly spaced lines that fill the plot; example: height 500, paddings
     * 50 each, count 5 gives 400 / 4 = 100.
     */
    private fun computeYStep(count: Int): Float {
        return (height - paddingTop - paddingBottom) / (count - 1)
    }

    /**
     * Measures assetInfoName with labelPaint's current text size; while labelPaint is still null
     * nothing changes.
     */
    private fun updateLabelWidth() {
        labelPaint?.also {
            labelWidth = it.measureText(assetInfoName)
        }
    }

    /**
     * Clears the results of the last draw so each computeScale starts fresh, with yScale back at
     * 100.
     */
    private fun resetValues() {
        scratchValue = 0.0
        maxValue = 0.0
        minValue = 0.0
        maxScale = 0.0
        minScale = 0.0
        yStep = 0f
        unitValue = 0.0
        yScale = 100f
        xStep = 0f
    }

    /**
     * Reads first() before any check, so it needs a non-empty list; onDraw returns early on an
     * empty one.
     */
    private fun computeScale() {
        resetValues()
        maxValue = getDisplayValue(assetInfoList.first())
        assetInfoList.forEach { assetInfo ->
            if (getDisplayValue(assetInfo) > maxValue) {
                maxValue = getDisplayValue(assetInfo)
            }
        }
        minValue = getDisplayValue(assetInfoList.first())
        assetInfoList.forEach { assetInfo ->
            if (getDisplayValue(assetInfo) < minValue) {
                minValue = getDisplayValue(assetInfo)
            }
        }
        // Scans the ascending ladder: minScale ends as the last step strictly below minValue and
        // maxScale as the first step strictly above maxValue, with 0.0 read as unset. Example:
        // values 1200 to 3700 give 1000 and 4000, and a minimum of exactly 1000 gives 800.
        scaleSteps.forEach { step ->
            if (step < minValue) {
                minScale = step
            }
            if (step > maxValue) {
                if (maxScale == 0.0) {
                    maxScale = step
                }
            }
        }
        val labels = arrayListOf<Double>()
        val yLabelStep: Double = 4.0

        /* Compute scale&position specific to current value. */
        when {
            maxScale >= 0 && minScale >= 0 -> {
                val scaleDist = (maxScale - minScale) / yLabelStep
                labels.add(minScale + scaleDist * yLabelStep)
                labels.add(minScale + scaleDist * (yLabelStep - 1))
                labels.add(minScale + scaleDist * (yLabelStep - 2))
                labels.add(minScale + scaleDist * (yLabelStep - 3))
                labels.add(minScale)
                // Four times the interval from computeYStep(5) is the full plot height, the bottom
                // line's distance from paddingTop.
                yStep = 4 * computeYStep(labels.size)
                unitValue = Math.abs(maxScale - minScale) / yLabelStep
            }
            maxScale >= 0 && minScale <= 0 -> {
                val scaleDist = (maxScale - minScale) / yLabelStep
                labels.add(minScale + scaleDist * yLabelStep)
                labels.add(minScale + scaleDist * (yLabelStep - 1))
                labels.add(minScale + scaleDist * (yLabelStep - 2))
                labels.add(minScale + scaleDist * (yLabelStep - 3))
                labels.add(minScale)
                yStep = 4 * computeYStep(labels.size)
                unitValue = Math.abs(maxScale - minScale) / yLabelStep
            }
            maxScale <= 0 && minScale <= 0 -> {
                val scaleDist = (maxScale - minScale) / yLabelStep
                labels.add(minScale + scaleDist * yLabelStep)
                labels.add(minScale + scaleDist * (yLabelStep - 1))
                labels.add(minScale + scaleDist * (yLabelStep - 2))
                labels.add(minScale + scaleDist * (yLabelStep - 3))
                labels.add(minScale)
                yStep = 4 * computeYStep(labels.size)
                unitValue = Math.abs(maxScale - minScale) / yLabelStep
            }
        }
        yScaleLabels.clear()
        /* Fill yScaleLabels. */
        for (label in labels) {
            // No grouping and two decimals, e.g. 3250.0 becomes "3250.00".
            val mFormat = DecimalFormat("######0.00")
            yScaleLabels.add(mFormat.format(label))
        }
        if (assetInfoList.isEmpty()) return
        /* Fill xLabels. */
        xLabels.clear()
        // Two or four points get the first and last date; any other count, including 1 and 3, also
        // adds the date at index size / 2.
        when (assetInfoList.size) {
            2, 4 -> {
                xLabels.add(assetInfoList[0].date)
                xLabels.add(assetInfoList.last().date)
            }
            else -> {
                xLabels.add(assetInfoList[0].date)
                xLabels.add(assetInfoList[assetInfoList.size / 2].date)
                xLabels.add(assetInfoList.last().date)
            }
        }
    }

    /**
     * Every scale, position and label reads values through here, so this is the one place that
     * switches between raw values and percentages.
     */
    private fun getDisplayValue(info: PointInfo) : Double {
        return if (percentageMode) info.percentage else info.value
    }

    /**
     * Centered horizontally on the screen width, with its baseline at half the view height.
     */
    private fun drawNoData(canvas: Canvas?) {
        labelPaint?.also {
            it.textSize = DisplayUtils.dipToPx(context, 14f)
            val len = it.measureText(context.getString(R.string.analysis_no_data))
            canvas?.drawText(
                context.getString(R.string.analysis_no_data),
                (viewWidth - len) / 2, (height / 2.0).toFloat(), it
            )
        }
    }

    /**
     * Does not call super, so touch listeners and onTouchEvent are not reached; it returns true to
     * get the whole gesture and invalidates after each event so the crosshair follows the finger.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            /* If the finger is down, schedule a delayed message that starts the
               long press. */
            MotionEvent.ACTION_DOWN -> {
                moved = false
                // The crosshair appears only if the finger stays down 300 ms without passing the
                // move threshold.
                longPressHandler.sendEmptyMessageDelayed(longPressMessage, 300)
                touchX = event.x
                touchY = event.y
            }
            /* If the finger moves farther than the threshold, the pending long
               press is canceled. */
            MotionEvent.ACTION_MOVE -> {
                // Distance is measured from the position stored by the previous event, because
                // touchX and touchY are updated on every move.
                if (!moved && distanceFromTouch(event) > 10) {
                    longPressHandler.removeMessages(longPressMessage)
                    moved = true
                }
                touchX = event.x
                touchY = event.y
            }
            // Any lift or cancel hides the crosshair, hands scrolling back to the parent and drops
            // a pending long press.
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> {
                scrollView?.requestDisallowInterceptTouchEvent(false);
                showCross = false
                longPressHandler.removeMessages(longPressMessage)
            }
        }
        invalidate()
        return true
    }

    /**
     * Euclidean distance in pixels, truncated to Int.
     */
    private fun distanceFromTouch(event: MotionEvent) : Int {
        return sqrt(
            (touchX - event.x).toDouble().pow(2.0) + (touchY - event.y).toDouble().pow(2.0)
        ).toInt()
    }

    /**
     * Parent whose touch interception is turned off during a long press; when null, those calls
     * are skipped.
     */
    fun setScrollView(scrollView: EdgeScrollView?) {
        this.scrollView = scrollView
    }
}
