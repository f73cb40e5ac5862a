/*
 * Shows the full trade-order list in a ListView inside a load-more layout, using
 * TradeOrderAdapter. Each load-more request fetches the page after the adapter's current page,
 * twenty orders at a time with the tradeType filter, and merges the result into the adapter. An
 * empty or failed first page shows the empty-state view. Tapping an order routes by its ttype:
 * plan orders open a native page with the order id in a Bundle, and all others open a bundled HTML
 * detail page.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.TradeDetailItem;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

public class TradeOrderListPage {
    /**
     * Sent as the page size, and compared with the result size to decide how a load ends.
     */
    public final int pageSize=20;
    private boolean hasMore = true;
    TradeOrderAdapter adapter;
    String filterKey = "";
    CommonRefreshLayout refreshLayout;
    FunctionPage page;
    String tradeType = "all";

    public TradeOrderListPage(FunctionPage page ){
        this.page = page;
        setupViews();
    }

    void setupViews(){
        adapter = new TradeOrderAdapter();
        adapter.mListener = new TradeOrderAdapter.OnOrderClickListener() {
            @Override
            public void onItemClick(TradeDetailItem detailItem) {
                // An empty ttype is written back into the item as "fund", so later taps on the
                // same row see "fund" too.
                if(FundStringUtil.isEmpty( detailItem.ttype)){
                    detailItem.ttype = "fund";
                }
                if(detailItem.ttype.equals("plan")){
                    Bundle bundle = new Bundle();
                    bundle.putString("key_order_id",detailItem.order_id);
                    // Page 172 receives only the order id, under key_order_id.
                    RouteManager.getInstance().openPage(page.mWindowController, 172,bundle);
                }else {
                    RouteManager.getInstance().openUrlSimple(page.mWindowController, "file:///android_asset/djmodule/trade-details/index.html?ordertype="
                            + detailItem.ttype + "&orderid=" + detailItem.order_id);
                }
            }
        };

        refreshLayout = new CommonRefreshLayout(page.getHostActivity());
        // The refresh gesture is off; only load-more triggers requests, each for the adapter's
        // current page plus one.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadPage(adapter.items.getCurrentPage()+1);
            }
        });
        ListView listView = refreshLayout.getListView();
        // Rows are separated by one-pixel dividers.
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }

    void loadPage(final int pageNo){
        HttpSubscriber<PagedGroup<TradeDetailItem>> subscriber = new HttpSubscriber<PagedGroup<TradeDetailItem>>(){
            @Override
            public void onNext(PagedGroup<TradeDetailItem> tradeOrderItemPagedGroup) {
                onPageLoaded(tradeOrderItemPagedGroup);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                page.dismissDefaultView();
                refreshLayout.finishLoadMore();
                // A failed first page shows the empty view; a failed later page keeps the rows
                // already listed.
                if(pageNo == 1){
                    refreshLayout.setEmptyView(WindowController.createEmptyView("还没有交易记录", R.drawable.image_empty_nomessage));
                }
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                page.dismissDefaultView();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if(pageNo == 1){
                    refreshLayout.setEmptyView(WindowController.createEmptyView("还没有交易记录", R.drawable.image_empty_nomessage));
                }
            }

            public void onPageLoaded( PagedGroup<TradeDetailItem> tradeOrderItems){
                page.dismissDefaultView();
                // Merged before any checks, so a null result clears every row through mergePage,
                // unlike the holding list, which returns early.
                adapter.mergePage(tradeOrderItems);
                // A later page shorter than pageSize, e.g. page 3 with 7 orders, only ends
                // load-more. Page 1 and full pages end both refresh and load-more.
                if(pageNo !=1 && (tradeOrderItems == null || tradeOrderItems.size() < pageSize)){
                    refreshLayout.finishLoadMore();
                }else{
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                // The empty view is set only when page 1 has no orders; an empty later page leaves
                // the rows as they were.
                if(pageNo == 1){
                    if(tradeOrderItems == null || tradeOrderItems.size() <1)
                        refreshLayout.setEmptyView(WindowController.createEmptyView("还没有交易记录", R.drawable.image_empty_nomessage));
                }
            }
        };

        // Registered with the host page before the request is sent.
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchTradeOrders(pageNo,pageSize,tradeType,subscriber);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Returns the layout built in setupViews, typed as a plain View.
     */
    public View getRefreshLayout() {
        return refreshLayout;
    }

    public String getFilterKey(){
        return filterKey;
    }
}
