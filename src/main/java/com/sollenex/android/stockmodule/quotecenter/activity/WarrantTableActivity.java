/*
 * Shows a sortable, filterable, paged table of warrants for one exchange area and an optional
 * symbol, both read from the launching intent. Filter choices from four drop-down tabs and the
 * header sort column collect in one shared queryArguments object. Picking a tab item, pressing the
 * extra-filter panel's finish button or tapping a column header sets pageNumber to 1 and calls
 * requestWarrants. Its response goes to onWarrantsLoaded, which replaces or extends warrantList
 * before the table is redrawn. Pull-to-refresh and load-more use the same path, with pageNumber
 * reset or incremented. When the area is HK and the user is not logged in, pages shrink to 20
 * rows, load-more is turned off and a footer tip is added once.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.WarrantArgumentsInfo;
import com.sollenex.android.stockmodule.model.WarrantInfo;
import com.sollenex.android.stockmodule.quotecenter.adapter.WarrantTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.adapter.DropDownAdapter;
import com.sollenex.android.stockmodule.quotecenter.adapter.DropDownAdapter2;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.stockdetail.SearchStockActivity;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.view.WarrantSeparateDropDownMenu;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.rensara.framework.router.DefaultUrlOpener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the header buttons and for the controls inside the
 * extra-filter panel. onClick dispatches on the view id.
 */
public class WarrantTableActivity extends StockModuleBaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private WarrantSeparateDropDownMenu dropDownMenu;
    private RefreshableScrollTable scrollTable;
    /**
     * Titles of the four drop-down tabs, in the same order as the views added to dropDownViews.
     * Entries 0 to 2 are also set back as the tab title when position 0 of the matching list is
     * chosen.
     */
    private String[] filterTypes = {"类型", "到期日", "发行人", "更多筛选"};
    /**
     * Bond type items. Position 0 is the catch-all entry; the rest are turned into query codes by
     * toBondTypeCode.
     */
    private String[] bondTypes = {"全部", "认购", "认沽", "牛证", "熊证"};
    /**
     * Expiration items. getExpirationCode maps their positions to query codes; the text itself is
     * never sent.
     */
    private String[] expirationOptions = {"全部", "<3个月", "3-6个月", "6-12个月", "≥12个月"};
    /**
     * Issuer items. Except at position 0, the label itself is sent as the issuer query value.
     */
    private String[] issuerNames = {"全部", "高盛", "摩通", "法兴", "法巴", "瑞银", "瑞信", "海通",
            "汇丰", "中银", "麦银", "瑞通", "德银", "渣打", "花旗", "东亚"};
    private String symbol;
    private View tipContainer;
    /**
     * One query object for the whole activity. Filters set on it stay in force across requests
     * until they are changed or reset. requestWarrants overwrites only symbol, sort and paging
     * before each call.
     */
    private WarrantArgumentsInfo queryArguments = new WarrantArgumentsInfo();
    private List<View> dropDownViews = new ArrayList<>();
    private DropDownAdapter bondTypeAdapter;
    private DropDownAdapter2 expirationAdapter;
    private DropDownAdapter2 issuerAdapter;
    /**
     * Makes showFooterTip attach the restricted footer at most once per activity instance. Nothing
     * sets it back to false.
     */
    private boolean footerShown = false;
    /**
     * Rows shown by the table. This is the instance handed to the adapter in setupTable. It is
     * cleared and refilled in place and never reassigned.
     */
    private ArrayList<WarrantInfo> warrantList = new ArrayList<>();
    /**
     * Rows per request: 20 in the restricted HK case, otherwise 60. Set by updatePageSize.
     */
    private int pageSize;
    private final String defaultSortKey = "volume";
    private String sortKey = defaultSortKey;
    /**
     * Maps a table column index to the server sort key. Filled in readExtrasAndSortKeys and
     * searched linearly by both getSortKeyIndex and setSortKeyByIndex.
     */
    private List<Map.Entry<Integer, String>> sortKeyEntries;
    private final String defaultSortOrder = "desc";
    private String sortOrder = defaultSortOrder;
    /**
     * One-based page sent to the server. isFirstPage uses it to decide whether a response replaces
     * or extends warrantList.
     */
    private int pageNumber = 1;
    private String exchangeArea;
    private boolean requesting = false;
    private WarrantTableAdapter tableAdapter;
    private LinearLayout allFilterLayout;
    private TextView moneynessInsideView;
    private TextView moneynessOutsideView;
    private TextView gearingOneView;
    private TextView gearingOneToFiveView;
    private TextView gearingFiveToTenView;
    private TextView gearingTenView;
    private EditText strikePriceFromEdit;
    private EditText strikePriceToEdit;
    private EditText outstandingRatioFromEdit;
    private EditText outstandingRatioToEdit;
    private EditText conversionRatioFromEdit;
    private EditText conversionRatioToEdit;
    private EditText premiumRateFromEdit;
    private EditText premiumRateToEdit;
    private EditText callPriceFromEdit;
    private EditText callPriceToEdit;
    private EditText impliedVolatilityFromEdit;
    private EditText impliedVolatilityToEdit;
    /**
     * 1 when a moneyness or gearing option is picked, or when the range field edited last is
     * non-empty; otherwise 0. Passed as the state of the last tab when the panel's finish button
     * is pressed.
     */
    private int filterActive;
    /**
     * Launch flag. When true, row taps also report a second tracking event that carries the tapped
     * symbol.
     */
    private boolean fromEntrance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_warrant_table);
        // Runs first because symbol and exchangeArea feed both the page-size decision and the
        // first query.
        readExtrasAndSortKeys();
        setupTable();
        // Must come after setupTable: it may disable load-more on refreshLayout, which setupTable
        // obtains from the scroll table.
        updatePageSize();
        // First load: page 1, sorted by volume descending, no filters.
        requestWarrants();
    }

    /**
     * Reads the launch extras and builds the column-to-sort-key table.
     */
    private void readExtrasAndSortKeys() {
        fromEntrance = getIntent().getBooleanExtra("extra_from_entrance", false);
        exchangeArea = getIntent().getStringExtra("EXTRA_EXCHANGE_AREA");
        symbol = getIntent().getStringExtra("symbol");

        // A missing or empty exchange area closes the activity, since the restriction check and
        // the queries depend on it.
        if (TextUtils.isEmpty(exchangeArea)) {
            finish();
        }

        // A header tap reports a column index, which is looked up here. Index 4 gives volume, the
        // default key, and matches the 4 that setupTable passes to the adapter.
        sortKeyEntries = new ArrayList<>();
        sortKeyEntries.add(new AbstractMap.SimpleEntry(0, "symbol"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(1, "current"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(2, "percent"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(3, "chg"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(4, "volume"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(5, "amount"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(6, "expiration_date"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(7, "strike_price"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(8, "outstanding_ratio"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(9, "premium_rate"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(10, "moneyness"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(11, "implied_volatility"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(12, "effective_gearing"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(13, "call_price"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(14, "distance_call_rate"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(15, "gearing_ratio"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(16, "conversion_ratio"));
        sortKeyEntries.add(new AbstractMap.SimpleEntry(17, "delta"));
    }

    /**
     * Builds the scroll table and wires the header, row and refresh listeners before the drop-down
     * menu is set up. setupDropDownMenu needs scrollTable to exist.
     */
    private void setupTable() {
        bindHeaderButtons();
        scrollTable = new RefreshableScrollTable(this);
        scrollTable.setHeaderClickListener(headerClickListener);
        scrollTable.setRowClickListener(rowClickListener);
        // 4 is the index of volume in sortKeyEntries, the default sortKey. So the adapter starts
        // with the same sort column and order as the first query.
        tableAdapter = new WarrantTableAdapter(warrantList, 4, sortOrder);
        scrollTable.setTableAdapter(tableAdapter);
        refreshLayout = scrollTable.getSmartRefreshLayout();
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        refreshLayout.setBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_background_color, this));
        // Runs after scrollTable is created because setupDropDownMenu passes it to
        // dropDownMenu.setMenuData.
        setupDropDownMenu();
        // Relies on tipContainer, which bindHeaderButtons set at the start of this method.
        updateTipVisibility();
    }

    private void bindHeaderButtons() {
        findViewById(R.id.warrant_about_action_back).setOnClickListener(this);
        findViewById(R.id.warrant_about_action_help).setOnClickListener(this);
        findViewById(R.id.warrant_about_action_search).setOnClickListener(this);
        findViewById(R.id.warrant_about_header_close).setOnClickListener(this);
        findViewById(R.id.warrant_about_header_learn).setOnClickListener(this);
        tipContainer = findViewById(R.id.warrant_about_header_tip_container);
    }

    /**
     * The preference defaults to true, so the tip stays visible until the close button stores
     * false.
     */
    private void updateTipVisibility() {
        if (!StockPreferences.getStockNameStorage().getBoolean("key_warrant_list_tip", true)) {
            tipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * In restricted mode, swaps load-more for a footer layout. The footerShown flag stops a second
     * footer from being added on later responses.
     */
    private void showFooterTip() {
        if (!footerShown && isHkMarketRestricted()) {
            refreshLayout.setEnableLoadMore(false);
            scrollTable.setFooter(R.layout.hk_stock_meet_the_requirement_tip);
            footerShown = true;
        }
    }

    /**
     * Picks rows per page from the restriction state; it runs again on every header click. Only
     * the restricted branch changes load-more. In the other branch, onWarrantsLoaded turns
     * load-more back on for page 1.
     */
    private void updatePageSize() {
        if (isHkMarketRestricted()) {
            pageSize = 20;
            refreshLayout.setEnableLoadMore(false);
        } else {
            pageSize = 60;
        }
    }

    /**
     * Increments pageNumber before sending, so the response is appended. After pages 1 and 2 have
     * loaded, a load-more asks for page 3.
     */
    private void loadNextPage() {
        if (requesting) {
            return;
        }
        pageNumber++;
        requestWarrants();
    }

    /**
     * Resets to page 1 so onWarrantsLoaded replaces the list. Used by pull-to-refresh, the three
     * list tabs and the panel's finish button.
     */
    private void refreshFirstPage() {
        if (requesting) {
            return;
        }
        pageNumber = 1;
        requestWarrants();
    }

    private boolean isFirstPage() {
        return pageNumber == 1;
    }

    /**
     * Copies the current sort and paging into the shared queryArguments and sends it, keeping any
     * filters set earlier. The listener is built with this activity.
     */
    private void requestWarrants() {
        queryArguments.setSymbol(symbol);
        queryArguments.setOrderBy(sortKey);
        queryArguments.setOrder(sortOrder);
        queryArguments.setPage(String.valueOf(pageNumber));
        queryArguments.setSize(String.valueOf(pageSize));
        StockModuleManager.getInstance().getBasicApi().queryWarrants(queryArguments, new HostBoundListener<ArrayList<WarrantInfo>>(this) {
            @Override
            public void onResponse(ArrayList<WarrantInfo> response) {
                handleWarrants(response);
            }

            public void handleWarrants(ArrayList<WarrantInfo> warrantInfos) {
                onWarrantsLoaded(warrantInfos);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On failure the rows already shown are kept. Only the empty view is re-checked
                // before the error is shown.
                updateEmptyState();
                ErrorNotifier.showError(error, true);
            }
        });
    }

    private void onWarrantsLoaded(ArrayList<WarrantInfo> data) {
        // Returns before finishRefresh, so a null response leaves the list, the indicators and the
        // table untouched.
        if (data == null) {
            return;
        }

        // Restricted HK market: results are not paged
        if (isHkMarketRestricted()) {
            // Page 1 replaces the rows; any other page is appended, with no end-of-data handling
            // in this branch.
            if (isFirstPage()) {
                warrantList.clear();
            }
            warrantList.addAll(data);
        } else {
            // On page 1, clears the no-more-data state and turns load-more back on. A refresh
            // after reaching the end therefore lets paging start again.
            if (isFirstPage()) {
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
                warrantList.clear();
            }

            // An empty page marks the end. If page 3 comes back empty, load-more is disabled and
            // the rows from pages 1 and 2 stay. If page 1 comes back empty, the list stays cleared
            // and the empty view shows.
            if (data.isEmpty()) {
                refreshLayout.setNoMoreData(true);
                refreshLayout.setEnableLoadMore(false);
            } else {
                warrantList.addAll(data);
            }
        }
        // Checked after the list has changed, so an empty first page shows the empty view.
        updateEmptyState();
        finishRefresh();
    }

    /**
     * Ends both the refresh and the load-more indicators, since either may have started the
     * request. Then it redraws the table and adds the restricted footer if one is due.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        scrollTable.notifyDataSetChanged();
        showFooterTip();
    }

    private void updateEmptyState() {
        scrollTable.setEmptyViewVisible(warrantList.isEmpty());
    }

    /**
     * Linear search for the column index of sortKey. Returns 1 when the key is not in the table.
     */
    private int getSortKeyIndex() {
        for (Map.Entry<Integer, String> entry : sortKeyEntries) {
            if (entry.getValue().equals(sortKey)) {
                return entry.getKey();
            }
        }
        return 1;
    }

    /**
     * Sets sortKey for a column index. An index outside 0 to 17 leaves sortKey as it was.
     */
    private void setSortKeyByIndex(int index) {
        for (Map.Entry<Integer, String> entry : sortKeyEntries) {
            if (entry.getKey() == index) {
                sortKey = entry.getValue();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.warrant_about_action_back) {
            finish();
        } else if (id ==  R.id.warrant_about_action_help || id == R.id.warrant_about_header_learn) {
            // AppRouter chooses which of two help pages opens; both the help action and the header
            // link open it.
            String url = AppRouter.isXueyingApp() ? "https://securities.example/ib/qa?type=partner" : "https://community.example/broker/qaList?type=partner";
            DefaultUrlOpener.INSTANCE.open(this, url);
        } else if (id == R.id.warrant_about_action_search) {
            openSearch();
        } else if (id == R.id.warrant_about_header_close) {
            // Saves the dismissal so updateTipVisibility hides the tip on later launches too.
            StockPreferences.getStockNameStorage().putBoolean("key_warrant_list_tip", false);
            tipContainer.setVisibility(View.GONE);
        } else if (id == R.id.warrant_separate_more_reset) {
            // Clears every extra filter in queryArguments without fetching. The table keeps its
            // current rows until the finish button is pressed.
            queryArguments.setMoneyness("");
            queryArguments.setGearingRatio("");
            queryArguments.setStrikePriceFrom("");
            queryArguments.setStrikePriceTo("");
            queryArguments.setOutstandingRatioFrom("");
            queryArguments.setOutstandingRatioTo("");
            queryArguments.setConversionRatioFrom("");
            queryArguments.setConversionRatioTo("");
            queryArguments.setPremiumRateFrom("");
            queryArguments.setPremiumRateTo("");
            queryArguments.setCallPriceFrom("");
            queryArguments.setCallPriceTo("");
            queryArguments.setImpliedVolatilityFrom("");
            queryArguments.setImpliedVolatilityTo("");

            resetMoneynessColors();
            resetGearingColors();

            // Cleared before the fields. Each setText below fires the bindPriceFilter watcher,
            // which writes the empty value back into queryArguments and keeps filterActive at 0.
            filterActive = 0;

            strikePriceFromEdit.setText("");
            strikePriceToEdit.setText("");
            outstandingRatioFromEdit.setText("");
            outstandingRatioToEdit.setText("");
            conversionRatioFromEdit.setText("");
            conversionRatioToEdit.setText("");
            premiumRateFromEdit.setText("");
            premiumRateToEdit.setText("");
            callPriceFromEdit.setText("");
            callPriceToEdit.setText("");
            impliedVolatilityFromEdit.setText("");
            impliedVolatilityToEdit.setText("");
        } else if (id ==  R.id.warrant_separate_more_finish) {
            // Sends the collected filters as a new page-1 query, then labels the last tab with
            // filterActive and closes the menu.
            refreshFirstPage();
            dropDownMenu.updateTabText("更多筛选", filterActive);
            dropDownMenu.closeMenu();
        } else if (id == R.id.warrant_separate_more_inside) {
            // Moneyness is single-choice. Both labels are reset before the chosen one turns blue,
            // and the new value replaces any earlier one.
            queryArguments.setMoneyness("inside");

            resetMoneynessColors();
            clearEditFocus();
            moneynessInsideView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.primary_blue));
            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_outside) {
            queryArguments.setMoneyness("outside");

            resetMoneynessColors();
            clearEditFocus();
            moneynessOutsideView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.primary_blue));
            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_one) {
            // Gearing buckets work like moneyness: one value at a time, with all four labels reset
            // before the chosen one is highlighted.
            queryArguments.setGearingRatio("g1");

            resetGearingColors();
            clearEditFocus();
            gearingOneView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.primary_blue));
            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_one_to_five) {
            queryArguments.setGearingRatio("g5");

            resetGearingColors();
            clearEditFocus();
            gearingOneToFiveView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.primary_blue));
            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_five_to_ten) {
            queryArguments.setGearingRatio("g10");

            resetGearingColors();
            clearEditFocus();
            gearingFiveToTenView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.primary_blue));
            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_ten) {
            queryArguments.setGearingRatio("g11");

            resetGearingColors();
            clearEditFocus();
            gearingTenView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.primary_blue));
            filterActive = 1;
        }
    }

    /**
     * Removes focus from all twelve range fields and hides the soft keyboard using the panel's
     * window token. Called when an option is tapped or the panel background is touched.
     */
    private void clearEditFocus() {
        strikePriceFromEdit.clearFocus();
        strikePriceToEdit.clearFocus();
        outstandingRatioFromEdit.clearFocus();
        outstandingRatioToEdit.clearFocus();
        conversionRatioFromEdit.clearFocus();
        conversionRatioToEdit.clearFocus();
        premiumRateFromEdit.clearFocus();
        premiumRateToEdit.clearFocus();
        callPriceFromEdit.clearFocus();
        callPriceToEdit.clearFocus();
        impliedVolatilityFromEdit.clearFocus();
        impliedVolatilityToEdit.clearFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(allFilterLayout.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sets both moneyness labels back to the theme's neutral text colour.
     */
    private void resetMoneynessColors() {
        moneynessInsideView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, this.getTheme()));
        moneynessOutsideView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, this.getTheme()));
    }

    /**
     * Sets all four gearing labels back to the theme's neutral text colour.
     */
    private void resetGearingColors() {
        gearingOneView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, this.getTheme()));
        gearingOneToFiveView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, this.getTheme()));
        gearingFiveToTenView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, this.getTheme()));
        gearingTenView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, this.getTheme()));
    }

    /**
     * Opens stock search with extra_is_option set. No result comes back to this activity.
     */
    private void openSearch() {
        Intent intent = new Intent(this, SearchStockActivity.class);
        intent.putExtra("extra_is_option", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drop-down; only when no drop-down is open does it leave the
        // activity.
        if (dropDownMenu.isOpen()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restricted mode means the area is HK (any letter case) and the user is not logged in. It is
     * checked on each call, so a change in login state shows at the next page-size or footer
     * check.
     */
    private boolean isHkMarketRestricted() {
        return "HK".equalsIgnoreCase(exchangeArea) && !isLoggedIn();
    }

    private boolean isLoggedIn() {
        return UserPrivilegeManager.getInstance().isLoggedIn();
    }

    /**
     * Pulling down reloads page 1; pulling up at the end of the list asks for the next page.
     */
    private final OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            loadNextPage();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            refreshFirstPage();
        }
    };

    /**
     * Works out the order for a header tap before sortKey changes. Tapping the current column
     * flips desc and asc; any other column, or an unknown order, gives desc. With volume (index 4)
     * desc: tapping 4 gives asc, tapping 4 again gives desc, tapping 2 gives desc.
     */
    public String toggleSortOrder(int clickedIndex) {
        if (getSortKeyIndex() == clickedIndex) {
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

    private final ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
        @Override
        public void onClick(int headerIndex, View headerView) {
            // Must run before setSortKeyByIndex, because toggleSortOrder compares the tapped index
            // with the old key. In the other order, every tap would look like a tap on the current
            // column.
            toggleSortOrder(headerIndex);
            setSortKeyByIndex(headerIndex);
            // reload from the first page
            pageNumber = 1;
            // Picks the page size again in case the login state has changed.
            updatePageSize();
            requestWarrants();
            // Sent to the adapter right after the request goes out, so the header shows the new
            // sort before any data arrives.
            tableAdapter.setSort(getSortKeyIndex(), sortOrder);
            scrollTable.refreshHeader();
        }
    };

    private final ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
        @Override
        public void onClick(int rowIndex) {
            // Ignores a tap whose index is greater than the list size.
            if (rowIndex > warrantList.size()) {
                return;
            }

            if (warrantList != null && warrantList.size() > 0) {
                // Builds a list of all non-null warrants and opens the detail screen at rowIndex,
                // so the user can move between rows there.
                ArrayList<Stock> stocks = new ArrayList<>();
                for (WarrantInfo warrantInfo : warrantList) {
                    if (warrantInfo != null) {
                        Stock stock = new Stock(warrantInfo.getName(), warrantInfo.getSymbol());
                        stocks.add(stock);
                    }
                }
                StockDetailNavigator.openStockDetailList(WarrantTableActivity.this, stocks, rowIndex,
                        "extra_come_from_type", "03050204", null);
            }

            // Reported for every row tap that passes the index check, whether or not the list had
            // rows.
            EventFacade.report(new TrackEvent(2803, 1));

            // Extra event for launches from the entrance. It reads the tapped warrant's symbol
            // from warrantList at rowIndex.
            if (fromEntrance) {
                TrackEvent trackEvent = new TrackEvent(1576, 2);
                trackEvent.addProperty("symbol", warrantList.get(rowIndex).getSymbol());
                EventFacade.report(trackEvent);
            }
        }
    };

    /**
     * Maps a bond-type label to its query code. For position 0 the caller passes the tab title
     * filterTypes[0], not the list item, which is why that case gives an empty code. Any label not
     * listed also gives an empty code.
     */
    private String toBondTypeCode(String name) {
        String bondType = "";
        switch (name) {
            case "类型":
                bondType = "";
                break;
            case "认购":
                bondType = "C";
                break;
            case "认沽":
                bondType = "P";
                break;
            case "牛证":
                bondType = "CB";
                break;
            case "熊证":
                bondType = "PB";
                break;
        }
        return bondType;
    }

    /**
     * Maps an expiration position to a code. The inline comments name the month range of each
     * case. Position 0, or any other value, gives an empty code.
     */
    private String getExpirationCode(int position) {
        String expirationDate = "";
        switch (position){
            case 0:
                expirationDate = "";
                break;
            case 1: //三个月以内
                expirationDate = "0";
                break;
            case 2: //三个月~半年
                expirationDate = "3";
                break;
            case 3: //半年~一年
                expirationDate = "6";
                break;
            case 4: //一年以上
                expirationDate = "12";
                break;
        }
        return expirationDate;
    }

    /**
     * Builds the four drop-down views in tab order: three single-choice lists, then the inflated
     * extra-filter panel. It then passes the titles, the views and the table to the menu.
     */
    private void setupDropDownMenu() {
        dropDownMenu = findViewById(R.id.dropDownMenu);

        // 查证券类型
        ListView bondTypeView = new ListView(this);
        bondTypeAdapter = new DropDownAdapter(this, Arrays.asList(bondTypes));
        bondTypeView.setDividerHeight(0);
        bondTypeView.setAdapter(bondTypeAdapter);

        //到期日
        ListView expirationView = new ListView(this);
        expirationView.setDividerHeight(0);
        expirationAdapter = new DropDownAdapter2(this, Arrays.asList(expirationOptions));
        expirationView.setAdapter(expirationAdapter);

        //发行人
        ListView issuerView = new ListView(this);
        issuerView.setDividerHeight(0);
        issuerAdapter = new DropDownAdapter2(this, Arrays.asList(issuerNames));
        issuerView.setAdapter(issuerAdapter);

        //更多条件
        View more = getLayoutInflater().inflate(R.layout.warrant_separate_more_custom_layout, null);
        moneynessInsideView = more.findViewById(R.id.warrant_separate_more_inside);
        moneynessOutsideView = more.findViewById(R.id.warrant_separate_more_outside);
        gearingOneView = more.findViewById(R.id.warrant_separate_more_one);
        gearingOneToFiveView = more.findViewById(R.id.warrant_separate_more_one_to_five);
        gearingFiveToTenView = more.findViewById(R.id.warrant_separate_more_five_to_ten);
        gearingTenView = more.findViewById(R.id.warrant_separate_more_ten);
        allFilterLayout = more.findViewById(R.id.warrant_separate_all);
        strikePriceFromEdit = more.findViewById(R.id.warrant_separate_more_strike_price_from);
        strikePriceToEdit = more.findViewById(R.id.warrant_separate_more_strike_price_to);
        outstandingRatioFromEdit = more.findViewById(R.id.warrant_separate_more_outstanding_ratio_from);
        outstandingRatioToEdit = more.findViewById(R.id.warrant_separate_more_outstanding_ratio_to);
        conversionRatioFromEdit = more.findViewById(R.id.warrant_separate_more_conversion_ratio_from);
        conversionRatioToEdit = more.findViewById(R.id.warrant_separate_more_conversion_ratio_to);
        premiumRateFromEdit = more.findViewById(R.id.warrant_separate_more_premium_rate_from);
        premiumRateToEdit = more.findViewById(R.id.warrant_separate_more_premium_rate_to);
        callPriceFromEdit = more.findViewById(R.id.warrant_separate_more_call_price_from);
        callPriceToEdit = more.findViewById(R.id.warrant_separate_more_call_price_to);
        impliedVolatilityFromEdit = more.findViewById(R.id.warrant_separate_more_implied_volatility_from);
        impliedVolatilityToEdit = more.findViewById(R.id.warrant_separate_more_implied_volatility_to);
        // Touching empty space in the panel moves focus to the layout and hides the keyboard.
        // Returning false lets the touch carry on to normal handling.
        allFilterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                allFilterLayout.setFocusable(true);
                allFilterLayout.setFocusableInTouchMode(true);
                allFilterLayout.requestFocus();
                clearEditFocus();
                return false;
            }
        });

        more.findViewById(R.id.warrant_separate_more_reset).setOnClickListener(this);
        more.findViewById(R.id.warrant_separate_more_finish).setOnClickListener(this);
        moneynessInsideView.setOnClickListener(this);
        moneynessOutsideView.setOnClickListener(this);
        gearingOneView.setOnClickListener(this);
        gearingOneToFiveView.setOnClickListener(this);
        gearingFiveToTenView.setOnClickListener(this);
        gearingTenView.setOnClickListener(this);

        // Each range field writes its trimmed text into queryArguments on every change.
        bindPriceFilter(strikePriceFromEdit);
        bindPriceFilter(strikePriceToEdit);
        bindPriceFilter(outstandingRatioFromEdit);
        bindPriceFilter(outstandingRatioToEdit);
        bindPriceFilter(conversionRatioFromEdit);
        bindPriceFilter(conversionRatioToEdit);
        bindPriceFilter(premiumRateFromEdit);
        bindPriceFilter(premiumRateToEdit);
        bindPriceFilter(callPriceFromEdit);
        bindPriceFilter(callPriceToEdit);
        bindPriceFilter(impliedVolatilityFromEdit);
        bindPriceFilter(impliedVolatilityToEdit);

        // Added in the same order as filterTypes; the titles are passed with these views to
        // setMenuData.
        dropDownViews.add(bondTypeView);
        dropDownViews.add(expirationView);
        dropDownViews.add(issuerView);
        dropDownViews.add(more);

        bondTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a bond type applies at once, in this order: selection mark, tab title,
                // query code, page-1 reload, then the menu closes. Position 2 titles the tab with
                // bondTypes[2] and sends code P.
                bondTypeAdapter.setSelectedIndex(position);

                String tabTitle = position == 0 ? filterTypes[0] : bondTypes[position];
                dropDownMenu.updateTabText(tabTitle, position);

                String bondType = toBondTypeCode(tabTitle);
                queryArguments.setBondType(bondType);
                refreshFirstPage();

                dropDownMenu.closeMenu();
            }
        });

        expirationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow for expiration. Position 2 titles the tab with expirationOptions[2]
                // and sends code 3.
                expirationAdapter.setSelectedPosition(position);

                String tabTitle = position == 0 ? filterTypes[1] : expirationOptions[position];
                dropDownMenu.updateTabText(tabTitle, position);

                String expirationDate = getExpirationCode(position);
                queryArguments.setExpirationDate(expirationDate);
                refreshFirstPage();

                dropDownMenu.closeMenu();
            }
        });

        issuerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The issuer filter sends the label itself, or an empty value for position 0,
                // which also sets the tab title back to filterTypes[2].
                issuerAdapter.setSelectedPosition(position);

                String tabTitle = position == 0 ? filterTypes[2] : issuerNames[position];
                dropDownMenu.updateTabText(tabTitle, position);

                String issuer = position == 0 ? "" : issuerNames[position];
                queryArguments.setIssuer(issuer);
                refreshFirstPage();

                dropDownMenu.closeMenu();
            }
        });

        // scrollTable is passed along with the tab titles and their views.
        dropDownMenu.setMenuData(Arrays.asList(filterTypes), dropDownViews, scrollTable);
    }

    /**
     * Adds a watcher that matches the field's view id to the right from or to setter in
     * queryArguments. Only afterTextChanged does anything.
     */
    private void bindPriceFilter(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Set from the field just edited alone, so it drops to 0 whenever that field
                // becomes empty, whatever the other fields hold.
                WarrantTableActivity.this.filterActive = TextUtils.isEmpty(s) ? 0 : 1;
                int id = editText.getId();
                if (id == R.id.warrant_separate_more_strike_price_from) { //行权价最小
                    queryArguments.setStrikePriceFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_strike_price_to) { //行权价大
                    queryArguments.setStrikePriceTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_outstanding_ratio_from) { //流通量最小
                    queryArguments.setOutstandingRatioFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_outstanding_ratio_to) { //流通量大
                    queryArguments.setOutstandingRatioTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_conversion_ratio_from) { //换股比例最小
                    queryArguments.setConversionRatioFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_conversion_ratio_to) { //换股比例大
                    queryArguments.setConversionRatioTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_premium_rate_from) { //溢价最小
                    queryArguments.setPremiumRateFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_premium_rate_to) { //溢价大
                    queryArguments.setPremiumRateTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_call_price_from) { //收回价最小
                    queryArguments.setCallPriceFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_call_price_to) { //收回价大
                    queryArguments.setCallPriceTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_implied_volatility_from) { //隐含波动率最小
                    queryArguments.setImpliedVolatilityFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_implied_volatility_to) { //隐含波动率大
                    queryArguments.setImpliedVolatilityTo(s.toString().trim());
                }
            }
        });
    }
}
