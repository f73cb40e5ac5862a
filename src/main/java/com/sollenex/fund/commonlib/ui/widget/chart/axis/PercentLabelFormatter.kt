/*
 * Formats axis values as two-decimal percentages, with a plus sign only on positive values, so
 * 3.456 gives +3.46%.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.axis

/**
 * 标签值显示添加百分号后缀
 */
class PercentLabelFormatter : GrowthAxis() {
    override fun formatValue(value: Double): String {
        return if (value > 0) {
            String.format("+%.2f%%", value)
        } else {
            String.format("%.2f%%", value)
        }
    }
}
