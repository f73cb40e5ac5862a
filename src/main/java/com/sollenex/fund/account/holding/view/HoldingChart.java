/*
 * Renders a holding's history as a custom LinearLayout with three tabs: a gain-rate line chart, a
 * total-gain line chart and a PE or PB valuation chart for an index. The host calls setPage,
 * setParentScroll and, for the valuation tab, setEvaTarget, then loadFund or loadFundWithSubType;
 * that wires the listeners and calls switchMode, which styles the tab, installs an axis adapter
 * and hands the tab's remembered range to selectRange. selectRange draws from a per-range cache or
 * starts a request, and the request's subscriber caches the result and draws it only if the same
 * range (and for line charts the same tab) is still selected. Click listeners, touch listeners and
 * response callbacks all share mode, fundType, subType and the three remembered range strings.
 * Requests added to the view's own subscription list are unsubscribed when it leaves the window.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.fund.account.holding.adapter.HoldingEvaChartAdapter;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.fund.IndexEvaRankRsp;
import com.sollenex.fund.commonlib.model.growth.EvaGrowth;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.commonlib.ui.widget.chart.EvaBigChartActivity;
import com.sollenex.fund.commonlib.ui.widget.chart.HoldingBigChartActivity;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.GrowthAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.PaddedPercentScale;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ScaledPercentFormatter;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.EvaChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.PressListener;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.internal.util.SubscriptionList;

/**
 * Tab state is the mode field, which is 0, 1 or 2 to match the index constants. Each tab keeps its
 * own range string, so returning to a tab restores its last range instead of resetting it.
 */
public class HoldingChart extends LinearLayout {
    ScrollView parentScroll;
    View headerContainer;
    LinearLayout monthContainer;
    TextView oneMonthChart;
    TextView threeMonthChart;
    TextView sixMonthChart;
    TextView oneYearChart;
    TextView planGrowthEver;
    /**
     * Left null until loadFundWithSubType. The click listeners send it as the symbol analytics
     * property and put it in fullscreen intents.
     */
    String fundCode;
    /**
     * Defaults to "fund" because init builds the range listeners before any type is loaded, and
     * those listeners read this field in their constructors.
     */
    String fundType = "fund";
    String fundName;

    View planLine;
    /**
     * The gain-rate and total-gain charts share this one adapter. Each switchMode into a line tab
     * replaces it, and setGainRateData and setTotalGainData write series into it, so switchMode
     * must run before either of them draws data.
     */
    BaseAxis chartAdapter;
    LinearLayout tabContainer;
    LinearLayout gainRateTab;
    LinearLayout totalGainTab;
    LinearLayout evaTab;
    TextView gainRateTabText;
    TextView totalGainTabText;
    View gainRateIndicator;
    View totalGainIndicator;
    View evaIndicator;
    TextView evaTabText;
    LineChartView chartView;
    LineChartView totalChartView;
    EvaChartView evaChartView;

    /**
     * selectRange's switch, the fullscreen intent and the eva tab listener use the raw values 0, 1
     * and 2, so these constants cannot change on their own.
     */
    final int gainRateTabIndex = 0;
    final int totalGainTabIndex = 1;
    final int evaTabIndex = 2;

    //    http
    SubscriptionList subscriptions = new SubscriptionList();
    /**
     * Keys are range strings such as "1m" or "all". Only non-null responses go in, nothing is
     * evicted, and a hit in selectRange skips the network entirely.
     */
    HashMap<String, Growth> gainRateCache = new HashMap<>();
    HashMap<String, Growth> totalGainCache = new HashMap<>();
    /**
     * PE and PB keep separate caches keyed by range, so flipping isPb through setEvaTarget never
     * serves one metric's points for the other.
     */
    HashMap<String, EvaGrowth> pbCache = new HashMap<>();
    HashMap<String, EvaGrowth> peCache = new HashMap<>();

    //    config
    int mode = 0;
    /**
     * When true, buy and sell markers are left out of the gain-rate chart only, and the flag is
     * also passed to the fullscreen chart.
     */
    private boolean hidePoint;

    /**
     * These three arrays run parallel: index i holds the title, value and container of the i-th
     * growth line. Their size of 3 matches the cap of three lines in the data setters.
     */
    TextView[] titleLabels = new TextView[3];
    View[] labelViews = new View[3];
    TextView[] incomeLabels = new TextView[3];

    public HoldingChart(Context context) {
        super(context);
        init();
    }

    public HoldingChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HoldingChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Takes effect only for series built afterwards, because setGainRateData reads the flag while
     * it builds points. Call it before the first data arrives.
     */
    public void hideChartPoint() {
        hidePoint = true;
    }

    /**
     * Passing true hides the tab strip and forces the gain-rate chart. Passing false shows the
     * tabs again and re-applies the current tab through switchMode, which also re-selects its
     * range.
     */
    public void setSingleChartMode(boolean isShow) {
        int mode = isShow ? View.GONE : View.VISIBLE;
        tabContainer.setVisibility(mode);
        if (isShow) {
            totalChartView.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
            return;
        }
        switchMode(this.mode);
    }

    /**
     * Switching tabs involves three things: the visible chart view, the adapter it draws through,
     * and the header set (the line-chart header and month row, or the eva header and year row).
     * Each branch restyles all three tab titles and indicators so that exactly one is bold and
     * underlined, then hands off to selectRange.
     */
    void switchMode(int index) {
        this.mode = index;
        // Any touch readout left from the previous tab is hidden, and the static explanation shows
        // again.
        touchContainer.setVisibility(View.GONE);
        explainContainer.setVisibility(View.VISIBLE);
        if (index == gainRateTabIndex) {

            // On this tab an analytics event fires only for plan products whose subType is "2" or
            // "3". No other type sends one here.
            if (!ProductTypeManager.isFundType(fundType)) {
                if (ProductTypeManager.isPlanType(fundType)) {
                    if (!NumberFormatUtils.isEmptyString(subType)) {
                        if ("2".equals(subType)) {
                            EventUtils.trackEventWithProperties(12300, 17, new Pair<String, String>("symbol", fundCode));
                        } else if ("3".equals(subType)) {
                            EventUtils.trackEventWithProperties(12400, 17, new Pair<String, String>("symbol", fundCode));
                        }
                    }
                }
            }

            // mf, fiscal and xjb products use the padded percent scale. Every other type gets the
            // scaled percent formatter.
            if (usesPeTab()) {
                chartAdapter = new PaddedPercentScale();
            } else {
                chartAdapter = new ScaledPercentFormatter();
            }
            chartView.setAdapter(chartAdapter);
            chartView.setVisibility(View.VISIBLE);

            // totalChartView also receives the same adapter instance, even though it is hidden on
            // this tab.
            totalChartView.setAdapter(chartAdapter);
            totalChartView.setVisibility(View.GONE);

            evaChartView.setVisibility(View.GONE);
            gainRateIndicator.setVisibility(View.VISIBLE);
            totalGainIndicator.setVisibility(View.INVISIBLE);
            evaIndicator.setVisibility(View.INVISIBLE);

            gainRateTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            gainRateTabText.setTypeface(Typeface.DEFAULT_BOLD);

            totalGainTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            totalGainTabText.setTypeface(Typeface.DEFAULT);

            evaTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            evaTabText.setTypeface(Typeface.DEFAULT);

            headerContainer.setVisibility(View.VISIBLE);
            monthContainer.setVisibility(View.VISIBLE);
            evaHeaderContainer.setVisibility(View.GONE);
            evaMonthContainer.setVisibility(View.GONE);

            evaChartView.setVisibility(GONE);
            // Re-selecting the remembered range redraws from the cache or fetches. Because
            // styleRangeTab runs on the selected tab, this also fires a range analytics event.
            selectRange(gainRateRange, true, subType);

        } else if (index == totalGainTabIndex) {
            if (ProductTypeManager.isFundType(fundType)) {
                EventUtils.trackEventWithProperties(12000, 14, new Pair<String, String>("symbol", fundCode));
            } else if (ProductTypeManager.isPlanType(fundType)) {
                if (!NumberFormatUtils.isEmptyString(subType)) {
                    if ("2".equals(subType)) {
                        EventUtils.trackEventWithProperties(12300, 18, new Pair<String, String>("symbol", fundCode));
                    } else if ("3".equals(subType)) {
                        EventUtils.trackEventWithProperties(12400, 18, new Pair<String, String>("symbol", fundCode));

                    } else {
                        EventUtils.trackEventWithProperties(12100, 18, new Pair<String, String>("symbol", fundCode));
                    }
                } else {
                    EventUtils.trackEventWithProperties(12100, 18, new Pair<String, String>("symbol", fundCode));
                }
            }
            // The total-gain tab always uses GrowthAxis, whatever the product type.
            chartAdapter = new GrowthAxis();
            chartView.setAdapter(chartAdapter);
            chartView.setVisibility(View.GONE);
            evaChartView.setVisibility(View.GONE);
            totalChartView.setAdapter(chartAdapter);
            totalChartView.setVisibility(View.VISIBLE);

            evaTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            evaTabText.setTypeface(Typeface.DEFAULT);

            totalGainTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            totalGainTabText.setTypeface(Typeface.DEFAULT_BOLD);

            gainRateTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            gainRateTabText.setTypeface(Typeface.DEFAULT);

            gainRateIndicator.setVisibility(View.INVISIBLE);
            totalGainIndicator.setVisibility(View.VISIBLE);
            evaIndicator.setVisibility(View.INVISIBLE);

            headerContainer.setVisibility(View.VISIBLE);
            monthContainer.setVisibility(View.VISIBLE);
            evaHeaderContainer.setVisibility(View.GONE);
            evaMonthContainer.setVisibility(View.GONE);

            selectRange(totalGainRange, true, subType);

        } else if (index == evaTabIndex) {
            if (ProductTypeManager.isFundType(fundType)) {
                EventUtils.trackEventWithProperties(12000, 20, new Pair<String, String>("symbol", fundCode));
            }
            // A new adapter is created on each entry to the eva tab. The earlier adapter's data is
            // not carried over; the selectRange call below refills it from the pe or pb cache when
            // it can.
            evaAdapter = new HoldingEvaChartAdapter(getContext());
            evaChartView.setAdapter(evaAdapter);
            evaChartView.setVisibility(View.VISIBLE);

            chartView.setVisibility(GONE);
            totalChartView.setVisibility(GONE);

            gainRateTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            gainRateTabText.setTypeface(Typeface.DEFAULT);

            totalGainTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            totalGainTabText.setTypeface(Typeface.DEFAULT);

            evaTabText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            evaTabText.setTypeface(Typeface.DEFAULT_BOLD);

            evaIndicator.setVisibility(View.VISIBLE);
            totalGainIndicator.setVisibility(View.INVISIBLE);
            gainRateIndicator.setVisibility(View.INVISIBLE);

            headerContainer.setVisibility(View.GONE);
            monthContainer.setVisibility(View.GONE);

            evaHeaderContainer.setVisibility(View.VISIBLE);
            evaMonthContainer.setVisibility(View.VISIBLE);

            selectRange(evaRange, true, subType);
        }
    }

    /**
     * The order is fixed: the layout must be inflated before findViews can resolve ids, and the
     * binders dereference the views that findViews assigns.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.holding_chart, this);
        findViews();
        bindTabListeners();
        bindEvaListeners();
    }

    /**
     * Each RangeClickListener picks its range key in its constructor from the fundType of that
     * moment. This method therefore runs once from init with the default type and again from
     * setupChartListeners after the real type is set, replacing the earlier listeners.
     */
    private void bindTabListeners() {
        oneMonthChart.setOnClickListener(new RangeClickListener(0));
        threeMonthChart.setOnClickListener(new RangeClickListener(1));
        sixMonthChart.setOnClickListener(new RangeClickListener(2));
        oneYearChart.setOnClickListener(new RangeClickListener(3));
        planGrowthEver.setOnClickListener(new RangeClickListener(4));
        totalGainTab.setOnClickListener(new TabClickListener(totalGainTabIndex));
        gainRateTab.setOnClickListener(new TabClickListener(gainRateTabIndex));
    }

    /**
     * The three year tabs map to "3y", "5y" and "all", and the eva tab switches to index 2, which
     * is evaTabIndex.
     */
    private void bindEvaListeners() {
        threeYearTab.setOnClickListener(new EvaRangeClickListener(0));
        fiveYearTab.setOnClickListener(new EvaRangeClickListener(1));
        tenYearTab.setOnClickListener(new EvaRangeClickListener(2));
        evaTab.setOnClickListener(new TabClickListener(2));
    }

    /**
     * All view references come from the inflated holding_chart layout. The touch-readout views
     * (time, nav, product) are looked up later, in setupChartListeners.
     */
    private void findViews() {

        tabContainer = findViewById(R.id.ll_tab_container);
        gainRateTab = findViewById(R.id.ll_gain_rate_tab);
        totalGainTab = findViewById(R.id.ll_total_gain_tab);
        gainRateTabText = findViewById(R.id.tv_gain_rate_tab);
        totalGainTabText = findViewById(R.id.tv_total_gain_tab);
        gainRateIndicator = findViewById(R.id.v_gain_rate_indicator);
        totalGainIndicator = findViewById(R.id.v_total_gain_indicator);
        chartView = findViewById(R.id.v_chart);
        totalChartView = findViewById(R.id.v_total_chart);
        headerContainer = findViewById(R.id.header_container);
        incomeLabels[0] = (TextView) findViewById(R.id.tv_label1_income);
        incomeLabels[1] = (TextView) findViewById(R.id.tv_label2_income);
        incomeLabels[2] = (TextView) findViewById(R.id.tv_label3_income);
        titleLabels[0] = (TextView) findViewById(R.id.tv_label1_title);
        titleLabels[1] = (TextView) findViewById(R.id.tv_label2_title);
        titleLabels[2] = (TextView) findViewById(R.id.tv_label3_title);
        labelViews[0] = findViewById(R.id.vg_label1);
        labelViews[1] = findViewById(R.id.vg_label2);
        labelViews[2] = findViewById(R.id.vg_label3);
        monthContainer = findViewById(R.id.chart_month_container);
        oneMonthChart = findViewById(R.id.one_month_chart);
        threeMonthChart = findViewById(R.id.three_month_chart);
        sixMonthChart = findViewById(R.id.six_month_chart);
        oneYearChart = findViewById(R.id.one_year_chart);
        planGrowthEver = findViewById(R.id.plan_growth_ever);
        planLine = findViewById(R.id.plan_line);
        touchContainer = findViewById(R.id.touch_container);
        explainContainer = findViewById(R.id.chart_explain_container);
        evaChartView = findViewById(R.id.eva_chart_view);
        evaTab = findViewById(R.id.ll_eva_char_tab);
        evaTabText = findViewById(R.id.tv_eva_chart_tab);
        evaIndicator = findViewById(R.id.v_eva_chart_indicator);
        evaMonthContainer = findViewById(R.id.eva_chart_month_container);
        threeYearTab = findViewById(R.id.tv_eva_chart_three_year);
        fiveYearTab = findViewById(R.id.eva_chart_tv_five_year);
        tenYearTab = findViewById(R.id.eva_chart_tv_ten_year);
        evaHeaderContainer = findViewById(R.id.eva_chart_header_container);
        evaLabelContainer = findViewById(R.id.eva_chart_label_container);
        evaTouchContainer = findViewById(R.id.eva_chart_touch_container);
        dangerText = findViewById(R.id.tv_danger);
        midText = findViewById(R.id.tv_mid);
        changeText = findViewById(R.id.tv_changce);
        tipIcon = findViewById(R.id.iv_tip);

        touchValueName = findViewById(R.id.tv_touch_value_name);
        textX = findViewById(R.id.tv_x);
        textY = findViewById(R.id.tv_y);
    }

    /**
     * All three are rebuilt on every setupChartListeners call and then assigned to both line
     * charts.
     */
    private LineChartView.OnFullscreenClickListener bigChartListener;
    private LineChartView.OnValueSelectedListener touchListener;
    private LineChartView.OnDragStateListener scrollListener;

    /**
     * True only for mf, fiscal and xjb products. It selects the padded scale, the seven-day
     * readout, the four-digit value labels and the fullscreen listener that sends no analytics.
     */
    private boolean usesPeTab() {
        return ProductTypeManager.isMfType(fundType) || ProductTypeManager.isFiscalType(fundType) || ProductTypeManager.isXjb(fundType);
    }

    /**
     * Both line tabs and the eva tab share this listener. A click only calls switchMode with the
     * stored index, so selecting the current tab again still reloads its range.
     */
    class TabClickListener implements OnClickListener {

        int tabIndex;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View view) {
            switchMode(tabIndex);
        }
    }

    private TextView touchValueName;
    private TextView textX;
    private TextView textY;
    private TextView dangerText;
    private TextView midText;
    private TextView changeText;
    private ImageView tipIcon;

    /**
     * Called from loadFundWithSubType after fundType is set. It relabels the range tabs for pf and
     * pbf products, rebuilds the range listeners, and installs drag, fullscreen and touch-readout
     * listeners on both line charts. There are two variants, chosen by usesPeTab.
     */
    void setupChartListeners() {
        // pf and pbf products reuse the first four range tabs for six months, one year, this year
        // and all. RangeClickListener maps them to "6m", "1y", "ty" and "all".
        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            oneMonthChart.setText("近6月");
            threeMonthChart.setText("近1年");
            sixMonthChart.setText("今年以来");
            oneYearChart.setText("全部");
        }
        bindTabListeners();
        // While a chart reports a drag that it handles, both the optional parent ScrollView and
        // the direct parent are told not to intercept touches, so a horizontal scrub does not
        // scroll the page.
        scrollListener = new LineChartView.OnDragStateListener() {
            @Override
            public void onDragStateChanged(boolean needHandle) {
                if (parentScroll != null) {
                    parentScroll.requestDisallowInterceptTouchEvent(needHandle);
                }
                if (HoldingChart.this.getParent() != null) {
                    HoldingChart.this.getParent().requestDisallowInterceptTouchEvent(needHandle);
                }
            }
        };
        chartView.addFullscreenButton();
        totalChartView.addFullscreenButton();
        final TextView timeView = findViewById(R.id.time);
        final TextView navView = findViewById(R.id.nav);
        final TextView productView = findViewById(R.id.product);

        // For mf, fiscal and xjb products, the fullscreen click opens the big chart with no
        // analytics, and the readout shows a seven-day figure instead of a NAV.
        if (usesPeTab()) {
            bigChartListener = new LineChartView.OnFullscreenClickListener() {
                @Override
                public void onFullscreenClick() {
                    // hostActivity comes from setPage, so setPage must have been called before the
                    // fullscreen button is tapped.
                    Intent intent = new Intent(hostActivity, HoldingBigChartActivity.class);
                    intent.putExtra("key_type", fundType);
                    intent.putExtra("key_code", fundCode);
                    intent.putExtra("key_name", fundName);
                    intent.putExtra("key_sub_type", subType);
                    // A mode of 0 opens the gain-rate chart; any other mode opens the total-gain
                    // chart.
                    intent.putExtra("key_chart_type", mode == 0 ? "type_gain_rate" : "type_total_gain");
                    // The time extra is gainRateRange in either mode.
                    intent.putExtra("key_chart_time", gainRateRange);
                    intent.putExtra("key_hide_point", hidePoint);
                    hostActivity.startActivity(intent);
                }
            };
            touchListener = new LineChartView.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String label, double value, double magnitude, boolean pressed) {

                }

                @Override
                public void onNavValueSelected(String label, String value, double magnitude, boolean pressed) {
                    if (pressed) {
                        timeView.setText(label);
                        if (TextUtils.isEmpty(value)) {
                            value = "--";
                        }
                        // In mode 1 the readout shows cumulative gain to two decimals, for example
                        // "12.3456" becomes "累计收益 12.35". The typeface span starts at 5, past the
                        // four-character label and its space.
                        if (mode == 1) {
                            String gain = "累计收益 " + String.format("%.2f", Double.parseDouble(value));
                            SpannableString spannableString = new SpannableString(gain);
                            spannableString.setSpan(new CustomTypefaceSpan(gain, FontUtils.getMediumTypeface(getContext())), 5, gain.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            navView.setText(spannableString);
                            productView.setVisibility(GONE);
                        } else {
                            // In any other mode the value shows with four decimals and a percent
                            // sign, for example "2.1" becomes "七日年化 2.1000%". The span again
                            // starts at 5.
                            String gain = "七日年化 " + String.format("%.4f%%", Double.parseDouble(value));
                            SpannableString spannableString = new SpannableString(gain);
                            spannableString.setSpan(new CustomTypefaceSpan(gain, FontUtils.getMediumTypeface(getContext())), 5, gain.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            navView.setText(spannableString);
                            // In this variant the product line stays hidden whatever the
                            // magnitude, although its text is still prepared below.
                            productView.setVisibility(GONE);
                            if (Double.isNaN(magnitude)) {
                                productView.setText("涨幅 " + "--");
                            } else {
                                // Only positive values get a plus sign: 1.234 becomes "+1.23%",
                                // -0.5 becomes "-0.50%", and 0 becomes "0.00%". indexOf finds the
                                // number after the "涨幅 " prefix, so the colour and typeface spans
                                // cover just the number.
                                String percent;
                                if (magnitude > 0d) {
                                    percent = String.format("+%.2f", magnitude) + "%";
                                } else {
                                    percent = String.format("%.2f", magnitude) + "%";
                                }
                                SpannableString pSpan = new SpannableString("涨幅 " + percent);
                                pSpan.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(magnitude)), pSpan.toString().indexOf(percent), pSpan.toString().indexOf(percent) + percent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                pSpan.setSpan(new CustomTypefaceSpan(percent, FontUtils.getMediumTypeface(getContext())), pSpan.toString().indexOf(percent), pSpan.toString().indexOf(percent) + percent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                productView.setText(pSpan);
                            }
                        }

                        // While pressed, the readout replaces the explanation. On release the
                        // explanation comes back.
                        touchContainer.setVisibility(VISIBLE);
                        explainContainer.setVisibility(GONE);
                    } else {
                        touchContainer.setVisibility(GONE);
                        explainContainer.setVisibility(VISIBLE);

                    }
                }
            };
        } else {
            // For all other types, the fullscreen click first sends an analytics event chosen by
            // product type and subType. It then opens the same big-chart activity with the same
            // extras.
            bigChartListener = new LineChartView.OnFullscreenClickListener() {
                    @Override
                    public void onFullscreenClick() {
                        // Fund and plan events label the chart as either the gain-rate curve or
                        // the total-gain curve, depending on mode. pf and pbf events carry only
                        // the symbol.
                        if (ProductTypeManager.isFundType(fundType)) {
                            EventUtils.trackEventWithProperties(12000, 10, new Pair<String, String>("cate", mode == 0 ? "收益曲线" : "累计收益曲线"), new Pair<String, String>("symbol", fundCode));
                        } else if (ProductTypeManager.isPlanType(fundType)) {
                            if (!NumberFormatUtils.isEmptyString(subType)) {
                                if (ProductTypeManager.isTypeTwo(subType)) {
                                    EventUtils.trackEventWithProperties(12300, 21, new Pair<String, String>("cate", mode == 0 ? "收益曲线" : "累计收益曲线"), new Pair<String, String>("symbol", fundCode));
                                } else if (ProductTypeManager.isTypeThree(subType)) {
                                    EventUtils.trackEventWithProperties(12400, 21, new Pair<String, String>("cate", mode == 0 ? "收益曲线" : "累计收益曲线"), new Pair<String, String>("symbol", fundCode));
                                } else {
                                    EventUtils.trackEventWithProperties(12100, 21, new Pair<String, String>("cate", mode == 0 ? "收益曲线" : "累计收益曲线"), new Pair<String, String>("symbol", fundCode));
                                }
                            } else {
                                EventUtils.trackEventWithProperties(12100, 21, new Pair<String, String>("cate", mode == 0 ? "收益曲线" : "累计收益曲线"), new Pair<String, String>("symbol", fundCode));
                            }
                        } else if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                            EventUtils.trackEventWithProperties(12500, 10, new Pair<String, String>("symbol", fundCode));
                        }
                        Intent intent = new Intent(hostActivity, HoldingBigChartActivity.class);
                        intent.putExtra("key_type", fundType);
                        intent.putExtra("key_code", fundCode);
                        intent.putExtra("key_name", fundName);
                        intent.putExtra("key_sub_type", subType);
                        intent.putExtra("key_chart_type", mode == 0 ? "type_gain_rate" : "type_total_gain");
                        intent.putExtra("key_chart_time", gainRateRange);
                        intent.putExtra("key_hide_point", hidePoint);
                        hostActivity.startActivity(intent);
                    }
            };
            touchListener = new LineChartView.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String label, double value, double magnitude, boolean pressed) {

                }

                @Override
                public void onNavValueSelected(String label, String value, double magnitude, boolean pressed) {
                    if (pressed) {
                        timeView.setText(label);
                        if (TextUtils.isEmpty(value)) {
                            value = "--";
                        }
                        if (mode == 1) {
                            String gain = "累计收益 " + String.format("%.2f", Double.parseDouble(value));
                            SpannableString spannableString = new SpannableString(gain);
                            spannableString.setSpan(new CustomTypefaceSpan(gain, FontUtils.getMediumTypeface(getContext())), 4, gain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            navView.setText(spannableString);
                            productView.setVisibility(GONE);
                        } else {
                            // Outside mode 1 the value is a NAV with four decimals, for example
                            // "1.23456" becomes "净值 1.2346". The span starts at 3, past the
                            // two-character label and its space.
                            String gain = "净值 " + String.format("%.4f", Double.parseDouble(value));
                            SpannableString spannableString = new SpannableString(gain);
                            spannableString.setSpan(new CustomTypefaceSpan(gain, FontUtils.getMediumTypeface(getContext())), 3, gain.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            navView.setText(spannableString);

                            // The change percentage is shown here for most types. The check below
                            // hides it again for pf and pbf products.
                            productView.setVisibility(VISIBLE);

                            if (Double.isNaN(magnitude)) {
                                productView.setText("涨幅 " + "--");
                            } else {
                                String percentV;
                                if (magnitude > 0d) {
                                    percentV = String.format("+%.2f", magnitude) + "%";
                                } else {
                                    percentV = String.format("%.2f", magnitude) + "%";
                                }
                                SpannableString pSpan = new SpannableString("涨幅 " + percentV);
                                pSpan.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(magnitude)), pSpan.toString().indexOf(percentV), pSpan.toString().indexOf(percentV) + percentV.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                pSpan.setSpan(new CustomTypefaceSpan(percentV, FontUtils.getMediumTypeface(getContext())), pSpan.toString().indexOf(percentV), pSpan.toString().indexOf(percentV) + percentV.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                productView.setText(pSpan);
                            }
                        }

                        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                            productView.setVisibility(GONE);
                        }

                        touchContainer.setVisibility(VISIBLE);
                        explainContainer.setVisibility(GONE);
                    } else {
                        touchContainer.setVisibility(GONE);
                        explainContainer.setVisibility(VISIBLE);
                    }
                }
            };
        }
        // Both line charts get the same three listeners, so whichever chart is visible shares one
        // readout and one fullscreen behaviour.
        chartView.touchListener = scrollListener;
        totalChartView.touchListener = scrollListener;
        chartView.fullscreenListener = bigChartListener;
        chartView.valueListener = touchListener;
        totalChartView.fullscreenListener = bigChartListener;
        totalChartView.valueListener = touchListener;
    }

    private LinearLayout evaLabelContainer;
    private LinearLayout evaMonthContainer;
    private TextView threeYearTab;
    private TextView fiveYearTab;
    private TextView tenYearTab;

    private FrameLayout evaHeaderContainer;
    private LinearLayout evaTouchContainer;
    private View touchContainer;
    private View explainContainer;

    String indexCode;
    boolean isPb;
    private String subType;
    HoldingEvaChartAdapter evaAdapter;

    /**
     * Configures the valuation chart's display options, touch forwarding, fullscreen click and
     * readout callbacks. It is called once per loadFundWithSubType, after the line-chart listeners
     * are set up.
     */
    private void setupEvaChart() {
        bindEvaListeners();
        evaChartView.setShowPercent(false);
        evaChartView.setRatio(1.0d);
        evaChartView.setFactor(1);
        evaChartView.addIcon(R.drawable.dj_icon_fullscreen, R.dimen.common_4dp, R.dimen.common_30dp);
        // Pressing on the chart stops the parent ScrollView from intercepting, and ending the
        // press releases it. This uses parentScroll, which setParentScroll provides.
        evaChartView.setPresseListenner(new PressListener() {
            @Override
            public void onPressMove(float x, float y) {
                parentScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPressEnd() {
                parentScroll.requestDisallowInterceptTouchEvent(false);
            }
        });

        // A chart click fetches the rank item for indexCode and, if one arrives, opens the big
        // valuation chart on the current evaRange as either pb or pe. A null item or an HTTP error
        // opens nothing.
        evaChartView.clickListener = new EvaChartView.OnChartClickListener() {
            @Override
            public void onChartClick() {
                HttpSubscriber subscriber = new HttpSubscriber<IndexEvaRankRsp.ItemsBean>() {
                    @Override
                    public void onNext(IndexEvaRankRsp.ItemsBean item) {
                        onRankItem(item);
                    }

                    @Override
                    public void onHttpError(VolleyError e) {

                    }

                    @Override
                    public void onRspError(int error, String message) {
                        super.onRspError(error, message);
                    }


                    public void onRankItem(IndexEvaRankRsp.ItemsBean item) {
                        if (item != null) {
                            new EvaBigChartActivity.Builder()
                                    .setItem(item)
                                    .setSelectYear(evaRange)
                                    .setChartType(isPb ? "pb" : "pe")
                                    .setAdapterClass(HoldingEvaChartAdapter.class)
                                    .start(getContext());
                        }
                    }
                };
                // The request is added to the view's own list, so it is unsubscribed in
                // onDetachedFromWindow.
                subscriptions.add(subscriber);
                FundHttpManager.getInstance().getTradeApi2().getIndexEvaRankItem(indexCode, subscriber);
            }
        };

        // A touch on the chart swaps the horizontal-line legend for the touch readout. When the
        // touch ends, the legend comes back.
        evaChartView.infoListener = new EvaChartView.InfoListener() {
            @Override
            public void onDetailChanged(String sub_v, String v, double percent, String value, double subPercent, boolean isTouch) {
                if (isTouch) {
                    evaTouchContainer.setVisibility(VISIBLE);
                    evaLabelContainer.setVisibility(View.INVISIBLE);
                } else {
                    evaTouchContainer.setVisibility(View.GONE);
                    evaLabelContainer.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onValueChanged(String k, String v) {
                // The readout puts the touched date or key in textX and the value in textY, under
                // a title of "PB " or "PE " chosen from isPb.
                textX.setText(k);
                String title = isPb ? "PB " : "PE ";
                textY.setText(v);
                touchValueName.setText(title);
            }
        };
    }

    /**
     * position picks the segmented-control background: 0 is the left rounded end, 1 the centre, 2
     * the right rounded end, and any other value keeps the current background. Each selected call
     * also sends a range analytics event chosen by product type and subType.
     */
    private void styleRangeTab(TextView textView, boolean selected, int position) {
        if (selected) {
            if (position == 0) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_gray));
            } else if (position == 1) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
            } else if (position == 2) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_gray));
            }
            textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));

            // The event fires on every selected styling, including those triggered by switchMode
            // and the eva year tabs, not only on user range clicks.
            if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                EventUtils.trackEventWithProperties(12500, 13, new Pair<String, String>("symbol", fundCode));
            } else if (ProductTypeManager.isFundType(fundType)) {
                EventUtils.trackEventWithProperties(12000, 9, new Pair<String, String>("symbol", fundCode));
            } else if (ProductTypeManager.isPlanType(fundType)) {
                if (!NumberFormatUtils.isEmptyString(subType)) {
                    if (ProductTypeManager.isTypeThree(subType)) {
                        EventUtils.trackEventWithProperties(12400, 13, new Pair<String, String>("symbol", fundCode));
                    } else if (ProductTypeManager.isTypeTwo(subType)) {
                        EventUtils.trackEventWithProperties(12300, 13, new Pair<String, String>("symbol", fundCode));
                    } else {
                        EventUtils.trackEventWithProperties(12100, 7, new Pair<String, String>("symbol", fundCode));
                    }
                } else {
                    EventUtils.trackEventWithProperties(12100, 7, new Pair<String, String>("symbol", fundCode));
                }
            }

        } else {
            // Unselected tabs get the normal background for their position and the level-3 text
            // colour.
            if (position == 0) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            } else if (position == 1) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            } else if (position == 2) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            }
            textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }

    /**
     * These are the start ranges for each tab. loadFundWithSubType raises totalGainRange to "1y"
     * for pf and pbf products, whose range tabs have no "1m".
     */
    private String gainRateRange = "1m";
    private String totalGainRange = "1m";
    private String evaRange = "3y";
    /**
     * Set only by setPage. Both fullscreen listeners start activities from it.
     */
    Activity hostActivity;
    private FunctionPage page;

    public void setName(String name) {
        this.fundName = name;
    }

    public void setParentScroll(ScrollView parent) {
        this.parentScroll = parent;
    }

    /**
     * Loads with an empty subType. selectRange then keeps the stored subType, because it only
     * overwrites it with a non-empty value.
     */
    public void loadFund(String type, String code) {
        loadFundWithSubType(type, code, "");
    }

    /**
     * type must be non-null, because a switch on a null String throws NullPointerException. Fields
     * are set first because setupChartListeners, the rebuilt range listeners and the request code
     * all read them.
     */
    public void loadFundWithSubType(String type, String fundCode, String subType) {
        this.fundType = type;
        this.fundCode = fundCode;
        this.subType = subType;
        setupChartListeners();
        setupEvaChart();
        // switchMode with the current mode selects that tab's range and may start a fetch. It runs
        // before the type switch below, so a range change made there affects later selections, not
        // this first one.
        switchMode(mode);
        switch (fundType) {
            case "licai":
                setVisibility(GONE);
                break;
            case "fund":
                // Plain funds hide the plan-only "all" tab and its divider, so the one-year tab
                // becomes the right-rounded end (position 2).
                planGrowthEver.setVisibility(GONE);
                planLine.setVisibility(GONE);
                styleRangeTab(oneYearChart, false, 2);
                break;
            case "plan":
                // Plans show the "all" tab at the right end, so the one-year tab is styled as a
                // centre segment (position 1).
                planGrowthEver.setVisibility(View.VISIBLE);
                planLine.setVisibility(View.VISIBLE);
                styleRangeTab(oneYearChart, false, 1);
                break;
            case "pbf":
                totalGainRange = "1y";
                setVisibility(View.VISIBLE);
                break;
            case "pf":
                totalGainRange = "1y";
                setVisibility(View.VISIBLE);
                break;
            case "mf":
            case "fiscal":
            case "xjb":
                // Money-market-style products rename the two line tabs to cumulative gain and
                // seven-day annualised.
                totalGainTabText.setText("累计收益");
                gainRateTabText.setText("七日年化");
                break;
            default:
                break;
        }
    }

    /**
     * The update flag only controls whether a fetched response is drawn; a cache hit always draws.
     * Every call shown here passes true.
     */
    public void selectRange(String range, boolean update, String subType) {
        if (!FundStringUtil.isEmpty(subType)) {
            this.subType = subType;
        }

        // licai products hide the whole view and never fetch.
        if (ProductTypeManager.isLicaiType(fundType)) {
            setVisibility(GONE);
            return;
        }

        // Line tabs style the month row, and the eva tab styles the year row. An unknown key
        // leaves the tabs as they were.
        if (mode == gainRateTabIndex || mode == totalGainTabIndex) {
            setTimeTabUI(range);
        } else {
            setPeOrPbTabUI(range);
        }

        // Each branch stores the range as the tab's current one before drawing or fetching,
        // because response callbacks compare against it. A response for an older range is cached
        // but not drawn.
        switch (mode) {
            case 0:
                gainRateRange = range;
                if (gainRateCache.get(range) != null) {
                    setGainRateData(gainRateCache.get(range));
                } else {
                    fetchGainRate(range, update);
                }
                break;
            case 1:
                totalGainRange = range;
                if (totalGainCache.get(range) != null) {
                    setTotalGainData(totalGainCache.get(range));
                } else {
                    fetchTotalGain(range, update);
                }
                break;
            case 2:
                evaRange = range;
                // The cache is picked by isPb. If it misses, fetchEvaGrowth fetches the metric
                // that isPb currently names.
                boolean hasCache = false;
                if (isPb) {
                    if (pbCache.get(range) != null) {
                        showEvaGrowth(pbCache.get(range),"pb");
                        hasCache = true;
                    }
                }
                if (!isPb) {
                    if (peCache.get(range) != null) {
                        showEvaGrowth(peCache.get(range),"pe");
                        hasCache = true;
                    }
                }
                if (!hasCache) {
                    fetchEvaGrowth(evaRange, update);
                }
                break;
        }
    }

    /**
     * Only "3y", "5y" and "all" match. Passing true for one tab and false for the others keeps
     * exactly one year tab highlighted.
     */
    private void setPeOrPbTabUI(String range) {

        switch (range) {
            case "3y":
                styleRangeTab(threeYearTab, true, 0);
                styleRangeTab(fiveYearTab, false, 1);
                styleRangeTab(tenYearTab, false, 2);
                break;
            case "5y":
                styleRangeTab(threeYearTab, false, 0);
                styleRangeTab(fiveYearTab, true, 1);
                styleRangeTab(tenYearTab, false, 2);
                break;
            case "all":
                styleRangeTab(threeYearTab, false, 0);
                styleRangeTab(fiveYearTab, false, 1);
                styleRangeTab(tenYearTab, true, 2);
                break;
        }
    }

    /**
     * pf and pbf share one endpoint, and plan and the fund-like types each have their own. A type
     * with no case here, such as licai, starts no request.
     */
    private void fetchGainRate(String range, final boolean animate) {
        switch (fundType) {
            case "pf":
                fetchPfGainRate(range, animate);
                break;
            case "pbf":
                fetchPfGainRate(range, animate);
                break;
            case "plan":
                fetchPlanGainRate(range, animate);
                break;
            case "xjb":
            case "fund":
            case "mf":
            case "fiscal":
                fetchFundGainRate(range, animate);
                break;
        }
    }

    /**
     * Every product type uses the same holding income curve endpoint. The response is drawn only
     * if animate is set and both the range and the total-gain tab are still current.
     */
    private void fetchTotalGain(final String range, final boolean animate) {
        final HttpSubscriber subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                onGrowth(growth);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onRspError(int error, String message) {
                super.onRspError(error, message);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
            }

            public void onGrowth(Growth growth) {
                if (animate && totalGainRange.equalsIgnoreCase(range) && mode == totalGainTabIndex) {
                    setTotalGainData(growth);
                }
                // Null results are not cached, so the next selection of this range tries the
                // network again.
                if (growth != null) {
                    totalGainCache.put(range, growth);
                }
            }
        };
        subscriptions.add(subscriber);
        FundHttpManager.getInstance().getConfigApi().fetchHoldingIncomeCurve(fundCode, range, subscriber);
    }

    /**
     * Used for both pf and pbf. Errors fall through to the base subscriber and leave the chart as
     * it is.
     */
    private void fetchPfGainRate(final String range, final boolean animate) {
        final HttpSubscriber subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                onGrowth(growth);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onRspError(int error, String message) {
                super.onRspError(error, message);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
            }

            public void onGrowth(Growth growth) {
                if (animate && gainRateRange.equalsIgnoreCase(range) && mode == gainRateTabIndex) {
                    setGainRateData(growth);
                }
                if (growth != null) {
                    gainRateCache.put(range, growth);
                }
            }
        };
        subscriptions.add(subscriber);
        FundHttpManager.getInstance().getFundApi().getNavGrowth(fundCode, range, subscriber);
    }

    /**
     * The draw guard checks only that evaRange still matches, not the current tab. isPb is read
     * when the response arrives, which decides both the chart type and which cache receives it.
     */
    private void fetchEvaGrowth(final String range, final boolean animate) {
        HttpSubscriber subscriber = new HttpSubscriber<EvaGrowth>() {
            @Override
            public void onNext(EvaGrowth evaGrowth) {
                onEvaGrowth(evaGrowth);
            }

            public void onEvaGrowth(EvaGrowth evaGrowth) {
                if (animate && evaRange.equalsIgnoreCase(range)) {
                    showEvaGrowth(evaGrowth, isPb ? "pb" : "pe");
                }
                if (evaGrowth != null) {
                    if (isPb) {
                        pbCache.put(range, evaGrowth);
                    } else {
                        peCache.put(range, evaGrowth);
                    }
                }
            }
        };
        subscriptions.add(subscriber);
        // isPb decides between the PB and PE growth endpoints. Both are queried with indexCode,
        // which comes from setEvaTarget.
        if (isPb) {
            FundHttpManager.getInstance().getTradeApi2().getIndexEvaPbGrowth(indexCode, range, subscriber);
        } else {
            FundHttpManager.getInstance().getTradeApi2().getIndexEvaPeGrowth(indexCode, range, subscriber);
        }
    }

    /**
     * Only subscribers on this view's own list are unsubscribed. Gain-rate requests for plan and
     * fund types are registered with the page instead.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
    }

    /**
     * Maps the year tabs 0, 1 and 2 to "3y", "5y" and "all". Any other index leaves rangeKey null.
     */
    class EvaRangeClickListener implements OnClickListener {

        String rangeKey;

        public EvaRangeClickListener(int index) {
            switch (index) {
                case 0:
                    rangeKey = "3y";
                    break;
                case 1:
                    rangeKey = "5y";
                    break;
                case 2:
                    rangeKey = "all";
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Crosshairs on both line charts are cleared before the range changes, so a readout
            // from the old data does not remain.
            chartView.hideCrosshair();
            totalChartView.hideCrosshair();
            selectRange(rangeKey, true, subType);

        }
    }

    /**
     * The key is fixed at construction. For pf and pbf types, tabs 0 to 3 map to "6m", "1y", "ty"
     * and "all"; for other types they map to "1m", "3m", "6m" and "1y". Tab 4 is always "all", and
     * any other index falls back to "6m".
     */
    class RangeClickListener implements OnClickListener {

        String sectionKey;

        public RangeClickListener(int index) {
            switch (index) {
                case 0:
                    if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                        sectionKey = "6m";
                    } else {
                        sectionKey = "1m";
                    }
                    break;
                case 1:
                    if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                        sectionKey = "1y";
                    } else {
                        sectionKey = "3m";

                    }
                    break;
                case 2:
                    if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                        sectionKey = "ty";
                    } else {
                        sectionKey = "6m";

                    }
                    break;
                case 3:
                    if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                        sectionKey = "all";
                    } else {
                        sectionKey = "1y";

                    }
                    break;
                case 4:
                    sectionKey = "all";
                    break;
                default:
                    sectionKey = "6m";
            }
        }

        @Override
        public void onClick(View view) {
            // Only fund and plan types send a range-click event, and the mode chooses the action
            // number. For a plan with an empty subType the event carries only the section.
            if ("fund".equalsIgnoreCase(fundType)) {
                EventUtils.trackEventWithProperties(12000, mode == 0 ? 9 : 17, new Pair<String, String>("section", sectionKey), new Pair<String, String>("symbol", fundCode));
            } else if ("plan".equalsIgnoreCase(fundType)) {
                if (!NumberFormatUtils.isEmptyString(subType)) {
                    if ("2".equals(subType)) {
                        EventUtils.trackEventWithProperties(12300, mode == 0 ? 19 : 20, new Pair<String, String>("section", sectionKey), new Pair<String, String>("symbol", fundCode));
                    } else if ("3".equals(subType)) {
                        EventUtils.trackEventWithProperties(12400, mode == 0 ? 19 : 20, new Pair<String, String>("section", sectionKey), new Pair<String, String>("symbol", fundCode));
                    } else {
                        EventUtils.trackEventWithProperties(12100, mode == 0 ? 19 : 20, new Pair<String, String>("section", sectionKey), new Pair<String, String>("symbol", fundCode));
                    }
                } else {
                    EventUtils.trackEventWithProperties(12100, mode == 0 ? 19 : 20, new Pair<String, String>("section", sectionKey));
                }
            }
            chartView.hideCrosshair();
            totalChartView.hideCrosshair();
            selectRange(sectionKey, true, subType);
        }
    }

    /**
     * An empty range does nothing. pf and pbf products use their own key set; every other type
     * uses the standard month keys.
     */
    private void setTimeTabUI(String range) {
        if (TextUtils.isEmpty(range)) return;

        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            setSpecialRangeTabs(range);
        } else {
            setStandardRangeTabs(range);
        }
    }

    // Range tabs for pf / pbf products: 6m, 1y, this year, all.
    private void setSpecialRangeTabs(String range) {
        switch (range) {
            case "6m":
                styleRangeTab(oneMonthChart, true, 0);
                styleRangeTab(threeMonthChart, false, 1);
                styleRangeTab(sixMonthChart, false, 1);
                // Plans place the one-year tab in the centre because the "all" tab follows it. For
                // other types it is the right end.
                styleRangeTab(oneYearChart, false, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                // With this key set the plan "all" tab is always styled unselected, because "all"
                // selects the one-year slot instead.
                styleRangeTab(planGrowthEver, false, 2);
                break;
            case "1y":
                styleRangeTab(oneMonthChart, false, 0);
                styleRangeTab(threeMonthChart, true, 1);
                styleRangeTab(sixMonthChart, false, 1);
                styleRangeTab(oneYearChart, false, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                styleRangeTab(planGrowthEver, false, 2);
                break;
            case "ty":
                styleRangeTab(oneMonthChart, false, 0);
                styleRangeTab(threeMonthChart, false, 1);
                styleRangeTab(sixMonthChart, true, 1);
                styleRangeTab(oneYearChart, false, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                styleRangeTab(planGrowthEver, false, 2);
                break;
            case "all":
                styleRangeTab(oneMonthChart, false, 0);
                styleRangeTab(threeMonthChart, false, 1);
                styleRangeTab(sixMonthChart, false, 1);
                styleRangeTab(oneYearChart, true, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                styleRangeTab(planGrowthEver, false, 2);
                break;
        }
    }

    /**
     * Keys "1m", "3m", "6m" and "1y" select the four month tabs, and "all" selects the plan-only
     * tab. Any other key leaves the styling unchanged.
     */
    private void setStandardRangeTabs(String range) {
        switch (range) {
            case "1m":
                styleRangeTab(oneMonthChart, true, 0);
                styleRangeTab(threeMonthChart, false, 1);
                styleRangeTab(sixMonthChart, false, 1);
                styleRangeTab(oneYearChart, false, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                styleRangeTab(planGrowthEver, false, 2);
                break;
            case "3m":
                styleRangeTab(oneMonthChart, false, 0);
                styleRangeTab(threeMonthChart, true, 1);
                styleRangeTab(sixMonthChart, false, 1);
                styleRangeTab(oneYearChart, false, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                styleRangeTab(planGrowthEver, false, 2);
                break;
            case "6m":
                styleRangeTab(oneMonthChart, false, 0);
                styleRangeTab(threeMonthChart, false, 1);
                styleRangeTab(sixMonthChart, true, 1);
                styleRangeTab(oneYearChart, false, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                styleRangeTab(planGrowthEver, false, 2);
                break;
            case "1y":
                styleRangeTab(oneMonthChart, false, 0);
                styleRangeTab(threeMonthChart, false, 1);
                styleRangeTab(sixMonthChart, false, 1);
                styleRangeTab(oneYearChart, true, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                styleRangeTab(planGrowthEver, false, 2);
                break;
            case "all":
                styleRangeTab(oneMonthChart, false, 0);
                styleRangeTab(threeMonthChart, false, 1);
                styleRangeTab(sixMonthChart, false, 1);
                styleRangeTab(oneYearChart, false, ProductTypeManager.isPlanType(fundType) ? 1 : 2);
                styleRangeTab(planGrowthEver, true, 2);
                break;
        }
    }

    /**
     * page must be non-null because its host activity is read at once. The page also owns the
     * gain-rate subscriptions for plan and fund types.
     */
    public void setPage(FunctionPage page) {
        this.page = page;
        this.hostActivity = page.getHostActivity();
    }

    /**
     * Plan gain rates come from the rank API. Unlike the pf fetch, an error on the current range
     * and tab clears the chart.
     */
    private void fetchPlanGainRate(final String range, final boolean animate) {
        final HttpSubscriber subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                onGrowth(growth);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                // An error clears the gain-rate chart by drawing null while it still shows this range.
                if (gainRateRange.equalsIgnoreCase(range) && mode == gainRateTabIndex) {
                    setGainRateData(null);
                }
            }

            @Override
            public void onRspError(int error, String message) {
                super.onRspError(error, message);
                if (gainRateRange.equalsIgnoreCase(range) && mode == gainRateTabIndex) {
                    setGainRateData(null);
                }
            }

            public void onGrowth(Growth growth) {
                // Cached before drawing. Like the pf fetch, both the range and the current tab
                // are checked.
                if (growth != null) {
                    gainRateCache.put(range, growth);
                }
                if (animate && gainRateRange.equalsIgnoreCase(range) && mode == gainRateTabIndex) {
                    setGainRateData(growth);
                }
            }
        };
        // Without a page the request still runs, but nothing holds its subscription.
        if (page != null) {
            page.addSubscription(subscriber);
        }
        FundHttpManager.getInstance().getRankApi().getGrowth(fundCode, range, "1", subscriber);
    }

    /**
     * Used for xjb, fund, mf and fiscal. The response and error handling match the plan fetch,
     * except that here the chart is drawn before the growth is cached.
     */
    private void fetchFundGainRate(final String range, final boolean animate) {
        final HttpSubscriber subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                onGrowth(growth);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                if (gainRateRange.equalsIgnoreCase(range) && mode == gainRateTabIndex) {
                    setGainRateData(null);
                }
            }

            @Override
            public void onRspError(int error, String message) {
                super.onRspError(error, message);
                if (gainRateRange.equalsIgnoreCase(range) && mode == gainRateTabIndex) {
                    setGainRateData(null);
                }
            }

            public void onGrowth(Growth growth) {
                if (animate && gainRateRange.equalsIgnoreCase(range) && mode == gainRateTabIndex) {
                    setGainRateData(growth);
                }
                if (growth != null) {
                    gainRateCache.put(range, growth);
                }
            }
        };
        if (page != null) {
            page.addSubscription(subscriber);
        }
        // The raw Subscriber cast lets the generic subscriber pass to the trade API's getGrowth.
        FundHttpManager.getInstance().getTradeApi2().getGrowth(fundCode, range, (Subscriber) subscriber);
    }

    /**
     * Turns fundNavGrowth rows into up to three line series, one per growthLines entry. Each
     * series gets its colour, width, per-point values, dates, NAV strings, change percentages and
     * buy/sell markers; the setter then fills the header labels from the last row and pushes
     * everything through chartAdapter into chartView. All label rows are hidden first, so only the
     * rows for drawn lines reappear.
     */
    public void setGainRateData(Growth growth) {
        for (View view : labelViews) {
            view.setVisibility(GONE);
        }
        // Both arrays must be non-empty. Anything else goes to the else branch, which clears the
        // chart but leaves the labels hidden.
        if (growth != null && growth.fundNavGrowth != null && growth.fundNavGrowth.length != 0 && growth.growthLines != null && growth.growthLines.length != 0) {
            setVisibility(View.VISIBLE);
            // at most three lines are drawn
            int typeCount = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;
            // length is the number of time points, and every series receives exactly that many
            // entries per list unless a row fails.
            int length = growth.fundNavGrowth.length;
            com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries[] series = new com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries[typeCount];
            for (int i = 0; i < typeCount; i++) {
                series[i] = new com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries();
                // pf and pbf products read pe_line_colors and the rest read line_colors. Either
                // array needs at least three entries, since i can reach 2.
                if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                    series[i].color = ResourceUtil.getIntArray(R.array.pe_line_colors)[i];
                } else {
                    series[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
                }
                // The first line, the product itself, is drawn twice as thick as the comparison
                // lines.
                if (i == 0) {
                    series[i].width = 4;
                } else {
                    series[i].width = 2;
                }
                series[i].data = new ArrayList<>(length);

                labelViews[i].setVisibility(VISIBLE);
                titleLabels[i].setText(growth.growthLines[i].lineName);
                try {
                    // The header value is taken from the last row for this line's key. If the key
                    // is missing or not numeric, the exception is logged and the label keeps its
                    // previous text and colour.
                    Float percent = growth.fundNavGrowth[length - 1].get(growth.growthLines[i].lineKey).getAsFloat();
                    if (percent > 0) {
                        incomeLabels[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                    } else if (percent < 0) {
                        incomeLabels[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                    } else {
                        incomeLabels[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                    }
                    // For mf, fiscal and xjb the value is shown as-is with four digits. Otherwise
                    // it is a fraction multiplied by 100, for example 0.0523 becomes "+5.23%", and
                    // a non-positive value gets no sign prefix.
                    if (percent > 0) {
                        if (usesPeTab()) {
                            incomeLabels[i].setText(String.format(" +%s%%", NumberFormatUtils.formatDecimalDigits(percent, 4)));
                        } else {
                            incomeLabels[i].setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(percent * 100)));

                        }
                    } else {
                        if (usesPeTab()) {
                            incomeLabels[i].setText(String.format(" %s%%", NumberFormatUtils.formatDecimalDigits(percent, 4)));
                        } else {
                            incomeLabels[i].setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(percent * 100)));
                        }
                    }
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
            for (int j = 0; j < length; j++) {
                try {
                    JsonObject pNav = growth.fundNavGrowth[j];
                    for (int i = 0; i < typeCount; i++) {
                        JsonElement number = pNav.get(growth.growthLines[i].lineKey);
                        JsonElement date = pNav.get("date");
                        JsonElement nav;
                        // mf, fiscal and xjb products read the line's own value as the readout
                        // text. Other types read the row's "nav" field.
                        if (ProductTypeManager.isXjb(fundType) || ProductTypeManager.isMfType(fundType) || ProductTypeManager.isFiscalType(fundType)) {
                            nav = pNav.get(growth.growthLines[i].lineKey);
                        } else {
                            nav = pNav.get("nav");
                        }
                        JsonElement percentage = pNav.get("percentage");
                        if (number != null) {
                            series[i].data.add(number.getAsDouble());
                        } else {
                            // a missing value repeats the previous point
                            if (j > 0) {
                                // Reading index j - 1 works because each earlier row added exactly
                                // one value to every series. Any exception stops the loop at once,
                                // so no row is ever half-filled when the next begins.
                                series[i].data.add(series[i].data.get(j - 1));
                            } else {
                                series[i].data.add(0d);
                            }
                        }
                        if (date != null) {
                            series[i].xnames.add(date.getAsString());
                        } else {
                            series[i].xnames.add("");
                        }
                        if (nav != null) {
                            series[i].navs.add(nav.getAsString());
                        } else {
                            series[i].navs.add("");
                        }
                        if (percentage != null) {
                            // Percentages are divided by 100 before storing, for example 1.5
                            // becomes 0.015. A missing field is stored as NaN, which the touch
                            // readout shows as a placeholder.
                            series[i].percentage.add(percentage.getAsDouble() / 100d);
                        } else {
                            series[i].percentage.add(Double.NaN);
                        }
                        // Buy and sell markers are taken from the first line only. A flag of 1
                        // records the point index as a buy, 2 as a sell, and any other value is
                        // ignored.
                        if (i == 0 && !hidePoint) {
                            JsonElement val = pNav.get("point_flag");
                            if (val != null) {
                                try {
                                    int flag = val.getAsInt();
                                    if (flag == 1) {
                                        series[i].buyPoints.add(j);
                                    } else if (flag == 2) {
                                        series[i].sellPoints.add(j);
                                    }
                                } catch (Exception e) {
                                    Logger.d(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.d(e);
                    // A malformed row stops the loop. The series keep the points read so far and
                    // are still drawn.
                    break;
                }
            }
            ArrayList<com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries> seriesList = new ArrayList<>();
            // The series are handed over in reverse, so the thick primary line ends up last in the
            // list.
            for (int i = typeCount - 1; i >= 0; i--) {
                seriesList.add(series[i]);
            }
            chartAdapter.setSeries(seriesList);
            List<String> labels = new ArrayList<>();
            // The axis shows only the first and last dates. If either is missing, two empty labels
            // are used instead.
            try {
                labels.add(growth.fundNavGrowth[0].get("date").getAsString());
                labels.add(growth.fundNavGrowth[length - 1].get("date").getAsString());
                chartAdapter.setLabels(labels);
            } catch (Exception e) {
                labels.clear();
                labels.add("");
                labels.add("");
                Logger.d(e);
                chartAdapter.setLabels(labels);
            }
            chartView.updateFromAdapter();
        } else {
            // With no usable data the shared adapter is emptied and the chart redrawn. Before the
            // first switchMode, chartAdapter is null and nothing happens.
            if (chartAdapter != null) {
                chartAdapter.setSeries(null);
                chartView.updateFromAdapter();
            }
        }
    }

    /**
     * Mirrors setGainRateData for incomeLine rows. The differences: values are plain amounts
     * without a percent sign, readout text comes from "total_gain", there are no change
     * percentages, markers ignore hidePoint, and it draws into totalChartView.
     */
    public void setTotalGainData(Growth growth) {
        for (View view : labelViews) {
            view.setVisibility(GONE);
        }
        if (growth != null && growth.incomeLine != null && growth.incomeLine.length != 0 && growth.growthLines != null && growth.growthLines.length != 0) {
            setVisibility(View.VISIBLE);
            int typeCount = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;
            int length = growth.incomeLine.length;
            com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries[] series = new com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries[typeCount];
            for (int i = 0; i < typeCount; i++) {
                series[i] = new com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries();
                if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                    series[i].color = ResourceUtil.getIntArray(R.array.pe_line_colors)[i];
                } else {
                    series[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
                }
                if (i == 0) {
                    series[i].width = 4;
                } else {
                    series[i].width = 2;
                }
                series[i].data = new ArrayList<>(length);

                labelViews[i].setVisibility(VISIBLE);
                titleLabels[i].setText(growth.growthLines[i].lineName);
                try {
                    Float percent = growth.incomeLine[length - 1].get(growth.growthLines[i].lineKey).getAsFloat();

                    if (percent > 0) {
                        incomeLabels[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                    } else if (percent < 0) {
                        incomeLabels[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                    } else {
                        incomeLabels[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                    }
                    // The last row's amount is shown with two-decimal formatting and no scaling;
                    // only positive amounts get a plus prefix.
                    if (percent > 0) {
                        incomeLabels[i].setText(String.format(" +%s", NumberFormatUtils.formatTwoDecimals(percent)));
                    } else {
                        incomeLabels[i].setText(String.format(" %s", NumberFormatUtils.formatTwoDecimals(percent)));
                    }
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
            for (int j = 0; j < length; j++) {
                try {
                    JsonObject pNav = growth.incomeLine[j];
                    for (int i = 0; i < typeCount; i++) {
                        JsonElement number = pNav.get(growth.growthLines[i].lineKey);
                        JsonElement date = pNav.get("date");
                        // The touch readout shows each row's total_gain string, the same value for
                        // every line.
                        JsonElement nav = pNav.get("total_gain");
                        if (number != null) {
                            series[i].data.add(number.getAsDouble());
                        } else {
                            if (j > 0) {
                                series[i].data.add(series[i].data.get(j - 1));
                            } else {
                                series[i].data.add(0d);
                            }
                        }
                        if (date != null) {
                            series[i].xnames.add(date.getAsString());
                        } else {
                            series[i].xnames.add("");
                        }
                        if (nav != null) {
                            series[i].navs.add(nav.getAsString());
                        } else {
                            series[i].navs.add("");
                        }
                        // Buy and sell markers here are added whatever hidePoint says.
                        if (i == 0) {
                            JsonElement val = pNav.get("point_flag");
                            if (val != null) {
                                try {
                                    int flag = val.getAsInt();
                                    if (flag == 1) {
                                        series[i].buyPoints.add(j);
                                    } else if (flag == 2) {
                                        series[i].sellPoints.add(j);
                                    }
                                } catch (Exception e) {
                                    Logger.d(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.d(e);
                    break;
                }
            }
            ArrayList<com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries> seriesList = new ArrayList<>();
            for (int i = typeCount - 1; i >= 0; i--) {
                seriesList.add(series[i]);
            }
            chartAdapter.setSeries(seriesList);
            List<String> labels = new ArrayList<>();
            try {
                labels.add(growth.incomeLine[0].get("date").getAsString());
                labels.add(growth.incomeLine[length - 1].get("date").getAsString());
                chartAdapter.setLabels(labels);
            } catch (Exception e) {
                labels.clear();
                labels.add("");
                labels.add("");
                Logger.d(e);
                chartAdapter.setLabels(labels);
            }
            // totalChartView is redrawn through the same shared adapter that switchMode installed
            // for this tab.
            totalChartView.updateFromAdapter();
        } else {
            if (chartAdapter != null) {
                chartAdapter.setSeries(null);
                totalChartView.updateFromAdapter();
            }
        }
    }

    /**
     * Builds a single valuation series from the PE or PB list named by type. It sets the
     * horizontal reference lines and their legend, then refreshes the eva chart. A null growth
     * clears the chart and returns early.
     */
    private void showEvaGrowth(EvaGrowth evaGrowth, String type) {
        if (evaGrowth == null) {
            evaAdapter.setSeries((List<ChartSeries>) null);
            evaChartView.refreshChart();
            return;
        }
        List<EvaGrowth.HorizontalLinesBean> horizontalLinesBeans = evaGrowth.horizontalLinesBeans;
        // Without reference lines the legend is hidden. The valuation series is still built and
        // set below.
        if (horizontalLinesBeans == null||horizontalLinesBeans.size()==0) {
            evaAdapter.setSeries((List<ChartSeries>) null);
            evaLabelContainer.setVisibility(View.INVISIBLE);
        }else{
            evaLabelContainer.setVisibility(VISIBLE);
            // The first three reference lines go to the change, middle and danger legend texts, in
            // that order, each shown as name, colon and value to two decimals in the line's own
            // colour. Lines beyond the third get no legend.
            for (int i = 0; i < horizontalLinesBeans.size(); i++) {
                EvaGrowth.HorizontalLinesBean bean = horizontalLinesBeans.get(i);
                switch (i) {
                    case 0:
                        changeText.setText(bean.lineName + ":" + StringFormatter.formatFixed(bean.lineValue.doubleValue(), 2));
                        changeText.setTextColor(Color.parseColor(bean.lineColor));
                        break;
                    case 1:
                        midText.setText(bean.lineName + ":" + StringFormatter.formatFixed(bean.lineValue.doubleValue(), 2));
                        midText.setTextColor(Color.parseColor(bean.lineColor));
                        break;
                    case 2:
                        dangerText.setText(bean.lineName + ":" + StringFormatter.formatFixed(bean.lineValue.doubleValue(), 2));
                        dangerText.setTextColor(Color.parseColor(bean.lineColor));
                        break;
                }
            }
        }


        int length = 0;
        // The point count comes from the list that matches type. A type other than "pe" or "pb"
        // leaves it at 0, giving an empty series.
        switch (type) {
            case "pe":
                length = evaGrowth.indexEvaPeGrowthsBeans.size();
                break;
            case "pb":
                length = evaGrowth.indexEvaPbGrowthsBeans.size();
                break;
        }
        // Only one series is built. Its order and type fields are set from the chart line colour
        // and the value 2.
        ChartSeries[] series = new ChartSeries[1];
        for (int i = 0; i < 1; i++) {
            series[i] = new ChartSeries();
            if (i == 0) {
                series[i].order = ResourceUtil.getColor(R.color.chart_line);
            } else {
                series[i].order = ResourceUtil.getColor(R.color.chart_average);
            }
            if (i == 0) {
                series[i].type = 2;
            } else {
                series[i].type = 2;
            }
            series[i].values = new ArrayList<>(length);
            series[i].name = "";
        }
        // Timestamps are turned into yyyy-MM-dd labels through java.util.Date, which reads them as
        // epoch milliseconds in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (int j = 0; j < length; j++) {
            double pb = 0d;
            String label = "";
            switch (type) {
                case "pe":
                    EvaGrowth.IndexEvaPeGrowthsBean peGrowthsBean = evaGrowth.indexEvaPeGrowthsBeans.get(j);
                    label = dateFormat.format(new Date(peGrowthsBean.ts));
                    pb = peGrowthsBean.pe;
                    break;
                case "pb":
                    EvaGrowth.IndexEvaPbGrowthsBean pbGrowthsBean = evaGrowth.indexEvaPbGrowthsBeans.get(j);
                    label = dateFormat.format(new Date(pbGrowthsBean.ts));
                    pb = pbGrowthsBean.pb;
                    break;
            }
            // The same PE or PB value is stored as both the percent and the plotted value of each
            // point.
            series[0].percents.add(pb);
            series[0].labels.add(label);
            series[0].values.add(pb);
        }

        ArrayList<ChartSeries> seriesList = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            seriesList.add(series[i]);
        }
        // The reference lines are set on the adapter before the series, so both are in place when
        // refreshChart runs.
        evaAdapter.setHorizontalLines(evaGrowth.horizontalLinesBeans);
        evaAdapter.setSeries(seriesList);
        // With no points, get(0) throws IndexOutOfBoundsException, and the handler sets two empty
        // end labels instead.
        try {
            evaAdapter.setEndLabels(series[0].labels.get(0), series[0].labels.get(series[0].labels.size() - 1));
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
            evaAdapter.setEndLabels("", "");
        }
        evaChartView.refreshChart();
    }

    /**
     * Must be called before the eva tab is used, because its fetches, cache choice and titles read
     * indexCode and isPb. The tab itself becomes visible only here.
     */
    public void setEvaTarget(boolean isPb, String indexCode) {
        this.indexCode = indexCode;
        this.isPb = isPb;
        evaTab.setVisibility(VISIBLE);
        if(isPb){
            evaTabText.setText("PB走势");
        }else{
            evaTabText.setText("PE走势");
        }
    }

    /**
     * Does nothing if the layout has no tip icon. Otherwise a tap calls the given listener, which
     * must be non-null.
     */
    public void setEvaChartHeaderIconTip(final OnTipClickListener listener) {
        if (tipIcon != null) {
            tipIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTipClicked();
                }
            });
        }
    }

    /**
     * Lets the host respond when the valuation header's tip icon is tapped.
     */
    public interface OnTipClickListener {
        void onTipClicked();
    }
}
