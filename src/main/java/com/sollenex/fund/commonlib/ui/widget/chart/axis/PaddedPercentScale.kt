/*
 * Formats axis labels as signed four-decimal percentages and widens the axis beyond the lowest and
 * highest data points by the data span divided by 0.3 on each side. Only positive values get a
 * plus sign, so zero prints as 0.0000%.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.axis

class PaddedPercentScale : GrowthAxis() {
    override fun formatValue(value: Double): String {
        return if (value > 0) {
            String.format("+%.4f", value) + "%"
        } else {
            String.format("%.4f", value) + "%"
        }
    }

    override fun getMin(): Double {
        var min = Double.MAX_VALUE
        var max = -Double.MAX_VALUE
        for (series in getSeries()) {
            for (d in series.data) {
                if (d < min) min = d
                if (d > max) max = d
            }
        }
        // Example: data from 1 to 4 gives a span of 3 and padding of 10, so the axis starts at -9,
        // and getMax ends it at 14.
        return min - (max - min) / 0.3
    }

    override fun getMax(): Double {
        var min = Double.MAX_VALUE
        var max = -Double.MAX_VALUE
        for (series in getSeries()) {
            for (d in series.data) {
                if (d < min) min = d
                if (d > max) max = d
            }
        }
        return max + (max - min) / 0.3
    }

}
