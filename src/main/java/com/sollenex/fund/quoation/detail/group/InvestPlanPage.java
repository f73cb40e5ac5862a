/*
 * Pages through the trade history of a fund code, titled as an investment or rebalancing plan
 * according to the "key_data" flag. getView builds the list with a background loading state.
 * firstVisible loads page 1, and each pull-up load-more increments pageNo and requests the next 20
 * items. A failed or empty later page rolls pageNo back so the next load-more retries that page. A
 * failed or empty page 1 shows the empty view instead.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.quoation.detail.widget.SecondaryNavBar;

@DJRouteNode(desc = "投资方案", pageId = 137, path = "/invest/plan")
public class InvestPlanPage extends FunctionPage {


    /**
     * Field initializers run before this body, so the argument values replace the defaults. A
     * missing "key_data" yields false, not the field's true, and a missing "key_code" yields null.
     */
    public InvestPlanPage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        fundCode = arguments.getString("key_code");
        isInvestPlan = arguments.getBoolean("key_data");
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getHostActivity()).inflate(R.layout.page_invest_plan, null);
        bindViews(v);
        showBgLoading();
        return v;
    }

    SecondaryNavBar navBar;
    CommonRefreshLayout refreshLayout;
    ExpandableListView listView;

    private void bindViews(View view) {
        navBar = view.findViewById(R.id.invest_page_navbar);
        navBar.setPage(this);
        TextView titleView = navBar.findViewById(R.id.secondary_title);
        titleView.setText(isInvestPlan ? "投资方案" : "调仓方案");

        adapter = new TradeHistoryAdapter(isInvestPlan, fundCode);

        refreshLayout = view.findViewById(R.id.can_refresh_layout);
        // Pull-to-refresh is off, so only load-more triggers requests after the first page.
        refreshLayout.setEnableRefresh(false);
        listView = refreshLayout.getElvContent();
        listView.setAdapter(adapter);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageNo is advanced before the request; the failure and empty-page paths step it
                // back.
                pageNo += 1;
                loadHistory(pageNo);
            }
        });
    }


    @Override
    public void firstVisible() {
        super.firstVisible();
        loadHistory(pageNo);
    }

    /**
     * The parameter shadows the field. Inside the subscriber, plain pageNo is the page requested,
     * while InvestPlanPage.this.pageNo is the field that gets rolled back.
     */
    private void loadHistory(int pageNo) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                handleHistory((TradeHistoryBean) data);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);

                // For example, if page 3 fails, the field drops back to 2, and the next load-more
                // asks for page 3 again.
                if (pageNo == 1) {
                    showEmptyView();
                } else {
                    InvestPlanPage.this.pageNo -= 1;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onRspError(int errorCode, String errorDescription) {
                super.onRspError(errorCode, errorDescription);
                if (pageNo == 1) {
                    showEmptyView();
                } else {
                    InvestPlanPage.this.pageNo -= 1;
                }
                // A response error also shows the server's description in a toast, which the HTTP
                // error path does not.
                Toast.makeText(getHostActivity(), errorDescription, Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            public void handleHistory(TradeHistoryBean data) {
                dismissDefaultView();
                if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                    // Items are appended to what the adapter already holds, not replacing it.
                    adapter.addItems(data.getItems());
                    // A short page after the first ends load-more. Every other non-empty page ends
                    // with finishRefresh, and also finishLoadMore after the first page.
                    if (InvestPlanPage.this.pageNo != 1 && data.getItems().size() < 20) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                        if (InvestPlanPage.this.pageNo != 1) {
                            refreshLayout.finishLoadMore();
                        }
                    }
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // An empty page 1 shows the empty view; an empty later page rolls pageNo back
                    // like a failure.
                    if (pageNo == 1) {
                        showEmptyView();
                    } else {
                        InvestPlanPage.this.pageNo -= 1;
                    }
                }
            }
        };

        // The subscriber is registered with the page before the request is sent.
        addSubscription(subscriber);
        // The page size of 20 matches the short-page check in handleHistory.
        FundHttpManager.getInstance().getRankApi().getTradeHistory(fundCode, pageNo, 20, subscriber);
    }

    private String fundCode = "";
    private TradeHistoryAdapter adapter;
    private int pageNo = 1;
    private boolean isInvestPlan = true; //是否为投资方案，否则为调仓方案

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation above.
        return 137;
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

    @Override
    protected boolean isEnableSwipeBack() {
        return true;
    }

}
