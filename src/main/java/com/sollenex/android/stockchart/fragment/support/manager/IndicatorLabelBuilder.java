/*
 * Turns chart data into a label of coloured segments, each added through append with a colour
 * resolved from a resource. The k-line build reads the shown data and the MA periods from
 * AlgorithmSettings. The time-sharing build asks the chart for a point and can fall back to a
 * backward scan. The class keeps no state between calls.
 */
package com.sollenex.android.stockchart.fragment.support.manager;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.temp.stock.Stock;

import java.util.List;

/**
 * Builds the label over the main chart: the values of the top indicator (MA or BOLL) of the
 * k-line, or the price and average price of the time sharing, at the pressed index or, for an
 * index out of range (Integer.MAX_VALUE when nothing is pressed), at the latest point.
 */
public class IndicatorLabelBuilder {

    /**
     * Holds no state, so one shared instance serves every chart.
     */
    private static final IndicatorLabelBuilder INSTANCE = new IndicatorLabelBuilder();

    /**
     * Colours by MA slot; BOLL reuses the first three, and the overlay stock's name uses the
     * third.
     */
    private static final int[] MA_COLORS = {R.color.chart_ma1_color, R.color.chart_ma2_color,
            R.color.chart_ma3_color, R.color.chart_ma4_color, R.color.chart_ma5_color,
            R.color.chart_ma6_color, R.color.chart_ma7_color};

    public static IndicatorLabelBuilder getInstance() {
        return INSTANCE;
    }

    public CharSequence build(Context context, KlineChartView chartView, ChartStock stock, int index) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<KlineData> data = chartView.getShowData();
        if (data == null || data.isEmpty()) {
            return builder;
        }
        // With 40 shown candles, an index of Integer.MAX_VALUE or -1 both pick index 39, the
        // latest.
        KlineData kd = data.get(index < 0 || index >= data.size() ? data.size() - 1 : index);
        // Without a stock, prices are formatted to a 0.01 tick.
        double tick = stock == null ? 0.01 : stock.getTickSize();
        // Any top indicator other than BOLL or MA leaves the label empty.
        if ("BOLL".equals(chartView.getTopIndicator())) {
            append(builder, "MID:" + ChartUtils.formatPrice(tick, kd.md) + " ", color(context, MA_COLORS[0]));
            append(builder, "UPPER:" + ChartUtils.formatPrice(tick, kd.ub) + " ", color(context, MA_COLORS[1]));
            append(builder, "LOWER:" + ChartUtils.formatPrice(tick, kd.lb), color(context, MA_COLORS[2]));
        } else if ("MA".equals(chartView.getTopIndicator())) {
            // Slots line up with the settings list by position; values.length caps the loop at
            // seven even if more settings exist.
            Double[] values = {kd.ma1, kd.ma2, kd.ma3, kd.ma4, kd.ma5, kd.ma6, kd.ma7};
            List<AlgorithmDetailBean.ADIBean> beans = AlgorithmSettings.getInstance().getMaBean().getList();
            for (int i = 0; i < beans.size() && i < values.length; i++) {
                AlgorithmDetailBean.ADIBean bean = beans.get(i);
                // Only switched-on periods appear, but each keeps its slot colour: with MA1 off,
                // MA2 still shows in the second colour.
                if (bean != null && bean.getOnOff() == 1) {
                    append(builder, "MA" + bean.getValue() + ":" + ChartUtils.formatPrice(tick, values[i]) + " ",
                            color(context, MA_COLORS[i]));
                }
            }
        }
        return builder;
    }

    public CharSequence build(Context context, StockChartView chartView, ChartStock stock, Stock superPositionStock,
                              boolean pressed, int index) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An index of -1 is asked when nothing is pressed; a null answer leads to the search
        // below.
        TimeSharing ts = chartView.getTimeSharing(pressed ? index : -1);
        if (ts == null) {
            // the latest point that has a price
            for (int i = chartView.getDataSize() - 1; i >= 0 && ts == null; i--) {
                TimeSharing t = chartView.getTimeSharing(i);
                ts = t != null && t.current != null ? t : null;
            }
        }
        if (ts == null) {
            return builder;
        }
        double tick = stock == null ? 0.01 : stock.getTickSize();
        append(builder, "价:" + ChartUtils.formatPrice(tick, ts.current) + " ", color(context, R.color.chart_line_color));
        append(builder, "均:" + ChartUtils.formatPrice(tick, ts.avgPrice) + " ", color(context, R.color.chart_average_color));
        if (superPositionStock != null) {
            append(builder, superPositionStock.getName(), color(context, MA_COLORS[2]));
        }
        return builder;
    }

    private static int color(Context context, int res) {
        return ContextCompat.getColor(context, res);
    }

    private static void append(SpannableStringBuilder builder, String text, int color) {
        SpannableString s = new SpannableString(text);
        // The span covers the whole segment, and its exclusive ends keep text added at its edges
        // out of this colour.
        s.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(s);
    }
}
