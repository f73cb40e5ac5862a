/*
 * Shows a pageable, sortable and filterable table of warrants for one market type, passed in as
 * the "extra_type" extra, optionally narrowed to the "symbol" extra, and refreshes its visible
 * rows every five seconds while in the foreground. Every query goes through loadWarrants, which
 * copies the current sort column, order and page into the shared WarrantArgumentsInfo and asks the
 * basic API for rows. Header taps, drop-down filter picks, the "more" panel's finish button,
 * pull-to-refresh and load-more each change that shared request state, reset or advance page, and
 * call loadWarrants again. Responses either replace or extend the warrants list and swap the
 * drop-down menu's content between the table and an empty-state label. Users who are not logged in
 * and view the "hk" type see only 20 polled rows, a requirement tip footer and a disabled refresh
 * gesture.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.HorizontalPortfolioListView;
import com.sollenex.android.commonui.widget.NewPortfolioListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.WarrantArgumentsInfo;
import com.sollenex.android.stockmodule.model.WarrantInfo;
import com.sollenex.android.stockmodule.quotecenter.adapter.NewWarrantListAdapter;
import com.sollenex.android.stockmodule.quotecenter.adapter.DropDownAdapter;
import com.sollenex.android.stockmodule.quotecenter.adapter.DropDownAdapter2;
import com.sollenex.android.stockmodule.stockdetail.SearchStockActivity;
import com.sollenex.android.stockmodule.view.WarrantSeparateDropDownMenu;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Also the click listener for the title bar buttons, the tip banner and the "more" filter panel
 * buttons; onClick dispatches on the view id.
 */
public class WarrantListActivity extends StockModuleBaseActivity implements View.OnClickListener {

    /**
     * Created once in initListView and shared by the horizontal list; it receives the warrants
     * list and horizontal scroll deltas.
     */
    private NewWarrantListAdapter adapter;
    private Context context;
    /**
     * Column key sent as the request's order-by value; it equals the tag of the header cell last
     * tapped, or columnKeys[4] at start.
     */
    private String sortColumn;
    /**
     * Either "asc" or "desc"; it is still null while initListView runs, which is before onCreate
     * sets it.
     */
    private String sortOrder;
    private View headerView;
    private NewPortfolioListView listView;
    private HorizontalPortfolioListView horizontalListView;
    private LinearLayout headLayout;
    private TextView firstColumnTextView;
    /**
     * Pixel width of every scrollable header column, computed in bindHeaderColumns; it also sizes
     * the horizontal scroll limit.
     */
    private int columnWidth;
    /**
     * Keys in header order: index i is the tag of header cell item(i+1), so reordering this array
     * changes which key each header sorts by.
     */
    private String[] columnKeys;
    /**
     * Rows currently shown; replaced on page 1 or a poll and appended to on later pages.
     */
    private ArrayList<WarrantInfo> warrants = new ArrayList<>();
    /**
     * Five-second poll timer; held so onResume and onPause can cancel it and leave at most one
     * running.
     */
    private Subscription pollSubscription = null;
    /**
     * Wrapper around the table that the drop-down menu shows as its content; swapped out for
     * emptyView when a query returns nothing.
     */
    private LinearLayout contentLayout;
    private TextView emptyView;


    /**
     * Default tab titles; a filter reverts its tab to its entry here when the first option of that
     * filter is picked.
     */
    private String[] filterTitles = {"类型", "到期日", "发行人", "更多筛选"};
    /**
     * Drop-down panels in the same order as filterTitles, which setMenuData pairs by index: type,
     * expiration, issuer, more.
     */
    private List<View> dropViews = new ArrayList<>();

    private String warrantType;
    private String symbol;

    private SmartRefreshLayout refreshLayout;
    private View tipContainer;

    private DropDownAdapter typeAdapter;
    private DropDownAdapter2 expirationAdapter;
    private DropDownAdapter2 issuerAdapter;

    /**
     * Position 0 means no filter; toBondTypeCode maps the other entries to request codes.
     */
    private String[] bondTypes = {"全部", "认购", "认沽", "牛证", "熊证"};
    /**
     * Positions in this list are turned into request codes by toExpirationCode, not by the text.
     */
    private String[] expirationOptions = {"全部", "<3个月", "3-6个月", "6-12个月", "≥12个月"};
    /**
     * Position 0 means no filter; any other entry is sent as the issuer value exactly as written
     * here.
     */
    private String[] issuers = {"全部", "高盛", "摩通", "法兴", "法巴", "瑞银", "瑞信", "海通", "汇丰", "中银", "麦银", "瑞通", "德银", "渣打", "花旗", "东亚"};

    /**
     * One request object reused for every query, so a filter stays in effect until it is
     * overwritten or reset.
     */
    private WarrantArgumentsInfo arguments = new WarrantArgumentsInfo();

    /**
     * Moneyness choices in the "more" panel; at most one carries the highlight background at a
     * time.
     */
    private TextView insideButton;
    private TextView outsideButton;

    /**
     * Gearing choices in the "more" panel; selecting one clears the highlight on the other three.
     */
    private TextView gearingOneButton;
    private TextView gearingOneToFiveButton;
    private TextView gearingFiveToTenButton;
    private TextView gearingTenButton;

    /**
     * Root of the "more" panel; touching it takes focus from the inputs and hides the keyboard.
     */
    private LinearLayout moreFilterLayout;

    /**
     * Range inputs for the "more" panel; each edit writes its trimmed text straight into
     * arguments, but nothing is queried until the finish button is tapped.
     */
    private EditText strikePriceFrom;
    private EditText strikePriceTo;
    private EditText outstandingRatioFrom;
    private EditText outstandingRatioTo;
    private EditText conversionRatioFrom;
    private EditText conversionRatioTo;
    private EditText premiumRateFrom;
    private EditText premiumRateTo;
    private EditText callPriceFrom;
    private EditText callPriceTo;
    private EditText impliedVolatilityFrom;
    private EditText impliedVolatilityTo;

    private WarrantSeparateDropDownMenu dropDownMenu;
    /**
     * 1 or 0, passed as the position argument of updateTabText for the "more" tab; it is set by
     * the last edited input, by a choice button or by reset.
     */
    private int filterActive;

    /**
     * Theme colours picked once in onCreate from the legacy night-mode flag and used for the empty
     * label and content background.
     */
    private int textColor;
    private int backgroundColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // An empty or missing type ends the activity through finish().
        warrantType = getIntent().getStringExtra("extra_type");
        symbol = getIntent().getStringExtra("symbol");
        if (TextUtils.isEmpty(warrantType)) {
            finish();
        }

        // Eighteen keys, one per header column; loadWarrants sends the chosen one as the order-by
        // field.
        columnKeys = new String[]{"symbol", "current", "percent", "chg", "volume", "amount", "expiration_date", "strike_price", "outstanding_ratio", "premium_rate", "moneyness", "implied_volatility", "effective_gearing", "call_price", "distance_call_rate", "gearing_ratio", "conversion_ratio", "delta"};
        getSupportActionBar().hide();
        // The drop-down menu lives in this layout, while the table is inflated into contentLayout
        // below and handed to the menu by initFilterMenu.
        setContentView(R.layout.activity_warrant_list);

        dropDownMenu = (WarrantSeparateDropDownMenu) findViewById(R.id.dropDownMenu);

        RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.warrant_about_action_back);
        TextView tvHelp = (TextView)findViewById(R.id.warrant_about_action_help);
        ImageView ivSearch = (ImageView)findViewById(R.id.warrant_about_action_search);
        tipContainer = findViewById(R.id.warrant_about_header_tip_container);
        ImageView close = (ImageView)findViewById(R.id.warrant_about_header_close);

        btnBack.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tipContainer.setOnClickListener(this);
        close.setOnClickListener(this);

        // Theme is read once here, so a mode change while the page is open does not recolour these
        // views.
        if (ThemeManager.getInstance().isNightModeLegacy(this)) {
            textColor = ResourceUtil.getColor(R.color.text_level1_color_night);
            backgroundColor = ResourceUtil.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtil.getColor(R.color.text_level1_color);
            backgroundColor = ResourceUtil.getColor(R.color.bg);
        }

        // Built in code and kept for reuse; showEmptyView puts it in the menu's content slot in
        // place of contentLayout.
        emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("暂无相关数据");
        emptyView.setTextColor(textColor);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        contentLayout = new LinearLayout(this);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setBackgroundColor(backgroundColor);

        // Inflated with contentLayout as the parent for layout params but without attaching, then
        // added explicitly.
        View view = getLayoutInflater().inflate(R.layout.activity_hk_warrant_list_new, contentLayout, false);
        contentLayout.addView(view);

        refreshLayout = view.findViewById(R.id.smart_refresh_layout_new_hk_warrant_list);
        listView = view.findViewById(R.id.new_hk_warrant_list_view);

        // initListView must run before initFilterMenu, which passes contentLayout (already holding
        // the table) to the drop-down menu.
        initListView();
        initFilterMenu();

        // This tip row is the one showEmptyView removes and restoreContent re-adds for users who
        // lack permission on the "hk" type.
        footerView = getLayoutInflater().inflate(R.layout.hk_stock_meet_the_requirement_tip, horizontalListView, false);

        // Initial sort is volume descending, which matches the down icon bindHeaderColumns put on
        // the volume header while sortOrder was still null.
        sortColumn = columnKeys[4];
        sortOrder = "desc";
        loadWarrants(sortColumn, sortOrder, false);
        // The tip banner stays visible until the close button stores false under this key.
        if (!StockPreferences.getStockNameStorage().getBoolean("key_margin_list_tip", true)) {
            tipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Quote permission here means only that the user is logged in.
     */
    private boolean hasQuotePermission() {
        return UserPrivilegeManager.getInstance().isLoggedIn();
    }

    /**
     * Builds the table inside the pull-to-refresh list: a vertical container holding the fixed
     * header row and a horizontally scrollable list, with refresh, load-more, scroll and
     * item-click handling.
     */
    private void initListView() {

        ListView pullableListView = (ListView) listView.getRefreshableView();
        pullableListView.setClipToPadding(false);
        pullableListView.setSelector(ResourceUtil.resolveAttribute(R.attr.attr_listview_selector, getTheme()));
        pullableListView.setDivider(null);
        // The list's own pull gesture is off; the SmartRefreshLayout above it drives refresh and
        // load-more instead.
        listView.setPullToRefreshEnabled(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, so onResponse replaces warrants rather than
                // appending.
                page = 1;
                loadWarrants(sortColumn, sortOrder, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // hasMore is set false before the request and back to true only when a response or
                // error arrives, so a second load-more or a poll cannot start while this page is
                // pending.
                if (hasMore) {
                    page++;
                    hasMore = false;
                    loadWarrants(sortColumn, sortOrder, false);
                }
            }
        });

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 50dp bottom margin keeps the last rows clear of the space below the list.
        params.setMargins(0, 0, 0, (int) ResourceUtil.dpToPx(50));
        ll.setLayoutParams(params);

        headerView = getLayoutInflater().inflate(R.layout.new_warrant_list_head, null);
        headerView.setVisibility(View.VISIBLE);
        headLayout = headerView.findViewById(R.id.head);
        if (ThemeManager.getInstance().isNightModeLegacy(this)) {
            headerView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_night);
        } else {
            headerView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_day);
        }
        // Sets columnWidth, which is used a few lines below for the horizontal scroll limit.
        bindHeaderColumns(headerView);

        ll.addView(headerView);

        horizontalListView = new HorizontalPortfolioListView(this);
        horizontalListView.setDivider(null);
        horizontalListView.setVerticalScrollBarEnabled(false);
        final HorizontalPortfolioListView list = horizontalListView;
        // The header's column row is linked to the list as its fixed column, so header and rows
        // scroll sideways together.
        list.fixedColumn = headLayout;
        // A freshly created view has no parent, so this removal only matters if the same instance
        // were reused.
        if (list.getParent() != null) {
            ((ViewGroup) horizontalListView.getParent()).removeView(horizontalListView);
        }
        ll.addView(horizontalListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalListView.setupFixedColumnTouch();
        listView.addView(ll);

        if (adapter == null) {
            adapter = new NewWarrantListAdapter(this);
        }
        horizontalListView.setAdapter(adapter);
        // The first column is fixed at 150dp, the same width subtracted when computing
        // columnWidth.
        horizontalListView.setFixedFirstColumnWidth((int) ResourceUtil.dpToPx(150));
        // Seventeen columns scroll sideways (items 2 to 18); for example 315px columns give a
        // limit of 17 × 315 = 5355px.
        horizontalListView.setScrollLimitedWidth(columnWidth * 17);
        horizontalListView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrollChanged(int deltaX) {
                // Forwards each sideways scroll to the adapter so every row shifts by the same
                // amount as the header.
                adapter.onHorizontalScroll(deltaX);
            }
        });

        View meetTheRequirementTip = LayoutInflater.from(this).inflate(R.layout.hk_stock_meet_the_requirement_tip, horizontalListView, false);

        refreshLayout.setEnableRefresh(true);
        // Users who are not logged in on the "hk" type get no pull-to-refresh and a requirement
        // tip after the rows; footerAdded stops the tip being added twice.
        if (!hasQuotePermission() && TextUtils.equals(warrantType, "hk")) {
            refreshLayout.setEnableRefresh(false);
            if (!footerAdded) {
                horizontalListView.addFooterView(meetTheRequirementTip);
                footerAdded = true;
            }
        }
        horizontalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View topChild = view.getChildAt(firstVisibleItem);
                // Refresh is allowed only while the list is at its very top, so a downward swipe
                // mid-list scrolls the list instead of refreshing.
                if (firstVisibleItem == 0 && (topChild == null || topChild.getTop() == 0)) {
                    refreshLayout.setEnableRefresh(true);
                } else {
                    refreshLayout.setEnableRefresh(false);
                }
            }
        });

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer, so those taps are
                // ignored.
                if (adapter.getCount() ==0 || position >= adapter.getCount())
                    return;
                WarrantInfo warrantInfo = (WarrantInfo) adapter.getItem(position);
                if(warrantInfo != null){
                    Stock stock =new Stock(warrantInfo.getName(), warrantInfo.getSymbol());
                    // Opens the detail page of the tapped warrant, built from its name and symbol.
                    StockDetailNavigator.openStockDetail(WarrantListActivity.this, stock, "extra_come_from_type", 344, null);
                }
                EventTracker.track(new TrackEvent(2803, 1));
            }
        });
    }

    /**
     * Sizes, tags and wires the eighteen header cells: each cell is tagged with its columnKeys
     * entry and made a sort button.
     */
    private void bindHeaderColumns(View view) {
        // Example: a 1080px screen where 150dp is 450px gives (1080 − 450) / 2 = 315px, so two
        // scrollable columns fit beside the fixed one.
        columnWidth = (int) ((ResourceUtil.getScreenWidth(this) - ResourceUtil.dpToPx(150)) / 2);
        LinearLayout item1_ll = view.findViewById(R.id.item1_ll);
        LinearLayout item2_ll = view.findViewById(R.id.item2_ll);
        LinearLayout item3_ll = view.findViewById(R.id.item3_ll);
        LinearLayout item4_ll = view.findViewById(R.id.item4_ll);
        LinearLayout item5_ll = view.findViewById(R.id.item5_ll);
        LinearLayout item6_ll = view.findViewById(R.id.item6_ll);
        LinearLayout item7_ll = view.findViewById(R.id.item7_ll);
        LinearLayout item8_ll = view.findViewById(R.id.item8_ll);
        LinearLayout item9_ll = view.findViewById(R.id.item9_ll);
        LinearLayout item10_ll = view.findViewById(R.id.item10_ll);
        LinearLayout item11_ll = view.findViewById(R.id.item11_ll);
        LinearLayout item12_ll = view.findViewById(R.id.item12_ll);
        LinearLayout item13_ll = view.findViewById(R.id.item13_ll);
        LinearLayout item14_ll = view.findViewById(R.id.item14_ll);
        LinearLayout item15_ll = view.findViewById(R.id.item15_ll);
        LinearLayout item16_ll = view.findViewById(R.id.item16_ll);
        LinearLayout item17_ll = view.findViewById(R.id.item17_ll);
        LinearLayout item18_ll = view.findViewById(R.id.item18_ll);

        item1_ll.setTag(columnKeys[0]);
        item2_ll.setTag(columnKeys[1]);
        item3_ll.setTag(columnKeys[2]);
        item4_ll.setTag(columnKeys[3]);
        item5_ll.setTag(columnKeys[4]);
        item6_ll.setTag(columnKeys[5]);
        item7_ll.setTag(columnKeys[6]);
        item8_ll.setTag(columnKeys[7]);
        item9_ll.setTag(columnKeys[8]);
        item10_ll.setTag(columnKeys[9]);
        item11_ll.setTag(columnKeys[10]);
        item12_ll.setTag(columnKeys[11]);
        item13_ll.setTag(columnKeys[12]);
        item14_ll.setTag(columnKeys[13]);
        item15_ll.setTag(columnKeys[14]);
        item16_ll.setTag(columnKeys[15]);
        item17_ll.setTag(columnKeys[16]);
        item18_ll.setTag(columnKeys[17]);

        firstColumnTextView = view.findViewById(R.id.item1);
        TextView seasonTextView = view.findViewById(R.id.item2);
        TextView percentTextView = view.findViewById(R.id.item3);
        TextView chgTextView = view.findViewById(R.id.item4);
        TextView volumeTextView = view.findViewById(R.id.item5);
        TextView amountTextView = view.findViewById(R.id.item6);
        TextView expireDateTextView = view.findViewById(R.id.item7);
        TextView strikePriceTextView = view.findViewById(R.id.item8);
        TextView outstandingRatioTextView = view.findViewById(R.id.item9);
        TextView premiumRateTextView = view.findViewById(R.id.item10);
        TextView moneyNessTextView = view.findViewById(R.id.item11);
        TextView impliedVolatilityTextView = view.findViewById(R.id.item12);
        TextView effectiveGearingTextView = view.findViewById(R.id.item13);
        TextView callPriceTextView = view.findViewById(R.id.item14);
        TextView distanceCallRateTextView = view.findViewById(R.id.item15);
        TextView gearingRatioTextView = view.findViewById(R.id.item16);
        TextView conversionRatioTextView = view.findViewById(R.id.item17);
        TextView deltaTextView = view.findViewById(R.id.item18);

        // The first cell is left at its layout width; only the seventeen scrollable cells get
        // columnWidth.
        item2_ll.getLayoutParams().width = columnWidth;
        item3_ll.getLayoutParams().width = columnWidth;
        item4_ll.getLayoutParams().width = columnWidth;
        item5_ll.getLayoutParams().width = columnWidth;
        item6_ll.getLayoutParams().width = columnWidth;
        item7_ll.getLayoutParams().width = columnWidth;
        item8_ll.getLayoutParams().width = columnWidth;
        item9_ll.getLayoutParams().width = columnWidth;
        item10_ll.getLayoutParams().width = columnWidth;
        item11_ll.getLayoutParams().width = columnWidth;
        item12_ll.getLayoutParams().width = columnWidth;
        item13_ll.getLayoutParams().width = columnWidth;
        item14_ll.getLayoutParams().width = columnWidth;
        item15_ll.getLayoutParams().width = columnWidth;
        item16_ll.getLayoutParams().width = columnWidth;
        item17_ll.getLayoutParams().width = columnWidth;
        item18_ll.getLayoutParams().width = columnWidth;

        bindSortClick(item1_ll, firstColumnTextView);
        bindSortClick(item2_ll, seasonTextView);
        bindSortClick(item3_ll, percentTextView);
        bindSortClick(item4_ll, chgTextView);
        bindSortClick(item5_ll, volumeTextView);
        bindSortClick(item6_ll, amountTextView);
        bindSortClick(item7_ll, expireDateTextView);
        bindSortClick(item8_ll, strikePriceTextView);
        bindSortClick(item9_ll, outstandingRatioTextView);
        bindSortClick(item10_ll, premiumRateTextView);
        bindSortClick(item11_ll, moneyNessTextView);
        bindSortClick(item12_ll, impliedVolatilityTextView);
        bindSortClick(item13_ll, effectiveGearingTextView);
        bindSortClick(item14_ll, callPriceTextView);
        bindSortClick(item15_ll, distanceCallRateTextView);
        bindSortClick(item16_ll, gearingRatioTextView);
        bindSortClick(item17_ll, conversionRatioTextView);
        bindSortClick(item18_ll, deltaTextView);

        // Only the volume header gets a sort icon here, matching the initial sort column set in
        // onCreate.
        updateSortIcon(sortOrder, volumeTextView);
    }

    /**
     * Passes the tapped cell (carrying the key tag) and its label to onSortClick so the icon lands
     * on the right label.
     */
    private void bindSortClick(View view, final TextView textView) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortClick(v, textView);
            }
        });
    }

    /**
     * Tapping the current column flips its order, while tapping another column starts it at
     * "desc"; e.g. volume "desc" tapped again becomes "asc", then "amount" tapped becomes "desc".
     */
    private void onSortClick(View v, TextView textView) {
        String tag = v.getTag().toString();
        if (TextUtils.equals(sortColumn, tag)) {
            sortOrder = "asc".equals(sortOrder) ? "desc" : "asc";
        } else {
            sortOrder = "desc";
        }
        sortColumn = tag;

        updateSortIcon(sortOrder, textView);
        // A new sort returns to page 1 so the list is replaced, not appended.
        page = 1;
        loadWarrants(sortColumn, sortOrder, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels any earlier timer first so returning to the page never leaves two polls running.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }

        // Starts with no delay, then every 5 seconds on the I/O worker; each tick re-queries only
        // when no load-more is in flight.
        pollSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (hasMore) {
                    loadWarrants(sortColumn, sortOrder, true);
                }
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {
        // Polling stops whenever the page leaves the foreground.
        super.onPause();
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
    }

    /**
     * Builds the four drop-down panels (three option lists and the "more" form) and hands them to
     * the menu with contentLayout as its main content.
     */
    private void initFilterMenu() {
        ListView typeView = new ListView(this);
        typeAdapter = new DropDownAdapter(this, Arrays.asList(bondTypes));
        typeView.setDividerHeight(0);
        typeView.setAdapter(typeAdapter);

        ListView expireDateView = new ListView(this);
        expireDateView.setDividerHeight(0);
        expirationAdapter = new DropDownAdapter2(this, Arrays.asList(expirationOptions));
        expireDateView.setAdapter(expirationAdapter);

        ListView issuerView = new ListView(this);
        issuerView.setDividerHeight(0);
        issuerAdapter = new DropDownAdapter2(this, Arrays.asList(issuers));
        issuerView.setAdapter(issuerAdapter);

        // Inflated without a parent because the drop-down menu attaches it through setMenuData.
        View moreView = getLayoutInflater().inflate(R.layout.warrant_separate_more_custom_layout, null);

        TextView resetTextView = moreView.findViewById(R.id.warrant_separate_more_reset);
        TextView finishTextView = moreView.findViewById(R.id.warrant_separate_more_finish);
        insideButton = moreView.findViewById(R.id.warrant_separate_more_inside);
        outsideButton = moreView.findViewById(R.id.warrant_separate_more_outside);

        gearingOneButton = moreView.findViewById(R.id.warrant_separate_more_one);
        gearingOneToFiveButton = moreView.findViewById(R.id.warrant_separate_more_one_to_five);
        gearingFiveToTenButton = moreView.findViewById(R.id.warrant_separate_more_five_to_ten);
        gearingTenButton = moreView.findViewById(R.id.warrant_separate_more_ten);

        moreFilterLayout = moreView.findViewById(R.id.warrant_separate_all);

        strikePriceFrom = moreView.findViewById(R.id.warrant_separate_more_strike_price_from);
        strikePriceTo = moreView.findViewById(R.id.warrant_separate_more_strike_price_to);

        outstandingRatioFrom = moreView.findViewById(R.id.warrant_separate_more_outstanding_ratio_from);
        outstandingRatioTo = moreView.findViewById(R.id.warrant_separate_more_outstanding_ratio_to);

        conversionRatioFrom = moreView.findViewById(R.id.warrant_separate_more_conversion_ratio_from);
        conversionRatioTo = moreView.findViewById(R.id.warrant_separate_more_conversion_ratio_to);

        premiumRateFrom = moreView.findViewById(R.id.warrant_separate_more_premium_rate_from);
        premiumRateTo = moreView.findViewById(R.id.warrant_separate_more_premium_rate_to);

        callPriceFrom = moreView.findViewById(R.id.warrant_separate_more_call_price_from);
        callPriceTo = moreView.findViewById(R.id.warrant_separate_more_call_price_to);

        impliedVolatilityFrom = moreView.findViewById(R.id.warrant_separate_more_implied_volatility_from);
        impliedVolatilityTo = moreView.findViewById(R.id.warrant_separate_more_implied_volatility_to);

        // Taking focus onto the panel itself pulls it off any range input; returning false lets
        // the touch continue to the buttons and inputs beneath.
        moreFilterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moreFilterLayout.setFocusable(true);
                moreFilterLayout.setFocusableInTouchMode(true);
                moreFilterLayout.requestFocus();

                clearInputFocus();

                return false;
            }
        });

        // 更多筛选中按钮的监听
        resetTextView.setOnClickListener(this);
        finishTextView.setOnClickListener(this);

        insideButton.setOnClickListener(this);
        outsideButton.setOnClickListener(this);

        gearingOneButton.setOnClickListener(this);
        gearingOneToFiveButton.setOnClickListener(this);
        gearingFiveToTenButton.setOnClickListener(this);
        gearingTenButton.setOnClickListener(this);

        // Each range input writes into arguments on every edit, routed by its view id.
        bindFilterInput(strikePriceFrom);
        bindFilterInput(strikePriceTo);
        bindFilterInput(outstandingRatioFrom);
        bindFilterInput(outstandingRatioTo);
        bindFilterInput(conversionRatioFrom);
        bindFilterInput(conversionRatioTo);
        bindFilterInput(premiumRateFrom);
        bindFilterInput(premiumRateTo);
        bindFilterInput(callPriceFrom);
        bindFilterInput(callPriceTo);
        bindFilterInput(impliedVolatilityFrom);
        bindFilterInput(impliedVolatilityTo);

        // init dropdown view
        dropViews.add(typeView);
        dropViews.add(expireDateView);
        dropViews.add(issuerView);
        dropViews.add(moreView);

        typeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setSelectedIndex(position);
                // Option 0 puts back the default tab title; others show the picked option as the
                // title.
                String newTitle = position == 0 ? filterTitles[0] : bondTypes[position];
                dropDownMenu.updateTabText(newTitle, position);
                // 请求数据
                String code = toBondTypeCode(newTitle);
                arguments.setBondType(code);
                // Changing a filter always restarts at page 1 before querying, then closes the
                // menu.
                page = 1;
                loadWarrants(sortColumn, sortOrder, false);
                dropDownMenu.closeMenu();
            }

        });

        expireDateView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expirationAdapter.setSelectedPosition(position);
                String newTitle = position == 0 ? filterTitles[1] : expirationOptions[position];
                dropDownMenu.updateTabText(newTitle, position);
                // 请求数据
                String expiration = toExpirationCode(position);
                arguments.setExpirationDate(expiration);
                page = 1;
                loadWarrants(sortColumn, sortOrder, false);
                dropDownMenu.closeMenu();
            }
        });

        issuerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                issuerAdapter.setSelectedPosition(position);
                String newTitle = position == 0 ? filterTitles[2] : issuers[position];
                dropDownMenu.updateTabText(newTitle, position);
                // 请求数据
                String issuer = position == 0 ? "" : issuers[position];
                arguments.setIssuer(issuer);
                page = 1;
                loadWarrants(sortColumn, sortOrder, false);
                dropDownMenu.closeMenu();
            }
        });
        // Titles, panels and table content are passed together; the menu later swaps its content
        // via replaceContent.
        dropDownMenu.setMenuData(Arrays.asList(filterTitles), dropViews, contentLayout);

    }

    /**
     * Maps a type option to its request code; any other title, including the default tab title and
     * the "all" option, yields "".
     */
    private String toBondTypeCode(String title) {
        String code = "";
        switch (title) {
            case "认购":
                code = "C";
                break;
            case "认沽":
                code = "P";
                break;
            case "牛证":
                code = "CB";
                break;
            case "熊证":
                code = "PB";
                break;
        }
        return code;
    }

    /**
     * Routes each edit of a range input to the matching arguments setter by view id, after
     * trimming whitespace.
     */
    private void bindFilterInput(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text marks the "more" tab active and empty text marks it inactive,
                // regardless of the other inputs.
                filterActive = !TextUtils.isEmpty(s) ? 1 : 0;
                int id = editText.getId();

                if (id == R.id.warrant_separate_more_strike_price_from) {
                    arguments.setStrikePriceFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_strike_price_to) {
                    arguments.setStrikePriceTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_outstanding_ratio_from) {
                    arguments.setOutstandingRatioFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_outstanding_ratio_to) {
                    arguments.setOutstandingRatioTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_conversion_ratio_from) {
                    arguments.setConversionRatioFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_conversion_ratio_to) {
                    arguments.setConversionRatioTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_premium_rate_from) {
                    arguments.setPremiumRateFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_premium_rate_to) {
                    arguments.setPremiumRateTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_call_price_from) {
                    arguments.setCallPriceFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_call_price_to) {
                    arguments.setCallPriceTo(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_implied_volatility_from) {
                    arguments.setImpliedVolatilityFrom(s.toString().trim());
                } else if (id == R.id.warrant_separate_more_implied_volatility_to) {
                    arguments.setImpliedVolatilityTo(s.toString().trim());
                }


            }
        });
    }

    /**
     * Current page, starting at 1; load-more increments it and every new query from sort, filter
     * or refresh resets it.
     */
    private int page = 1;
    /**
     * Gates load-more and polling; false until the first response, false again while a load-more
     * is pending.
     */
    private boolean hasMore = false;
    private View footerView;
    /**
     * Whether the requirement tip is currently a footer of the list; restoreContent and
     * initListView set it, showEmptyView clears it.
     */
    private boolean footerAdded = false;
    /**
     * Whether emptyView is in the menu's content slot, so restoreContent swaps back only once.
     */
    private boolean emptyShown = false;

    /**
     * Fills the shared request from the current sort and page and queries the server; poll asks
     * for every loaded row in one request instead of a single page.
     */
    private void loadWarrants(final String orderBy, final String order, final boolean poll) {

        arguments.setSymbol(this.symbol);
        arguments.setOrderBy(orderBy);
        arguments.setOrder(order);
        // A poll always reads from page 1 with size page × 20, e.g. page 3 asks for 60 rows; users
        // without permission on "hk" are held to 20.
        if (poll) {
            arguments.setPage(String.valueOf(1));
            if (!hasQuotePermission() && TextUtils.equals(warrantType, "hk"))
                arguments.setSize(String.valueOf(20));
            else
                arguments.setSize(String.valueOf(page * 20));
        } else {
            // A normal load asks for 20 rows of the current page.
            arguments.setPage(String.valueOf(page));
            arguments.setSize(String.valueOf(20));
        }

        StockModuleManager.getInstance().getBasicApi().queryWarrants(arguments, new HostBoundListener<ArrayList<WarrantInfo>>(this) {

            @Override
            public void onResponse(ArrayList<WarrantInfo> warrantInfos) {
                // A null body shows the empty state and leaves hasMore unchanged.
                if (warrantInfos == null) {
                    showEmptyView();
                    return;
                }

                // On page 1 an empty result clears the view; on later pages it does so only when
                // nothing has been loaded yet.
                if (page == 1) {
                    if (warrantInfos.size() == 0) {
                        showEmptyView();
                        return;
                    }
                } else {
                    if (warrantInfos.size() == 0 && warrants.size() == 0) {
                        showEmptyView();
                        return;
                    }
                }

                if (poll) {
                    // For users without permission on "hk" the poll returns only the first 20
                    // rows, so those replace the head of the list and rows from index 20 onward
                    // are kept.
                    if (!hasQuotePermission() && TextUtils.equals(warrantType, "hk")) {
                        ArrayList<WarrantInfo> newList = new ArrayList<WarrantInfo>();
                        List<WarrantInfo> tempList = null;
                        if (warrants != null && warrants.size() > 20) {
                            tempList = warrants.subList(20, warrants.size());
                        }
                        newList.addAll(warrantInfos);
                        if (tempList != null && tempList.size() > 0)
                            newList.addAll(tempList);
                        warrants = newList;
                    } else {
                        // Otherwise the poll's page × 20 rows replace the whole list.
                        warrants = warrantInfos;
                    }
                    adapter.setData(warrants);
                    adapter.notifyDataSetChanged();
                } else {
                    // Page 1 replaces the list and ends the refresh spinner; later pages are
                    // appended and end the load-more spinner.
                    if (page == 1) {
                        warrants = warrantInfos;
                        refreshLayout.finishRefresh();
                    } else {
                        for (WarrantInfo warrantInfo : warrantInfos) {
                            // Rows brought in by load-more are flagged as delayed before they join
                            // the list.
                            warrantInfo.setDelay(true);
                        }
                        warrants.addAll(warrantInfos);
                        refreshLayout.finishLoadMore();
                    }
                    adapter.setData(warrants);
                    adapter.notifyDataSetChanged();
                }
                restoreContent();
                // Any non-empty response re-enables load-more and polling.
                hasMore = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ErrorNotifier.showError(exception, true);
                // An error also re-enables load-more and polling, so the next tick or swipe tries
                // again.
                hasMore = true;
            }
        });
    }

    /**
     * Hides the header and tip footer and puts the "no data" label in the menu's content slot;
     * restoreContent undoes this.
     */
    public void showEmptyView() {
        emptyShown = true;
        headerView.setVisibility(View.GONE);
        horizontalListView.removeFooterView(footerView);
        footerAdded = false;
        dropDownMenu.replaceContent(emptyView);
    }

    /**
     * Does nothing unless the empty state is showing; then it restores the header, re-adds the tip
     * footer where needed and puts the table back.
     */
    public void restoreContent() {
        if (emptyShown) {
            headerView.setVisibility(View.VISIBLE);
            if (!hasQuotePermission() && TextUtils.equals(warrantType, "hk")) {
                horizontalListView.addFooterView(footerView);
                footerAdded = true;
            }
            dropDownMenu.replaceContent(contentLayout);
            emptyShown = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the title bar, tip banner and the "more" panel; the last panel branches only
        // change arguments and highlights, with no request sent.
        int id = v.getId();
        if (id == R.id.warrant_about_action_back) {

            finish();
        } else if (id == R.id.warrant_about_action_help || id == R.id.warrant_about_header_tip_container) {
            String url = "https://help.example/broker/qaList?type=partner";
            DefaultUrlOpener.INSTANCE.open(this, url);

        } else if (id == R.id.warrant_about_action_search) {

            openStockSearch();

        } else if (id == R.id.warrant_about_header_close) {

            // Stores the dismissal so onCreate hides the banner on later visits.
            StockPreferences.getStockNameStorage().putBoolean("key_margin_list_tip", false);
            tipContainer.setVisibility(View.GONE);

        } else if (id == R.id.warrant_separate_more_reset) {

            // 清除已有的筛选选项
            arguments.setMoneyness("");
            arguments.setGearingRatio("");

            arguments.setStrikePriceFrom("");
            arguments.setStrikePriceTo("");

            arguments.setOutstandingRatioFrom("");
            arguments.setOutstandingRatioTo("");

            arguments.setConversionRatioFrom("");
            arguments.setConversionRatioTo("");

            arguments.setPremiumRateFrom("");
            arguments.setPremiumRateTo("");

            arguments.setCallPriceFrom("");
            arguments.setCallPriceTo("");

            arguments.setImpliedVolatilityFrom("");
            arguments.setImpliedVolatilityTo("");

            resetMoneynessBackgrounds();
            resetGearingBackgrounds();

            // Clearing each input below also fires its watcher, which writes "" again and leaves
            // filterActive at 0.
            filterActive = 0;

            strikePriceFrom.setText("");
            strikePriceTo.setText("");

            outstandingRatioFrom.setText("");
            outstandingRatioTo.setText("");

            conversionRatioFrom.setText("");
            conversionRatioTo.setText("");

            premiumRateFrom.setText("");
            premiumRateTo.setText("");

            callPriceFrom.setText("");
            callPriceTo.setText("");

            impliedVolatilityFrom.setText("");
            impliedVolatilityTo.setText("");
        } else if (id == R.id.warrant_separate_more_finish) {

            // 请求网络
            page = 1;
            loadWarrants(sortColumn, sortOrder, false);

            // 完成
            dropDownMenu.updateTabText("更多筛选", filterActive);
            dropDownMenu.closeMenu();
        } else if (id == R.id.warrant_separate_more_inside) {

            // Moneyness is single choice: all backgrounds are reset before the tapped one is
            // highlighted.
            arguments.setMoneyness("inside");

            resetMoneynessBackgrounds();
            clearInputFocus();
            insideButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);

            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_outside) {

            arguments.setMoneyness("outside");

            resetMoneynessBackgrounds();
            clearInputFocus();
            outsideButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);

            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_one) {

            // Gearing is single choice in the same way, sending the code of the tapped button.
            arguments.setGearingRatio("g1");
            resetGearingBackgrounds();
            clearInputFocus();
            gearingOneButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);

            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_one_to_five) {

            arguments.setGearingRatio("g5");
            resetGearingBackgrounds();
            clearInputFocus();
            gearingOneToFiveButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);

            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_five_to_ten) {

            arguments.setGearingRatio("g10");
            resetGearingBackgrounds();
            clearInputFocus();
            gearingFiveToTenButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);

            filterActive = 1;
        } else if (id == R.id.warrant_separate_more_ten) {

            arguments.setGearingRatio("g11");
            resetGearingBackgrounds();
            clearInputFocus();
            gearingTenButton.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);

            filterActive = 1;
        }
    }

    /**
     * Removes focus from all twelve range inputs and hides the soft keyboard using the panel's
     * window token.
     */
    private void clearInputFocus() {
        strikePriceFrom.clearFocus();
        strikePriceTo.clearFocus();

        outstandingRatioFrom.clearFocus();
        outstandingRatioTo.clearFocus();

        conversionRatioFrom.clearFocus();
        conversionRatioTo.clearFocus();

        premiumRateFrom.clearFocus();
        premiumRateTo.clearFocus();

        callPriceFrom.clearFocus();
        callPriceTo.clearFocus();

        impliedVolatilityFrom.clearFocus();
        impliedVolatilityTo.clearFocus();

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(moreFilterLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Day or night background for the unselected moneyness buttons, chosen by the legacy
     * night-mode flag.
     */
    private void resetMoneynessBackgrounds() {
        if (ThemeManager.getInstance().isNightModeLegacy(this)) {
            insideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            outsideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            insideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            outsideButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Day or night background for the unselected gearing buttons, chosen by the legacy night-mode
     * flag.
     */
    private void resetGearingBackgrounds() {
        if (ThemeManager.getInstance().isNightModeLegacy(this)) {
            gearingOneButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            gearingOneToFiveButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            gearingFiveToTenButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            gearingTenButton.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            gearingOneButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            gearingOneToFiveButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            gearingFiveToTenButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            gearingTenButton.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    private void openStockSearch() {
        Intent intent = new Intent(this, SearchStockActivity.class);
        // The search screen is opened with the "extra_is_option" flag set to true.
        intent.putExtra("extra_is_option", true);
        startActivity(intent);
    }

    /**
     * Clears every header icon, then gives the given label an up icon for "asc" or a down icon for
     * anything else, including null.
     */
    private void updateSortIcon(String order, TextView textView) {
        resetSortIcons();
        int icon = "asc".equals(order) ? R.attr.attr_icon_sort_up : R.attr.attr_icon_sort_down;
        Drawable iconDrawable = ResourceUtil.attrDrawable(icon, this);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
    }

    /**
     * Puts the default sort icon on the first column, then the no-sort arrow on the first child of
     * each cell in headLayout, which is assumed to be a LinearLayout holding a TextView first.
     */
    private void resetSortIcons() {

        firstColumnTextView.setCompoundDrawablePadding(5);

        Drawable iconDefaultDrawable = ResourceUtil.attrDrawable(R.attr.attr_icon_sort_default, this);
        firstColumnTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDefaultDrawable, null);

        if (headLayout != null) {
            for (int i = 0; i < headLayout.getChildCount(); i++) {
                Drawable drawable = getResources().getDrawable(R.drawable.arrow_no_sort_new);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) ((LinearLayout) headLayout.getChildAt(i)).getChildAt(0)).setCompoundDrawables(null, null, drawable, null);
                ((TextView) ((LinearLayout) headLayout.getChildAt(i)).getChildAt(0)).setCompoundDrawablePadding((int) ResourceUtil.dp2px(this, 1));
            }
        }

    }

    @Override
    public void onBackPressed() {
        // 返回键退出menu界面
        if (dropDownMenu.isOpen()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps an expiration option's position to its request code; position 0 and any position past 4
     * give "".
     */
    private String toExpirationCode(int position) {
        String code = "";
        switch (position) {
            case 0:
                code = "";
                break;
            case 1:
                code = "0";
                break;
            case 2:
                code = "3";
                break;
            case 3:
                code = "6";
                break;
            case 4:
                code = "12";
                break;
        }
        return code;
    }
}
