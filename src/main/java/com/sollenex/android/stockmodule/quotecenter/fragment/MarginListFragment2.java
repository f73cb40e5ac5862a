/*
 * Shows a paged, sortable table of margin data for one exchange area and margin type, loaded from
 * the basic API. onCreateView reads the arguments and builds the table that maps column index to
 * sort key. onViewCreated then wires the table, picks the page size and sends the first request.
 * Header clicks, pull-to-refresh and load-more each change the shared sortKey, sortOrder and page
 * fields and then call requestData, whose callbacks merge results into marginInfos (the list the
 * adapter was built on) and notify the table. In the limited case pages hold 20 rows, load-more is
 * turned off and a tip footer is added once.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.MarginInfo;
import com.sollenex.android.stockmodule.quotecenter.adapter.MarginTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.adapter.MarginTradingAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 融资/融券列表
 */

public class MarginListFragment2 extends ThemedFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and initSortOptions, which reads them.
     */
    private static final String EXTRA_EXCHANGE_AREA = "EXTRA_EXCHANGE_AREA";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Set by requestData and cleared in both callbacks; refresh and loadMore return early while it
     * is set, but header clicks do not check it.
     */
    private boolean loading = false;
    /**
     * Makes sure updateFooter calls setFooter only once, however many responses arrive.
     */
    private boolean footerShown = false;

    private RefreshableScrollTable scrollTable;
    private SmartRefreshLayout refreshLayout;
    private ScrollableTableAdapter tableAdapter;

    // 缓存拉取的数据
    private ArrayList<MarginInfo> marginInfos = new ArrayList<>();
    /**
     * Read from the arguments in initSortOptions; marginType "financing" selects the financing
     * columns and adapter, and any other value selects the short columns.
     */
    private String exchangeArea;
    private String marginType;
    private final String defaultSortKey = "percent";
    /**
     * Must equal a value in sortOptions for getSortColumnIndex to find its column; the default
     * "percent" is column 2.
     */
    private String sortKey = defaultSortKey;
    private final String defaultSortOrder = "desc";
    private String sortOrder = defaultSortOrder;
    /**
     * One-based page number; page 1 makes onDataLoaded replace marginInfos instead of appending to
     * it.
     */
    private int page = 1;
    /**
     * Reassigned by applyPageSize before the first request and before each request from a header
     * click.
     */
    private int pageSize;

    /**
     * Pairs of (header column index, API sort key), filled by initSortOptions and searched both
     * ways by getSortColumnIndex and setSortKeyByIndex.
     */
    private List<Map.Entry<Integer, String>> sortOptions;
    /**
     * Only the adapter matching marginType is created, and it becomes tableAdapter.
     */
    private MarginTableAdapter financingAdapter = null;
    private MarginTradingAdapter shortAdapter = null;

    /**
     * Routes the refresh layout's pull-down and pull-up gestures to refresh and loadMore, which
     * both honour the loading flag.
     */
    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            refresh();
        }

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            loadMore();
        }
    };

    /**
     * Calls toggleSortOrder before setSortKeyByIndex because the toggle compares the clicked index
     * with the current key's column. For example, when sorted by percent (column 2), clicking
     * column 2 flips the order, while clicking column 4 sets "desc" and then switches sortKey to
     * column 4's key.
     */
    private ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
        @Override
        public void onClick(int index, View header) {
            toggleSortOrder(index);
            setSortKeyByIndex(index);
            // Resetting to page 1 makes the response replace the list, so rows sorted the old way
            // are not mixed in.
            page = 1;
            applyPageSize();
            requestData();
            // Pushes the new column and order into whichever adapter type is in use, so the
            // refreshHeader call can redraw the header with the new sort state.
            if (tableAdapter instanceof MarginTableAdapter) {
                ((MarginTableAdapter) tableAdapter).setSortState(getSortColumnIndex(), sortOrder);
            } else if (tableAdapter instanceof MarginTradingAdapter) {
                ((MarginTradingAdapter) tableAdapter).setSortState(getSortColumnIndex(), sortOrder);
            }
            scrollTable.refreshHeader();
        }
    };

    private ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
        @Override
        public void onClick(int index) {
            // Ignores indices larger than the current list size.
            if (index > marginInfos.size()) {
                return;
            }
            // Builds a Stock list from every non-null entry and passes the clicked index, so the
            // detail screen opens on that row and can move through the others.
            if (marginInfos != null && marginInfos.size() > 0) {
                ArrayList<Stock> stockList = new ArrayList<>();
                for (MarginInfo info : marginInfos) {
                    if (info != null) {
                        stockList.add(new Stock(info.getName(), info.getSymbol()));
                    }
                }
                StockDetailNavigator.openStockDetailList(
                        getContext(), stockList, index,
                        "extra_come_from_type", StockCodeMapper.getRootCode(), null);
            }
            // Reported for each click that passes the index check, whether or not the list was
            // empty.
            EventFacade.report(new TrackEvent(2802, 2));
        }
    };

    public MarginListFragment2() {
    }

    /**
     * Stores the two strings as arguments so they are still available if the system recreates the
     * fragment.
     */
    public static MarginListFragment2 newInstance(String exchangeArea, String marginType) {
        MarginListFragment2 fragment = new MarginListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_EXCHANGE_AREA, exchangeArea);
        bundle.putString(EXTRA_TYPE, marginType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSortOptions();
        return new RefreshableScrollTable(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initTable must come first because it assigns refreshLayout, which applyPageSize uses.
        initTable();
        applyPageSize();
        requestData();
    }

    /**
     * Limited: 20 rows and load-more turned off. Otherwise: 60 rows. It never turns load-more back
     * on; onDataLoaded does that on a non-limited first page.
     */
    private void applyPageSize() {
        if (isLimitedArea()) {
            pageSize = 20;
            refreshLayout.setEnableLoadMore(false);
        } else {
            pageSize = 60;
        }
    }

    // 获取排序指标的索引值
    private int getSortColumnIndex() {
        // Linear search by value. For example, "short_fee_rate" returns 6, and an unknown key
        // falls through to column 1.
        for (Map.Entry<Integer, String> option : sortOptions) {
            if (option.getValue().equals(sortKey)) {
                return option.getKey();
            }
        }
        return 1;
    }

    /**
     * Leaves sortKey unchanged when no entry has this index; for example, index 6 in financing
     * mode, whose entries stop at 5.
     */
    private void setSortKeyByIndex(int index) {
        for (Map.Entry<Integer, String> option : sortOptions) {
            if (option.getKey() == index) {
                sortKey = option.getValue();
                break;
            }
        }
    }

    // 在 desc 和空之间切换排序方向
    public String toggleSortOrder(int index) {
        // Flips between "desc" and "" only when the same column is clicked again; any other stored
        // value, or a different column, resets to "desc".
        int sortColumn = getSortColumnIndex();
        if (sortColumn == index) {
            if("desc".equals(sortOrder)) {
                sortOrder = "";
            } else if ("".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "desc";
            }
        } else {
            sortOrder = "desc";
        }
        return sortOrder;
    }

    /**
     * Also reads the arguments, so it must run before anything uses exchangeArea or marginType.
     * Financing gets six entries (0–5) and any other type gets eight (0–7); the shared first three
     * are symbol, current and percent.
     */
    private void initSortOptions() {
        if (getArguments() != null) {
            exchangeArea = getArguments().getString(EXTRA_EXCHANGE_AREA);
            marginType = getArguments().getString(EXTRA_TYPE);
        }
        sortOptions = new ArrayList<>();
        sortOptions.add(new AbstractMap.SimpleEntry(0, "symbol"));
        sortOptions.add(new AbstractMap.SimpleEntry(1, "current"));
        sortOptions.add(new AbstractMap.SimpleEntry(2, "percent"));
        if ("financing".equals(marginType)) {
            sortOptions.add(new AbstractMap.SimpleEntry(3, "long_initial_margin"));
            sortOptions.add(new AbstractMap.SimpleEntry(4, "long_maintenance_margin"));
            sortOptions.add(new AbstractMap.SimpleEntry(5, "overnight_margin"));
        } else {
            sortOptions.add(new AbstractMap.SimpleEntry(3, "short_margin"));
            sortOptions.add(new AbstractMap.SimpleEntry(4, "short_maintenance_margin"));
            sortOptions.add(new AbstractMap.SimpleEntry(5, "short_overnight_margin"));
            sortOptions.add(new AbstractMap.SimpleEntry(6, "short_fee_rate"));
            sortOptions.add(new AbstractMap.SimpleEntry(7, "short_available"));
        }
    }

    /**
     * The cast works because onCreateView returned a RefreshableScrollTable. The adapter receives
     * the marginInfos list object itself, so later clear and addAll calls on that list, followed
     * by notifyDataChanged, are what update the rows.
     */
    private void initTable() {
        scrollTable = (RefreshableScrollTable) getView();
        scrollTable.setHeaderClickListener(headerClickListener);
        scrollTable.setRowClickListener(rowClickListener);
        refreshLayout = scrollTable.getSmartRefreshLayout();
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        if ("financing".equals(marginType)) {
            financingAdapter = new MarginTableAdapter(marginInfos, getSortColumnIndex(), sortOrder);
            tableAdapter = financingAdapter;
        } else {
            shortAdapter = new MarginTradingAdapter(marginInfos, getSortColumnIndex(), sortOrder);
            tableAdapter = shortAdapter;
        }
        scrollTable.setTableAdapter(tableAdapter);
    }

    /**
     * Does nothing outside the limited case. When limited, it turns off load-more on every call
     * but adds the tip footer only the first time.
     */
    private void updateFooter() {
        if (!isLimitedArea()) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);
        if (footerShown) {
            return;
        }
        footerShown = true;
        scrollTable.setFooter(R.layout.hk_stock_meet_the_requirement_tip);
    }

    /**
     * True only when exchangeArea matches the compared string (ignoring case) and the user lacks
     * the realtime privilege.
     */
    private boolean isLimitedArea() {
        return "".equalsIgnoreCase(exchangeArea) && !isUserVerified();
    }

    private boolean isUserVerified() {
        return UserPrivilegeManager.getInstance().isRealtime();
    }

    /**
     * Advances page before the request; onErrorResponse steps it back, so a failed page is
     * requested again on the next pull.
     */
    private void loadMore() {
        if (loading) return;
        page += 1;
        requestData();
    }

    /**
     * Resets to page 1 with the current sort, so the response replaces the list.
     */
    private void refresh() {
        if (loading) return;
        page = 1;
        requestData();
    }

    private boolean isFirstPage() {
        return page == 1;
    }

    /**
     * Sends whatever sortKey, sortOrder, page and pageSize hold at call time. On error, page rolls
     * back except on page 1; for example, a failed page 3 leaves page at 2, so the next loadMore
     * asks for 3 again.
     */
    private void requestData() {
        loading = true;
        StockModuleManager.getInstance().getBasicApi().getMarginList(exchangeArea, sortKey, sortOrder,
                page, pageSize, marginType, new HostBoundListener<ArrayList<MarginInfo>>(MarginListFragment2.this) {
                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        loading = false;
                        if (!isFirstPage()) {
                            page--;
                        }
                        updateEmptyState();
                        finishLoading();
                        ErrorNotifier.showError(exception, true);
                    }

                    @Override
                    public void onResponse(ArrayList<MarginInfo> list) {
                        loading = false;
                        onDataLoaded(list);
                    }
                });
    }

    /**
     * A null result returns before finishLoading, so neither the table nor the indicators change.
     */
    private void onDataLoaded(ArrayList<MarginInfo> listResult) {
        if (listResult == null) {
            return;
        }
        // In the limited case results are only replaced or appended; there is no end-of-data check
        // because load-more is already off.
        if (isLimitedArea()) {
            if (isFirstPage()) {
                marginInfos.clear();
            }
            marginInfos.addAll(listResult);
        } else {
            // Non-limited first page: turns load-more back on (an earlier empty page may have
            // turned it off) and clears the old rows.
            if (isFirstPage()) {
                refreshLayout.finishRefresh(true);
                refreshLayout.setEnableLoadMore(true);
                marginInfos.clear();
            }
            // An empty page is taken as the end of the data, so load-more is turned off and
            // nothing is appended.
            if (listResult.isEmpty()) {
                refreshLayout.finishRefresh(true);
                refreshLayout.setEnableLoadMore(false);
            } else {
                marginInfos.addAll(listResult);
            }
        }
        updateEmptyState();
        finishLoading();
    }

    /**
     * Stops both the refresh and load-more indicators, whichever one started the request, then
     * redraws the rows and applies the footer rule.
     */
    private void finishLoading() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        scrollTable.notifyDataChanged();
        updateFooter();
    }

    /**
     * Called from both the success and error paths, so the empty view reflects the list as it
     * stands after the merge or the failure.
     */
    private void updateEmptyState() {
        scrollTable.setEmptyViewVisible(marginInfos.isEmpty());
    }
}
