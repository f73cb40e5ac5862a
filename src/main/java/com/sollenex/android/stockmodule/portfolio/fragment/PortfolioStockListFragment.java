/*
 * Shows a portfolio's stock quotes in a sortable, pull-to-refresh table and keeps live quotes
 * flowing for the rows on screen. Data enters through requestStocks on resume or pull-to-refresh;
 * showStocks copies it into stockQuotes, keeps the list as received in allStockQuotes, and sorts
 * by sortKey and sortOrder. Header clicks change that sort state, and column 0 puts back the order
 * as received. Live snapshots arrive over EventBus, are batched in pendingQuotes and merged by
 * updateQuotes, then the list is re-sorted. When scrolling stops or after a refresh, quotePoller's
 * symbol list is brought in line with the visible rows. The service binding and bus registration
 * made in onViewCreated are undone in onDestroyView, and polling stops in onStop.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.portfolio.adapter.QuoteTableAdapter;
import com.sollenex.android.stockmodule.portfolio.view.scrollabletable.AddStockRefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.util.StockUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class PortfolioStockListFragment
    extends AppBaseFragment {
        
    /**
     * Created in setupTable and null until then, which is why updateQuotes, refreshSortedList and
     * getVisibleQuotes check it before use.
     */
    private QuoteTableAdapter adapter;

    /**
     * sortKey holds a value from sortOptions, or the empty string after a column 0 click, which
     * means no sorting; it starts at "amount", which is column 3.
     */
    private final String defaultSortKey = "amount";
    private String sortKey = defaultSortKey;

    /**
     * Only "desc" and "asc" are ever assigned; "desc" becomes a comparator multiplier of -1 and
     * anything else becomes +1.
     */
    private final String defaultSortOrder = "desc";
    private String sortOrder = defaultSortOrder;

    private AddStockRefreshableScrollTable scrollTable;
    private SmartRefreshLayout refreshLayout;

    private Portfolio portfolio;
    private long userId;

    /**
     * The list on screen, possibly sorted; it is handed to the adapter and is only cleared and
     * refilled in place, never reassigned.
     */
    private ArrayList<StockQuote> stockQuotes = new ArrayList<>();
    /**
     * The list as received from the last non-empty load; it is not sorted here, so clearSortState
     * can copy it back to restore that order.
     */
    private ArrayList<StockQuote> allStockQuotes = new ArrayList<>();
    /**
     * Maps a header column index to a sort key; it is filled in initData, so getSortColumnIndex
     * and updateSortKey depend on onCreateView having run.
     */
    private List<Map.Entry<Integer, String>> sortOptions; //表头对应的字符串，需要处理。
    /**
     * The poller's params hold the comma-joined symbols now subscribed; null params mean nothing
     * is subscribed, and resubscribeIfChanged treats that as a change.
     */
    private HeartbeatController quotePoller = new HeartbeatController(new TradeDetailLoader(2000L));

    /**
     * initData reads the arguments back under the same two keys; a missing user id falls back to
     * -1.
     */
    public static PortfolioStockListFragment newInstance(Portfolio portfolio, long userId) {
        PortfolioStockListFragment instance = new PortfolioStockListFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("arg_user_id",userId);
        bundle.putParcelable("arg_portfolio",portfolio);
        instance.setArguments(bundle);
        return instance;
    }

    // 下拉刷新监听器
    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        // No work here, because setupTable turns load-more off and only pull-to-refresh is used.
        @Override
        public void onLoadMore( @NonNull RefreshLayout refreshLayout) {

        }

        // Pull-to-refresh reloads the whole list; the spinner is stopped by finishRefresh, or by
        // the empty and error paths in requestStocks.
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshlayout) {
            requestStocks(portfolio);
        }
    };

    /**
     * Created in onCreateView, so requestStocks and updateQuotes depend on onCreateView having
     * run.
     */
    private PortfolioQuoteLoader portfolioStockApi;

    /**
     * initData runs first because setupTable later reads sortOptions through getSortColumnIndex;
     * the view returned is the table itself, which setupTable gets back by casting getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initData();
        portfolioStockApi = new PortfolioQuoteLoader();
        View addStockView = new AddStockRefreshableScrollTable(inflater.getContext());

        return addStockView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTable();

        // Binding happens only when AppRouter supplies a launch intent; serviceBound records this
        // so that onDestroyView unbinds only what was bound.
        if (getContext()!=null && AppRouter.getLaunchIntent() != null) {
            Intent serviceIntent = AppRouter.getLaunchIntent();
            getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }

        // Pairs with the unregister in onDestroyView, so quote events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads on every resume; the subscription stopped in onStop is not restarted here but by
     * resubscribeIfChanged, which runs when scrolling stops or refreshSortedList runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestStocks(portfolio);
    }

    @Override
    public void onDestroyView() {
        if (getContext() != null && serviceBound) {
            getContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Stops the poller and clears its params, so the next resubscribeIfChanged sees null params
     * and subscribes again.
     */
    @Override
    public void onStop() {
        super.onStop();
        unsubscribeQuotes();
    }

    //网络获取数据
    private void requestStocks(Portfolio portfolio) {

        // The response is cast to ArrayList<StockQuote> without a check; a null or empty list
        // takes the same path as a network error, where the spinner stops and the table shows its
        // empty state for this user and portfolio.
        portfolioStockApi.loadQuotes(userId,portfolio,1, new ResponseListener() {
            @Override
            public void onResponse(Object obj) {
                handleResult((ArrayList<StockQuote>)obj);
            }

            public void handleResult(ArrayList<StockQuote> result) {
                if (result != null && result.size() > 0) {
                    showStocks(result);
                } else {
                    refreshLayout.finishRefresh();
                    scrollTable.setViewsVisible(true,false);
                    scrollTable.showEmptyState(1,userId,portfolio);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                refreshLayout.finishRefresh();
                scrollTable.setViewsVisible(true,false);
                scrollTable.showEmptyState(1,userId,portfolio);
            }
        });
    }

    //获取当前排序的语义
    private int getSortColumnIndex() {
        // A linear search of sortOptions by value; when sortKey is empty after a reset, column 1
        // is reported, so toggleSortOrder then treats a click on column 1 as a repeat click.
        for (Map.Entry<Integer, String> pair : sortOptions) {
            if (pair.getValue().equals(sortKey)) {
                return pair.getKey();
            }
        }
        return 1;//默认是第2列排序
    }

    //对排序语义meta进行更新
    private void updateSortKey(int columnIndex) {
        // 根据列索引更新 sortKey
        for (Map.Entry<Integer, String> pair : sortOptions) {
            // An index with no entry leaves sortKey as it was, so the next sort uses the previous
            // key.
            if (pair.getKey() == columnIndex) {
                sortKey = pair.getValue(); // 更新 sortKey
                break;
            }
        }
    }

    /**
     * 点击后对排序方式进行切换
     *
     * @param columnIndex 表头索引，从 0 开始
     * @return 传出下一个 sortOrder：desc 或 asc
     */
    public String toggleSortOrder(int columnIndex) {
        // 如果点击同一列，切换状态逻辑为 降序 > 升序 > 降序
        if (getSortColumnIndex() == columnIndex) {
            // Must run before updateSortKey, since getSortColumnIndex must still reflect the old
            // key for a repeat click to be seen. Example: sorted by "amount" descending, a click
            // on column 3 gives asc, while a click on column 5 gives desc.
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                // 默认状态下，第一次点击 降序
                sortOrder = "desc";
            }
        } else {
            // 不同列，默认 降序
            sortOrder = "desc";
        }

        return sortOrder;
    }

    /**
     * Arguments are optional; without them userId stays 0 and portfolio stays null.
     */
    private void initData() {
        if (getArguments() != null) {
            userId = getArguments().getLong("arg_user_id",-1L);
            portfolio = getArguments().getParcelable("arg_portfolio");
        }
        // Entry keys are header column indexes as passed to the header listener; column 0
        // ("symbol") never sorts, because the listener treats it as a reset.
        sortOptions = new ArrayList<>();
        sortOptions.add(new AbstractMap.SimpleEntry<>(0, "symbol"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(1, "current"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(2, "percent"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(3, "amount"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(4, "amount_ratio"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(5, "sum3"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(6, "sum3_ratio"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(7, "sum10"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(8, "sum10_ratio"));
    }

    private void setupTable() {

        // The view is the table returned by onCreateView; when it is null, no listeners, refresh
        // layout or adapter are set up.
        scrollTable = (AddStockRefreshableScrollTable) getView();
        if (scrollTable==null) {
            return;
        }
        //表头table
        scrollTable.setHeaderClickListener(headerClickListener);
        //列表点击callback
        scrollTable.setRowClickListener(rowClickListener);
        //下拉刷新设置
        refreshLayout = scrollTable.getSmartRefreshLayout();
        // Load-more stays off, so the refresh layout only drives pull-to-refresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);

        //上下滑动停止后，检查临时订阅
        setupScrollListener();

        //表格Adapter设置
        adapter = new QuoteTableAdapter(stockQuotes,getSortColumnIndex(), sortOrder,this);
        // The adapter starts with the default sort state, column 3 descending, which matches the
        // first sort done in showStocks.
        scrollTable.setTableAdapter(adapter);

        scrollTable.setOnItemClickListener(new AddStockRefreshableScrollTable.OnItemClickListener() {
        });
    }

    //添加滚动监听
    private void setupScrollListener() {

        // Subscriptions are rechecked only when scrolling comes to rest, so positions passed
        // during a fling never trigger a resubscribe.
        scrollTable.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //检测是否需要订阅
                    checkQuoteSubscription();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    //绑定数据
    private void showStocks(ArrayList<StockQuote> result) {

        if (result==null){
            return;
        }

        if (result.isEmpty()) {//结果为空
            refreshLayout.finishRefresh(true);
            refreshLayout.setEnableLoadMore(false);
            scrollTable.setViewsVisible(true,false);

        } else {
            // stockQuotes is refilled in place while allStockQuotes keeps the result list itself;
            // only stockQuotes is sorted below, so result keeps the order as received for
            // clearSortState.
            stockQuotes.clear();
            stockQuotes.addAll(result);
            // 保存原始顺序
            allStockQuotes = result;
            // 切换UI布局
            scrollTable.setViewsVisible(false,true);

        }


        //如果有排序关键字那么进行排序后刷新ui。
        if (!sortKey.equals("")) {
            // In the default state this sorts by "amount" with multiplier -1, so the largest net
            // amount comes first.
            sortStocks(stockQuotes,sortKey,"desc".equals(sortOrder) ? -1 : 1);
        }
        // 停止刷新
        finishRefresh();
    }

    //停止下拉和加载并刷新ui
    private void finishRefresh() {

        // Stops both the refresh and load-more indicators, then redraws the whole table.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        //notifyDataSetChanged慎用
        scrollTable.notifyDataSetChanged();
    }

    // 表格头部的 OnClickListener
    private ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
        @Override
        public void onClick(int columnIndex, View cell) {
            // Column 0 resets to the order as received instead of sorting. Any other column
            // toggles the order first, then updates the key, sorts and sets the adapter's arrow
            // state; swapping the first two steps would make every click look like a repeat click.
            if (columnIndex==0) {
                clearSortState();
            } else {
                // 切换排序状态
                toggleSortOrder(columnIndex);

                // 处理排序逻辑，updateSortKey类型需与面板类型一致
                updateSortKey(columnIndex);
                // Example: after a reset (empty key, order asc), a click on column 2 counts as a
                // new column, so the order becomes desc and the list sorts by percent with
                // multiplier -1.
                sortStocks(stockQuotes,sortKey,"desc".equals(sortOrder) ? -1 : 1);

                // 更新 TableAdapter 状态
                adapter.setSortState(getSortColumnIndex(), sortOrder);

            }
            // 刷新RecyclerView
            scrollTable.notifyDataSetChanged();
        }
    };

    //清空排序状态
    private void clearSortState() {
        // An empty sortKey makes showStocks and refreshSortedList skip sorting, so the order as
        // received survives reloads and quote updates until a header is clicked; setting asc here
        // means a later click on column 1 flips the order to desc.
        stockQuotes.clear();
        sortKey = "";
        sortOrder = "asc";
        stockQuotes.addAll(allStockQuotes);

        adapter.setSortState(0,"");//设置调整箭头

    }

    //项目item点击callback
    private ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
        @Override
        public void onClick(int rowIndex) {
            // Row indexes past the list size are ignored; the detail screen gets every non-null
            // quote as a Stock, together with the clicked row index.
            if (rowIndex > stockQuotes.size()) {
                return;
            }
            if (stockQuotes.size() > 0) {
                ArrayList<Stock> navStocks = new ArrayList<>();
                for (StockQuote quo : stockQuotes) {
                    if (quo!=null) {
                        navStocks.add(new Stock(quo.getName(),quo.getSymbol()));
                    }
                }
                // 进入股票详情页，并且附带跳转原因的额外参数
                StockDetailNavigator.openStockDetailList(getContext(), navStocks, rowIndex, "extra_come_from_type", StockCodeMapper.getPortfolioCode("portfolio_funds"), null);
            }
            // Reported on every click that passes the index check, including when the list is
            // empty.
            EventFacade.report(new TrackEvent(2802,2));
        }
    };

    /**
     * Set only when the bound service's binder payload is a MessageChannel, and cleared on
     * disconnect.
     */
    private MessageChannel quoteService;
    private boolean serviceBound;

    //服务连接的状态监听
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to PayloadBinder without a check, so any other binder type throws
            // ClassCastException; payloads that are not a MessageChannel are ignored.
            Object tmpPayload = ((PayloadBinder) iBinder).getPayload();
            //过滤出消息的载体
            if (tmpPayload instanceof MessageChannel) {
                quoteService = (MessageChannel) tmpPayload;
                if (quoteService!=null){
                    quoteService.close();
                }
                quotePoller.bindConnection(quoteService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            quoteService = null;
        }
    };

    //当前表格可视化区域设计
    public List<StockQuote> getVisibleQuotes() {

        // 检查 RecyclerView 和适配器的状态
        if (adapter == null || stockQuotes.size() == 0) {
            // Empty when the adapter is not set up yet or nothing has loaded.
            return Collections.emptyList();
        }
        RecyclerView.LayoutManager layoutManager = scrollTable.recyclerView.getLayoutManager();
        //获取虚拟化后的的可见索引，第一个索引
        int firstVisibleItemIndex = 0;
        if (layoutManager != null) {
            // The cast requires the table's RecyclerView to use a LinearLayoutManager; with no
            // layout manager the range covers the whole list.
            firstVisibleItemIndex = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        //初始化的索引值

        int lastVisibleItemIndex = stockQuotes.size();
        //最后一个索引
        if (layoutManager != null) {
            lastVisibleItemIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // 确保索引有效：如果第一个可见项索引小于0，则将其设置为0（从第一个项目开始）
        if (firstVisibleItemIndex < 0) {
            firstVisibleItemIndex = 0;
        }
        // 确保索引有效：如果最后一个可见项索引大于总项数减1，则将其设置为总项数减1（到最后一个项目）
        if (lastVisibleItemIndex >= stockQuotes.size() - 1) {
            // Example: with 20 rows and positions 3 to 9 reported, the sublist holds indices 3 to
            // 9, seven quotes; a reported 25 is clamped to 19, and a first position of -1 becomes
            // 0.
            lastVisibleItemIndex = stockQuotes.size() - 1;
        }
        //-1表示不可见
        if (lastVisibleItemIndex == -1) {
            // Reached only when the layout manager reports no last visible position.
            return Collections.emptyList();
        }
        // When first is not below last, for example when exactly one row is visible, the whole
        // list is returned.
        if (firstVisibleItemIndex >= lastVisibleItemIndex) {
            return stockQuotes;
        }
        try {
            // subList returns a view backed by stockQuotes, so callers must read it before that
            // list is cleared or re-sorted.
            return stockQuotes.subList(firstVisibleItemIndex, lastVisibleItemIndex + 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return stockQuotes;
    }

    //可视化编码
    private List<String> getVisibleSymbols() {
        List<String> symbols = new ArrayList<>();
        List<StockQuote> visibleQuotes = getVisibleQuotes();
        if (visibleQuotes != null) {
            for (int i = 0; i < visibleQuotes.size(); i++) {
                StockQuote stockQuote = visibleQuotes.get(i);
                if (stockQuote!=null) {
                    // A symbol is kept if its type needs no quote permission, is exempt, or is
                    // permitted by the user's HK privilege; other rows are still shown but are
                    // left out of the subscription.
                    if (!StockUtils.requiresQuotePermission(stockQuote.getType()) || StockUtils.isPermissionExempt(stockQuote.getType()) || UserPrivilegeManager.getInstance().isHkPermitted(stockQuote.getType())) {
                        symbols.add(stockQuote.getSymbol());
                    }
                }
            }
        }
        return symbols;
    }

    //是否已经ready
    public boolean isReadyToSubscribe() {
        // True only when the fragment is attached and userId is zero or negative, such as the -1
        // fallback in initData; otherwise subscribeQuotes does nothing.
        return isAdded() && isNoUserId();
    }

    //是否无userId
    private boolean isNoUserId() {
        return userId <= 0;
    }

    //订阅实时行情
    public void subscribeQuotes() {

        if (!isReadyToSubscribe()) {
            return;
        }
        List<String> symbols = getVisibleSymbols();
        // Without qualifying symbols no params are set, so the next check sees null params and
        // tries again.
        if (symbols.size()==0){
            return;
        }
        // Symbols are joined with commas, so three visible rows A, B and C give "A,B,C";
        // checkQuoteSubscription and resubscribeIfChanged compare against this string.
        QuoteRequestParams params = new QuoteRequestParams(TextFormatter.join(symbols, ","), 3);
        quotePoller.setParams(params);
        quotePoller.start();
    }

    //取消订阅
    public void unsubscribeQuotes() {
        // Clearing the params after stopping is what makes resubscribeIfChanged treat its next
        // call as a change.
        quotePoller.stop();
        quotePoller.setParams(null);
    }

    // 检查滚动结束之后的订阅问题： 判断当前可视区字段是否仍然有记录
    private void checkQuoteSubscription() {
        // Fast path: an identical joined string means the visible rows are unchanged; any other
        // case is left to resubscribeIfChanged.
        if (quotePoller.getParams() != null) {
            QuoteRequestParams currentParams = (QuoteRequestParams) quotePoller.getParams();
            List<String> visibleSymbols = getVisibleSymbols();
            if (TextUtils.equals(currentParams.symbols, TextFormatter.join(visibleSymbols, ","))) {
                return;
            }
        }
        resubscribeIfChanged();
    }

    // 更新行情数据,包括幅度和价格变化，并刷新表格
    public void updateQuotes(List<QuoteSnapshot> quotes) {
        if (adapter != null) {
            // The loader merges the snapshots into stockQuotes and returns a map that is passed on
            // to the adapter's price changes; the list is then re-sorted and redrawn.
            Map<String, Double> changes = portfolioStockApi.updateQuotesFromRealtime(stockQuotes, quotes);
            adapter.setPriceChanges(changes);
            refreshSortedList();
        }
    }

    //刷新数据
    public void refreshSortedList() {

        if ((adapter == null) || (scrollTable==null)) {
            return;
        }
        // New live values can move a row's sort position, so the list is re-sorted on every update
        // unless sorting was reset.
        if (!sortKey.equals("")) {
            sortStocks(stockQuotes, sortKey,"desc".equals(sortOrder) ? -1 : 1);
        }
        // Re-sorting can bring different rows into view, which is why the subscription is
        // rechecked after every refresh.
        adapter.setQuotes(stockQuotes);

        //notifyDataSetChanged, 切记方法不能调用频繁
        scrollTable.notifyDataSetChanged();

        //如果标的有变
        resubscribeIfChanged();

    }

    //判断标的是否变化，重新处理
    private void resubscribeIfChanged(){

        // contains works on the joined string, so this reacts only when a visible symbol is
        // missing from it; for example, with "A,B,C" subscribed and A and B visible, it returns
        // without resubscribing.
        boolean symbolsChanged = false;
        if (quotePoller.getParams() == null) {
            symbolsChanged = true;

        } else {
            QuoteRequestParams currentParams = (QuoteRequestParams) quotePoller.getParams();
            List<String> visibleSymbols = getVisibleSymbols();
            for (String symbol : visibleSymbols) {
                if (!currentParams.symbols.contains(symbol)) {
                    symbolsChanged = true;
                    break;
                }
            }
        }
        //只有symbol变化了才需要重新订阅 否则不需要后续处理
        if (!symbolsChanged) {
            return;
        }

        // Order matters: unsubscribing clears the params, then subscribing builds fresh ones from
        // the visible rows.
        unsubscribeQuotes();
        subscribeQuotes();
    }

    /**
     * Snapshots received but not yet applied; they wait until a flush passes both the time check
     * and the scrolling check.
     */
    private List<QuoteSnapshot> pendingQuotes = new ArrayList<>();
    /**
     * Time of the last applied batch; starting at 0 lets the first event flush at once.
     */
    private long lastPushTime = 0;

    // 主线程接收行情事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // 添加新的行情快照到待更新列表
        pendingQuotes.add(event.quote);
        // Every event tries a flush; snapshots that are skipped wait for a later event, since
        // nothing else triggers a flush.
        flushPendingQuotes();
    }

    /**
     * Example: after a flush at time t, events at t+50 ms and t+120 ms arrive; the first is held
     * and the second applies both snapshots in one update. While the table scrolls, snapshots keep
     * piling up.
     */
    private void flushPendingQuotes() {
        // 控制刷新频率
        if (System.currentTimeMillis() - lastPushTime < 100) return;

        // 检查是否可以刷新
        if (scrollTable==null || scrollTable.isScrolling()) return;

        // 更新行情
        updateQuotes(new ArrayList<>(pendingQuotes));
        // A copy was passed above, so clearing pendingQuotes here does not empty the batch being
        // applied.
        pendingQuotes.clear();
        lastPushTime = System.currentTimeMillis();
    }

    //行情切换排序
    public void sortStocks(ArrayList<StockQuote> stockList, String columnName, int order) {
        // order is -1 for descending and 1 for ascending; "symbol", the empty key and any unknown
        // key fall to default and leave the list alone. Exceptions from sorting are caught and
        // logged, so they never reach the caller.
        try {
            switch (columnName) {
                case "current":
                    Collections.sort(stockList, (p1, p2) -> compareByCurrent(order, p1, p2));
                    break;
                case "percent":
                    Collections.sort(stockList, (p1, p2) -> compareByPercent(order, p1, p2));
                    break;
                case "amount":
                    Collections.sort(stockList, (p1, p2) -> compareByAmountNet(order, p1, p2));
                    break;
                case "amount_ratio":
                    Collections.sort(stockList, (p1, p2) -> compareByAmountRatio(order, p1, p2));
                    break;
                case "sum3":
                    Collections.sort(stockList, (p1, p2) -> compareBySum3(order, p1, p2));
                    break;
                case "sum3_ratio":
                    Collections.sort(stockList, (p1, p2) -> compareBySum3Ratio(order, p1, p2));
                    break;
                case "sum10":
                    Collections.sort(stockList, (p1, p2) -> compareBySum10(order, p1, p2));
                    break;
                case "sum10_ratio":
                    Collections.sort(stockList, (p1, p2) -> compareBySum10Ratio(order, p1, p2));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A price of 0.0 counts as missing and sorts last in both directions, because the ±1 returned
     * for it is not multiplied by order. Example: prices 5, 0 and 3 give 5, 3, 0 descending and 3,
     * 5, 0 ascending. A null quote counts as 0.0 in the last branch.
     */
    private static int compareByCurrent(int order, StockQuote p1, StockQuote p2) {
        if (p1 != null && p2 != null && p1.getCurrent() == 0.0 && p2.getCurrent() == 0.0) {
            return 0;
        } else if (p1 != null && p1.getCurrent() == 0.0) {
            return 1;  // p1 在后面
        } else if (p2 != null && p2.getCurrent() == 0.0) {
            return -1; // p1 在前面
        } else {
            return Double.compare(p1 != null ? p1.getCurrent() : 0.0, p2 != null ? p2.getCurrent() : 0.0) * order;
        }
    }

    /**
     * Same zero-last rule as compareByCurrent, applied to getPercent.
     */
    private static int compareByPercent(int order, StockQuote p1, StockQuote p2) {
        if (p1 != null && p2 != null && p1.getPercent() == 0.0 && p2.getPercent() == 0.0) {
            return 0;
        } else if (p1 != null && p1.getPercent() == 0.0) {
            return 1;  // p1 在后面
        } else if (p2 != null && p2.getPercent() == 0.0) {
            return -1; // p1 在前面
        } else {
            return Double.compare(p1 != null ? p1.getPercent() : 0.0, p2 != null ? p2.getPercent() : 0.0) * order;
        }
    }

    /**
     * Here null, not zero, is the missing case and sorts last in both directions, while a real 0.0
     * sorts by value; the last branch only unboxes values already checked to be non-null.
     */
    private static int compareByAmountNet(int order, StockQuote p1, StockQuote p2) {
        if (p1 != null && p2 != null && p1.getAmountNet() == null && p2.getAmountNet() == null) {
            return 0;
        } else if (p1 != null && p1.getAmountNet() == null) {
            return 1;  // p1 在后面
        } else if (p2 != null && p2.getAmountNet() == null) {
            return -1; // p1 在前面
        } else {
            return Double.compare(p1 != null ? p1.getAmountNet() : 0.0, p2 != null ? p2.getAmountNet() : 0.0) * order;
        }
    }

    /**
     * Same null-last rule as compareByAmountNet, applied to getAmountRatio.
     */
    private static int compareByAmountRatio(int order, StockQuote p1, StockQuote p2) {
        if (p1 != null && p2 != null && p1.getAmountRatio() == null && p2.getAmountRatio() == null) {
            return 0;
        } else if (p1 != null && p1.getAmountRatio() == null) {
            return 1;  // p1 在后面
        } else if (p2 != null && p2.getAmountRatio() == null) {
            return -1; // p1 在前面
        } else {
            return Double.compare(p1 != null ? p1.getAmountRatio() : 0.0, p2 != null ? p2.getAmountRatio() : 0.0) * order;
        }
    }

    /**
     * Same null-last rule as compareByAmountNet, applied to getSum3.
     */
    private static int compareBySum3(int order, StockQuote p1, StockQuote p2) {
        if (p1 != null && p2 != null && p1.getSum3() == null && p2.getSum3() == null) {
            return 0;
        } else if (p1 != null && p1.getSum3() == null) {
            return 1;  // p1 在后面
        } else if (p2 != null && p2.getSum3() == null) {
            return -1; // p1 在前面
        } else {
            return Double.compare(p1 != null ? p1.getSum3() : 0.0, p2 != null ? p2.getSum3() : 0.0) * order;
        }
    }

    /**
     * Same null-last rule as compareByAmountNet, applied to getSum3Ratio.
     */
    private static int compareBySum3Ratio(int order, StockQuote p1, StockQuote p2) {
        if (p1 != null && p2 != null && p1.getSum3Ratio() == null && p2.getSum3Ratio() == null) {
            return 0;
        } else if (p1 != null && p1.getSum3Ratio() == null) {
            return 1;  // p1 在后面
        } else if (p2 != null && p2.getSum3Ratio() == null) {
            return -1; // p1 在前面
        } else {
            return Double.compare(p1 != null ? p1.getSum3Ratio() : 0.0, p2 != null ? p2.getSum3Ratio() : 0.0) * order;
        }
    }

    /**
     * Same null-last rule as compareByAmountNet, applied to getSum10.
     */
    private static int compareBySum10(int order, StockQuote p1, StockQuote p2) {
        if (p1 != null && p2 != null && p1.getSum10() == null && p2.getSum10() == null) {
            return 0;
        } else if (p1 != null && p1.getSum10() == null) {
            return 1;  // p1 在后面
        } else if (p2 != null && p2.getSum10() == null) {
            return -1; // p1 在前面
        } else {
            return Double.compare(p1 != null ? p1.getSum10() : 0.0, p2 != null ? p2.getSum10() : 0.0) * order;
        }
    }

    /**
     * Same null-last rule as compareByAmountNet, applied to getSum10Ratio.
     */
    private static int compareBySum10Ratio(int order, StockQuote p1, StockQuote p2) {
        if (p1 != null && p2 != null && p1.getSum10Ratio() == null && p2.getSum10Ratio() == null) {
            return 0;
        } else if (p1 != null && p1.getSum10Ratio() == null) {
            return 1;  // p1 在后面
        } else if (p2 != null && p2.getSum10Ratio() == null) {
            return -1; // p1 在前面
        } else {
            return Double.compare(p1 != null ? p1.getSum10Ratio() : 0.0, p2 != null ? p2.getSum10Ratio() : 0.0) * order;
        }
    }

}
