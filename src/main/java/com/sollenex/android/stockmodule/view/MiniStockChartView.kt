/*
 * Draws a compact line chart of each point's lastClose, scaled to fill the view's height, with an
 * optional gradient fill below the line. setData swaps in the list and invalidates the view. Each
 * onDraw recomputes the horizontal step from the current width before drawing, so the chart
 * follows size changes without extra calls.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.stockchart.R
import com.sollenex.android.stockmodule.model.MiniStockChartPointData
import com.sollenex.android.stockmodule.util.ColorUtils

class MiniStockChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    private var data: ArrayList<MiniStockChartPointData> = ArrayList()
    private var xStep: Float = 0.toFloat()
    private var gradientEndColor: Int = 0 // 渐变终点颜色
    var showFillColor = true // 折线下方是否填充颜色

    init {
        gradientEndColor = context.resources.getColor(R.color.transparent)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateXStep()
        drawChart(canvas)
    }


    private fun updateXStep() {
        // Splits the width into 59 gaps, so index 59 lands on the right edge; for example, a width
        // of 590 gives a step of 10.
        xStep = width / 59f
    }

    /**
     * 传入股票数据，会触发重绘
     */
    fun setData(data: ArrayList<MiniStockChartPointData>?) {
        // A null list is ignored and the previous data stays.
        if (data != null) {
            this.data = data
            invalidate()
        }
    }

    /**
     * 绘制相关
     */
    private fun drawChart(canvas: Canvas?) {
        val range = computeRange()
        val max = range[0]
        val min = range[1]
        // 无数据直接跳过
        if (max == Double.MIN_VALUE || min == Double.MAX_VALUE) return

        // 计算图表的y中轴，即中线
        val centerY = height / 2f
        // 计算缩放关系：数据和界面的缩放
        val centerYValue = (max + min) / 2
        val valueDiff = max - min
        // Value per pixel. For example, max 11, min 9 and height 100 give a center value of 10 and
        // a density of 0.02, so a close of 10.5 is drawn at y = 50 - 0.5 / 0.02 = 25. Equal max
        // and min give a density of 0, and every point sits on the center line.
        val density = valueDiff / height
        // 路径
        val path = Path()
        var lineColor: Int = context.resources.getColor(R.color.chart_line_color)
        // 画笔
        val paint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtils.dipToPxFloat(1f)
            isAntiAlias = true
            color = lineColor
        }
        // 记录下渐变色填充的左右x坐标:若left或right为-1则不绘制
        var left = -1f
        var right = -1f
        // 绘制曲线
        data.forEachIndexed { index, dataPoint ->
            val price = dataPoint.lastClose
            val y = if (density == 0.0) centerY.toDouble() else centerY - (dataPoint.lastClose - centerYValue) / density
            val x = xStep * index

            right = x
            // 更新left
            if (left == -1f)
                left = x
            if (path.isEmpty)
                path.moveTo(x, y.toFloat())
            else
                path.lineTo(x, y.toFloat())
        }

        // 下方是否填充颜色
        if (showFillColor) {
            // 透明渐变色
            val gradientPaint = Paint().apply {
                shader = LinearGradient(0f, 0f, 0f, height.toFloat(), intArrayOf(ColorUtils.applyAlpha(lineColor, 0.2f), gradientEndColor), null, Shader.TileMode.CLAMP)
            }
            if (left != -1f && right != -1f) {
                val pathFill = Path(path)
                // Closes the fill down to the bottom at the last point and back along the bottom
                // to x 0, where the first point always lies. The default fill style then closes
                // the path back to its start.
                pathFill.lineTo(right, height.toFloat())
                pathFill.lineTo(0f, height.toFloat())
                canvas?.drawPath(pathFill, gradientPaint)
            }
        }
        // The line is drawn after the fill so it stays on top.
        canvas?.drawPath(path, paint)
    }

    private fun computeRange(): List<Double> {
        var max: Double = Double.MIN_VALUE
        var min: Double = Double.MAX_VALUE
        data.forEach {
            val price = it.lastClose
            if (it.lastClose > max)
                max = it.lastClose
            if (it.lastClose < min)
                min = it.lastClose
        }
        return listOf(max, min)
    }
}
