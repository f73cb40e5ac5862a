/*
 * Shows a paged list of NAV history rows for one fund code inside a vertical LinearLayout, growing
 * only by load-more. The constructor inflates the layout, wires the adapter and the load-more
 * listener, then requests page 1. Each load-more raises pageIndex by one and requests that page.
 * Each successful response appends its rows to the adapter and then sets pageIndex to the page
 * number the server reports. Requests go through the shared rank API with a fixed page size of 20.
 */
package com.sollenex.fund.quoation.detail.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.plan.adapter.NavHistoryAdapter;

import java.util.List;

class NavHistoryView extends LinearLayout {
    private NavHistoryAdapter adapter;
    /**
     * The constructor replaces this default before initView runs, so the adapter is built with the
     * caller's plan type.
     */
    String planType = "plan";
    /**
     * Page cursor: it starts at 1 and goes up by one before each load-more request. When data
     * arrives it is set to response.currentPage, so the server's page number decides which page is
     * requested next.
     */
    int pageIndex = 1;
    String fundCode;
    CommonRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    public NavHistoryView(Context context, String planType, String fundCode) {
        super(context);
        this.planType = planType;
        this.fundCode = fundCode;
        // initView must run before loadPage because the response callback uses adapter and
        // refreshLayout.
        initView();
        loadPage(1);
    }



    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_history_view, this);

        refreshLayout = (CommonRefreshLayout) findViewById(R.id.can_refresh_layout);
        recyclerView = refreshLayout.getRecyclerView();
        adapter = new NavHistoryAdapter(planType);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout.setEnableLoadMore(true);
        // Only load-more is enabled, so no user gesture reloads page 1; the list can only grow.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: after page 1 loads, pageIndex is 1; the first load-more sets it to 2
                // and requests page 2.
                NavHistoryView.this.pageIndex += 1;
                loadPage(pageIndex);
            }
        });

    }

    public void setItems(List<NavHistoryItem> items) {
        // Appends rather than replaces, so pages build up in the order their responses arrive.
        adapter.addNavItems(items);
    }

    private void loadPage(int page) {
        HttpSubscriber<OptionalPage<NavHistoryItem>> subscriber = new HttpSubscriber<OptionalPage<NavHistoryItem>>() {
            @Override
            public void onNext(OptionalPage<NavHistoryItem> response) {
                onPageLoaded(response);
            }

            public void onPageLoaded(OptionalPage<NavHistoryItem> response) {
                // A null response leaves the list unchanged and does not finish the load-more
                // indicator.
                if (response != null) {
                    setItems(response.items.get());
                    NavHistoryView.this.pageIndex = response.currentPage;
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        };

        // Page size is fixed at 20 rows per request.
        FundHttpManager.getInstance().getRankApi()
                .getNavHistory(fundCode, 20, page, subscriber);

    }

}
