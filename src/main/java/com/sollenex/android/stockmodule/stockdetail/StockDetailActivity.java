/*
 * Shows a swipeable detail screen for one or more stock quotes. onCreate takes the stock list and
 * index from StockCache, or builds a single quote from intent extras, and checks that the index is
 * in range. It then binds the quote service and builds a ViewPager whose page-change listener
 * keeps currentIndex, the title and each fragment's quote in step. Pushed quotes and full-screen
 * clicks arrive through EventBus only between onStart and onStop, and quotes and full-screen
 * clicks are dropped while paused. Analytics state (viewing timers, a short action trail, resume
 * time) is reported when the page changes, on pause and on destroy. Full-screen chart activities
 * return an index that is stored as pendingOffset and applied in the following onResume.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollenex.android.commonui.language.LanguageContextWrapper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.fragment.KlineIndicatorFragment;
import com.sollenex.android.stockchart.event.manager.ChartSyncManager;
import com.sollenex.android.stockchart.holder.Placeholder;
import com.sollenex.android.stockchart.holder.ValueTag;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.util.DisplayUtils;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.stockdetail.adapter.StockDetailPagerAdapter;
import com.sollenex.android.stockmodule.stockdetail.fragment.StockHeaderFragment;
import com.sollenex.android.stockmodule.stockdetail.fund.FundBigChartActivity;
import com.sollenex.android.stockmodule.stockdetail.fund.FundFragment;
import com.sollenex.android.stockmodule.stockdetail.fund.holder.FundDetailHolder;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailFragment;
import com.sollenex.android.stockmodule.stockdetail.view.StockDetailViewPager;
import com.sollenex.android.stockmodule.view.StockTipsView;
import com.sollenex.gear.common.LoggingSubscriber;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.tradedata.TextValue;
import com.sollenex.util.StockUtils;

import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.content.ContentObservable;

/**
 * currentIndex indexes quotes, and stocks when that list is not empty, and most handlers read
 * quotes.get(currentIndex); onCreate finishes before building any view unless quotes is non-empty
 * and the index lies within it.
 */
public class StockDetailActivity extends StockDetailSourceEventTrackActivity {
    /**
     * Read from "extra_type_from" with default 0 and handed only to the pager adapter.
     */
    private int fromType = 0;
    /**
     * Stamped in onResume; onPause reports the time elapsed since this stamp.
     */
    private long resumeTime = 0;

    /**
     * Set when the service connects and cleared on disconnect; each page selection hands the
     * current value to the selected fragment, so a page selected before the connection receives
     * null.
     */
    private MessageChannel stockService;
    /**
     * Records that bindService was called, so onDestroy unbinds exactly once.
     */
    private boolean serviceBound = false;

    /**
     * Either built from stocks one-to-one, or a single quote built from intent extras when no
     * cached list is usable.
     */
    private ArrayList<StockQuote> quotes = null;
    private ArrayList<Stock> stocks = null;
    private int currentIndex;
    /**
     * -1 until the first page selection; flushActions ignores negative indexes, so nothing is
     * reported before a stock has been shown.
     */
    private int lastLoadedIndex = -1;
    private Portfolio portfolio;
    /**
     * Up to five action codes from TextValue events, reported together for the stock being left
     * and cleared by flushActions.
     */
    private ArrayList<String> actionTrail = new ArrayList<>();
    private ViewGroup actionBar = null;
    private StockTipsView tipsView = null;
    private StockDetailViewPager viewPager = null;
    private StockDetailPagerAdapter pagerAdapter = null;
    private StockDetailFragment currentFragment = null;
    private String chartPeriod = null;
    /**
     * Raw ViewPager position of the last selection, which is not the same number as currentIndex
     * once the pager starts mid-range.
     */
    private int pageIndex;
    private String pageTag = null;
    /**
     * Index returned by a full-screen chart minus currentIndex; onResume adds it to pageIndex to
     * move the pager, then zeroes it.
     */
    private int pendingOffset = 0;
    private View moreButton;
    private View arrowLeft;
    private View arrowRight;
    /**
     * Starts true and turns false only in onResume, so quote pushes and full-screen clicks are
     * ignored until the screen is resumed.
     */
    private boolean paused = true;

    /**
     * Set just before an arrow moves the pager, so onPageSelected does not also report the change
     * as a swipe; onPageSelected clears it.
     */
    private boolean arrowNavigating = false;
    /**
     * Selections within 1500 ms of onCreate are not reported as swipes, which covers the initial
     * positioning of the pager.
     */
    private long pageStartTime = 0;
    /**
     * The first selection sets the quote without the refresh flag and skips flushActions, because
     * no earlier stock was shown.
     */
    private boolean firstPageSelect = true;
    //连接Service
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a MessageChannel payload is kept and started; any other payload leaves
            // stockService unchanged.
            Object o = ((PayloadBinder) service).getPayload();
            if (o instanceof MessageChannel) {
                stockService = (MessageChannel) o;
                if (stockService != null) {
                    stockService.start();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stockService = null;
        }
    };
    /**
     * While true, swipe-back is refused and applyTheme hides the arrows and the more button and
     * disables paging.
     */
    private boolean orientationLocked = false;

    private View.OnClickListener arrowClickListener = new DebouncedClickListener(300, true) {

        @Override
        protected void onSingleClick(View v) {
            // With a single quote the arrows do nothing.
            if (quotes.size() <= 1)
                return;

            if (currentFragment != null) {
                currentFragment.dismissPopups();
            }

            // reportDurations reads quotes.get(currentIndex), so it must run before the index
            // moves, or the timings would be credited to the next stock.
            reportDurations();
            if (v.getId() == R.id.arrow_left) {
                // Moved here and wrapped below; with 3 quotes, right from index 2 gives 3, which
                // wraps to 0, and left from 0 gives -1, which wraps to 2. onPageSelected then sets
                // currentIndex again from the adapter.
                currentIndex--;
            } else {
                currentIndex++;
            }

            try {
                if (viewPager != null) {
                    // Must be set before setCurrentItem so that onPageSelected sees it and skips
                    // the swipe report with operation 2.
                    arrowNavigating = true;
                    TrackEvent event = new TrackEvent(1600, 65);
                    event.addProperty("operation", "1");
                    EventFacade.report(event);
                    if (v.getId() == R.id.arrow_left) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                }
                if (currentIndex >= quotes.size()) {
                    currentIndex = 0;
                }
                if (currentIndex < 0) {
                    currentIndex = quotes.size() - 1;
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
                LogManager.instance.error(e);
            }
        }
    };
    /**
     * Public so fragments can reach them through the start and stop timing methods; the start
     * fields hold 0 when no timer is running.
     */
    public long chartDuration = 0;
    public long chartStartTime = 0;
    public long bottomDuration = 0;
    public long bottomStartTime = 0;
    /**
     * Appended by recordItem and returned by getRecordedItems; nothing in this class clears it.
     */
    private List<String> recordedItems = new ArrayList<>();

    /**
     * Passes the stock as "extra_stock"; onCreate still prefers the StockCache list unless
     * validateStocks finds that the cached entry's symbol differs from this stock.
     */
    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, StockDetailActivity.class);
        intent.putExtra("extra_stock", stock);
        context.startActivity(AppRouter.getAppInfo() != null ? AppRouter.getAppInfo().buildIntent(context, intent) : intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static chart zoom is shared across chart views, so it is reset both here and in
        // onDestroy.
        KlineChartView.zoomScale = 1.0f;
        StockUtils.chaungyebanOpen = StockPreferences.isChaungyebanOpen(false);
        pageStartTime = System.currentTimeMillis();
        setContentView(R.layout.activity_stock_detail);
        getSupportActionBar().hide();
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(this));
        // validateStocks may clear this list in place and reset currentIndex to 0, so it must run
        // before quotes are built from stocks.
        this.stocks = StockCache.getInstance().getStocks();
        this.currentIndex = StockCache.getInstance().getIndex();
        validateStocks(stocks);
        this.fromType = getIntent().getIntExtra("extra_type_from", 0);

        LogManager.instance.debug(source);
        if (getIntent() != null && getIntent().getExtras() != null) {
            this.portfolio = getIntent().getParcelableExtra("extra_portfolio");
        }
        // Quotes come first from the cached list, then from buildInitialQuote, then from the raw
        // "extra_stock" parcelable below.
        if (this.stocks != null && this.stocks.size() > 0) {
            this.quotes = StockDataUtils.toStockQuotes(this.stocks);
        } else {
            ArrayList<StockQuote> temp = new ArrayList<StockQuote>();
            StockQuote quote = buildInitialQuote();
            if (quote != null) {
                temp.add(quote);
            }
            this.quotes = temp;
        }

        if (this.quotes == null || this.quotes.size() == 0) {
            if (getIntent().hasExtra("extra_stock")) {
                StockQuote tempQuote = new StockQuote(getIntent().<Stock>getParcelableExtra("extra_stock"));
                this.quotes = new ArrayList<>();
                this.quotes.add(tempQuote);
            }
        }
        // From here on, quotes is non-empty and currentIndex is a valid index; returning after
        // finish keeps the service and views from being set up on a bad state.
        if (this.quotes == null || this.quotes.size() == 0 || this.currentIndex < 0
                || this.currentIndex >= this.quotes.size()) {
            finish();
            return;
        }
        // The service is bound only when a launch intent is available; serviceBound records that
        // for onDestroy.
        if (AppRouter.getLaunchIntent() != null) {
            bindService(AppRouter.getLaunchIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
        // The page listener reads actionBar, which is assigned below; the first selection is
        // posted by setupViewPager, so it runs after onCreate has finished.
        setupViewPager();

        this.actionBar = (ViewGroup) findViewById(R.id.stock_detail_action_bar);

        View actionBack = this.actionBar.findViewById(R.id.action_back);
        actionBack.setOnClickListener(this::onBackClick);
        View actionSearch = this.actionBar.findViewById(R.id.action_search);
        actionSearch.setOnClickListener(this::onSearchClick);

        this.moreButton = this.actionBar.findViewById(R.id.action_more);
        moreButton.setOnClickListener(this::onMoreClick);

        this.actionBar.setOnClickListener(this::onActionBarClick);

        // The arrows are shown only when there is more than one quote; otherwise arrowLeft and
        // arrowRight stay null, which applyTheme checks, and the title container is widened to
        // full width.
        if (this.quotes.size() > 1) {
            arrowLeft = this.actionBar.findViewById(R.id.arrow_left);
            arrowRight = this.actionBar.findViewById(R.id.arrow_right);
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
            arrowLeft.setOnClickListener(arrowClickListener);
            arrowRight.setOnClickListener(arrowClickListener);
            DisplayMetrics dm = DisplayUtils.getRealDisplayMetrics(getApplicationContext());
            int pixelSpace = 0;
            float dpSpace = 0;
            // Screens at most 320 dp wide get 5 dp and wider screens get 16 dp; for example, 1080
            // px at density 3 is 360 dp, which gives 16.
            if (dm.density > 0 && dm.widthPixels / dm.density <= 320) {
                dpSpace = 5;
            } else {
                dpSpace = 16;
            }
            pixelSpace = (int) DensityUtils.dipToPx(getApplicationContext(), dpSpace);
        } else {
            View titleContent = this.actionBar.findViewById(R.id.ll_title_content);
            ViewGroup.LayoutParams lp = titleContent.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleContent.setLayoutParams(lp);
        }
        if (AppRouter.getAppInfo() != null) {
            AppRouter.getAppInfo().attachPage(this);
        }
        // When the default trade account changes, the current quote is applied again to the
        // current fragment with the flag false.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.DEFAULT_TRADE_ACCOUNT_CHANGED")).subscribe(new LoggingSubscriber() {
            @Override
            public void onNext(Object o) {
                onActionChanged((Intent) o);
            }

            public void onActionChanged(Intent intent) {
                getCurrentFragment().setQuote(quotes.get(currentIndex), false);
            }
        }));
    }

    private void onBackClick(View v) {
        finish();
    }


    private void onSearchClick(View v) {
        // Before opening search, passes the current symbol when the fragment has a quote; the
        // TextValue "4" it posts is recorded into actionTrail by onKeyEventAction.
        EventFacade.report(new TrackEvent(1600, 49));

        Bundle data = new Bundle();
        data.putString("extra_from_page", "sktl");
        StockDetailFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.getQuote() != null) {
            data.putString("extra_symbol", fragment.getQuote().getSymbol());
        }
        DefaultUrlOpener.INSTANCE.open(this, "/u_search", "", null, null, data);
        overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out);
        EventBus.getDefault().post(new TextValue("4"));//搜索
    }

    private void onMoreClick(View v) {
        StockDetailFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.showMore();
        }
    }

    private void onActionBarClick(View v) {
        if (currentFragment != null) {
            currentFragment.dismissPopups();
        }
    }

    /**
     * Returns an empty string instead of null, so callers need no null check.
     */
    public String getPageTag() {
        if (pageTag == null)
            return "";
        return pageTag;
    }

    public void setPageTag(String tag) {
        this.pageTag = tag;
    }


    public void lockOrientation() {
        orientationLocked = true;
    }

    public void unlockOrientation() {
        orientationLocked = false;
    }

    private void setupViewPager() {

        viewPager = (StockDetailViewPager) findViewById(R.id.viewPager);
        viewPager.setInterceptDownTouch(true);

        // The adapter gets the whole quote list and maps raw pager positions back to quote indexes
        // through getRealPosition.
        pagerAdapter = new StockDetailPagerAdapter(getSupportFragmentManager(), this, quotes, fromType,
                getIntent().getStringExtra("extra_tab_name"));
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                // For example, if the adapter maps position 52 to quote 2, pageIndex becomes 52
                // and currentIndex becomes 2.
                currentIndex = pagerAdapter.getRealPosition(position);

                TextView title = (TextView) actionBar.findViewById(R.id.action_bar_stock_name);
                title.setText(quotes.get(currentIndex).name);
                // Maps each cached fragment to its pager position. The fragment at the selected
                // position becomes current and receives the channel and quote, while the others
                // get the quote for their own mapped position so that neighbouring pages show the
                // right stock.
                Map<StockDetailFragment, Integer> positions = pagerAdapter.getFragmentPositions();
                if (positions.containsValue(position)) {

                    for (Map.Entry<StockDetailFragment, Integer> entry : positions.entrySet()) {
                        if (entry.getValue() == position) {
                            final StockDetailFragment fragment = entry.getKey();
                            currentFragment = fragment;
                            currentFragment.bindChannel(stockService);

                            // The second argument is false only on the first selection; on later
                            // ones, actions gathered for the previous stock are reported under
                            // lastLoadedIndex before it is moved.
                            fragment.setQuote(quotes.get(currentIndex), !firstPageSelect);
                            if (!firstPageSelect) {
                                flushActions(lastLoadedIndex);
                            }
                            lastLoadedIndex = currentIndex;
                            firstPageSelect = false;

                        } else {
                            StockDetailFragment fragment = entry.getKey();
                            int realPosition = pagerAdapter.getRealPosition(entry.getValue());
                            fragment.setQuote(quotes.get(realPosition));
                        }
                    }
                }
                // Reports operation 2 only for changes that did not come from the arrows and
                // happen more than 1500 ms after onCreate.
                if (System.currentTimeMillis() - pageStartTime > 1500 && !arrowNavigating) {
                    TrackEvent trackEvent = new TrackEvent(1600, 65);
                    trackEvent.addProperty("operation", "2");
                    EventFacade.report(trackEvent);
                }
                arrowNavigating = false;

                EventBus.getDefault().post(new ValueTag(true, 3));
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps one page on each side alive, and these are the fragments refreshed in the loop
        // above.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Posted so that positioning happens after the pager has been attached and laid out.
        viewPager.post(() -> initPagerPosition(pageChangeListener));
    }

    private void initPagerPosition(ViewPager.OnPageChangeListener pageChangeListener) {
        // With one page the pager already shows item 0, so the listener is called directly to run
        // the selection logic once.
        if (pagerAdapter.getCount() == 1) {
            pageChangeListener.onPageSelected(0);
            return;
        }
        // Starts in the middle of the adapter's range, offset by the cached index; for example,
        // with a count of 100 and currentIndex 2 the pager opens at position 52.
        final int position = pagerAdapter.getCount() / 2 + currentIndex;
        pagerAdapter.setPrimaryPosition(position);
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Reports only when the index is valid and actions were recorded, but always clears the trail,
     * so actions never carry over to another stock.
     */
    private void flushActions(int lastLoadedIndex) {
        if (quotes != null && lastLoadedIndex >= 0 && lastLoadedIndex < quotes.size() && actionTrail.size() > 0) {
            final StockQuote stockQuote = quotes.get(lastLoadedIndex);
            final TrackEvent trackEvent = new TrackEvent(1600, 195);
            trackEvent.addProperty("symbol", stockQuote.symbol);
            trackEvent.addProperty("type", String.valueOf(stockQuote.type));
            trackEvent.addProperty("action", joinActions());
            EventFacade.report(trackEvent);
        }
        actionTrail.clear();
    }

    private String joinActions() {
        // Joins with commas; for example, a trail of "4" then "7" gives "4,7".
        String action = "";
        for (String string : actionTrail) {
            if (TextUtils.isEmpty(action)) {
                action += string;
            } else {
                action += "," + string;
            }
        }
        return action;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyEventAction(TextValue event) {
        // Only the first five actions are kept; later ones are dropped until the next flush.
        if (actionTrail.size() < 5) {
            actionTrail.add(event.text);
        }
    }


    /**
     * A null list or an out-of-range index resets currentIndex to 0 and empties the list. If the
     * intent carries a stock whose symbol differs from the cached entry, the cache is treated as
     * stale and is also emptied, so onCreate falls back to the intent extras.
     */
    private void validateStocks(List<Stock> stocks) {
        if (stocks == null || currentIndex < 0 || currentIndex >= stocks.size()) {
            if (stocks != null) {
                stocks.clear();
            }
            currentIndex = 0;
            return;
        }

        if (getIntent().getExtras() != null) {
            Stock realStock = stocks.get(currentIndex);
            Stock paramStock = getIntent().getExtras().getParcelable("extra_stock");
            if (paramStock != null && !TextUtils.equals(realStock.getSymbol(), paramStock.getSymbol())) {
                stocks.clear();
                currentIndex = 0;
            }
        }
    }

    /**
     * Tries the plain symbol, then the JSON quote, then the parcelable stock, keeping the first
     * that yields a quote. Type and underlying symbol extras are then applied on top, with -1
     * meaning no type was given. On null it calls finish but still returns null, and onCreate goes
     * on to try "extra_stock" once more.
     */
    private StockQuote buildInitialQuote() {
        StockQuote ret = null;
        String strSymbol = getIntent().getStringExtra("extra_string_symbol");
        if (!TextUtils.isEmpty(strSymbol)) {
            ret = new StockQuote(new Stock(strSymbol));
        }

        if (ret == null && getIntent().getStringExtra("extra_json_stock") != null) {
            ret = GsonHolder.GsonProvider.getGson().fromJson(getIntent().getStringExtra("extra_json_stock"), StockQuote.class);
        }

        if (ret == null && getIntent().getExtras() != null) {
            Stock stock = getIntent().getExtras().<Stock>getParcelable("extra_stock");
            if (stock != null) {
                ret = new StockQuote(stock);
            }
        }

        if (getIntent() != null && getIntent().getIntExtra("extra_stock_type", -1) != -1 && ret != null) {
            ret.type = getIntent().getIntExtra("extra_stock_type", -1);
        }

        String underlyingSymbol = getIntent().getStringExtra("extra_stock_underline_symbol");
        if (getIntent() != null && !TextUtils.isEmpty(underlyingSymbol) && ret != null) {
            ret.underlyingSymbol = underlyingSymbol;
        }

        if (ret == null) {
            finish();
        }

        return ret;
    }

    // 按返回键退出时，如果处于全屏模式，则退回到竖屏，其他情况直接退出
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Acts only on key release: in landscape it asks for portrait and consumes the key instead
        // of leaving; otherwise the current fragment may consume it before the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            final boolean isLandscape = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                // Back pressed on landscape mode: do not finish the activity
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }

            if (getCurrentFragment() != null && getCurrentFragment().handleBackPress()) {
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Swipe-back is allowed only in portrait and only while the orientation is not locked.
     */
    @Override
    protected boolean shouldSwipeBack() {
        return getResources().getConfiguration()
                .orientation != Configuration.ORIENTATION_LANDSCAPE && !orientationLocked;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogManager.instance.debug("onConfigurationChanged");
    }

    @Override
    protected void onDestroy() {
        // Reports any actions for the stock still shown, then resets the static chart, fund period
        // and chart sync state that outlive this screen.
        flushActions(currentIndex);
        KlineChartView.zoomScale = 1.0f;
        FundFragment.resetPeriod();
        ChartSyncManager.getInstance().reset();
        super.onDestroy();
        // Unbinds whenever onCreate bound the service, whether or not a channel is held.
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
        if (pagerAdapter != null) {
            // Drops the adapter's cached fragments so they are not kept after this screen is
            // destroyed.
            pagerAdapter.clearCachedFragments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // onActivityResult runs before onResume, so an index returned by a full-screen chart is
        // applied here; for example, currentIndex 1 and a returned index 3 move pageIndex forward
        // by 2, and onPageSelected then updates currentIndex.
        if (pendingOffset != 0) {
            pageIndex = pageIndex + pendingOffset;
            if (viewPager != null) {
                viewPager.setCurrentItem(pageIndex);
            }
            pendingOffset = 0;
        }
        paused = false;
        if (currentFragment != null) {
            currentFragment.onResumed();
        }
        // Applied on every resume, so the lock state set while the screen was away takes effect on
        // return.
        applyTheme(orientationLocked);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscriptions exist only between onStart and onStop, so quote pushes and full-screen
        // events are missed while stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        // Timers are closed and reported first, then a page-stay event carries the time since the
        // last resume.
        reportDurations();
        super.onPause();
        paused = true;
        TrackEvent trackEvent = new TrackEvent(1600, 57);
        long current = System.currentTimeMillis();
        trackEvent.addProperty("timestamp", String.valueOf(current));
        trackEvent.addProperty("duration", String.valueOf(current - resumeTime));
        EventFacade.report(trackEvent);
    }


    private boolean isCurrentSymbol(String s) {
        // currentQuote reads quotes.get(currentIndex), so this depends on the index invariant kept
        // in onCreate.
        return TextUtils.equals(currentQuote().symbol, s);
    }

    //行情推送刷新,转发给当前el
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // A push reaches the fragment only when a fragment exists, the symbol matches the shown
        // quote and the screen is resumed.
        if (getCurrentFragment() == null) {
            return;
        }
        if (!isCurrentSymbol(event.quote.symbol)) {
            return;
        }
        if (paused) {
            return;
        }
        getCurrentFragment().setQuote(event.quote, event.hours);
    }

    @Subscribe
    public void onFullScreenClick(StockHeaderFragment.FullScreenClickEvent event) {
        if (paused) {
            return;
        }
        // Stores the quote list in StockCache so that the full-screen chart, given only an index
        // and a period, can look the quote up; it uses request code 1001.
        StockCache.getInstance().setQuotes(quotes);
        KlineIndicatorFragment kfragment = currentFragment.chartFragment.getIndicatorFragment();
        Intent intent = new Intent(this, StockBigChartActivity.class);
        intent.putExtra("extra.chart_period", kfragment.getCurrentPeriod());
        intent.putExtra("extra.stock_index", currentIndex);
        intent.putExtra("extra_come_from_type", "00");
        startActivityForResult(intent, 1001);
    }

    @Subscribe
    public void onFundFullScreenClick(FundDetailHolder holder) {
        if (paused) {
            return;
        }
        // Sends the fund list built from quotes, the selected period and the current index, using
        // request code 2001.
        int period = currentFragment.fundFragment.getSelectedPeriod();
        Intent intent = new Intent(this, FundBigChartActivity.class);
        intent.putParcelableArrayListExtra("extra_fund_list", StockDataUtils.toFundDetails(quotes));
        intent.putExtra("extra_chart_period", period);
        intent.putExtra("extra_fund_index", currentIndex);
        startActivityForResult(intent, 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && data != null) {
            // A missing index defaults to 0; a change is stored as pendingOffset for onResume, and
            // the returned period is applied to the chart fragment when one exists.
            int index = data.getIntExtra("extra.stock_index", 0);
            if (index != currentIndex) {
                pendingOffset = index - currentIndex;
            }
            String period = data.getStringExtra("extra.chart_period");
            if (!TextUtils.equals(chartPeriod, period)) {
                chartPeriod = period;
            }
            if (currentFragment == null || currentFragment.chartFragment == null) {
                return;
            }
            currentFragment.chartFragment.changePeriod(period);
        } else if (requestCode == 2001 && data != null) {
            int index = data.getIntExtra("extra_fund_index", 0);
            if (index != currentIndex) {
                pendingOffset = index - currentIndex;
            }
            // A missing period defaults to 30; the fund fragment is updated with the quote at the
            // returned index.
            int selectedPeriod = data.getIntExtra("extra_chart_period", 30);
            if (currentFragment == null || currentFragment.fundFragment == null) {
                return;
            }
            currentFragment.fundFragment.updateQuote(quotes.get(index), selectedPeriod);
        } else if (requestCode == 101) {
            // Request 101 runs the current fragment's action handler again for its quote, when the
            // fragment, quote and handler are all present.
            if (getCurrentFragment() != null && getCurrentFragment().getQuote() != null && getCurrentFragment().getActionHandler() != null) {
                getCurrentFragment().getActionHandler().openAction(StockDetailActivity.this, getCurrentFragment().getQuote());
            }
        }
    }

    private StockQuote currentQuote() {
        return quotes.get(currentIndex);
    }

    public String getChartPeriod() {
        return chartPeriod;
    }

    public void setChartPeriod(String chartPeriod) {
        this.chartPeriod = chartPeriod;
    }

    private StockDetailFragment getCurrentFragment() {
        // Looks up the fragment at the pager's current item, which can be null and is not always
        // the same object as currentFragment, which is set only on selection.
        return pagerAdapter.findFragmentByPosition(viewPager.getCurrentItem());
    }

    public Portfolio getPortfolio() {
        return portfolio;
    }

    public void startChartTiming() {
        // A start stamp of 0 means no timer is running, and the stop methods rely on this.
        chartStartTime = System.currentTimeMillis();
    }

    public void stopChartTiming() {
        // Adds time only while a timer is running and then zeroes the stamp, so a second stop adds
        // nothing; starting at 10000 ms and stopping at 12500 ms adds 2500.
        if (chartStartTime != 0) {
            chartDuration += System.currentTimeMillis() - chartStartTime;
            chartStartTime = 0;
            LogManager.instance.debug("行情图时长：" + chartDuration + "___底部行情功能时长：" + bottomDuration);
        }
    }

    public void startBottomTiming() {
        bottomStartTime = System.currentTimeMillis();
    }

    public void stopBottomTiming() {
        if (bottomStartTime != 0) {
            bottomDuration += System.currentTimeMillis() - bottomStartTime;
            bottomStartTime = 0;
            LogManager.instance.debug("行情图时长：" + chartDuration + "___底部行情功能时长：" + bottomDuration);
        }
    }

    /**
     * Closes any running timers, then reports the total (event 123) and the chart time (event
     * 124), each only when it is non-zero. It resets all four timing fields, so every period is
     * reported once, under the stock at currentIndex.
     */
    public void reportDurations() {
        if (quotes == null)
            return;
        stopChartTiming();
        stopBottomTiming();
        long allTime = bottomDuration + chartDuration;
        String symbol = quotes.get(currentIndex).symbol;
        String type = String.valueOf(quotes.get(currentIndex).type);
        if (allTime != 0) {
            TrackEvent trackEvent = new TrackEvent(1600, 123);
            trackEvent.addProperty("symbol", symbol);
            trackEvent.addProperty("type", type);
            trackEvent.addProperty("duration", "" + allTime);
            EventFacade.report(trackEvent);
        }
        if (chartDuration != 0) {
            TrackEvent trackEvent = new TrackEvent(1600, 124);
            trackEvent.addProperty("symbol", symbol);
            trackEvent.addProperty("type", type);
            trackEvent.addProperty("duration", "" + chartDuration);
            EventFacade.report(trackEvent);
        }

        LogManager.instance.debug("symbol:" + symbol + "__type:" + type + "__行情图时长：" + chartDuration + "__底部行情功能时长:" + bottomDuration + "__总时长：" + allTime);

        resetTimers();
    }

    private void resetTimers() {
        chartDuration = 0;
        chartStartTime = 0;
        bottomDuration = 0;
        bottomStartTime = 0;
    }

    @Override
    public void addSourceProperties(TrackEvent event) {

        // An empty or null status id is sent as the literal text "null".
        if (TextUtils.isEmpty(fromStatusId)) {
            event.addProperty("from_status_id", "null");
        } else {
            event.addProperty("from_status_id", fromStatusId);
        }
        event.addProperty("from_status_source", source);

    }

    public Stock getCurrentStock() {
        // Returns null when no cached list is in use; otherwise it fills an empty stock name from
        // the current fragment's quote, changing the stock held in the list.
        if (this.stocks == null || this.stocks.size() == 0)
            return null;
        final StockQuote quote = getCurrentFragment().getQuote();
        final Stock stock = this.stocks.get(currentIndex);
        // 如果股票名称为空，那么取其关联的StockQuote中的名称。
        if (TextUtils.isEmpty(stock.getName())) {
            stock.setName(quote.getName());
        }
        return stock;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLevel2Tips(Placeholder event) {
        // Looks up the tips view on each event and shows it.
        tipsView = (StockTipsView) findViewById(R.id.tips_view);
        tipsView.show();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass writes into a new Bundle, so nothing it saves reaches outState.
        super.onSaveInstanceState(new Bundle());
    }

    public void recordItem(String item) {
        recordedItems.add(item);
    }

    public List getRecordedItems() {
        return recordedItems;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps every base context in the Simplified Chinese locale, whatever the system language
        // is.
        final Context ctx = LanguageContextWrapper.wrap(newBase, Locale.SIMPLIFIED_CHINESE);
        super.attachBaseContext(ctx);
    }

    public void setPagerEnabled(boolean enable) {
        if (viewPager != null) {
            viewPager.setEnabled(enable);
        }
    }

    public void applyTheme(boolean isOrientationLocked) {
        // Locked: uses the title-bar background and status colour, disables paging, hides the
        // arrows (when they exist) and disables the more button. Unlocked: uses the cell
        // background and restores all of these.
        if (isOrientationLocked) {
            actionBar.setBackgroundResource(ResourceUtil.getThemeResourceId(
                    R.attr.attr_bg_stock_detail_title_bar_new,getTheme()));
            StatusBarUtil2.setStatusBarColor(this,
                    ResourceUtil.getThemeColor(R.attr.attr_bg_stock_detail_title_bar_new,getTheme()));
            viewPager.setEnabled(false);
            if (arrowLeft != null && arrowRight != null) {
                arrowLeft.setVisibility(View.GONE);
                arrowRight.setVisibility(View.GONE);
            }
            moreButton.setVisibility(View.INVISIBLE);
            moreButton.setClickable(false);
        } else {
            actionBar.setBackgroundResource(ResourceUtil.getThemeResourceId(
                    R.attr.attr_cell_background_color,getTheme()));
            StatusBarUtil2.setStatusBarColor(this,
                    ResourceUtil.getThemeColor(R.attr.attr_cell_background_color,getTheme()));
            viewPager.setEnabled(true);
            if (arrowLeft != null && arrowRight != null) {
                arrowLeft.setVisibility(View.VISIBLE);
                arrowRight.setVisibility(View.VISIBLE);
            }
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setClickable(true);
        }
    }


}
