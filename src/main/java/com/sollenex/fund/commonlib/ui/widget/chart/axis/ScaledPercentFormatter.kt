/*
 * Formats fractional axis values as two-decimal percentages by multiplying by 100, so 0.0123 gives
 * +1.23% and zero gives 0.00%.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.axis

/**
 * 添加百分号后缀,其值扩大 *100
 */
class ScaledPercentFormatter : GrowthAxis() {
    override fun formatValue(value: Double): String {
        return if (value > 0) {
            String.format("+%.2f%%", value * 100)
        } else {
            String.format("%.2f%%", value * 100)
        }
    }
}
