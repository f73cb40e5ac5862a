/*
 * Shows the option list for one stock. It reads a quote from the launching intent, fetches a fresh
 * quote, then loads the option expiry dates into a row of date tabs and into the pager's
 * fragments. Page 0 holds the chain fragment for the T layout or the all fragment for the two
 * layout, followed by call and put pages. The shared selectInfo records the style, layout and
 * filter values, and each tab, date or filter change sends a loadOptions call to the fragment that
 * matches the style. Live quotes come in through a bound service and the event bus, are merged
 * into stockQuote, and are forwarded to the shown fragment unless they arrive within 100 ms of the
 * last forwarded one.
 */
package com.sollenex.android.stockmodule.option;

import android.content.ComponentName;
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
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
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
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteDetailSubscriber;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.PrivilegeIntentProvider;
import com.sollenex.util.StockUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pager, popup and subscription state all live in instance fields assigned in onCreate, so every
 * handler below relies on onCreate having run first.
 */
public class OptionListActivity extends StockModuleBaseActivity {

    // fragments
    private OptionChainFragment chainFragment;
    /**
     * Created in onCreate only when the launching intent carried a quote.
     */
    private OptionAllFragment allFragment;
    private OptionCallAndPutFragment callFragment;
    private OptionCallAndPutFragment2 putFragment;
    /**
     * Self reference used inside the anonymous listeners, where a Context is needed for theme
     * colors and dip conversion.
     */
    private OptionListActivity activity;

    // pager
    private NonSwipeableViewPager viewPager;
    /**
     * Backing list for OptionPagerAdapter; index 0 is swapped between the chain and all fragments
     * by replaceFragment, while indexes 1 and 2 hold call and put.
     */
    private ArrayList<Fragment> fragments;
    private OptionPagerAdapter pagerAdapter;

    // tab
    private TabPageIndicator tabIndicator;
    private TimeTabIndicator timeTabIndicator;
    /**
     * One title per pager page, read by getPageTitle, so the string array must have at least as
     * many entries as fragments.
     */
    private String[] tabTitles;
    /**
     * Formatted expiry dates filled by loadOptions and replaced from the fullscreen result;
     * onPageSelected checks whether it is empty before loading anything.
     */
    private ArrayList<String> timeLabels = new ArrayList<>();
    /**
     * The same formatted dates, shown as the date tab titles and passed to the fullscreen screen.
     */
    private ArrayList<String> timeTitles = new ArrayList<>();
    private TextView selectView;

    // pop
    private CustomPopWindow popWindow;
    /**
     * Shared selection state: style is T, ALL, CALL or PUT and names the fragment being shown,
     * layout is T or two, and the moneyness, volume and open interest fields hold filter values,
     * where empty means no filter. It is handed to OptionFilter on reset and finish and to the
     * fullscreen screen.
     */
    private OptionSelectInfo selectInfo = new OptionSelectInfo();
    private View tipContainer;

    // 筛选
    private TextView resetView;
    private TextView finishView;
    /**
     * Filter buttons in the popup; the select click listener makes them clickable only while style
     * is CALL or PUT, and makes the two layout buttons clickable only for T or ALL.
     */
    private TextView insideView;
    private TextView outsideView;
    private TextView volumeZeroView;
    private TextView volumeOneThousandView;
    private TextView volumeFiveThousandView;
    private TextView openInterestZeroView;
    private TextView openInterestOneThousandView;
    private TextView openInterestFiveThousandView;
    private TextView twoLayoutView;
    private TextView tLayoutView;

    // data
    private ArrayList<String> optionTimes;

    /**
     * Quote for the page's stock: set from the intent, replaced by the fetched quote when the
     * symbols match, merged with live updates, and returned by the fullscreen screen.
     */
    private StockQuote stockQuote;
    /**
     * Symbol used for every request; for a quote whose type is 7 it is the quote's
     * underlyingSymbol instead of its own symbol.
     */
    private String stockSymbol;

    // header stock info
    private ImageView fullscreenView;
    private RelativeLayout actionBarLayout;
    /**
     * Only read by updatePriceSubtitle; while true the subtitle text is left unchanged.
     */
    private boolean priceHidden = false;

    // 标志位：onResume 时重新订阅行情
    private boolean needResubscribe = false;

    // 传递到下个界面
    private int timeTabIndex;

    // for subscribe quote
    private MessageChannel messageChannel;
    /**
     * Drives the live quote subscription; subscribeQuote sets its params just before start, and
     * the channel is attached or cleared by the service connection below.
     */
    private HeartbeatController quoteController = new HeartbeatController(new QuoteDetailSubscriber(2000L));
    /**
     * Receives the quote service's binder, unwraps its payload and hands the channel to
     * quoteController.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to PayloadBinder with no check, so the bound service must return
            // that binder type.
            Object payload = ((PayloadBinder) service).getPayload();
            // A payload that is not a MessageChannel leaves the field with its earlier value, and
            // that value is what gets bound.
            if (payload instanceof MessageChannel) {
                messageChannel = (MessageChannel) payload;
            }
            quoteController.bindConnection(messageChannel);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Both the field and the controller's connection are cleared, so the controller no
            // longer holds the lost channel.
            messageChannel = null;
            quoteController.bindConnection(null);
        }
    };

    // 涨跌颜色
    private PrivilegeConfig privilegeConfig = null;

    /**
     * Values stored under key_option_layout; selectInfo uses lowercase "two" for its layout while
     * the preference stores "TWO".
     */
    private final String layoutTwo = "TWO";
    private final String layoutT = "T";

    /**
     * Current pager page, 0 to 2; sent to and restored from the fullscreen screen.
     */
    private int tabIndex = 0;

    /**
     * Set only when bindService was called, so onDestroy unbinds at most once.
     */
    private boolean serviceBound = false;

    /**
     * Order matters here: the quote and symbol are read before the popup and fragments that use
     * them, the pager is built before the service is bound, and the quote fetch at the end starts
     * the chain that loads the expiry dates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout supplies its own bar views, read below through option_about_action_bar.
        getSupportActionBar().hide();
        // Assigned before initPopupWindow because that method measures the screen height through
        // activity.
        activity = this;

        // Without the extra, stockQuote and stockSymbol both stay null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            stockQuote = getIntent().getExtras().getParcelable("extra_stock");
        }
        // Example: a type 7 quote with underlyingSymbol set makes stockSymbol that underlying
        // value, and every later request uses it.
        if (stockQuote != null && stockQuote.type == 7) {
            stockSymbol = stockQuote.underlyingSymbol;
        } else if (stockQuote != null) {
            stockSymbol = stockQuote.symbol;
        }

        privilegeConfig = PrivilegeConfig.getInstance();
        setContentView(R.layout.activity_option_list);
        // initPopupWindow also binds the filter and layout views, which the select click listener
        // below reads.
        initPopupWindow();

        RelativeLayout back = findViewById(R.id.option_about_action_back);
        TextView help = findViewById(R.id.option_about_action_help);
        ImageView more = findViewById(R.id.option_about_action_search);

        tipContainer = findViewById(R.id.option_about_header_tip_container);
        ImageView tip = findViewById(R.id.option_about_header_close);

        actionBarLayout = findViewById(R.id.option_about_action_bar);

        // 显示隐藏操作说明
        boolean isKeyExist = StockPreferences.getStockNameStorage().getBoolean("key_option_list_tip", false);
        tipContainer.setVisibility(isKeyExist ? View.GONE : View.VISIBLE);

        bindClick(back);
        bindClick(help);
        bindClick(more);
        bindClick(tip);
        bindClick(findViewById(R.id.option_about_header_learn));

        tabTitles = getResources().getStringArray(R.array.options);

        tabIndicator = findViewById(R.id.option_about_indicator);

        fullscreenView = findViewById(R.id.option_about_turn_to_fullscreen);
        bindClick(fullscreenView);

        timeTabIndicator = findViewById(R.id.option_about_time_indicator);

        // tab选择弹出菜单
        selectView = findViewById(R.id.option_about_select);

        // Opening the popup highlights the select text, then enables one group of options by
        // style: for T or ALL only the two layout buttons are active and the filter buttons are
        // greyed out; for CALL or PUT it is the reverse.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelectTextColor(true);

                // Both operands are evaluated here; either style value sends the popup into layout
                // mode.
                if(TextUtils.equals(selectInfo.getStyle(), "ALL" ) | TextUtils.equals(selectInfo.getStyle(),"T")){
                    twoLayoutView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    tLayoutView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));

                    insideView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    outsideView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    volumeZeroView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    volumeOneThousandView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    volumeFiveThousandView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    openInterestZeroView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    openInterestOneThousandView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    openInterestFiveThousandView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));

                    insideView.setClickable(false);
                    outsideView.setClickable(false);
                    volumeZeroView.setClickable(false);
                    volumeOneThousandView.setClickable(false);
                    volumeFiveThousandView.setClickable(false);
                    openInterestZeroView.setClickable(false);
                    openInterestOneThousandView.setClickable(false);
                    openInterestFiveThousandView.setClickable(false);

                    twoLayoutView.setClickable(true);
                    tLayoutView.setClickable(true);
                    //刷新筛选的状态

                    updateMoneynessChoice();
                    updateVolumeChoice();
                    updateOpenInterestChoice();
                    // The highlighted layout button follows the style, not selectInfo's layout:
                    // ALL marks the two button and T marks the T button, after updateLayoutChoice
                    // has reset both.
                    if (TextUtils.equals(selectInfo.getStyle(), "ALL")) {
                        updateLayoutChoice();
                        twoLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    } else {
                        updateLayoutChoice();
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                } else {
                    // For CALL or PUT the layout buttons are reset and greyed, while the
                    // update…Background methods keep the stored filter choices highlighted.
                    updateLayoutChoice();
                    twoLayoutView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));
                    tLayoutView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_bg_option_select_none, activity));

                    insideView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    outsideView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    volumeZeroView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    volumeOneThousandView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    volumeFiveThousandView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    openInterestZeroView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    openInterestOneThousandView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));
                    openInterestFiveThousandView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_warrant_separate_color, activity));

                    updateMoneynessBackground();
                    updateVolumeBackground();
                    updateOpenInterestBackground();

                    insideView.setClickable(true);
                    outsideView.setClickable(true);
                    volumeZeroView.setClickable(true);
                    volumeOneThousandView.setClickable(true);
                    volumeFiveThousandView.setClickable(true);
                    openInterestZeroView.setClickable(true);
                    openInterestOneThousandView.setClickable(true);
                    openInterestFiveThousandView.setClickable(true);

                    twoLayoutView.setClickable(false);
                    tLayoutView.setClickable(false);
                }
                // Shown as a drop-down 12 dp below the select view.
                popWindow.showAsDropDown(selectView,0, (int) DisplayUtils.dipToPx(activity, 12.0F));
            }
        });

        // Picking an expiry date reloads only the fragment for the current style; the other pages
        // pick up the new date through timeTabIndex when the pager switches to them.
        timeTabIndicator.setOnTabClickListener(new TimeTabIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TimeTabIndicator tabIndicator, String text, int index, boolean smoothScroll) {
                timeTabIndex = index;
                EventFacade.report(new TrackEvent(2804, 4));
                switch (selectInfo.getStyle()) {
                    case "T":
                        // The tab index maps straight into optionTimes because the tab titles were
                        // built from optionTimes in the same order.
                        chainFragment.loadOptions(stockSymbol, optionTimes.get(index), "");
                        break;
                    case "ALL":
                        allFragment.loadOptions(stockSymbol, optionTimes.get(index), "");
                        break;
                    case "CALL":
                        // Call and put pages pass "C" or "P" and whether any filter is set.
                        callFragment.loadOptions(stockSymbol, optionTimes.get(index), "C", hasActiveFilter(), false, false);
                        break;
                    case "PUT":
                        putFragment.loadOptions(stockSymbol, optionTimes.get(index), "P", hasActiveFilter(), false, false);
                        break;
                    default:
                        break;
                }
            }
        });

        // viewpager
        viewPager = findViewById(R.id.option_about_view_pager);
        viewPager.setEnabled(false);

        fragments = new ArrayList<>();

        // All four fragments are created up front, but only one of chain and all goes into the
        // pager now; the other can be swapped in later by replaceFragment.
        if (stockQuote != null) {
            allFragment = OptionAllFragment.newInstance(stockQuote, "", false);
            callFragment = OptionCallAndPutFragment.newInstance(stockQuote, "", false);
            putFragment = OptionCallAndPutFragment2.newInstance(stockQuote, "", false);
            chainFragment = OptionChainFragment.newInstance(stockQuote, "", false);
        }
        // The saved layout picks page 0; the default T shows the chain fragment. Example: a stored
        // "TWO" puts allFragment at page 0 and sets style ALL with layout "two".
        String layout = StockPreferences.getStockNameStorage().getString("key_option_layout", "T");
        // 默认展示
        if (layout.equals(layoutT)) {
            fragments.add(chainFragment);
            selectInfo.setLayout("T");
            selectInfo.setStyle("T");
        } else if (layout.equals(layoutTwo)) {
            fragments.add(allFragment);
            selectInfo.setLayout("two");
            selectInfo.setStyle("ALL");
        }
        // Call and put follow at pages 1 and 2.
        fragments.add(callFragment);
        fragments.add(putFragment);

        pagerAdapter = new OptionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Switching page sets the style, loads that page's fragment for the current expiry, stops
        // refreshing on all fragments and restarts it for the new one.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabIndex = position;
                // Returning early keeps optionTimes.get from running before any dates exist;
                // tabIndex is still recorded.
                if (timeLabels != null && timeLabels.size() <= 0) {
                    return;
                }

                switch (position) {
                    case 0:
                        if ((TextUtils.equals(selectInfo.getLayout(), "T"))){
                            selectInfo.setStyle("T");
                            chainFragment.loadOptions(stockSymbol, optionTimes.get(timeTabIndex), "");
                            // stopFragments runs after loadOptions and before the start call, so
                            // only this page keeps refreshing.
                            stopFragments();
                            chainFragment.startRefresh();
                        } else {
                            selectInfo.setStyle("ALL");
                            allFragment.loadOptions(stockSymbol, optionTimes.get(timeTabIndex), "");
                            stopFragments();
                            allFragment.startRefresh();
                        }
                        // Page 0 clears all three filters and resets their buttons, so
                        // hasActiveFilter is false when call or put is opened next.
                        selectInfo.setMoneyness("");
                        selectInfo.setVolumn("");
                        selectInfo.setOpen_interest("");
                        updateMoneynessChoice();
                        updateVolumeChoice();
                        updateOpenInterestChoice();
                        trackTabEvent("全部类型");
                        break;
                    case 1:
                        selectInfo.setStyle("CALL");
                        callFragment.loadOptions(stockSymbol, optionTimes.get(timeTabIndex), "C", hasActiveFilter(), false, false);
                        stopFragments();
                        callFragment.startAutoRefresh();
                        trackTabEvent("看涨");
                        break;
                    case 2:
                        selectInfo.setStyle("PUT");
                        putFragment.loadOptions(stockSymbol, optionTimes.get(timeTabIndex), "P", hasActiveFilter(), false, false);
                        stopFragments();
                        putFragment.startPolling();
                        trackTabEvent("看跌");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        tabIndicator.setViewPager(viewPager);
        // With the limit equal to the page count, no page is destroyed while off screen, so the
        // handlers can call loadOptions on pages that are not shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0, true);

        // bind service for quote
        PrivilegeIntentProvider provider = (PrivilegeIntentProvider) RouterFacade.INSTANCE
                .getPlugin("App");
        // The quote service is bound only when the App plugin exists; serviceBound records this
        // for onDestroy.
        if (provider != null) {
            this.bindService(provider.createQuoteServiceIntent(), serviceConnection, BIND_AUTO_CREATE);
            serviceBound = true;
        }

        // Its success callback goes on to load the expiry dates.
        fetchStockQuote(false);
    }

    /**
     * Reports which pager tab was opened, under the tab property.
     */
    private void trackTabEvent(String tab) {
        TrackEvent event = new TrackEvent(2804, 1);
        event.addProperty("tab", tab);
        EventFacade.report(event);
    }

    /**
     * Reports which popup option was picked, under the options property.
     */
    private void trackOptionEvent(String option) {
        TrackEvent event = new TrackEvent(2804, 2);
        event.addProperty("options", option);
        EventFacade.report(event);
    }

    /**
     * True when any of the three filters holds a non-empty value; for example volume "0" counts as
     * active, because only emptiness is tested.
     */
    private boolean hasActiveFilter() {
        String moneyness = selectInfo.getMoneyness();
        String volumn = selectInfo.getVolumn();
        String open_interest = selectInfo.getOpen_interest();

        return !TextUtils.isEmpty(moneyness) || !TextUtils.isEmpty(volumn) || !TextUtils.isEmpty(open_interest);
    }

    /**
     * Stops periodic refresh on each fragment; each fragment type names its stop method
     * differently.
     */
    private void stopFragments() {
        if (chainFragment != null) {
            chainFragment.stopRefresh();
        }
        allFragment.stopRefresh();
        callFragment.stopAutoRefresh();
        putFragment.stopPolling();
    }

    /**
     * Requests expiry dates for symbol. A non-empty list fills the date tabs and loads the first
     * date into the page-0 fragment chosen by the saved layout and into both call and put; an
     * empty or missing list puts the chain fragment at page 0 and shows empty views. Errors are
     * ignored.
     */
    private void loadOptions(final String symbol) {
        StockModuleManager.getInstance().getBasicApi().getOptionExpirationDates(symbol, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Walks data, then data.items; a missing or empty object leaves optionTimes as it
                // was.
                JsonObject info = result.getAsJsonObject("data");
                if (info != null) {
                    if (!TextUtils.equals("{}", info.toString())){
                        JsonArray arr = info.getAsJsonArray("items");
                        if (arr != null) {
                            if (!TextUtils.equals(arr.toString(), "")){
                                optionTimes = (ArrayList<String>) JsonFieldReader.toStringList(arr);
                            }
                        }
                    }
                }
                // The layout preference is read again, so a change saved from the popup since
                // onCreate is honoured here.
                String layout = StockPreferences.getStockNameStorage().getString("key_option_layout", "T");
                if (optionTimes != null && optionTimes.size() != 0) {
                    timeTabIndicator.setVisibility(View.VISIBLE);
                    selectView.setClickable(true);
                    for(int i = 0; i < optionTimes.size(); i++) {
                        // Each item is an epoch time in seconds, multiplied by 1000 for
                        // milliseconds; for example 1700000000 becomes 1700000000000 ms and is
                        // then formatted yy/MM/dd in the market's zone. A non-numeric item throws
                        // NumberFormatException from Long.valueOf.
                        String text = formatDate(Long.valueOf(optionTimes.get(i)) *1000L);
                        timeLabels.add(text);
                        String text2 = formatDate(Long.valueOf(optionTimes.get(i)) *1000L);
                        timeTitles.add(text2);
                    }
                    timeTabIndicator.setTitles(timeTitles);
                    // timeTabIndex is 0 on the first load, or the date picked earlier.
                    timeTabIndicator.selectTab(timeTabIndex,true);

                    // updateTabWidth reads the size of timeLabels, so it runs after the loop has
                    // filled it.
                    updateTabWidth();
                    setupTimeIndicatorTouch();
                    if (layout.equals(layoutT)) {
                        // The first expiry, optionTimes.get(0), is loaded whatever timeTabIndex
                        // holds.
                        chainFragment.loadOptions(symbol, optionTimes.get(0), "");
                    } else if(layout.equals(layoutTwo)) {
                        allFragment.loadOptions(symbol, optionTimes.get(0), "");
                    }
                    callFragment.loadOptions(symbol, optionTimes.get(0), "C", hasActiveFilter(), false, false);
                    putFragment.loadOptions(symbol, optionTimes.get(0), "P", hasActiveFilter(), false, false);
                } else {
                    // Both branches put the chain fragment at page 0, whatever the layout.
                    if(layout.equals(layoutT)) {
                        pagerAdapter.replaceFragment(0, chainFragment);
                    } else if(layout.equals(layoutTwo)) {
                        pagerAdapter.replaceFragment(0, chainFragment);
                    }
                    chainFragment.showEmptyView();
                    callFragment.showEmpty();
                    putFragment.showEmptyView();
                    timeTabIndicator.setVisibility(View.GONE);
                    selectView.setClickable(false);
                }
            }
            @Override
            public void onErrorResponse(SNBFClientException ex) {
            }
        });
    }

    /**
     * On success the result updates the header and the subscription, is handed to all four
     * fragments, and then the expiry dates are requested; on error nothing further runs, so the
     * dates are not requested.
     */
    private void fetchStockQuote(final boolean fromRefresh) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        StockModuleManager.getInstance().getBasicApi().getStockQuote(stockSymbol, new HostBoundListener<StockQuote>(this) {
            @Override
            public void onResponse(StockQuote result) {
                onQuoteFetched(result, fromRefresh);
                dispatchQuote(result);
                loadOptions(stockSymbol);
            }
            @Override
            public void onErrorResponse(SNBFClientException ex) {
            }
        });
    }

    /**
     * Hands the quote to all four fragments, whether or not they are in the pager; call and all
     * use setQuote, while put and chain use setStockQuote.
     */
    private void dispatchQuote(StockQuote quo) {
        allFragment.setQuote(quo);
        callFragment.setQuote(quo);
        putFragment.setStockQuote(quo);
        chainFragment.setStockQuote(quo);
    }

    /**
     * Takes the fetched quote only when the activity had one from the intent and the symbols
     * match. For a type 7 quote, stockSymbol is its underlying, so the fetched quote replaces it
     * when its symbol equals that underlying.
     */
    private void onQuoteFetched(StockQuote result, boolean fromRefresh) {
        if (stockQuote == null) {
            return;
        }

        if (TextUtils.equals(result.symbol, stockSymbol)) {
            stockQuote = result;
            updateActionBar();
            subscribeQuote();
        }
    }

    /**
     * Params are rebuilt from the current stockQuote before start, so a resume after a quote
     * change subscribes for the new quote.
     */
    private void subscribeQuote() {
        setQuoteParams();
        quoteController.start();
    }

    private void setQuoteParams() {
        QuoteRequestParams params = new QuoteRequestParams(stockQuote, 5);
        quoteController.setParams(params);
    }

    private void stopQuoteUpdates() {
        quoteController.stop();
    }

    /**
     * Because the listener returns false for every event, touches still reach the indicator's own
     * handling.
     */
    private void setupTimeIndicatorTouch() {
        timeTabIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                }
                //  return true：拦截事件，不再分发
                return false;
            }
        });
    }

    /**
     * The popup is full width (-1) and 70% of screen height, for example 1400 px on a 2000 px tall
     * screen; dismissing it restores the select text's normal colour.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.option_separate_more_custom_layout, null);
        bindPopupViews(view);
        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)
                .size(-1, (int) (DisplayUtils.getScreenHeightCompat(activity)* 0.7))
                .create();
        popWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateSelectTextColor(false);
            }
        });
    }

    /**
     * Looks up every filter and layout view in the popup content and routes their clicks through
     * bindClick.
     */
    private void bindPopupViews(View contentView) {
        resetView = contentView.findViewById(R.id.option_separate_more_reset);
        finishView = contentView.findViewById(R.id.option_separate_more_finish);
        insideView = contentView.findViewById(R.id.option_separate_more_inside);
        outsideView = contentView.findViewById(R.id.option_separate_more_outside);

        volumeZeroView = contentView.findViewById(R.id.option_separate_trading_volume_greater_than_zero);
        volumeOneThousandView = contentView.findViewById(R.id.option_separate_trading_volume_greater_than_one_thousand);
        volumeFiveThousandView = contentView.findViewById(R.id.option_separate_trading_volume_greater_than_five_thousand);

        openInterestZeroView = contentView.findViewById(R.id.option_separate_open_interest_greater_than_zero);
        openInterestOneThousandView = contentView.findViewById(R.id.option_separate_open_interest_greater_than_one_thousand);
        openInterestFiveThousandView = contentView.findViewById(R.id.option_separate_open_interest_greater_than_five_thousand);

        twoLayoutView = contentView.findViewById(R.id.option_separate_more_chose_two_layout);
        tLayoutView = contentView.findViewById(R.id.option_separate_more_chose_t_layout);

        bindClick(resetView);
        bindClick(finishView);
        bindClick(insideView);
        bindClick(outsideView);

        bindClick(volumeZeroView);
        bindClick(volumeOneThousandView);
        bindClick(volumeFiveThousandView);

        bindClick(openInterestZeroView);
        bindClick(openInterestOneThousandView);
        bindClick(openInterestFiveThousandView);

        bindClick(twoLayoutView);
        bindClick(tLayoutView);
    }

    /**
     * One listener for every clickable view, dispatching on the view id; an id that matches no
     * branch does nothing.
     */
    private void bindClick(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.option_about_action_back) {
                    finish();
                } else if (id == R.id.option_about_action_help || id == R.id.option_about_header_learn) {
                    // Help and learn both open the same help page.
                    DefaultUrlOpener.INSTANCE.open(OptionListActivity.this,
                            "https://broker.example/help/options");
                    EventFacade.report(new TrackEvent(2804, 7));

                } else if (id == R.id.option_about_action_search) {
                    openSearch();
                    EventFacade.report(new TrackEvent(2804, 6));

                } else if (id == R.id.option_about_header_close) {
                    // Stored persistently, so the tip stays hidden on later visits too.
                    StockPreferences.getStockNameStorage().putBoolean("key_option_list_tip", true);
                    tipContainer.setVisibility(View.GONE);

                } else if (id == R.id.option_about_turn_to_fullscreen) {
                    // Passes the full page state to the landscape screen with request code 1000;
                    // onActivityResult reads the same keys back.
                    Intent fullscreenIntent = new Intent(OptionListActivity.this, OptionListHorizontalActivity.class);
                    fullscreenIntent.putExtra("extra_stock", stockQuote);
                    fullscreenIntent.putExtra("extra_option_selectinfo", selectInfo);
                    fullscreenIntent.putStringArrayListExtra("extra_option_time", optionTimes);
                    fullscreenIntent.putStringArrayListExtra("extra_option_time_show", timeTitles);
                    fullscreenIntent.putExtra("tab_index", tabIndex);
                    fullscreenIntent.putExtra("tab_time_index", timeTabIndex);
                    startActivityForResult(fullscreenIntent, 1000);
                    EventFacade.report(new TrackEvent(2804, 3));

                } else if (id == R.id.option_separate_more_reset) {
                    // Reset clears the filters and forces layout T in both selectInfo and the
                    // stored preference, but does not swap the page-0 fragment; that happens on
                    // finish.
                    selectInfo.setMoneyness("");
                    selectInfo.setVolumn("");
                    selectInfo.setOpen_interest("");
                    selectInfo.setLayout("T");

                    updateMoneynessChoice();
                    updateVolumeChoice();
                    updateOpenInterestChoice();
                    updateLayoutChoice();

                    StockPreferences.getStockNameStorage().putString("key_option_layout", layoutT);
                    OptionFilter.setSelectInfo(selectInfo);
                    // The T button is highlighted only while the popup is in layout mode, that is,
                    // with style T or ALL.
                    if ((TextUtils.equals(selectInfo.getStyle(), "T") || TextUtils.equals(selectInfo.getStyle(), "ALL"))
                            && TextUtils.equals(selectInfo.getLayout(), "T")){
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }

                } else if (id == R.id.option_separate_more_finish) {
                    // Finish publishes selectInfo to OptionFilter, then matches page 0 to the
                    // chosen layout: ALL with layout T swaps in the chain fragment and style
                    // becomes T, while T with layout two swaps in the all fragment and style
                    // becomes ALL. For CALL or PUT the current page reloads with the filters.
                    popWindow.dismiss();
                    OptionFilter.setSelectInfo(selectInfo);

                    if (TextUtils.equals(selectInfo.getStyle(),"ALL") && TextUtils.equals(selectInfo.getLayout(), "T")) {
                        pagerAdapter.replaceFragment(0, chainFragment);
                        chainFragment.loadOptions(stockSymbol, optionTimes.get(timeTabIndex), "");
                        selectInfo.setStyle("T");
                    } else if (TextUtils.equals(selectInfo.getStyle(),"T") && TextUtils.equals(selectInfo.getLayout(), "two")) {
                        pagerAdapter.replaceFragment(0, allFragment);
                        allFragment.loadOptions(stockSymbol, optionTimes.get(timeTabIndex), "");
                        selectInfo.setStyle("ALL");
                    }
                    if (TextUtils.equals(selectInfo.getStyle(), "PUT")) {
                        putFragment.loadOptions(stockSymbol, optionTimes.get(timeTabIndex), "P", hasActiveFilter(), false, false);
                    }  else if (TextUtils.equals(selectInfo.getStyle(),  "CALL")) {
                        callFragment.loadOptions(stockSymbol, optionTimes.get(timeTabIndex), "C", hasActiveFilter(), false, false);
                    }
                    // All fragments get the current quote again after any swap or reload.
                    dispatchQuote(stockQuote);

                } else if (id == R.id.option_separate_more_inside) {
                    // Each filter button resets its group's backgrounds, then highlights itself,
                    // so each group keeps a single value.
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
                    // Volume values are stored as the strings "0", "1000" and "5000";
                    // updateVolumeBackground compares against the same strings.
                    selectInfo.setVolumn("0");
                    updateVolumeChoice();
                    volumeZeroView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("成交量大于0");

                } else if (id == R.id.option_separate_trading_volume_greater_than_one_thousand) {
                    selectInfo.setVolumn("1000");
                    updateVolumeChoice();
                    volumeOneThousandView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("成交量大于1000");

                } else if (id == R.id.option_separate_trading_volume_greater_than_five_thousand) {
                    selectInfo.setVolumn("5000");
                    updateVolumeChoice();
                    volumeFiveThousandView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("成交量大于5000");

                }  else if (id == R.id.option_separate_open_interest_greater_than_zero) {
                    // Open interest uses the same string values as volume and is matched the same
                    // way in updateOpenInterestBackground.
                    selectInfo.setOpen_interest("0");
                    updateOpenInterestChoice();
                    openInterestZeroView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("未平仓数大于0");

                } else if (id == R.id.option_separate_open_interest_greater_than_one_thousand) {
                    selectInfo.setOpen_interest("1000");
                    updateOpenInterestChoice();
                    openInterestOneThousandView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("未平仓数大于1000");

                } else if (id == R.id.option_separate_open_interest_greater_than_five_thousand) {
                    selectInfo.setOpen_interest("5000");
                    updateOpenInterestChoice();
                    openInterestFiveThousandView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    trackOptionEvent("未平仓数大于5000");

                } else if (id == R.id.option_separate_more_chose_two_layout) {
                    // selectInfo's layout changes only while style is T or ALL, but the preference
                    // is saved in either case.
                    if(TextUtils.equals(selectInfo.getStyle(), "ALL" ) | TextUtils.equals(selectInfo.getStyle(),"T")){
                        selectInfo.setLayout("two");
                        updateLayoutChoice();
                        twoLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                    StockPreferences.getStockNameStorage().putString("key_option_layout", layoutTwo);
                    trackOptionEvent("二型分布");

                } else if (id == R.id.option_separate_more_chose_t_layout) {
                    if(TextUtils.equals(selectInfo.getStyle(), "ALL" ) | TextUtils.equals(selectInfo.getStyle(),"T")){
                        selectInfo.setLayout("T");
                        updateLayoutChoice();
                        tLayoutView.setBackgroundResource(R.drawable.blu_2f97ff_corner_2dp);
                    }
                    StockPreferences.getStockNameStorage().putString("key_option_layout", layoutT);
                    trackOptionEvent("T型分布");

                }
            }
        });
    }

    /**
     * Resets both layout buttons to the unselected background for day or night mode; callers then
     * highlight the chosen one.
     */
    private void updateLayoutChoice(){
        if (isNightMode()) {
            twoLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            tLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            twoLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            tLayoutView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Resets both moneyness buttons to the unselected background, before a caller highlights one.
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
     * Resets all three volume buttons to the unselected background.
     */
    private void updateVolumeChoice() {
        if (isNightMode()) {
            volumeZeroView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            volumeOneThousandView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            volumeFiveThousandView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            volumeZeroView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            volumeOneThousandView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            volumeFiveThousandView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Unlike updateMoneynessChoice, this keeps the stored choice highlighted: moneyness "inside"
     * gives insideView the blue background and outsideView the plain one.
     */
    private void updateMoneynessBackground() {
        if (isNightMode()) {
            insideView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "inside")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            outsideView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "outside")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            insideView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "inside")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            outsideView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getMoneyness(), "outside")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Highlights the volume button matching the stored value; for example "1000" marks only
     * volumeOneThousandView.
     */
    private void updateVolumeBackground() {
        if (isNightMode()) {
            volumeZeroView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "0")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            volumeOneThousandView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "1000")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            volumeFiveThousandView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "5000")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            volumeZeroView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "0")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            volumeOneThousandView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "1000")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            volumeFiveThousandView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getVolumn(), "5000")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Highlights the open interest button matching the stored value, the others getting the plain
     * background for the current mode.
     */
    private void updateOpenInterestBackground() {
        if (isNightMode()) {
            openInterestZeroView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "0")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            openInterestOneThousandView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "1000")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
            openInterestFiveThousandView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "5000")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text_night);
        } else {
            openInterestZeroView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "0")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            openInterestOneThousandView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "1000")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
            openInterestFiveThousandView.setBackgroundResource(selectInfo != null && TextUtils.equals(selectInfo.getOpen_interest(), "5000")
                    ? R.drawable.blu_2f97ff_corner_2dp : R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Resets all three open interest buttons to the unselected background.
     */
    private void updateOpenInterestChoice() {
        if (isNightMode()) {
            openInterestZeroView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            openInterestOneThousandView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
            openInterestFiveThousandView.setBackgroundResource(R.drawable.bg_warrant_separate_text_night);
        } else {
            openInterestZeroView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            openInterestOneThousandView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
            openInterestFiveThousandView.setBackgroundResource(R.drawable.bg_warrant_separate_text);
        }
    }

    /**
     * Splits the screen width so at most three date tabs fit on screen; for example a 1080 px
     * screen gives 360 px per tab with 5 dates and 540 px with 2.
     */
    private void updateTabWidth() {
        int width = DisplayUtils.getScreenWidthCompat(this);
        int size = timeLabels.size();

        if (size >= 3) {
            width = (int) (width / 3.0f);
        } else {
            width = width / size;
        }
        timeTabIndicator.setTabWidth(width);
    }

    /**
     * Event bus registration is paired with onStop, so quote events arrive only while the activity
     * is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Resubscribes only after a pause, because the first subscription is started by
     * onQuoteFetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needResubscribe) {
            subscribeQuote();
        }
        needResubscribe = false;
    }

    /**
     * Live quotes stop while paused, and the flag asks onResume to restart them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopQuoteUpdates();
        needResubscribe = true;
    }

    /**
     * Besides unregistering, every fragment's periodic refresh is stopped; onPageSelected restarts
     * one when the page changes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        stopFragments();
    }

    /**
     * Only the chain fragment is told about a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (chainFragment != null) {
            chainFragment.resetAdapter();
        }
    }

    /**
     * The service is unbound whenever it was bound in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Opens the search route with extra_us_option_list set in its bundle.
     */
    private void openSearch(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_us_option_list",true);
        DefaultUrlOpener.INSTANCE.open(getApplicationContext(), "/stock_search", bundle);
    }

    /**
     * Back closes the popup first when it is showing, and leaves the screen only otherwise.
     */
    @Override
    public void onBackPressed() {
        if (popWindow.getPopupWindow().isShowing()) {
            popWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The name is set only when non-empty, with a 13 dp minimum size for the auto-resizing text.
     */
    private void updateActionBar() {
        if (stockQuote == null || actionBarLayout == null) {
            return;
        }
        if (!TextUtils.isEmpty(stockQuote.name)) {
            AutoResizeTextView nameTxt = actionBarLayout.findViewById(R.id.option_about_action_bar_stock_name);
            nameTxt.setText(stockQuote.name);
            nameTxt.setMinTextSize(DisplayUtils.dipToPx(this, 13.0F));
        }

        updatePriceSubtitle();
    }

    /**
     * Builds "price(change percent)" with a leading + for positive values; for example change 0.3
     * and percent 2.456 give "(+… +2.46%)", the price and change text coming from StockUtils. The
     * whole text is coloured with what privilegeConfig.resolveCode returns for the change.
     */
    private void updatePriceSubtitle() {
        TextView priceTxt = actionBarLayout.findViewById(R.id.option_about_action_bar_subtitle);
        if (!priceHidden) {
            String currentPrice = StockUtils.formatPrice(stockQuote.tickSize, (double) stockQuote.current);
            String changeStr = String.format("%s%s", stockQuote.change > 0.0 ? "+" : "",
                    StockUtils.formatChange(stockQuote.change, stockQuote.type, stockQuote.tickSize));
            String percentStr = String.format("%.2f%%", stockQuote.percent);
            String subtitle = String.format("%s(%s %s)", currentPrice, changeStr,
                    stockQuote.percent > 0.0 ? "+" + percentStr : percentStr);
            SpannableString ss = new SpannableString(subtitle);
            ss.setSpan(new ForegroundColorSpan(privilegeConfig.resolveCode(stockQuote.change)), 0, subtitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTxt.setText(ss);
        }
    }

    /**
     * Runs on the main thread; ignores events before fragments exist or for another symbol, merges
     * the event into stockQuote and refreshes the header each time, and forwards it to a fragment
     * only when not debounced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        if (!stockQuote.symbol.equals(event.quote.symbol)) {
            return;
        }

        stockQuote.updateQuotec(event.quote);
        updatePriceSubtitle();

        if (shouldDebounce()) {
            return;
        }

        dispatchQuoteUpdate(event);
    }

    /**
     * Uses a static timestamp, so it is shared by all instances. Example: with the last dispatch
     * at 1000 ms, an event at 1050 is dropped and one at 1120 passes and moves the mark to 1120; a
     * delta of 0 or less passes too.
     */
    public static boolean shouldDebounce() {
        long now = System.currentTimeMillis();
        long delta = now - lastDispatchTime;
        if (0 < delta && delta < 100L) {
            return true;
        }
        lastDispatchTime = now;
        return false;
    }

    /**
     * Only the fragment matching the current style gets the merged quote and an adapter refresh.
     */
    private void dispatchQuoteUpdate(QuoteUpdateEvent event) {
        switch (selectInfo.getStyle()) {
            case "CALL":
                callFragment.setQuote(stockQuote);
                callFragment.refreshAdapterQuote(stockQuote);
                break;
            case "PUT":
                putFragment.setStockQuote(stockQuote);
                putFragment.updateAdapterQuote(stockQuote);
                break;
            case "T":
                chainFragment.setStockQuote(stockQuote);
                chainFragment.updateQuote(stockQuote);
                break;
            case "ALL":
                allFragment.setQuote(stockQuote);
                allFragment.updateQuote(stockQuote);
                break;
            default:
                break;
        }
    }

    /**
     * Starts at 0, so the first event is always forwarded.
     */
    private static long lastDispatchTime;

    /**
     * Returns true to the base activity's swipe-back hook.
     */
    @Override
    protected boolean shouldSwipeBack() {
        return true;
    }

    /**
     * Restores the state returned by the fullscreen screen under the keys it was sent with; moving
     * the pager to tabIndex lets onPageSelected reload when the page differs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (data != null) {
                stockQuote = data.getExtras().getParcelable("extra_stock");
                selectInfo = (OptionSelectInfo) data.getExtras().getSerializable("extra_option_selectinfo");
                tabIndex = data.getExtras().getInt("tab_index");
                timeTabIndex = data.getExtras().getInt("tab_time_index");

                // timeLabels takes the list sent under extra_option_time, so only its emptiness
                // matters to onPageSelected afterwards.
                timeLabels = data.getExtras().getStringArrayList("extra_option_time");

                if (viewPager != null) {
                    viewPager.setCurrentItem(tabIndex);
                }

                // The date tab is reselected only when the indicator already has titles.
                if (timeTabIndicator != null && timeTabIndicator.getTabTitles() != null && timeTabIndicator.getTabTitles().size() > 0) {
                    timeTabIndicator.selectTab(timeTabIndex, true);
                }
            }
        }
    }

    /**
     * Asks the App plugin; without the plugin, day mode is assumed.
     */
    private boolean isNightMode() {
        CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE
                .getPlugin("App");
        if (provider == null) {
            return false;
        }
        return provider.isNightMode();
    }

    /**
     * The select text is blue while the popup is open and goes back to the theme's level-two text
     * colour when it closes.
     */
    private void updateSelectTextColor(boolean state) {
        selectView.setTextColor(state ? ResourceUtil.getColor(R.color.blu_level2)
                : ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, getTheme()));
    }

    /**
     * Serves pages straight from fragments and tabTitles, so changes to the list take effect after
     * notifyDataSetChanged.
     */
    class OptionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public OptionPagerAdapter(FragmentManager fm) {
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
         * The fragment's identity hash is used as the id, so putting another fragment at page 0
         * gives a new id and FragmentPagerAdapter builds a new page instead of reusing the old
         * one.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Swaps the fragment at poss, hands the current quote to all fragments and notifies; with
         * getItemPosition returning POSITION_NONE, every page is rebuilt.
         */
        public void replaceFragment(int poss, Fragment fragment) {
            fragments.remove(poss);
            fragments.add(poss, fragment);
            dispatchQuote(stockQuote);
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on each notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object any) {
            return POSITION_NONE;
        }
    }

    /**
     * Formats epoch milliseconds as yy/MM/dd in the market's time zone, falling back to
     * America/New_York when the quote, its market or the zone name is missing; a new
     * SimpleDateFormat is made on each call.
     */
    public String formatDate(long date) {
        Date dateApi = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
        TimeZone timeZone = stockQuote == null || stockQuote.market == null || TextUtils.isEmpty(stockQuote.market.timeZone) ? TimeZone.getTimeZone("America/New_York") : TimeZone.getTimeZone(stockQuote.market.timeZone);
        sdf.setTimeZone(timeZone);
        return sdf.format(dateApi);
    }

}
