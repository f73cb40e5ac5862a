/*
 * Shows a portfolio's stocks, funds or cubes as a full-screen landscape table: a pinned header row
 * of sortable columns sits over a horizontally scrolling list inside a pull-to-refresh view.
 * onCreate takes the portfolio, category, owner id, preloaded rows, quotes and sort state from the
 * intent and builds the table. onResume reloads the members and requests their quotes by category,
 * merging the results into quoteMap and the adapter. While the screen is shown, a heartbeat poller
 * bound to the message service follows the visible symbols, and pushed quote events are applied in
 * batches. Sorting reorders stocks in place and keeps the unsorted order in originalStocks; onStop
 * posts the final sort state.
 */
package com.sollenex.android.stock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.RefreshHeaderManager;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.temp.stock.ListPartitioner;
import com.logging.core.Logger;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.userguide.HotStocksActivity;
import com.sollenex.android.commonui.widget.HorizontalPortfolioListView;
import com.sollenex.android.commonui.widget.NewPortfolioListView;
import com.sollenex.android.common.widget.ShadeTipsPopup;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.cube.CubeTopListActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.adapter.HorizontalPortfolioListAdapter;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.portfolio.AddPortfolioItemActivity;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioEvents;
import com.sollenex.android.stockmodule.stockdetail.StockBigChartActivity;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.util.StockUtils;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteV4;
import com.sollenex.temp.stock.StockStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle pairs must stay matched. The message service is bound in onCreate and unbound in
 * onDestroy. The event bus subscription lasts from onResume to onPause. Quote polling is stopped
 * in onStop and restarted from onResume, or whenever the set of visible symbols changes.
 */
public class HorizontalPortfolioItemActivity extends BaseActivity {
    /**
     * Category decides what the table holds: 1 is cubes, 2 stocks, 3 funds. It sets the header
     * labels, which quote API is called, which empty view appears and which figure some columns
     * sort by.
     */
    private Portfolio portfolio;
    private int category;
    /**
     * Owner id used to load another user's members; see isOwnPortfolio for how zero and below are
     * read.
     */
    private long userId;

    private RelativeLayout contentLayout;
    private View emptyView;
    /**
     * Self reference used as the Context for views and intents created inside listeners.
     */
    private HorizontalPortfolioItemActivity activity;
    private ShadeTipsPopup stockListController;

    /**
     * Inflated header row; it is hidden when a load fails with no rows and shown again in
     * onQuoteMapLoaded.
     */
    private View headView;
    private ImageView turnToPortraitImage;
    /**
     * header1 labels the fixed first column and doubles as the cancel-sort button once a sort is
     * active; header2 to header10 label the nine scrollable columns.
     */
    private TextView header1, header2, header3, header4, header5, header6, header7, header8, header9, header10;

    /**
     * Pull-to-refresh wrapper; the container holding the header row and listView is added into it.
     */
    private NewPortfolioListView portfolioListView;
    /**
     * Custom list that scrolls horizontally and carries the header row as its fixed column.
     */
    private HorizontalPortfolioListView listView;
    /**
     * Holds the displayed rows and the quotes that every sort comparator reads through getQuotes.
     */
    private HorizontalPortfolioListAdapter adapter;

    /**
     * Last AbsListView scroll state. It starts at 0, which is SCROLL_STATE_IDLE, so quote updates
     * are fully applied until the user first scrolls.
     */
    private int scrollState = 0;
    /**
     * Rows in display order. Sorting reorders this list in place. The cube load replaces it on
     * every success, and the stock load replaces it only when rows come back.
     */
    private List<PortfolioStock> stocks = new ArrayList<PortfolioStock>();
    /**
     * Snapshot of stocks taken by the first sortStocks call after a load; null means no snapshot
     * yet. cancelSort and the unsorted branch of onQuotecsUpdated show this order. Each load
     * resets it to null so the next sort snapshots the new list.
     */
    private List<PortfolioStock> originalStocks;
    /**
     * Latest full quote per symbol. It feeds the adapter through mergeQuotes, supplies row names
     * in onQuoteMapLoaded and decides which visible symbols get polled. onQuoteMapLoaded replaces
     * the whole map with the one it receives.
     */
    private Map<String, StockQuoteV4> quoteMap = new HashMap<String, StockQuoteV4>();
    /**
     * Quotes handed over in the intent; used only to seed quoteMap.
     */
    private List<StockQuote> stockQuotes;
    private LinearLayout headLayout;
    /**
     * Per-column sort state: -1 descending, 0 none, 1 ascending. A header click zeroes the other
     * fields before toggling its own, so at most one is non-zero afterwards. sortByChange is
     * shared by the percent, change-amount and market-cap columns, and sortValueType tells them
     * apart.
     */
    private int sortByCurrent, sortByChange, sortByVolume, sortByAmount, sortByMarketCap, sortByPeriod, sortByFloatCap,
            sortByAmplitude;

    /**
     * Active sort key. -1 means none; otherwise it is the sortStocks code: 0 price or net value, 1
     * percent or daily gain, 2 change, 3 volume, 4 amount, 5 turnover rate, 6 market cap, 7 float
     * market cap, 8 amplitude.
     */
    private int sortType = -1;
    /**
     * 1 ascending, -1 descending, 0 once a column has cycled back to unsorted. The comparators
     * multiply their value comparisons by it.
     */
    private int sortDirection;
    /**
     * True while a sort is showing and header1 acts as a cancel button. markSortActive sets it;
     * cancelSort acts only when it is set and then clears it.
     */
    private boolean sortCanceled = false;
    /**
     * Records which of the three columns sharing sortByChange was clicked last. Switching among
     * them then restarts the toggle cycle instead of carrying over the other column's direction.
     */
    private boolean sortSelectedItem3, sortSelectedItem4, sortSelectedItem8;
    /**
     * Says which figure the shared sortByChange column sorts by: 0 percent, 1 change amount, 2
     * market cap. defaultSortValueType keeps the value from the intent so cancelSort can restore
     * it.
     */
    private int sortValueType;
    private int defaultSortValueType;
    /**
     * Width of each scrollable column. initSortHeader sets it before initListView uses it for the
     * horizontal scroll limit.
     */
    private int columnWidth;

    /**
     * A single callback instance shared by every stock and delayed-stock batch; each response
     * merges into quoteMap and re-renders the table.
     */
    private ClientCallback<List<StockQuote>> quoteCallback = new PortfolioQuoteCallback(this);
    /**
     * Number of cube-quote pages answered so far in the current requestQuotesInPages call.
     */
    private int finishedRequestCount = 0;

    /**
     * Polls quotes for the symbols held in its QuoteRequestParams. It receives the message service
     * once connected and is reconfigured by startQuoteQuery and stopQuoteQuery.
     */
    private HeartbeatController quoteQuerier = new HeartbeatController(new TradeDetailLoader(2000L));
    /**
     * Pushed quote snapshots waiting for the next flush in onQuotecUpdate. lastQuotecFlushTime
     * records when the last batch was applied; it starts at 0, so the first push flushes at once.
     */
    private List<QuoteSnapshot> pendingQuotecs = new ArrayList<QuoteSnapshot>();
    private long lastQuotecFlushTime = 0;
    /**
     * Set only between onServiceConnected and onServiceDisconnected.
     */
    private MessageService messageService;
    /**
     * Hands the bound MessageService to the poller and withdraws it on disconnect, so the poller
     * holds the service only while it is connected.
     */
    private ServiceConnection messageConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            messageService = (MessageService) ((MessageBinder) iBinder).getService();
            quoteQuerier.bindConnection(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            messageService = null;
            quoteQuerier.bindConnection(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flags are set before super.onCreate and setContentView,
        // because window features cannot be requested once content has been added.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        activity = this;
        setContentView(R.layout.activity_horizontal_portfolio);

        contentLayout = (RelativeLayout) findViewById(R.id.horizontal_portfolio_layout);
        portfolioListView = (NewPortfolioListView) findViewById(R.id.horizontal_portfolio_list_view);

        turnToPortraitImage = (ImageView) findViewById(R.id.turn_to_portrait_image);
        turnToPortraitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();// 返回竖屏
            }
        });
        // Order matters here. The extras set the category, portfolio and sort fields that
        // initListView needs for the headers and the position card. applySortAndRefresh needs the
        // header views and the adapter that initListView creates.
        readIntentExtras();
        initListView();
        applySortAndRefresh(quoteMap);

        // Bound for the life of the activity; onServiceConnected passes the service to the poller
        // and onDestroy unbinds it.
        Intent intent = new Intent(this, MessageService.class);
        bindService(intent, messageConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    /**
     * Fills the fields from the launching intent. With no extras at all, stocks keeps its empty
     * list and nothing else is set. With extras present, a missing list key leaves stocks or
     * stockQuotes null; sortStocks and the seeding loop both check for null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            portfolio = intent.getExtras().getParcelable("arg_portfolio");
            category = intent.getExtras().getInt("arg_category");
            userId = intent.getExtras().getLong("arg_user_id");
            stocks = intent.getExtras().getParcelableArrayList("PortfolioStocks");
            stockQuotes = intent.getExtras().getParcelableArrayList("StockQuotes");
            sortByCurrent = intent.getExtras().getInt("SortByCurrent");
            sortByChange = intent.getExtras().getInt("SortByChange");
            sortValueType = intent.getExtras().getInt("SortValueType");
            // Remembered so cancelSort can return the shared change column to the figure the
            // caller used.
            defaultSortValueType = sortValueType;
        }
        if (stockQuotes != null) {
            for (StockQuote q : stockQuotes) {
                // Stored in the V4 form, converted by toOldQuote, because the adapter and the
                // comparators read that form.
                quoteMap.put(q.symbol, q.toOldQuote());
            }
        }
    }

    /**
     * Turns the sort fields received from the intent into sortType, sortDirection and a header
     * arrow, sorts if a key was chosen, then binds rows and quotes to the adapter. Price wins when
     * both price and change are set. Example: sortByCurrent 0, sortByChange -1 and sortValueType 1
     * select sortType 2, descending, with the arrow on header4. A non-zero sortByChange with a
     * sortValueType outside 0 to 2 matches no branch and leaves sortType unchanged.
     */
    private void applySortAndRefresh(Map<String, StockQuoteV4> quotes) {
        if (sortByCurrent == 0 && sortByChange == 0) {
            sortType = -1;
        } else if (sortByCurrent == -1) {
            sortType = 0;// 价格倒序
            sortDirection = -1;
            // applySortDirection only draws the arrow and marks the sort active; the reordering
            // itself happens after the branches.
            this.applySortDirection(this.header2, sortDirection);
        } else if (sortByCurrent == 1) {
            sortType = 0;// 价格升序
            sortDirection = 1;
            this.applySortDirection(this.header2, sortDirection);
        } else if (sortByChange == -1 && sortValueType == 0) {
            sortType = 1;// 日收益、百分比倒序
            sortDirection = -1;
            this.applySortDirection(this.header3, sortDirection);
        } else if (sortByChange == 1 && sortValueType == 0) {
            sortType = 1;// 日收益、百分比升序
            sortDirection = 1;
            this.applySortDirection(this.header3, sortDirection);
        } else if (sortByChange == -1 && sortValueType == 1) {
            sortType = 2;// 涨跌额 倒序
            sortDirection = -1;
            this.applySortDirection(this.header4, sortDirection);
        } else if (sortByChange == 1 && sortValueType == 1) {
            sortType = 2;// 涨跌额 升序
            sortDirection = 1;
            this.applySortDirection(this.header4, sortDirection);

        } else if (sortByChange == -1 && sortValueType == 2) {
            sortType = 6;// 市值
            sortDirection = -1;
            this.applySortDirection(this.header8, sortDirection);
        } else if (sortByChange == 1 && sortValueType == 2) {
            sortType = 6;// 市值
            sortDirection = 1;
            this.applySortDirection(this.header8, sortDirection);
        }

        // sortStocks snapshots originalStocks before reordering, so a later cancel can restore the
        // order the rows arrived in.
        if (this.sortType != -1)
        {
            this.sortStocks(sortType, sortDirection);

        }
        adapter.setStocks(stocks);
        adapter.mergeQuotes(quotes);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each header tap first clears all arrows. The tapped column then zeroes the other columns'
     * sort fields and advances its own through toggleSortOrder, and applySortArrow sorts with that
     * column's sortStocks code and draws the arrow. header1 only cancels.
     */
    private void bindSortClickListener(final View sortView) {
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSortArrows();
                switch (sortView.getId()) {
                    case R.id.item1:
                        cancelSort();
                        break;
                    case R.id.item2_ll:
                        sortByChange = 0;
                        sortByVolume = 0;
                        sortByAmount = 0;
                        sortByMarketCap = 0;
                        sortByPeriod = 0;
                        sortByFloatCap = 0;
                        sortByAmplitude = 0;

                        // Three taps cycle the value 0 to -1 (descending), then to 1 (ascending),
                        // then back to 0, which cancels the sort through applySortArrow.
                        sortByCurrent = toggleSortOrder(sortByCurrent);
                        applySortArrow(header2, 0, sortByCurrent);
                        break;
                    case R.id.item3_ll:
                        sortByCurrent = 0;
                        sortByVolume = 0;
                        sortByAmount = 0;
                        sortByMarketCap = 0;
                        sortByPeriod = 0;
                        sortByFloatCap = 0;
                        sortByAmplitude = 0;

                        // Coming from the change-amount or market-cap column, the shared value is
                        // zeroed first so this column starts at descending instead of continuing
                        // their cycle. Example: item4 is ascending (1) and item3 is tapped; the
                        // value resets to 0 and toggles to -1.
                        if (sortSelectedItem4 | sortSelectedItem8) // item4/item8被选中时
                        {
                            sortByChange = 0;
                        }
                        sortSelectedItem4 = false;
                        sortSelectedItem8 = false;
                        sortSelectedItem3 = true;

                        sortByChange = toggleSortOrder(sortByChange);
                        // Recorded so the posted sort state and applySortAndRefresh can tell the
                        // percent column from the other two users of sortByChange.
                        sortValueType = 0;
                        applySortArrow(header3, 1, sortByChange);
                        break;
                    case R.id.item4_ll:
                        sortByCurrent = 0;
                        sortByVolume = 0;
                        sortByAmount = 0;
                        sortByMarketCap = 0;
                        sortByPeriod = 0;
                        sortByFloatCap = 0;
                        sortByAmplitude = 0;

                        if (sortSelectedItem3 | sortSelectedItem8) // item3/item8被选中时
                        {
                            sortByChange = 0;
                        }
                        sortSelectedItem4 = true;
                        sortSelectedItem3 = false;
                        sortSelectedItem8 = false;

                        sortByChange = toggleSortOrder(sortByChange);
                        sortValueType = 1;
                        applySortArrow(header4, 2, sortByChange);
                        break;
                    case R.id.item5_ll:
                        sortByCurrent = 0;
                        sortByChange = 0;
                        sortByAmount = 0;
                        sortByMarketCap = 0;
                        sortByPeriod = 0;
                        sortByFloatCap = 0;
                        sortByAmplitude = 0;

                        sortByVolume = toggleSortOrder(sortByVolume);
                        // Each column passes its own sortStocks code: 3 volume here, 4 amount for
                        // item6, 5 turnover for item7, 7 float market cap for item9 and 8
                        // amplitude for item10.
                        applySortArrow(header5, 3, sortByVolume);
                        break;
                    case R.id.item6_ll:
                        sortByCurrent = 0;
                        sortByChange = 0;
                        sortByVolume = 0;
                        sortByMarketCap = 0;
                        sortByPeriod = 0;
                        sortByFloatCap = 0;
                        sortByAmplitude = 0;

                        sortByAmount = toggleSortOrder(sortByAmount);
                        applySortArrow(header6, 4, sortByAmount);
                        break;
                    case R.id.item7_ll:
                        sortByCurrent = 0;
                        sortByChange = 0;
                        sortByVolume = 0;
                        sortByAmount = 0;
                        sortByPeriod = 0;
                        sortByFloatCap = 0;
                        sortByAmplitude = 0;

                        sortByMarketCap = toggleSortOrder(sortByMarketCap);
                        applySortArrow(header7, 5, sortByMarketCap);
                        break;
                    case R.id.item8_ll:
                        sortByCurrent = 0;
                        sortByVolume = 0;
                        sortByAmount = 0;
                        sortByMarketCap = 0;
                        sortByFloatCap = 0;
                        sortByAmplitude = 0;

                        if (sortSelectedItem3 | sortSelectedItem4) // item3/item4被选中时
                        {
                            sortByChange = 0;
                        }

                        sortSelectedItem4 = false;
                        sortSelectedItem3 = false;
                        sortSelectedItem8 = true;

                        sortByChange = toggleSortOrder(sortByChange);
                        sortValueType = 2;
                        // The market-cap column reuses sortByChange with sortValueType 2, but it
                        // sorts with code 6.
                        applySortArrow(header8, 6, sortByChange);
                        break;
                    case R.id.item9_ll:
                        sortByCurrent = 0;
                        sortByChange = 0;
                        sortByVolume = 0;
                        sortByAmount = 0;
                        sortByMarketCap = 0;
                        sortByPeriod = 0;
                        sortByAmplitude = 0;

                        sortByFloatCap = toggleSortOrder(sortByFloatCap);
                        applySortArrow(header9, 7, sortByFloatCap);
                        break;
                    case R.id.item10_ll:
                        sortByCurrent = 0;
                        sortByChange = 0;
                        sortByVolume = 0;
                        sortByAmount = 0;
                        sortByMarketCap = 0;
                        sortByPeriod = 0;
                        sortByFloatCap = 0;

                        sortByAmplitude = toggleSortOrder(sortByAmplitude);
                        applySortArrow(header10, 8, sortByAmplitude);
                        break;
                }
            }
        });
    }

    /**
     * Registers for pushed quotes, restarts polling for the visible rows, refreshes delayed quotes
     * and reloads the portfolio members. onPause unregisters, so there is exactly one registration
     * per resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // 进行刷新
        if (hasAdapter()) {
            startQuoteQuery();
        }
        onRefreshRequested();
        loadPortfolioStocks(portfolio);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (stockListController != null) {
            stockListController.dismiss();
        }
        // Paired with the register call in onResume; the event bus rejects a second registration
        // of the same subscriber, so every resume must be matched here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        // sortValueType is posted together with sortByChange so the receiver can tell which column
        // the shared value belongs to.
        super.onStop();
        // 明确停止quote刷新
        stopQuoteQuery();
        // 发出当前排序状态
        EventBus.getDefault().post(new PortfolioEvents.SortStateEvent(sortByCurrent, sortByChange, sortValueType));
    }

    /**
     * Re-requests snapshot quotes for all rows, but only when the user lacks the realtime
     * privilege, the adapter already has rows and the table holds stocks (category 2). Rows for
     * which isDelayedHK is true go out with the delay flag and the rest without it. Replies go to
     * onQuotecsUpdated, not to quoteMap.
     */
    public void onRefreshRequested() {
        if (UserPrivilegeManager.getInstance().isRealtime() || adapter == null
                || adapter.getStocks() == null
                || adapter.getStocks().size() == 0) {
            return;
        }
        if (category != 2) {
            return;
        }
        final List<String> delayedSymbolList = new ArrayList<String>();
        final List<String> realtimeSymbolList = new ArrayList<String>();
        List<PortfolioStock> currentStocks = adapter.getStocks();
        for (int i = 0; i < currentStocks.size(); i++) {
            PortfolioStock stock = currentStocks.get(i);
            if (stock.isDelayedHK()) {
                delayedSymbolList.add(stock.getSymbol());
            } else {
                realtimeSymbolList.add(stock.getSymbol());
            }
        }

        // Delayed and non-delayed symbols are sent as separate groups because the delay flag
        // applies to a whole request.
        if (delayedSymbolList.size() > 0) {
            requestQuotesBatch(delayedSymbolList, true);
        }
        if (realtimeSymbolList.size() > 0) {
            requestQuotesBatch(realtimeSymbolList, false);
        }
    }

    /**
     * Sends one getQuotesDefault call for each partition of size 50, with symbols joined by
     * commas. All calls share one callback, so each reply is applied on its own through
     * onQuotecsUpdated; failures are only logged.
     */
    private void requestQuotesBatch(final List<String> symbols, final boolean delay) {
        ClientCallback<ArrayList<QuoteSnapshot>> clientCallback = new ClientCallback<ArrayList<QuoteSnapshot>>(this) {
            @Override
            public void onSuccess(ArrayList<QuoteSnapshot> quotecs) {
                onQuotecsUpdated(quotecs);
            }

            @Override
            public void onFailure(SNBFClientException e) {
                Logger.error("HorizontalPortfolioItemActivity", "othersByHttp failed.", e);
            }
        };

        final List<List<String>> batches = ListPartitioner.partition(symbols, 50);
        for (List<String> batch : batches) {
            StockModuleManager.getInstance().getBasicApi().getQuotesDefault(NumberFormatUtil.join(batch, ","), delay, clientCallback);
        }
    }

    /**
     * Builds the table. It styles the pull-to-refresh ListView, stacks the header row and a
     * HorizontalPortfolioListView in a vertical container inside it, and may reserve a
     * position-card header. It creates the adapter once and wires scrolling and clicks.
     * initSortHeader runs before the scroll limit is set because it computes columnWidth.
     */
    private void initListView() {
        ListView refreshableView = (ListView) portfolioListView.getRefreshableView();
        refreshableView.setClipToPadding(false);
        refreshableView.setSelector(ResourceUtil.getThemeDrawable(R.attr.attr_listview_selector, getTheme()));
        refreshableView.setDivider(null);
        portfolioListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPortfolioStocks(portfolio);
            }
        });
        initRefreshHeader("portfolio");

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, (int) DensityUtil.dpToPx(50f));
        container.setLayoutParams(params);

        headView = LayoutInflater.from(activity).inflate(R.layout.horizontallistview_head, null);
        headView.setVisibility(View.VISIBLE);
        headLayout = (LinearLayout) headView.findViewById(R.id.head);
        if (ThemeManager.getInstance().isNightMode()) {
            headView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_night);
        } else {
            headView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_day);
        }
        initSortHeader(headView);
        container.addView(headView);

        listView = new HorizontalPortfolioListView(activity);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        // The header row is given to the list as fixedColumn; setupFixedColumnTouch is called only
        // after the list has been added to the container.
        listView.fixedColumn = headLayout;
        if (listView.getParent() != null) {
            ((ViewGroup) listView.getParent()).removeView(listView);
        }
        container.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setupFixedColumnTouch();
        portfolioListView.addView(container);

        // 自己的股票分组下预留持仓卡片位置
        if (category == 2 && portfolio.getType() == 1 && isOwnPortfolio()) {
            // The position card is an empty header view with a fixed id. Because it adds a header
            // view, click positions and visible ranges elsewhere subtract getHeaderViewsCount.
            FrameLayout positionCard = new FrameLayout(activity);
            positionCard.setId(R.id.position_card_in_list);
            listView.addHeaderView(positionCard);
            positionCard.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Created only once, so a repeated initListView from onQuoteMapLoaded keeps the existing
        // adapter and its quotes.
        if (adapter == null) {
            adapter = new HorizontalPortfolioListAdapter(activity);
            adapter.setDisplayType(category);
            adapter.setPortfolio(portfolio);
            adapter.refreshColorConfig();
        }
        listView.setAdapter(adapter);
        // 150dp matches the width subtracted in initSortHeader, so the first column plus five
        // columns of columnWidth fill the screen.
        listView.setFixedFirstColumnWidth((int) DensityUtil.dpToPx(150f));
        if (category == 2) {
            // Stock tables have nine scrollable columns, item2 to item10, so the scroll is limited
            // to nine column widths; with columnWidth 126 that is 1134px. Other categories get 0.
            listView.setScrollLimitedWidth(columnWidth * 9);
        } else {
            listView.setScrollLimitedWidth(0);
        }
        listView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollX) {
                // Rows follow the horizontal scroll through the adapter's scroll offset.
                adapter.setScrollOffset(scrollX);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                HorizontalPortfolioItemActivity.this.scrollState = state;
                // Once scrolling stops, polling restarts only if the visible symbols differ from
                // the current request. onQuotecsUpdated also waits for the idle state before
                // re-sorting.
                if (HorizontalPortfolioItemActivity.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    refreshQuotesIfChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only at the very top. getChildAt takes a child index
                // rather than a position, but the result matters only when firstVisibleItem is 0,
                // where the two agree.
                View childAt = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (childAt == null || childAt.getTop() == 0)) {
                    portfolioListView.setPullToRefreshEnabled(true);
                } else {
                    portfolioListView.setPullToRefreshEnabled(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header views turns the list position into an index into the
                // adapter's rows.
                int index = position - listView.getHeaderViewsCount();
                PortfolioStock item = (PortfolioStock) adapter.getItem(index);
                if (item != null) {
                    StockQuoteV4 quote = (StockQuoteV4) adapter.getQuotes().get(item.getSymbol());
                    if (quote != null) {
                        // Builds the chart list from every row that has a quote, in display order,
                        // matching the tapped row by identity. chartIndex is that row's place in
                        // the filtered list. Example: for rows A, B, C where B has no quote and C
                        // is tapped, the list is [A, C] and the index is 1.
                        ArrayList<StockQuote> stockList = new ArrayList<StockQuote>();
                        int chartIndex = 0;
                        for (PortfolioStock stock : adapter.getStocks()) {
                            StockQuoteV4 stockQuote = (StockQuoteV4) adapter.getQuotes().get(stock.getSymbol());
                            if (stockQuote != null) {
                                if (stock == item) {
                                    chartIndex = stockList.size();
                                }
                                addStockQuote(stockList, stockQuote);
                            }
                        }
                        Intent intent = new Intent(HorizontalPortfolioItemActivity.this, StockBigChartActivity.class);
                        // The quote list travels through the StockCache singleton; only the index
                        // goes into the intent.
                        StockCache.getInstance().setQuotes(stockList);
                        intent.putExtra("extra.stock_index", chartIndex);
                        startActivity(intent);
                        TrackEvent event;
                        // Cube tables (category 1) and the other tables log different tracking
                        // events, each tagged with the tapped symbol.
                        if (category == 1) {
                            event = new TrackEvent(1400, 7);
                        } else {
                            event = new TrackEvent(1200, 2);
                        }
                        event.addProperty("symbol", quote.getSymbol());
                        EventTracker.getInstance().track(event);
                    }
                }
            }
        });
    }

    /**
     * Copies a V4 quote back into a StockQuote for the chart screen, mapping the flag to status.
     * percent, amplitude and the extended percent and change are narrowed to float, and the
     * extended timestamp is cast to long, which drops any fraction.
     */
    private void addStockQuote(ArrayList<StockQuote> stockList, StockQuoteV4 quoteV4) {
        StockQuote quote = new StockQuote();
        quote.symbol = quoteV4.getSymbol();
        quote.name = quoteV4.getName();
        quote.code = quoteV4.getCode();
        quote.current = quoteV4.getCurrent();
        quote.volume = quoteV4.getVolume();
        quote.amount = quoteV4.getAmount();
        quote.percent = (float) quoteV4.getPercent();
        quote.change = quoteV4.getChange();
        quote.limitDown = quoteV4.getFallStop();
        quote.limitUp = quoteV4.getRiseStop();
        quote.type = quoteV4.getType();
        quote.tickSize = quoteV4.getTickSize();
        quote.lotSize = quoteV4.getLotSize();
        quote.status = quoteV4.getFlag();
        quote.marketCapital = quoteV4.getMarketCapital();
        quote.turnoverRate = quoteV4.getTurnoverRate();
        quote.amplitude = (float) quoteV4.getAmplitude();
        quote.floatMarketCapital = quoteV4.getFloatMarketCapital();
        quote.lastClose = quoteV4.getLastClose();
        quote.ppCurrent = quoteV4.getCurrentExt();
        quote.ppPercent = (float) quoteV4.getPercentExt();
        quote.ppChange = (float) quoteV4.getPpChange();
        quote.timestamp = (long) quoteV4.getTimestampExt();
        stockList.add(quote);
    }

    /**
     * Asks RefreshHeaderManager which header type is configured for the key and installs a header
     * of that type on the pull-to-refresh view.
     */
    public void initRefreshHeader(String key) {
        String headerType = RefreshHeaderManager.getInstance().getHeaderType(key);
        portfolioListView.setRefreshHeader(RefreshHeaderManager.getInstance().createHeader(headerType, activity));
    }

    /**
     * Reloads the member list. Portfolio type 4 lists a user's cubes, using the signed-in user's
     * id when the portfolio is one's own; every other type loads portfolio stocks. On success,
     * both paths end the refresh, hide the error view and pass the rows to onStocksLoaded.
     */
    private void loadPortfolioStocks(Portfolio portfolio) {
        ApiManager.getInstance();
        ApiClient apiClient = ApiManager.getApiClient();
        if (portfolio.getType() == 4) {
            apiClient.getUserCubes(isOwnPortfolio() ? AccountSession.getInstance().getUserId() : userId,
                    new ClientCallback<ArrayList<Cube>>(this) {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(ArrayList<Cube> cubes) {
                            portfolioListView.onRefreshComplete();
                            portfolioListView.hideError();

                            // Cubes become bare rows that hold only a symbol and a name; their
                            // figures come from the quote request that onStocksLoaded makes.
                            List<PortfolioStock> subStocks = new ArrayList<PortfolioStock>(cubes.size());
                            for (Cube cube : cubes) {
                                PortfolioStock ps = new PortfolioStock();
                                ps.setSymbol(cube.getSymbol());
                                ps.setStockName(cube.getName());
                                subStocks.add(ps);
                            }
                            // The new list replaces stocks even when it is empty. The old snapshot
                            // is dropped so the next sort snapshots these rows.
                            stocks = subStocks;
                            originalStocks = null;
                            onStocksLoaded(subStocks);
                        }

                        @Override
                        public void onFailure(SNBFClientException e) {
                            portfolioListView.onRefreshComplete();
                            ToastUtil.showError(e);
                            // The error view replaces the table only when no rows are shown;
                            // otherwise the existing rows stay and only the toast appears.
                            if (adapter.getCount() == 0 && listView != null) {
                                portfolioListView.showError(e);
                                if (headView != null) {
                                    headView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        } else {
            // The portfolio id is sent only for type 2 portfolios.
            // The built request pages the list; the whole portfolio is its first page of 10000.
            StockModuleManager.getInstance().getBasicApi().getPortfolioStocks(userId, portfolio.getType() == 2 ? Integer.valueOf(portfolio.getId()) : null,
                    category, 1, 10000,
                    new ClientCallback<List<PortfolioStock>>(this) {
                        @Override
                        public void onFailure(SNBFClientException e) {
                            portfolioListView.onRefreshComplete();
                            ToastUtil.showError(e);
                            if (adapter.getCount() == 0 && listView != null) {
                                adapter.clearData();
                                adapter.notifyDataSetChanged();
                                if (headView != null)
                                    headView.setVisibility(View.GONE);
                                portfolioListView.showError(e);
                            }
                        }

                        @SuppressWarnings ("unchecked")
                        @Override
                        public void onSuccess(List<PortfolioStock> stocks) {
                            portfolioListView.onRefreshComplete();
                            portfolioListView.hideError();
                            // Only a non-empty reply replaces stocks and drops the snapshot. An
                            // empty reply still reaches onStocksLoaded, which shows the empty
                            // view.
                            if (stocks != null && stocks.size() > 0) {
                                HorizontalPortfolioItemActivity.this.stocks = stocks;
                                originalStocks = null;
                            }

                            onStocksLoaded(stocks);
                            // Stock tables post the freshly loaded list to other subscribers.
                            if (category == 2) {
                                EventBus.getDefault().post(new PortfolioEvents.StocksEvent(stocks));
                            }
                        }
                    });
        }
    }

    /**
     * Flags over-limit HK-type rows before any quote request is made, then fetches quotes; a null
     * list does nothing.
     */
    private void onStocksLoaded(List<PortfolioStock> subStocks) {
        if (subStocks != null) {
            markDelayedStocks(subStocks);
            // 请求行情
            dispatchStocksByCategory(subStocks);
        }
    }

    /**
     * Chooses the quote source by category: stocks and funds go through requestStockQuotes and
     * cubes through requestQuotesInPages. An empty list shows the empty view. A non-empty list
     * with any other category value requests nothing.
     */
    private void dispatchStocksByCategory(List<PortfolioStock> subStocks) {
        if (subStocks != null && subStocks.size() != 0) {
            if (category == 2) {
                // 请求股票行情
                this.requestStockQuotes(subStocks);
            } else if (category == 1) {
                // 请求组合行情
                this.requestQuotesInPages(subStocks);
            } else if (category == 3) {
                // 请求基金行情
                this.requestStockQuotes(subStocks);
            }
        } else {
            // 无自选
            this.showEmptyView();
        }
    }

    /**
     * Splits symbols into funds (types 21, 23 and 24, checked first), rows for which isDelayedHK
     * is true, and the rest. For users with the realtime privilege, the delayed group is merged
     * into the realtime group. Each group is requested separately, and each reply re-renders the
     * table on its own.
     */
    private void requestStockQuotes(List<PortfolioStock> subStocks) {
        List<String> delayedSymbols = new ArrayList<String>();
        List<String> realtimeSymbols = new ArrayList<String>();
        List<String> fundSymbols = new ArrayList<String>();
        for (int i = 0; i < subStocks.size(); i++) {
            PortfolioStock stock = subStocks.get(i);

            if (isFundType(stock.getType())) {
                fundSymbols.add(stock.getSymbol());
            } else if (stock.isDelayedHK()) {
                delayedSymbols.add(stock.getSymbol());
            } else {
                realtimeSymbols.add(stock.getSymbol());
            }
        }

        if (UserPrivilegeManager.getInstance().isRealtime()) {
            realtimeSymbols.addAll(delayedSymbols);
            delayedSymbols.clear();
        }
        this.requestQuotesInBatches(delayedSymbols, true, this.quoteCallback);
        this.requestQuotesInBatches(realtimeSymbols, false, this.quoteCallback);
        this.requestFundQuotes(fundSymbols);

        // Polling is started again when the poller has no parameters or its parameters name at
        // least one symbol.
        QuoteRequestParams spec = (QuoteRequestParams) quoteQuerier.getParams();
        if (spec == null || !TextUtils.isEmpty(spec.symbols)) {
            startQuoteQuery();
        }
    }

    private boolean isFundType(int stockType) {
        return stockType == 23 || stockType == 24 || stockType == 21;
    }

    /**
     * Sends one getStockQuotes call per partition of size 50. When delay is set it passes a
     * DelayModel with setDelayHK(true); otherwise it passes null. A null or empty symbol list
     * sends nothing.
     */
    private void requestQuotesInBatches(final List<String> symbols, final boolean delay,
                                        final ClientCallback<List<StockQuote>> callback) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }

        final List<List<String>> batches = ListPartitioner.partition(symbols, 50);
        for (List<String> batch : batches) {
            StockModuleManager.getInstance().getBasicApi().getStockQuotes(NumberFormatUtil.join(batch, ","), delay ? new DelayModel().setDelayHK(true) : null, callback);
        }
    }

    /**
     * Fund quotes are fetched in a single cube-quote call without batching. An empty reply leaves
     * the table untouched. A non-empty reply goes through onQuoteMapLoaded, which makes this fund
     * map the new quoteMap.
     */
    private void requestFundQuotes(final List<String> fundSymbols) {
        if (fundSymbols == null || fundSymbols.size() == 0) {
            return;
        }
        StockModuleManager.getInstance().getStockApi().fetchCubeQuotes(fundSymbols, null,
                new ClientCallback<Map<String, StockQuoteV4>>(this) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Map<String, StockQuoteV4> quotes) {
                        portfolioListView.hideError();
                        if (quotes == null || quotes.size() == 0) {
                            return;
                        }
                        onQuoteMapLoaded(quotes);
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.showError(e);
                        if (adapter.getCount() == 0 && listView != null) {
                            portfolioListView.showError(e.getCause());
                            if (headView != null)
                                headView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Fetches cube quotes in pages of 200 symbols and publishes once all pages have answered.
     * Example: 450 symbols give ceil(450 / 200.0) = 3 pages, covering [0, 200), [200, 400) and
     * [400, 450). Each reply adds to the shared results map, and the success that brings
     * finishedRequestCount to 3 calls onQuoteMapLoaded with the merged map.
     */
    private void requestQuotesInPages(List<PortfolioStock> subStocks) {
        List<String> symbols = new ArrayList<String>();
        for (PortfolioStock stock : subStocks) {
            symbols.add(stock.getSymbol());
        }
        // Reset before sending so the replies to this call count from zero.
        finishedRequestCount = 0;
        int requestCount = (int) (Math.ceil(symbols.size() / 200.0f));
        final Map<String, StockQuoteV4> results = new HashMap<String, StockQuoteV4>();
        for (int i = 0; i < requestCount; i++) {
            int start = i * 200;
            int end = Math.min(200 * (i + 1), symbols.size());
            List<String> singlePageSymbols = symbols.subList(start, end);
            final int pageCount = requestCount;
            StockModuleManager.getInstance().getStockApi().fetchCubeQuotes(singlePageSymbols, null,
                    new ClientCallback<Map<String, StockQuoteV4>>(this) {
                        @Override
                        public void onFailure(SNBFClientException e) {
                            // A failed page counts as finished; the comparison with pageCount
                            // happens only in onSuccess.
                            finishedRequestCount++;
                            ToastUtil.showError(e);
                            if (adapter.getCount() == 0 && listView != null) {
                                portfolioListView.showError(e);
                                if (headView != null)
                                    headView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onSuccess(Map<String, StockQuoteV4> subResults) {
                            portfolioListView.hideError();
                            finishedRequestCount++;
                            results.putAll(subResults);
                            if (finishedRequestCount == pageCount) {
                                onQuoteMapLoaded(results);
                            }
                        }
                    });
        }
    }

    /**
     * Applies a complete quote map. It copies quote names onto the matching rows, adopts the map
     * as quoteMap, and rebuilds contentLayout with the list and the rotate button, which removes
     * any empty view. It then re-sorts if a sort is active and rebinds the adapter. With no rows
     * it shows the empty view instead.
     */
    private void onQuoteMapLoaded(Map<String, StockQuoteV4> quotes) {
        List<PortfolioStock> deleteList = new ArrayList<PortfolioStock>();
        for (PortfolioStock stock : stocks) {
            if (quotes.get(stock.getSymbol()) != null)
                stock.setStockName(quotes.get(stock.getSymbol()).getName());
        }
        HorizontalPortfolioItemActivity.this.quoteMap = quotes;
        if (stocks.size() > 0) {
            // 移除emptyView，重新添加列表
            contentLayout.removeAllViews();
            // The rotate button is added after the list so the RelativeLayout draws it on top.
            contentLayout.addView(portfolioListView);
            contentLayout.addView(turnToPortraitImage);

            if (sortType != -1) {
                sortStocks(sortType, sortDirection);
            }
            // Guards a call made before the table exists; after onCreate both are set.
            if (listView == null || adapter == null) {
                initListView();
            }
            if (headView != null) {
                headView.setVisibility(View.VISIBLE);
            }
            adapter.setStocks(stocks);
            adapter.mergeQuotes(quoteMap);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyView();
        }
    }

    /**
     * Applies snapshot updates from delayed refreshes and pushed events. The adapter receives the
     * values whenever it exists, but the list is re-sorted and redrawn only while idle, so rows do
     * not reorder under a moving finger.
     */
    public void onQuotecsUpdated(List<QuoteSnapshot> newQuotecs) {
        if (adapter != null) {
            adapter.updateQuotes(newQuotecs);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // With no sort active, originalStocks is preferred when present, because after a
                // cancel stocks still holds the last sorted order.
                if (sortType != -1) {
                    sortStocks(sortType, sortDirection);
                    adapter.setStocks(stocks);
                } else {
                    // 默认排序, 也就是按照用户自选股由上到下排序
                    adapter.setStocks(originalStocks == null ? stocks : originalStocks);
                }
                adapter.mergeQuotes(quoteMap);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the rows on screen by converting list positions past the header views into a
     * half-open index range clamped to the adapter count. Example: one header, first visible 0 and
     * last visible 8 give -1, clamped to 0, and 8 - 1 + 1 = 8, so rows [0, 8). An empty range or
     * an out-of-range subList falls back to all rows; no adapter or no rows gives an empty list.
     */
    public List<PortfolioStock> getVisibleStocks() {
        if (adapter != null && adapter.getCount() != 0) {
            int headViewsCount = listView.getHeaderViewsCount();
            int realFirstVisibleViewPos = listView.getFirstVisiblePosition() - headViewsCount;
            int realLastVisibleViewPos = listView.getLastVisiblePosition() - headViewsCount + 1;
            realFirstVisibleViewPos = realFirstVisibleViewPos < 0 ? 0 : realFirstVisibleViewPos;// 判断边界值
            realLastVisibleViewPos = realLastVisibleViewPos >= adapter.getCount() ? adapter.getCount()
                    : realLastVisibleViewPos;// 判断边界值
            try {
                return realFirstVisibleViewPos >= realLastVisibleViewPos ? adapter.getStocks() : adapter.getStocks()
                        .subList(realFirstVisibleViewPos, realLastVisibleViewPos);
            } catch (IndexOutOfBoundsException e) {
                return adapter.getStocks();
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the field itself; onQuoteMapLoaded may later replace it, so callers must fetch it
     * again to see the new map.
     */
    public Map<String, StockQuoteV4> getQuoteMap() {
        return quoteMap;
    }

    /**
     * Swaps the table for the empty view, inflated once and reused, and fills it by category and
     * ownership. Stock tables show a holdings-style message for portfolio type 3 or another user's
     * group, and otherwise an add-stock prompt with a hot-stocks link. Cube tables show a no-cube
     * message for type 4 and cube prompts otherwise. Fund tables show fund prompts with a search
     * shortcut.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view_for_portfolio_tab, contentLayout,
                    false);
            emptyView.setMinimumHeight(0);
            emptyView.getLayoutParams().height = (int) DensityUtil.dpToPx(activity, 1280f);
            emptyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Removing all children also removes the list and the rotate button; onQuoteMapLoaded puts
        // them back once rows exist.
        contentLayout.removeAllViews();
        contentLayout.addView(emptyView);

        TextView tipsText = (TextView) emptyView.findViewById(R.id.tv_tips_for_attention);
        TextView secondTipsText = (TextView) emptyView.findViewById(R.id.tv_tips_for_attention_2);
        ImageView img = (ImageView) emptyView.findViewById(R.id.image);
        TextView tvImport = (TextView) emptyView.findViewById(R.id.tv_import);
        TextView tvCheck = (TextView) emptyView.findViewById(R.id.tv_check);
        LinearLayout classicEmptyView = (LinearLayout) emptyView.findViewById(R.id.portfolio_and_cube_empty);
        LinearLayout myHoldingEmptyView = (LinearLayout) emptyView.findViewById(R.id.ll_my_holdings);
        TextView tvEmptyDesc = (TextView) emptyView.findViewById(R.id.empty_desc);
        if (category == 2) {
            if (portfolio.getType() == 3 || !isOwnPortfolio()) {
                classicEmptyView.setVisibility(View.GONE);
                myHoldingEmptyView.setVisibility(View.VISIBLE);
                tvEmptyDesc.setText(R.string.empty_desc_no_holdings);
                // For another user's group, this text replaces the holdings text set just above.
                if (!isOwnPortfolio()) {
                    tvEmptyDesc.setText("该分组暂无股票");
                }
            } else {
                classicEmptyView.setVisibility(View.VISIBLE);
                myHoldingEmptyView.setVisibility(View.GONE);
                tipsText.setText(R.string.tips_for_stock2);
                secondTipsText.setVisibility(View.INVISIBLE);
                img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.blank_stock));
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, AddPortfolioItemActivity.class);
                        i.putExtra("extra_category", category);
                        i.putExtra("extra_portfolio", portfolio);
                        startActivity(i);
                        EventTracker.getInstance().track(new TrackEvent(1200, 18));
                    }
                });

                tvImport.setVisibility(View.GONE);
                tvCheck.setText(R.string.tips_for_hot_stock);
                tvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, HotStocksActivity.class);
                        HorizontalPortfolioItemActivity.this.startActivityForResult(i, 2);

                        TrackEvent event = new TrackEvent(1200, 16);
                        EventTracker.getInstance().track(event);
                    }
                });
            }
        } else if (category == 1) {
            if (portfolio.getType() == 4) {
                classicEmptyView.setVisibility(View.GONE);
                myHoldingEmptyView.setVisibility(View.VISIBLE);
                tvEmptyDesc.setText(R.string.empty_desc_no_my_cube);
            } else {
                classicEmptyView.setVisibility(View.VISIBLE);
                myHoldingEmptyView.setVisibility(View.GONE);
                tipsText.setText(R.string.tips_for_cube);
                secondTipsText.setText(R.string.tips_for_cube2);
                img.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_blank_cube, activity));
                tvImport.setText(R.string.empty_tip_to_top_list);
                tvImport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, CubeTopListActivity.class);
                        startActivity(i);

                        TrackEvent event = new TrackEvent(1400, 11);
                        EventTracker.getInstance().track(event);
                    }
                });
                tvCheck.setText(R.string.what_is_cube);
                tvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebRouter.open(UrlBuilder.buildUrl("/1234567890/12345678"), HorizontalPortfolioItemActivity.this.activity);
                    }
                });
            }
        } else if (category == 3) {
            classicEmptyView.setVisibility(View.VISIBLE);
            myHoldingEmptyView.setVisibility(View.GONE);
            tipsText.setText(R.string.empty_desc_no_fund1);
            secondTipsText.setVisibility(View.VISIBLE);
            secondTipsText.setText(R.string.empty_desc_no_fund2);
            img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.blank_stock));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HorizontalPortfolioItemActivity.this.activity, USearchActivity.class));
                }
            });

            tvImport.setVisibility(View.GONE);
            tvCheck.setText(R.string.empty_desc_no_fund_more);
            tvCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebRouter.open("http://fund.example", HorizontalPortfolioItemActivity.this.activity);
                }
            });
        }
    }

    /**
     * Marks every HK-type row after the first 20 as over the limit, counting in list order and
     * skipping limit-exempt types. Example: 25 such rows leave the first 20 unflagged and flag the
     * last 5. The method only sets the flag and never clears it.
     */
    private void markDelayedStocks(List<PortfolioStock> stocks) {
        int realTimeCount = 0;
        for (PortfolioStock stock : stocks) {
            if (StockUtils.isHKType(stock.getType()) && !StockUtils.isLimitExemptType(stock.getType())) {
                if (realTimeCount >= 20) {
                    stock.setOverLimit(true);
                }
                realTimeCount++;
            }
        }
    }

    /**
     * Zero or below means the signed-in user's own portfolio; getLong returns 0 when the extra is
     * absent.
     */
    private boolean isOwnPortfolio() {
        return userId <= 0;
    }

    /**
     * True once initListView has run; it gates every start of polling.
     */
    public boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * Sizes the nine scrollable header columns, sets the labels of header1 to header3 by category
     * and binds a click listener to each column. Width example: on a 1080px screen at density 3,
     * 150dp is 450px, so columnWidth = (1080 - 450) / 5 = 126px and five columns fit beside the
     * fixed first column.
     */
    private void initSortHeader(View headviewLayout) {
        int sreenWidth = DensityUtil.getScreenWidth(this);
        float width = DensityUtil.dpToPx(150f);
        columnWidth = (int) ((sreenWidth - width) / 5);

        LinearLayout item2Layout = (LinearLayout) headviewLayout.findViewById(R.id.item2_ll);
        LinearLayout item3Layout = (LinearLayout) headviewLayout.findViewById(R.id.item3_ll);
        LinearLayout item4Layout = (LinearLayout) headviewLayout.findViewById(R.id.item4_ll);
        LinearLayout item5Layout = (LinearLayout) headviewLayout.findViewById(R.id.item5_ll);
        LinearLayout item6Layout = (LinearLayout) headviewLayout.findViewById(R.id.item6_ll);
        LinearLayout item7Layout = (LinearLayout) headviewLayout.findViewById(R.id.item7_ll);
        LinearLayout item8Layout = (LinearLayout) headviewLayout.findViewById(R.id.item8_ll);
        LinearLayout item9Layout = (LinearLayout) headviewLayout.findViewById(R.id.item9_ll);
        LinearLayout item10Layout = (LinearLayout) headviewLayout.findViewById(R.id.item10_ll);

        item2Layout.getLayoutParams().width = columnWidth;
        item3Layout.getLayoutParams().width = columnWidth;
        item4Layout.getLayoutParams().width = columnWidth;
        item5Layout.getLayoutParams().width = columnWidth;
        item6Layout.getLayoutParams().width = columnWidth;
        item7Layout.getLayoutParams().width = columnWidth;
        item8Layout.getLayoutParams().width = columnWidth;
        item9Layout.getLayoutParams().width = columnWidth;
        item10Layout.getLayoutParams().width = columnWidth;

        header1 = (TextView) headviewLayout.findViewById(R.id.item1);
        header2 = (TextView) headviewLayout.findViewById(R.id.item2);
        header3 = (TextView) headviewLayout.findViewById(R.id.item3);
        header4 = (TextView) headviewLayout.findViewById(R.id.item4);
        header5 = (TextView) headviewLayout.findViewById(R.id.item5);
        header6 = (TextView) headviewLayout.findViewById(R.id.item6);
        header7 = (TextView) headviewLayout.findViewById(R.id.item7);
        header8 = (TextView) headviewLayout.findViewById(R.id.item8);
        header9 = (TextView) headviewLayout.findViewById(R.id.item9);
        header10 = (TextView) headviewLayout.findViewById(R.id.item10);

        // Category 2 gets stock labels and 3 gets fund labels; any other category gets the cube
        // labels, matching getCategoryTitle.
        if (category == 2) {
            header1.setText("股票");
            header2.setText("最新价");
            header3.setText("涨跌幅");
        } else if (category == 3) {
            header1.setText("基金");
            header2.setText("净值");
            header3.setText("日涨幅");
        } else {
            header1.setText("组合");
            header2.setText("净值");
            header3.setText("日收益");
        }
        // header1 is bound as its TextView, while the other columns are bound through their item
        // layouts; these are the ids bindSortClickListener switches on.
        bindSortClickListener(header1);
        bindSortClickListener(item2Layout);
        bindSortClickListener(item3Layout);
        bindSortClickListener(item4Layout);
        bindSortClickListener(item5Layout);
        bindSortClickListener(item6Layout);
        bindSortClickListener(item7Layout);
        bindSortClickListener(item10Layout);
        bindSortClickListener(item8Layout);
        bindSortClickListener(item9Layout);
    }

    /**
     * Must match the header1 labels set in initSortHeader, because cancelSort restores header1's
     * text from here.
     */
    private String getCategoryTitle() {
        return category == 2 ? "股票" : category == 3 ? "基金" : "组合";
    }

    /**
     * Cycles a column through 0, -1, 1 and back to 0: non-negative values step down by one and -1
     * wraps to 1.
     */
    private int toggleSortOrder(int sortValue) {
        return sortValue >= 0 ? sortValue - 1 : 1;
    }

    /**
     * Acts only while a sort is active. It restores header1, shows originalStocks in the adapter,
     * restores the caller's sortValueType, re-checks polling for the newly visible rows and zeroes
     * every column field. stocks itself stays in sorted order; the displayed rows come from the
     * snapshot.
     */
    private void cancelSort() {
        if (sortCanceled) {
            sortCanceled = false;
            sortType = -1;
            header1.setText(getCategoryTitle());
            // The theme text color is read through a TypedArray, which must be recycled after use.
            TypedArray ta = getTheme().obtainStyledAttributes(
                    new int[]{R.attr.attr_text_level2_color});
            header1.setTextColor(ta.getColor(0, 0));
            header1.setBackgroundResource(R.drawable.cancel_sort_bg_transparent);
            ta.recycle();
            adapter.setStocks(originalStocks);
            adapter.mergeQuotes(quoteMap);
            adapter.notifyDataSetChanged();
            sortValueType = defaultSortValueType;
            // 插队刷新
            refreshQuotesIfChanged();
            resetSortValues();
        }
    }

    private void resetSortValues() {
        sortByCurrent =
                sortByChange = sortByVolume = sortByAmount = sortByMarketCap = sortByPeriod = sortByFloatCap =
                        sortByAmplitude = 0;
    }

    /**
     * Turns header1 into a cancel button: the cancel background shows while the label text turns
     * transparent, and sortCanceled lets the next tap on it run cancelSort.
     */
    private void markSortActive() {
        header1.setBackgroundResource(R.drawable.cancelsort_bg);
        header1.setTextColor(ContextCompat.getColor(activity, R.color.transparent));
        sortCanceled = true;
        EventTracker.track(1200, 26);
    }

    /**
     * Puts the neutral arrow on every header column. Each child of the header row must be a
     * LinearLayout whose first child is the TextView. A fresh drawable is loaded for each column,
     * and setBounds is needed because setCompoundDrawables draws with the drawable's own bounds.
     */
    private void resetSortArrows() {
        if (headLayout != null) {
            for (int i = 0; i < headLayout.getChildCount(); i++) {
                Drawable drawableNosort = getResources().getDrawable(R.drawable.arrow_no_sort_new);
                drawableNosort.setBounds(0, 0, drawableNosort.getMinimumWidth(),
                        drawableNosort.getMinimumHeight());
                ((TextView) ((LinearLayout) headLayout.getChildAt(i)).getChildAt(0))
                        .setCompoundDrawables(null, null, drawableNosort, null);
                ((TextView) ((LinearLayout) headLayout.getChildAt(i)).getChildAt(0))
                        .setCompoundDrawablePadding((int) DensityUtil.dpToPx(activity, 1f));
            }
        }
    }

    /**
     * Applies one column's new toggle value. 1 sorts ascending and -1 descending by the given
     * sortStocks code, then draws the arrow and refreshes. 0 draws the neutral arrow and cancels
     * the sort.
     */
    private void applySortArrow(TextView tv, int type, int value) {
        Drawable drawableUp = getResources().getDrawable(R.drawable.arrow_up_sort_new);
        Drawable drawableDown = getResources().getDrawable(R.drawable.arrow_down_sort_new);
        Drawable drawableNosort = getResources().getDrawable(R.drawable.arrow_no_sort_new);

        if (value == 1) {
            sortDirection = 1;
            sortStocks(type, sortDirection);
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawableUp, null); // 设置文字右边的图标
            refreshAfterSort();
        } else if (value == -1) {
            sortDirection = -1;
            sortStocks(type, sortDirection);
            drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawableDown, null); // 设置文字右边的图标
            refreshAfterSort();
        } else {
            // 默认排序, 也就是按照用户自选股由上到下排序
            sortDirection = 0;
            drawableNosort.setBounds(0, 0, drawableNosort.getMinimumWidth(), drawableNosort.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawableNosort, null); // 设置文字右边的图标
            cancelSort();
        }
    }


    /**
     * Rebinds the reordered rows, marks the sort active and re-checks polling, because reordering
     * changes which symbols are on screen.
     */
    private void refreshAfterSort() {
        adapter.setStocks(stocks);
        adapter.mergeQuotes(quoteMap);
        adapter.notifyDataSetChanged();
        markSortActive();
        // 插队刷新
        refreshQuotesIfChanged();
    }

    /**
     * Draws an arrow and marks the sort active without sorting; applySortAndRefresh uses it when
     * restoring a sort from the intent. Any direction other than 1 is drawn and stored as
     * descending.
     */
    public void applySortDirection(TextView tv, int sortDirection) {
        Drawable drawableUp = getResources().getDrawable(R.drawable.arrow_up_sort_new);
        Drawable drawableDown = getResources().getDrawable(R.drawable.arrow_down_sort_new);

        if (sortDirection == 1) {
            this.sortDirection = 1;
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawableUp, null); // 设置文字右边的图标
        } else {
            this.sortDirection = -1;
            drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawableDown, null); // 设置文字右边的图标
        }
        markSortActive();
    }

    /**
     * Buffers each pushed quote and flushes the buffer at most once per 100ms, counted from the
     * previous flush. Example: after a flush at time T, pushes at T+40 and T+90 are held and a
     * push at T+130 applies all three. A push that arrives after the last flush waits until
     * another push comes. The buffer is copied before clearing so the list passed on is not the
     * one emptied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent e) {
        // 缓存推送行情，至少间隔100ms批量刷新一次
        this.pendingQuotecs.add(e.quote);
        if ((System.currentTimeMillis() - this.lastQuotecFlushTime) >= 100) {
            this.onQuotecsUpdated(new ArrayList<QuoteSnapshot>(this.pendingQuotecs));
            this.pendingQuotecs.clear();
            this.lastQuotecFlushTime = System.currentTimeMillis();
        }
    }

    /**
     * Restarts polling only when it is off or the visible symbols differ from the ones being
     * polled. The comparison uses the same comma-joined string that startQuoteQuery builds.
     */
    private void refreshQuotesIfChanged() {
        if (quoteQuerier.getParams() != null) {
            QuoteRequestParams oldSpec = (QuoteRequestParams) quoteQuerier.getParams();
            List<String> visibleSymbols = this.getVisibleSymbols();
            String newSymbols = NumberFormatUtil.join(visibleSymbols, ",");
            if (TextUtils.equals(oldSpec.symbols, newSymbols)) {
                return;
            }
        }

        restartQuotes();
    }

    /**
     * Stops and clears the poller before starting it with the current visible symbols; if no
     * symbols are visible it stays stopped.
     */
    private void restartQuotes() {
        this.stopQuoteQuery();
        if (hasAdapter()) {
            startQuoteQuery();
        }
    }

    /**
     * Points the poller at the comma-joined symbols on screen and starts it. With nothing to poll
     * it returns early and leaves the poller as it was.
     */
    public void startQuoteQuery() {
        // 重新搜索可见的symbols
        List<String> symbolsList = this.getVisibleSymbols();
        if (symbolsList.size() == 0) {
            return;
        }
        String symbols = NumberFormatUtil.join(symbolsList, ",");
        QuoteRequestParams spec = new QuoteRequestParams(symbols, 3);
        quoteQuerier.setParams(spec);
        quoteQuerier.start();
    }

    /**
     * Clearing the params marks polling as off, which requestStockQuotes and
     * refreshQuotesIfChanged check.
     */
    public void stopQuoteQuery() {
        quoteQuerier.stop();
        quoteQuerier.setParams(null);
    }

    /**
     * Collects the on-screen symbols worth polling. A row is included only if quoteMap holds its
     * quote and it is not HK-type, is a limit-exempt type, or the user has the realtime privilege.
     * Delayed HK-type rows are left to onRefreshRequested.
     */
    private List<String> getVisibleSymbols() {
        List<String> symbolList;
        if (!hasAdapter() || getVisibleStocks() == null || getVisibleStocks().size() == 0) {
            symbolList = new ArrayList<String>();
        } else {
            symbolList = new ArrayList<String>();
            List<PortfolioStock> visibleStocks = getVisibleStocks();
            Map<String, StockQuoteV4> quoteMap = getQuoteMap();
            for (int i = 0; i < visibleStocks.size(); i++) {
                StockQuoteV4 quote = quoteMap.get(visibleStocks.get(i).getSymbol());
                if (quote != null && (!StockUtils.isHKType(quote.getType()) || StockUtils.isLimitExemptType(quote.getType()) || UserPrivilegeManager.getInstance().isRealtime())) {
                    symbolList.add(quote.getSymbol());
                }
            }
        }
        return symbolList;
    }

    /**
     * Reorders stocks in place by one column, taking the originalStocks snapshot on the first sort
     * after a load. Comparators read adapter.getQuotes(), not quoteMap, and multiply value
     * comparisons by direction. Rows in special states return a fixed 1 or -1 instead, so they
     * stay at the bottom in both directions. Any exception is printed and swallowed.
     */
    @SuppressWarnings("unchecked")
    private void sortStocks(int sortBy, final int direction) {
        try {
            if (originalStocks == null) {
                if (stocks == null) {
                    return;
                } else {
                    originalStocks = new ArrayList<PortfolioStock>(stocks);
                }
            }
            switch (sortBy) {
                case 1: // 1标识按涨跌幅/日收益排序
                    sortType = 1;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            // A quote whose closedAt is set to anything other than the epoch is
                            // ranked last.
                            if (quote1 != null && quote1.getClosedAt() != null
                                    && !quote1.getClosedAt().equals(new Date(0))) {
                                return 1;
                            } else if (quote2 != null && quote2.getClosedAt() != null
                                    && !quote2.getClosedAt().equals(new Date(0))) {
                                return -1;
                            } else {
                                double change_1 = 0.0;
                                double change_2 = 0.0;
                                // Stocks and funds put suspended rows, then delisted rows, last
                                // and compare percent change; cubes compare daily gain. A missing
                                // quote counts as 0.
                                if (category == 2 || category == 3) {
                                    if (quote1 != null && quote1.getFlag() == StockStatus.SUSPEND.value()) {
                                        return 1;
                                    } else if (quote2 != null && quote2.getFlag() == StockStatus.SUSPEND.value()) {
                                        return -1;
                                    } else if (quote1 != null && quote1.getFlag() == StockStatus.DELIST.value()) {
                                        return 1;
                                    } else if (quote2 != null && quote2.getFlag() == StockStatus.DELIST.value()) {
                                        return -1;
                                    }

                                    change_1 = quote1 != null ? quote1.getPercent() : 0.0;
                                    change_2 = quote2 != null ? quote2.getPercent() : 0.0;
                                } else {
                                    change_1 = quote1 != null ? quote1.getDailyGain() : 0.0;
                                    change_2 = quote2 != null ? quote2.getDailyGain() : 0.0;
                                }
                                // Example: percents 1.5 and 2.0 compare to -1; with direction -1
                                // the result is 1, so 2.0 comes first.
                                return Double.compare(change_1, change_2) * direction;
                            }
                        }
                    });
                    break;

                case 0: // 0标识按最新价/净值排序
                    sortType = 0;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            double netValue1 = 0.0;
                            double netValue2 = 0.0;

                            // Stocks and funds put unlisted, suspended and delisted rows last
                            // before comparing the latest price; cubes compare net value. A
                            // missing quote counts as 0.
                            if (category == 2 || category == 3) {
                                if (quote1 != null && quote1.getFlag() == StockStatus.UNLISTED.value()) {
                                    return 1;
                                } else if (quote2 != null && quote2.getFlag() == StockStatus.UNLISTED.value()) {
                                    return -1;
                                } else if (quote1 != null && quote1.getFlag() == StockStatus.SUSPEND.value()) {
                                    return 1;
                                } else if (quote2 != null && quote2.getFlag() == StockStatus.SUSPEND.value()) {
                                    return -1;
                                } else if (quote1 != null && quote1.getFlag() == StockStatus.DELIST.value()) {
                                    return 1;
                                } else if (quote2 != null && quote2.getFlag() == StockStatus.DELIST.value()) {
                                    return -1;
                                }
                                // 股票和基金看最新价
                                netValue1 = quote1 != null ? quote1.getCurrent() : 0.0;
                                netValue2 = quote2 != null ? quote2.getCurrent() : 0.0;

                            } else {
                                netValue1 = quote1 != null ? quote1.getNetValue() : 0.0;
                                netValue2 = quote2 != null ? quote2.getNetValue() : 0.0;
                            }
                            return Double.compare(netValue1, netValue2) * direction;
                        }
                    });
                    break;

                case 2: // 2标识按涨跌额排序
                    sortType = 2;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            // Change amount has no special cases; a missing quote counts as 0.
                            double change_1 = quote1 != null ? quote1.getChange() : 0.0;
                            double change_2 = quote2 != null ? quote2.getChange() : 0.0;

                            return Double.compare(change_1, change_2) * direction;
                        }
                    });
                    break;

                case 3:// 3标识按成交量排序
                    sortType = 3;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            double volume_1 = quote1 != null ? quote1.getVolume() : 0.0;
                            double volume_2 = quote2 != null ? quote2.getVolume() : 0.0;
                            return Double.compare(volume_1, volume_2) * direction;
                        }
                    });
                    break;

                case 4:// 4标识按成交额排序
                    sortType = 4;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            double amount_1 = quote1 != null ? quote1.getAmount() : 0.0;
                            double amount_2 = quote2 != null ? quote2.getAmount() : 0.0;
                            return Double.compare(amount_1, amount_2) * direction;
                        }
                    });
                    break;

                case 5:// 5标识按换手率排序
                    sortType = 5;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            // A null or "--" turnover rate is ranked last. Otherwise the text
                            // before the first % is parsed, so "3.25%" gives 3.25.
                            if (quote1 != null && (quote1.getTurnoverRate() == null
                                    | TextUtils.equals(quote1.getTurnoverRate(), "--"))) return 1;
                            if (quote2 != null && (quote2.getTurnoverRate() == null
                                    | TextUtils.equals(quote2.getTurnoverRate(), "--"))) return -1;
                            double turnover1 = quote1 != null ? Double.valueOf(quote1.getTurnoverRate()
                                    .split("%")[0]) : 0.0;
                            double turnover2 = quote2 != null ? Double.valueOf(quote2.getTurnoverRate()
                                    .split("%")[0]) : 0.0;

                            return Double.compare(turnover1, turnover2) * direction;
                        }
                    });
                    break;
                case 6:// 6标识按市值排序
                    sortType = 6;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            double marketCapital1 = quote1 != null ? quote1.getMarketCapital() : 0.0;
                            double marketCapital2 = quote2 != null ? quote2.getMarketCapital() : 0.0;
                            return Double.compare(marketCapital1, marketCapital2) * direction;
                        }
                    });
                    break;

                case 7://7标识按流通市值排序
                    sortType = 7;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            // A float market cap of exactly 0 is ranked last in both directions.
                            if (quote1 != null && quote1.getFloatMarketCapital() == 0) {
                                return 1;
                            } else if (quote2 != null && quote2.getFloatMarketCapital() == 0) {
                                return -1;
                            } else {
                                double cap1 = quote1 != null ? quote1.getFloatMarketCapital() : 0.0;
                                double cap2 = quote2 != null ? quote2.getFloatMarketCapital() : 0.0;
                                return Double.compare(cap1, cap2) * direction;
                            }
                        }
                    });
                    break;

                case 8://8标识按振幅排序
                    sortType = 8;
                    Collections.sort(stocks, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            PortfolioStock stock1 = (PortfolioStock) obj1;
                            PortfolioStock stock2 = (PortfolioStock) obj2;
                            StockQuoteV4 quote1 = (StockQuoteV4) adapter.getQuotes().get(stock1.getSymbol());
                            StockQuoteV4 quote2 = (StockQuoteV4) adapter.getQuotes().get(stock2.getSymbol());

                            // An amplitude of exactly 0 is ranked last in both directions.
                            if (quote1 != null && quote1.getAmplitude() == 0) {
                                return 1;
                            } else if (quote2 != null && quote2.getAmplitude() == 0) {
                                return -1;
                            } else {
                                double amplitude1 = quote1 != null ? quote1.getAmplitude() : 0.0;
                                double amplitude2 = quote2 != null ? quote2.getAmplitude() : 0.0;
                                return Double.compare(amplitude1, amplitude2) * direction;
                            }
                        }
                    });
                    break;
                // Any other code restores the snapshot as a new list and clears it, so the next
                // sort snapshots again.
                default: // 默认排序, 也就是按照用户自选股由上到下排序
                    stocks = new ArrayList<PortfolioStock>(originalStocks);
                    originalStocks = null;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Night mode switches to the night theme; otherwise the base class chooses.
     */
    @Override
    protected void applyMethodProviderTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection was bound in onCreate, so it is unbound here whether or not the service
        // was delivered.
        unbindService(messageConnection);
    }

    /**
     * Handles every stock and delayed-stock batch sent by requestQuotesInBatches. Each non-empty
     * reply merges its quotes into quoteMap by symbol, skipping null symbols, and re-renders
     * through onQuoteMapLoaded, so the table fills in batch by batch. An empty reply only hides
     * the error view.
     */
    private class PortfolioQuoteCallback extends ClientCallback<List<StockQuote>> {
        public PortfolioQuoteCallback(Liveness aliveCheckable) {
            super(aliveCheckable);
        }

        @Override
        public void onSuccess(List<StockQuote> res) {
            portfolioListView.hideError();
            if (res == null || res.size() == 0) {
                return;
            }

            for (StockQuote quote : res) {
                if (quote.symbol != null)
                    quoteMap.put(quote.symbol, quote.toOldQuote());
            }

            onQuoteMapLoaded(quoteMap);
            return;
        }

        /**
         * A failure replaces the table with the error view only when no rows are shown, and passes
         * e.getCause() to it.
         */
        @Override
        public void onFailure(SNBFClientException e) {
            ToastUtil.showError(e);
            if (adapter.getCount() == 0 && listView != null) {
                portfolioListView.showError(e.getCause());
                if (headView != null)
                    headView.setVisibility(View.GONE);
            }
        }
    }

}
