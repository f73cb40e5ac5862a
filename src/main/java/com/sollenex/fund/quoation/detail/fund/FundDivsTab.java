/*
 * Shows a fund's dividend history as a paged list inside a refresh layout that only supports
 * load-more. loadData requests page 1, and each load-more gesture requests the adapter's current
 * page plus one. Every response goes through handleGroup, which replaces the adapter contents for
 * page 1 and appends later pages. The adapter puts two header rows ahead of the dividend rows and
 * shows each dividend's record date, pay date and per-unit amount. The constructor builds all
 * views at once, so getTabView works before any data arrives.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.FundDivs;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * FundInfoPage builds this as one of its tabs. It keeps one refresh layout and one adapter for its
 * whole life, so getTabView returns the same view on every call, as the FundInfoTab contract
 * needs.
 */
public class FundDivsTab implements FundInfoPage.FundInfoTab {
    private final FunctionPage page;
    private Bundle args;
    String fundCode;
    CommonRefreshLayout refreshLayout;
    DivsAdapter adapter;
    private WindowController windowController;

    public FundDivsTab(FunctionPage page, Bundle data) {
        args = data;
        // The args bundle must be non-null. A missing "key_fd_code" leaves fundCode null, and that
        // null is passed on to every fetchDivs call.
        fundCode = args.getString("key_fd_code");
        this.page = page;
        // This must be set before initViews, because the refresh layout is built from the
        // controller's host activity.
        windowController = page.mWindowController;
        initViews();
    }

    private void initViews() {
        refreshLayout = new CommonRefreshLayout(windowController.getHostActivity());
        // Pull-to-refresh is disabled, so only the load-more gesture and loadData start fetches.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The next page comes from the adapter's own page counter. For example, if the
                // adapter holds page 2, the gesture requests page 3. adapter is assigned a few
                // lines below, but this callback only runs later, after it is set.
                loadPage(adapter.divs.getCurrentPage() + 1);
            }
        });
        adapter = new DivsAdapter();
        ListView listView = refreshLayout.getListView();
        listView.setDivider(new ColorDrawable(ResourceUtil.getColor(R.color.line)));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }

    private class DivsAdapter extends BaseAdapter {
        public PagedGroup<FundDivs> divs = new PagedGroup<>();

        /**
         * Replaces the list. On null or empty input the old group stays cleared and getCount drops
         * to 0. Otherwise the adapter adopts the passed group object, so its current page becomes
         * that group's page.
         */
        void setData(PagedGroup<FundDivs> data) {
            divs.clear();
            if (data == null || data.size() == 0) {
                FundDivsTab.DivsAdapter.this.notifyDataSetChanged();
                return;
            } else {
                divs = data;
                FundDivsTab.DivsAdapter.this.notifyDataSetChanged();
            }
        }

        void appendData(PagedGroup<FundDivs> data) {
            // Ignores pages that are not newer than the one held, so a repeated or out-of-order
            // response never appends rows twice. For example, with page 2 held, a second page-2
            // response is dropped, while page 3 is appended and becomes current.
            if (data == null || data.size() == 0 || data.getCurrentPage() <= divs.getCurrentPage()) {
                return;
            } else {
                divs.addAll(data);
                divs.setCurrentPage(data.getCurrentPage());
                FundDivsTab.DivsAdapter.this.notifyDataSetChanged();
            }
        }

        // two header rows precede the dividend items
        @Override
        public int getCount() {
            // An empty list returns 0 rather than 2, so the header rows never appear without data.
            return divs.size() == 0 ? 0 : divs.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return divs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a fresh view on every call, chosen by position: 0 is the title, 1 is the
            // column header, and 2 onward shows dividend index position - 2.
            if (position == 0) {
                view = ViewInflater.inflate(R.layout.fund_divs_title, parent, false);
            } else if (position == 1) {
                view = ViewInflater.inflate(R.layout.fund_divs_item_title, parent, false);
            } else {
                view = ViewInflater.inflate(R.layout.fund_divs_item, parent, false);
                bindItem(view, divs.get(position - 2));
            }
            return view;
        }

        private void bindItem(View view, FundDivs divs) {
            TextView left = (TextView) view.findViewById(R.id.left);
            // record_date and pay_date go through new Date(long), so both are epoch milliseconds.
            left.setText(DateUtils.formatDate(new Date(divs.record_date), DateUtils.datePattern));
            TextView center = (TextView) view.findViewById(R.id.center);
            center.setText(DateUtils.formatDate(new Date(divs.pay_date), DateUtils.datePattern));
            // The pattern gives at least one integer digit and exactly four decimals, so 0.05
            // prints as "0.0500".
            DecimalFormat df = new DecimalFormat("###0.0000");
            TextView right = (TextView) view.findViewById(R.id.right);
            right.setText("每份派" + df.format(divs.div) + "元");
        }
    }

    /**
     * Requests 10 rows of the given page. The callbacks capture the parameter page, which shadows
     * the page field; that field is the owning FunctionPage.
     */
    public void loadPage(int page) {
        HttpSubscriber subscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                handleGroup((PagedGroup<FundDivs>) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Only a failed first page shows the network-error empty view. A failed later page
                // just stops the loading indicator and keeps the rows already shown.
                if (page == 1) {
                    refreshLayout.setEmptyView(WindowController.createEmptyView("暂无分红内容", R.drawable.image_empty_networkerror));
                }

            }

            @Override
            public void onRspError(int status, String msg) {
                super.onRspError(status, msg);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (page == 1) {
                    refreshLayout.setEmptyView(WindowController.createEmptyView("暂无分红内容", R.drawable.image_empty_networkerror));
                }
            }


            public void handleGroup(PagedGroup<FundDivs> group) {
                // An empty first page shows the no-content view. An empty later page only ends the
                // refresh and load-more states.
                if (group == null || group.size() < 1) {
                    if (page == 1) {
                        refreshLayout.setEmptyView(WindowController.createEmptyView("暂无分红内容", R.drawable.image_empty_nomessage));
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    return;
                }
                // Fewer than the 10 requested rows finishes load-more; a full page finishes
                // refresh and load-more.
                if (group.size() < 10) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                }
                // Routing uses the page number the response reports, not the one requested. A
                // reported page of 0 or less changes no rows.
                if (group.getCurrentPage() == 1) {
                    adapter.setData(group);
                } else if (group.getCurrentPage() > 1) {
                    adapter.appendData(group);
                }
            }
        };
        // this.page is needed here, because the parameter page shadows the field. The subscription
        // is registered before the request starts.
        this.page.addSubscription(subscriber);
        // The page size of 10 must match the threshold in handleGroup that decides whether more
        // pages remain.
        FundHttpManager.getInstance().getTradeApi2().fetchDivs(fundCode, page, 10, subscriber);
    }


    @Override
    public void loadData() {
        // Each call restarts from page 1, which replaces the adapter's contents.
        loadPage(1);
    }

    @Override
    public View getTabView() {
        return refreshLayout;
    }

    @Override
    public String getTitle() {
        return "分红";
    }
}
