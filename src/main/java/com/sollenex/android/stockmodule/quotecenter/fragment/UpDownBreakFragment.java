/*
 * Shows one limit-up or limit-down stock list in a scrollable table, chosen by the list-type
 * string given to newInstance. The list type picks the column set, the request parameters and the
 * first sort field, and onViewCreated then builds the table and sends the first request. A
 * non-empty response replaces stockList, is re-sorted by the current sortField and sortOrder, and
 * is redrawn. Header clicks change those two fields and re-sort locally without a new request.
 * While the fragment is resumed and either flagged visible or showing the last-top list, a
 * 3-second timer re-requests data during trading time, and onPause cancels it.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.UpDownBreakStockBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.UpDownBreakAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.StockUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;

/**
 * 涨跌停 涨停/跌停/涨停打开/跌停打开
 */
public class UpDownBreakFragment extends ThemedFragment {

    /**
     * Stores the list type under the "EXTRA_EXCHANGE_AREA" key; onCreateView reads it back from
     * there, and onViewCreated needs it to be non-null because it calls equals on it directly.
     */
    public static UpDownBreakFragment newInstance(String listType) {
        UpDownBreakFragment fragment = new UpDownBreakFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_EXCHANGE_AREA", listType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request parameter passed to the API; it is set only in onViewCreated, so a list type outside
     * the five known strings leaves it null.
     */
    private String rankMode;
    /**
     * Request parameter 1 to 4, set by list type; the last-top list reuses 1 and is told apart
     * from the limit-up list only by rankMode.
     */
    private int tabType;
    /**
     * Field name of the column being sorted; getSortColumnIndex and setSortColumn translate
     * between this name and a column index through columns.
     */
    private String sortField;
    /**
     * Either "desc" or "asc"; sortData receives it as -1 for "desc" and 1 otherwise.
     */
    private String sortOrder;
    /**
     * Pairs of column index and field name, built once per view by initColumns; the indexes must
     * match the column order the adapter draws.
     */
    private List<AbstractMap.Entry<Integer, String>> columns; //列的标志，用来计算列索引
    private UpDownBreakAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RefreshableScrollTable scrollTable;
    private String listType; //<涨停"extra_type_top""跌停"extra_type_down>
    /**
     * The same list object is kept for the life of the fragment and refilled in place, because
     * initTable hands this object to the adapter.
     */
    private ArrayList<UpDownBreakStockBean> stockList = new ArrayList<>();
    /**
     * Set after the first response, whether it succeeds or fails; until then periodicRefresh skips
     * its tick so timer ticks don't pile onto the first request.
     */
    private boolean dataLoaded = false;
    /**
     * Only recorded by setUserVisibleHint and only read in onResume, so a change in visibility has
     * no effect until the next resume.
     */
    private boolean userVisible;
    /**
     * Handle of the running periodic timer, cancelled by stopRefresh.
     */
    private Subscription refreshTimer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list type must be read before initColumns, since the column set depends on it.
        if (getArguments() != null) {
            listType = getArguments().getString("EXTRA_EXCHANGE_AREA");
        }
        initColumns();
        // The table itself is the root view; initTable later gets its refresh layout from it.
        scrollTable = new RefreshableScrollTable(inflater.getContext());
        return scrollTable;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Maps the list type to request parameters and a starting sort column. For example
        // "extra_type_break" gives tabType 3, mode "single" and sort by "once_limit_up_time",
        // which is column 1 in that list's columns.
        if (listType.equals("extra_type_top")) {
            tabType = 1;
            rankMode = "single";
            sortField = "limit_up_time";
        }else if(listType.equals("extra_type_down")){
            tabType = 2;
            rankMode = "single";
            sortField = "limit_down_time";
        }else if(listType.equals("extra_type_break")){
            tabType = 3;
            rankMode = "single";
            sortField = "once_limit_up_time";
        }else if(listType.equals("extra_type_down_open")){
            tabType = 4;
            rankMode = "single";
            sortField = "once_limit_down_time";
        }else if(listType.equals("extra_type_last_top")){
            // The last-top list uses the same tabType as the limit-up list and only changes
            // rankMode; it sorts by "percent", which sits at column 2 in the fallback column set.
            tabType = 1;
            rankMode = "last";
            sortField = "percent";
        }
        // Every list starts descending, so the first load shows the largest value of the sort
        // field first.
        sortOrder = "desc";
        // The table must be set up before loadData, because the response callbacks use
        // refreshLayout and scrollTable.
        initTable();
        loadData(rankMode, tabType,false);
    }

    private void initTable() {
        if (scrollTable == null) {
            return;
        }

        // Both listeners call into this fragment, so clicks read the same sortField, sortOrder and
        // stockList that loading writes.
        scrollTable.setHeaderClickListener((int index, View view) -> onHeaderClick(index, view));
        scrollTable.setRowClickListener((int row) -> onRowClick(row));
        refreshLayout = scrollTable.getSmartRefreshLayout();
        // The data comes as one full list, so only pull-to-refresh is kept.
        refreshLayout.setEnableLoadMore(false);  //禁用加载更多
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) layout -> onRefresh(layout));
        // The adapter gets the starting sort column index and order so it can mark the sorted
        // header before the first click.
        adapter = new UpDownBreakAdapter(getActivity(), stockList, getSortColumnIndex(), sortOrder, listType);
        scrollTable.setTableAdapter(adapter);

        scrollTable.setOnScrollListener(new ScrollableTable.OnScrollListener() {

            @Override
            public void onScroll(RecyclerView scrollView, int scrollState) {
                // State 1 is the dragging state, so one event is reported each time the user
                // starts a drag, not on every scroll step.
                if (scrollState == 1/*RecyclerView.SCROLL_STATE_DRAGGING*/) {
                    TrackEvent t = new TrackEvent(2800, 99);
                    t.addProperty("tab", listType);
                    EventFacade.report(t);
                }
            }
        });
    }

    /**
     * 点击表头的回调
     *
     * @param index 列的索引
     * @param view
     */
    private void onHeaderClick(int index, View view) {
        // toggleSortOrder must run before setSortColumn, since it compares the clicked index with
        // the column sorted now. Example: limit-up list sorted by column 1; a click on column 3
        // resets to "desc" and sorts by "percent", and a second click on column 3 flips to "asc".
        toggleSortOrder(index);
        setSortColumn(index);
        // Sorting happens only on the local list; no request is sent. Column 0 maps to "symbol",
        // which sortData has no case for, so the order stays as it was while the adapter still
        // marks column 0.
        sortData(sortField, "desc".equals(sortOrder) ? -1 : 1);
        adapter.setSort(getSortColumnIndex(), sortOrder);
        scrollTable.notifyDataChanged();
        TrackEvent t = new TrackEvent(2800, 100);
        t.addProperty("type", "涨跌统计");
        t.addProperty("tab", listType);
        EventFacade.report(t);
    }

    /**
     * 点击表格中行的回调
     *
     * @param row
     */
    private void onRowClick(int row) {
        // The row count is checked against the adapter, but the row is then read from stockList,
        // which the adapter was built from.
        if (row >= adapter.getRowCount()) {
            return;
        }
        UpDownBreakStockBean stockBean = stockList.get(row);
        if (stockBean == null){
            return;
        }
        // Only name and symbol from the row are needed to open the detail page.
        Stock stock = new Stock(stockBean.getName(), stockBean.getSymbol());
        StockDetailNavigator.openStockDetail(getContext(), stock, "extra_come_from_type", StockCodeMapper.getDefaultCode(), null);
        TrackEvent t = new TrackEvent(2800, 98);
        t.addProperty("type", "涨跌统计");
        t.addProperty("tab", listType);
        t.addProperty("symbol", stockBean.getSymbol());
        EventFacade.report(t);
    }

    /**
     * 下拉刷新
     * @param refreshLayout
     */
    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        loadData(rankMode,tabType,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The last-top list refreshes on resume even when the visibility flag is false.
        boolean needRefresh = listType.equals("extra_type_last_top");
        boolean uservisble = userVisible;
        boolean combine = uservisble | needRefresh;
        if (combine) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    /**
     * Builds the index-to-field table for the current list type. The down-open and break lists
     * have 6 columns, the down and top lists have 8, and any other type, including the last-top
     * list, gets the 5-column fallback.
     */
    private void initColumns() {
        columns = new ArrayList<>();
        if ("extra_type_down".equals(listType)) {
            columns.add(new AbstractMap.SimpleEntry(0, "symbol"));  //代码
            columns.add(new AbstractMap.SimpleEntry(1, "limit_down_time"));  //跌停时间
            columns.add(new AbstractMap.SimpleEntry(2, "current"));  //最新价
            columns.add(new AbstractMap.SimpleEntry(3, "percent"));  //涨幅
            columns.add(new AbstractMap.SimpleEntry(4, "last_limit_up_day")); //最近N板连板
            columns.add(new AbstractMap.SimpleEntry(5, "seal_percent"));  //封单占比
            columns.add(new AbstractMap.SimpleEntry(6, "once_limit_down_count"));  // 打开次数
            columns.add(new AbstractMap.SimpleEntry(7, "once_limit_down_time"));  //最后打开时间
        } else if ("extra_type_down_open".equals(listType)) {
            columns.add(new AbstractMap.SimpleEntry(0, "symbol"));  //代码
            columns.add(new AbstractMap.SimpleEntry(1, "once_limit_down_time"));  //打开时间
            columns.add(new AbstractMap.SimpleEntry(2, "current"));
            columns.add(new AbstractMap.SimpleEntry(3, "percent"));
            columns.add(new AbstractMap.SimpleEntry(4, "limit_down_time"));  //首创跌停
            columns.add(new AbstractMap.SimpleEntry(5, "once_limit_down_count"));  //打开次数
        } else if ("extra_type_top".equals(listType)) {
            columns.add(new AbstractMap.SimpleEntry(0, "symbol"));  //代码
            columns.add(new AbstractMap.SimpleEntry(1, "limit_up_time"));  //涨停时间
            columns.add(new AbstractMap.SimpleEntry(2, "current"));
            columns.add(new AbstractMap.SimpleEntry(3, "percent"));
            columns.add(new AbstractMap.SimpleEntry(4, "last_limit_up_day")); //最近N板连板
            columns.add(new AbstractMap.SimpleEntry(5, "seal_percent")); //封单占比
            columns.add(new AbstractMap.SimpleEntry(6, "once_limit_up_count")); //打开次数
            columns.add(new AbstractMap.SimpleEntry(7, "once_limit_up_time")); //最后打开时间
        } else if ("extra_type_break".equals(listType)) {
            columns.add(new AbstractMap.SimpleEntry(0, "symbol"));  //代码
            columns.add(new AbstractMap.SimpleEntry(1, "once_limit_up_time"));  //打开时间
            columns.add(new AbstractMap.SimpleEntry(2, "current"));
            columns.add(new AbstractMap.SimpleEntry(3, "percent"));
            columns.add(new AbstractMap.SimpleEntry(4, "limit_up_time")); //首创涨停
            columns.add(new AbstractMap.SimpleEntry(5, "once_limit_up_count")); //打开次数
        }else {
            // In the fallback set "percent" is at index 2, so the last-top list's starting sort
            // column is 2.
            columns.add(new AbstractMap.SimpleEntry(0, "symbol"));  //代码
            columns.add(new AbstractMap.SimpleEntry(1, "current"));
            columns.add(new AbstractMap.SimpleEntry(2, "percent"));
            columns.add(new AbstractMap.SimpleEntry(3, "last_limit_up_day")); //最近N天
            columns.add(new AbstractMap.SimpleEntry(4, "open_percent")); //开板涨幅
        }

    }

    /**
     * 获取当前列的索引
     *
     * @return
     */
    private int getSortColumnIndex() {
        // Linear search by field name; the first match wins.
        for (AbstractMap.Entry<Integer, String> i : columns) {
            if (i.getValue().equals(sortField)) {
                return i.getKey();
            }
        }
        // If the field is not among the columns (for example it is null), column 1 is reported as
        // sorted.
        return 1;
    }

    /**
     * 根据列索引更新列的标志
     *
     * @param index
     */
    private void setSortColumn(int index) {
        // If no entry has this index, sortField is left unchanged.
        for (AbstractMap.Entry<Integer, String> i : columns) {
            if (i.getKey() == index) {
                sortField = i.getValue();
                return;
            }
        }
    }

    /**
     * 切换排序顺序
     *
     * @param index
     */
    public String toggleSortOrder(int index) {
        // Clicking the column that is already sorted flips the direction, and any other value of
        // sortOrder falls back to "desc".
        if (getSortColumnIndex() == index) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "desc";
            }
        } else {
            // A newly chosen column always starts descending.
            sortOrder = "desc";
        }
        return sortOrder;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only stores the flag; starting or stopping the timer is left to onResume.
        userVisible = isVisibleToUser;
    }

    /**
     * 启动定时器，盘中每3秒刷新一次数据。
     */
    public void startRefresh() {
        //先取消前一个定时器
        stopRefresh();
        // Trading time is checked once when the timer starts, so a timer started during trading
        // time keeps firing every 3 seconds until stopRefresh, and none is started outside it.
        if (StockUtils.isTradingTime()) {
            // 盘中自动刷新
            refreshTimer = ThreadPools.ioWorker.schedulePeriodically(
                    this::periodicRefresh,
                    0L, //initialDelay
                    3L, //period of the specified delayed execution
                    TimeUnit.SECONDS
            );
        }
    }

    /**
     * Runs on the io worker thread on each timer tick, with the first tick right away because the
     * initial delay is 0.
     */
    private void periodicRefresh() {
        // Skips ticks until the first load has answered, so the timer adds no request while the
        // first one is still pending.
        if (dataLoaded) {
            loadData(rankMode, tabType, true);
        }
    }

    /**
     * Called from startRefresh before a new timer is scheduled, so at most one timer from this
     * fragment is running.
     */
    public void stopRefresh() {
        if (refreshTimer != null) {
            refreshTimer.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

/**
 * Sends one request for the given mode and tab type; pull-to-refresh, the timer and the first load
 * all come through here with the same fields, and the listener is bound to this fragment.
 */
private void loadData(String rankMode, int tabType, boolean reload) {
        StockModuleManager.getInstance().getBasicApi().getUpDownBreakStocks(rankMode, tabType, new HostBoundListener<ArrayList<UpDownBreakStockBean>>(this) {
            @Override
            public void onResponse(ArrayList<UpDownBreakStockBean> result) {
                onListLoaded(result);
            }

            // Handles every successful response, whether it comes from the first load,
            // pull-to-refresh or the timer.
            public void onListLoaded(ArrayList<UpDownBreakStockBean> result) {
                refreshLayout.finishRefresh();
                // A null or empty result shows the empty view and leaves the previous contents of
                // stockList in place.
                if (result == null || result.size() <= 0) {
                    onLoadFailed();
                    return;
                }
                // Clear and addAll refill the shared list in place rather than assigning a new
                // one.
                stockList.clear();
                stockList.addAll(result);

                // Re-applies the user's current column and direction, so a timer reload keeps the
                // order the user chose.
                sortData(sortField, "desc".equals(sortOrder) ? -1 : 1);
                dataLoaded = true;
                showData();
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ErrorNotifier.showError(ex, true);
                // Set on error too, so the timer keeps retrying after a failed first load.
                dataLoaded = true;
                onLoadFailed();
            }
        });
    }

    /**
     * Ends the pull-down spinner, redraws from stockList and hides the empty view.
     */
    private void showData() {
        refreshLayout.finishRefresh();
        scrollTable.notifyDataChanged();
        scrollTable.setEmptyViewVisible(false);
    }

    /**
     * Keeps the table and shows the empty view on top of it.
     */
    private void onLoadFailed() {
        finishRefresh();
        scrollTable.setEmptyViewVisible(true);
    }

    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * 数据排序
     *
     * @param tag
     * @param ascOrder :  1为升序，-1为降序
     */
    private void sortData(String tag, final int ascOrder) {
        // Two steps: the field name becomes a code from 0 to 10, then the code picks a comparator;
        // a name with no case, such as "symbol", keeps code -1 and nothing is sorted.
        int code = -1;
        try {
            // A null tag makes the string switch throw; the catch below logs it and the list keeps
            // its order.
            switch (tag) {
                case "current":
                    code = 0;
                    break;
                case "percent":
                    code = 1;
                    break;
                case "limit_up_time":
                    code = 2;
                    break;
                case "last_limit_up_day":
                    code = 3;
                    break;
                case "seal_percent":
                    code = 4;
                    break;
                case "once_limit_up_count":
                    code = 5;
                    break;
                case "once_limit_up_time":
                    code = 6;
                    break;
                case "limit_down_time":
                    code = 7;
                    break;
                case "once_limit_down_count":
                    code = 8;
                    break;
                case "once_limit_down_time":
                    code = 9;
                    break;
                case "open_percent":
                    code = 10;
                    break;
            }
            switch (code) {
                case 0:
                    Collections.sort(stockList, (stock1, stock2) -> compareCurrent(ascOrder, stock1, stock2));
                    break;
                case 1:
                    Collections.sort(stockList, (stock1, stock2) -> comparePercent(ascOrder, stock1, stock2));
                    break;
                case 2:
                    Collections.sort(stockList, (stock1, stock2) -> compareLimitUpTime(ascOrder, stock1, stock2));
                    break;
                case 3:
                    Collections.sort(stockList, (stock1, stock2) -> compareLastLimitUpDay(ascOrder, stock1, stock2));
                    break;
                case 4:
                    Collections.sort(stockList, (stock1, stock2) -> compareSealPercent(ascOrder, stock1, stock2));
                    break;
                case 5:
                    Collections.sort(stockList, (stock1, stock2) -> compareOnceLimitUpCount(ascOrder, stock1, stock2));
                    break;
                case 6:
                    Collections.sort(stockList, (stock1, stock2) -> compareOnceLimitUpTime(ascOrder, stock1, stock2));
                    break;
                case 7:
                    Collections.sort(stockList, (stock1, stock2) -> compareLimitDownTime(ascOrder, stock1, stock2));
                    break;
                case 8:
                    Collections.sort(stockList, (stock1, stock2) -> compareOnceLimitDownCount(ascOrder, stock1, stock2));
                    break;
                case 9:
                    Collections.sort(stockList, (stock1, stock2) -> compareOnceLimitDownTime(ascOrder, stock1, stock2));
                    break;
                case 10:
                    Collections.sort(stockList, (stock1, stock2) -> compareOpenPercent(ascOrder, stock1, stock2));
                    break;
            }
        } catch (Exception exp) {
            // Exceptions from a comparator, such as a number that cannot be parsed in
            // compareLastLimitUpDay, are logged here instead of reaching the caller.
            LogManager.INSTANCE.error(exp);
        }
    }

    /**
     * In this comparator and the other nullable Double comparators, the null checks are not
     * multiplied by ascOrder, so rows without a value stay at the end in both directions.
     */
    private static int compareCurrent(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        // stock1 null and stock2 set gives 1, which places stock1 after stock2. Two nulls give 0.
        if (stock1.getCurrent() == null) {
            return stock2.getCurrent() == null ? 0 : 1;
        } else if (stock2.getCurrent() == null) {
            return -1;
        } else {
            return ascOrder * Double.compare(stock1.getCurrent(), stock2.getCurrent());
        }
    }
    private static int comparePercent(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        if (stock1.getPercent() == null) {
            return stock2.getPercent() == null ? 0 : 1;
        } else if (stock2.getPercent() == null) {
            return -1;
        } else {
            return ascOrder * Double.compare(stock1.getPercent(), stock2.getPercent());
        }
    }
    /**
     * Unlike the Double columns, a null time counts as 0 here, so it takes part in ordering and
     * its position flips with the direction.
     */
    private static int compareLimitUpTime(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        // Example: times 0 (from null) and 5 with ascOrder -1 give -1 * compare(0, 5) = 1, so the
        // null row sorts after the row with 5.
        Long result1 = stock1.getLimit_up_time() == null ? 0 : stock1.getLimit_up_time();
        Long result2 = stock2.getLimit_up_time() == null ? 0 : stock2.getLimit_up_time();
        return ascOrder * result1.compareTo(result2);
    }
    /**
     * Null and empty strings both count as missing and go last in either direction.
     */
    private static int compareLastLimitUpDay(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        if (TextUtils.isEmpty(stock1.getLast_limit_up_day())) {
            return TextUtils.isEmpty(stock2.getLast_limit_up_day()) ? 0 : 1;
        } else if (TextUtils.isEmpty(stock2.getLast_limit_up_day())) {
            return -1;
        } else {
            // Only the text before the first "天" is parsed as a number; for "5天" the split gives
            // "5" and the value 5.0, and text without "天" is parsed whole.
            return ascOrder * Double.compare(Double.valueOf(stock1.getLast_limit_up_day().split("天")[0]),
                        Double.valueOf(stock2.getLast_limit_up_day().split("天")[0]));
        }
    }
    /**
     * Same null handling as compareCurrent: rows without a seal percent stay last in both
     * directions.
     */
    private static int compareSealPercent(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        if (stock1.getSeal_percent() == null) {
            return stock2.getSeal_percent() == null ? 0 : 1;
        } else if (stock2.getSeal_percent() == null) {
            return -1;
        } else {
            return ascOrder * Double.compare(stock1.getSeal_percent(), stock2.getSeal_percent());
        }
    }

    /**
     * A null count counts as 0, so these rows move with the direction like any count of 0.
     */
    private static int compareOnceLimitUpCount(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        Integer result1 = stock1.getOnce_limit_up_count() == null ? 0 : stock1.getOnce_limit_up_count();
        Integer result2 = stock2.getOnce_limit_up_count() == null ? 0 : stock2.getOnce_limit_up_count();
        return ascOrder * result1.compareTo(result2);
    }

    /**
     * Same rule as compareLimitUpTime for a null time, applied to the once-limit-up time.
     */
    private static int compareOnceLimitUpTime(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        Long result1 = stock1.getOnce_limit_up_time() == null ? 0 : stock1.getOnce_limit_up_time();
        Long result2 = stock2.getOnce_limit_up_time() == null ? 0 : stock2.getOnce_limit_up_time();
        return ascOrder * result1.compareTo(result2);
    }

    /**
     * A null limit-down time counts as 0, as in compareLimitUpTime.
     */
    private static int compareLimitDownTime(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        Long result1 = stock1.getLimit_down_time() == null ? 0 : stock1.getLimit_down_time();
        Long result2 = stock2.getLimit_down_time() == null ? 0 : stock2.getLimit_down_time();
        return ascOrder * result1.compareTo(result2);
    }

    /**
     * A null limit-down count counts as 0, as in compareOnceLimitUpCount.
     */
    private static int compareOnceLimitDownCount(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        Integer result1 = stock1.getOnce_limit_down_count() == null ? 0 : stock1.getOnce_limit_down_count();
        Integer result2 = stock2.getOnce_limit_down_count() == null ? 0 : stock2.getOnce_limit_down_count();
        return ascOrder * result1.compareTo(result2);
    }

    /**
     * A null once-limit-down time counts as 0 before the direction is applied.
     */
    private static int compareOnceLimitDownTime(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        Long result1 = stock1.getOnce_limit_down_time() == null ? 0 : stock1.getOnce_limit_down_time();
        Long result2 = stock2.getOnce_limit_down_time() == null ? 0 : stock2.getOnce_limit_down_time();
        return ascOrder * result1.compareTo(result2);
    }

    /**
     * Null open percent stays last in both directions, as with the other Double columns.
     */
    private static int compareOpenPercent(int ascOrder, UpDownBreakStockBean stock1, UpDownBreakStockBean stock2) {
        if (stock1.getOpen_percent() == null) {
            return stock2.getOpen_percent() == null ? 0 : 1;
        } else if (stock2.getOpen_percent() == null) {
            return -1;
        } else {
            return ascOrder * Double.compare(stock1.getOpen_percent(), stock2.getOpen_percent());
        }
    }

}
