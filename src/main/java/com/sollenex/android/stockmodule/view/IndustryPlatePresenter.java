/*
 * Builds and drives a horizontally scrollable, pull-to-refresh table of industry, concept or area
 * plates for one plate type. The constructor fixes the column layout for that type, wires header,
 * row, scroll and refresh listeners into a RefreshableScrollTable, and starts an automatic
 * refresh. Each refresh requests plates sorted by the current sortKey and sortOrder and parses the
 * JSON into IndustryItem rows held in the list the adapter shares; it then ends the refresh and
 * toggles the empty view. Header clicks change the sort and reload, row clicks open a detail
 * screen, and these, together with idle scrolls, are reported as track events.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.SnbTipsView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.IndustryItem;
import com.sollenex.android.stockmodule.model.IndustryPlateBean;
import com.sollenex.android.stockmodule.quotecenter.activity.StockRankMoreTableActivity;
import com.sollenex.android.stockmodule.quotecenter.adapter.IndustryTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.fragment.QuoteCenterPlateFragment;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 板块列表的表格控制器
 */

public class IndustryPlatePresenter {

    /**
     * Taken from the fragment at construction and may be null; the row click handler and the tips
     * code return early when it is.
     */
    private Context context;
    private View rootView = null;
    private RefreshableScrollTable scrollTable;
    private IndustryTableAdapter adapter;
    /**
     * The same list object is handed to the adapter, so rows are updated in place and appear after
     * notifyDataChanged.
     */
    private List<IndustryItem> industryItems;
    /**
     * Pairs each column index with its server field name; keys run 0, 1, 2 and so on in list
     * order, so a key is also the list position that columns.get uses.
     */
    private List<Map.Entry<Integer, String>> columns;
    /**
     * Holds the indexes of columns that cannot be sorted; header clicks on these columns are
     * ignored.
     */
    private int[] sortState;
    private String plateType;
    private String sortKey;
    private String sortOrder;
    /**
     * Used when the user switches to a different column, or when the current order is neither asc
     * nor desc.
     */
    private final String defaultSortOrder;
    private QuoteCenterPlateFragment fragment;
    private SnbTipsView tipsView;

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = this::onRefresh;

    private ScrollableTable.HeaderClickListener headerClickListener = (colIndex, view) -> {
        // isSortColumn is true for the unsortable columns, for example the name column at index 0.
        if (isSortColumn(colIndex)) {
            return;
        }

        // nextSortOrder must run before updateSortKey, because it compares the clicked column with
        // the old sort key to decide between flipping the order and resetting it.
        nextSortOrder(colIndex);
        updateSortKey(colIndex);
        refreshData();

        // The request is asynchronous, so the header shows the new sort before the new rows
        // arrive.
        adapter.setSortState(findColumnIndex(sortKey), sortOrder);
        scrollTable.refreshHeader();

        trackColumnClick(colIndex);
    };

    private ScrollableTable.RowClickListener rowClickListener = rowIndex -> {
        if (context == null) {
            return;
        }

        // Row indexes past the end of the current list are ignored.
        if (rowIndex >= industryItems.size()) {
            return;
        }

        // In rank-table mode only the clicked plate is opened; otherwise every plate is passed as
        // a Stock, so the detail screen starts at the clicked row and can page through the rest.
        if (AppRouter.isRankTableMode()) {
            IndustryItem item = industryItems.get(rowIndex);

            StockRankMoreTableActivity.start(context,
                    item.getIndCode(), item.getIndName(), item.getIndClass());
        } else {
            ArrayList<Stock> stocks = new ArrayList<>();
            for (int i = 0; i < industryItems.size(); ++i) {
                IndustryItem item = industryItems.get(i);
                stocks.add(new Stock(item.getIndName(), item.getIndCode()));
            }

            StockDetailNavigator.openStockDetailList(context, stocks, rowIndex, "extra_come_from_type",
                    StockCodeMapper.getIndexCode(plateType), null);

            trackRowClick(rowIndex);
        }
    };

    public IndustryPlatePresenter(QuoteCenterPlateFragment fragment, String plateType, String sortKey, String sortOrder) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.plateType = plateType;
        this.sortKey = sortKey;
        this.sortOrder = sortOrder;
        defaultSortOrder = sortOrder;

        // Order matters: columns and sortState must exist before initTable builds the adapter, and
        // the table must exist before autoRefresh.
        initColumns();
        initTable();
        // Triggers the refresh listener, which issues the first request.
        this.autoRefresh();
    }

    public View getRootView() {
        return rootView;
    }


    public void autoRefresh() {
        scrollTable.getSmartRefreshLayout().autoRefresh();
    }

    public void reloadData() {
        // Requests with append set to true, whereas pull-to-refresh and header clicks pass false.
        requestIndustries(true);
    }

    private void initColumns() {
        industryItems = new ArrayList<>();

        columns = new ArrayList<>();
        // A plate type matching neither group leaves the column list empty.
        switch (plateType) {
            case "GICS":
            case "0004":
            case "HS":
                columns.add(new AbstractMap.SimpleEntry<>(0, "name"));
                columns.add(new AbstractMap.SimpleEntry<>(1, "percent"));
                columns.add(new AbstractMap.SimpleEntry<>(2, "top_stock_name"));
                columns.add(new AbstractMap.SimpleEntry<>(3, "rise_count"));
                columns.add(new AbstractMap.SimpleEntry<>(4, "turnover_rate"));
                columns.add(new AbstractMap.SimpleEntry<>(5, "percent5d"));
                columns.add(new AbstractMap.SimpleEntry<>(6, "percent5m"));
                columns.add(new AbstractMap.SimpleEntry<>(7, "volume_ratio"));
                break;
            case "SW2014":
            case "0003":
            case "AREA":
                columns.add(new AbstractMap.SimpleEntry<>(0, "name"));
                columns.add(new AbstractMap.SimpleEntry<>(1, "insuboutl"));// 主力净流入
                columns.add(new AbstractMap.SimpleEntry<>(2, "percent"));
                columns.add(new AbstractMap.SimpleEntry<>(3, "top_stock_name"));
                columns.add(new AbstractMap.SimpleEntry<>(4, "rise_count"));
                columns.add(new AbstractMap.SimpleEntry<>(5, "turnover_rate"));

                columns.add(new AbstractMap.SimpleEntry<>(6, "percent5d"));
                columns.add(new AbstractMap.SimpleEntry<>(7, "percent5m"));
                columns.add(new AbstractMap.SimpleEntry<>(8, "volume_ratio"));// 量比
                break;
        }

        // Example: for GICS the leading-stock column is 2, giving {0, 2}; for SW2014 it is 3,
        // giving {0, 3}.
        sortState = new int[2];
        sortState[0] = 0; // 第一列不可排序
        sortState[1] = findColumnIndex("top_stock_name"); // 领涨股列不可排序
    }

    private void initTable() {
        scrollTable = new RefreshableScrollTable(context);
        scrollTable.getSmartRefreshLayout().setEnableLoadMore(false);
        scrollTable.getSmartRefreshLayout().setOnRefreshListener(refreshListener);
        scrollTable.getSmartRefreshLayout().setBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_background_color, context));
        scrollTable.setHeaderClickListener(headerClickListener);
        scrollTable.setRowClickListener(rowClickListener);
        scrollTable.setOnScrollListener(this::onTableScroll);

        // The initial sort column comes from sortKey; a key not found in columns falls back to
        // column 1.
        adapter = new IndustryTableAdapter(industryItems, findColumnIndex(sortKey), sortState, sortOrder, columns, context);
        scrollTable.setTableAdapter(adapter);

        rootView = scrollTable;
    }

    private void onTableScroll(RecyclerView recyclerView, int scrollState) {
        // Reports a scroll event each time scrolling comes to rest.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            trackScrollEvent();
        }
    }

    private void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        refreshData();
    }

    private void refreshData() {
        requestIndustries(false);
    }

    private void requestIndustries(boolean append) {
        // Asks for page 1 with a page size of 10000, so a single request covers up to 10000
        // plates.
        StockModuleManager.getInstance().getBasicApi().getIndustryStocks(1, 10000,
                plateType, sortKey, sortOrder, null, new ResponseListener() {
                    @Override
                    public void onResponse(Object responseObj) {
                        // The response is cast to Gson's JsonObject; a response of any other type
                        // throws ClassCastException here.
                        handleResponse((JsonObject) responseObj);
                    }

                    public void handleResponse(JsonObject responseObj) {
                        updateIndustries(responseObj, append);
                        // Runs after the rows are updated, so the empty view reflects the new
                        // list.
                        finishRefresh();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // Stops the refresh spinner and re-evaluates the empty view before the
                        // error is shown; the previous rows remain.
                        finishRefresh();
                        ErrorNotifier.showError(exception);
                    }
                });
    }

    private void updateIndustries(JsonObject responseObj, boolean append) {
        List<IndustryItem> industryItems = parseIndustries(responseObj);
        // A null result, which comes from a null or JSON-null response, leaves the table
        // untouched.
        if (industryItems == null) {
            return;
        }

        // An empty result does not clear the old rows, so the table keeps its last data; a
        // non-empty result replaces them.
        if (!industryItems.isEmpty()) {
            this.industryItems.clear();
        }
        this.industryItems.addAll(industryItems);
        scrollTable.notifyDataChanged();
        showGuideTips();
    }

    private List<IndustryItem> parseIndustries(JsonObject responseObj) {
        if (responseObj == null || responseObj.isJsonNull()) {
            return null;
        }

        List<IndustryItem> industryItems = new ArrayList<>();
        JSONObject jsObj;
        try {
            // Turns the Gson tree into text and parses it with org.json to extract the data
            // object, then lets Gson map that object's text onto IndustryPlateBean.
            jsObj = new JSONObject(String.valueOf(responseObj));
            jsObj = jsObj.getJSONObject("data");
            Gson gson = new Gson();
            IndustryPlateBean bean = gson.fromJson(String.valueOf(jsObj),
                    IndustryPlateBean.class);
            if (bean != null && bean.getItems() != null) {
                List<IndustryPlateBean.IndustryPlate> plates = bean.getItems();
                for (int i = 0; i < plates.size(); i++) {
                    industryItems.add(StockDataUtils.toIndustryItem(plates.get(i)));
                }
            }
        } catch (JSONException ex) {
            // A JSONException, such as a missing data object, is logged, and the list built so far
            // is returned; it is empty in that case, so the old rows stay.
            LogManager.INSTANCE.error(ex);
        }

        return industryItems;
    }

    private void finishRefresh() {
        scrollTable.getSmartRefreshLayout().finishRefresh();
        updateEmptyState();
    }

    private void updateEmptyState() {
        scrollTable.setEmptyViewVisible(industryItems.isEmpty());
    }

    /**
     * 指定列是否为不可排序列
     */
    private boolean isSortColumn(int colIndex) {
        if (sortState == null || sortState.length == 0) {
            return false;
        }

        for (int i = 0; i < sortState.length; ++i) {
            if (sortState[i] == colIndex) {
                return true;
            }
        }
        return false;
    }

    private void showGuideTips() {
        if (context == null) {
            return;
        }

        // 仅当前展示的页面显示提示
        if (fragment.getCurrentIndex() != ((Integer) getRootView().getTag())) {
                return;
        }

        // The stored flag is set once the user taps the tip, after which the tip is not shown
        // again.
        if (StockPreferences.getPlateListTips(context,  false)) {
            return;
        }

        // The tip view is built once and placed relative to the table's position in the window,
        // using a 40dp value, a quarter of the screen width and a third of the screen height.
        if (tipsView == null) {
            int screenWidth = DisplayUtils.getScreenWidthCompat(context);
            int screenHeight = DisplayUtils.getScreenHeightCompat(context);

            int[] location = new int[2];
            scrollTable.getLocationInWindow(location);
            tipsView = new SnbTipsView(context, "quote_center_plate_list_tips", "左右滑动可以查看更多数据")
                    .alignToRect(location, (int)  DisplayUtils.dipToPxFloat(40.0F),
                            screenWidth / 4, screenHeight / 3);
        }

        tipsView.show();
        // Tapping the tip hides it and stores the flag checked above.
        tipsView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                tipsView.setVisibility(View.GONE);
                StockPreferences.setPlateListTips(context, true);
            }
        });
    }

    /**
     * Maps a field name to its column index; unknown names, or an empty column list, give 1.
     */
    private int findColumnIndex(String col) {
        for (Map.Entry<Integer, String> entry : columns) {
            if (entry.getValue().equals(col)) {
                return entry.getKey();
            }
        }

        return 1;
    }

    private void updateSortKey(int colIndex) {
        for (Map.Entry<Integer, String> entry : columns) {
            if (entry.getKey() == colIndex) {
                sortKey = entry.getValue();
                break;
            }
        }
    }

    /**
     * Example with default order desc and sortKey percent at column 1: clicking column 1 gives
     * asc, clicking it again gives desc, and clicking column 4 gives desc. Clicking an unsortable
     * column returns the order unchanged.
     */
    public String nextSortOrder(int index) {
        if (sortState != null) {
            for (int col : sortState) {
                if (col == index) {
                    return sortOrder;
                }
            }
        }

        int colIndex = findColumnIndex(sortKey);
        if (colIndex == index) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = defaultSortOrder;
            }
        } else {
            sortOrder = defaultSortOrder;
        }

        return sortOrder;
    }

    /**
     * Category label sent with track events; a plate type not listed gives an empty string.
     */
    private String getCategoryName() {
        switch (plateType) {
            case "SW2014":
            case "GICS":
            case "HS":
                return "行业";
            case "0003":
            case "0004":
                return "概念";
            case "AREA":
                return "地区";
        }

        return "";
    }

    private String getColumnTitle(String column) {
        switch (column) {
            case "name":
                return "名称";
            case "insuboutl":
                return "主力净流入";
            case "percent":
                return "涨跌幅";
            case "top_stock_name":
                return "领涨股";
            case "rise_count":
                return "涨跌家数";
            case "turnover_rate":
                return "换手率";
            case "percent5d":
                return "5日涨幅";
            case "percent5m":
                return "涨速";
            case "volume_ratio":
                return "量比";
        }

        return "";
    }

    private void trackColumnClick(int colIndex) {
        TrackEvent event = new TrackEvent(2800, 126);
        event.addProperty("type", String.valueOf(StockDataUtils.getPlateTypeCode(plateType)));
        // columns.get relies on each column key being equal to its list position.
        event.addProperty("tab", getColumnTitle(columns.get(colIndex).getValue()));
        event.addProperty("tab_name", getCategoryName());
        EventFacade.reportEvent(event);
    }

    private void trackRowClick(int rowIndex) {
        // Reports only when the row exists and has a non-empty plate code.
        if (industryItems != null && industryItems.size() > 0) {
            if (rowIndex < industryItems.size()) {
                if (industryItems.get(rowIndex) != null) {
                    if (!TextUtils.isEmpty(industryItems.get(rowIndex).getIndCode())) {
                        TrackEvent event = new TrackEvent(2800, 122);
                        event.addProperty("tab", getCategoryName());
                        event.addProperty("type", String.valueOf(StockDataUtils.getPlateTypeCode(plateType)));
                        event.addProperty("symbol", industryItems.get(rowIndex).getIndCode());
                        event.addProperty("source", "2");
                        EventFacade.report(event);
                    }
                }

            }
        }
    }

    private void trackScrollEvent() {
        TrackEvent event = new TrackEvent(2800, 149);
        event.addProperty("type", String.valueOf(StockDataUtils.getPlateTypeCode(plateType)));
        event.addProperty("tab_name", getCategoryName());
        EventFacade.report(event);
    }
}
