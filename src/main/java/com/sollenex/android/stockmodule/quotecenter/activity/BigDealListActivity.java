/*
 * Shows a paged, sortable table of block trades for one trading day, with summary figures above it
 * and a bottom-sheet wheel for picking another day. On create it fetches up to 30 trade dates,
 * selects the first, then asks for 60 rows per page for that date, sorted by premium descending.
 * Refresh, bottom scroll, a header tap and a date change all funnel into loadBigDeals, which reads
 * the shared pageNumber, sortKey and sortOrder fields. Page 1 replaces the shared item list and
 * later pages append to it, and the inner adapter draws that list into a fixed-header table.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.commonui.widget.tablefixheaders.SampleTableAdapter;
import com.sollenex.android.commonui.widget.tablefixheaders.TableFixHeaders;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.HSBigDealBean;
import com.sollenex.android.stockmodule.model.HSBigDealDateListBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.WheelStringAdapter;
import com.sollenex.android.stockmodule.view.wheel.view.WheelLoopView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

public class BigDealListActivity extends StockModuleBaseActivity implements View.OnClickListener {

    private BottomDialog timeDialog;
    private PullToRefreshTableFixHeaderView refreshView;
    private View emptyView;
    private TableFixHeaders tableView;
    private int firstColumnWidth;
    private int columnWidth;
    private int rowHeight;
    private String[] headerTitles;
    /**
     * Server key per table column. Index 0 is the fixed name column (adapter column -1), so
     * adapter column c reads columnKeys[c + 1]. Index 4, premium, is the default sort key.
     */
    private String[] columnKeys = {"symbol", "close", "trans_price", "amount", "premium", "branch_name"};
    private String sortKey;
    private String sortOrder;
    /**
     * Rows loaded so far across all pages. After the first load the adapter holds this same list
     * object, so appends here also change its row count.
     */
    private ArrayList<HSBigDealBean.ItemsBean> items = new ArrayList<>();

    private TextView actionTimeView;
    private TextView volumeView;
    private TextView changeToLastView;
    private TextView averagePremiumView;

    /**
     * One-based page of the latest request. Refresh, date change and sort change reset it to 1,
     * and loadMore raises it. Each response compares its own page with it to drop stale answers.
     */
    private int pageNumber = 1;
    private int backgroundColor;
    private int textColor;

    private HSBigDealDateListBean dateList;
    private Long selectedDate;
    private Context context;
    /**
     * False until a page has been answered and while a load-more request is in flight, so
     * bottom-scroll events cannot start overlapping page requests.
     */
    private boolean canLoadMore = false;
    /**
     * Wheel position of selectedDate; 0 matches the first date that loadDates selects.
     */
    private int selectedDateIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getSupportActionBar().hide();
        setContentView(R.layout.activity_big_deal_list);

        headerTitles = new String[]{"名称", "收盘价", "成交价", "成交额", "溢价率", "买方营业部/卖方营业部"};
        // Night mode picks the night text and background colours, and the adapter reuses both for
        // every cell.
        if (ThemeManager.getInstance().isNightModeLegacy(this)) {
            textColor = ResourceUtil.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtil.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtil.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtil.getColor(R.color.bg);
        }
        refreshView = (PullToRefreshTableFixHeaderView) findViewById(R.id.big_deal_list_view);
        refreshView.setBackgroundColor(backgroundColor);
        emptyView = findViewById(R.id.empty_view_for_all);
        tableView = (TableFixHeaders) refreshView.getRefreshableView();
        tableView.initialize();
        adapter = new BigDealTableAdapter(this);
        tableView.setAdapter(adapter);
        tableView.setOnRowItemClickListener((parent, row) -> onRowClick(parent, row));
        refreshView.setOnRefreshListener(() -> reload());
        tableView.setOnScrollChangeListener(bottom -> loadMore(bottom));
        // The widths and height computed here are read later by the adapter's getWidth and
        // getHeight.
        initSizes();

        actionTimeView = (TextView) findViewById(R.id.big_deal_action_time);
        volumeView = (TextView) findViewById(R.id.big_deal_volume);
        changeToLastView = (TextView) findViewById(R.id.big_deal_change_to_last);
        averagePremiumView = (TextView) findViewById(R.id.big_deal_average_premium);

        findViewById(R.id.big_deal_search_tv).setOnClickListener(this);
        findViewById(R.id.big_deal_action_time).setOnClickListener(this);

        View actionBar = findViewById(R.id.hs_big_deal_action_bar);
        actionBar.findViewById(R.id.hs_big_deal_action_back).setOnClickListener(this);
        actionBar.findViewById(R.id.hs_big_deal_action_search).setOnClickListener(this);

        // The default sort is premium, descending. It is set before loadDates so that the first
        // page request and the header arrows both use it.
        sortKey = columnKeys[4];
        sortOrder = "desc";

        loadDates();
    }

    private void onRowClick(TableFixHeaders parent, int row) {
        // Header taps arrive as row -1 and are ignored here, as are rows past the end of the
        // loaded list.
        if (adapter.getItems() == null || row < 0 || row >= adapter.getItems().size()) {
            return;
        }
        HSBigDealBean.ItemsBean itemsBean = (HSBigDealBean.ItemsBean) adapter.getItems().get(row);
        if (itemsBean != null) {
            Stock stock = new Stock(itemsBean.getName(), itemsBean.getSymbol());
            BigDealListDetailActivity.start(context, stock);
        }
        // The click is tracked even without a bean, with an empty symbol.
        TrackEvent we = new TrackEvent(2808, 2);
        we.addProperty("symbol", itemsBean != null ? itemsBean.getSymbol() : "");
        EventTracker.track(we);
    }

    private void reload() {
        // Pull-to-refresh restarts at page 1 with the current date and sort. A load-more answer
        // still in flight then no longer matches pageNumber and is dropped.
        pageNumber = 1;
        loadBigDeals(selectedDate, sortKey, sortOrder);
    }

    private void loadMore(boolean bottom) {
        if (!bottom || !canLoadMore) {
            return;
        }
        // canLoadMore is cleared before the request, so further bottom events are ignored until
        // this page answers or fails.
        pageNumber ++;
        canLoadMore = false;
        loadBigDeals(selectedDate, sortKey, sortOrder);
    }

    private void initSizes() {
        int screenWidth = ResourceUtil.getScreenWidth(this);
        firstColumnWidth = (int) ResourceUtil.dp2px(this, 80);
        // Four regular columns share the width left after the 80dp fixed column. For example, a
        // 1080px screen at density 3 leaves 1080 - 240 = 840px, so each column gets 210px. Column
        // 4 is wider, so the table scrolls sideways.
        columnWidth = (screenWidth - firstColumnWidth) / 4;
        rowHeight = (int) ResourceUtil.dp2px(this, 50);
    }

    private void loadDates() {
        // Asks for 30 trade dates; the first one returned becomes the selected day and starts the
        // first page load. With no dates the label shows -- and no table request is made.
        StockModuleManager.getInstance().getBasicApi().getHsBlockTradeDates(30, new HostBoundListener<HSBigDealDateListBean>(this) {
            @Override
            public void onResponse(HSBigDealDateListBean bigDealBean) {
                dateList = bigDealBean;
                if (dateList != null && dateList.getItems() != null && dateList.getItems().size() > 0) {
                    // Each date item is a Long timestamp; it is formatted for the label and passed
                    // to the trade request as is.
                    selectedDate = (Long) dateList.getItems().get(0);
                    actionTimeView.setText(DateUtil.formatDate(selectedDate));
                    loadBigDeals(selectedDate, sortKey, sortOrder);
                } else {
                    actionTimeView.setText("--");
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error, true);
            }
        });
    }

    private void loadBigDeals(Long selectedDate, final String sortKey, final String sortOrder) {
        // Records the page this request is for, so the callbacks can tell whether pageNumber has
        // moved on since.
        final int requestPage = pageNumber;
        StockModuleManager.getInstance().getBasicApi().getHsBlockTrades(selectedDate, pageNumber, 60, sortKey, sortOrder, new HostBoundListener<HSBigDealBean>(this) {
            @Override
            public void onResponse(HSBigDealBean hsBigDealBean) {
                // An answer for an outdated page is discarded. For example, page 3 answering after
                // a refresh reset pageNumber to 1 changes nothing.
                if (requestPage != pageNumber) {
                    return;
                }
                refreshView.onRefreshComplete();
                if (hsBigDealBean == null) {
                    BigDealListActivity.this.showEmptyView();
                    return;
                }
                // An empty page 1 shows the empty view. An empty later page does so only if
                // nothing was loaded before; otherwise the existing rows stay.
                if (pageNumber == 1) {
                    if (hsBigDealBean.getItems().size() == 0) {
                        BigDealListActivity.this.showEmptyView();
                        return;
                    }
                } else if (hsBigDealBean.getItems().size() == 0 && items.size() == 0) {
                    BigDealListActivity.this.showEmptyView();
                    return;
                }
                if (pageNumber == 1) {
                    // Page 1 replaces the list with the response's own list object; later pages
                    // append to it.
                    items = (ArrayList<HSBigDealBean.ItemsBean>) hsBigDealBean.getItems();
                } else {
                    items.addAll(hsBigDealBean.getItems());
                }

                adapter.setItems(items);
                // The summary figures come from the latest page. A null value shows -- in the
                // neutral colour; otherwise PrivilegeConfig picks the colour from the value.
                volumeView.setText(hsBigDealBean.getTotal_amount() == null ? "--" : TextFormatter.formatAmount(hsBigDealBean.getTotal_amount()));
                volumeView.setTextColor(hsBigDealBean.getTotal_amount() == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(hsBigDealBean.getTotal_amount()));
                changeToLastView.setText(hsBigDealBean.getAmount_percent() == null ? "--" : TextFormatter.formatPercentFixed(hsBigDealBean.getAmount_percent(), 2));
                changeToLastView.setTextColor(hsBigDealBean.getAmount_percent() == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(hsBigDealBean.getAmount_percent()));
                averagePremiumView.setText(hsBigDealBean.getAvg_premium() == null ? "--" : TextFormatter.formatPercentFixed(hsBigDealBean.getAvg_premium(), 2));
                averagePremiumView.setTextColor(hsBigDealBean.getAvg_premium() == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(hsBigDealBean.getAvg_premium()));
                adapter.notifyDataSetChanged();
                BigDealListActivity.this.showTable();
                // Paging is re-enabled after every successful page, including an empty later page.
                canLoadMore = true;
                // Page 1 returns to the top but keeps the horizontal offset. Later pages keep both
                // offsets, so the appended rows appear below the current view.
                if (pageNumber == 1) {
                    tableView.scrollTo(tableView.getActualScrollX(), 0);
                } else {
                    tableView.scrollTo(tableView.getActualScrollX(), tableView.getActualScrollY());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error, true);
                refreshView.onRefreshComplete();
                // A failed load-more page rolls pageNumber back, so the next bottom scroll asks
                // for that same page again. A failure on page 1 or on an outdated request leaves
                // pageNumber alone.
                if (requestPage > 1 && requestPage == pageNumber) {
                    pageNumber--;
                }
                canLoadMore = true;
            }
        });
    }

    /**
     * The empty view and the table replace each other, so after either call only one of them is
     * visible.
     */
    public void showEmptyView() {
        refreshView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showTable() {
        refreshView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Back finishes the activity. The action-bar search opens a web page and is tracked, the
        // text search opens HSBigDealSearchStockActivity, and the date label opens the picker.
        if (i == R.id.hs_big_deal_action_back) {
            finish();
        } else if (i == R.id.hs_big_deal_action_search) {
            DefaultUrlOpener.INSTANCE.open(this, "https://quotes.example/stock/blockTrade");
            EventTracker.track(new TrackEvent(2808, 3));
        } else if (i == R.id.big_deal_search_tv) {
            openSearch();
        } else if (i == R.id.big_deal_action_time) {
            showDateDialog();
        }
    }

    public void showDateDialog() {
        // Any open picker is dismissed first so only one exists. A fresh dialog is built each
        // time, so its wheel reflects the current date list and selection.
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog = null;
        }
        timeDialog = new BottomDialog(this, R.style.BottomSheetEdit);
        View contentView = View.inflate(this, R.layout.hs_big_deal_dialog, null);
        initDialog(contentView);
        timeDialog.setContentView(contentView);
        timeDialog.setCancelDragEvent(false);
        timeDialog.show();
    }

    private void initDialog(View contentView) {
        TextView ok = (TextView) contentView.findViewById(R.id.tv_strategy_dialog_ok);
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_strategy_dialog_cancel);
        final WheelLoopView wheelLoopView = (WheelLoopView) contentView.findViewById(R.id.wv_select);
        // The wheel is not cyclic and lists the formatted dates in dateList order, so a wheel
        // index is also an index into dateList. Without a date list the wheel gets no adapter.
        wheelLoopView.setCyclic(false);
        if (dateList != null && dateList.getItems() != null) {
            ArrayList<String> dateStrings = new ArrayList<>();
            for (int i = 0; i < dateList.getItems().size(); i++) {
                dateStrings.add(DateUtil.formatDate((Long) dateList.getItems().get(i)));
            }
            wheelLoopView.setAdapter(new WheelStringAdapter(dateStrings));
            wheelLoopView.setCurrentItem(selectedDateIndex);
        }

        ok.setOnClickListener(v -> onDateConfirmed(wheelLoopView, v));
        cancel.setOnClickListener(v -> onDialogCancel(v));
    }

    private void onDateConfirmed(WheelLoopView wheelLoopView, View v) {
        // Applies only when dates exist. The wheel index sets both the date and selectedDateIndex,
        // and paging restarts at 1. The dialog is dismissed and the confirmation tracked either
        // way.
        if (dateList != null && dateList.getItems() != null && dateList.getItems_size() > 0) {
            Long newDate = (Long) dateList.getItems().get(wheelLoopView.getCurrentItem());
            selectedDateIndex = wheelLoopView.getCurrentItem();
            selectedDate = newDate;
            actionTimeView.setText(DateUtil.formatDate(newDate));
            pageNumber = 1;
            loadBigDeals(newDate, sortKey, sortOrder);
        }
        dismissDialog();
        TrackEvent trackEvent = new TrackEvent(2808, 4);
        trackEvent.addProperty("state", "确定");
        EventTracker.track(trackEvent);
    }

    /**
     * Cancelling only dismisses the dialog and tracks the cancel; the date is kept.
     */
    private void onDialogCancel(View v) {
        dismissDialog();
        TrackEvent trackEvent = new TrackEvent(2808, 4);
        trackEvent.addProperty("state", "取消");
        EventTracker.track(trackEvent);
    }

    /**
     * Keeps the reference after dismissing; showDateDialog replaces it on the next open.
     */
    public void dismissDialog() {
        if (timeDialog != null) {
            timeDialog.dismiss();
        }
    }

    private void openSearch() {
        Intent intent = new Intent(this, HSBigDealSearchStockActivity.class);
        startActivity(intent);
    }

    /**
     * Created in onCreate. It reads the activity's sizes, colours, sort state and item list.
     */
    private BigDealTableAdapter adapter;

    /**
     * Column -1 is the frozen name and symbol column and row -1 the header row, with five
     * scrollable columns. Data cells read rows from the activity's items list, while the row count
     * comes from the adapter's own reference, which setItems points at that same list.
     */
    private class BigDealTableAdapter extends SampleTableAdapter {

        /**
         * Cells are drawn through bindView; the string form returned here is always empty.
         */
        @Override
        public CharSequence getCellString(int row, int column) {
            return getCellText(row, column);
        }

        /**
         * Row -1 is the header type and every other row the cell type, matching getViewTypeCount
         * of 2.
         */
        private int TYPE_HEADER = 0;
        private int TYPE_CELL = 1;
        private ArrayList<HSBigDealBean.ItemsBean> items = new ArrayList<>();

        public BigDealTableAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return items.size();
        }

        public String getCellText(int row, int column) {
            return "";
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getColumnCount() {
            // Six titles minus the fixed first column gives five scrollable columns, numbered 0 to
            // 4.
            return headerTitles.length - 1;
        }

        @Override
        public int getWidth(int column) {
            // Column 4, which holds the branch names, gets a fixed 200dp; every other scrollable
            // column gets the computed columnWidth.
            if (column == -1) {
                return firstColumnWidth;
            } else if (column == 4) {
                return (int) ResourceUtil.dp2px(BigDealListActivity.this, 200);
            } else {
                return columnWidth;
            }
        }

        @Override
        public int getHeight(int row) {
            return rowHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            if (row < 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_CELL;
            }
        }

        @Override
        public int getLayoutResource(int row, int column) {
            return R.layout.big_deal_textview;
        }

        @Override
        public void bindView(View convertView, int row, int column) {
            // Views are reused, so text size, colour and gravity are set on every bind rather than
            // assumed.
            int type = getItemViewType(row, column);
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout1);
            LinearLayout layout2 = (LinearLayout) convertView.findViewById(R.id.text1_layout);
            layout.setBackgroundColor(backgroundColor);
            TextView symbolView = (TextView) convertView.findViewById(R.id.item_symbol);
            if (type == TYPE_HEADER) {
                textView.setTextSize(14);
                textView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level3_color, BigDealListActivity.this));
            } else {
                textView.setTextSize(16);
                textView.setTextColor(textColor);
            }
            // Only the fixed column is left-aligned. Its second line, the symbol under the name,
            // is shown for data rows; other columns hide that line.
            if (!isLeftColumn(column)) {
                layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                symbolView.setVisibility(View.GONE);
            } else {
                layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                if (!isLeftColumn(row)) {
                    symbolView.setVisibility(View.VISIBLE);
                }
            }
            // In column 4 data rows the second line holds the seller branch, so it is shown again.
            if (column == 4 && row != -1) {
                symbolView.setVisibility(View.VISIBLE);
            }
            // Header row: show the sort icon for the active sort column
            if (isLeftColumn(row)) {
                // Every header first gets the default icon and the active key an up or down arrow.
                // The name and branch headers (columns -1 and 4) then end with no icon.
                textView.setCompoundDrawablePadding(5);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_default, BigDealListActivity.this), null);
                if (TextUtils.equals(sortKey, columnKeys[column + 1])) {
                    if (sortOrder.equals("asc")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_up, BigDealListActivity.this), null);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_down, BigDealListActivity.this), null);
                    }
                }
                if ((column == -1) | (column == 4)) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            if (type == TYPE_HEADER) {
                // The header's key is stored as the view's tag, and onHeaderClick reads it back to
                // learn which column was tapped.
                final String key = BigDealListActivity.this.columnKeys[column + 1];
                textView.setText(BigDealListActivity.this.headerTitles[column + 1]);
                textView.setTextSize(14);
                convertView.setTag(key);
                convertView.setOnClickListener(v -> onHeaderClick(column, textView, v));
            } else {
                // With no rows loaded, data cells are left unfilled.
                if (BigDealListActivity.this.items.size() == 0) {
                    return;
                }
                final String key = BigDealListActivity.this.columnKeys[column + 1];
                switch (key) {
                    case "symbol":
                        if (TextUtils.isEmpty(BigDealListActivity.this.items.get(row).getName())) {
                            textView.setText("--");
                        } else {
                            textView.setText(BigDealListActivity.this.items.get(row).getName());
                        }

                        if (TextUtils.isEmpty(BigDealListActivity.this.items.get(row).getSymbol())) {
                            symbolView.setText("--");
                        } else {
                            symbolView.setText(BigDealListActivity.this.items.get(row).getSymbol());
                        }
                        break;
                    case "close":
                        // Both prices are formatted using the row's own tick size.
                        textView.setText(StockUtils.formatPrice(BigDealListActivity.this.items.get(row).getTick_size(), BigDealListActivity.this.items.get(row).getClose()));
                        break;
                    case "trans_price":
                        textView.setText(StockUtils.formatPrice(BigDealListActivity.this.items.get(row).getTick_size(), BigDealListActivity.this.items.get(row).getTrans_price()));
                        break;
                    case "amount":
                        textView.setText(TextFormatter.formatAmount(BigDealListActivity.this.items.get(row).getAmount()));
                        break;
                    case "premium":
                        textView.setText(TextFormatter.formatPercentNullable(BigDealListActivity.this.items.get(row).getPremium(), 2));
                        textView.setTextColor(BigDealListActivity.this.items.get(row).getPremium() == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(BigDealListActivity.this.items.get(row).getPremium()));
                        break;
                    case "branch_name":
                        // The buyer branch goes on the main line in the greater colour and the
                        // seller branch on the second line in the less colour, both right-aligned.
                        textView.setText(BigDealListActivity.this.items.get(row).getBuyBranchName());
                        textView.setTextColor(PrivilegeConfig.getInstance().getGreaterCode());
                        symbolView.setText(BigDealListActivity.this.items.get(row).getSellBranchName());
                        symbolView.setTextColor(PrivilegeConfig.getInstance().getLessCode());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        symbolView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);

                        layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        layout2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        break;
                }
            }
        }

        private void onHeaderClick(int column, TextView textView, View v) {
            // The fixed name column does not sort. Tapping the active column flips its order and
            // tapping another starts descending, e.g. premium desc → premium asc, then amount →
            // amount desc.
            if (column == -1) {
                return;
            }
            String key = (v.getTag()).toString();
            if (TextUtils.equals(sortKey, key)) {
                sortOrder = "asc".equals(sortOrder) ? "desc" : "asc";
            } else {
                sortOrder = "desc";
            }
            sortKey = key;
            updateSortIcon(sortOrder, textView);
            // Restarts at page 1 with the new sort, and the ternary passes only desc or asc.
            // notifyDataSetChanged redraws every header, so the previous column loses its arrow.
            pageNumber = 1;
            loadBigDeals(selectedDate, sortKey, "desc".equals(sortOrder) ? "desc" : "asc");
            notifyDataSetChanged();
        }

        public void setItems(ArrayList<HSBigDealBean.ItemsBean> items) {
            // Stores the reference rather than a copy, so later appends to the activity list
            // change getRowCount.
            this.items = items;
        }

        public ArrayList<HSBigDealBean.ItemsBean> getItems() {
            return items;
        }

        private boolean isLeftColumn(int column) {
            // Used with both row and column values: -1 marks the header row or the fixed column.
            return column == -1;
        }
    }

    private void updateSortIcon(String sortOrder, TextView textView) {
        // Sets the tapped header's arrow at once, before the redraw from notifyDataSetChanged.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ResourceUtil.getAttrDrawable("asc".equals(sortOrder) ? R.attr.attr_icon_sort_up : R.attr.attr_icon_sort_down, this), null);
    }
}
