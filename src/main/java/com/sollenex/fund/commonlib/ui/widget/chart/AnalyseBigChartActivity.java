/*
 * Shows a full-screen chart in one of two modes, gain rate or cumulative gain, chosen once in
 * onCreate from the key_chart_type extra. loadChartData renders from growthCache when the time
 * unit is cached. Otherwise it shows loading and starts one HTTP request whose subscriber
 * dismisses loading, draws only if the call is active and chartTime still matches, and caches the
 * reply. renderGrowth sends data to renderGainRate or renderTotalGain, which build up to three
 * series from JSON rows, fill the legend and hand the series to chartAdapter before
 * lineChart.updateFromAdapter. The axis formatter and touch readout also depend on the mode.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.analyse.AnalyseRateLineSeries;
import com.sollenex.fund.commonlib.model.analyse.AnalyseTotalLineSeries;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.GrowthAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.PercentLabelFormatter;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class AnalyseBigChartActivity extends BigChartActivity {

    /**
     * Default used before onCreate reads the extra. onCreate restores it when the extra is missing
     * or empty.
     */
    String chartType = "type_gain_rate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // chartTime is what the subscribers later compare replies against.
        chartTime = getIntent().getStringExtra("key_chart_time");
        chartType = getIntent().getStringExtra("key_chart_type");
        if (FundStringUtil.isEmpty(chartType)) {
            chartType = "type_gain_rate";
        }
        // setupChart comes after both extras are read, so anything it does sees the final
        // chartType and chartTime.
        setupChart();
    }

    @Override
    public void loadChartData(final String timeUnit, final boolean active) {
        // Recorded before the cache check, so a reply for an earlier unit that arrives later no
        // longer matches and is not drawn.
        chartTime = timeUnit;
        // A cache hit renders at once, with no loading indicator and no request.
        if (growthCache.get(timeUnit) != null) {
            renderGrowth(growthCache.get(timeUnit));
            return;
        }
        showLoading();
        // Case-insensitive match, the same as every other chartType check in this class.
        if (chartType.equalsIgnoreCase("type_gain_rate")) {
            loadGainRate(timeUnit, active);
        } else if (chartType.equalsIgnoreCase("type_total_gain")) {
            loadTotalGain(timeUnit, active);
        }
    }

    /**
     * Sends analytics event 10401/19 with the time range as section and a label for the chart mode
     * as cate. The label stays empty for any other chartType.
     */
    @Override
    protected void onTimeRangeChanged(String timeRange) {
        String type = "";
        if (chartType.equalsIgnoreCase("type_gain_rate")) {
            type = "收益曲线";
        } else if (chartType.equalsIgnoreCase("type_total_gain")) {
            type = "累计收益曲线";
        }
        EventUtils.trackEventWithProperties(10401, 19, new Pair<String, String>("section", timeRange), new Pair<String, String>("cate", type));
    }

    /**
     * Fetches the gain-rate Growth for one time unit. The subscriber is registered with
     * addSubscription before fetchGrowth starts the request.
     */
    private void loadGainRate(final String time, final boolean active) {
        HttpSubscriber gainSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // The reply is cast to Growth, so any other payload type throws ClassCastException
                // here.
                onGrowthLoaded((Growth) o);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                // A transport failure only dismisses loading. Nothing is cached, so the next
                // loadChartData call for this unit requests again.
                super.onHttpError(volleyError);
                AnalyseBigChartActivity.this.dismissLoading();
            }

            @Override
            public void onRspError(int code, String msg) {
                // A server error code also shows an error dialog with that code and message.
                super.onRspError(code, msg);
                AnalyseBigChartActivity.this.dismissLoading();
                AnalyseBigChartActivity.this.showErrorDialog(code, msg);
            }

            public void onGrowthLoaded(Growth growth) {
                AnalyseBigChartActivity.this.dismissLoading();
                // Both conditions gate drawing. For example, if "1m" and then "3m" are requested
                // and the "1m" reply arrives last, chartTime is "3m", so the reply is skipped.
                if (active && AnalyseBigChartActivity.this.chartTime.equalsIgnoreCase(time)) {
                    AnalyseBigChartActivity.this.renderGrowth(growth);
                }
                // Cached even when not drawn, so switching back to this unit renders from the
                // cache. A null Growth stored here still fails the non-null cache check and is
                // fetched again.
                AnalyseBigChartActivity.this.growthCache.put(time, growth);
            }
        };
        addSubscription(gainSubscriber);
        FundHttpManager.getInstance().getConfigApi().fetchGrowth(time, gainSubscriber);
    }

    /**
     * Same flow as loadGainRate, but it calls fetchIncomeCurve. Replies go into the same
     * growthCache, keyed only by time unit.
     */
    private void loadTotalGain(final String time, final boolean active) {
        HttpSubscriber totalSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onGrowthLoaded((Growth) o);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                AnalyseBigChartActivity.this.dismissLoading();
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                AnalyseBigChartActivity.this.dismissLoading();
                AnalyseBigChartActivity.this.showErrorDialog(code, msg);
            }

            public void onGrowthLoaded(Growth growth) {
                AnalyseBigChartActivity.this.dismissLoading();
                // Same gate as in loadGainRate: a reply for a unit the user has left is cached but
                // not drawn.
                if (active && AnalyseBigChartActivity.this.chartTime.equalsIgnoreCase(time)) {
                    AnalyseBigChartActivity.this.renderGrowth(growth);
                }
                AnalyseBigChartActivity.this.growthCache.put(time, growth);
            }
        };
        addSubscription(totalSubscriber);
        FundHttpManager.getInstance().getConfigApi().fetchIncomeCurve(time, totalSubscriber);
    }

    /**
     * Cumulative gain uses GrowthAxis. Gain rate and any other value fall through to
     * PercentLabelFormatter.
     */
    @Override
    protected BaseAxis createChartAdapter() {
        if (chartType.equalsIgnoreCase("type_total_gain")) {
            return new GrowthAxis();
        }
        return new PercentLabelFormatter();
    }

    /**
     * Builds the touch readout. While a point is shown, touchContainer replaces
     * chartExplainContainer; when it is released, the explanation comes back.
     */
    @NotNull
    @Override
    protected LineChartView.OnValueSelectedListener createChartCallback() {
        return new LineChartView.OnValueSelectedListener() {
            // Single-value readout: the time and a colored cumulative text built from navStr. The
            // product line is hidden.
            @Override
            public void onNavValueSelected(String timeStr, String navStr, double growth, boolean isShow) {
                if (isShow) {
                    timeView.setText(timeStr);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append("累计收益").append(" ").append(FundViewUtils.buildColoredChangeText(AnalyseBigChartActivity.this, navStr));
                    navView.setText(ssb);

                    productView.setVisibility(View.GONE);
                    touchContainer.setVisibility(View.VISIBLE);
                    chartExplainContainer.setVisibility(View.GONE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    chartExplainContainer.setVisibility(View.VISIBLE);
                }
            }

            // Two-line readout for holding growth and hs300 growth. A NaN value shows a dash
            // placeholder instead of a number.
            @Override
            public void onValueSelected(String time, double hs300Growth, double productGrowth, boolean isShow) {
                if (isShow) {
                    timeView.setText(time);
                    if (Double.isNaN(productGrowth)) {
                        productView.setText("持仓 --");
                    } else {
                        String strGrowth;
                        // Only positive values get an explicit plus sign. Negatives carry their
                        // own minus, and zero prints as 0.00%. For example, 1.234 becomes
                        // "+1.23%".
                        if (productGrowth > 0) {
                            strGrowth = "持仓 +" + String.format("%.2f", productGrowth) + "%";
                        } else {
                            strGrowth = "持仓 " + String.format("%.2f", productGrowth) + "%";
                        }

                        int daGrowthColor = RateFormatUtils.getRateColor(productGrowth);
                        Spannable daGrowthSpannable = new SpannableString(strGrowth);
                        // The span starts at index 3, after the two-character label and its space,
                        // so only the sign, number and percent sign take the rate color.
                        daGrowthSpannable.setSpan(new ForegroundColorSpan(daGrowthColor), 3, strGrowth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        productView.setText(daGrowthSpannable);
                    }

                    if (Double.isNaN(hs300Growth)) {
                        hs300View.setText("沪深300 --");
                    } else {
                        String strGrowth;
                        if (hs300Growth > 0) {
                            strGrowth = "沪深300 +" + String.format("%.2f", hs300Growth) + "%";
                        } else {
                            strGrowth = "沪深300 " + String.format("%.2f", hs300Growth) + "%";
                        }

                        int daGrowthColor = RateFormatUtils.getRateColor(hs300Growth);
                        Spannable daGrowthSpannable = new SpannableString(strGrowth);
                        // Index 6 skips the six characters of the benchmark label and its space.
                        daGrowthSpannable.setSpan(new ForegroundColorSpan(daGrowthColor), 6, strGrowth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        hs300View.setText(daGrowthSpannable);
                    }

                    navView.setVisibility(View.GONE);
                    hs300View.setVisibility(View.VISIBLE);
                    touchContainer.setVisibility(View.VISIBLE);
                    chartExplainContainer.setVisibility(View.GONE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    chartExplainContainer.setVisibility(View.VISIBLE);
                    // Releasing this readout also reports event 10401/6.
                    EventManager.getInstance().report(new DJEvent(10401, 6));
                }
            }
        };
    }

    @Override
    public void renderGrowth(final Growth growth) {
        // Dispatches on chartType. An unrecognized type leaves the chart unchanged.
        if (chartType.equalsIgnoreCase("type_total_gain")) {
            renderTotalGain(growth);
        } else if (chartType.equalsIgnoreCase("type_gain_rate")) {
            renderGainRate(growth);
        }
    }

    private void renderGainRate(final Growth growth) {
        // All legend slots are hidden first and only the drawn series are shown again, so labels
        // from an earlier render with more lines disappear.
        for (int i = 0; i < labelContainers.length; i++) {
            labelContainers[i].setVisibility(View.GONE);
        }
        // Missing or empty data clears the chart instead of leaving the previous series on screen.
        if (growth == null || growth.growthLines == null || growth.growthLines.length == 0 || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0) {
            chartAdapter.setSeries(null);
            lineChart.updateFromAdapter();
            return;
        }
        // At most three lines are drawn
        int seriesNum = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;
        // The point count comes from the number of fundNavGrowth rows. Each series gets one point
        // per row.
        int xLen = growth.fundNavGrowth.length;
        AnalyseRateLineSeries[] chartSeries = new AnalyseRateLineSeries[seriesNum];

        for (int i = 0; i < chartSeries.length; i++) {
            AnalyseRateLineSeries series = new AnalyseRateLineSeries();
            // Series i takes color i from line_colors and uses legend slot i, so those arrays need
            // at least seriesNum entries.
            series.color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            // The first series is drawn thicker, width 4 against 2.
            if (i == 0) {
                series.width = 4;
            } else {
                series.width = 2;
            }
            series.data = new ArrayList<>(xLen);
            chartSeries[i] = series;

            labelContainers[i].setVisibility(View.VISIBLE);
            labelTitles[i].setText(growth.growthLines[i].lineName);

            // The legend shows each line's value in the last row. A missing key or a non-numeric
            // value is logged, and that label keeps its previous text and color.
            try {
                String key = growth.growthLines[i].lineKey;
                float v = growth.fundNavGrowth[xLen - 1].get(key).getAsFloat();
                if (v > 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (v < 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                } else {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                }

                // Zero and negative values get no added plus sign. Positive values get " +", with
                // a leading space to separate them from the title.
                if (v > 0) {
                    labelIncomes[i].setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(v)));
                } else {
                    labelIncomes[i].setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(v)));
                }
            } catch (Exception e) {
                Logger.log(e.toString());
            }
        }

        // One try covers the whole fill. A value that fails to convert stops filling at that row,
        // and the series keep the points already added.
        try {
            for (int i = 0; i < xLen; i++) {
                JsonObject gainDay = growth.fundNavGrowth[i];
                for (int j = 0; j < seriesNum; j++) {
                    // Each line reads its own lineKey column. date, nav and percentage are shared
                    // columns copied into every series.
                    JsonElement growthElement = gainDay.get(growth.growthLines[j].lineKey);
                    JsonElement dateElement = gainDay.get("date");
                    JsonElement navElement = gainDay.get("nav");
                    JsonElement percentageElement = gainDay.get("percentage");


                    if (growthElement != null) {
                        chartSeries[j].data.add(growthElement.getAsDouble());

                    } else if (i > 0) {
                        // Missing value: repeat the previous point
                        double previousGrowth = chartSeries[j].data.get(i - 1);
                        chartSeries[j].data.add(previousGrowth);
                    } else {
                        // A missing value in the first row starts the series at 0.
                        chartSeries[j].data.add(0.0D);
                    }

                    if (dateElement != null) {
                        chartSeries[j].xnames.add(dateElement.getAsString());
                    } else {
                        chartSeries[j].xnames.add("");
                    }

                    if (navElement != null) {
                        chartSeries[j].navs.add(navElement.getAsString());
                    } else {
                        chartSeries[j].navs.add("");
                    }

                    if (percentageElement != null) {
                        // Stored as a fraction, so 12.5 becomes 0.125. A missing value becomes
                        // NaN.
                        chartSeries[j].percentage.add(percentageElement.getAsDouble() / 100.0);
                    } else {
                        chartSeries[j].percentage.add(Double.NaN);
                    }

                    // Markers go only on the first series. point_flag 1 adds the row index to
                    // buyPoints, 2 adds it to sellPoints, and other values are ignored.
                    if (j == 0) {
                        JsonElement pointFlagElement = gainDay.get("point_flag");
                        if (pointFlagElement != null) {
                            try {
                                int flag = (int) pointFlagElement.getAsInt();
                                if (flag == 1) {
                                    chartSeries[j].buyPoints.add(Integer.valueOf(i));
                                } else if (flag == 2) {
                                    chartSeries[j].sellPoints.add(Integer.valueOf(i));
                                }
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(e);
        }
        ArrayList<ChartSeries> seriesList = new ArrayList<ChartSeries>();
        // Added in reverse, so the first, thick series ends up last in the list.
        for (int i = chartSeries.length - 1; i >= 0; i--) {
            seriesList.add(chartSeries[i]);
        }
        chartAdapter.setSeries(seriesList);
        try {
            // The end labels are the dates of the first and last rows. If either date is missing,
            // both labels are set empty.
            chartAdapter.setEndLabels(growth.fundNavGrowth[0].get("date").getAsString(), growth.fundNavGrowth[xLen - 1].get("date").getAsString());
        } catch (Exception e) {
            Logger.d(e);
            chartAdapter.setEndLabels("", "");
        }
        lineChart.updateFromAdapter();
    }


    /**
     * Same structure as renderGainRate but read from incomeLine rows. Each point also carries
     * formatted daily and total gain strings.
     */
    public void renderTotalGain(final Growth growth) {
        for (int i = 0; i < labelContainers.length; i++) {
            labelContainers[i].setVisibility(View.GONE);
        }
        // Both incomeLine and growthLines must be present and non-empty; otherwise the chart is
        // cleared.
        if (growth == null || growth.incomeLine == null || growth.incomeLine.length == 0 || growth.growthLines == null || growth.growthLines.length == 0) {
            chartAdapter.setSeries(null);
            lineChart.updateFromAdapter();
            return;
        }
        int seriesNum = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;
        int xLen = growth.incomeLine.length;

        AnalyseTotalLineSeries[] chartSeries = new AnalyseTotalLineSeries[seriesNum];

        for (int i = 0; i < chartSeries.length; i++) {
            AnalyseTotalLineSeries series = new AnalyseTotalLineSeries();
            series.color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            if (i == 0) {
                series.width = 4;
            } else {
                series.width = 2;
            }
            series.data = new ArrayList<>(xLen);
            chartSeries[i] = series;

            labelContainers[i].setVisibility(View.VISIBLE);
            // The trailing spaces separate the title from the value text set next to it.
            labelTitles[i].setText(growth.growthLines[i].lineName + "  ");
            try {
                String key = growth.growthLines[i].lineKey;
                float v = growth.incomeLine[xLen - 1].get(key).getAsFloat();
                // setPercentText formats the last row's value. On failure, the error is logged and
                // the label keeps its old text.
                FundViewUtils.setPercentText(labelIncomes[i], Double.valueOf(v));
            } catch (Exception e) {
                Logger.d(e);
            }
        }

        try {
            for (int i = 0; i < xLen; i++) {
                JsonObject incomeDay = growth.incomeLine[i];
                for (int j = 0; j < seriesNum; j++) {
                    JsonElement incomeElement = incomeDay.get(growth.growthLines[j].lineKey);
                    JsonElement dateElement = incomeDay.get("date");
                    JsonElement dailyIncomeElement = incomeDay.get("daily_gain");
                    JsonElement totalIncomeElement = incomeDay.get("total_gain");
                    JsonElement navElement = incomeDay.get("nav");
                    JsonElement percentageElement = incomeDay.get("percentage");

                    if (dateElement != null) {
                        chartSeries[j].xnames.add(dateElement.getAsString());
                    } else {
                        chartSeries[j].xnames.add("");
                    }

                    if (dailyIncomeElement != null) {
                        double daily_gain = dailyIncomeElement.getAsDouble();
                        // Positive values get a plus sign. For example, 12.3 becomes "+12.30", -3
                        // becomes "-3.00" and 0 becomes "0.00".
                        String dailyIncome = daily_gain > 0 ? String.format("+%.2f", daily_gain) : String.format("%.2f", daily_gain);
                        chartSeries[j].daily_gains.add(dailyIncome);
                    } else {
                        chartSeries[j].daily_gains.add("");
                    }

                    if (totalIncomeElement != null) {
                        double total_gain = totalIncomeElement.getAsDouble();
                        String totalIncome = String.format(total_gain > 0 ? "+%.2f" : "%.2f", total_gain);
                        chartSeries[j].total_gains.add(totalIncome);
                    } else {
                        chartSeries[j].total_gains.add("");
                    }

                    if (navElement != null) {
                        chartSeries[j].navs.add(navElement.getAsString());
                    } else {
                        chartSeries[j].navs.add("");
                    }

                    if (percentageElement != null) {
                        // Percent units are divided by 100, the same as in renderGainRate.
                        chartSeries[j].percentage.add(percentageElement.getAsDouble() / 100.0);
                    } else {
                        chartSeries[j].percentage.add(Double.NaN);
                    }

                    if (incomeElement != null) {
                        try {
                            // Unlike renderGainRate, a missing value becomes 0 instead of
                            // repeating the previous point. A non-numeric value is caught here and
                            // also becomes 0.
                            chartSeries[j].data.add((double) incomeElement.getAsDouble());
                        } catch (Exception e) {
                            Logger.d(e);
                            chartSeries[j].data.add(0.0D);
                        }
                    } else {
                        chartSeries[j].data.add(0.0D);
                    }

                    // Buy and sell markers are again recorded only on the first series.
                    if (j == 0) {
                        JsonElement pointFlagElement = incomeDay.get("point_flag");
                        if (pointFlagElement != null) {
                            try {
                                int flag = (int) pointFlagElement.getAsInt();
                                if (flag == 1) {
                                    chartSeries[j].buyPoints.add(Integer.valueOf(i));
                                } else if (flag == 2) {
                                    chartSeries[j].sellPoints.add(Integer.valueOf(i));
                                }
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(e);
        }

        ArrayList<ChartSeries> seriesList = new ArrayList<ChartSeries>();
        // Reversed as in renderGainRate, so the first series comes last.
        for (int i = chartSeries.length - 1; i >= 0; i--) {
            seriesList.add(chartSeries[i]);
        }
        chartAdapter.setSeries(seriesList);
        try {
            // Falls back to empty labels on both ends if either end row has no date.
            chartAdapter.setEndLabels(growth.incomeLine[0].get("date").getAsString(), growth.incomeLine[xLen - 1].get("date").getAsString());
        } catch (Exception e) {
            Logger.d(e);
            chartAdapter.setEndLabels("", "");
        }
        lineChart.updateFromAdapter();
    }

}
