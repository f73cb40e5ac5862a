/*
 * Builds the header of an asset-analysis screen: a summary row (total assets, total gain, yield,
 * rank and card level), a holding-allocation pie, a line chart with a yield mode and a
 * cumulative-gain mode over 30-, 180- or 360-day ranges, and a horizontally scrolling strip of
 * monthly gain bars. The constructors call initView, which inflates the layout, binds views,
 * builds the tab strip and both chart adapters, and wires the listeners. The host pushes data in
 * through updateHeader, renderMonthGains and getHoldingPercentChart. The chart fetches its own
 * data through switchDateRange. The shared fields chartMode and dateRange decide which chart is
 * shown and whether an asynchronous response is still wanted, and each mode caches its responses
 * per range in its own SparseArray. Tab and level events go out through AnalyseHeaderCallback; tab
 * clicks and updateHeader call it without a null check, so the callback must be assigned first.
 */
package com.sollenex.fund.account.analyse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldingPercentRsp;
import com.sollenex.fund.commonlib.model.analyse.AnalyseInfoRsp;
import com.sollenex.fund.commonlib.model.analyse.AnalyseMonthGainRsp;
import com.sollenex.fund.commonlib.model.analyse.AnalyseRateLineSeries;
import com.sollenex.fund.commonlib.model.analyse.AnalyseTotalLineSeries;
import com.sollenex.fund.commonlib.model.chart.ChartLabel;
import com.sollenex.fund.commonlib.model.chart.PieChartBean;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.chart.AnalyseBigChartActivity;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.DJChartDrawable;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.commonlib.ui.widget.multitypechart.piechart.DJPieChartLayout;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements CommonStickHeader.TabClickListener so the yield/cumulative tab strip built in
 * initStickHeader reports clicks to onTabClick.
 */
public class AnalyseHeader extends LinearLayout implements CommonStickHeader.TabClickListener {
    //数据明细
    public static int TAB_TOTAL_GAIN = 0, TAB_GAIN_RATE = 1, TAB_HOLDING_SIZE = 2;
    protected DINTextView totalAssetsValue;
    protected TextView levelText;
    protected DINTextView totalGainValue;
    protected LinearLayout totalGainLayout;
    protected DINTextView gainRateValue;
    protected LinearLayout gainRateLayout;
    protected DINTextView rankValue;
    protected LinearLayout holdingSizeLayout;
    protected SimpleDraweeView headerImage;
    protected DJPieChartLayout pieChartLayout;
    protected TextView holdingNoneText;
    protected FrameLayout stickHeadContainer;

    //最新收益 统计
    protected TextView label1Title;
    protected DINTextView label1Value;
    protected LinearLayout label1Layout;
    protected TextView label2Title;
    protected DINTextView label2Value;
    protected LinearLayout label2Layout;
    protected TextView label3Title;
    protected DINTextView label3Value;
    protected LinearLayout label3Layout;
    /**
     * The three arrays run in parallel: index i holds the name, row container and latest value of
     * the i-th chart line's legend. initChartAdapters fills them, and both line-data setters cap
     * the number of lines at 3 to fit them.
     */
    TextView[] growthLineNames = new TextView[3];
    View[] growthLineViews = new View[3];
    TextView[] growthLineValues = new TextView[3];


    //收益曲线
    protected LinearLayout chartExplainContainer;
    protected TextView timeLabel;
    protected TextView touchGainLabel;
    protected DINTextView touchGainNum;
    protected TextView touchHs300Label;
    protected DINTextView touchHs300Num;
    protected LinearLayout touchExplainContainer;
    protected LineChartView chartView;
    protected LineChartView rateChartView;
    protected TextView oneMonthChart;
    protected TextView sixMonthChart;
    protected TextView oneYearChart;
    protected LinearLayout monthGainContainer;
    protected HorizontalScrollView scrollView;

    /**
     * Keyed by range in days (30, 180 or 360). An entry is added only when a response arrives
     * while its range is still the selected one, and switchDateRange reuses it instead of fetching
     * again.
     */
    SparseArray<Growth> totalGainCache = new SparseArray<>(4);
    SparseArray<Growth> gainRateCache = new SparseArray<>(4);
    /**
     * Holds the first successful allocation response, so getHoldingPercentChart redraws from
     * memory on later calls.
     */
    HoldingPercentRsp holdingPercent;

    /**
     * Range in days, set only by switchDateRange. It is 0 until the first switch, and
     * dateRangeToParam maps 0 to "1m".
     */
    int dateRange;

    /**
     * Starts at 0 and is set by onTabClick to the clicked tab position, so tab 0 selects the yield
     * chart and tab 1 the cumulative chart.
     */
    int chartMode; // 0为收益率 1为累计收益
    public AnalyseHeaderCallback callback;
    private LinearLayout holdingDetailLayout;
    WindowController windowController;

    /**
     * The order must match the cases in onTabClick: position 0 is the yield tab and position 1 the
     * cumulative tab.
     */
    String[] tabTitles = new String[]{"收益率", "累计收益"};
    /**
     * setTabStyle uses these indices to pick the left-rounded, square or right-rounded background
     * for the 1m, 6m and 1y buttons.
     */
    final int TAB_INDEX_LEFT = 0;
    final int TAB_INDEX_CENTER = 1;
    final int TAB_INDEX_RIGHT = 2;
    final int DEFAULT_TAB_INDEX = TAB_INDEX_CENTER;
    final int NO_TAB_INDEX = 0;
    /**
     * Maps an asset type string to its pie colour. fillColorMap fills it lazily, and a type
     * missing from the map yields null.
     */
    HashMap<String, Integer> colorMap = new HashMap<>();

    final String RANGE_ONE_MONTH = "1m";
    final String RANGE_SIX_MONTH = "6m";
    final String RANGE_ONE_YEAR = "1y";

    /**
     * Feeds chartView, the cumulative-gain chart.
     */
    TotalGainChartAdapter totalGainAdapter;

    /**
     * Feeds rateChartView, the yield chart.
     */
    GainRateChartAdapter gainRateAdapter;

    /**
     * All three constructors end in initView, so a header inflated from XML or created in code is
     * fully wired.
     */
    public AnalyseHeader(Context context) {
        super(context);
        initView();
    }

    public AnalyseHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnalyseHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The controller supplies the host activity for the fullscreen chart and the router context
     * for the holding-detail link. Set it before those are tapped.
     */
    public void setController(WindowController windowController) {
        this.windowController = windowController;
    }

    /**
     * The order matters: the layout must be inflated before bindViews can find views, and
     * bindViews must run before initStickHeader and initChartAdapters, which use
     * stickHeadContainer, the label views and both charts.
     */
    void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        LayoutInflater.from(getContext()).inflate(R.layout.page_analyse_header, this);
        bindViews(this);

        initStickHeader();
        initChartAdapters();

        gainRateLayout.setOnClickListener(tabClickListener);
        totalGainLayout.setOnClickListener(tabClickListener);
        holdingSizeLayout.setOnClickListener(tabClickListener);
        holdingDetailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a controller there is nothing to route through, so the tap is ignored.
                if (windowController == null) {
                    return;
                }
                EventManager.getInstance().report(new DJEvent(10401, 14));
                RouteManager.getInstance().openUrlSimple(windowController, "https://funds.example/holding/percent/list");
            }
        });
    }

    /**
     * Builds the two-title tab strip from tabTitles and places it full-width in
     * stickHeadContainer. Taps arrive in onTabClick.
     */
    private void initStickHeader() {
        CommonStickHeader headView = new CommonStickHeader.Builder(getContext())
                .setTitles(tabTitles)
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setTabClickListener(this)
                .build();
        headView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stickHeadContainer.addView(headView);
    }

    /**
     * Copies the label views into the parallel legend arrays, attaches one adapter per chart, then
     * wires chart listeners and range buttons, both of which need the charts and adapters to
     * exist.
     */
    void initChartAdapters() {
        growthLineValues[0] = label1Value;
        growthLineValues[1] = label2Value;
        growthLineValues[2] = label3Value;
        growthLineNames[0] = label1Title;
        growthLineNames[1] = label2Title;
        growthLineNames[2] = label3Title;
        growthLineViews[0] = label1Layout;
        growthLineViews[1] = label2Layout;
        growthLineViews[2] = label3Layout;

        totalGainAdapter = new TotalGainChartAdapter();
        gainRateAdapter = new GainRateChartAdapter();
        chartView.setAdapter(totalGainAdapter);
        rateChartView.setAdapter(gainRateAdapter);

        initChartListeners();

        initDateTabs();
    }

    /**
     * Each chart gets three hooks: a fullscreen button that opens AnalyseBigChartActivity, a drag
     * hook that coordinates with the month-gain scroll view, and a value hook that fills the touch
     * panel while a point is selected.
     */
    private void initChartListeners() {
        chartView.addFullscreenButton();
        chartView.fullscreenListener = new LineChartView.OnFullscreenClickListener() {
            @Override
            public void onFullscreenClick() {
                DJEvent event = new DJEvent(10401, 18);
                event.addProperty("cate", "累计收益曲线");
                EventManager.getInstance().report(event);
                // The current range is forwarded so the large chart opens on the same period; for
                // example dateRange 180 sends "6m".
                Intent intent = new Intent(windowController.getHostActivity(), AnalyseBigChartActivity.class);
                intent.putExtra("key_name", "累计收益");
                intent.putExtra("key_chart_type", "type_total_gain");
                intent.putExtra("key_chart_time", dateRangeToParam(dateRange));
                windowController.getHostActivity().startActivity(intent);
            }
        };
        chartView.touchListener = new LineChartView.OnDragStateListener() {
            @Override
            public void onDragStateChanged(boolean dragging) {
                // While the finger drags across the chart, the scroll view is told not to
                // intercept touches, so a sideways drag moves the crosshair instead of scrolling.
                // Releasing restores normal interception.
                if (scrollView != null) {
                    scrollView.requestDisallowInterceptTouchEvent(dragging);
                }
            }
        };
        // Only onNavValueSelected is used for the cumulative chart. Its string argument, named
        // hs300Value here, is shown in touchGainNum. When isZoom is true the touch panel replaces
        // the normal legend, and when it is false the legend returns.
        chartView.valueListener = new LineChartView.OnValueSelectedListener() {
            @Override
            public void onNavValueSelected(String date, String hs300Value, double gainRate, boolean isZoom) {
                if (isZoom) {
                    timeLabel.setText(date);
                    // An empty string becomes "--". Any other value is parsed as a float only to
                    // pick the colour: positive uses the up colour, negative the down colour, and
                    // zero or "--" the neutral colour.
                    if (TextUtils.isEmpty(hs300Value)) {
                        hs300Value = "--";
                    }
                    touchGainNum.setText(hs300Value);
                    if (!"--".equals(hs300Value) && Float.valueOf(hs300Value) > 0) {
                        touchGainNum.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                    } else if (!"--".equals(hs300Value) && Float.valueOf(hs300Value) < 0) {
                        touchGainNum.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                    } else {
                        touchGainNum.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                    }
                    touchExplainContainer.setVisibility(VISIBLE);
                    chartExplainContainer.setVisibility(GONE);
                } else {
                    touchExplainContainer.setVisibility(GONE);
                    chartExplainContainer.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onValueSelected(String date, double gains, double hs300Value, boolean isZoom) {

            }
        };
        rateChartView.addFullscreenButton();
        rateChartView.fullscreenListener = new LineChartView.OnFullscreenClickListener() {
            @Override
            public void onFullscreenClick() {
                DJEvent event = new DJEvent(10401, 18);
                event.addProperty("cate", "收益曲线");
                EventManager.getInstance().report(event);
                Intent intent = new Intent(windowController.getHostActivity(), AnalyseBigChartActivity.class);
                intent.putExtra("key_name", "收益率");
                intent.putExtra("key_chart_type", "type_gain_rate");
                intent.putExtra("key_chart_time", dateRangeToParam(dateRange));
                windowController.getHostActivity().startActivity(intent);
            }
        };
        rateChartView.touchListener = new LineChartView.OnDragStateListener() {
            @Override
            public void onDragStateChanged(boolean dragging) {
                if (scrollView != null) {
                    scrollView.requestDisallowInterceptTouchEvent(dragging);
                }
            }
        };
        // For the yield chart only onValueSelected is used. Arguments bind by position, so the
        // second argument, named hs300Value here, feeds touchHs300Num and the third, named gains,
        // feeds touchGainNum.
        rateChartView.valueListener = new LineChartView.OnValueSelectedListener() {
            @Override
            public void onNavValueSelected(String date, String navValue, double nanVlue, boolean isZoom) {

            }

            @Override
            public void onValueSelected(String date, double hs300Value, double gains, boolean isZoom) {
                if (isZoom) {
                    timeLabel.setText(date);
                    // NaN shows as "--". Positive values get a plus sign, so 1.234 becomes
                    // "+1.23%", while 0 becomes "0.00%" and -0.5 becomes "-0.50%".
                    if (Double.isNaN(gains)) {
                        touchGainNum.setText("--");
                    } else if (gains > 0) {
                        touchGainNum.setText("+" + String.format("%.2f", gains) + "%");
                    } else {
                        touchGainNum.setText(String.format("%.2f", gains) + "%");
                    }
                    if (Double.isNaN(hs300Value)) {
                        touchHs300Num.setText("--");
                    } else if (hs300Value > 0) {
                        touchHs300Num.setText("+" + String.format("%.2f", hs300Value) + "%");
                    } else {
                        touchHs300Num.setText(String.format("%.2f", hs300Value) + "%");
                    }

                    // NaN fails both comparisons, so a "--" value takes the neutral colour, like
                    // zero.
                    if (gains > 0) {
                        touchGainNum.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                    } else if (gains < 0) {
                        touchGainNum.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                    } else {
                        touchGainNum.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                    }
                    if (hs300Value > 0) {
                        touchHs300Num.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                    } else if (hs300Value < 0) {
                        touchHs300Num.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                    } else {
                        touchHs300Num.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                    }
                    // The comparison label is shown again here because the cumulative tab hides it
                    // in onTabClick.
                    touchHs300Label.setVisibility(VISIBLE);
                    touchExplainContainer.setVisibility(VISIBLE);
                    chartExplainContainer.setVisibility(GONE);
                } else {
                    touchExplainContainer.setVisibility(GONE);
                    chartExplainContainer.setVisibility(VISIBLE);
                }
            }
        };
    }

    /**
     * The day counts 30, 180 and 360 are the only values recognised by setChartDateTabUI,
     * dateRangeToParam and the event section labels.
     */
    private void initDateTabs() {
        oneMonthChart.setOnClickListener(new DateRangeClickListener(30));
        sixMonthChart.setOnClickListener(new DateRangeClickListener(180));
        oneYearChart.setOnClickListener(new DateRangeClickListener(360));
    }

    /**
     * Refills the colour map when it has fewer than its five entries. A cached response is drawn
     * at once, and otherwise one is fetched and drawn when it arrives.
     */
    public void getHoldingPercentChart() {
        if (colorMap.size() == 0 || colorMap.size() < 5) {
            fillColorMap();
        }

        if (holdingPercent != null) {
            setHoldingPercentData(holdingPercent);
        } else {
            loadHoldingPercent();
        }
    }

    /**
     * Keys are asset type strings from the response. Each asset's type is looked up here for its
     * slice colour.
     */
    private void fillColorMap() {
        colorMap.put("xjb", ResourceUtil.getColor(R.color.xjb_percent_color));
        colorMap.put("conservative", ResourceUtil.getColor(R.color.conservative_percent_color));
        colorMap.put("bond", ResourceUtil.getColor(R.color.bond_percent_color));
        colorMap.put("stock", ResourceUtil.getColor(R.color.stock_percent_color));
        colorMap.put("pe", ResourceUtil.getColor(R.color.pe_percent_color));
    }

    private void loadHoldingPercent() {
        // Only onNext is overridden here, and a successful response is both cached in
        // holdingPercent and rendered.
        HttpSubscriber<HoldingPercentRsp> subscriber = new HttpSubscriber<HoldingPercentRsp>() {
            @Override
            public void onNext(HoldingPercentRsp response) {
                updateHoldingPercent(response);
            }

            public void updateHoldingPercent(HoldingPercentRsp response) {
                holdingPercent = response;
                setHoldingPercentData(response);
            }
        };

        FundHttpManager.getInstance().getConfigApi().fetchConfigSummary(subscriber);
    }

    /**
     * Decides between the pie and the "暂无数据" placeholder. The loop only checks that at least one
     * asset has a positive percent; the pie itself is drawn by renderHoldingPie from the response.
     */
    private void setHoldingPercentData(HoldingPercentRsp holdingPercentRsp) {

        List<HoldingPercentRsp.AssetsBean> dataLists = holdingPercentRsp.getAssets();
        List<DJChartDrawable.DJPieSlice> pieSlices = new ArrayList<>();
        boolean hasPecent = false;

        // Any exception in the loop, for example from a null asset list, shows the placeholder and
        // hides the chart legend container instead of drawing a partial pie.
        try {
            for (HoldingPercentRsp.AssetsBean assetsBean : dataLists) {
                String name = assetsBean.getName();
                String type = assetsBean.getType();
                double percent = assetsBean.getPercent();
                if (percent > 0) {
                    hasPecent = true;
                }
                pieSlices.add(new DJChartDrawable.DJPieSlice(name, colorMap.get(type), percent));
            }
        } catch (Exception e) {
            Logger.debug(e.toString());
            pieChartLayout.setVisibility(GONE);
            holdingNoneText.setText("暂无数据");
            holdingNoneText.setVisibility(VISIBLE);
            chartExplainContainer.setVisibility(GONE);
            return;
        }

        // An empty asset list, or one whose percents are all zero or negative, leaves hasPecent
        // false and shows the placeholder.
        if (!hasPecent) {
            pieChartLayout.setVisibility(GONE);
            holdingNoneText.setText("暂无数据");
            holdingNoneText.setVisibility(VISIBLE);
            chartExplainContainer.setVisibility(GONE);
            return;
        }


        pieChartLayout.setVisibility(VISIBLE);
        holdingNoneText.setVisibility(GONE);
        chartExplainContainer.setVisibility(VISIBLE);
        renderHoldingPie(holdingPercentRsp);
    }

    /**
     * Draws the allocation as a 34dp-wide ring with labelled slices and a "我的持仓" centre label.
     * Each asset becomes one PieChartBean with its percent, name and mapped colour, in response
     * order.
     */
    private void renderHoldingPie(HoldingPercentRsp holdingPercentRsp) {
        pieChartLayout.setVisibility(VISIBLE);
        List<PieChartBean> pecentDataList = new ArrayList<>();
        List<ChartLabel> pieChartLabels = new ArrayList<>();

        pieChartLayout.setRingWidth(ResourceUtil.dpToPx(34));
        pieChartLayout.setTagModul(DJPieChartLayout.TAG_SHOW_MODE.MODE_LABLE);
        pieChartLayout.setDebug(false);
        pieChartLayout.setLoading(false);
        if (holdingPercentRsp != null && holdingPercentRsp.getAssets() != null && holdingPercentRsp.getAssets().size() > 0) {
            for (HoldingPercentRsp.AssetsBean assetsBean : holdingPercentRsp.getAssets()) {
                pecentDataList.add(new PieChartBean(assetsBean.getPercent(), assetsBean.getName(), colorMap.get(assetsBean.getType())));
            }
        }
        pieChartLabels.add(new ChartLabel("我的持仓", ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12),
                ResourceUtil.getColor(R.color.dj_text_level2_color)));

        //多层环显示
        pieChartLayout.setTagType(DJPieChartLayout.TAG_TYPE.TYPE_PERCENT);
        pieChartLayout.setChartData(pecentDataList, pieChartLabels);
    }

    /**
     * Selects a range and shows the chart for the current chartMode. It stores the range first, so
     * that responses in flight for other ranges are discarded. A cached Growth is drawn
     * synchronously; otherwise a request is started and the chart keeps its old series until the
     * response arrives.
     */
    void switchDateRange(int dateRange) {
        this.dateRange = dateRange;
        setChartDateTabUI(dateRange);
        if (touchExplainContainer.getVisibility() == VISIBLE) {
            touchExplainContainer.setVisibility(GONE);
        }
        // All three legend rows are hidden first, and the line-data setters re-show only as many
        // as the response has lines. A response with one line therefore leaves no stale rows from
        // an earlier three-line response.
        if (growthLineViews != null && growthLineViews.length > 0) {
            for (View v : growthLineViews) {
                v.setVisibility(GONE);
            }
        }
        switch (chartMode) {
            case 0:// 收益率
                rateChartView.setVisibility(VISIBLE);
                chartView.setVisibility(GONE);
                if (gainRateCache.get(dateRange) != null) {
                    setGainRateLineData(gainRateCache.get(dateRange));
                    return;
                } else {
                    loadGainRateData(dateRange);
                }
                break;
            case 1:// 累计收益
                rateChartView.setVisibility(GONE);
                chartView.setVisibility(VISIBLE);
                if (totalGainCache.get(dateRange) != null) {
                    setTotalGainLineData(totalGainCache.get(dateRange));
                    return;
                } else {
                    loadTotalGainData(dateRange);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Fetches yield curves for one range. The callback compares the range it was started for with
     * the current dateRange and drops the response if they differ. For example, tapping 1m then 6m
     * quickly discards the 1m reply unrendered and uncached.
     */
    private void loadGainRateData(int dateRange) {
        String dateRangeStr = dateRangeToParam(dateRange);
        HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                onGrowthLoaded(growth);
            }

            public void onGrowthLoaded(Growth rateGrowth) {
                Logger.info("请求成功");
                if (AnalyseHeader.this.dateRange != dateRange) {
                    Logger.info("has return");
                    return;
                } else {
                    setGainRateLineData(rateGrowth);
                    gainRateCache.put(dateRange, rateGrowth);
                    Logger.info("收益率缓存大小：" + gainRateCache.size());
                }
            }
        };

        FundHttpManager.getInstance().getConfigApi().fetchGrowth(dateRangeStr, subscriber);
    }

    /**
     * 收益率
     *
     * @param analyseInfoRsp
     */
    private void renderTotalYield(AnalyseInfoRsp analyseInfoRsp) {
        // The sign decides colour and text: 3.456 shows "+3.46%", -1.2 shows "-1.20%", and exactly
        // 0 shows "0.0%". The callback gets the raw value in every branch.
        double totalGain = analyseInfoRsp.total_yield;
        if (totalGain > 0) {
            callback.onTotalYieldChanged(totalGain);
            gainRateValue.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            gainRateValue.setText(String.format("+%.2f%%", totalGain));
        } else if (totalGain == 0) {
            callback.onTotalYieldChanged(totalGain);
            gainRateValue.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            gainRateValue.setText("0.0%");
        } else {
            gainRateValue.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
            gainRateValue.setText(String.format("%.2f%%", totalGain));
            callback.onTotalYieldChanged(totalGain);
        }
    }

    /**
     * Host-side hooks. onLevelClick fires from the level label, onTabSelected receives one of the
     * TAB_ constants, and onTotalYieldChanged receives each rendered total yield.
     */
    public interface AnalyseHeaderCallback {
        void onLevelClick();

        void onTabSelected(int index);

        void onTotalYieldChanged(Double totalGain);
    }

    /**
     * Same request-and-discard pattern as loadGainRateData, but for the cumulative-gain curve and
     * its own cache.
     */
    private void loadTotalGainData(int dateRange) {
        String dateRangeStr = dateRangeToParam(dateRange);
        HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                onGrowthLoaded(growth);
            }

            public void onGrowthLoaded(Growth growth) {
                if (AnalyseHeader.this.dateRange != dateRange) {
                    Logger.info("has return");
                    return;
                } else {
                    setTotalGainLineData(growth);
                    totalGainCache.put(dateRange, growth);
                }
            }
        };
        FundHttpManager.getInstance().getConfigApi().fetchIncomeCurve(dateRangeStr, subscriber);
    }

    /**
     * Marks exactly one of the three buttons as selected. A range other than 30, 180 or 360 leaves
     * all styles unchanged.
     */
    private void setChartDateTabUI(int dateRange) {
        if (dateRange == 30) {
            setTabStyle(oneMonthChart, true, 0);
            setTabStyle(sixMonthChart, false, 1);
            setTabStyle(oneYearChart, false, 2);
        } else if (dateRange == 180) {
            setTabStyle(oneMonthChart, false, 0);
            setTabStyle(sixMonthChart, true, 1);
            setTabStyle(oneYearChart, false, 2);
        } else if (dateRange == 360) {
            setTabStyle(oneMonthChart, false, 0);
            setTabStyle(sixMonthChart, false, 1);
            setTabStyle(oneYearChart, true, 2);
        }
    }

    /**
     * A null response, or one with no lines or no points, clears the yield chart instead of
     * keeping the previous range's curve.
     */
    private void setGainRateLineData(Growth response) {
        if (response == null || response.growthLines == null || response.growthLines.length == 0
                || response.fundNavGrowth == null || response.fundNavGrowth.length == 0) {
            gainRateAdapter.setSeries(null);
            rateChartView.updateFromAdapter();
            return;
        }
        // At most 3 lines are drawn, to match the three legend rows. Line i takes colour i from
        // line_colors, and the first line is drawn at width 4 against 2 for the others.
        int linesLength = (response.growthLines.length > 3) ? 3 : response.growthLines.length;
        int dataLength = response.fundNavGrowth.length;
        AnalyseRateLineSeries[] lineSerieses = new AnalyseRateLineSeries[linesLength];
        for (int i = 0; i < linesLength; i++) {
            lineSerieses[i] = new AnalyseRateLineSeries();
            lineSerieses[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            if (i == 0) {
                lineSerieses[i].width = 4;
            } else {
                lineSerieses[i].width = 2;
            }
            lineSerieses[i].data = new ArrayList<>(dataLength);
            growthLineViews[i].setVisibility(VISIBLE);
            growthLineNames[i].setText(response.growthLines[i].lineName);

            try {
                // The legend value is the line's value at the last point. If that point lacks the
                // line's key, get returns null, the exception is logged, and this legend value
                // keeps its previous text and colour.
                float lineValue = response.fundNavGrowth[dataLength - 1].get(response.growthLines[i].lineKey).getAsFloat();
                if (lineValue > 0) {
                    growthLineValues[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (lineValue < 0) {
                    growthLineValues[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                } else {
                    growthLineValues[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                }
                if (lineValue > 0) {
                    if (chartMode == 1) {
                        growthLineValues[i].setText(String.format(" +%s%%", NumberFormatUtils.formatDecimalDigits(lineValue, 2)));
                    } else {
                        growthLineValues[i].setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(lineValue)));
                    }
                } else {
                    if (chartMode == 0) {
                        growthLineValues[i].setText(String.format(" %s%%", NumberFormatUtils.formatDecimalDigits(lineValue, 2)));
                    } else {
                        growthLineValues[i].setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(lineValue)));
                    }
                }
            } catch (Exception e) {
                Logger.info(e.toString());
            }
        }

        // Each point adds exactly one entry per line to data, xnames, navs and percentage. This
        // keeps all lists index-aligned with the point index j.
        for (int j = 0; j < dataLength; j++) {
            try {
                JsonObject jsonObject = response.fundNavGrowth[j];
                for (int i = 0; i < linesLength; i++) {
                    JsonElement li = jsonObject.get(response.growthLines[i].lineKey);
                    JsonElement date = jsonObject.get("date");
                    JsonElement nav = jsonObject.get("nav");
                    JsonElement hs = jsonObject.get("percentage");
                    if (li != null) {
                        lineSerieses[i].data.add(li.getAsDouble());
                    } else {
                        // This relies on the alignment above: data.get(j - 1) is the same line's
                        // previous value. For example, values 1.0, missing, 2.0 become 1.0, 1.0,
                        // 2.0, and a missing first value becomes 0.
                        if (j > 0) { // 无数据时沿用前一个点的值
                            lineSerieses[i].data.add(lineSerieses[i].data.get(j - 1));
                        } else {
                            lineSerieses[i].data.add(0d);
                        }

                    }
                    if (date != null) {
                        lineSerieses[i].xnames.add(date.getAsString());
                    } else {
                        lineSerieses[i].xnames.add("");
                    }
                    if (nav != null) {
                        lineSerieses[i].navs.add(nav.getAsString());
                    } else {
                        lineSerieses[i].navs.add("");
                    }
                    if (hs != null) {
                        // The percentage is divided by 100, so 250 is stored as 2.5. A missing
                        // field is stored as NaN, which the yield listener renders as "--".
                        lineSerieses[i].percentage.add(hs.getAsDouble() / 100);
                    } else {
                        lineSerieses[i].percentage.add(Double.NaN);
                    }
                    // Buy and sell markers are attached only to the first line, by point index:
                    // flag 1 records a buy and flag 2 a sell. Any other flag value, or an
                    // unparseable one, adds nothing.
                    if (i == 0) {
                        JsonElement pointFlag = jsonObject.get("point_flag");
                        if (pointFlag != null) {
                            try {
                                int mPointFlag = pointFlag.getAsInt();
                                if (mPointFlag == 1) {
                                    lineSerieses[i].buyPoints.add(j);
                                } else if (mPointFlag == 2) {
                                    lineSerieses[i].sellPoints.add(j);
                                }
                            } catch (Exception e) {
                                Logger.debug(e);
                            }
                        }
                    }

                }

            } catch (Exception e) {
                //显示空或者接口错误
                Logger.debug(e);
                // A malformed point stops parsing at that index. Points already read stay, so the
                // series can be shorter than dataLength.
                break;
            }
        }
        List<ChartSeries> series = new ArrayList<>();
        // Series are added in reverse, so the first, thicker line is the last entry in the list
        // handed to the adapter.
        for (int i = linesLength - 1; i >= 0; i--) {
            series.add(lineSerieses[i]);
        }
        gainRateAdapter.setSeries(series);

        //x轴的数据
        try {
            // The axis shows only the first and last dates. If either is missing, both labels are
            // blanked rather than showing one.
            gainRateAdapter.setEndLabels(response.fundNavGrowth[0].get("date").getAsString(),
                    response.fundNavGrowth[dataLength - 1].get("date").getAsString());
        } catch (Exception e) {
            Logger.debug(e);
            gainRateAdapter.setEndLabels("", "");
        }
        rateChartView.updateFromAdapter();
    }

    /**
     * Builds the cumulative-gain chart from incomeLine with the same line cap, colours, widths and
     * legend rows as the yield chart. It differs in three ways: a missing or unparseable value
     * becomes 0 rather than the previous value, each point also stores formatted daily and total
     * gains, and the legend text is set by FundViewUtils.setPercentText.
     */
    public void setTotalGainLineData(Growth response) {
        if (response == null || response.incomeLine == null || response.incomeLine.length == 0
                || response.growthLines == null || response.growthLines.length == 0) {
            totalGainAdapter.setSeries(null);
            chartView.updateFromAdapter();
            return;
        }
        int linesLength = (response.growthLines.length > 3) ? 3 : response.growthLines.length;
        int dataLength = response.incomeLine.length;
        AnalyseTotalLineSeries[] lineSerieses = new AnalyseTotalLineSeries[linesLength];
        for (int i = 0; i < linesLength; i++) {
            lineSerieses[i] = new AnalyseTotalLineSeries();
            lineSerieses[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            if (i == 0) {
                lineSerieses[i].width = 4;
            } else {
                lineSerieses[i].width = 2;
            }
            lineSerieses[i].data = new ArrayList<>(dataLength);
            growthLineViews[i].setVisibility(VISIBLE);
            growthLineNames[i].setText(response.growthLines[i].lineName);


            try {
                double lineValue = response.incomeLine[dataLength - 1].get(response.growthLines[i].lineKey).getAsFloat();
                FundViewUtils.setPercentText(growthLineValues[i], lineValue);
            } catch (Exception e) {
                Logger.debug(e);
            }

        }
        for (int j = 0; j < dataLength; j++) {
            try {
                JsonObject jsonObject = response.incomeLine[j];
                for (int i = 0; i < linesLength; i++) {
                    JsonElement li = jsonObject.get(response.growthLines[i].lineKey);
                    JsonElement date = jsonObject.get("date");
                    JsonElement dailyGain = jsonObject.get("daily_gain");
                    JsonElement totalGain = jsonObject.get("total_gain");
                    JsonElement nav = jsonObject.get("nav");
                    JsonElement hs = jsonObject.get("percentage");
                    if (date != null) {
                        lineSerieses[i].xnames.add(date.getAsString());
                    } else {
                        lineSerieses[i].xnames.add("");
                    }

                    if (dailyGain != null) {
                        double mDailyGain = dailyGain.getAsDouble();
                        // Gains are stored as signed two-decimal strings: 12.345 gives "+12.35",
                        // -3 gives "-3.00", and 0 gives "0.00". A missing field is stored as an
                        // empty string, keeping the lists aligned.
                        String formatDailyGain = mDailyGain > 0 ?
                                String.format("+%.2f", mDailyGain) : String.format("%.2f", mDailyGain);
                        lineSerieses[i].daily_gains.add(formatDailyGain);
                    } else {
                        lineSerieses[i].daily_gains.add("");
                    }

                    if (totalGain != null) {
                        double mTotalGain = totalGain.getAsDouble();
                        String formatTotalGain = mTotalGain > 0 ?
                                String.format("+%.2f", mTotalGain) : String.format("%.2f", mTotalGain);
                        lineSerieses[i].total_gains.add(formatTotalGain);
                    } else {
                        lineSerieses[i].total_gains.add("");
                    }

                    if (nav != null) {
                        lineSerieses[i].navs.add(nav.getAsString());
                    } else {
                        lineSerieses[i].navs.add("");
                    }
                    if (hs != null) {
                        lineSerieses[i].percentage.add(hs.getAsDouble() / 100);
                    } else {
                        lineSerieses[i].percentage.add(Double.NaN);
                    }

                    // Unlike the yield chart, a missing value here does not carry the previous
                    // point forward; it drops the line to 0 at that point.
                    if (li != null) {
                        try {
                            lineSerieses[i].data.add(li.getAsDouble());
                        } catch (Exception e) {
                            Logger.debug(e);
                            lineSerieses[i].data.add(0d);
                        }
                    } else {
                        lineSerieses[i].data.add(0d);
                    }
                    // 买卖点
                    if (i == 0) {
                        JsonElement pointFlag = jsonObject.get("point_flag");
                        if (pointFlag != null) {
                            try {
                                int mPointFlag = pointFlag.getAsInt();
                                if (mPointFlag == 1) {
                                    lineSerieses[i].buyPoints.add(j);
                                } else if (mPointFlag == 2) {
                                    lineSerieses[i].sellPoints.add(j);
                                }
                            } catch (Exception e) {
                                Logger.debug(e);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Logger.debug(e);
                break;
            }
        }

        List<ChartSeries> series = new ArrayList<>();
        for (int i = linesLength - 1; i >= 0; i--) {
            series.add(lineSerieses[i]);
        }
        totalGainAdapter.setSeries(series);

        //x轴的数据
        try {
            totalGainAdapter.setEndLabels(response.incomeLine[0].get("date").getAsString(),
                    response.incomeLine[dataLength - 1].get("date").getAsString());
        } catch (Exception e) {
            Logger.debug(e);
            totalGainAdapter.setEndLabels("", "");
        }

        chartView.updateFromAdapter();
    }


    /**
     * The index selects the button's shape (left-rounded, square or right-rounded), and the
     * selected flag selects the gray background with darker text.
     */
    private void setTabStyle(TextView tv, boolean isSelected, int index) {
        if (isSelected) {
            if (index == TAB_INDEX_LEFT) {
                tv.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_gray));
            } else if (index == TAB_INDEX_CENTER) {
                tv.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
            } else if (index == TAB_INDEX_RIGHT) {
                tv.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_gray));
            }
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        } else {
            if (index == TAB_INDEX_LEFT) {
                tv.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            } else if (index == TAB_INDEX_CENTER) {
                tv.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            } else if (index == TAB_INDEX_RIGHT) {
                tv.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            }
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }


    /**
     * Reports an analytics event and forwards the matching TAB_ constant for whichever summary
     * block was tapped. Views with other ids are ignored.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ll_holding_size) {
                EventManager.getInstance().report(new DJEvent(10401, 13));
                callback.onTabSelected(TAB_HOLDING_SIZE);
            } else if (id == R.id.ll_total_gain) {
                EventManager.getInstance().report(new DJEvent(10401, 11));
                callback.onTabSelected(TAB_TOTAL_GAIN);
            } else if (id == R.id.ll_gain_rate) {
                EventManager.getInstance().report(new DJEvent(10401, 12));
                callback.onTabSelected(TAB_GAIN_RATE);
            }
        }
    };

    /**
     * Every id looked up here must exist in page_analyse_header, because later code uses these
     * fields without null checks, except scrollView.
     */
    private void bindViews(View root) {

        headerImage = (SimpleDraweeView) root.findViewById(R.id.header_image);

        totalAssetsValue = root.findViewById(R.id.tv_total_assets_value);
        levelText = root.findViewById(R.id.level_text);
        totalGainValue = root.findViewById(R.id.total);
        totalGainLayout = root.findViewById(R.id.ll_total_gain);
        gainRateValue = root.findViewById(R.id.rate);
        gainRateLayout = root.findViewById(R.id.ll_gain_rate);
        rankValue = root.findViewById(R.id.rank);
        holdingSizeLayout = root.findViewById(R.id.ll_holding_size);
        pieChartLayout = (DJPieChartLayout) root.findViewById(R.id.pie_chart_layout);
        pieChartLayout.setLoading(false);
        holdingNoneText = (TextView) root.findViewById(R.id.holding_none_text);
        stickHeadContainer = (FrameLayout) root.findViewById(R.id.fl_stick_head_container);


        //最新收益统计
        label1Title = root.findViewById(R.id.tv_label1_title);
        label1Value = root.findViewById(R.id.tv_label1_income);
        label1Layout = root.findViewById(R.id.vg_label1);
        label2Title = root.findViewById(R.id.tv_label2_title);
        label2Value = root.findViewById(R.id.tv_label2_income);
        label2Layout = root.findViewById(R.id.vg_label2);
        label3Title = root.findViewById(R.id.tv_label3_title);
        label3Value = root.findViewById(R.id.tv_label3_income);
        label3Layout = root.findViewById(R.id.vg_label3);

        //历史收益曲线
        chartExplainContainer = root.findViewById(R.id.chart_explain_container);
        timeLabel = root.findViewById(R.id.time_label);
        touchGainLabel = root.findViewById(R.id.touch_gain_label);
        touchGainNum = root.findViewById(R.id.touch_gain_num);
        touchHs300Label = root.findViewById(R.id.touch_hs300_label);
        touchHs300Num = root.findViewById(R.id.touch_hs300_num);
        touchExplainContainer = root.findViewById(R.id.touch_explain_container);
        chartView = root.findViewById(R.id.v_chart);
        rateChartView = root.findViewById(R.id.v_rate_chart);
        oneMonthChart = root.findViewById(R.id.one_month_chart);
        sixMonthChart = root.findViewById(R.id.six_month_chart);
        oneYearChart = root.findViewById(R.id.one_year_chart);

        //月度收益
        monthGainContainer = root.findViewById(R.id.month_gain_container);
        scrollView = root.findViewById(R.id.scroll);

        holdingDetailLayout = root.findViewById(R.id.ll_holding_detail);
    }

    /**
     * 更新持仓总览数据
     *
     * @param response
     */
    void updateHeader(AnalyseInfoRsp response) {
        // A null response leaves the previous summary on screen.
        if (response == null) {
            return;
        }
        //收益率
        renderTotalYield(response);
        //头像信息
        headerImage.setImageURI(Uri.parse(CardLevelConfig.cardIconUrls[response.level]));
        totalAssetsValue.setText(NumberFormatUtils.formatTwoDecimals(response.total_assets));
        // The listener is replaced on each update, so repeated updates do not stack handlers.
        levelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLevelClick();
                }
            }
        });
        levelText.setVisibility(VISIBLE);
        levelText.setText(CardLevelConfig.cardNames[response.level]);
        Drawable cardLevelDrawable = ResourceUtil.getDrawable(CardLevelConfig.cardLevels[response.level]);
        // setCompoundDrawables draws the drawable at its current bounds, so they are set to its
        // intrinsic size first, or it would draw with whatever bounds it already has.
        cardLevelDrawable.setBounds(0, 0, cardLevelDrawable.getIntrinsicWidth(), cardLevelDrawable.getIntrinsicHeight());
        levelText.setCompoundDrawables(cardLevelDrawable, null, null, null);
        totalGainValue.setTextColor(RateFormatUtils.getRateColor(response.total_gain));
        if(response.total_gain > 0){
            totalGainValue.setText("+" + NumberFormatUtils.formatAmount(response.total_gain));
        }else {
            totalGainValue.setText(NumberFormatUtils.formatAmount(response.total_gain));
        }
        //收益排名
        String currentRate = String.format("%.2f", response.gain_rank) + "%";

        SpannableString rankString = new SpannableString(String.format(ResourceUtil.getString(R.string.analyse_rank_title),
                currentRate));
        rankString.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(response.gain_rank)),
                rankString.toString().indexOf(currentRate),
                rankString.toString().indexOf(currentRate) + currentRate.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rankString.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16)),
                rankString.toString().indexOf(currentRate),
                rankString.toString().indexOf(currentRate) + currentRate.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rankValue.setText(rankString);
    }

    /**
     * 收益柱状图
     *
     * @param list
     */
    void renderMonthGains(List<AnalyseMonthGainRsp> list) {
        // Bar heights are relative. Positive months scale against the largest profit, and negative
        // months against the largest loss magnitude. For profits 200, -50 and 100, the maximum is
        // 200 and the minimum is -50, so the bars are 1.0, 1.0 and 0.5. Both extremes start at 0,
        // so maxIncome is never negative and minIncome never positive.
        if (list != null && list.size() > 0) {
            monthGainContainer.removeAllViews();
            double maxIncome = 0;
            double minIncome = 0;
            for (int i = 0; i < list.size(); i++) {
                AnalyseMonthGainRsp rsp = list.get(i);
                if (maxIncome < rsp.profit) {
                    maxIncome = rsp.profit;
                }
                if(minIncome > rsp.profit){
                    minIncome = rsp.profit;
                }
            }
            double maxPositive = 0, maxNegtive = 0;
            if (maxIncome > 0) {
                maxPositive = maxIncome;
            }
            if (minIncome < 0) {
                maxNegtive = Math.abs(minIncome);
            }

            for (int i = 0; i < list.size(); i++) {
                AnalyseMonthGainRsp rsp = list.get(i);
                AnalyseMonthView monthView = createMonthView();
                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                monthGainContainer.addView(monthView, params);
                double percent = rsp.profit >= 0 ? rsp.profit / maxPositive : Math.abs(rsp.profit) / maxNegtive;
                monthView.updateBar(percent, rsp.profit, rsp.stat_date, maxIncome, minIncome);
            }
        } else {
            // With no months, a single centred "no data" view replaces any earlier bars.
            monthGainContainer.removeAllViews();
            TextView emptyView = createEmptyView();
            monthGainContainer.addView(emptyView);
        }

        // The scroll is posted with a 20 ms delay so it runs after the new children are laid out.
        // It then lands at the right end, showing the latest months.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 20);

    }

    /**
     * The view is as wide as the display so its centred text sits mid-screen inside the horizontal
     * scroll container.
     */
    TextView createEmptyView() {
        TextView view = new TextView(getContext());
        view.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14));
        view.setText(ResourceUtil.getString(R.string.no_data));
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(FundViewUtils.getDefaultDisplayWidth(getContext()),
                LayoutParams.MATCH_PARENT));
        return view;
    }

    AnalyseMonthView createMonthView() {
        return new AnalyseMonthView(getContext());
    }

    /**
     * Switches the chart mode and redraws it for the current range. chartMode must be set before
     * switchDateRange, which reads it to choose the chart and cache. The yield tab shows the
     * comparison value in the touch panel, and the cumulative tab hides it.
     */
    @Override
    public void onTabClick(int position) {
        switch (position) {
            case 0:
                EventManager.getInstance().report(new DJEvent(10401, 15));
                if (touchExplainContainer.getVisibility() == VISIBLE) {
                    touchExplainContainer.setVisibility(GONE);
                }
                chartMode = 0;
                switchDateRange(dateRange);
                touchGainLabel.setText("持仓 ");
                touchHs300Label.setVisibility(VISIBLE);
                touchHs300Num.setVisibility(VISIBLE);
                break;
            case 1:
                EventManager.getInstance().report(new DJEvent(10401, 16));
                if (touchExplainContainer.getVisibility() == VISIBLE) {
                    touchExplainContainer.setVisibility(GONE);
                }
                chartMode = 1;
                switchDateRange(dateRange);
                touchGainLabel.setText("累计收益 ");
                touchHs300Label.setVisibility(GONE);
                touchHs300Num.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Converts a day count to the request parameter: 30 gives "1m", 180 gives "6m", and 360 gives
     * "1y". Any other value, including the initial 0, falls back to "1m".
     */
    @NotNull
    private String dateRangeToParam(int dateRange) {
        String dateRangeStr = "1m";
        if (dateRange == 30) {
            dateRangeStr = "1m";
        } else if (dateRange == 180) {
            dateRangeStr = "6m";
        } else if (dateRange == 360) {
            dateRangeStr = "1y";
        }
        return dateRangeStr;
    }

    /**
     * One instance per range button. A click reports the section, hides the crosshair on whichever
     * chart is visible so no stale selection remains, and then switches the range.
     */
    class DateRangeClickListener implements OnClickListener {
        int range = 30;

        public DateRangeClickListener(int range) {
            this.range = range;
        }

        @Override
        public void onClick(View v) {
            DJEvent event = new DJEvent(10401, 17);
            switch (range) {
                case 30:
                    event.addProperty("section", "1m");
                    break;
                case 180:
                    event.addProperty("section", "6m");
                    break;
                case 360:
                    event.addProperty("section", "1y");
                    break;
            }
            EventManager.getInstance().report(event);
            if (chartView.getVisibility() == VISIBLE) {
                chartView.hideCrosshair();
            }
            if (rateChartView.getVisibility() == VISIBLE) {
                rateChartView.hideCrosshair();
            }
            switchDateRange(range);
        }
    }

    /**
     * The axis has eight label slots, and only the first and last are ever set, so the six middle
     * ticks stay blank. Auto-scaling is off and the tick count is 5.
     */
    public static class TotalGainChartAdapter extends BaseAxis {
        public List<ChartSeries> series = new ArrayList<ChartSeries>();
        public List<String> labels2 = new ArrayList<String>();

        public TotalGainChartAdapter() {
            for (int i = 0; i < 8; i++) {
                labels2.add("");
            }
        }

        @Override
        public List<ChartSeries> getSeries() {
            return series;
        }

        @Override
        public List<String> getLabels() {
            return labels2;
        }

        @Override
        public String formatValue(double v) {
            // Infinite or NaN values produce an empty label. Positive values get a plus sign, so
            // 3.1 becomes "+3.10" and -3.1 becomes "-3.10".
            if (Double.isInfinite(v) || Double.isNaN(v)) {
                return "";
            }
            if (v > 0) {
                return String.format("+%.2f", v);
            } else {
                return String.format("%.2f", v);
            }
        }


        @Override
        public void setSeries(List<ChartSeries> series) {
            // The list is cleared before copying, so passing null empties the chart.
            this.series.clear();
            if (series != null) {
                this.series.addAll(series);
            }

        }

        @Override
        public void setLabels(List<String> labels) {
            // Only the first two entries of the list are read and used as the end labels, so the
            // list needs at least two entries.
            setEndLabels(labels.get(0), labels.get(1));
        }

        @Override
        public void setEndLabels(String label1, String label2) {
            // Slots 0 and 7 are the first and last of the eight labels created in the constructor.
            this.labels2.set(0, label1);
            this.labels2.set(7, label2);
        }

        @Override
        public double getMax() {
            // Both bounds are padded by one eighteenth of the data span. For data from -10 to 80
            // the span is 90, the padding is 5, and the axis runs from -15 to 85.
            return (super.getMax() - super.getMin()) / (double) 18 + super.getMax();
        }

        @Override
        public double getMin() {
            return -(super.getMax() - super.getMin()) / (double) 18 + super.getMin();
        }

        @Override
        public int getTickCount() {
            return 5;
        }

        @Override
        public boolean isAutoScale() {
            return false;
        }
    }

    /**
     * Uses the same label slots, padding and ticks as the cumulative chart, but appends a percent
     * sign, so 2.5 shows "+2.50%".
     */
    public static class GainRateChartAdapter extends TotalGainChartAdapter {

        @Override
        public String formatValue(double v) {
            if (Double.isInfinite(v) || Double.isNaN(v)) {
                return "";
            }
            if (v > 0) {
                return String.format("+%.2f%%", v);
            } else {
                return String.format("%.2f%%", v);
            }
        }
    }
}
