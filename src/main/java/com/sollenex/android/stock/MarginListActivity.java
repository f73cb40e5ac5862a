/*
 * Shows a market's marginable stocks as a table with a fixed name column and a fixed header row,
 * sortable by column and refreshable by pulling down. onCreate reads the market type from the
 * intent, sets the title and colours, sizes the columns, wires the table, refresh and row-click
 * listeners, then loads the first page. loadMarginList fetches rows from AlgorithmApi sorted by
 * the shared sortKey and sortOrder fields and hands them to the inner MarginTableAdapter. The
 * adapter's bindView draws each cell, and its header clicks change the sort and reload. A
 * dismissible tip banner stays hidden once closed, through a stored preference.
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
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.storage.settings.PreferenceHelper;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.IntentUtil;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.quote.DelayedQuoteHelper;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.view.TableFixHeaders;

import java.util.ArrayList;

public class MarginListActivity extends BaseActivity {

    private PullToRefreshTableFixHeaderView pullRefreshView;

    private TableFixHeaders tableView;

    private MarginTableAdapter adapter;

    private Context context;

    /**
     * Server sort keys in display order. Index 0 is the fixed name column, so adapter column c
     * (counted from -1) maps to columnKeys[c + 1]; for example column 1 maps to "percent".
     */
    private String[] columnKeys = {"symbol", "current", "percent", "long_initial_margin", "long_maintenance_margin", "overnight_margin", "short_margin"};

    private ArrayList<MarginInfo> marginList = new ArrayList<MarginInfo>();

    /**
     * Pixel sizes set by onRefreshRequested before the first load; the adapter reads them for
     * every cell.
     */
    private int symbolColumnWidth;

    private int otherColumnWidth;

    private int headerHeight;

    /**
     * Header labels in the same order as columnKeys; its length minus one gives the adapter's data
     * column count.
     */
    private String[] headerTitles;

    private ChartScaler changeColorHelper;

    /**
     * Current sort column and direction ("asc" or "desc"), shared by the refresh listener, the
     * header clicks and bindView's sort icons.
     */
    private String sortKey;

    private String sortOrder;

    private String marketType;

    private int textColor;

    private int backgroundColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_margin_list);

        // Market code from the launching intent. "US", "hk" and "CN" pick a market-prefixed title,
        // and any other value gets the plain title.
        this.marketType = getIntent().getStringExtra("extra_type");
        if(TextUtils.isEmpty(marketType)) {
            finish();
        }

        if(TextUtils.equals(marketType, "US")) {
            this.setTitle(String.format("%s%s", getString(R.string.market_us), getString(R.string.stock_marginables)));
        } else if(TextUtils.equals(marketType, "hk")) {
            this.setTitle(String.format("%s%s", getString(R.string.market_hk), getString(R.string.stock_marginables)));
        } else if(TextUtils.equals(marketType, "CN")) {
            this.setTitle(String.format("%s%s", getString(R.string.market_cn), getString(R.string.stock_marginables)));
        } else {
            this.setTitle(getString(R.string.stock_marginables));
        }
        headerTitles = new String[] { getString(R.string.position_header_name), getString(R.string.market_current), getString(R.string.stock_change_percentage), getString(R.string.stock_initial_margin_rate), getString(R.string.stock_maintenance_margin_rate), getString(R.string.stock_reg_t_margin), getString(R.string.stock_short_margin_ratio) };
        // Colours are chosen once here by night mode, and bindView paints every cell with them.
        if (ThemeManager.getInstance().isNightMode()) {
            textColor = ResourceUtil.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtil.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtil.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtil.getColor(R.color.bg);
        }
        disableSwipeBack();
        this.changeColorHelper = ChartScaler.getInstance();
        this.context = this;
        pullRefreshView = (PullToRefreshTableFixHeaderView) findViewById(R.id.margin_list_view);
        pullRefreshView.setBackgroundColor(backgroundColor);
        tableView = pullRefreshView.getRefreshableView();
        tableView.setup();
        adapter = new MarginTableAdapter(this);
        tableView.setAdapter(adapter);
        // Tapping a body row opens that stock's detail screen. The position is checked against the
        // adapter's current list, so a tap outside its range does nothing.
        tableView.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
            @Override
            public void onRowItemClick(TableFixHeaders parent, int position) {
                if (adapter.getData() != null && position >= 0 && position < adapter.getData().size()) {
                    MarginInfo info = adapter.getData().get(position);
                    if (info != null) {
                        Stock stock = new Stock(info.getName(), info.getSymbol());
                        startActivity(IntentUtil.createStockIntent(MarginListActivity.this.context, stock));
                    }
                }
            }
        });

        // The initial sort is by change percentage, descending, which is also the header arrow
        // bindView draws first.
        this.sortKey = columnKeys[2];
        this.sortOrder = "desc";

        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMarginList(sortKey, sortOrder);
            }
        });
        // Column widths and row height must be known before the table lays out rows; the initial
        // load follows.
        onRefreshRequested();
        loadMarginList(sortKey, sortOrder);

        // The tip banner stays visible unless the stored flag, which defaults to true, was cleared
        // by a close button. MarginTradingListActivity uses the same key, so closing the tip in
        // either screen hides it in both.
        if(!PreferenceHelper.getBoolean("key_margin_list_tip", true, this)) {
            findViewById(R.id.header_tip_container).setVisibility(View.GONE);
        }
        findViewById(R.id.header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag keeps the tip hidden on later launches as well.
                PreferenceHelper.putBoolean("key_margin_list_tip", false, MarginListActivity.this);
                findViewById(R.id.header_tip_container).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the first page sorted by the given key and order. On success, marginList and the
     * adapter's data are set to the same returned list, so bindView and getRowCount read one list.
     */
    private void loadMarginList(final String sortKey, final String sortOrder) {
        // Hong Kong lists without realtime quotes are limited to fewer rows
         int count = 100;
        if(TextUtils.equals(marketType, "hk")) {
            if(!DelayedQuoteHelper.getInstance().isRealtime()) {
                count = 20;
            }
        }
        // Arguments are the market, sort key, sort order, page 1 and the row count chosen above.
        AlgorithmApi.getInstance().fetchMarginList(this.marketType, sortKey, sortOrder, 1, count, new ClientCallback<ArrayList<MarginInfo>>(this) {
            @Override
            public void onSuccess(ArrayList<MarginInfo> marginInfos) {
                if(marginInfos != null) {
                    MarginListActivity.this.pullRefreshView.onRefreshComplete();
                    marginList = marginInfos;
                    adapter.setData(marginList);
                    adapter.notifyDataSetChanged();
                    // Returns to the top row while keeping the current horizontal offset, so a
                    // re-sort shows its first rows in the same columns.
                    tableView.scrollTo(tableView.getActualScrollX(), 0);
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                // On error, the refresh spinner stops and a toast is shown; the previous rows stay
                // on screen.
                MarginListActivity.this.pullRefreshView.onRefreshComplete();
                ToastUtil.showError(e, true);
            }
        });
    }

    /**
     * Sizes the table. The name column is 142dp wide and each data column gets half of the
     * remaining width, so two data columns fit beside it. For example, a 1080px screen at density
     * 3 gives 426px, and (1080 - 426) / 2 = 327px. Every row, the header included, is 50dp high.
     */
    private void onRefreshRequested() {
        int screenWidth = DensityUtil.getScreenWidth(context);
        symbolColumnWidth = (int) DensityUtil.dpToPx(context, 142);
        otherColumnWidth = ((int)(screenWidth - symbolColumnWidth)) / 2;
        headerHeight = (int) DensityUtil.dpToPx(this, 50);
    }

    /**
     * Shows the up arrow for "asc" and the down arrow for any other value, giving immediate
     * feedback on a header tap before the table redraws.
     */
    private void updateSortIcon(String sort, TextView headerTextView) {

        headerTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, "asc".equals(sort) ? ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_up, this) : ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_down, this), null);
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
     * Table adapter where row -1 is the header row and column -1 is the fixed name column; data
     * rows and data columns start at 0.
     */
    private class MarginTableAdapter extends SampleTableAdapter {

        private int headerType = 0;
        private int bodyType = 1;
        private ArrayList<MarginInfo> data = new ArrayList<MarginInfo>();

        @Override
        public CharSequence getItemText(int row, int column) {
            return  getItemString(row, column);
        }

        public MarginTableAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getDataColumnCount() {
            // Counts data columns without the fixed name column, so 7 titles give 6.
            return headerTitles.length - 1;
        }

        @Override
        public int getColumnWidth(int column) {
            return column == -1 ? symbolColumnWidth : otherColumnWidth;
        }

        @Override
        public int getRowHeight(int row) {
            return headerHeight;
        }

        @Override
        public int getItemType(int row, int column) {
            // Header cells are one type and body cells another, so the table recycles them
            // separately. getItemTypeCount must match these two types.
            return row < 0 ? headerType : bodyType;
        }

        @Override
        public int getItemTypeCount() {
            return 2;
        }

        public String getItemString(int row, int column) {
            return "";
        }

        @Override
        public int getItemLayoutId(int row, int column) {
            return R.layout.margin_list_textview;
        }

        /**
         * Styles and fills one recycled cell. Every visual property is set on each call, because a
         * view may come back from a different row or column.
         */
        @Override
        public void bindView(View view, final int row, final int column) {
            int type = getItemType(row, column);
            final TextView textView = ((TextView) view.findViewById(android.R.id.text1));
            final LinearLayout l = (LinearLayout) view.findViewById(R.id.layout1);
            l.setBackgroundColor(backgroundColor);
            TextView symbolTextView = ((TextView) view.findViewById(R.id.item_symbol));
            textView.setTextColor(Color.RED);
            // Header cells use 13dp text in the theme's level-3 colour. Body cells use 17dp text
            // in the night- or day-mode colour chosen in onCreate.
            if (type == headerType) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level3_color, (Activity) MarginListActivity.this.context));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textView.setTextColor(textColor);
            }

            // Data columns are right-aligned. The symbol column is left-aligned and
            // shows its second (symbol) line only in body rows.
            if (!isHeaderIndex(column)) {
                l.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                symbolTextView.setVisibility(View.GONE);
            } else{
                l.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                symbolTextView.setVisibility(isHeaderIndex(row) ? View.GONE : View.VISIBLE);
            }

            // Header cells first get the neutral sort icon, and the column matching sortKey then
            // gets an up or down arrow.
            if (isHeaderIndex(row)) {
                textView.setCompoundDrawablePadding(5);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_default, MarginListActivity.this), null);
                if (TextUtils.equals(sortKey, columnKeys[column + 1])) {
                    if (sortOrder.equals("asc")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_up, MarginListActivity.this), null);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_down, MarginListActivity.this), null);
                    }
                }
            }

            if(type == headerType) {
                // The column's sort key is stored on the view as its tag, and the click listener
                // reads it back.
                final String key = columnKeys[column + 1];
                textView.setText(headerTitles[column + 1]);
                view.setTag(key);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current sort column flips between asc and desc, and tapping
                        // another column sorts it descending. For example, with percent/desc,
                        // tapping percent gives percent/asc, then tapping current gives
                        // current/desc.
                        String sort = v.getTag().toString();
                        if (TextUtils.equals(sortKey, sort)) {
                            sortOrder = "asc".equals(sortOrder) ? "desc" : "asc";
                        } else {
                            sortOrder = "desc";
                        }
                        sortKey = sort;
                        updateSortIcon(sortOrder, textView);
                        loadMarginList(sortKey, sortOrder);
                        // Redraws the header so the icons follow the new sort before the reloaded
                        // data arrives.
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Before the first successful load marginList is empty, so body cells are left
                // unfilled.
                if(marginList.size() == 0) {
                    return;
                }

                switch (columnKeys[column + 1]) {
                    case "symbol":
                        textView.setText(marginList.get(row).getName());
                        symbolTextView.setText(marginList.get(row).getSymbol());
                        // A US or HK market tag is drawn left of the symbol; other market types
                        // get no tag.
                        symbolTextView.setCompoundDrawablesWithIntrinsicBounds(MarketUtils.isUS(marginList.get(row).getType()) ? ResourceUtil.getDrawable(R.drawable.tag_us) : MarketUtils.isHK(marginList.get(row).getType()) ? ResourceUtil.getDrawable(R.drawable.tag_hk) : null, null, null, null);
                        symbolTextView.setCompoundDrawablePadding(10);
                        break;
                    case "current":
                        // Price to two decimals, coloured by the change value through ChartScaler.
                        textView.setText(String.format("%.2f", marginList.get(row).getCurrent()));
                        textView.setTextColor(changeColorHelper.getChangeColor(marginList.get(row).getChg()));
                        break;
                    case "percent":
                        // A missing percentage shows "--" in the colour for zero change.
                        if (marginList.get(row).getPercent() == null) {
                            textView.setTextColor(changeColorHelper.getChangeColor(0.0));
                            textView.setText("--");
                        } else {
                            String percentString = NumberFormatUtil.formatPercent(Double.valueOf(marginList.get(row).getPercent()), 2);
                            textView.setText(percentString);
                            textView.setTextColor(changeColorHelper.getChangeColor(marginList.get(row).getChg()));
                        }
                        break;
                    case "long_initial_margin":
                        // Margin rates are shown as percentages with two decimals; for example,
                        // 25.0 becomes "25.00%".
                        textView.setText(String.format("%.2f%%", marginList.get(row).getLongInitialMargin()));
                        break;
                    case "long_maintenance_margin":
                        textView.setText(String.format("%.2f%%", marginList.get(row).getLongMaintenanceMargin()));
                        break;
                    case "overnight_margin":
                        textView.setText(String.format("%.2f%%", marginList.get(row).getOvernightMargin()));
                        break;
                    case "short_margin":
                        textView.setText(String.format("%.2f%%", marginList.get(row).getShortMargin()));
                        break;
                }
            }
        }

        // -1 marks the fixed header row or column
        private boolean isHeaderIndex(int index) {
            return index == -1;
        }

        /**
         * Stores the list reference itself, and callers notify the table afterwards.
         */
        public void setData(ArrayList<MarginInfo> data) {
            this.data = data;
        }

        public ArrayList<MarginInfo> getData() {
            return this.data;
        }
    }
}
