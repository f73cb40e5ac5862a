/*
 * Shows a sortable, filterable and paged table of warrants for the symbol passed in the intent,
 * with each page fetched through AlgorithmApi. The drop-down menu's list panels and its "more
 * filters" panel all write into one shared WarrantArgumentsInfo. Each list choice, the finish
 * button and each header click resets page to 1 and calls loadWarrants. Scrolling to the bottom
 * appends the next 20 rows, and a timer that runs only while the activity is resumed re-fetches
 * the first rows and merges them in. The hasMore flag gates both paths so that only one of them
 * has a request pending at a time. The inner adapter draws cells straight from warrantList and
 * changes sortField and sortOrder when a header is clicked.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.storage.settings.Settings;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.TimerUtil;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.IntentUtil;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.adapter.SingleChoiceAdapter;
import com.sollenex.android.stock.adapter.OptionAdapter;
import com.sollenex.android.stock.quote.DelayedQuoteHelper;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.WarrantArgumentsInfo;
import com.sollenex.android.stock.model.WarrantInfo;
import com.sollenex.android.stock.view.TableFixHeaders;
import com.sollenex.android.stock.view.WarrantSeparateDropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Activity holding the warrant table under a drop-down filter menu. It is also the click listener
 * for the toolbar buttons, the tip banner and the buttons in the more-filters panel, and onClick
 * tells them apart by view id.
 */
public class WarrantListActivity extends BaseActivity implements View.OnClickListener {

    private WarrantSeparateDropDownMenu dropDownMenu;
    /**
     * Request object shared by every filter handler and by loadWarrants. Values stay in it across
     * loads until the reset button or another choice overwrites them, so each request carries all
     * current filters at once.
     */
    private WarrantArgumentsInfo argumentsInfo = new WarrantArgumentsInfo();
    private String symbol;

    private TextView insideView;
    private TextView outsideView;
    private TextView oneView;
    private TextView oneToFiveView;
    private TextView fiveToTenView;
    private TextView tenView;

    private EditText strikePriceFromEdit;
    private EditText strikePriceToEdit;
    private EditText outstandingFromEdit;
    private EditText outstandingToEdit;
    private EditText conversionFromEdit;
    private EditText conversionToEdit;
    private EditText premiumFromEdit;
    private EditText premiumToEdit;
    private EditText callPriceFromEdit;
    private EditText callPriceToEdit;
    private EditText volatilityFromEdit;
    private EditText volatilityToEdit;

    /**
     * Passed with the more-filters tab text when the finish button is pressed. It is 1 after a
     * moneyness or gearing choice or when the last edited range field is non-empty, and 0 after
     * reset or when the last edited field was emptied. It reflects only the latest change, not all
     * fields together.
     */
    private int filterState;

    /**
     * Column keys in display order. Index 0 is the fixed name/code column, shown at table column
     * -1, so table column c reads columnKeys[c + 1]. Each key is also the sort field put into the
     * request and the case label that picks a cell's value in bindView.
     */
    private final static String[] columnKeys = {"symbol", "current", "percent", "chg", "volume", "amount", "expiration_date", "strike_price", "outstanding_ratio", "premium_rate", "moneyness", "implied_volatility", "effective_gearing", "call_price", "distance_call_rate", "gearing_ratio", "conversion_ratio", "delta"};
    private PullToRefreshTableFixHeaderView refreshView;
    private TableFixHeaders tableView;
    private WarrantTableAdapter tableAdapter;

    private Context context;
    /**
     * Pixel sizes computed once by initColumnSizes and returned by the adapter's getWidth and
     * getHeight.
     */
    private int symbolColumnWidth;
    private int otherColumnWidth;
    private int headerHeight;
    /**
     * Header labels, index-aligned with columnKeys; the adapter's column count is this length
     * minus one because entry 0 belongs to the fixed column.
     */
    private String[] headerTitles;

    private int textColor;
    private int bgColor;

    /**
     * Supplies the text colour for the price, percent and change cells from each row's change
     * value.
     */
    private ChartScaler colorHelper;

    private TextView emptyView;
    /**
     * Rows currently shown. After each successful load the adapter is given this same list object,
     * and bindView reads body cells from it directly.
     */
    private ArrayList<WarrantInfo> warrantList = new ArrayList<>();
    /**
     * Precision argument for formatting price, change, strike and call price; onCreate sets it to
     * 3.
     */
    private Double precision;
    /**
     * Periodic refresh timer, live only between onResume and onPause.
     */
    private Subscription refreshSubscription = null;
    private View tipContainer;
    private LinearLayout separateLayout;

    /**
     * Current sort column key and order ("asc" or "desc"). onCreate sets the default, and header
     * clicks in the adapter change it.
     */
    private String sortField;
    private String sortOrder;

    private final static String[] dropDownTitles = new String[]{"类型", "到期日", "发行人", "更多筛选"};
    private List<View> menuViews = new ArrayList<>();
    private final static String[] bondTypeNames = new String[]{"全部", "认购", "认沽", "牛证", "熊证"};
    private final static String[] expirationNames = new String[]{"全部", "<3个月", "3-6个月", "6-12个月", "≥12个月"};
    private final static String[] issuerNames = new String[]{"全部", "高盛", "摩通", "法兴", "法巴", "瑞银", "瑞信", "海通", "汇丰", "中银", "麦银", "瑞通", "德银", "渣打", "花旗", "东亚"};
    private SingleChoiceAdapter bondTypeAdapter;
    private OptionAdapter expirationAdapter;
    private OptionAdapter issuerAdapter;

    /**
     * Last page requested. Every filter change, sort change and pull-to-refresh resets it to 1,
     * and a bottom scroll increments it.
     */
    private int page = 1;
    /**
     * Set true when a load finishes, whether as a non-empty success or as a failure, and cleared
     * while a next-page request is pending. It gates both paging and the periodic refresh. A null
     * result, or an empty one while no rows are listed, leaves it unchanged.
     */
    private boolean hasMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        // The type extra is checked only for presence; the symbol extra goes into every request
        // built by loadWarrants.
        String type = getIntent().getStringExtra("extra_type");
        symbol = getIntent().getStringExtra("symbol");
        precision = 3d;
        // finish() only schedules the close, so the rest of onCreate still runs, builds the views
        // and starts the first load.
        if (TextUtils.isEmpty(type)) {
            finish();
        }

        getSupportActionBar().hide();

        setContentView(R.layout.activity_warrant_list);

        dropDownMenu = (WarrantSeparateDropDownMenu) findViewById(R.id.dropDownMenu);

        RelativeLayout backView = (RelativeLayout) findViewById(R.id.warrant_about_action_back);
        TextView helpView = (TextView) findViewById(R.id.warrant_about_action_help);
        ImageView searchView = (ImageView) findViewById(R.id.warrant_about_action_search);
        tipContainer = findViewById(R.id.warrant_about_header_tip_container);
        ImageView tipClose = (ImageView) findViewById(R.id.warrant_about_header_close);

        backView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        tipContainer.setOnClickListener(this);
        tipClose.setOnClickListener(this);

        headerTitles = new String[]{"名称/代码", "最新价", "涨跌幅", "涨跌额", "成交量", "成交额", "到期日", "行权价", "街货比", "溢价", "价内/价外", "引伸波幅", "有效杠杆", "回收价", "距回收率", "杠杆比率", "换股比率", "对冲值"};


        // Theme colours are read once here. The empty view and every bindView call use these
        // cached values rather than reading the theme again.
        if (ThemeManager.getInstance().isNightMode()) {
            textColor = ResourceUtil.getColor(R.color.text_level1_color_night);
            bgColor = ResourceUtil.getColor(R.color.bg_night);
        } else {
            textColor = ResourceUtil.getColor(R.color.text_level1_color);
            bgColor = ResourceUtil.getColor(R.color.bg);
        }
        setupStatusBar();
        colorHelper = ChartScaler.getInstance();


        // Placeholder passed to dropDownMenu.showContent when a load returns null, or when the
        // result and the current list are both empty.
        emptyView = new TextView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(lp);
        emptyView.setText("暂无相关数据");
        emptyView.setTextColor(textColor);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Wrapper that hosts the table. It must exist before initFilterViews, which hands it to
        // setDropDownMenu as the content view.
        refreshView = new PullToRefreshTableFixHeaderView(this);
        ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshView.setLayoutParams(tlp);
        refreshView.setBackgroundColor(bgColor);

        initFilterViews();

        tableView = (TableFixHeaders) refreshView.getRefreshableView();
        tableView.setup();
        tableAdapter = new WarrantTableAdapter(this);
        tableView.setAdapter(tableAdapter);
        tableView.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
            @Override
            public void onRowItemClick(TableFixHeaders tableFixHeaders, int row) {
                // Rows are checked against the adapter's current list, because the header row is
                // -1 and the list may have changed since the table was laid out.
                if (tableAdapter.getData() == null) {
                    return;
                }

                if (row < 0 || row >= tableAdapter.getData().size()) {
                    return;
                }

                WarrantInfo warrantInfo = tableAdapter.getData().get(row);
                if (warrantInfo != null) {
                    Stock stock = new Stock(warrantInfo.getName(), warrantInfo.getSymbol());
                    Intent intent = IntentUtil.createStockIntent(context, stock);
                    startActivity(intent);
                }

                // Tracked on every in-range click, including one whose list entry is null.
                TrackEvent snbEvent = new TrackEvent(2803, 1);
                EventTracker.getInstance().track(snbEvent);
            }
        });

        // The default sort is columnKeys[4], the volume column, in descending order.
        sortField = columnKeys[4];
        sortOrder = "desc";

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is a normal page-1 load. It replaces the list, and its success
                // handler calls onRefreshComplete to end the pull animation.
                page = 1;
                loadWarrants(sortField, sortOrder, false);
            }
        });

        tableView.setOnScrollChangeListener(new TableFixHeaders.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(boolean isBottom) {
                // Clearing hasMore before the request stops repeated bottom events from asking for
                // the same page again before the response. It also pauses the periodic refresh
                // until that response arrives.
                if (isBottom && hasMore) {
                    page++;
                    hasMore = false;
                    loadWarrants(sortField, sortOrder, false);
                }
            }
        });

        // Sizes are set before the first load, so getWidth and getHeight return real values once
        // rows arrive.
        initColumnSizes();

        loadWarrants(sortField, sortOrder, false);

        // The tip banner stays visible unless its close button has stored false under this key;
        // the default is true.
        if (!Settings.getBoolean("key_margin_list_tip", true, this)) {
            tipContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any earlier timer is cancelled first, so this activity keeps at most one timer.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        // Refresh the loaded rows every 5 seconds once a load has completed
        refreshSubscription = TimerUtil.scheduler.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                // A tick reloads only when no request is pending. With refresh true, loadWarrants
                // re-fetches from page 1 and merges the result into the loaded rows instead of
                // resetting paging.
                if (hasMore) {
                    loadWarrants(sortField, sortOrder, true);
                }
            }
        }, 0L, 5L, TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh ticks while the activity is not in the foreground.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
    }

    /**
     * Builds the four drop-down panels in the order of dropDownTitles: type, expiration, issuer
     * and more filters. Each list handler stores its choice, resets to page 1 and reloads at once.
     * The more-filters panel reloads only from its finish button.
     */
    private void initFilterViews() {
        ListView bondTypeListView = new ListView(this);
        // Bond type uses a single-choice adapter, while expiration and issuer use an option
        // adapter. The click handlers pass the selected position to each one.
        bondTypeAdapter = new SingleChoiceAdapter(this, Arrays.asList(bondTypeNames));
        bondTypeListView.setDividerHeight(0);
        bondTypeListView.setAdapter(bondTypeAdapter);

        ListView expirationListView = new ListView(this);
        expirationListView.setDividerHeight(0);
        expirationAdapter = new OptionAdapter(this, Arrays.asList(expirationNames));
        expirationListView.setAdapter(expirationAdapter);

        ListView issuerListView = new ListView(this);
        issuerListView.setDividerHeight(0);
        issuerAdapter = new OptionAdapter(this, Arrays.asList(issuerNames));
        issuerListView.setAdapter(issuerAdapter);

        View moreView = getLayoutInflater().inflate(R.layout.warrant_separate_more_custom_layout, null);
        TextView moreReset = (TextView) moreView.findViewById(R.id.warrant_separate_more_reset);
        TextView moreFinish = (TextView) moreView.findViewById(R.id.warrant_separate_more_finish);

        insideView = (TextView) moreView.findViewById(R.id.warrant_separate_more_inside);
        outsideView = (TextView) moreView.findViewById(R.id.warrant_separate_more_outside);
        oneView = (TextView) moreView.findViewById(R.id.warrant_separate_more_one);
        oneToFiveView = (TextView) moreView.findViewById(R.id.warrant_separate_more_one_to_five);
        fiveToTenView = (TextView) moreView.findViewById(R.id.warrant_separate_more_five_to_ten);
        tenView = (TextView) moreView.findViewById(R.id.warrant_separate_more_ten);

        separateLayout = (LinearLayout) moreView.findViewById(R.id.warrant_separate_all);
        strikePriceFromEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_strike_price_from);
        strikePriceToEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_strike_price_to);
        outstandingFromEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_outstanding_ratio_from);
        outstandingToEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_outstanding_ratio_to);
        conversionFromEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_conversion_ratio_from);
        conversionToEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_conversion_ratio_to);
        premiumFromEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_premium_rate_from);
        premiumToEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_premium_rate_to);
        callPriceFromEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_call_price_from);
        callPriceToEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_call_price_to);
        volatilityFromEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_implied_volatility_from);
        volatilityToEdit = (EditText) moreView.findViewById(R.id.warrant_separate_more_implied_volatility_to);

        // Touching blank space in the panel moves focus to the layout and hides the keyboard.
        // Returning false lets the touch carry on to normal handling.
        separateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                separateLayout.setFocusable(true);
                separateLayout.setFocusableInTouchMode(true);
                separateLayout.requestFocus();
                hideKeyboard();
                return false;
            }
        });

        moreReset.setOnClickListener(this);
        moreFinish.setOnClickListener(this);
        insideView.setOnClickListener(this);
        outsideView.setOnClickListener(this);
        oneView.setOnClickListener(this);
        oneToFiveView.setOnClickListener(this);
        fiveToTenView.setOnClickListener(this);
        tenView.setOnClickListener(this);

        // Each range field writes its trimmed text into argumentsInfo as it changes; nothing
        // reloads until the finish button is pressed.
        bindFilterWatcher(strikePriceFromEdit);
        bindFilterWatcher(strikePriceToEdit);
        bindFilterWatcher(outstandingFromEdit);
        bindFilterWatcher(outstandingToEdit);
        bindFilterWatcher(conversionFromEdit);
        bindFilterWatcher(conversionToEdit);
        bindFilterWatcher(premiumFromEdit);
        bindFilterWatcher(premiumToEdit);
        bindFilterWatcher(callPriceFromEdit);
        bindFilterWatcher(callPriceToEdit);
        bindFilterWatcher(volatilityFromEdit);
        bindFilterWatcher(volatilityToEdit);

        // These views go to setDropDownMenu together with dropDownTitles, one view per title in
        // the same order.
        menuViews.add(bondTypeListView);
        menuViews.add(expirationListView);
        menuViews.add(issuerListView);
        menuViews.add(moreView);

        bondTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                bondTypeAdapter.setSelectedPosition(pos);
                String bondTypeTitle;
                // Position 0 ("all") restores the tab's default title. toBondTypeCode maps that
                // title to an empty code, which clears the filter.
                if (pos == 0)
                    bondTypeTitle = dropDownTitles[0];
                else
                    bondTypeTitle = bondTypeNames[pos];
                dropDownMenu.setTabText(bondTypeTitle, pos);
                // The code comes from the displayed title, not the position; for example, position
                // 1 gives its name, which maps to "C".
                String bondType = toBondTypeCode(bondTypeTitle);
                argumentsInfo.setBondType(bondType);
                page = 1;
                loadWarrants(sortField, sortOrder, false);
                dropDownMenu.closeMenu();
            }
        });
        expirationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                expirationAdapter.setSelectedPosition(pos);
                String expirationTitle;
                // Position 0 restores the default tab title; the request code comes from the
                // position through toExpirationCode.
                if (pos == 0)
                    expirationTitle = dropDownTitles[1];
                else
                    expirationTitle = expirationNames[pos];
                dropDownMenu.setTabText(expirationTitle, pos);
                String expirationCode = toExpirationCode(pos);
                argumentsInfo.setExpirationDate(expirationCode);
                page = 1;
                loadWarrants(sortField, sortOrder, false);
                dropDownMenu.closeMenu();
            }
        });
        issuerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                issuerAdapter.setSelectedPosition(pos);
                String issuerTitle;
                if (pos == 0)
                    issuerTitle = dropDownTitles[2];
                else
                    issuerTitle = issuerNames[pos];
                dropDownMenu.setTabText(issuerTitle, pos);
                String issuerCode;
                // The issuer filter sends the displayed name itself; position 0 sends an empty
                // string, which drops the filter.
                if (pos == 0)
                    issuerCode = "";
                else
                    issuerCode = issuerNames[pos];
                argumentsInfo.setIssuer(issuerCode);
                page = 1;
                loadWarrants(sortField, sortOrder, false);
                dropDownMenu.closeMenu();
            }
        });

        dropDownMenu.setDropDownMenu(Arrays.asList(dropDownTitles), menuViews, refreshView);

    }

    /**
     * Maps an expiration list position to its request code. Position 0 ("all") gives an empty
     * string, positions 1 to 4 give "0", "3", "6" and "12", matching the start of each month range
     * in expirationNames, and any other position also gives an empty string.
     */
    private String toExpirationCode(int pos) {
        String expirationCode = "";
        switch (pos) {
            case 0:
                expirationCode = "";
                break;
            case 1:
                expirationCode = "0";
                break;
            case 2:
                expirationCode = "3";
                break;
            case 3:
                expirationCode = "6";
                break;
            case 4:
                expirationCode = "12";
                break;
            default:
                break;
        }
        return expirationCode;
    }

    /**
     * Maps a bond type title to its request code. The default tab title gives an empty code (no
     * filter), the four named types give "C", "P", "CB" and "PB", and any other string falls
     * through and gives an empty code.
     */
    private String toBondTypeCode(String bondTypeTitle) {
        String bondType = "";
        switch (bondTypeTitle) {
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
            default:
                break;
        }
        return bondType;
    }

    /**
     * One watcher body serves all twelve range fields by switching on the field's view id. A field
     * with an unlisted id only updates filterState.
     */
    private void bindFilterWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sets filterState from this field alone; for example, clearing one
                // field after filling another sets it to 0.
                filterState = TextUtils.isEmpty(s) ? 0 : 1;

                // Values are stored as trimmed strings and are not parsed as numbers here.
                switch (editText.getId()) {
                    case R.id.warrant_separate_more_strike_price_from:
                        argumentsInfo.setStrikePriceFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_strike_price_to:
                        argumentsInfo.setStrikePriceTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_outstanding_ratio_from:
                        argumentsInfo.setOutstandingRatioFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_outstanding_ratio_to:
                        argumentsInfo.setOutstandingRatioTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_conversion_ratio_from:
                        argumentsInfo.setConversionRatioFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_conversion_ratio_to:
                        argumentsInfo.setConversionRatioTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_premium_rate_from:
                        argumentsInfo.setPremiumRateFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_premium_rate_to:
                        argumentsInfo.setPremiumRateTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_call_price_from:
                        argumentsInfo.setCallPriceFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_call_price_to:
                        argumentsInfo.setCallPriceTo(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_implied_volatility_from:
                        argumentsInfo.setImpliedVolatilityFrom(s.toString().trim());
                        break;
                    case R.id.warrant_separate_more_implied_volatility_to:
                        argumentsInfo.setImpliedVolatilityTo(s.toString().trim());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Copies the symbol and sort into argumentsInfo and sends one request. The response is merged
     * into warrantList in one of three ways: a refresh, a first page or a following page.
     */
    private void loadWarrants(String field, String sort, final boolean refresh) {
        argumentsInfo.setSymbol(symbol);
        argumentsInfo.setOrderBy(field);
        argumentsInfo.setOrder(sort);

        // A refresh always asks for page 1. In delayed-quote mode it covers every loaded page at
        // once (page 3 gives size 60). Otherwise it asks only for the first 20 rows. A normal load
        // asks for page `page` with 20 rows.
        if (refresh) {
            argumentsInfo.setPage(String.valueOf(1));
            if (DelayedQuoteHelper.getInstance().isDelayed()) {
                argumentsInfo.setSize(String.valueOf(page * 20));
            } else {
                argumentsInfo.setSize(String.valueOf(20));
            }
        } else {
            argumentsInfo.setPage(String.valueOf(page));
            argumentsInfo.setSize(String.valueOf(20));
        }

        // page, warrantList and hasMore are read when the response arrives, not when the request
        // was sent.
        AlgorithmApi.getInstance().getWarrantList(argumentsInfo, new ClientCallback<ArrayList<WarrantInfo>>(this) {
            @Override
            public void onSuccess(ArrayList<WarrantInfo> warrants) {
                // This case and the next show the empty view and leave hasMore unchanged, so
                // paging and refresh stay stopped if a next-page request had paused them.
                if (warrants == null) {
                    dropDownMenu.showContent(emptyView);
                } else if (warrants.size() == 0 && warrantList.size() == 0) {
                    dropDownMenu.showContent(emptyView);
                } else {
                    if (refresh) {
                        // With live quotes, the first 20 rows are replaced by the fresh ones and
                        // rows from index 20 on are kept. For example, 45 loaded rows and 20
                        // returned give 20 new rows plus the old 25, still 45.
                        if (!DelayedQuoteHelper.getInstance().isDelayed()) {
                            ArrayList<WarrantInfo> realList = new ArrayList<>();
                            List<WarrantInfo> realData = null;
                            if (warrantList != null && warrantList.size() > 20) {
                                realData = warrantList.subList(20, warrantList.size());
                            }
                            realList.addAll(warrants);
                            if (realData != null && realData.size() > 0) {
                                realList.addAll(realData);
                            }
                            warrantList = realList;
                        } else {
                            // In delayed mode the response already spans all loaded pages, so it
                            // replaces the list.
                            warrantList = warrants;
                        }
                        tableAdapter.setData(warrantList);
                        tableAdapter.notifyDataSetChanged();
                    } else {
                        // Page 1 replaces the list and ends any pull-to-refresh animation. Later
                        // pages are appended and marked as delayed, which bindView shows beside
                        // the symbol while quotes are live.
                        if (page == 1) {
                            warrantList = warrants;
                            refreshView.onRefreshComplete();
                        } else {
                            for (WarrantInfo warrantInfo : warrants) {
                                warrantInfo.setDelay(true);
                            }
                            warrantList.addAll(warrants);
                        }
                        tableAdapter.setData(warrantList);
                        tableAdapter.notifyDataSetChanged();

                        // Page 1 scrolls back to the top and keeps the horizontal offset; later
                        // pages keep both offsets so the view does not jump after appending.
                        if (page == 1) {
                            tableView.scrollTo(tableView.getActualScrollX(), 0);
                        } else {
                            tableView.scrollTo(tableView.getActualScrollX(), tableView.getActualScrollY());
                        }
                    }

                    dropDownMenu.showContent(refreshView);
                    // Any success that reaches here re-enables paging and refresh, whatever the
                    // number of rows returned.
                    hasMore = true;
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showException(error, true);
                // A failure also re-enables paging and refresh, so the next bottom scroll or timer
                // tick sends another request.
                hasMore = true;
            }
        });
    }

    /**
     * The fixed column is 142 dp and each other column gets half of the remaining screen width, so
     * two data columns fit beside it. For example, at 1080 px wide and density 3 this gives 426 px
     * and (1080 − 426) / 2 = 327 px. Rows are 50 dp high.
     */
    private void initColumnSizes() {
        int screenWidth = DensityUtil.getScreenWidth(context);
        symbolColumnWidth = (int) DensityUtil.dpToPx(context, 142.0F);
        otherColumnWidth = (screenWidth - symbolColumnWidth) / 2;
        headerHeight = (int) DensityUtil.dpToPx(this, 50.0F);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case are ignored.
        switch (view.getId()) {
            case R.id.warrant_about_action_back:
                this.finish();
                break;
            // The tip banner and the help button open the same web page.
            case R.id.warrant_about_header_tip_container:
            case R.id.warrant_about_action_help:
                WebRouter.open("https://broker.example/broker/qaList?type=faq", this);
                break;
            case R.id.warrant_about_action_search:
                openStockSearch();
                break;
            case R.id.warrant_separate_more_reset:
                // Reset clears moneyness, gearing and every range value and restores the
                // unselected backgrounds. It does not reload, so the table changes only when
                // finish is pressed.
                argumentsInfo.setMoneyness("");
                argumentsInfo.setGearingRatio("");

                argumentsInfo.setStrikePriceFrom("");
                argumentsInfo.setStrikePriceTo("");
                argumentsInfo.setOutstandingRatioFrom("");
                argumentsInfo.setOutstandingRatioTo("");
                argumentsInfo.setConversionRatioFrom("");
                argumentsInfo.setConversionRatioTo("");
                argumentsInfo.setPremiumRateFrom("");
                argumentsInfo.setPremiumRateTo("");
                argumentsInfo.setCallPriceFrom("");
                argumentsInfo.setCallPriceTo("");
                argumentsInfo.setImpliedVolatilityFrom("");
                argumentsInfo.setImpliedVolatilityTo("");

                resetMoneynessBackgrounds();
                resetGearingBackgrounds();

                filterState = 0;
                // Clearing each field fires its watcher, which stores an empty value again and
                // keeps filterState at 0.
                strikePriceFromEdit.setText("");
                strikePriceToEdit.setText("");
                outstandingFromEdit.setText("");
                outstandingToEdit.setText("");
                conversionFromEdit.setText("");
                conversionToEdit.setText("");
                premiumFromEdit.setText("");
                premiumToEdit.setText("");
                callPriceFromEdit.setText("");
                callPriceToEdit.setText("");
                volatilityFromEdit.setText("");
                volatilityToEdit.setText("");
                break;
            case R.id.warrant_separate_more_finish:
                // Finish reloads from page 1 with every stored filter, then passes filterState
                // with the tab text and closes the panel.
                page = 1;
                loadWarrants(sortField, sortOrder, false);
                dropDownMenu.setTabText("更多筛选", filterState);
                dropDownMenu.closeMenu();
                break;
            case R.id.warrant_separate_more_inside:
                // Moneyness works as a single-select group: the new value replaces the previous
                // one, both buttons are reset and only the tapped one is highlighted.
                argumentsInfo.setMoneyness("inside");
                resetMoneynessBackgrounds();
                hideKeyboard();
                insideView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_outside:
                argumentsInfo.setMoneyness("outside");
                resetMoneynessBackgrounds();
                hideKeyboard();
                outsideView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_one:
                // Gearing is a four-button single-select group; these code strings go into the
                // request as they are.
                argumentsInfo.setGearingRatio("g1");
                resetGearingBackgrounds();
                hideKeyboard();
                oneView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_one_to_five:
                argumentsInfo.setGearingRatio("g5");
                resetGearingBackgrounds();
                hideKeyboard();
                oneToFiveView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_five_to_ten:
                argumentsInfo.setGearingRatio("g10");
                resetGearingBackgrounds();
                hideKeyboard();
                fiveToTenView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_separate_more_ten:
                argumentsInfo.setGearingRatio("g11");
                resetGearingBackgrounds();
                hideKeyboard();
                tenView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
                filterState = 1;
                break;
            case R.id.warrant_about_header_close:
                // Storing false makes onCreate hide the banner on later launches as well.
                Settings.putBoolean("key_margin_list_tip", false, this);
                tipContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears focus from all twelve range fields, then hides the soft keyboard using the panel's
     * window token, so it works whichever field held focus.
     */
    private void hideKeyboard() {
        strikePriceFromEdit.clearFocus();
        strikePriceToEdit.clearFocus();
        outstandingFromEdit.clearFocus();
        outstandingToEdit.clearFocus();
        conversionFromEdit.clearFocus();
        conversionToEdit.clearFocus();
        premiumFromEdit.clearFocus();
        premiumToEdit.clearFocus();
        callPriceFromEdit.clearFocus();
        callPriceToEdit.clearFocus();
        volatilityFromEdit.clearFocus();
        volatilityToEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(separateLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Restores both moneyness buttons to the unselected background for the current theme.
     */
    private void resetMoneynessBackgrounds() {
        if (ThemeManager.getInstance().isNightMode()) {
            insideView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            outsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            insideView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            outsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Restores all four gearing buttons to the unselected background for the current theme.
     */
    private void resetGearingBackgrounds() {
        if (ThemeManager.getInstance().isNightMode()) {
            oneView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            oneToFiveView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            fiveToTenView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            tenView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            oneView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            oneToFiveView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            fiveToTenView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            tenView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    private void openStockSearch() {
        Intent i = new Intent(this, StockSearchActivity.class);
        startActivity(i);
    }

    /**
     * Shows the up icon for "asc" and the down icon for any other order, on the right of the
     * header text.
     */
    private void updateSortIcon(String order, TextView textView) {
        Drawable drawable;
        if ("asc".equals(order)) {
            drawable = ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_up, this);
        } else {
            drawable = ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_down, this);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }


    /**
     * Night mode uses the night style; otherwise the base activity's theme handling applies.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel; only when the menu is closed does it leave the
        // activity.
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Row -1 is the header row and column -1 the fixed name column, while body rows index the list
     * from 0. The sort state it shows and changes is held in the activity's fields.
     */
    private class WarrantTableAdapter extends SampleTableAdapter {

        private int typeHeader = 0;
        private int typeContent = 1;
        /**
         * Replaced by setData after each load; it drives the row count and the bounds check for
         * row clicks.
         */
        private ArrayList<WarrantInfo> data = new ArrayList<>();

        @Override
        public CharSequence getCellString(int row, int column) {
            return getCellText(row, column);
        }

        public WarrantTableAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            // The fixed column is column -1 and is not counted here.
            return headerTitles.length - 1;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the fixed name/code column.
            return column == -1 ? symbolColumnWidth : otherColumnWidth;
        }

        @Override
        public int getHeight(int row) {
            return headerHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Negative rows are the header; all others are body rows.
            return (row < 0) ? typeHeader : typeContent;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Returns an empty string; the visible cell text is set in bindView.
         */
        public String getCellText(int row, int column) {
            return "";
        }


        @Override
        public int getLayoutResource(int row, int column) {
            return R.layout.margin_list_textview;
        }

        @Override
        public void bindView(View convertView, int row, int column) {
            // Cell views are reused, so each call sets the background, text size, colour and icons
            // for its own cell.
            final int type = getItemViewType(row, column);
            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout1);
            layout.setBackgroundColor(bgColor);
            final TextView tvLayoutTv2 = (TextView) convertView.findViewById(R.id.item_symbol);
            textView.setTextColor(Color.RED);
            if (type == typeHeader) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(textColor);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(textColor);
            }
            // Data columns are right-aligned. In the fixed column, body rows also show the second
            // text view that holds the symbol.
            if (!isHeaderIndex(column)) {
                layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else if (!isHeaderIndex(row)) {
                tvLayoutTv2.setVisibility(View.VISIBLE);
            }
            // Header cells get the neutral sort icon, replaced by up or down when their key is the
            // current sort field; at start the volume header shows down.
            if (isHeaderIndex(row)) {
                textView.setCompoundDrawablePadding(5);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_default, WarrantListActivity.this), null);
                if (TextUtils.equals(sortField, columnKeys[column + 1])) {
                    if (sortOrder.equals("asc")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_up, WarrantListActivity.this), null);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_icon_sort_down, WarrantListActivity.this), null);
                    }
                }
            }
            // Each header view is tagged with its column key, which the click handler reads back.
            if (type == typeHeader) {
                String key = columnKeys[column + 1];
                textView.setText(headerTitles[column + 1]);
                convertView.setTag(key);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String key = v.getTag().toString();
                        // Clicking the current sort column flips the order, and clicking another
                        // column sorts it descending first. The list then reloads from page 1, and
                        // notifyDataSetChanged redraws the headers so the old column loses its
                        // arrow.
                        if (TextUtils.equals(sortField, key)) {
                            sortOrder = "asc".equals(sortOrder) ? "desc" : "asc";
                        } else {
                            sortOrder = "desc";
                        }
                        sortField = key;

                        updateSortIcon(sortOrder, textView);

                        page = 1;
                        loadWarrants(sortField, sortOrder, false);

                        notifyDataSetChanged();
                    }
                });
            } else {
                // Body cells read warrantList by row and pick the value by the column's key; when
                // the list is empty, nothing is set.
                if (warrantList.size() != 0) {
                    switch (columnKeys[column + 1]) {
                        case "symbol": {
                            textView.setText(warrantList.get(row).getName());
                            // The delayed suffix is added only to rows that came from later pages
                            // while quotes are live; in delayed mode the plain symbol is shown.
                            if (!DelayedQuoteHelper.getInstance().isDelayed()) {
                                if (warrantList.get(row).isDelay()) {
                                    tvLayoutTv2.setText(String.format("%s 延时", warrantList.get(row).getSymbol()));
                                } else {
                                    tvLayoutTv2.setText(warrantList.get(row).getSymbol());
                                }
                            } else {
                                tvLayoutTv2.setText(warrantList.get(row).getSymbol());
                            }
                            Drawable drawable = WarrantListActivity.this.getResources().getDrawable(R.drawable.tag_hk);
                            tvLayoutTv2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            tvLayoutTv2.setCompoundDrawablePadding(10);
                            break;
                        }
                        case "current": {
                            // Price, percent and change cells take their colour from the row's
                            // change value.
                            textView.setText(MarketUtils.formatChange(precision, warrantList.get(row).getCurrent()));
                            textView.setTextColor(colorHelper.getColorForChange(warrantList.get(row).getChg()));
                            break;
                        }
                        case "percent":
                            textView.setTextColor(colorHelper.getColorForChange(warrantList.get(row).getChg()));
                            textView.setText(NumberFormatUtil.formatPercent(warrantList.get(row).getPercent(), 2));
                            break;
                        case "chg":
                            textView.setText(MarketUtils.formatChange(precision, warrantList.get(row).getChg()));
                            textView.setTextColor(colorHelper.getColorForChange(warrantList.get(row).getChg()));
                            break;
                        case "volume":
                            textView.setText(NumberFormatUtil.formatVolume(warrantList.get(row).getVolume()));
                            break;
                        case "amount":
                            textView.setText(NumberFormatUtil.formatVolume(warrantList.get(row).getAmount()));
                            break;
                        case "expiration_date":
                            textView.setText(DateFormatUtil.formatDate(warrantList.get(row).getExpirationDate()));
                            break;
                        case "strike_price":
                            textView.setText(MarketUtils.formatValue(precision, warrantList.get(row).getStrikePrice()));
                            break;
                        case "outstanding_ratio":
                            textView.setText(NumberFormatUtil.formatDecimal(warrantList.get(row).getOutstandingRatio(), 2));
                            break;
                        case "premium_rate":
                            textView.setText(NumberFormatUtil.formatDecimal(warrantList.get(row).getPremiumRate(), 2));
                            break;
                        case "moneyness":
                            textView.setText(NumberFormatUtil.formatDecimal(warrantList.get(row).getMoneyness(), 2));
                            break;
                        case "implied_volatility":
                            textView.setText(NumberFormatUtil.formatDecimal(warrantList.get(row).getImpliedVolatility(), 2));
                            break;
                        case "effective_gearing":
                            // Effective gearing, gearing ratio and conversion ratio are formatted
                            // with precision 0 instead of the 3 used for prices.
                            textView.setText(MarketUtils.formatValue(0d, warrantList.get(row).getEffectiveGearing()));
                            break;
                        case "call_price":
                            double callPrice = warrantList.get(row).getCallPrice();
                            textView.setText(MarketUtils.formatValue(precision, callPrice));
                            break;
                        case "distance_call_rate":
                            textView.setText(NumberFormatUtil.formatDecimal(warrantList.get(row).getDistanceCallRate(), 2));
                            break;
                        case "gearing_ratio":
                            textView.setText(MarketUtils.formatValue(0d, warrantList.get(row).getGearingRatio()));
                            break;
                        case "conversion_ratio":
                            textView.setText(MarketUtils.formatValue(0d, warrantList.get(row).getConversionRatio()));
                            break;
                        case "delta":
                            // A delta of exactly 0 is shown as "--".
                            textView.setText(warrantList.get(row).getDelta() == 0 ? "--" : String.valueOf(warrantList.get(row).getDelta()));
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private boolean isHeaderIndex(int position) {
            return position == -1;
        }

        /**
         * Keeps the given list itself, so after each load the adapter and warrantList refer to the
         * same object.
         */
        public void setData(ArrayList<WarrantInfo> data) {
            this.data = data;
        }

        public ArrayList<WarrantInfo> getData() {
            return this.data;
        }
    }

}
