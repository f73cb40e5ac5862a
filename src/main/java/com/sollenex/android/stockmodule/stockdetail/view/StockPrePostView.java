/*
 * Shows the extended-hours (pre-market, after-hours and night session) block of a US stock detail
 * page: a header with price, change and percent, high/low/volume/amount figures, a pankou view,
 * and a small time-sharing chart that shows point details on press. updateQuote decides whether
 * the block is visible, inflates the layout once and calls bindQuote. bindQuote fills the header
 * from the StockQuote, starts an asynchronous snapshot fetch (loadQuote), and builds the chart
 * stack when the user has the privilege. Expanding the block loads the snapshot, minute data and
 * trade details, then starts a 60-second refresh loop; collapsing or detaching stops it. The
 * stock, market, quote and quoteSnapshot fields are shared state: updateQuote sets them, and the
 * network callbacks and sticky EventBus pushes of TradeHolder mutate them.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.api.ChartDataClient;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.MaskInfoView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.android.stockchart.view.TimeSharingPointView;
import com.sollenex.android.stockchart.view.pankou.callback.TradeVolumeListener;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.stockdetail.data.StockItemLoader;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.QuoteResponse;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeBucket;
import com.sollenex.temp.stock.TradeHolder;
import com.sollenex.temp.stock.TradeTick;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;

/**
 * Implements TradeVolumeListener so the pankou view can ask for the next page of trade details
 * through onTradeVolume; initViews registers this view as that listener.
 */
public class StockPrePostView extends FrameLayout implements TradeVolumeListener {

    /**
     * Holds the first element of the latest extended-hours quote response; only the loadQuote
     * callback writes it.
     */
    private QuoteResponse quoteSnapshot;
    //盘前盘后收起按钮
    private ImageView arrowImage;
    //盘前盘后上半部分
    private TextView hoursTypeText;//盘前/盘后
    private TextView hoursTimeText;//时间 + 美东时区
    private TextView hoursPriceText;//盘前/盘后价格
    private TextView hoursChangeText;//盘前/盘后涨跌额
    private TextView hoursPercentText;//盘前/盘后涨跌幅

    //盘前盘后中间部分——盘口
    private PrePostPankouView pankouView;    //盘口数据
    private View detailView;//明细部分
    private View nonPressContainer;//盘前/盘后按压前内容
    //非按压内容:最高、最低～
    private TextView highPriceText;              //最高
    private TextView lowPriceText;               //最低
    private TextView volumeText;                 //成交量
    private TextView turnoverVolumeText;         //成交额
    //按压内容:时间、价格～
    private View pressContainer;
    private TextView pressTimeMmddText;             //日期 月-日
    private TextView pressPriceText;                //价格
    private TextView pressPercentText;              //涨跌幅
    private TextView pressVolumeText;               //成交量
    //按压内容：次要
    private TextView pressTimeText;                 //时间  时:分
    private TextView pressAvgText;                  //均价
    private TextView pressChangeText;               //涨跌额
    private TextView pressAmountText;               //成交额

    //盘前盘后下部分——分时图
    private KlineChartView klineChartView;
    //盘前盘后整体容器
    private View hoursWrapper;
    //盘前盘后分时图容器
    private View prePostChartContainer;
    /**
     * Host for the stacked chart views that setupChart builds; it is emptied and rebuilt on each
     * privileged bindQuote.
     */
    private FrameLayout chartContainer;
    private StockChartView stockChartView;
    private TimeSharingPointView timeSharingPointView;
    /**
     * Chart model converted from the StockQuote in updateQuote. Later the snapshot's last close,
     * high, low, current, percent, time and volume are written into it, and the chart, mask and
     * pankou views all read it.
     */
    private ChartStock stock;
    private StockQuote quote;
    /**
     * Injected through setClient; while it is null, loadTimeSharingData sends no request, so the
     * chart gets no minute data.
     */
    private ChartDataClient chartClient;
    private EventView eventView;                //事件标识View
    /**
     * Optional outside listener; press start, move and end from the event view are forwarded to it
     * before the local press text is updated.
     */
    public PressListener pressListener;         //按压监听
    private MaskInfoView maskInfoView;          //遮罩信息
    private String period = "1d";               //周期 1d分时
    private PrivilegeConfig colorTheme;         //配置

    /**
     * Passed to the pankou view by refreshPankou; only setDetailExpanded changes it, independent
     * of the expand state stored in StockPreferences.
     */
    private boolean detailExpanded = false; // 是否展开明细

    /**
     * Delegates with null attributes, so code-created instances follow the same setup path as
     * inflated ones.
     */
    public StockPrePostView(@NonNull Context context) {
        this(context, null);
    }

    public StockPrePostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default color configuration. The colorTheme argument of updateQuote is used only for the
        // header in bindQuote and is not stored here; press, non-press and snapshot header
        // coloring read this field.
        this.colorTheme = PrivilegeConfig.getInstance();
    }
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view, so
     * refreshRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Self-rescheduling refresh: each run reloads minute data and posts itself again 60 seconds
     * later, as long as the session is still an extended one.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // 检查是否需要继续刷新:仅在盘前/盘后/夜盘状态下继续
            if (stock == null || market == null) { return; }
            // Once the market status leaves the trading set (2, 6, 7, 8), the method returns
            // without reposting, which ends the loop until startAutoRefresh is called again.
            if (!isTradingStatus(market != null ? market.statusId : 0)) { return; }
            loadTimeSharingData();
            // 下一个刷新：60秒后
            handler.postDelayed(this, 1000 * 60);
        }
    };


    /**
     * 决定是否显示，并绑定数据
     */
    public void updateQuote(StockQuote quote, PrivilegeConfig colorTheme) {
        // Any exception during binding is printed and swallowed, so the view can be left partly
        // updated.
        try {
            // market is stored before the visibility check, so getTradeSessionType and the refresh
            // loop see the current status even when the block is hidden.
            this.market = quote.market;
            this.stock = StockDataUtils.toChartStock(quote);
            this.quote = quote;
            //判断是否需要显示。只有指定类型和指定的状态能显示
            int statusId = (market != null ? market.statusId : 0);
            boolean isTrading = isTradingStatus(statusId);
            // All four conditions must hold to show the block: a US stock type, quote.status 1, a
            // status in the trading set, and a nonzero extended-hours price. For example, statusId
            // 4 or ppCurrent 0 hides the view and skips binding.
            if (!StockUtils.isUsStock(quote.type) || quote.status != 1 || !isTrading || quote.ppCurrent == 0) {
                this.setVisibility(GONE);
                return;
            }
            this.setVisibility(VISIBLE);
            // A view with no children has not been inflated yet; later calls reuse the views
            // cached by initViews.
            if (getChildCount() == 0) { //确保只初始化一次
                LayoutInflater.from(getContext()).inflate(R.layout.stock_module_stock_detail_pre_post_view, this);
                initViews();
            }
            //数据绑定
            bindQuote(quote, colorTheme);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches child views from the inflated layout; it must run after inflation and before
     * bindQuote, because every binding method dereferences these fields.
     */
    private void initViews() {
        hoursWrapper = this.findViewById(R.id.us_hours_wrapper);

        hoursWrapper.setVisibility(View.VISIBLE);
        hoursTypeText = hoursWrapper.findViewById(R.id.us_hours_type);
        hoursTimeText = hoursWrapper.findViewById(R.id.us_hours_time);
        hoursPriceText = hoursWrapper.findViewById(R.id.us_hours_price);
        hoursChangeText = hoursWrapper.findViewById(R.id.us_hours_chg);
        hoursPercentText = hoursWrapper.findViewById(R.id.us_hours_pct);
        chartContainer = hoursWrapper.findViewById(R.id.prepost_chart_container);
        pankouView = hoursWrapper.findViewById(R.id.prepost_pankou_view);
        // Registers this view so that pankou paging requests reach onTradeVolume.
        pankouView.setOnDetailLoadHistoryListener(this);
        detailView = hoursWrapper.findViewById(R.id.prepost_detail_view);
        nonPressContainer = detailView.findViewById(R.id.prepost_none_press_container);
        //非按压内容
        highPriceText = hoursWrapper.findViewById(R.id.prepost_high_price);
        volumeText = hoursWrapper.findViewById(R.id.prepost_volume);
        lowPriceText =  hoursWrapper.findViewById(R.id.prepost_low_price);
        turnoverVolumeText = hoursWrapper.findViewById(R.id.prepost_turnover_volume);

        pressContainer = detailView.findViewById(R.id.prepost_press_container);
        //按压内容
        pressTimeMmddText = hoursWrapper.findViewById(R.id.prepost_press_time_mmdd);
        pressPriceText = hoursWrapper.findViewById(R.id.prepost_press_price);
        pressPercentText = hoursWrapper.findViewById(R.id.prepost_press_percent);
        pressVolumeText = hoursWrapper.findViewById(R.id.prepost_press_volume);

        //次要
        pressTimeText = hoursWrapper.findViewById(R.id.prepost_press_time_hhss);
        pressAvgText =  hoursWrapper.findViewById(R.id.prepost_press_avg);
        pressChangeText =  hoursWrapper.findViewById(R.id.prepost_press_change);
        pressAmountText =  hoursWrapper.findViewById(R.id.prepost_press_amount);

        prePostChartContainer = (View) hoursWrapper.findViewById(R.id.stock_prepost_chart_container);
        arrowImage = (ImageView) hoursWrapper.findViewById(R.id.arrow);
    }

    /**
     * Fills the header right away from the quote's pp fields, while loadQuote fetches a snapshot
     * asynchronously; when the snapshot arrives, setPrePostBarView overwrites the same header
     * views.
     */
    private void bindQuote(StockQuote quote, PrivilegeConfig colorTheme) {
        // Relies on stock and market having been set by updateQuote.
        loadQuote();

        StockQuote.Market market = quote.market;

        String strHours;
        // Only status 2 gets the pre-market label; the other visible statuses (6, 7, 8) all show
        // the after-hours label.
        if (market.statusId == 2) {//2--盘前
            strHours = ResourceUtil.getString(R.string.before_hours);
        } else {
            strHours = ResourceUtil.getString(R.string.after_hours);
        }
        hoursTypeText.setText(strHours);

        //时间显示
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // The time is formatted in the market's own time zone and then labeled as US Eastern time
        // with a string resource.
        format.setTimeZone(TimeZone.getTimeZone(market.timeZone));
        String time = format.format(new Date(quote.ppTimestamp));
        String txtTZ = time + " " + ResourceUtil.getString(R.string.timezone_east_us_time);
        hoursTimeText.setText(txtTZ);
        //价格
        String current = StockUtils.formatPrice(quote.tickSize, Double.valueOf(quote.ppCurrent));

        //  涨跌额
        String chg = StockUtils.formatPrice(quote.tickSize, Float.valueOf(quote.ppChange));
        // Only a positive change gets an explicit "+"; zero and negative values are shown as the
        // formatter returns them.
        if (quote.ppChange > 0) {
            chg = "+" + chg;
        }
        //  涨跌幅
        String percent = TextFormatter.formatSignedPercent(quote.ppPercent, 2);
        // A single color, chosen from the change value, is applied to price, change and percent so
        // that the three always match.
        int changeColor = colorTheme.resolveCode(Float.valueOf(quote.ppChange));
        hoursPriceText.setTextColor(changeColor);
        hoursChangeText.setTextColor(changeColor);
        hoursPercentText.setTextColor(changeColor);
        hoursPriceText.setText(current);
        hoursChangeText.setText(chg);
        hoursPercentText.setText(percent);
        //盘口
        refreshPankou();
        //权限和指定类型
        UserPrivilegeManager privilegeManager = UserPrivilegeManager.getInstance();
        // The privilege is checked per stock type. Without it, the chart container and arrow are
        // hidden and no toggle, press handling or auto refresh is set up.
        boolean hasPrivilege = privilegeManager.supportsSide(stock.getType());
        if (hasPrivilege) {
            prePostChartContainer.setVisibility(VISIBLE);
            // Order matters: setupChart must create eventView and stockChartView first, because
            // the toggle can load chart data immediately and setupPressListener attaches to the
            // new eventView.
            setupChart();
            //收展点击事件
            setupDetailToggle(arrowImage, hoursWrapper);
            //按压事件
            setupPressListener();
        } else {
            prePostChartContainer.setVisibility(GONE);
            arrowImage.setVisibility(GONE);
        }
    }

    //创建分时图
    private void setupChart() {
        // Does nothing if the layout has no chart container.
        if (chartContainer != null) {
            // Clears the views from a previous bind so that repeated updateQuote calls do not
            // stack duplicate charts.
            chartContainer.removeAllViews();
            // The chart view is created first because the point view reads its period and
            // registers with it, and the mask view, created last, references both the chart and
            // kline views; the add order also sets the drawing order.
            createStockChart();            //添加分时图

            createTimeSharingPoint();

            createEventView();
            createKlineChart();
            createMaskInfoView();
        }
    }

    //分时图view
    private void createStockChart() {
        stockChartView = new StockChartView(getContext());
        // Simple mode plus the current session type (1 pre-market, 3 after-hours or night, 2
        // regular).
        stockChartView.setSimpleMode(true);
        stockChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stockChartView.setStock(stock);
        stockChartView.setTradeSessionType(getTradeSessionType());
        chartContainer.addView(stockChartView);
    }

    //K线
    private void createKlineChart() {
        // Kline view with period "1d", an empty kline type and no indicators; it is attached so
        // that maskInfoView has a kline reference.
        klineChartView = new KlineChartView(getContext());
        klineChartView.setPeriod(period);
        klineChartView.setKlineType("");
        klineChartView.setBottomIndicatorsAndSave(new ArrayList<>(), false);
        klineChartView.setTopIndicator("");
        chartContainer.addView(klineChartView);
    }

    private void createTimeSharingPoint() {
        timeSharingPointView = new TimeSharingPointView(getContext());
        chartContainer.addView(timeSharingPointView);
        // The point view takes the chart's period and is registered on the chart, which drives it.
        this.timeSharingPointView.setPeriod(stockChartView.getPeriod());
        stockChartView.addPointView(timeSharingPointView);
    }

    //事件显示
    private void createEventView() {
        eventView = new EventView(getContext());
        eventView.setType("small");
        chartContainer.addView(eventView);
    }
    private void createMaskInfoView() {
        maskInfoView = new MaskInfoView(getContext());
        maskInfoView.setSimpleMode(true);
        maskInfoView.setChartType(1);
        maskInfoView.setPeriod(period);
        maskInfoView.setStock(stock);
        maskInfoView.setStockChartView(stockChartView);
        maskInfoView.setKlineChartView(klineChartView);
        chartContainer.addView(maskInfoView);
    }

    //按压监听
    public void setupPressListener() {
        // Replaces any earlier press listener on the new eventView: each callback forwards to the
        // outside pressListener first and then updates this view's press display.
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float x2, float y2) {
                if (pressListener != null) {
                    pressListener.onPressStart(x2, y2);
                }
                updatePressPosition(x2, y2);
            }

            @Override
            public void onPressMove(float x2, float y2) {
                if (pressListener != null) {
                    pressListener.onPressMove(x2, y2);
                }
                updatePressPosition(x2, y2);
            }

            @Override
            public void onPressPause(float x, float y) {}

            @Override
            public void onPressEnd() {
                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
                //按压结束：隐藏按压内容，显示非按压内容
                pressContainer.setVisibility(GONE);
                nonPressContainer.setVisibility(VISIBLE);
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();

                if (stock != null) {
                    TrackEvent event = new TrackEvent(1600, 86);
                    event.addProperty("symbol", stock.getSymbol());
                    event.addProperty("type", String.valueOf(stock.getType()));
                    EventFacade.report(event);
                }
            }
        });
    }

    //按压 转换分时图上的数据
    public void updatePressPosition(float x, float y) {
        // Maps the touch x to a data index. With no data, or an index at or beyond the data size,
        // the display stays in non-press mode.
        List<TimeSharing> data = stockChartView.getData();
        if (data == null || data.size() == 0) {
            return;
        }
        int currentIndex = stockChartView.getIndexByX(x);
        if (currentIndex >= stockChartView.getDataSize()) {
            return;
        }
        // The mask gets the raw press coordinates and redraws before the point's values are
        // written into the press texts.
        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(x);
        maskInfoView.setPressEventY(y);
        maskInfoView.refresh();
        setPressTopText(data.get(currentIndex));

    }

    /**
     * Null fields of the point are treated as 0, so a point with a null percent is shown as 0% in
     * the equal color.
     */
    private void setPressTopText(TimeSharing timeSharing) {
        if (timeSharing == null) {
            return;
        }

        try {
            double tickSize = stock.getTickSize();
            // Containers are switched before formatting; an exception later in the block is
            // swallowed, which leaves the press container showing whatever was set so far.
            nonPressContainer.setVisibility(GONE);
            pressContainer.setVisibility(VISIBLE);
            double price = (timeSharing.current == null) ? 0.0d : timeSharing.current;
            double percent = (timeSharing.percent == null) ? 0 : timeSharing.percent;
            double change = (timeSharing.change == null) ? 0 : timeSharing.change.doubleValue();
            double avgPrice = (timeSharing.avgPrice == null) ? 0.0d : timeSharing.avgPrice;

            // Date and time are formatted in the market's time zone, so a point is labeled with
            // exchange-local MM-dd and HH:mm.
            SimpleDateFormat sdfTradeDate = new SimpleDateFormat("MM-dd", Locale.CHINA);
            sdfTradeDate.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            String tradeDateText = sdfTradeDate.format(new Date(timeSharing.timestamp));
            pressTimeMmddText.setText(tradeDateText);

            final String current = StockUtils.formatPrice(tickSize, Double.valueOf(price));
            pressPriceText.setText(current);

            //  涨跌幅
            final String percentTemp = TextFormatter.formatPercent(percent);
            pressPercentText.setText(percentTemp);

            // A null volume formats as 0; the unit is chosen by StockDataUtils using the bound
            // quote.
            String vTemp = StockDataUtils.formatVolumeWithUnit((timeSharing.volume == null) ? 0.0d : (double) timeSharing.volume.longValue(), quote);
            pressVolumeText.setText(vTemp);

            //次要
            SimpleDateFormat sdfTradeTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
            sdfTradeTime.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            String tradeTimeText = sdfTradeTime.format(new Date(timeSharing.timestamp));
            pressTimeText.setText(tradeTimeText);

            //均价
            final String avgPriceTemp = StockUtils.formatPrice(tickSize, Double.valueOf(avgPrice));
            pressAvgText.setText(avgPriceTemp);

            //  涨跌额
            String chgTemp = StockUtils.formatPrice(tickSize, Double.valueOf(change));
            if (change > 0) {
                chgTemp = "+" + chgTemp;
            }

            //涨跌额
            pressChangeText.setText(chgTemp);

            //成交额
            final String amount = TextFormatter.formatLargeNumber(timeSharing.amount);
            pressAmountText.setText(amount);

            //颜色处理
            if (percent > 0) {
                pressPercentText.setTextColor(colorTheme.getGreaterCode());
            } else if (percent < 0) {
                pressPercentText.setTextColor(colorTheme.getLessCode());
            } else {
                pressPercentText.setTextColor(colorTheme.getEqualCode());
            }

            if (change > 0) {
                pressChangeText.setTextColor(colorTheme.getGreaterCode());
            } else if (change < 0) {
                pressChangeText.setTextColor(colorTheme.getLessCode());
            } else {
                pressChangeText.setTextColor(colorTheme.getEqualCode());
            }

           // Example: with a last close of 10.00, a price of 10.05 gets the greater color and an
           // average of 9.98 gets the less color. The last close may have been replaced by the
           // snapshot's value in loadQuote.
           if( price>stock.getLastClose() ){
               pressPriceText.setTextColor(colorTheme.getGreaterCode());
           }else if(price<stock.getLastClose()){
               pressPriceText.setTextColor(colorTheme.getLessCode());
           }else{
               pressPriceText.setTextColor(colorTheme.getEqualCode());
           }

            if (avgPrice > stock.getLastClose()) {
                pressAvgText.setTextColor(colorTheme.getGreaterCode());
            } else if (avgPrice < stock.getLastClose()) {
                pressAvgText.setTextColor(colorTheme.getLessCode());
            } else {
                pressAvgText.setTextColor(colorTheme.getEqualCode());
            }
        } catch (Exception e) {
        }

    }

    //按压收展-点击事件
    private void setupDetailToggle(ImageView btnExpand, View containerView) {
        //读取保存的展开状态
        boolean defaultExpanded = false;
        // Restores the persisted expand state, defaulting to collapsed. Restoring an expanded
        // state goes through toggleDetail with a forced true, which also loads data and starts the
        // refresh loop.
        boolean expanded = StockPreferences.isPrepostExpanded(defaultExpanded);
        if (expanded) {
            toggleDetail(containerView, btnExpand, true);
        } else {
            collapseDetail(containerView, btnExpand);
        }
        btnExpand.setVisibility(View.VISIBLE);
        // Clicking anywhere on the wrapper flips the state, with no forced value.
        containerView.setOnClickListener(v -> toggleDetail(containerView, btnExpand, false));
    }

    //收起明细和分时图根容器
    private void collapseDetail(View containerView, ImageView btnExpand) {
        // Hides the detail, high/low and chart containers, points the arrow down, saves the
        // collapsed state and cancels any pending refresh.
        View detailView = containerView.findViewById(R.id.prepost_detail_view);
        View nonPressContainer = detailView.findViewById(R.id.prepost_none_press_container);
        View rootChartContainer =  containerView.findViewById(R.id.root_chart_container);
        detailView.setVisibility(View.GONE);
        nonPressContainer.setVisibility(View.GONE);
        rootChartContainer.setVisibility(View.GONE);
        btnExpand.setImageResource(R.drawable.icon_arrow_down_night);
        StockPreferences.setPrepostExpandStatus(false);
        //收起时停止刷新
        stopAutoRefresh();
    }

    //展开时获取数据
    private void toggleDetail(View containerView, ImageView btnExpand, boolean expanded) {
        // With expanded true, the three containers are forced visible (used when restoring the
        // saved state); with false, each container flips its own visibility.
        View detailView = containerView.findViewById(R.id.prepost_detail_view);
        View nonPressContainer = detailView.findViewById(R.id.prepost_none_press_container);
        View rootChartContainer =  containerView.findViewById(R.id.root_chart_container);
        if (expanded) {
            detailView.setVisibility(View.VISIBLE);
            nonPressContainer.setVisibility(View.VISIBLE);
            rootChartContainer.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(detailView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            nonPressContainer.setVisibility(nonPressContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            rootChartContainer.setVisibility(rootChartContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            if (stock != null) {
                TrackEvent event = new TrackEvent(1600, 85);
                event.addProperty("symbol", stock.getSymbol());
                event.addProperty("type", String.valueOf(stock.getType()));
                // "0" is reported when the chart is now visible and "1" when it is hidden.
                event.addProperty("state", (rootChartContainer.getVisibility() == View.VISIBLE) ? "0" : "1");
                EventFacade.report(event);
            }
        }
        // 根据展开状态设置箭头方向
        boolean isExpanded = detailView.getVisibility() == View.VISIBLE;
        btnExpand.setImageResource(isExpanded ? R.drawable.icon_arrow_up_night : R.drawable.icon_arrow_down_night);

        // The visibility of the high/low container decides what follows: when it is visible, the
        // expanded state is saved and the snapshot, minute data and the latest 30 trades are
        // fetched, then the 60-second loop starts; otherwise the collapsed state is saved and the
        // loop stops.
        if (nonPressContainer != null && nonPressContainer.getVisibility() == View.VISIBLE) {
            //当前展开
            StockPreferences.setPrepostExpandStatus(true);
            loadQuote();
            loadTimeSharingData();
            loadDetailList();
            startAutoRefresh();
        } else {
            StockPreferences.setPrepostExpandStatus(false);
            stopAutoRefresh();
        }
    }

    /**
     * Must be called before the block is expanded for chart data to load.
     */
    public void setClient(ChartDataClient chartClient) {
        this.chartClient = chartClient;
    }

    //分时图
    private void loadTimeSharingData() {
        // Without a client, the method returns silently.
        if(chartClient ==null)return;
        //请求数据
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("symbol", stock.getSymbol());
        paramMap.put("period", period);
        paramMap.put("trade_session", String.valueOf(getTradeSessionType()));//1盘前 2交易 3盘后
        // The request type comes from the stock type. On success, only a list with non-null items
        // reaches updateChartData; errors are only printed.
        chartClient.fetchMinute(paramMap, ChartUtils.requestTypeOf(stock.getType()), new ChartCallback<TimeSharingList>(period) {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(TimeSharingList timeSharingList) {
                if (null != timeSharingList && timeSharingList.items != null) {
                    updateChartData(timeSharingList);
                }
            }
        });
    }

    //加载盘前盘后报价快照
    private void loadQuote() {
        // Requests the snapshot for the session type derived from the current market status.
        final int tradeSessionType =  getTradeSessionType();
        StockModuleManager.getInstance().getBasicApi().fetchPrePostQuote(stock.getSymbol(), tradeSessionType, new ResponseListener<ArrayList<QuoteResponse>>() {
            @Override
            public void onResponse(ArrayList<QuoteResponse> quoteResponses) {
                handleQuotes(quoteResponses);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                LogManager.instance.warn("prepost_http-fail，" + e.getMessage());
            }

            // Uses only the first quote. When it has a last close, that value replaces the stock's
            // last close before setNonPressTopText runs, so high/low coloring compares against the
            // fresh value.
            public void handleQuotes(ArrayList<QuoteResponse> quoteResponses) {
                LogManager.instance.warn("loadQuoteC StockQuote:" + String.valueOf(quoteResponses));
                if (quoteResponses != null && quoteResponses.size()>0 ) {
                    quoteSnapshot = quoteResponses.get(0);
                    if (quoteSnapshot != null) {
                        if(quoteSnapshot.lastClose != null){
                            lastClosePrice = quoteSnapshot.lastClose;
                            stock.setLastClose(lastClosePrice);
                        }
                        refreshPankou();
                        //非按压内容显示
                        setNonPressTopText(quoteSnapshot);
                        //最上面显示
                        setPrePostBarView(quoteSnapshot);
                        //更新报价和stock
                        applyQuoteToStock(quoteSnapshot);
                    }
                }
            }
        });
    }

    //快照
    private void applyQuoteToStock(QuoteResponse quoteSnapshot) {
        // A null high or low is stored as 0.0; current, percent, timestamp and volume are copied
        // as given. Exceptions are swallowed.
        try {
            if (stock != null) {
                if (quoteSnapshot != null && quoteSnapshot.high != null) {
                    stock.setHigh(quoteSnapshot.high);
                } else {
                    stock.setHigh(0.0);
                }
                if (quoteSnapshot != null && quoteSnapshot.low != null) {
                    stock.setLow(quoteSnapshot.low);
                } else {
                    stock.setLow(0.0);
                }

                stock.setCurrent(quoteSnapshot.current);
                stock.setPercent(quoteSnapshot.percent);
                stock.setTime(quoteSnapshot.timestamp);
                stock.setVolume(quoteSnapshot.volume);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Rewrites the header time, price, change and percent from a snapshot or pushed quote; the
     * pre/after-hours label set in bindQuote is left unchanged.
     */
    private void setPrePostBarView(QuoteResponse quoteSnapshot){
        try{
            if(quoteSnapshot ==null || stock==null){
                return;
            }
            //时间显示
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone(market.timeZone));
            String time = format.format(new Date(quoteSnapshot.timestamp));
            String txtTZ = time+" "+ResourceUtil.getString(R.string.timezone_east_us_time);
            hoursTimeText.setText(txtTZ);
            //价格
            String current = StockUtils.formatPrice(stock.getTickSize(), quoteSnapshot.current);
            //涨跌额
            String chg = StockUtils.formatPrice(stock.getTickSize(), quoteSnapshot.change);
            // As in bindQuote, a "+" is added only when the change is positive.
            if(quoteSnapshot.change.doubleValue() > 0){
                chg = "+" + chg;
            }

            //  涨跌幅
            String percent = TextFormatter.formatSignedPercent(quoteSnapshot.percent.floatValue(), 2);
            // The color is chosen from the snapshot's change and applied to all three header
            // values.
            int changeColor = colorTheme.resolveCode(quoteSnapshot.change);
            hoursPriceText.setTextColor(changeColor);
            hoursChangeText.setTextColor(changeColor);
            hoursPercentText.setTextColor(changeColor);

            hoursPriceText.setText(current);
            hoursChangeText.setText(chg);
            hoursPercentText.setText(percent);

        }catch (Exception e)
        {
        }
    }

    /**
     * Writes high, low, amount and volume, then colors high and low against the last close. A null
     * field throws inside the try, and the remaining updates are skipped.
     */
    private void setNonPressTopText(QuoteResponse quoteSnapshot) {
        try {
            //非按压内容:最高、最低、成交额、成交量
            highPriceText.setText(StockUtils.formatPrice(stock.getTickSize(), quoteSnapshot.high));
            lowPriceText.setText(StockUtils.formatPrice(stock.getTickSize(), quoteSnapshot.low));
            turnoverVolumeText.setText(TextFormatter.formatLargeNumber(quoteSnapshot.amount));
            String vTemp = StockDataUtils.formatVolumeWithUnit(quoteSnapshot.volume.doubleValue(), quote);
            volumeText.setText(vTemp);
            //颜色处理
            if(quoteSnapshot.high > stock.getLastClose()){
                highPriceText.setTextColor(colorTheme.getGreaterCode());
            }else if(quoteSnapshot.high < stock.getLastClose()) {
                highPriceText.setTextColor(colorTheme.getLessCode());
            }else{
                highPriceText.setTextColor(colorTheme.getEqualCode());
            }

            if(quoteSnapshot.low > stock.getLastClose() ){
                lowPriceText.setTextColor(colorTheme.getGreaterCode());
            }else if(quoteSnapshot.low < stock.getLastClose()){
                lowPriceText.setTextColor(colorTheme.getLessCode());
            }else {
                lowPriceText.setTextColor(colorTheme.getEqualCode());
            }
        } catch (Exception e) {
        }
    }

    //加载逐笔明细，在后台线程解析后通过事件总线发出
    private void loadDetailList() {
        // Without a market the request is skipped. Otherwise it asks for the 30 most recent trades
        // of the current session, passing null as the second argument.
        if(market==null) return;
        final int tradeSessionType=getTradeSessionType();
        StockModuleManager.getInstance().getBasicApi().getHistoryTradesBySession(stock.getSymbol(), null, tradeSessionType, 30, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonElements) {
                handleDetail(jsonElements);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                LogManager.instance.warn("prepost_http-fail，" + e.getMessage());
            }

            public void handleDetail(JsonObject jsonObject) {
                // Parsing runs on an IO worker thread. The result is posted as a sticky
                // TradeBucket, so a subscriber that registers later still receives the latest
                // list.
                ThreadPools.ioWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        ArrayList<TradeTick> itemList =  parseDetailItems(jsonObject);

                        if (itemList != null) {
                            try {
                                TradeBucket detail = new TradeBucket(itemList);
                                detail.label = stock.getSymbol();
                                detail.expanded = true;
                                EventBus.getDefault().postSticky(detail);
                                LogManager.instance.debug("http-明细更新成功");
                            } catch (Exception e) {
                                LogManager.instance.debug("http-明细更新失败" + e.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects a body shaped like {"data":{"items":[...]}}; any other shape returns null, and
     * nothing is posted. Gson turns an empty items array into an empty list, which is still
     * posted.
     */
    private ArrayList<TradeTick> parseDetailItems(JsonObject detailResponse) {
            if (detailResponse != null && detailResponse.has("data") && detailResponse.get("data").isJsonObject()) {
                JsonObject json = detailResponse.getAsJsonObject("data");
                if (!json.has("items") || !json.get("items").isJsonArray()) {
                    return null;
                }
                Type type = new TypeToken<ArrayList<TradeTick>>() {}.getType();
                ArrayList itemList = (ArrayList)GsonHolder.GsonProvider.get().fromJson(json.get("items").getAsJsonArray(), type);
                return itemList;

            } else {
                return null;
            }

    }


    //更新分时图
    private void updateChartData(TimeSharingList timeSharingList) {
        // The stock and period are reapplied before setting data, so the chart uses the latest
        // last close and extremes from applyQuoteToStock; the mask is refreshed after the redraw.
        refreshPankou();
        stockChartView.setStock(stock);
        stockChartView.setPeriod(period);
        stockChartView.setData(timeSharingList);
        stockChartView.redraw();
        maskInfoView.refresh();
    }

    /**
     * Skips when the layout is not inflated, when there is no stock, or when the type is -1. It
     * only ever shows the pankou view; it never hides it.
     */
    private void refreshPankou() {
        if (pankouView == null || stock == null || stock.getType() == -1) return;
        pankouView.setStock(stock);
        pankouView.setDetailEnabled(detailExpanded);
        if (ChartUtils.supportsPankou(stock.getType())) {
            pankouView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the flag and pushes it to the pankou view immediately.
     */
    public void setDetailExpanded(boolean expanded) {
        this.detailExpanded = expanded;
        refreshPankou();
    }

    /**
     * Last close taken from the latest snapshot; it is also written into stock.
     */
    private double lastClosePrice;
    /**
     * Market status and time zone from the bound quote. When it is null, getTradeSessionType
     * returns 2 and loadDetailList does nothing.
     */
    private StockQuote.Market market;


    //接收事件总线推送的报价
    @Subscribe(
            sticky = true,
            threadMode= ThreadMode.MAIN
    )
    public void updateStockQuotec(TradeHolder qc){
        // Runs on the main thread. Because the subscription is sticky, the last pushed TradeHolder
        // is delivered as soon as the view registers. Only pushes whose title matches the current
        // symbol are handled, and pushes for non-US stocks are returned from before the sticky
        // event is removed.
        if( stock!=null && TextUtils.equals(stock.getSymbol(),qc.title )) {
            if (!StockUtils.isUsStock(stock.getType()))return;
            // The sticky event is removed so that the same push is not replayed on the next
            // registration.
            EventBus.getDefault().removeStickyEvent(qc);
            // The push is applied only after the chart exists, that is, after a privileged
            // bindQuote.
            if(  qc !=null  && qc.source!=null  && stockChartView!=null){
                QuoteResponse quotes = qc.source;
                //非按压内容
                setNonPressTopText(quotes);
                //顶部报价
                setPrePostBarView(quotes);
                //快照
                applyQuoteToStock(quotes);
                //分时图
                stockChartView.setStock(stock);
                // The pushed quote is converted to the chart's quote model and the chart is
                // redrawn with it.
                stockChartView.setChartQuotec(StockDataUtils.toChartQuote(quotes));
                stockChartView.redraw();
                // This path can make the view visible again during a trading status but never
                // hides it; hiding happens only in updateQuote.
                int statusId = market.statusId;
                if( isTradingStatus(statusId) ){
                    this.setVisibility(VISIBLE);
                }
            }
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check prevents a second registration; EventBus rejects registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears every pending callback, including the refresh loop, before unregistering from the
        // event bus.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 分时图可见时启动定时刷新（60秒后首次执行）
     */
    public void startAutoRefresh() {
        // Starts only while the chart view and all its ancestors are visible. Removing the
        // callback first keeps at most one refresh pending.
        if(stockChartView!=null && stockChartView.isShown()){
            handler.removeCallbacks(refreshRunnable);
            // 60秒后第一次数据
            handler.postDelayed(refreshRunnable, 1000*60);
        }

    }

    /**
     * 停止定时刷新
     */
    public void stopAutoRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }


    /**
     * 获取当前交易阶段对应的tradeSessionType
     */
    private int getTradeSessionType() {
        // Maps market status to the session parameter: 2 gives 1, and 6, 7 or 8 give 3. For
        // example, statusId 7 gives 3, while a null market or any other status gives 2.
        if(market==null) return  2;
        if (market.statusId == 2) return 1;//盘前
        if (market.statusId == 6 || market.statusId == 7 || market.statusId == 8) return 3;//盘后/夜盘
        return 2;//常规盘中
    }

    private boolean isTradingStatus(int statusId) {
        // The same status set controls visibility in updateQuote, the refresh loop, and re-showing
        // the view on a push.
        if(statusId == 2 || statusId == 6 || statusId == 7 || statusId == 8) return true;
        return false;
    }

    /**
     * 按最后一条明细的序号加载更多明细
     */
    @Override
    public void onTradeVolume(String symbol, long seq) {
        // Called by the pankou view with the last loaded sequence number. It loads the next items
        // for the current session only when the symbol is non-empty and matches the stock, and seq
        // is not -1.
        if ( !TextUtils.isEmpty(symbol) && TextUtils.equals(symbol,stock.getSymbol()) && seq != -1) {
            StockItemLoader.requestItemsByOffset(symbol, getTradeSessionType(), seq);
        }
    }
}
