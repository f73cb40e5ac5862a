/*
 * Binds the service named by AppRouter's launch intent when created, starts the MessageChannel it
 * exposes, and hands that channel to a HeartbeatController. Resume, pause, hidden changes and the
 * user-visible hint start or stop the controller, and each start re-reads the subclass's symbol
 * list into new request params. From onStart to onStop the fragment listens on the default
 * EventBus. Quote events for watched symbols are buffered and passed to the subclass in batches,
 * at most one batch per 100 ms.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.TradeDetailLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票行情的上层Fragment:
 * 1)绑定行情服务,订阅页面需要的股票
 * 2)将通过EventBus收到的行情数据分批交给子类
 *
 */

public abstract class StockQuoteSubscriptionFragment extends AppBaseFragment {

    /**
     * 交易行情Manager
     */
    private HeartbeatController quoteManager = new HeartbeatController(new TradeDetailLoader(2000L));
    /**
     * 交易行情Service
     */
    private MessageChannel quoteService;
    /**
     * 订阅的股票代码
     */
    private ArrayList<String> watchedSymbols;
    /**
     * 待更新的行情快照
     */
    private List<QuoteSnapshot> pendingQuotes = new ArrayList<>();
    /**
     * Starting at 0 makes the first accepted event flush at once.
     */
    private long lastFlushTime = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding happens only when both a context and a launch intent exist; otherwise the
        // controller never gets a channel.
        if (getContext() != null && AppRouter.getLaunchIntent() != null) {
            Intent intent = AppRouter.getLaunchIntent();
            getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 默认情况下，Fragment#onResume() 和 onPause() 是没有被调用的
        if (!hidden) {
            startQuotes();
        } else {
            stopQuotes();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startQuotes();
        } else {
            stopQuotes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startQuotes();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopQuotes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (quoteService != null && getContext() != null) {
            getContext().unbindService(serviceConnection);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // Events arriving before a non-empty symbol list has been read, or for other symbols, are
        // dropped.
        if (event == null || event.quote == null || watchedSymbols == null || watchedSymbols.size() <= 0 || !watchedSymbols.contains(event.quote.symbol)) {
            return;
        }
        pendingQuotes.add(event.quote);
        // 每 100 ms 刷新一次
        if (System.currentTimeMillis() - lastFlushTime >= 100) {
            // A copy is handed over so clearing the buffer doesn't empty the subclass's list.
            // There is no timer: with flushes at t=1000 and an event at 1050, that event waits
            // until one arrives at 1100 or later, then both go out together.
            onQuotesBatch(new ArrayList<>(pendingQuotes));
            pendingQuotes.clear();
            lastFlushTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events are only delivered
        // between these two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @func 启动行情信息
     */
    private void startQuotes() {
        subscribeWatchedSymbols();
    }

    /**
     * @func 订阅Trade信息
     */
    private void subscribeWatchedSymbols() {
        // The field is overwritten even when null or empty, so later events are all filtered out
        // and the controller is not restarted.
        this.watchedSymbols = getWatchedSymbols();
        if (watchedSymbols != null && watchedSymbols.size() > 0) {
            // Symbols are joined with commas, e.g. ["A","B"] becomes "A,B".
            QuoteRequestParams params = new QuoteRequestParams(TextFormatter.join(watchedSymbols, ","), 3);
            quoteManager.setParams(params);
            quoteManager.start();
        }
    }

    /**
     * @func 暂停行情信息
     */
    private void stopQuotes() {
        quoteManager.stop();
    }

    /**
     * @func 设置QuoteService
     */
    public void setQuoteService(MessageChannel service) {
        // Receives null on disconnect, detaching the controller from the channel.
        quoteManager.bindConnection(service);
    }

    /**
     * @func 获取行情Service的连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a PayloadBinder, or this cast throws.
            Object inst = ((PayloadBinder) service).getPayload();
            // A payload that is not a MessageChannel leaves quoteService at its previous value,
            // which is then passed on below.
            if (inst instanceof MessageChannel) {
                quoteService = (MessageChannel) inst;
            }
            if (null != quoteService) {
                quoteService.start();
            }
            setQuoteService(quoteService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setQuoteService(null);
        }
    };

    // child fragment实现该方法
    // 返回该页面需要监听的symbol
    protected abstract ArrayList<String> getWatchedSymbols();

    /**
     * Called on the main thread; a batch may hold several snapshots for the same symbol, in
     * arrival order.
     */
    protected abstract void onQuotesBatch(List<QuoteSnapshot> quotes);
}
