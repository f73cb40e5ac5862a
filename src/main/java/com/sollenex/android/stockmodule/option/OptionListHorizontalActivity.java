/*
 * Full-screen landscape screen that lists options for one stock across three pager pages: page 0
 * shows either the T-shaped chain or the two-column list, page 1 calls and page 2 puts, with a row
 * of time tabs above and a filter popup. The starting quote, filter state, page, time index and
 * time lists come from intent extras; a fetched quote then starts the heartbeat pusher, and
 * QuoteUpdateEvents from EventBus refresh the subtitle and, at most about every 100 ms, the
 * fragment that matches selectInfo's style. The popup edits selectInfo, and its finish button
 * applies it by swapping page 0 or reloading calls or puts. The EventBus subscription lives from
 * onStart to onStop, pushing stops in onPause and restarts in onResume, and the quote service is
 * bound in onCreate and unbound in onDestroy.
 */
package com.sollenex.android.stockmodule.option;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.OptionSelectInfo;
import com.sollenex.android.stockmodule.option.all.OptionAllFragment;
import com.sollenex.android.stockmodule.option.all.OptionCallAndPutFragment;
import com.sollenex.android.stockmodule.option.all.OptionCallAndPutFragment2;
import com.sollenex.android.stockmodule.option.all.OptionChainFragment;
import com.sollenex.android.stockmodule.option.filter.OptionFilter;
import com.sollenex.android.stockmodule.stockdetail.view.CustomPopWindow;
import com.sollenex.android.stockmodule.option.widget.TimeTabIndicator;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.PrivilegeIntentProvider;
import com.sollenex.util.StockUtils;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteDetailSubscriber;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

/**
 * selectInfo's style tells which page is showing: "T" or "ALL" for page 0 (following layout "T" or
 * "two"), "CALL" for page 1 and "PUT" for page 2. The time-tab handler, the popup and
 * dispatchQuoteUpdate all switch on it.
 */
public class OptionListHorizontalActivity extends StockModuleBaseActivity {

    private NonSwipeableViewPager viewPager;
    /**
     * Backing list for PageAdapter. Index 0 holds tFragment or twoFragment and is swapped by
     * replaceFragment; index 1 is callFragment and index 2 is putFragment.
     */
    private ArrayList<Fragment> fragments;
    private TabPageIndicator tabIndicator;
    private TimeTabIndicator timeIndicator;
    private TextView selectView;
    /**
     * The four page fragments are created in onCreate only when an intent quote exists; every
     * handler below calls them directly.
     */
    private OptionAllFragment twoFragment;
    private OptionChainFragment tFragment;
    private OptionCallAndPutFragment callFragment;
    private OptionCallAndPutFragment2 putFragment;
    private PageAdapter pagerAdapter;
    private ImageView turnToOptionImage;
    /**
     * Holds this so the anonymous listeners can pass a Context to DisplayUtils.
     */
    private OptionListHorizontalActivity activity;
    private String[] tabTitles;

    private RelativeLayout actionBarLayout;

    private CustomPopWindow popWindow;
    private TextView resetView, finishView, insideView, outsideView, volumeOver0View, volumeOver1000View, volumeOver5000View,
            openInterestOver0View, openInterestOver1000View, openInterestOver5000View, twoLayoutView, tLayoutView;

    private Subscription quoteSubscription = null;
    private boolean pending = false;
    private ArrayList<String> timeList = new ArrayList<String>();
    private ArrayList<String> timeShowList = new ArrayList<String>();
    /**
     * Periodic quote pusher. subscribeQuote gives it its params, serviceConnection gives it its
     * connection, and startQuoteUpdates and stopQuoteUpdates run it from the fetch callback and
     * the lifecycle.
     */
    private HeartbeatController quotePusher;
    /**
     * Static, so one throttle window is shared by every instance of this activity. It starts at 0,
     * so the first update always passes onRefreshRequested.
     */
    private static long lastEventTime;
    /**
     * Holds the filter values (moneyness, volume, open interest), the page-0 layout and the
     * current style. It is replaced by the intent extra when one is present.
     */
    private OptionSelectInfo selectInfo = new OptionSelectInfo();
    private StockQuote stockQuote;
    private String stockSymbol;
    private boolean loaded = false;

    /**
     * Index into timeList and timeShowList of the selected time tab. It comes from the intent (0
     * when the key is absent) and is updated by time-tab clicks.
     */
    private int tabTimeIndex;

    private boolean needsRefresh = false; // Activity需要到前台时刷新

    /**
     * Maps the sign of the price change to the subtitle's text color in updatePriceSubtitle.
     */
    private PrivilegeConfig colorProvider = null;

    /**
     * Values stored under the "key_option_layout" preference, where T is the default. selectInfo
     * itself uses "T" and "two" for the same two layouts.
     */
    private final String twoLayoutValue = "TWO";
    private final String tLayoutValue = "T";

    /**
     * Page index read from the intent, updated in onPageSelected and returned in the result when
     * the back image is tapped.
     */
    private int currentTab = 0;

    private MessageChannel quoteService;

    /**
     * Set only when bindService was called, so onDestroy unbinds only a connection that was
     * actually requested.
     */
    private boolean serviceBound = false;

    {
        // Instance initializer: it runs before onCreate, so quotePusher already exists when the
        // service connects or the lifecycle callbacks stop or start it.
        quotePusher = new HeartbeatController(new QuoteDetailSubscriber(2000L));
    }

    /**
     * 埋点：点击筛选项
     */
    private void trackOptionEvent(String options) {
        // Reports the filter label the user tapped under "options". The tab variant below uses the
        // same first code with 1, and a time-tab click sends 4.
        TrackEvent event = new TrackEvent(2804, 2);
        event.addProperty("options", options);
        EventFacade.report(event);
    }

    /**
     * 埋点：点击tab按钮
     */
    private void trackTabEvent(String tab) {
        TrackEvent event = new TrackEvent(2804, 1);
        event.addProperty("tab", tab);
        EventFacade.report(event);
    }

    /**
     * Window features are requested before super.onCreate and setContentView, because a feature
     * request after content is set is rejected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
        super.onCreate(savedInstanceState);

        activity = this;

        setStatusBarEnabled(false);

        // Each extra is read under the same guard. A missing int key yields 0; a missing list key
        // yields null, which loadOptions and onPageSelected check for.
        if (getIntent() != null && getIntent().getExtras() != null) {
            stockQuote = getIntent().getExtras().getParcelable("extra_stock");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing or wrong serializable extra falls back to an empty OptionSelectInfo.
            // Layout and style are overwritten below from the preference anyway.
            selectInfo = (OptionSelectInfo) getIntent().getExtras().getSerializable("extra_option_selectinfo");
            if (selectInfo == null) {
                selectInfo = new OptionSelectInfo();
            }
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            currentTab = getIntent().getExtras().getInt("tab_index");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            tabTimeIndex = getIntent().getExtras().getInt("tab_time_index");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            timeList = getIntent().getExtras().getStringArrayList("extra_option_time");
            timeShowList = getIntent().getExtras().getStringArrayList("extra_option_time_show");
        }

        // For quotes of type 7 the underlying's symbol is used for fetching and loading; for other
        // quotes it is the quote's own symbol. With no quote, stockSymbol stays null.
        if (stockQuote != null && stockQuote.type == 7) {
            stockSymbol = stockQuote.underlyingSymbol;
        } else if (stockQuote != null) {
            stockSymbol = stockQuote.symbol;
        }

        colorProvider = PrivilegeConfig.getInstance();

        setContentView(R.layout.activity_option_list_horizontal);
        // Must run before the click listeners below, which use the popup's views and popWindow. It
        // also relies on activity, which is assigned above, for the screen height.
        initPopupWindow();

        tabTitles = getResources().getStringArray(R.array.options);
        tabIndicator = (TabPageIndicator) findViewById(R.id.option_about_indicator);
        timeIndicator = (TimeTabIndicator) findViewById(R.id.option_about_time_indicator);
        selectView = (TextView) findViewById(R.id.option_about_select);
        turnToOptionImage = (ImageView) findViewById(R.id.turn_to_option_image);
        actionBarLayout = (RelativeLayout) findViewById(R.id.option_about_action_bar);

        // The back image goes through the shared id-based handler; its branch returns the current
        // state to the caller.
        bindClickListener(turnToOptionImage);

        selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Before the popup opens, one group is enabled and the other is greyed out. On
                // page 0 (style ALL or T) only the layout choices can be tapped and the filter
                // rows are shown plain; on calls or puts only the filter rows can be tapped,
                // highlighted from selectInfo.
                if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {

                    twoLayoutView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));

                    tLayoutView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));

                    insideView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    outsideView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    volumeOver0View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    volumeOver1000View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    volumeOver5000View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    openInterestOver0View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    openInterestOver1000View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    openInterestOver5000View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));

                    volumeOver0View.setClickable(false);
                    volumeOver1000View.setClickable(false);
                    volumeOver5000View.setClickable(false);

                    openInterestOver0View.setClickable(false);
                    openInterestOver1000View.setClickable(false);
                    openInterestOver5000View.setClickable(false);

                    insideView.setClickable(false);
                    outsideView.setClickable(false);

                    twoLayoutView.setClickable(true);
                    tLayoutView.setClickable(true);

                    updateMoneynessChoice();
                    updateVolumeChoice();
                    updateOpenInterestChoice();
                    // Both layout views are first reset to plain, then the one matching the style
                    // is highlighted: ALL means the two-column layout, T means the T layout.
                    if (TextUtils.equals(selectInfo.getStyle(), "ALL")) {
                        updateLayoutChoice();
                        twoLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    } else {
                        updateLayoutChoice();
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }

                } else {
                    updateLayoutChoice();
                    twoLayoutView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    tLayoutView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));

                    volumeOver0View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    volumeOver1000View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    volumeOver5000View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    openInterestOver0View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    openInterestOver1000View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    openInterestOver5000View.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));

                    insideView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    outsideView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));

                    updateMoneynessBackground();
                    updateVolumeBackground();
                    updateOpenInterestBackground();

                    volumeOver0View.setClickable(true);
                    volumeOver1000View.setClickable(true);
                    volumeOver5000View.setClickable(true);

                    openInterestOver0View.setClickable(true);
                    openInterestOver1000View.setClickable(true);
                    openInterestOver5000View.setClickable(true);

                    insideView.setClickable(true);
                    outsideView.setClickable(true);

                    twoLayoutView.setClickable(false);
                    tLayoutView.setClickable(false);

                }

                // Drops the popup just below the filter button, 12 dp lower.
                popWindow.showAsDropDown(selectView, 0, (int) DisplayUtils.dipToPx(activity, 12.0F));
            }
        });

        timeIndicator.setOnTabClickListener(new TimeTabIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TimeTabIndicator tabIndicator, String title, final int index,
                                      boolean clicked) {
                // Only the fragment for the current style reloads, using the tapped time. Calls
                // and puts also get hasActiveFilter(), so any filter set in the popup applies to
                // the new time.
                tabTimeIndex = index;
                EventFacade.report(new TrackEvent(2804, 4));
                switch (selectInfo.getStyle()) {
                    case "ALL":
                        twoFragment.loadOptions(stockSymbol, timeList.get(index), "");
                        break;
                    case "T":
                        tFragment.loadOptions(stockSymbol, timeList.get(index), "");
                        break;
                    case "CALL":
                        callFragment.loadOptions(stockSymbol, timeList.get(index), "C", hasActiveFilter(), true, false);
                        break;
                    case "PUT":
                        putFragment.loadOptions(stockSymbol, timeList.get(index), "P", hasActiveFilter(), true, false);
                        break;
                }
            }
        });

        // Paging is disabled, so pages change only through the tab indicator and setCurrentItem.
        viewPager = (NonSwipeableViewPager) findViewById(R.id.option_about_view_pager);
        viewPager.setEnabled(false);
        fragments = new ArrayList<>();

        if (stockQuote != null) {
            twoFragment = OptionAllFragment.newInstance(stockQuote, "", true);
            callFragment = OptionCallAndPutFragment.newInstance(stockQuote, "", true);
            putFragment = OptionCallAndPutFragment2.newInstance(stockQuote, "", true);
            tFragment = OptionChainFragment.newInstance(stockQuote, "", true);
        }

        // The stored layout decides which fragment fills page 0 and sets selectInfo's layout and
        // style to match, overriding whatever the intent carried.
        String layout = StockPreferences.getStockNameStorage().getString("key_option_layout", tLayoutValue);
        if (layout.equals(tLayoutValue)) {
            fragments.add(tFragment);
            selectInfo.setLayout("T");
            selectInfo.setStyle("T");
        } else if (layout.equals(twoLayoutValue)) {
            fragments.add(twoFragment);
            selectInfo.setLayout("two");
            selectInfo.setStyle("ALL");
        }

        fragments.add(callFragment);
        fragments.add(putFragment);

        // The adapter reads the fragments list directly, so replaceFragment only needs to edit the
        // list and notify.
        pagerAdapter = new PageAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                // With a missing or empty time list no page is loaded, but currentTab is still
                // recorded so the returned result reflects the tab.
                if (timeList == null || timeList.size() <= 0) return;
                // Switching page stops every fragment's refresh and then starts only the selected
                // one, so only the visible page keeps polling. Each page reloads using the current
                // tabTimeIndex.
                switch (position) {
                    case 0:
                        if (TextUtils.equals(selectInfo.getLayout(), "T")) {
                            selectInfo.setStyle("T");
                            tFragment.loadOptions(stockSymbol, timeList.get(tabTimeIndex), "");
                            stopFragments();
                            tFragment.startRefresh();
                        } else {
                            selectInfo.setStyle("ALL");
                            twoFragment.loadOptions(stockSymbol, timeList.get(tabTimeIndex), "");
                            stopFragments();
                            twoFragment.startRefresh();
                        }
                        // Page 0 ignores the filters, so they are cleared and their popup rows
                        // reset to plain.
                        selectInfo.setMoneyness("");
                        selectInfo.setVolumn("");
                        selectInfo.setOpen_interest("");
                        updateMoneynessChoice();
                        updateVolumeChoice();
                        updateOpenInterestChoice();
                        trackTabEvent("全部类型");
                        break;

                    // Style switches to CALL, so later time-tab clicks, popup actions and pushed
                    // quotes target callFragment.
                    case 1:
                        selectInfo.setStyle("CALL");
                        callFragment.loadOptions(stockSymbol, timeList.get(tabTimeIndex), "C", hasActiveFilter(), true, false);

                        stopFragments();
                        callFragment.startAutoRefresh();

                        trackTabEvent("看涨");
                        break;

                    // Style switches to PUT, so later time-tab clicks, popup actions and pushed
                    // quotes target putFragment.
                    case 2:
                        selectInfo.setStyle("PUT");
                        putFragment.loadOptions(stockSymbol, timeList.get(tabTimeIndex), "P", hasActiveFilter(), true, false);
                        stopFragments();
                        putFragment.startPolling();
                        trackTabEvent("看跌");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabIndicator.setViewPager(viewPager);
        // The limit equals the page count (3), so every page stays attached while switching and
        // keeps its loaded data.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The listener is registered first, so restoring a non-zero tab from the intent goes
        // through onPageSelected and loads that page.
        viewPager.setCurrentItem(currentTab, true);

        // The "App" plugin supplies the quote service intent. Without the plugin nothing is bound
        // and serviceBound stays false.
        PrivilegeIntentProvider plugin = (PrivilegeIntentProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (plugin != null) {
            Intent intent = plugin.createQuoteServiceIntent();
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }

        // The quote fetch runs asynchronously. The fragment loads below start at once with the
        // symbol taken from the intent quote.
        fetchStockQuote(false);
        loadOptions(stockSymbol);
    }

    /**
     * Stops periodic refreshing on all four fragments, each through its own stop method. It is
     * called before starting the selected page and again from onStop.
     */
    private void stopFragments() {
        tFragment.stopRefresh();
        twoFragment.stopRefresh();
        callFragment.stopAutoRefresh();
        putFragment.stopPolling();
    }

    /**
     * With times present, it shows the time tabs, selects the saved one, sizes them and loads page
     * 0's fragment, calls and puts, so every page has data before it is shown. Which page-0
     * fragment loads follows the stored layout, as in onCreate.
     */
    private void loadOptions(String symbol) {
        if (timeList != null && timeList.size() != 0) {
            timeIndicator.setVisibility(View.VISIBLE);
            selectView.setClickable(true);
            timeIndicator.setTitles(timeShowList);
            timeIndicator.selectTab(tabTimeIndex, true);

            // Only reached when timeList is non-empty, which keeps updateTabWidth's division by
            // count away from zero.
            updateTabWidth();

            setupTimeIndicatorTouch();

            String layout = StockPreferences.getStockNameStorage().getString("key_option_layout", tLayoutValue);
            if (layout.equals(tLayoutValue)) {
                tFragment.loadOptions(symbol, timeList.get(tabTimeIndex), "");
            } else if (layout.equals(twoLayoutValue)) {
                twoFragment.loadOptions(symbol, timeList.get(tabTimeIndex), "");
            }
            callFragment.loadOptions(symbol, timeList.get(tabTimeIndex), "C", hasActiveFilter(), true, false);
            putFragment.loadOptions(symbol, timeList.get(tabTimeIndex), "P", hasActiveFilter(), true, false);

        } else {
            // Posted to the view's message queue, so the empty states are applied after the
            // current layout pass instead of during onCreate.
            tabIndicator.post(new Runnable() {
                @Override
                public void run() {
                    tFragment.showEmptyView();
                    callFragment.showEmpty();
                    putFragment.showEmptyView();
                    timeIndicator.setVisibility(View.GONE);
                    selectView.setClickable(false);
                }
            });
        }
    }

    /**
     * Requests the quote for stockSymbol. The response is cast to StockQuote, checked by
     * onQuoteFetched and then pushed to all four fragments. Errors are ignored, so the fragments
     * keep the intent quote.
     */
    private void fetchStockQuote(final boolean showLoading) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        StockModuleManager.getInstance().getBasicApi().getStockQuote(stockSymbol, new HostBoundListener(this) {

            @Override
            public void onResponse(Object response) {
                onQuoteReceived((StockQuote) response);
            }

            public void onQuoteReceived(StockQuote quote1) {
                onQuoteFetched(quote1, showLoading);
                dispatchQuote(quote1);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });

    }

    /**
     * Pushes the quote to all four fragments, whether or not they are visible. replaceFragment
     * uses it so a freshly swapped page gets the latest quote.
     */
    private void dispatchQuote(StockQuote quote) {
        twoFragment.setQuote(quote);
        callFragment.setQuote(quote);
        putFragment.setStockQuote(quote);
        tFragment.setStockQuote(quote);
    }

    /**
     * A fetched quote replaces stockQuote only when an intent quote exists and the symbols match.
     * Only then are the action bar filled and pushing started.
     */
    private void onQuoteFetched(StockQuote quote1, boolean showLoading) {
        if (stockQuote == null) {
            return;
        }

        if (TextUtils.equals(quote1.symbol, stockQuote.symbol)) {
            // update quote
            stockQuote = quote1;

            updateActionBar();
            startQuoteUpdates();
        }
    }

    /**
     * The params must be set before start so the pusher subscribes to the current quote. It is
     * called from onQuoteFetched and, after a pause, from onResume.
     */
    private void startQuoteUpdates() {
        subscribeQuote();
        quotePusher.start();
    }

    private void subscribeQuote() {
        QuoteRequestParams params = new QuoteRequestParams(stockQuote, 5);
        quotePusher.setParams(params);
    }

    private void stopQuoteUpdates() {
        quotePusher.stop();
    }

    /**
     * Returning false lets every touch go on to the indicator's own handling; the ACTION_MOVE case
     * does nothing.
     */
    private void setupTimeIndicatorTouch() {
        timeIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The popup spans the full width and half the screen height. Its views are bound before the
     * builder takes them.
     */
    private void initPopupWindow() {
        View popView = LayoutInflater.from(OptionListHorizontalActivity.this).inflate(R.layout.option_separate_more_custom_layout, null);
        bindPopupViews(popView);
        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(popView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeightCompat(activity) / 2)
                .create();
    }

    /**
     * Example: with a 1920 px wide screen, 3 times give 640 px each and 6 times give 384 px each,
     * so at most five tabs fit and the rest scroll. count must be above 0.
     */
    private void updateTabWidth() {

        int screenWidth = DisplayUtils.getScreenWidthCompat(this);
        int count = timeList.size();
        int tabWidth = 0;

        // 4条及以上时每个tab占屏宽的五分之一
        if (count >= 4) {
            tabWidth = (int) (screenWidth / 5f);
        } else {
            tabWidth = screenWidth / count;
        }

        timeIndicator.setTabWidth(tabWidth);
    }

    /**
     * Every popup item shares bindClickListener's one handler, which branches on the view id.
     */
    private void bindPopupViews(View popView) {
        resetView = (TextView) popView.findViewById(R.id.option_separate_more_reset);
        finishView = (TextView) popView.findViewById(R.id.option_separate_more_finish);
        insideView = (TextView) popView.findViewById(R.id.option_separate_more_inside);
        outsideView = (TextView) popView.findViewById(R.id.option_separate_more_outside);
        volumeOver0View = (TextView) popView.findViewById(R.id.option_separate_trading_volume_greater_than_zero);
        volumeOver1000View = (TextView) popView.findViewById(R.id.option_separate_trading_volume_greater_than_one_thousand);
        volumeOver5000View = (TextView) popView.findViewById(R.id.option_separate_trading_volume_greater_than_five_thousand);
        openInterestOver0View = (TextView) popView.findViewById(R.id.option_separate_open_interest_greater_than_zero);
        openInterestOver1000View = (TextView) popView.findViewById(R.id.option_separate_open_interest_greater_than_one_thousand);
        openInterestOver5000View = (TextView) popView.findViewById(R.id.option_separate_open_interest_greater_than_five_thousand);
        twoLayoutView = (TextView) popView.findViewById(R.id.option_separate_more_chose_two_layout);
        tLayoutView = (TextView) popView.findViewById(R.id.option_separate_more_chose_t_layout);

        bindClickListener(resetView);
        bindClickListener(finishView);
        bindClickListener(insideView);
        bindClickListener(outsideView);
        bindClickListener(volumeOver0View);
        bindClickListener(volumeOver1000View);
        bindClickListener(volumeOver5000View);
        bindClickListener(openInterestOver0View);
        bindClickListener(openInterestOver1000View);
        bindClickListener(openInterestOver5000View);
        bindClickListener(twoLayoutView);
        bindClickListener(tLayoutView);
    }

    /**
     * The handler's branches cover the popup items and the back image, matched by view id.
     */
    private void bindClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = v.getId();
                // Reset clears all three filters, sets and stores the T layout and publishes
                // selectInfo to OptionFilter. It neither closes the popup nor reloads; that waits
                // for finish.
                if (id == R.id.option_separate_more_reset) {
                    selectInfo.setMoneyness("");
                    selectInfo.setVolumn("");
                    selectInfo.setOpen_interest("");
                    selectInfo.setLayout("T");

                    updateMoneynessChoice();
                    updateVolumeChoice();
                    updateOpenInterestChoice();
                    updateLayoutChoice();

                    StockPreferences.getStockNameStorage().putString("key_option_layout", tLayoutValue);

                    OptionFilter.setSelectInfo(selectInfo);

                    if ((TextUtils.equals(selectInfo.getStyle(), "T") || TextUtils.equals(selectInfo.getStyle(), "ALL")) && TextUtils.equals(selectInfo.getLayout(), "T")) {
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                } else if (id == R.id.option_separate_more_finish) {
                    popWindow.dismiss();

                    OptionFilter.setSelectInfo(selectInfo);

                    if (TextUtils.equals(selectInfo.getStyle(), "ALL") && TextUtils.equals(selectInfo.getLayout(), "T")) {
                        pagerAdapter.replaceFragment(0, tFragment);
                        tFragment.loadOptions(stockSymbol, timeList.get(tabTimeIndex), "");

                        selectInfo.setStyle("T");
                    } else if (TextUtils.equals(selectInfo.getStyle(), "T") && TextUtils.equals(selectInfo.getLayout(), "two")) {
                        pagerAdapter.replaceFragment(0, twoFragment);
                        twoFragment.loadOptions(stockSymbol, timeList.get(tabTimeIndex), "");
                        selectInfo.setStyle("ALL");
                    }
                    // 对 看跌、看涨 进行筛选操作
                    if (TextUtils.equals(selectInfo.getStyle(), "PUT")) {
                        putFragment.loadOptions(stockSymbol, timeList.get(tabTimeIndex), "P", hasActiveFilter(), true, false);
                    } else if (TextUtils.equals(selectInfo.getStyle(), "CALL")) {
                        callFragment.loadOptions(stockSymbol, timeList.get(tabTimeIndex), "C", hasActiveFilter(), true, false);
                    }
                } else if (id == R.id.turn_to_option_image) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_option_selectinfo", selectInfo);
                    intent.putExtra("tab_index", currentTab);
                    intent.putExtra("tab_time_index", tabTimeIndex);
                    intent.putExtra("extra_stock", stockQuote);
                    intent.putStringArrayListExtra("extra_option_time", timeList);
                    setResult(1000, intent);
                    finish();
                } else if (id == R.id.option_separate_more_inside) {
                    selectInfo.setMoneyness("inside");
                    updateMoneynessChoice();
                    insideView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("价内");
                } else if (id == R.id.option_separate_more_outside) {
                    selectInfo.setMoneyness("outside");
                    updateMoneynessChoice();
                    outsideView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("价外");
                } else if (id == R.id.option_separate_trading_volume_greater_than_zero) {
                    selectInfo.setVolumn("0");
                    updateVolumeChoice();
                    volumeOver0View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("成交量大于0");
                } else if (id == R.id.option_separate_trading_volume_greater_than_one_thousand) {
                    selectInfo.setVolumn("1000");
                    updateVolumeChoice();
                    volumeOver1000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("成交量大于1000");
                } else if (id == R.id.option_separate_trading_volume_greater_than_five_thousand) {
                    selectInfo.setVolumn("5000");
                    updateVolumeChoice();
                    volumeOver5000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("成交量大于5000");
                } else if (id == R.id.option_separate_open_interest_greater_than_zero) {
                    selectInfo.setOpen_interest("0");
                    updateOpenInterestChoice();
                    openInterestOver0View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("未平仓数大于0");
                } else if (id == R.id.option_separate_open_interest_greater_than_one_thousand) {
                    selectInfo.setOpen_interest("1000");
                    updateOpenInterestChoice();
                    openInterestOver1000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("未平仓数大于1000");
                } else if (id == R.id.option_separate_open_interest_greater_than_five_thousand) {
                    selectInfo.setOpen_interest("5000");
                    updateOpenInterestChoice();
                    openInterestOver5000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("未平仓数大于5000");
                } else if (id == R.id.option_separate_more_chose_two_layout) {
                    if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {
                        selectInfo.setLayout("two");
                        updateLayoutChoice();
                        twoLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                    StockPreferences.getStockNameStorage().putString("key_option_layout", twoLayoutValue);
                    trackOptionEvent("二型分布");
                } else if (id == R.id.option_separate_more_chose_t_layout) {
                    if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {
                        selectInfo.setLayout("T");
                        updateLayoutChoice();
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                    StockPreferences.getStockNameStorage().putString("key_option_layout", tLayoutValue);
                    trackOptionEvent("T型分布");
                }
            }
        });
    }

    /**
     * Cast to CoreMethodProvider here, while onCreate casts the same plugin to
     * PrivilegeIntentProvider.
     */
    private boolean isNightMode() {
        // The night drawables follow provider.isNightMode(); with no plugin the day drawables are
        // used.
        CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (provider == null)
            return false;
        else return provider.isNightMode();
    }

    /**
     * Paints both layout choices as unselected in the current theme. Callers then highlight the
     * chosen one if needed.
     */
    private void updateLayoutChoice() {
        if (isNightMode()) {
            twoLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            tLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            twoLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            tLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Paints both moneyness choices as unselected; a click handler then highlights the tapped one.
     */
    private void updateMoneynessChoice() {
        if (isNightMode()) {
            insideView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            outsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            insideView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            outsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Paints all three volume thresholds as unselected in the current theme.
     */
    private void updateVolumeChoice() {
        if (isNightMode()) {
            volumeOver0View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            volumeOver1000View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            volumeOver5000View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            volumeOver0View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            volumeOver1000View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            volumeOver5000View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Paints all three open-interest thresholds as unselected in the current theme.
     */
    private void updateOpenInterestChoice() {
        if (isNightMode()) {
            openInterestOver0View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            openInterestOver1000View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            openInterestOver5000View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            openInterestOver0View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            openInterestOver1000View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            openInterestOver5000View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Restores the highlight from selectInfo when the popup opens on calls or puts. For example,
     * moneyness "inside" highlights insideView and paints outsideView plain.
     */
    private void updateMoneynessBackground() {
        if (isNightMode()) {
            insideView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "inside") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            outsideView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "outside") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            insideView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "inside") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            outsideView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "outside") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Example: volume "1000" highlights volumeOver1000View only. An empty value leaves all three
     * plain.
     */
    private void updateVolumeBackground() {
        if (isNightMode()) {
            volumeOver0View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "0") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            volumeOver1000View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "1000") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            volumeOver5000View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "5000") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            volumeOver0View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "0") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            volumeOver1000View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "1000") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            volumeOver5000View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "5000") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Same rule as volume, matching on the stored open-interest value ("0", "1000" or "5000").
     */
    private void updateOpenInterestBackground() {
        if (isNightMode()) {
            openInterestOver0View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "0") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            openInterestOver1000View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "1000") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            openInterestOver5000View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "5000") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            openInterestOver0View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "0") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            openInterestOver1000View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "1000") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            openInterestOver5000View.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "5000") ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Registering here and unregistering in onStop limits quote events to the time the activity is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * needsRefresh is set only by onPause, so the first resume does not start pushing; that waits
     * for onQuoteFetched, which has the params ready.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            startQuoteUpdates();
        }
        needsRefresh = false;
    }

    /**
     * Pushing stops while the activity is in the background, and the flag asks onResume to restart
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopQuoteUpdates();
        needsRefresh = true;
    }

    /**
     * Fragment refresh stops along with the event subscription. onPageSelected restarts one
     * fragment's refresh on the next page change.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        stopFragments();
    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding is tied to bindService having been called in onCreate.
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    /**
     * Fragment pager whose contents follow the mutable fragments list.
     */
    class PageAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * FragmentPagerAdapter tags fragments by item id, so an identity-based id gives the
         * swapped-in page-0 fragment a new tag instead of reusing the old fragment.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from R.array.options by position, so the array needs at least as many
            // entries as fragments.
            return tabTitles[position];
        }

        /**
         * Swaps the list entry, hands every fragment the latest quote, then notifies so the pager
         * rebuilds.
         */
        public void replaceFragment(int position, Fragment fragment) {
            fragments.remove(position);
            fragments.add(position, fragment);
            dispatchQuote(stockQuote);
            this.notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the ViewPager drop and re-add every page on notifyDataSetChanged,
         * which replaceFragment relies on.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * An open filter popup takes the back press first; only with it closed does back leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        boolean flag = popWindow.getPopupWindow().isShowing();

        if (flag) {
            popWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The name and symbol are set only when the quote has a name, but the price line is always
     * refreshed.
     */
    private void updateActionBar() {
        if (stockQuote == null || actionBarLayout == null) {
            return;
        }

        if (!TextUtils.isEmpty(stockQuote.name)) {
            AutoResizeTextView textView = (AutoResizeTextView) actionBarLayout.findViewById(R.id.option_about_action_bar_stock_name);
            textView.setText(stockQuote.name);
            textView.setMinTextSize(DisplayUtils.dipToPx(this, 13.0F));
            ((TextView) actionBarLayout.findViewById(R.id.option_about_action_bar_stock_symbol)).setText(stockSymbol);
        }
        updatePriceSubtitle();
    }

    /**
     * Example: if formatPrice gives "12.34", formatChange gives "0.50" and percent is 4.2189, the
     * text is "12.34(+0.50 +4.22%)". A negative or zero value gets no plus sign, and the whole
     * line is colored by the sign of change.
     */
    private void updatePriceSubtitle() {
        TextView titleBottom = (TextView) actionBarLayout.findViewById(R.id.option_about_action_bar_subtitle);

        String current = StockUtils.formatPrice(stockQuote.tickSize, stockQuote.current);
        String change = String.format("%s%s", stockQuote.change > 0 ? "+" : "", StockUtils.formatChange(stockQuote.change, stockQuote.type, stockQuote.tickSize));
        String percent = String.format("%.2f%%", stockQuote.percent);
        String text = String.format("%s(%s %s)", current, change, stockQuote.percent > 0 ? "+" + percent : percent);
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new ForegroundColorSpan(colorProvider.resolveCode(stockQuote.change)), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleBottom.setText(styledText);
    }

    /**
     * Runs on the main thread. Events for another symbol are dropped. Each matching event is
     * merged into stockQuote, which must already be set, and the subtitle always updates; only the
     * fragment update is throttled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        if (!stockQuote.symbol.equals(event.quote.symbol))
            return;
        stockQuote.updateQuotec(event.quote);
        updatePriceSubtitle();
        if (onRefreshRequested()) return;
        dispatchQuoteUpdate(event);
    }

    /**
     * 距上次调用不足100毫秒时返回true
     */
    public static boolean onRefreshRequested() {
        long current = System.currentTimeMillis();
        long duration = current - lastEventTime;
        if (0L < duration && duration < 100L) {
            return true;
        }
        lastEventTime = current;
        return false;
    }

    /**
     * Only the fragment matching the current style receives the merged quote. The others get it
     * through dispatchQuote after the next fetch or swap.
     */
    private void dispatchQuoteUpdate(QuoteUpdateEvent event) {
        switch (selectInfo.getStyle()) {
            case "ALL":
                twoFragment.setQuote(stockQuote);
                twoFragment.updateQuote(stockQuote);
                break;
            case "T":
                tFragment.setStockQuote(stockQuote);
                tFragment.updateQuote(stockQuote);
                break;
            case "CALL":
                callFragment.setQuote(stockQuote);
                callFragment.refreshAdapterQuote(stockQuote);
                break;
            case "PUT":
                putFragment.setStockQuote(stockQuote);
                putFragment.updateAdapterQuote(stockQuote);
                break;
        }

    }

    /**
     * When the binder's payload is not a MessageChannel, quoteService keeps its previous value,
     * null at first, and that value is handed to the pusher.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Object payload = ((PayloadBinder) service).getPayload();
            if (payload instanceof MessageChannel) {
                quoteService = (MessageChannel) payload;
            }
            quotePusher.bindConnection(quoteService);
        }

        // Clears the channel so the pusher stops using a dead connection until the service
        // reconnects.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            quoteService = null;
            quotePusher.bindConnection(null);
        }
    };

    /**
     * True when any of moneyness, volume or open interest is non-empty. For example, a volume of
     * "0" alone counts as active, while after reset all three are empty and it returns false.
     */
    private boolean hasActiveFilter() {
        String option_moneyness = selectInfo.getMoneyness();

        String option_volumn = selectInfo.getVolumn();

        String option_open_interest = selectInfo.getOpen_interest();

        return !TextUtils.isEmpty(option_moneyness) || !TextUtils.isEmpty(option_volumn) || !TextUtils.isEmpty(option_open_interest);
    }
}
