/*
 * Shows the valuation detail of one index, whose id comes from the construction bundle, and drives
 * three independent requests from it: the index detail, which fills the headline figures and title
 * bar, a growth series for the chart, and a list of related funds. getView inflates and binds the
 * views, then setupViews starts all three loads. Metric tabs (PE, PB, ROE) and range tabs pick
 * which growth series is drawn; each metric remembers its own range, and each metric-and-range
 * result is cached after its first successful load. While a growth load runs, every tab is made
 * unclickable, so the selected metric cannot change under a pending response. A bottom description
 * panel slides open and shut with a translate animation.
 */
package com.sollenex.fund.quoation.detail.eva;

import com.sollenex.fund.quoation.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.EvaRelatedFund;
import com.sollenex.fund.commonlib.model.fund.IndexEvaRankRsp;
import com.sollenex.fund.commonlib.model.growth.EvaGrowth;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.commonlib.ui.widget.chart.EvaBigChartActivity;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.EvaChartAdapter;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.EvaChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.PressListener;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.RelatedFundAdapter;
import com.sollenex.fund.quoation.detail.widget.landscape.LandScapeEvaDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers the page under a route path and an alternate pattern with a named id group; pageId has
 * the same value that getPageID returns.
 */
@DJRouteNode(
        path = "/eva", pageId = 191, alternate = "^/dj-valuation-table-detail/(?<id>\\S+)", desc = "指数估值详情页")
public class EvaDetailPage extends FunctionPage implements View.OnClickListener {
    /**
     * Set in getView; setupChart, bindTabViews and setupRelateFund all look views up through it,
     * so they only work after getView has run.
     */
    private View rootView;
    /**
     * Sent with every request on this page; it stays null when the page is built without a bundle.
     */
    private String evaId;
    /**
     * Null until the detail response arrives through renderRank; the chart click handler checks it
     * before opening the large chart.
     */
    private IndexEvaRankRsp.ItemsBean evaBean;

    TextView compareText;
    TextView warnText;
    TextView evaValueText;
    TextView expendTitleText;
    DINTextView rateText;
    DINTextView pegText;
    DINTextView roeText;
    ImageView tipIcon;
    ImageView startIcon;
    FrameLayout chartContainer;
    WrapContentListView relateFundList;
    TextView emptyRelatedText;
    LinearLayout contentContainer;
    ScrollView scrollContainer;
    View coverView;
    ProgressBar loadProgress;
    View tipsShadowView;
    ImageView expandIcon;
    LinearLayout tipExpandContainer;
    TextView descTitleText;
    TextView relateDescText;
    ImageView descChartIcon;
    LinearLayout bottomDescContainer;

    private EvaChartView evaChartView;
    private TextView peTab, pbTab, roeTab;
    private View peLine, pbLine, roePLine;
    private TextView threeYearTab, fiveYearTab, tenYearTab;
    /**
     * The remembered range of each metric, holding "3y", "5y" or "all"; switching back to a metric
     * restores its range tab from these fields instead of keeping the one last shown.
     */
    private String timeRangePe = "3y";
    private String timeRangePb = "3y";
    private String timeRangeRoe = "3y";
    private TextView dangerText;
    private TextView midText;
    private TextView changeText;
    private TextView touchValueNameText;
    private TextView xText;
    private TextView yText;
    private LinearLayout touchContainer;
    private LinearLayout labelContainer;

    // 指数估值模块
    private TextView topTitleText;
    private TextView topValueText;
    private TextView topPercentTitleText;
    private TextView topPercentValueText;
    private TextView bottomTitleValueText;
    private TextView bottomTitlePercentText;
    private TextView bottomValueText;
    private TextView bottomPercentText;
    // 相关基金模块
    private View relateFundHeaderView;
    private ImageView fullScreenIcon;
    private TextView rateWarnText;//费率说明
    private RelatedFundAdapter relateFundAdapter;
    private RelatedFundAdapter.OnRelatedFundClickListener relateFundListener;

    /**
     * Holds "pe", "pb" or "roe"; renderGrowth reads it to pick which list of the response to plot,
     * the touch readout uses it for its prefix, and the large chart receives it.
     */
    private String selectedType = "pe";
    /**
     * Written only by selectTimeRange, so it mirrors whichever range tab is highlighted, whatever
     * the metric; it is read only when the large chart is opened.
     */
    private String timeRange = "3y";
    /**
     * Flipped only when the slide animation ends, so during an animation it still describes the
     * state before the tap.
     */
    private boolean expanded;
    /**
     * Set when the last growth request failed, so tapping the current metric tab loads it again.
     */
    private boolean growthLoadFailed;

    final int typePe;
    final int typePb;
    final int typeRoe;

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("估值详情");
    }

    /**
     * Fixes the three type constants before the null check, so they are set even when no bundle is
     * given.
     */
    public EvaDetailPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        typePe = 0;
        typePb = 1;
        typeRoe = 2;
        if (bundle == null) {
            return;
        }
        // The bundle key "id" supplies the index whose detail, series and funds are requested.
        evaId = bundle.getString("id");
    }

    @Override
    public View getView() {
        // Every view is bound before setupViews runs, because setupViews starts requests whose
        // callbacks write into these fields.
        rootView = ViewInflater.inflate(R.layout.page_eva_detail, null);
        compareText = rootView.findViewById(R.id.tv_compare);
        warnText = rootView.findViewById(R.id.tv_warn);
        evaValueText = rootView.findViewById(R.id.tv_eva_value);
        topTitleText = rootView.findViewById(R.id.tv_top_title);
        topValueText = rootView.findViewById(R.id.tv_top_value);
        topPercentTitleText = rootView.findViewById(R.id.tv_top_percent_title);
        topPercentValueText = rootView.findViewById(R.id.tv_top_percent_value);
        bottomTitleValueText = rootView.findViewById(R.id.tv_bottom_title_value);
        bottomTitlePercentText = rootView.findViewById(R.id.tv_bottom_title_percent);
        bottomValueText = rootView.findViewById(R.id.tv_bottom_value);
        bottomPercentText = rootView.findViewById(R.id.tv_bottom_percent);
        roeText = rootView.findViewById(R.id.tv_roe);
        rateText = rootView.findViewById(R.id.tv_rate);
        pegText = rootView.findViewById(R.id.tv_peg);
        chartContainer = rootView.findViewById(R.id.small_chart_fragment_container);
        relateFundList = rootView.findViewById(R.id.rv_relate_fund);
        emptyRelatedText = rootView.findViewById(R.id.tv_empty_related_fund);
        contentContainer = rootView.findViewById(R.id.ll_container);
        scrollContainer = rootView.findViewById(R.id.sv_container);
        coverView = rootView.findViewById(R.id.v_cover);
        loadProgress = rootView.findViewById(R.id.load_more_progress);
        tipsShadowView = rootView.findViewById(R.id.tips_shadow_view);
        expendTitleText = rootView.findViewById(R.id.tv_expend_title);
        startIcon = rootView.findViewById(R.id.iv_start);
        expandIcon = rootView.findViewById(R.id.iv_expand);
        tipExpandContainer = rootView.findViewById(R.id.ll_tip_expand_container);
        descTitleText = rootView.findViewById(R.id.tv_desc_title);
        relateDescText = rootView.findViewById(R.id.tv_releate_desc);
        descChartIcon = rootView.findViewById(R.id.iv_desc_chart);
        bottomDescContainer = rootView.findViewById(R.id.ll_bottom_desc);

        // The page itself is the click handler; onClick tells the sources apart by view id.
        warnText.setOnClickListener(this);
        relateDescText.setOnClickListener(this);

        setupViews();
        return rootView;
    }

    /**
     * Starts the detail request first, then builds the chart and starts its first series load,
     * then starts the related-fund request; the three responses can come back in any order.
     */
    private void setupViews() {
        contentContainer.setFocusable(true);
        contentContainer.setFocusableInTouchMode(true);
        contentContainer.requestFocus();
        loadEvaRank();
        setupChart();
        setupRelateFund();
        tipExpandContainer.setOnClickListener(this);
        coverView.setOnClickListener(this);
    }
//图表
    private void setupChart() {
        // The chart is created in code and placed in the container, not inflated from the layout.
        evaChartView = new EvaChartView(getHostActivity());
        evaChartView.addDefaultIcon();
        // While a finger drags on the chart the scroll view is told not to intercept touches, so a
        // vertical movement does not scroll the page and steal the gesture; interception is
        // allowed again when the press ends.
        evaChartView.setPresseListenner(new PressListener() {
            @Override
            public void onPressMove(float x, float y) {
                scrollContainer.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPressEnd() {
                scrollContainer.requestDisallowInterceptTouchEvent(false);
            }
        });
        // Must run before loadPeGrowth: showLoading changes the clickability of the tab views and
        // renderGrowth writes the label views, and all of those are bound in bindTabViews.
        bindTabViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Leaves 76dp above and 50dp below the chart inside its container; the side margins are
        // zero.
        params.topMargin = ResourceUtil.dpToPx(76);
        params.leftMargin = ResourceUtil.dpToPx(0);
        params.rightMargin = ResourceUtil.dpToPx(0);
        params.bottomMargin = ResourceUtil.dpToPx(50);
        chartContainer.addView(evaChartView, params);
        // The adapter is attached before the first load because renderGrowth writes series and
        // lines straight into it.
        evaChartAdapter = new EvaChartAdapter(getHostActivity());
        evaChartView.setAdapter(evaChartAdapter);
        // The first load is PE over its remembered range "3y", which matches the tabs bindTabViews
        // has just highlighted.
        loadPeGrowth(timeRangePe);
        // bindTabViews only marks the PE tab selected and bold without calling selectTab, so its
        // underline is made visible here.
        peLine.setVisibility(View.VISIBLE);


        // A tap on the chart opens the large chart with the current index, metric and range;
        // before the detail arrives the tap does nothing.
        evaChartView.clickListener = new EvaChartView.OnChartClickListener() {
            @Override
            public void onChartClick() {
                // 跳转大图
                if (evaBean == null) {
                    return;
                }
                new EvaBigChartActivity.Builder()
                        .setItem(evaBean)
                        .setSelectYear(timeRange)
                        .setChartType(selectedType)
                        .start(getHostActivity());
            }
        };
    }
//绑定标签视图
//当选择标签为pe-pb-roe时，对应的图标页面切换了样式
    void bindTabViews() {
        // The tab views belong to the page layout, so they are looked up through rootView and not
        // through the chart.
        peTab = rootView.findViewById(R.id.tv_tab_pe);
        peLine = rootView.findViewById(R.id.pe_line);
        tipIcon = rootView.findViewById(R.id.iv_tip);
        tipIcon.setOnClickListener(this);
        pbTab = rootView.findViewById(R.id.tv_tab_pb);
        pbLine = rootView.findViewById(R.id.pb_line);
        roeTab = rootView.findViewById(R.id.tv_tab_roe);
        roePLine = rootView.findViewById(R.id.roe_line);
        threeYearTab = rootView.findViewById(R.id.tv_three_year);
        fiveYearTab = rootView.findViewById(R.id.tv_five_year);
        tenYearTab = rootView.findViewById(R.id.tv_ten_year);

        // Puts the page in its start state of PE over three years; selectTimeRange also sends its
        // tracking event here.
        selectTimeRange(1);
        peTab.setSelected(true);
        peTab.setTypeface(null, Typeface.BOLD);

        // The chart display settings and selectTab run before the early return, so even a tap on
        // the tab already selected reapplies them and sends the tab tracking event.
        roeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ROE is drawn in percent mode with factor 100; the PE and PB handlers set ratio
                // 1.0 and factor 1 again, which undoes these values when the user switches away.
                evaChartView.setShowPercent(true);
                evaChartView.setRatio(13.5);
                evaChartView.setFactor(100);
                tipIcon.setVisibility(View.INVISIBLE);
                selectTab(3);
                // A repeat tap on the current metric skips the reload, unless the last growth
                // request failed.
                if (selectedType.equals("roe") && !growthLoadFailed) {
                    return;
                }
                selectedType = "roe";
                // Re-highlights the range tab that ROE last used, so the range bar always shows
                // the range of the metric being loaded; a value outside the three cases leaves the
                // tabs as they are.
                switch (timeRangeRoe) {
                    case "3y":
                        selectTimeRange(1);
                        break;
                    case "5y":
                        selectTimeRange(2);
                        break;
                    case "all":
                        selectTimeRange(3);
                        break;
                }
                // loadGrowth clears the failure flag before it dispatches, so a new failure sets
                // it again.
                loadGrowth(selectedType, timeRangeRoe);
            }
        });

        // Same steps as the ROE handler but with plain values and the tip icon shown, and using
        // the PB remembered range.
        pbTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evaChartView.setShowPercent(false);
                evaChartView.setRatio(1.0);
                evaChartView.setFactor(1);
                tipIcon.setVisibility(View.VISIBLE);
                selectTab(2);
                if (selectedType.equals("pb") && !growthLoadFailed) {
                    return;
                }
                selectedType = "pb";
                switch (timeRangePb) {
                    case "3y":
                        selectTimeRange(1);
                        break;
                    case "5y":
                        selectTimeRange(2);
                        break;
                    case "all":
                        selectTimeRange(3);
                        break;
                }
                loadGrowth(selectedType, timeRangePb);
            }
        });

        // Identical to the PB handler except for the tab index, the type string and the PE
        // remembered range.
        peTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evaChartView.setShowPercent(false);
                evaChartView.setRatio(1.0);
                evaChartView.setFactor(1);
                tipIcon.setVisibility(View.VISIBLE);
                selectTab(1);
                if (selectedType.equals("pe") && !growthLoadFailed) {
                    return;
                }
                selectedType = "pe";
                switch (timeRangePe) {
                    case "3y":
                        selectTimeRange(1);
                        break;
                    case "5y":
                        selectTimeRange(2);
                        break;
                    case "all":
                        selectTimeRange(3);
                        break;
                }
                loadGrowth(selectedType, timeRangePe);
            }
        });

        // The tab is restyled and tracked first; a reload follows only when the current metric's
        // remembered range differs, so tapping the range already in use only restyles.
        threeYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimeRange(1);
                switch (selectedType) {
                    case "pe":
                        if (timeRangePe.equals("3y")) {
                            return;
                        }
                        timeRangePe = "3y";
                        loadGrowth(selectedType, timeRangePe);
                        break;
                    case "pb":
                        if (timeRangePb.equals("3y")) {
                            return;
                        }
                        timeRangePb = "3y";
                        loadGrowth(selectedType, timeRangePb);
                        break;
                    case "roe":
                        if (timeRangeRoe.equals("3y")) {
                            return;
                        }
                        timeRangeRoe = "3y";
                        loadGrowth(selectedType, timeRangeRoe);
                        break;
                }
            }
        });

        // Same logic as the three-year tab, for the "5y" period.
        fiveYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimeRange(2);
                switch (selectedType) {
                    case "pe":
                        if (timeRangePe.equals("5y")) {
                            return;
                        }
                        timeRangePe = "5y";
                        loadGrowth(selectedType, timeRangePe);
                        break;
                    case "pb":
                        if (timeRangePb.equals("5y")) {
                            return;
                        }
                        timeRangePb = "5y";
                        loadGrowth(selectedType, timeRangePb);
                        break;
                    case "roe":
                        if (timeRangeRoe.equals("5y")) {
                            return;
                        }
                        timeRangeRoe = "5y";
                        loadGrowth(selectedType, timeRangeRoe);
                        break;
                }
            }
        });

        // This third tab maps to the period "all" for every metric.
        tenYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimeRange(3);
                switch (selectedType) {
                    case "pe":
                        if (timeRangePe.equals("all")) {
                            return;
                        }
                        timeRangePe = "all";
                        loadGrowth(selectedType, timeRangePe);
                        break;
                    case "pb":
                        if (timeRangePb.equals("all")) {
                            return;
                        }
                        timeRangePb = "all";
                        loadGrowth(selectedType, timeRangePb);
                        break;
                    case "roe":
                        if (timeRangeRoe.equals("all")) {
                            return;
                        }
                        timeRangeRoe = "all";
                        loadGrowth(selectedType, timeRangeRoe);
                        break;
                }
            }
        });

        // The label and touch-readout views are bound here so that renderGrowth and the info
        // listener below can write them.
        dangerText = rootView.findViewById(R.id.tv_danger);
        midText = rootView.findViewById(R.id.tv_mid);
        changeText = rootView.findViewById(R.id.tv_changce);
        touchContainer = rootView.findViewById(R.id.touch_container);
        labelContainer = rootView.findViewById(R.id.label_container);
        touchValueNameText = rootView.findViewById(R.id.tv_touch_value_name);
        xText = rootView.findViewById(R.id.tv_x);
        yText = rootView.findViewById(R.id.tv_y);

        // The chart reports touch state and the touched point through this listener; only
        // showTouch and the x and y strings are used.
        evaChartView.infoListener = new EvaChartView.InfoListener() {
            @Override
            public void onDetailChanged(String booleanText, String labelText, double tp, String tpColor, double tp1, boolean showTouch) {
                // While the chart is touched, the readout replaces the reference-line labels;
                // INVISIBLE keeps the label row's space so the layout does not jump.
                if (showTouch) {
                    touchContainer.setVisibility(View.VISIBLE);
                    labelContainer.setVisibility(View.INVISIBLE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    // When the touch ends the labels come back only for PE and PB.
                    if (!selectedType.equals("roe")) {
                        labelContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onValueChanged(String x, String y) {
                // The prefix follows the metric, e.g. a touched PB point shows "PB " before its y
                // value.
                xText.setText(x);
                String name = "";
                switch (selectedType) {
                    case "pe":
                        name = "PE ";
                        break;
                    case "pb":
                        name = "PB ";
                        break;
                    case "roe":
                        name = "ROE ";
                        break;
                }
                yText.setText(y);
                touchValueNameText.setText(name);
            }
        };
    }

    /**
     * Positions 1, 2 and 3 select PE, PB and ROE; each case restyles all three tabs and underlines
     * so exactly one looks selected, and sends a tracking event with the position as a string. Any
     * other value does nothing.
     */
    private void selectTab(int pos) {
        switch (pos) {
            case 1:
                peTab.setSelected(true);
                peTab.setTypeface(null, Typeface.BOLD);
                peLine.setVisibility(View.VISIBLE);
                pbTab.setSelected(false);
                pbTab.setTypeface(null, Typeface.NORMAL);
                pbLine.setVisibility(View.INVISIBLE);
                roeTab.setSelected(false);
                roeTab.setTypeface(null, Typeface.NORMAL);
                roePLine.setVisibility(View.INVISIBLE);
                EventUtils.trackEventWithProperties(14010, 1, new Pair("tab", "1"));
                break;
            case 2:
                peTab.setSelected(false);
                peTab.setTypeface(null, Typeface.NORMAL);
                peLine.setVisibility(View.INVISIBLE);
                pbTab.setSelected(true);
                pbTab.setTypeface(null, Typeface.BOLD);
                pbLine.setVisibility(View.VISIBLE);
                roeTab.setSelected(false);
                roeTab.setTypeface(null, Typeface.NORMAL);
                roePLine.setVisibility(View.INVISIBLE);
                EventUtils.trackEventWithProperties(14010, 1, new Pair("tab", "2"));
                break;
            case 3:
                peTab.setSelected(false);
                peTab.setTypeface(null, Typeface.NORMAL);
                peLine.setVisibility(View.INVISIBLE);
                pbTab.setSelected(false);
                pbTab.setTypeface(null, Typeface.NORMAL);
                pbLine.setVisibility(View.INVISIBLE);
                roeTab.setSelected(true);
                roeTab.setTypeface(null, Typeface.BOLD);
                roePLine.setVisibility(View.VISIBLE);
                EventUtils.trackEventWithProperties(14010, 1, new Pair("tab", "3"));
                break;
        }
    }

    /**
     * Maps position 1, 2 and 3 to "3y", "5y" and "all", stores it in timeRange, restyles the three
     * range tabs and sends a tracking event; other values change nothing.
     */
    private void selectTimeRange(int pos) {
        switch (pos) {
            case 1:
                timeRange = "3y";
                setRangeStyle(threeYearTab, true, 0);
                setRangeStyle(fiveYearTab, false, 1);
                setRangeStyle(tenYearTab, false, 2);
                EventUtils.trackEventWithProperties(14010, 2, new Pair("tab", "1"));
                break;
            case 2:
                timeRange = "5y";
                setRangeStyle(threeYearTab, false, 0);
                setRangeStyle(fiveYearTab, true, 1);
                setRangeStyle(tenYearTab, false, 2);
                EventUtils.trackEventWithProperties(14010, 2, new Pair("tab", "2"));
                break;
            case 3:
                timeRange = "all";
                setRangeStyle(threeYearTab, false, 0);
                setRangeStyle(fiveYearTab, false, 1);
                setRangeStyle(tenYearTab, true, 2);
                EventUtils.trackEventWithProperties(14010, 2, new Pair("tab", "3"));
                break;
        }
    }

    /**
     * pos 0, 1 and 2 choose left-rounded, square and right-rounded backgrounds so the three tabs
     * read as one segmented bar; selected tabs get the gray variant and the darker text colour,
     * the others the normal variant and the lighter text colour.
     */
    private void setRangeStyle(TextView view, boolean selected, int pos) {
        if (selected) {
            if (pos == 0) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_gray));
            } else if (pos == 1) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
            } else if (pos == 2) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_gray));
            }
            view.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        } else {
            if (pos == 0) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            } else if (pos == 1) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            } else if (pos == 2) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            }
            view.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }

    // 加载指数单个估值排名
    private void loadEvaRank() {
        HttpSubscriber subscriber = new HttpSubscriber<IndexEvaRankRsp.ItemsBean>() {
            @Override
            public void onNext(IndexEvaRankRsp.ItemsBean bean) {
                renderRank(bean);
            }

            @Override
            public void onHttpError(VolleyError error) {

            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);

            }

            // Stores the response for the chart click, then rebuilds the title bar with a back
            // item and a centre title of "估值-" plus the index name.
            public void renderRank(IndexEvaRankRsp.ItemsBean bean) {
                evaBean = bean;
                TitleBar.TitleBarConfig titleParams = new TitleBar.TitleBarConfig();
                TitleBar.TitleBarItem backItem = TitleBar.createBackItem();
                titleParams.leftItems.add(backItem);
                TitleBar.TitleBarItem centerTitleItem = TitleBar.createTitleItem("估值详情");
                centerTitleItem.title = "估值-" + evaBean.name;
                titleParams.centerItems.add(centerTitleItem);
                mWindowController.refreshTitleBar(titleParams, EvaDetailPage.this);
                EventUtils.trackEventWithProperties(14010, 0, new Pair("name", evaBean.name));
                // pb_flag picks the primary metric for the whole headline block; the history share
                // is multiplied by 100 before formatting, so 0.8523 is passed as 85.23.
                double over = evaBean.pb_flag ? (evaBean.pb_over_history) : (evaBean.pe_over_history);
                String percent = FundStringUtil.formatPercent(over * 100, 2);
                String text1 = "比过去" + percent + "时间低";
                // The prefix "比过去" is three characters, so the coloured span starts at 3 and ends
                // after the percent; a six-character percent colours characters 3 to 9.
                compareText.setText(FundViewUtils.createColoredText(getHostActivity(), text1, 3, 3 + percent.length(), R.color.title_content));
//日期evaBean.date
                String date = evaBean.pb_flag ? "PB " : "PE ";
                date = date + evaBean.date;
                topTitleText.setText(FundViewUtils.createColoredText(getHostActivity(), date, 3, 3 + evaBean.date.length(), R.color.title_content));
//百分位评价
                topPercentTitleText.setText(evaBean.pb_flag ? "PB百分位" : "PE百分位");
                // The value is fixed at two decimals here, while the bottom value uses
                // formatCompact.
                topValueText.setText(StringFormatter.formatFixed(evaBean.pb_flag ? evaBean.pb : evaBean.pe, 2));
                topPercentValueText.setText(StringFormatter.formatZeroPercent(evaBean.pb_flag ? (evaBean.pb_percentile * 100) : (evaBean.pe_percentile * 100), 2));
//下方底部评价
                bottomTitleValueText.setText(evaBean.pb_flag ? "PE" : "PB");
                bottomTitlePercentText.setText((evaBean.pb_flag ? "PE" : "PB") + "百分位");
                bottomValueText.setText(StringFormatter.formatCompact(evaBean.pb_flag ? evaBean.pe : evaBean.pb));
                bottomPercentText.setText(StringFormatter.formatZeroPercent(evaBean.pb_flag ? (evaBean.pe_percentile * 100) : (evaBean.pb_percentile * 100), 2));
//roe
                roeText.setText(StringFormatter.formatZeroPercent(evaBean.roe * 100, 2));
                rateText.setText(StringFormatter.formatZeroPercent(evaBean.yeild * 100, 2));
                // A missing PEG shows "--" in the lighter text colour; a present one is formatted
                // from its double value.
                if (evaBean.peg == null) {
                    pegText.setText("--");
                    pegText.setTextColor(ResourceUtil.getColor(R.color.text_level3_color));
                } else {
                    pegText.setText(FundStringUtil.formatNumber(evaBean.peg.doubleValue()));
                }

//评价标签
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String evaLabelText="";
                int colorId=0;
                // Codes 0, 1 and 2 select the low, moderate and high labels with their colours; 99
                // shows the no-valuation label and also hides the comparison sentence. Any other
                // code leaves the label empty and the colour id at 0.
                switch (evaBean.eva_type_int) {
                    case 0:
                        evaLabelText = "估值偏低";
                        colorId=R.color.eva_grn;
                        break;
                    case 1:
                        evaLabelText = "估值适中";
                        colorId=R.color.common_main_color;
                        break;
                    case 2:
                        evaLabelText = "估值偏高";
                        colorId=R.color.org;
                        break;
                    case 99:
                        evaLabelText = "暂无估值";
                        colorId=R.color.text_level2_color;
                        compareText.setVisibility(View.INVISIBLE);
                        break;
                }
                evaValueText.setText(evaLabelText);
                evaValueText.setTextColor(ResourceUtil.getColor(colorId));
            }
        };
        // The subscriber is registered with the page through addSubscription before the request is
        // sent.
        this.addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getIndexEvaDetail(evaId, subscriber);
    }

    /**
     * Clears the failure flag first, then dispatches on the metric name; a name other than the
     * three leaves the flag cleared and starts nothing.
     */
    private void loadGrowth(String name, String time) {
        growthLoadFailed = false;
        if (name.equals("pe")) {
            loadPeGrowth(time);
        } else if (name.equals("pb")) {
            loadPbGrowth(time);
        } else if (name.equals("roe")) {
            loadRoeGrowth(time);
        }
    }

    /**
     * PE results per period, each filled only after a successful response and never cleared here,
     * so a failed period is fetched again next time.
     */
    private EvaGrowth peGrowth3y;
    private EvaGrowth peGrowth5y;
    private EvaGrowth peGrowthAll;

    /**
     * Shows the spinner and disables the tabs first; on a cache hit the page-level renderGrowth
     * runs at once and its hideLoading enables the tabs again in the same call.
     */
    private void loadPeGrowth(final String period) {
        showLoading();
        if (period.equals("3y")) {
            if (peGrowth3y != null) {
                renderGrowth(peGrowth3y);
                return;
            }
        } else if (period.equals("5y")) {
            if (peGrowth5y != null) {
                renderGrowth(peGrowth5y);
                return;
            }
        } else if (period.equals("all")) {
            if (peGrowthAll != null) {
                renderGrowth(peGrowthAll);
                return;
            }
        }
        // Reached on a cache miss or for a period string outside the three, which is requested but
        // never cached.
        HttpSubscriber subscriber = new HttpSubscriber<EvaGrowth>() {
            @Override
            public void onNext(EvaGrowth bean) {
                renderGrowth(bean);
            }

            // Network errors and response errors both end in onGrowthFailed, which clears the
            // chart and re-enables the tabs.
            @Override
            public void onHttpError(VolleyError error) {
                onGrowthFailed();
            }

            @Override
            public void onRspError(int rspErrorCode, String rspErrorMsg) {
                super.onRspError(rspErrorCode, rspErrorMsg);
                onGrowthFailed();
            }

            // Hides the spinner, caches the result under the captured period, then hands it to the
            // page method.
            public void renderGrowth(EvaGrowth bean) {
                hideLoading();
                if (period.equals("3y")) {
                    peGrowth3y = bean;
                } else if (period.equals("5y")) {
                    peGrowth5y = bean;
                } else if (period.equals("all")) {
                    peGrowthAll = bean;
                }
                // The qualified call is needed: this anonymous method has the same name and
                // signature, so an unqualified call would recurse into itself.
                EvaDetailPage.this.renderGrowth(bean);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getIndexEvaPeGrowth(evaId, period, subscriber);
    }

    /**
     * ROE results per period, filled the same way as the PE fields.
     */
    private EvaGrowth roeGrowth3y;
    private EvaGrowth roeGrowth5y;
    private EvaGrowth roeGrowthAll;

    /**
     * Mirrors loadPeGrowth for ROE: cache lookup by period, else a request whose success fills the
     * matching ROE field.
     */
    private void loadRoeGrowth(final String period) {
        showLoading();
        if (period.equals("3y")) {
            if (roeGrowth3y != null) {
                renderGrowth(roeGrowth3y);
                return;
            }
        } else if (period.equals("5y")) {
            if (roeGrowth5y != null) {
                renderGrowth(roeGrowth5y);
                return;
            }
        } else if (period.equals("all")) {
            if (roeGrowthAll != null) {
                renderGrowth(roeGrowthAll);
                return;
            }
        }
        // Subscriber for the ROE request; success, network error and response error are handled as
        // in the PE subscriber.
        HttpSubscriber subscriber = new HttpSubscriber<EvaGrowth>() {
            @Override
            public void onNext(EvaGrowth bean) {
                renderGrowth(bean);
            }

            @Override
            public void onHttpError(VolleyError error) {
                onGrowthFailed();
            }

            @Override
            public void onRspError(int rspErrorCode, String rspErrorMsg) {
                super.onRspError(rspErrorCode, rspErrorMsg);
                onGrowthFailed();
            }

            public void renderGrowth(EvaGrowth bean) {
                hideLoading();
                if (period.equals("3y")) {
                    roeGrowth3y = bean;
                } else if (period.equals("5y")) {
                    roeGrowth5y = bean;
                } else if (period.equals("all")) {
                    roeGrowthAll = bean;
                }
                EvaDetailPage.this.renderGrowth(bean);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getIndexEvaRoeGrowth(evaId, period, subscriber);
    }

    /**
     * PB results per period, filled the same way as the PE fields.
     */
    private EvaGrowth pbGrowth3y;
    private EvaGrowth pbGrowth5y;
    private EvaGrowth pbGrowthAll;

    /**
     * Mirrors loadPeGrowth for PB, caching into the PB fields.
     */
    private void loadPbGrowth(final String period) {
        showLoading();
        if (period.equals("3y")) {
            if (pbGrowth3y != null) {
                renderGrowth(pbGrowth3y);
                return;
            }
        } else if (period.equals("5y")) {
            if (pbGrowth5y != null) {
                renderGrowth(pbGrowth5y);
                return;
            }
        } else if (period.equals("all")) {
            if (pbGrowthAll != null) {
                renderGrowth(pbGrowthAll);
                return;
            }
        }
        // Subscriber for the PB request; success, network error and response error are handled as
        // in the PE subscriber.
        HttpSubscriber subscriber = new HttpSubscriber<EvaGrowth>() {
            @Override
            public void onNext(EvaGrowth bean) {
                renderGrowth(bean);
            }

            @Override
            public void onHttpError(VolleyError error) {
                onGrowthFailed();
            }

            @Override
            public void onRspError(int rspErrorCode, String rspErrorMsg) {
                super.onRspError(rspErrorCode, rspErrorMsg);
                onGrowthFailed();
            }

            public void renderGrowth(EvaGrowth bean) {
                hideLoading();
                if (period.equals("3y")) {
                    pbGrowth3y = bean;
                } else if (period.equals("5y")) {
                    pbGrowth5y = bean;
                } else if (period.equals("all")) {
                    pbGrowthAll = bean;
                }
                EvaDetailPage.this.renderGrowth(bean);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getIndexEvaPbGrowth(evaId, period, subscriber);
    }

    /**
     * Created in setupChart and shared by every render; renderGrowth replaces its series and lines
     * on each call.
     */
    private EvaChartAdapter evaChartAdapter;

    /**
     * Turns one growth response into the chart's single series and the reference-line labels, then
     * redraws and re-enables the tabs. A null bean clears the series and redraws an empty chart.
     */
    private void renderGrowth(EvaGrowth bean) {
        if (bean == null) {
            evaChartAdapter.setSeries((List) null);
            evaChartView.refreshChart();
            hideLoading();
            return;
        }
        Log.e("growth====", new Gson().toJson(bean));
        List<EvaGrowth.HorizontalLinesBean> horizontalLines = bean.horizontalLinesBeans;
        // Without reference lines the series is cleared first and the label row hidden; the series
        // built further down replaces the null again.
        if (horizontalLines == null || horizontalLines.size() == 0) {
            evaChartAdapter.setSeries((List) null);
            labelContainer.setVisibility(View.INVISIBLE);
        } else {
            labelContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < horizontalLines.size(); i++) {
                EvaGrowth.HorizontalLinesBean line = horizontalLines.get(i);
                switch (i) {
                    case 0:
                        changeText.setText(line.lineName + ":" + StringFormatter.formatFixed(line.lineValue, 2));
                        changeText.setTextColor(Color.parseColor(line.lineColor));
                        break;
                    case 1:
                        midText.setText(line.lineName + ":" + StringFormatter.formatFixed(line.lineValue, 2));
                        midText.setTextColor(Color.parseColor(line.lineColor));
                        break;
                    case 2:
                        dangerText.setText(line.lineName + ":" + StringFormatter.formatFixed(line.lineValue, 2));
                        dangerText.setTextColor(Color.parseColor(line.lineColor));
                        break;
                }
            }

        }

        int size = 0;
        // The list used follows selectedType; because the tabs are unclickable while a request
        // runs, the type cannot change between request and response.
        switch (selectedType) {
            case "pe":
                size = bean.indexEvaPeGrowthsBeans.size();
                break;
            case "pb":
                size = bean.indexEvaPbGrowthsBeans.size();
                break;
            case "roe":
                size = bean.indexEvaRoeGrowthsBeans.size();
                break;
        }

        // Only one series is built, drawn in the chart_line colour with an empty name.
        ChartSeries[] seriesArray = new ChartSeries[1];
        for (int k = 0; k < seriesArray.length; k++) {
            seriesArray[k] = new ChartSeries();
            if (k == 0) {
                seriesArray[k].order = ResourceUtil.getColor(R.color.chart_line);
            } else {
                seriesArray[k].order = ResourceUtil.getColor(R.color.chart_average);
            }
            if (k == 0) {
                seriesArray[k].type = 2;
            } else {
                seriesArray[k].type = 2;
            }
            seriesArray[k].values = new ArrayList<>(size);
            seriesArray[k].name = "";
        }

        // Each point's ts is taken as epoch milliseconds and formatted as yyyy-MM-dd in the
        // device's default time zone; the same value goes into both values and percents.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < size; i++) {
            double value = 0;
            String date = "";
            Log.i("selectType====", selectedType);
            switch (selectedType) {
                case "pe":
                    EvaGrowth.IndexEvaPeGrowthsBean indexEvaPeGrowthsBean = bean.indexEvaPeGrowthsBeans.get(i);
                    date = format.format(new Date(indexEvaPeGrowthsBean.ts));
                    value = indexEvaPeGrowthsBean.pe;
                    break;
                case "pb":
                    EvaGrowth.IndexEvaPbGrowthsBean indexEvaPbGrowthsBean = bean.indexEvaPbGrowthsBeans.get(i);
                    date = format.format(new Date(indexEvaPbGrowthsBean.ts));
                    value = indexEvaPbGrowthsBean.pb;
                    break;
                case "roe":
                    EvaGrowth.IndexEvaRoeGrowthsBean indexEvaRoeGrowthsBean = bean.indexEvaRoeGrowthsBeans.get(i);
                    date = format.format(new Date(indexEvaRoeGrowthsBean.ts));
                    value = indexEvaRoeGrowthsBean.roe;
                    break;
            }
            seriesArray[0].percents.add(value);
            seriesArray[0].labels.add(date);
            seriesArray[0].values.add(value);
        }
        ArrayList<ChartSeries> series = new ArrayList<>();
        for (int k = 0; k < seriesArray.length; k++) {
            series.add(seriesArray[k]);
        }
        // The reference lines are passed to the adapter even when they are null or empty.
        evaChartAdapter.setHorizontalLines(bean.horizontalLinesBeans);
        evaChartAdapter.setSeries(series);
        // The first and last date become the axis end labels, e.g. with three points labels 0 and
        // 2; an empty series makes get(0) throw, which is logged and replaced by two blank labels.
        try {
            evaChartAdapter.setEndLabels(seriesArray[0].labels.get(0), seriesArray[0].labels.get(seriesArray[0].labels.size() - 1));
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
            evaChartAdapter.setEndLabels("", "");
        }
        // The chart is redrawn before the tabs are enabled again.
        evaChartView.refreshChart();
        hideLoading();
    }

    /**
     * Paired with hideLoading: every path that shows the spinner ends in renderGrowth, which calls
     * hideLoading, so the tabs never stay disabled after a load finishes.
     */
    private void showLoading() {
        loadProgress.setVisibility(View.VISIBLE);
        setTabsClickable(false);
    }

    private void hideLoading() {
        loadProgress.setVisibility(View.GONE);
        setTabsClickable(true);
    }

    /**
     * Marks the failure so that tapping the current metric tab retries, hides the labels and
     * renders null, which clears the chart and re-enables the tabs.
     */
    private void onGrowthFailed() {
        growthLoadFailed = true;
        labelContainer.setVisibility(View.INVISIBLE);
        renderGrowth(null);
    }

    /**
     * Covers all six tabs, three ranges and three metrics.
     */
    private void setTabsClickable(boolean able) {
        threeYearTab.setClickable(able);
        fiveYearTab.setClickable(able);
        tenYearTab.setClickable(able);
        peTab.setClickable(able);
        pbTab.setClickable(able);
        roeTab.setClickable(able);
    }

    /**
     * Builds the list header and the click handler for related funds, then requests the list; both
     * handlers are used only if the list comes back non-empty.
     */
    private void setupRelateFund() {
        // The header is inflated once with no parent, and only added to the list when data
        // arrives.
        relateFundHeaderView = LayoutInflater.from(getHostActivity()).inflate(R.layout.dj_relate_fund_yield_header, null, false);
        fullScreenIcon = relateFundHeaderView.findViewById(R.id.iv_full_screen);
        rateWarnText = relateFundHeaderView.findViewById(R.id.tv_rate_warn);
        fullScreenIcon.setOnClickListener(this);
        rateWarnText.setOnClickListener(this);

        relateFundListener = new RelatedFundAdapter.OnRelatedFundClickListener() {
            @Override
            public void onItemClick(EvaRelatedFund item) {
                // A row tap sends a tracking event with the fund code and opens the fund's link; a
                // buy tap opens the same link without tracking.
                EventUtils.trackEventWithProperties(14010, 3, new Pair("symbol", item.getFdCode()));
                RouteManager.getInstance().openUrlSimple(mWindowController, item.getLinkUrl());
            }

            @Override
            public void onBuyClick(EvaRelatedFund item) {
                RouteManager.getInstance().openUrlSimple(mWindowController, item.getLinkUrl());
            }

            @Override
            public void onMoreClick() {
                // The landscape activity receives the index id under its extra key, so it can load
                // its own copy of the related funds.
                Intent intent = new Intent(getHostActivity(), LandScapeEvaDetailActivity.class);
                intent.putExtra(LandScapeEvaDetailActivity.EXTRA_RELATED_FUND_KEY, evaId);
                getHostActivity().startActivity(intent);
            }
        };


        HttpSubscriber subscriber = new HttpSubscriber<List<EvaRelatedFund>>() {
            @Override
            public void onNext(List<EvaRelatedFund> bean) {
                onRelateFundsLoaded(bean);
            }

            @Override
            public void onHttpError(VolleyError error) {
                // Either error kind shows the empty-state text in place of the list.
                emptyRelatedText.setVisibility(View.VISIBLE);
                relateFundList.setVisibility(View.GONE);
            }

            @Override
            public void onRspError(int rspErrorCode, String rspErrorMsg) {
                super.onRspError(rspErrorCode, rspErrorMsg);
                emptyRelatedText.setVisibility(View.VISIBLE);
                relateFundList.setVisibility(View.GONE);
            }

            public void onRelateFundsLoaded(List<EvaRelatedFund> result) {
                // With at least one fund, the header is added before setAdapter, then the list is
                // shown and the empty text hidden; null or an empty list shows the empty text.
                if (result != null && result.size() > 0) {
                    relateFundAdapter = new RelatedFundAdapter(getHostActivity(), result);
                    relateFundAdapter.setListener(relateFundListener);
                    relateFundList.addHeaderView(relateFundHeaderView);
                    relateFundList.setAdapter(relateFundAdapter);
                    relateFundList.setVisibility(View.VISIBLE);
                    emptyRelatedText.setVisibility(View.GONE);
                } else {
                    emptyRelatedText.setVisibility(View.VISIBLE);
                    relateFundList.setVisibility(View.GONE);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getEvaRelatedFunds(evaId, subscriber);
    }

    @Override
    public void onClick(View v) {

        // Handles the warning text, the description link, the tip icon, the expand strip, the
        // cover, the rate note and the full-screen icon, all registered with this page as
        // listener.
        int id = v.getId();
        // The three link views each open a fixed article page through the route manager.
        if (id == R.id.iv_tip) {
            String url = "https://app.example/article/1009.html";
            RouteManager.getInstance().openUrlSimple(mWindowController, url);
        } else if (id == R.id.ll_tip_expand_container) {
            toggleExpand();
        } else if (id == R.id.v_cover) {
            toggleExpand();
        } else if (id == R.id.tv_releate_desc) {
            String url = "https://app.example/article/1010.html";
            RouteManager.getInstance().openUrlSimple(mWindowController, url);
        } else if (id == R.id.tv_warn) {
            String url = "https://app.example/article/1008.html";
            RouteManager.getInstance().openUrlSimple(mWindowController, url);
        } else if (id == R.id.tv_rate_warn) {
            // The rate note opens a dialog explaining that the rate is the sum of management,
            // custody and sales-service fees; its single button only dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setTitle("费率说明");
            builder.setMessage("费率=基金管理费+基金托管费+销售服务费，即基金运作费用总和，可用于衡量持有成本。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (id == R.id.iv_full_screen) {
            // The full-screen icon reuses the more-click path, which opens the landscape view of
            // the related funds; the listener is set in setupRelateFund before the header is ever
            // shown.
            if (relateFundListener != null) {
                relateFundListener.onMoreClick();
            }
        }
    }
//点击底部按钮展开/收起，实现的动画效果
    private void toggleExpand() {
        // Ignores taps while a slide runs; onAnimationEnd clears the animation, which reopens this
        // check.
        if (bottomDescContainer.getAnimation() != null || bottomDescContainer.getLayoutAnimation() != null) {
            return;
        }
        TranslateAnimation anim;
        // Opening shows the cover and shadow and focuses the panel; closing hides them at once,
        // before the slide starts.
        if (!expanded) {
            coverView.setVisibility(View.VISIBLE);
            tipsShadowView.setVisibility(View.VISIBLE);
            bottomDescContainer.requestFocus();
            // The panel moves by the strip height minus the panel height: with a 40px strip and a
            // 300px panel it slides up 260px when opening and, in the other branch, down 260px
            // when closing.
            anim = new TranslateAnimation(0, 0, 0, tipExpandContainer.getHeight() - bottomDescContainer.getHeight());
        } else {
            coverView.setVisibility(View.GONE);
            tipsShadowView.setVisibility(View.GONE);
            anim = new TranslateAnimation(0, 0, 0, -tipExpandContainer.getHeight() + bottomDescContainer.getHeight());
        }
        anim.setDuration(300);
        // fillAfter keeps the panel at the translated position until the end handler clears it and
        // applies the same offset as a real margin.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The strip title and start icon are hidden during both slides and the arrow set
                // to its down image; only closing brings them back at the end.
                expendTitleText.setVisibility(View.INVISIBLE);
                startIcon.setVisibility(View.INVISIBLE);
                expandIcon.setImageResource(R.drawable.icon_common_arrow_down);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the translation first so the margin set next is the only offset;
                // otherwise the panel would be offset twice.
                bottomDescContainer.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomDescContainer.getLayoutParams();
                // expanded still holds the old state here: after opening the margin becomes 0,
                // after closing it becomes strip minus panel height, e.g. -260px with the numbers
                // above, so only the 40px strip stays visible.
                if (!expanded) {
                    params.bottomMargin = 0;
                } else {
                    params.bottomMargin = tipExpandContainer.getHeight() - bottomDescContainer.getHeight();
                    expendTitleText.setVisibility(View.VISIBLE);
                    startIcon.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(R.drawable.icon_common_arrow_up);

                }
                bottomDescContainer.requestLayout();
                // Flipped last, so the branches above can still tell which direction just
                // finished.
                expanded = !expanded;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomDescContainer.startAnimation(anim);
    }

    /**
     * Returns 191, the same id as the route annotation's pageId.
     */
    @Override
    public int getPageID() {
        return 191;
    }
}
