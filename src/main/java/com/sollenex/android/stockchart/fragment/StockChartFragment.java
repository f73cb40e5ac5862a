/*
 * Hosts a stock chart screen that switches between an intraday time-sharing chart (StockChartView)
 * and a candlestick chart (KlineChartView) according to the current period held by
 * ChartPeriodMapper, in a vertical or horizontal layout chosen by a fragment argument. onCreate
 * reads the arguments and stored settings, onCreateView inflates the layout once, and
 * onViewCreated rebuilds the stacked chart views, binds the press, drag, scale and pankou
 * listeners and then calls applyStock. Requests go through StockDataLoader, while
 * cacheTimeSharing, mergeKlineData and prependKlineData take loaded data into KlineDataCache,
 * keyed by period plus kline type, from which the views are filled. A Handler reposts a refresh
 * task every minute while the fragment is resumed and the market is trading. Touch gestures on the
 * overlaid EventView move the visible candle range, drive the info panels and post KlineEntry and
 * IndexedLabel events on EventBus.
 */
package com.sollenex.android.stockchart.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.calculate.indicator.IndicatorCalculator;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.callback.KlineCallback;
import com.sollenex.android.stockchart.event.handler.ChartActionHandler;
import com.sollenex.android.stockchart.event.handler.ChartEventHandler;
import com.sollenex.android.stockchart.holder2.ChartDataHolder;
import com.sollenex.android.stockchart.loader.StockDataLoader;
import com.sollenex.android.stockchart.event.manager.ChartSyncManager;
import com.sollenex.android.stockchart.fragment.support.manager.IndicatorLabelBuilder;
import com.sollenex.android.stockchart.event.manager.PeriodPopupManager;
import com.sollenex.android.stockchart.holder.IndexedLabel;
import com.sollenex.android.stockchart.holder.KlineEntry;
import com.sollenex.android.stockchart.listener.DragEventListener;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.LongHuEvent;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.ChartPeriodMapper;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.KlineDataCache;
import com.sollenex.android.stockchart.util.ScaleDetector;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.stockchart.view.ChartKlineInfoView;
import com.sollenex.android.stockchart.view.ChartView;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.FloatButtonView;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.MaskInfoView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.android.stockchart.view.TimeSharingPointView;
import com.sollenex.android.stockchart.view.pankou.PanKouClickViewEnum;
import com.sollenex.android.stockchart.view.pankou.PankouView;
import com.sollenex.android.stockchart.view.pankou.callback.TradeVolumeListenerHost;
import com.sollenex.android.stockchart.view.stockpankou.StockPankouEnum;
import com.sollenex.android.stockchart.view.stockpankou.StockPankouListener;
import com.sollenex.android.stockchart.view.stockpankou.StockPankouView;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TransactionDataOneDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股票Fragment
 *
 */

@SuppressLint("ResourceType")
public class StockChartFragment extends ThemedFragment implements Liveness,
        MaskInfoView.OnValueUpdateListener {

    /**
     * Argument keys read in onCreate; the arguments Bundle must be set before onCreate runs,
     * because getArguments() is dereferenced without a null check.
     */
    public static final String EXTRA_STOCK = "extra_stock";
    public static final String EXTRA_DIRECTION = "extra_direction";
    public static final String EXTRA_PERIOD = "extra_period";
    public static final String EXTRA_LOAD_LAZY = "extra_load_lazy";
    public static final String EXTRA_IS_STOCK_DETAIL = "extra_is_stock_detail";

    /**
     * Values for direction: horizontal inflates fragment_big_chart and skips the period popup, the
     * kline info panel and the height adjustment, while vertical, the default, inflates
     * fragment_small_chart.
     */
    public static final int DIRECTION_HORIZONTAL = 1;
    public static final int DIRECTION_VERTICAL = 2;

    // 默认刷新周期(ms)
    private final long refreshIntervalMs = 60 * 1000;

    /**
     * Read from StorageHelper in onCreate, falling back to an empty value when nothing is stored.
     */
    public String accessToken;
    private StorageHelper storageHelper;
    private ChartActionHandler actionHandler;
    public ChartStock stock;
    protected KlineTimeSharingSetting timeSharingSetting;
    protected KlineSetting klineSetting;

    /**
     * Every data request of this fragment goes through this loader, which is built with a
     * reference to the fragment; changePeriod calls setLoading(false) on it before switching
     * periods.
     */
    private StockDataLoader dataLoader = new StockDataLoader(this);
    // 精简模式
    public boolean simpleMode = false;

    // 是否隐藏浮动按钮和K线设置按钮
    private boolean hideControls = false;

    // 是否允许显示盘口
    private boolean pankouEnabled = true;
    /**
     * Both flags must be true, and the stock must be an A-share on the day period, before
     * requestQuoteKline loads transaction data; they are set only through setQuoteEnabled and
     * setKlineQuoteEnabled.
     */
    private boolean quoteEnabled;
    private boolean klineQuoteEnabled;

    public int direction = DIRECTION_VERTICAL;
    /**
     * Holds the last visibility that updatePankouVisibility gave the pankou view, either
     * View.VISIBLE or View.GONE.
     */
    public int pankouVisibility;
    /**
     * Taken from klineChartView.getKeyKlineType(); for klines other than day it is appended to the
     * period to form the cache key, and updateQuote only moves the last candle when it equals
     * "normal".
     */
    public String klineType = "";
    /**
     * The indicator lists start as copies of these lists of four and five empty entries, for the
     * kline bottom panels and the time-sharing chart; applyChartSettings and applyDataHolder
     * replace them later.
     */
    private ArrayList<String> bottomIndicatorDefaults = new ArrayList<>(Arrays.asList("", "", "", ""));
    private ArrayList<String> stockIndicatorDefaults = new ArrayList<>(Arrays.asList("", "", "", "", ""));
    public ArrayList<String> bottomIndicators = new ArrayList<>(bottomIndicatorDefaults);
    public ArrayList<String> stockIndicatorTitles = new ArrayList<>(stockIndicatorDefaults);
    public String topIndicator = "";
    /**
     * Holds the current period that isKline, isIntraday, isDayKline and the other checks in this
     * fragment read; it is changed in onCreate, changePeriod and changeMinutePeriod.
     */
    protected ChartPeriodMapper periodMapper = new ChartPeriodMapper(true);
    /**
     * Last requested period; changePeriod stores it before its null checks, so it can differ from
     * periodMapper's current period until the views exist.
     */
    private String period;
    /**
     * Runs minuteRefreshTask and longPressUpdateTask on the thread that built the fragment; onStop
     * removes the refresh task, and onDestroy and setMinuteRefreshing remove every pending
     * callback.
     */
    public Handler handler = new Handler();
    /**
     * Kept so that bindPankouListeners can push a flag set before the pankou view existed.
     */
    private boolean pankouFlag = false;
    /**
     * Set in onPause and cleared in onResume; while it is set, minuteRefreshTask returns without
     * reposting itself.
     */
    private boolean paused = false;
    /**
     * Shared store of time-sharing lists and kline lists, keyed by the period or by getKlineKey();
     * it is written from the background threads in mergeKlineData and prependKlineData and read on
     * the UI thread.
     */
    private KlineDataCache klineCache = new KlineDataCache();
    private Object lock = new Object();
    /**
     * Set only at the end of onViewCreated; runWhenReady polls it before running deferred work.
     */
    private Boolean viewCreated = false;
    /**
     * While true, onResume schedules no refresh and updatePankouVisibility keeps the pankou
     * hidden; it is set through setMinuteRefreshing.
     */
    private boolean minuteRefreshing = false;
    /**
     * When true, applyStock in onViewCreated hands the stock to the views but sends no requests.
     */
    private boolean loadLazy = false;
    /**
     * Turns on detail-only behaviour: ChartSyncManager registration, comparison stocks, Level-2
     * pankou options, event view modes and the request size in requestKline.
     */
    private boolean isStockDetail = false;
    /**
     * Comparison stock drawn over the intraday chart; it is restored per main symbol by
     * loadSuperPositionStock and saved by setSuperPositionStock.
     */
    private Stock superPositionStock = null;

    /**
     * Cached so that a recreated view returns the same tree and the fields below stay bound to it.
     */
    public View rootView;
    /**
     * Only the vertical layout binds smallPeriodContainer, stockInfoContainer, smallChartContainer
     * and superPositionView, so they stay null in the horizontal direction.
     */
    public ViewGroup smallPeriodContainer;
    public TypedArray chartAttributes;
    private View stockInfoContainer;
    public View klineConfigButton;

    /**
     * Frame that rebuildChartViews fills with the stacked chart, overlay and touch views.
     */
    public FrameLayout chartFrame;
    public StockChartView stockChartView;
    public KlineChartView klineChartView;
    private TimeSharingPointView timeSharingPointView;
    public StockPankouView stockPankouView;
    public EventView eventView;
    private ChartKlineInfoView klineInfoView;
    public PeriodPopupManager periodPopupManager = new PeriodPopupManager();
    /**
     * Overlay that draws the press crosshair and values; it calls back onValueUpdate, which
     * refreshes the indicator label.
     */
    public MaskInfoView maskInfoView;
    public AutoResizeTextView dataIndicatorLabel;
    public TextView klineTypeLabel;
    public TextView superPositionView;
    public FloatButtonView floatButtonView;

    /**
     * Handed to each new EventView as its label view; nothing in this class assigns it.
     */
    public LinearLayout eventLabelView;
    public ViewGroup bigKlineConfigContainer;
    public LinearLayout smallChartContainer;

    /**
     * Supplied from outside through setKlineInfoContainer and shown during a kline press.
     */
    public ViewGroup klineInfoContainer;

    private View indicatorLabelWrapper;

    // 图表事件处理逻辑
    public PressListener pressListener;
    public DragEventListener dragEventListener;
    public ChartKlineInfoView.MinuteHistoryListener minuteHistoryListener;

    /**
     * Optional callback told about period clicks, pankou price type changes, drags, zooms and
     * press ends.
     */
    public KlineCallback klineCallback;

    // 定时刷新分时和日K线
    final private Runnable minuteRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (stock == null || paused) {
                return;
            }
            if (!StockUtils.isAlwaysTrading(stock.getType()) && !ChartUtils.isTradingTime(stock, null)) {
                return;
            }
            // Intraday periods refresh the time-sharing data and day klines fetch only candles
            // newer than the last cached one; other periods just reschedule.
            if (periodMapper.isIntraday()) {
                requestTimeSharing();
            }
            if (periodMapper.isDayKline()) {
                requestLatestKline();
            }
            handler.postDelayed(minuteRefreshTask, refreshIntervalMs);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The attributes are read once, and each index into chartAttributes follows its position
        // in this array.
        chartAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_selected_bg,
                R.attr.attr_text_level1_color,
                R.attr.attr_chart_tab_text_color,
                R.attr.attr_text_level2_color,

        });
        // EXTRA_STOCK must be present, because shouldForceDayPeriod and applyStock dereference the
        // stock.
        stock = getArguments().getParcelable(EXTRA_STOCK);
        direction = getArguments().getInt(EXTRA_DIRECTION, DIRECTION_VERTICAL);
        period = getArguments().getString(EXTRA_PERIOD);
        loadLazy = getArguments().getBoolean(EXTRA_LOAD_LAZY);
        isStockDetail = getArguments().getBoolean(EXTRA_IS_STOCK_DETAIL);

        if (shouldForceDayPeriod(stock)) {
            period = "";
        }

        // A missing or empty period leaves periodMapper at the period it was constructed with.
        if (!TextUtils.isEmpty(period)) {
            periodMapper.setCurrentPeriod(period);
        }

        storageHelper = StorageHelper.getInstance(getActivity().getApplicationContext());
        accessToken = storageHelper.getString("access_token", "");

        // Only detail screens register with ChartSyncManager; onDestroy removes the listener under
        // the same condition.
        if (isStockDetail) {
            ChartSyncManager.getInstance().addListener(this);
        }
    }

    /**
     * 超级对比
     */
    private void loadSuperPositionStock() {
        // 从存储中恢复超级对比的股票
        superPositionStock = null;
        // The field is cleared first, so a stock switch, a horizontal layout or a non-detail
        // screen does not keep the previous comparison stock.
        if (stock == null || !isStockDetail || direction != DIRECTION_VERTICAL) {
            // 当横向时，忽略，永远显示null
            return;
        }
        // The stored value is a Stock in JSON, kept under a key built from the main stock's
        // symbol; setSuperPositionStock writes an empty value to mean no comparison.
        String data = storageHelper.getString("super_position_symbol_to_symbol_" + stock.getSymbol(),
                "");
        if (!TextUtils.isEmpty(data)) {
            superPositionStock = GsonProvider.get().fromJson(data, Stock.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation happens only the first time, and later calls return the same rootView; no
        // method resets rootView to null.
        if (rootView == null) {
            if (direction == DIRECTION_HORIZONTAL) {
                rootView = themedInflater.inflate(R.layout.fragment_big_chart, container, false);
                chartFrame = rootView.findViewById(R.id.big_chart_container);
                bigKlineConfigContainer = rootView.findViewById(R.id.big_chart_kline_config_container);
                stockPankouView = rootView.findViewById(R.id.big_chart_pankou_view);
                dataIndicatorLabel = (AutoResizeTextView) rootView.findViewById(R.id.big_chart_data_indicator_label_view);
                klineTypeLabel = (TextView) rootView.findViewById(R.id.big_chart_data_indicator_label_kline_type_view);
                indicatorLabelWrapper = rootView.findViewById(R.id.big_chart_data_indicator_label_wrapper);
            } else {
                rootView = themedInflater.inflate(R.layout.fragment_small_chart, container, false);
                smallPeriodContainer = (LinearLayout) rootView.findViewById(R.id.small_period_container);

                stockInfoContainer = rootView.findViewById(R.id.small_chart_stock_info_container);
                smallChartContainer = rootView.findViewById(R.id.ll_small_chart_container);
                chartFrame = (FrameLayout) rootView.findViewById(R.id.small_chart_container);
                stockPankouView = rootView.findViewById(R.id.small_chart_pankou_view);
                dataIndicatorLabel = (AutoResizeTextView) rootView.findViewById(R.id.small_chart_data_indicator_label_view);
                klineTypeLabel = (TextView) rootView.findViewById(R.id.small_chart_data_indicator_label_kline_type_view);
                superPositionView = rootView.findViewById(R.id.tv_super_position);
                indicatorLabelWrapper = rootView.findViewById(R.id.small_chart_data_indicator_label_wrapper);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TypefaceUtil.applyToTextView(dataIndicatorLabel);
        // The pankou stays hidden until updatePankouVisibility decides, based on period and stock
        // type.
        stockPankouView.setVisibility(View.GONE);
        // The chart views must exist before the popup, kline type, settings and listener steps
        // that follow, since those dereference klineChartView, stockChartView, maskInfoView and
        // eventView.
        rebuildChartViews();
        setupPeriodPopup();
        refreshKlineType();
        bindPressListener();
        bindDragListener();
        bindScaleListener();
        bindPankouListeners();
        // Restores the simple mode that onSaveInstanceState saved; enterSimpleMode also reaches
        // the views built just above.
        if (savedInstanceState != null && savedInstanceState.containsKey("arg_is_simple_mode")
                && savedInstanceState.getBoolean("arg_is_simple_mode")) {
            enterSimpleMode();
        }
        // Runs with erqu set to true, so a time-sharing period also requests data unless lazy
        // loading was requested.
        applyStock(stock, true, loadLazy);
        // Set last, so work queued through runWhenReady starts only after the whole setup above.
        viewCreated = true;
    }

    /**
     * Every callback checks klineCallback or actionHandler when the event fires, so the handlers
     * may be bound after the listeners are attached.
     */
    private void bindPankouListeners() {
        stockPankouView.getPanKouViewManager().setPankouListener(new PankouView.PankouListener() {
            @Override
            public void onPriceTypeChanged(String name, int tick) {
                if (klineCallback != null) {
                    klineCallback.setSymbolAndPeriod(name, tick);
                }
            }

            @Override
            public void onPankouClick(View view, PanKouClickViewEnum pkcve) {
                if (actionHandler != null) {
                    actionHandler.onPanKouClick(view, pkcve);
                }
            }
        });

        stockPankouView.setOnTabClickLinistener(new StockPankouListener() {
            @Override
            public void onTabClick(@NotNull View view, @NotNull StockPankouEnum spe) {
                if (actionHandler != null) {
                    actionHandler.onStockPankouClick(view, spe);
                }
            }
        });

        // Applies a flag that setPankouFlag may have stored before this view was bound.
        stockPankouView.getPanKouViewManager().setPankouFlag(pankouFlag);

        stockPankouView.getLargeOrderViewManager().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionHandler != null) {
                    actionHandler.onLargeOrderClick(v);
                }
            }
        });
        stockPankouView.getPricePointsViewManagerr().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionHandler != null) {
                    actionHandler.onPricePointsClick(v);
                }
            }
        });
    }

    // 视图创建完成前每100ms重试一次
    private void runWhenReady(final ChartEventHandler eventHandler) {
        // Retries are posted on a new Handler bound to the calling thread's looper, not on the
        // field handler, so the removeCallbacksAndMessages calls in onDestroy and
        // setMinuteRefreshing do not cancel them.
        if (viewCreated) {
            if (eventHandler != null) {
                eventHandler.onChartEvent(this);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runWhenReady(eventHandler);
                }
            }, 100L);
        }
    }

    public void setTradeVolumeListenerHost(
            final TradeVolumeListenerHost receiver) {
        // Deferred until the view is created, so that stockPankouView exists when the receiver is
        // given the pankou builder; pankou visibility is then recomputed.
        runWhenReady(new ChartEventHandler() {
            @Override
            public void onChartEvent(StockChartFragment fragment) {
                if (receiver != null && stockPankouView != null) {
                    receiver.setTradeVolumeListener(stockPankouView
                            .getPanKouViewManager().getBuilder());
                }
                updatePankouVisibility();
            }
        });
    }

    // 显示龙虎榜事件
    public void loadLongHuEvents(JsonElement result) {
        // The result is turned into text and parsed as a JSON object whose "item" array holds one
        // LongHuEvent per element; a missing key or bad JSON is printed and nothing is drawn.
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(result));
            JSONArray jsonArray = jsonObject.getJSONArray("item");
            final ArrayList<LongHuEvent> events = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LongHuEvent longHuEvent = new Gson().fromJson(jsonArray.get(i)
                        .toString(), LongHuEvent.class);
                events.add(longHuEvent);
            }
            // Posting to the view makes the update and redraw run on the UI thread, whatever
            // thread called this method.
            klineChartView.post(new Runnable() {
                @Override
                public void run() {
                    klineChartView.setExitRightData(events);
                    klineChartView.redraw();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestStockEvents() {
        // Simple mode skips the dividend request, so no extra event marks are loaded.
        if (simpleMode) {
            return;
        }
        dataLoader.loadDividends(stock);
    }

    /**
     * Only replaces the field; unlike applyStock it updates no view and sends no request.
     */
    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public void applyStock(ChartStock stock, boolean erqu, boolean lazy) {
        // stockTypeFix is true when the old stock had type -1 and the new one has a known type;
        // the pankou and the period popup are then rebuilt for the real type.
        final ChartStock oldStock = this.stock;
        boolean stockTypeFix = oldStock != null && oldStock.getType() == -1 && stock != null && stock.getType() != -1;

        this.stock = stock;
        // Corrects the period before the period views, comparison stock and chart visibility are
        // refreshed, so these all see the period that will be used.
        fixPeriodForStock(stock);
        loadSuperPositionStock();
        updatePeriodViews(periodMapper.getCurrentPeriod());
        updateChartVisibility();
        // An empty symbol shows the empty chart and sends no request.
        if (TextUtils.isEmpty(stock.getSymbol())) {
            showEmptyChart();
        } else {
            applyStockToViews();
            if (!lazy) {
                // Non-detail screens apply the pankou stock each time, while detail screens do so
                // only when the stock type has just become known.
                if (!isStockDetail) {
                    this.applyPankouStock();
                }
                if (stockTypeFix && isStockDetail) {
                    // 盘口需要重新设置
                    this.applyPankouStock();
                }
                if (stockTypeFix) {
                    // 周期需要重刷
                    this.setupPeriodPopup();
                }
                // Kline periods reload from the newest candle each time; time-sharing periods
                // reload only when erqu is true.
                refreshChartData(erqu);
                requestStockEvents();
            }
        }
    }

    /**
     * 按品种修正当前周期
     *
     * @param stock
     */
    private void fixPeriodForStock(ChartStock stock) {
        // When the stock needs the default period, or periodMapper does not support the requested
        // one, the period is cleared; an unsupported period also rebuilds the popup for this stock
        // first.
        if (shouldForceDayPeriod(stock)) {
            period = "";
            changePeriod(period);
        } else if (periodMapper != null && !periodMapper.isSupported(period)) {
            period = "";
            setupPeriodPopup();
            changePeriod(period);
        }
    }

    public void applyStock(ChartStock stock, boolean erqu) {
        applyStock(stock, erqu, false);
    }

    /**
     * The four views are created together in rebuildChartViews, so checking stockChartView alone
     * covers all of them.
     */
    private void applyStockToViews() {
        if (stockChartView == null) {
            return;
        }
        stockChartView.setStock(stock);
        klineChartView.setStock(stock);
        maskInfoView.setStock(stock);
        stockPankouView.setStock(stock);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only stops the refresh task from rescheduling; the task already queued stays in the
        // handler until onStop removes it.
        paused = true;
    }

    /**
     * The horizontal layout has no period row, and a detached fragment has no activity to build
     * the popup with.
     */
    private void setupPeriodPopup() {
        if (direction == DIRECTION_HORIZONTAL) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        periodPopupManager.setStock(stock);
        periodPopupManager.setContainer(smallPeriodContainer);
        periodPopupManager.populate(periodMapper);
        periodPopupManager
                .setListener(new PeriodPopupManager.OnPeriodClickListener() {

                    @Override
                    public void onPeriodClick(View v, String period,
                                              String periodId, int status) {
                        // Switches with the period id; the display name and status go only to
                        // klineCallback.
                        changePeriod(periodId);
                        if (klineCallback != null) {
                            // Setup returns early for the horizontal direction, so type is "small"
                            // here unless direction is reassigned later.
                            String type = direction == DIRECTION_HORIZONTAL ? ""
                                    : "small";
                            klineCallback.setSymbolNamePeriod(type, period, status);
                        }
                    }
                });

    }


    /**
     * Starting from klineType "", the first call with a view reloads klines whenever the view
     * reports a different type; an unchanged type only reapplies settings.
     */
    public void refreshKlineType() {
        String oldKlineType = klineType;
        if (klineChartView != null) {
            klineType = klineChartView.getKeyKlineType();
        }
        if (!TextUtils.equals(klineType, oldKlineType)) {
            requestKline(false);
        }

        applyChartSettings();
    }

    /**
     * 应用K线和分时的设置
     */
    private void applyChartSettings() {
        // Needs actionHandler and the views from rebuildChartViews, since it dereferences
        // klineChartView, stockChartView and maskInfoView.
        if (actionHandler == null) {
            return;
        }
        // Kline settings are applied only when klineChartView.hasCurrentData() is false; the
        // indicator fields are then read back, so views rebuilt later get the same values.
        if (actionHandler.getKlineSetting() != null && !klineChartView.hasCurrentData()) {
            klineSetting = actionHandler.getKlineSetting();
            klineChartView.applySetting(klineSetting, topIndicator);
            bottomIndicators = klineChartView.getBottomIndicators();
            topIndicator = klineChartView.getTopIndicator();
        }

        // After the time-sharing settings are applied, the indicator titles are read back from the
        // chart and the overlay is redrawn.
        if (actionHandler.getTimeSharingSetting() != null) {
            timeSharingSetting = actionHandler.getTimeSharingSetting();
            stockChartView.applySetting(timeSharingSetting);
            stockIndicatorTitles = stockChartView.getIndicatorLabelTitle();
            maskInfoView.refresh();
        }

    }

    /**
     * 保存K线设置
     */
    public void saveKlineSettings() {
        if (klineChartView != null) {
            klineChartView.saveSettings();
        }
    }

    /**
     * 刷新主图
     */
    public void redrawStockChart() {
        if (stockChartView != null) {
            stockChartView.refreshIndicators();
        }
    }

    /**
     * 精简模式：隐藏顶部数据、指标标签和浮动按钮
     */
    public void enterSimpleMode() {
        // The flag is also read by addStockChartView, addMaskInfoView and addFloatButtonView, so
        // views built after this call also start in simple mode.
        simpleMode = true;
        if (stockInfoContainer != null) {
            stockInfoContainer.setVisibility(View.GONE);
        }
        if (indicatorLabelWrapper != null) {
            indicatorLabelWrapper.setVisibility(View.GONE);
        }
        if (floatButtonView != null) {
            floatButtonView.setVisibility(View.GONE);
        }
        if (maskInfoView != null) {
            maskInfoView.setSimpleMode(simpleMode);
        }
        if (stockChartView != null) {
            stockChartView.setSimpleMode(simpleMode);
        }
        if (eventView != null) {
            eventView.setSimpleMode(simpleMode);
        }
    }

    /**
     * 开始盘口的刷新
     */
    public void startPankouRefresh() {
        if (stockPankouView != null) {
            stockPankouView.getPanKouViewManager().start();
        }
    }


    /**
     * Turns off auto refresh without calling stop, unlike stopPankouRefresh.
     */
    public void pausePankouRefresh() {
        if (stockPankouView != null) {
            stockPankouView.getPanKouViewManager().setAutoRefresh(false);
        }
    }

    public void stopPankouRefresh() {
        if (stockPankouView != null) {
            stockPankouView.getPanKouViewManager().stop();
        }
    }

    /**
     * 设置K线信息的container
     *
     * @param container
     */
    public void setKlineInfoContainer(final ViewGroup container) {
        // Replaces all children of the container with a new ChartKlineInfoView; the earlier info
        // view loses its listener target.
        this.klineInfoContainer = container;
        if (klineInfoContainer != null) {
            klineInfoContainer.removeAllViews();
            klineInfoView = new ChartKlineInfoView(container.getContext());
            klineInfoView
                    .setOnMinuteHistoryClickListener(new ChartKlineInfoView.MinuteHistoryListener() {

                        @Override
                        public void onMinuteHistoryClick(KlineData kd) {
                            // Posts the chosen candle with flags for neighbours on either side,
                            // pins it in the kline chart and clears the press state; stock,
                            // klineChartView and eventView must already be set when the user
                            // clicks.
                            EventBus.getDefault().post(new KlineEntry(stock.getSymbol(), kd,
                                    klineChartView.hasPrevData(kd),
                                    klineChartView.hasNextData(kd)));
                            klineChartView.setCurrentShowingKlineData(kd);
                            eventView.reset();
                            if (container != null) {
                                // Posts the symbol with the container's top position, then
                                // forwards the click to the outside listener.
                                EventBus.getDefault().post(new IndexedLabel(stock.getSymbol(),
                                        container.getTop()));
                            }
                            if (minuteHistoryListener != null) {
                                minuteHistoryListener.onMinuteHistoryClick(kd);
                            }
                        }
                    });
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            klineInfoContainer.addView(klineInfoView, lp);
        }
    }

    public void updateKlineInfo(int index) {
        // The horizontal layout does not show the info panel, so no update is needed.
        if (direction == DIRECTION_HORIZONTAL) {
            // 全屏fragment不会显示这个
            return;
        }
        if (klineInfoView != null) {
            klineInfoView.updateInfo(klineChartView, index, stock, periodMapper);
        }
    }


    public void showIndicatorLabel() {
        if (indicatorLabelWrapper != null) {
            indicatorLabelWrapper.setVisibility(View.VISIBLE);
        }
    }

    /* 隐藏盘口 */
    public void hidePankou() {
        // No method in this class sets pankouEnabled back to true, so updatePankouVisibility keeps
        // the pankou hidden from then on.
        pankouEnabled = false;
        if (stockPankouView != null) {
            stockPankouView.setVisibility(View.GONE);
        }
    }

    public void bindPressListener() {
        // The forwarded listeners are optional, but smallPeriodContainer, klineChartView,
        // maskInfoView and stock are dereferenced on every press.
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float eventX, float eventY) {
                if (pressListener != null) {
                    pressListener.onPressStart(eventX, eventY);
                }
                // The period row is hidden during a press; on kline periods the info panel takes
                // its place, while time-sharing periods show the row again.
                smallPeriodContainer.setVisibility(View.INVISIBLE);
                if (periodMapper.isKline()) {
                    if (klineInfoContainer != null) {
                        klineInfoContainer.setVisibility(View.VISIBLE);
                    }
                    pressKlineAt(eventX, eventY);
                } else {
                    smallPeriodContainer.setVisibility(View.VISIBLE);
                    pressTimeSharingAt(eventX, eventY);
                }
            }

            @Override
            public void onPressMove(float eventX, float eventY) {
                if (pressListener != null) {
                    pressListener.onPressMove(eventX, eventY);
                }
                pressInfoAt(eventX, eventY);
            }

            @Override
            public void onPressPause(float eventX, float eventY) {
                // A pause with a pinned candle publishes the candle the info panel shows and pins
                // it, like a minute-history click.
                if (klineChartView.hasCurrentData()
                        && klineInfoView != null
                        && klineInfoView.getCurrentKlineData() != null) {
                    KlineData kd = klineInfoView.getCurrentKlineData();
                    EventBus.getDefault().post(new KlineEntry(stock.getSymbol(), kd,
                            klineChartView.hasPrevData(kd),
                            klineChartView.hasNextData(kd)));
                    klineChartView.setCurrentShowingKlineData(kd);
                    eventView.reset();
                }
            }

            @Override
            public void onPressEnd() {
                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
                if (klineCallback != null) {
                    klineCallback.setType(getChartTypeKey());
                }
                // Press state is cleared and the magnified bitmap dropped before the redraw, so
                // the crosshair and magnifier disappear.
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();
                klineChartView.setBigBitmap(null);
                klineChartView.redraw();

                // With a pinned candle the info panel stays visible; otherwise the period row
                // comes back.
                if (klineChartView.hasCurrentData()) {
                    return;
                }
                restorePressState();
            }
        });
    }

    /**
     * The period row is shown again, and the kline info panel is hidden only on kline periods.
     */
    public void restorePressState() {
        smallPeriodContainer.setVisibility(View.VISIBLE);
        if (periodMapper.isKline()) {
            if (klineInfoContainer != null) {
                klineInfoContainer.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Gives "" for horizontal and "small" for vertical; it is used as the event view type and as
     * the type sent to klineCallback.
     */
    protected String getChartTypeKey() {
        String type = direction == DIRECTION_HORIZONTAL ? "" : "small";
        return type;
    }

    private void pressInfoAt(float eventX, float eventY) {
        if (periodMapper.isKline()) {
            pressKlineAt(eventX, eventY);
        } else {
            smallPeriodContainer.setVisibility(View.VISIBLE);
            pressTimeSharingAt(eventX, eventY);
        }
    }

    /**
     * X of the last drag point that moved the range by at least one whole candle; it is reset at
     * drag start and end.
     */
    private float lastDragX;

    private void bindDragListener() {
        eventView.setOnDragEventListener(new DragEventListener() {
            @Override
            public void onDragStart(float eventX, float eventY) {
                if (dragEventListener != null) {
                    // Outside drag listeners are told about drags only on kline periods.
                    if (periodMapper.isKline()) {
                        dragEventListener.onDragStart(eventX, eventY);
                    }
                }
                lastDragX = eventX;
            }

            @Override
            public void onDrag(float eventX, float eventY) {

                // Dragging moves the range only on kline periods and only when the kline chart has
                // no pinned data.
                if (klineChartView != null && periodMapper.isKline() && !klineChartView.hasCurrentData()) {
                    if (dragEventListener != null) {
                        if (periodMapper.isKline()) {
                            dragEventListener.onDrag(eventX, eventY);
                        }
                    }

                    // Dragging right shows older candles: with a candle width of 8 and a gap of 2,
                    // a 25px move right gives Math.round(2.5f) = 3, so the offset is -3.
                    float dx = eventX - lastDragX;
                    int offset = Math.round(dx / (klineChartView.getCandleWidth() + klineChartView.getCandleGap())) * -1;
                    int from = klineChartView.getStartIndex() + offset;
                    int to = klineChartView.getEndIndex() + offset;
                    // When qkEnable is set, the indicator range is recalculated for the shifted
                    // range before clamping.
                    if (klineSetting != null && klineSetting.qkEnable) {
                        IndicatorCalculator.calculateRange(from, to);
                    }
                    // 防止滑出数据范围
                    int maxIndex = klineChartView.getMaxIndex();
                    if (to > maxIndex) {
                        int moveStep = to - maxIndex;
                        from = from - moveStep;
                    }
                    // Past the left end the range restarts at 0 and spans
                    // klineChartView.getCandleCount() candles.
                    if (from < 0) {
                        from = 0;
                        to = klineChartView.getCandleCount();
                    }
                    if (to > maxIndex) {
                        to = maxIndex;
                    }

                    // The range is applied only when both ends moved and the range is not
                    // inverted.
                    if (from != klineChartView.getStartIndex() && to != klineChartView.getEndIndex() && from <= to) {
                        klineChartView.setStartIndex(from);
                        klineChartView.setEndIndex(to);
                        klineChartView.redraw();
                        maskInfoView.refresh();
                    }
                    // 接近已加载数据的左端时加载更早的K线
                    int loadPadding = AlgorithmSettings.getInstance().getLoadPadding();
                    if (from <= (to - from) / 2 + loadPadding) {
                        requestKline(true);
                    }
                    // lastDragX advances only after a whole-candle move, so moves smaller than one
                    // candle add up across events.
                    if (offset != 0) {
                        lastDragX = eventX;
                    }
                    if (klineCallback != null) {
                        klineCallback.setTheme(periodMapper
                                .getPeriodName(periodMapper.getCurrentPeriod()));
                    }
                }
            }

            @Override
            public void onDragEnd(float eventX, float eventY) {
                if (dragEventListener != null) {
                    if (periodMapper.isKline()) {
                        dragEventListener.onDragEnd(eventX, eventY);
                    }
                }
                lastDragX = eventX;

            }
        });
    }

    protected void bindScaleListener() {
        eventView.setOnScaleListener(new ScaleDetector.ScaleListener() {

            @Override
            public void onScale(float offset) {
                // Zooming is ignored while a candle is pinned; the raw offset is scaled by 1.2
                // before zooming.
                if (klineChartView == null || klineChartView.hasCurrentData()) {
                    return;
                }
                applyZoom(offset * 1.2f);
                if (klineCallback != null) {
                    klineCallback.setSymbol(periodMapper
                            .getPeriodName(periodMapper.getCurrentPeriod()));
                }
            }

            @Override
            public void onScaleEnd() {
                if (klineChartView != null) {
                    klineChartView.redraw();
                }
            }

        });
    }

    /**
     * K线缩放，缩放到头时加载更多数据
     *
     * @param scale
     */
    private void applyZoom(float scale) {
        // A result of 0 from zoom makes the chart load earlier candles with requestKline(true).
        int result = klineChartView.zoom(scale);
        if (result == 0) {
            requestKline(true);
        }
    }

    /**
     * K线按步缩放，缩放到头时加载更多数据
     *
     * @param offset
     */
    private void applyStepZoom(float offset) {
        // Same rule as applyZoom, for the plus and minus buttons, which zoom by steps.
        int scrollResult = klineChartView.zoomBySteps(offset);
        if (scrollResult == 0) {
            requestKline(true);
        }
    }

    /**
     * Kline periods reset the view, draw from cache and request only on a cache miss; time-sharing
     * periods draw the cached list first and then always request fresh data.
     */
    public void refreshChart() {
        updateChartVisibility();
        if (periodMapper.isKline()) {
            klineChartView.reset();
            showKline();
            if (klineCache.getCached(getKlineKey()) == null) {
                requestKline(false);
            }

        } else {
            showCachedTimeSharing();
            requestTimeSharing();
        }
        // Posted so that the float button receives the period after it has been laid out.
        if (floatButtonView != null) {
            floatButtonView.post(new Runnable() {
                @Override
                public void run() {
                    floatButtonView.setPeriod(periodMapper
                            .getCurrentPeriod());
                }
            });
        }
    }

    /**
     * 按周期切换分时图和K线图的显示
     */
    private void updateChartVisibility() {
        // Both views are null until rebuildChartViews runs, and then nothing is changed.
        if (stockChartView == null || klineChartView == null) {
            return;
        }
        if (periodMapper.isKline()) {
            stockChartView.setVisibility(View.GONE);
            klineChartView.setVisibility(View.VISIBLE);
        } else {
            stockChartView.setVisibility(View.VISIBLE);
            klineChartView.setVisibility(View.GONE);
        }
        updateChartHeight();
        updatePankouVisibility();
        if (floatButtonView != null) {
            floatButtonView.post(new Runnable() {
                @Override
                public void run() {
                    floatButtonView.setPeriod(periodMapper
                            .getCurrentPeriod());
                }
            });
        }
    }

    /**
     * 按副图数量设置小图的高度
     */
    public void updateChartHeight() {
        // Only the vertical layout resizes; kline periods with 3 or 4 auxiliary panels get 394dp
        // or 464dp, and every other case gets 364dp, converted to pixels for the screen density.
        if (getActivity() == null) {
            return;
        }
        if (direction == DIRECTION_HORIZONTAL) {
            return;
        }
        if (periodMapper.isKline()) {
            ViewGroup.LayoutParams params = smallChartContainer
                    .getLayoutParams();

            float height = 364f;
            switch (klineChartView.getMultiAuxNum()) {
                case 3:
                    height = 394f;
                    break;
                case 4:
                    height = 464f;
                    break;
                default:
                    break;
            }
            params.height = DisplayUtils.dpToPx(getActivity(), height);
            smallChartContainer.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = smallChartContainer
                    .getLayoutParams();
            params.height = DisplayUtils.dpToPx(getActivity(), 364f);
            smallChartContainer.setLayoutParams(params);
        }
    }

    /**
     * 盘口
     */
    private void updatePankouVisibility() {

        // A stock of type -1 leaves the visibility as it was, since it is not yet known whether
        // the type supports a pankou.
        if (stockPankouView == null || stock == null || stock.getType() == -1) {
            return;
        }
        stockPankouView.setStock(stock);
        // 这里根据周期判断是否显示盘口
        if (!minuteRefreshing && periodMapper.isIntraday() && ChartUtils.supportsPankou(stock.getType()) && pankouEnabled) {
            stockPankouView.setVisibility(View.VISIBLE);
            pankouVisibility = View.VISIBLE;
            if (actionHandler != null) {
                actionHandler.onPankouVisibilityChanged(View.VISIBLE);
            }
            return;
        }
        stockPankouView.setVisibility(View.GONE);
        pankouVisibility = View.GONE;
        if (actionHandler != null) {
            actionHandler.onPankouVisibilityChanged(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback, including the refresh and long-press tasks.
        handler.removeCallbacksAndMessages(null);
        if (isStockDetail) {
            ChartSyncManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated to call enterSimpleMode again.
        outState.putBoolean("arg_is_simple_mode", simpleMode);
    }

    public void pressTimeSharingAt(float eventX, float eventY) {
        // Nothing happens when the chart has no data.
        List<TimeSharing> timeSharingStocks = stockChartView.getData();
        if (timeSharingStocks == null || timeSharingStocks.size() == 0) {
            return;
        }
        int index = stockChartView.getIndexAt(eventX);
        int size = stockChartView.getDataSize();

        // 五日分时上当前点为空时，移到第一个非空点
        if (timeSharingStocks.get(index).current == null && periodMapper.isFiveDay()) {
            index = stockChartView.getFirstNotNullIndex();
            eventX = stockChartView.getXAt(index);
        }
        if (index < size) {
            maskInfoView.setIsOnPress(true);
            maskInfoView.setPressEventX(eventX);
            maskInfoView.setPressEventY(eventY);
            maskInfoView.refresh();
        }
    }

    /**
     * Starts at -1, so the first kline press always counts as a new index.
     */
    private int lastPressIndex = -1;

    /**
     * The long-press timer restarts only when the finger reaches another candle, while the info
     * panel and crosshair update on every move.
     */
    public void pressKlineAt(float eventX, float eventY) {
        if (!klineChartView.hasShowData()) {// 如果数据为空
            return;
        }

        int index = klineChartView.getIndexAt(eventX);
        if (index != lastPressIndex) {
            lastPressIndex = index;
            scheduleLongPressUpdate();
        }

        updateKlineInfo(index);
        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(eventX);
        maskInfoView.setPressEventY(eventY);
        maskInfoView.refresh();
    }

    /**
     * 长按停留1秒后再同步当前K线
     */
    private void scheduleLongPressUpdate() {
        // Works only with a pinned candle; each new index cancels the pending task and restarts
        // the 1000ms wait, so only a one-second stop on one candle syncs it.
        if (klineChartView.hasCurrentData()) {
            handler.removeCallbacks(longPressUpdateTask);
            handler.postDelayed(longPressUpdateTask, 1000L);
        }
    }

    final private Runnable longPressUpdateTask = new Runnable() {
        @Override
        public void run() {
            // The checks are repeated because the task runs a second after it was scheduled and
            // the pinned state may have changed.
            if (klineChartView != null && klineChartView.hasCurrentData() &&
                    klineInfoView != null && klineInfoView.getCurrentKlineData() != null) {
                KlineData kd = klineInfoView.getCurrentKlineData();
                EventBus.getDefault().post(new KlineEntry(stock.getSymbol(), kd,
                        klineChartView.hasPrevData(kd),
                        klineChartView.hasNextData(kd)));
                klineChartView.setCurrentShowingKlineData(kd);
            }
        }
    };


    /**
     * 显示无数据的状态
     */
    public void showEmptyChart() {
        // Gives the chart the current stock and period, so its empty state draws with the right
        // axes, then redraws the overlay.
        if (stockChartView != null) {
            stockChartView.setStock(stock);
            stockChartView.setPeriod(periodMapper.getCurrentPeriod());
            stockChartView.showEmpty();
            maskInfoView.refresh();
        }
    }

    /** 缓存原始分时 */
    public void cacheTimeSharing(TimeSharingList tstocks, String period) {
        // The list is stored under the given period, but showCachedTimeSharing reads the current
        // period, so data for another period is cached without being drawn.
        klineCache.putTimeSharing(period, tstocks);
        showCachedTimeSharing();
    }

    private void requestTimeSharing() {
        dataLoader.loadTimeSharing(stock, periodMapper);

        // A comparison stock is requested along with each time-sharing refresh.
        if (this.superPositionStock != null) {
            requestSuperPosition();
        }
    }

    private void requestSuperPosition() {
        // Outside intraday periods the comparison button is hidden and any drawn comparison line
        // is cleared.
        if (!periodMapper.isIntraday()) {
            if (superPositionView != null) {
                superPositionView.setVisibility(View.GONE);
            }
            if (stockChartView != null) {
                stockChartView.clearSuperPosition();
            }
            return;
        }
        // The local variable hides the field stock, the main stock, in the rest of this method.
        Stock stock = superPositionStock;
        if (stock != null) {
            dataLoader.loadTimeSharingForStock(stock, periodMapper, true);
        } else {
            superPositionView.setSelected(false);
            superPositionView.setText(AppContext.application.getResources().getString(
                    R.string.kline_super_position_add));
            stockChartView.clearSuperPosition();
        }
    }

    /**
     * Marks the comparison button selected with the comparison stock's name and draws its series
     * on the intraday chart.
     */
    public void showSuperPositionData(TimeSharingList tstocks, Stock stock) {
        if (stockChartView != null) {
            superPositionView.setSelected(true);
            superPositionView.setText(stock.getName());
            stockChartView.setSuperPositionData(tstocks);
        }
    }

    /**
     * The comparison is requested first, then saved per main symbol; a null stock saves an empty
     * value, which loadSuperPositionStock reads back as no comparison, and an attached activity is
     * needed for storage.
     */
    public void setSuperPositionStock(Stock stock) {
        superPositionStock = stock;
        requestSuperPosition();
        if (this.stock == null) {
            return;
        }
        StorageHelper storageHelper = StorageHelper
                .getInstance(getActivity().getApplicationContext());

        if (stock != null) {
            storageHelper.putString(
                    "super_position_symbol_to_symbol_"
                            + this.stock.getSymbol(), GsonProvider.get().toJson(stock)
            );
        } else {
            storageHelper.putString("super_position_symbol_to_symbol_"
                    + this.stock.getSymbol(), "");
        }

    }

    /**
     * With period P and kline type T, a day kline is keyed P and any other kline period PT, so
     * changing the type on day klines reuses the same cache entry.
     */
    public String getKlineKey() {
        if (periodMapper.isDayKline()) {
            return periodMapper.getCurrentPeriod();
        }
        return periodMapper.getCurrentPeriod() + klineType;
    }

    /**
     * Parsing and merging run on a new background thread; an empty parse returns early and also
     * skips requestQuoteKline.
     */
    public void mergeKlineData(final JsonElement data, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List klineStocks = klineCache.parseKline(key, data);
                if (klineStocks == null || klineStocks.size() == 0) {
                    return;
                }

                // The view is redrawn only when updateKline reports a change and the activity is
                // still attached; errors during the UI update are caught and dropped.
                final boolean shouldRefresh = klineCache.updateKline(key, klineStocks);
                try {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (getActivity() != null && shouldRefresh) {
                                        applyCachedKline();
                                        updateChartVisibility();
                                        klineChartView.redraw();

                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }

                // Runs on the background thread after the UI update is posted; the transaction
                // request has its own gates.
                requestQuoteKline();

            }
        }).start();

    }

    /**
     * On a new thread, each cached candle is compared with each trading day in the default time
     * zone; a match copies the day's timestamp, type and list onto the candle, and a later match
     * for the same day overwrites an earlier one.
     */
    public void applyTransactionData(final List<TransactionDataOneDay> useTransactionData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<KlineData> klineDatas = (List<KlineData>) klineCache.getCached(getKlineKey());
                try {
                    for (int i = 0; i < klineDatas.size(); i++) {
                        for (int j = 0; j < useTransactionData.size(); j++) {
                            if (ChartUtils.isSameDay(klineDatas.get(i).timestamp, useTransactionData.get(j).getTradeDateTimestamp(), TimeZone.getDefault())) {
                                // 如果同一天，合并！
                                klineDatas.get(i).tradeDateTimestamp = useTransactionData.get(j).getTradeDateTimestamp();
                                klineDatas.get(i).transactionType = useTransactionData.get(j).getTransactionType();
                                klineDatas.get(i).transactionItemList = useTransactionData.get(j).getTransactionList();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The candles are set back on the chart on the UI thread, together with the stock,
                // then redrawn.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (klineDatas != null) {
                                klineChartView.setData(klineDatas);
                                klineChartView.setStock(stock);
                                klineChartView.redraw();
                            }
                        }
                    });
                }
            }
        }).start();

    }

    private void requestQuoteKline() {
        if (!quoteEnabled) {
            return;
        }
        if (!klineQuoteEnabled) {
            return;
        }
        // Transactions are loaded only for A-shares on the day period, after both enable flags
        // pass.
        if (!StockUtils.isAShare(stock.getType(), stock.sybType)) {
            return;
        }

        // 非day，立即跳出
        if (!TextUtils.equals(getCurrentPeriod(), "day")) {
            return;
        }

        // The range is widened by 1ms on each side, so both end candles fall inside: cached
        // timestamps 1000 to 5000 request 999 to 5001.
        String kLineKey = getKlineKey();
        long endTs = klineCache.getLastTimestamp(kLineKey) + 1;
        long startTs = klineCache.getFirstTimestamp(kLineKey) - 1;
        StockQuote stockQuote = toStockQuote(stock);
        dataLoader.loadTransactions(stockQuote, kLineKey, startTs, endTs);
    }

    /**
     * scrollLeft为true时加载更早的K线，否则清空缓存后重新加载最新K线
     */
    private void requestKline(boolean scrollLeft) {
        // Loading older candles ends just before the oldest cached one; a fresh load ends one day
        // after the current time, in milliseconds, and drops the cached entry first, so the next
        // response replaces it.
        String kLineKey = getKlineKey();
        String coloseTs;
        if (scrollLeft) {
            coloseTs = String.valueOf(klineCache.getFirstTimestamp(kLineKey)
                    - 1);
        } else {
            coloseTs = String.valueOf(System.currentTimeMillis() + 24 * 60 * 60
                    * 1000);
            klineCache.remove(kLineKey);
        }

        int windowWidth = ChartUtils.screenWidthOf(getActivity());
        int screenHeight = ChartUtils.screenHeightOf(getActivity());
        // Detail screens ask for 1.2 times the candles that fit the screen width, truncated: 83
        // candles give 99.
        int defaultLoadSize = (int) (klineChartView.getCandleCountByWidth(windowWidth) * 1.2F);

        int maxLoadSizeWithoutOverscroll;
        // Other screens pass a size based on the view: its width once laid out, or the candle
        // count that fits the screen height before then.
        if (klineChartView == null || klineChartView.getViewWidth() == 0) {
            // 视图尚未显示时按屏幕高度计算
            maxLoadSizeWithoutOverscroll = klineChartView.getCandleCountByWidth(screenHeight);
        } else {
            maxLoadSizeWithoutOverscroll = klineChartView.getWidth();
        }

        int size;
        if (isStockDetail) {
            size = defaultLoadSize;
        } else {
            size = maxLoadSizeWithoutOverscroll;
        }
        dataLoader.loadKlineData(stock, periodMapper, klineType, coloseTs, size, scrollLeft);
    }

    /**
     * 由ChartStock构造StockQuote
     *
     * @param stock
     * @return
     */
    public static StockQuote toStockQuote(ChartStock stock) {
        // Copies the chart stock field by field; flag becomes status, time becomes timestamp and
        // sybType becomes subType.
        StockQuote stockQuote = new StockQuote();
        stockQuote.setName(stock.getName());
        stockQuote.setSymbol(stock.getSymbol());
        stockQuote.setVolume(stock.getVolume());
        stockQuote.setAmount(stock.getAmount());
        stockQuote.setCurrent(stock.getCurrent());
        stockQuote.setLastClose(stock.getLastClose());
        stockQuote.setPercent(stock.getPercent());
        stockQuote.setTickSize(stock.getTickSize());
        stockQuote.setLotSize(stock.getLotSize());
        stockQuote.setStatus(stock.getFlag());
        stockQuote.setTimestamp(stock.getTime());
        stockQuote.setType(stock.getType());
        stockQuote.setLow(stock.getLow());
        stockQuote.setHigh(stock.getHigh());
        // Each tag is parsed with Integer.parseInt, so a non-numeric tag throws
        // NumberFormatException; null or empty tags leave the quote's tags unset.
        if (stock.getTags() != null && stock.getTags().size() > 0) {
            ArrayList<StockQuote.Tag> tagList = new ArrayList<>();
            for (String s : stock.getTags()) {
                StockQuote.Tag tag = new StockQuote.Tag();
                tag.value = Integer.parseInt(s);
                tagList.add(tag);

            }
            stockQuote.setTags(tagList);
        }
        stockQuote.subType = stock.sybType;

        return stockQuote;
    }

    public void prependKlineData(final JsonElement data, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cached size is read before merging, so sizeDiff is the number of older
                // candles added.
                List klines = (List) klineCache.getCached(key);
                int oldSize = klines != null ? klines.size() : 0;
                List<KlineData> klineStocks = klineCache.parseKline(key, data);
                if (klineStocks == null || klineStocks.size() == 0) {
                    return;
                }
                final int sizeDiff = klineStocks.size() - oldSize;
                klineCache.updateKlineCount(key, klineStocks);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Older candles shift every index by sizeDiff: with 300 cached, 420
                            // after merging and a window 270..300 at the end, the window becomes
                            // 390..420 and shows the same candles.
                            if (klineChartView != null && klineChartView.getData() != null
                                    && klineChartView.getEndIndex() == klineChartView.getData().size()) {
                                // 停在最新K线时保持显示范围
                                klineChartView.setStartIndex(klineChartView.getStartIndex() + sizeDiff);
                                klineChartView.setEndIndex(klineChartView.getEndIndex() + sizeDiff);
                            }
                            showKline();
                        }
                    });
                }
            }
        }).start();
    }

    private void requestLatestKline() {
        String kLineKey = getKlineKey();
        // Asks only for candles after the last cached timestamp.
        long startTs = klineCache.getLastTimestamp(kLineKey) + 1;
        dataLoader.loadKline(stock, periodMapper, String.valueOf(startTs));
    }

    public void refreshChartData(boolean resetOnly) {
        // Kline periods reload from the newest candle each time, while time-sharing periods reload
        // only when the flag is true; the event view mode is then updated.
        if (periodMapper.isKline()) {
            requestKline(false);
        } else if (resetOnly) {
            requestTimeSharing();
        }
        updateEventViewMode();

    }

    private void applyCachedKline() {

        // A cache miss leaves the data the chart already holds.
        if (klineCache.getCached(getKlineKey()) == null) {
            return;
        }
        List stocks = (List) klineCache.getCached(getKlineKey());
        klineChartView.setData(stocks);
        klineChartView.setStock(stock);
    }

    private void showKline() {
        updateChartVisibility();
        applyCachedKline();
        klineChartView.redraw();
    }

    private void showCachedTimeSharing() {
        updateChartVisibility();
        // A cache miss shows the empty chart; on the day period the same key holds the kline list,
        // so kline periods skip the TimeSharingList cast.
        if (klineCache.getCached(periodMapper.getCurrentPeriod()) == null) {
            stockChartView.showEmpty();
        } else {
            if (periodMapper.isKline()) {
                // K线不在这里加载
            } else {
                TimeSharingList stocks = (TimeSharingList) klineCache
                        .getCached(periodMapper.getCurrentPeriod());
                stockChartView.setStock(stock);
                stockChartView.setPeriod(periodMapper.getCurrentPeriod());
                stockChartView.setData(stocks);
                // Five-day mode is switched on or off for each draw, so a chart reused across
                // periods does not keep the old mode.
                if (periodMapper.isFiveDay()) {
                    stockChartView.enableFiveDayMode();
                } else {
                    stockChartView.disableFiveDayMode();
                }
                stockChartView.redraw();
                maskInfoView.refresh();
                updateIndicatorLabel();
            }
        }
    }

    // 更新盘口股票信息
    public void updatePankouStock() {
        if (stockPankouView != null) {
            stockPankouView.setStock(stock);
        }
    }

    public void rebuildChartViews() {
        // chartFrame is null before onCreateView, and then nothing is built.
        if (chartFrame == null) {
            return;
        }
        // Later children draw above earlier ones: time-sharing chart, point view, kline chart,
        // event view, float buttons, and the mask overlay on top.
        chartFrame.removeAllViews();
        addStockChartView();
        addTimeSharingPointView();
        addKlineChartView();
        addEventView();
        addFloatButtonView();
        addMaskInfoView();
        boolean isKLineMode = periodMapper.isKline();
        // Visibility starts as INVISIBLE rather than GONE; updateChartVisibility later switches it
        // to GONE.
        stockChartView.setVisibility(isKLineMode ? View.INVISIBLE : View.VISIBLE);
        klineChartView.setVisibility(isKLineMode ? View.VISIBLE : View.INVISIBLE);
    }

    private void addMaskInfoView() {
        maskInfoView = new MaskInfoView(getContext());
        maskInfoView.setSimpleMode(simpleMode);
        // Chart type 2 is used for kline periods and 1 otherwise, as in changePeriod and
        // changeMinutePeriod.
        maskInfoView.setChartType(
                periodMapper.isKline()
                ? 2
                : 1);
        maskInfoView.setPeriod(periodMapper.getCurrentPeriod());
        maskInfoView.setStock(stock);
        maskInfoView.setKlineChartView(klineChartView);
        maskInfoView.setStockChartView(stockChartView);
        // Registers this fragment, so value changes on the overlay reach onValueUpdate.
        maskInfoView.setOnLongPressValueUpdateListener(this);
        chartFrame.addView(maskInfoView);
    }

    private void addFloatButtonView() {
        // Gets a flag telling it whether the layout is horizontal, and both charts, so it can move
        // and zoom them.
        floatButtonView = new FloatButtonView(getContext(), DIRECTION_HORIZONTAL == direction);
        floatButtonView.setKlineView(klineChartView);
        floatButtonView.setStockChartView(stockChartView);
        floatButtonView.setOnChartFloatButtonClickListener(floatButtonListener);
        // The period is posted so that it arrives after the button view is attached.
        floatButtonView.post(new Runnable() {
            @Override
            public void run() {
                floatButtonView.setPeriod(periodMapper.getCurrentPeriod());
            }
        });
        chartFrame.addView(floatButtonView);
        // Simple mode or hideControls hides the float buttons.
        if (simpleMode) {
            floatButtonView.setVisibility(View.GONE);
        }

        if (hideControls) {
            floatButtonView.setVisibility(View.GONE);
        }
    }

    private void addEventView() {
        eventView = new EventView(getContext());
        // Uses the same type key that is sent to klineCallback.
        eventView.setType(this.getChartTypeKey());
        eventView.labelView = eventLabelView;
        chartFrame.addView(eventView);
    }

    private void addTimeSharingPointView() {
        // Must come after addStockChartView, because it reads that chart's period and attaches to
        // it.
        timeSharingPointView = new TimeSharingPointView(getContext());
        chartFrame.addView(timeSharingPointView);
        timeSharingPointView.setPeriod(stockChartView.getPeriod());
        stockChartView.attachPointView(timeSharingPointView);
    }

    private void addStockChartView() {
        stockChartView = new StockChartView(getContext());
        stockChartView.setSimpleMode(simpleMode);
        stockChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        stockChartView.setStock(stock);
        stockChartView.setPeriod(periodMapper.getCurrentPeriod());
        stockChartView.setIndicators(stockIndicatorTitles, false);
        chartFrame.addView(stockChartView);
    }

    private void addKlineChartView() {
        // The kline chart gets the current period, kline type and the indicators kept by the
        // fragment, so a rebuilt view matches the previous one.
        klineChartView = new KlineChartView(getContext());
        klineChartView.setIsSmall(direction != StockChartFragment.DIRECTION_HORIZONTAL);
        klineChartView.setPeriod(periodMapper.getCurrentPeriod());
        klineChartView.setKlineType(klineType);
        klineChartView.setBottomIndicatorsAndSave(bottomIndicators, false);
        klineChartView.setTopIndicator(topIndicator);
        chartFrame.addView(klineChartView);
        klineChartView.setKlineSetting(klineSetting);
    }

    public void changePeriod(String period) {
        // The period is stored before the null checks, so a call made before the views exist is
        // still remembered.
        this.period = period;
        if (period == null || stockChartView == null || klineChartView == null) {
            return;
        }
        // Selecting the current period again only reloads its data.
        if (period.equals(periodMapper.getCurrentPeriod())) {
            refreshChartData(true);
            return;
        }
        dataLoader.setLoading(false);
        if (direction != DIRECTION_HORIZONTAL) {
            periodPopupManager.updateSelection(periodMapper, period);
        }

        if (klineSetting != null) {
            // On a switch to a minute period, a top indicator that is invalid for it is replaced
            // by the first entry in the settings' top indicator list.
            klineSetting.setMinuteKline(periodMapper.isMinutePeriod(period));
            if (periodMapper.isMinutePeriod(period)) { // 如果切分钟了，并且没有分钟周期指标了，显示默认分钟指标
                if (!klineChartView.isTopIndicator(topIndicator)) {
                    topIndicator = (String) klineSetting.getTopIndicatorList().get(0);
                    klineChartView.setTopIndicator(topIndicator);
                }
            }
        }

        // Both charts stay hidden until refreshChart makes the right one visible again through
        // updateChartVisibility.
        stockChartView.setVisibility(View.INVISIBLE);
        klineChartView.setVisibility(View.INVISIBLE);

        // The period views get the new period before periodMapper does, which is why
        // updatePeriodViews takes it as a parameter.
        updatePeriodViews(period);
        periodMapper.setCurrentPeriod(period);

        eventView.reset();
        maskInfoView.setChartType(
                periodMapper.isKline()
                ? 2
                : 1);
        maskInfoView.setPeriod(period);
        floatButtonView.setPeriod(period);
        // Detail screens share the period with the other charts synced through ChartSyncManager.
        if (isStockDetail) {
            ChartSyncManager.getInstance().updateSymbol(this, period);
        }
        if (actionHandler != null) {
            actionHandler.onPeriodChanged(period);
            updateEventViewMode();
        }

        refreshChart();
        updateIndicatorLabel();
    }

    private void updatePeriodViews(String period) {
        if (rootView == null) {
            return;
        }
        // The config button is looked up again on each call; kline periods show it, tag it 1 and
        // reset the kline view, while other periods hide it.
        klineConfigButton = rootView.findViewById(R.id.kline_config_btn);
        updateSuperPositionView(period);
        if (periodMapper.isKlinePeriod(period)) {
            klineChartView.setPeriod(period);
            klineConfigButton.setVisibility(View.VISIBLE);
            klineConfigButton.setTag(1);
            klineChartView.reset();
        } else if (periodMapper.isTimeSharingPeriod(period)) {
            stockChartView.setPeriod(period);
            klineConfigButton.setVisibility(View.GONE);
        } else {
            stockChartView.setPeriod(period);
            klineConfigButton.setVisibility(View.GONE);
        }
        // hideControls hides the button whatever the period.
        if (hideControls) {
            klineConfigButton.setVisibility(View.GONE);
        }
        klineConfigButton.setOnClickListener(configClickListener);
    }

    private void updateSuperPositionView(String period) {
        // 超级对比
        if (superPositionView != null) {
            // The comparison button shows only on time-sharing periods for stock types that
            // support it, with the comparison stock's name, or the add text when there is none.
            if (periodMapper.isTimeSharingPeriod(period) && stock != null && StockUtils.supportsSuperPosition(stock.getType())) {
                superPositionView.setVisibility(View.VISIBLE);
                if (superPositionStock == null) {
                    superPositionView.setText(AppContext.application.getResources().getString(
                            R.string.kline_super_position_add));
                    superPositionView.setSelected(false);
                } else {
                    superPositionView.setSelected(true);
                    superPositionView.setText(superPositionStock.getName());
                }
                superPositionView.setOnClickListener(superPositionClickListener);
            } else {
                superPositionView.setVisibility(View.GONE);
            }
        }
    }

    public void updateQuote(ChartQuotec quote) {
        // Ignored when the fragment is not added or the views are not built.
        if (isAdded() && stockChartView != null) {
            if (periodMapper.isIntraday()) {
                stockChartView.setChartQuotec(quote);
                updatePankouStock();
            }
            // A volume or amount of zero leaves the stock's value as it was, while the extended
            // values are always copied.
            if (quote.volume != 0) {
                stock.setVolume(quote.volume);
            }
            stock.setVolumeExt(quote.volumeExt);
            if (quote.amount != 0) {
                stock.setAmount(quote.amount);
            }
            stock.setAmountExt(quote.amountExt);
            if (periodMapper.isIntraday() || periodMapper.isFiveDay() || maskInfoView != null) {
                maskInfoView.refresh();
            }

            // The last candle follows the live price only for the "normal" kline type.
            if (periodMapper.isKline() && klineType.equals("normal")) {
                updateLastPrice(quote.current);
            }
        } else {
            return;
        }
    }


    public void updateLastPrice(double price) {

        // The newest candle's high and low widen to include the price, and its close becomes the
        // price: high 10.5, low 10.0 and price 10.7 give high 10.7 and close 10.7, with the low
        // unchanged.
        if (klineChartView == null || klineChartView.getData() == null || klineChartView.getData().size() == 0) {
            return;
        }

        int size = klineChartView.getData().size();
        KlineData data = klineChartView.getData().get(size - 1);
        if (price > data.high) {
            data.high = price;
        }
        if (price < data.low) {
            data.low = price;
        }
        data.close = price;
        if (klineChartView.getEndIndex() == size) { // 仅在显示最后一根K线时重绘
            klineChartView.redraw();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Removes the refresh task and unregisters the pankou from EventBus; onResume reverses
        // both.
        handler.removeCallbacks(minuteRefreshTask);
        if (stockPankouView != null) {
            stockPankouView.unregisterEventBus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pankou is registered again and paused cleared even when minute refresh is on, which
        // returns before any refresh is scheduled.
        if (stockPankouView != null) {
            stockPankouView.registerEventBus();
        }

        paused = false;
        if (minuteRefreshing) {
            return;
        }
        // Removing before posting keeps a single refresh task queued.
        handler.removeCallbacks(minuteRefreshTask);
        handler.postDelayed(minuteRefreshTask, refreshIntervalMs);

        // A vertical day kline reloads from the newest candle on each resume.
        if (periodMapper.isDayKline() && direction == DIRECTION_VERTICAL) {
            requestKline(false);
        }
        updateEventViewMode();
        // Without a pinned candle the kline type is checked again, and kline periods are redrawn
        // from cache.
        if (klineChartView != null && !klineChartView.hasCurrentData()) {
            refreshKlineType();
            if (periodMapper.isKline()) {
                refreshChart();
            }
        }
    }

    public void setPankouFlag(boolean pankouFlag) {
        this.pankouFlag = pankouFlag;
        if (stockPankouView != null) {
            stockPankouView.getPanKouViewManager().setPankouFlag(this.pankouFlag);
        }
    }


    public String getCurrentPeriod() {
        return periodMapper.getCurrentPeriod();
    }

    @Override
    public void onValueUpdate(boolean force, int rightPosition) {
        // Both arguments are ignored; the label is rebuilt from the current press state.
        updateIndicatorLabel();
    }

    /**
     * 更新指标标签和K线复权类型标签
     */
    protected void updateIndicatorLabel() {
        // The label needs an attached fragment, a stock and dataIndicatorLabel bound by
        // onCreateView.
        if (!isAdded()) {
            return;
        }
        if (stock == null) {
            return;
        }
        CharSequence stocks = buildIndicatorLabel();
        dataIndicatorLabel.setText(stocks);

        if (periodMapper.isKline() && klineChartView != null) {
            String type = klineChartView.getKlineType();
            String text = "";
            if (periodMapper.isDayKline()) {
                text = "";
            } else {
                if (type.equals("normal")) {
                    text = "";
                } else if (type.equals("after")) {
                    text = "";
                }
            }
            klineTypeLabel.setText(text);
            // The kline type label is shown only in the vertical layout on kline periods.
            int visible = direction == DIRECTION_VERTICAL ? View.VISIBLE : View.GONE;
            klineTypeLabel.setVisibility(visible);
        } else {
            klineTypeLabel.setVisibility(View.GONE);
        }
    }

    private CharSequence buildIndicatorLabel() {
        // While pressing, the index under the press x is passed; otherwise Integer.MAX_VALUE is
        // passed.
        int startIndex =
                maskInfoView.isOnPress() ? getCurrentChartView().getIndexAt(maskInfoView.getPressEventX()) : Integer.MAX_VALUE;
        CharSequence stocks;
        // The time-sharing label also gets the comparison stock and the press flag.
        if (periodMapper.isKline()) {
            stocks = IndicatorLabelBuilder
                    .getInstance()
                    .build(getContext(), klineChartView, stock,
                            startIndex);
        } else {
            stocks = IndicatorLabelBuilder
                    .getInstance()
                    .build(getContext(), stockChartView, stock, superPositionStock,
                            maskInfoView.isOnPress(), startIndex);
        }
        return stocks;
    }

    private ChartView getCurrentChartView() {
        return periodMapper.isKline() ? klineChartView : stockChartView;
    }

    final private FloatButtonView.FloatButtonListener floatButtonListener = new FloatButtonView.FloatButtonListener() {
        @Override
        public void onScrollStep(int steps) {
            // A move that returns 0 loads earlier candles.
            if (klineChartView != null) {
                boolean finishedLeft = klineChartView.moveBy(steps) == 0;
                if (finishedLeft) {
                    requestKline(true);
                }
            }

            if (maskInfoView != null) {
                maskInfoView.setActionMove(true);
            }
            if (eventView != null) {
                eventView.refreshPress();
                // The info panel shows the candle under the press point shifted by the same number
                // of steps.
                int cdl = klineChartView.getIndexAt(eventView.getPressedX());
                cdl += steps;
                updateKlineInfo(cdl);
            }

            // Negative steps are tracked as the forward action and all others as the backward
            // action.
            trackEvent(steps < 0 ? ACTION_KLINE_FORWORD : ACTION_KLINE_BACKWORD, null);
        }

        @Override
        public void onPlusMinusClick(float rate) {
            applyStepZoom(rate);
            trackEvent(rate < 0 ? ACTION_KLINE_MINUS : ACTION_KLINE_PLUS, null);
        }

        @Override
        public void onFullScreenClick() {
            // The full-screen button opens the period menu through actionHandler and tracks the
            // current period only when a handler is bound.
            if (actionHandler != null) {
                actionHandler.onPeriodMenuClick();

                HashMap<String, String> event = new HashMap<>();
                event.put("tab_name", periodMapper.getCurrentPeriod());
                trackEvent(ACTION_KLINE_PERIOD, event);
            }
        }

        @Override
        public void onExpandChanged(boolean isExpanded) {
            // The expanded state goes to the ChartSyncManager singleton, which applyDataHolder
            // reads back into other fragments' float buttons.
            ChartSyncManager.getInstance().setActive(isExpanded);
            HashMap<String, String> event = new HashMap<>();
            event.put("state", isExpanded ? "open" : "close");
            trackEvent(ACTION_TIMESHARING_ATTACH, event);
        }
    };

    /**
     * Action ids sent through trackEvent for config, period, zoom, scroll and expand events.
     */
    final protected static int ACTION_KLINE_CONFIG = 69;

    final protected static int ACTION_KLINE_PERIOD = 72;
    final protected static int ACTION_KLINE_PLUS = 61;
    final protected static int ACTION_KLINE_MINUS = 62;
    final protected static int ACTION_KLINE_FORWORD = 59;
    final protected static int ACTION_KLINE_BACKWORD = 60;
    final protected static int ACTION_TIMESHARING_ATTACH = 58;

    protected void trackEvent(int action, HashMap<String, String> properties) {
        // Sent through LocalBroadcastManager, so only receivers in this app process get it; the
        // fragment must be attached, since getActivity() supplies the context.
        Intent intent = new Intent("action.snb.receiver.snb_event_track");
        intent.putExtra("page", 1600);
        intent.putExtra("", action);
        if (properties != null) {
            intent.putExtra("property", properties);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    final private View.OnClickListener configClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionHandler != null) {
                actionHandler.onViewClick(v);
            }
            HashMap<String, String> eventProperties = new HashMap<>();
            // The state is "" for the horizontal layout and "small" for the vertical one, matching
            // getChartTypeKey.
            eventProperties.put("state", direction == DIRECTION_HORIZONTAL ? "" : "small");
            trackEvent(ACTION_KLINE_CONFIG, eventProperties);
        }
    };

    final private View.OnClickListener superPositionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionHandler != null) {
                // Hands the current comparison stock, which may be null, to actionHandler.
                actionHandler.onStockChanged(superPositionStock);
            }
        }
    };

    /**
     * 设置actionHandler
     *
     * @param actionHandler
     */
    public ChartActionHandler bindActionHandler(
            ChartActionHandler actionHandler) {
        // Returns the handler it was given.
        this.actionHandler = actionHandler;
        return this.actionHandler;
    }

    public void setDividendEnabled(boolean enabled) {
        dataLoader.setDividendEnabled(enabled);
    }

    @Override
    public boolean isAlive() {
        // Liveness: counts as alive until the fragment is detached.
        return !isDetached();
    }

    public void applyPankouStock() {
        if (stockPankouView != null) {
            // The Level-2 large-order and price-point sections are turned on only for detail
            // screens with a Level-2 type whose user is not privileged.
            final boolean enable_lv2_large_and_price = isStockDetail && stock != null && StockUtils.supportsLevel2(stock.getType()) && !UserPrivilegeManager.getInstance().isPrivileged();
            stockPankouView.setStock(stock);
            stockPankouView.setShowLv2LargeAndPrice(enable_lv2_large_and_price);
        }
    }

    public void setMinuteRefreshing(boolean enabled) {
        minuteRefreshing = enabled;
        // Clears every pending callback; turning minute refresh off restarts the refresh loop and
        // asks ChartSyncManager to push data to this fragment, and pankou auto refresh is set to
        // the opposite state.
        handler.removeCallbacksAndMessages(null);
        if (enabled) {
            ChartSyncManager.getInstance().refreshListener(this);
        } else {
            handler.postDelayed(minuteRefreshTask, refreshIntervalMs);
            ChartSyncManager.getInstance().pushDataTo(this);
        }
        stockPankouView.getPanKouViewManager().setAutoRefresh(!enabled);
    }

    /**
     * 个股详情页中按周期切换事件视图的精简模式和触摸拦截
     */
    private void updateEventViewMode() {
        // Only detail screens change modes: low-frequency periods get simple mode without
        // intercepting down touches, and other periods get the reverse.
        if (!isStockDetail) {
            return;
        }

        if (periodMapper.isLowFrequencyPeriod()) {
            if (eventView != null) {
                eventView.setSimpleMode(true);
                eventView.setInterceptDownTouch(false);
            }
        } else {
            if (eventView != null) {
                eventView.setSimpleMode(false);
                eventView.setInterceptDownTouch(true);
            }
        }

    }

    /**
     * 切换分钟周期
     *
     * @param period
     */
    public void changeMinutePeriod(String period) {
        // Sets periodMapper directly; unlike changePeriod it requests no data and does not call
        // refreshChart.
        this.period = period;
        if (periodMapper != null) {
            periodMapper.setCurrentPeriod(period);
            if (maskInfoView != null) {
                maskInfoView.setChartType(
                        periodMapper.isKline()
                        ? 2
                        : 1);
                maskInfoView.setPeriod(period);
            }

            // For a minute kline the More item is selected, and the label of the menu entry tagged
            // with this period, from a freshly inflated futures or standard menu, is copied into
            // the view tagged "minute_text".
            if (periodMapper.isMinuteKline()) {
                periodPopupManager.selectMoreItem();
                TextView textView;
                if (smallPeriodContainer.findViewWithTag("minute_text") != null) {
                    textView = (TextView) smallPeriodContainer.findViewWithTag("minute_text");
                } else
                    textView = null;

                ViewGroup childGroup;
                if (ChartUtils.isFutures(stock.getType())) {
                    childGroup = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(R.layout.minute_kline_futures_menu, null);
                } else {
                    childGroup = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(R.layout.minute_kline_menu, null);
                }
                if (childGroup.findViewWithTag(period) != null) {
                    String s = ((TextView) childGroup.findViewWithTag(period)).getText().toString();
                    if (textView != null) {
                        textView.setText(s);
                    }
                }

            } else {
                // Other periods clear the minute label and select the matching item.
                if (smallPeriodContainer.findViewWithTag("minute_text") != null) {
                    TextView textView = (TextView) smallPeriodContainer.findViewWithTag("minute_text");
                    if (textView != null) {
                        textView.setText("");
                    }
                }
                periodPopupManager.selectItem(periodMapper.getCurrentPeriod());
            }

            // Kline periods show the config button and hide the pankou, time-sharing periods hide
            // only the button, and other periods hide both.
            if (periodMapper.isKlinePeriod(period)) {
                klineConfigButton.setVisibility(View.VISIBLE);
                stockPankouView.setVisibility(View.GONE);
            } else if (periodMapper.isTimeSharingPeriod(period)) {
                klineConfigButton.setVisibility(View.GONE);
            } else {
                klineConfigButton.setVisibility(View.GONE);
                stockPankouView.setVisibility(View.GONE);
            }
            if (hideControls) {
                klineConfigButton.setVisibility(View.GONE);
            }
        }
    }


    public void applyDataHolder(ChartDataHolder dataHolder) {
        setupPeriodPopup();
        if (floatButtonView != null) {
            floatButtonView.setExpanded(ChartSyncManager.getInstance().getActive());
        }
        // The whole cache is cleared, so every period reloads after the holder is applied.
        klineCache.clear();
        applyPankouStock();
        if (stockChartView != null) {
            stockChartView.setStock(stock);
            // Titles and indicators are replaced only where the holder has non-null values, and
            // the kline indicators are always pushed to the view again.
            if (dataHolder.getValuesWithTitle() != null) {
                stockIndicatorTitles = dataHolder.getValuesWithTitle();
            }
            stockChartView.setIndicators(stockIndicatorTitles, false);
            // With sync enabled, the new titles are shared through ChartSyncManager.
            if (ChartSyncManager.getInstance().enabled) {
                ChartSyncManager.getInstance().updateDataList(this, stockIndicatorTitles);
            }
        }
        if (klineChartView != null) {
            klineChartView.setStock(stock);
            if (dataHolder.getSubtitle() != null) {
                klineChartView.setTopIndicator(dataHolder.getSubtitle());
            }
            if (dataHolder.getLabels() != null) {
                bottomIndicators = dataHolder.getLabels();
            }
            klineChartView.setBottomIndicatorsAndSave(bottomIndicators, false);
        }
    }

    /**
     * 切换股票时清空图表
     */
    public void resetChart() {
        // A null label wrapper means onCreateView has not run, so there is nothing to clear.
        if (indicatorLabelWrapper == null) {
            return;
        }
        superPositionStock = null;
        if (klineChartView != null) {
            // The kline type is read from the view without reloading, unlike refreshKlineType.
            klineType = klineChartView.getKeyKlineType();
        }

        if (stockPankouView != null) {
            stockPankouView.getPanKouViewManager().clear();
            stockPankouView.setVisibility(View.GONE);
        }

        applyChartSettings();

        updateSuperPositionView(periodMapper.getCurrentPeriod());

        if (stockChartView != null) {
            stockChartView.setData(null);
            stockChartView.clearSuperPosition();
            stockChartView.redraw();
        }

        if (klineChartView != null) {
            klineChartView.reset();
            klineChartView.redraw();
        }

        if (maskInfoView != null) {
            maskInfoView.refresh();
        }

        if (dataIndicatorLabel != null) {
            dataIndicatorLabel.setText("");
        }

        if (klineTypeLabel != null) {
            klineTypeLabel.setText("");
        }
    }

    private boolean shouldForceDayPeriod(ChartStock stock) {
        // True only when no period was requested and the stock's type and sybType match these
        // values; it dereferences stock.
        return (TextUtils.isEmpty(period)
                && stock.getType() == 27
                && "2".equals(stock.sybType));
    }

    @Override
    @Nullable
    public Context getContext() {
        // Views created through getContext() use the themed context when ThemedFragment provides
        // one.
        return themeWrapper == null ? super.getContext() : themeWrapper;
    }

    protected boolean checkLevel2Permission(float eventX, int index) {
        // A Level-2 check is needed only for the two listed types, on a Level-2 period, when the
        // bottom indicator at index matches the literal and the press lies over the right axis.
        boolean needAuth = ((stock.getType() == 11) || (stock.getType() == 82))
                && periodMapper.isLevel2Period()
                && "".equals(klineChartView.getBottomIndicatorAt(index))
                && eventX > klineChartView.getChartWidth() - klineChartView.rightAxisWidth;
        if (!needAuth) {
            return false;
        }
        // Opens the settings page on devices that are not the main device and the payment page for
        // users who are not privileged; true means a page was opened.
        if (!UserPrivilegeManager.getInstance().isMainDevice()) {
            String url = "https://broker.chartapp.example/activity/level/setting?action=hs_lv2";
            DefaultUrlOpener.INSTANCE.open(getContext(), url);
            return true;
        } else if (!UserPrivilegeManager.getInstance().isPrivileged()) {
            String url = "https://broker.chartapp.example/activity/level/pay";
            DefaultUrlOpener.INSTANCE.open(getContext(), url);
            return true;
        }
        return false;
    }

    public void enableKlineMode() {
        if (klineChartView != null) {
            // Only raises the kline view's needMaskRefresh flag.
            klineChartView.needMaskRefresh = true;
        }
    }

    public void setQuoteEnabled(boolean quoteEnabled) {
        this.quoteEnabled = quoteEnabled;
    }

    public void setKlineQuoteEnabled(boolean klineQuoteEnabled) {
        this.klineQuoteEnabled = klineQuoteEnabled;
    }

}
