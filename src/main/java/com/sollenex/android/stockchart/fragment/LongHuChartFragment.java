/*
 * Shows a candlestick chart for one stock and marks candles with event data. updateStock clears
 * the chart and loads the newest page of candles through the data client. Each response is parsed
 * on a worker thread into the KlineDataCache, under a key built from the current period and kline
 * type, and then redrawn on the UI thread. After each load a second request fetches event records
 * for the cached time range, and their longhu, bb and bs fields are copied onto candles with equal
 * timestamps. Presses on the EventView drive a crosshair and the header labels, and drags scroll
 * the visible index window and page in older candles near the left edge. setDataService and
 * setSettingProvider must be called before updateStock, since without a data client every load
 * returns at once.
 */
package com.sollenex.android.stockchart.fragment;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.calculate.indicator.IndicatorCalculator;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.callback.KlineCallback;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.api.ChartDataClient;
import com.sollenex.android.stockchart.listener.DragEventListener;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.LongHuEvent;
import com.sollenex.android.stockchart.util.ChartPeriodMapper;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.KlineDataCache;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.LongHuChartView;
import com.sollenex.android.stockchart.view.LongHuMaskInfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with the mask view in addMaskView, so the mask's value updates come back
 * through onValueUpdate.
 */
@SuppressLint("ResourceType")
public class LongHuChartFragment extends Fragment implements LongHuMaskInfoView.OnValueUpdateListener {


    /**
     * A field representing a stock
     */
    public ChartStock stock;

    /**
     * The accessToken filed
     */
    public String accessToken;
    /**
     * Chart direction
     */
    public int direction = 2;
    /**
     * The rootView field
     */
    public View rootView;
    /**
     * The simpleMode field,indicates this is a simple kline chart fragment
     */
    protected boolean simpleMode = false;

    /**
     * The reference is copied into the EventView by addEventView, so it has to be assigned before
     * rebuildChartViews runs to reach the event view.
     */
    public LinearLayout eventContainer;
    /**
     * adjustChartHeight sets this container's height to 364dp, but only in the "all" period state.
     */
    public LinearLayout klineContainer;
    /**
     * The klineView field
     */
    public LongHuChartView klineView;
    /**
     * The period indicator container field.
     */
    public ViewGroup periodContainer;
    /**
     * Holds the kline, event and mask views stacked in that order, so the mask draws on top;
     * rebuildChartViews empties it before adding them again.
     */
    public FrameLayout chartHolder;
    /**
     * The maskInfoView field. It shows
     * k line info when user presses kline chart view .
     */
    public LongHuMaskInfoView maskInfoView;
    /**
     * Created in addEventView; the press and drag handlers bound in onViewCreated attach to it, so
     * it must exist before those bind calls.
     */
    public EventView eventView;
    /**
     * Holds the six theme attributes requested in onCreate, indexed in the order of the request
     * array.
     */
    public TypedArray styleAttrs;
    /**
     * The type of the candlestick, e.g. "before"
     */
    public String klineType = "before";
    /**
     * Default bottom indicators display type
     */
    public ArrayList<String> bottomIndicators = new ArrayList<String>(Arrays.asList(new String[]{"\u6210\u4ea4\u91cf"}));
    /**
     * Loaded from its own storage key in reloadSettings, with the same one-entry fallback as
     * bottomIndicators.
     */
    public ArrayList<String> stockBottomIndicators = new ArrayList<String>(Arrays.asList(new String[]{"\u6210\u4ea4\u91cf"}));

    /**
     * Default top indicators display type
     */
    public String topIndicator = "MA";
    /**
     * Receives each press event before the fragment runs its own crosshair handling.
     */
    public PressListener pressListener;
    /**
     * Receives drag callbacks only while the period state is "all".
     */
    public DragEventListener dragListener;
    /**
     * On press end it is given the value of getChartTypeName.
     */
    public KlineCallback klineCallback;
    /**
     * Supplies the current period, which is part of the cache key, and the minute and "all" flags
     * that control dragging and height.
     */
    protected ChartPeriodMapper periodState = new ChartPeriodMapper(true);
    /**
     * Bound to the thread that creates the fragment; a worker thread posts the loading reset
     * through it, and onDestroy drops anything still pending.
     */
    public Handler handler = new Handler();
    /**
     * Replaced from the settingProvider in each reloadSettings call; stays null when no provider
     * is set.
     */
    protected KlineSetting klineSetting;
    /**
     * Set only while a request for older candles is in flight, so repeated drag steps near the
     * left edge don't start duplicate pages. It is cleared on error, on a stale response, on an
     * empty result, or after the UI update.
     */
    private boolean loading = false;
    /**
     * Read and written from both worker threads and the UI thread; entries are keyed by
     * currentKlineKey.
     */
    private KlineDataCache klineCache = new KlineDataCache();
    /**
     * When null, both loadKline and loadLongHuEvents return without a request.
     */
    private ChartDataClient dataService;
    private TextView closePriceText;
    private TextView percentText;
    private TextView volumeText;
    private View stockInfoContainer;
    /**
     * Updated in onDrag only when the drag has moved by at least one whole candle, so movement
     * smaller than a candle adds up across events.
     */
    private float lastDragX;
    private SettingProvider settingProvider;
    private LinearLayout currentKlineInfo;
    /**
     * Taken from the arguments and falls back to "day".
     */
    private String period;
    /**
     * The value "longhu" makes the event request omit branch_id; any other value is sent together
     * with branchId.
     */
    private String eventType;
    private String branchId;


    /**
     * Requires an attached activity, because the theme and the storage helper both come from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleAttrs = getActivity().getTheme()
                .obtainStyledAttributes(new int[]{R.attr.attr_chart_border_color,
                        R.attr.attr_chart_split_color,
                        R.attr.attr_chart_text_color,
                        R.attr.attr_chart_period_selected_bg,
                        R.attr.attr_text_level1_color,
                        R.attr.attr_chart_tab_text_color});
        accessToken = StorageHelper.getInstance(getActivity()).getString("access_token", "");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() must be non-null here, or this line throws; the stock may still be
        // absent, in which case it stays null.
        stock = getArguments().getParcelable("extra_stock");
        direction = getArguments().getInt("extra_direction", 2);
        period = getArguments().getString("extra_period");
        if (TextUtils.isEmpty(period)) period = "day";
        if (!TextUtils.isEmpty(period)) {
            periodState.setCurrentPeriod(period);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_long_hu_chart,
                container, false);
        periodContainer = (LinearLayout) rootView.findViewById(R.id.small_period_container);
        stockInfoContainer = rootView.findViewById(R.id.small_chart_stock_info_container);
        klineContainer = (LinearLayout) rootView.findViewById(R.id.ll_small_chart_container);
        chartHolder = (FrameLayout) rootView.findViewById(R.id.small_chart_container);
        currentKlineInfo = (LinearLayout) rootView.findViewById(R.id.small_chart_current_kline_info);
        closePriceText = (TextView) rootView.findViewById(R.id.long_hu_close_price_value_tv);
        percentText = (TextView) rootView.findViewById(R.id.long_hu_percent_value_tv);
        volumeText = (TextView) rootView.findViewById(R.id.long_hu_volume_value_tv);

        // Any failure while applying the typeface is swallowed, so the three labels keep their
        // default font.
        try {
            // 设置typeface
            TypefaceUtil.applyToPaint(closePriceText.getPaint());
            TypefaceUtil.applyToPaint(percentText.getPaint());
            TypefaceUtil.applyToPaint(volumeText.getPaint());
        } catch (Exception e) {
        }
        return rootView;
    }


    /**
     * rebuildChartViews must run first, because reloadSettings and both bind methods use klineView
     * and eventView, which it creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rebuildChartViews();
        reloadSettings();
        bindPressListener();
        bindDragListener();
        // Restores the flag written in onSaveInstanceState, so the stock info header stays hidden
        // after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("arg_is_simple_mode") && savedInstanceState.getBoolean("arg_is_simple_mode")) {
            enterSimpleMode(); //set as simple mode
        }
    }

    /**
     * Update the current stock
     *
     * @param stock stock
     */
    public void updateStock(ChartStock stock, boolean isReal, String eventType, String branchId) {
        // eventType and branchId are kept for the later event request made by loadLongHuEvents.
        this.stock = stock;
        this.eventType = eventType;
        this.branchId = branchId;
        // The view is reset before the symbol check, so an empty symbol leaves a cleared chart and
        // starts no load.
        klineView.reset();
        if (TextUtils.isEmpty(stock.getSymbol())) {
            return;
        }
        bindStockToViews();
        // false requests the newest page and clears the cached entry for the current key first.
        loadKline(false);
        showCurrentStockInfo();
    }

    /**
     * Fetches event records for the time span of the cached candles and merges them into those
     * candles. It is called from loadKline's worker thread after each successful non-empty load.
     */
    private void loadLongHuEvents() {
        if (dataService == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());

        // Widens the cached range by one on each side; for example, cached first and last
        // timestamps of 1000 and 5000 give begin 999 and end 5001.
        String klineKey = currentKlineKey();
        String end = String.valueOf(klineCache.getLastTimestamp(klineKey) + 1);
        String begin = String.valueOf(klineCache.getFirstTimestamp(klineKey) - 1);
        params.put("begin", begin);
        params.put("end", end);
        if (TextUtils.equals(eventType, "longhu")) {
            //如果是龙虎榜不需要传branch_id参数
            params.put("event", "longhu");
        } else {
            //其他事件需要传branch_id和event参数
            params.put("event", eventType);
            params.put("branch_id", branchId);
        }


        // The callback is tagged with the key as it was at request time, so a response can be
        // matched to the period and type that asked for it.
        dataService.fetchEventDates(params, new ChartCallback<JsonElement>(klineKey) {
            @Override
            public void onSuccess(final JsonElement data) {
                // If the period or kline type changed while the request was pending, the response
                // belongs to another key and is dropped.
                if (!TextUtils.equals(currentKlineKey(), this.getTag())) {
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the candles for the key current at this moment, which the
                        // stale-key check above matched to the request.
                        final List<KlineData> list = (List<KlineData>) klineCache.getCached(currentKlineKey());
                        try {
                            JSONObject object = new JSONObject(String.valueOf(data));
                            JSONArray jsonArray = object.getJSONArray("item");
                            List<LongHuEvent> dataList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is serialised again and mapped by Gson onto
                                // LongHuEvent.
                                JSONObject item = new JSONObject(jsonArray.get(i).toString());
                                Gson gson = new Gson();
                                LongHuEvent longHuEvent = gson.fromJson(item.toString(), LongHuEvent.class);
                                dataList.add(longHuEvent);
                            }
                            // Compares every candle with every event by timestamp; if two events
                            // share a timestamp, the later one in the array is the one kept.
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = 0; j < dataList.size(); j++) {
                                    if (list.get(i).timestamp == dataList.get(j).timestamp) {
                                        list.get(i).longhu = dataList.get(j).longhu;
                                        list.get(i).bb = dataList.get(j).bb;
                                        list.get(i).bs = dataList.get(j).bs;

                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Skips the UI update when the fragment is no longer attached to an
                        // activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (list != null) {
                                        klineView.setData(list);
                                        klineView.setStock(stock);
                                        klineView.redraw();
                                    }
                                }
                            });
                        }
                    }
                }).start();

            }

            // Errors from the event request are ignored, so the chart keeps showing the candles
            // without markers.
            @Override
            public void onError(Exception e) {

            }
        });

    }

    private void bindStockToViews() {
        klineView.setStock(stock);
        maskInfoView.setStock(stock);
    }

    /**
     * Reloads indicator choices from storage and the KlineSetting from the provider, then pushes
     * them into klineView. It runs from onViewCreated and from every onResume.
     */
    public void reloadSettings() {
        StorageHelper storageHelper = StorageHelper.getInstance(getActivity());
        String bottomIndicatorDisplay = storageHelper.getString("key_kline_bottom_indicators", "");
        Gson gson = new Gson();
        bottomIndicators = gson.fromJson(bottomIndicatorDisplay, new TypeToken<List<String>>() {
        }.getType());
        // When nothing is stored, or the stored list is empty, the single default entry is used.
        if (bottomIndicators == null || bottomIndicators.size() == 0)
            bottomIndicators = new ArrayList<String>(Arrays.asList(new String[]{"\u6210\u4ea4\u91cf"}));
        // With no stored value, the current topIndicator is kept.
        topIndicator = storageHelper.getString("key_kline_top_indicator", topIndicator);

        String bottomStockIndicatorDisplay = storageHelper.getString("key_kline_bottom_stock_indicators", "");
        Gson stockGson = new Gson();
        stockBottomIndicators = stockGson.fromJson(bottomStockIndicatorDisplay, new TypeToken<List<String>>() {
        }.getType());
        if (stockBottomIndicators == null || stockBottomIndicators.size() == 0)
            stockBottomIndicators = new ArrayList<String>(Arrays.asList(new String[]{"\u6210\u4ea4\u91cf"}));

        // 更新KlineSetting设置
        if (settingProvider != null) {
            // Tracks whether the previous setting had no top indicators, so the first indicator of
            // the new setting is adopted only on the change from empty to non-empty.
            boolean lastEmpty = false;
            if (klineSetting != null) {
                lastEmpty = klineSetting.isEmptyTopIndicatorList();
            }
            // The provider must return a non-null setting, because the next line calls a method on
            // it.
            this.klineSetting = settingProvider.getKlineSetting();
            klineSetting.setMinuteKline(periodState.isCurrentMinute());
            if (!klineSetting.isEmptyTopIndicatorList() && lastEmpty) {
                topIndicator = klineSetting.getTopIndicatorList().get(0);
            }
        }
        // 同步Setting到整个K线
        if (klineView != null) {
            klineView.setKlineType(klineType);
            if (klineSetting != null) {
                klineView.setKlineSetting(klineSetting);
            }
            klineView.setBottomIndicators(bottomIndicators, true);
            klineView.redraw();
        }
    }

    /**
     * Enter simple mode, hiding the stock info container.
     */
    public void enterSimpleMode() {
        simpleMode = true;
        if (stockInfoContainer != null) {
            stockInfoContainer.setVisibility(View.GONE);
        }
        if (maskInfoView != null) {
            maskInfoView.setSimpleMode(simpleMode);
        }
    }

    /**
     * eventView must already exist, so this runs only after rebuildChartViews.
     */
    public void bindPressListener() {

        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float x, float y) {
                if (pressListener != null) {
                    pressListener.onPressStart(x, y);
                }
                // While pressing, the period tabs are hidden and the per-candle info row is shown
                // in their place.
                periodContainer.setVisibility(View.INVISIBLE);
                currentKlineInfo.setVisibility(View.VISIBLE);
                showCrosshair(x, y);
            }

            @Override
            public void onPressMove(float x, float y) {
                if (pressListener != null) {
                    pressListener.onPressMove(x, y);
                }
                moveCrosshair(x, y);
            }

            @Override
            public void onPressPause(float x, float y) {
            }

            @Override
            public void onPressEnd() {
                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
                // The callback gets the chart type name before the header labels return to the
                // stock's live values.
                if (klineCallback != null) {
                    klineCallback.setType(getChartTypeName());
                }
                // Replaces the pressed candle's values with the stock's current quote.
                showCurrentStockInfo();
                periodContainer.setVisibility(View.INVISIBLE);
                // The info row is shown again only in the "all" period state; otherwise it keeps
                // whatever visibility it already had.
                if (periodState.isCurrentAll()) {
                    currentKlineInfo.setVisibility(View.VISIBLE);
                }
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh(); //go repaint ,hide cross lines
            }
        });
    }

    private void moveCrosshair(float x, float y) {
        showCrosshair(x, y);
    }

    /**
     * Translates horizontal drags into shifts of the kline view's start and end indices, and
     * starts a load of older candles when the window nears the left end.
     */
    private void bindDragListener() {
        eventView.setOnDragEventListener(new DragEventListener() {
            @Override
            public void onDragStart(float x, float y) {
                // lastDragX is recorded even when the drag is not forwarded, so onDrag always
                // measures from the point where the drag began.
                if (dragListener != null && periodState.isCurrentAll()) {
                    dragListener.onDragStart(x, y);
                }
                lastDragX = x;
            }

            @Override
            public void onDrag(float x, float y) {
                // Scrolling is only allowed in the "all" period state.
                if (klineView == null || !periodState.isCurrentAll()) {
                    return;
                }
                if (dragListener != null && periodState.isCurrentAll()) {
                    dragListener.onDrag(x, y);
                }
                // Pixel distance divided by the candle pitch, rounded, then negated; for example,
                // candle width 8 and gap 2 with a drag from x=100 to 135 give 3.5, rounded to 4,
                // so deltaX is -4 and a window of 50–110 becomes 46–106.
                int deltaX = Math.round((x - lastDragX) / (klineView.getCandleWidth() + klineView.getCandleGap())) * -1;
                int startIndex = klineView.getStartIndex() + deltaX;
                int endIndex = klineView.getEndIndex() + deltaX;
                if (klineSetting != null && klineSetting.qkEnable) {
                    // Receives the shifted indices as they are before the clamping below.
                    IndicatorCalculator.calculateRange(startIndex, endIndex);
                }
                int maxIndex = klineView.getMaxIndex();
                // If the window runs past maxIndex, the start is pulled back by the overshoot; for
                // example, max 200, start 150 and end 210 give start 140, and the check further
                // down then sets end to 200.
                if (endIndex > maxIndex) {
                    startIndex = startIndex - (endIndex - maxIndex);
                }
                // A negative start pins the window to index 0 and sets the end to the view's
                // candle count.
                if (startIndex < 0) {
                    startIndex = 0;
                    endIndex = klineView.getCandleCount();
                }
                if (endIndex > maxIndex) {
                    endIndex = maxIndex;
                }

                // Nothing is redrawn when either edge equals the current one, which covers deltaX
                // of zero and a window held at a bound by the clamps, or when the indices have
                // crossed.
                if (startIndex == klineView.getStartIndex() || endIndex == klineView.getEndIndex()
                        || startIndex > endIndex) {
                    //滑动到头
                } else {
                    klineView.setStartIndex(startIndex);
                    klineView.setEndIndex(endIndex);
                    klineView.redraw();
                    maskInfoView.refresh();
                }
                // 接近左端时加载更早的K线
                int qkPoint = AlgorithmSettings.getInstance().getQkPoint();
                // Loads older candles when the start index is no more than half the window width
                // plus qkPoint; for example, start 20, end 80 and qkPoint 5 give 20 ≤ 35, so a
                // load begins unless one is already running.
                if (startIndex <= (endIndex - startIndex) / 2 + qkPoint) {
                    if (!loading)
                        loadKline(true);
                }
                // Moves the reference point only after at least one whole candle was scrolled, so
                // slow drags still add up to a shift.
                if (deltaX != 0)
                    lastDragX = x;
            }

            @Override
            public void onDragEnd(float x, float y) {
                if (dragListener != null && periodState.isCurrentAll()) {
                    dragListener.onDragEnd(x, y);
                }
                lastDragX = x;
            }
        });
    }

    private void showChart() {
        if (klineView == null) {
            return;
        }
        klineView.setVisibility(View.VISIBLE);
        adjustChartHeight();
    }

    /**
     * Skipped when direction is 1 or the period state is not "all"; otherwise the container's
     * height is fixed at 364dp.
     */
    public void adjustChartHeight() {
        if (getActivity() == null || direction == 1 || !periodState.isCurrentAll()) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = klineContainer.getLayoutParams();
        layoutParams.height = DisplayUtils.dpToPx(getActivity(), 364f);
        klineContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending loading reset posted by a worker thread, so it does not run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onViewCreated to restore simple mode.
        bundle.putBoolean("arg_is_simple_mode", simpleMode);
    }

    /**
     * Does nothing until the view has visible data; the x position is mapped to a visible candle
     * index before the labels and the mask are updated.
     */
    public void showCrosshair(float x, float y) {
        if (!klineView.hasShowData()) {
            return;
        }

        int index = klineView.getIndexByX(x);
        showValueAt(index);
        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(x);
        maskInfoView.setPressEventY(y);
        maskInfoView.refresh();
    }

    /**
     * Clamps the index into [0, size-1]; for example, index 57 with 50 visible candles shows
     * candle 49.
     */
    private void showValueAt(int index) {
        List<KlineData> list = klineView.getShowData();
        if (list.size() == 0) {
            return;
        }
        if (index >= list.size()) {
            index = list.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        updateValueLabels(list.get(index), index);
    }

    /**
     * Fills the header with the pressed candle's close, percent and volume. It is skipped when
     * direction is 1.
     */
    private void updateValueLabels(KlineData data, int index) {
        if (direction == 1) {
            return;
        }
        List<KlineData> list = klineView.getShowData();
        if (stock == null || list.size() == 0) {
            return;
        }

        double open = data.open;
        // The close is coloured against the previous candle's close; for the first visible candle
        // the index clamps to 0, so it is compared with itself and the change is 0.
        int openIndex = index - 1;
        if (openIndex < 0) {
            openIndex = 0;
        }
        if (openIndex > list.size() - 1) {
            openIndex = list.size() - 1;
        }
        KlineData openData = list.get(openIndex);
        if (openData != null) {
            open = openData.close;
        }
        double close = data.close;
        double change = close - open;
        closePriceText.setTextColor(klineView.getChangeColor(change));
        closePriceText.setText(ChartUtils.formatPrice(stock.getTickSize(), close));

        double percent = data.percent;
        // Formats with two decimals and adds a plus sign only for positive values; for example,
        // 1.234 shows as "+1.23%" and -0.5 as "-0.50%".
        String percentString = String.format("%.2f%%", percent);
        if (percent > 0) {
            percentString = "+" + percentString;
        }
        percentText.setTextColor(klineView.getChangeColor(percent));
        percentText.setText(percentString);
        if (volumeText != null) {
            // The volume comes from the view's getDataAt(index), not from the visible list used
            // for price and percent.
            KlineData klineData = klineView.getDataAt(index);
            if (klineData != null) {
                double volume = klineData.volume;
                volumeText.setText(ChartUtils.formatVolume(stock, volume) + ChartUtils.getVolumeUnit(stock.getType()));
            }
        }
    }


    /**
     * Minute periods are keyed by the period alone; other periods append klineType, so period P
     * with type "before" gives P followed by "before".
     */
    private String currentKlineKey() {
        if (periodState.isCurrentMinute()) {
            return periodState.getCurrentPeriod();
        } else {
            return periodState.getCurrentPeriod() + klineType;
        }
    }

    /**
     * true loads a page of candles older than the first cached timestamp; false reloads from one
     * day past the current time and first clears the cached entry for this key.
     */
    private void loadKline(boolean direction) {
        if (dataService == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("period", periodState.getCurrentPeriod());
        if (!periodState.isCurrentMinute()) {
            params.put("type", klineType);
        }
        params.put("indicator", "kline");

        String klineKey = currentKlineKey();
        if (direction) {
            long begin = (klineCache.getFirstTimestamp(klineKey) - 1);
            params.put("begin", String.valueOf(begin));
        } else {
            String begin = "" + (System.currentTimeMillis() + 86400L * 1000);
            params.put("begin", begin);
        }

        // Requests 1.2 times the number of candles that fit the screen width, sent as a negative
        // count; for example, 50 fitting candles become "-60".
        int width = ChartUtils.getScreenWidth(getActivity());
        float candleCount = klineView.getCandleCountForWidth(width);
        candleCount = candleCount * 1.2f;
        String count = "" + (-(int) candleCount);
        params.put("count", count);

        // Only the older-page load sets loading, which is the flag the drag handler checks before
        // starting another.
        if (direction) {
            loading = true;
        } else {
            klineCache.remove(klineKey);
        }

        dataService.fetchKline(params, new ChartCallback<JsonElement>(klineKey) {
            @Override
            public void onError(Exception e) {
                Log.w("BaseChartFragment", "loadKlineData error");
                e.printStackTrace();
                loading = false;
            }

            @Override
            public void onSuccess(final JsonElement data) {
                // A response for a key that is no longer current clears loading and is dropped.
                if (!TextUtils.equals(currentKlineKey(), this.getTag())) {
                    loading = false;
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and the cache update run on a worker thread. An empty or null
                        // result returns here after posting only the loading reset to the UI.
                        final List<KlineData> list = klineCache.parseKlineData(getTag(), data);
                        if (list == null || list.size() == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                }
                            });
                            return;
                        }

                        // The chart is refreshed only when the cache reports that it changed.
                        final boolean updated = klineCache.updateKline(getTag(), list);

                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Attachment is checked again because the fragment can detach
                                    // between posting and running.
                                    if (getActivity() != null && updated) {
                                        refreshChart();
                                    }
                                    loading = false;
                                }
                            });
                        }

                        // Runs after the cache update, so the event range covers the candles just
                        // loaded; it runs even when the UI post was skipped.
                        loadLongHuEvents();
                    }
                }).start();

            }
        });
    }

    /**
     * Puts the cached candles for the current key into the view; it does nothing when the cache
     * has no entry.
     */
    private void loadCachedKline() {
        String key = currentKlineKey();
        if (klineCache.getCached(key) == null) {
            return;
        }
        List<KlineData> list = (List<KlineData>) klineCache.getCached(currentKlineKey());
        klineView.setData(list);
        klineView.setStock(stock);
    }

    /**
     * Requires a non-null stock; unlike the pressed state, the close and percent labels are both
     * coloured by the sign of the stock's day percent.
     */
    private void showCurrentStockInfo() {
        closePriceText.setText(ChartUtils.formatPrice(stock.getTickSize(), stock.getCurrent()));
        double percent = stock.getPercent();
        String percentString = String.format("%.2f%%", percent);
        if (percent > 0) {
            percentString = "+" + percentString;
        }
        closePriceText.setTextColor(klineView.getChangeColor(percent));
        percentText.setTextColor(klineView.getChangeColor(percent));
        percentText.setText(percentString);
        if (volumeText != null) {
            double volume = stock.getVolume();
            volumeText.setText(ChartUtils.formatVolume(stock, volume) + ChartUtils.getVolumeUnit(stock.getType()));
        }
    }

    /**
     * Makes the view visible and adjusts the height before swapping in cached data, then redraws
     * once.
     */
    private void refreshChart() {
        showChart();
        loadCachedKline();
        klineView.redraw();
    }

    /**
     * Rebuild the kline, event and mask views inside the chart holder.
     */
    public void rebuildChartViews() {
        if (chartHolder != null) {
            chartHolder.removeAllViews();
            addKlineView();
            addEventView();
            addMaskView();
            klineView.setVisibility(View.VISIBLE);

        }
    }

    private void addMaskView() {
        maskInfoView = new LongHuMaskInfoView(getActivity());
        maskInfoView.setSimpleMode(simpleMode);
        // Chart type 2 is used in the "all" period state and 1 for every other period.
        maskInfoView.setChartType(periodState.isCurrentAll() ? 2 : 1);
        maskInfoView.setPeriod(periodState.getCurrentPeriod());
        maskInfoView.setStock(stock);
        maskInfoView.setKlineChartView(klineView);
        maskInfoView.setOnLongPressValueUpdateListener(this);
        chartHolder.addView(maskInfoView);
    }

    private void addEventView() {
        eventView = new EventView(getActivity());
        eventView.setType(getChartTypeName());
        eventView.container = eventContainer;
        chartHolder.addView(eventView);

    }

    /**
     * klineSetting may still be null here, since reloadSettings runs after this in onViewCreated
     * and sets it on the view again.
     */
    private void addKlineView() {
        klineView = new LongHuChartView(getActivity());
        klineView.setIsSmall(direction != 1);
        klineView.setPeriod(periodState.getCurrentPeriod());
        klineView.setKlineType(klineType);
        klineView.setBottomIndicators(bottomIndicators, false);
        chartHolder.addView(klineView);
        klineView.setKlineSetting(klineSetting);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up indicator and setting changes made while the fragment was not visible.
        reloadSettings();
    }

    public void setDataService(ChartDataClient dataService) {
        this.dataService = dataService;
    }

    public void setSettingProvider(SettingProvider settingProvider) {
        this.settingProvider = settingProvider;
    }

    @Override
    public void onValueUpdate(boolean isCurrent, int type) {
        refreshIfAdded();
    }

    protected void refreshIfAdded() {
        if (isAdded() && stock != null) {
            return;
        }
    }

    /**
     * The value is passed to the EventView and to klineCallback; subclasses can override it.
     */
    protected String getChartTypeName() {
        return "small";
    }

    /**
     * 设置绘图所使用的Setting信息
     */
    public interface SettingProvider {

        /**
         * Called on each reloadSettings; the result must be non-null.
         */
        KlineSetting getKlineSetting();
    }
}
