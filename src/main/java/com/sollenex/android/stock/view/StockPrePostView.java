/*
 * Shows a stock's extended-hours price bar and, for stock types that support it, an expandable
 * mini intraday chart with a detail panel. updateQuote is the entry point: it decides visibility,
 * inflates the layout once, and hands off to bindUsHours, which fills the bar, builds a stack of
 * chart layers and wires the expand and press handling. Expanding the panel fires HTTP requests
 * for time-sharing points, the extended-hours quote and trade details, and schedules a one-minute
 * refresh on a Handler; collapsing or detaching cancels it. The shared ChartStock is updated by
 * quote responses and by sticky EventBus QuotecEvents, and the chart, mask and pankou views read
 * it.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.base.storage.settings.Prefs;
import com.logging.core.Logger;
import com.sollenex.android.base.querier.event.TradeDetailEvent;
import com.sollenex.android.base.querier.event.QuotecEvent;
import com.sollenex.android.base.util.ThreadHelper;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.helper.DelayedQuoteHelper;
import com.sollenex.android.stock.model.PrePostQuotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.MaskInfoView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.android.stockchart.view.TimeSharingPointView;
import com.sollenex.android.stockchart.client.ChartClient;
import com.sollenex.android.stockchart.client.ChartCallback;
import com.sollenex.android.stockchart.callback.ChartTouchCallback;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.view.pankou.listener.PankouListener;
import com.sollenex.android.stock.helper.StockRecordStore;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PankouListener so the embedded PrePostPankouView can call back into loadHistory when
 * it needs older records.
 */
public class StockPrePostView extends FrameLayout implements PankouListener {

    //分时周期
    private String period = "1d";

    /**
     * The last StockQuote passed to updateQuote; used only as formatting context for volume
     * values.
     */
    private StockQuote quote;
    /**
     * Built from the quote in updateQuote and shared by reference with the chart, mask and pankou
     * views; applyPrePostQuote and the quote response change its prices, volume and last close in
     * place.
     */
    private ChartStock stock;

    //盘前盘后行情
    private PrePostQuotec prePostQuote;
    private TextView usHoursTime;
    private TextView usHoursPrice;
    private TextView usHoursChange;
    private TextView usHoursPercent;
    private ImageView arrowImage;

    //详情面板
    private PrePostPankouView pankouView;
    /**
     * Read only by refreshPankou and changed only through setExpanded.
     */
    private boolean expanded = false; //详情面板是否展开

    private View noPressContainer;            //未按住状态
    private TextView highPriceText;           //最高价
    private TextView volumeText;              //成交量
    private TextView lowPriceText;            //最低价
    private TextView turnoverText;            //成交额

    private View pressContainer;              //按住状态
    private TextView pressTimeMmdd;           //点击位置日期
    private TextView pressPrice;              //点击位置价格
    private TextView pressPercent;            //点击位置涨幅
    private TextView pressVolume;             //点击位置成交量
    private TextView pressTimeHms;            //点击位置时间
    private TextView pressAvgPrice;           //点击位置均价
    private TextView pressChange;             //点击位置涨跌额
    private TextView pressAmount;             //点击位置成交额

    //Chart:图表部分
    private View prepostChartContainer;
    private FrameLayout chartContainer;
    private StockChartView stockChartView;     //图表部分
    private KlineChartView klineChartView;
    private TimeSharingPointView timeSharingPointView; //点和线
    private ChartClient client; //接口请求端
    /**
     * Optional outside observer; the press callbacks forward to it only when it is non-null.
     */
    public ChartTouchCallback pressListener;

    //触摸事件
    private EventView eventView;
    private MaskInfoView maskInfoView;


    /**
     * Copied into stock whenever a quote response carries a non-null last close, so price colors
     * compare against it.
     */
    private double lastClose;
    /**
     * Set on every updateQuote; its statusId picks the session label, request type and refresh
     * eligibility, and its timeZone drives all time formatting.
     */
    private StockQuote.Market market; //股票市场信息

    /**
     * Created on the thread that constructs the view, so refreshTask runs on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Reloads the time-sharing chart and reposts itself every 60 000 ms while the market status is
     * 2, 6, 7 or 8; once the status leaves that set the chain ends without reposting, and it only
     * restarts through startRefresh.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Nothing to refresh before updateQuote has supplied a stock and market.
            if (stock == null || market == null) return;
            boolean isOpen = market != null &&
                    (market.statusId == 2 || market.statusId == 6 || market.statusId == 7 || market.statusId == 8);
            if (!isOpen) return;


            //刷新分时
            requestTimeSharing();
            handler.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public StockPrePostView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * No children are inflated here; the layout is inflated lazily by updateQuote the first time
     * there is extended-hours data to show.
     */
    public StockPrePostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The view is shown only when the quote status is 1, the market status is one of 2, 6, 7 or 8,
     * and ppCurrent is non-zero. For example status 1, statusId 6 and ppCurrent 12.30 shows it,
     * while ppCurrent 0 with the same statuses hides it with GONE. stockQuote must be non-null.
     */
    public void updateQuote(StockQuote stockQuote, ChartScaler colorScaler) {
        market = stockQuote.market;
        stock = MarketUtils.toChartStock(stockQuote);
        quote = stockQuote;
        boolean isOpen = market != null &&
                (market.statusId == 2 || market.statusId == 6 || market.statusId == 7 || market.statusId == 8);
        boolean matchData = stockQuote.status == 1 && isOpen
                && stockQuote.ppCurrent != 0;


        //有盘前盘后信息
        if (matchData) {
            setVisibility(View.VISIBLE);

            // Inflates only once; later calls reuse the children, but bindUsHours still looks them
            // up again and rebuilds the chart layers on each call.
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_pre_post_view, this);
            }

            bindUsHours(stockQuote, colorScaler);
        } else {
            setVisibility(View.GONE);
        }
    }


    /**
     * Expects the layout to be inflated. Because it runs on every matching updateQuote, the saved
     * expand state is re-applied each time, which can fire the data requests again.
     */
    private void bindUsHours(StockQuote stockQuote, ChartScaler colorScaler) {
        View usHoursWrapper = findViewById(R.id.us_hours_wrapper);
        usHoursWrapper.setVisibility(View.VISIBLE);

        TextView usHoursType = (TextView) usHoursWrapper.findViewById(R.id.us_hours_type);
        usHoursTime = (TextView) usHoursWrapper.findViewById(R.id.us_hours_time);
        usHoursPrice = (TextView) usHoursWrapper.findViewById(R.id.us_hours_price);
        usHoursChange = (TextView) usHoursWrapper.findViewById(R.id.us_hours_chg);
        usHoursPercent = (TextView) usHoursWrapper.findViewById(R.id.us_hours_pct);
        chartContainer = (FrameLayout) usHoursWrapper.findViewById(R.id.prepost_chart_container);
        pankouView = (PrePostPankouView) usHoursWrapper.findViewById(R.id.prepost_pankou_view);
        // Lets the pankou view request older records through loadHistory.
        pankouView.setOnDetailLoadHistoryListener(this);

        View detailView = usHoursWrapper.findViewById(R.id.prepost_detail_view);
        noPressContainer = detailView.findViewById(R.id.prepost_none_press_container);
        highPriceText = (TextView) usHoursWrapper.findViewById(R.id.prepost_high_price);
        volumeText = (TextView) usHoursWrapper.findViewById(R.id.prepost_volume);
        lowPriceText = (TextView) usHoursWrapper.findViewById(R.id.prepost_low_price);
        turnoverText = (TextView) usHoursWrapper.findViewById(R.id.prepost_turnover_volume);

        pressContainer = detailView.findViewById(R.id.prepost_press_container);
        pressTimeMmdd = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_time_mmdd);
        pressPrice = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_price);
        pressPercent = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_percent);
        pressVolume = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_volume);
        pressTimeHms = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_time_hhss);
        pressAvgPrice = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_avg);
        pressChange = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_change);
        pressAmount = (TextView) usHoursWrapper.findViewById(R.id.prepost_press_amount);

        //真正的盘前盘后图表部分
        prepostChartContainer = usHoursWrapper.findViewById(R.id.stock_prepost_chart_container);

        // Same object as the market field, which updateQuote assigned just before. Status 2 gets
        // the before_hours label; every other status gets after_hours.
        StockQuote.Market market = stockQuote.market;
        if (market.statusId == 2) {//盘前
            usHoursType.setText(ResourceUtil.getString(R.string.before_hours));
        } else {
            usHoursType.setText(ResourceUtil.getString(R.string.after_hours));
        }

        //左上顶部数据
        //交易时间按市场时区格式化（带美东时间后缀）
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone(market.timeZone));
        String formatTime = sdf.format(new Date(stockQuote.ppTimestamp));
        String suffix = ResourceUtil.getString(R.string.timezone_east_us_time);
        usHoursTime.setText(formatTime + " " + suffix);

        String price = MarketUtils.formatPrice(stockQuote.tickSize, stockQuote.ppCurrent);
        String change = MarketUtils.formatPrice(stockQuote.tickSize, stockQuote.ppChange);
        // A plus sign is prepended only for positive changes; zero and negative values get no
        // added sign.
        change = stockQuote.ppChange > 0 ? "+" + change : change;
        String percent = NumberFormatUtil.formatPercent(stockQuote.ppPercent, 2);

        // One color, chosen from the sign of the change, is applied to price, change and percent
        // so the three read together.
        int color = colorScaler.getChangeColor(stockQuote.ppChange);
        usHoursPrice.setTextColor(color);
        usHoursChange.setTextColor(color);
        usHoursPercent.setTextColor(color);

        usHoursPrice.setText(price);
        usHoursChange.setText(change);
        usHoursPercent.setText(percent);


        //展开箭头点击操作
        arrowImage = (ImageView) usHoursWrapper.findViewById(R.id.arrow);

        //是否支持盘前盘后图表
        boolean isSupport = DelayedQuoteHelper.getInstance().isSupported(stock.getType());
        // Order matters: the chart layers must exist before the expand arrow can trigger requests
        // whose responses draw into them, and before setPressListener reaches eventView.
        if (isSupport) {
            prepostChartContainer.setVisibility(View.VISIBLE);
            //初始化图表部分
            buildChartViews();
            //展开事件
            bindExpandArrow(arrowImage, usHoursWrapper);
            //按住事件
            setPressListener();
        } else {
            prepostChartContainer.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }
    }

    /**
     * Later children draw over earlier ones, so the layer order is chart, point layer, touch
     * layer, kline, then mask on top. The point layer needs stockChartView and the mask needs both
     * chart views, so this order is also a dependency order.
     */
    private void buildChartViews() {
        if (chartContainer == null) return;

        // Clears the previous layers so repeated updateQuote calls do not stack duplicate charts.
        chartContainer.removeAllViews();
        addStockChartView();
        addTimeSharingPointView();
        addEventView();
        addKlineChartView();
        addMaskInfoView();
    }

    private void addStockChartView() {
        stockChartView = new StockChartView(getContext());
        stockChartView.setSimpleMode(true);
        stockChartView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        stockChartView.setStock(stock);
        //区分盘前，盘中，盘后
        stockChartView.setTradeSessionType(getTradeSessionType());
        chartContainer.addView(stockChartView);
    }

    private void addKlineChartView() {
        klineChartView = new KlineChartView(getContext());
        klineChartView.setPeriod(period);
        // Empty strings are passed for kline type and both indicators, leaving the kline layer
        // with no indicator selected.
        klineChartView.setKlineType("");
        klineChartView.setBottomIndicator("");
        klineChartView.setTopIndicator("");
        //区分盘前，盘中，盘后
        klineChartView.setTradeSessionType(getTradeSessionType());
        chartContainer.addView(klineChartView);
    }


    private void addTimeSharingPointView() {
        timeSharingPointView = new TimeSharingPointView(getContext());
        chartContainer.addView(timeSharingPointView);
        // Copies the chart's current period and then binds the point layer so the chart can drive
        // it.
        timeSharingPointView.setPeriod(stockChartView.getPeriod());
        stockChartView.bindPointView(timeSharingPointView);

    }

    private void addEventView() {
        eventView = new EventView(getContext());
        // Uses the "small" touch-layer variant to match the compact chart.
        eventView.setType("small");
        chartContainer.addView(eventView);
    }


    private void addMaskInfoView() {
        maskInfoView = new MaskInfoView(getContext());
        maskInfoView.setSimpleMode(true);
        // Chart type 1 together with simple mode configures how the overlay draws over the
        // time-sharing chart.
        maskInfoView.setChartType(1);
        maskInfoView.setPeriod(period);
        maskInfoView.setStock(stock);
        maskInfoView.setStockChartView(stockChartView);
        maskInfoView.setKlineChartView(klineChartView);
        chartContainer.addView(maskInfoView);
    }

    /**
     * Routes touch events from eventView to the outside pressListener and to the local detail
     * panel. eventView must already exist, so this runs only after buildChartViews.
     */
    public void setPressListener() {
        eventView.setOnPressListener(new ChartTouchCallback() {
            @Override
            public void onPressStart(float x, float y) {
                if (pressListener != null) {
                    pressListener.onPressStart(x, y);
                }
            }

            @Override
            public void onPressMove(float x, float y) {
                if (pressListener != null) {
                    pressListener.onPressMove(x, y);
                }

                // Panel content updates only on move, after the outside listener has been told.
                showPressInfo(x, y);

            }

            // Ending a press leaves the press info showing; it is cleared only in onPressDismiss.
            @Override
            public void onPressEnd(float x, float y) {

            }

            @Override
            public void onPressDismiss() {
                if (pressListener != null) {
                    pressListener.onPressDismiss();
                }

                //顶部切换
                pressContainer.setVisibility(View.GONE);
                noPressContainer.setVisibility(View.VISIBLE);

                // Clears the mask's press state before refreshing so the crosshair overlay
                // disappears.
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();

                // Tracking is skipped while no stock has been set.
                if (stock != null) {
                    TrackEvent event = new TrackEvent(1600, 86);
                    event.addProperty("symbol", stock.getSymbol());
                    event.addProperty("type", String.valueOf(stock.getType()));
                    EventTracker.getInstance().track(event);
                }
            }
        });
    }

    /**
     * Maps the touch x to a data index with getIndexAt and shows that point. With 100 points
     * loaded, an index of 100 or more is ignored and the panel keeps its previous content.
     */
    public void showPressInfo(float x, float y) {
        List<TimeSharing> list = stockChartView.getData();
        if (list == null || list.size() == 0)
            return;

        int index = stockChartView.getIndexAt(x);

        if (index < stockChartView.getDataSize()) {
            // The mask gets the raw touch coordinates so it can place its overlay where the finger
            // is.
            maskInfoView.setIsOnPress(true);
            maskInfoView.setPressEventX(x);
            maskInfoView.setPressEventY(y);
            maskInfoView.refresh();
            setPressTopText(list.get(index));
        }
    }

    /**
     * 顶部数据部分
     */
    private void setPressTopText(TimeSharing timeSharing) {
        if (timeSharing == null) {
            return;
        }
        try {
            // 设置顶部数据
            double tickSize = stock.getTickSize();
            // The panel switch happens before formatting, so the press panel shows even if a later
            // field fails.
            noPressContainer.setVisibility(View.GONE);
            pressContainer.setVisibility(View.VISIBLE);

            Double current = timeSharing.current;           //当前点的价格
            Double percent = timeSharing.percent;          //当前点的涨幅
            Double change = timeSharing.change;            //当前点的涨跌额
            Double avgPrice = timeSharing.avgPrice;         //当前点的均价
            //x轴日期,同x轴坐标
            SimpleDateFormat month = new SimpleDateFormat("MM-dd", Locale.CHINA);
            // Uses the market's time zone so the date matches the chart's x-axis; market must be
            // set, otherwise the surrounding catch swallows the failure.
            month.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            String time = month.format(new Date(timeSharing.timestamp));
            pressTimeMmdd.setText(time);

            //当前点的价格
            pressPrice.setText(MarketUtils.formatPrice(tickSize, current));
            //当前点的涨幅
            pressPercent.setText(NumberFormatUtil.toPercentString(percent.doubleValue()));
            //当前点的成交量
            pressVolume.setText(MarketUtils.formatVolume(timeSharing.volume.longValue(), quote));
            //x轴日期-时间,同上
            SimpleDateFormat hourMin = new SimpleDateFormat("HH:mm", Locale.CHINA);
            hourMin.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            time = hourMin.format(new Date(timeSharing.timestamp));
            pressTimeHms.setText(time);
            //当前点的均价
            pressAvgPrice.setText(MarketUtils.formatPrice(tickSize, avgPrice));
            //当前点的涨跌额
            String changeStr = MarketUtils.formatPrice(tickSize, change);
            changeStr = (change > 0) ? "+" + changeStr : changeStr;
            pressChange.setText(changeStr);
            //当前点的成交额
            pressAmount.setText(NumberFormatUtil.formatAmount(timeSharing.amount));

            //涨幅和涨跌额按正负着色，价格和均价与昨收价比较
            if (percent > 0) {
                pressPercent.setTextColor(colorResolver.getRiseColor());
            } else if (percent < 0) {
                pressPercent.setTextColor(colorResolver.getFallColor());
            } else {
                pressPercent.setTextColor(colorResolver.getFlatColor());
            }

            if (change > 0) {
                pressChange.setTextColor(colorResolver.getRiseColor());
            } else if (change < 0) {
                pressChange.setTextColor(colorResolver.getFallColor());
            } else {
                pressChange.setTextColor(colorResolver.getFlatColor());
            }

            if (current > stock.getLastClose()) {
                pressPrice.setTextColor(colorResolver.getRiseColor());
            } else if (current < stock.getLastClose()) {
                pressPrice.setTextColor(colorResolver.getFallColor());
            } else {
                pressPrice.setTextColor(colorResolver.getFlatColor());
            }

            if (avgPrice > stock.getLastClose()) {
                pressAvgPrice.setTextColor(colorResolver.getRiseColor());
            } else if (avgPrice < stock.getLastClose()) {
                pressAvgPrice.setTextColor(colorResolver.getFallColor());
            } else {
                pressAvgPrice.setTextColor(colorResolver.getFlatColor());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 展开和收起事件
     */
    private void bindExpandArrow(final ImageView arrow, final View container) {

        boolean expandStatus = Prefs.getBoolean(getContext(), "stock_prepost_expand_status", false);
        if (expandStatus) {  //始终保存最后一次用户操作的状态
            setExpandState(container, arrow, true);
        }

        arrow.setVisibility(View.VISIBLE);

        // The whole wrapper is the tap target, not only the arrow.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpandState(container, arrow, false);
            }
        });
    }

    /**
     * With isInit the detail, non-press panel and chart area are forced visible; otherwise each of
     * the three is flipped from its own current visibility. The arrow icon then follows the detail
     * view, while the load-or-stop decision follows the non-press panel.
     */
    private void setExpandState(View container, ImageView arrow, boolean isInit) {

        View detailView = container.findViewById(R.id.prepost_detail_view);
        //未按住状态
        View noPressView = detailView.findViewById(R.id.prepost_none_press_container);
        //图表区域
        View chartContainer = container.findViewById(R.id.root_chart_container);

        //初始化显示
        if (isInit) {
            detailView.setVisibility(View.VISIBLE);
            noPressView.setVisibility(View.VISIBLE);
            chartContainer.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(detailView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            noPressView.setVisibility(noPressView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            chartContainer.setVisibility(chartContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            if (stock != null) {
                TrackEvent event = new TrackEvent(1600, 85);
                event.addProperty("symbol", stock.getSymbol());
                event.addProperty("type", String.valueOf(stock.getType()));
                // The state is read after the toggle, so it reports the new state.
                event.addProperty("state", chartContainer.getVisibility() == View.VISIBLE ? "0" : "1");  //（1.收起  0.展开）
                EventTracker.getInstance().track(event);
            }
        }

        boolean isOpen = detailView.getVisibility() == View.VISIBLE;
        // Up arrow while open, down arrow while closed.
        arrow.setImageResource(isOpen ? R.drawable.icon_arrow_up_night : R.drawable.icon_arrow_down_night);

        //详情可见时加载数据并开启定时刷新，否则停止
        if (noPressView != null && noPressView.getVisibility() == VISIBLE) {
            // Saves the open state so the next bind restores it.
            Prefs.putBoolean(getContext(), "stock_prepost_expand_status", true);  //始终保存最后一次用户操作的状态
            // 开始刷新
            requestTimeSharing();
            requestPrePostQuote();

            //初始加载明细数据
            requestTradeDetails();
            // startRefresh schedules only if the chart is currently shown, so opening while the
            // view is not yet on screen loads the data once without starting the one-minute cycle.
            startRefresh();
        } else {
            Prefs.putBoolean(getContext(), "stock_prepost_expand_status", false);
            stopRefresh();
        }
    }

    /**
     * requestTimeSharing does nothing until a client has been supplied here.
     */
    public void setClient(ChartClient client) {
        this.client = client;
    }

    /**
     * Sends symbol, period and session type as string parameters; for example statusId 2 sends
     * trade_session "1". A null response or null items is ignored, and a failure is only printed.
     */
    private void requestTimeSharing() {
        if (client == null) return;

        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("period", period);
        params.put("trade_session", String.valueOf(getTradeSessionType()));

        client.fetchTimeSharing(params, new ChartCallback<TimeSharingList>(period) {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(TimeSharingList response) {
                if (response == null || response.items == null) {
                    return;
                }
                StockPrePostView.this.onTimeSharingLoaded(response);
            }
        });
    }

    /**
     * Takes the first quote in the result; an empty or null list changes nothing. Unlike
     * requestTimeSharing it calls AlgorithmApi directly and needs no client.
     */
    private void requestPrePostQuote() {
        int tradeSessionType = getTradeSessionType();
        AlgorithmApi.getApi().fetchPrePostQuotec(stock.getSymbol(), tradeSessionType, new HttpCallback<ArrayList<PrePostQuotec>>() {
            @Override
            public void onSuccess(ArrayList<PrePostQuotec> result) {
                Logger.log("StockPrePostView", "loadQuoteC StockQuote:" + String.valueOf(result));
                if (result != null && result.size() > 0) {
                    prePostQuote = result.get(0);

                    if (prePostQuote != null) {
                        //保存昨收价
                        if (prePostQuote.lastClose != null) {
                            // The last close is stored before the panels are filled so their rise
                            // and fall colors compare against the new value.
                            lastClose = prePostQuote.lastClose;
                            stock.setLastClose(lastClose);
                        }
                        setNonPressTopText(prePostQuote);
                        setPrePostBarView(prePostQuote);
                        applyPrePostQuote(prePostQuote);
                    }
                }
            }

            @Override
            public void onFailure(SNBFClientException cause) {
                Logger.log("StockPrePostView", "prepost_http-fail，" + cause.getMessage());
            }
        });
    }

    /**
     * Copies quote fields into the shared stock; a null high or low becomes 0.0. Any exception,
     * such as from a null quote or null field, is caught and ignored.
     */
    private void applyPrePostQuote(PrePostQuotec prePostQuote) {
        try {
            if (stock != null) {
                if (prePostQuote != null && prePostQuote.high != null) {
                    stock.setHigh(prePostQuote.high);
                } else {
                    stock.setHigh(0.0);
                }

                if (prePostQuote != null && prePostQuote.low != null) {
                    stock.setLow(prePostQuote.low);
                } else {
                    stock.setLow(0.0);
                }
                stock.setCurrent(prePostQuote.current);
                stock.setPercent(prePostQuote.percent);
                stock.setTime((prePostQuote.timestamp));
                stock.setVolume(prePostQuote.volume);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新盘前盘后价格栏
     */
    private void setPrePostBarView(PrePostQuotec prePostQuote) {
        try {
            if (prePostQuote == null || stock == null) {
                return;
            }
            //交易时间按市场时区格式化（带美东时间后缀）
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            String formatTime = sdf.format(new Date(prePostQuote.timestamp));
            String suffix = ResourceUtil.getString(R.string.timezone_east_us_time);
            usHoursTime.setText(formatTime + " " + suffix);


            String price = MarketUtils.formatPrice(stock.getTickSize(), prePostQuote.current);
            String change = MarketUtils.formatPrice(stock.getTickSize(), prePostQuote.change);
            change = prePostQuote.change > 0 ? "+" + change : change;
            // The percent is converted to float before being formatted to two decimals.
            String percent = NumberFormatUtil.formatPercent(prePostQuote.percent.floatValue(), 2);

            int color = colorResolver.getChangeColor(prePostQuote.change);
            usHoursPrice.setTextColor(color);
            usHoursChange.setTextColor(color);
            usHoursPercent.setTextColor(color);

            usHoursPrice.setText(price);
            usHoursChange.setText(change);
            usHoursPercent.setText(percent);


        } catch (Exception e) {
        }
    }

    /**
     * 左上数据部分
     */
    private void setNonPressTopText(PrePostQuotec prePostQuote) {
        try {
            //最高价
            highPriceText.setText(MarketUtils.formatPrice(stock.getTickSize(), prePostQuote.high));
            //最低价
            lowPriceText.setText(MarketUtils.formatPrice(stock.getTickSize(), prePostQuote.low));
            //成交额
            turnoverText.setText(NumberFormatUtil.formatAmount(prePostQuote.amount));
            //成交量
            volumeText.setText(MarketUtils.formatVolumeValue(prePostQuote.volume.doubleValue(), quote));
            //颜色与昨收价比较
            if (prePostQuote.high > stock.getLastClose()) {
                highPriceText.setTextColor(colorResolver.getRiseColor());
            } else if (prePostQuote.high < stock.getLastClose()) {
                highPriceText.setTextColor(colorResolver.getFallColor());
            } else {
                highPriceText.setTextColor(colorResolver.getFlatColor());
            }

            if (prePostQuote.low > stock.getLastClose()) {
                lowPriceText.setTextColor(colorResolver.getRiseColor());
            } else if (prePostQuote.low < stock.getLastClose()) {
                lowPriceText.setTextColor(colorResolver.getFallColor());
            } else {
                lowPriceText.setTextColor(colorResolver.getFlatColor());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests 30 trade records for the current session with a null second argument, parses them
     * on ThreadHelper.worker, and posts them as a sticky TradeDetailEvent so subscribers that
     * register later still receive the latest list.
     */
    private void requestTradeDetails() {

        if (market == null) return;
        int tradeSessionType = getTradeSessionType();
        AlgorithmApi.getInstance();
        AlgorithmApi.getApi().fetchTradeDetails(stock.getSymbol(), null, tradeSessionType, 30, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(final JsonObject json) {
                ThreadHelper.worker.execute(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        ArrayList<StockTradeDetail> tradeDetailList = parseTradeDetails(json);
                        if (tradeDetailList != null) {
                            try {
                                TradeDetailEvent event = new TradeDetailEvent(tradeDetailList);
                                event.symbol = stock.getSymbol();
                                // Marks the symbol and HTTP origin so subscribers can filter and
                                // tell this list apart from other sources of the same event.
                                event.fromHttp = true;
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                                Logger.info("StockPrePostView", "http-明细更新成功");
                            } catch (Exception e) {
                                Logger.info("StockPrePostView", "http-明细更新失败" + e.getMessage());
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(SNBFClientException cause) {
                Logger.log("StockPrePostView", "prepost_http-fail，" + cause.getMessage());
            }
        });
    }


    /**
     * Expects a body shaped as data.items holding an array; a null body returns null, and the
     * caller then posts nothing.
     */
    private ArrayList<StockTradeDetail> parseTradeDetails(JsonObject json) {
        ArrayList<StockTradeDetail> tradeDetails = null;
        if (json == null) {
            return tradeDetails;
        }
        JsonObject data = json.getAsJsonObject("data");

        Type type = new TypeToken<ArrayList<StockTradeDetail>>() {
        }.getType();
        tradeDetails = GsonHolder.getGson().fromJson(data.get("items").getAsJsonArray(), type);
        return tradeDetails;
    }

    /**
     * Order matters: the stock, which may carry a fresher last close, and the period are set
     * before the data, and the mask is refreshed after the chart so it reads the new points.
     */
    private void onTimeSharingLoaded(TimeSharingList response) {
        refreshPankou();
        stockChartView.setStock(stock);
        stockChartView.setPeriod(period);
        stockChartView.setData(response);
        stockChartView.refresh();
        maskInfoView.refresh();
    }

    /**
     * Skips when there is no pankou view or stock, or the stock type is -1. It only ever sets the
     * view VISIBLE and never hides it here.
     */
    private void refreshPankou() {
        if (pankouView == null || stock == null || stock.getType() == -1) {
            return;
        }
        pankouView.setStock(stock);
        pankouView.setExpanded(expanded);
        if (DensityUtil.shouldShowPankou(stock.getType(), expanded)) {
            pankouView.setVisibility(VISIBLE);
        }
    }

    /**
     * Called from outside; the new value takes effect at once and again on each time-sharing load.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // 设置展开参数
        refreshPankou();
    }

    //接受外部行情数据更新
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateStockQuotec(QuotecEvent event) {
        if (stock == null || !TextUtils.equals(stock.getSymbol(), event.symbol)) {
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
        if (event == null || event.quotec == null) {
            return;
        }
        PrePostQuotec prePostQuotec = event.quotec;
        setNonPressTopText(prePostQuotec);
        setPrePostBarView(prePostQuotec);
        applyPrePostQuote(prePostQuotec);
        stockChartView.setStock(stock);
        // Converts the quote into the chart's own quote type so the latest point can be drawn
        // without waiting for the next time-sharing load.
        stockChartView.setChartQuotec(MarketUtils.toChartQuotec(prePostQuotec));
        stockChartView.refresh();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects registering the same subscriber twice, so attaching again after an
        // earlier attach is checked first.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null removes every pending callback and message, including the refresh chain.
        handler.removeCallbacksAndMessages(null);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


    /**
     * Removes any pending refresh before posting, so repeated calls keep a single chain; the first
     * run happens 60 seconds later.
     */
    public void startRefresh() {
        if (stockChartView != null && stockChartView.isShown()) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 60 * 1000);
        }
    }

    public void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    //根据市场状态返回交易时段类型
    private int getTradeSessionType() {
        int tradeSessionType = 2;
        if (market != null) {
            if (market.statusId == 2) {
                tradeSessionType = 1;
            } else if (market.statusId == 6 || market.statusId == 6 || market.statusId == 7 || market.statusId == 8) {
                tradeSessionType = 3;
            }
        }
        return tradeSessionType;
    }

    @Override
    public void loadHistory(String symbol, long timeStamp) {
        if (TextUtils.isEmpty(symbol) || !TextUtils.equals(symbol, stock.getSymbol()) || timeStamp == -1) return;
        StockRecordStore.loadHistory(symbol, getTradeSessionType(), timeStamp);
    }

    /**
     * Like every field initializer it runs during construction, so it is ready in all methods
     * despite being declared last.
     */
    private ChartScaler colorResolver = ChartScaler.getInstance();

}
