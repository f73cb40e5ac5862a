/*
 * Shows the stocks of one industry in a table with a fixed name column, sorted by percent change
 * with suspended stocks last. onCreate sets up colours and the table. loadIndustryStocks then
 * fills symbols from the server and requests quotes for them in batches of 50 through loadQuotes.
 * Each batch reply lands in the shared quotes list, which is re-sorted and handed by reference to
 * QuoteTableAdapter, so the adapter and the row click handler read the same list. Pull-to-refresh
 * clears quotes and re-requests whole quotes, while a ten-second timer running between onResume
 * and onPause only merges new prices into quotes already held.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.F10IndBean;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.commonui.widget.tablefixheaders.SampleTableAdapter;
import com.sollenex.android.commonui.widget.tablefixheaders.TableFixHeaders;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.temp.stock.ListPartitioner;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * F10 行业个股列表页
 *
 */
public class F10IndustryListActivity extends BaseActivity {

    private final String logTag = getClass().getSimpleName();

    /**
     * Read from the extras written by start; getStringExtra gives null for a missing key, and
     * industryName becomes the screen title as is.
     */
    private String industryCode;
    private String industryName;

    private PullToRefreshTableFixHeaderView industryListView;

    // Table
    private TableFixHeaders tableHeaders;
    private QuoteTableAdapter adapter;
    /**
     * Pixel sizes set by computeSizes before any rows arrive; firstColumnWidth belongs to the
     * fixed column, which the table addresses as column -1.
     */
    private int firstColumnWidth, otherColumnWidth, rowHeight;
    /**
     * Indexed by column + 1, so the fixed column -1 maps to symbol, column 0 to current and column
     * 1 to percent; columnTitles follows the same order.
     */
    private String[] columnKeys = new String[]{"symbol", "current", "percent"};
    private String[] columnTitles;

    /**
     * Used in bindView to pick the up or down text colour from a change value.
     */
    private ChartScaler colorFormatter;
    private int textColor;
    private int backgroundColor;

    private View emptyView;
    private View networkErrorView;
    /**
     * Quotes shown in the table; batch replies append to it or merge into it, and after setQuotes
     * the adapter holds this same list object.
     */
    private List<StockQuote> quotes = new ArrayList<>();

    /**
     * Handle of the periodic refresh, kept so onPause can cancel it.
     */
    private Subscription refreshSubscription;

    private boolean loaded = false;
    /**
     * Symbols of the industry, filled by loadIndustryStocks; pull-to-refresh and the timer request
     * quotes for this list.
     */
    private ArrayList<String> symbols = new ArrayList<>();

    /**
     * Launch helper; the extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, String indCode, String indName) {
        Intent intent = new Intent(context, F10IndustryListActivity.class);
        intent.putExtra("extra_ind_code", indCode);
        intent.putExtra("extra_ind_name", indName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_f10_industry_list);

        if (getIntent() != null) {
            industryCode = getIntent().getStringExtra("extra_ind_code");
            industryName = getIntent().getStringExtra("extra_ind_name");
        }

        setTitle(industryName);

        columnTitles = new String[]{"名称", "当前价", "涨跌幅"};

        // about color
        if (ThemeManager.getInstance().isNightMode()) {
            // Colours are read once here, so a theme change while the activity is open is not
            // picked up until it is recreated.
            textColor = ResourceUtil.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtil.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtil.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtil.getColor(R.color.bg);
        }
        colorFormatter = ChartScaler.getInstance();

        industryListView = (PullToRefreshTableFixHeaderView) findViewById(R.id.f10_industry_list_view);
        emptyView = findViewById(R.id.empty_data_ll);
        networkErrorView = findViewById(R.id.network_error_ll);

        industryListView.setBackgroundColor(backgroundColor);

        // setup table view
        if (!NetworkUtil.isNetworkConnected()) {
            // Without a connection, the network error view is shown and setup stops, leaving
            // adapter and listeners unset; symbols stays empty, so the timer started in onResume
            // requests nothing.
            showState(false, true);
            return;
        }

        showState(false, false);
        tableHeaders = (TableFixHeaders) industryListView.getRefreshableView();
        tableHeaders.initialize();
        adapter = new QuoteTableAdapter(this);
        tableHeaders.setAdapter(adapter);
        tableHeaders.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
            @Override
            public void onRowItemClick(TableFixHeaders parent, int row) {

            }
        });

        industryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first lets the replies rebuild the list by appending (automatic false),
                // so afterwards the list holds only the quotes this refresh returned.
                quotes.clear();
                // Same batching as the first load: 120 symbols become three requests of 50, 50 and
                // 20, and each reply re-sorts and redraws on arrival.
                List<List<String>> symbolsList = ListPartitioner.partition(symbols, 50);
                for (List<String> symbolList : symbolsList) {
                    loadQuotes(symbolList, false);
                }
            }
        });

        tableHeaders.setOnScrollChangeListener(new TableFixHeaders.OnTableScrollListener() {
            @Override
            public void onScrollChanged(boolean isScrollOnSelectedArea) {
            }
        });
        // Sizes are computed before loading so getWidth and getHeight have values when rows
        // arrive; the progress dialog is closed by the first quote reply, success or failure.
        computeSizes();
        showProgressDialog();
        loadIndustryStocks();
    }

    /**
     * Shows exactly one of the table, the empty view and the network error view; the table is
     * visible only when both flags are false.
     */
    private void showState(boolean isEmpty, boolean isNetworkError) {
        industryListView.setVisibility((!isEmpty && !isNetworkError) ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        networkErrorView.setVisibility(isNetworkError ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    /**
     * Fills symbols from the forum stock list, then requests their quotes. An empty or failed
     * reply shows the empty view, not the network error view, and closes the dialog itself because
     * no quote request will follow.
     */
    private void loadIndustryStocks() {
        // The industry's stocks are its forum stocks (the caller gives no industry class).
        StockModuleManager.getInstance().getBasicApi().getForumStocks(industryCode, "",
                new ClientCallback<ArrayList<F10IndBean>>(this) {
                    @Override
                    public void onSuccess(ArrayList<F10IndBean> response) {
                        if (response != null && response.size() > 0) {
                            showState(false, false);
                            // symbols is appended to, not reset; this runs only from onCreate, so
                            // the list starts empty.
                            for (F10IndBean stock : response) {
                                symbols.add(stock.symbol);
                            }
                            List<List<String>> symbolsList = ListPartitioner.partition(symbols, 50);
                            for (List<String> symbolList : symbolsList) {
                                loadQuotes(symbolList, false);
                            }
                        } else {
                            // 查询结果为空
                            showState(true, false);
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                        // 请求失败
                        showState(true, false);
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 获取quotes
     */
    private void loadQuotes(List<String> symbolList, final boolean automatic) {
        // Requests quotes for one batch as a comma-joined symbol string. With automatic true
        // (timer ticks), prices are merged into the held quotes instead of appended, which would
        // duplicate rows. Every reply re-sorts the whole shared list and redraws it, then restores
        // the table's scroll offset.
        StockModuleManager.getInstance().getBasicApi().getStockQuotes(NumberFormatUtil.join(symbolList, ","),
                null, new ClientCallback<List<StockQuote>>(this) {
                    @Override
                    public void onSuccess(List<StockQuote> response) {
                        dismissProgressDialog();
                        industryListView.onRefreshComplete();

                        // An empty batch reply leaves the list and the visible state as they were.
                        if (response != null && response.size() > 0) {
                            showState(false, false);
                            if (automatic) {
                                mergeQuotes(response);
                            } else {
                                quotes.addAll(response);
                            }
                            sortQuotes(quotes);
                            adapter.setQuotes(quotes);
                            adapter.notifyDataSetChanged();
                            // scroll table to previous scroll position
                            tableHeaders.scrollTo(tableHeaders.getActualScrollX(), tableHeaders.getActualScrollY());
                        }

                        loaded = true;
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                        Log.e(logTag, "onErrorResponse:" + error.toString());
                        loaded = true;
                        // A failed batch shows the empty view only while no quotes have loaded.
                        if (quotes.isEmpty()) {
                            showState(true, false);
                        }
                        industryListView.onRefreshComplete();
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Copies current, change and percent from each new quote onto every held quote with the same
     * symbol; name and status keep their old values. Symbols not already held are dropped, so
     * timer ticks never add rows. The work grows as batch size times list size.
     */
    private void mergeQuotes(List<StockQuote> newQuotes) {
        // 合并数据，将最新的价格数据合并到原数据列表
        for (int i = 0; i < newQuotes.size(); i++) {
            StockQuote newQuote = newQuotes.get(i);
            for (StockQuote quote : quotes) {
                if (TextUtils.equals(newQuote.symbol, quote.symbol)) {
                    quote.current = newQuote.current;
                    quote.change = newQuote.change;
                    quote.percent = newQuote.percent;
                }
            }
        }
    }

    /**
     * Orders suspended stocks last and the rest by percent, highest first. Example: percents 2.5,
     * suspended, -1.0 sort to 2.5, -1.0, suspended. Equal percents compare as 0 and keep their
     * order, since Collections.sort is stable.
     */
    private void sortQuotes(List<StockQuote> quoteList) {
        Collections.sort(quoteList, new Comparator<StockQuote>() {
            @Override
            public int compare(StockQuote lhs, StockQuote rhs) {
                // 停牌往下排,其他基於percent比較
                if (isSuspended(lhs))
                    return isSuspended(rhs) ? 0 : 1;
                else if (isSuspended(rhs))
                    return -1;
                else {
                    // Only the sign of the difference is returned, because casting a small
                    // difference such as 0.3 to int would give 0 and treat the two as equal.
                    float value = lhs.percent - rhs.percent;
                    if (value > 0) {
                        return -1;
                    } else if (value < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopAutoRefresh in onPause, so the timer runs only while the activity is in
        // the foreground.
        startAutoRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAutoRefresh();
    }

    private void startAutoRefresh() {
        // First tick after 10 seconds, then every 10 seconds. A tick requests only during trading
        // time and only once symbols is filled, and it re-sends every batch with automatic true.
        refreshSubscription = RxSchedulers.mainWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (StockUtils.isTradingTime()) {
                    // only refresh data if there is data
                    if (symbols != null && symbols.size() > 0) {
                        // 自动刷新的时候，将所有的symbols分成50个一组，然后更新所有的symbol
                        List<List<String>> symbolsList = ListPartitioner.partition(symbols, 50);
                        for (List<String> symbolList : symbolsList) {
                            // 自动刷新的时候，不更新全量的数据，只更新数据
                            loadQuotes(symbolList, true);
                        }
                    }
                }
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    private void stopAutoRefresh() {
        // Unsubscribing ends the periodic ticks; the next onResume creates a new subscription.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    /**
     * Feeds TableFixHeaders, where row -1 is the header row and column -1 the fixed name column.
     * bindView fills cells from the activity's quotes list, which setQuotes makes the same object
     * as this adapter's own field.
     */
    private class QuoteTableAdapter extends SampleTableAdapter {

        private int headerType = 0;
        private int bodyType = 1;
        private List<StockQuote> quotes = new ArrayList<>();

        public QuoteTableAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Matches the activity list's size once setQuotes has run; before that it is zero, so
            // no body rows are bound.
            return quotes.size();
        }

        @Override
        public int getColumnCount() {
            // Counts only the two scrolling columns (current and percent); the name column is the
            // extra column -1.
            return columnTitles.length - 1;
        }

        @Override
        public int getWidth(int column) {
            return column == -1 ? firstColumnWidth : otherColumnWidth;
        }

        @Override
        public int getHeight(int row) {
            return rowHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Negative rows form the header row; giving it its own view type keeps recycled header
            // and body views apart.
            if (row < 0) {
                return headerType;
            } else {
                return bodyType;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getLayoutResource(int row, int column) {
            return R.layout.margin_list_textview;
        }

        /**
         * Styles and fills one recycled cell. Because views are reused, each call resets the
         * background, gravity, text size, colour and symbol-line visibility before setting the
         * text for its column.
         */
        @Override
        public void bindView(View convertView, int row, int column) {
            int type = getItemViewType(row, column);
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.layout1);
            linearLayout.setBackgroundColor(backgroundColor);
            TextView symbolV = (TextView) convertView.findViewById(R.id.item_symbol);
            textView.setTextColor(Color.RED);

            if (type == headerType) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level3_color, F10IndustryListActivity.this));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                textView.setTextColor(textColor);
            }

            if (type != headerType) {
                // The listener set on each bind replaces the one left from the view's previous
                // position; at tap time it reads the stock at this row and opens its detail page.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StockQuote data = F10IndustryListActivity.this.quotes.get(row);
                        StockDetailActivity.start(getContext(), new Stock(data.symbol));
                    }
                });
            }

            // Price columns are right-aligned with the symbol line hidden; the fixed column is
            // left-aligned and can show the symbol under the name.
            if (!isHeaderColumn(column)) {
                linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                symbolV.setVisibility(View.GONE);
            } else {
                linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                if (!isHeaderColumn(row))
                    symbolV.setVisibility(View.VISIBLE);
            }

            if (type == headerType) {
                // Header cells are tagged with their column key; for example, the percent header
                // gets percent.
                String sortKey = columnKeys[column + 1];
                textView.setText(columnTitles[column + 1]);
                convertView.setTag(sortKey);
            } else {
                // Body cells are filled only while the activity list holds quotes.
                if (F10IndustryListActivity.this.quotes.size() != 0) {
                    switch (columnKeys[column + 1]) {
                        case "symbol":
                            textView.setText(F10IndustryListActivity.this.quotes.get(row).name);
                            symbolV.setText(F10IndustryListActivity.this.quotes.get(row).symbol);
                            break;
                        case "current":
                            // The price is shown with two decimals and coloured by the absolute
                            // change.
                            textView.setText(String.format("%.2f", F10IndustryListActivity.this.quotes.get(row).current));
                            textView.setTextColor(colorFormatter.getChangeColor(F10IndustryListActivity.this.quotes.get(row).change));
                            break;
                        case "percent":
                            StockQuote data = F10IndustryListActivity.this.quotes.get(row);
                            String quoteStr;
                            // A suspended stock shows a fixed label and keeps the text colour set
                            // above. Otherwise a zero percent is coloured as a zero change even
                            // when change itself is non-zero.
                            if (isSuspended(data)) {
                                quoteStr = "停牌";
                            } else {
                                if (F10IndustryListActivity.this.quotes.get(row).percent == 0) {
                                    textView.setTextColor(colorFormatter.getChangeColor(0.0));
                                } else {
                                    textView.setTextColor(colorFormatter.getChangeColor(F10IndustryListActivity.this.quotes.get(row).change));
                                }
                                quoteStr = NumberFormatUtil.formatPercent(F10IndustryListActivity.this.quotes.get(row).percent, 2);
                            }
                            textView.setText(quoteStr);
                            break;
                        default:
                            break;
                    }

                }
            }
        }

        @Override
        public CharSequence getCellString(int row, int column) {
            // Cell text is set in bindView; cellText returns an empty string for every cell.
            return cellText(row, column);
        }

        public String cellText(int row, int column) {
          return "" ;
        }

        private boolean isHeaderColumn(int column) {
            return column == -1;
        }

        public void setQuotes(List<StockQuote> quotes) {
            this.quotes = quotes;
        }
    }

    /**
     * The first column gets 142 dp converted by DensityUtil, and the two other columns split the
     * rest of the screen width. For example, a 1080 px screen and a 426 px first column give (1080
     * - 426) / 2 = 327 px each. Rows are 50 dp high.
     */
    private void computeSizes() {
        int screenW = DensityUtil.getScreenWidth(this);
        firstColumnWidth = (int) DensityUtil.dp2px(this, 142);
        otherColumnWidth = (screenW - firstColumnWidth) / 2;
        rowHeight = (int) DensityUtil.dp2px(this, 50);
    }

    private boolean isSuspended(StockQuote quote) {
        // Compares the quote's status code with the SUSPEND constant's value; the sort and the
        // percent column both rely on it.
        return quote.status == StockStatus.SUSPEND.value();
    }

}
