/*
 * Shows a collapsible panel of market indexes: a single line with one index's name, market state,
 * price and percent change, and, when expanded, a tabbed pager with one IndexQuoteFragment page
 * per market (沪深, 港股, 美股). Nothing is built until attachToFragment or setContainerFragment runs
 * init, which inflates the layout, picks a FragmentManager, registers the three default index
 * lists and starts the tag timer. Selecting a market page or calling setCurrentMarket rebuilds the
 * symbol list, points the HeartbeatController at it and fetches quotes once; the response replaces
 * quotes and the entry at the stored per-market position is rendered. After resume registers the
 * view on EventBus, pushed QuoteUpdateEvent and StockTradeHolder events patch that entry in place,
 * and pause or detaching unregisters it. A single-thread executor polls tag counts every few
 * seconds while refreshEnabled is set and toggles the two tip badges.
 */
package com.sollenex.android.stockmodule.portfolio.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.android.stockmodule.portfolio.event.ToggleHolder;
import com.sollenex.android.stock.config.DynamicTipsConfig;
import com.sollenex.android.stock.config.EventTipsConfig;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.stockmodule.stockdetail.view.IndexQuoteFragment;
import com.sollenex.android.stockmodule.stockdetail.view.StockIndexQuoteView;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.temp.stock.tradedata.StockTradeHolder;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票指数行情面板
 */
public class StockMultiMarketIndexQuoteViewOnTop extends FrameLayout implements View.OnClickListener {
    /**
     * Default index lists built in init and passed both to the pager pages and to
     * setStockQuoteList; the values on screen come from the list a quote response stores in
     * quotes.
     */
    private ArrayList<StockQuote> hsQuotes;
    private ArrayList<StockQuote> hkQuotes;
    private ArrayList<StockQuote> usQuotes;
    /**
     * Position of the index shown for each market, reread from StorageHelper under "hsPosition",
     * "hkPosition" and "usPosition" on every setCurrentMarket call and saved when a page reports a
     * selection; they are used as positions in quotes.
     */
    private int hsPosition;
    private int hkPosition;
    private int usPosition;
    private View singleLineQuoteView;
    private View singleLineNameAndStateView;
    /**
     * Position of the selected market in marketKeys (0 沪深, 1 港股, 2 美股, by the addMarket order in
     * init); it picks the market key passed to new pages and the branch taken in the push
     * handlers.
     */
    private int currentMarketIndex;
    /**
     * Set to true only by the default branch of setCurrentMarket(String); the next onPageSelected
     * saves the page to StockPreferences and then resets it through setCurrentMarket(int).
     */
    private boolean trackMarketSelection;
    /**
     * Name of the market being shown, set by setCurrentMarket before it subscribes; requestQuotes
     * switches on it to pick the stored position, while the push handlers use marketKeys at
     * currentMarketIndex instead.
     */
    private String currentMarket;

    /**
     * Supplies one IndexQuoteFragment per market key, in the order addMarket was called, and wires
     * each instantiated page to the panel's chart and index listeners.
     */
    public class IndexPagerAdapter extends FragmentPagerAdapter {

        /**
         * Rebuilt on every instantiateItem call in pager position order. Callers index it by pager
         * position and check the size first, because a page may not be instantiated yet.
         */
        private List<IndexQuoteFragment> pages;
        /**
         * Every instantiated page keyed by pager position; pages is derived from it after each
         * instantiation.
         */
        private final Map<Integer, IndexQuoteFragment> pagesByPosition = new HashMap<Integer, IndexQuoteFragment>();

        public IndexPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            pages = new ArrayList<IndexQuoteFragment>();
        }

        /**
         * Writes into the outer view's shared quotesByMarket and marketKeys, so the call order
         * fixes each market's page position and tab title; the caller must follow with
         * notifyDataSetChanged, as init does.
         */
        public void addMarket(String marketName, ArrayList<StockQuote> quotes) {
            quotesByMarket.put(marketName, quotes);
            marketKeys.add(marketName);
        }


        @Override
        public Fragment getItem(int position) {
            // The first argument ends up as the key of the currently selected market in every
            // branch; the second is this page's own key, passed with that market's quote list and
            // the full key list.
            String itemMarketName = marketKeys.get(currentMarketIndex);
            if (currentMarketIndex == 1) {
                itemMarketName = marketKeys.get(1);
            } else if (currentMarketIndex == 2) {
                itemMarketName = marketKeys.get(2);
            }
            return IndexQuoteFragment.newInstance(itemMarketName, marketKeys.get(position), marketKeys, quotesByMarket.get(marketKeys.get(position)));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // super returns the fragment the FragmentManager already holds when there is one, so
            // the listeners are set on every call, not only when getItem creates a page.
            IndexQuoteFragment fragment = (IndexQuoteFragment) super.instantiateItem(container, position);

            fragment.setChartPressListener(chartTouchListener);
            fragment.setIndexListener(indexListener);
            pagesByPosition.put(position, fragment);
            // Rebuilds pages from position 0 up to the first missing position. Example: with
            // positions 0 and 2 instantiated but not 1, pages holds only the page at position 0.
            pages.clear();
            for (int i = 0; pagesByPosition.containsKey(i); i++) {
                pages.add(pagesByPosition.get(i));
            }
            return fragment;
        }


        @Override
        public int getCount() {
            return marketKeys.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return marketKeys.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so each notifyDataSetChanged makes ViewPager remove
            // and instantiate the pages again, which reruns instantiateItem and its listener
            // wiring.
            return POSITION_NONE;
        }


    }

    private IndexPagerAdapter pagerAdapter;
    private View tabWrapperView;
    private TabPageIndicator tabIndicator;
    private SwitchSwipeEnableViewPager pager;
    private View maskView;
    private TextView quoteNameView;
    private TextView quoteStateView;
    private TextView quotePriceView;
    private TextView quotePctView;
    private ImageView arrowView;
    private View quoteAreaView;
    private TextView enterFundView;
    private TextView enterNewsView;
    private TextView enterUncommonEventView;
    private TextView enterTransactionView;
    private OnItemClickListener itemClickListener;

    /**
     * 1 means collapsed, with the single quote line shown; 2 means expanded, with tabs and pager
     * shown. onClick, handleBackPressed and updateArrowIcon branch on it.
     */
    private int marketPanelState = 1;
    private Context context;
    /**
     * Keeps the pushed quote subscription alive; it is created in init, so setService and
     * setStockQuoteList need init to have run first.
     */
    private HeartbeatController quoteSubscriber;
    /**
     * Symbols of the market being shown, in list order; push events for any other symbol are
     * dropped.
     */
    private ArrayList<String> symbols;
    private PrivilegeConfig colorResolver;
    /**
     * List the single line renders from: the response list from requestQuotes, or a market's
     * default list right after onPageSelected until the response replaces it.
     */
    private List<StockQuote> quotes;
    private Map<String, ArrayList<StockQuote>> quotesByMarket = new HashMap<String, ArrayList<StockQuote>>();
    private ArrayList<String> marketKeys = new ArrayList<String>();

    /**
     * Last position reported by any page, across markets; requestQuotes uses it only when
     * currentMarket matches none of the three names.
     */
    private    int selectedPosition = 0;

    /**
     * Gate for refreshTask: resume sets it, pause and detaching clear it, while the executor
     * itself may keep running.
     */
    private boolean refreshEnabled = false;

    /**
     * Single-thread timer created by startRefresh and dropped by stopRefresh; null means no timer
     * is running.
     */
    private ScheduledThreadPoolExecutor refreshExecutor = null;
    private long refreshIntervalSeconds = 3;

    /**
     * Runs on the executor's thread, not the main thread, first at once and then every
     * refreshIntervalSeconds; it does nothing while refreshEnabled is false.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshEnabled) {
                requestTagStatus();
            }
        }
    };

    private StockIndexQuoteView.OnIndexSelectedListener indexListener = new StockIndexQuoteView.OnIndexSelectedListener() {

        @Override
        public void onIndexSelected(int position, StockQuote quote) {
            // Stores the choice under the market the quote belongs to, so requestQuotes renders
            // the same index next time, then shows the quote at once including its market status.
            if(StockUtils.isCnMarket(quote.type)){
                hsPosition = position;
                selectedPosition = hsPosition;
                StorageHelper.getInstance(context).putInt("hsPosition", hsPosition);

            }else if(StockUtils.isHkMarket(quote.type)){
                hkPosition = position;
                selectedPosition = hkPosition;
                StorageHelper.getInstance(context).putInt("hkPosition", hkPosition);

            }else if(StockUtils.isUsMarket(quote.type)){
                usPosition = position;
                selectedPosition = usPosition;
                StorageHelper.getInstance(context).putInt("usPosition", usPosition);
            }


            updateQuote(quote, false);

        }

        @Override
        public void onCloseRequested() {
            // Zero is passed as the animation duration, so the name and state view returns to rest
            // with no visible animation.
            collapse(true, 0);
        }
    };

    private PressListener chartTouchListener = new PressListener() {
        @Override
        public void onPressStart(float x, float y) {
            // Swiping is off while a chart is pressed so a drag on the chart does not change the
            // market page; onPressEnd turns it back on.
            pager.setSwipeEnable(false);
        }

        @Override
        public void onPressMove(float x, float y) {

        }

        @Override
        public void onPressPause(float x, float y) {

        }

        @Override
        public void onPressEnd() {
            pager.setSwipeEnable(true);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Saved here, before setCurrentMarket below resets the flag.
            if (trackMarketSelection) {
                StockPreferences.setQuoteIndexMarketSelected(position);
            }

            // 记录当前选中市场的 index
            currentMarketIndex = position;

            // Guarded because the selected page may not be in pages yet; quotes then points at the
            // market's default list until the subscription's response replaces it.
            if (position < pagerAdapter.pages.size()) {
                tabIndicator.setCurrentItem(position);
                quotes = quotesByMarket.get(marketKeys.get(position));
                pagerAdapter.pages.get(position).setSelectPage(marketKeys.get(position));

            }

            // Resubscribes to the new market's symbols and requests its quotes.
            setCurrentMarket(position);
            // A different tracking event is reported depending on whether the panel sits in
            // StockDetailActivity.
            if (context instanceof StockDetailActivity) {
                EventFacade.reportPosition(1600, 117);
            } else {
                TrackEvent event = new TrackEvent(1200, 28);
                event.addProperty("location", "顶部");
                EventFacade.report(event);
            }
        }
    };


    public interface OnItemClickListener {
        void onItemClick(View view, Context context, StockQuote quote);
    }


    /**
     * Neither constructor builds the view; attachToFragment or setContainerFragment must be called
     * before any other method.
     */
    public StockMultiMarketIndexQuoteViewOnTop(@NonNull Context context) {
        super(context, null);
        this.context = context;
    }

    public StockMultiMarketIndexQuoteViewOnTop(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * Called only from attachToFragment, after containerFragment and useChildFragmentManager are
     * set, because it reads them to choose a FragmentManager.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stock_multi_market_index, this, true);
        tabWrapperView = findViewById(R.id.multi_market_index_tab_wrapper);
        tabIndicator = (TabPageIndicator) findViewById(R.id.multi_market_index_tab);

        pager = (SwitchSwipeEnableViewPager) findViewById(R.id.multi_market_index_pager_on_top);
        quoteAreaView = findViewById(R.id.view_stock_index_quote_area);
        singleLineQuoteView = findViewById(R.id.single_line_quote);
        singleLineNameAndStateView = findViewById(R.id.single_line_name_and_state);
        quoteNameView = (TextView) findViewById(R.id.single_line_quote_name);
        quoteStateView = (TextView) findViewById(R.id.single_line_quote_state);
        quotePriceView = (TextView) findViewById(R.id.single_line_quote_price);
        arrowView = (ImageView) findViewById(R.id.single_line_quote_arrow);
        // Called as soon as arrowView exists so the arrow matches marketPanelState from the start.
        updateArrowIcon();
        quotePctView = (TextView) findViewById(R.id.single_line_quote_pct);
        enterFundView = (TextView) findViewById(R.id.enter_stock_fund);
        enterNewsView = (TextView) findViewById(R.id.enter_stock_news);
        enterUncommonEventView = (TextView) findViewById(R.id.enter_uncommon_event);
        enterTransactionView = (TextView) findViewById(R.id.enter_stock_transaction);
        transactionTipsView = findViewById(R.id.enter_stock_transaction_tips);
        uncommonEventTipsView = findViewById(R.id.enter_uncommon_event_tips);

        quoteAreaView.setOnClickListener(this);
        enterFundView.setOnClickListener(this);
        enterNewsView.setOnClickListener(this);
        enterUncommonEventView.setOnClickListener(this);
        enterTransactionView.setOnClickListener(this);

        // 获取 FragmentManager
        FragmentManager fragmentManager = null;
        // Pages live in the container fragment's child manager or in its own manager; with no
        // container the context must be a FragmentActivity, or the cast throws ClassCastException.
        if (this.containerFragment != null) {
            if (useChildFragmentManager) {
                fragmentManager = this.containerFragment.getChildFragmentManager();
            } else {
                fragmentManager = this.containerFragment.getFragmentManager();
            }
        } else {
            FragmentActivity fa = (FragmentActivity) context;
            fragmentManager = fa.getSupportFragmentManager();
        }

        pagerAdapter = new IndexPagerAdapter(fragmentManager);

        pager.setAdapter(pagerAdapter);

        // A limit of 3 keeps up to three pages on each side of the current one, so with three
        // markets every page stays instantiated once created.
        pager.setOffscreenPageLimit(3);
        tabIndicator.setViewPager(pager);

        //默认大盘顺序
        hsQuotes = new ArrayList<>();
        hsQuotes.add(new StockQuote("SH000001", "上证指数", 12));
        hsQuotes.add(new StockQuote("SZ399001", "深证成指", 12));
        hsQuotes.add(new StockQuote("SZ399006", "创业板指", 60));

        hkQuotes = new ArrayList<>();
        hkQuotes.add(new StockQuote("HKHSI", "恒生指数", 31));
        hkQuotes.add(new StockQuote("HKHSCEI", "国企指数", 31));
        hkQuotes.add(new StockQuote("HKHSCCI", "红筹指数", 31));

        usQuotes = new ArrayList<>();
        usQuotes.add(new StockQuote(".DJI", "道琼斯", 3));
        usQuotes.add(new StockQuote(".IXIC", "纳斯达克", 3));
        usQuotes.add(new StockQuote(".INX", "标普500", 3));

        // This call order sets page positions 0, 1 and 2, which both setCurrentMarket methods and
        // the push handlers rely on.
        pagerAdapter.addMarket("沪深", hsQuotes);
        pagerAdapter.addMarket("港股", hkQuotes);
        pagerAdapter.addMarket("美股", usQuotes);
        pagerAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();


        pager.setOnPageChangeListener(pageChangeListener);


        // mask view 用来遮罩 indicator 展开之后的区域
        maskView = findViewById(R.id.mask_view);
        maskView.setOnTouchListener(new MarketTouchListener());

        // 布局完成后隐藏 view_pager_height_help 占位 view
        post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.view_pager_height_help).setVisibility(GONE);
            }
        });

        colorResolver = PrivilegeConfig.getInstance();
        quoteSubscriber = new HeartbeatController(new TradeDetailLoader(2000L));

        // The tag timer starts at once, but refreshTask does nothing until resume sets
        // refreshEnabled.
        startRefresh();
    }

    /**
     * Does nothing if a timer already exists, so repeated calls and ToggleHolder events never
     * create a second executor.
     */
    private void startRefresh() {
        if (refreshExecutor == null) {
            refreshExecutor = new ScheduledThreadPoolExecutor(1);
            refreshExecutor.scheduleAtFixedRate(refreshTask, 0, refreshIntervalSeconds, TimeUnit.SECONDS);
        }
    }

    private void stopRefresh() {
        if (refreshExecutor != null) {
            // shutdownNow cancels the periodic task and interrupts a running one; clearing the
            // field lets startRefresh create a new executor, since a shut-down executor cannot be
            // reused.
            refreshExecutor.shutdownNow();
            refreshExecutor = null;
        }
    }

    private void startQuotePolling() {
        // quoteSubscriber is null until init runs, so both polling helpers do nothing before that.
        if (quoteSubscriber != null) {
            quoteSubscriber.start();
        }
    }

    private void stopQuotePolling() {
        if (quoteSubscriber != null) {
            quoteSubscriber.stop();
        }
    }

    /**
     * Delivered on the main thread; an enabled event starts the tag timer and a disabled one stops
     * it, whatever refreshEnabled holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskEvent(ToggleHolder event) {
        if (event.enabled) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // What resume started is stopped here as well, so a panel removed without pause still
        // stops its timer, polling and event delivery.
        refreshEnabled = false;
        stopRefresh();
        stopQuotePolling();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps a pager position to a market name: 1 is 港股, 2 is 美股, and any other value, including 0,
     * falls back to 沪深.
     */
    public void setCurrentMarket(int position) {
        if (position == 1) {
            setCurrentMarket("港股");
        } else if (position == 2) {
            setCurrentMarket("美股");
        } else {
            setCurrentMarket("沪深");
        }
    }

    /**
     * Rereads the three stored positions, 0 when absent, on every call, then subscribes to the
     * chosen market's symbols and moves the pager to it without animation.
     */
    public void setCurrentMarket(String market) {
        currentMarket = market;

        hsPosition =    StorageHelper.getInstance(context).getInt("hsPosition", 0);
        hkPosition =    StorageHelper.getInstance(context).getInt("hkPosition", 0);;
        usPosition =    StorageHelper.getInstance(context).getInt("usPosition", 0);;


        switch (market) {
            case "沪深":
                currentMarketIndex = 0;
                trackMarketSelection = false;
                this.setStockQuoteList(hsQuotes);
                break;

            case "港股":
                currentMarketIndex = 1;
                trackMarketSelection = false;
                this.setStockQuoteList(hkQuotes);
                break;
            case "美股":
                currentMarketIndex = 2;
                trackMarketSelection = false;
                this.setStockQuoteList(usQuotes);
                break;

            // Any other name uses the market last saved in StockPreferences, 0 if none, and turns
            // on trackMarketSelection.
            default:
                currentMarketIndex = StockPreferences.getQuoteIndexMarketSelected(0);
                trackMarketSelection = true;

                this.setStockQuoteList(quotesByMarket.get(marketKeys.get(currentMarketIndex)));
                break;
        }

        // When this changes the current item, the pager calls onPageSelected, which calls
        // setCurrentMarket(int) for the same market and subscribes again.
        pager.setCurrentItem(currentMarketIndex, false);
    }

    @Override
    public void onClick(View view) {


        // The item listener gets a fresh StockQuote, not the index on display.
        StockQuote quote = new StockQuote();
        quote.setSymbol("");

        switch (view.getId()) {
            case R.id.enter_stock_fund:
            case R.id.enter_stock_news:    // 新闻公告
            case R.id.enter_uncommon_event:
            case R.id.enter_stock_transaction:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, context, quote);
                }
                break;
            case R.id.view_stock_index_quote_area:
                // Toggles the panel: collapsed (1) expands, expanded collapses with a 100 ms
                // animation.
                if (marketPanelState == 1) {
                    expand();
                } else {
                    collapse(true, 100);
                }
                break;
            default:
                break;
        }

        // Opening either entry hides its tip badge locally; the next tag poll shows it again if
        // the count is still above 0.
        if (view.getId() == R.id.enter_uncommon_event
                || view.getId() == R.id.enter_stock_transaction) {
            hideTagFor(view.getId());
        }
    }

    /**
     * The connection goes to quoteSubscriber at once; pages get it in a posted run, and only pages
     * already in pages at that moment receive it.
     */
    public void setService(final MessageChannel service) {
        quoteSubscriber.bindConnection(service);
        post(new Runnable() {
            @Override
            public void run() {
                List<IndexQuoteFragment> fragments = pagerAdapter.pages;
                if (fragments != null) {
                    for (IndexQuoteFragment fragment : fragments) {
                        fragment.setService(service);
                    }
                }
            }
        });
    }

    /**
     * Pairs with pause: re-enables tag polling, hides badges whose feature is off, tells every
     * page which market is selected, restarts quote polling and registers for events.
     */
    public void resume() {
        refreshEnabled = true;
        hideDisabledTags();

        if (null != pagerAdapter && null != pagerAdapter.pages && pagerAdapter.pages.size() > 0) {
            for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                pagerAdapter.pages.get(i).setSelectPage(marketKeys.get(currentMarketIndex));
            }
        }
        startQuotePolling();
        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only the symbols are taken, in list order; the values shown come from the request that
     * follows.
     */
    public void setStockQuoteList(List<StockQuote> quotes) {
        symbols = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {
            symbols.add(quotes.get(i).symbol);
        }
        subscribeSymbols();
    }

    private void subscribeSymbols() {

        // Example: the 沪深 default list gives "SH000001,SZ399001,SZ399006", with no trailing comma.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < symbols.size(); ++i) {
            sb.append(symbols.get(i));
            if (i != symbols.size() - 1) {
                sb.append(",");
            }
        }

        // The subscriber gets the new symbols and is started, then one direct request fills the
        // line without waiting for a push.
        QuoteRequestParams request = new QuoteRequestParams(sb.toString(), 2);
        quoteSubscriber.setParams(request);
        quoteSubscriber.start();

        requestQuotes();
    }

    private void requestQuotes() {
        // Sends the same symbols joined with commas.
        StockModuleManager.getInstance().getBasicApi().getStockQuotes(TextFormatter.join(symbols, ","), null, new ResponseListener<List<StockQuote>>() {

            @Override
            public void onResponse(List<StockQuote> list) {
                if (list == null) {
                    showEmptyQuotes();
                    return;
                }
                // The response list becomes quotes, so later pushes and the stored positions refer
                // to the server's order.
                quotes = list;

                // Picks the entry at the stored position for the current market. Example:
                // currentMarket 港股 with hkPosition 2 renders list.get(2), which updateQuote then
                // finds by symbol in that same list.
                switch ( currentMarket) {

                    case "港股": {
								updateQuote(list.get(hkPosition), false);
                        break;
                    }
                    case "美股": {
								updateQuote(list.get(usPosition), false);
                        break;
                    }
                    case "沪深": {

                                updateQuote(list.get(hsPosition), false);
                        break;
                    }

                    // Reached only when currentMarket is none of the three names, and uses the
                    // last position any page reported.
                    default:
                        updateQuote(list.get(selectedPosition), false);
                        break;
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // On failure the line shows dashes in the neutral colour and the exception is
                // passed to ErrorNotifier.
                showEmptyQuotes();
                ErrorNotifier.showError(e);
            }
        });
    }


    // 收到市场状态推送时，更新当前显示指数的市场状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarketStatus(StockTradeHolder event) {
        // Drops events until a response has filled quotes, and any status for a symbol outside the
        // current subscription.
        if (quotes == null || event == null || event.stockTrade == null ||
                symbols == null || !symbols.contains(event.stockTrade.symbol)) {
            return;
        }


        // Only the index on the single line is updated: for the three market keys, the symbol at
        // that market's stored position must match the event.
        switch (marketKeys.get(currentMarketIndex)) {

            case "港股": {
                if (!quotes.get(hkPosition).symbol.equals(event.stockTrade.symbol)) {
                    return;
                }
                break;
            }
            case "美股": {
                if (!quotes.get(usPosition).symbol.equals(event.stockTrade.symbol)) {
                    return;
                }
                break;
            }
            case "沪深": {

                if (!quotes.get(hsPosition).symbol.equals(event.stockTrade.symbol)) {
                    return;
                }
                break;
            }

            default:
                break;
        }


        int index = indexOfSymbol(event.stockTrade.symbol);

        if (index < 0) return;

        StockQuote quote = quotes.get(index);

        // Only fields present in the push are copied, and they are written into the stored quote
        // itself, so later price updates keep them.
        if (event.stockTrade.status != null) {
            quote.market.status = event.stockTrade.status;
        }

        if (event.stockTrade.timestamp != null) {
            quote.timestamp = event.stockTrade.timestamp; // 当前更新时间
        }

        if (event.stockTrade.status_id != null) {
            quote.market.statusId = event.stockTrade.status_id;
        }
        // renderQuote is called directly because the price fields are unchanged.
        renderQuote(quote);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // Same filters as onMarketStatus, applied to the pushed quote's symbol.
        if (quotes == null || symbols == null || !symbols.contains(event.quote.symbol)) {
            return;
        }
        switch ( marketKeys.get(currentMarketIndex)) {

            case "港股": {
                if (!quotes.get(hkPosition).symbol.equals(event.quote.symbol)) {
                    return;
                }
                break;
            }
            case "美股": {
                if (!quotes.get(usPosition).symbol.equals(event.quote.symbol)) {
                    return;
                }
                break;
            }
           case "沪深": {

                if (!quotes.get(hsPosition).symbol.equals(event.quote.symbol)) {
                    return;
                }
                break;
            }

            default:
                break;
        }


        // A new quote holding only what updateQuotec copies from the push; passing true keeps the
        // stored market object, which this quote would otherwise overwrite.
        StockQuote quote = new StockQuote();
        quote.symbol = event.quote.symbol;
        quote.updateQuotec(event.quote);
        updateQuote(quote, true);
    }

    /**
     * Copies time, price, change and percent onto the entry in quotes with the same symbol and
     * renders it, replacing market status too unless ignoreMarketStatus is set. A symbol not
     * found, or a null or empty quotes, changes nothing.
     */
    private void updateQuote(StockQuote quote, boolean ignoreMarketStatus) {
        int index = indexOfSymbol(quote.symbol);
        if (index < 0) return;

        StockQuote q = quotes.get(index);
        q.timestamp = quote.timestamp;

        q.current = quote.current;
        q.change = quote.change;
        q.percent = quote.percent;
        if (!ignoreMarketStatus) {
            q.market = quote.market;
        }
        renderQuote(q);
    }

    private void renderQuote(StockQuote quote) {
        if (quote == null) return;

        Double change = quote.change;
        // colorResolver picks the colour from change; only price and percent take it, name and
        // state keep whatever colour they had.
        int color = colorResolver.getColor(change);

        if (!TextUtils.isEmpty(quote.name)) {
            String name = quote.name;
            // US indexes show a fixed name from getSymbolDisplayName instead of the quote's name;
            // the empty-name check comes first, so an empty name shows "--" for them too.
            if (StockUtils.isUsMarket(quote.type)) {
                name = getSymbolDisplayName(quote.symbol);
            }
            quoteNameView.setText(name);
        } else {
            quoteNameView.setText("--");
        }



        if (quote.market != null && quote.market.status != null) {
            quoteStateView.setText(quote.market.status);
        } else {
            quoteStateView.setText("--");
        }
        updateArrowIcon();

        // A current of exactly 0 is treated as no data: price and percent both become "--", though
        // they still take the colour.
        if (quote.current == 0) {
            quotePriceView.setText("--");
            quotePctView.setText("--");
        } else {
            quotePriceView.setText(StockUtils.formatPrice(quote.tickSize, quote.current));
            quotePctView.setText(TextFormatter.formatSignedPercent(quote.percent, 2));
        }

        quotePriceView.setTextColor(color);
        quotePctView.setTextColor(color);
    }


    /**
     * Used when there is no data: all four texts become "--" in colorResolver.getEqualCode()'s
     * colour, and name and state keep that colour afterwards since renderQuote never recolours
     * them.
     */
    private void showEmptyQuotes() {
        quoteNameView.setText("--");
        quoteStateView.setText("--");
        quotePriceView.setText("--");
        quotePctView.setText("--");
        quoteNameView.setTextColor(colorResolver.getEqualCode());
        quoteStateView.setTextColor(colorResolver.getEqualCode());
        quotePriceView.setTextColor(colorResolver.getEqualCode());
        quotePctView.setTextColor(colorResolver.getEqualCode());
    }

    /**
     * Returns the same names as the default US list for its three symbols, and "--" for any other
     * symbol.
     */
    private String getSymbolDisplayName(String symbol) {
        if (TextUtils.equals(symbol, ".DJI")) {
            return "道琼斯";
        } else if (TextUtils.equals(symbol, ".IXIC")) {
            return "纳斯达克";
        } else if (TextUtils.equals(symbol, ".INX")) {
            return "标普500";
        }
        return "--";
    }

    /**
     * Linear search by symbol; returns -1 when quotes is null, empty or has no match.
     */
    private int indexOfSymbol(String symbol) {
        if (quotes == null || quotes.size() == 0) {
            return -1;
        }
        for (int i = 0; i < quotes.size(); ++i) {
            if (TextUtils.equals(symbol, quotes.get(i).symbol)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Stops what resume started, calls onPause on each page directly and hides the tabs;
     * marketPanelState is left as it is.
     */
    public void pause() {
        refreshEnabled = false;
        List<IndexQuoteFragment> fragments = pagerAdapter.pages;
        if (fragments != null) {
            for (IndexQuoteFragment fragment : fragments) {
                fragment.onPause();
            }
        }
        tabWrapperView.setVisibility(GONE);
        stopQuotePolling();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true and collapses when the panel is expanded, the current page exists and
     * isLoading is false.
     */
    public boolean handleBackPressed() {
        if (pager != null && marketPanelState == 2) {
            if (null != pagerAdapter && null != pagerAdapter.pages && pager.getCurrentItem() < pagerAdapter.pages.size()) {
                if (!pagerAdapter.pages.get(pager.getCurrentItem()).isLoading()) {
                    collapse(true, 100);
                    return true;
                }
            }
        }
        return false;
    }

    //////////////////////////////////////////////////////////////

    private Fragment containerFragment;
    private boolean useChildFragmentManager;

    public boolean hasContainerFragment() { return containerFragment != null; }

    /**
     * Same as attachToFragment using the fragment's own FragmentManager rather than its child
     * manager.
     */
    public void setContainerFragment(Fragment f) {
        attachToFragment(f, false);
    }

    /**
     * Builds the whole view through init; the posted run then calls rebindContainer on each page
     * in pages at that moment.
     */
    public void attachToFragment(Fragment f, boolean useChildFragmentManager) {
        this.containerFragment = f;
        this.useChildFragmentManager = useChildFragmentManager;
        init(context);
        post(new Runnable() {
            @Override
            public void run() {
                List<IndexQuoteFragment> fragments = pagerAdapter.pages;
                if (fragments != null) {
                    for (IndexQuoteFragment fragment : fragments) {
                        fragment.rebindContainer();
                    }
                }
            }
        });
    }

    /**
     * A page that reports isLoading gets the touch. Otherwise the panel collapses and the
     * touch is consumed.
     */
    private class MarketTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            // The size check covers a current page the pager has not instantiated yet; in that
            // case the panel collapses.
            if (pager != null && null != pagerAdapter && null != pagerAdapter.pages && pager.getCurrentItem() < pagerAdapter.pages.size()) {
                if (pagerAdapter.pages.get(pager.getCurrentItem()).isLoading()) {
                    return false;
                }
            }
            collapse(true, 100);
            return true;
        }
    }

    /**
     * Returns to the single-line state: pages switch to display mode 1 and stop refreshing, tabs
     * hide and swiping is turned off. delay is used as the animation duration in milliseconds;
     * when animated is false the name and state view keeps whatever scale and offset expand gave
     * it.
     */
    public void collapse(boolean animated, long delay) {
        maskView.setVisibility(GONE);

        List<IndexQuoteFragment> fragments = pagerAdapter.pages;
        if (fragments != null) {
            for (IndexQuoteFragment fragment : fragments) {
                fragment.setDisplayMode(1);
                fragment.stopRefresh();
            }
        }

        marketPanelState = 1;
        updateArrowIcon();
        tabWrapperView.setVisibility(GONE);

        pager.setSwipeEnable(false);

        if (animated) {
            animateCollapse(singleLineNameAndStateView, delay);
        }
        singleLineQuoteView.setVisibility(VISIBLE);
    }

    /**
     * Opposite of collapse: mask shown, pages in display mode 2 and refreshing, tab selection
     * synced to the current page, swiping on, the name and state view enlarged over 100 ms and the
     * single quote line hidden.
     */
    private void expand() {
        maskView.setVisibility(VISIBLE);

        List<IndexQuoteFragment> fragments = pagerAdapter.pages;
        if (fragments != null) {
            for (IndexQuoteFragment fragment : fragments) {
                fragment.setDisplayMode(2);
                fragment.startRefresh();
            }
        }

        marketPanelState = 2;
        updateArrowIcon();
        tabWrapperView.setVisibility(VISIBLE);
        tabIndicator.setCurrentItem(pager.getCurrentItem());
        pager.setSwipeEnable(true);

        animateExpand(singleLineNameAndStateView);
        singleLineQuoteView.setVisibility(GONE);
    }

    /**
     * Up arrow when expanded (2), down otherwise; it does nothing before init has found arrowView.
     */
    private void updateArrowIcon() {
        if (arrowView != null) {
            arrowView.setImageDrawable(ResourceUtil.getAttrDrawable(marketPanelState == 2 ? R.attr.attr_stock_tab_arrow_up : R.attr.attr_stock_tab_arrow_down, getContext().getTheme()));
        }
    }

    /**
     * Moves from the current offsets: X gains 40 px and Y goes to the negated start minus 10.
     * Example: starting at 0,0 the view ends at X 40, Y -10 and scale 1.2; the scale always starts
     * from 1.
     */
    private void animateExpand(View view) {

        float begTranslationY = view.getTranslationY();
        float begTranslationX = view.getTranslationX();


        ObjectAnimator transX = ObjectAnimator.ofFloat(view, "translationX", begTranslationX, begTranslationX + 40f);
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", begTranslationY,
                -(begTranslationY + 10));
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleY).with(transX).with(scaleX).with(transY);
        set.setDuration(100);
        set.start();
    }

    /**
     * Animates both offsets back to 0 and the scale from 1.2 to 1 over delay ms; with delay 0 the
     * view jumps straight to rest.
     */
    private void animateCollapse(View view, long delay) {
        float begTranslationY = view.getTranslationY();

        ObjectAnimator transX = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0);
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", begTranslationY, 0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleY).with(transX).with(scaleX).with(transY);
        set.setDuration(delay);
        set.start();
    }

    ////////////////////////////////////////////////////////////////////////////
//            动态标签                       事件标签
    private View transactionTipsView;
    private View uncommonEventTipsView;

    /**
     * Builds the comma list of enabled tag types: both on gives "dynamic,event", only events gives
     * "event", and neither sends no request.
     */
    private void requestTagStatus() {
        String types = "";
        if (DynamicTipsConfig.isEnabled()) {
            types = "dynamic";
        }
        if (EventTipsConfig.isEnabled()) {
            if ("".equals(types)) {
                types += "event";
            } else {
                types += ",event";
            }
        }
        if (!TextUtils.isEmpty(types)) {
            loadTagStatus(types);
        }
    }

    private void loadTagStatus(String types) {
        // A count missing or JSON null in the reply stays null, which leaves that badge unchanged;
        // request errors are ignored and both badges keep their state.
        StockModuleManager.getInstance().getBasicApi().getTagStatus(types, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null && data.isJsonObject()) {
                    Number dynamic = null;
                    Number event = null;
                    if (data.has("dynamic") && !data.get("dynamic").isJsonNull()) {
                        dynamic = data.get("dynamic").getAsNumber();
                    }
                    if (data.has("event") && !data.get("event").isJsonNull()) {
                        event = data.get("event").getAsNumber();
                    }
                    updateTagVisibility(dynamic, event);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
            }
        });
    }

    /**
     * A badge is shown only when its count is above 0 and its feature is enabled; a disabled
     * feature hides it whatever the count.
     */
    private void updateTagVisibility(Number dynamic, Number event) {
        if (dynamic != null) {
            if (DynamicTipsConfig.isEnabled()) {
                transactionTipsView.setVisibility(dynamic.intValue() > 0 ? VISIBLE : GONE);
            } else {
                transactionTipsView.setVisibility(GONE);
            }
        }
        if (event != null) {
            if (EventTipsConfig.isEnabled()) {
                uncommonEventTipsView.setVisibility(event.intValue() > 0 ? VISIBLE : GONE);
            } else {
                uncommonEventTipsView.setVisibility(GONE);
            }
        }
    }

    /**
     * Called from resume so a feature switched off meanwhile hides its badge without waiting for a
     * poll.
     */
    private void hideDisabledTags() {
        if (!DynamicTipsConfig.isEnabled()) {
            transactionTipsView.setVisibility(GONE);
        }
        if (!EventTipsConfig.isEnabled()) {
            uncommonEventTipsView.setVisibility(GONE);
        }
    }

    private void hideTagFor(int viewId) {
        if (viewId == R.id.enter_stock_transaction) {
            transactionTipsView.setVisibility(GONE);
        } else if (viewId == R.id.enter_uncommon_event) {
            uncommonEventTipsView.setVisibility(GONE);
        }
    }

    /**
     * Returns false before init, when the tip view does not exist yet.
     */
    public boolean isTransactionTipsVisible() {
        if (transactionTipsView != null) {
            return transactionTipsView.getVisibility() == VISIBLE;
        }
        return false;
    }

    public boolean isUncommonTipsVisible() {
        if (uncommonEventTipsView != null) {
            return uncommonEventTipsView.getVisibility() == VISIBLE;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////
    public void setOnItemClickListener(OnItemClickListener onActionListener) {
        // Receives the four entry button clicks from onClick; with no listener set those clicks
        // only clear their badges.
        itemClickListener = onActionListener;
    }
}
