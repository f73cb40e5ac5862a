/*
 * Draws an asset curve and an index curve from PointInfo lists on one shared value axis, with grid
 * lines and y labels on the right, gradient fills under each curve, date labels below and a
 * long-press tooltip. Each onDraw, when at least one list has points, attaches the
 * height-dependent gradients once, recomputes the axis in computeScale, then draws the y labels,
 * the index curve, the asset curve over it, the x labels and, while a long press is active, the
 * selection line, dots and bubble. computeScale fills yLabels, yOffset and yUnit, drawLineAndArea
 * sets xStep, and indexAt and the selection drawing read those fields back, so they must run in
 * that order within one draw. Touch handling posts a delayed handler message to detect a long
 * press, which turns the tooltip on and stops the scroll view from intercepting; lifting the
 * finger turns it off again. Data, names and modes are plain properties that request no redraw, so
 * changes show on the next invalidate, for example through refreshChart.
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
import com.sollenex.util.PrivilegeConfig
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.model.PointInfo
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Both constructor arguments go straight to View; paints, colors and chartWidth are set up by the
 * init block at the end of the class, after the fields declared above it have their values.
 */
class AssetChartView(
    context: Context?,
    attrs: AttributeSet?
) : View(context, attrs) {
    /**
     * Last touch position in view pixels, written on every down and move; indexAt maps touchX to a
     * data index and getTouchDistance measures movement against these values.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Horizontal span of the curves, from paddingLeft to paddingLeft + chartWidth, fixed in
     * initPaints: a 1080 px screen at 3 px per dp gives 1080 - 30 - 30 - 120 - 20 = 880.
     */
    private var chartWidth = 0f

    /**
     * 是否以百分比展示
     */
    private var percentageMode = false
    /**
     * Set once initShaders has attached the gradients; refreshChart clears it so they are rebuilt
     * on the next draw.
     */
    private var shadersReady = false
    /**
     * Becomes true when one move exceeds 10 px after a down, which cancels the pending long press
     * for the rest of that gesture.
     */
    private var hasMoved = false
    private lateinit var gridPaint: Paint
    private lateinit var xLabelPaint: Paint
    private lateinit var yLabelPaint: Paint
    /**
     * Shared by drawNoData, drawSelectionLine and both bubble methods; each changes size, color,
     * style or path effect in place and the changes persist, so drawTooltip resets size and style
     * before drawing text.
     */
    private lateinit var textPaint: Paint


    /**
     * The area paints get their vertical gradient only in initShaders, because its end point
     * depends on the view height.
     */
    private lateinit var assetAreaPaint: Paint
    private lateinit var assetLinePaint: Paint
    private lateinit var indexLinePaint: Paint
    private lateinit var indexAreaPaint: Paint
    /**
     * Reused for every selection dot; drawPointCircle switches it between FILL and STROKE on each
     * call.
     */
    private lateinit var indexPointPaint: Paint


    /**
     * 资产曲线颜色
     */
    private lateinit var assetLineColors: IntArray

    // 资产曲线背景渐变色
    private var assetAreaColors = intArrayOf()

    // 指数曲线背景渐变色
    var indexAreaColor: IntArray? = null

    /**
     * y轴坐标
     */
    private var yLabels = ArrayList<String>()

    /**
     * x轴坐标
     */
    private val xLabels = ArrayList<String>()

    // 指数名称与资产名称中较宽者的宽度
    private var maxLabelWidth = 0f
    /**
     * Pixel gap between the right end of the curves and the y-label column; this and the other
     * vals below are assigned in the init block before initPaints reads them.
     */
    private val gap: Float
    /**
     * Height in px of the tooltip bubble, which always starts at y = 0; the text rows are laid out
     * from it, at about 43.3, 86.7 and 130 for a height of 150.
     */
    private val bubbleHeight: Float

    /** 长按消息的 what，用于判断长按 */
    private val longPressMessageWhat: Int

    /**
     * 指数曲线颜色
     */
    lateinit var indexLineColor: IntArray

    /**
     * 右侧Y坐标的宽度
     */
    private val yLabelWidth: Float
    /**
     * Gives each y label its color through resolveCode, from the label's numeric value.
     */
    private lateinit var stockColor: PrivilegeConfig

    /**
     * 是否展示长按气泡
     */
    private var showTooltip = false

    /**
     * 实际的指数曲线数据
     */
    var indexInfoList = ArrayList<PointInfo>()

    /**
     * 指数名称
     * set 时重新计算名称的最大宽度
     */
    var indexInfoName: String = ""
        set(value) {
            // The bubble's value column starts maxLabelWidth past the names, so the width has to
            // follow both names.
            field = value
            updateMaxLabelWidth()
        }

    /**
     * 实际的资产曲线数据
     */
    var assetInfoList = ArrayList<PointInfo>()

    /**
     * 组合名称
     * set 时重新计算名称的最大宽度
     */
    var assetInfoName: String = ""
        set(value) {
            field = value
            updateMaxLabelWidth()
        }

    /**
     * 屏幕宽度，作为控件宽度使用
     */
    private var viewWidth = 0

    /**
     * 页面控件内边距
     */
    private val paddingLeft = DisplayUtils.dipToPx(context, 10f)
    private val paddingRight = DisplayUtils.dipToPx(context, 10f)
    /**
     * Top and bottom paddings are raw pixels, unlike the dp-based side paddings; the grid runs
     * from y = paddingTop down to height - paddingBottom.
     */
    private val paddingTop = 50f
    private val paddingBottom = 50f
    /**
     * Pixel distance between neighbouring grid lines, taken from calcYStep; the default applies
     * only until the first scale computation.
     */
    private var yScale = 100f

    // 上下边界中绝对值较大者
    private var maxAbsValue = 0.0

    // 上下边界中绝对值较小者
    private var minAbsValue = 0.0
    /**
     * Smallest and largest displayed values across both lists, found in computeScale.
     */
    private var maxValue = 0.0
    private var minValue = 0.0
    /**
     * Axis bounds picked from yAxisSteps; both are reset to 0 before each computation, and
     * yAxisMax is only set while it is still 0.
     */
    private var yAxisMax = 0.0
    private var yAxisMin = 0.0
    /**
     * Pixel distance from paddingTop down to the zero grid line.
     */
    private var yOffset = 0f
    /**
     * Value covered by one grid step of yScale pixels; a value v is drawn at paddingTop + yOffset
     * - v * yScale / yUnit.
     */
    private var yUnit = 0.0
    /**
     * Candidate axis bounds in ascending order: computeScale keeps the largest entry strictly
     * below the data minimum and the first entry above the data maximum, so minimum -3 and maximum
     * 7 give -4 and 8, and a minimum of exactly 4 gives 2.
     */
    private val yAxisSteps = arrayOf(
        -1000000.0,
        -800000.0,
        -600000.0,
        -500000.0,
        -400000.0,
        -200000.0,
        -100000.0,
        -80000.0,
        -60000.0,
        -50000.0,
        -40000.0,
        -20000.0,
        -10000.0,
        -8000.0,
        -6000.0,
        -5000.0,
        -4000.0,
        -2000.0,
        -1000.0,
        -800.0,
        -600.0,
        -500.0,
        -400.0,
        -200.0,
        -100.0,
        -80.0,
        -60.0,
        -50.0,
        -40.0,
        -20.0,
        -10.0,
        -8.0,
        -6.0,
        -5.0,
        -4.0,
        -2.0,
        -1.0,
        -0.8,
        -0.6,
        -0.5,
        -0.4,
        -0.2,
        -0.1,
        -0.08,
        -0.06,
        -0.05,
        -0.04,
        -0.02,
        -0.01,
        0.0,
        0.01,
        0.02,
        0.04,
        0.05,
        0.06,
        0.08,
        0.1,
        0.2,
        0.4,
        0.5,
        0.6,
        0.8,
        1.0,
        2.0,
        4.0,
        5.0,
        6.0,
        8.0,
        10.0,
        20.0,
        40.0,
        50.0,
        60.0,
        80.0,
        100.0,
        200.0,
        400.0,
        500.0,
        600.0,
        800.0,
        1000.0,
        2000.0,
        4000.0,
        5000.0,
        6000.0,
        8000.0,
        10000.0,
        20000.0,
        40000.0,
        50000.0,
        60000.0,
        80000.0,
        100000.0,
        200000.0,
        400000.0,
        500000.0,
        600000.0,
        800000.0,
        1000000.0
    )

    /**
     * Runs once from the init block, resolving theme colors from the construction context; the
     * asset line gradient depends only on x and is attached here, while the index line and both
     * area gradients wait for initShaders.
     */
    private fun initPaints(context: Context?) {
        stockColor = PrivilegeConfig.getInstance()
        yLabelPaint = Paint().apply {
            isAntiAlias = true
            textSize = DisplayUtils.dipToPx(context, 10f)
        }
        indexPointPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 3f
            style = Paint.Style.STROKE
        }

        xLabelPaint = Paint().apply {
            isAntiAlias = true
            textSize = DisplayUtils.dipToPx(context, 10f)
            color = DisplayUtils.getThemeColor(R.attr.attr_text_level2_color, context)
        }

        textPaint = Paint().apply {
            isAntiAlias = true
            textSize = DisplayUtils.dipToPx(context, 10f)
            color = DisplayUtils.getThemeColor(R.attr.attr_text_level2_color, context)
        }
        // Horizontal layout comes from the screen width, not the measured view width, and
        // chartWidth is not recomputed after this.
        viewWidth = DisplayUtils.getScreenWidth(context)
        chartWidth = viewWidth - paddingLeft - paddingRight - yLabelWidth - gap

        gridPaint = Paint().apply {
            color = DisplayUtils.getThemeColor(R.attr.attr_bg, context)
            strokeWidth = 1f
        }

        // The first color also paints the asset dot and the asset value text in the bubble.
        assetLineColors = intArrayOf(
            Color.parseColor("#FF9C0C"),
            Color.parseColor("#FFCD1E")
        )
        assetLinePaint = Paint().apply {
            strokeWidth = 3f
            style = Paint.Style.STROKE
            isDither = true
            pathEffect = CornerPathEffect(10f)
            // Horizontal gradient from x 0 to the right end of the curves; CLAMP keeps the end
            // colors outside that span.
            shader =
                LinearGradient(
                    0f,
                    0f,
                    paddingLeft + chartWidth,
                    0f,
                    assetLineColors,
                    null,
                    Shader.TileMode.CLAMP
                )
        }

        // 渐变在控件有高度后由 shadersReady 控制设置
        assetAreaPaint = Paint().apply {
            style = Paint.Style.FILL
            pathEffect = CornerPathEffect(10f)
        }

        indexLinePaint = Paint().apply {
            strokeWidth = 3f
            style = Paint.Style.STROKE
            isDither = true
            pathEffect = CornerPathEffect(10f)
        }
        // The first entry colors the index dot and index value text; the pair feeds the index line
        // gradient, which initShaders reads only while shadersReady is false.
        indexLineColor = intArrayOf(
            DisplayUtils.getThemeColor(R.attr.attr_blue, context),
            DisplayUtils.getThemeColor(
                R.attr.attr_light_blue,
                context
            )
        )
        // 渐变在控件有高度后由 shadersReady 控制设置
        indexAreaPaint = Paint().apply {
            style = Paint.Style.FILL
            pathEffect = CornerPathEffect(10f)
        }
        // Public, but read only when shaders are built: it must be non-null then, and a new value
        // shows only after refreshChart.
        indexAreaColor = intArrayOf(
            Color.parseColor("#CC0070FF"),
            Color.parseColor("#000070FF")
        )
        assetAreaColors = intArrayOf(
            Color.parseColor("#CCE57900"),
            Color.parseColor("#00FFBE37")
        )
    }


    /**
     * The index area and line go before the asset ones so the asset curve sits on top, and
     * drawLineAndArea must precede drawSelectedIndex because it sets xStep.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // This check also protects computeScale, which calls first() on one of the lists.
        if (indexInfoList.isEmpty() && assetInfoList.isEmpty()) {
            drawNoData(canvas)
            return
        }

        initShaders()

        // Recomputed on every draw, so list or percentageMode changes show on the next frame.
        computeScale()
        drawYLabels(canvas)

        drawLineAndArea(canvas, indexAreaPaint, indexLinePaint, indexInfoList)
        drawLineAndArea(canvas, assetAreaPaint, assetLinePaint, assetInfoList)
        // 上面是画曲线，下面是画x轴坐标数据
        drawXLabels(canvas)
        drawSelectedIndex(canvas)
    }

    /**
     * 初始化渐变色
     */
    private fun initShaders() {
        // 需要等控件绘制出来了之后，拿到 startY 和 stopY 的值才能初始化（不然都是0）
        if (height != 0 && !shadersReady) {
            // 指数曲线渐变色
            val indexLineShader = LinearGradient(
                0f,
                0f,
                paddingLeft + chartWidth,
                0f,
                indexLineColor,
                null,
                Shader.TileMode.CLAMP
            )
            // Line gradient spans x 0 to the right end of the curves, the same span as the asset
            // line paint.
            if (indexLinePaint != null) {
                indexLinePaint.setShader(indexLineShader)
            }

            // 资产曲线渐变色
            val assetAreaShader = LinearGradient(
                0f,
                0f,
                0f,
                height * 0.9f,  // 渐变结束在距底部还有一定距离的位置
                assetAreaColors,
                null,
                Shader.TileMode.CLAMP
            )
            // Area gradients run from y 0 to 90% of the height and CLAMP holds the last color
            // below that; with height 600 the fade ends at y 540.
            if (assetAreaPaint != null) {
                assetAreaPaint.setShader(assetAreaShader)
            }

            // 指数曲线的背景渐变色
            val indexAreaShader = LinearGradient(
                0f,
                0f,
                0f,
                height * 0.9f,  // 渐变结束在距底部还有一定距离的位置
                indexAreaColor!!,
                null,
                Shader.TileMode.CLAMP
            )
            if (indexAreaPaint != null) {
                indexAreaPaint.setShader(indexAreaShader)
            }
            // Until refreshChart clears this flag, later height or color changes do not reach the
            // shaders.
            shadersReady = true
        }
    }

    /**
     * 绘制x轴坐标数据
     */
    private fun drawXLabels(canvas: Canvas?) {
        // computeScale fills xLabels from the index list only.
        if (xLabels.isEmpty()) {
            return
        }

        // Step is derived from the first label's width so the last label, drawn left-aligned, ends
        // at the chart's right edge: chartWidth 880, a 60 px label and three labels give (880 -
        // 60) / 2 = 410, so labels start at 0, 410 and 820.
        val xLabelWidth = if (xLabelPaint != null) {
            xLabelPaint.measureText(xLabels.first())
        } else {
            0f
        }
        // 减去x坐标的label文字宽度
        val disCharWidth = (chartWidth - xLabelWidth) / (xLabels.size - 1)

        if (xLabelPaint != null) {
            xLabelPaint.setTypeface(
                Typeface.createFromAsset(
                    context?.applicationContext?.assets,
                    "fonts/DIN-Medium.otf"
                )
            )
        }
        // Each label's x comes from its position in xLabels; the baseline sits a third of
        // paddingBottom above the bottom edge.
        for (label in xLabels) {
            canvas?.drawText(
                String.format("%s", label),
                paddingLeft + xLabels.indexOf(label) * disCharWidth,
                height - paddingBottom / 3,
                xLabelPaint
            )
        }
    }

    /**
     * 绘制选中点
     */
    private fun drawSelectedIndex(canvas: Canvas?) {
        // One index picked from touchX serves both lists, so both dots share the same x.
        if (!showTooltip) return
        val index = indexAt(touchX)
        // 点击的那个点所代表的资产数值
        val assetYValue =
            if (assetInfoList.isNotEmpty()) getDisplayValue(e = assetInfoList[index]) else 0.0
        // Sizes go to drawTooltip to pick the bubble's side; an empty list counts as size 0 and
        // value 0.0.
        val assetListSize = if (assetInfoList.isNotEmpty()) assetInfoList.size else 0
        // 点击的那个点所代表的指数数值
        val indexYValue =
            if (indexInfoList.isNotEmpty()) getDisplayValue(e = indexInfoList[index]) else 0.0
        val indexListSize = if (indexInfoList.isNotEmpty()) indexInfoList.size else 0

        // The dashed line goes first so the dots and the bubble paint over it.
        drawSelectionLine(index, assetYValue, indexYValue, canvas)

        //画资产曲线的圆点
        if (assetInfoList.isNotEmpty()) {
            drawPointCircle(index, assetYValue, assetLineColors.first(), canvas)
        }
        //画指数曲线的圆点
        if (indexInfoList.isNotEmpty()) {
            drawPointCircle(index, indexYValue, indexLineColor.first(), canvas)
        }

        //点击的那个点，展示左右两边的气泡的地方，其中有纵坐标数值
        drawTooltip(canvas, index, assetListSize, indexListSize)
    }

    /**
     * 选中点的竖直虚线
     *
     * @param index 点击点的下标
     */
    private fun drawSelectionLine(index: Int, assetY: Double, indexY: Double, canvas: Canvas?) {
        // 虚线起点取两条曲线数值与0中的最大值
        val selectionLineYValue = doubleArrayOf(assetY, indexY, 0.0).maxOrNull() ?: 0.0
        // Turns the shared textPaint into a 3 px dashed stroke; drawTooltip later sets the style
        // back to FILL.
        val dashLinePaint = textPaint?.apply {
            color = DisplayUtils.getThemeColor(R.attr.attr_text_level2_color, context)
            pathEffect = DashPathEffect(floatArrayOf(5f, 5f, 5f, 5f), 1f)
            strokeWidth = 3f
            style = Paint.Style.STROKE
        }
        // Runs from the pixel of the higher of the two values, or the zero line when both are
        // negative, down to the bottom grid line.
        val dashLinePath = Path().also {
            it.moveTo(
                paddingLeft + xStep * index,
                paddingTop + yOffset - (selectionLineYValue * yScale / yUnit).toFloat()
            )
            it.lineTo(paddingLeft + index * xStep, height - paddingBottom)
        }
        if (dashLinePaint != null) {
            canvas?.drawPath(dashLinePath, dashLinePaint)
        }
    }

    /**
     * 画选中点的圆点
     *
     * @param index          点击点的下标
     * @param yValue         点击点的数值
     * @param indexLineColor 圆点颜色
     */
    private fun drawPointCircle(
        index: Int,
        yValue: Double,
        indexLineColor: Int,
        canvas: Canvas?
    ) {
        // Uses the same value-to-pixel mapping as the curves so the dot sits on the drawn point: a
        // filled circle of radius 15, then a 3 px ring of radius 15 * 0.65 = 9.75.
        indexPointPaint?.apply {
            color = indexLineColor
            style = Paint.Style.FILL
            canvas?.drawCircle(
                paddingLeft + index * xStep,
                paddingTop + yOffset - (yValue * yScale / yUnit).toFloat(),
                circleRadius,
                this
            )

            /*
               先画实心圆，再用背景色描一圈较小的圆环，形成空心效果
             */
            style = Paint.Style.STROKE
            // The paint is left in STROKE with this color; the next call sets FILL and its own
            // color first.
            color = DisplayUtils.getThemeColor(
                R.attr.attr_bg_content,
                context
            )
            canvas?.drawCircle(
                paddingLeft + index * xStep,
                paddingTop + yOffset - (yValue * yScale / yUnit).toFloat(),
                circleRadius * 0.65f,
                this
            )
        }

    }

    // 选中点圆点半径
    private val circleRadius = 15f

    /**
     * 展示左右两边的气泡的地方，其中有纵坐标数值
     *
     * @param index           点击点的下标
     * @param assetListSize   资产List的大小
     * @param indexssListSize 指数List的大小
     */
    private fun drawTooltip(
        canvas: Canvas?,
        index: Int,
        assetListSize: Int,
        indexssListSize: Int
    ) {
        // Restores the 10 dp size and FILL style that drawNoData or drawSelectionLine may have
        // left on the shared paint.
        textPaint?.apply {
            textSize = DisplayUtils.dipToPx(context, 10f)
            style = Paint.Style.FILL

            // 点击点所占的X轴坐标的比例，来决定是在左边还是在右边显示气泡
            val pointPercentXHorizontalLine = Math.max(assetListSize, indexssListSize)

            // Width comes from the axis bound, not the selected value, so the bubble keeps one
            // width while the finger moves; for bounds 8 and -4 the measured text is "+8.0".
            val valuePadding = 80f

            // 点击点的气泡显示，动态计算宽度
            val value = if (percentageMode) {
                // The width is estimated from the larger absolute bound of the y axis.
                String.format("+%s%%", maxOf(abs(yAxisMax), abs(yAxisMin)))
            } else {
                String.format("+%s", maxOf(abs(yAxisMax), abs(yAxisMin)))
            }
            // 气泡宽度 = 数值宽度 + 名称最大宽度 + 内边距
            val tooltipWidth =
                measureText(value) + maxLabelWidth + valuePadding

            // 点击点在X轴坐标的左边
            if (index <= pointPercentXHorizontalLine / 2) {
                // Integer half of the longer list: with 10 points, indices 0 to 5 put the bubble
                // at the right end of the chart and 6 to 9 at the left, away from the touched
                // side.
                drawTooltipAtRight(canvas, index, tooltipWidth)
            } else {
                drawTooltipAtLeft(canvas, index, tooltipWidth)
            }
        }
    }

    /**
     * 显示在点击点的左边
     *
     * @param chartInfoListPointIndex 点击点的下标
     * @param tooltipWidth            气泡的宽度
     */
    private fun drawTooltipAtLeft(canvas: Canvas?, chartInfoListPointIndex: Int, tooltipWidth: Float) {
        // The bubble is anchored to the left end of the chart at the top of the view, not to the
        // touch point.
        val tooltipPaddingLeft = paddingLeft
        Path().apply path@{
            moveTo(tooltipPaddingLeft, 0f)
            lineTo(tooltipPaddingLeft + tooltipWidth, 0f)
            lineTo(
                tooltipPaddingLeft + tooltipWidth,
                bubbleHeight
            )
            lineTo(tooltipPaddingLeft, bubbleHeight)
            close()
            // 气泡整体背景色
            textPaint?.apply {
                isDither = true
                pathEffect = CornerPathEffect(10f)
                typeface = Typeface.createFromAsset(
                    context?.applicationContext?.assets,
                    "fonts/DIN-Medium.otf"
                )
                color = DisplayUtils.getThemeColor(
                    R.attr.attr_bg_button_new,
                    context
                )
                // Background first so the rows draw over it; the corner effect is then cleared so
                // it only rounds the background.
                canvas?.drawPath(this@path, textPaint)
                pathEffect = null

                // 第一行显示的内容
                color = DisplayUtils.getThemeColor(
                    R.attr.attr_asset_text_color_1,
                    context
                )
                // Date row, taken from the asset list when it has points and otherwise from the
                // index list; indexAt has already clamped the index to both lists.
                canvas?.drawText(
                    (if (assetInfoList.isNotEmpty()) assetInfoList else indexInfoList)[chartInfoListPointIndex].date,
                    tooltipPaddingLeft + 15f,
                    (bubbleHeight - 20f) / 3,
                    this
                )

                // 第二行指数线：显示的内容（如果有数据的话）
                if (indexInfoName.isNotBlank() && indexInfoList.isNotEmpty()) {
                    // 指数线名称
                    color = DisplayUtils.getThemeColor(
                        R.attr.attr_asset_text_color_2,
                        context
                    )
                    // The index row's baseline is bubbleHeight - 20 = 130, below the asset row at
                    // about 86.7, so on screen the asset row comes second and the index row last.
                    canvas?.drawText(
                        indexInfoName,
                        tooltipPaddingLeft + 15f,
                        bubbleHeight - 20f,
                        this
                    )
                    // 指数线数值（蓝色）
                    // 将指数数值添加正负号显示
                    val line2FuSing = if (getDisplayValue(e = indexInfoList[chartInfoListPointIndex]) > 0) "+" else ""
                    // Only strictly positive values get "+"; negatives keep their own "-" and zero
                    // gets no sign. The number is Double's default text, so 1.5 shows as "+1.5",
                    // or "+1.5%" in percentageMode.
                    val index2 = String.format("%s%s", line2FuSing, getDisplayValue(indexInfoList[chartInfoListPointIndex]))
                    color = indexLineColor.first()
                    // The value column starts 15 px past the widest name, so values on both rows
                    // line up.
                    canvas?.drawText(
                        if (percentageMode) {
                            String.format("%s%%", index2)
                        } else {
                            String.format("%s", index2)
                        }, tooltipPaddingLeft + 15f + maxLabelWidth + 15f, bubbleHeight - 20f, this
                    )
                }

                // 第三行资产线： 显示的内容
                if (assetInfoName.isNotBlank() && assetInfoList.isNotEmpty()) {
                    // 资产线名称
                    color = DisplayUtils.getThemeColor(
                        R.attr.attr_asset_text_color_2,
                        context
                    )
                    // Asset row, with the same name and value columns at two thirds of
                    // bubbleHeight - 20.
                    canvas?.drawText(
                        assetInfoName,
                        tooltipPaddingLeft + 15f,
                        (bubbleHeight - 20f) / 3 * 2,
                        this
                    )

                    // 资产线数值（黄色）
                    // 将资产数值添加正负号显示
                    val line3FuSing = if (getDisplayValue(e = assetInfoList[chartInfoListPointIndex]) > 0) "+" else ""
                    val index3 = String.format("%s%s", line3FuSing, getDisplayValue(assetInfoList[chartInfoListPointIndex]))
                    color = assetLineColors.first()
                    canvas?.drawText(
                        if (percentageMode) {
                            String.format("%s%%", index3)
                        } else {
                            String.format("%s", index3)
                        }, tooltipPaddingLeft + 15f + maxLabelWidth + 15f,
                        (bubbleHeight - 20f) / 3 * 2, this
                    )
                }
            }
        }
    }

    /**
     * 显示在点击点的右边
     *
     * @param chartInfoListPointIndex 点击点的下标
     * @param tooltipWidth            气泡的宽度
     */
    private fun drawTooltipAtRight(canvas: Canvas?, chartInfoListPointIndex: Int, tooltipWidth: Float) {
        // Left edge chosen so the bubble's right edge meets the chart's right end at paddingLeft +
        // chartWidth; text columns are measured from this left edge.
        val tooltipPaddingRight = paddingLeft + chartWidth - tooltipWidth
        Path().apply {
            this.moveTo(paddingLeft + chartWidth, 0f)
            this.lineTo(tooltipPaddingRight, 0f)
            this.lineTo(
                tooltipPaddingRight,
                bubbleHeight
            )
            this.lineTo(paddingLeft + chartWidth, bubbleHeight)
            this.close()

            // 气泡整体背景色
            textPaint?.let { paint ->
                paint.isDither = true
                paint.pathEffect = CornerPathEffect(10f)
                paint.typeface = Typeface.createFromAsset(
                    context?.applicationContext?.assets,
                    "fonts/DIN-Medium.otf"
                )
                paint.color = DisplayUtils.getThemeColor(
                    R.attr.attr_bg_button_new,
                    context
                )
                // Same drawing steps and row positions as drawTooltipAtLeft, through the paint
                // captured by let.
                canvas?.drawPath(this, textPaint)
                paint.pathEffect = null

                // 第一行显示的内容
                paint.color = DisplayUtils.getThemeColor(
                    R.attr.attr_asset_text_color_1,
                    context
                )
                canvas?.drawText(
                    (if (assetInfoList.isNotEmpty()) assetInfoList else indexInfoList)[chartInfoListPointIndex].date,
                    tooltipPaddingRight + 15f,
                    (bubbleHeight - 20f) / 3,
                    textPaint
                )

                // 第二行指数线：显示的内容（如果有数据的话）
                if (indexInfoName.isNotBlank() && indexInfoList.isNotEmpty()) {
                    // 指数线名称
                    paint.color = DisplayUtils.getThemeColor(
                        R.attr.attr_asset_text_color_2,
                        context
                    )
                    canvas?.drawText(
                        indexInfoName,
                        tooltipPaddingRight + 15f,
                        bubbleHeight - 20f,
                        textPaint
                    )
                    // 指数线数值（蓝色）
                    // 将指数数值添加正负号显示
                    val line2FuSing = if (getDisplayValue(e = indexInfoList[chartInfoListPointIndex]) > 0) "+" else ""
                    val index2 = String.format("%s%s", line2FuSing, getDisplayValue(indexInfoList[chartInfoListPointIndex]))
                    paint.color = indexLineColor.first()
                    canvas?.drawText(
                        if (percentageMode) {
                            String.format("%s%%", index2)
                        } else {
                            String.format("%s", index2)
                        },
                        tooltipPaddingRight + 15f + maxLabelWidth + 15f,
                        bubbleHeight - 20f,
                        textPaint
                    )
                }

                // 第三行资产线： 显示的内容
                if (assetInfoName.isNotBlank() && assetInfoList.isNotEmpty()) {
                    // 资产线名称
                    paint.color = DisplayUtils.getThemeColor(
                        R.attr.attr_asset_text_color_2,
                        context
                    )
                    canvas?.drawText(
                        assetInfoName,
                        tooltipPaddingRight + 15f,
                        (bubbleHeight - 20f) / 3 * 2,
                        textPaint
                    )

                    // 资产线数值（黄色）
                    // 将资产数值添加正负号显示
                    val line3FuSing = if (getDisplayValue(e = assetInfoList[chartInfoListPointIndex]) > 0) "+" else ""
                    val index3 = String.format("%s%s", line3FuSing, getDisplayValue(assetInfoList[chartInfoListPointIndex]))
                    paint.color = assetLineColors.first()
                    canvas?.drawText(
                        if (percentageMode) {
                            String.format("%s%%", index3)
                        } else {
                            String.format("%s", index3)
                        },
                        tooltipPaddingRight + 15f + maxLabelWidth + 15f,
                        (bubbleHeight - 20f) / 3 * 2,
                        textPaint
                    )
                }
            }
        }
    }

    /**
     * Set by each drawLineAndArea call; after onDraw it holds the asset list's spacing when that
     * list has points, otherwise the index list's, and indexAt and the selection drawing use that
     * value.
     */
    private var xStep = 0f

    // 根据触摸的x坐标取对应数据点的下标
    private fun indexAt(invalidateX: Float): Int {
        // The rounded index is clamped to the last index of each non-empty list in turn, so it
        // never exceeds the shorter one: with 10 asset and 8 index points, 9 becomes 7. Touches
        // left of paddingLeft give 0.
        val mInvalidateX = invalidateX
        // For example, paddingLeft 24, xStep 50 and touchX 124 round to index 2.
        var index = Math.round((mInvalidateX - paddingLeft) / xStep)
        if (assetInfoList.isNotEmpty() && index >= assetInfoList.size) {
            index = assetInfoList.size - 1
        }
        if (indexInfoList.isNotEmpty() && index >= indexInfoList.size) {
            index = indexInfoList.size - 1
        }
        if (index < 0) {
            index = 0
        }
        return index
    }

    private fun drawLineAndArea(
        canvas: Canvas?,
        areaPaint: Paint,
        linePaint: Paint,
        infoList: ArrayList<PointInfo>
    ) {
        // Runs only after computeScale has produced labels, which yScale needs.
        if (infoList.isEmpty() || yLabels.isEmpty()) {
            return
        }

        // A single point gives xStep 0, so the whole curve sits at paddingLeft.
        xStep = if (infoList.size > 1) chartWidth / (infoList.size - 1) else 0f
        yScale = calcYStep(yLabels.size)
        val line = Path()

        for ((i, info) in infoList.withIndex()) {
            val xOffset = paddingLeft + i * xStep
            // With yOffset two steps of 100 px, yUnit 4 and value 7, y = paddingTop + 200 - 175 =
            // paddingTop + 25.
            val yOffsetLocal = paddingTop + yOffset - (getDisplayValue(info) * yScale / yUnit).toFloat()
            if (i == 0) {
                line.moveTo(xOffset, yOffsetLocal)
            } else {
                line.lineTo(xOffset, yOffsetLocal)
            }
        }
        // The fill reuses the curve and closes it along the bottom grid line from the chart's
        // right end back to paddingLeft.
        val area = Path().apply {
            this.addPath(line)
            lineTo(paddingLeft + chartWidth, paddingTop + yScale * (yLabels.size - 1))
            lineTo(paddingLeft, paddingTop + yScale * (yLabels.size - 1))
            close()
        }
        // Fill first, then the line, so the curve stays visible over its own area.
        canvas?.drawPath(area, areaPaint)
        canvas?.drawPath(line, linePaint)
    }

    /**
     * 纵坐标数值及纵坐标的数值分割线（分割线颜色：bg）
     */
    private fun drawYLabels(canvas: Canvas?) {
        if (yLabels.isEmpty()) {
            return
        }
        // Spacing depends on the label count, which is 4, 5 or 6 depending on the branch taken in
        // computeScale.
        yScale = calcYStep(yLabels.size)

        for (label in yLabels) {
            yLabelPaint?.color = stockColor.resolveCode(label.toDouble())
            yLabelPaint?.textSize = DisplayUtils.dipToPx(context, 10f)
            yLabelPaint?.typeface = Typeface.createFromAsset(
                context?.applicationContext?.assets,
                "fonts/DIN-Medium.otf"
            )
            // 纵坐标数值按正负号显示，百分比模式下添加'%'百分号
            val fuSing = if (label.toDouble() > 0) "+" else ""
            val yLabelsFormat = String.format("%s%s", fuSing, label)
            // Text starts at viewWidth - yLabelWidth - paddingRight, inside the label column right
            // of the chart, with its baseline on the label's own grid line.
            canvas?.drawText(
                if (percentageMode) {
                    String.format("%s%%", yLabelsFormat)
                } else {
                    String.format("%s", yLabelsFormat)
                },
                viewWidth - yLabelWidth - paddingRight,
                paddingTop + yScale * yLabels.indexOf(label), yLabelPaint
            )
            // 分割线的位置
            canvas?.drawLine(
                paddingLeft,
                paddingTop + yScale * yLabels.indexOf(label),
                viewWidth - paddingRight,
                paddingTop + yScale * yLabels.indexOf(label),
                gridPaint
            )
        }
    }

    /**
     * Splits the plot height between the labels: height 600 with five labels gives (600 - 50 - 50)
     * / 4 = 125 px per step.
     */
    private fun calcYStep(labelCount: Int): Float {
        return ((height - paddingTop - paddingBottom) / (labelCount - 1))
    }

    /**
     * 名称变化时，重新计算气泡中名称的最大宽度
     */
    private fun updateMaxLabelWidth() {
        // Measures at textPaint's current size, which drawNoData may have left at 14 dp while the
        // bubble draws at 10 dp.
        if (textPaint != null) {
            val assetWidth = textPaint.measureText(assetInfoName) // 资产名称宽度
            val indexWidth = textPaint.measureText(indexInfoName) // 指数名称宽度
            maxLabelWidth = if (assetWidth > indexWidth) assetWidth else indexWidth
        }
    }

    /**
     * 重置渐变色状态并重绘
     */
    fun refreshChart() {
        // Call after changing colors, height or data so the gradients are rebuilt and the chart
        // redraws.
        shadersReady = false
        invalidate()
    }

    /**
     * y轴坐标的计算数值，x轴坐标的数值
     */
    private fun computeScale() {
        // Clears the previous draw's axis state so the yAxisMax zero test starts fresh.
        resetState()

        // y轴的坐标实际数值
        maxValue = getDisplayValue(assetInfoList.firstOrNull() ?: indexInfoList.first())
        // Both bounds are seeded from the first asset point, or the first index point when there
        // are no asset points. The other points can only widen the range.
        indexInfoList.forEach {
            if (getDisplayValue(it) > maxValue) {
                maxValue = getDisplayValue(it)
            }
        }
        assetInfoList.forEach {
            if (getDisplayValue(it) > maxValue) {
                maxValue = getDisplayValue(it)
            }
        }

        minValue = getDisplayValue(assetInfoList.firstOrNull() ?: indexInfoList.first())
        indexInfoList.forEach {
            if (getDisplayValue(it) < minValue) {
                minValue = getDisplayValue(it)
            }
        }
        assetInfoList.forEach {
            if (getDisplayValue(it) < minValue) {
                minValue = getDisplayValue(it)
            }
        }

        // 计算最合适的展示坐标
        yAxisSteps.forEach { option ->
            if (option < minValue) {
                // yAxisMin keeps being overwritten and ends at the largest step below minValue;
                // yAxisMax keeps the first step above maxValue, except that a first match of 0.0
                // leaves it at 0 and the next step is taken.
                yAxisMin = option
            }
            if (option > maxValue && yAxisMax == 0.0) {
                yAxisMax = option
            }
        }
        val rst = ArrayList<Double>()
        // All-positive axis: five labels from yAxisMax down to 0, zero on the bottom line. Minimum
        // 3 and maximum 7 give bounds 2 and 8, labels 8, 6, 4, 2, 0 and yUnit 2.
        if (yAxisMax >= 0.0 && yAxisMin >= 0.0) {
            // Y轴坐标：这里不包含负值
            rst.add(yAxisMax / 4 * 4.toDouble())
            rst.add(yAxisMax / 4 * 3.toDouble())
            rst.add(yAxisMax / 4 * 2.toDouble())
            rst.add(yAxisMax / 4 * 1.toDouble())
            rst.add(0.0)
            yOffset = 4 * calcYStep(rst.size)
            yUnit = abs(yAxisMax) / 4
        } else if (yAxisMax >= 0.0 && yAxisMin <= 0.0) {
            // Y轴坐标：这里可能包含负值
            val absYAxisMax = abs(yAxisMax)
            val absYAxisMin = abs(yAxisMin)
            // Mixed signs: the step size depends on how large the smaller side is compared with
            // the larger one.
            if (absYAxisMax > absYAxisMin) {
                maxAbsValue = absYAxisMax
                minAbsValue = absYAxisMin
            } else {
                maxAbsValue = absYAxisMin
                minAbsValue = absYAxisMax
            }
            // Smaller side within a quarter: six labels in quarters of the larger bound with one
            // step on the other side, so bounds 8 and -1 give 8, 6, 4, 2, 0, -2 with zero four
            // steps down.
            if (minAbsValue <= maxAbsValue / 4) {
                if (absYAxisMax > absYAxisMin) {
                    rst.add(absYAxisMax)
                    rst.add(absYAxisMax / 4 * 3.toDouble())
                    rst.add(absYAxisMax / 4 * 2.toDouble())
                    rst.add(absYAxisMax / 4 * 1.toDouble())
                    rst.add(0.0)
                    rst.add(-maxAbsValue / 4)
                    yOffset = 4 * calcYStep(rst.size)
                    yUnit = maxAbsValue / 4
                } else {
                    rst.add(maxAbsValue / 4)
                    rst.add(0.0)
                    rst.add(-absYAxisMin / 4 * 1.toDouble())
                    rst.add(-absYAxisMin / 4 * 2.toDouble())
                    rst.add(-absYAxisMin / 4 * 3.toDouble())
                    rst.add(-absYAxisMin)
                    yOffset = 1 * calcYStep(rst.size)
                    yUnit = maxAbsValue / 4
                }
            } else if (minAbsValue <= maxAbsValue / 4 * 2) {
                // Smaller side within a half: four labels in halves of the larger bound, so bounds
                // 8 and -4 give 8, 4, 0, -4 with zero two steps down and yUnit 4.
                if (absYAxisMax > absYAxisMin) {
                    rst.add(absYAxisMax)
                    rst.add(absYAxisMax / 2)
                    rst.add(0.0)
                    rst.add(-maxAbsValue / 4 * 2)
                    yOffset = 2 * calcYStep(rst.size)
                    yUnit = maxAbsValue / 4 * 2
                } else {
                    rst.add(maxAbsValue / 4 * 2)
                    rst.add(0.0)
                    rst.add(-absYAxisMin / 2)
                    rst.add(-absYAxisMin)
                    yOffset = 1 * calcYStep(rst.size)
                    yUnit = maxAbsValue / 4 * 2
                }
            } else {
                // Otherwise five labels symmetric around 0 in halves of the larger bound, zero on
                // the middle line.
                if (absYAxisMax > absYAxisMin) {
                    rst.add(absYAxisMax)
                    rst.add(absYAxisMax / 2)
                    rst.add(0.0)
                    rst.add(-absYAxisMax / 2)
                    rst.add(-absYAxisMax)
                    yOffset = 2 * calcYStep(rst.size)
                    yUnit = absYAxisMax / 2
                } else {
                    rst.add(absYAxisMin)
                    rst.add(absYAxisMin / 2)
                    rst.add(0.0)
                    rst.add(-absYAxisMin / 2)
                    rst.add(-absYAxisMin)
                    yOffset = 2 * calcYStep(rst.size)
                    yUnit = absYAxisMin / 2
                }
            }
        } else if (yAxisMax <= 0 && yAxisMin <= 0.0) {
            // Y轴坐标：这里不包含正值
            rst.add(0.0)
            // All-negative axis: zero on the top line and four quarter steps down, so bounds -0.8
            // and -8 give 0, -2, -4, -6, -8 with yUnit 2.
            rst.add((yAxisMin / 4) * 1.toDouble())
            rst.add(yAxisMin / 4 * 2.toDouble())
            rst.add(yAxisMin / 4 * 3.toDouble())
            rst.add(yAxisMin / 4 * 4.toDouble())
            yOffset = 0f
            yUnit = abs(yAxisMin) / 4
        }

        yLabels.clear()
        val format = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
        format.applyPattern("######0.00")
        rst.forEach {
            yLabels.add(format.format(it))
        }

        /**
         * 以下是 x 轴坐标
         */
        if (indexInfoList.isEmpty()) return
        // With an empty index list the method returns before this, leaving the x labels from the
        // previous draw.
        xLabels.clear()
        // 数据点为2个或4个时只取首尾的下标，否则取首、中、尾的下标
        when (indexInfoList.size) {
            // Five points give the dates at 0, 2 and 4; one point gives the same date three times.
            2, 4 -> {
                xLabels.add(indexInfoList[0].date)
                xLabels.add(indexInfoList.last().date)
            }

            else -> {
                xLabels.add(indexInfoList[0].date)
                xLabels.add(indexInfoList[indexInfoList.size / 2].date)
                xLabels.add(indexInfoList.last().date)
            }
        }
    }

    /**
     * 每次计算坐标前重置状态
     */
    private fun resetState() {
        // Runs at the start of every computeScale; xStep is set again by drawLineAndArea in the
        // same draw.
        maxAbsValue = 0.0
        minAbsValue = 0.0
        maxValue = 0.0
        minValue = 0.0
        yAxisMax = 0.0
        yAxisMin = 0.0
        yOffset = 0f
        yUnit = 0.0
        yScale = 100f
        xStep = 0f
    }

    /**
     * 用百分比还是具体的数值展示
     */
    fun setPercentageChart(flag: Boolean) {
        // Only stores the flag; the change shows on the next draw, which this method does not
        // request.
        percentageMode = flag
    }

    /**
     * 按百分比或具体数值取值
     */
    private fun getDisplayValue(e: PointInfo): Double {
        // Scaling, curves, dots and bubble values all read through here, so percentageMode
        // switches them together.
        return if (percentageMode) {
            e.percentage
        } else {
            e.value
        }
    }

    /**
     * 无数据的时候的绘制
     */
    private fun drawNoData(canvas: Canvas?) {
        // Leaves the shared textPaint at 14 dp until drawTooltip sets 10 dp again.
        if (textPaint != null) {
            textPaint.textSize = DisplayUtils.dipToPx(context, 14f)
        }
        if (textPaint != null) {
            textPaint.color =
                DisplayUtils.getThemeColor(R.attr.attr_text_level2_color, context)
        }
        val textWidth = if (textPaint != null) {
            textPaint.measureText(context.getString(R.string.analysis_no_data))
        } else {
            0f
        }
        // Centered on the screen width, with the baseline at half the view height.
        canvas?.drawText(
            context.getString(R.string.analysis_no_data),
            (viewWidth - textWidth) / 2, height / 2f, textPaint
        )
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * view.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Long press: the scroll view is asked not to intercept, so later moves update the
            // selection instead of scrolling, and the tooltip turns on.
            if (msg.what == longPressMessageWhat) {
                scrollView?.requestDisallowInterceptTouchEvent(true)
                showTooltip = true
            }
            invalidate()
            super.handleMessage(msg)
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture, and redraws
     * after each one so the selection follows touchX.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // A pending long press is dropped by a large enough move or by any lift.
                hasMoved = false
                // 按下 300ms 后视为长按
                handler.sendEmptyMessageDelayed(
                    longPressMessageWhat,
                    300L
                )
                touchX = ev.x
                touchY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Distance is measured from the previous event, since touchX and touchY update on
                // every move; a 6 px by 8 px step gives 10, which does not cancel.
                if (!hasMoved && getTouchDistance(ev) > 10) {
                    handler.removeMessages(longPressMessageWhat)
                    hasMoved = true
                }
                touchX = ev.x
                touchY = ev.y
            }

            // Any lift, cancel or secondary-pointer lift ends the selection, releases the scroll
            // view and drops a pending long press.
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL,  MotionEvent.ACTION_POINTER_UP->{
                scrollView?.requestDisallowInterceptTouchEvent(false)
                showTooltip = false
                handler.removeMessages(longPressMessageWhat)
            }
        }
        invalidate()
        return true
    }

    /**
     * Euclidean distance, truncated to whole pixels.
     */
    private fun getTouchDistance(ev: MotionEvent): Int {
        return sqrt(
            (touchX - ev.x).toDouble().pow(2.0) + (touchY - ev.y).toDouble().pow(2.0)
        ).toInt()
    }

    /**
     * Optional; told to stop intercepting during a long press and released on lift.
     */
    private var scrollView: EdgeScrollView? = null

    fun setScrollView(scroll: EdgeScrollView?) {
        scrollView = scroll
    }

    /**
     * These vals must be set before initPaints, which reads yLabelWidth and gap for chartWidth;
     * the properties declared above, such as the paddings and the handler, are already initialised
     * because they come earlier in the class body.
     */
    init {
        longPressMessageWhat = 1000
        yLabelWidth = 120f
        gap = 20f
        bubbleHeight = 150f
        initPaints(context)
    }
}
