/*
 * Loads the new-stock list once through getHkNewStockList and shows it in a scrollable table with
 * refresh and load-more both turned off. The stocks list is shared with the adapter and only
 * appended to. After a response, an empty view is attached depending on whether the list is empty,
 * and the table is redrawn. Tapping a row opens that stock's info page on the main site and
 * reports a tracking event.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.os.Bundle;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.android.stockmodule.model.NewStock;
import com.sollenex.android.stockmodule.quotecenter.adapter.NewStockCalendarAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.view.StockEmptyView;

import java.util.ArrayList;

public class HKNewStockCalendarActivity extends StockModuleBaseActivity {

    private RefreshableScrollTable table;
    private SmartRefreshLayout refreshLayout;
    private NewStockCalendarAdapter adapter;
    /**
     * Same instance handed to the adapter, filled in place by the response handler.
     */
    private ArrayList<NewStock> stocks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        table = new RefreshableScrollTable(this);
        setContentView(table);

        setTitle("\u65b0\u80a1\u65e5\u5386");

        setupTable();
        loadNewStocks();
    }

    private void setupTable() {
        table.setRowClickListener(rowClickListener);

        refreshLayout = table.getSmartRefreshLayout();
        refreshLayout.setBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_background_color, this));
        // Both pull gestures are off, so the loadNewStocks call in onCreate is the only load.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        this.adapter = new NewStockCalendarAdapter(stocks);
        table.setTableAdapter(adapter);
    }

    private ScrollableTable.RowClickListener rowClickListener = rowIndex -> {
        openStockInfo(rowIndex);
    };

    private void openStockInfo(int rowIndex) {
        // Returns without opening a page or reporting an event when rowIndex exceeds the adapter's
        // row count.
        if (rowIndex > adapter.getRowCount()) {
            return;
        }
        NewStock stock = stocks.get(rowIndex);
        if (stock != null) {
            // Puts the symbol into the query string of a main-site path built by HostUrls.
            String url = HostUrls.buildMainSiteUrl(String.format("/broker/newStockInfo?symbol=%s", stock.getSymbol()));
            DefaultUrlOpener.INSTANCE.open(this, url);
        }
        EventFacade.report(new TrackEvent(2801, 1));
    }

    private void loadNewStocks() {
        StockModuleManager.getInstance().getBasicApi().getHkNewStockList(new HostBoundListener(this){
                    @Override
                    public void onResponse(Object ret) {
                        handleStocks((ArrayList<NewStock>)ret);
                    }

                    public void handleStocks(ArrayList<NewStock> stocks) {
                        // A null result leaves the table untouched; no empty view is added and the
                        // table is not redrawn.
                        if (stocks == null) {
                            return;
                        }

                        // Appends without clearing. With refresh disabled, this runs once per
                        // screen.
                        HKNewStockCalendarActivity.this.stocks.addAll(stocks);
                        updateEmptyView();
                        finishRefresh();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // Errors only show a notice. No empty view is added in this case.
                        ErrorNotifier.showError(error, true);
                    }
                });
    }

    /**
     * Closes both indicators and redraws the table after stocks has changed.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        table.notifyDataChanged();
    }

    /**
     * Builds a new empty view on each call and hands it to the table together with whether stocks
     * is empty.
     */
    private void updateEmptyView() {
        StockEmptyView emptyView = new StockEmptyView(this);
        emptyView.setEmptyDataText("\u6682\u65e0\u7533\u8d2d\u4e2d\u7684\u65b0\u80a1");
        emptyView.setEmptyDataTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level2_color, this));
        emptyView.setEmptyDataTextSize(12);
        table.addContentView(emptyView, stocks.isEmpty());
    }
}
