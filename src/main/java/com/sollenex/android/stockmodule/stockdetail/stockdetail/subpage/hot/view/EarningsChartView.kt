/*
 * Draws a small line chart of revenue and profit for up to five reporting periods, with horizontal
 * grid lines and integer Y labels. Each onDraw finds the raw extremes and scales them by a unit
 * divisor. It then rounds them to a range of four equal steps and draws the axis and the two
 * curves. normalizeValues must run before the drawing steps because it sets unitDivisor, and
 * drawYAxis must run before drawCurves because it sets leftOffset. Theme colors are read by
 * casting context, so the view needs an Activity context.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.rensara.framework.AppContext as App
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.EarningsItem
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

class EarningsChartView : View {

    /**
     * Replaced wholesale by setData. An empty list makes onDraw draw nothing.
     */
    private var dataList = ArrayList<EarningsItem>()
    private var unitName: String = "元"
    private var largeUnitName: String = "亿"
    /**
     * The X where the plot begins. drawYAxis writes it from the widest label plus 9dp, and
     * drawCurves reads it.
     */
    private var leftOffset: Float = 0f
    /**
     * Set on each draw by normalizeValues to 1e8 or 1e4. Raw revenue and profit are divided by it
     * before plotting.
     */
    private var unitDivisor: Double = 1.0E8

    /**
     * Resolved once on first use and then reused for every point's inner fill.
     */
    private val circleFillColorDelegate: Lazy<Int> = lazy {
        DisplayUtils.getThemeColor(R.attr.attr_blk_level9, context)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no data the extremes would stay at ±Double.MAX_VALUE, so the early return skips all
        // scaling.
        if (dataList.isEmpty()) return

        canvas?.let {
            val maxMinValues = getRealMaxMinValues()
            // Divides the array in place, so the nice range below is computed in scaled units.
            normalizeValues(maxMinValues)
            val niceRange = computeNiceRange(maxMinValues[0], maxMinValues[1])
            drawYAxis(niceRange, it)
            drawCurves(niceRange, it)
        }
    }

    /**
     * Set chart data.
     *
     * @param data         Earnings data items
     * @param currencyName Currency name
     */
    fun setData(data: ArrayList<EarningsItem>, currencyName: String) {
        // The caller's list is kept rather than copied, so later changes to it show on the next
        // redraw.
        dataList = data
        unitName = currencyName
        invalidate()
    }

    private fun drawYAxis(niceRange: DoubleArray, canvas: Canvas) {
        val topPadding = DisplayUtils.dipToPxFloat(30f)
        val paddingTop = DisplayUtils.dipToPxFloat(24f)
        val maxVal = niceRange[0]
        val minVal = niceRange[1]
        // The range is split into four equal steps, so a range of [20, 0] gives a step of 5.
        val step = (maxVal - minVal) / 4
        val paint = Paint().apply {
            isAntiAlias = true
            textSize = DisplayUtils.dipToPxFloat(10f)
            textAlign = Paint.Align.RIGHT
            color = ResourceUtil.getThemeColor(
                R.attr.attr_blk_level2,
                context as Activity
            )
            typeface = Typeface.createFromAsset(App.INSTANCE.assets, "fonts/DIN-Medium.otf")
        }

        val labels = ArrayList<Pair<Float, String>>()
        var maxTextWidth = 0f
        // Labels start at i = 1, so the top value gets no label or grid line. Each further line is
        // 24dp lower, from 54dp down to 126dp, which matches the 30dp to 126dp band that
        // drawCurves maps to. A range of [20, 0] gives labels 15, 10, 5 and 0.
        var i = 1
        while (true) {
            val value = maxVal - i.toDouble() * step
            if (!(value >= minVal)) break
            // toInt truncates toward zero, so fractional values from the fallback range lose their
            // decimals.
            val label = value.toInt().toString()
            val y = topPadding + i.toFloat() * paddingTop
            labels.add(Pair(y, label))
            val textWidth = paint.measureText(label)
            if (textWidth > maxTextWidth) maxTextWidth = textWidth
            i++
        }

        leftOffset = maxTextWidth + DisplayUtils.dipToPxFloat(9f)

        val gridPaint = Paint().apply {
            isAntiAlias = true
            color = ResourceUtil.getThemeColor(
                R.attr.attr_chart_grid_line_color,
                context as AppCompatActivity
            )
        }

        for ((y, label) in labels) {
            // Right-aligned at maxTextWidth so all labels end on one column. The 3dp shift lowers
            // the baseline toward its grid line.
            canvas.drawText(
                label, maxTextWidth,
                y + DisplayUtils.dipToPxFloat(3f), paint
            )
            val startX = leftOffset
            val endX = leftOffset + canvas.width
            canvas.drawLine(startX, y, endX, y, gridPaint)
        }
    }

    /**
     * Calculate a "nice" Y-axis range with rounded boundaries.
     *
     * @param maxValue   Actual maximum value
     * @param minValue   Actual minimum value
     * @return DoubleArray of [niceMax, niceMin]
     */
    private fun computeNiceRange(maxValue: Double, minValue: Double): DoubleArray {
        // Worked example: max 12.3 and min 1.5 give ceiling 13, floor 1, range 12 and a quarter of
        // 3. Steps 1 and 2 are skipped as below 3, and step 5 yields [20, 0], which covers both 13
        // and 1 and is returned.
        val ceilVal = ceil(maxValue).toInt()
        val floorVal = floor(minValue).toInt()
        val range = ceilVal - floorVal

        // A range under 4 uses a minimum step of 1. Otherwise integer division gives a quarter of
        // the range, rounded down.
        val halfRange = if (abs(range) < 4) 1 else abs(range) / 4

        // Nice numbers for step size
        val niceNumbers = arrayOf(
            1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 500,
            800, 1000, 2000, 5000, 8000, 10000, 20000, 50000, 80000,
            100000, 500000, 1000000, 100000000
        )

        for (num in niceNumbers) {
            if (num >= halfRange) {
                val r = computeRange(floorVal, num)
                // A candidate is accepted only if its four-step span reaches up to the ceiling and
                // down to the floor. If no listed step fits, the scaled extremes are returned
                // unrounded.
                if (r[0] >= ceilVal && r[1] <= floorVal) {
                    return r
                }
            }
        }
        return doubleArrayOf(maxValue, minValue)
    }

    /**
     * Snaps minY down to a multiple of step and spans four steps up from it, returning [top,
     * bottom]. Integer division truncates toward zero, so negative values take one extra step
     * down. For example, minY -3 with step 2 gives quotient -1, adjusted to -2, and the range [4,
     * -4].
     */
    private fun computeRange(minY: Int, step: Int): DoubleArray {
        val divisor = minY / step
        val adjust = if (minY < 0) divisor - 1 else divisor
        val topStart = step * adjust
        val bottomEnd = step * (adjust + 4)
        return doubleArrayOf(bottomEnd.toDouble(), topStart.toDouble())
    }

    private fun drawCurves(niceRange: DoubleArray, canvas: Canvas) {
        val maxVal = niceRange[0]
        val minVal = niceRange[1]
        val paddingTop = DisplayUtils.dipToPxFloat(30f)
        val bottomPadding = DisplayUtils.dipToPxFloat(126f)
        val horizontalPadding = DisplayUtils.dipToPxFloat(30f)

        // At most five points are plotted, taken from the start of the list.
        val count = if (dataList.size > 5) 5 else dataList.size
        val availableWidth = canvas.width - leftOffset - 2 * horizontalPadding
        // A single point sits at the left edge with no spacing. Otherwise points are spread evenly
        // across the width left after leftOffset and 30dp on each side.
        val xStep = if (count > 1) availableWidth / (count - 1).toFloat() else 0f

        val revenuePath = Path()
        val profitPath = Path()
        var i = 1

        while (i <= count) {
            // Reads indices count-1 down to 0, so dataList[0] lands at the rightmost x.
            val item = dataList.get(count - i)
            val x = horizontalPadding + leftOffset + (i - 1) * xStep
            // A linear map: a scaled value equal to minVal lands at 126dp and one equal to maxVal
            // at 30dp. With [20, 0], a value of 10 lands at 78dp.
            val yRevenue =
                (bottomPadding - (item.revenue / unitDivisor - minVal) / (maxVal - minVal) * (bottomPadding - paddingTop)).toFloat()
            val yProfit =
                (bottomPadding - (item.profit / unitDivisor - minVal) / (maxVal - minVal) * (bottomPadding - paddingTop)).toFloat()

            if (i == 1) {
                revenuePath.moveTo(x, yRevenue)
                profitPath.moveTo(x, yProfit)
            } else {
                revenuePath.lineTo(x, yRevenue)
                profitPath.lineTo(x, yProfit)
            }

            val textPaint = Paint().apply {
                isAntiAlias = true
                color = ResourceUtil.getThemeColor(
                    R.attr.attr_blk_level2,
                    context as AppCompatActivity
                )
                textSize = DisplayUtils.dipToPxFloat(10f)
                textAlign = Paint.Align.CENTER
            }
            val textY = DisplayUtils.dipToPxFloat(140f)
            // Period names share one baseline at 140dp, below the lowest grid line.
            canvas.drawText(item.reportName, x, textY, textPaint)
            i++
        }

        // Revenue line (blue)
        val revenuePaint = Paint().apply {
            isAntiAlias = true
            color = ResourceUtil.getColor(R.color.color_007CED)
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtils.dipToPxFloat(1f)
        }
        canvas.drawPath(revenuePath, revenuePaint)

        // Profit line (orange)
        val profitPaint = Paint().apply {
            isAntiAlias = true
            color = ResourceUtil.getColor(R.color.color_FEAE30)
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtils.dipToPxFloat(1f)
        }
        canvas.drawPath(profitPath, profitPaint)

        // Draw data points
        i = 1
        while (i <= count) {
            val item = dataList.get(count - i)
            val x = horizontalPadding + leftOffset + (i - 1) * xStep
            val yRevenue =
                (bottomPadding - (item.revenue / unitDivisor - minVal) / (maxVal - minVal) * (bottomPadding - paddingTop)).toFloat()
            val yProfit =
                (bottomPadding - (item.profit / unitDivisor - minVal) / (maxVal - minVal) * (bottomPadding - paddingTop)).toFloat()

            drawPoint(
                x, yRevenue,
                ResourceUtil.getColor(R.color.color_007CED),
                getCircleFillColor(), canvas
            )
            drawPoint(
                x, yProfit,
                ResourceUtil.getColor(R.color.color_FEAE30),
                getCircleFillColor(), canvas
            )
            i++
        }
    }

    /**
     * Draws a 4px stroked ring with a 3px filled disc inside. Both radii are raw pixels, not dp.
     */
    private fun drawPoint(x: Float, y: Float, strokeColor: Int, fillColor: Int, canvas: Canvas) {
        val strokePaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = DisplayUtils.dipToPxFloat(1f)
            style = Paint.Style.STROKE
            color = strokeColor
        }
        canvas.drawCircle(x, y, 4f, strokePaint)

        val fillPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = fillColor
        }
        canvas.drawCircle(x, y, 3f, fillPaint)
    }

    /**
     * Get actual max/min values from data list.
     *
     * @return DoubleArray of [maxValue, minValue]
     */
    private fun getRealMaxMinValues(): DoubleArray {
        var maxValue = -Double.MAX_VALUE
        var minValue = Double.MAX_VALUE

        // Revenue and profit are pooled, and every item counts, including any beyond the five that
        // drawCurves plots.
        for (item in dataList) {
            if (item.revenue >= maxValue) maxValue = item.revenue
            if (item.profit >= maxValue) maxValue = item.profit
            if (item.revenue <= minValue) minValue = item.revenue
            if (item.profit <= minValue) minValue = item.profit
        }

        return doubleArrayOf(maxValue, minValue)
    }

    private fun normalizeValues(maxMinValues: DoubleArray) {
        // The choice depends only on the pooled maximum. A maximum of 3.5e9 gives divisor 1e8 and
        // a scaled max of 35, while 5e7, or exactly 1e8, gives divisor 1e4.
        if (maxMinValues[0] > 1.0E8) {
            largeUnitName = "亿"
            unitDivisor = 1.0E8
        } else {
            largeUnitName = "万"
            unitDivisor = 10000.0
        }
        maxMinValues[0] = maxMinValues[0] / unitDivisor
        maxMinValues[1] = maxMinValues[1] / unitDivisor
    }

    private fun getCircleFillColor(): Int {
        return circleFillColorDelegate.value
    }

    companion object {
    }
}
