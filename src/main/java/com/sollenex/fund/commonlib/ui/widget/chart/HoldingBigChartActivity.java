/*
 * Draws a full-screen holding chart as either a return-rate curve or a cumulative-income curve,
 * chosen by the key_chart_type extra. loadChartData uses growthCache for a period when it can.
 * Otherwise it shows loading and starts one request, picked by chart type and, for rates, by
 * fundType. Each subscriber caches its Growth under the requested period and renders it only if
 * loading was asked for and that period is still current. renderGrowth builds up to three
 * ChartSeries, fills the legend rows and hands series and date labels to chartAdapter before
 * lineChart.updateFromAdapter(); the selection listener rewrites the touch panel while the user
 * scrubs.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.GrowthAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.PaddedPercentScale;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ScaledPercentFormatter;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

public class HoldingBigChartActivity extends BigChartActivity {
    /**
     * Compared case-insensitively against "type_gain_rate" and "type_total_gain" throughout the
     * class. onCreate overwrites this default with the intent extra and restores it when the extra
     * is empty.
     */
    String chartType = "type_gain_rate"; // 图表类型，默认为收益
    /**
     * When true, renderGainRateChart skips the point_flag markers; the total-gain renderer does
     * not read this flag.
     */
    boolean hidePoint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs first, so the extras below are read before setupChart().
        // setupChart() therefore runs with chartTime, chartType and hidePoint already taken from
        // the intent.
        super.onCreate(savedInstanceState);

        chartTime = getIntent().getStringExtra("key_chart_time");
        chartType = getIntent().getStringExtra("key_chart_type");
        // An empty key_chart_type falls back to the return-rate chart, so the later
        // equalsIgnoreCase branches work on a known type.
        if(FundStringUtil.isEmpty(chartType)){
            chartType = "type_gain_rate";
        }
        hidePoint = getIntent().getBooleanExtra("key_hide_point",false);
        setupChart();
    }

    /**
     * Picks the axis for the chart. Return-rate charts get PaddedPercentScale for the mf, xjb and
     * fiscal types tested by isNavChartType, and ScaledPercentFormatter otherwise. Every other
     * chart type, including total gain, gets GrowthAxis.
     */
    @Override
    protected BaseAxis createChartAdapter() {
        if(chartType.equalsIgnoreCase("type_gain_rate")){
            if(isNavChartType()){
                return new PaddedPercentScale();
            }
            return new ScaledPercentFormatter();
        }else{
            return new GrowthAxis();
        }
    }

    /**
     * Stores the requested period as current before anything else, so responses for older periods
     * can compare against it and skip rendering. A cached Growth is rendered at once with no
     * request. The loading flag is passed on as showLoading: with false, the response is still
     * cached but not rendered, while the loading indicator is shown either way.
     */
    @Override
    public void loadChartData(String chartTime, boolean loading){
        this.chartTime = chartTime;
        if(growthCache.get(chartTime) != null){ // 命中缓存
            renderGrowth(growthCache.get(chartTime));
        }else{
            // 开始加载
            showLoading();

            // Only these two chart types start a request after showLoading.
            if(chartType.equalsIgnoreCase("type_gain_rate")) { // 收益率
                loadByFundType(chartTime, loading);

            } else if(chartType.equalsIgnoreCase("type_total_gain")) { // 累计收益
                fetchTotalGain(chartTime, loading);

            }
        }
    }


    /**
     * Routes return-rate requests by fundType: "plan", "pf" and the four single-product codes each
     * reach a different endpoint, and any other value starts nothing. fundType must be non-null
     * here, because a switch on a null String throws NullPointerException.
     */
    private void loadByFundType(String chartTime,boolean showLoading  ) {
        switch (fundType) {
            case "plan":
                fetchPlanGrowth(chartTime, showLoading);
                break;
            case "pf":
                fetchPortfolioData(chartTime, showLoading);
                break;

            case "fund":
            case "mf":
            case "fiscal":
            case "xjb":
                fetchGrowthData(chartTime, showLoading);
                break;

        }
    }

    /**
     * Requests return-rate Growth for fund, mf, fiscal and xjb codes. The parameter chartTime
     * holds the requested period, while the qualified HoldingBigChartActivity.this.chartTime reads
     * the period current at callback time. Comparing the two means a late response for a period
     * the user has left neither renders nor blanks the chart.
     */
    private void fetchGrowthData(final String chartTime, final boolean showLoading){
        final HttpSubscriber<Growth> fundGrowthSubscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                this.onGrowth(growth);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                // On a network failure the chart is cleared through renderGrowth(null) only if
                // this period is still shown; loading is dismissed in every case.
                if(HoldingBigChartActivity.this.chartTime.equalsIgnoreCase(chartTime)){
                    renderGrowth(null);
                }
                dismissLoading();
            }

            @Override
            public void onRspError(int errorCode, String msg) {
                // Server-reported errors follow the same rule as network failures.
                super.onRspError(errorCode, msg);
                if(HoldingBigChartActivity.this.chartTime.equalsIgnoreCase(chartTime)){
                    renderGrowth(null);
                }
                dismissLoading();
            }


            // Dismisses loading first, renders only when loading was asked for and the period
            // still matches, then caches the result. The cache is therefore filled even for
            // prefetches and for periods the user has left. A null growth stored here reads back
            // as a miss in loadChartData, which triggers a new request.
            public void onGrowth(Growth growth) {
                dismissLoading();
                // 判断是不是当前的时间周期
                if(showLoading && HoldingBigChartActivity.this.chartTime.equalsIgnoreCase(chartTime)){
                    renderGrowth(growth);
                }
                growthCache.put(chartTime, growth);
            }
        };
        // The subscriber is registered through addSubscription before the request is issued.
        addSubscription(fundGrowthSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getGrowth(fundCode, chartTime, (Subscriber) fundGrowthSubscriber);
    }

    /**
     * 请求计划类型的走势数据
     */
    private void fetchPlanGrowth(final String chartTime, final boolean showLoading){
        // Same flow as fetchGrowthData, but against the rank API. onGrowth here caches before
        // rendering and dismisses loading last, and the extra "1" argument is passed through
        // unchanged.
        final HttpSubscriber<Growth> fundGrowthSubscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                this.onGrowth(growth);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                if(HoldingBigChartActivity.this.chartTime.equalsIgnoreCase(chartTime)){
                    renderGrowth(null);
                }
                dismissLoading();
            }

            @Override
            public void onRspError(int errorCode, String msg) {
                super.onRspError(errorCode, msg);
                if(HoldingBigChartActivity.this.chartTime.equalsIgnoreCase(chartTime)){
                    renderGrowth(null);
                }
                dismissLoading();
            }


            public void onGrowth(Growth growth) {
                // Because caching comes first, the result is stored even if renderGrowth throws.
                growthCache.put(chartTime, growth);

                // 判断是不是当前的时间周期
                if(showLoading && HoldingBigChartActivity.this.chartTime.equalsIgnoreCase(chartTime)){
                    renderGrowth(growth);
                }
                dismissLoading();
            }
        };
        addSubscription(fundGrowthSubscriber);
        FundHttpManager.getInstance().getRankApi().getGrowth(fundCode, chartTime,"1",fundGrowthSubscriber);
    }


    /**
     * 请求 pf 类型的收益率走势
     */
    private void fetchPortfolioData(final String chartTime,final boolean showLoading){
        // Requests pf return-rate data through getNavGrowth. onNext, onCompleted and the error
        // callbacks split the work the same way as in fetchTotalGain.
        final HttpSubscriber<Growth> fundGrowthSubscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                this.onGrowth(growth);
            }

            @Override
            public void onCompleted() {
                // Runs when the stream finishes, so loading is removed after onNext has rendered
                // or cached the data.
                dismissLoading();
            }

            @Override
            public void onRspError(int errorCode, String msg) {
                super.onRspError(errorCode, msg);
                dismissLoading();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoading();
            }

            // Loading for this request is dismissed in onCompleted or on error, not here. Errors render
            // nothing and leave the chart as it was.
            public void onGrowth(Growth growth) {
                // 判断是不是请求时的时间周期
                if(showLoading && HoldingBigChartActivity.this.chartTime.equalsIgnoreCase(chartTime)){
                    // Drawing still needs both the loading flag and a period match; the cache
                    // write below happens either way.
                    renderGrowth(growth);
                }
                // 设置缓存
                growthCache.put(chartTime, growth);
            }
        };
        addSubscription(fundGrowthSubscriber);
        FundHttpManager.getInstance().getFundApi().getNavGrowth(fundCode,chartTime, fundGrowthSubscriber);
    }

    /**
     * Requests the holding's cumulative-income curve through fetchHoldingIncomeCurve.
     * renderTotalGainChart reads the returned Growth through incomeLine rather than fundNavGrowth.
     * Loading is dismissed from onCompleted or from the error callbacks, and errors leave the
     * chart as it was.
     */
    private void fetchTotalGain(final String chartTime, final boolean showLoading){
        final HttpSubscriber<Growth> fundGrowthSubscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                this.onGrowth(growth);
            }

            @Override
            public void onCompleted() {
                dismissLoading();
            }

            @Override
            public void onRspError(int errorCode, String msg) {
                super.onRspError(errorCode, msg);
                dismissLoading();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoading();
            }

            public void onGrowth(Growth growth) {
                // Same stale-period guard as the other fetchers: the response is always cached
                // under the requested period but drawn only if that period is still current and
                // loading was asked for.
                if(showLoading && HoldingBigChartActivity.this.chartTime.equalsIgnoreCase(chartTime)){
                    renderGrowth(growth);
                }
                // 设置缓存
                growthCache.put(chartTime, growth);
            }
        };
        addSubscription(fundGrowthSubscriber);
        FundHttpManager.getInstance().getConfigApi().fetchHoldingIncomeCurve(fundCode,chartTime, fundGrowthSubscriber);
    }

    // 渲染图表
    @Override
    public void renderGrowth(Growth growth){
        // Routes by the current chartType, so a cached Growth is always drawn by the renderer for
        // the current chart type; any other type draws nothing. A null growth reaches either
        // renderer and clears its series.
        if(chartType.equalsIgnoreCase("type_total_gain")) {
            renderTotalGainChart(growth);
        }
        else if(chartType.equalsIgnoreCase("type_gain_rate")){
            renderGainRateChart(growth);

        }
    }


    /**
     * 渲染基金收益率曲线图
     */
    private void renderGainRateChart(Growth growth) {
        // Empty input clears the chart: a null Growth, no points or no line definitions set the
        // series to null and redraw, leaving the legend rows as they were. The chartAdapter check
        // skips this when no adapter exists.
        if(growth == null
                || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0
                || growth.growthLines == null || growth.growthLines.length == 0){
            if(chartAdapter != null) {
                chartAdapter.setSeries(null);
                lineChart.updateFromAdapter();
            }
            return;
        }

        int slen = growth.growthLines.length;
        if(growth.growthLines.length > 3){
            slen = 3;
        }

        // len is at least 1 here, so len - 1 is a valid index and marks the latest point used for
        // each legend value.
        int len = growth.fundNavGrowth.length;
        int index;

        ChartSeries[] series = new ChartSeries[slen];

        // All legend rows are hidden first, so rows left from an earlier render with more lines do
        // not stay visible.
        for(View label : labelContainers){
            label.setVisibility(View.GONE);
        }

        for(int i = 0; i < slen; i++) {
            series[i] = new ChartSeries();
            series[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            if (i == 0) {
                series[i].width = 4;
            } else {
                series[i].width = 2;
            }
            series[i].data = new ArrayList<Double>(len);

            labelContainers[i].setVisibility(View.VISIBLE);
            labelTitles[i].setText(growth.growthLines[i].lineName);
            try {
                // The legend shows each line's value at the last point. A missing key makes
                // get(...) return null and the chained call throw; the catch logs it and leaves
                // that row's value text and colour unchanged.
                Float val = growth.fundNavGrowth[len - 1].get(growth.growthLines[i].lineKey).getAsFloat();
                if (val > 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (val < 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                } else {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                }

                // mf, xjb and fiscal values are shown as they are, through
                // formatDecimalDigits(val, 4). Other types hold fractions, which are multiplied by
                // 100 before formatTwoDecimals. Example: 0.0523 on a fund becomes 5.23 and gets a
                // + prefix. Zero and negatives get no plus sign, since negatives carry their own
                // minus.
                if (val > 0.0) {
                    if(isNavChartType()){
                        labelIncomes[i].setText(String.format(" +%s%%", NumberFormatUtils.formatDecimalDigits(val, 4)));
                    }else{
                        labelIncomes[i].setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(val.floatValue() * 100.0F)));
                    }
                } else {
                    if(isNavChartType()){
                        labelIncomes[i].setText(String.format(" %s%%", NumberFormatUtils.formatDecimalDigits(val, 4)));
                    }else{
                        labelIncomes[i].setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(val.floatValue() * 100.0F)));
                    }
                }

            } catch (Exception ex) {
                Logger.log(ex.toString());
            }
        }

        // Each point adds exactly one entry to data, xnames, navs and percentage of every series,
        // so all lists stay index-aligned with fundNavGrowth, and data.get(index - 1) relies on
        // that. With a single outer catch, an unparsable value stops filling at that point, and
        // the partial series are still passed to the adapter.
        try {
            for (index = 0; index < len; index++) {
                JsonObject objet = growth.fundNavGrowth[index];
                for (int i = 0; i < slen; i++) {
                    JsonElement growthItem = objet.get(growth.growthLines[i].lineKey);
                    JsonElement dateItem = objet.get("date");
                    JsonElement navItem;
                    // 净货币和其他指标字段名配置兼容（净货币:daily_profit, 其他:nav）
                    if(ProductTypeManager.isMfType(fundType)
                            || ProductTypeManager.isXjb(fundType)
                            || ProductTypeManager.isFiscalType(fundType)){
                        navItem = objet.get(growth.growthLines[i].lineKey);
                    }else{
                        navItem = objet.get("nav");
                    }
                    // percentage arrives in percent units and is stored as a fraction (2.5 becomes
                    // 0.025); a missing value is stored as NaN.
                    JsonElement percItem = objet.get("percentage");
                    if(growthItem != null) {
                        series[i].data.add(growthItem.getAsDouble());
                    } else {
                        // A missing value repeats the line's previous point, or 0.0 at the first
                        // point, so a gap draws flat instead of dropping. Example: values 1.2,
                        // missing, 1.5 give data 1.2, 1.2, 1.5.
                        if(index > 0) {
                            series[i].data.add(series[i].data.get(index - 1));
                        }
                        else {
                            series[i].data.add(0.0);
                        }
                    }
                    if(dateItem != null) {
                        series[i].xnames.add(dateItem.getAsString());
                    }
                    else {
                        series[i].xnames.add("");
                    }
                    if(navItem != null) {
                        series[i].navs.add(navItem.getAsString());
                    }
                    else {
                        series[i].navs.add("");
                    }

                    if(percItem != null) {
                        series[i].percentage.add(percItem.getAsDouble()/100.0);
                    }
                    else {
                        series[i].percentage.add(Double.NaN);
                    }

                    if(i==0) {
                        JsonElement pointFlag = objet.get("point_flag");
                        if(pointFlag != null && !hidePoint) {
                            try {
                                int point = pointFlag.getAsInt();
                                if(point == 1) {
                                    series[i].buyPoints.add(index);
                                }else if(point == 2) {
                                    series[i].sellPoints.add(index);
                                }else if(point == 3) {
                                    series[i].adjustPoints.add(index);
                                }
                            } catch (Exception ex) {
                                Logger.logError(ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        ArrayList<ChartSeries> dataSeries = new ArrayList<ChartSeries>();
        for(int i = slen-1; i >= 0; i--) {
            dataSeries.add(series[i]);
        }

        chartAdapter.setSeries(dataSeries);

        List<String> labels = new ArrayList<>();

        // Axis labels are the dates of the first and last points; with one point, both labels are
        // the same date. If either date is missing, two empty labels are set instead, so the
        // adapter still receives two entries.
        try {
            labels.add(growth.fundNavGrowth[0].get("date").getAsString());
            labels.add(growth.fundNavGrowth[len - 1].get("date").getAsString());
            chartAdapter.setLabels(labels);
        } catch (Exception ex) {
            labels.clear();
            labels.add("");
            labels.add("");
            Logger.logError(ex);
            chartAdapter.setLabels(labels);
        }

        // The redraw happens only after both the series and the labels are set.
        lineChart.updateFromAdapter();
    }

    /**
     * True for the xjb, fiscal and mf types. These types pick PaddedPercentScale, keep rate values
     * unscaled in the legend and show 七日年化 texts in the touch panel.
     */
    private boolean isNavChartType(){
        return ProductTypeManager.isXjb(fundType) || ProductTypeManager.isFiscalType(fundType) || ProductTypeManager.isMfType(fundType);
    }

    /**
     *  设置图表事件监听
     */
    @Override
    @NotNull
    protected LineChartView.OnValueSelectedListener createChartCallback(){
        // Rewrites the touch panel as the user scrubs the chart. In both callbacks, a false
        // isValid hides touchContainer and shows chartExplainContainer again; a true one does the
        // reverse after filling in the texts.
        return new LineChartView.OnValueSelectedListener() {
            @Override
            public void onNavValueSelected(String time, String growth, double nav, boolean isValid) {
                // growth is the selected point's value as a string, and nav is the daily change.
                // For return-rate charts, growth must parse as a double, or Double.parseDouble
                // throws.
                if(isValid) {
                    timeView.setText(time);
                    /**
                     * item本身为累计收益曲线图
                     */
                    if(chartType.equalsIgnoreCase("type_total_gain")){
                        // Total-gain charts show only the cumulative amount, coloured by
                        // FundViewUtils.buildColoredChangeText, and hide productView.
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append("累计收益 ");
                        builder.append(FundViewUtils.buildColoredChangeText(HoldingBigChartActivity.this,growth));
                        navView.setText(builder);

                        productView.setVisibility(View.GONE);
                    }
                    /**
                     * item本身为收益率曲线图
                     */
                    else {
                        if (isNavChartType()) {
                            // The medium typeface starts at index 5, the length of "七日年化 ", so
                            // only the number is styled.
                            String text = "七日年化 " + String.format("%.4f%%", Double.parseDouble(growth));
                            Spannable sp = new SpannableString(text);
                            sp.setSpan(new CustomTypefaceSpan(text, FontUtils.getMediumTypeface(
                                    HoldingBigChartActivity.this)),5,text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            navView.setText(sp);

                            // productView is hidden for these types, although its text is still
                            // updated below.
                            productView.setVisibility(View.GONE);

                            if (Double.isNaN(nav)) {
                                productView.setText("涨幅 " + "--");

                            } else {
                                String navString;
                                // Positive changes get a + prefix, while String.format keeps the
                                // minus for negatives. Example: nav 1.234 gives "+1.23%". In "涨幅
                                // +1.23%", indexOf finds it at 3, so the colour and typeface spans
                                // cover indices 3 to 9.
                                if (nav > 0) {
                                    navString = "+" + String.format("%.2f", nav) + "%";
                                } else {
                                    navString = String.format("%.2f", nav) + "%";
                                }

                                Spannable spannable = new SpannableString("涨幅 " + navString);
                                spannable.setSpan(new ForegroundColorSpan(RateFormatUtils.getChangeColor(nav)),
                                        spannable.toString()
                                                .indexOf(navString), spannable.toString().indexOf(navString) + navString
                                                .length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new CustomTypefaceSpan(navString, FontUtils.getMediumTypeface(
                                        HoldingBigChartActivity.this))
                                        , spannable.toString()
                                                .indexOf(navString), spannable.toString().indexOf(navString) + navString
                                                .length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                productView.setText(spannable);
                            }

                        } else {
                            // Other types show the point value as 净值 with four decimals, styled
                            // from index 3 (the length of "净值 "), and keep productView visible for
                            // the daily change.
                            String text = "净值 " + String.format("%.4f", Double.parseDouble(growth));
                            Spannable sp = new SpannableString(text);
                            sp.setSpan(new CustomTypefaceSpan(text, FontUtils.getMediumTypeface(
                                    HoldingBigChartActivity.this)), 3,text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            navView.setText(sp);
                            productView.setVisibility(View.VISIBLE);

                            /**
                             * 日增长率
                             */
                            if (Double.isNaN(nav)) {
                                productView.setText("涨幅 " + "--");

                            } else {
                                String navString;
                                if (nav > 0) {
                                    navString = "+" + String.format("%.2f", nav) + "%";
                                } else {
                                    navString = String.format("%.2f", nav) + "%";
                                }

                                Spannable spannable = new SpannableString("涨幅 " + navString);
                                spannable.setSpan(new ForegroundColorSpan(RateFormatUtils.getChangeColor(nav)),
                                        spannable.toString()
                                                .indexOf(navString), spannable.toString().indexOf(navString) + navString
                                                .length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new CustomTypefaceSpan(navString, FontUtils.getMediumTypeface(
                                        HoldingBigChartActivity.this))
                                        , spannable.toString()
                                                .indexOf(navString), spannable.toString().indexOf(navString) + navString
                                                .length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                productView.setText(spannable);
                            }

                        }
                        // Plan types never show productView, whichever branch ran above.
                        if (ProductTypeManager.isPlanType(fundType)) {
                            productView.setVisibility(View.GONE);
                        }
                    }

                    touchContainer.setVisibility(View.VISIBLE);
                    chartExplainContainer.setVisibility(View.GONE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    chartExplainContainer.setVisibility(View.VISIBLE);
                }
            }

            // Receives the daily change and a week value. For mf, xjb and fiscal, only the 七日年化
            // text is shown, with week at four decimals. Other types show week as 净值 at two
            // decimals, plus the daily change in hs300View. In every branch, the text colour comes
            // from the sign of dailyGrowth, not of week.
            @Override
            public void onValueSelected(String time, double dailyGrowth, double week, boolean isValid) {
                if(isValid) {
                    timeView.setText(time);
                    if (ProductTypeManager.isFiscalType(fundType)
                            || ProductTypeManager.isXjb(fundType)
                            || ProductTypeManager.isMfType(fundType)) {
                        // 七日年化
                        if (Double.isNaN(week)) {
                            productView.setText("七日年化 " + "--");
                        } else {
                            String navString;
                            if (week > 0) {
                                navString = "七日年化 +" + String.format("%.4f", week) + "%";
                            } else {
                                navString = "七日年化 " + String.format("%.4f", week) + "%";
                            }

                            Spannable spannable = new SpannableString(navString);
                            // The colour span starts after the five-character label. For example,
                            // "七日年化 +1.2345%" is coloured from index 5 to the end.
                            spannable.setSpan(new ForegroundColorSpan(RateFormatUtils.getChangeColor(dailyGrowth)),
                                    "七日年化 ".length(), navString.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            productView.setText(spannable);
                        }

                        navView.setVisibility(View.GONE);
                        hs300View.setVisibility(View.GONE);
                    } else {
                        // 净值
                        if (Double.isNaN(week)) {
                            productView.setText("净值 " + "--");
                        } else {
                            String navString;
                            if (week > 0) {
                                navString = "净值 +" + String.format("%.2f", week) + "%";
                            } else {
                                navString = "净值 " + String.format("%.2f", week) + "%";
                            }

                            Spannable spannable = new SpannableString(navString);
                            spannable.setSpan(new ForegroundColorSpan(RateFormatUtils.getChangeColor(dailyGrowth)),
                                    "净值 ".length(), navString.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            productView.setText(spannable);
                        }

                        // 日涨幅
                        if (Double.isNaN(dailyGrowth)) {
                            hs300View.setText("涨幅 " + "--");
                        } else {
                            String navString;
                            if (dailyGrowth > 0) {
                                navString = "涨幅 +" + String.format("%.2f", dailyGrowth) + "%";
                            } else {
                                navString = "涨幅 " + String.format("%.2f", dailyGrowth) + "%";
                            }
                            Spannable spannable = new SpannableString(navString);
                            spannable.setSpan(new ForegroundColorSpan(RateFormatUtils.getChangeColor(
                                    dailyGrowth)), "涨幅 ".length(), navString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            hs300View.setText(spannable);
                        }
                        navView.setVisibility(View.GONE);
                        hs300View.setVisibility(View.VISIBLE);
                    }

                    touchContainer.setVisibility(View.VISIBLE);
                    chartExplainContainer.setVisibility(View.GONE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    chartExplainContainer.setVisibility(View.VISIBLE);
                    // An invalid selection here also reports a DJEvent with the fixed codes shown;
                    // onNavValueSelected reports nothing.
                    EventManager.getInstance().report(new DJEvent(10401, 6));
                }
            }
        };
    }



    /**
     * 渲染累计收益走势图
     */
    public void renderTotalGainChart(Growth growth) {
        // Same empty-input rule as renderGainRateChart, but checked against incomeLine.
        if(growth == null
                || growth.incomeLine == null || growth.incomeLine.length == 0
                || growth.growthLines == null || growth.growthLines.length == 0){
            chartAdapter.setSeries(null);
            lineChart.updateFromAdapter();
            return;
        }

        // At most three lines, as in the rate chart. Plan types take their colours from
        // pe_line_colors, all others from line_colors.
        int slen = (growth.growthLines.length > 3) ? 3 : growth.growthLines.length;

        int len = growth.incomeLine.length;
        int index;

        ChartSeries[] series = new ChartSeries[slen];


        for(View label : labelContainers){
            label.setVisibility(View.GONE);
        }

        for(int i = 0; i < slen; i++) {
            series[i] = new ChartSeries();
            if(ProductTypeManager.isPlanType(fundType)) {
                series[i].color = ResourceUtil.getIntArray(R.array.pe_line_colors)[i];
            }else {
                series[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            }
            if (i == 0) {
                series[i].width = 4;
            } else {
                series[i].width = 2;
            }
            series[i].data = new ArrayList<Double>(len);

            labelContainers[i].setVisibility(View.VISIBLE);
            // Titles get two trailing spaces as padding before the amount.
            labelTitles[i].setText(growth.growthLines[i].lineName + "  ");
            try {
                // The first block sets the amount through FundViewUtils.setAmountText. The second
                // block reads the same last-point value and replaces both colour and text with a
                // signed value from formatTwoDecimals, without a percent sign. Its result is what
                // stays, unless it throws. Example: 1234.5 is formatted and prefixed with " +" in
                // the up colour.
                Float val = growth.incomeLine[len - 1].get(growth.growthLines[i].lineKey).getAsFloat();
                FundViewUtils.setAmountText(labelIncomes[i], Double.valueOf(val.doubleValue()));
            } catch (Exception ex) {
                Logger.logError(ex);
            }

            try {
                Float val = growth.incomeLine[len - 1].get(growth.growthLines[i].lineKey).getAsFloat();
                if (val > 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (val < 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                } else {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                }
                if (val > 0.0) {
                    labelIncomes[i].setText(String.format(" +%s", NumberFormatUtils.formatTwoDecimals(val.floatValue())));
                } else {
                    labelIncomes[i].setText(String.format(" %s", NumberFormatUtils.formatTwoDecimals(val.floatValue())));
                }

            } catch (Exception ex) {
                LogManager.instance.error(ex);
            }
        }

        // Same index-aligned filling and gap carry-forward as the rate chart. The tooltip value is
        // each point's total_gain field, and no percentage list is filled.
        try {
            for (index = 0; index < len; index++) {
                JsonObject objet = growth.incomeLine[index];
                for (int i = 0; i < slen; i++) {
                    JsonElement growthItem = objet.get(growth.growthLines[i].lineKey);
                    JsonElement dateItem = objet.get("date");
                    JsonElement navItem = objet.get("total_gain");
                    if(growthItem != null) {
                        series[i].data.add(growthItem.getAsDouble());
                    } else {
                        if(index > 0) {
                            series[i].data.add(series[i].data.get(index - 1));
                        }
                        else {
                            series[i].data.add(0.0);
                        }
                    }
                    if(dateItem != null) {
                        series[i].xnames.add(dateItem.getAsString());
                    }
                    else {
                        series[i].xnames.add("");
                    }
                    if(navItem != null) {
                        series[i].navs.add(navItem.getAsString());
                    }
                    else {
                        series[i].navs.add("");
                    }

                    // Only buy (1) and sell (2) markers exist on this chart, and hidePoint is not
                    // consulted.
                    if(i==0) {
                        JsonElement pointFlag = objet.get("point_flag");
                        if(pointFlag != null) {
                            try {
                                int point = pointFlag.getAsInt();
                                if(point == 1) {
                                    series[i].buyPoints.add(index);
                                }else if(point == 2) {
                                    series[i].sellPoints.add(index);
                                }
                            } catch (Exception ex) {
                                Logger.logError(ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        // Reversed as in the rate chart before being set on the adapter.
        ArrayList<ChartSeries> dataSeries = new ArrayList<ChartSeries>();
        for(int i = slen-1; i >= 0; i--) {
            dataSeries.add(series[i]);
        }

        chartAdapter.setSeries(dataSeries);

        List<String> labels = new ArrayList<>();

        // Date labels use the same two-empty fallback as the rate chart.
        try {
            labels.add(growth.incomeLine[0].get("date").getAsString());
            labels.add(growth.incomeLine[len - 1].get("date").getAsString());
            chartAdapter.setLabels(labels);
        } catch (Exception ex) {
            labels.clear();
            labels.add("");
            labels.add("");
            Logger.logError(ex);
            chartAdapter.setLabels(labels);
        }

        lineChart.updateFromAdapter();
    }

    /**
     * Sends analytics for a period switch and changes no chart state. cateText names the curve
     * from chartType. Fund types send the period, curve and fund code. Licai types pick an event
     * id from subType (empty or unrecognised gives 12100, "2" gives 12300, "3" gives 12400) and
     * send only the curve. Plan types send a bare event.
     */
    @Override
    protected void onTimeRangeChanged(String sectionTime) {
        String cateText = "收益曲线";
        if(chartType.equalsIgnoreCase("type_total_gain")){
            cateText = "累计收益曲线";
        }
        // The checks run in this order, so a type matched by more than one predicate reports only
        // the first branch.
        if(ProductTypeManager.isFundType(fundType)){
            EventUtils.trackEventWithProperties(12000, 13, new Pair<String, String>("section",sectionTime),new Pair<String, String>("cate", cateText),new Pair<String, String>("symbol",fundCode));
        }
        else if(ProductTypeManager.isLicaiType(fundType)) {
            if(NumberFormatUtils.isEmptyString(subType)){
                // Here the curve name comes from a comparison with type_gain_rate, so every type
                // other than the rate chart is reported as cumulative.
                EventUtils.trackEventWithProperties(12100, 22,new Pair<String, String>("cate",chartType.equalsIgnoreCase("type_gain_rate") ? "收益曲线":"累计收益曲线"));
            }else{
                if("2".equals(subType)){
                    EventUtils.trackEventWithProperties(12300, 22,new Pair<String, String>("cate",chartType.equalsIgnoreCase("type_gain_rate") ? "收益曲线":"累计收益曲线"));
                }else if("3".equals(subType)){
                    EventUtils.trackEventWithProperties(12400, 22,new Pair<String, String>("cate",chartType.equalsIgnoreCase("type_gain_rate") ? "收益曲线":"累计收益曲线"));
                }else{
                    EventUtils.trackEventWithProperties(12100, 22,new Pair<String, String>("cate",chartType.equalsIgnoreCase("type_gain_rate") ? "收益曲线":"累计收益曲线"));
                }

            }
        }
        else if(ProductTypeManager.isPlanType(fundType)){
            EventUtils.trackEvent(12500,10);
        }
    }
}
