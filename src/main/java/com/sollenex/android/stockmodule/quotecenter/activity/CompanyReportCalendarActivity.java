/*
 * Shows a paged, sortable table of upcoming company report disclosures, filtered by exchange.
 * onCreate builds the adapter and table listeners and then requests page 1. A header tap either
 * opens the exchange popup (first column) or changes the sort column and order. Those actions and
 * pull-down refresh all go through resetPaging, which returns to page 1 and reloads; load-more
 * increments the page and appends. sortField, sortOrder, exchange and page are shared state read
 * by every request, and a response whose page no longer matches the current page is dropped.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.CompanyReportBean;
import com.sollenex.android.stockmodule.model.CompanyReportDetailBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.CompanyReportCalendarAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class CompanyReportCalendarActivity extends StockModuleBaseActivity {

    /**
     * Fallback sort field: the initial value, and the one chosen when a header column index has no
     * mapping in updateSortField.
     */
    private final String defaultSortField = "remain_day";

    private String sortField = defaultSortField;
    /**
     * Holds "asc" or "desc". It is sent with each request and passed to the adapter for the
     * header.
     */
    private String sortOrder = "asc";

    private SmartRefreshLayout refreshLayout;
    private RefreshableScrollTable table;
    /**
     * The same list instance is handed to the adapter and is only cleared and appended to, never
     * reassigned after initAdapter.
     */
    private List<CompanyReportDetailBean> reports;
    private CompanyReportCalendarAdapter adapter;
    /**
     * 1-based page of the latest request. Load-more increments it, resetPaging resets it, and a
     * failed load-more decrements it.
     */
    private int page = 1;
    /**
     * Rows requested per page.
     */
    private final int pageSize = 60;
    /**
     * Exchange filter code sent with each request. It starts at the combined code, and the popup
     * can set one of five values.
     */
    private String exchange = "sh_sz";

    private final String defaultOrder = "asc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.table = new RefreshableScrollTable(this);
        table.setBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_background_color, this));
        setContentView(table);

        // initAdapter must run before setupTable, which hands the adapter to the table.
        // loadReports comes last because its callbacks use refreshLayout, which setupTable
        // assigns.
        initAdapter();
        setupTable();
        loadReports();
    }

    private void initAdapter() {
        this.reports = new ArrayList<>();
        this.adapter = new CompanyReportCalendarAdapter(reports, getSortFieldIndex(), sortOrder, exchange);
    }

    /**
     * Maps sortField to the adapter's header column index (1 to 3). Unknown fields fall back to 1,
     * the default field's index.
     */
    private int getSortFieldIndex() {
        switch (sortField) {
            case "remain_day": return 1;
            case "appointment_date": return 2;
            case "report_date": return 3;
            default: return 1;
        }
    }

    private void setupTable() {
        setTitle("\u4e1a\u7ee9\u9884\u62ab\u9732");

        table.setTableAdapter(adapter);
        addDivider();

        this.refreshLayout = table.getSmartRefreshLayout();
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);

        table.setHeaderClickListener((columnIndex, v) -> {
            if (columnIndex == adapter.getFirstColumn()) {
                showExchangePopup();
            } else {
                // toggleSortOrder compares the tapped column with the current sortField, so it
                // must run before updateSortField overwrites it. With "remain_day" (index 1) and
                // "asc", tapping column 1 gives "desc". Tapping column 2 gives "asc" and switches
                // the field to "appointment_date".
                toggleSortOrder(columnIndex);
                updateSortField(columnIndex);
                // resetPaging issues the request immediately, so it already carries the new field
                // and order. The adapter and header are updated after that.
                resetPaging();
                adapter.updateSort(getSortFieldIndex(), sortOrder);
                table.refreshHeader();
            }
        });

        table.setRowClickListener(rowIndex -> {
            // Builds a stock list from all loaded rows so the detail screen can page through them,
            // starting at the tapped row.
            ArrayList<Stock> stocks = new ArrayList<>();
            for (CompanyReportDetailBean report : reports) {
                stocks.add(new Stock(report.getSymbol()));
            }
            StockDetailNavigator.openStockDetailList(this, stocks, rowIndex, "extra_come_from_type", "03010206", null);
            TrackEvent event = new TrackEvent(2807, 1);
            // When rowIndex is outside the loaded rows, the event is still reported, just without
            // the symbol property.
            if (reports != null && reports.size() > rowIndex) {
                CompanyReportDetailBean report = reports.get(rowIndex);
                event.addProperty("symbol", report.getSymbol());
            }
            EventFacade.report(event);
        });

        updateEmptyState();
    }

    private void addDivider() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.getPaint()
                .setColor(DisplayUtils.getThemeColor(R.attr.attr_toolbar_line_color, this));

        // Insets the divider 48 px from the left edge only. The 1 px intrinsic height sets the
        // line thickness.
        InsetDrawable inset = new InsetDrawable(shapeDrawable, 48, 0, 0, 0);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(inset);
        table.recyclerView.addItemDecoration(itemDecoration);
    }

    private void showExchangePopup() {
        ExchangeFilterPopup popup = new ExchangeFilterPopup();
        // Anchors the popup under the first header cell, offset 10 dp right and 2 dp down.
        View titleView = table.findViewById(R.id.row_first_column);
        popup.showAsDropDown(titleView,
                (int) DisplayUtils.dipToPxFloat(10),
                (int) DisplayUtils.dipToPxFloat(2),
                Gravity.LEFT | Gravity.TOP);
    }

    /**
     * Changing the exchange reloads from page 1 with the new filter before the adapter and header
     * are told about it.
     */
    private void setExchange(String exchange) {
        this.exchange = exchange;
        resetPaging();
        adapter.setMarket(exchange);
        table.refreshHeader();
    }

    /**
     * Scrolls to the top and loads page 1. applyReports clears the old rows only when that
     * response arrives, so stale rows remain visible until then.
     */
    private void resetPaging() {
        page = 1;
        table.scrollToPosition(0);
        loadReports();
    }

    /**
     * Inverse of getSortFieldIndex. Columns 1 to 3 map to the three sort fields, and any other
     * index maps to the default field.
     */
    private void updateSortField(int colIndex) {
        switch (colIndex) {
            case 1:
                this.sortField = "remain_day";
                break;
            case 2:
                this.sortField = "appointment_date";
                break;
            case 3:
                this.sortField = "report_date";
                break;
            default:
                this.sortField = defaultSortField;
        }
    }

    /**
     * Returns the new order. Tapping the already-sorted column flips asc and desc, and any other
     * stored value resets to asc. Tapping a different column always starts at asc.
     */
    public String toggleSortOrder(int colIndex) {
        if (getSortFieldIndex() == colIndex) {
            // same column toggle order
            if ("desc".equals(sortOrder)) {
                this.sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                this.sortOrder = "desc";
            } else {
                this.sortOrder = defaultOrder;
            }
        } else {
            this.sortOrder = defaultOrder;
        }
        return sortOrder;
    }

    private void loadReports() {
        // Captures the page this request is for. The callbacks compare it with the live page and
        // drop responses that a later refresh or load-more has overtaken, only closing the
        // load-more indicator.
        final int requestedPage = page;
        StockModuleManager.getInstance().getBasicApi().screenPerformance("disclosure", exchange, "",
                0, sortField, sortOrder, page, pageSize, new ResponseListener() {
                    @Override
                    public void onResponse(Object ret) {
                        if (requestedPage != page) {
                            refreshLayout.finishLoadMore();
                            return;
                        }
                        handleReports((CompanyReportBean) ret);
                    }

                    public void handleReports(CompanyReportBean report) {
                        applyReports(report);
                        updateEmptyState();
                        finishLoading();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error);
                        if (requestedPage != page) {
                            refreshLayout.finishLoadMore();
                            return;
                        }
                        updateEmptyState();
                        finishLoading();
                        // Rolls back the increment made by onLoadMore, so the next load-more asks
                        // for the same page again. Page 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    private void applyReports(CompanyReportBean report) {
        // A null report, or a report whose list is null, changes nothing here. handleReports still
        // calls finishLoading afterwards.
        if (report == null) {
            return;
        }

        if (report.getList() != null) {
            // A page-1 response replaces all rows and turns load-more back on, since an earlier
            // empty page may have disabled it.
            if (page == 1) {
                reports.clear();
                table.notifyDataChanged();
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
            }

            // An empty page ends the data. Load-more stays off until the next page-1 response.
            if (report.getList().isEmpty()) {
                refreshLayout.setNoMoreData(true);
                refreshLayout.setEnableLoadMore(false);
            } else {
                reports.addAll(report.getList());
                table.notifyDataChanged();
            }

            if (page == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
    }

    private void updateEmptyState() {
        // Runs after every current-page response, success or error, so the empty view follows the
        // list.
        table.setEmptyViewVisible(reports.isEmpty());
    }

    private void finishLoading() {
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Exchange picker. It highlights the current exchange when built; a tap applies the chosen
     * code and closes the popup.
     */
    private class ExchangeFilterPopup extends PopupWindowWithMask implements View.OnClickListener {

        public ExchangeFilterPopup() {
            super(LayoutInflater.from(CompanyReportCalendarActivity.this)
                    .inflate(R.layout.popup_company_report_calendar_exchange, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            removeMask();
        }

        /**
         * Wires all five options to this popup's onClick, then highlights the current selection.
         */
        private void removeMask() {
            getContentView().findViewById(R.id.popup_all).setOnClickListener(this);
            getContentView().findViewById(R.id.popup_sh).setOnClickListener(this);
            getContentView().findViewById(R.id.popup_sz).setOnClickListener(this);
            getContentView().findViewById(R.id.popup_zxb).setOnClickListener(this);
            getContentView().findViewById(R.id.popup_cyb).setOnClickListener(this);

            highlightSelected();
        }

        private void highlightSelected() {
            TextView selectedTV = null;
            // An exchange code without a case here leaves every option in its default color.
            switch (exchange) {
                case "sh_sz":
                    selectedTV = getContentView().findViewById(R.id.popup_all);
                    break;
                case "sha":
                    selectedTV = getContentView().findViewById(R.id.popup_sh);
                    break;
                case "sza":
                    selectedTV = getContentView().findViewById(R.id.popup_sz);
                    break;
                case "zxb":
                    selectedTV = getContentView().findViewById(R.id.popup_zxb);
                    break;
                case "cyb":
                    selectedTV = getContentView().findViewById(R.id.popup_cyb);
                    break;
            }
            if (selectedTV != null) {
                selectedTV.setTextColor(getResources().getColor(R.color.blu_level3));
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.popup_all) {
                setExchange("sh_sz");
            } else if (id == R.id.popup_sh) {
                setExchange("sha");
            } else if (id == R.id.popup_sz) {
                setExchange("sza");
            } else if (id == R.id.popup_zxb) {
                setExchange("zxb");
            } else if (id == R.id.popup_cyb) {
                setExchange("cyb");
            }
            // Dismisses even when the tapped view matches no option.
            dismiss();
        }
    }

    /**
     * Pull-down restarts from page 1. Pull-up requests the next page, which applyReports appends.
     */
    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            resetPaging();
        }

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            CompanyReportCalendarActivity.this.page++;
            loadReports();
        }
    };

}
