/*
 * Loads a list of new stock listings from the basic API and shows them in a table with a fixed
 * header row and a fixed first column. onCreate picks the colours, finds the views, attaches the
 * adapter, sizes the columns and then starts the first request. On success, requestNewStocks
 * stores the list in the activity's stocks field and passes the same list to the adapter; bindView
 * reads the activity field while getRowCount reads the adapter's copy of the reference.
 * showContent, showEmpty and showNetworkError swap between the table and the two placeholder
 * views. Tapping a row opens that stock's info page by symbol and reports a track event.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.commonui.widget.tablefixheaders.SampleTableAdapter;
import com.sollenex.android.commonui.widget.tablefixheaders.TableFixHeaders;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.stockmodule.model.NewStock;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.util.DateUtil;

import java.util.ArrayList;

public class NewStockCalendarActivity extends StockModuleBaseActivity {

    private PullToRefreshTableFixHeaderView pullRefreshView;
    private TableFixHeaders tableView;
    /**
     * Header labels, index-aligned with fieldKeys. Index 0 belongs to the fixed first column and
     * the rest to the scrolling columns.
     */
    private String[] titles;

    private Context context;
    private StockCalendarAdapter adapter;

    /**
     * Pixel sizes computed once by initColumnSizes and read by the adapter's getWidth and
     * getHeight.
     */
    private int columnWidth;
    private int firstColumnWidth;
    private int headerHeight;
    /**
     * Chosen once in onCreate and applied by bindView to every cell background and data-cell text.
     */
    private int textColor;
    private int backgroundColor;
    /**
     * Container holding the two placeholders below; only the inner views and the table are
     * toggled, never the container itself.
     */
    private View emptyView;
    private View networkErrorView;
    private View emptyDataView ;
    /**
     * Column key table. The adapter maps table column c to fieldKeys[c + 1], so the fixed column
     * (-1) shows "symbol" and columns 0 to 2 show the other three.
     */
    private String[] fieldKeys = {"symbol", "issprice", "lotwin_amount", "apply_end_date"};



    /**
     * Replaced by each non-empty successful load. It is the same list object handed to the
     * adapter.
     */
    private ArrayList<NewStock> stocks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_stock_calendar_list);
        setTitle("新股日历");

        // Must be set before initColumnSizes, which divides by titles.length - 1.
        titles = new String[]{"名称", "招股价", "入场费", "认购截止"};

        int textColor;
        int backgroundColor;
        // When isAppReady() is false the day colours are used, otherwise the night ones.
        if (!AppRouter.isAppReady()) {
            textColor = ResourceUtil.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtil.getColor(R.color.bg);
        } else {
            textColor = ResourceUtil.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtil.getColor(R.color.bg_night);
        }
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        context = this;
        pullRefreshView = (PullToRefreshTableFixHeaderView) findViewById(R.id.margin_list_view);
        pullRefreshView.setBackgroundColor(backgroundColor);
        // Pulling is turned off here, so the refresh listener set below runs only if a refresh is
        // started some other way.
        pullRefreshView.setPullToRefreshEnabled(false);

        emptyView = findViewById(R.id.empty_view_for_all);
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);
        tableView = (TableFixHeaders) pullRefreshView.getRefreshableView();
        tableView.initialize();

        adapter = new StockCalendarAdapter(this);
        tableView.setAdapter(adapter);

        tableView.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
            @Override
            public void onRowItemClick(TableFixHeaders parent, int row) {
                // Bounds are checked against the adapter's list, the same one the table counts
                // rows from.
                if (adapter.getStocks() == null || row < 0 || row >= adapter.getStocks().size()) {
                    return;
                }
                NewStock stock = adapter.getStocks().get(row);
                if (stock != null) {
                    DefaultUrlOpener.INSTANCE.open(NewStockCalendarActivity.this, SnowBall.buildUrl(String.format("/broker/newStockInfo?symbol=%s", stock.getSymbol())));
                }
                // Reported for every in-range row tap, including one whose stock is null and
                // opened nothing.
                EventFacade.report(new TrackEvent(2801,1));//点击新股日历统计
            }
        });

        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestNewStocks();
            }
        });
        // Widths must exist before the table lays out cells, so this runs before the data request.
        initColumnSizes();

        requestNewStocks();
    }


    /**
     * Fetches the list and routes the result to one of the three display states.
     */
    private void requestNewStocks() {
        StockModuleManager.getInstance().getBasicApi().getHkNewStockList(new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                ArrayList<NewStock> stocks = (ArrayList<NewStock>) result;
                onStocksLoaded(stocks);
            }

            public void onStocksLoaded(ArrayList<NewStock> result) {
                // Both early returns skip onRefreshComplete and leave the adapter holding its
                // previous rows, which stay hidden behind the empty view.
                if (result == null) {//返回为空，显示空页面
                    showEmpty();
                    return;
                }
                if(result.size()==0) {
                    showEmpty();//显示空页面
                    return;
                }

                // The table is GONE only after showEmpty or showNetworkError, so this restores it
                // when data arrives after an error or an empty result.
                if(pullRefreshView.getVisibility()==View.GONE) {//代表此前发生了空或错误，
                    //需显示原内容页
                    showContent();
                }
                pullRefreshView.onRefreshComplete();
                // No field named stocks exists in the listener, so this assigns the activity's
                // field, which bindView reads.
                stocks = result;
                adapter.setStocks(stocks);
                adapter.notifyDataSetChanged();
                // Keeps the current horizontal scroll but returns to the top row so the new list
                // starts from its beginning.
                tableView.scrollTo(tableView.getActualScrollX(), 0);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                showNetworkError();//显示网络错误
            }
        });
    }
    /**
     * The three show methods make exactly one of table, error view and empty view visible.
     */
    private void showContent() {
        emptyDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        pullRefreshView.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {//网络请求错误，显示网络错误提示
        emptyDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        pullRefreshView.setVisibility(View.GONE);//隐藏原内容
    }

    private void showEmpty() {//显示空页面
        emptyDataView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        pullRefreshView.setVisibility(View.GONE);//隐藏原内容
    }


    /**
     * Example: a 1080 px wide screen at density 3 gives firstColumnWidth 450 px and columnWidth
     * (1080 - 450) / 3 = 210 px. Integer division drops any remainder.
     */
    private void initColumnSizes() {
        int screenWidth = DisplayUtils.getScreenWidthCompat(context);
        firstColumnWidth = (int) DisplayUtils.dipToPx(context, 150);
        columnWidth = (screenWidth - firstColumnWidth) / (titles.length - 1);
        headerHeight = (int) DisplayUtils.dipToPx(this, 50);
    }

    /**
     * TableFixHeaders addresses the fixed header row as row -1 and the fixed first column as
     * column -1, so data cells use rows from 0 and columns 0 to getColumnCount() - 1.
     */
    private class StockCalendarAdapter extends SampleTableAdapter {
        private int headerType = 0;
        private int dataType = 1;
        /**
         * Starts empty, so the table has zero rows until setStocks is called.
         */
        private ArrayList<NewStock> stocks = new ArrayList<>();




        @Override
        public CharSequence getCellString(int row, int column) {
            return getCellText(row,column);
        }
        public StockCalendarAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return stocks.size();
        }

        @Override
        public int getColumnCount() {
            // Three scrolling columns. The first title belongs to the fixed column -1 and is not
            // counted here.
            return titles.length - 1;
        }

        @Override
        public int getWidth(int column) {
            return column == -1 ? firstColumnWidth : columnWidth;
        }

        @Override
        public int getHeight(int row) {
            // Header and data rows share the same height.
            return headerHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Only a negative row is a header cell. Its type matches one of the two counted by
            // getViewTypeCount().
            return row < 0 ? headerType : dataType;
        }

        @Override
        public int getLayoutResource(int row, int column) {
            return R.layout.margin_list_textview;
        }

        @Override
        public void bindView(View convertView, int row, int column) {

            // The view type depends only on the row, so it is header type for every cell in row
            // -1, including the corner cell.
            int type = getItemViewType(row, column);
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            LinearLayout one = (LinearLayout) convertView.findViewById(R.id.layout1);
            one.setBackgroundColor(backgroundColor);
            TextView textView2 = (TextView) convertView.findViewById(R.id.item_symbol);
            textView.setTextColor(0xFFFF0000);
            if (type == headerType) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, (Activity) context));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textView.setTextColor(textColor);
            }
            // The fixed column is left-aligned and shows the symbol label under the name. The
            // other columns are right-aligned and hide it. A header cell in the fixed column
            // leaves the label's visibility as it already was.
            if (isFixedIndex(column)) {
                one.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                if (!isFixedIndex(row)) {//如果数据是第一列但不是标题，需要显示代码标签
                    textView2.setVisibility(View.VISIBLE);
                }
            }else {
                one.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                textView2.setVisibility(View.GONE);
            }
            if (type == headerType) {//如果是第一行，显示标题，相当于表头
                // The column is shifted by one to index titles and fieldKeys. For example, column
                // 0 gets the title at index 1, "招股价".
                String tag = fieldKeys[column + 1];
                textView.setText(titles[column + 1]);

                // The header view is tagged with its field key. The data path below does not set a
                // tag.
                convertView.setTag(tag);
                return;
            }
            // Guards the stocks.get(row) calls below against an empty activity list.
            if(NewStockCalendarActivity.this.stocks.size()==0)//数据为空，直接返回一个空单元格
            {
                return;
            }
            // 其他行按列对应的字段显示数据
            String tag = fieldKeys[column + 1];
            switch (tag) {
                case "symbol":
                      textView.setText(NewStockCalendarActivity.this.stocks.get(row).getName());
                      textView2.setText(NewStockCalendarActivity.this.stocks.get(row).getSymbol());
                      textView2.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.drawable.tag_hk), null, null, null);
                      textView2.setCompoundDrawablePadding(10);
                      break;
                case "issprice":
                      // Both bounds are rounded to two decimals before they are compared. For
                      // example, 3.001 and 3.004 both give "3.00" and show on one line, while 10.5
                      // and 12 give "10.50\n～12.00" in smaller text.
                      String minprice = String.format("%.2f", NewStockCalendarActivity.this.stocks.get(row).getIsspriceMin());
                      String maxprice = String.format("%.2f", NewStockCalendarActivity.this.stocks.get(row).getIsspriceMax());
                      if(TextUtils.equals(minprice, maxprice))
                      {
                          textView.setSingleLine(true);
                          textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                          textView.setText(minprice);
                          break;
                      }
                      textView.setGravity(Gravity.RIGHT);
                      textView.setSingleLine(false);//设置为可换行
                      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                      textView.setText(minprice + "\n" + "～" + maxprice);
                      break;
                case "lotwin_amount":
                    // The amount is truncated toward zero to an int before display. For example,
                    // 5050.8 shows as "5050".
                    double amount = Double.valueOf(NewStockCalendarActivity.this.stocks.get(row).getLotwinAmount());
                    textView.setText(String.valueOf((int)amount));
                    break;
                case "apply_end_date":
                    textView.setText(DateUtil.formatDate(NewStockCalendarActivity.this.stocks.get(row).getApplyEndDate()));
                    break;
                default:
                    break;
            }
        }

        /**
         * Stores the reference without copying. The activity passes the same list it keeps in its
         * own field.
         */
        public void setStocks(ArrayList<NewStock> stocks) {
            this.stocks = stocks;
        }

        public ArrayList<NewStock> getStocks() {
            return stocks;
        }

        /**
         * Used for both rows and columns, since -1 marks the fixed header row as well as the fixed
         * column.
         */
        private boolean isFixedIndex(int column) {
            if (column == -1) return true;
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Two cell types, header (0) and data (1), matching getItemViewType().
            return 2;
        }

        /**
         * Always empty, so getCellString(row, column) returns "" for every cell.
         */
        public String getCellText(int row,int column){return "";}
    }
}
