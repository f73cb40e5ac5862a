/*
 * Lists the items that getPlanAutoInvestItems returns for one plan id, taken from the bundle's
 * "id" entry. The page is a single CommonRefreshLayout with pull-to-refresh turned off. Becoming
 * visible loads page 1, and reaching the end of the list asks for the page after the adapter's
 * current one. Each response passes through handleGroup, which keeps noMoreData and the empty
 * view, and then PlanItemAdapter, which replaces its rows for page 1 or appends a higher page.
 * Tapping a row opens a bundled trade-details page for that order.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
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
import com.sollenex.fund.commonlib.model.AIPPlanItemRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

/**
 * getPageID returns the same 118 as this pageId.
 */
@DJRouteNode(path = "/plan/tradedetail/list", desc = "组合交易记录-单笔交易基金列表", pageId = 118)
public class PlanTradeDetailItemListPage extends FunctionPage {

    /**
     * The plan id is read before setupViews, so loadPage can use it. The bundle must not be null,
     * since getString is called on it directly.
     */
    public PlanTradeDetailItemListPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        planId = bundle.getString("id");
        setupViews();
    }

    String planId;
    CommonRefreshLayout refreshLayout;


    @Override
    public int getPageID() {
        return 118;
    }

    /**
     * With refresh disabled, rows arrive only through visible(), which loads page 1, and through
     * the load-more listener. A divider height of 0 hides the list dividers.
     */
    void setupViews(){
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        adapter = new PlanItemAdapter();
        refreshLayout.getListView().setAdapter(adapter);
        refreshLayout.getListView().setDividerHeight(0);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the highest one the adapter has accepted: once pages 1
                // and 2 have been applied, currentPage is 2 and this loads 3.
                loadPage(adapter.items.getCurrentPage() + 1);
            }
        });
    }

    /**
     * pageNo is read only in handleGroup, where page 1 resets noMoreData and may install the empty
     * view. The subscriber is registered with addSubscription before the request is sent.
     */
    void loadPage(final int pageNo) {
        final HttpSubscriber subscriber = new HttpSubscriber(){

            @Override
            public void onNext(Object obj) {
                handleGroup((PagedGroup<AIPPlanItemRsp>) obj);
            }

            @Override
            public void onHttpError(VolleyError error) {
                // Both error paths keep the base handling and then stop the refresh indicator. The
                // rows and noMoreData are left as they were.
                super.onHttpError(error);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRspError(int count, String msg) {
                super.onRspError(count, msg);
                refreshLayout.finishRefresh();
            }

            // The toast depends on an earlier response, not this one. If page 2 comes back empty,
            // that sets noMoreData without a toast, and the next load-more shows the toast. A
            // first page clears the flag, and an empty or null first page also installs the empty
            // view.
            public void handleGroup(PagedGroup<AIPPlanItemRsp> group) {
                if (pageNo == 1) {
                    noMoreData = false;
                    if (group == null || group.size() == 0){
                        //空状态
                        refreshLayout.setEmptyView(WindowController.createEmptyView("没有内容", R.drawable.image_empty_nomessage));
                    }
                }
                if (noMoreData) {
                    showNoMoreToast();
                }
                if (group == null || group.size() == 0) {
                    noMoreData = true;
                }
                // The adapter is updated even for an empty or null group, and null clears all its
                // rows.
                refreshLayout.finishRefresh();
                adapter.updateItems(group);
                adapter.notifyDataSetChanged();
            }

        } ;
        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getPlanAutoInvestItems(planId,subscriber);
    }

    /**
     * Created in setupViews. It owns the displayed rows and the page number that load-more counts
     * from.
     */
    PlanItemAdapter adapter;
    /**
     * Starts false. It becomes true after any empty or null response and is cleared only by a
     * page-1 response.
     */
    boolean noMoreData;

    private void showNoMoreToast() {
        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.no_more_msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * The list restarts from page 1 every time the page becomes visible. Page 1 replaces the
     * adapter's rows instead of adding to them.
     */
    @Override
    public void visible() {
        super.visible();
        loadPage(1);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("交易记录");
    }

    /**
     * The refresh layout built in the constructor is the whole page.
     */
    @Override
    public View getView() {
        return refreshLayout;
    }

    /**
     * Backs the list with one PagedGroup, whose current page records the highest page merged so
     * far.
     */
    class PlanItemAdapter extends BaseAdapter {

        PagedGroup<AIPPlanItemRsp> items = new PagedGroup<>();

        /**
         * Rows are merged by page number. Null clears everything. A page higher than the stored
         * one is appended and becomes current, and page 1 replaces the rows. If both hold (page 1
         * arriving while a lower page is stored), the replace undoes the append, so rows are never
         * doubled. Any other page, such as page 2 again while 3 is stored, leaves the rows
         * unchanged.
         */
        public void updateItems(PagedGroup<AIPPlanItemRsp> items) {
            if (items == null) {
                this.items.clear();
                notifyDataSetChanged();
                return;
            }
            if (items.getCurrentPage() > this.items.getCurrentPage()) {
                this.items.addAll(items);
                this.items.setCurrentPage(items.getCurrentPage());
            }
            if (items.getCurrentPage() == 1) {
                this.items.clear();
                this.items.addAll(items);
                this.items.setCurrentPage(items.getCurrentPage());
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
            // A recycled row is reused when the list offers one. A new row is inflated without
            // being attached to the parent.
            if (convertView == null) {
                convertView = ViewInflater.inflate(R.layout.holding_fund_transaction_item,
                        parent, false);
            }
            // The listener is replaced on every bind, so a recycled row always opens the item at
            // its current position. With an order id, the row opens the bundled trade-details HTML
            // with ttype and order_id in the query. Without one, it shows a long toast.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AIPPlanItemRsp p = items.get(position);
                    if (!TextUtils.isEmpty(p.order_id)) {
                        RouteManager.getInstance().openUrlSimple(mWindowController,
                                "file:///android_asset/djmodule/trade-details/index.html?ordertype="+p.ttype+"&orderid="+p.order_id);
                    } else {
                        Toast.makeText(mWindowController.getHostActivity(),
                                "没有查到扣款记录", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // A failure while filling the row is logged, and the row is still returned, so one bad
            // item does not stop the list from drawing.
            try {
                bindItemView(convertView, items.get(position));
            } catch (Exception e) {
                Logger.d(e);
            }
            return convertView;
        }

        /**
         * Fills four fields. The action shows action_desc followed by fd_name in parentheses, e.g.
         * "买入" and "X" give "买入(X)". The amount is formatted by FundStringUtil with a 元 suffix.
         * The status is set in the level-3 text colour on every bind. created_at is shown through
         * a Date formatted with the date-time-seconds pattern.
         */
        private void bindItemView(View itemView, AIPPlanItemRsp item) {
            ((TextView) itemView.findViewById(R.id.action)).setText(item.action_desc +
                    String.format("(%1$s)", item.fd_name));
            ((TextView) itemView.findViewById(R.id.money)).setText(
                    FundStringUtil.formatNumber(item.amount) + "元");
            ((TextView) itemView.findViewById(R.id.status)).setTextColor(
                    ResourceUtil.getColor(R.color.dj_text_level3_color));
            ((TextView) itemView.findViewById(R.id.status)).setText(item.status_desc);
            ((TextView) itemView.findViewById(R.id.time)).setText(
                    DateUtils.formatDate(new Date(item.created_at), DateUtils.dateTimeSecPattern));
        }
    }
}
