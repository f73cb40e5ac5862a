/*
 * Shows the option chain for one underlying stock on a three-page pager. Page 0 holds either the
 * T-layout or the two-layout fragment, chosen from a stored preference, and pages 1 and 2 hold the
 * call and put fragments. Startup runs in a chain: onCreate reads the launch quote and binds the
 * quote service, then loadQuote runs, then loadExpiryDates, and the expiries feed the time tabs
 * and every fragment's requestOptions. The shared selectInfo records which page style is active,
 * the page-0 layout, and the filters picked in the popup, which are applied on Finish. Live quotes
 * arrive through EventBus between onStart and onStop.
 */
package com.sollenex.stock.option;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.router.navigation.RouteLauncher;
import com.rensara.framework.router.service.ServiceManager;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.gear.common.ServiceBinder;
import com.sollenex.market.ClickHandler;
import com.sollenex.market.MarketUtil;
import com.sollenex.market.QuoteServiceProvider;
import com.sollenex.methodProvider.AppMethodProvider;
import com.sollenex.stock.StockApi;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.stock.StockPrefs;
import com.sollenex.stock.option.fragment.CallOptionFragment;
import com.sollenex.stock.option.fragment.PutOptionFragment;
import com.sollenex.stock.option.fragment.TLayoutOptionFragment;
import com.sollenex.stock.option.fragment.TwoLayoutOptionFragment;
import com.sollenex.stock.option.model.OptionSelectInfo;
import com.sollenex.stock.option.storage.OptionSelectStorage;
import com.sollenex.stock.option.widget.CustomPopWindow;
import com.sollenex.stock.option.widget.TimeTabIndicator;
import com.sollenex.temp.R;
import com.sollenex.temp.stock.QuotePollingPolicy;
import com.sollenex.temp.stock.QuoteService;
import com.sollenex.temp.stock.QuoteSubscribeRequest;
import com.sollenex.temp.stock.QuoteSubscriber;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Works together with OptionListHorizontalActivity. State goes out in Intent extras and comes back
 * through onActivityResult under request code 1000.
 */
public class OptionListActivity extends StockModuleBaseActivity {

    /**
     * These are the values stored under key_option_layout. selectInfo's layout uses "T" for the T
     * layout but lowercase "two" for the two-layout, so each comparison must use the form its
     * source holds.
     */
    private final String layoutTwoValue = "TWO";
    private final String layoutTValue = "T";

    private RelativeLayout actionBarLayout;
    private ImageView fullscreenButton;
    private TabPageIndicator tabIndicator;
    /**
     * Header tip banner. It stays hidden once the persisted key_option_list_tip flag is true.
     */
    private View tipContainer;

    private TimeTabIndicator timeIndicator;
    private TextView selectButton;
    private TextView resetView;
    private TextView finishView;
    private TextView insideView;
    private TextView outsideView;
    private TextView volume0View;
    private TextView volume1000View;
    private TextView volume5000View;
    private TextView openInterest0View;
    private TextView openInterest1000View;
    private TextView openInterest5000View;
    private TextView twoLayoutView;
    private TextView tLayoutView;

    private NonSwipeableViewPager viewPager;

    /**
     * Tab titles read from R.array.options and indexed by pager position, so the array needs an
     * entry for each page.
     */
    private String[] pageTitles;

    private OptionPagerAdapter pagerAdapter;

    /**
     * The pager position currently shown. It is sent to the horizontal activity and read back from
     * its result.
     */
    private int pageIndex = 0;
    /**
     * Index into expiryTimes of the selected expiry tab. It starts at 0 and is changed by tab
     * clicks and by the horizontal activity's result.
     */
    private int timeIndex;

    //上个界面传过来的
    private StockQuote quote;
    //获取股票交到截止日时留下的
    private ArrayList<String> expiryDates = new ArrayList<>();
    //筛选后的Style,Moneyness,Volume
    private OptionSelectInfo selectInfo = new OptionSelectInfo();

    /**
     * Backing list for OptionPagerAdapter. Slot 0 is swapped between the T-layout and two-layout
     * fragments, and slots 1 and 2 are always the call and put fragments.
     */
    private ArrayList<Fragment> pageFragments;
    private QuoteService quoteService;
    /**
     * Set only after bindService is called, so that onDestroy unbinds only a connection that was
     * requested.
     */
    private boolean serviceBound = false;

    private boolean subtitleLocked = false;
    /**
     * Quote subscription driver built with a 2 * 1000 = 2000 ms polling policy. It gets its
     * request from requestQuoteSubscription and its service from the service connection, and it is
     * started and stopped with the lifecycle.
     */
    private QuoteSubscriber quoteThrottle = new QuoteSubscriber(new QuotePollingPolicy(2 * 1000));

    // isPaused
    private boolean needsRefresh = false;

    /**
     * All four fragments are created in onCreate only when a launch quote exists. Most later
     * methods call them without a null check.
     */
    private TwoLayoutOptionFragment twoLayoutFragment;
    private CallOptionFragment callFragment;
    private PutOptionFragment putFragment;
    private TLayoutOptionFragment tLayoutFragment;

    /**
     * A reference to this activity, used as the Context inside anonymous listeners.
     */
    private OptionListActivity activity;
    /**
     * Filter and layout popup. It is built once in setupMorePopup, and its views are bound into
     * the fields above.
     */
    private CustomPopWindow morePopWindow;
    private String symbol;

    private ClickHandler colorProvider = null;
    /**
     * Raw expiry values returned by the API as strings of seconds. The field stays null until a
     * response carries a non-empty items array, and every requestOptions call indexes into it.
     */
    private ArrayList<String> expiryTimes;

    //两悬浮层时间date 显示
    private ArrayList<String> expiryDateTitles = new ArrayList<>();

    /**
     * Returns true because this screen draws its own action bar from the layout, and onCreate also
     * hides the support action bar.
     */
    @Override
    protected boolean useCustomActionBar() {
        return true;
    }

    /**
     * Order matters here. The quote and symbol are read first, the popup views are bound before
     * any listener touches them, the fragments exist before the adapter reads pageFragments, and
     * loadQuote starts the data chain last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        activity = this;

        if (getIntent() != null && getIntent().getExtras() != null) {
            // The quote may stay null when the Intent has no extras. In that case symbol stays
            // null and no fragments are created.
            quote = getIntent().getExtras().getParcelable("extra_stock");
        }

        // For a quote of type 7 the option list is loaded for its underlyingSymbol. Any other
        // quote uses its own symbol.
        if (quote != null && quote.type == 7) {
            symbol = quote.underlyingSymbol;
        } else if (quote != null) {
            symbol = quote.symbol;
        }

        colorProvider = ClickHandler.getInstance();
        setContentView(R.layout.activity_option_list);

        // Inflates the popup and binds its views here, so that the select-button listener below
        // can read twoLayoutView and the filter views.
        setupMorePopup();

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.option_about_action_back);
        TextView helpButton = (TextView) findViewById(R.id.option_about_action_help);
        ImageView searchButton = (ImageView) findViewById(R.id.option_about_action_search);

        tipContainer = findViewById(R.id.option_about_header_tip_container);
        ImageView closeButton = (ImageView) findViewById(R.id.option_about_header_close);
        actionBarLayout = (RelativeLayout) findViewById(R.id.option_about_action_bar);

        // The stored flag is true once the user closes the tip. The default of false means the tip
        // is shown on first use.
        boolean showTip = StockPrefs.getInstance().getBoolean("key_option_list_tip", false);
        tipContainer.setVisibility(showTip ? View.GONE : View.VISIBLE);

        bindClickListeners(backButton);
        bindClickListeners(helpButton);
        bindClickListeners(searchButton);
        bindClickListeners(tipContainer);
        bindClickListeners(closeButton);

        pageTitles = getResources().getStringArray(R.array.options);

        tabIndicator = (TabPageIndicator) findViewById(R.id.option_about_indicator);

        fullscreenButton = (ImageView) findViewById(R.id.option_about_turn_to_fullscreen);
        bindClickListeners(fullscreenButton);

        timeIndicator = (TimeTabIndicator) findViewById(R.id.option_about_time_indicator);
        selectButton = (TextView) findViewById(R.id.option_about_select);
        // Opening the popup enables only the controls that apply to the current page. Page 0
        // (style ALL or T) allows only the layout choice, while the call and put pages allow only
        // the filters.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectButtonState(true);

                // Style ALL or T means page 0 is showing. The filter texts are dimmed and made
                // unclickable, and the two layout buttons are enabled.
                if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {

                    twoLayoutView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));
                    tLayoutView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));

                    insideView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    outsideView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    volume0View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    volume1000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    volume5000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    openInterest0View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    openInterest1000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    openInterest5000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    insideView.setClickable(false);
                    outsideView.setClickable(false);
                    volume0View.setClickable(false);
                    volume1000View.setClickable(false);
                    volume5000View.setClickable(false);
                    openInterest0View.setClickable(false);
                    openInterest1000View.setClickable(false);
                    openInterest5000View.setClickable(false);
                    twoLayoutView.setClickable(true);
                    tLayoutView.setClickable(true);

                    // All filter buttons go back to the unselected background. Then the button of
                    // the active layout is highlighted: two-layout for style ALL, T-layout for
                    // style T.
                    updateMoneynessBackgrounds();
                    updateVolumeBackgrounds();
                    updateOpenInterestBackgrounds();

                    if (TextUtils.equals(selectInfo.getStyle(), "ALL")) {
                        updateLayoutButtonBackgrounds();
                        twoLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    } else {
                        updateLayoutButtonBackgrounds();
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }

                } else {
                    // On the call or put page the layout buttons are dimmed, and the filter
                    // buttons are enabled with their current selection highlighted.
                    updateLayoutButtonBackgrounds();
                    twoLayoutView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    tLayoutView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_bg_option_select_none, activity));
                    insideView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));
                    outsideView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));
                    volume0View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));
                    volume1000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));
                    volume5000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));
                    openInterest0View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));
                    openInterest1000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));
                    openInterest5000View.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_warrant_separate_color, activity));

                    // Unlike the update*Backgrounds methods, these highlight whichever value
                    // selectInfo already holds, so a filter picked earlier still shows as
                    // selected.
                    updateMoneynessSelection();
                    updateVolumeSelection();
                    updateOpenInterestSelection();

                    insideView.setClickable(true);
                    outsideView.setClickable(true);
                    volume0View.setClickable(true);
                    volume1000View.setClickable(true);
                    volume5000View.setClickable(true);
                    openInterest0View.setClickable(true);
                    openInterest1000View.setClickable(true);
                    openInterest5000View.setClickable(true);
                    twoLayoutView.setClickable(false);
                    tLayoutView.setClickable(false);
                }

                // Drops the popup below the select button with a vertical offset of 12dp converted
                // to pixels.
                morePopWindow.showAsDropDown(selectButton, 0, (int) ResourceUtil.dp2px(activity, 12));
            }
        });
        // Records the chosen expiry index and reloads only the fragment on the current page. The
        // other pages read timeIndex again when they are next selected.
        timeIndicator.setOnTabClickListener(new TimeTabIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(TimeTabIndicator tabWidget, String title, int tabIndex, boolean isSelected) {
                timeIndex = tabIndex;
                EventTracker.track(new TrackEvent(2804, 4));
                String styleType
                        = selectInfo.getStyle();

                // The style must be non-null here, because a switch on a null String throws
                // NullPointerException. It is set in onCreate whenever the stored layout is "T" or
                // "TWO".
                switch (styleType) {
                    case "CALL":
                        // The call and put pages pass their option type ("C" or "P") and whether
                        // any filter is active. The page-0 fragments take an empty third argument.
                        callFragment.requestOptions(symbol, expiryTimes.get(tabIndex), "C", hasFilter(), false, false);
                        break;
                    case "PUT":
                        putFragment.requestOptions(symbol, expiryTimes.get(tabIndex), "P", hasFilter(), false, false);
                        break;
                    case "ALL":
                        twoLayoutFragment.requestOptions(symbol, expiryTimes.get(tabIndex), "");
                        break;
                    case "T":
                        tLayoutFragment.requestOptions(symbol, expiryTimes.get(tabIndex), "");
                        break;
                }
            }
        });

        // Swiping is disabled, so the page changes only through the tab indicator or
        // setCurrentItem.
        viewPager = (NonSwipeableViewPager) findViewById(R.id.option_about_view_pager);
        viewPager.setEnabled(false);
        pageFragments = new ArrayList<>();

        if (quote != null) {
            twoLayoutFragment = TwoLayoutOptionFragment.newInstance(quote, "", false);
            callFragment = CallOptionFragment.newInstance(quote, "", false);
            putFragment = PutOptionFragment.newInstance(quote, "", false);
            tLayoutFragment = TLayoutOptionFragment.newInstance(quote, "", false);
        }

        // Defaults to "T". The stored value decides which page-0 fragment enters the list and sets
        // the matching layout and style in selectInfo.
        String layoutValue = StockPrefs.getInstance().getString("key_option_layout", "T");
        if (layoutValue.equals(layoutTValue)) {
            pageFragments.add(tLayoutFragment);
            selectInfo.setLayout(layoutTValue);
            selectInfo.setStyle("T");
        } else if (layoutValue.equals(layoutTwoValue)) {
            pageFragments.add(twoLayoutFragment);
            selectInfo.setLayout("two");
            selectInfo.setStyle("ALL");
        }

        // Call and put always follow page 0, which gives positions 1 and 2 in the switch in
        // onPageSelected.
        pageFragments.add(callFragment);
        pageFragments.add(putFragment);
        pagerAdapter = new OptionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is recorded before the early return, so it stays current even while
                // the expiries are still loading.
                pageIndex = position;

                // An empty list means the expiries have not loaded or came back empty, and
                // expiryTimes.get(timeIndex) would fail. The style is left unchanged in that case.
                if (expiryDates != null) {
                    if (expiryDates.size() <= 0) {
                        return;
                    }
                }
                switch (position) {
                    // Page 0 takes its style from the chosen layout. Its fragment reloads for the
                    // current expiry, all polling stops, and then only this fragment starts
                    // polling again.
                    case 0:
                        if (TextUtils.equals(selectInfo.getLayout(), layoutTValue)) {
                            selectInfo.setStyle("T");
                            tLayoutFragment.requestOptions(symbol, expiryTimes.get(timeIndex), "");
                            stopFragmentUpdates();
                            tLayoutFragment.startPolling();
                        } else {
                            selectInfo.setStyle("ALL");
                            twoLayoutFragment.requestOptions(symbol, expiryTimes.get(timeIndex), "");
                            stopFragmentUpdates();

                            twoLayoutFragment.startPolling();
                        }
                        // Filters only apply to the call and put pages. Clearing them here makes
                        // hasFilter() false the next time either of those pages loads, until the
                        // user picks new filters.
                        selectInfo.setMoneyness("");
                        selectInfo.setVolumn("");
                        selectInfo.setOpen_interest("");
                        updateMoneynessBackgrounds();
                        updateVolumeBackgrounds();
                        updateOpenInterestBackgrounds();
                        logTabEvent("全部类型");
                        break;
                    case 1:
                        selectInfo.setStyle("CALL");
                        // The request reads hasFilter() at the moment of selection, so any filters
                        // chosen while on this page go with the request.
                        callFragment.requestOptions(symbol, expiryTimes.get(timeIndex), "C", hasFilter(), false, false);
                        // Stop comes after the request and before startPolling. This way the
                        // fragment that was previously shown stops polling and only the shown
                        // fragment continues.
                        stopFragmentUpdates();
                        callFragment.startPolling();
                        logTabEvent("看涨");
                        break;
                    case 2:
                        selectInfo.setStyle("PUT");
                        putFragment.requestOptions(symbol, expiryTimes.get(timeIndex), "P", hasFilter(), false, false);
                        stopFragmentUpdates();
                        putFragment.startPolling();
                        logTabEvent("看跌");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Attached after the adapter is set, so the indicator can read the page count and
        // getPageTitle.
        tabIndicator.setViewPager(viewPager);

        // With a limit equal to the page count (3), all pages stay alive. Polling and replaced
        // fragments are then not torn down by paging.
        viewPager.setOffscreenPageLimit(pageFragments.size());
        viewPager.setCurrentItem(0, true);

        // The "App" service is cast to QuoteServiceProvider. The quote service is bound only when
        // that provider is present.
        QuoteServiceProvider provider = (QuoteServiceProvider) ServiceManager.getService("App");
        if (provider != null) {
            bindService(provider.getQuoteServiceIntent(), quoteServiceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
        // Starts the chain: quote, then expiry dates, then the option requests for each page.
        loadQuote(false);
    }

    /**
     * Tracking event 2804 with action 1, carrying the label of the selected tab.
     */
    private void logTabEvent(String option) {
        TrackEvent event = new TrackEvent(2804, 1);
        event.addProperty("tab", option);
        EventTracker.track(event);
    }

    /**
     * Tracking event 2804 with action 2, carrying the label of the chosen filter value.
     */
    private void logOptionsEvent(String filter) {
        TrackEvent event = new TrackEvent(2804, 2);
        event.addProperty("options", filter);
        EventTracker.track(event);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, moneyness "" with volume "1000"
     * returns true, and all three empty returns false.
     */
    private boolean hasFilter() {
        String Moneyness = selectInfo.getMoneyness();
        String Volumn = selectInfo.getVolumn();
        String openInterest = selectInfo.getOpen_interest();
        if (!TextUtils.isEmpty(Moneyness) || !TextUtils.isEmpty(Volumn) || !TextUtils.isEmpty(openInterest)) {
            return true;
        } else {
            return false;
        }
    }

    //停止Req请求
    private void stopFragmentUpdates() {
        // Only the T-layout fragment is null-checked. The other three must exist, which holds
        // whenever a launch quote was present.
        if (tLayoutFragment != null) {
            tLayoutFragment.stopPolling();
        }
        twoLayoutFragment.stopPolling();
        callFragment.stopPolling();
        putFragment.stopPolling();
    }

    //根据请求到交割日信息一步一步记录处理，并给转换的字符串变量赋值见formatDate方法
    private void loadExpiryDates(final String symbol) {
        // The expected response is a "data" object whose "items" array lists the expiries. Each
        // level is checked before descending into it.
        StockApi.fetchOptionExpirations(symbol, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                JsonObject data = response.getAsJsonObject("data");
                if (data != null) {
                    // Compares the JSON text with "{}" to detect an empty data object.
                    if (!TextUtils.equals("{}", data.toString())) {
                        JsonArray dateArray = data.getAsJsonArray("items");
                        if (dateArray != null) {
                            if (!TextUtils.equals(dateArray.toString(), "")) {
                                // expiryTimes is replaced only when items are present. Otherwise
                                // it keeps its earlier value, which on first load is null.
                                expiryTimes = (ArrayList<String>) JsonUtils.toList(dateArray);
                            }
                        }
                    }
                }

                // Read again because the popup's layout buttons, Reset and Finish may have changed
                // the preference since onCreate.
                String layoutValue = StockPrefs.getInstance().getString("key_option_layout", "T");
                // With no expiries, slot 0 gets the T-layout fragment whichever layout is stored.
                // All pages show their empty state, the time tabs are hidden and filtering is
                // disabled, and the method returns before any requestOptions call indexes into the
                // empty list.
                if (expiryTimes == null || expiryTimes.size() == 0) {
                    if (layoutValue.equals(layoutTValue)) {
                        pagerAdapter.replaceFragment(0, tLayoutFragment);
                    } else if (layoutValue.equals(layoutTwoValue)) {
                        pagerAdapter.replaceFragment(0, tLayoutFragment);
                    }
                    tLayoutFragment.showEmpty();
                    callFragment.showEmpty();
                    putFragment.showEmpty();
                    timeIndicator.setVisibility(View.GONE);
                    selectButton.setClickable(false);
                    return;
                }
                timeIndicator.setVisibility(View.VISIBLE);
                selectButton.setClickable(true);

                // Each value is seconds, so it is multiplied by 1000 for Date. For example "600"
                // becomes 600000 ms. The same formatted string goes into both lists.
                for (int i = 0; i < expiryTimes.size(); i++) {
                    String timeValue = formatDate(Long.valueOf(expiryTimes.get(i)) * 1000);
                    expiryDates.add(timeValue);
                    String timeDate = formatDate(Long.valueOf(expiryTimes.get(i)) * 1000);
                    expiryDateTitles.add(timeDate);
                }

                timeIndicator.setTitles(expiryDateTitles);
                // Titles must be set before selectTab, because the index refers to those titles.
                timeIndicator.selectTab(timeIndex, true);

                //设置tab的宽度
                updateTabWidth();
                // The listener returns false, so touches still reach the indicator's own handling.
                installTimeTouchListener();

                // The first load always uses the first expiry. It fills the page-0 fragment of the
                // stored layout plus both the call and put pages, so every page has data before it
                // is selected.
                if (layoutValue.equals(layoutTValue)) {
                    tLayoutFragment.requestOptions(symbol, expiryTimes.get(0), "");
                } else if (layoutValue.equals(layoutTwoValue)) {
                    twoLayoutFragment.requestOptions(symbol, expiryTimes.get(0), "");
                }

                callFragment.requestOptions(symbol, expiryTimes.get(0), "C", hasFilter(), false, false);
                putFragment.requestOptions(symbol, expiryTimes.get(0), "P", hasFilter(), false, false);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // A failed request leaves the screen in the same state as an empty response: the
                // T-layout fragment in slot 0, empty pages, hidden tabs and a disabled select
                // button.
                pagerAdapter.replaceFragment(0, tLayoutFragment);
                tLayoutFragment.showEmpty();
                callFragment.showEmpty();
                putFragment.showEmpty();
                timeIndicator.setVisibility(View.GONE);
                selectButton.setClickable(false);
            }
        });
    }

    /**
     * On success the quote is applied, pushed to every fragment, and then the expiries are loaded.
     * Errors are ignored, so the expiry tabs stay unloaded after a failure.
     */
    private void loadQuote(final boolean isBackground) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        StockApi.fetchQuote(symbol, new ApiCallback<StockQuote>(this) {
            @Override
            public void onResponse(StockQuote q) {

                applyQuote(q, isBackground);
                refreshFragments(q);
                // Expiries are loaded after the quote because formatDate reads the quote's market
                // time zone.
                loadExpiryDates(symbol);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    //刷新所有 Fragment 数据
    private void refreshFragments(StockQuote q) {
        // Needs all four fragments to exist. replaceFragment and Finish also call this to keep
        // every page on the same quote.
        twoLayoutFragment.setQuote(q);
        callFragment.setQuote(q);
        putFragment.setQuote(q);
        tLayoutFragment.setQuote(q);
    }

    /**
     * Skips when no launch quote existed or the fetched symbol differs from the requested one.
     * Otherwise it replaces the quote, then updates the title and starts the subscription.
     */
    private void applyQuote(StockQuote q, boolean isBackground) {
        if (quote == null) {
            return;
        }
        if (!TextUtils.equals(q.symbol, symbol)) {
            return;
        }
        quote = q;
        updateActionBarTitle();
        startQuoteUpdates();
    }

    private void startQuoteUpdates() {
        // The request must be set before start, so the subscriber knows which quote to follow.
        requestQuoteSubscription();
        quoteThrottle.start();
    }

    private void requestQuoteSubscription() {
        // The request wraps the current quote field, so it follows whichever quote applyQuote last
        // stored.
        QuoteSubscribeRequest request = new QuoteSubscribeRequest(quote, 5);
        quoteThrottle.setRequest(request);
    }

    private void stopQuoteUpdates() {
        quoteThrottle.stop();
    }

    /**
     * The listener reads the action but consumes nothing.
     */
    private void installTimeTouchListener() {
        timeIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
    }

    /**
     * The popup spans the full width and 0.7 of the screen height. A 2000px-tall screen gives
     * 1400px. Dismissing it by any means resets the select button's color.
     */
    private void setupMorePopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.option_separate_more_custom_layout, null);
        bindPopupViews(contentView);
        morePopWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView).setSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ResourceUtil.getScreenHeight(activity) * 0.7)).create();
        morePopWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setSelectButtonState(false);
            }
        });
    }

    /**
     * Every popup control shares the single id-based click dispatcher in bindClickListeners.
     */
    private void bindPopupViews(View v) {

        resetView = (TextView) v.findViewById(R.id.option_separate_more_reset);
        finishView = (TextView) v.findViewById(R.id.option_separate_more_finish);
        insideView = (TextView) v.findViewById(R.id.option_separate_more_inside);
        outsideView = (TextView) v.findViewById(R.id.option_separate_more_outside);
        volume0View = (TextView) v.findViewById(R.id.option_separate_trading_volume_greater_than_zero);
        volume1000View = (TextView) v.findViewById(R.id.option_separate_trading_volume_greater_than_one_thousand);
        volume5000View = (TextView) v.findViewById(R.id.option_separate_trading_volume_greater_than_five_thousand);
        openInterest0View = (TextView) v.findViewById(R.id.option_separate_open_interest_greater_than_zero);
        openInterest1000View = (TextView) v.findViewById(R.id.option_separate_open_interest_greater_than_one_thousand);
        openInterest5000View = (TextView) v.findViewById(R.id.option_separate_open_interest_greater_than_five_thousand);
        twoLayoutView = (TextView) v.findViewById(R.id.option_separate_more_chose_two_layout);
        tLayoutView = (TextView) v.findViewById(R.id.option_separate_more_chose_t_layout);

        bindClickListeners(resetView);
        bindClickListeners(finishView);
        bindClickListeners(insideView);
        bindClickListeners(outsideView);
        bindClickListeners(volume0View);
        bindClickListeners(volume1000View);
        bindClickListeners(volume5000View);
        bindClickListeners(openInterest0View);
        bindClickListeners(openInterest1000View);
        bindClickListeners(openInterest5000View);
        bindClickListeners(twoLayoutView);
        bindClickListeners(tLayoutView);

    }

    /**
     * One listener per view, dispatching on the view id. Each popup tap edits selectInfo, but the
     * page only reloads after Finish.
     */
    private void bindClickListeners(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.option_about_action_back:
                        finish();
                        break;

                    // The help button and the tip banner share one action: they open the help page
                    // and log action 7.
                    case R.id.option_about_action_help://帮助页面
                    case R.id.option_about_header_tip_container:
                        RouteLauncher.open(OptionListActivity.this, "https://broker.example/help/options");
                        EventTracker.track(new TrackEvent(2804, 7));
                        break;
                    case R.id.option_about_action_search:
                        openStockSearch();
                        EventTracker.track(new TrackEvent(2804, 6));
                        break;
                    case R.id.option_about_header_close:
                        // Persists the dismissal so onCreate keeps the tip hidden on later visits.
                        StockPrefs.getInstance().putBoolean("key_option_list_tip", true);
                        tipContainer.setVisibility(View.GONE);
                        break;
                    case R.id.option_about_turn_to_fullscreen:

                        // Passes the whole screen state: quote, selections, raw and formatted
                        // expiries, and the page and expiry indices. onActivityResult reads most
                        // of them back under request code 1000.
                        Intent intent = new Intent(OptionListActivity.this, OptionListHorizontalActivity.class);
                        intent.putExtra("extra_stock", quote);
                        intent.putExtra("extra_option_selectinfo", selectInfo);
                        intent.putStringArrayListExtra("extra_option_time", expiryTimes);
                        intent.putStringArrayListExtra("extra_option_time_show", expiryDateTitles);
                        intent.putExtra("tab_index", pageIndex);
                        intent.putExtra("tab_time_index", timeIndex);

                        startActivityForResult(intent, 1000);
                        EventTracker.track(new TrackEvent(2804, 3));

                        break;

                    // Reset clears the filters and sets the layout back to T in preferences and
                    // in storage, and in selectInfo too while page 0 is in use. The page-0 swap
                    // itself waits for Finish.
                    case R.id.option_separate_more_reset:
                        selectInfo.setMoneyness("");
                        selectInfo.setVolumn("");
                        selectInfo.setOpen_interest("");
                        if (TextUtils.equals(selectInfo.getStyle(), "T") || TextUtils.equals(selectInfo.getStyle(), "ALL")) {
                            selectInfo.setLayout(layoutTValue);
                        }

                        updateMoneynessBackgrounds();
                        updateVolumeBackgrounds();
                        updateOpenInterestBackgrounds();
                        updateLayoutButtonBackgrounds();

                        // The preference is written whatever page is showing, while selectInfo's
                        // layout changes only on page 0.
                        StockPrefs.getInstance().putString("key_option_layout", layoutTValue);
                        OptionSelectStorage.save(selectInfo);

                        // The generic reset above leaves the layout buttons unselected, so the T
                        // button is highlighted again when page 0 now uses the T layout.
                        if (TextUtils.equals(selectInfo.getStyle(), "T") || TextUtils.equals(selectInfo.getStyle(), "ALL")) {
                            if (TextUtils.equals(selectInfo.getLayout(), layoutTValue)) {
                                tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                            }
                        }

                        break;

                    // Dismissing first runs the popup's dismiss listener. After saving, slot 0 is
                    // swapped when the chosen layout no longer matches the page style. For
                    // example, style ALL with layout T puts the T-layout fragment in slot 0,
                    // reloads the current expiry, and sets style T.
                    case R.id.option_separate_more_finish:
                        morePopWindow.dismiss();
                        OptionSelectStorage.save(selectInfo);

                        if (TextUtils.equals(selectInfo.getStyle(), "ALL") && TextUtils.equals(selectInfo.getLayout(), "T")) {
                            pagerAdapter.replaceFragment(0, tLayoutFragment);
                            tLayoutFragment.requestOptions(symbol, expiryTimes.get(timeIndex), "");
                            selectInfo.setStyle("T");
                        } else if (TextUtils.equals(selectInfo.getStyle(), "T") && TextUtils.equals(selectInfo.getLayout(), "two")) {
                            pagerAdapter.replaceFragment(0, twoLayoutFragment);
                            twoLayoutFragment.requestOptions(symbol, expiryTimes.get(timeIndex), "");
                            selectInfo.setStyle("ALL");
                        }

                        // Runs after any swap. Page-0 styles never match here, so only the call or
                        // put page reloads with the current filters.
                        if (TextUtils.equals(selectInfo.getStyle(), "PUT")) {
                            putFragment.requestOptions(symbol, expiryTimes.get(timeIndex), "P", hasFilter(), false, false);
                        } else if (TextUtils.equals(selectInfo.getStyle(), "CALL")) {
                            callFragment.requestOptions(symbol, expiryTimes.get(timeIndex), "C", hasFilter(), false, false);
                        }
                        refreshFragments(quote);
                        break;

                    // Each filter group is single choice. The group is reset to unselected, then
                    // the tapped button is highlighted. The value takes effect on Finish.
                    case R.id.option_separate_more_inside:
                        selectInfo.setMoneyness("inside");
                        updateMoneynessBackgrounds();
                        insideView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        logOptionsEvent("价内");
                        break;

                    case R.id.option_separate_more_outside:
                        selectInfo.setMoneyness("outside");
                        updateMoneynessBackgrounds();
                        outsideView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        logOptionsEvent("价外");
                        break;

                    // Volume and open-interest thresholds are stored as the strings "0", "1000"
                    // and "5000". updateVolumeSelection and updateOpenInterestSelection match
                    // against these same strings.
                    case R.id.option_separate_trading_volume_greater_than_zero:
                        selectInfo.setVolumn("0");
                        updateVolumeBackgrounds();
                        volume0View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        logOptionsEvent("成交量大于0");
                        break;

                    case R.id.option_separate_trading_volume_greater_than_one_thousand:
                        selectInfo.setVolumn("1000");
                        updateVolumeBackgrounds();
                        volume1000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        logOptionsEvent("成交量大于1000");
                        break;

                    case R.id.option_separate_trading_volume_greater_than_five_thousand:
                        selectInfo.setVolumn("5000");
                        updateVolumeBackgrounds();
                        volume5000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        logOptionsEvent("成交量大于5000");
                        break;

                    case R.id.option_separate_open_interest_greater_than_zero:
                        selectInfo.setOpen_interest("0");
                        updateOpenInterestBackgrounds();
                        openInterest0View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        logOptionsEvent("未平仓数大于0");
                        break;

                    case R.id.option_separate_open_interest_greater_than_one_thousand:
                        selectInfo.setOpen_interest("1000");
                        updateOpenInterestBackgrounds();
                        openInterest1000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        logOptionsEvent("未平仓数大于1000");
                        break;

                    case R.id.option_separate_open_interest_greater_than_five_thousand:
                        selectInfo.setOpen_interest("5000");
                        updateOpenInterestBackgrounds();
                        openInterest5000View.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        logOptionsEvent("未平仓数大于5000");
                        break;
                    // selectInfo changes only while page 0 is showing, but the preference is
                    // written either way. The preference uses "TWO" while selectInfo stores "two".
                    case R.id.option_separate_more_chose_two_layout:
                        if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {
                            selectInfo.setLayout("two");
                            updateLayoutButtonBackgrounds();
                            twoLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        }
                        StockPrefs.getInstance().putString("key_option_layout", "TWO");
                        logOptionsEvent("二型分布");
                        break;
                    case R.id.option_separate_more_chose_t_layout:
                        if (TextUtils.equals(selectInfo.getStyle(), "ALL") | TextUtils.equals(selectInfo.getStyle(), "T")) {
                            selectInfo.setLayout(layoutTValue);
                            updateLayoutButtonBackgrounds();
                            tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                        }
                        StockPrefs.getInstance().putString("key_option_layout", layoutTValue);
                        logOptionsEvent("T型分布");
                        break;

                }
            }
        });
    }

    /**
     * Resets both layout buttons to the unselected drawable for the current theme. Callers then
     * highlight the one that applies.
     */
    private void updateLayoutButtonBackgrounds() {
        if (isNightMode()) {
            twoLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            tLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            twoLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            tLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    private void updateMoneynessBackgrounds() {
        if (isNightMode()) {
            insideView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            outsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            insideView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            outsideView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    private void updateVolumeBackgrounds() {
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
     * Highlights the moneyness button that matches selectInfo, and gives the other the unselected
     * drawable for the current theme.
     */
    private void updateMoneynessSelection() {
        if (isNightMode()) {
            insideView.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "inside")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            outsideView.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "outside")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            insideView.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "inside")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            outsideView.setBackgroundResource((selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "outside")) ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Same pattern for volume: exactly one button is highlighted when the volume matches "0",
     * "1000" or "5000", and none otherwise.
     */
    private void updateVolumeSelection() {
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
     * Same pattern for open interest, matching "0", "1000" and "5000".
     */
    private void updateOpenInterestSelection() {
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
     * Resets all three open-interest buttons to unselected. Callers highlight the tapped one
     * afterwards.
     */
    private void updateOpenInterestBackgrounds() {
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


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so quote events are received only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the subscription only after a pause. The flag is cleared either way.
        if (needsRefresh) {
            startQuoteUpdates();
        }
        needsRefresh = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the subscription while the screen is not in the foreground, and marks that
        // onResume must restart it.
        stopQuoteUpdates();
        needsRefresh = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Fragment polling stops as well. onStart does not start it again, so polling resumes on
        // the next page selection.
        stopFragmentUpdates();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the configuration change only to the T-layout fragment, when it exists.
        if (tLayoutFragment != null) {
            tLayoutFragment.onOrientationChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The connection is released whenever bindService was called.
        if (serviceBound) {
            unbindService(quoteServiceConnection);
        }
    }

    private void openStockSearch() {
        // Opens the stock search route with the extra_us_option_list flag, using the application
        // context.
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_us_option_list", true);
        RouteLauncher.open(getApplicationContext(), "/stock_search", bundle);
    }

    /**
     * 筛选弹窗显示时，返回键先关闭弹窗
     */
    @Override
    public void onBackPressed() {
        if (morePopWindow.getPopupWindow().isShowing()) {
            morePopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the stock name with a minimum text size of 13dp for auto-resizing, then refreshes the
     * price subtitle.
     */
    private void updateActionBarTitle() {
        if (quote == null || actionBarLayout == null) {
            return;
        }

        if (!TextUtils.isEmpty(quote.name)) {
            AutoResizeTextView title = (AutoResizeTextView) actionBarLayout.findViewById(R.id.option_about_action_bar_stock_name);
            String titleText = quote.name;
            title.setText(titleText);

            float minTextSize = ResourceUtil.dp2px(this, 13);
            title.setMinTextSize(minTextSize);
        }

        updateSubtitle();
    }

    /**
     * Keeps the service only when the binder's object is a QuoteService, and passes the current
     * field to the subscriber. Disconnecting clears both.
     */
    private ServiceConnection quoteServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;

            Object providerObject = binder.getService();
            if (providerObject instanceof QuoteService) {

                quoteService = (QuoteService) providerObject;
            }
            quoteThrottle.setQuoteService(quoteService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            quoteService = null;
            quoteThrottle.setQuoteService((QuoteService) null);
        }
    };

    /**
     * The subtitle reads "price(change percent)". For example, if formatPrice gives 12.34,
     * formatChange gives 0.56 and the percent is 4.75, it shows 12.34(+0.56 +4.75%). A zero change
     * gets no plus sign, and the whole text is colored by the sign of the change.
     */
    private void updateSubtitle() {
        TextView titleView = (TextView) actionBarLayout.findViewById(R.id.option_about_action_bar_subtitle);

        if (subtitleLocked == false) {
            String priceString = MarketUtil.formatPrice(quote.tickSize, quote.current);
            String changeString = String.format("%s%s", quote.change > 0 ? "+" : "", MarketUtil.formatChange(quote.change, quote.type));
            String percent = String.format("%.2f%%", quote.percent);
            percent = String.format("%s %s", changeString, quote.percent > 0 ? "+" + percent : percent);

            String title = String.format("%s(%s)", priceString, percent);

            SpannableString titleSpan = new SpannableString(title);
            titleSpan.setSpan(new ForegroundColorSpan(colorProvider.getChangeColor(quote.change)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleView.setText(titleSpan);
        }
    }

    /**
     * Runs on the main thread. Updates for another symbol, or arriving before any page exists, are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent quoteUpdateEvent) {

        if (pageFragments == null || pageFragments.size() == 0 || !quote.symbol.equals(quoteUpdateEvent.quote.symbol)) {
            return;
        }

        // Merges into the held quote, so the subtitle and the fragments see the same object. The
        // subtitle refreshes on every event, but the fragment refresh is throttled.
        quote.update(quoteUpdateEvent.quote);
        updateSubtitle();

        //判定是否更新，不更新时返回
        if (isThrottled()) {
            return;
        }

        updateLayoutWithQuote(quoteUpdateEvent);

    }

    //100毫秒内的重复更新被忽略
    private static long lastClickTime;

    /**
     * Static, so the window is shared by all instances. For example, events at t, t+50 and t+120
     * ms: the first passes, the second is throttled without moving lastClickTime, and the third
     * passes. A gap of 0 ms also passes.
     */
    public static boolean isThrottled() {
        long now = System.currentTimeMillis();
        long intervalTime = now - lastClickTime;
        if (0 < intervalTime && intervalTime < 100) {
            return true;
        }
        lastClickTime = now;
        return false;
    }


    /**
     * Only the fragment matching the current style receives the merged quote. Each is given the
     * quote first, then notified.
     */
    private void updateLayoutWithQuote(QuoteUpdateEvent quoteUpdateEvent) {
        switch (selectInfo.getStyle()) {
            case "CALL":
                callFragment.setQuote(quote);
                callFragment.onQuoteUpdate(quote);

                break;
            case "PUT":
                putFragment.setQuote(quote);
                putFragment.onQuoteUpdate(quote);
                break;
            case "T":
                tLayoutFragment.setQuote(quote);
                tLayoutFragment.onQuoteUpdate(quote);
                break;
            case "ALL":
                twoLayoutFragment.setQuote(quote);
                twoLayoutFragment.onQuoteUpdate(quote);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (data != null) {
                // Data from the horizontal activity replaces the quote, the selections and both
                // indices.
                quote = data.getExtras().getParcelable("extra_stock");
                selectInfo = (OptionSelectInfo) data.getExtras().getSerializable("extra_option_selectinfo");
                pageIndex = data.getExtras().getInt("tab_index");
                timeIndex = data.getExtras().getInt("tab_time_index");
                expiryDates = data.getExtras().getStringArrayList("extra_option_time");
                if (viewPager != null) {
                    // When the page differs, this fires onPageSelected, which reloads that page
                    // with the restored timeIndex and style.
                    viewPager.setCurrentItem(pageIndex);
                }
                // The tab is reselected only when the titles are already set, because the index
                // refers to them.
                if (timeIndicator != null && timeIndicator.getTabTitles() != null) {
                    if (timeIndicator.getTabTitles().size() > 0) {
                        timeIndicator.selectTab(timeIndex, true);
                    }
                }
            }
        }
    }

    /**
     * Wraps pageFragments. Returning POSITION_NONE from getItemPosition makes every
     * notifyDataSetChanged rebuild the pages, which lets replaceFragment swap slot 0.
     */
    class OptionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public OptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public long getItemId(int position) {
            // The two-layout page has its own id, so a swap in slot 0 shows the other fragment.
            return pageFragments.get(position) == twoLayoutFragment ? getCount() : position;
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        /**
         * Replaces the list entry, pushes the current quote to all fragments, and then notifies
         * the pager, which drops the old page and instantiates the new one under its own item id.
         */
        public void replaceFragment(int index, Fragment fragment) {
            pageFragments.remove(index);
            pageFragments.add(index, fragment);
            refreshFragments(quote);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Reads night mode from the "App" service and falls back to day mode when that service is
     * missing.
     */
    private boolean isNightMode() {
        AppMethodProvider app = (AppMethodProvider) ServiceManager.getService("App");
        if (app == null) {
            return false;
        }
        return app.isNightMode();
    }

    /**
     * The button is highlighted while the popup is open and returns to the theme text color on
     * dismiss.
     */
    private void setSelectButtonState(boolean isSelected) {
        selectButton.setTextColor(
                isSelected ? ResourceUtil.getColor(R.color.blu_level2) : ResourceUtil.getAttrColor(R.attr.attr_text_level2_color, this.getTheme())
        );
    }

    /**
     * Formats as yy/MM/dd in the quote's market time zone, or in America/New_York when the quote
     * has none, so an expiry lands on the market's calendar day and not the device's.
     */
    public String formatDate(long timeInMillis) {
        Date currentTimeInMillis = new java.util.Date(timeInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
        if (quote != null && quote.market != null && !TextUtils.isEmpty(quote.market.timeZone)) {
            sdf.setTimeZone(TimeZone.getTimeZone(quote.market.timeZone));
        } else {
            sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        }
        return sdf.format(currentTimeInMillis);
    }

    // 最多三个日期铺满屏宽，更多时可横向滑动
    private void updateTabWidth() {
        // This runs only after the empty check in loadExpiryDates, so the size is at least 1. On a
        // 1080px screen, 5 dates give 360px each, 2 dates give 540px, and 1 date gives 1080px.
        int width = ResourceUtil.getScreenWidth(this);
        int size = expiryDates.size();
        int spaceWidth;
        if (size >= 3) {
            spaceWidth = (int) (width / 3.0f);
        } else {
            spaceWidth = width / size;
        }
        timeIndicator.setTabWidth(spaceWidth);
    }
}
