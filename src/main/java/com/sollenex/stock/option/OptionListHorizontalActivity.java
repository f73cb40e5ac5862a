/*
 * Shows, full screen, the option lists for one underlying stock in a three-page pager: slot 0
 * holds the T-layout or two-layout fragment, slot 1 calls and slot 2 puts, under a strip of expiry
 * tabs. onCreate reads the quote, filter state and tab positions from the launching intent, builds
 * four fragments, binds the quote service and fetches a fresh quote. A successful fetch starts
 * polling through quoteSubscriber, and quote events from EventBus are merged into stockQuote and
 * sent on to the fragment matching selectInfo's style. selectInfo is the shared state: the pager,
 * the expiry tabs and the filter popup all read and write it, and every load passes the expiry at
 * timeIndex. The turn-to image hands that state back to the caller with result code 1000 and
 * closes the screen.
 */
package com.sollenex.stock.option;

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
import androidx.viewpager.widget.ViewPager;

import com.rensara.framework.router.core.Router;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.base.AppModule;
import com.sollenex.base.ClickHandler;
import com.sollenex.base.MarketUtil;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.stock.QuoteFetcher;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.stock.StockSettings;
import com.sollenex.stock.option.fragment.CallOptionFragment;
import com.sollenex.stock.option.fragment.PutOptionFragment;
import com.sollenex.stock.option.fragment.TLayoutOptionFragment;
import com.sollenex.stock.option.fragment.TwoLayoutOptionFragment;
import com.sollenex.stock.option.store.OptionSelectInfoStore;
import com.sollenex.stock.option.model.OptionSelectInfo;
import com.sollenex.stock.option.widget.CustomPopWindow;
import com.sollenex.stock.option.widget.TimeTabIndicator;
import com.sollenex.methodProvider.MethodProvider;
import com.sollenex.temp.R;
import com.sollenex.temp.stock.QuotePollingPolicy;
import com.sollenex.temp.stock.QuoteService;
import com.sollenex.temp.stock.QuoteSubscribeRequest;
import com.sollenex.temp.stock.QuoteSubscriber;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

/**
 * The four fragments are created only when the intent carries "extra_stock", but most methods
 * below use them without a null check, so this screen relies on that extra being present.
 */
public class OptionListHorizontalActivity extends StockModuleBaseActivity {

    private NonSwipeableViewPager viewPager;
    /**
     * Page order is fixed: slot 0 is the T-layout or two-layout fragment chosen from the stored
     * layout setting, slot 1 is the call fragment and slot 2 is the put fragment. replaceFragment
     * only ever swaps slot 0.
     */
    private ArrayList<Fragment> fragments;
    private TwoLayoutOptionFragment twoLayoutFragment;
    private CallOptionFragment callFragment;
    private PutOptionFragment putFragment;
    private TLayoutOptionFragment tLayoutFragment;
    /**
     * These are the values stored under "key_option_layout". selectInfo spells its layout "T" and
     * "two", so onCreate maps the stored value onto that spelling.
     */
    private final String twoLayoutValue = "TWO";
    private final String tLayoutValue = "T";
    private QuoteService boundQuoteService;
    private boolean serviceBound = false;
    private String stockSymbol;
    private TabPageIndicator tabIndicator;
    /**
     * The current pager page, 0 to 2. It is read from the intent, kept current by onPageSelected
     * and returned to the caller.
     */
    private int tabIndex = 0;
    private String[] optionTitles;
    private RelativeLayout actionBarLayout;
    private ImageView turnToOptionImage;
    private Subscription quoteSubscription = null;
    private boolean loading = false;
    /**
     * Expiry keys passed to every fragment load. timeLabels holds the matching tab titles, so
     * index i names the same expiry in both lists and timeIndex selects from both. Either list
     * becomes null when the intent has extras but not these keys, and loadOptions and
     * onPageSelected check for that.
     */
    private ArrayList<String> timeValues = new ArrayList<>();
    private ArrayList<String> timeLabels = new ArrayList<>();
    private TimeTabIndicator timeTabIndicator;
    private int timeIndex;
    private TextView selectButton;
    private OptionPagerAdapter pagerAdapter;
    private CustomPopWindow popupWindow;
    private TextView resetView;
    private TextView finishView;
    private TextView moneynessInsideView;
    private TextView moneynessOutsideView;
    private TextView volume0View;
    private TextView volume1000View;
    private TextView volume5000View;
    private TextView openInterest0View;
    private TextView openInterest1000View;
    private TextView openInterest5000View;
    private TextView twoLayoutView;
    private TextView tLayoutView;
    /**
     * Filter and layout state shared by the pager, tabs and popup. As this class sets it, style is
     * "T", "ALL", "CALL" or "PUT" and follows the visible page, and layout is "T" or "two" and
     * picks slot 0's fragment. The moneyness, volume and open-interest filters each hold the
     * chosen value, or an empty string when none is set.
     */
    private OptionSelectInfo selectInfo = new OptionSelectInfo();
    private boolean pendingFlag = false;
    private StockQuote stockQuote;
    /**
     * Polls quotes once it has the bound service and a subscribe request. It is started after each
     * accepted fetch and again on resume after a pause, and stopped in onPause.
     */
    private QuoteSubscriber quoteSubscriber = new QuoteSubscriber(new QuotePollingPolicy(2000L));
    /**
     * Static, so the throttle in isRapidRepeat is shared by every instance of this activity in the
     * process. It holds the time of the last quote update that was let through.
     */
    private static long lastCallTimeMillis = 0;
    /**
     * Set in onPause and cleared in onResume, so polling restarts only on a return from a pause.
     * On the first resume after onCreate, the start is left to the quote fetch.
     */
    private boolean pausedFlag = false;
    private OptionListHorizontalActivity activityRef;
    /**
     * Supplies the colour applied to the subtitle from the sign of the price change.
     */
    private ClickHandler appService = null;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        activityRef = this;
        setToolbarEnabled(false);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Each extra is read only when the intent and its bundle exist. Otherwise the field
            // keeps its initializer, so tabIndex and timeIndex stay 0 and selectInfo stays a fresh
            // object.
            stockQuote = (StockQuote) getIntent().getExtras().getParcelable("extra_stock");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A bundle without this key yields null, which is replaced by an empty
            // OptionSelectInfo so that later getters can be called. Its layout and style are then
            // overwritten from the stored layout setting below.
            selectInfo = (OptionSelectInfo) getIntent().getExtras().getSerializable("extra_option_selectinfo");
            if (selectInfo == null) {
                selectInfo = new OptionSelectInfo();
            }
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getInt returns 0 for a missing key, so a missing key falls back to the first page
            // here and to the first expiry below.
            tabIndex = getIntent().getExtras().getInt("tab_index");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            timeIndex = getIntent().getExtras().getInt("tab_time_index");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            timeValues = getIntent().getExtras().getStringArrayList("extra_option_time");
            timeLabels = getIntent().getExtras().getStringArrayList("extra_option_time_show");
        }
        // A quote of type 7 uses its underlying symbol for every fetch and load, and any other
        // quote uses its own symbol. With no quote, stockSymbol stays null.
        if (stockQuote != null && stockQuote.type == 7) {
            stockSymbol = stockQuote.underlyingSymbol;
        } else if (stockQuote != null) {
            stockSymbol = stockQuote.symbol;
        }
        appService = ClickHandler.getInstance();

        setContentView(R.layout.activity_option_list_horizontal);
        // initPopupWindow sizes the popup through activityRef, so activityRef has to be assigned
        // before this call.
        initPopupWindow();
        optionTitles = getResources().getStringArray(R.array.options);
        tabIndicator = (TabPageIndicator) findViewById(R.id.option_about_indicator);
        timeTabIndicator = (TimeTabIndicator) findViewById(R.id.option_about_time_indicator);
        selectButton = (TextView) findViewById(R.id.option_about_select);
        turnToOptionImage = (ImageView) findViewById(R.id.turn_to_option_image);
        actionBarLayout = (RelativeLayout) findViewById(R.id.option_about_action_bar);
        // The turn-to image shares the popup's click handler, which branches on the view id.
        bindPopupClicks(turnToOptionImage);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In slot 0's styles, only the two layout choices are enabled: the filter options
                // are greyed and made unclickable, and the current layout is highlighted. In the
                // call and put styles it is the other way round, and each filter's highlight is
                // restored from selectInfo. The popup then opens 12 dp below the select button.
                if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {
                    //全部，T 型
                    twoLayoutView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    tLayoutView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    moneynessInsideView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    moneynessOutsideView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    volume0View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    volume1000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    volume5000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    openInterest0View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    openInterest1000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    openInterest5000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    moneynessInsideView.setClickable(false);
                    moneynessOutsideView.setClickable(false);
                    volume0View.setClickable(false);
                    volume1000View.setClickable(false);
                    volume5000View.setClickable(false);
                    openInterest0View.setClickable(false);
                    openInterest1000View.setClickable(false);
                    openInterest5000View.setClickable(false);
                    twoLayoutView.setClickable(true);
                    tLayoutView.setClickable(true);
                    updateMoneynessBackground();
                    updateVolumeBackground();
                    updateOpenInterestBackground();
                    if (TextUtils.equals(selectInfo.getStyle(), "ALL")) {
                        updateLayoutBackground();
                        twoLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    } else {
                        updateLayoutBackground();
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                } else {
                    //看涨，看跌
                    updateLayoutBackground();
                    twoLayoutView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    tLayoutView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, OptionListHorizontalActivity.this));
                    moneynessInsideView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    moneynessOutsideView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    volume0View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    volume1000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    volume5000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    openInterest0View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    openInterest1000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    openInterest5000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, OptionListHorizontalActivity.this));
                    refreshMoneynessState();
                    refreshVolumeState();
                    refreshOpenInterestState();
                    moneynessInsideView.setClickable(true);
                    moneynessOutsideView.setClickable(true);
                    volume0View.setClickable(true);
                    volume1000View.setClickable(true);
                    volume5000View.setClickable(true);
                    openInterest0View.setClickable(true);
                    openInterest1000View.setClickable(true);
                    openInterest5000View.setClickable(true);
                    twoLayoutView.setClickable(false);
                    tLayoutView.setClickable(false);
                }
                popupWindow.showAsDropDown(selectButton, 0, (int) ResourceUtil.dpToPx(activityRef, 12.0F));
            }
        });
        timeTabIndicator.setOnTabClickListener(new TimeTabIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(TimeTabIndicator indicator, String title, int index, boolean reclick) {
                // Remembers the expiry and loads only the fragment for the current style. The
                // other pages pick up the new expiry when their page is selected, since
                // onPageSelected loads with timeIndex.
                timeIndex = index;
                EventTracker.track(new TrackEvent(2804, 4));
                switch (selectInfo.getStyle()) {
                    case "ALL":
                        twoLayoutFragment.load(stockSymbol, timeValues.get(index), "");
                        break;
                    case "T":
                        tLayoutFragment.load(stockSymbol, timeValues.get(index), "");
                        break;
                    case "CALL":
                        callFragment.loadWithFilter(stockSymbol, timeValues.get(index), "C", hasFilterSelected(), true, false);
                        break;
                    case "PUT":
                        putFragment.loadWithFilter(stockSymbol, timeValues.get(index), "P", hasFilterSelected(), true, false);
                        break;
                }
            }
        });
        viewPager = (NonSwipeableViewPager) findViewById(R.id.option_about_view_pager);
        viewPager.setEnabled(false);
        fragments = new ArrayList<>();
        if (stockQuote != null) {
            twoLayoutFragment = TwoLayoutOptionFragment.newInstance(stockQuote, "", true);
            callFragment = CallOptionFragment.newInstance(stockQuote, "", true);
            putFragment = PutOptionFragment.newInstance(stockQuote, "", true);
            tLayoutFragment = TLayoutOptionFragment.newInstance(stockQuote, "", true);
        }
        // The stored setting, "T" by default, decides slot 0 and overrides whatever layout and
        // style arrived in the intent's selectInfo.
        String layoutStyle = StockSettings.getInstance().getString("key_option_layout", tLayoutValue);
        if (layoutStyle.equals(tLayoutValue)) {
            fragments.add(tLayoutFragment);
            selectInfo.setLayout("T");
            selectInfo.setStyle("T");
        } else if (layoutStyle.equals(twoLayoutValue)) {
            fragments.add(twoLayoutFragment);
            selectInfo.setLayout("two");
            selectInfo.setStyle("ALL");
        }
        fragments.add(callFragment);
        fragments.add(putFragment);
        pagerAdapter = new OptionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // tabIndex is updated even when there is no expiry list, but nothing is loaded
                // then, because every load needs timeValues.get(timeIndex).
                tabIndex = position;
                if (timeValues == null || timeValues.size() <= 0) {
                    return;
                }

                // Each case sets the style, loads the page's fragment, stops all four fragments
                // and only then calls refresh on the page now shown. refresh must come after
                // stopFragments, because stopFragments also stops the visible page.
                switch (position) {
                    case 0:
                        if (TextUtils.equals(selectInfo.getLayout(), "T")) {
                            selectInfo.setStyle("T");
                            tLayoutFragment.load(stockSymbol, timeValues.get(timeIndex), "");
                            stopFragments();
                            tLayoutFragment.refresh();
                        } else {
                            selectInfo.setStyle("ALL");
                            twoLayoutFragment.load(stockSymbol, timeValues.get(timeIndex), "");
                            stopFragments();
                            twoLayoutFragment.refresh();
                        }
                        // Returning to slot 0 clears every filter, so hasFilterSelected is false
                        // for later call and put loads unless filters are picked again.
                        selectInfo.setMoneyness("");
                        selectInfo.setVolumn("");
                        selectInfo.setOpen_interest("");
                        updateMoneynessBackground();
                        updateVolumeBackground();
                        updateOpenInterestBackground();
                        trackTabClick("全部类型");
                        break;
                    case 1:
                        selectInfo.setStyle("CALL");
                        callFragment.loadWithFilter(stockSymbol, timeValues.get(timeIndex), "C", hasFilterSelected(), true, false);
                        stopFragments();
                        callFragment.refresh();
                        trackTabClick("看涨");
                        break;
                    case 2:
                        selectInfo.setStyle("PUT");
                        putFragment.loadWithFilter(stockSymbol, timeValues.get(timeIndex), "P", hasFilterSelected(), true, false);
                        stopFragments();
                        putFragment.refresh();
                        trackTabClick("看跌");
                        break;
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPx) {

            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
        tabIndicator.setViewPager(viewPager);
        // The offscreen limit equals the page count, so the pager keeps every page's fragment
        // rather than releasing pages far from the current one. The loads sent to hidden pages
        // therefore reach live fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(tabIndex, true);
        AppModule appModule = (AppModule) Router.getModule("App");
        if (appModule != null) {
            // The connection hands the service to quoteSubscriber. onDestroy unbinds whenever the
            // bind succeeded.
            serviceBound = bindService(appModule.serviceIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Polling does not start here. It begins only when this fetch succeeds and
        // onQuoteRefreshed accepts the result.
        requestQuote(false);
        loadOptions(stockSymbol);
    }

    /**
     * Called before each page refresh and in onStop. It needs all four fragments, which exist only
     * when the intent carried a quote.
     */
    private void stopFragments() {
        tLayoutFragment.stop();
        twoLayoutFragment.stop();
        callFragment.stop();
        putFragment.stop();
    }

    /**
     * With no expiry list, the clears are deferred through the indicator's post, the time strip is
     * hidden and the select button is disabled, which keeps the popup's timeValues lookups out of
     * reach. Otherwise the tabs are filled, the saved expiry is selected, and slot 0's fragment
     * (from the stored layout) and the call and put fragments all load for that expiry, call and
     * put with the current filter flag.
     */
    private void loadOptions(String symbol) {
        if (timeValues == null || timeValues.size() == 0) {
            tabIndicator.post(new Runnable() {
                @Override
                public void run() {
                    tLayoutFragment.clear();
                    callFragment.clear();
                    putFragment.clear();
                    timeTabIndicator.setVisibility(View.GONE);
                    selectButton.setClickable(false);
                }
            });

        } else {
            timeTabIndicator.setVisibility(View.VISIBLE);
            selectButton.setClickable(true);
            timeTabIndicator.setTitles(timeLabels);
            timeTabIndicator.selectTab(timeIndex, true);
            updateTabWidth();
            // Despite the name, the listener attached here consumes no touches.
            disableTabTouch();
            String layoutStyle = StockSettings.getInstance().getString("key_option_layout", tLayoutValue);
            if (layoutStyle.equals(tLayoutValue)) {
                tLayoutFragment.load(symbol, timeValues.get(timeIndex), "");
            } else if (layoutStyle.equals(twoLayoutValue)) {
                twoLayoutFragment.load(symbol, timeValues.get(timeIndex), "");
            }
            callFragment.loadWithFilter(symbol, timeValues.get(timeIndex), "C", hasFilterSelected(), true, false);
            putFragment.loadWithFilter(symbol, timeValues.get(timeIndex), "P", hasFilterSelected(), true, false);
        }
    }

    /**
     * On success the quote first updates stockQuote, the action bar and polling through
     * onQuoteRefreshed, and is then sent to all four fragments.
     */
    private void requestQuote(final boolean refresh) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        QuoteFetcher.fetch(stockSymbol, new ApiCallback<StockQuote>(this) {
            @Override
            public void onSuccess(StockQuote quote) {
                onQuoteRefreshed(quote, refresh);
                pushQuoteToFragments(quote);
            }

            @Override
            public void onError(final SNBFClientException error) {

            }
        });
    }

    /**
     * Every fragment gets the quote whether or not it is shown, so hidden pages and a slot 0
     * fragment swapped in later hold it too.
     */
    private void pushQuoteToFragments(StockQuote quote) {
        twoLayoutFragment.updateQuote(quote);
        callFragment.updateQuote(quote);
        putFragment.updateQuote(quote);
        tLayoutFragment.updateQuote(quote);
    }

    private void onQuoteRefreshed(StockQuote quote, boolean refresh) {
        // Only a quote for stockSymbol, the symbol it was fetched by, replaces stockQuote. Any
        // other response is dropped and no subscription starts.
        if (stockQuote != null && TextUtils.equals(quote.symbol, stockSymbol)) {
            stockQuote = quote;
            updateActionBar();
            refreshQuoteSubscription();
        }
    }

    /**
     * The request is built from the current stockQuote, so this must run after stockQuote is set.
     * It is called from onQuoteRefreshed, and from onResume after a pause.
     */
    private void refreshQuoteSubscription() {
        subscribeQuote();
        quoteSubscriber.start();
    }

    private void subscribeQuote() {
        QuoteSubscribeRequest request = new QuoteSubscribeRequest(stockQuote, 5);
        quoteSubscriber.subscribe(request);
    }

    private void unsubscribeQuote() {
        quoteSubscriber.stop();
    }

    /**
     * Returning false leaves every touch unconsumed, so the indicator's own touch handling still
     * runs. The getAction call does not affect the result.
     */
    private void disableTabTouch() {
        timeTabIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
    }

    /**
     * The popup spans the screen width and half the screen height. Its content is inflated and
     * bound once here and reused each time it opens.
     */
    private void initPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.option_separate_more_custom_layout, null);
        bindPopupViews(contentView);
        popupWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getScreenHeight(activityRef) / 2)
                .build();
    }

    /**
     * All twelve popup views share one handler built by bindPopupClicks, which tells them apart by
     * view id.
     */
    private void bindPopupViews(View contentView) {
        resetView = (TextView) contentView.findViewById(R.id.option_separate_more_reset);
        finishView = (TextView) contentView.findViewById(R.id.option_separate_more_finish);
        moneynessInsideView = (TextView) contentView.findViewById(R.id.option_separate_more_inside);
        moneynessOutsideView = (TextView) contentView.findViewById(R.id.option_separate_more_outside);
        volume0View = (TextView) contentView.findViewById(R.id.option_separate_trading_volume_greater_than_zero);
        volume1000View = (TextView) contentView.findViewById(R.id.option_separate_trading_volume_greater_than_one_thousand);
        volume5000View = (TextView) contentView.findViewById(R.id.option_separate_trading_volume_greater_than_five_thousand);
        openInterest0View = (TextView) contentView.findViewById(R.id.option_separate_open_interest_greater_than_zero);
        openInterest1000View = (TextView) contentView.findViewById(R.id.option_separate_open_interest_greater_than_one_thousand);
        openInterest5000View = (TextView) contentView.findViewById(R.id.option_separate_open_interest_greater_than_five_thousand);
        twoLayoutView = (TextView) contentView.findViewById(R.id.option_separate_more_chose_two_layout);
        tLayoutView = (TextView) contentView.findViewById(R.id.option_separate_more_chose_t_layout);
        bindPopupClicks(resetView);
        bindPopupClicks(finishView);
        bindPopupClicks(moneynessInsideView);
        bindPopupClicks(moneynessOutsideView);
        bindPopupClicks(volume0View);
        bindPopupClicks(volume1000View);
        bindPopupClicks(volume5000View);
        bindPopupClicks(openInterest0View);
        bindPopupClicks(openInterest1000View);
        bindPopupClicks(openInterest5000View);
        bindPopupClicks(twoLayoutView);
        bindPopupClicks(tLayoutView);
    }


    /**
     * Page changes are logged as event 2804/1 with a tab label, and popup option taps as event
     * 2804/2 with an option label.
     */
    private void trackTabClick(String tab) {
        TrackEvent trackEvent = new TrackEvent(2804, 1);
        trackEvent.addProperty("tab", tab);
        EventTracker.track(trackEvent);
    }

    private void trackOptionClick(String options) {
        TrackEvent trackEvent = new TrackEvent(2804, 2);
        trackEvent.addProperty("options", options);
        EventTracker.track(trackEvent);
    }

    /**
     * Each view gets its own listener object, but they all run the same id switch, so a view bound
     * here whose id has no branch below does nothing.
     */
    private void bindPopupClicks(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int id = view.getId();
                // Reset clears all filters and returns the stored layout setting to T, and the
                // layout in selectInfo too while page 0 is in use, then saves selectInfo. Page 0
                // is not swapped until finish.
                if (id == R.id.option_separate_more_reset) {
                    selectInfo.setMoneyness("");
                    selectInfo.setVolumn("");
                    selectInfo.setOpen_interest("");
                    if (TextUtils.equals(selectInfo.getStyle(), "T") || TextUtils.equals(selectInfo.getStyle(), "ALL")) {
                        selectInfo.setLayout("T");
                    }
                    updateMoneynessBackground();
                    updateVolumeBackground();
                    updateOpenInterestBackground();
                    updateLayoutBackground();
                    // The T setting is written whatever the style, so the next onCreate or
                    // loadOptions starts with the T layout.
                    StockSettings.getInstance().putString("key_option_layout", tLayoutValue);
                    OptionSelectInfoStore.save(selectInfo);
                    // Highlights the T choice again after updateLayoutBackground above cleared
                    // both choices.
                    if (TextUtils.equals(selectInfo.getStyle(), "T") || TextUtils.equals(selectInfo.getStyle(), "ALL")) {
                        if (TextUtils.equals(selectInfo.getLayout(), "T")) {
                            tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        }
                    }
                } else if (id == R.id.option_separate_more_finish) {
                    // The popup closes and selectInfo is saved. Then, if slot 0's style disagrees
                    // with the chosen layout, slot 0's fragment is swapped and loaded for the
                    // current expiry. For example, style "ALL" with layout "T" installs the T
                    // fragment and sets the style to "T". timeValues is non-empty here, because
                    // the select button that opens the popup is disabled when there is no expiry
                    // list.
                    popupWindow.dismiss();
                    OptionSelectInfoStore.save(selectInfo);
                    if (TextUtils.equals(selectInfo.getStyle(), "ALL") && TextUtils.equals(selectInfo.getLayout(), "T")) {
                        pagerAdapter.replaceFragment(0, tLayoutFragment);
                        tLayoutFragment.load(stockSymbol, timeValues.get(timeIndex), "");
                        selectInfo.setStyle("T");
                    } else if (TextUtils.equals(selectInfo.getStyle(), "T") && TextUtils.equals(selectInfo.getLayout(), "two")) {
                        pagerAdapter.replaceFragment(0, twoLayoutFragment);
                        twoLayoutFragment.load(stockSymbol, timeValues.get(timeIndex), "");
                        selectInfo.setStyle("ALL");
                    }
                    // Only the call and put pages are reloaded with the current filters. Slot 0's
                    // fragments load without a filter flag.
                    if (TextUtils.equals(selectInfo.getStyle(), "PUT")) {
                        putFragment.loadWithFilter(stockSymbol, timeValues.get(timeIndex), "P", hasFilterSelected(), true, false);
                    } else if (TextUtils.equals(selectInfo.getStyle(), "CALL")) {
                        callFragment.loadWithFilter(stockSymbol, timeValues.get(timeIndex), "C", hasFilterSelected(), true, false);
                    }
                } else if (id == R.id.turn_to_option_image) {
                    // Hands back the selection, page, expiry index, quote and expiry keys with
                    // result code 1000. The expiry labels are not included.
                    Intent intent = new Intent();
                    intent.putExtra("extra_option_selectinfo", selectInfo);
                    intent.putExtra("tab_index", tabIndex);
                    intent.putExtra("tab_time_index", timeIndex);
                    intent.putExtra("extra_stock", stockQuote);
                    intent.putStringArrayListExtra("extra_option_time", timeValues);
                    setResult(1000, intent);
                    OptionListHorizontalActivity.this.finish();
                } else if (id == R.id.option_separate_more_inside) {
                    // Each filter group is single choice: a tap replaces the group's previous
                    // value, resets the group's backgrounds and highlights only the tapped view.
                    // The value takes effect at finish or at the next page or expiry load.
                    selectInfo.setMoneyness("inside");
                    updateMoneynessBackground();
                    moneynessInsideView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionClick("价内");
                } else if (id == R.id.option_separate_more_outside) {
                    selectInfo.setMoneyness("outside");
                    updateMoneynessBackground();
                    moneynessOutsideView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionClick("价外");
                } else if (id == R.id.option_separate_trading_volume_greater_than_zero) {
                    selectInfo.setVolumn("0");
                    updateVolumeBackground();
                    volume0View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionClick("成交量大于0");
                } else if (id == R.id.option_separate_trading_volume_greater_than_one_thousand) {
                    selectInfo.setVolumn("1000");
                    updateVolumeBackground();
                    volume1000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionClick("成交量大于1000");
                } else if (id == R.id.option_separate_trading_volume_greater_than_five_thousand) {
                    selectInfo.setVolumn("5000");
                    updateVolumeBackground();
                    volume5000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionClick("成交量大于5000");
                } else if (id == R.id.option_separate_open_interest_greater_than_zero) {
                    selectInfo.setOpen_interest("0");
                    updateOpenInterestBackground();
                    openInterest0View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionClick("未平仓数大于0");
                } else if (id == R.id.option_separate_open_interest_greater_than_one_thousand) {
                    selectInfo.setOpen_interest("1000");
                    updateOpenInterestBackground();
                    openInterest1000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionClick("未平仓数大于1000");
                } else if (id == R.id.option_separate_open_interest_greater_than_five_thousand) {
                    selectInfo.setOpen_interest("5000");
                    updateOpenInterestBackground();
                    openInterest5000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionClick("未平仓数大于5000");
                } else if (id == R.id.option_separate_more_chose_two_layout) {
                    if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {
                        // The setting is written even outside slot 0's styles, but these views are
                        // only clickable in those styles. The page itself changes only when finish
                        // is tapped.
                        selectInfo.setLayout("two");
                        updateLayoutBackground();
                        twoLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                    StockSettings.getInstance().putString("key_option_layout", twoLayoutValue);
                    trackOptionClick("二型分布");
                } else if (id == R.id.option_separate_more_chose_t_layout) {
                    if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {
                        selectInfo.setLayout("T");
                        updateLayoutBackground();
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                    StockSettings.getInstance().putString("key_option_layout", tLayoutValue);
                    trackOptionClick("T型分布");
                }
            }
        });
    }

    /**
     * Resets both layout choices to the unselected background for the current day or night theme.
     * Callers then highlight the chosen one.
     */
    private void updateLayoutBackground() {
        if (isNightMode()) {
            twoLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            tLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            twoLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            tLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }

    }

 /*
    inside outside  0 1000 5000
     */

    private void updateMoneynessBackground() {
        // Resets the moneyness pair to unselected for the current theme. A caller highlights one
        // afterwards when a value is chosen.
        if (isNightMode()) {
            moneynessInsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            moneynessOutsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            moneynessInsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            moneynessOutsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Same reset for the three volume options.
     */
    private void updateVolumeBackground() {
        if (isNightMode()) {
            volume0View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            volume1000View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            volume5000View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            volume0View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            volume1000View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            volume5000View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Same reset for the three open-interest options.
     */
    private void updateOpenInterestBackground() {
        if (isNightMode()) {
            openInterest0View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            openInterest1000View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            openInterest5000View.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            openInterest0View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            openInterest1000View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            openInterest5000View.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Unlike the reset methods, this restores the highlight from selectInfo. For example,
     * moneyness "inside" marks the inside view and leaves outside unselected, and an empty value
     * leaves both unselected.
     */
    private void refreshMoneynessState() {
        if (isNightMode()) {
            moneynessInsideView.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "inside")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            moneynessOutsideView.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "outside")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            moneynessInsideView.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "inside")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            moneynessOutsideView.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "outside")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Highlights at most one volume view, the one whose value equals selectInfo's volume string.
     */
    private void refreshVolumeState() {
        if (isNightMode()) {
            volume0View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "0")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            volume1000View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "1000")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            volume5000View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "5000")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            volume0View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "0")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            volume1000View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "1000")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            volume5000View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "5000")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Highlights at most one open-interest view, the one matching selectInfo's open-interest
     * string.
     */
    private void refreshOpenInterestState() {
        if (isNightMode()) {
            openInterest0View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "0")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            openInterest1000View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "1000")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            openInterest5000View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "5000")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            openInterest0View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "0")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            openInterest1000View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "1000")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            openInterest5000View.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "5000")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }


    /**
     * With four or more expiries each tab is a fifth of the screen, so on a 1080 px screen with 6
     * expiries each is 216 px. With fewer expiries the width is split evenly, so 3 expiries get
     * 360 px each.
     */
    private void updateTabWidth() {
        int actualWidth = ResourceUtil.getScreenWidth(this);
        int tabCount = timeValues.size();
        int fitWidth;
        if (tabCount >= 4) {
            fitWidth = (int) (actualWidth / 5.0f);
        } else {
            // tabCount is never 0 here, because this is only called from loadOptions' non-empty
            // branch.
            fitWidth = actualWidth / tabCount;
        }
        timeTabIndicator.setTabWidth(fitWidth);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so quote events arrive only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling only on a return from onPause. The first resume after onCreate leaves
        // the start to the quote fetch.
        if (pausedFlag) {
            refreshQuoteSubscription();
        }
        pausedFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while paused, and pausedFlag tells onResume to restart it.
        unsubscribeQuote();
        pausedFlag = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Stops every fragment while the screen is hidden. onPageSelected restarts the visible one
        // through refresh.
        stopFragments();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first, and only leaves the screen when the popup is not
        // showing.
        if (popupWindow.getPopupWindow().isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The name and symbol are set only when the quote has a name. The subtitle is updated whenever
     * a quote and the bar exist.
     */
    private void updateActionBar() {
        if (stockQuote != null && actionBarLayout != null) {
            if (!TextUtils.isEmpty(stockQuote.name)) {
                AutoResizeTextView stockName = (AutoResizeTextView) actionBarLayout.findViewById(R.id.option_about_action_bar_stock_name);
                stockName.setText(stockQuote.name);
                stockName.setMinTextSize(ResourceUtil.dpToPx(this, 13.0F));
                TextView stockSymbolView = (TextView) actionBarLayout.findViewById(R.id.option_about_action_bar_stock_symbol);
                stockSymbolView.setText(stockSymbol);
            }
            updateSubtitle();
        }

    }

    /**
     * If formatPrice gives 12.34 and formatChange gives 0.18, a change of 0.18 with percent 1.5
     * reads 12.34(+0.18 +1.50%). With percent -2 the last part is -2.00% and no plus is added. The
     * whole text is coloured from the change's sign.
     */
    private void updateSubtitle() {
        TextView subtitleView = (TextView) actionBarLayout.findViewById(R.id.option_about_action_bar_subtitle);
        String formattedCurrent = MarketUtil.formatPrice(stockQuote.tickSize, stockQuote.current);
        String formattedChange = String.format("%s%s", stockQuote.change > 0 ? "+" : "",
                MarketUtil.formatChange(stockQuote.change, stockQuote.type));
        String formattedPercent = String.format("%.2f%%", stockQuote.percent);
        String text = String.format("%s(%s %s)", formattedCurrent, formattedChange, stockQuote.percent > 0 ? "+" + formattedPercent : formattedPercent);
        SpannableString subtitle = new SpannableString(text);
        subtitle.setSpan(new ForegroundColorSpan(appService.getChangeColor(stockQuote.change)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(subtitle);
    }

    /**
     * Runs on the main thread. Updates for other symbols and updates arriving before any page
     * exists are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent quoteUpdateEvent) {
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        // The merged quote updates the subtitle on every event, but only events that get past
        // isRapidRepeat reach the fragments.
        if (stockQuote.symbol.equals(quoteUpdateEvent.quote.symbol)) {
            stockQuote.merge(quoteUpdateEvent.quote);
            updateSubtitle();
            if (isRapidRepeat()) {
                return;
            }
            dispatchQuoteUpdate(quoteUpdateEvent);
        }
    }

    /**
     * If a call at time 1000 is let through, that time becomes the mark. A call at 1050 (interval
     * 50) returns true and leaves the mark at 1000, and a call at 1120 (interval 120) returns
     * false and moves the mark to 1120. Two calls in the same millisecond give an interval of 0
     * and both pass.
     */
    public static boolean isRapidRepeat() {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastCallTimeMillis;
        if (0 < interval && interval < 100) {
            // 如果连续调用时间小于 100 毫秒，则判定程序发生了重复调用，之后的调用屏蔽掉
            return true;
        }
        lastCallTimeMillis = currentTime;
        return false;
    }

    /**
     * Only the fragment matching the current style receives the merged quote here. The other pages
     * are not updated by events.
     */
    private void dispatchQuoteUpdate(QuoteUpdateEvent quoteUpdateEvent) {
        switch (selectInfo.getStyle()) {
            case "ALL":
                twoLayoutFragment.updateQuote(stockQuote);
                twoLayoutFragment.refreshWithQuote(stockQuote);
                break;
            case "T":
                tLayoutFragment.updateQuote(stockQuote);
                tLayoutFragment.refreshWithQuote(stockQuote);
                break;
            case "CALL":
                callFragment.updateQuote(stockQuote);
                callFragment.refreshWithQuote(stockQuote);
                break;
            case "PUT":
                putFragment.updateQuote(stockQuote);
                putFragment.refreshWithQuote(stockQuote);
                break;
        }
    }

    /**
     * Moneyness "inside" with the other two empty gives true, and all three empty gives false. The
     * result is passed to each call and put load.
     */
    private boolean hasFilterSelected() {
        String moneyness = selectInfo.getMoneyness();
        String volumn = selectInfo.getVolumn();
        String open_interest = selectInfo.getOpen_interest();
        boolean isSetMoneyness = !TextUtils.isEmpty(moneyness);
        boolean isSetVolumn = !TextUtils.isEmpty(volumn);
        boolean isSetOpenInterest = !TextUtils.isEmpty(open_interest);
        return isSetMoneyness || isSetVolumn || isSetOpenInterest;
    }

    /**
     * Uses the same "App" router module that onCreate asks for the service intent. When it is
     * absent, day backgrounds are used.
     */
    private boolean isNightMode() {
        MethodProvider methodProvider = (MethodProvider) Router.getModule("App");
        if (methodProvider == null) {
            return false;
        }
        return methodProvider.isNightMode();
    }
    //Service代码。
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If the binder's service is not a QuoteService, boundQuoteService keeps its earlier
            // value, null on the first connect, and that value is still handed to quoteSubscriber.
            LocalBinder binder = (LocalBinder) service;
            Object object = binder.getService();
            if (object instanceof QuoteService) {
                boundQuoteService = (QuoteService) object; //得到QuotService对象；
            }
            quoteSubscriber.setService(boundQuoteService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection to the service is lost. The subscriber then has no
            // service until onServiceConnected runs again.
            boundQuoteService = null;
            quoteSubscriber.setService(null);
        }
    };

    /**
     * Serves pages straight from the fragments list, so the list is the single source of what each
     * slot shows.
     */
    class OptionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public OptionPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(final int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * With three pages, the two-layout fragment gets id 3 wherever it sits, while the T
         * fragment in slot 0 keeps id 0. FragmentPagerAdapter looks up an existing fragment for a
         * slot by this id.
         */
        @Override
        public long getItemId(int position) {
            // The two-layout page has its own id, so a swap in slot 0 shows the other fragment.
            return fragments.get(position) == twoLayoutFragment ? getCount() : position;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            // Titles come from a string array resource indexed by page, so the array needs an
            // entry for each of the three pages.
            return optionTitles[position];
        }

        /**
         * The list entry is swapped before notifyDataSetChanged, and all four fragments get the
         * current stockQuote so the incoming fragment has it as well.
         */
        public void replaceFragment(int index, Fragment fragment) {
            fragments.remove(index);
            fragments.add(index, fragment);
            pushQuoteToFragments(stockQuote);
            notifyDataSetChanged();
        }

        /**
         * Reporting every page as moved makes notifyDataSetChanged rebuild all pages. Together
         * with getItemId, this lets slot 0 pick up the swapped fragment instead of keeping the old
         * one.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
