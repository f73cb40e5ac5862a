/*
 * Shows an index valuation percentile as a colored pointer and a percentage label placed along a
 * bar. setPerCent sets the label text and picks a color band from the whole-number part. It then
 * posts a layout pass that turns the percent into a pixel offset across the bar and moves the
 * pointer and label by their left margins. The child views are looked up once, at construction, so
 * the layout must contain all four ids.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.gear.util.TextFormatter

/**
 * 指数估值百分比的指针和文字距离的变化
 */
class IndexValuationView : RelativeLayout {

    private lateinit var ivLocation: ImageView
    private lateinit var tvPercent: TextView
    private lateinit var llPercent: LinearLayout
    private lateinit var llValuationIndex: LinearLayout
    /**
     * 16dp in pixels, taken as the x where the bar starts when placing the pointer and label.
     */
    private var margin: Int = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        margin = ChartUtils.dpToPx(context, 16f).toInt()
        View.inflate(this.context, R.layout.index_valuation_view, this)
        llPercent = findViewById<LinearLayout>(R.id.ll_percent)!!
        tvPercent = findViewById<TextView>(R.id.tv_percent)!!
        ivLocation = findViewById<ImageView>(R.id.iv_location)!!
        llValuationIndex = findViewById<LinearLayout>(R.id.ll_valuation_index)!!
    }

    /**
     * 传入百分比，改变文字颜色，指示箭头颜色，调整文字和指示箭头的位置
     */
    fun setPerCent(percent: Double?) {
        // 文字
        val percentText = if (percent == null || percent == 0.0) "0.00%" else TextFormatter.formatPercentOrDash(percent, 2)
        tvPercent.text = percentText.toString()
        // Truncated for banding: 29.9 becomes 29 (green) and null becomes 0. A value above 100,
        // such as 101, matches no band and keeps the previous colors.
        val percentInt = percent?.toInt() ?: 0
        // 颜色
        when {
            percentInt < 30 -> {
                // 绿色
                tvPercent.setTextColor(resources.getColor(R.color.grn))
                ivLocation.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_valuation_green, context.theme))
            }
            percentInt < 70 -> {
                // 黄色
                tvPercent.setTextColor(resources.getColor(R.color.colorFFB834))
                ivLocation.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_valuation_yellow, context.theme))
            }
            percentInt <= 100 -> {
                // 红色
                tvPercent.setTextColor(resources.getColor(R.color.red))
                ivLocation.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_valuation_red, context.theme))
            }
            else -> {
            }// 未定义
        }

        // 调整文字和提醒框的位置
        this.post {
            val ivWidth = ivLocation.width
            val llWidth = llValuationIndex.width
            val percentWidth = llPercent.width
            // Shadows the parameter and holds a pixel offset. For example, 45% on a 600px bar
            // gives 270, and with a 48px margin and a 20px pointer the pointer's left margin is 48
            // + 270 - 10 = 308, which centers it on that point.
            val percent = ((percent ?: 0.0) * llWidth / 100).toInt()
            var param = ivLocation.layoutParams as LinearLayout.LayoutParams
            param.leftMargin = margin + percent - ivWidth / 2
            ivLocation.layoutParams = param

            param = llPercent.layoutParams as LinearLayout.LayoutParams
            var currentX = margin + percent - percentWidth / 2
            // The label is clamped to stay within the bar. For example, 2% gives 12px, and a 100px
            // label would start at 48 + 12 - 50 = 10, so it is raised to 48.
            if (currentX < margin) {
                currentX = margin
            }
            if (currentX + percentWidth > margin + llWidth) {
                currentX = margin + llWidth - percentWidth
            }
            param.leftMargin = currentX
            llPercent.layoutParams = param
        }
    }

}
