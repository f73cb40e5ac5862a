/*
 * Shows one fund's trade records in a load-more list: the constructor reads the fund code, builds
 * the list and shows a background loader, firstVisible fetches page 1, and each load-more gesture
 * fetches the next page. loadPage asks the feed API for 20 records per page; its subscriber feeds
 * the result to the inner adapter, which merges pages, then ends the loading state and shows an
 * empty view or, on a network error, a retry view that restarts from page 1. The adapter binds
 * rows and routes a tap to a plan page or the bundled trade-details page.
 */
package com.sollenex.fund.account.holding;

import com.sollenex.fund.account.R;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.TradeDetailItem;
import com.sollenex.fund.commonlib.model.trade.ORDER_STATUS;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

/**
 * 交易记录页
 */
@DJRouteNode(desc = "产品持仓-交易记录页", pageId = 92, path = "/holding/trade/detail")
public class HoldingTradeDetailPage extends FunctionPage {

    public HoldingTradeDetailPage(WindowController ct, Bundle args) {
        super(ct, args);
        // With null arguments fundCode stays null and is passed to the request unchanged.
        if (args != null) {
            fundCode = args.getString("key_code");
            tradeType = args.getString("key_type");
        }
        // initViews must run before anything else, since getView returns refreshLayout and every
        // request callback uses it.
        initViews();
        showBgLoading();
    }

    private void initViews() {
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        // Pull-to-refresh is off, so fetches come only from firstVisible, load-more and the error
        // retry.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The next page is one past the adapter's recorded page; after page 2 has loaded,
                // this requests page 3.
                loadPage(adapter.items.getCurrentPage() + 1);
            }
        });
        listView = refreshLayout.getListView();
        listView.setDividerHeight(0);
        listView.setDivider(null);

        adapter = new TradeDetailAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 根据基金代码加载交易记录
     * @param page 页码
     */
    private void loadPage(final int page) {
        // The subscriber captures page so handleGroup can tell an empty first page from running
        // out of later pages.
        HttpSubscriber<PagedGroup<TradeDetailItem>> subscriber = new HttpSubscriber<PagedGroup<TradeDetailItem>>() {
            @Override
            public void onNext(PagedGroup<TradeDetailItem> group) {
                handleGroup(group);
            }

            @Override
            public void onCompleted() {
                // Completion hides the background loader shown by the constructor or by a retry.
                refreshLayout.finishRefresh();
                dismissDefaultView();
            }

            @Override
            public void onRspError(int status, String resultDesc) {
                // A response error only ends the loading state; unlike an HTTP error it shows no
                // retry view.
                super.onRspError(status, resultDesc);
                refreshLayout.finishRefresh();
                dismissDefaultView();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                refreshLayout.finishRefresh();
                dismissDefaultView();
                showErroView(new WindowController.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry starts over from page 1 and shows the background loader again.
                        loadPage(1);
                        showBgLoading();
                    }
                }, true);
            }

            public void handleGroup(PagedGroup<TradeDetailItem> group) {
                // The adapter is updated before the checks, so a null group clears the list.
                adapter.updateData(group);
                if (group == null || group.size() < 1) {
                    // An empty first page shows the empty view and stops load-more; an empty later
                    // page only calls finishRefresh.
                    if (page == 1) {
                        refreshLayout.setEmptyView(WindowController.createEmptyView("还没有交易记录",
                                R.drawable.image_empty_nomessage));
                        refreshLayout.finishLoadMore();
                        return;
                    }
                    refreshLayout.finishRefresh();
                    return;
                }
                // A short page, e.g. 13 rows, counts as the last, so load-more is finished; a full
                // page of 20 leaves it open.
                if (group.size() < 20) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                refreshLayout.finishRefresh();
            }
        };

        addSubscription(subscriber);
        // The page size of 20 matches the short-page threshold in handleGroup.
        FundHttpManager.getInstance().getFeedApi().getTradeDetailList(fundCode, page,
                20, subscriber);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("交易记录");
    }

    CommonRefreshLayout refreshLayout;
    private ListView listView;
    TradeDetailAdapter adapter;
    String fundCode;
    String tradeType;

    @Override
    public View getView() {
        return refreshLayout;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        loadPage(1);
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 92;
    }

    private class TradeDetailAdapter extends BaseAdapter {

        public PagedGroup<TradeDetailItem> items = new PagedGroup<>();

        /**
         * Same merge rules as ChildFundTradeAdapter: holding page 1 with 20 rows, a page 2 of 20
         * gives 40 rows at page 2; a later page 1 replaces them with its 20 rows; a repeated page
         * 2 is ignored.
         */
        public void updateData(PagedGroup<TradeDetailItem> data) {
            if (data == null) {
                items.clear();
                notifyDataSetChanged();
                return;
            }
            if (data.getCurrentPage() > items.getCurrentPage()) {
                items.addAll(data);
                items.setCurrentPage(data.getCurrentPage());
            }
            if (data.getCurrentPage() == 1) {
                items.clear();
                items.addAll(data);
                items.setCurrentPage(data.getCurrentPage());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ViewInflater.inflate(R.layout.holding_fund_transaction_item, parent, false);
            }
            // Reset on each bind so a recycled view opens the item now at its position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDetailItem item = (TradeDetailItem) getItem(position);

                    // An empty type defaults to "fund" and is stored on the item, with no
                    // product-type lookup.
                    if (FundStringUtil.isEmpty(item.ttype)) {
                        item.ttype = "fund";//默认类型
                    }
                    // A plan order opens native page 172 with its order id; other types open the
                    // bundled HTML page with ordertype and orderid in the query.
                    if (item.ttype.equals("plan")) {//定投
                        Bundle bundle = new Bundle();
                        bundle.putString("key_order_id", item.order_id);
                        RouteManager.getInstance().openPage(mWindowController, 172, bundle);
                    } else {
                        String orderId = item.order_id;
                        String url = "file:///android_asset/djmodule/trade-details/index.html?ordertype=" + item.ttype + "&orderid=" + orderId;
                        RouteManager.getInstance().openUrlSimple(mWindowController,url);
                    }
                }
            });
            // A binding exception, such as Color.parseColor rejecting a malformed server color, is
            // logged and the row is returned partly bound.
            try {
                bindItem(convertView, items.get(position));
            } catch (Exception e) {
                com.logging.core.Logger.d(e);
            }
            return convertView;
        }

        private void bindItem(View convertView, TradeDetailItem item) {
            TextView actionTv = (TextView) convertView.findViewById(R.id.action);
            actionTv.setText(item.action_desc);

            String moneyText = "";
            // Volume wins over amount; with both zero the money text is blank.
            if (0 != item.volume) {
                moneyText = FundStringUtil.formatNumber(item.volume) + "份";
            } else if ( 0 != item.amount) {
                moneyText = FundStringUtil.formatNumber(item.amount) + "元";
            }
            ((TextView) convertView.findViewById(R.id.money)).setText(moneyText);

            // A server color wins. Otherwise status names are compared ignoring case; these four get
            // orange and every other status the level-3 text color. A null status gets level-3.
            if (!TextUtils.isEmpty(item.status_desc_color)){
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(Color.parseColor(item.status_desc_color));
            } else if(ORDER_STATUS.REAL_CONFIRM_SUCCESS.name().equalsIgnoreCase(item.status)||ORDER_STATUS.NEW.name().equalsIgnoreCase(item.status)||ORDER_STATUS.PAY_WAIT.name().equalsIgnoreCase(item.status)||ORDER_STATUS.WAIT.name().equalsIgnoreCase(item.status)){
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.orange));
            }else{
                ((TextView) convertView.findViewById(R.id.status)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            }
            ((TextView) convertView.findViewById(R.id.status)).setText(item.status_desc);

            ((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.formatMillis(item.created_at,DateUtils.dateTimePattern));
        }
    }
}
