/*
 * Shows a sortable, paged table of company report disclosures and reloads it whenever the exchange
 * filter, sort column or page changes. One list of CompanyReportDetailBean rows is created in
 * onCreate and handed to the table adapter. handleReportResult then clears or appends to that list
 * in place as each page arrives. Pull-to-refresh, a header tap and an exchange pick all go through
 * resetPaging, which returns to page 1 and calls loadReports, while load-more bumps pageIndex
 * first. Every request reads the sort and filter fields, so each handler sets them before it
 * starts the reload.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.CompanyReportBean;
import com.sollenex.android.stockmodule.model.CompanyReportDetailBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.CompanyReportCalendarAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class CompanyReportFragment extends ThemedFragment {
    private final String defaultSortField = "remain_day";
    private final int pageSize = 60;
    private final String defaultSortOrder = "asc";
    private RefreshableScrollTable scrollTable;
    private CompanyReportCalendarAdapter tableAdapter;
    private List<CompanyReportDetailBean> reportList;
    /**
     * Server-side sort key, one of remain_day, appointment_date or report_date as set by
     * setSortFieldByColumn; getSortColumnIndex maps it back to a column.
     */
    private String sortField = "remain_day";
    private String sortOrder = "asc";
    /**
     * 1-based page number; a response for page 1 replaces the rows, a response for a higher page
     * appends to them.
     */
    private int pageIndex = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Exchange code sent with every request and used by the popup to highlight the current choice;
     * it starts at the combined option.
     */
    private String exchangeFilter = "sh_sz";

    /**
     * Drop-down with five exchange options. A new one is built on each first-column header tap, so
     * its highlight reflects the filter at the moment it opens.
     */
    private class ExchangePopup extends PopupWindowWithMask implements View.OnClickListener {
        public ExchangePopup() {
            // -2 is WRAP_CONTENT for width and height, and the final true is passed as the popup's
            // focusable flag.
            super(LayoutInflater.from(CompanyReportFragment.this.getContext()).inflate(R.layout.popup_company_report_calendar_exchange, null), -2, -2, true);
            removeMask();
        }

        /**
         * Wires each of the five option views to this popup's click handler, then highlights the
         * option for the current filter.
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
            TextView textView;
            // Maps the current exchange code to its option view; an unknown code matches none and
            // nothing is highlighted.
            switch (CompanyReportFragment.this.exchangeFilter) {
                case "cyb":
                    textView = (TextView) getContentView().findViewById(R.id.popup_cyb);
                    break;
                case "sh_sz":
                    textView = (TextView) getContentView().findViewById(R.id.popup_all);
                    break;
                case "sha":
                    textView = (TextView) getContentView().findViewById(R.id.popup_sh);
                    break;
                case "sza":
                    textView = (TextView) getContentView().findViewById(R.id.popup_sz);
                    break;
                case "zxb":
                    textView = (TextView) getContentView().findViewById(R.id.popup_zxb);
                    break;
                default:
                    textView = null;
                    break;
            }
            if (textView != null) {
                textView.setTextColor(CompanyReportFragment.this.getResources().getColor(R.color.blu_level3));
            }
        }

        @Override
        public void onClick(View v) {
            // Each option id maps to one exchange code; any other id changes nothing, but the
            // popup is still dismissed below.
            int id = v.getId();
            if (id == R.id.popup_all) {
                CompanyReportFragment.this.changeExchange("sh_sz");
            } else if (id == R.id.popup_sh) {
                CompanyReportFragment.this.changeExchange("sha");
            } else if (id == R.id.popup_sz) {
                CompanyReportFragment.this.changeExchange("sza");
            } else if (id == R.id.popup_zxb) {
                CompanyReportFragment.this.changeExchange("zxb");
            } else if (id == R.id.popup_cyb) {
                CompanyReportFragment.this.changeExchange("cyb");
            }
            dismiss();
        }
    }

    /**
     * Load-more advances the page before fetching so the new rows are appended; refresh goes back
     * to page 1. If a load-more request fails, onErrorResponse steps pageIndex back so the next
     * attempt asks for the same page.
     */
    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            CompanyReportFragment.this.pageIndex++;
            CompanyReportFragment.this.loadReports();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            CompanyReportFragment.this.resetPaging();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and its row list are created here, before any view exists, so the loaded
        // rows outlive a recreated view and onViewCreated can skip reloading.
        initAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When contentView is already set, the existing table is returned and setupTable does not
        // run again, so listeners and the divider are not added twice.
        if (this.contentView == null) {
            this.scrollTable = new RefreshableScrollTable(getContext());
            int attrRes = R.attr.attr_background_color;
            Context context = getContext();
            this.scrollTable.setBackgroundColor(DisplayUtils.getThemeColor(attrRes, context));
            this.contentView = this.scrollTable;
            setupTable();
        }
        return this.contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation, but a recreated view that still holds rows keeps them
        // and does not load again.
        if (this.reportList.isEmpty()) {
            loadReports();
        }
    }

    private void initAdapter() {
        // This list object is the one handed to the adapter and is not reassigned anywhere else;
        // every later change is a clear or addAll on it.
        this.reportList = new ArrayList<>();
        this.tableAdapter = new CompanyReportCalendarAdapter(this.reportList, getSortColumnIndex(), this.sortOrder, this.exchangeFilter);
    }

    /**
     * Maps sortField to a 1-based column: remain_day gives 1, appointment_date 2, report_date 3,
     * and any other value falls back to 1. The string hash picks a branch and equals confirms it,
     * so a hash match with different text also ends in the fallback of 1.
     */
    private int getSortColumnIndex() {
        char c;
        String str = this.sortField;
        int hashCode = str.hashCode();
        if (hashCode == -247041063) {
            if (str.equals("report_date")) {
                c = 2;
                switch (c) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    case 2:
                        return 3;
                }
            }
        } else if (hashCode != 1194876745) {
            if (hashCode == 2059909198 && str.equals("appointment_date")) {
                c = 1;
                switch (c) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    case 2:
                        return 3;
                }
            }
        } else if (str.equals("remain_day")) {
            c = 0;
            switch (c) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
            }
        }
        c = 65535;
        switch (c) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
        }
        return 1;
    }

    private void setupTable() {
        this.scrollTable.setTableAdapter(this.tableAdapter);
        addDivider();
        this.refreshLayout = this.scrollTable.getSmartRefreshLayout();
        this.refreshLayout.setOnRefreshLoadMoreListener(this.refreshListener);
        // A tap on the first column opens the exchange filter instead of sorting. For other
        // columns the call order matters: toggleSortOrder compares the tapped column with the
        // column of the old sortField, so it must run before setSortFieldByColumn replaces it.
        this.scrollTable.setHeaderClickListener(new ScrollableTable.HeaderClickListener() {
            @Override
            public void onClick(int columnIndex, View columnView) {
                if (columnIndex == CompanyReportFragment.this.tableAdapter.getFirstColumn()) {
                    CompanyReportFragment.this.showExchangePopup();
                    return;
                }
                CompanyReportFragment.this.toggleSortOrder(columnIndex);
                CompanyReportFragment.this.setSortFieldByColumn(columnIndex);
                CompanyReportFragment.this.resetPaging();
                // The adapter is told the new sort after the request has been sent; the request
                // itself already carries the new field and order.
                CompanyReportFragment.this.tableAdapter.updateSort(CompanyReportFragment.this.getSortColumnIndex(), CompanyReportFragment.this.sortOrder);
                CompanyReportFragment.this.scrollTable.refreshHeader();
            }
        });
        this.scrollTable.setRowClickListener(new ScrollableTable.RowClickListener() {
            @Override
            public void onClick(int position) {
                // The detail screen receives every loaded row as a stock list, with the tapped
                // position as an index into that list.
                ArrayList<Stock> stocks = new ArrayList<>();
                for (CompanyReportDetailBean bean : CompanyReportFragment.this.reportList) {
                    stocks.add(new Stock(bean.getSymbol()));
                }
                StockDetailNavigator.openStockDetailList(CompanyReportFragment.this.getContext(), stocks, position, "extra_come_from_type", "03010206", null);
                TrackEvent event = new TrackEvent(2800, 103);
                event.addProperty("tab", "待披露");
                // The symbol property is added only when the position falls inside the current
                // list.
                if (CompanyReportFragment.this.reportList != null && CompanyReportFragment.this.reportList.size() > position) {
                    event.addProperty("symbol", ((CompanyReportDetailBean) CompanyReportFragment.this.reportList.get(position)).getSymbol());
                }
                EventFacade.report(event);
            }
        });
        // Runs before any data has arrived, so the empty view shows until the first page fills the
        // list.
        updateEmptyState();
    }

    private void addDivider() {
        // Builds a 1 px tall rectangle in the theme's toolbar line colour, inset 48 px from the
        // left, as the row separator. Orientation 1 is DividerItemDecoration.VERTICAL, which draws
        // a line between stacked rows.
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicHeight(1);
        Paint paint = drawable.getPaint();
        int attrRes = R.attr.attr_toolbar_line_color;
        Context context = getContext();
        paint.setColor(DisplayUtils.getThemeColor(attrRes, context));
        InsetDrawable insetDrawable = new InsetDrawable(drawable, 48, 0, 0, 0);
        int i = 1;
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), i);
        dividerItemDecoration.setDrawable(insetDrawable);
        this.scrollTable.recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void showExchangePopup() {
        ExchangePopup exchangePopup = new ExchangePopup();
        // The popup is anchored to the first header cell and shifted 10 dp right and 2 dp down.
        // Gravity 51 is Gravity.TOP | Gravity.LEFT.
        View titleLayout = this.scrollTable.findViewById(R.id.row_first_column);
        exchangePopup.showAsDropDown(titleLayout, (int) DisplayUtils.dipToPxFloat(10.0f), (int) DisplayUtils.dipToPxFloat(2.0f), 51);
    }

    private void changeExchange(String exchange) {
        // The filter is stored before resetPaging so the reload already asks for the new exchange;
        // the adapter and header are updated afterwards for display.
        this.exchangeFilter = exchange;
        resetPaging();
        this.tableAdapter.setMarket(exchange);
        this.scrollTable.refreshHeader();
    }

    private void resetPaging() {
        // Returning to page 1 makes handleReportResult clear the rows instead of appending when
        // the response arrives. Scrolling to the top keeps the view on the new first page.
        this.pageIndex = 1;
        this.scrollTable.scrollToPosition(0);
        loadReports();
    }

    /**
     * Inverse of getSortColumnIndex: columns 1 to 3 map to remain_day, appointment_date and
     * report_date, and any other index falls back to remain_day.
     */
    private void setSortFieldByColumn(int columnIndex) {
        String str;
        switch (columnIndex) {
            case 1:
                str = "remain_day";
                break;
            case 2:
                str = "appointment_date";
                break;
            case 3:
                str = "report_date";
                break;
            default:
                str = "remain_day";
                break;
        }
        this.sortField = str;
    }

    /**
     * Tapping the column already sorted on flips asc and desc, and any other order value becomes
     * asc; tapping a different column starts at asc. Example: from remain_day asc, tapping column
     * 1 gives desc and tapping it again gives asc, while tapping column 3 from either state gives
     * asc. Returns the new order.
     */
    public String toggleSortOrder(int columnIndex) {
        String str;
        String str3;
        if (getSortColumnIndex() == columnIndex) {
            if ("desc".equals(this.sortOrder)) {
                str = "asc";
                this.sortOrder = str;
            } else if ("asc".equals(this.sortOrder)) {
                str = "desc";
                this.sortOrder = str;
            } else {
                str = "asc";
                this.sortOrder = str;
            }
        } else {
            str3 = "asc";
            this.sortOrder = str3;
        }
        return this.sortOrder;
    }

    private void loadReports() {
        // Each request sends the current exchange filter, sort field, sort order and page, with 60
        // rows per page. The callbacks read pageIndex when the response arrives, not when the
        // request was sent.
        StockModuleManager.getInstance().getBasicApi().screenPerformance("disclosure", this.exchangeFilter, "", 0, this.sortField, this.sortOrder, this.pageIndex, 60, new ResponseListener<CompanyReportBean>() {
            @Override
            public void onResponse(CompanyReportBean data) {
                handleResponse(data);
            }

            public void handleResponse(CompanyReportBean data) {
                CompanyReportFragment.this.handleReportResult(data);
                CompanyReportFragment.this.updateEmptyState();
                CompanyReportFragment.this.finishRefresh();
            }

            @Override
            public void onErrorResponse(SNBFClientException throwable) {
                ErrorNotifier.showError(throwable);
                CompanyReportFragment.this.updateEmptyState();
                CompanyReportFragment.this.finishRefresh();
                // A failed load-more gives its page back so the next pull retries the same one;
                // page 1 is never lowered to 0.
                if (CompanyReportFragment.this.pageIndex > 1) {
                    CompanyReportFragment.this.pageIndex--;
                }
            }
        });
    }

    /**
     * A null response or a null list leaves the rows untouched. Page 1 drops the old rows and
     * re-enables load-more, and an empty page disables load-more, which marks the end of the data.
     * Example: page 3 returns 0 rows, so pages 1 and 2 stay and load-more stays off until the next
     * page-1 load.
     */
    private void handleReportResult(CompanyReportBean data) {
        if (data == null) {
            return;
        }
        if (data.getList() != null) {
            if (this.pageIndex == 1) {
                this.reportList.clear();
                this.refreshLayout.finishRefresh(true);
                this.refreshLayout.setEnableLoadMore(true);
            }
            if (data.getList().isEmpty()) {
                this.refreshLayout.finishRefresh(true);
                this.refreshLayout.setEnableLoadMore(false);
                this.scrollTable.notifyDataChanged();
            } else {
                this.reportList.addAll(data.getList());
                this.scrollTable.notifyDataChanged();
            }
            // Closes the indicator that matches the kind of load; the caller runs the same check
            // again in finishRefresh afterwards.
            if (this.pageIndex == 1) {
                this.refreshLayout.finishRefresh();
            } else {
                this.refreshLayout.finishLoadMore();
            }
        }
    }

    private void updateEmptyState() {
        // The empty view follows the list, so a failed page-1 load shows it only if no earlier
        // rows remain.
        this.scrollTable.setEmptyViewVisible(this.reportList.isEmpty());
    }

    private void finishRefresh() {
        // Page 1 comes from a refresh or a filter or sort change, later pages from load-more, so
        // the page number picks which indicator to stop.
        if (this.pageIndex == 1) {
            this.refreshLayout.finishRefresh();
        } else {
            this.refreshLayout.finishLoadMore();
        }
    }
}
