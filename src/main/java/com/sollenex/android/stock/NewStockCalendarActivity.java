/*
 * Shows upcoming new stock offerings in a table with a fixed first column and a header row, filled
 * by one request through AlgorithmApi. onCreate resolves the theme colours, wires the table, its
 * adapter and the row-click and refresh listeners, sizes the columns, then requests the data. The
 * response callback switches between the table, an empty-data view and a network-error view. The
 * inner adapter reads the activity's fields (column keys, titles, sizes, colours and the outer
 * stock list) each time it binds a cell.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.model.NewStock;
import com.sollenex.android.stock.view.TableFixHeaders;

import java.util.ArrayList;

/**
 * 新股日历
 */
public class NewStockCalendarActivity extends BaseActivity {
    /**
     * Indexed with column + 1, because the table numbers the fixed first column -1; set in
     * onCreate.
     */
    private String[] headerTitles;
    /**
     * Kept parallel to headerTitles, so column -1 maps to "symbol" and column 2 to
     * "apply_end_date"; bindCellView picks what each cell shows by these keys.
     */
    private String[] columnKeys = {"symbol", "issprice", "lotwin_amount", "apply_end_date"};
    private int firstColumnWidth;
    private int otherColumnWidth;
    private int rowHeaderHeight;
    private int textColor;//字体颜色
    private int backgroundColor;//背景色
    /**
     * Replaced by each non-empty response; bindCellView reads cell data from this list, while the
     * adapter counts rows from its own reference, and onResponse sets both to the same list.
     */
    private ArrayList<NewStock> stocks = new ArrayList<NewStock>();
    private CalendarTableAdapter adapter;
    private PullToRefreshTableFixHeaderView refreshTableView;
    private TableFixHeaders fixHeadersTable;
    private Context context;
    private View emptyView;
    private View networkErrorView;
    private View emptyDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_stock_calendar_list);
        setTitle("新股日历");

        // Four titles, one per column key; getColumnCount reports 3 because the first title
        // belongs to the fixed column.
        headerTitles = new String[]{"名称/代码", "招股价", "入场费","认购截止"};

        // Colours are resolved once here and then used by every cell bind, so a later theme switch
        // does not change cells already created here.
        if (ThemeManager.getInstance().isNightMode()) {
            textColor = ResourceUtil.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtil.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtil.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtil.getColor(R.color.bg);
        }
        disableSwipeBack();
        context = this;
        refreshTableView = (PullToRefreshTableFixHeaderView) findViewById(R.id.margin_list_view);
        refreshTableView.setBackgroundColor(backgroundColor);
        // With pulling disabled, data is loaded only by the onRefreshRequested call at the end of
        // onCreate.
        refreshTableView.setPullToRefreshEnabled(false);
        emptyView = findViewById(R.id.empty_view_for_all);
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);

        fixHeadersTable = (TableFixHeaders)refreshTableView.getRefreshableView();
        fixHeadersTable.setup();

        adapter = new CalendarTableAdapter(this);
        fixHeadersTable.setAdapter(adapter);
        fixHeadersTable.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
            @Override
            public void onRowItemClick(TableFixHeaders parent, int row) {
                // Ignores the header row (-1) and any index outside the adapter's current list.
                if (adapter.getStocks() == null || row < 0 || row >= adapter.getStocks().size())
                    return;
                NewStock stock = adapter.getStocks().get(row);
                if (stock != null) {
                    WebRouter.open(UrlBuilder.buildUrl(
                            String.format("/broker/newStockInfo?symbol=%s",
                                    stock.getSymbol())), NewStockCalendarActivity.this);
                }
                // The tracking event is sent for every in-range row click, even when the stock
                // entry is null.
                TrackEvent event = new TrackEvent(2801, 1);

                EventTracker.getInstance().track(event);
            }
        });
        refreshTableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRequested();
            }
        });

        computeColumnWidths();
        onRefreshRequested();
    }

    /**
     * Null and empty responses both show the empty view; otherwise the table is made visible if
     * hidden, the list is handed to both activity and adapter, and the view scrolls back to the
     * top while keeping its horizontal offset.
     */
    private void onRefreshRequested(){

        AlgorithmApi.getInstance().getNewStocks(new ClientCallback<ArrayList<NewStock>>(this) {
            @Override
            public void onResponse(ArrayList<NewStock> newStockArrayList) {
                if (newStockArrayList==null){
                    showEmptyView();
                } else if (newStockArrayList.size()==0){
                    showEmptyView();
                } else {
                    if (refreshTableView.getVisibility() == View.GONE){
                        showTable();
                    }
                    refreshTableView.onRefreshComplete();
                    stocks = newStockArrayList;
                    adapter.setStocks(stocks);
                    adapter.notifyDataSetChanged();
                    fixHeadersTable.scrollTo(fixHeadersTable.getActualScrollX(), 0);
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                // Any failure hides the table and shows the network-error view; the previous rows
                // stay in the adapter.
                showNetworkError();
            }
        });

    }

    private void showTable() {
        emptyDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        refreshTableView.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        emptyDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        refreshTableView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyDataView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        refreshTableView.setVisibility(View.GONE);
    }

    /**
     * Example: a 1080 px wide screen at density 3 gives a 450 px first column, (1080 - 450) / 3 =
     * 210 px per other column and 150 px rows; integer division drops any remainder pixels.
     */
    private void computeColumnWidths() {
        int screenWidth = DensityUtil.getScreenWidth(context);
        firstColumnWidth = (int) DensityUtil.dpToPx(context, 150);
        otherColumnWidth = (screenWidth - firstColumnWidth) / 3;
        rowHeaderHeight = (int) DensityUtil.dpToPx(this, 50);
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
    /**
     * Table adapter whose rows come from the activity's stock list; row -1 is the header row and
     * column -1 the fixed first column.
     */
    private class CalendarTableAdapter extends SampleTableAdapter {
        /**
         * The two view types, header and content, match getViewTypeCount.
         */
        private int headerType = 0;
        private int contentType = 1;
        private ArrayList<NewStock> stocks = new ArrayList<NewStock>();

        @Override
        public CharSequence getCellValue(int row, int column) {
            return getCellText(row, column);
        }

        public CalendarTableAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return stocks.size();
        }

        @Override
        public int getColumnCount() {
            // Three scrollable columns, numbered 0 to 2, beside the fixed column -1.
            return headerTitles.length-1;
        }

        @Override
        public int getColumnWidth(int column) {
            return (column == -1) ? firstColumnWidth : otherColumnWidth;
        }

        @Override
        public int getRowHeight(int row) {
            return rowHeaderHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            return row < 0 ? headerType : contentType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Always returns an empty string, so getCellValue gives ""; visible text is set only in
         * bindCellView.
         */
        public String getCellText(int row, int column) {
            return "";
        }

        @Override
        public int getLayoutId(int row, int column) {
            return R.layout.margin_list_textview;
        }

        @Override
        public void bindCellView(View view, int row, int column) {
            int type = getItemViewType(row, column);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
            layout1.setBackgroundColor(backgroundColor);
            TextView symbol = (TextView) view.findViewById(R.id.item_symbol);
            textView.setTextColor(Color.RED);
            if (type == headerType) {
                // Header cells use 13 dip text in the theme's level-3 colour; content cells use 17
                // dip text in the resolved textColor, so the red set just above never stays.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level3_color,
                        (Activity) context));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textView.setTextColor(textColor);
            }
            // The fixed column is left-aligned and shows the symbol line only on data rows; the
            // other columns are right-aligned with the symbol line hidden.
            if (!isHeaderIndex(column)) {
                layout1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                symbol.setVisibility(View.GONE);
            } else {
                layout1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                symbol.setVisibility(isHeaderIndex(row) ? View.GONE : View.VISIBLE);
            }
            if (type == headerType) {
                // The header's key is stored as the view's tag alongside its title.
                String key = columnKeys[column + 1];

                textView.setText(headerTitles[column + 1]);
                view.setTag(key);
            } else if (NewStockCalendarActivity.this.stocks.size() != 0) {
                switch (columnKeys[column + 1]) {
                    case "symbol":
                        textView.setText(NewStockCalendarActivity.this.stocks.get(row).getName());
                        symbol.setText(NewStockCalendarActivity.this.stocks.get(row).getSymbol());
                        symbol.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.drawable.tag_hk), null, null, null);
                        symbol.setCompoundDrawablePadding(10);
                        break;
                    case "issprice":
                        // Both bounds are formatted to two decimals and compared as text: 3.1 and
                        // 3.1 give one line "3.10"; 2.5 and 3.2 give two smaller lines "2.50" and
                        // "～3.20". setTextSize(float) here is in sp.
                        String issPriceMin = String.format("%.2f", NewStockCalendarActivity.this.stocks.get(row).getIsspriceMin());
                        String issPriceMax = String.format("%.2f", NewStockCalendarActivity.this.stocks.get(row).getIsspriceMax());
                        if (TextUtils.equals(issPriceMin,issPriceMax)){
                            textView.setSingleLine(true);
                            textView.setTextSize(17);
                            textView.setText(issPriceMin);
                        } else {
                            textView.setGravity(Gravity.RIGHT);
                            textView.setSingleLine(false);
                            textView.setTextSize(14);
                            textView.setText(issPriceMin + "\n" + "～" + issPriceMax);
                        }
                        break;
                    case "lotwin_amount":
                        // The amount is turned into a Double and truncated toward zero, so 3030.30
                        // shows as "3030".
                        textView.setText(String.valueOf(Double.valueOf(NewStockCalendarActivity.this.stocks.get(row).getLotwinAmount()).intValue()));
                        break;
                    case "apply_end_date":
                        textView.setText(DateFormatUtil.formatDate(NewStockCalendarActivity.this.stocks.get(row).getApplyEndDate()));
                        break;
                }
            }

        }

        private boolean isHeaderIndex(int index) {
            return index == -1;
        }

        /**
         * Stores the given list by reference; callers must call notifyDataSetChanged afterwards,
         * as onResponse does.
         */
        public void setStocks(ArrayList<NewStock> stocks) {
            this.stocks = stocks;
        }

        public ArrayList<NewStock> getStocks() {
            return stocks;
        }
    }

}
