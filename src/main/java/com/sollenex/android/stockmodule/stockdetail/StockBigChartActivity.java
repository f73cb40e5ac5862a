/*
 * Shows a full-screen landscape chart for one stock out of the cached stock list, lets the user
 * step through that list, and lets them switch chart periods while a header shows price fields.
 * onCreate checks the list and start index, then showStock builds a BigChartKlineFragment for the
 * stock, and requestQuote fetches a fresh quote. onQuoteFetched uses that quote to rebuild the
 * period tabs, feed the fragment and start the trade-detail and order-book pollers, which get
 * their MessageChannel from a bound service. While resumed, EventBus delivers live quotes to
 * onQuotecUpdate, and MessageBus privilege changes refresh the chart. onPause stops the pollers
 * and sets pendingResume so that onResume restarts them, and viewing time per stock is summed and
 * reported on pause and on every switch.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.stockchart.callback.KlineCallback;
import com.sollenex.android.stockchart.fragment.BigChartKlineFragment;
import com.sollenex.android.stockchart.event.handler.ChartActionHandler;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.util.ChartPeriodMapper;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.pankou.PankouBuilder;
import com.sollenex.android.stockchart.view.pankou.callback.TradeVolumeListener;
import com.sollenex.android.stockchart.view.pankou.callback.TradeVolumeListenerHost;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.IndicatorSettings;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.StockConfigListBean;
import com.sollenex.android.stockmodule.stockdetail.adapter.StockQuoteListAdapter;
import com.sollenex.android.stockmodule.stockdetail.data.StockItemLoader;
import com.sollenex.android.stockmodule.stockdetail.view.OptionPopupWindow;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.PankouLoader;
import com.sollenex.temp.stock.PankouRequestParams;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener for the header buttons. It also receives candle selection
 * from the chart fragment, so the header can show that candle's values. It also receives
 * trade-volume callbacks from the order-book builder through the level-2 callback set in
 * createChartFragment.
 */
public class StockBigChartActivity extends StockDetailSourceEventTrackActivity implements View.OnClickListener,
        BigChartKlineFragment.OnDataPointSelectedListener, TradeVolumeListener {
    /**
     * Milliseconds of viewing time that stopTiming has added for the stock at stockIndex.
     * reportDuration sends it and resetTiming sets it back to zero.
     */
    public long accumulatedTime = 0;
    /**
     * Start of the open timing span, in epoch milliseconds. Zero means no span is open, and
     * stopTiming checks this so the same span is never added twice.
     */
    public long startTime = 0;
    /**
     * Shared list taken from StockCache. onCreate finishes at once when it is null or the start
     * index falls outside it, so later code can index it directly.
     */
    private List<StockQuote> stockList = null;
    private ColorStateList tabTextColor;
    private AutoResizeTextView stockNameText;
    private TextView stockCodeText;
    private TextView currentPriceText;
    private TextView highValueText;
    private TextView lowValueText;
    private TextView openValueText;
    private TextView turnRateValueText;
    private ListView stockListView;
    private LinearLayout periodContainer;
    private TextView prevButton;
    private TextView nextButton;
    private View stockListContainer;
    private View stockNameContainer;
    private View stockExpandArrow;
    private View navWrapper;
    private ImageView closeButton;
    private StockQuoteListAdapter stockListAdapter;
    private PrivilegeConfig privilegeConfig = PrivilegeConfig.getInstance();
    private StockQuote currentStock;
    /**
     * Period value given to each new fragment and returned by finishWithResult. Tab clicks and
     * popup choices set it, and switchStock reads it back from the fragment before replacing it.
     */
    private String currentPeriod;
    /**
     * Tag placed on the TextView of the "more" period tab. highlightPeriod, showOptionPopup and
     * the popup's selection handler find that tab with findViewWithTag.
     */
    private String moreTag = "more_text";
    private BigChartKlineFragment chartFragment;
    /**
     * Position in stockList of the stock on screen. reportDuration reads it for tracking and
     * finishWithResult returns it to the caller.
     */
    private int stockIndex = 0;
    /**
     * When true, updateQuoteView shows the fund layout (price and date) instead of the normal
     * high/low/open/turnover layout. It starts as false.
     */
    private boolean fundMode = false;
    private LinearLayout fundStockInfoWrapper;
    private LinearLayout normalStockInfoWrapper;
    private TextView fundPriceText;
    private TextView fundPriceTimeText;
    private TextView turnRateTitleText;
    /**
     * Read from the intent extra. When true, onPause leaves the orientation as it is instead of
     * requesting portrait.
     */
    private boolean fromHorizontal;
    private Drawable periodSelectedBg;
    /**
     * The two controllers poll trade details and the order book with their own loaders.
     * subscribeQuotes sets their params before starting them, and serviceConnection hands them the
     * MessageChannel when the service connects.
     */
    private HeartbeatController tradeDetailController = new HeartbeatController(new TradeDetailLoader(2000L));
    private HeartbeatController pankouController = new HeartbeatController(new PankouLoader(2000L));
    private MessageChannel messageChannel = null;
    /**
     * Set only when bindService was called, so onDestroy calls unbindService only for a connection
     * that was made.
     */
    private boolean serviceBound = false;
    private Handler handler = new Handler();
    /**
     * True while the user holds a candle selected on the chart. updateHeaderPrice then skips live
     * updates, so the candle's values stay in the header.
     */
    private boolean pointSelected = false;
    private Disposable privilegeSubscription;
    /**
     * Last privilege event that caused a refresh. onPrivilegeChanged compares the next event's
     * four statuses against it and drops events that match.
     */
    private UserPrivilegeManager.PrivilegeChangedEvent lastPrivilegeEvent;
    /**
     * Set in onPause and cleared in onResume, which then restarts the pollers. While it is true,
     * onQuoteFetched does not start them, so a response that lands after pause does not restart
     * polling.
     */
    private boolean pendingResume = false;
    /**
     * Holds the period labels and values for the current stock type, the current period, and
     * whether that period is a secondary (minute) one. It is built with false, the same flag later
     * passed to updatePeriods.
     */
    private ChartPeriodMapper periodMapper = new ChartPeriodMapper(false);

    /**
     * Static, so all instances of this screen share one click clock.
     */
    private static long lastClickTime;

    /**
     * 防止短时间内多次点击 UI 影响体验
     */
    private static boolean isRapidClick() {
        // A click is rejected when it comes within 350 ms of the last accepted click. A rejected
        // click does not move lastClickTime, so the window is measured from the first click of a
        // burst. For example, with an accepted click at 1000, a tap at 1200 gives 200 and is
        // rejected, while a tap at 1400 gives 400 and is accepted. A difference of zero or less is
        // accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 350) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flags are requested before super.onCreate and
        // setContentView, because Android requires window features to be requested before content
        // is added. Sensor landscape is forced here, and onResume requests it again.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        // The medium font is handed to TypefaceUtil before any chart fragment exists, so the chart
        // can use it when it draws.
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(this));
        setContentView(R.layout.activity_stock_big_chart);
        // The index comes from the caller and the list comes from the cache, so both are checked.
        // For example, a list of 3 with index 3 finishes the screen and returns before any view is
        // bound.
        stockList = StockCache.getInstance().getStockList();
        stockIndex = getIntent().getIntExtra("extra.stock_index", 0);
        if (null == stockList || stockIndex < 0 || stockIndex >= stockList.size()) {
            finish();
            return;
        }
        currentPeriod = getIntent().getStringExtra("extra.chart_period");
        fromHorizontal = getIntent().getBooleanExtra("extra.from_horizontal", false);
        // An empty or missing period leaves the mapper on its own default. currentPeriod stays
        // null in that case and is passed to the first fragment as it is.
        if (!TextUtils.isEmpty(currentPeriod)) {
            periodMapper.setCurrentPeriod(currentPeriod);
        }
        tabTextColor = ResourceUtil.getThemeColorStateList(R.attr.attr_chart_tab_text_color, (Context) this);
        periodSelectedBg = ResourceUtil
                .getThemeDrawable(R.attr.attr_chart_period_selected_bg, this);
        // Views must be bound before showStock, updateQuoteView and buildPeriodTabs, which all
        // read these fields.
        bindViews();
        currentStock = stockList.get(stockIndex);
        // The service is bound only when AppRouter supplies a launch intent. Without it the
        // pollers never receive a MessageChannel.
        if (AppRouter.getLaunchIntent() != null) {
            bindService(AppRouter.getLaunchIntent(), serviceConnection, BIND_AUTO_CREATE);
            serviceBound = true;
        }

        // The header is filled from the cached quote straight away. onResume's requestQuote later
        // replaces it with server data.
        showStock(stockIndex);

        updateQuoteView(QuoteSnapshot.fromStockQuote(currentStock));
        // The adapter's selection and the list scroll both start at the launch index, so the open
        // list marks the stock on screen.
        stockListAdapter = new StockQuoteListAdapter(this, stockList);
        stockListView.setAdapter(stockListAdapter);
        stockListAdapter.setSelectedPosition(stockIndex);
        stockListView.setSelection(stockIndex);
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter selection is set first because switchStock takes its new index from
                // the adapter's moveSelection. Direction 0 keeps the tapped position and skips the
                // scroll and the prev/next tracking.
                stockListAdapter.setSelectedPosition(i);
                switchStock(0);
                EventFacade.report(new TrackEvent(1600, 67));
            }
        });
        // Tabs are built here from the cached stock type. onQuoteFetched builds them again after
        // the server type is known.
        buildPeriodTabs();

        // Starts listening for privilege changes here. onDestroy disposes of the subscription.
        subscribePrivileges();
    }

    private void bindViews() {
        stockNameText = findViewById(R.id.stockNameView);
        stockCodeText = findViewById(R.id.stockCodeView);
        currentPriceText = findViewById(R.id.currentPriceView);
        highValueText = findViewById(R.id.highValueView);
        lowValueText = findViewById(R.id.lowValueView);
        openValueText = findViewById(R.id.openValueView);
        turnRateTitleText = findViewById(R.id.turn_rate_title);
        turnRateValueText = findViewById(R.id.turnRateValueView);
        closeButton = findViewById(R.id.closeBtnView);
        stockListView = findViewById(R.id.stockListView);
        periodContainer = findViewById(R.id.periodContainerView);
        prevButton = findViewById(R.id.prvBtnView);
        nextButton = findViewById(R.id.nextBtnView);
        stockListContainer = findViewById(R.id.stockListContainer);
        stockNameContainer = findViewById(R.id.stockNameContainer);
        stockExpandArrow = findViewById(R.id.stockExpandArrow);
        navWrapper = findViewById(R.id.navWrapper);
        stockNameContainer.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        fundStockInfoWrapper = findViewById(R.id.fund_stock_info_wrapper);
        fundPriceText = findViewById(R.id.fundPriceView);
        fundPriceTimeText = findViewById(R.id.fundPriceTimeView);
        normalStockInfoWrapper = findViewById(R.id.normal_stock_info_wrapper);

        // With a single stock there is nothing to switch to. The prev/next bar and the expand
        // arrow are hidden, and the name container no longer toggles the list.
        if (null != stockList && stockList.size() == 1) {
            navWrapper.setVisibility(View.GONE);
            stockExpandArrow.setVisibility(View.GONE);
            stockNameContainer.setOnClickListener(null);
        }
    }

    /**
     * Packs the chart stock, direction 1 and currentPeriod into the fragment arguments. It also
     * wires the tracking callback, the period container and a level-2 hook that points the
     * order-book builder's callback at this activity, so onTradeVolume receives its events.
     */
    private BigChartKlineFragment createChartFragment(StockQuote stockQuote) {
        Bundle args = new Bundle();
        args.putParcelable("extra_stock", StockDataUtils.toChartStock(stockQuote));
        args.putInt("extra_direction", 1);
        args.putString("extra_period", currentPeriod);
        BigChartKlineFragment bigChartKlineFragment = new BigChartKlineFragment();
        bigChartKlineFragment.setArguments(args);
        bigChartKlineFragment.setTradeVolumeListenerHost(new TradeVolumeListenerHost() {
            @Override
            public void setTradeVolumeListener(final PankouBuilder pankouBuilder) {
                pankouBuilder.level2Callback = StockBigChartActivity.this;
                pankouBuilder.refreshOwner();
            }
        });
        bigChartKlineFragment.klineCallback = klineCallback;
        bigChartKlineFragment.setContainer(periodContainer);

        return bigChartKlineFragment;
    }

    /**
     * Replaces whatever fragment sits in the container with a new one for the stock at the given
     * index. commit() only schedules the transaction, so the listener, action handler and
     * order-book host set after it are in place before the fragment's views exist.
     */
    private void showStock(int stockIndex) {
        currentStock = stockList.get(stockIndex);
        chartFragment = createChartFragment(currentStock);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.chart_fragment_container, chartFragment, chartFragment.getClass().getName());
        transaction.commit();
        chartFragment.setDataPointListener(this);
        // The handler builds the K-line and time-sharing settings on demand from IndicatorSettings
        // and opens KLineSettingActivity for settings clicks. When the fragment changes period
        // itself, the handler keeps the mapper and the tab highlight in step.
        chartFragment.bindActionHandler(new ChartActionHandler() {
            @Override
            public KlineSetting getKlineSetting() {
                return IndicatorSettings.createKlineSetting(StockBigChartActivity.this);
            }

            @Override
            public KlineTimeSharingSetting getTimeSharingSetting() {
                return IndicatorSettings.createTimeSharingSetting(StockBigChartActivity.this);
            }

            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(StockBigChartActivity.this, KLineSettingActivity.class);
                intent.putExtra("extra_direction", 1);
                // An Integer tag on the clicked view picks which settings type the settings screen
                // opens with. Views with no tag, or with another kind of tag, open it without a
                // type.
                if (v != null && v.getTag() != null && v.getTag() instanceof Integer) {
                    intent.putExtra("extra_kline_setting_type", ((Integer) v.getTag()).intValue());
                }

                StockBigChartActivity.this.startActivity(intent);

                TrackEvent event = new TrackEvent(1600, 69);
                event.addProperty("from", "big");
                EventFacade.report(event);
            }

            @Override
            public void onPeriodChanged(String period) {
                periodMapper.setCurrentPeriod(period);
                highlightPeriod(period);
            }
        });
        // This host reads the currentStock field when the builder calls back, so it applies
        // level-2 flags for whichever stock is current at that moment.
        chartFragment.setTradeVolumeListenerHost(new TradeVolumeListenerHost() {
            @Override
            public void setTradeVolumeListener(final PankouBuilder pankouBuilder) {
                applyPankouInfo(pankouBuilder, currentStock);
            }
        });
    }

    /**
     * A null stock leaves the builder untouched. The ad text and URL are passed only when the
     * level-2 ad is enabled and an ad entry exists, and empty strings are passed otherwise. The
     * detail view is always shown, and refreshOwner applies the changes.
     */
    private void applyPankouInfo(PankouBuilder pankouBuilder, StockQuote data) {
        if (data == null) {
            return;
        }
        boolean l2AdEnabled = StockDataUtils.isL2AdEnabled(data, StockBigChartActivity.this);
        boolean l2Supported = StockDataUtils.isL2Supported(data, StockBigChartActivity.this);
        boolean l2FspankouSupported = StockDataUtils.isL2FspankouSupported(data, StockBigChartActivity.this);
        StockConfigListBean.DateEntry de = StockDataUtils.getL2AdEntry(data, StockBigChartActivity.this);
        pankouBuilder.setLevel2Available(l2Supported)
                .setButtonText(l2AdEnabled, l2AdEnabled && de != null ? de.text : "", l2AdEnabled && de != null ? de.url : "")
                .setFlag(l2FspankouSupported)
                .setDetailShown(true);
        pankouBuilder.refreshOwner();
    }

    /**
     * Fetches the quote for the current symbol at call time. The HostBoundListener is tied to this
     * activity. A failure only shows an error, so the header keeps whatever it last displayed.
     */
    public void requestQuote(final boolean isFirstFetch) {
        new SNBFRequestPolicy().setPriority(SNBFRequestPolicy.Priority.HIGH);
        StockModuleManager.getInstance().getBasicApi().getStockQuote(
                currentStock.symbol,
                new HostBoundListener<StockQuote>(this) {
                    @Override
                    public void onResponse(StockQuote quote) {
                        onQuoteFetched(quote, isFirstFetch);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ErrorNotifier.showError(e);
                    }
                }
        );
    }

    /**
     * The type 7 privilege check and the supported-type check come first. Each shows a dialog
     * whose dismissal finishes the screen, and neither touches the chart. A late response for a
     * stock the user has since left still reaches reportStockInfo and buildPeriodTabs, but the
     * symbol check further down keeps it from replacing currentStock or feeding the chart.
     */
    private void onQuoteFetched(StockQuote stock, boolean isFirstFetch) {

        //期权权限判断
        if ((stock.type == 7 && !UserPrivilegeManager.getInstance().isMarketOpen())) {
            showNoPermissionDialog();
            return;
        }

        if (!StockUtils.isSupportedType(stock.type)) {
            showUnsupportedDialog();
            return;
        }

        reportStockInfo(currentStock, isFirstFetch);

        // This runs before buildPeriodTabs so the tabs follow the server's type. For example, if
        // the cache says type 1 but the server says type 7 for the same symbol, the tabs are built
        // for type 7.
        if (currentStock.type != stock.type && TextUtils.equals(currentStock.symbol, stock.symbol)) {
            currentStock = stock;
        }
        buildPeriodTabs();
        if (TextUtils.equals(currentStock.symbol, stock.symbol)) {
            currentStock = stock;
            // The host is reinstalled so the order-book builder picks up level-2 flags from the
            // fresh quote. After that the stock goes to the fragment, the pollers start unless the
            // screen is paused, and the header is redrawn even when a candle is selected.
            chartFragment.setTradeVolumeListenerHost(new TradeVolumeListenerHost() {
                @Override
                public void setTradeVolumeListener(final PankouBuilder pankouBuilder) {
                    applyPankouInfo(pankouBuilder, currentStock);
                }
            });
            chartFragment.applyStock(StockDataUtils.toChartStock(stock), true);
            if (!pendingResume) {
                subscribeQuotes();
            }
            updateQuoteView(QuoteSnapshot.fromStockQuote(stock));
        }
    }

    private void showUnsupportedDialog() {
        // The dialog is posted to the UI thread, and dismissing it by any means finishes the
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogBuilder.DialogBuilder.with(StockBigChartActivity.this)
                        .setTitle(ResourceUtil.getString(R.string.tip))
                        .setMessage((CharSequence) ResourceUtil.getString(R.string.stock_type_not_support))
                        .showWithButton(ResourceUtil.getString(R.string.confirm))
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        StockBigChartActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Stopping both pollers is paired with subscribeQuotes. onPause calls this, and onResume
     * restarts the pollers.
     */
    private void stopQuotes() {
        tradeDetailController.stop();
        pankouController.stop();
    }

    /**
     * The params are built from currentStock at call time and must be set before start. Calling
     * this after a fetch therefore points both pollers at the stock now on screen.
     */
    private void subscribeQuotes() {
        QuoteRequestParams tradeDetailParams = new QuoteRequestParams(currentStock, 5);
        tradeDetailController.setParams(tradeDetailParams);

        PankouRequestParams pankouParams = new PankouRequestParams(currentStock, 5);
        pankouController.setParams(pankouParams);

        tradeDetailController.start();
        pankouController.start();
    }

    /**
     * Does nothing when either the stock or the snapshot is missing; a null comes from
     * fromKlineData when given a null candle. The name and code always come from currentStock,
     * even when the values come from a selected candle. A price of 0 counts as no data and shows
     * "--".
     */
    private void updateQuoteView(QuoteSnapshot data) {
        if (null == currentStock || null == data) {
            return;
        }
        stockNameText.setText(currentStock.name);
        stockCodeText.setText(StockUtils.formatSymbol(currentStock.type, currentStock.symbol, currentStock.getRemainDays()));
        if (fundMode) {
            normalStockInfoWrapper.setVisibility(View.GONE);
            fundStockInfoWrapper.setVisibility(View.VISIBLE);
            // The fund layout shows the formatted price with its signed percent in parentheses,
            // and the date of the snapshot's millisecond timestamp as yyyy-MM-dd. A zero timestamp
            // shows "--".
            if (data.price == 0) {
                fundPriceText.setText("--");
                fundPriceTimeText.setText("--");
            } else {
                String priceText = String.format("%s(%s)",
                        StockUtils.formatPrice(currentStock.tickSize, data.price),
                        TextFormatter.formatSignedPercent(data.changePercent, 2));
                fundPriceText.setText(priceText);
                if (data.timestamp == 0) {
                    fundPriceTimeText.setText("--");
                } else {
                    Date date = new Date(data.timestamp);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    fundPriceTimeText.setText(format.format(date));
                }
                double chg = data.price - data.prevClose;
                // The colour comes from price minus prevClose through resolveCode. For example,
                // 10.2 against 10.0 passes +0.2.
                fundPriceText.setTextColor(privilegeConfig.resolveCode(chg));
            }
        } else {
            normalStockInfoWrapper.setVisibility(View.VISIBLE);
            fundStockInfoWrapper.setVisibility(View.GONE);
            // With no price every normal field shows "--" in the neutral colour. The turnover
            // title is still chosen the same way as in the branch below, so the label fits the
            // type.
            if (data.price == 0) {
                currentPriceText.setText("--");
                highValueText.setText("--");
                lowValueText.setText("--");
                openValueText.setText("--");
                turnRateValueText.setText("--");
                String cnyVolume = getText(R.string.stock_exchange_rate_short).toString();
                // Title choice: volume types get the volume title, type 7 gets the last-price
                // title, and every other type gets the short exchange-rate title.
                String lastTitle = currentStock.type == 7 ? getText(R.string.stock_last).toString() : cnyVolume;
                String title = StockUtils.isVolumeType(currentStock.type) ? getText(R.string.stock_exchange_voulue).toString() : lastTitle;
                turnRateTitleText.setText(title);
                currentPriceText.setTextColor(privilegeConfig.getEqualCode());
                highValueText.setTextColor(privilegeConfig.getEqualCode());
                lowValueText.setTextColor(privilegeConfig.getEqualCode());
                openValueText.setTextColor(privilegeConfig.getEqualCode());
            } else {
                String priceText = String.format("%s(%s)",
                        StockUtils.formatPrice(currentStock.tickSize, data.price),
                        TextFormatter.formatSignedPercent(data.changePercent, 2));
                currentPriceText.setText(priceText);
                highValueText.setText(data.highPrice == 0 ? "--" : StockUtils.formatPrice(currentStock.tickSize, data.highPrice));
                lowValueText.setText(data.lowPrice == 0 ? "--" : StockUtils.formatPrice(currentStock.tickSize, data.lowPrice));
                openValueText.setText(data.openPrice == 0 ? "--" : StockUtils.formatPrice(currentStock.tickSize, data.openPrice));
                // The value starts as the snapshot's turnover text. Type 7 replaces it with
                // prevClose as text, and volume types replace it last with the formatted volume
                // and unit. The volume is read from currentStock, so a selected candle still shows
                // the stock's current volume.
                String turnRate = data.turnover;
                turnRate = (currentStock.type == 7)?String.valueOf(data.prevClose) : turnRate;
                turnRate = (StockUtils.isVolumeType(currentStock.type)) ?
                        ChartUtils.formatVolume(currentStock.volume) + ChartUtils.getVolumeUnit(currentStock.type) : turnRate;

                turnRateValueText.setText(turnRate);

                String cnyVolume = getText(R.string.stock_exchange_rate_short).toString();
                String lastTitle = currentStock.type == 7 ? getText(R.string.stock_last).toString() : cnyVolume;
                String title = StockUtils.isVolumeType(currentStock.type) ? getText(R.string.stock_exchange_voulue).toString() : lastTitle;
                turnRateTitleText.setText(title);

                // Each price is coloured by its difference from prevClose, and a field of 0 passes
                // 0 so it gets the neutral colour. For example, with prevClose 10, high 10.5
                // passes +0.5 while low 0 passes 0.
                double prevClose = data.prevClose;
                currentPriceText.setTextColor(privilegeConfig.resolveCode(
                        data.price == 0 ? 0d : data.price - prevClose));
                highValueText.setTextColor(privilegeConfig.resolveCode(
                        data.highPrice == 0 ? 0d : data.highPrice - prevClose));
                lowValueText.setTextColor(privilegeConfig.resolveCode(
                        data.lowPrice == 0 ? 0d : data.lowPrice - prevClose));
                openValueText.setTextColor(privilegeConfig.resolveCode(
                        data.openPrice == 0 ? 0d : data.openPrice - prevClose));
            }
        }
    }

    /**
     * Any earlier subscription is disposed of first, so calling this again never leaves two
     * listeners feeding onPrivilegeChanged.
     */
    private void subscribePrivileges() {
        unsubscribePrivileges();
        privilegeSubscription = MessageBus.INSTANCE.observe(UserPrivilegeManager.PrivilegeChangedEvent.class)
                .subscribe(new Consumer<UserPrivilegeManager.PrivilegeChangedEvent>() {
                    @Override
                    public void accept(UserPrivilegeManager.PrivilegeChangedEvent event) throws Exception {
                        onPrivilegeChanged(event);
                    }
                });
    }

    private void unsubscribePrivileges() {
        // Disposes of the subscription and clears the field only while it is still active.
        if (privilegeSubscription != null && !privilegeSubscription.isDisposed()) {
            privilegeSubscription.dispose();
            privilegeSubscription = null;
        }
    }

    /**
     * A null event or null data is ignored. The first event always refreshes, because there is no
     * earlier event to compare. A later event refreshes only when any of the usLv1, hkLv2, cnLv2
     * or usOption statuses differs from the last refreshing event.
     */
    public void onPrivilegeChanged(UserPrivilegeManager.PrivilegeChangedEvent event) {
        if (event == null || event.privilegeData == null) {
            return;
        }
        if (lastPrivilegeEvent != null &&
                lastPrivilegeEvent.privilegeData.usLv1.status == event.privilegeData.usLv1.status &&
                lastPrivilegeEvent.privilegeData.hkLv2.status == event.privilegeData.hkLv2.status &&
                lastPrivilegeEvent.privilegeData.cnLv2.status == event.privilegeData.cnLv2.status &&
                lastPrivilegeEvent.privilegeData.usOption.status == event.privilegeData.usOption.status) {
            return;
        }
        lastPrivilegeEvent = event;
        refreshChart();
        return;
    }

    private void refreshChart() {
        // The chart data is reloaded with true, but only when a fragment exists.
        if (chartFragment != null) {
            chartFragment.refreshChartData(true);
        }
    }

    /**
     * Clears the tabs and asks the mapper for the periods of the current stock type, so
     * currentStock must be set first. It adds one tab per main label, with the label's value taken
     * from mainPeriodNames. A secondary current period highlights the "more" tab; otherwise the
     * tab matching the current period is highlighted.
     */
    private void buildPeriodTabs() {
        periodContainer.removeAllViews();
        ChartPeriodMapper pm = periodMapper;
        pm.updatePeriods(false, currentStock.type);

        List<String> mainLabels = pm.getMainLabels();
        for (int i = 0; i < mainLabels.size(); i++) {
            String label = mainLabels.get(i);
            String value = pm.mainPeriodNames.get(label);
            addPeriodTab(periodContainer, label, value, i);
        }
        if (pm.isCurrentSecondary()) {
            highlightPeriod("more");
        } else {
            highlightPeriod(pm.getCurrentPeriod());
        }
    }

    /**
     * Each tab is a weight-1 LinearLayout, so the tabs share the container width equally, and it
     * holds one TextView. The layout carries the period value as its tag and the index under
     * tag_position. The value "more" opens the minute popup, and every other value switches period
     * directly.
     */
    private void addPeriodTab(final ViewGroup container,
                              String label, String value, final int position) {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Orientation 0 is LinearLayout.HORIZONTAL.
        layout.setOrientation(0);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        final TextView textView = new TextView(this);
        textView.setLayoutParams(tvlp);
        textView.setMinWidth((int) DisplayUtils.dipToPxFloat(30));
        textView.setText(label);
        textView.setTextSize(13);
        // Every tab starts with the selected background. highlightPeriod later clears it on all
        // but the chosen tab.
        textView.setBackgroundDrawable(periodSelectedBg);
        textView.setTextColor(tabTextColor);
        textView.setGravity(Gravity.CENTER);
        layout.setTag(value);
        layout.setTag(R.id.tag_position, position);
        if (value.equals("more")) {
            textView.setTag(moreTag);
            Drawable drawable = ChartUtils.getAttrDrawable(com.sollenex.android.stockchart.R.attr.attr_icon_nav_arrow_up, getTheme());
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            textView.setCompoundDrawablePadding(5);

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The arrow points down while the popup is open. The dismiss listener turns it
                    // back up and restores the window alpha to 1.0, undoing the 0.7 dimming
                    // applied in showOptionPopup.
                    textView
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ChartUtils.getAttrDrawable(
                                            com.sollenex.android.stockchart.R.attr.attr_icon_nav_arrow_down,
                                            StockBigChartActivity.this), null);
                    final PopupWindow window = showOptionPopup(v);
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            ChartUtils.setBackgroundAlpha(StockBigChartActivity.this, window, 1.0f);
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ChartUtils.getAttrDrawable(
                                            com.sollenex.android.stockchart.R.attr.attr_icon_nav_arrow_up, getTheme()),
                                    null);
                        }
                    });
                }
            });
        } else {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The period value comes from the layout's tag. The tracked position is the
                    // tab index plus one, so the first tab reports 1.
                    currentPeriod = v.getTag().toString();
                    chartFragment.changePeriod(currentPeriod);

                    int realIndex = (Integer) v.getTag(R.id.tag_position);
                    if (klineCallback != null) {
                        TextView tv = (TextView) ((ViewGroup) v).getChildAt(0);
                        klineCallback.setSymbolNamePeriod("big", tv.getText().toString(), realIndex + 1);
                    }
                }
            });
        }
        layout.addView(textView);
        container.addView(layout);
    }

    /**
     * Puts the shown stock's index and period into the launching intent and returns RESULT_OK, so
     * the caller can follow where the user ended up.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("extra.stock_index", stockIndex);
        intent.putExtra("extra.chart_period", currentPeriod);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Offers the mapper's minute labels and preselects the text the "more" tab currently shows.
     * Choosing an option sets the period in the fragment and the mapper, writes the option on the
     * "more" tab and highlights that tab.
     */
    private PopupWindow showOptionPopup(View v) {
        List<String> options = periodMapper.getMinuteLabels();
        String selected = null;
        if (v != null && v.findViewWithTag(moreTag) != null && v.findViewWithTag(moreTag) instanceof TextView) {
            TextView tv = (TextView) v.findViewWithTag(moreTag);
            selected = tv.getText().toString();
        }
        OptionPopupWindow popup = new OptionPopupWindow(this,
                options.toArray(new String[options.size()]), selected);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setOnOptionSelectedListener(new OptionPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option, int index) {
                currentPeriod = periodMapper.getPeriodValue(option);
                chartFragment.changePeriod(currentPeriod);
                TextView textView = (TextView) periodContainer.findViewWithTag(moreTag);
                textView.setText(option);
                periodMapper.setCurrentPeriod(currentPeriod);
                highlightPeriod("more");
            }
        });
        // The popup is centred on the tab and nudged 5dp left. It is moved up by all its rows
        // (item height plus 1 each), the tab's height and 12dp, so it opens above the tab. For
        // example, 4 rows of 40px, a 60px tab and 12dp of 36px give an offset of -(41*4) - 60 - 36
        // = -260.
        int offsetX = (int) ((v.getWidth() - popup.getItemWidth()) / 2 - DisplayUtils
                .dipToPxFloat(5));
        int offsetY = (int) (-(popup.getItemHeight() + 1) * options.size()
                - v.getHeight() - DisplayUtils.dipToPxFloat(12));
        popup.showAsDropDown(v, offsetX, offsetY);
        // The background is dimmed after the popup is shown, and the dismiss listener set by the
        // caller restores it.
        ChartUtils.setBackgroundAlpha(this, popup, 0.7f);
        return popup;
    }

    /**
     * First sets the "more" tab's text. When the current period is not secondary it shows "更多" for
     * futures and "分钟" otherwise; when it is secondary it shows that minute period's label. Then
     * the tab whose layout tag equals the argument is drawn bold on the selected background and
     * all others are plain on a transparent one. Passing "more" selects the "more" tab, because
     * its layout tag is "more".
     */
    private void highlightPeriod(String period) {
        final ChartPeriodMapper pm = periodMapper;
        if (!pm.isCurrentSecondary()) {
            TextView moreText = (TextView) periodContainer.findViewWithTag(moreTag);
            String txt = ChartUtils.isFutures(currentStock.getType()) ? "更多" : "分钟";
            moreText.setText(txt);
        } else {
            TextView moreText = (TextView) periodContainer.findViewWithTag(moreTag);
            String minLabel = pm.getLabelForValue(pm.getCurrentPeriod());
            moreText.setText(minLabel);
        }
        for (int i = 0; i < periodContainer.getChildCount(); i++) {
            View layout = periodContainer.getChildAt(i);
            TextView tv = (TextView) ((ViewGroup) layout).getChildAt(0);
            if (period.equals(layout.getTag())) {
                tv.setBackgroundDrawable(periodSelectedBg);
                tv.setSelected(true);
                tv.setTypeface(null, Typeface.BOLD);
            } else {
                tv.setSelected(false);
                tv.setBackgroundResource(android.R.color.transparent);
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void toggleStockList() {
        // The new visibility is the opposite of the current one. The arrow turns 180 degrees with
        // each change, and the fragment is told the new visibility through onChartTap.
        int visibility = stockListContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        if (visibility != stockListContainer.getVisibility()) {
            stockExpandArrow.setRotation(stockExpandArrow.getRotation() + 180.0f);
        }
        stockListContainer.setVisibility(visibility);
        chartFragment.onChartTap(visibility);

        TrackEvent event = new TrackEvent(1600, 66);
        event.addProperty("state", (visibility == View.GONE ? "close" : "open"));
        EventFacade.report(event);
    }

    /**
     * The duration is reported before stockIndex changes, so the time goes to the stock being
     * left, and a fresh span starts for the new one. The period is read from the old fragment so
     * the new fragment opens on the same period. The header first shows cached data with any
     * selection cleared, and requestQuote(true) then brings the fresh quote.
     */
    private void switchStock(int direction) {
        reportDuration();
        startTiming();
        int newIndex = stockListAdapter.moveSelection(direction);
        currentPeriod = chartFragment.getPeriod();
        stockIndex = newIndex;
        showStock(stockIndex);
        pointSelected = false;
        updateQuoteView(QuoteSnapshot.fromStockQuote(currentStock));
        buildPeriodTabs();
        requestQuote(true);
        // Only prev/next moves need scrolling and tracking. A tap in the list passes 0, because
        // the tapped row is already on screen.
        if (0 != direction) {
            ensureVisible(newIndex);
            TrackEvent event = new TrackEvent(1600, 68);
            event.addProperty("state", direction > 0 ? "next" : "prev");
            EventFacade.report(event);
        }
    }

    /**
     * Scrolls only when the index lies outside the visible rows, so a selection that is already
     * visible does not jump.
     */
    private void ensureVisible(int index) {
        int first = stockListView.getFirstVisiblePosition();
        int last = stockListView.getLastVisiblePosition();
        if (index < first || index > last) {
            stockListView.setSelection(index);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Prev and next are guarded by isRapidClick, so fast repeated taps do not skip several
        // stocks. Toggling the list and closing are not guarded.
        int vid = v.getId();
        if (vid == R.id.stockNameContainer) {
            toggleStockList();
        } else if (vid == R.id.prvBtnView) {
            if (isRapidClick()) {
                return;
            } else
                switchStock(-1);
        } else if (vid == R.id.nextBtnView) {
            if (isRapidClick()) {
                return;
            } else
                switchStock(1);
        } else if (vid == R.id.closeBtnView) {
            finishWithResult();
        }
    }

    @Override
    public void onDataPointSelected(int index, KlineData selectedData, KlineChartView chartView) {
        // For a selected candle, the candle one index earlier supplies the reference close. If the
        // chart returns no earlier candle, fromKlineData uses the candle's own open. A null
        // selection puts the live quote back in the header.
        if (selectedData != null) {
            pointSelected = true;
            updateQuoteView(QuoteSnapshot.fromKlineData(selectedData, chartView.getShowDataAt(index - 1)));
        } else {
            pointSelected = false;
            updateQuoteView(QuoteSnapshot.fromStockQuote(currentStock));
        }
    }

    public void startTiming() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Adds the open span and closes it. For example, a span from 10000 to 25000 adds 15000.
     * Calling it with no open span changes nothing.
     */
    public void stopTiming() {
        if (startTime != 0) {
            accumulatedTime += System.currentTimeMillis() - startTime;
            startTime = 0;
            LogManager.instance.debug("横屏-" + "累计时长：" + accumulatedTime);
        }
    }

    private void resetTiming() {
        accumulatedTime = 0;
        startTime = 0;
    }

    /**
     * Closes the span and sends a tracking event for the stock at stockIndex, but only when the
     * accumulated time is nonzero. It always logs and then resets. Callers must run it before
     * stockIndex moves.
     */
    public void reportDuration() {
        if (stockList == null)
            return;
        stopTiming();
        final String symbol = stockList.get(stockIndex).symbol;
        final String type = String.valueOf(stockList.get(stockIndex).type);
        if (this.accumulatedTime != 0) {
            TrackEvent trackEvent = new TrackEvent(1600, 124);
            trackEvent.addProperty("symbol", symbol);
            trackEvent.addProperty("type", type);
            trackEvent.addProperty("duration", "" + accumulatedTime);
            EventFacade.report(trackEvent);
        }
        LogManager.instance.debug("横屏-" + "symbol:" + symbol + "__" + "type:" + type + "__" + "行情图时长：" + accumulatedTime);
        resetTiming();
    }


    @Override
    protected void onResume() {
        // Timing starts again on each resume. If the screen was paused, the pollers restart before
        // the quote is fetched. The fetch uses false because this is not a stock switch.
        startTiming();
        super.onResume();
        if (pendingResume) {
            pendingResume = false;
            subscribeQuotes();
        }
        requestQuote(false);
        // Registration is paired with unregister in onPause, so onQuotecUpdate only receives
        // quotes while the screen is resumed. On API 27 and above, landscape is requested again.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    @Override
    protected void onPause() {
        // The duration is reported on every pause, so time spent in the background is not counted.
        // pendingResume makes onResume restart the pollers that are stopped here. Unless the
        // screen was opened from landscape, portrait is requested on API 27 and above.
        reportDuration();
        super.onPause();
        pendingResume = true;
        stopQuotes();
        EventBus.getDefault().unregister(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !fromHorizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * The binder is cast to PayloadBinder, and its payload is used only when it is a
     * MessageChannel, which both controllers then share. On disconnect both controllers get a null
     * channel.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Object payload = ((PayloadBinder) service).getPayload();
            if (payload instanceof MessageChannel) {
                messageChannel = (MessageChannel) payload;
                tradeDetailController.bindConnection(messageChannel);
                pankouController.bindConnection(messageChannel);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageChannel = null;
            tradeDetailController.bindConnection((MessageChannel) null);
            pankouController.bindConnection((MessageChannel) null);
        }
    };

    @Override
    protected void onDestroy() {
        // Privileges are unsubscribed and the service is unbound only if it was bound. Pending
        // handler work is then dropped.
        unsubscribePrivileges();
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the price, its colour and the volume-type turnover are refreshed from currentStock. The
     * high, low and open fields wait for the next updateQuoteView. Nothing changes while a candle
     * is selected.
     */
    private void updateHeaderPrice() {
        if (!pointSelected) {
            String priceText = String.format("%s(%s)",
                    StockUtils.formatPrice(currentStock.tickSize, currentStock.current),
                    TextFormatter.formatSignedPercent(currentStock.percent, 2));
            currentPriceText.setText(priceText);
            currentPriceText.setTextColor(privilegeConfig.resolveCode(currentStock.current - currentStock.lastClose));
            if (StockUtils.isVolumeType(currentStock.type)) {
                String turnRate = ChartUtils.formatVolume(currentStock.volume) + ChartUtils.getVolumeUnit(currentStock.type);
                turnRateValueText.setText(turnRate);
            }
        }
    }

    private boolean isCurrentSymbol(String symbol) {
        return TextUtils.equals(currentStock.symbol, symbol);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        final com.sollenex.temp.stock.QuoteSnapshot quote = event.quote;
        // Quotes are ignored when there is no fragment yet, when they belong to another symbol, or
        // when they carry no current price.
        if (chartFragment == null || !isCurrentSymbol(quote.symbol) || quote.current == null) {
            return;
        }

        // Outside trading hours, only stock types that support it take the update
        boolean inExtraHours = event.hours != null && event.hours != QuoteUpdateHours.TRADING;
        // Hours that are non-null and not TRADING count as extra hours. Such quotes are dropped
        // unless isSameSybType accepts this stock's type and subtype.
        boolean allowForex = ChartUtils.isSameSybType(currentStock.getType(), currentStock.getSubType());
        if (inExtraHours && !allowForex) {
            return;
        }

        // The chart quote is built before currentStock takes the update, so buildChartQuotec reads
        // the stock's extended values as they stood before this quote.
        chartFragment.updateQuote(buildChartQuotec(quote, event.hours));
        currentStock.updateQuotec(quote, event.hours);

        updateHeaderPrice();
    }

    /**
     * Null boxed numbers become 0. For AFTER hours, the quote's volume and amount become the
     * extended fields when hasAfterHours is false for this stock, and the stock's stored extended
     * fields are reused when it is true. In that branch the regular volume and amount stay unset.
     */
    private ChartQuotec buildChartQuotec(com.sollenex.temp.stock.QuoteSnapshot quote, QuoteUpdateHours eventHours) {
        ChartQuotec data = new ChartQuotec();
        data.current = quote.current == null ? 0 : quote.current;
        data.change = quote.change == null ? 0 : quote.change;
        data.percent = quote.percent == null ? 0 : quote.percent.floatValue();
        if (eventHours != null && eventHours == QuoteUpdateHours.AFTER) {
            boolean isForex = ChartUtils.hasAfterHours(currentStock.getType(), currentStock.getSubType());
            if (!isForex) {
                data.volumeExt = quote.volume;
                data.amountExt = quote.amount;
            } else {
                data.volumeExt = currentStock == null ? null : currentStock.volumeExt;
                data.amountExt = currentStock == null ? null : currentStock.tradedAmountExt;
            }
        } else {
            data.volume = quote.volume == null ? 0 : quote.volume;
            data.amount = quote.amount == null ? 0 : quote.amount;
            // Keep the extra-hours values already held by the stock
            data.volumeExt = currentStock == null ? null : currentStock.volumeExt;
            data.amountExt = currentStock == null ? null : currentStock.tradedAmountExt;
        }
        return data;
    }

    @Override
    public void onTradeVolume(String symbol, long timestamp) {
        if (!TextUtils.isEmpty(symbol) && TextUtils.equals(symbol, currentStock.symbol)
                && timestamp != -1) {
            StockItemLoader.requestItems(symbol, timestamp, 2);
        }
    }

    private void showNoPermissionDialog() {
        // Same pattern as the unsupported-type dialog: it is shown on the UI thread, and
        // dismissing it finishes the screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogBuilder.DialogBuilder.with(StockBigChartActivity.this)
                        .setTitle(ResourceUtil.getString(R.string.tip))
                        .setMessage((CharSequence) ResourceUtil.getString(R.string.stock_option_no_priviledge))
                        .showWithButton(ResourceUtil.getString(R.string.stock_option_positive_btn_horizontal))
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        StockBigChartActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Each method only reports a tracking event. setType and setTheme send their argument as the
     * tab. The symbol and period methods ignore their symbol and position arguments and send
     * currentStock's symbol and type. setSymbolNamePeriod also sends the given name and position.
     */
    KlineCallback klineCallback = new KlineCallback() {

        @Override
        public void setType(String symbol) {
            TrackEvent event = new TrackEvent(1600, 163);
            event.addProperty("tab", symbol);
            EventFacade.report(event);
        }

        @Override
        public void setTheme(String symbol) {
            TrackEvent event = new TrackEvent(1600, 164);
            event.addProperty("tab", symbol);
            EventFacade.report(event);
        }

        @Override
        public void setSymbol(String symbol) {
            TrackEvent event = new TrackEvent(1602, 7);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventFacade.report(event);
        }

        @Override
        public void setPeriod(int position) {
            TrackEvent event = new TrackEvent(1602, 4);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventFacade.report(event);
        }


        @Override
        public void setSymbolAndPeriod(String symbol, int position) {
            TrackEvent event = new TrackEvent(1600, 7);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("type", String.valueOf(currentStock.type));
            EventFacade.report(event);
        }

        @Override
        public void setSymbolNamePeriod(String symbol, String name, int position) {
            TrackEvent event = new TrackEvent(1602, 6);
            event.addProperty("symbol", currentStock.symbol);
            event.addProperty("name", name);
            event.addProperty("type", String.valueOf(currentStock.type));
            event.addProperty("tab_id", String.valueOf(position));
            EventFacade.report(event);
        }

    };

    /**
     * Holds the header values in one shape, whether they come from a live quote or from a selected
     * candle, so updateQuoteView does not depend on the source. A price of 0 means the value is
     * missing.
     */
    private static class QuoteSnapshot {
        private double price;
        private double changePercent;
        private long timestamp;
        private double openPrice;
        private double highPrice;
        private double lowPrice;
        private double prevClose;
        private String turnover;

        /**
         * An empty turnover rate becomes "--". The timestamp is copied here, which the fund layout
         * needs for its date.
         */
        static QuoteSnapshot fromStockQuote(StockQuote stockQuote) {
            QuoteSnapshot data = new QuoteSnapshot();
            data.openPrice = stockQuote.open;
            data.highPrice = stockQuote.high;
            data.lowPrice = stockQuote.low;
            data.prevClose = stockQuote.lastClose;
            if (TextUtils.isEmpty(stockQuote.turnoverRate)) {
                data.turnover = "--";
            } else {
                data.turnover = stockQuote.turnoverRate;
            }
            data.price = stockQuote.current;
            data.changePercent = stockQuote.percent;
            data.timestamp = stockQuote.timestamp;
            return data;
        }

        /**
         * A null candle gives null, which updateQuoteView ignores. The turnover is formatted with
         * two decimals and a percent sign, so 1.5 becomes "1.50%". The timestamp stays 0, so the
         * fund date shows "--" while a candle is selected.
         */
        static QuoteSnapshot fromKlineData(KlineData klineData, KlineData prevKline) {
            if (klineData == null) {
                return null;
            }
            QuoteSnapshot data = new QuoteSnapshot();
            data.openPrice = klineData.open;
            data.highPrice = klineData.high;
            data.lowPrice = klineData.low;
            if (prevKline != null) {
                data.prevClose = prevKline.close;
            } else {
                data.prevClose = klineData.open;
            }
            data.turnover = String.format("%.2f%%", klineData.turnoverRate);
            data.price = klineData.close;
            data.changePercent = klineData.percent;
            return data;
        }
    }
}
