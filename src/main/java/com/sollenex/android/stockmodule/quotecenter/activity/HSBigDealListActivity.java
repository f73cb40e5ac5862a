/*
 * Shows a sortable, paged table of block trades for one trading day, with header figures for that
 * day's total amount, amount percent and average premium. On create it sets the sort to premium
 * descending and builds the table, then fetches up to 30 trade dates. The first date returned
 * becomes the selected one and starts the first details load. Header taps, pull-to-refresh,
 * load-more and the date wheel dialog all change the shared fields selectedDate, sortField,
 * sortOrder and pageNo and then call loadDetails. Its callback either replaces or appends rows in
 * items, the list the table adapter reads.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSBigDealBean;
import com.sollenex.android.stockmodule.model.HSBigDealDateListBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.BigDealAdapter2;
import com.sollenex.android.stockmodule.quotecenter.adapter.WheelStringAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.view.wheel.view.WheelLoopView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSBigDealListActivity extends StockModuleBaseActivity implements View.OnClickListener{
    private RefreshableScrollTable scrollTable;
    private SmartRefreshLayout refreshLayout;
    private BigDealAdapter2 tableAdapter;
    private BottomDialog bottomDialog;
    private TextView actionTimeView;
    private TextView volumeView;
    private TextView changeToLastView;
    private TextView averagePremiumView;
    private Long selectedDate;
    private String sortField;
    private String sortOrder;
    private Context context;

    private HSBigDealDateListBean dateList;
    /**
     * Server-side sort field names in table column order; index 4, "premium", is the default sort
     * field set in onCreate.
     */
    private String[] columnKeys = new String[]{"symbol", "close", "trans_price", "amount", "premium", "branch_name"};
    /**
     * Pairs of table column index and sort field name, filled by initSortColumns in the same order
     * as columnKeys; getSortColumnIndex and setSortColumn translate between the two through it.
     */
    private List<Map.Entry<Integer, String>> sortColumns;
    /**
     * The same list instance is handed to BigDealAdapter2, so clearing or appending here and then
     * calling notifyDataSetChanged is how the table shows new rows.
     */
    private ArrayList<HSBigDealBean.ItemsBean> items = new ArrayList<>();
    private int pageNo = 1;

    /**
     * Guards load-more so only one page request runs at a time: cleared when a load-more starts,
     * set again after any details response or error.
     */
    private boolean canLoadMore = false;
    /**
     * Wheel position of selectedDate, kept so the date dialog reopens on the last confirmed date;
     * stays 0 after loadDates because that picks the first date.
     */
    private int selectedDateIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        getSupportActionBar().hide();
        resetActionBarBackground();

        setContentView(R.layout.activity_hs_big_deal_list);

        // Must run before initTable, because the adapter constructor calls getSortColumnIndex,
        // which iterates sortColumns and would throw a NullPointerException on a null list.
        initSortColumns();
        sortField = columnKeys[4];
        sortOrder = "desc";

        initTable();

        actionTimeView = findViewById(R.id.big_deal_action_time);
        volumeView = findViewById(R.id.big_deal_volume);
        changeToLastView = findViewById(R.id.big_deal_change_to_last);
        averagePremiumView = findViewById(R.id.big_deal_average_premium);
        findViewById(R.id.big_deal_action_time).setOnClickListener(this);
        findViewById(R.id.iv_calendar).setOnClickListener(this);
        View actionBar = findViewById(R.id.hs_big_deal_action_bar);
        actionBar.findViewById(R.id.hs_big_deal_action_back).setOnClickListener(this);
        actionBar.findViewById(R.id.hs_big_deal_action_search).setOnClickListener(this);
        actionBar.findViewById(R.id.hs_big_deal_action_help).setOnClickListener(this);
        // Called last because its callback writes to actionTimeView and then loads the details
        // into the table built above.
        loadDates();
    }


    private void initTable() {
        scrollTable = findViewById(R.id.hs_big_deal_refreshable_scroll_table);
        scrollTable.setHeaderClickListener((col, v) -> this.onHeaderClicked(col, v));
        scrollTable.setRowClickListener(row -> onRowClicked(row));

        refreshLayout = scrollTable.getSmartRefreshLayout();
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A load-more that arrives while a page request is still pending is ignored rather
                // than skipping a page number.
                if (canLoadMore) {
                    pageNo++;
                    canLoadMore = false;
                    loadDetails(selectedDate, sortField, sortOrder);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes onDetailsLoaded replace items instead of appending to
                // them.
                pageNo = 1;
                loadDetails(selectedDate, sortField, sortOrder);
            }
        });

        tableAdapter = new BigDealAdapter2(items, getSortColumnIndex(), sortOrder);
        scrollTable.setTableAdapter(tableAdapter);
    }

    private void onHeaderClicked(int col, View v) {
        if (col != tableAdapter.getFirstColumn()) {
            if (tableAdapter.isSortableColumn(col)) {
                return;
            }
            // Sorting restarts from page 1, so the reply replaces the current rows.
            pageNo = 1;
            // Must run before setSortColumn, because toggleSortOrder compares the clicked column
            // with the column of the current sortField to decide whether to flip or reset the
            // order.
            toggleSortOrder(col);
            setSortColumn(col);
            loadDetails(selectedDate, sortField, sortOrder);
            // Passes the new column index and order to the adapter so its sort state matches the
            // request just sent.
            tableAdapter.setSort(getSortColumnIndex(), sortOrder);
            scrollTable.refreshHeader();
        }
    }

    private void onRowClicked(int row) {
        // Ignores taps on rows beyond the adapter's row count, so items.get is only called with an
        // index below that count.
        if (row >= tableAdapter.getRowCount()) {
            return;
        }
        HSBigDealBean.ItemsBean bean = items.get(row);
        if (bean != null) {
            Stock stock = new Stock(bean.getName(), bean.getSymbol());
            BigDealListDetailActivity.start(context, stock);
        }
        TrackEvent trackEvent = new TrackEvent(2808, 2);
        trackEvent.addProperty("symbol", bean != null ? bean.getSymbol() : "");
        EventFacade.report(trackEvent);
    }


    /**
     * Looks up the column for the current sortField, e.g. "premium" gives 4; if no entry matches,
     * column 1 is returned.
     */
    private int getSortColumnIndex() {
        for (Map.Entry<Integer, String> columnEntry : sortColumns) {
            if (columnEntry.getValue().equals(sortField)) {
                return columnEntry.getKey();
            }
        }

        return 1;
    }

    private void setSortColumn(int col) {
        for (Map.Entry<Integer, String> columnEntry : sortColumns) {
            if (columnEntry.getKey() == col) {
                this.sortField = columnEntry.getValue();
                break;
            }
        }
    }

    /**
     * Clicking the column already sorted flips the order, e.g. premium (4) desc becomes asc;
     * clicking any other column, e.g. amount (3), starts at desc. An unknown current order also
     * becomes desc.
     */
    public String toggleSortOrder(int col) {
        // Toggle sorting
        if (getSortColumnIndex() == col) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "desc";
            }
        } else {
            sortOrder = "desc";
        }
        return sortOrder;
    }

    private void initSortColumns() {
        sortColumns = new ArrayList<>();
        sortColumns.add(new AbstractMap.SimpleEntry<>(0, "symbol"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(1, "close"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(2, "trans_price"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(3, "amount"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(4, "premium"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(5, "branch_name"));
    }

    private void loadDates() {
        StockModuleManager.getInstance().getBasicApi().getHsBlockTradeDates(30, new HostBoundListener<HSBigDealDateListBean>(this) {
            @Override
            public void onResponse(HSBigDealDateListBean result) {
                onDatesLoaded(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ErrorNotifier.showError(exception, true);
            }

            private void onDatesLoaded(HSBigDealDateListBean resp) {
                dateList = resp;
                // With no dates, the time view shows "--" and no details request is made, so the
                // table keeps its initial empty rows.
                if (dateList != null && dateList.getItems() != null && dateList.getItems().size() > 0) {
                    selectedDate = dateList.getItems().get(0);
                    actionTimeView.setText(DateUtil.formatDate(selectedDate));
                    loadDetails(selectedDate, sortField, sortOrder);
                } else {
                    actionTimeView.setText("--");
                }
            }
        });
    }

    private void loadDetails(Long date, String sort, String sortOrder) {
        // Captures the page this request is for; if pageNo changes before the reply, e.g. a
        // refresh resets it to 1 while page 2 is pending, the stale page 2 reply is dropped in
        // onResponse.
        final int requestPage = pageNo;
        // Requests 60 rows per page for the given date, sort field and order.
        StockModuleManager.getInstance().getBasicApi().getHsBlockTrades(date, pageNo, 60, sort, sortOrder, new HostBoundListener<HSBigDealBean>(this) {
            @Override
            public void onResponse(HSBigDealBean response) {
                if (requestPage != pageNo) {
                    return;
                }
                onDetailsLoaded(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ErrorNotifier.showError(exception, true);
                // A failed load-more with rows already shown only stops the footer spinner;
                // otherwise the table switches to its empty state.
                if (pageNo > 1 && items.size() > 0) {
                    refreshLayout.finishLoadMore();
                } else {
                    showEmpty();
                }
                // Rolls back the page counter for a failed later page so the next load-more asks
                // for it again, e.g. pageNo went 2 to 3, the request fails, pageNo returns to 2
                // and the next load-more retries 3.
                if (requestPage > 1 && requestPage == pageNo) {
                    pageNo--;
                }
                canLoadMore = true;
            }

            private void onDetailsLoaded(HSBigDealBean data) {
                if (data == null) {
                    showEmpty();
                    return;
                }
                // An empty first page, or an empty later page while items is still empty, shows
                // the empty state; an empty later page with existing rows falls through and just
                // ends loading.
                if (pageNo == 1) {
                    if (data.getItems().size() == 0) {
                        showEmpty();
                        return;
                    }
                } else if (data.getItems().size() == 0 && items.size() == 0) {
                    showEmpty();
                    return;
                }

                // Page 1 replaces all rows; later pages are appended in order.
                if (pageNo == 1) {
                    List<HSBigDealBean.ItemsBean> size = data.getItems();
                    items.clear();
                    items.addAll(size);
                    refreshLayout.finishRefresh();
                } else {
                    HSBigDealListActivity.this.items.addAll(data.getItems());
                }
                // Each header figure shows "--" in the neutral colour when its value is null;
                // otherwise it is formatted and coloured from the value through resolveCode.
                volumeView.setText(data.getTotal_amount() == null ? "--" : TextFormatter.formatAmount(data.getTotal_amount()));
                volumeView.setTextColor(data.getTotal_amount() == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(data.getTotal_amount()));
                changeToLastView.setText(data.getAmount_percent() == null ? "--" : TextFormatter.formatPercentFixed(data.getAmount_percent(), 2));
                changeToLastView.setTextColor(data.getAmount_percent() == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(data.getAmount_percent()));
                averagePremiumView.setText(data.getAvg_premium() == null ? "--" : TextFormatter.formatPercentFixed(data.getAvg_premium(), 2));
                averagePremiumView.setTextColor(data.getAvg_premium() == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(data.getAvg_premium()));
                // Re-arms load-more, then finishLoading stops both spinners and turns refresh and
                // load-more back on after any earlier showEmpty.
                canLoadMore = true;
                finishLoading();
            }
        });
    }

    private void finishLoading() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        scrollTable.notifyDataSetChanged();
        scrollTable.setEmptyViewVisible(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
    }

    /**
     * Stops any running refresh and load-more and turns both gestures off, so the empty table
     * cannot be pulled until a later successful load calls finishLoading.
     */
    private void showEmpty() {
        disableRefresh();
        disableLoadMore();
        scrollTable.setEmptyViewVisible(true);
    }

    private void disableRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.setEnableRefresh(false);
    }

    private void disableLoadMore() {
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hs_big_deal_action_back) {
            this.finish();
        } else if (id == R.id.hs_big_deal_action_search) {
            //大宗交易搜索
            openSearch();
        } else if (id == R.id.hs_big_deal_action_help) {
            //帮助
            DefaultUrlOpener.INSTANCE.open(this, "https://stockapp.example/stock/blockTrade");
            EventFacade.report(new TrackEvent(2808, 3));
        } else if (id == R.id.big_deal_action_time) {
            showDateDialog();
        } else if (id == R.id.iv_calendar) {
            showDateDialog();
        }
    }

    public void showDateDialog() {
        // Drops any dialog still held from an earlier open, because dismissDateDialog leaves the
        // field set.
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
        bottomDialog = new BottomDialog(this);
        View contentView = View.inflate(this,R.layout.hs_big_deal_dialog, null);
        setupDateDialog(contentView);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelDragEvent(false);
        bottomDialog.show();
    }


    private void setupDateDialog(View contentView){
        TextView tvOk =  contentView.findViewById(R.id.tv_strategy_dialog_ok);
        TextView tvCancel =  contentView.findViewById(R.id.tv_strategy_dialog_cancel);
        WheelLoopView wvSelect = contentView.findViewById(R.id.wv_select);
        wvSelect.setCyclic(false);

        // The wheel gets entries only after the date list has loaded; each epoch value is
        // formatted the same way as the time view text.
        if(dateList != null && dateList.getItems() != null) {
            ArrayList<String> showDate = new ArrayList<>();
            for (int i = 0; i < dateList.getItems().size(); i++)
                showDate.add(DateUtil.formatDate(dateList.getItems().get(i)));
            wvSelect.setAdapter(new WheelStringAdapter(showDate));
            wvSelect.setCurrentItem(selectedDateIndex);
        }

        tvOk.setOnClickListener(v -> onDateConfirmed(wvSelect, v));
        tvCancel.setOnClickListener(v -> onDateCancelled(v));
    }

    private void onDateConfirmed(WheelLoopView wheel, View v) {
        // The wheel was filled from dateList in the same order, so its current index selects the
        // matching date directly.
        if (dateList != null && dateList.getItems() != null && dateList.getItems_size() > 0) {
            Long date = dateList.getItems().get(wheel.getCurrentItem());
            selectedDateIndex = wheel.getCurrentItem();
            this.selectedDate = date;
            actionTimeView.setText(DateUtil.formatDate(date));
            // A new date restarts from page 1, so the reply replaces the rows of the previous
            // date.
            pageNo = 1;
            loadDetails(date, sortField, sortOrder);
        }
        // The dialog closes even when no dates were available to confirm.
        dismissDateDialog();

        TrackEvent trackEvent = new TrackEvent(2808, 4);
        trackEvent.addProperty("state", "确定");
        EventFacade.report(trackEvent);
    }

    private void onDateCancelled(View v) {
        dismissDateDialog();

        TrackEvent trackEvent = new TrackEvent(2808, 4);
        trackEvent.addProperty("state", "取消");
        EventFacade.report(trackEvent);
    }

    public void dismissDateDialog() {
        if(null!=bottomDialog) {
            bottomDialog.dismiss();
        }
    }

    private void openSearch() {
        Intent intent = new Intent(this, HSBigDealSearchStockActivity.class);
        startActivity(intent);
    }
}
