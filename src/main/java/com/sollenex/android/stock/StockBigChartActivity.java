/*
 * Shows a full-screen chart for one stock taken from a list passed in the launching intent, and
 * lets the user step through that list, pick a chart period and read a summary header of price,
 * high, low, open and turnover. Each switch builds a new ChartFragment, fills the header from the
 * list entry, then fetches a fresh quote; that reply replaces currentQuote and starts two
 * queriers, which get the bound MessageService once the connection arrives. While resumed,
 * QuotecEvent messages from EventBus push live prices into the chart and the price line. Selecting
 * a candle swaps the header to that candle's values until the selection is cleared. Leaving
 * returns the last index and period in the result intent.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.preference.settings;
import com.sollenex.android.base.querier.QuoteQuerier;
import com.sollenex.android.base.querier.throttle.CoalescingThrottle;
import com.sollenex.android.base.querier.throttle.DebounceThrottle;
import com.sollenex.android.base.querier.event.QuotecEvent;
import com.sollenex.android.base.querier.request.MinuteRequest;
import com.sollenex.android.base.querier.request.QuerySpec;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ActivityHelper;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.adapter.StockListAdapter;
import com.sollenex.android.stock.helper.StockChartListener;
import com.sollenex.android.stock.helper.DelayedQuoteHelper;
import com.sollenex.android.stock.helper.StockRecordStore;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.ChartActionListener;
import com.sollenex.android.stockchart.fragment.ChartFragment;
import com.sollenex.android.stockchart.fragment.listener.KlineSettingProvider;
import com.sollenex.android.stockchart.fragment.listener.SettingsOpenListener;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.util.ChartInitializer;
import com.sollenex.android.stockchart.util.ChartPeriodManager;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.pankou.listener.PankouListener;
import com.sollenex.android.trade.view.PeriodSelectorPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockBigChartActivity extends BaseActivity
        implements View.OnClickListener, ChartFragment.ChartFragmentListener,
        PankouListener {

    /**
     * Intent extra keys. The list extra must hold a non-empty parcelable list of StockQuote, and
     * the index must be a valid position in it, because onCreate reads both without checks;
     * finishWithResult writes the index and period back under the same keys.
     */
    public static final String PARA_STOCK_LIST = "extra.stock_list";
    public static final String PARA_STOCK_INDEX = "extra.stock_index";
    public static final String PARA_CHART_PERIOD = "extra.chart_period";
    /**
     * Static, so it is shared by every instance; it holds the time of the last accepted prev/next
     * tap, used by isRapidClick.
     */
    private static long lastClickTime;

    private View stockNameContainer, navWrapper, stockListContainer, stockExpandArrow;
    private TextView stockCodeView, currentPriceView, highValueView, lowValueView, prvBtnView, nextBtnView,
            openValueView, turnRateValueView, fundPriceView, fundPriceTimeView;
    private AutoResizeTextView stockNameView;
    private ImageView closeBtnView;
    private ListView stockListView;
    private LinearLayout fundStockInfoWrapper, normalStockInfoWrapper, periodContainerView;
    private ChartFragment chartFragment;
    /**
     * Read once in onCreate and then shared with the list adapter; positions in it are the indexes
     * used by currentIndex, showChart and scrollListTo.
     */
    private ArrayList<StockQuote> stockList = null;
    private ColorStateList tabTextColor;
    private Drawable tabSelectedBackground;
    /**
     * Period value string for the chart. It is set from the intent, from tab clicks and from the
     * popup, read back from the fragment on each switch, and returned in the result.
     */
    private String chartPeriod;
    private ChartScaler quoteColors = ChartScaler.getInstance();
    /**
     * Tag put on the text of the "more" tab only, so findViewWithTag can find that one view to
     * relabel it.
     */
    private String moreTag = "more_text";
    private StockListAdapter stockListAdapter;
    private int currentIndex = 0;
    /**
     * Replaced by the fetched quote in onQuoteLoaded and changed in place by live quotec events,
     * so it may hold newer data than the entry in stockList.
     */
    private StockQuote currentQuote;
    /**
     * When true, updateQuoteInfo shows the fund price and date block instead of the
     * high/low/open/turnover block.
     */
    private boolean fundMode = false;
    /**
     * Both queriers are given their request in startQueriers and their message service by the
     * service connection; they are stopped in onPause.
     */
    private QuoteQuerier quoteQuerier = new QuoteQuerier(new CoalescingThrottle(2000));
    private QuoteQuerier minuteQuerier = new QuoteQuerier(new DebounceThrottle(2000));
    private MessageService messageService = null;
    private Handler uiHandler = new Handler();
    /**
     * True while a candle is selected, so refreshCurrentPrice leaves the header showing that
     * candle instead of the live price.
     */
    private boolean klineSelected = false;
    /**
     * Set in onPause; while it is true onQuoteLoaded does not start the queriers, and onResume
     * clears it and starts them.
     */
    private boolean wasPaused = false;
    private ChartPeriodManager chartPeriodManager = new ChartPeriodManager(false);
    /**
     * Sends chart interactions to event tracking, each tagged with the symbol and type of
     * currentQuote at the time of the call. It is handed to each new fragment and also called by
     * the period tab click handler.
     */
    ChartActionListener chartActionListener = new ChartActionListener() {
        @Override
        public void onTabSelected(String type, String tab, int num) {
            TrackEvent event = new TrackEvent(1602, 6);
            event.addProperty("symbol", currentQuote.symbol);
            event.addProperty("name", tab);
            event.addProperty("type", String.valueOf(currentQuote.type));
            event.addProperty("tab_id", String.valueOf(num));
            EventTracker.getInstance().track(event);
        }

        @Override
        public void onPeriodChanged(String type, int num) {
            TrackEvent event = new TrackEvent(1600, 7);
            event.addProperty("symbol", currentQuote.symbol);
            event.addProperty("type", String.valueOf(currentQuote.type));
            EventTracker.getInstance().track(event);
        }

        @Override
        public void onIndicatorChanged(int num) {
            TrackEvent event = new TrackEvent(1602, 4);
            event.addProperty("symbol", currentQuote.symbol);
            event.addProperty("type", String.valueOf(currentQuote.type));
            EventTracker.getInstance().track(event);
        }

        @Override
        public void onStyleChanged(String type) {
            TrackEvent event = new TrackEvent(1602, 7);
            event.addProperty("symbol", currentQuote.symbol);
            event.addProperty("type", String.valueOf(currentQuote.type));
            EventTracker.getInstance().track(event);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, since a window feature must be requested before content is added.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        disableSwipeBack();
        ChartInitializer.init(ActivityHelper.getHelper(this));
        setContentView(R.layout.activity_stock_big_chart);

        // 获取股票序列及初始股票指引
        stockList = getIntent().getParcelableArrayListExtra(PARA_STOCK_LIST);
        // A non-empty period from the caller becomes the manager's selection; otherwise the
        // manager keeps its own starting period.
        chartPeriod = getIntent().getStringExtra(PARA_CHART_PERIOD);
        if (!TextUtils.isEmpty(chartPeriod)) {
            chartPeriodManager.setPeriod(chartPeriod);
        }
        currentIndex = getIntent().getIntExtra(PARA_STOCK_INDEX, 0);

        // init colors
        tabTextColor = ResourceUtil.getColorStateList(R.attr.attr_chart_tab_text_color, this);
        tabSelectedBackground = ResourceUtil.getDrawable(R.attr.attr_chart_period_selected_bg, this);

        // Must run after stockList is read, because initViews checks the list size to hide
        // navigation.
        initViews();

        currentQuote = stockList.get(currentIndex);
        Intent service = new Intent(this, MessageService.class);
        // Binding finishes later, in onServiceConnected, which is where the queriers receive the
        // service.
        bindService(service, messageServiceConnection, Context.BIND_AUTO_CREATE);

        // 显示切换的图表
        showChart(currentIndex);

        // init initial quote info
        QuoteSnapshot snapshot = QuoteSnapshot.fromQuote(currentQuote);
        // Header is filled from the quote in the intent so values show before the fresh quote
        // arrives.
        updateQuoteInfo(snapshot);

        // The fetched quote replaces currentQuote and, unless paused, starts the queriers.
        onRefreshRequested();

        stockListAdapter = new StockListAdapter(this, stockList);
        stockListView.setAdapter(stockListAdapter);
        stockListAdapter.setSelectedIndex(currentIndex);
        stockListView.setSelection(currentIndex);
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's selection is set first, then switchStock(0) asks the adapter for
                // the index at offset 0; offset 0 also skips list scrolling and the prev/next
                // tracking.
                stockListAdapter.setSelectedIndex(position);
                switchStock(0);
                //点击跳转埋点
                TrackEvent event = new TrackEvent(1600, 67);
                EventTracker.getInstance().track(event);
            }
        });

        // Built last; updatePeriodSelection, called from here, looks up the "more" tab among the
        // new views.
        initPeriodTabs();
    }


    /**
     * Binds the header, list and navigation views and routes name, prev, next and close clicks to
     * onClick.
     */
    private void initViews() {
        // navigation area
        stockNameView = (AutoResizeTextView) findViewById(R.id.stockNameView);
        stockCodeView = (TextView) findViewById(R.id.stockCodeView);
        currentPriceView = (TextView) findViewById(R.id.currentPriceView);
        highValueView = (TextView) findViewById(R.id.highValueView);
        lowValueView = (TextView) findViewById(R.id.lowValueView);
        openValueView = (TextView) findViewById(R.id.openValueView);
        turnRateValueView = (TextView) findViewById(R.id.turnRateValueView);
        closeBtnView = (ImageView) findViewById(R.id.closeBtnView);
        stockListView = (ListView) findViewById(R.id.stockListView);
        periodContainerView = (LinearLayout) findViewById(R.id.periodContainerView);
        prvBtnView = (TextView) findViewById(R.id.prvBtnView);
        nextBtnView = (TextView) findViewById(R.id.nextBtnView);

        stockListContainer = findViewById(R.id.stockListContainer);
        stockNameContainer = findViewById(R.id.stockNameContainer);
        stockExpandArrow = findViewById(R.id.stockExpandArrow);

        navWrapper = findViewById(R.id.navWrapper);

        stockNameContainer.setOnClickListener(this);
        prvBtnView.setOnClickListener(this);
        nextBtnView.setOnClickListener(this);
        closeBtnView.setOnClickListener(this);

        // fund info
        fundStockInfoWrapper = (LinearLayout) findViewById(R.id.fund_stock_info_wrapper);
        fundPriceView = (TextView) findViewById(R.id.fundPriceView);
        fundPriceTimeView = (TextView) findViewById(R.id.fundPriceTimeView);
        normalStockInfoWrapper = (LinearLayout) findViewById(R.id.normal_stock_info_wrapper);

        //只有一个股票的情况下，去掉下一个股票入口
        if (stockList.size() == 1) {
            navWrapper.setVisibility(View.GONE);
            stockExpandArrow.setVisibility(View.GONE);
            stockNameContainer.setOnClickListener(null);
        }
    }

    /**
     * Builds a chart for the quote with the current chartPeriod as its starting period, wires the
     * chart, pankou and action listeners to this activity, and attaches it to the period tab
     * container.
     */
    private ChartFragment createChartFragment(StockQuote quote) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_stock", MarketUtils.toChartData(quote));
        bundle.putInt("extra_direction", 1);
        bundle.putString("extra_period", chartPeriod);
        ChartFragment fragment = new ChartFragment();
        fragment.setArguments(bundle);
        fragment.setStockChartListener(new StockChartListener(this));
        fragment.setPankouListener(this);
        fragment.actionListener = chartActionListener;
        fragment.attachTo(periodContainerView);
        return fragment;
    }

    /**
     * Replaces the chart fragment with a new one for the stock at index and makes that stock
     * currentQuote. The setters below run after commit, which only schedules the transaction, so
     * they reach the fragment object before it is attached.
     */
    private void showChart(int index) {
        currentQuote = stockList.get(index);
        chartFragment = createChartFragment(currentQuote);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.chart_fragment_container, chartFragment,
                chartFragment.getClass().getName());
        transaction.commit();

        // add listener
        chartFragment.setKlineType(DelayedQuoteHelper.getInstance().getDelayType(currentQuote.type));
        chartFragment.setListener(this);

        chartFragment.setSettingProvider(new KlineSettingProvider() {
            @Override
            public KlineSetting getSetting() {
                // Settings are loaded on each call, so changes made in KLineSettingActivity are
                // picked up the next time the chart asks.
                return settings.KlineSettings.load(StockBigChartActivity.this);
            }
        });
        chartFragment.setSettingsOpenListener(new SettingsOpenListener() {
            @Override
            public void onOpenSettings() {
                startActivity(new Intent(StockBigChartActivity.this, KLineSettingActivity.class));
            }
        });
    }

    /**
     * Requests a fresh quote for the symbol of currentQuote; errors are shown as a toast, success
     * goes to onQuoteLoaded.
     */
    public void onRefreshRequested() {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        AlgorithmApi.getInstance();
        AlgorithmApi.getClient().requestQuote(currentQuote.symbol, new ClientCallback<StockQuote>(this) {
            @Override
            public void onError(SNBFClientException ex) {
                ToastUtil.showError(ex);
            }

            @Override
            public void onSuccess(StockQuote result) {
                onQuoteLoaded(result);
            }
        });
    }

    /**
     * Replies whose symbol no longer matches currentQuote are dropped: if the user switches from
     * stock A to stock B before A's reply arrives, A's reply changes nothing.
     */
    private void onQuoteLoaded(StockQuote quote) {
        if (TextUtils.equals(currentQuote.symbol, quote.symbol)) {
            chartFragment.updateQuote(MarketUtils.toChartData(quote), false);
            currentQuote = quote;
            // While paused the queriers stay stopped; onResume starts them.
            if (!wasPaused) {
                startQueriers();
            }
            updateQuoteInfo(QuoteSnapshot.fromQuote(quote));
        }
    }

    private void pauseQueriers() {
        quoteQuerier.stop();
        minuteQuerier.stop();
    }

    /**
     * Rebuilds both requests from currentQuote on each call, so after a switch the queriers follow
     * the new symbol.
     */
    private void startQueriers() {
        QuerySpec spec = new QuerySpec(currentQuote, 1);
        quoteQuerier.setRequest(spec);
        MinuteRequest minuteRequest = new MinuteRequest(currentQuote, 1);
        minuteQuerier.setRequest(minuteRequest);
        quoteQuerier.start();
        minuteQuerier.start();
    }

    /**
     * Fills the header: name and code always come from currentQuote, numbers come from the
     * snapshot, which may describe a selected candle. A null snapshot or quote leaves the header
     * unchanged. A current value of 0 is treated as no data and shown as dashes.
     */
    private void updateQuoteInfo(QuoteSnapshot quote) {
        if (currentQuote != null && quote != null) {
            stockNameView.setText(currentQuote.name);
            stockCodeView.setText(currentQuote.symbol);
            if (fundMode) {
                normalStockInfoWrapper.setVisibility(View.GONE);
                fundStockInfoWrapper.setVisibility(View.VISIBLE);
                if (quote.current == 0) {
                    fundPriceView.setText("--");
                    fundPriceTimeView.setText("--");
                } else {
                    // Price is shown with the percent in parentheses, for example current 10.5 and
                    // percent 5 give the formatted price followed by "(5.00)" per formatDecimal
                    // with 2 places.
                    String price = String.format("%s(%s)", MarketUtils.formatPrice(currentQuote.tickSize, quote.current),
                            NumberFormatUtil.formatDecimal(quote.percent, 2));
                    fundPriceView.setText(price);
                    if (quote.timestamp == 0) {
                        fundPriceTimeView.setText("--");
                    } else {
                        // Timestamp is taken as epoch milliseconds and shown as a date only, in
                        // the device's default time zone; snapshots from candles keep timestamp 0
                        // and so show "--".
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        fundPriceTimeView.setText(df.format(new Date(quote.timestamp)));
                    }
                    double last = quote.lastClose;
                    // Color comes from the sign of current minus last close; for example current
                    // 10.5 over last close 10 gives colorOf(0.5).
                    fundPriceView.setTextColor(quoteColors.colorOf(quote.current - last));
                }
            } else {
                normalStockInfoWrapper.setVisibility(View.VISIBLE);
                fundStockInfoWrapper.setVisibility(View.GONE);
                if (quote.current == 0) {
                    currentPriceView.setText("--");
                    highValueView.setText("--");
                    lowValueView.setText("--");
                    openValueView.setText("--");
                    turnRateValueView.setText("--");

                    currentPriceView.setTextColor(quoteColors.neutralColor());
                    highValueView.setTextColor(quoteColors.neutralColor());
                    lowValueView.setTextColor(quoteColors.neutralColor());
                    openValueView.setTextColor(quoteColors.neutralColor());
                } else {
                    String price = String.format("%s(%s)", MarketUtils.formatPrice(currentQuote.tickSize, quote.current),
                            NumberFormatUtil.formatDecimal(quote.percent, 2));
                    currentPriceView.setText(price);

                    highValueView.setText(quote.high != 0
                            ? MarketUtils.formatPrice(currentQuote.tickSize, quote.high) : "--");
                    lowValueView.setText(quote.low != 0
                            ? MarketUtils.formatPrice(currentQuote.tickSize, quote.low) : "--");
                    openValueView.setText(quote.open != 0
                            ? MarketUtils.formatPrice(currentQuote.tickSize, quote.open) : "--");
                    // Text is taken as given; fromQuote puts "--" in place of an empty rate.
                    turnRateValueView.setText(quote.turnoverRate);

                    double last = quote.lastClose;

                    currentPriceView.setTextColor(quoteColors.colorOf(quote.current == 0 ? 0 : quote.current - last));
                    // A zero field is shown as "--" and colored with colorOf(0) instead of its gap
                    // to last close; for example high 0 with last close 10 uses colorOf(0), not
                    // colorOf(-10).
                    highValueView.setTextColor(quoteColors.colorOf(quote.high == 0 ? 0 : quote.high - last));
                    lowValueView.setTextColor(quoteColors.colorOf(quote.low == 0 ? 0 : quote.low - last));
                    openValueView.setTextColor(quoteColors.colorOf(quote.open == 0 ? 0 : quote.open - last));
                }
            }
        }
    }

    /**
     * Hands the bound MessageService to both queriers, and clears it from them when the service
     * disconnects.
     */
    private ServiceConnection messageServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageService = (MessageService) ((MessageBinder) service).getService();
            quoteQuerier.setMessageService(messageService);
            minuteQuerier.setMessageService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
            quoteQuerier.setMessageService(null);
            minuteQuerier.setMessageService(null);
        }
    };

    /**
     * Rebuilds the tab row: one tab per label from the manager, each tagged with the period value
     * mapped from that label. When hasMore() is true the "more" tab is highlighted, otherwise the
     * tab matching the manager's current period.
     */
    private void initPeriodTabs() {
        periodContainerView.removeAllViews();
        final List<String> labels = chartPeriodManager.labels();
        for (int i = 0; i < labels.size(); i++) {
            final String key = labels.get(i);
            String tag = chartPeriodManager.periodValues.get(key);
            addPeriodTab(periodContainerView, key, tag, i);
        }
        if (chartPeriodManager.hasMore()) {
            updatePeriodSelection("more");
        } else {
            updatePeriodSelection(chartPeriodManager.currentPeriod());
        }
    }

    /**
     * Adds one tab: a weight of 1 makes all tabs share the row width equally. The tab's tag holds
     * the period value and tag_position its index; a period of "more" opens the popup, any other
     * value sets the chart period directly. The period must be non-null, as equals is called on
     * it.
     */
    private void addPeriodTab(ViewGroup container, String name, String period, int idx) {
        LinearLayout tab = new LinearLayout(this);
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tab.setOrientation(LinearLayout.HORIZONTAL);
        tab.setLayoutParams(tabLp);
        tab.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView text = new TextView(this);
        text.setLayoutParams(textLp);
        text.setMinWidth((int) DensityUtil.dpToPx(30));
        text.setText(name);
        text.setTextSize(13);
        text.setBackgroundDrawable(tabSelectedBackground);
        text.setTextColor(tabTextColor);
        text.setGravity(Gravity.CENTER);
        tab.setTag(period);
        tab.setTag(R.id.tag_position, idx);
        if (period.equals("more")) {
            text.setTag(moreTag);
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up_small, 0);
            text.setCompoundDrawablePadding(5);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPeriodPopup(view);
                }
            });
        } else {
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chartPeriod = view.getTag().toString();
                    chartFragment.setPeriod(chartPeriod);
                    // Tracked position is 1-based: the first tab, at index 0, is reported as 1.
                    int position = ((int) view.getTag(R.id.tag_position)) + 1;

                    // The manager is updated before updatePeriodSelection, which reads its state
                    // to label the "more" tab.
                    chartPeriodManager.setPeriod(chartPeriod);
                    updatePeriodSelection(chartPeriod);
                    if (chartActionListener != null) {
                        TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
                        chartActionListener.onTabSelected("big", textView.getText().toString(), position);
                    }
                }
            });
        }
        tab.addView(text);
        container.addView(tab);
    }

    /**
     * Writes the current index and period into the launching intent itself and returns it as the
     * result before finishing.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra(PARA_STOCK_INDEX, currentIndex);
        intent.putExtra(PARA_CHART_PERIOD, chartPeriod);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the extra periods from the manager in a popup above the "more" tab; choosing one maps
     * the label back to its period value, sets it on the chart, puts the label on the "more" tab
     * and highlights that tab.
     */
    private void showPeriodPopup(View anchor) {
        List<String> labels = chartPeriodManager.moreLabels();
        PeriodSelectorPopup popup = new PeriodSelectorPopup(this, labels.toArray(new String[labels.size()]));
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setPopupBackground(ResourceUtil.resolveAttribute(R.attr.attr_pop_bg, this.getTheme()));
        popup.setSelectorListener(new PeriodSelectorPopup.PeriodSelectorListener() {
            @Override
            public void onPeriodSelected(String value, int position) {
                chartPeriod = chartPeriodManager.valueOf(value);
                chartFragment.setPeriod(chartPeriod);
                TextView moreButton = (TextView) periodContainerView.findViewWithTag(moreTag);
                moreButton.setText(value);

                chartPeriodManager.setPeriod(chartPeriod);
                updatePeriodSelection("more");
            }
        });

        // Centers the popup over the anchor, then shifts it left by 5dp; for example an anchor
        // 100px wide, a popup 80px wide and 5dp equal to 10px give xOff = 10 - 10 = 0.
        int xOff = (int) ((anchor.getWidth() - popup.getPopupWidth()) / 2 - DensityUtil.dpToPx(5));
        int yOff = -(popup.getPopupHeight() + 1);

        // Vertical offset moves the popup above the anchor: with popup height 40 (yOff = -41), 3
        // labels, anchor height 60 and 12dp equal to 24px, the offset is -123 - 60 - 24 = -207.
        popup.showAsDropDown(anchor, xOff, (int) (labels.size() * yOff - anchor.getHeight() - DensityUtil
                .dpToPx(12)));
    }

    /*
     * Highlights the period tab whose tag matches the given period
     */
    private void updatePeriodSelection(String period) {
        // Relabels the "more" tab first: a fixed label when hasMore() is false, otherwise the
        // label of the manager's current period. Then every tab whose tag equals period is shown
        // selected and bold, and all others plain on a transparent background.
        if (!chartPeriodManager.hasMore()) {
            TextView moreText = (TextView) periodContainerView.findViewWithTag(moreTag);
            moreText.setText("分钟");
        } else {
            TextView moreText = (TextView) periodContainerView.findViewWithTag(moreTag);
            moreText.setText(chartPeriodManager.labelOf(chartPeriodManager.currentPeriod()));
        }
        for (int i = 0; i < periodContainerView.getChildCount(); i++) {
            View tab = periodContainerView.getChildAt(i);
            TextView child = (TextView) ((ViewGroup) tab).getChildAt(0);
            if (period.equals(tab.getTag())) {
                child.setBackgroundDrawable(tabSelectedBackground);
                child.setSelected(true);
                child.setTypeface(null, Typeface.BOLD);
            } else {
                child.setSelected(false);
                child.setBackgroundResource(android.R.color.transparent);
                child.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Shows or hides the stock list and turns the arrow by 180 degrees on each change, so it
     * points the other way when open; the chart is told the new visibility, and the new state is
     * tracked.
     */
    private void toggleStockList() {
        int newVisibility = stockListContainer.getVisibility() == View.VISIBLE
                ? View.GONE : View.VISIBLE;
        if (newVisibility != stockListContainer.getVisibility())
            stockExpandArrow.setRotation(stockExpandArrow.getRotation() + 180);
        stockListContainer.setVisibility(newVisibility);

        chartFragment.setListVisible(newVisibility);

        //点击标题埋点
        TrackEvent event = new TrackEvent(1600, 66);
        event.addProperty("state", newVisibility == View.GONE ? "close" : "open");
        EventTracker.getInstance().track(event);
    }

    /**
     * Moves to the stock at the adapter's index for offset (0 for a tapped row, -1 or 1 for
     * prev/next). The period is read back from the old fragment first so the new chart opens on
     * the same period; a candle selection is cleared and the header is filled from the list quote
     * until the fresh one arrives.
     */
    private void switchStock(int offset) {
        int newIndex = stockListAdapter.offsetIndex(offset);
        chartPeriod = chartFragment.getPeriod();
        currentIndex = newIndex;
        showChart(newIndex);
        klineSelected = false;
        QuoteSnapshot snapshot = QuoteSnapshot.fromQuote(currentQuote);
        updateQuoteInfo(snapshot);

        onRefreshRequested();

        if (offset != 0) {
            scrollListTo(newIndex);
            //向上切换 or 向下切换埋点
            TrackEvent event = new TrackEvent(1600, 68);
            event.addProperty("state", offset > 0 ? "next" : "prev");
            EventTracker.getInstance().track(event);
        }
    }

    /**
     * Scrolls only when the new row lies outside the visible range, so a visible row does not make
     * the list jump.
     */
    private void scrollListTo(int newIndex) {
        // ensure the selected index is visible
        int first = stockListView.getFirstVisiblePosition();
        int last = stockListView.getLastVisiblePosition();
        if(newIndex < first || newIndex > last) {
            stockListView.setSelection(newIndex);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stockNameContainer:
                toggleStockList();
                break;
            case R.id.closeBtnView:
                finishWithResult();
                break;
            case R.id.prvBtnView:
                // Taps that come too soon after the last accepted one are dropped, so quick
                // repeated taps do not run several switches.
                if (!isRapidClick())
                    switchStock(-1);
                break;
            case R.id.nextBtnView:
                if (!isRapidClick())
                    switchStock(1);
                break;
        }
    }

    @Override
    public void onKlineSelected(int position, KlineData data, KlineChartView chartView) {
        if (data != null) {
            klineSelected = true;
            QuoteSnapshot snapshot = QuoteSnapshot.fromKline(data, chartView.getKlineAt(position - 1));
            updateQuoteInfo(snapshot);
        } else {
            klineSelected = false;
            QuoteSnapshot snapshot = QuoteSnapshot.fromQuote(currentQuote);
            updateQuoteInfo(snapshot);
        }
    }

    @Override
    protected void applyTheme() {
        // Night mode uses its own theme; otherwise the base activity picks the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onResume() {
        // Queriers restart only after a pause; the first start is left to onQuoteLoaded. EventBus
        // is registered here and unregistered in onPause, so live quotec events arrive only while
        // resumed.
        super.onResume();
        if (wasPaused) {
            wasPaused = false;
            startQueriers();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        pauseQueriers();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection bound in onCreate and drops any pending messages on uiHandler.
        super.onDestroy();
        unbindService(messageServiceConnection);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the price line follows live data; it is left alone while a candle is selected so the
     * candle's values stay shown.
     */
    private void refreshCurrentPrice() {
        if (!klineSelected) {
            String price = String.format("%s(%s)", MarketUtils.formatPrice(currentQuote.tickSize, currentQuote.current),
                    NumberFormatUtil.formatDecimal(currentQuote.percent, 2));
            currentPriceView.setText(price);
            currentPriceView.setTextColor(quoteColors.colorOf(currentQuote.current - currentQuote.lastClose));
        }
    }

    private boolean isCurrentSymbol(String symbol) {
        return TextUtils.equals(currentQuote.symbol, symbol);
    }

    /**
     * Delivered on the main thread. Events for other symbols, or with a null current price, are
     * ignored; otherwise the chart, currentQuote and the price line are updated, in that order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuotecEvent event) {
        Quotec quotec = event.quotec;
        if (chartFragment != null && isCurrentSymbol(quotec.symbol)) {
            if (quotec.current == null) {
                return;
            }
            chartFragment.updateQuotec(toChartQuotec(quotec));
            currentQuote.updateQuotec(quotec);
            refreshCurrentPrice();
        }
    }

    /**
     * Copies the fields the chart uses from a live quote, narrowing percent to float.
     */
    private ChartQuotec toChartQuotec(Quotec quote) {
        ChartQuotec data = new ChartQuotec();
        data.current = quote.current;
        data.change = quote.change;
        data.percent = quote.percent.floatValue();
        data.volume = quote.volume;
        return data;
    }

    /**
     * Stores the timestamp for the current symbol only; an empty symbol or a timestamp of -1 is
     * not saved.
     */
    @Override
    public void onTimestampUpdate(String symbol, long timestamp) {
        if (!TextUtils.isEmpty(symbol) && TextUtils.equals(symbol, currentQuote.symbol)
                && timestamp != -1) {
            StockRecordStore.save(symbol, timestamp);
        }
    }

    /**
     * Returns true when the time since the last accepted tap is between 0 and 350 exclusive, and
     * then keeps the old time. Example: accepted at 1000, tap at 1200 gives 200 and is rejected,
     * tap at 1400 gives 400 and becomes the new accepted time. A gap of 0 or less is accepted.
     */
    private static boolean isRapidClick() {
        long currentClickTime = System.currentTimeMillis();
        long dur = currentClickTime - lastClickTime;
        if (0 < dur && dur < 350) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * Common form of the header values, built either from a live quote or from a chart candle, so
     * updateQuoteInfo handles both sources the same way.
     */
    private static class QuoteSnapshot {
        private double current;
        private double open;
        private double high;
        private double low;
        private double lastClose;
        private String turnoverRate;
        private double percent;
        private long timestamp;

        /**
         * Copies the quote's fields; an empty turnover rate becomes "--" so the header never shows
         * a blank.
         */
        static QuoteSnapshot fromQuote(StockQuote quote) {
            QuoteSnapshot snapshot = new QuoteSnapshot();
            snapshot.open = quote.open;
            snapshot.high = quote.high;
            snapshot.low = quote.low;

            // last close price
            snapshot.lastClose = quote.lastClose;

            // 换手率
            if (TextUtils.isEmpty(quote.turnoverRate)) {
                snapshot.turnoverRate = "--";
            } else {
                snapshot.turnoverRate = quote.turnoverRate;
            }

            // 现价, 涨跌幅
            snapshot.current = quote.current;
            snapshot.percent = quote.percent;

            // timestamp
            snapshot.timestamp = quote.timestamp;
            return snapshot;
        }

        /**
         * Builds a snapshot from a candle, returning null when the candle is null. The close of
         * the previous candle is the last close; without one the candle's own open is used, so the
         * percent color shows the move within that candle. Timestamp stays 0.
         */
        static QuoteSnapshot fromKline(KlineData data, KlineData lastData) {
            QuoteSnapshot snapshot = null;
            if (data != null) {
                snapshot = new QuoteSnapshot();
                snapshot.open = data.open;
                snapshot.high = data.high;
                snapshot.low = data.low;
                // last close
                if (lastData != null) {
                    snapshot.lastClose = lastData.close;
                } else {
                    snapshot.lastClose = data.open;
                }
                // turnOver rate
                snapshot.turnoverRate = String.format("%.2f%%", data.turnoverRate);

                // current, percent
                snapshot.current = data.close;
                snapshot.percent = data.percent;
            }
            return snapshot;
        }
    }
}
