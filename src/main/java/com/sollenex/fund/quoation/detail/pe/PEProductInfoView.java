/*
 * Renders a fund product's detail section: setData fills profile and fee text from a PeDetailRsp,
 * then starts two network requests whose results fill a three-tab table below. Tab numbers 1 (net
 * value history), 2 (performance) and 3 (risk) are the values of currentTab and the keys of
 * loadedData. loadedTab records which tab's rows are currently in the shared container, so a show
 * method can skip rebuilding. The performance and risk tabs share one response, so that request
 * stores it under both keys, and each callback draws only if its tab is still selected; otherwise
 * the data waits in loadedData until a tap. Every request goes into one subscription list that is
 * unsubscribed when the view is detached.
 */
package com.sollenex.fund.quoation.detail.pe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.model.pe.PeNavHistoryItem;
import com.sollenex.fund.commonlib.model.pe.PePerformanceAndRiskRsp;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;
import com.sollenex.fund.quoation.R;

import java.util.List;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * The only constructor takes just a Context, so inflating this view from an XML layout, which
 * calls the two-argument constructor, would fail; it has to be created in code.
 */
public class PEProductInfoView extends LinearLayout {
    /**
     * Fired when the user taps the footer under the net value rows; this view opens nothing itself
     * and leaves navigation to the listener.
     */
    public interface OnViewHistoryListener {
        void onViewHistory();
    }

    /**
     * May stay null; the footer click checks it, so with no listener set the tap does nothing.
     */
    OnViewHistoryListener historyListener;

    public void setCallback(OnViewHistoryListener listener) {
        historyListener = listener;
    }


    /**
     * Children are inflated and bound first, then showEmptyView(false) only creates the reusable
     * empty-state view without showing it.
     */
    public PEProductInfoView(Context context) {
        super(context);
        init();
        showEmptyView(false);
    }

    /**
     * Inflates with this view as the parent, so bindViews can find every child id starting from
     * this.
     */
    private void init() {
        ViewInflater.inflate(R.layout.layout_pe_base_info, this);
        bindViews(this);
    }

    protected TextView tabNavHistory;
    protected TextView tabPerformance;
    protected TextView tabRiskEvaluate;
    protected LinearLayout tabBar;
    protected LinearLayout container;
    protected TextView fullName;
    protected TextView managerCompany;
    protected TextView adviser;
    protected TextView manager;
    protected TextView strategy;
    protected TextView riskLevel;

    protected TextView openDate;
    protected TextView closePeriod;
    protected TextView startAmount;
    protected TextView lowestAddAmount;
    protected TextView alertLine;
    protected TextView stopLoseLine;
    protected TextView helpManageCompany;
    protected TextView stockService;

    protected TextView managerPrice;
    protected TextView stableAdviserPrice;
    protected TextView helpManagePrice;
    protected TextView buyPrice;
    protected TextView buyFirstPrice;
    protected TextView salePrice;
    protected TextView performanceStandardCompare;
    protected TextView priceCalMethod;
    protected TextView flexibleAdviserPrice;
    protected BottomTips bottomTips;

    /**
     * Caches every child used later. findViewById returns null for an id absent from
     * layout_pe_base_info, and the first setText on that field would then throw.
     */
    private void bindViews(View root) {
        tabNavHistory = (TextView) root.findViewById(R.id.tv_nav_history);
        tabPerformance = (TextView) root.findViewById(R.id.tv_performance);
        tabRiskEvaluate = (TextView) root.findViewById(R.id.tv_risk_evaluate);

        tabBar = (LinearLayout) root.findViewById(R.id.ll_nav_performance_risk_tabbar);
        container = (LinearLayout) root.findViewById(R.id.ll_nav_performance_risk_container);
        fullName = (TextView) root.findViewById(R.id.tv_product_full_name);
        managerCompany = (TextView) root.findViewById(R.id.tv_manager_com);
        adviser = (TextView) root.findViewById(R.id.tv_adviser);
        manager = (TextView) root.findViewById(R.id.tv_manager);
        strategy = (TextView) root.findViewById(R.id.tv_stretagy);
        riskLevel = (TextView) root.findViewById(R.id.tv_risk_level);
        openDate = (TextView) root.findViewById(R.id.tv_open_date);
        closePeriod = (TextView) root.findViewById(R.id.tv_close_period);
        startAmount = (TextView) root.findViewById(R.id.tv_start_amount);
        lowestAddAmount = (TextView) root.findViewById(R.id.tv_lowest_add_amount);
        alertLine = (TextView) root.findViewById(R.id.tv_alert_line);
        stopLoseLine = (TextView) root.findViewById(R.id.tv_stop_lose_line);
        helpManageCompany = (TextView) root.findViewById(R.id.tv_help_manage_company);
        stockService = (TextView) root.findViewById(R.id.tv_stock_service);
        managerPrice = (TextView) root.findViewById(R.id.tv_manager_price);
        stableAdviserPrice = (TextView) root.findViewById(R.id.tv_stable_adviser_price);
        helpManagePrice = (TextView) root.findViewById(R.id.tv_help_manage_price);
        buyPrice = (TextView) root.findViewById(R.id.tv_buy_price);
        buyFirstPrice = (TextView) root.findViewById(R.id.tv_buy_first_price);
        salePrice = (TextView) root.findViewById(R.id.tv_sale_price);
        performanceStandardCompare = (TextView) root.findViewById(R.id.tv_performance_standard_compare);
        priceCalMethod = (TextView) root.findViewById(R.id.tv_price_cal_method);
        flexibleAdviserPrice = (TextView) root.findViewById(R.id.tv_flexible_adviser_price);
        bottomTips = (BottomTips) root.findViewById(R.id.bottom_tips);
    }

    /**
     * Selected tab: 1 net value history, 2 performance, 3 risk. It starts at 1, which matches
     * setData highlighting the net value tab.
     */
    int currentTab = 1;

    /**
     * Null input is ignored. fdCode must be stored before the two loads because both pass it to
     * the API. Base and fee text is bound once per call. Both requests start together, so data for
     * all three tabs can arrive without any tap. A second call re-binds the text and issues new
     * requests.
     */
    public void setData(PeDetailRsp rsp) {
        if (rsp == null) {
            return;
        }
        fdCode = rsp.fdCode;
        bindBaseInfo(rsp);
        bindFeeInfo(rsp);

        tabNavHistory.setOnClickListener(tabClickListener);
        tabPerformance.setOnClickListener(tabClickListener);
        tabRiskEvaluate.setOnClickListener(tabClickListener);
        tabNavHistory.setTextColor(ResourceUtil.getColor(R.color.white));
        loadNavData();
        loadPerformanceData();
    }

    /**
     * Tab whose rows currently fill container, or -1 when nothing is drawn or the empty view is
     * shown. Each show method returns early when this already equals its own tab.
     */
    int loadedTab = -1;
    String fdCode;
    /**
     * Key 1 holds the OptionalPage of net value items, and keys 2 and 3 hold the same
     * PePerformanceAndRiskRsp. A missing key means not loaded yet, and a tap on that tab then
     * issues a request.
     */
    SparseArray<Object> loadedData = new SparseArray<>();

    /**
     * Each branch sets currentTab, restyles all three tabs so only the selected one is
     * highlighted, then either shows cached data or requests it. While a request runs, container
     * keeps the previous tab's rows until the callback or the error path replaces them.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_nav_history) {
                currentTab = 1;
                tabNavHistory.setTextColor(ResourceUtil.getColor(R.color.white));
                tabNavHistory.setBackground(ResourceUtil.getDrawable(R.drawable.bg_round_border_main_color_left));
                tabPerformance.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                tabPerformance.setBackground(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
                tabRiskEvaluate.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                tabRiskEvaluate.setBackground(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
                if (loadedData.get(1) == null) {
                    loadNavData();
                } else {
                    showNavTab();
                }
            } else if (view.getId() == R.id.tv_performance) {
                currentTab = 2;
                tabNavHistory.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                tabNavHistory.setBackground(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
                tabPerformance.setTextColor(ResourceUtil.getColor(R.color.white));
                tabPerformance.setBackground(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
                tabRiskEvaluate.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                tabRiskEvaluate.setBackground(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
                if (loadedData.get(2) == null) {
                    loadPerformanceData();
                } else {
                    showPerformanceTab();
                }
            } else if (view.getId() == R.id.tv_risk_evaluate) {
                currentTab = 3;
                tabNavHistory.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                tabNavHistory.setBackground(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
                tabPerformance.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                tabPerformance.setBackground(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
                tabRiskEvaluate.setTextColor(ResourceUtil.getColor(R.color.white));
                tabRiskEvaluate.setBackground(ResourceUtil.getDrawable(R.drawable.bg_right_round_main_color));
                // Risk data comes from the performance response, so a missing key 3 issues the
                // performance request, whose callback fills both keys.
                if (loadedData.get(3) == null) {
                    loadPerformanceData();
                } else {
                    showRiskTab();
                }

            }

        }
    };

    /**
     * Returns at once when risk rows are already drawn. Otherwise it clears container and adds a
     * header whose two help icons open explanations. Then one row per item: maxDrawdownRate is
     * multiplied by 100 before formatting (0.0523 becomes 5.23) and sharpRate is passed unchanged.
     */
    private void showRiskTab() {
        if (loadedTab == 3) {
            return;
        }

        container.removeAllViews();

        View rowTitle = createRowWithQuestions("时间", "最大回撤", "夏普比率");
        container.addView(rowTitle);
        PePerformanceAndRiskRsp riskRsp = (PePerformanceAndRiskRsp) loadedData.get(3);
        // With no items, showEmptyView replaces the content, including the header just added, and
        // leaves loadedTab at -1 so a later call draws again.
        if (riskRsp != null && riskRsp.items.size() > 0) {
            for (PePerformanceAndRiskRsp.Item item : riskRsp.items) {
                String period = periodLabel(item.period);
                View row = createRiskRow(period, item.maxDrawdownRate * 100, item.sharpRate);
                container.addView(row);
            }
            loadedTab = 3;
        } else {
            showEmptyView(true);
        }
        requestLayout();
    }

    /**
     * Same flow as showRiskTab with a plain header. returnRate and marketRate are both multiplied
     * by 100, so 0.152 reaches setSignedPercentText as 15.2.
     */
    private void showPerformanceTab() {
        if (loadedTab == 2) {
            return;
        }
        container.removeAllViews();
        View rowTitle = createTextRow("时间", "收益率", "沪深300");
        container.addView(rowTitle);
        PePerformanceAndRiskRsp rsp = (PePerformanceAndRiskRsp) loadedData.get(2);
        if (rsp != null && rsp.items.size() > 0) {
            for (PePerformanceAndRiskRsp.Item item : rsp.items) {
                String period = periodLabel(item.period);
                View row = createValueRow(period, item.returnRate * 100, item.marketRate * 100);
                container.addView(row);
            }
            // Marked as drawn only once the rows are in; the empty branch keeps -1 through
            // showEmptyView.
            loadedTab = 2;
        } else {
            showEmptyView(true);
        }
        requestLayout();
    }

    /**
     * Maps a server period code to its display label, with "ty" and "tyear" sharing one label. Any
     * unlisted code yields null, which is passed to the row builders as the date text.
     */
    private String periodLabel(String period) {
        String periodLabel = null;
        switch (period) {
            case "1m":
                periodLabel = "近1月";
                break;
            case "6m":
                periodLabel = "近6月";
                break;
            case "ty":
            case "tyear":
                periodLabel = "今年以来";
                break;
            case "1y":
                periodLabel = "近1年";
                break;
            case "2y":
                periodLabel = "近2年";
                break;
            case "3m":
                periodLabel = "近3月";
                break;
            case "all":
                periodLabel = "成立以来";
                break;
        }
        return periodLabel;
    }

    /**
     * Header row for the performance table: three labels in the secondary colour, the value
     * columns right-aligned to sit above the numbers, and both help icons GONE because this table
     * has no explanations.
     */
    private View createTextRow(String date, String yield, String rank) {
        View rowView1 = ViewInflater.inflate(R.layout.layout_performance_item, container, false);
        TextView tv_yield_0 = (TextView) rowView1.findViewById(R.id.tv_yield0);
        TextView tv_yield_1 = (TextView) rowView1.findViewById(R.id.tv_yield1);
        TextView tv_yield_2 = (TextView) rowView1.findViewById(R.id.tv_yield2);

        tv_yield_0.setText(FundStringUtil.isEmpty(date) ? "--" : date);
        tv_yield_1.setText(FundStringUtil.isEmpty(yield) ? "--" : yield);
        tv_yield_2.setText(FundStringUtil.isEmpty(rank) ? "--" : rank);

        tv_yield_0.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield_1.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield_2.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));

        tv_yield_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv_yield_2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        rowView1.findViewById(R.id.iv_yield1_question).setVisibility(View.GONE);
        rowView1.findViewById(R.id.iv_yield2_question).setVisibility(View.GONE);
        return rowView1;
    }


    /**
     * Data row for the performance table. The date gets the primary text colour and both values
     * are formatted by setSignedPercentText, so callers must pass them already scaled to percent.
     */
    private View createValueRow(String date, Double yield, Double sumYield) {
        View rowView1 = ViewInflater.inflate(R.layout.layout_performance_item, container, false);
        TextView tv_yield_0 = (TextView) rowView1.findViewById(R.id.tv_yield0);
        TextView tv_yield_1 = (TextView) rowView1.findViewById(R.id.tv_yield1);
        TextView tv_yield_2 = (TextView) rowView1.findViewById(R.id.tv_yield2);

        tv_yield_0.setText(FundStringUtil.isEmpty(date) ? "--" : date);
        tv_yield_0.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        FundViewUtils.setSignedPercentText(getContext(), tv_yield_1, yield);
        FundViewUtils.setSignedPercentText(getContext(), tv_yield_2, sumYield);

        tv_yield_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv_yield_2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        rowView1.findViewById(R.id.iv_yield1_question).setVisibility(View.GONE);
        rowView1.findViewById(R.id.iv_yield2_question).setVisibility(View.GONE);
        return rowView1;
    }

    /**
     * Data row for the risk table. maxDrawBack arrives already multiplied by 100 and is formatted
     * like the performance values. sharpRate is shown with four decimals, so 1.23456 becomes
     * "1.2346", and null or NaN shows "--".
     */
    private View createRiskRow(String date, Double maxDrawBack, Double sharpRate) {

        View rowView1 = ViewInflater.inflate(R.layout.layout_performance_item, container, false);
        TextView tv_yield_0 = (TextView) rowView1.findViewById(R.id.tv_yield0);
        TextView tv_yield_1 = (TextView) rowView1.findViewById(R.id.tv_yield1);
        TextView tv_yield_2 = (TextView) rowView1.findViewById(R.id.tv_yield2);
        View iv_yield1_question = rowView1.findViewById(R.id.iv_yield1_question);
        View iv_yield2_question = rowView1.findViewById(R.id.iv_yield2_question);

        tv_yield_0.setText(FundStringUtil.isEmpty(date) ? "--" : date);
        tv_yield_0.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        FundViewUtils.setSignedPercentText(getContext(), tv_yield_1, maxDrawBack);
        tv_yield_2.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        tv_yield_2.setText(sharpRate == null || sharpRate.isNaN() ? "--" : String.format("%.4f", sharpRate));

        tv_yield_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv_yield_2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // INVISIBLE rather than GONE keeps the icons' space, so these values line up under the
        // header row, whose icons are visible.
        iv_yield1_question.setVisibility(View.INVISIBLE);
        iv_yield2_question.setVisibility(View.INVISIBLE);
        return rowView1;
    }

    /**
     * Header row for the risk table: the same layout and colours as createTextRow, but both help
     * icons stay visible and each gets a click handler.
     */
    private View createRowWithQuestions(String date, String maxDrawBack, String sharpRate) {

        View rowView1 = ViewInflater.inflate(R.layout.layout_performance_item, container, false);
        TextView tv_yield_0 = (TextView) rowView1.findViewById(R.id.tv_yield0);
        TextView tv_yield_1 = (TextView) rowView1.findViewById(R.id.tv_yield1);
        TextView tv_yield_2 = (TextView) rowView1.findViewById(R.id.tv_yield2);

        tv_yield_0.setText(FundStringUtil.isEmpty(date) ? "--" : date);
        tv_yield_1.setText(FundStringUtil.isEmpty(maxDrawBack) ? "--" : maxDrawBack);
        tv_yield_2.setText(FundStringUtil.isEmpty(sharpRate) ? "--" : sharpRate);

        tv_yield_0.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield_1.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield_2.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));

        View iv_yield1_question = rowView1.findViewById(R.id.iv_yield1_question);
        // The tap records a tracking event carrying the current fdCode, then opens a dialog
        // explaining max drawdown. The dialog's single button only dismisses it. The dialog is
        // built on the activity returned by ActivityHandler rather than on this view's context.
        iv_yield1_question.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点点事件
                EventUtils.trackEventWithProperties(10760, 4, new Pair<String, String>("symbol", fdCode));
                new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity()).setMessage(ResourceUtil.getString(R.string.pe_max_drawback_explain)).setPositiveButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        });
        View iv_yield2_question = rowView1.findViewById(R.id.iv_yield2_question);
        // Same pattern as the first icon, but it shows the sharpRate explanation text.
        iv_yield2_question.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点点事件
                EventUtils.trackEventWithProperties(10760, 5, new Pair<String, String>("symbol", fdCode));

                new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity()).setMessage(ResourceUtil.getString(R.string.pe_sharp_rate_explain)).setPositiveButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        });

        return rowView1;
    }

    /**
     * Rebuilds the net value table unless it is already drawn: header, at most five item rows,
     * then a footer whose tap forwards to historyListener. page.items is read through orNull, so
     * an absent or empty list goes to the empty view.
     */
    private void showNavTab() {
        if (loadedTab == 1) {
            return;
        }

        container.removeAllViews();
        View rowTitle = createNavRow("日期", "单位净值", "累计净值", "涨跌幅");
        container.addView(rowTitle);

        OptionalPage page = (OptionalPage) loadedData.get(1);
        // The raw casts rely on key 1 holding the OptionalPage stored by onNavLoaded.
        if (page != null && page.items.orNull() != null && ((List) page.items.orNull()).size() > 0) {
            List items = (List) page.items.orNull();
            for (PeNavHistoryItem item : (List<PeNavHistoryItem>) items) {
                // only the five most recent entries are shown
                if (items.indexOf(item) >= 5) {
                    break;
                }
                View row = createNavRowNumeric(item.endDate, item.netValue, item.acNetValue, item.rate, container);
                container.addView(row);
            }
            View bottomLabel = createBottomText("查看历史净值", container);
            bottomLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (historyListener != null) {
                        historyListener.onViewHistory();
                    }
                }
            });
            container.addView(bottomLabel);
            loadedTab = 1;
        } else {
            showEmptyView(true);
            loadedTab = -1;
        }
        requestLayout();
    }

    /**
     * The local named container shadows the field, so this only inflates the footer and never
     * touches the table container.
     */
    protected View createBottomText(String label, ViewGroup parent) {
        View container = ViewInflater.inflate(R.layout.fund_detail_chart_bottom_text, parent, false);
        TextView tvLabel = (TextView) container.findViewById(R.id.name);
        tvLabel.setText(label);
        return container;
    }

    /**
     * The column ids do not match their content. rank_increase holds the unit net value, nav_sum
     * the accumulated net value and rank_rank the rate. Net values get four decimals, for example
     * 1.23456 becomes "1.2346", and null shows "--". rate is multiplied by 100 and null shows
     * "--"; 0.0123 becomes 1.23.
     */
    protected View createNavRowNumeric(String date, Double netValue, Double aNetValue, Double rate, ViewGroup parent) {
        View item = ViewInflater.inflate(R.layout.dj_fund_rank_detail_item, parent, false);
        TextView rankDate = (TextView) item.findViewById(R.id.rank_date);
        rankDate.setText(date);
        TextView rankRank = (TextView) item.findViewById(R.id.rank_rank);
        TextView rankIncrease = (TextView) item.findViewById(R.id.rank_increase);
        TextView navSum = (TextView) item.findViewById(R.id.nav_sum);
        rankIncrease.setText(netValue == null ? "--" : String.format("%.4f", netValue));
        navSum.setText(aNetValue == null ? "--" : String.format("%.4f", aNetValue));
        // Makes the accumulated-value column visible for every data row built here.
        item.findViewById(R.id.nav_sum).setVisibility(View.VISIBLE);
        rankRank.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        if (rate == null) {
            rankRank.setText("--");
        } else {
            // This lookup returns the same view as rankRank. The rate is multiplied by 100 first,
            // so 0.0123 is formatted as 1.23.
            FundViewUtils.setSignedPercentText(getContext(), (TextView) item.findViewById(R.id.rank_rank), rate * 100);
        }
        return item;
    }

    /**
     * Header row for the net value table. Labels go into the same columns as createNavRowNumeric
     * fills: netValue into rank_increase, aNetValue into nav_sum and rate into rank_rank, so each
     * header sits above its numbers.
     */
    protected View createNavRow(String date, String netValue, String aNetValue, String rate) {
        View item = ViewInflater.inflate(R.layout.dj_fund_rank_detail_item, container, false);
        TextView rankDate = (TextView) item.findViewById(R.id.rank_date);
        rankDate.setText(date);
        rankDate.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        TextView rankRank = (TextView) item.findViewById(R.id.rank_rank);
        rankRank.setText(rate);
        rankRank.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        TextView rankIncrease = (TextView) item.findViewById(R.id.rank_increase);
        // navIncrease is the same rank_increase view as rankIncrease, so the colour set through it
        // styles the unit net value header.
        TextView navIncrease = (TextView) item.findViewById(R.id.rank_increase);
        rankIncrease.setText(netValue);
        navIncrease.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        item.findViewById(R.id.nav_sum).setVisibility(View.VISIBLE);
        TextView navSum = (TextView) item.findViewById(R.id.nav_sum);
        navSum.setText(aNetValue);
        navSum.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        return item;
    }

    /**
     * Requests performance and risk data for fdCode. On success the response is stored under keys
     * 2 and 3, and whichever of those tabs is selected is redrawn. On an HTTP error the empty view
     * is shown only if tab 2 or 3 is selected, so the nav table is left as it is.
     */
    private void loadPerformanceData() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object rsp) {
                onPerformanceLoaded((PePerformanceAndRiskRsp) rsp);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                if (currentTab == 3 || currentTab == 2) {
                    showEmptyView(true);
                }
            }

            public void onPerformanceLoaded(PePerformanceAndRiskRsp rsp) {
                // performance and risk tabs share the same response
                loadedData.put(2, rsp);
                loadedData.put(3, rsp);
                // loadedTab is reset first so the show method rebuilds with the new response
                // instead of returning early on rows drawn earlier.
                if (currentTab == 2) {
                    loadedTab = -1;
                    showPerformanceTab();
                }
                if (currentTab == 3) {
                    loadedTab = -1;
                    showRiskTab();
                }
            }

            @Override
            public void onCompleted() {

            }
        };
        // Added to the list before the call is made, so a detach can unsubscribe it while it is
        // still in flight.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getProfitRisk(fdCode, subscriber);
    }


    /**
     * Requests net value history for fdCode and stores the page under key 1. It redraws only while
     * the nav tab is selected, and an error shows the empty view only in that case.
     */
    private void loadNavData() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object page) {
                onNavLoaded((OptionalPage) page);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                if (currentTab == 1) {
                    showEmptyView(true);

                }
            }

            // Resetting loadedTab lets showNavTab replace rows drawn earlier with this page.
            public void onNavLoaded(OptionalPage<PeNavHistoryItem> page) {
                loadedData.put(1, page);
                if (currentTab == 1) {
                    loadedTab = -1;
                    showNavTab();
                }
            }

            @Override
            public void onCompleted() {

            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getNavHistory(fdCode, 5, 1, subscriber);
    }


    /**
     * Each fee field is copied only when non-empty, so an empty value leaves whatever text the
     * layout already has. The pairs follow the code, for example performanceFeeRate goes to
     * priceCalMethod and subscribeFeeRate to buyFirstPrice.
     */
    private void bindFeeInfo(PeDetailRsp rsp) {
        //费用
        if (!FundStringUtil.isEmpty(rsp.managementFeeRate)) {
            managerPrice.setText(rsp.managementFeeRate);
        }
        if (!FundStringUtil.isEmpty(rsp.subscribeFeeRate)) {
            buyFirstPrice.setText(rsp.subscribeFeeRate);
        }
        if (!FundStringUtil.isEmpty(rsp.purchaseFeeRate)) {
            buyPrice.setText(rsp.purchaseFeeRate);
        }
        if (!FundStringUtil.isEmpty(rsp.redeemFeeRate)) {
            salePrice.setText(rsp.redeemFeeRate);
        }

        if (!FundStringUtil.isEmpty(rsp.performanceBenchmark)) {
            performanceStandardCompare.setText(rsp.performanceBenchmark);
        }
        if (!FundStringUtil.isEmpty(rsp.performanceFeeRate)) {
            priceCalMethod.setText(rsp.performanceFeeRate);
        }
        if (!FundStringUtil.isEmpty(rsp.adviserFeeRate)) {
            stableAdviserPrice.setText(rsp.adviserFeeRate);
        }
        if (!FundStringUtil.isEmpty(rsp.trusteeshipRate)) {
            helpManagePrice.setText(rsp.trusteeshipRate);
        }
        if (!FundStringUtil.isEmpty(rsp.floatAdviserFeerate)) {
            flexibleAdviserPrice.setText(rsp.floatAdviserFeerate);
        }
    }

    /**
     * Same non-empty rule as bindFeeInfo. Only purchaseAmount gets a unit suffix, so "100" is
     * shown as "100万元"; every other field is shown as received.
     */
    private void bindBaseInfo(PeDetailRsp rsp) {
        if (!FundStringUtil.isEmpty(rsp.fullName)) {
            fullName.setText(rsp.fullName);
        }
        if (!FundStringUtil.isEmpty(rsp.investmentAdviser)) {
            adviser.setText(rsp.investmentAdviser);
        }
        if (!FundStringUtil.isEmpty(rsp.managerName)) {
            manager.setText(rsp.managerName);
        }
        if (!FundStringUtil.isEmpty(rsp.strategy)) {
            strategy.setText(rsp.strategy);
        }
        if (!FundStringUtil.isEmpty(rsp.openDay)) {
            openDate.setText(rsp.openDay);
        }
        if (!FundStringUtil.isEmpty(rsp.closePeriod)) {
            closePeriod.setText(rsp.closePeriod);
        }
        if (!FundStringUtil.isEmpty(rsp.purchaseAmount)) {
            startAmount.setText(rsp.purchaseAmount + "万元");
        }
        if (!FundStringUtil.isEmpty(rsp.addAmount)) {
            lowestAddAmount.setText(rsp.addAmount);
        }
        if (!FundStringUtil.isEmpty(rsp.warningLine)) {
            alertLine.setText(rsp.warningLine);
        }
        if (!FundStringUtil.isEmpty(rsp.stopLine)) {
            stopLoseLine.setText(rsp.stopLine);
        }
        if (!FundStringUtil.isEmpty(rsp.trustCompName)) {
            helpManageCompany.setText(rsp.trustCompName);
        }
        if (!FundStringUtil.isEmpty(rsp.securityBroker)) {
            stockService.setText(rsp.securityBroker);
        }
        if (!FundStringUtil.isEmpty(rsp.investmentAdviserManager)) {
            managerCompany.setText(rsp.investmentAdviserManager);
        }
        if (!FundStringUtil.isEmpty(rsp.riskRating)) {
            riskLevel.setText(rsp.riskRating);
        }
    }

    /**
     * Created once and reused. It is inflated without a parent so that it can be moved into
     * container.
     */
    View noContentView;

    /**
     * With false it only makes sure the view exists. With true it clears container first, which
     * also detaches this reused view if it is already there; adding a view that still has a parent
     * throws. The height is set after addView because a view inflated without a parent has no
     * layout params until container gives it some. loadedTab becomes -1 so the next show call
     * rebuilds.
     */
    public void showEmptyView(boolean shouldShow) {
        if (noContentView == null) {
            noContentView = ViewInflater.inflate(R.layout.no_content_view, null);
        }
        if (shouldShow) {
            loadedTab = -1;
            container.removeAllViews();
            container.addView(noContentView);
            noContentView.getLayoutParams().height = (int) FundViewUtils.getFundDimension(220);
        }
    }


    public void setStatus(String currentState) {
        if (FundStringUtil.isEmpty(currentState)) {
            return;
        }
        Integer.valueOf(currentState).intValue();
    }


    /**
     * Final and never replaced. After onDetachedFromWindow unsubscribes it, an RxJava
     * SubscriptionList unsubscribes anything added later right away, so requests from a setData
     * call after detach are cancelled as soon as they are added.
     */
    private final SubscriptionList subscriptions = new SubscriptionList();

    /**
     * Public, so other subscriptions can be tied to this view's detach as well.
     */
    public void addSubscription(Subscription s) {
        subscriptions.add(s);
    }


    /**
     * Unsubscribes every request added through addSubscription once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
    }
}
