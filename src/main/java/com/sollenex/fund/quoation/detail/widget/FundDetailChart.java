/*
 * Renders a fund detail chart card with two tabs: a daily yield line chart and an intraday
 * estimate chart, plus a four-button time-range strip, three legend labels and a touch readout.
 * setupFund must run first. It stores the code and type, builds the SectionBase presenter from
 * SectionFactory, wires both charts to adapters that presenter creates, and selects the yield tab.
 * A range click maps a button to a type-specific range code and calls switchTimeRange. That method
 * draws from valueGrowthCache or computeGrowthCache when the range is already stored, and
 * otherwise asks the presenter to load it. The presenter answers through the SectionCallback
 * methods, which fill the caches and hand data to setData or onDataUpdated to build ChartSeries
 * for the adapters.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.ComputeNav;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.chart.BigChartActivity;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.ComputeChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.detail.widget.chart.SectionBase;
import com.sollenex.fund.quoation.detail.widget.chart.SectionCallback;
import com.sollenex.fund.quoation.detail.widget.chart.SectionFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.internal.util.SubscriptionList;

/**
 * Description:详情出现的图表组件
 */
public class FundDetailChart extends LinearLayout implements SectionCallback {

    // 标题
    protected TextView chartTitle;
    // 标题说明
    protected TextView chartTitleExplain;
    // 单图表标题栏
    protected RelativeLayout singleChartTitleBar;
    /**
     * Tappable container that opens the net value window through openHistory; initDayChart hides
     * it.
     */
    LinearLayout valueChartContainer;
    // 单图表标题栏
    RelativeLayout singleChartTitleLayout;
    // 单图表副标题
    TextView singleChartSubtitle;
    // 单图表标题
    TextView singleChartTitle;
    // 详情类型Tab
    protected LinearLayout chartTypeContainer;
    // Tab收益
    protected LinearLayout yieldContainer;
    // 收益Tab下划线
    protected View yieldLine;
    // 收益
    protected TextView yieldText;
    // Tab估算收益
    protected LinearLayout computeYieldContainer;
    // 估算Tab下划线
    protected View computeYieldLine;
    // 估算
    protected TextView computeYieldText;
    // 图表顶部分隔线
    protected View chartTopLine;

    // 基金涨幅信息
    protected LinearLayout touchContainer;
    // 时间
    protected DINTextView timeText;
    // 净值
    protected DINTextView navText;
    // 涨幅百分比
    protected DINTextView productText;
    // 产品类型指示
    protected ImageView productIndexImage;
    // 基准涨幅文本
    protected DINTextView hs300Text;
    // 标签1容器
    protected LinearLayout label1Container;
    // 标签1涨幅
    protected DINTextView label1Income;
    // 标签1(名称)
    protected TextView label1Title;
    // 标签2容器
    protected LinearLayout label2Container;
    // 标签2涨幅
    protected DINTextView label2Income;
    // 标签2(名称)
    protected TextView label2Title;
    // 标签3容器
    protected LinearLayout label3Container;
    // 标签3涨幅
    protected DINTextView label3Income;
    // 标签3(名称)
    protected TextView label3Title;
    // 图表标签数组
    TextView[] labelTitles = new TextView[3];
    // 图表标签容器数组
    View[] labelContainers = new View[3];
    // 图表涨幅数字
    TextView[] labelIncomes = new TextView[3];
    // 收益走势缓存
    HashMap<String, Growth> valueGrowthCache = new HashMap<>();
    // 估算走势缓存
    HashMap<String, Growth> computeGrowthCache = new HashMap<>();
    // 详情说明
    protected LinearLayout explainContainer;
    // 图表容器
    protected FrameLayout chartTopContainer;
    // 收益图表
    protected LineChartView lineChart;
    // 估值图表
    protected ComputeChartView computeChart;
    // 估算说明
    protected TextView computeExplain;
    // 底部容器
    protected LinearLayout bottomContainer;
    // 时间区间Tab容器
    protected LinearLayout monthContainer;
    // 估算涨幅
    protected TextView computeChartInfo;
    /**
     * Four range buttons at positions 0 to 3. Their labels and the range codes they select depend
     * on the product type, as set in initClickListeners and setupFund.
     */
    protected TextView oneMonthChart;
    protected TextView threeMonthChart;
    protected TextView sixMonthChart;
    protected TextView oneYearChart;
    /**
     * Fund code passed to the presenter, tracking events and routes; set by setupFund or
     * setFundCodeName.
     */
    String fundCode;
    String fundName;
    /**
     * Product type string checked through ProductTypeManager. It chooses range codes, colors and
     * tabs, and decides which data class arrives in onDataUpdated.
     */
    String fundType;
    WindowController windowController;
    /**
     * Last range code chosen on each tab. selectTab replays it through setDayTabStatus, so
     * switching tabs restores that tab's own range. Both start at one month.
     */
    String dayTimeRange = "1m";
    String computeTimeRange = "1m";
    /**
     * Type code taken from FundDetail in applyFundDetail. Only the estimate tab's click tracking
     * reads it, and only the fund value sends an event there.
     */
    String fdType = "1";
    /**
     * Tab ids compared with currentTab. currentTab gates switchTimeRange and both charts' touch
     * readouts, so a hidden chart does not write into the shared readout views.
     */
    final int dayTab = 0;
    final int computeTab = 1;
    int currentTab = 0;
    /**
     * Created from fundType in initPresenter. Every render and load call goes through it, so
     * methods that use it need setupFund to have run.
     */
    SectionBase presenter;
    /**
     * Adapters built by the presenter: valueAdapter feeds lineChart and computeAdapter feeds
     * computeChart. computeAdapter is not assigned for Pf and Pbf types because initComputeChart
     * returns before creating it.
     */
    BaseAxis valueAdapter;
    BaseAxis computeAdapter;
    /**
     * Holds the subscribers registered through onSubscribe until onDetachedFromWindow unsubscribes
     * them together.
     */
    private final SubscriptionList subscriptions = new SubscriptionList();

    /**
     * Each constructor inflates the layout and attaches listeners at once, so the view fields are
     * bound before setupFund; no fund data exists yet at this point.
     */
    public FundDetailChart(Context context) {
        super(context);
        initLayout();
    }

    public FundDetailChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public FundDetailChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Returns the same value as getFdCode.
     */
    public String getmFdCode() {
        return fundCode;
    }

    /**
     * SectionFactory picks the presenter from fundType, so fundType must already be set. The
     * callback lets the presenter push loaded data back into this view.
     */
    private void initPresenter() {
        presenter = SectionFactory.create(fundType);
        if (presenter != null) {
            presenter.setCallback(this);
        }
    }

    /**
     * Inflates into this view as root and binds the fields. It then packs the three legend views
     * into arrays indexed like chart lines, so setData and renderComputeChart can address line i
     * directly.
     */
    void initLayout() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.fund_detail_chart, this);
        setOrientation(LinearLayout.VERTICAL);
        bindViews(this);
        setBackgroundColor(ResourceUtil.getColor(R.color.white));
        labelIncomes[0] = label1Income;
        labelIncomes[1] = label2Income;
        labelIncomes[2] = label3Income;
        labelTitles[0] = label1Title;
        labelTitles[1] = label2Title;
        labelTitles[2] = label3Title;
        labelContainers[0] = label1Container;
        labelContainers[1] = label2Container;
        labelContainers[2] = label3Container;
        // Listeners are attached only after bindViews has filled every field they touch.
        initClickListeners();
    }

    /**
     * Installs the range strip and tab listeners. Each range button maps its position to a range
     * code by product type: Pf uses 6m, 1y, ty, all; Pbf uses 3m, 6m, 1y, all; other types use 1m,
     * 3m, 6m, 1y. setDayTabStatus holds the reverse of this table, so the two must change
     * together.
     */
    private void initClickListeners() {
        oneMonthChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any crosshair left over from the previous range before new data is drawn.
                lineChart.hideCrosshair();
                if (ProductTypeManager.isPfType(fundType)) {
                    switchTimeRange("6m", true);
                } else if (ProductTypeManager.isPbfType(fundType)) {
                    switchTimeRange("3m", true);
                } else {
                    switchTimeRange("1m", true);
                }
                // Highlights this button and resets the other three. The position argument picks
                // the rounded or square background edge.
                styleTab(oneMonthChart, true, 0);
                styleTab(threeMonthChart, false, 1);
                styleTab(sixMonthChart, false, 2);
                styleTab(oneYearChart, false, 3);
            }
        });

        threeMonthChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lineChart.hideCrosshair();
                if (ProductTypeManager.isPfType(fundType)) {
                    switchTimeRange("1y", true);
                } else if (ProductTypeManager.isPbfType(fundType)) {
                    switchTimeRange("6m", true);
                } else {
                    switchTimeRange("3m", true);
                }
                styleTab(oneMonthChart, false, 0);
                styleTab(threeMonthChart, true, 1);
                styleTab(sixMonthChart, false, 2);
                styleTab(oneYearChart, false, 3);
            }
        });

        sixMonthChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lineChart.hideCrosshair();
                if (ProductTypeManager.isPfType(fundType)) {
                    // For Pf types the third button selects the ty code, which setDayTabStatus
                    // maps back to this same button.
                    switchTimeRange("ty", true);
                } else if (ProductTypeManager.isPbfType(fundType)) {
                    switchTimeRange("1y", true);
                } else {
                    switchTimeRange("6m", true);
                }
                styleTab(oneMonthChart, false, 0);
                styleTab(threeMonthChart, false, 1);
                styleTab(sixMonthChart, true, 2);
                styleTab(oneYearChart, false, 3);
            }
        });

        oneYearChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lineChart.hideCrosshair();
                if (ProductTypeManager.isPfType(fundType)) {
                    // Pf and Pbf both use the all range here; only other types use 1y.
                    switchTimeRange("all", true);
                } else if (ProductTypeManager.isPbfType(fundType)) {
                    switchTimeRange("all", true);
                } else {
                    switchTimeRange("1y", true);
                }
                styleTab(oneMonthChart, false, 0);
                styleTab(threeMonthChart, false, 1);
                styleTab(sixMonthChart, false, 2);
                styleTab(oneYearChart, true, 3);
            }
        });

        //收益Tab
        yieldContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the yield tab tap with the fund code before switching tabs.
                EventUtils.trackEventWithProperties(10700, 23,
                        new Pair<String, String>("symbol", fundCode));
                selectTab(0);
            }
        });

        //估算Tab
        computeYieldContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair symbol = new Pair<>("symbol", fundCode);
                // Only the fund value of fdType sends a tracking event. Every other case does
                // nothing before the tab switch.
                switch (fdType) {
                    case "mf":
                    case "fiscal":
                        break;
                    case "pf":
                        break;
                    case "plan":
                        break;
                    case "fund":
                        EventUtils.trackEventWithProperties(
                                10700, 22, symbol);
                        break;
                    default:
                        break;
                }
                selectTab(1);
            }
        });
    }

    /**
     * 切换详情Tab
     */
    void selectTab(int tab) {
        // Stores the tab first, because setDayTabStatus below clicks a range button whose
        // switchTimeRange reads currentTab to pick the chart and cache. Example: selecting the
        // yield tab with dayTimeRange 3m on a plain fund clicks threeMonthChart. That runs
        // switchTimeRange on the yield path, and then loadDayInfo renders the history section.
        currentTab = tab;
        if (tab == dayTab) {
            computeYieldText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            computeYieldText.setTypeface(Typeface.DEFAULT);
            computeYieldLine.setVisibility(INVISIBLE);
            yieldText.setTypeface(Typeface.DEFAULT_BOLD);
            yieldText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            yieldLine.setVisibility(VISIBLE);
            lineChart.setVisibility(VISIBLE);
            computeChart.setVisibility(GONE);
            computeExplain.setVisibility(GONE);
            monthContainer.setVisibility(VISIBLE);
            computeChartInfo.setVisibility(GONE);
            touchContainer.setVisibility(GONE);
            explainContainer.setVisibility(VISIBLE);
            // Replays the stored range as a button click, so both the button styling and the chart
            // data follow it.
            setDayTabStatus(dayTimeRange);
            loadDayInfo();
        } else if (tab == computeTab) {
            computeYieldText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            computeYieldText.setTypeface(Typeface.DEFAULT_BOLD);
            computeYieldLine.setVisibility(VISIBLE);
            yieldText.setTypeface(Typeface.DEFAULT);
            yieldText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            yieldLine.setVisibility(INVISIBLE);
            lineChart.setVisibility(GONE);
            computeChart.setVisibility(VISIBLE);
            // Only Mf and Fiscal types keep the range strip on the estimate tab. Other types show
            // the estimate explanation instead and draw intraday data with no range.
            if (hasComputeChart()) {
                monthContainer.setVisibility(VISIBLE);
                computeExplain.setVisibility(GONE);
                setDayTabStatus(computeTimeRange);
                explainContainer.setVisibility(VISIBLE);
            } else {
                monthContainer.setVisibility(GONE);
                computeExplain.setVisibility(VISIBLE);
                explainContainer.setVisibility(GONE);
            }
            computeChartInfo.setVisibility(VISIBLE);
            touchContainer.setVisibility(GONE);
            loadComputeChart();
        }
    }

    //根据时间区间选中对应Tab
    public void setDayTabStatus(String status) {
        // Reverse of the click table: a range code becomes a click on the button that owns it for
        // this type, and the click in turn runs switchTimeRange. Codes outside the type's table
        // leave the buttons untouched.
        if (ProductTypeManager.isPfType(fundType)) {
            switch (status) {
                case "6m":
                    oneMonthChart.performClick();
                    break;
                case "1y":
                    threeMonthChart.performClick();
                    break;
                case "ty":
                    sixMonthChart.performClick();
                    break;
                case "all":
                    oneYearChart.performClick();
                    break;
            }
        } else if (ProductTypeManager.isPbfType(fundType)) {
            switch (status) {
                case "3m":
                    oneMonthChart.performClick();
                    break;
                case "6m":
                    threeMonthChart.performClick();
                    break;
                case "1y":
                    sixMonthChart.performClick();
                    break;
                case "all":
                    oneYearChart.performClick();
                    break;
            }
        } else {
            switch (status) {
                case "1m":
                    oneMonthChart.performClick();
                    break;
                case "3m":
                    threeMonthChart.performClick();
                    break;
                case "6m":
                    sixMonthChart.performClick();
                    break;
                case "1y":
                    oneYearChart.performClick();
                    break;
            }
        }
    }

    /**
     * 计划估值图表
     */
    boolean hasComputeChart() {
        // True for Mf and Fiscal types. This test picks Growth over ComputeNav in onDataUpdated,
        // skips installing chart touch listeners, and decides whether the estimate tab has range
        // buttons.
        return ProductTypeManager.isMfType(fundType) || ProductTypeManager.isFiscalType(fundType);
    }

    /**
     * 加载估值图表
     */
    void loadComputeChart() {
        // Clears the holdings section in bottomContainer, shows this fund's message, then requests
        // growth for computeTimeRange.
        presenter.renderHoldings(bottomContainer, null);
        presenter.renderMessage(bottomContainer, fundCode);
        loadComputeInfo();
    }

    private void loadComputeInfo() {
        // Sends the estimate range to the presenter; results arrive later through
        // onGrowthDetailLoaded and onDataUpdated.
        presenter.renderGrowth(bottomContainer, fundCode, computeTimeRange);
    }


    /**
     * 加载收益图表
     */
    void loadDayInfo() {
        // Clears the history section, then asks the presenter to load this fund's history into
        // bottomContainer.
        presenter.renderHistory(bottomContainer, null);
        presenter.loadHistory(bottomContainer, fundCode);
    }

    /**
     * Position 0 gets a left-rounded background, 3 a right-rounded one, and 1 or 2 a square
     * middle, so the four buttons read as one segmented strip. Active buttons use the gray
     * background and level2 text; inactive ones use the normal background and level3 text.
     */
    void styleTab(TextView textView, boolean isActive, int position) {
        if (isActive) {
            if (position == 0) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_gray));
            } else if (position == 1 || position == 2) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
            } else {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_gray));
            }
            textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        } else {
            if (position == 0) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            } else if (position == 1 || position == 2) {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            } else {
                textView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            }
            textView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }

    /**
     * 初始化详情图
     */
    public void setupFund(final WindowController controller, final ScrollView scrollView, final String fdCode, final String fdType) {
        // Code and type must be stored before initPresenter, because SectionFactory reads
        // fundType.
        this.fundCode = fdCode;
        this.fundType = fdType;
        this.windowController = controller;
        initPresenter();
        // Both chart setups call the presenter, so they come after initPresenter. The estimate
        // chart is set up first; for Pf and Pbf types it returns without an adapter.
        initComputeChart(scrollView);
        initDayChart(scrollView, controller.getHostActivity(), fdType);
        valueChartContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openHistory();
            }
        });
        // Shown by default; Pbf types hide it again below.
        bottomContainer.setVisibility(View.VISIBLE);
        // Selects the yield tab, which clicks the stored range button and starts loading. The
        // type-specific button labels are only written after this.
        selectTab(dayTab);
        // Pf types relabel the buttons to match their range codes and hide both tab headers,
        // leaving only the single-chart title. The estimate tab then has no header to tap.
        if (ProductTypeManager.isPfType(fundType)) {
            oneMonthChart.setText("近6月");
            threeMonthChart.setText("近1年");
            sixMonthChart.setText("今年以来");
            oneYearChart.setText("全部");
            singleChartTitleLayout.setVisibility(VISIBLE);
            yieldContainer.setVisibility(GONE);
            computeYieldContainer.setVisibility(GONE);
        }
        // Pbf types relabel the buttons the same way, hide the tabs and bottomContainer, and swap
        // the product marker image.
        if (ProductTypeManager.isPbfType(fundType)) {
            oneMonthChart.setText("近3月");
            threeMonthChart.setText("近6月");
            sixMonthChart.setText("近1年");
            oneYearChart.setText("全部");
            singleChartTitleLayout.setVisibility(VISIBLE);
            yieldContainer.setVisibility(GONE);
            computeYieldContainer.setVisibility(GONE);
            bottomContainer.setVisibility(View.GONE);
            productIndexImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.round_gold_bg));
        }
    }

    /**
     * Updates only code and name; the presenter and charts keep their setup.
     */
    public void setFundCodeName(String fdCode, String fdName) {
        this.fundCode = fdCode;
        this.fundName = fdName;
    }

    public HashMap<String, Growth> getmValueGrowthCache() {
        return valueGrowthCache;
    }

    /**
     * Presenter callback that stores yield-tab growth by range code. A later switch to the same
     * range then redraws from memory without a new request.
     */
    @Override
    public void onGrowthLoaded(String range, Growth growth) {
        valueGrowthCache.put(range, growth);
    }

    @Override
    public void onSubscribe(Subscriber<Growth> subscriber) {
        subscriptions.add(subscriber);
    }

    /**
     * Cancels every subscriber collected through onSubscribe when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
    }

    public HashMap<String, Growth> getmComputeGrowthCache() {
        return computeGrowthCache;
    }

    /**
     * Estimate-tab counterpart of onGrowthLoaded; switchTimeRange reads it while currentTab is the
     * estimate tab.
     */
    @Override
    public void onGrowthDetailLoaded(String range, Growth growth) {
        computeGrowthCache.put(range, growth);
    }

    /**
     * Routes by currentTab. On the estimate tab, types without a compute chart ignore the range.
     * Otherwise the range is stored, the presenter subtitle updated, and cached Growth drawn at
     * once or fetched. The yield tab does the same with the title, valueGrowthCache and
     * loadDayData; isClick is forwarded only on that path.
     */
    public void switchTimeRange(String timeRange, boolean isClick) {
        if (currentTab == computeTab) {
            if (!hasComputeChart()) return;
            computeTimeRange = timeRange;
            presenter.setSubtitle(timeRange);
            // A cache hit redraws synchronously through onDataUpdated, which casts to Growth for
            // these types.
            if (computeGrowthCache.get(timeRange) != null) {
                onDataUpdated(computeGrowthCache.get(timeRange));
            } else {
                loadComputeInfo();
            }
        } else {
            // Stored before loading, because loadDayData reads dayTimeRange rather than its
            // argument.
            dayTimeRange = timeRange;
            presenter.setTitle(timeRange);
            if (valueGrowthCache.get(timeRange) != null) {
                onPrimaryGrowthLoaded(valueGrowthCache.get(timeRange));
            } else {
                loadDayData(isClick);
            }
        }
    }

    private void loadDayData(boolean isClick) {
        // Passes the stored dayTimeRange, so that field must be set before this call.
        presenter.loadGrowth(fundCode, dayTimeRange, isClick);
    }

    /**
     * 初始化图表
     */
    void initDayChart(final ScrollView scrollView, final Activity activity, String fdType) {
        // Hides the history container and shows the chart and range strip. The presenter sets both
        // tab labels and builds the adapter before any listener is attached.
        valueChartContainer.setVisibility(GONE);
        chartTopContainer.setVisibility(VISIBLE);
        monthContainer.setVisibility(VISIBLE);
        presenter.clearLabels(yieldText, computeYieldText);
        valueAdapter = presenter.createChartModel();
        // Mf and Fiscal types get no drag, fullscreen or readout listeners on the line chart.
        if (!hasComputeChart()) {
            // LineChartView sets up its paints when it is built; there is no separate setup step.
            lineChart.touchListener = new LineChartView.OnDragStateListener() {
                @Override
                public void onDragStateChanged(boolean touched) {
                    // While a finger is down, stops the enclosing ScrollView from intercepting
                    // touches, so drags stay on the chart.
                    scrollView.requestDisallowInterceptTouchEvent(touched);
                }
            };
            // Fullscreen taps track an event, with separate ids for Pf types. They then open
            // BigChartActivity with the type, code, name and current dayTimeRange as extras.
            lineChart.fullscreenListener = new LineChartView.OnFullscreenClickListener() {
                @Override
                public void onFullscreenClick() {
                    Pair symbol = new Pair<>("symbol", fundCode);
                    Pair chartType = new Pair<>("mTime", dayTimeRange);
                    if (ProductTypeManager.isPfType(fundType)) {
                        EventUtils.trackEventWithProperties(10760, 2, symbol, chartType);
                    } else {
                        EventUtils.trackEventWithProperties(10700, 21, symbol, chartType);
                    }
                    Intent i = new Intent(activity, BigChartActivity.class);
                    i.putExtra("key_type", fundType);
                    i.putExtra("key_code", fundCode);
                    i.putExtra("key_name", fundName);
                    i.putExtra("key_chart_time", dayTimeRange);
                    activity.startActivity(i);
                }
            };
            // Only onNavValueSelected draws anything; the other callback is empty.
            lineChart.valueListener = new LineChartView.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String date, double growth, double price, boolean selected) {
                }

                @Override
                public void onNavValueSelected(String date, String nav, double growth, boolean selected) {
                    //仅收益Tab被选中的情况下，进行渲染
                    if (currentTab == dayTab) {
                        // While a point is selected, fills the readout and shows it in place of
                        // the explanation. On release, the explanation returns.
                        if (selected) {
                            timeText.setText(date);
                            // Net value is shown with four decimals, so 1.2 becomes 1.2000; an
                            // empty value shows --.
                            nav = TextUtils.isEmpty(nav) ? "--" : String.format("%.4f", Double.valueOf(nav));
                            navText.setText("净值 " + nav);
                            String subName = null;
                            if (Double.isNaN(growth)) {
                                subName = "--";
                                productText.setText("涨幅 " + subName);
                            } else {
                                // growth is already a percent figure: 1.234 gives +1.23%, -0.5
                                // gives -0.50%, and 0 gives 0.00% with no sign.
                                if (growth > 0) {
                                    subName = String.format("+%.2f", growth) + "%";
                                } else {
                                    subName = String.format("%.2f", growth) + "%";
                                }
                                // The color span covers only the number, found with indexOf; the
                                // prefix holds no digits, so the first match is the number.
                                SpannableString rateText = new SpannableString("涨幅 " + subName);
                                rateText.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(growth)),
                                        rateText.toString().indexOf(subName),
                                        rateText.toString().indexOf(subName) + subName.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                productText.setText(rateText);
                            }
                            // Pf and Pbf types hide the growth field, keeping only the date and
                            // net value.
                            if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                                productText.setVisibility(View.GONE);
                            }
                            touchContainer.setVisibility(VISIBLE);
                            explainContainer.setVisibility(GONE);
                            computeChartInfo.setVisibility(GONE);
                        } else {
                            touchContainer.setVisibility(GONE);
                            computeChartInfo.setVisibility(GONE);
                            explainContainer.setVisibility(VISIBLE);
                        }
                    }
                }
            };
        }
        lineChart.setAdapter(valueAdapter);
    }

    /**
     * 初始化估算图表
     */
    void initComputeChart(final ScrollView scrollView) {
        // Pf and Pbf types never show the estimate tab, so they leave computeChart without an
        // adapter.
        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType))
            return;
        // An adapter already in place means this has run before; returning keeps the first adapter
        // and listeners.
        if (computeChart.getAdapter() != null) return;
        computeAdapter = presenter.createAxisModel();
        // As with the line chart, listeners are installed only for types without a compute chart,
        // the intraday estimate case.
        if (!hasComputeChart()) {
            computeChart.touchListener = new LineChartView.OnDragStateListener() {
                @Override
                public void onDragStateChanged(boolean touched) {
                    scrollView.requestDisallowInterceptTouchEvent(touched);
                }
            };

            computeChart.valueListener = new LineChartView.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String date, double growth, double price, boolean selected) {

                }

                @Override
                public void onNavValueSelected(String date, String nav, double growth, boolean selected) {
                    //仅估算Tab被选中的情况下，进行渲染
                    if (currentTab == computeTab) {
                        // The estimate readout puts the rate into navText and blanks productText.
                        // growth is divided by 100 for display, so 123.4 gives +1.23%. The color
                        // still comes from the raw value, which has the same sign.
                        if (selected) {
                            timeText.setText(date);
                            navText.setText("");
                            String subName = null;
                            productText.setText("");
                            if (Double.isNaN(growth)) {
                                subName = "--";
                                navText.setText("估算涨幅 " + subName);
                            } else {
                                if (growth > 0) {
                                    subName = String.format("+%.2f", growth / 100d) + "%";
                                } else {
                                    subName = String.format("%.2f", growth / 100d) + "%";
                                }
                                SpannableString rateText = new SpannableString("估算涨幅 " + subName);
                                rateText.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(growth)),
                                        rateText.toString().indexOf(subName),
                                        rateText.toString().indexOf(subName) + subName.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                navText.setText(rateText);
                            }
                            computeChartInfo.setVisibility(GONE);
                            touchContainer.setVisibility(VISIBLE);
                            explainContainer.setVisibility(GONE);
                        } else {
                            // On release, the summary line in computeChartInfo comes back and the
                            // explanation stays hidden.
                            touchContainer.setVisibility(GONE);
                            explainContainer.setVisibility(GONE);
                            computeChartInfo.setVisibility(VISIBLE);
                        }
                    }
                }
            };
        }
        computeChart.setAdapter(computeAdapter);
    }

    @Override
    public void onDataUpdated(Object data) {
        // The cast follows hasComputeChart: Growth for Mf and Fiscal, ComputeNav for other types.
        // The presenter for the type must therefore send the matching class.
        if (hasComputeChart()) {
            Growth growth = (Growth) data;
            renderComputeChart(growth);
        } else {
            ComputeNav navData = (ComputeNav) data;
            renderComputeNav(navData);
        }
    }

    @Override
    public void onPrimaryGrowthLoaded(Object data) {
        // Yield-tab data is cast to Growth and passed straight to setData.
        setData((Growth) data);
    }

    /**
     * 渲染估算净值信息
     */
    private void renderComputeNav(ComputeNav navData) {
        // Builds one orange intraday series from the ComputeNav items, plus a summary line. The
        // defaults of -- and NaN remain when there is no date or no items.
        String timeStr = "--";
        String nav = "--";
        double rate = Double.NaN;
        // A date of zero or less counts as absent and leaves --.
        if (navData.date > 0) {
            timeStr = DateUtils.formatDate(new Date(navData.date), DateUtils.datePattern);
        }
        ArrayList<ChartSeries> serieses = new ArrayList<ChartSeries>();
        if (navData.items != null && navData.items.size() > 0) {
            ChartSeries series = new ChartSeries();
            series.color = ResourceUtil.getColor(R.color.orange);
            // Each item adds its percentage as the y value, its time formatted with timePattern as
            // the x name, and its percentage again. The last item's nav and percentage feed the
            // summary. An item that throws is logged and skipped, so the series can hold fewer
            // points than there are items.
            for (int i = 0; i < navData.items.size(); i++) {
                try {
                    ComputeNav.Nav item = navData.items.get(i);
                    series.data.add(Double.valueOf(item.percentage));
                    series.xnames.add(DateUtils.formatDate(new Date(item.time), DateUtils.timePattern));
                    series.percentage.add(item.percentage);
                    if (navData.items.size() - 1 == i) {
                        nav = String.format("%.4f", item.nav);
                        rate = item.percentage;
                    }
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
            serieses.add(series);
        }

        // The summary reads time, then estimated net value in level1 color, then estimated rate in
        // rate color, separated by runs of spaces.
        SpannableStringBuilder computeText = new SpannableStringBuilder();
        computeText.append(timeStr + "          估算净值 ");
        SpannableString computeNav = new SpannableString(nav);
        computeNav.setSpan(new ForegroundColorSpan
                        (ResourceUtil.getColor(R.color.dj_text_level1_color)),
                0, nav.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        computeText.append(computeNav);
        computeText.append("          估算涨幅 ");
        if (!Double.isNaN(rate)) {
            String rateStr = null;
            // rate is already a percent: 0.5 gives +0.50% and -0.3 gives -0.30%. NaN, when there
            // are no items, shows --%.
            if (rate > 0) {
                rateStr = String.format("+%.2f%%", rate);
            } else {
                rateStr = String.format("%.2f%%", rate);
            }
            SpannableString rateText = new SpannableString(rateStr);
            rateText.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(rate)), 0, rateStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            computeText.append(rateText);
        } else {
            computeText.append("--%");
        }
        computeChartInfo.setText(computeText);
        // An empty series list hides the estimate explanation.
        if (serieses.size() == 0) {
            computeExplain.setVisibility(View.GONE);
        }
        // The list may be empty. The x axis then gets the fixed end labels 9:30 and 15:00 rather
        // than times from the data.
        computeAdapter.setSeries(serieses);
        ((PercentChartAdapter) computeAdapter).setEndLabels("9:30", "15:00");
        computeChart.updateFromAdapter();
    }

    /**
     * 渲染估值图表
     */
    public void renderComputeChart(Growth data) {
        // Builds up to three Growth lines for the estimate chart. Any missing or empty array
        // clears the series and redraws an empty chart.
        computeChart.setNeedDrawComputeLine(false);
        if (data == null || data.fundNavGrowth == null || data.fundNavGrowth.length == 0
                || data.growthLines == null || data.growthLines.length == 0) {
            computeAdapter.setSeries(null);
            computeChart.updateFromAdapter();
            return;
        }
        // Capped at three because only three legend views exist; with five growthLines, only the
        // first three are drawn.
        int lineCount = (data.growthLines.length > 3 ? 3 : data.growthLines.length);
        int size = data.fundNavGrowth.length;
        ChartSeries[] tempSeries = new ChartSeries[lineCount];
        for (int i = 0; i < lineCount; i++) {
            tempSeries[i] = new ChartSeries();
            tempSeries[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            if (i == 0) {
                tempSeries[i].width = 4;
            } else {
                tempSeries[i].width = 2;
            }
            tempSeries[i].data = new ArrayList<Double>(size);
            // Each drawn line shows its legend with its name and the last point's value for its
            // lineKey. A missing key throws inside the try and leaves that legend's income text as
            // it was.
            labelContainers[i].setVisibility(View.VISIBLE);
            labelTitles[i].setText(data.growthLines[i].lineName);
            try {
                // The text color follows the sign: up, down or balance color.
                Float incomeRate = data.fundNavGrowth[size - 1].get(data.growthLines[i].lineKey).getAsFloat();
                if (incomeRate > 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (incomeRate < 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                } else {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                }
                // Positive values get a plus sign and formatDecimalDigits with 4; others go
                // through formatTwoDecimals. No percent sign is added here.
                if (incomeRate > 0) {
                    labelIncomes[i].setText(String.format(" +%s", NumberFormatUtils.formatDecimalDigits(incomeRate,4)));
                } else {
                    labelIncomes[i].setText(String.format(" %s", NumberFormatUtils.formatTwoDecimals(incomeRate), 4));
                }
            } catch (Exception ex) {
                Logger.d(ex);
            }
        }
        // Hides legends from the last index down to lineCount; with one line, indices 2 and 1 are
        // hidden.
        for (int i = labelContainers.length - 1; i >= lineCount; i--) {
            labelContainers[i].setVisibility(View.GONE);
        }
        // Walks every data point once and appends one entry per line, so index i matches across
        // the series lists.
        for (int i = 0; i < size; i++) {
            try {
                JsonObject perGrowth = data.fundNavGrowth[i];
                for (int j = 0; j < lineCount; j++) {
                    JsonElement valueE = perGrowth.get(data.growthLines[j].lineKey);
                    JsonElement xname = perGrowth.get("date");
                    JsonElement nav = perGrowth.get("nav");
                    if (valueE != null) {
                        // A missing value repeats the previous point, and the first point defaults
                        // to 0, so a gap draws flat. Example: values 1.0, missing, 2.0 become 1.0,
                        // 1.0, 2.0.
                        tempSeries[j].data.add(Double.valueOf(valueE.getAsDouble()));
                    } else if (i > 0) {
                        tempSeries[j].data.add(tempSeries[j].data.get(i - 1));
                    } else {
                        tempSeries[j].data.add(0d);
                    }
                    // A missing date or nav becomes an empty string, keeping these lists the same
                    // length as data.
                    if (xname != null) {
                        tempSeries[j].xnames.add(xname.getAsString());
                    } else {
                        tempSeries[j].xnames.add("");
                    }
                    if (nav != null) {
                        tempSeries[j].navs.add(nav.getAsString());
                    } else {
                        tempSeries[j].navs.add("");
                    }
                    // Trade markers are read only for the first line: point_flag 1 records index i
                    // as a buy point, 2 as a sell point, and any other value records nothing.
                    if (j == 0) {
                        JsonElement point = perGrowth.get("point_flag");
                        if (point != null) {
                            try {
                                int pointF = point.getAsInt();
                                if (pointF == 1) {
                                    tempSeries[j].buyPoints.add(Integer.valueOf(i));
                                } else if (pointF == 2) {
                                    tempSeries[j].sellPoints.add(Integer.valueOf(i));
                                }
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure on a point stops the walk; the points gathered so far are
                // still drawn.
                break;
            }
        }
        ArrayList<ChartSeries> serieses = new ArrayList<ChartSeries>();
        // Series are added last to first, so the thick primary line ends up at the end of the
        // list.
        for (int i = lineCount - 1; i >= 0; i--) {
            serieses.add(tempSeries[i]);
        }
        computeAdapter.setSeries(serieses);
        List<String> labels = new ArrayList<String>();
        try {
            // Axis labels are the first and last dates. If either is missing, both become empty
            // strings.
            labels.add(data.fundNavGrowth[0].get("date").getAsString());
            labels.add(data.fundNavGrowth[size - 1].get("date").getAsString());
            computeAdapter.setLabels(labels);
        } catch (Exception e) {
            labels.clear();
            Logger.d(e);
            labels.add("");
            labels.add("");
            computeAdapter.setLabels(labels);
        }
        computeChart.updateFromAdapter();
    }

    /**
     * Yield-tab counterpart of renderComputeChart, with the same three-line cap, gap filling and
     * markers, plus per-type colors, legend formats and a percentage list. Missing or empty arrays
     * clear the line chart.
     */
    public void setData(Growth data) {
        if (data == null || data.fundNavGrowth == null || data.fundNavGrowth.length == 0
                || data.growthLines == null || data.growthLines.length == 0) {
            valueAdapter.setSeries(null);
            lineChart.updateFromAdapter();
            return;
        }
        int lineCount = (data.growthLines.length > 3 ? 3 : data.growthLines.length);
        int size = data.fundNavGrowth.length;
        ChartSeries[] tempSeries = new ChartSeries[lineCount];
        for (int i = 0; i < lineCount; i++) {
            tempSeries[i] = new ChartSeries();
            // Pf and Pbf types take their colors from the pe_line_colors palette instead.
            if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                tempSeries[i].color = ResourceUtil.getIntArray(R.array.pe_line_colors)[i];
            } else {
                tempSeries[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            }
            if (i == 0) {
                tempSeries[i].width = 4;
            } else {
                tempSeries[i].width = 2;
            }
            tempSeries[i].data = new ArrayList<Double>(size);
            labelContainers[i].setVisibility(View.VISIBLE);
            labelTitles[i].setText(data.growthLines[i].lineName);
            try {
                Float incomeRate = data.fundNavGrowth[size - 1].get(data.growthLines[i].lineKey).getAsFloat();
                if (incomeRate > 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (incomeRate < 0) {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                } else {
                    labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                }
                // Mf and Fiscal legends print the value as given with a percent sign. Other types
                // multiply by 100 first, so 0.0123 is formatted from 1.23.
                if (hasComputeChart()) {
                    if (incomeRate > 0) {
                        labelIncomes[i].setText(String.format(" +%s%%", NumberFormatUtils.formatDecimalDigits(incomeRate,4)));
                    } else {
                        labelIncomes[i].setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(incomeRate), 4));
                    }
                } else {
                    if (incomeRate > 0) {
                        labelIncomes[i].setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(incomeRate*100f)));
                    } else {
                        labelIncomes[i].setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(incomeRate*100f)));
                    }
                }
            } catch (Exception ex) {
                Logger.d(ex);
            }
        }
        for (int i = labelContainers.length - 1; i >= lineCount; i--) {
            labelContainers[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < size; i++) {
            try {
                JsonObject perGrowth = data.fundNavGrowth[i];
                for (int j = 0; j < lineCount; j++) {
                    JsonElement valueE = perGrowth.get(data.growthLines[j].lineKey);
                    JsonElement xname = perGrowth.get("date");
                    JsonElement nav = perGrowth.get("nav");
                    // Each point's percentage is stored divided by 100, so 150 becomes 1.5. A
                    // missing one stores NaN, keeping the list aligned with data.
                    JsonElement growth = perGrowth.get("percentage");
                    if (valueE != null) {
                        tempSeries[j].data.add(Double.valueOf(valueE.getAsDouble()));
                    } else if (i > 0) {
                        tempSeries[j].data.add(tempSeries[j].data.get(i - 1));
                    } else {
                        tempSeries[j].data.add(0d);
                    }
                    if (xname != null) {
                        tempSeries[j].xnames.add(xname.getAsString());
                    } else {
                        tempSeries[j].xnames.add("");
                    }
                    if (nav != null) {
                        tempSeries[j].navs.add(nav.getAsString());
                    } else {
                        tempSeries[j].navs.add("");
                    }
                    if (growth != null) {
                        tempSeries[j].percentage.add(Double.valueOf(growth.getAsDouble() / 100));
                    } else {
                        tempSeries[j].percentage.add(Double.NaN);
                    }
                    if (j == 0) {
                        JsonElement point = perGrowth.get("point_flag");
                        if (point != null) {
                            try {
                                int pointF = point.getAsInt();
                                if (pointF == 1) {
                                    tempSeries[j].buyPoints.add(Integer.valueOf(i));
                                } else if (pointF == 2) {
                                    tempSeries[j].sellPoints.add(Integer.valueOf(i));
                                }
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                break;
            }
        }
        ArrayList<ChartSeries> serieses = new ArrayList<ChartSeries>();
        for (int i = lineCount - 1; i >= 0; i--) {
            serieses.add(tempSeries[i]);
        }
        // The adapter gets the reversed series, then the axis labels; updateFromAdapter redraws
        // last.
        valueAdapter.setSeries(serieses);
        List<String> labels = new ArrayList<String>();
        try {
            labels.add(data.fundNavGrowth[0].get("date").getAsString());
            labels.add(data.fundNavGrowth[size - 1].get("date").getAsString());
            valueAdapter.setLabels(labels);
        } catch (Exception e) {
            labels.clear();
            Logger.d(e);
            labels.add("");
            labels.add("");
            valueAdapter.setLabels(labels);
        }
        lineChart.updateFromAdapter();
    }


    /**
     * A null fund is ignored, and an empty growth_day leaves both fdType and the range untouched.
     */
    public void applyFundDetail(FundDetail fund, boolean fromClick) {
        if (fund == null) return;
        if (!TextUtils.isEmpty(fund.growth_day)) {
            fdType = fund.fd_type;
            // Day counts 30, 90, 180 and 360 become 1m, 3m, 6m and 1y. The fund object is changed
            // in place, and any other value is used as given.
            switch (fund.growth_day) {
                case "30":
                    fund.growth_day = "1m";
                    break;
                case "90":
                    fund.growth_day = "3m";
                    break;
                case "180":
                    fund.growth_day = "6m";
                    break;
                case "360":
                    fund.growth_day = "1y";
                    break;
            }
            // Without a click, the range is loaded directly and tab styling is left as it is. With
            // a click, the matching tab for this product type is clicked so it is also
            // highlighted. A range code with no tab for the type clicks nothing.
            if (!fromClick) {
                switchTimeRange(fund.growth_day, false);
            } else {
                setDayTabStatus(fund.growth_day);
            }
        }
    }

    /**
     * Tracks the tap, then opens the net value window by type. Empty and fund types go to the fund
     * window, Mf and Fiscal go to their own windows, and other non-fund types open nothing.
     */
    @Override
    public void openHistory() {
        Pair symbol = new Pair<>("symbol", fundCode);
        // Tracking: Mf sends its own event, fund and empty types send the fund event, and Fiscal
        // sends none.
        if (!TextUtils.isEmpty(fundType) && !ProductTypeManager.isFundType(fundType)) {
            if (ProductTypeManager.isMfType(fundType)) {
                EventUtils.trackEventWithProperties(10730, 5, symbol);
            } else {
                ProductTypeManager.isFiscalType(fundType);
            }
        } else {
            EventUtils.trackEventWithProperties(10700, 1, symbol);
        }

        //基金净值
        if (!TextUtils.isEmpty(fundType) && !ProductTypeManager.isFundType(fundType)) {
            if (ProductTypeManager.isMfType(fundType)) {
                FundRouter.openTypeCodeWindow(windowController, "mf", fundCode);
            } else if (ProductTypeManager.isFiscalType(fundType)) {
                FundRouter.openTypeCodeWindow(windowController, "fiscal", fundCode);
            }
        } else {
            FundRouter.openTypeCodeWindow(windowController, "fund", fundCode);
        }
    }

    /**
     * SectionCallback getters that give the presenter the code, name and controller.
     */
    @Override
    public String getFdCode() {
        return fundCode;
    }

    @Override
    public String getFdName() {
        return fundName;
    }

    @Override
    public WindowController getController() {
        return windowController;
    }


    /**
     * Shows the launch date in parentheses and makes the subtitle visible.
     */
    public void setLaunchDate(String time) {
        singleChartSubtitle.setText("(成立于" + time + ")");
        singleChartSubtitle.setVisibility(View.VISIBLE);
    }

    public void setSingleChartTitle(String text) {
        singleChartTitle.setText(text);
    }

    /**
     * 绑定控件
     */
    private void bindViews(final View root) {
        // Looks up every view by id under root; initLayout runs this before any field is used. The
        // single-chart title bar and title layout fields both hold the same view.
        this.chartTitle = (TextView) root.findViewById(R.id.chart_title);
        this.chartTitleExplain = (TextView) root.findViewById(R.id.chart_title_explain);
        this.valueChartContainer = (LinearLayout) root.findViewById(R.id.value_chart_container);
        this.singleChartTitle = (TextView) root.findViewById(R.id.tv_single_chart_title);
        this.singleChartSubtitle = (TextView) root.findViewById(R.id.tv_single_chart_subtitle);
        this.singleChartTitleBar = (RelativeLayout) root.findViewById(R.id.rl_single_chart_title);
        this.yieldText = (TextView) root.findViewById(R.id.yeild_text);
        this.yieldLine = root.findViewById(R.id.yeild_line);
        this.yieldContainer = (LinearLayout) root.findViewById(R.id.yeild_container);
        this.computeYieldText = (TextView) root.findViewById(R.id.compute_yeild_text);
        this.computeYieldLine = root.findViewById(R.id.compute_yeild_line);
        this.computeYieldContainer = (LinearLayout) root.findViewById(R.id.compute_yeild_container);
        this.chartTypeContainer = (LinearLayout) root.findViewById(R.id.chart_type_container);
        this.chartTopLine = root.findViewById(R.id.chart_top_line);
        this.computeChartInfo = (TextView) root.findViewById(R.id.compute_chart_info);
        this.timeText = (DINTextView) root.findViewById(R.id.time);
        this.navText = (DINTextView) root.findViewById(R.id.nav);
        this.productText = (DINTextView) root.findViewById(R.id.product);
        this.productIndexImage = (ImageView) root.findViewById(R.id.iv_product_index);
        this.hs300Text = (DINTextView) root.findViewById(R.id.hs300);
        this.touchContainer = (LinearLayout) root.findViewById(R.id.touch_container);
        this.label1Title = (TextView) root.findViewById(R.id.tv_label1_title);
        this.label1Income = (DINTextView) root.findViewById(R.id.tv_label1_income);
        this.label1Container = (LinearLayout) root.findViewById(R.id.vg_label1);
        this.label2Title = (TextView) root.findViewById(R.id.tv_label2_title);
        this.label2Income = (DINTextView) root.findViewById(R.id.tv_label2_income);
        this.label2Container = (LinearLayout) root.findViewById(R.id.vg_label2);
        this.label3Title = (TextView) root.findViewById(R.id.tv_label3_title);
        this.label3Income = (DINTextView) root.findViewById(R.id.tv_label3_income);
        this.label3Container = (LinearLayout) root.findViewById(R.id.vg_label3);
        this.explainContainer = (LinearLayout) root.findViewById(R.id.chart_explain_container);
        this.chartTopContainer = (FrameLayout) root.findViewById(R.id.chart_top_container);
        this.lineChart = (LineChartView) root.findViewById(R.id.v_chart);
        this.computeChart = (ComputeChartView) root.findViewById(R.id.v_compute_chart);
        this.computeExplain = (TextView) root.findViewById(R.id.compute_explain);
        this.oneMonthChart = (TextView) root.findViewById(R.id.one_month_chart);
        this.threeMonthChart = (TextView) root.findViewById(R.id.three_month_chart);
        this.sixMonthChart = (TextView) root.findViewById(R.id.six_month_chart);
        this.oneYearChart = (TextView) root.findViewById(R.id.one_year_chart);
        this.monthContainer = (LinearLayout) root.findViewById(R.id.chart_month_container);
        this.bottomContainer = (LinearLayout) root.findViewById(R.id.bottom_container);
        this.singleChartTitleBar = (RelativeLayout) root.findViewById(R.id.rl_single_chart_title);
        this.singleChartTitleLayout = (RelativeLayout) root.findViewById(R.id.rl_single_chart_title);
    }
}
