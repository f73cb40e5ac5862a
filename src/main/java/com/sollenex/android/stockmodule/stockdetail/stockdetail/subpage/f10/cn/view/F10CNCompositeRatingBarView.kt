/*
 * Draws a stacked vertical bar chart of agency rating counts, one column per F10CNCompositeRating,
 * with a colored legend above, a baseline and a per-column label below. setRatings stores the list
 * and invalidates the view, and each onDraw pass then runs computeLayout before drawing.
 * computeLayout fixes the vertical bands, lays column centers out from right to left, finds the
 * largest column total and rebuilds the labels, all in that order. The draw methods then read
 * these shared fields, and the colors list is matched by index to both the segments and the legend
 * entries.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.cn.F10CNCompositeRating

class F10CNCompositeRatingBarView : View {

    /**
     * Returns its argument unchanged; every agency count goes through it before being summed or
     * scaled.
     */
    private fun passThrough(value: Int): Int {
        return value
    }

    // Layout metrics configured during computeLayout
    private var leftX: Float = 0F
    private var rightX: Float = 0F
    private var headerHeight: Float = 0F
    private var bottomMargin: Float = 0F
    private var chartTop: Float = 0F
    private var chartBottom: Float = 0F
    private var chartHeight: Float = 0F
    private var chartWidth: Float = 0f

    // Data
    private var ratings: List<F10CNCompositeRating> = emptyList()

    // Styling
    private var unitLabel: String = "单位：家"
    private var colors: MutableList<Int> = mutableListOf()

    // Resolved colors
    private var textColor: Int = 0
    /**
     * Starts at 3 and becomes ratings.size once ratings is non-empty; an empty list keeps whatever
     * value was last set.
     */
    private var columnCount = 3

    private var legendLabels: MutableList<String> = mutableListOf()

    /**
     * Holds the x center of each column, where index 0 is the rightmost column.
     */
    private var columnCenters: MutableList<Float> = mutableListOf()

    // Rounded rect params
    private var cornerRadius = DisplayUtils.dipToPxFloat(4f)
    /**
     * Sets the smallest height a nonzero segment may take; segments with a zero count keep zero
     * height and are not drawn.
     */
    private var minBarHeight = DisplayUtils.dipToPxFloat(10f)
    private var barWidth = 0f
    /**
     * Holds the largest five-count sum over all columns; drawBars divides by it, so the tallest
     * column before clamping fills chartHeight exactly.
     */
    private var maxTotal: Float = 0f


    /**
     * Splits the width into equal columns, each 1dp narrower than an even share, and places them
     * from rightX leftwards. For example, width 900 with 3 columns at density 3 gives columnWidth
     * 297, so the centers are 751.5, 454.5 and 157.5, and the first rating sits on the right.
     */
    private fun computeColumnCenters() {
        columnCenters = mutableListOf()
        if (ratings.isNotEmpty()) {
            columnCount = ratings.size
        }
        // Integer division of the view width by the column count
        val columnWidth = width / columnCount - DisplayUtils.dipToPxFloat(1f)
        for (i in 0 until columnCount) {
            columnCenters.add(rightX - (columnWidth / 2 + i * columnWidth))
        }
    }

    /**
     * This must run after computeColumnCenters, because it indexes ratings by
     * columnCenters.indices and relies on columnCount having been set to ratings.size. For
     * example, totals of 12 and 20 give a maxTotal of 20.
     */
    private fun computeMaxTotal() {
        maxTotal = 0f
        if (ratings.isNotEmpty()) {
            for (i in columnCenters.indices) {
                val rating = ratings[i]
                val total =
                    (passThrough(rating.buyAgencyNum) + passThrough(rating.increaseAgencyNum) + passThrough(
                        rating.neutralAgencyNum
                    ) + passThrough(rating.reduceAgencyNum) + passThrough(rating.sellAgencyNum)).toFloat()
                if (total > maxTotal) {
                    maxTotal = total
                }
            }
        }
    }


    /**
     * The order of colors is a contract: index 0 to 4 are buy, increase, neutral, reduce and sell
     * in drawBars, and drawLegend pairs each index with the same index in legendLabels.
     */
    private fun initResources() {

        colors.add(
            context.resources.getColor(
                R.color.red
            )
        )
        colors.add(
            context.resources.getColor(
                R.color.org
            )
        )
        colors.add(
            context.resources.getColor(
                R.color.color_007CED
            )
        )
        colors.add(
            context.resources.getColor(
                R.color.grn
            )
        )
        colors.add(
            context.resources.getColor(
                R.color.blk_level2
            )
        )
        // drawLegend reads legendLabels[i] for every index in colors, so this array needs at least
        // five entries.
        legendLabels.addAll(
            context.resources.getStringArray(
                R.array.stock_detail_cn_f10_composite_rating_bar_hint
            ).toList()
        )
        // These resource labels stay in use while ratings is empty, because buildXLabels returns
        // early without clearing them.
        xLabels.addAll(
            context.resources.getStringArray(
                R.array.stock_detail_cn_f10_composite_rating_bar_x
            ).toList()
        )
        textColor = ResourceUtil.getThemeColor(
            R.attr.attr_text_level1_color,
            context.theme
        )
    }

    /**
     * Kotlin runs all property initializers, including xLabels and cornerRadii declared further
     * down, before a secondary constructor body. As a result, the lists are ready by the time
     * initResources fills them.
     */
    constructor(context: Context?) : super(context) {
        initResources()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initResources()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initResources()
    }

    // Only the top-left and top-right corners are rounded
    private val cornerRadii: FloatArray = floatArrayOf(
        cornerRadius,
        cornerRadius,
        cornerRadius,
        cornerRadius,
        0F,
        0F,
        0F,
        0F
    )

    /**
     * Layout is recomputed on every frame, so both size changes and new ratings take effect
     * without any extra calls. Drawing comes after computeLayout because every draw method reads
     * the fields it sets.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        computeLayout()
        drawBaseline(canvas)
        drawBars(canvas)
        drawLegend(canvas)
        drawXLabels(canvas)
    }

    private fun drawXLabels(canvas: Canvas) {
        val paint = createTextPaint(11f, textColor, Paint.Align.CENTER)
        val metrics = paint.fontMetricsInt
        // Here (bottom - top) / 2 - bottom is the baseline offset that centers the glyph box
        // vertically on a line, and it is computed with integer metrics. The labels are centered
        // in the bottomMargin band below chartBottom.
        val baseY = chartBottom + bottomMargin / 2 + ((metrics.bottom - metrics.top) / 2 - metrics.bottom)
        for (i in columnCenters.indices) {
            canvas.drawText(xLabels[i], columnCenters[i], baseY, paint)
        }
    }

    private var xLabels: MutableList<String> = mutableListOf()
    /**
     * Builds one label per column from statisticMonth followed by a fixed suffix. An empty ratings
     * list leaves the earlier labels in place.
     */
    private fun buildXLabels() {
        val ratings = this.ratings
        if (ratings.isNullOrEmpty()) {
            return
        }
        xLabels.clear()
        for (i in columnCenters.indices) {
            val rating = ratings[i]
            xLabels.add("${rating.statisticMonth}月内")
        }
    }

    /**
     * With height 600px and density 3, the legend band is 0 to 120, the chart runs from 120 to 540
     * (chartHeight 420) and the labels use 540 to 600.
     */
    private fun computeLayout() {
        leftX = 0f
        rightX = width.toFloat()
        headerHeight = DisplayUtils.dipToPxFloat(40f)
        bottomMargin = DisplayUtils.dipToPxFloat(20f)
        chartTop = headerHeight
        chartBottom = (height - bottomMargin)
        barWidth = DisplayUtils.dipToPxFloat(24f)
        chartHeight = chartBottom - chartTop
        chartWidth = rightX - leftX
        computeColumnCenters()
        computeMaxTotal()
        buildXLabels()
    }


    /**
     * Returns when there is no data or maxTotal is zero, which also avoids dividing by zero below.
     * Segments stack upward from chartBottom in the order sell, reduce, neutral, increase and buy.
     */
    private fun drawBars(canvas: Canvas) {
        val ratings = this.ratings
        if (ratings.isNullOrEmpty() || maxTotal == 0f) {
            return
        }
        val textPaint = createTextPaint(10f, Color.WHITE, Paint.Align.CENTER)
        val textFontMetrics = textPaint.fontMetrics
        val textHeight = (textFontMetrics.descent - textFontMetrics.ascent)
        val middleLine = textHeight / 2
        // Since textHeight / 2 - descent equals -(ascent + descent) / 2, adding textBase to a
        // segment's middle y centers the number vertically inside that segment.
        val textBase = middleLine - textFontMetrics.descent
        val rectPaint = Paint()
        rectPaint.strokeWidth = 1F
        rectPaint.isAntiAlias = true
        rectPaint.style = Paint.Style.FILL

        for (i in columnCenters.indices) {
            val rating = ratings[i]
            // Each count scales linearly against maxTotal. For example, with maxTotal 20 and
            // chartHeight 420, a count of 5 maps to 105px.
            val rawSell = passThrough(rating.sellAgencyNum) / maxTotal * chartHeight
            val rawReduce = passThrough(rating.reduceAgencyNum) / maxTotal * chartHeight
            val rawNeutral = passThrough(rating.neutralAgencyNum) / maxTotal * chartHeight
            val rawIncrease = passThrough(rating.increaseAgencyNum) / maxTotal * chartHeight
            val rawBuy = passThrough(rating.buyAgencyNum) / maxTotal * chartHeight

            // After clamping, the stacked heights can add up to more than the scaled total, and
            // every later segment is offset by the clamped heights below it.
            val sellHeight = clampMinHeight(rawSell)
            val reduceHeight = clampMinHeight(rawReduce)
            val neutralHeight = clampMinHeight(rawNeutral)
            val increaseHeight = clampMinHeight(rawIncrease)
            val buyHeight = clampMinHeight(rawBuy)

            val left = columnCenters[i]
            var bottom = chartBottom
            val halfW = barWidth / 2
            val textCenterX = left
            // Sell segment
            if (sellHeight > 0F) {
                rectPaint.color = colors[4]
                // Only the topmost nonzero segment gets rounded top corners, so each check lists
                // the segments that could lie above this one.
                if (buyHeight == 0f && increaseHeight == 0f && neutralHeight == 0f && reduceHeight == 0f) {
                    drawRoundRect(
                        canvas,
                        rectPaint,
                        RectF(left - halfW, bottom - sellHeight, left + halfW, bottom)
                    )
                } else {
                    canvas.drawRect(left - halfW, bottom - sellHeight, left + halfW, bottom, rectPaint)
                }
                // The count is drawn at the vertical middle of the sell segment in white.
                canvas.drawText(rating.sellAgencyNum.toString(), textCenterX, chartBottom - sellHeight / 2 + textBase, textPaint)
            }
            // Reduce segment
            if (reduceHeight > 0F) {
                rectPaint.color = colors[3]
                if (buyHeight == 0f && increaseHeight == 0f && neutralHeight == 0f) {
                    drawRoundRect(
                        canvas,
                        rectPaint,
                        RectF(
                            left - halfW,
                            bottom - sellHeight - reduceHeight,
                            left + halfW,
                            bottom - sellHeight
                        )
                    )
                } else {
                    canvas.drawRect(
                        left - halfW,
                        bottom - sellHeight - reduceHeight,
                        left + halfW,
                        bottom - sellHeight,
                        rectPaint
                    )
                }
                canvas.drawText(rating.reduceAgencyNum.toString(), textCenterX, chartBottom - sellHeight - reduceHeight / 2 + textBase, textPaint)
            }
            // Neutral segment
            if (neutralHeight > 0F) {
                rectPaint.color = colors[2]
                if (buyHeight == 0f && increaseHeight == 0f) {
                    drawRoundRect(
                        canvas,
                        rectPaint,
                        RectF(
                            left - halfW,
                            bottom - sellHeight - reduceHeight - neutralHeight,
                            left + halfW,
                            bottom - sellHeight - reduceHeight
                        )
                    )
                } else {
                    canvas.drawRect(
                        left - halfW,
                        bottom - sellHeight - reduceHeight - neutralHeight,
                        left + halfW,
                        bottom - sellHeight - reduceHeight,
                        rectPaint
                    )
                }
                canvas.drawText(rating.neutralAgencyNum.toString(), textCenterX, chartBottom - sellHeight - reduceHeight - neutralHeight / 2 + textBase, textPaint)
            }
            // Increase segment
            if (increaseHeight > 0F) {
                rectPaint.color = colors[1]
                if (buyHeight == 0f) {
                    drawRoundRect(
                        canvas,
                        rectPaint,
                        RectF(
                            left - halfW,
                            bottom - sellHeight - reduceHeight - neutralHeight - increaseHeight,
                            left + halfW,
                            bottom - sellHeight - reduceHeight - neutralHeight
                        )
                    )
                } else {
                    canvas.drawRect(
                        left - halfW,
                        bottom - sellHeight - reduceHeight - neutralHeight - increaseHeight,
                        left + halfW,
                        bottom - sellHeight - reduceHeight - neutralHeight,
                        rectPaint
                    )
                }
                canvas.drawText(rating.increaseAgencyNum.toString(), textCenterX, chartBottom - sellHeight - reduceHeight - neutralHeight - increaseHeight / 2 + textBase, textPaint)
            }
            // Buy segment (top)
            if (buyHeight > 0F) {
                rectPaint.color = colors[0]
                drawRoundRect(
                    canvas,
                    rectPaint,
                    RectF(
                        left - halfW,
                        bottom - sellHeight - reduceHeight - neutralHeight - increaseHeight - buyHeight,
                        left + halfW,
                        bottom - sellHeight - reduceHeight - neutralHeight - increaseHeight
                    )
                )
                canvas.drawText(rating.buyAgencyNum.toString(), textCenterX, chartBottom - sellHeight - reduceHeight - neutralHeight - increaseHeight - buyHeight / 2 + textBase, textPaint)
            }

        }
    }

    /**
     * Raises a positive height below minBarHeight up to minBarHeight. Zero and negative values
     * pass through unchanged, and so does any value at or above the minimum.
     */
    private fun clampMinHeight(height: Float): Float {
        var result = height
        if (result > 0F && result < minBarHeight) {
            result = minBarHeight
        }
        return result
    }

    /**
     * Uses cornerRadii, which rounds only the two top corners, so the bottom edge stays flat
     * against the segment below it or the baseline.
     */
    private fun drawRoundRect(canvas: Canvas, paint: Paint, rect: RectF) {
        val path = android.graphics.Path()
        path.addRoundRect(rect, cornerRadii, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    private fun drawLegend(canvas: Canvas) {
        val textPaint = createTextPaint(11f, textColor, Paint.Align.LEFT)
        val dotPaint = Paint()
        dotPaint.strokeWidth = 1F
        dotPaint.isAntiAlias = true
        dotPaint.style = Paint.Style.FILL
        var currentX = leftX
        val metrics = textPaint.fontMetricsInt
        val legendDotSize = ChartUtils.dipToPx(context, 6f)
        val legendGap = ChartUtils.dipToPx(context, 6f)
        val legendSpacing = ChartUtils.dipToPx(context, 12f)
        // Centers the legend row 20dp plus half of 11dp above chartTop; with chartTop at 40dp,
        // that is 14.5dp from the top of the view.
        val legendCenterY = chartTop - DisplayUtils.dipToPxFloat(20f) - DisplayUtils.dipToPxFloat(11f) / 2
        val baseY = legendCenterY + ((metrics.bottom - metrics.top) / 2 - metrics.bottom)

        // Places each entry as a dot, a gap and then its label, advancing currentX by the measured
        // label width plus spacing. Entries run left to right with no wrapping.
        for (i in colors.indices) {
            dotPaint.color = colors[i]
            canvas.drawCircle(currentX + legendDotSize / 2, legendCenterY, legendDotSize / 2, dotPaint)
            currentX += legendDotSize + legendGap
            canvas.drawText(legendLabels[i], currentX, baseY, textPaint)
            currentX += textPaint.measureText(legendLabels[i]) + legendSpacing
        }

        // The unit label is right-aligned to rightX on the same baseline as the legend.
        textPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText(unitLabel, rightX, baseY, textPaint)
    }

    /**
     * Converts a dp size to pixels through ChartUtils and builds a new anti-aliased fill paint. A
     * fresh paint is made on every call, which means every draw pass.
     */
    private fun createTextPaint(textSizeDp: Float, color: Int, align: Paint.Align): Paint {
        val textSizePx = ChartUtils.dipToPx(context, textSizeDp)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        paint.textAlign = align
        paint.textSize = textSizePx
        return paint
    }

    /**
     * Draws a 1px line in the theme's line color across the full width at chartBottom, which is
     * the bottom of every bar.
     */
    private fun drawBaseline(canvas: Canvas) {
        val textPaint = Paint()
        textPaint.color = ResourceUtil.getThemeColor(
            R.attr.attr_line,
            context.theme
        )
        textPaint.strokeWidth = 1F
        textPaint.style = Paint.Style.STROKE
        canvas.drawLine(leftX, chartBottom, rightX, chartBottom, textPaint)
    }

    /**
     * Keeps the given list as it is and only schedules a redraw. Column count, scale and labels
     * are all derived again in the next onDraw.
     */
    fun setRatings(response: List<F10CNCompositeRating>) {
        this.ratings = response
        invalidate()
    }
}
