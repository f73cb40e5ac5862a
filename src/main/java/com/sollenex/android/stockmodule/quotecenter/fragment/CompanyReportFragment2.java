/*
 * Shows a paged, sortable table of company report rows from the screenPerformance API, filtered by
 * a market popup and a report-period popup. onCreate builds the option lists and the adapter, and
 * onViewCreated wires the views and loads page 1. Filter choices, sortable header taps and
 * pull-to-refresh all go through reload(), which returns to page 1, while load-more increments
 * page. Each response replaces or extends reportList, the list handed to the adapter, then updates
 * the empty view, ends the refresh indicator and replaces the period options with those the server
 * sends. Every request is built from the shared fields page, market, dateFilter, sortField and
 * sortOrder.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.CompanyReportBean;
import com.sollenex.android.stockmodule.model.CompanyReportDetailBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.CompanyReportTableAdapter2;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.view.OptionPopupWindow;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CompanyReportFragment2 extends ThemedFragment {

    private TextView exchangeText;
    private TextView dateText;
    private RefreshableScrollTable scrollTable;
    private SmartRefreshLayout refreshLayout;
    private final String defaultSortField = "report_date";
    /**
     * Server field name of the current sort column; getSortColumnIndex and updateSortField
     * translate between it and column ids through sortColumns.
     */
    private String sortField = "report_date";
    private final String defaultSortOrder = "desc";
    private String sortOrder = "desc";
    /**
     * 1-based page of the last request. Load-more raises it before loading, and a failed load-more
     * lowers it again. isFirstPage reads it to choose between replacing and appending rows.
     */
    private int page = 1;
    private final int pageSize = 60;

    /**
     * Request value of the selected market; "sh_sz" is the first option and counts as the
     * unfiltered default when the filter label is styled.
     */
    private String market = "sh_sz";
    /**
     * Request value of the selected period; empty means none is chosen yet, and the period label
     * is then styled as default.
     */
    private String dateFilter = "";
    /**
     * Market choices, stored as request value to label.
     */
    private List<Map.Entry<String, String>> marketOptions;
    /**
     * Period choices, stored as label to request value, the reverse of marketOptions. They are
     * filled only from server responses in updateReportTypes, so the list is empty until the first
     * page arrives.
     */
    private List<Map.Entry<String, String>> dateOptions;
    /**
     * Table column id to sort field name; ids start at 1.
     */
    private List<Map.Entry<Integer, String>> sortColumns;

    private List<CompanyReportDetailBean> reportList;
    private CompanyReportTableAdapter2 tableAdapter;
    /**
     * Space below the filter bar, passed to each popup. It is set after the first layout pass in
     * initViews and is 0 until then.
     */
    private int popupOffset;
    /**
     * Report kind from the fragment arguments; it is sent with every request and labels the
     * row-click tracking event.
     */
    private String reportType;

    /**
     * Stores the report kind under REPORT_PARAM_KEY, which initReportOptions reads back in
     * onCreate.
     */
    public static CompanyReportFragment2 newInstance(String type) {
        CompanyReportFragment2 fragment = new CompanyReportFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("REPORT_PARAM_KEY", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Public no-argument constructor so the framework can recreate the fragment; state comes back
     * through the arguments bundle.
     */
    public CompanyReportFragment2() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initReportOptions() reads the "REPORT_PARAM_KEY" argument and builds the option lists and
        // tableAdapter. It must run before onViewCreated, because initViews hands tableAdapter to
        // the table. Arguments must have been set through newInstance, otherwise getArguments() is
        // null and this throws.
        initReportOptions();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return themedInflater.inflate(R.layout.fragment_company_report_formal, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired before the first load because the response callbacks use scrollTable and
        // refreshLayout.
        initViews();
        loadReports();
    }

    private void initReportOptions() {
        reportType = getArguments().getString("REPORT_PARAM_KEY");
        dateOptions = new ArrayList<>();
        marketOptions = new ArrayList<>();
        marketOptions.add(new AbstractMap.SimpleEntry<>("sh_sz", "市场"));
        marketOptions.add(new AbstractMap.SimpleEntry<>("sha", "沪市A股"));
        marketOptions.add(new AbstractMap.SimpleEntry<>("sza", "深市A股"));
        marketOptions.add(new AbstractMap.SimpleEntry<>("zxb", "中小板"));
        marketOptions.add(new AbstractMap.SimpleEntry<>("cyb", "创业板"));
        sortColumns = new ArrayList<>();
        sortColumns.add(new AbstractMap.SimpleEntry<>(1, "report_date"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(2, "revenue"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(3, "revenue_yoy"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(4, "net_profit_atsopc"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(5, "net_profit_yoy"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(6, "basic_eps"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(7, "net_profit_per_share"));
        sortColumns.add(new AbstractMap.SimpleEntry<>(8, "wgt_avg_roe"));
        reportList = new ArrayList<>();

        // With the starting sortField report_date, the adapter starts on column 1 in desc order.
        tableAdapter = new CompanyReportTableAdapter2(reportList, getSortColumnIndex(), sortOrder);

    }

    private void initViews() {
        exchangeText = (TextView) findView(R.id.filter_exchange_text);
        dateText = (TextView) findView(R.id.filter_date_text);
        scrollTable = (RefreshableScrollTable) findView(R.id.scroll_table);
        scrollTable.setTableAdapter(tableAdapter);
        scrollTable.setHeaderClickListener(headerClickListener);
        scrollTable.setRowClickListener(rowClickListener);

        refreshLayout = scrollTable.getSmartRefreshLayout();
        // Auto load-more is off, so a next page is requested only through the load-more gesture,
        // which reaches onLoadMore.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);


        exchangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchangePopup();
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePopup();
            }
        });

        // Measured in a posted runnable so the label already has its screen position and height.
        // Example: a screen height of 2000, a label top at 300 and a label height of 100 give
        // popupOffset 2000 - 300 - 100 - 1 = 1599.
        final int[] location = new int[2];
        exchangeText.post(new Runnable() {
            @Override
            public void run() {
                exchangeText.getLocationOnScreen(location);
                popupOffset = DisplayUtils.getScreenHeightCompat(getContext()) - location[1] - exchangeText.getHeight() - 1;
            }
        });
    }

    /**
     * Lists the market labels and preselects the one whose key matches market, or index 0 when
     * none matches. Choosing an option applies it and closes the popup. Any dismissal restores the
     * label style for the current market.
     */
    private void showExchangePopup() {
        List<String> options = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < marketOptions.size(); i++) {
            options.add(marketOptions.get(i).getValue());
            if (marketOptions.get(i).getKey().equals(market)) {
                index = i;
            }
        }
        final OptionPopupWindow popup = new OptionPopupWindow(getContext(), options, index, popupOffset);
        popup.setOnOptionSelectedListener(new OptionPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int index, String option) {
                selectMarket(index);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateFilterStyle(exchangeText, market.equals("sh_sz"), true);
            }
        });
        int offsetY = 1;
        popup.showAsDropDown(exchangeText, 0, offsetY, Gravity.BOTTOM);
        // Switches the label to its open style once the popup is shown.
        updateFilterStyle(exchangeText, market.equals("sh_sz"), false);
    }

    /**
     * Same flow as showExchangePopup, except that the labels come from the dateOptions keys and
     * the match is on the value. With no period options loaded, the popup has nothing to list.
     */
    private void showDatePopup() {
        List<String> options = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < dateOptions.size(); i++) {
            options.add(dateOptions.get(i).getKey());
            if (dateOptions.get(i).getValue().equals(dateFilter)) {
                index = i;
            }
        }
        final OptionPopupWindow popup = new OptionPopupWindow(getContext(), options, index, popupOffset);
        popup.setOnOptionSelectedListener(new OptionPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int index, String option) {
                selectDate(index);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateFilterStyle(dateText, TextUtils.isEmpty(dateFilter), true);
            }
        });
        int offsetY = 1;
        popup.showAsDropDown(dateText, 0, offsetY, Gravity.BOTTOM);
        updateFilterStyle(dateText, TextUtils.isEmpty(dateFilter), false);
    }

    /**
     * Stores the chosen market, relabels the filter and restarts from page 1. Index 0 maps to
     * "sh_sz", which is labeled "市场".
     */
    private void selectMarket(int index) {
        market = marketOptions.get(index).getKey();
        if (index == 0) {
            exchangeText.setText("市场");
        } else {
            exchangeText.setText(marketOptions.get(index).getValue());
        }
        reload();
    }

    /**
     * Sets the period filter from the option value, shows the option's label and restarts from
     * page 1.
     */
    private void selectDate(int i) {
        dateFilter = dateOptions.get(i).getValue();
        dateText.setText(dateOptions.get(i).getKey());
        reload();
    }

    /**
     * There are three styles. When up is false the popup is open, and the label is bold with an up
     * arrow. A closed popup with a non-default choice is bold with a down arrow. A closed popup on
     * the default choice uses the lighter level3 color, normal weight and the plain arrow_down_new
     * drawable.
     */
    private void updateFilterStyle(TextView textView, boolean selectDefault, boolean up) {
        if (!up) {
            textView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getThemeDrawable(R.attr.attr_narrow_up_normal, getContext().getTheme()), null);
        } else if (!selectDefault) {
            textView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getThemeDrawable(R.attr.attr_narrow_down_normal, getContext().getTheme()), null);

        } else {
            textView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
            textView.setTypeface(Typeface.DEFAULT);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_new, 0);
        }
    }

    /**
     * Runs after both success and failure, so an error on an empty table still shows the empty
     * view.
     */
    private void updateEmptyState() {
        scrollTable.setEmptyViewVisible(reportList.isEmpty());
    }


    /**
     * Ends the pull-down indicator for page 1 and the load-more indicator otherwise. The error
     * callback calls this before rolling page back, so a failed page 3 ends load-more and then
     * returns to page 2.
     */
    private void finishRefresh() {
        if (isFirstPage()) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private boolean isFirstPage() {
        return page == 1;
    }

    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // Raised before loading so the request asks for the next page; onErrorResponse undoes
            // this on failure.
            page++;
            loadReports();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            reload();
        }
    };

    ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
        @Override
        public void onClick(int columnId, View sortButton) {
            // Taps on the first column are ignored, so it never becomes a sort column.
            if (columnId != tableAdapter.getFirstColumn()) {
                // The order must be decided before the field changes, because updateSortOrder
                // compares columnId with the current sort column. Example: when sorted by
                // report_date desc, tapping column 2 gives revenue desc, and tapping column 2
                // again gives revenue asc.
                updateSortOrder(columnId);
                updateSortField(columnId);
                reload();
                // The header state is updated right away, while the reload request is still
                // pending.
                tableAdapter.setSortState(getSortColumnIndex(), sortOrder);
                scrollTable.refreshHeader();
            }
        }
    };

    ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
        @Override
        public void onClick(final int position) {
            // Every loaded row becomes a Stock so the detail screen can page through the whole
            // list, opened at the tapped position.
            ArrayList<Stock> tmpStockList = new ArrayList<>();
            for (CompanyReportDetailBean stock : reportList) {
                tmpStockList.add(new Stock(stock.getSymbol()));
            }
            StockDetailNavigator.openStockDetailList(getContext(), tmpStockList, position, "extra_come_from_type", "03010205", null);

            TrackEvent trackEvent = new TrackEvent(2800, 103);
            // The tab property is set only for the "express" and "announce" kinds. The symbol is
            // added only when position falls inside the loaded list.
            if ("express".equals(reportType)) {
                trackEvent.addProperty("tab", "业绩快报");
            } else if ("announce".equals(reportType)) {
                trackEvent.addProperty("tab", "已披露");
            }
            if (reportList != null && reportList.size() > position) {
                trackEvent.addProperty("symbol", reportList.get(position).getSymbol());
            }
            EventFacade.report(trackEvent);

        }
    };


    /**
     * Scrolls to the top and requests page 1, whose response clears reportList before adding rows.
     */
    private void reload() {
        scrollTable.scrollToPosition(0);
        page = 1;
        loadReports();
    }

    private void loadReports() {
        // The current filters, sort and page are read on each call, so fields changed just before
        // this call are what the server receives.
        StockModuleManager.getInstance().getBasicApi().screenPerformance(
                reportType, market, dateFilter, 0, sortField, sortOrder, page, pageSize,
                new ResponseListener() {
                    @Override
                    public void onResponse(Object response) {
                        // The response is cast to CompanyReportBean. bindReport skips a null bean,
                        // but the empty view and the indicator are still updated.
                        onReport((CompanyReportBean) response);
                    }

                    public void onReport(CompanyReportBean response) {
                        bindReport(response);
                        updateEmptyState();
                        finishRefresh();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error);
                        updateEmptyState();
                        finishRefresh();
                        // Only load-more pages are rolled back; page 1 stays 1.
                        if (!isFirstPage()) {
                            page--;
                        }
                    }
                }
        );
    }

    private void bindReport(CompanyReportBean reportBean) {
        if (reportBean == null) {
            return;
        }
        // Rows go in first; updateReportTypes may then select a period and start a new page-1
        // request.
        appendReports(reportBean.getList());
        updateReportTypes(reportBean.getReport());
    }

    private void appendReports(List<CompanyReportDetailBean> reports) {
        // A null list leaves the current rows. An empty list clears them on page 1, and on any
        // page it turns off load-more, which marks the end of the data.
        if (reports == null) {
            return;
        }
        // Page 1 replaces the table and re-enables load-more, which an earlier empty page may have
        // disabled.
        if (isFirstPage()) {
            refreshLayout.finishRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            reportList.clear();
        }
        if (reports.isEmpty()) {
            refreshLayout.finishRefresh(true);
            refreshLayout.setEnableLoadMore(false);
        } else {
            reportList.addAll(reports);
        }
        // Redraws the table from reportList after it changed in place.
        scrollTable.notifyDataChanged();
    }

    private void updateReportTypes(List<Map<String, String>> reportTypes) {
        // A null or empty list keeps the previous period options.
        if (reportTypes == null || reportTypes.isEmpty()) {
            return;
        }
        // The options are rebuilt from each response's name and value pairs, in server order.
        dateOptions.clear();
        for (Map<String, String> reportType : reportTypes) {
            dateOptions.add(new AbstractMap.SimpleEntry<>(reportType.get("name"), reportType.get("value")));
        }
        // While the period label still reads "年报", the first server option is selected. This sets
        // dateFilter, starts a page-1 reload and gives the label its chosen style.
        if ("年报".equals(dateText.getText()) && !dateOptions.isEmpty()) {
            selectDate(0);
            updateFilterStyle(dateText, false, true);
        }
    }

    /**
     * Update sort order
     *
     * @param columnId the index of table header
     * @return sort order, can be desc or asc, default is desc
     */
    public String updateSortOrder(int columnId) {
        // Only a repeated tap on the current sort column toggles the order, from desc to asc and
        // back. An unknown order, or a tap on any other column, resets to desc.
        if (getSortColumnIndex() == columnId) {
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

    /**
     * Map the current sort field to its column index
     *
     * @return The sort column index
     */
    private int getSortColumnIndex() {
        for (Map.Entry<Integer, String> sortColumn : sortColumns) {
            if (sortColumn.getValue().equals(sortField)) {
                return sortColumn.getKey();
            }
        }
        // Falls back to column 1 when sortField matches no entry.
        return 1;
    }

    private void updateSortField(int columnId) {
        // An id with no entry leaves sortField as it was, while updateSortOrder has already reset
        // the order to desc. Example: id 9 keeps the current field and sorts desc.
        for (Map.Entry<Integer, String> sortColumn : sortColumns) {
            if (sortColumn.getKey() == columnId) {
                sortField = sortColumn.getValue();
                break;
            }
        }
    }
}
