/*
 * Shows a fund's detail section with three tabs (NAV history, performance, risk), each drawing a
 * small table into one shared container. load wires the tab clicks and fires two requests: one for
 * NAV history, and one whose single response feeds both the performance and the risk table.
 * Responses are stored in dataCache by tab number. A response or a click only draws a table when
 * it matches selectedTab, and loadedTab records which table is on screen so a repeat show call
 * skips the rebuild. Request errors and missing or empty data replace the table with a shared
 * no-content view, which resets loadedTab so the next show call rebuilds; load must run before any
 * tab click or request, since it sets the fund code, the page and the listeners.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.pe.PeNavHistoryItem;
import com.sollenex.fund.commonlib.model.pe.PePerformanceAndRiskRsp;

import java.util.List;

public class ZgVolumeView extends LinearLayout {

    /**
     * Tab labels: the click listener gives the selected one bold text in the level1 color and the
     * other two plain text in the level2 color.
     */
    protected TextView tvNavHistory;
    protected TextView tvPerformance;
    protected TextView tvRiskEvaluate;
    /**
     * Underline indicators: the selected tab's is VISIBLE and the others INVISIBLE, so they keep
     * their space and the tab bar does not change height.
     */
    protected View lineNavHistory;
    protected View linePerformance;
    protected View lineRiskEvaluate;
    /**
     * tabBar is only bound here; contentContainer receives every header, row, footer and the empty
     * view, and is cleared before each rebuild.
     */
    protected LinearLayout tabBar;
    protected LinearLayout contentContainer;
    /**
     * Inflated lazily by showEmptyView and reused on later calls.
     */
    View noContentView;
    /**
     * Tab the user is on: 1 NAV history, 2 performance, 3 risk. It starts at 1, so the first NAV
     * response is drawn at once while the performance response is only cached. The async callbacks
     * read it to decide whether to draw.
     */
    int selectedTab = 1;
    // Tab whose table is currently shown, -1 when none
    int loadedTab = -1;
    /**
     * Set in load and used for both requests, the analytics events and the history-page route.
     */
    private String fundCode;
    /**
     * Set in load; it takes each subscriber and supplies the window controller for navigation. It
     * is null until load runs, so the load methods depend on load being called first.
     */
    private FunctionPage functionPage;
    // Responses keyed by tab: 1 = NAV history, 2 = performance, 3 = risk
    SparseArray<Object> dataCache = new SparseArray<Object>();
    /**
     * Every constructor ends in init, so inflation and view binding are the same whichever one the
     * framework calls.
     */
    public ZgVolumeView(Context context) {
        super(context);
        init();
    }

    public ZgVolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZgVolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Inflates the layout into this view itself, which is what lets bindViews find the
        // children with findViewById.
        ViewInflater.inflate(R.layout.layout_zg_volume, this);
        bindViews();
    }

    private void bindViews() {
        this.tvNavHistory = (TextView) findViewById(R.id.tv_nav_history);
        this.tvPerformance = (TextView) findViewById(R.id.tv_performance);
        this.tvRiskEvaluate = (TextView) findViewById(R.id.tv_risk_evaluate);

        this.lineNavHistory = (View) findViewById(R.id.line_nav_history);
        this.linePerformance = (View) findViewById(R.id.line_performance);
        this.lineRiskEvaluate = (View) findViewById(R.id.line_risk_evaluate);

        this.tabBar = findViewById(R.id.ll_nav_performance_risk_tabbar);
        this.contentContainer = findViewById(R.id.ll_nav_performance_risk_container);
    }
    /**
     * Makes the view visible, stores its inputs, attaches one listener to all three tabs, then
     * fires both requests. Each call issues both requests again. dataCache is not cleared, so new
     * responses overwrite the cached ones.
     */
    public void load(String fundCode, FunctionPage functionPage) {
        setVisibility(VISIBLE);
        this.fundCode = fundCode;
        this.functionPage = functionPage;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three tabs and branches on the view id. Each branch
                // restyles all three tabs, then either draws from the cache or fetches.
                int id = v.getId();
                if (id == R.id.tv_nav_history) {
                    selectedTab = 1;
                    tvNavHistory.setTypeface(Typeface.DEFAULT_BOLD);
                    tvNavHistory.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                    lineNavHistory.setVisibility(VISIBLE);
                    tvPerformance.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    tvPerformance.setTypeface(Typeface.DEFAULT);
                    linePerformance.setVisibility(INVISIBLE);
                    tvRiskEvaluate.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    tvRiskEvaluate.setTypeface(Typeface.DEFAULT);

                    lineRiskEvaluate.setVisibility(INVISIBLE);
                    // A cached response is drawn right away. Otherwise the request goes out, and
                    // onNavLoaded draws it only if tab 1 is still selected when it arrives.
                    if (dataCache.get(1) == null) {
                        loadNavHistory();
                    } else {
                        showNavHistory();
                    }
                } else if (id == R.id.tv_performance) {
                    selectedTab = 2;
                    tvNavHistory.setTypeface(Typeface.DEFAULT);
                    tvNavHistory.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    lineNavHistory.setVisibility(INVISIBLE);
                    tvPerformance.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                    tvPerformance.setTypeface(Typeface.DEFAULT_BOLD);
                    linePerformance.setVisibility(VISIBLE);
                    tvRiskEvaluate.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    tvRiskEvaluate.setTypeface(Typeface.DEFAULT);

                    lineRiskEvaluate.setVisibility(INVISIBLE);
                    // Performance and risk share one response, so a cache miss on either tab sends
                    // the same request, and its arrival fills both cache slots.
                    if (dataCache.get(2) == null) {
                        loadPerformance();
                    }
                    else {
                        showPerformanceTable();
                    }
                } else if (id == R.id.tv_risk_evaluate) {
                    selectedTab = 3;

                    tvNavHistory.setTypeface(Typeface.DEFAULT);
                    tvNavHistory.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    lineNavHistory.setVisibility(INVISIBLE);

                    tvPerformance.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    tvPerformance.setTypeface(Typeface.DEFAULT);
                    linePerformance.setVisibility(INVISIBLE);

                    tvRiskEvaluate.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                    tvRiskEvaluate.setTypeface(Typeface.DEFAULT_BOLD);
                    lineRiskEvaluate.setVisibility(VISIBLE);
                    // The cache miss sends the shared request again; when it arrives,
                    // onPerformanceLoaded draws the risk table because selectedTab is 3.
                    if (dataCache.get(3) == null) {
                        loadPerformance();
                    }
                    else {
                        showRiskTable();
                    }
                }
            }
        };
        tvNavHistory.setOnClickListener(listener);
        tvPerformance.setOnClickListener(listener);
        tvRiskEvaluate.setOnClickListener(listener);
        // Both requests go out at once. With selectedTab at 1, only the NAV table is drawn now,
        // and the performance response waits in the cache until tab 2 or 3 is clicked.
        loadNavHistory();
        loadPerformance();
    }

    private void loadPerformance() {
        // onCompleted does nothing; all the work is in onNext and onHttpError.
        HttpSubscriber<PePerformanceAndRiskRsp> httpSubscriber = new HttpSubscriber<PePerformanceAndRiskRsp>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(PePerformanceAndRiskRsp pePerformanceAndRiskRsp) {
                onPerformanceLoaded(pePerformanceAndRiskRsp);

            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                // An error only clears the container when the user is on a tab that uses this
                // data; on tab 1 the NAV table stays.
                if (selectedTab == 3 || selectedTab == 2) {
                    showEmptyView(true);
                }
            }

            // The same response backs both the performance and the risk tab
            public void onPerformanceLoaded(PePerformanceAndRiskRsp pePerformanceAndRiskRsp) {
                // Storing the response under both keys lets either tab read it later without a new
                // request. At most one of the two show calls below runs, the one matching
                // selectedTab.
                dataCache.put(2, pePerformanceAndRiskRsp);
                dataCache.put(3, pePerformanceAndRiskRsp);
                if (selectedTab == 2) {

                    showPerformanceTable();
                }
                if(selectedTab==3){
                    showRiskTable();
                }
            }
        };
        // The subscriber is registered with the page before the call is made.
        functionPage.addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getFundApi().getProfitRisk(fundCode, httpSubscriber);
    }

    private void showRiskTable() {
        // Skips the rebuild when the risk table is already on screen, for example on a second
        // click of the risk tab.
        if (loadedTab == 3) {
            return;
        }
        contentContainer.removeAllViews();
        // The header is added before the data check. On the empty path, showEmptyView clears the
        // container again, so only the no-content view remains.
        contentContainer.addView(riskHeaderRow("时间", "最大回撤", "夏普比率"));
        PePerformanceAndRiskRsp cachedroot = (PePerformanceAndRiskRsp) dataCache.get(3);
        // Needs a response with at least one item; a null response or an empty list goes to the
        // empty view.
        if (cachedroot != null && cachedroot.items.size() > 0) {
            for (PePerformanceAndRiskRsp.Item item : cachedroot.items) {

                String period = periodLabel(item.period);
                // Drawdown is multiplied by 100 before formatting, so 0.125 becomes 12.5; the
                // Sharpe ratio is passed on unscaled.
                contentContainer.addView(riskRow(period,
                        item.maxDrawdownRate * 100,
                        item.sharpRate));
            }
            // Set only after the rows are built. On the empty path, showEmptyView leaves loadedTab
            // at -1.
            loadedTab = 3;

        } 
        else  {
            showEmptyView(true);
        }
        // Asks for a new layout pass, since the container's children have changed.
        requestLayout();
    }

    private void loadNavHistory() {
        HttpSubscriber<OptionalPage<PeNavHistoryItem>> navSubscriber = new HttpSubscriber<OptionalPage<PeNavHistoryItem>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(OptionalPage<PeNavHistoryItem> optionalPage) {
                onNavLoaded(optionalPage);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
               // Same rule as the performance request: content is replaced only when the NAV tab
               // is active.
               if(selectedTab==1) {
                   showEmptyView(true);
               }
            }

            public void onNavLoaded(OptionalPage<PeNavHistoryItem> optionalPage) {
                // Cached even when another tab is active, so a later click on tab 1 draws it
                // without a new request.
                dataCache.put(1, optionalPage);
                if (selectedTab == 1
                ) {
                    showNavHistory();
                }
            }
        };
        functionPage.addSubscription(navSubscriber);
        FundHttpManager.getInstance().getFundApi().getNavHistory(fundCode, 5, 1, navSubscriber);

    }

    private void showPerformanceTable() {
        // Same early return as in showRiskTable, keyed on tab 2.
        if (loadedTab == 2) {
            return;
        }
        contentContainer.removeAllViews();
        contentContainer.addView(performanceHeaderRow("时间", "收益率", "沪深300"));
        PePerformanceAndRiskRsp cachedayield = (PePerformanceAndRiskRsp) dataCache.get(2);
        // Reads key 2, which holds the same object as key 3.
        if (cachedayield != null && cachedayield.items.size() > 0) {

            for (PePerformanceAndRiskRsp.Item item : cachedayield.items) {
                String period = periodLabel(item.period);
                // Both rates are multiplied by 100 before formatting: a returnRate of 0.0832
                // becomes 8.32, and a marketRate of -0.015 becomes -1.5.
                contentContainer.addView(performanceRowWithHelp(period,
                        item.returnRate * 100,
                        item.marketRate * 100));
            }
            loadedTab = 2;

        } else {
            showEmptyView(true);
        }

        requestLayout();
    }

    /**
     * Maps a period code from the response to a display label; "ty" and "tyear" share one label.
     * Any other code returns null, and the row builders pass the label to FundStringUtil.isEmpty
     * before falling back to "--".
     */
    private String periodLabel(String period) {
        switch (period) {
            case "1m":
                return "近1月";
            case "3m":
                return "近3月";
            case "6m":
                return "近6月";
            case "1y":
                return "近1年";
            case "2y":
                return "近2年";
            case "ty":
            case "tyear":
                return "今年以来";
            case "all":
                return "成立以来";
            default:
                return null;
        }
    }

    /**
     * Builds a performance data row from the shared item layout. The label uses the level1 color,
     * both rates go through setSignedPercentText and are right-aligned, and both help icons are
     * GONE, as in the performance header, so the columns line up.
     */
    private View performanceRowWithHelp(String period, Double returnRate, Double marketRate) {
        View ret = ViewInflater.inflate(R.layout.layout_performance_item, contentContainer, false);
        TextView tv_yield0 = ret.findViewById(R.id.tv_yield0);
        TextView tv_yield1 = ret.findViewById(R.id.tv_yield1);
        TextView tv_yield2 = ret.findViewById(R.id.tv_yield2);
        tv_yield0.setText(FundStringUtil.isEmpty(period) ? "--" : period);
        tv_yield0.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));

        FundViewUtils.setSignedPercentText(getContext(), tv_yield1, returnRate);
        FundViewUtils.setSignedPercentText(getContext(), tv_yield2, marketRate);
        tv_yield1.setGravity(Gravity.RIGHT  | Gravity.CENTER);
        tv_yield2.setGravity(Gravity.RIGHT | Gravity.CENTER);
        ret.findViewById(R.id.iv_yield1_question).setVisibility(View.GONE);
        ret.findViewById(R.id.iv_yield2_question).setVisibility(View.GONE);
        return ret;
    }

    /**
     * Header for the risk table. Unlike the performance header, it does not hide the two help
     * icons; instead it attaches dialogs to them that explain max drawdown and the Sharpe ratio.
     */
    private View riskHeaderRow(String period, String max_back,String sharp_rate) {
        View ret = ViewInflater.inflate(R.layout.layout_performance_item,contentContainer,false);
        TextView tv_yield0 = (TextView)ret.findViewById(R.id.tv_yield0);
        TextView tv_yield1 = (TextView)ret.findViewById(R.id.tv_yield1);
        TextView tv_yield2 = (TextView)ret.findViewById(R.id.tv_yield2);

        tv_yield0.setText((FundStringUtil.isEmpty(period))?"--":(period));
        tv_yield1.setText((FundStringUtil.isEmpty(max_back))?"--":(max_back));
        tv_yield2.setText((FundStringUtil.isEmpty(sharp_rate))?"--":(sharp_rate));
        tv_yield0.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield1.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield2.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ret.findViewById(R.id.iv_yield1_question).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event tagged with the fund code, then shows the explanation.
                EventUtils.trackEventWithProperties(10760,4,
                        new Pair<String,String>("symbol",fundCode));
                // The dialog is built on the base activity from ActivityHandler, not on this
                // view's context.
                new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity())
                        .setMessage(ResourceUtil.getString(R.string.pe_max_drawback_explain))
                        .setPositiveButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        ret.findViewById(R.id.iv_yield2_question).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEventWithProperties(10760,5,
                        new Pair<String,String>("symbol",fundCode));
                new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity())
                        .setMessage(ResourceUtil.getString(R.string.pe_sharp_rate_explain))
                        .setPositiveButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

            }
        });

        return ret;
    }
    /**
     * Header for the performance table, on the same three-column layout. Empty titles show "--",
     * the two value columns are right-aligned to match the data rows, and the help icons are GONE.
     */
    private View performanceHeaderRow(String period, String returnTitle,String marketTitle) {
        View ret = ViewInflater.inflate(R.layout.layout_performance_item, contentContainer, false);
        TextView tv_yield0 = ret.findViewById(R.id.tv_yield0);
        TextView tv_yield1 = ret.findViewById(R.id.tv_yield1);
        TextView tv_yield2 = ret.findViewById(R.id.tv_yield2);

        tv_yield0.setText(TextUtils.isEmpty(period)?"--":period);
        tv_yield1.setText(TextUtils.isEmpty(returnTitle)?"--":returnTitle);
        tv_yield2.setText(TextUtils.isEmpty(marketTitle)?"--":marketTitle);
        tv_yield0.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield1.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield2.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tv_yield1.setGravity(Gravity.RIGHT|Gravity.CENTER);
        tv_yield2.setGravity(Gravity.RIGHT|Gravity.CENTER);
        ret.findViewById(R.id.iv_yield1_question).setVisibility(GONE);
        ret.findViewById(R.id.iv_yield2_question).setVisibility(GONE);
        return ret;
    }
    private void showNavHistory() {
        // Same early return as the other show methods, keyed on tab 1.
        if (loadedTab == 1) {
            return;
        }

        contentContainer.removeAllViews();
        contentContainer.addView(navHeaderRow("日期", "单位净值", "累计净值", "涨跌幅"));
        OptionalPage<PeNavHistoryItem> cached = (OptionalPage<PeNavHistoryItem>) dataCache.get(1);
        // items is an optional that orNull unwraps. A null response, an absent list and an empty
        // list all lead to the empty view.
        if (cached != null && cached.items.orNull() != null && cached.items.orNull().size() > 0) {
            List<PeNavHistoryItem> items = cached.items.orNull();
            // Show at most the first five entries
            for (PeNavHistoryItem item : items) {
                if(items.indexOf(item)>=5){break;}
                contentContainer.addView(navRow(item.endDate,
                        item.netValue,
                        item.acNetValue,
                        item.rate,
                        contentContainer));
            }
            // The footer is added only when there is data. Clicking it opens the fund's history
            // window through FundRouter, with type "pf" and the fund code.
            View footerRowLine=footerRow("查看历史净值",contentContainer);

            footerRowLine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FundRouter.openTypeCodeWindow(functionPage.mWindowController, "pf", fundCode);
                }
            });

            contentContainer.addView(footerRowLine);
            loadedTab = 1;

        } else {
            showEmptyView(true);
            loadedTab=-1;
        }
        requestLayout();
    }
    /**
     * Passing false only makes sure the view has been inflated. Passing true resets loadedTab, so
     * the next show call rebuilds, and puts the no-content view in place of the container's
     * content.
     */
    public void showEmptyView(boolean show) {

        if (noContentView == null) {
            // Inflated without a parent, so it has no layout params until it is added.
            noContentView =
                    ViewInflater.inflate(R.layout.no_content_view, null);
        }
        if (show) {

           loadedTab=-1;
            contentContainer.removeAllViews();
            contentContainer.addView(noContentView);
            // The height is set after addView because the container assigns layout params when the
            // view is added. The 220 is passed through FundViewUtils.getFundDimension.
            noContentView.getLayoutParams().height=(int)FundViewUtils.getFundDimension(220);
        }
    }

    /**
     * Header for the NAV table on the rank-detail layout. rank_date holds the date, rank_increase
     * the unit NAV, nav_sum (made visible) the cumulative NAV, and rank_rank the change. The
     * titles are set as given, with no "--" fallback.
     */
    protected View navHeaderRow(String date, String netValue, String acNetValue, String rate) {
        View ret = ViewInflater.inflate(R.layout.dj_fund_rank_detail_item,
                contentContainer,
                false);
        ((TextView) ret.findViewById(R.id.rank_date)).setText(date);
        ((TextView) ret.findViewById(R.id.rank_date)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView) ret.findViewById(R.id.rank_rank)).setText(rate);
        ((TextView) ret.findViewById(R.id.rank_rank)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView) ret.findViewById(R.id.rank_increase)).setText(netValue);
        ((TextView)ret.findViewById(R.id.rank_increase)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        // nav_sum is made visible here and in navRow, so the header and the rows both show four
        // columns.
        ret.findViewById(R.id.nav_sum).setVisibility(View.VISIBLE);
        ((TextView) ret.findViewById(R.id.nav_sum)).setText(acNetValue);
        ((TextView) ret.findViewById(R.id.nav_sum)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));


        return ret;
    }
    /**
     * Risk data row. Drawdown goes through setSignedPercentText, and the Sharpe ratio is shown
     * with four decimals: 1.23456 becomes "1.2346", and null or NaN becomes "--".
     */
    private View riskRow(String period, Double maxDrawdown, Double sharpeRatio) {
        View ret = ViewInflater.inflate(R.layout.layout_performance_item, contentContainer, false);
        TextView tv_yield0 = ret.findViewById(R.id.tv_yield0);
        TextView tv_yield1 = ret.findViewById(R.id.tv_yield1);
        TextView tv_yield2 = ret.findViewById(R.id.tv_yield2);

        View yield1Help=ret.findViewById(R.id.iv_yield1_question);
        View yield2Help=ret.findViewById(R.id.iv_yield2_question);

        tv_yield0.setText(FundStringUtil.isEmpty(period) ? "--" : period);
        tv_yield0.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));

        FundViewUtils.setSignedPercentText(getContext(), tv_yield1, maxDrawdown);
        tv_yield2.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        tv_yield2.setText((sharpeRatio == null || sharpeRatio.isNaN()) ? "--" : String.format("%.4f", sharpeRatio));

        tv_yield1.setGravity(Gravity.RIGHT | Gravity.CENTER);
        tv_yield2.setGravity(Gravity.RIGHT | Gravity.CENTER);

        // INVISIBLE rather than GONE keeps the icons' space, so the values stay aligned under the
        // risk header, which does not hide its icons.
        yield1Help.setVisibility(View.INVISIBLE);
        yield2Help.setVisibility(View.INVISIBLE);
        return ret;
    }
    /**
     * NAV data row. The date is shown as given. Unit and cumulative NAV are formatted with four
     * decimals (1.0234567 becomes "1.0235"), and null shows "--". The change rate is multiplied by
     * 100, so 0.0123 is passed on as 1.23.
     */
    private View navRow(String date, Double netValue, Double acNetValue, Double rate, ViewGroup parent) {
        View ret = ViewInflater.inflate(R.layout.dj_fund_rank_detail_item,
                parent,
                false);
        ((TextView) ret.findViewById(R.id.rank_date)).setText(date);
        ((TextView) ret.findViewById(R.id.rank_increase)).setText((netValue == null) ? "--" : String.format("%.4f", netValue));
        ((TextView) ret.findViewById(R.id.nav_sum)).setText((acNetValue == null) ? "--" : String.format("%.4f", acNetValue));
        ret.findViewById(R.id.nav_sum).setVisibility(View.VISIBLE);
        ((TextView)ret.findViewById(R.id.rank_rank)).setGravity(Gravity.RIGHT|Gravity.CENTER);
        // A null rate skips setSignedPercentText and shows "--".
        if (rate == null) {
            ((TextView) ret.findViewById(R.id.rank_rank)).setText("--");
        } else {
            FundViewUtils.setSignedPercentText(getContext(),
                    ((TextView) ret.findViewById(R.id.rank_rank)),
                    100 * rate);
        }
        return ret;
    }
    /**
     * Footer row on the bottom-text layout; the caller attaches any click handler.
     */
    protected View footerRow(String bottomText, ViewGroup parent) {
        View ret = ViewInflater.inflate(R.layout.fund_detail_chart_bottom_text, parent, false);
        ((TextView) ret.findViewById(R.id.name)).setText(bottomText);
        return ret;
    }

}
