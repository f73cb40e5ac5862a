/*
 * Shows one day's market change events as a chart above a list, and keeps the current day up to
 * date. The chart is a child fragment. loadData and refresh first fetch the rest-day list into
 * tradingDays, and that response calls loadChanges. loadChanges picks a start time with
 * computeStartTime, requests events up to the last millisecond of that day, and hands them to
 * handleEmptyResult or displayChanges. displayChanges puts the events into the adapter and the
 * chart, then requests quotes for the symbols on screen and updates their percent texts by view
 * tag. While the fragment is resumed, a five-second poll repeats this for the current day; the
 * calendar popup switches days by setting selectedTime and followLatest and then calling refresh.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.common.format.ValueFormatter;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.MarketChanges.MarketChangesFragment;
import com.sollenex.android.stockchart.MarketChanges.MarketChangesView;
import com.sollenex.android.stockchart.api.ChartDataLoader;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.common.ui.fragment.SimpleBaseFragment;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.model.RestDayData;
import com.sollenex.android.stockmodule.stockdetail.adapter.OffsetLinearLayoutManager;
import com.sollenex.android.stockmodule.stockdetail.adapter.StockDetailChangesAdapter;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.stockmodule.view.calendar.CalendarView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 异动
 *
 */
public class StockDetailChangesFragment extends SimpleBaseFragment {

    /**
     * Set by refresh and cleared at the end of computeStartTime or when a rest-day request fails.
     * While it is true, computeStartTime empties the cached events and the poll skips its tick.
     */
    private boolean forceRefresh = false;//是否强制刷新

    private RecyclerView recyclerView;
    private LinearLayout calendarLayout;
    private MarketChangesFragment chartPresenter;
    private TextView timeText;

    private PrivilegeConfig colorHelper;
    private StockDetailChangesAdapter adapter;

    /**
     * Handle of the periodic poll. startPolling replaces it and stopPolling unsubscribes it.
     */
    private Subscription refreshSubscription;

    private FrameLayout chartContainer;
    private LinearLayout topView;

    /**
     * Starts as its own empty list; after applyData it refers to the adapter's data, newest event
     * first, so index 0 holds the latest timestamp.
     */
    private List<DyNamicData> dataList = new ArrayList<>();

    /**
     * Midnight in GMT+8 of the day picked in the calendar. While it is still 0, a rest-day
     * response moves the chart to getTargetTime.
     */
    private long selectedTime = 0; //选中时间, 0表示查询最新数据
    /**
     * True while the shown day is today. It chooses between incremental loading with quote sync
     * and a one-off load of selectedTime.
     */
    private boolean followLatest = true;//是否刷新最新异动
    /**
     * Days that getTargetTime steps over in addition to weekends. While it is null, only weekends
     * are skipped and the poll fetches this list instead of changes.
     */
    private ArrayList<Long> tradingDays = null; //节假日信息

    private OffsetLinearLayoutManager layoutManager;//recyclerView的layoutmanger

    /**
     * Reused by getVisibleSymbols on every load instead of allocating a new array; only the y
     * value is read.
     */
    private int[] locationInWindow = new int[2];//recyclerView的location

    /**
     * Shared by truncateToDay and getTargetTime, which both overwrite its time; getTargetTime
     * calls truncateToDay before reusing it.
     */
    private Calendar cnCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));


    /**
     * Stores the quote and the title's value in the arguments bundle under the keys "quote" and
     * "title".
     */
    public static StockDetailChangesFragment newInstance(StockQuote quote, TabTitle title) {
        final StockDetailChangesFragment f = new StockDetailChangesFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putString("title", title.value);
        f.setArguments(args);
        return f;
    }


    @Override
    public void loadContent() {
        // Returns the list to its first row, where the chart header sits. Does nothing before
        // initView has set recyclerView.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * 无论是否停留在最新页面都需要提供刷新功能
     * 重新加载交易日信息->加载到交易日信息后会重新刷新图表和异动
     */
    @Override
    public void refresh() {
        // Setting the flag before the request makes the next loadChanges drop the cached events
        // and reload the whole day, not only newer events.
        forceRefresh = true;
        fetchRestDays();
    }

    /**
     * 页面被刷新时触发
     */
    @Override
    public void loadData() {
        fetchRestDays();
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_changes_view;
    }

    @Override
    public void initView() {
        colorHelper = PrivilegeConfig.getInstance();
        // initViews must run first: setupHeader uses timeText and calendarLayout, and
        // waitForChartContainer needs recyclerView.
        initViews();
        waitForChartContainer();
        setupHeader();
    }

    /**
     * 等待recyclerview可见
     */
    private void waitForChartContainer() {
        if (recyclerView == null) {
            return;
        }
        // The chart's container lives in the list header, which joins this fragment's view
        // hierarchy only after the RecyclerView lays it out. The check reposts itself until
        // findViewById finds the container, so the child fragment transaction has something to
        // attach to.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null || recyclerView.findViewById(R.id.fl_stock_detail_changes) == null) {
                    waitForChartContainer();
                } else {
                    initChartFragment();
                }
            }
        });
    }

    /**
     * 加载交易日信息
     */
    private void fetchRestDays() {
        //获取交易日信息
        Date today = new Date();
        // Asks for "CN" rest days from one year and one month before now up to now. For example, a
        // request made in March covers from February of the previous year.
        long endTime = today.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.YEAR, -1);
        calendar.add(Calendar.MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        StockModuleManager.getInstance().getBasicApi().getRestDays("CN", startTime, endTime, false, new ResponseListener() {
            @Override
            public void onResponse(Object result) {
                RestDayData restDayData = (RestDayData) result;

                tradingDays = restDayData.getItems();

                // loadChanges runs only after tradingDays is stored, since getTargetTime uses that
                // list to skip rest days.
                loadChanges();

                // Only a selection that has never changed moves the chart to the latest trading
                // day; a date picked in the calendar has already set the chart's timestamp.
                if (chartPresenter != null && selectedTime == 0) {
                    chartPresenter.setTimestamp(getTargetTime());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // Clearing the flag lets the poll run again, because it skips while forceRefresh
                // is true. The cached events stay as they were.
                forceRefresh = false;
            }
        });

    }

    private void setupHeader() {
        //当前时间
        String current = ValueFormatter.formatDate(new Date(), "yyyy-MM-dd");

        // The header shows today's date at first; onDateSelected replaces it with the picked date.
        timeText.setText(current);
        calendarLayout.setEnabled(true);

        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarPopup();
            }
        });

    }

    /**
     * 加载走势图图表
     */
    private void initChartFragment() {
        //检查生命周期
        if (!isAdded() || isDetached()) {
            // This runs from a posted Runnable, which can fire after the fragment has left its
            // activity, when the child fragment manager can't be used.
            return;
        }

        // Creates and attaches the chart only once; later calls do nothing once it exists.
        if (chartPresenter == null) {
            chartPresenter = new MarketChangesFragment();

            //数据转化
            ChartStock chartData = StockDataUtils.toChartStock(stockQuote);
            chartPresenter.setDataLoader(new ChartDataLoader(this));
            chartPresenter.setStock(chartData);

            chartPresenter.setChangesListener(new MarketChangesView.OnDynamicClickListener() {

                @Override
                public void onItemClick(DyNamicData bean) {
                    if (bean == null) {
                        return;
                    }
                    final List<DyNamicData.StocksBean> stocks = bean.getStocks();
                    // Only the first stock of a tapped event opens a detail page. The click is
                    // then reported with tag "1" and that symbol.
                    if (stocks == null || stocks.size() <= 0 || stocks.get(0) == null) {
                        return;
                    }
                    DyNamicData.StocksBean stocksBean = stocks.get(0);
                    if (!TextUtils.isEmpty(stocksBean.getSymbol())) {
                        StockDetailNavigator.openStockDetail(getContext(), new Stock(stocksBean.getSymbol()), "extra_come_from_type", "0704", null);
                        TrackEvent trackEvent = new TrackEvent(1600, 141);
                        trackEvent.addProperty("tag", "1");
                        trackEvent.addProperty("symbol", stocksBean.getSymbol());
                        EventFacade.report(trackEvent);
                    }

                }

                @Override
                public void onChartClick(View v) {
                }
            });

            //添加chart的fragment
            try {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // commitAllowingStateLoss lets the add go through even after the activity's state
                // has been saved. A failure is only logged, and because chartPresenter is already
                // set, later calls don't try again.
                fragmentTransaction.add(R.id.fl_stock_detail_changes, chartPresenter).commitAllowingStateLoss();
            } catch (Exception e) {
                LogManager.instance.debug(e.toString());
            }

        }

    }

    /**
     * 请求异动数据
     */
    private void loadChanges() {
        long start = computeStartTime();

        // Example: for a start of 10:30 GMT+8, truncateToDay gives that day's midnight, and adding
        // 86,400,000 − 1 gives 23:59:59.999, so each request stays within one day.
        long each = truncateToDay(start) + getOneDayMillis() - 1; //一天中最后一毫秒

        StockModuleManager.getInstance().getBasicApi().getDynamicIndex(String.valueOf(start), String.valueOf(each), new ResponseListener() {
            @Override
            public void onResponse(Object result) {
                final List<DyNamicData> data = (List<DyNamicData>) result;

                // A null or empty result stops here, so displayChanges never receives one.
                if (handleEmptyResult(data)) {
                    return;
                }

                displayChanges(data);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                LogManager.instance.debug(ex.toString());
            }
        });

    }

    /**
     * 处理异动为空的情况,返回是否结束流程
     */
    private boolean handleEmptyResult(List<DyNamicData> data) {
        // Every null or empty result returns true; the cases differ only in whether the adapter is
        // cleared.
        if (data != null && data.size() > 0) {
            return false;
        }
        //情况1:留在最新页面持续加载时, 假如一开始没有数据,到后面开盘了异动会出现,adapter变为非空

        //流程繁琐,先清空adapter再展示空白页
        if (followLatest && adapter != null && adapter.getData().size() <= 0) {
            clearAdapter();
            return true;
        }

        // For a past day, an empty result replaces whatever the previously shown day had.
        if (!followLatest) {
            clearAdapter();
        }

        return true;
    }

    private void clearAdapter() {
        if (adapter == null) {
            return;
        }
        adapter.setNewData(new ArrayList<DyNamicData>());
        adapter.notifyDataSetChanged();
    }

    private synchronized void displayChanges(List<DyNamicData> data) {

        // The data goes into the adapter first, so the visible range and symbols computed next
        // reflect the new rows.
        applyData(data);

        //计算可见范围内的symbol,之后request
        String symbols = getVisibleSymbols();

        // Empty when the shown day is not today or when no row is visible; no quote request is
        // made then.
        if (TextUtils.isEmpty(symbols)) {
            return;
        }
        //行情API
        fetchQuotes(symbols);

    }

    /**
     * 同步可见股票的涨跌幅
     */
    private void fetchQuotes(String symbols) {
        StockModuleManager.getInstance().getBasicApi().getStockQuotes(symbols, (DelayModel) null, new ResponseListener() {
            @Override
            public void onResponse(Object result) {

                List<StockQuote> quotes = (List<StockQuote>) result;

                if (quotes == null) {
                    return;
                }

                //采用tag的更新方式
                for (StockQuote quote : quotes) {

                    // Each quote is matched against every attached row through a view tagged with
                    // its symbol, so only rows on screen are updated here. The work grows with the
                    // number of quotes times visible rows.
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        View childView = recyclerView.getChildAt(i);

                        if (childView != null) {
                            TextView percentText = (TextView) childView.findViewWithTag(quote.symbol);
                            if (percentText != null) {
                                String percent = TextFormatter.formatSignedPercent(quote.percent, 2);
                                // Text and colour change only when the newly formatted signed
                                // percent, with two decimals, differs from the current text.
                                if (!percentText.getText().toString().equals(percent)) {
                                    percentText.setText(percent);
                                    percentText.setTextColor(colorHelper.resolveCode(quote.percent));
                                }
                            }
                        }
                    }

                    // The adapter stores the percent as well, so rows bound later, after
                    // scrolling, show the new value.
                    adapter.updatePercent(quote.symbol, quote.percent);
                }

            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {

            }
        });
    }

    /**
     * 获取当前可见的Symbol集合
     */
    @Nullable
    private String getVisibleSymbols() {
        // Quotes are synced only for today; for past days this returns null and no request
        // follows.
        if (recyclerView == null || !followLatest) {
            return null;
        }

        locationInWindow[1] = 0; //不需要x轴的属性
        recyclerView.getLocationInWindow(locationInWindow);
        //屏幕高度-(recyclerView距离顶部距离)-74dp
        int range = DisplayUtils.getScreenHeight(getContext()) - locationInWindow[1] - DisplayUtils.dpToPx(getContext(), 74);

        // Example: a 2,000 px screen, a list top at y 300 and 74 dp at density 3 (222 px) give a
        // range of 1,478 px. A list starting lower than that gives zero or less, and nothing is
        // requested.
        if (range <= 0) {
            return null;
        }

        // The layout manager derives the start and end positions from the adapter and the pixel
        // range; a negative position means there is no usable range.
        layoutManager.updateVisibleRange(adapter, range);

        if (layoutManager.getStartPosition() < 0 || layoutManager.getEndPosition() < 0) {
            return null;
        }

        return getSymbolsInRange(layoutManager.getStartPosition(), layoutManager.getEndPosition());
    }

    /**
     * 确定加载最新数据的起始时间
     */
    private long computeStartTime() {
        long start;

        //当前选择的是今天
        if (followLatest) {

            //检查是否要清除掉所有缓存
            if (forceRefresh) {
                // A forced refresh drops the cached events, so the whole day is fetched again
                // starting at getTargetTime.
                if (dataList != null) {
                    dataList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // An empty cache starts from the latest trading day's midnight. Otherwise loading
            // starts one millisecond after the newest cached event; for example, a newest
            // timestamp of 1,000 gives 1,001, so that event is not fetched twice.
            if (dataList == null || dataList.size() <= 0) {
                start = getTargetTime();
            } else {
                //加载当前数据的首位的后一毫秒, (此处response一定需要保证降序)
                DyNamicData temp = dataList.get(0);
                start = temp.getTimestamp() + 1;
            }
        } else {
            //点击时间获取
            start = selectedTime;
        }

        // Cleared on every call, including past-day loads, so the flag affects exactly one load.
        forceRefresh = false;

        return start;
    }

    /**
     * 初始化recycle和header
     */
    private void initViews() {

        recyclerView = (RecyclerView) findView(R.id.rcl_list);
        adapter = new StockDetailChangesAdapter(getContext());
        layoutManager = new OffsetLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The chart container, top bar, calendar button and date text all sit in a list header row
        // rather than the fragment layout. That is why waitForChartContainer has to wait for the
        // list to lay it out.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_changes_view_header, recyclerView, false);

        chartContainer = (FrameLayout) headerView.findViewById(R.id.fl_stock_detail_changes);
        topView = (LinearLayout) headerView.findViewById(R.id.ll_top_view);
        calendarLayout = (LinearLayout) headerView.findViewById(R.id.ll_calendar);

        timeText = (TextView) headerView.findViewById(R.id.tv_time);

        adapter.addHeaderView(headerView);
        adapter.setEmptyView(R.layout.empty_view, recyclerView);
        // Keeps the header, and with it the chart and the calendar button, visible while the list
        // shows its empty view.
        adapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(adapter);
        // With zero durations, batches inserted at position 0 appear without animating the rows
        // below.
        recyclerView.setItemAnimator(new ChangesItemAnimator());
    }

    /**
     * 异动列表的item动画,所有时长为0
     */
    public static class ChangesItemAnimator extends androidx.recyclerview.widget.DefaultItemAnimator {

        /**
         * Used for all four durations, so every add, remove, change and move completes at once.
         */
        private long delay = 0;

        public ChangesItemAnimator() {
            setAddDuration(delay);
            setRemoveDuration(delay);
            setChangeDuration(delay);
            setMoveDuration(delay);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling runs only between onResume and onPause; onDestroyView also stops it.
        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPolling();
    }

    /**
     * 每隔五秒刷新一次
     */
    public void startPolling() {
        // Stopping first keeps a repeated onResume from leaving two schedules running.
        stopPolling();
        refreshSubscription =

                ThreadPools.ioWorker.schedulePeriodically(new Action0() {
                    @Override
                    public void call() {
                        //跟随最新且不在强制刷新中时才轮询
                        if (followLatest && !forceRefresh && StockUtils.isRefreshAllowed()) {
                            // The tick runs on an IO worker, so the loads are posted to the UI
                            // thread. The first tick comes after five seconds, then every five
                            // seconds.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Without tradingDays, getTargetTime cannot skip rest days, so
                                    // the tick fetches them first; that response then calls
                                    // loadChanges.
                                    if (tradingDays != null) {
                                        loadChanges();
                                    } else {
                                        fetchRestDays();
                                    }

                                }
                            });
                        }

                    }
                }, 5, 5, TimeUnit.SECONDS);
    }

    public void stopPolling() {
        // The handle is kept after unsubscribing; startPolling overwrites it.
        if (refreshSubscription != null) refreshSubscription.unsubscribe();
    }

    /**
     * 处理数据
     */
    public void applyData(List<DyNamicData> data) {
        // Before initView there is no adapter, and the data is dropped.
        if (adapter != null) {
            //当前选中的是今天
            if (followLatest) {
                if (data != null && data.size() > 0) {
                    // New events for today go in front, keeping the newest-first order that
                    // computeStartTime relies on. An empty batch changes nothing.
                    adapter.addData(0, data);
                    dataList = adapter.getData();
                    // The chart receives the whole list each time, not just the new batch.
                    chartPresenter.setChangesData(dataList);
                }
            } else {
                //查询固定时间的数据
                adapter.setNewData(data);
                dataList = adapter.getData();
                chartPresenter.setChangesData(dataList);
            }
        }
    }

    /**
     * 根据当前展示出来的数据的position,获取当前展示Item对应的的dynamic，
     * 取出其中的stocks里的symbols返回
     */
    private String getSymbolsInRange(int start, int end) {
        if (adapter == null) {
            return "";
        }

        List<String> symbolsList = new ArrayList<>();

        // end is exclusive and is cut to dataList's size, since the visible range can reach
        // past the last row when a short list is fully on screen.
        if (dataList != null) {
            end = Math.min(end, dataList.size());
            for (int i = start; i < end; i++) {
                List<DyNamicData.StocksBean> stocks = dataList.get(i).getStocks();
                if (stocks != null && stocks.size() > 0) {
                    for (int s = 0; s < stocks.size(); s++) {
                        String symbol = stocks.get(s).getSymbol();
                        // Symbols are de-duplicated, so rows holding A,B and B,C join to "A,B,C".
                        if (!TextUtils.isEmpty(symbol) && !symbolsList.contains(symbol)) {
                            symbolsList.add(symbol);
                        }
                    }
                }
            }
        }

        return TextFormatter.join(symbolsList, ",");
    }

    private void showCalendarPopup() {
        //创建view
        View view = View.inflate(getContext(), R.layout.stock_detail_changes_calendar, null);

        CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendar);

        //创建popupwindow
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With a transparent background and clipping off, the full-size popup can extend past the
        // screen edges.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setClippingEnabled(false);

        //给popupwindow数据
        long start = 1564588800000L; //起始日期 2019-08-01 00:00 (GMT+8)

        // Offers the days from the fixed start up to the latest trading day, along with the
        // current selection and the rest-day list.
        calendarView.setupCalendar(start, getTargetTime(), selectedTime, tradingDays);

        calendarView.setCalendarFragmentLinistener(new CalendarView.CalendarListener() {
            @Override
            public void onBlankClick() {
                // A tap on the blank area closes the popup without changing the day.
                popupWindow.dismiss();
            }

            @Override
            public void onDateSelected(String date) {
                popupWindow.dismiss();
                try {

                    // Parsing in GMT+8 makes selectedTime that day's midnight in GMT+8, matching
                    // the day boundaries of truncateToDay.
                    SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
                    datef.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    Date time = datef.parse(date);
                    selectedTime = time.getTime();

                    // Today is also formatted in GMT+8, so picking today's date turns following
                    // the current day back on.
                    String current = datef.format(new Date());

                    //切换了日期需要更新chart和list数据 false<->true
                    if (current.equals(date)) {
                        followLatest = true;
                    } else {
                        followLatest = false;
                    }

                    //显示选中日期
                    timeText.setText(date);

                    if (chartPresenter != null) {
                        chartPresenter.setTimestamp(selectedTime);
                    }

                    // refresh clears the cached events and reloads through the rest days, using
                    // selectedTime for a past day or getTargetTime for today.
                    refresh();
                } catch (ParseException e) {
                    // An unparsable date leaves the popup closed and every field unchanged, since
                    // parse throws before selectedTime is set.
                    LogManager.instance.error(e);
                }
            }
        });


        //显示位置
        int top = DisplayUtils.dpToPx(getContext(), 48) + StatusBarUtil2.getStatusBarHeight(getContext());

        // The popup is placed 48 dp plus the status bar height below the top of the window.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, top);
    }


    private long getTargetTime() {
        // Uses the chart stock's time when the chart has a stock, otherwise the device clock.
        long initTime = chartPresenter != null && chartPresenter.getStock() != null ? chartPresenter.getStock().getTime() : System.currentTimeMillis();

        long base = truncateToDay(initTime);

        long target = base;

        cnCalendar.setTime(new Date(target));

        // Steps back one day at a time over Saturdays, Sundays and days listed in tradingDays.
        // Starting on a Sunday it moves to Saturday, then Friday, and if Friday's midnight is
        // listed, on to Thursday. A listed day matches only when its value equals that midnight
        // exactly.
        while ((cnCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cnCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (tradingDays != null && tradingDays.contains(target))) {
            target = target - getOneDayMillis();
            cnCalendar.setTime(new Date(target));
        }

        return target;

    }

    /**
     * 获取一天中0点的毫秒数
     */
    private long truncateToDay(long time) {
        // The result is midnight in GMT+8 whatever the device time zone. For example, 01:00 GMT+8
        // gives 00:00 GMT+8 of the same day, though in UTC it is still the previous day.
        cnCalendar.setTimeInMillis(time);
        cnCalendar.set(Calendar.HOUR_OF_DAY, 0);
        cnCalendar.set(Calendar.MINUTE, 0);
        cnCalendar.set(Calendar.SECOND, 0);
        cnCalendar.set(Calendar.MILLISECOND, 0);
        return cnCalendar.getTimeInMillis();
    }

    /**
     * 算出一天的毫秒数
     */
    private long getOneDayMillis() {
        // 86,400,000 fits in an int, so the int product does not overflow before widening. GMT+8
        // is a fixed offset with no daylight saving, so every day has this length.
        return 24 * 3600 * 1000;
    }
}
