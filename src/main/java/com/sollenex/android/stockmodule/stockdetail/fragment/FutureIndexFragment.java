/*
 * Shows live quotes for the futures related to one stock symbol, with a list view, an empty
 * placeholder and pull-to-refresh. loadRelatedFutures fetches the related list, showFutures pulls
 * each item's symbol into symbols, and requestQuotes fetches quotes for those symbols and feeds
 * them to the adapter. After each successful list load, a timer re-requests the same quotes every
 * 15 seconds until the fragment is destroyed. Any error or empty reply, from either request,
 * switches to the placeholder through setEmptyState, which also ends the pull-to-refresh
 * animation.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.stockdetail.adapter.RelatedFuturesAdapter;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 相关期货
 */
public class FutureIndexFragment extends ThemedFragment {

    // 顶部刷新
    private SmartRefreshLayout refreshLayout;

    // 无数据 placeholder
    private View emptyView;

    // 相关期货列
    private RecyclerView recyclerView;
    private RelatedFuturesAdapter adapter;

    // 定时器
    private Subscription refreshTimer;

    private View rootView;

    // 当前股票代码
    private String symbol;
    private boolean delayed;
    /**
     * Reused across loads and cleared before each refill; the timer polls its own copy, so later
     * clears do not change what a running timer requests.
     */
    private ArrayList<String> symbols = new ArrayList<>();

    /**
     * The argument keys written here must match the ones read back in onCreate.
     */
    public static FutureIndexFragment newInstance(String symbol, boolean delayed) {
        FutureIndexFragment fragment = new FutureIndexFragment();

        Bundle args = new Bundle();
        args.putString("symbol", symbol);
        args.putBoolean("booleanExtra",delayed);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            symbol = getArguments().getString("symbol");
            // With no arguments, symbol stays null and delayed stays false; a missing flag also
            // reads as false.
            delayed = getArguments().getBoolean("booleanExtra", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_future_index, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_layout);

        emptyView = rootView.findViewById(R.id.stock_related_future_empty_view);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.related_futures_list_view);
        // delayed must already be read from the arguments, so this relies on onCreate running
        // before onCreateView.
        adapter = new RelatedFuturesAdapter(getContext(), delayed);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 刷新
                loadRelatedFutures();
            }
        });

        // Every view creation triggers a fresh load, not only pull-to-refresh.
        loadRelatedFutures();
    }

    private void loadRelatedFutures() {
        StockModuleManager.getInstance().getBasicApi().getFuturesRelated(symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object data) {
                JsonObject responseObject = (JsonObject) data;
                handleResponse(responseObject);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                setEmptyState(true);
            }

            public void handleResponse(JsonObject data) {
                JsonObject items = data.getAsJsonObject("data");
                // A present but empty object counts as no data, e.g. {"data":{}} shows the
                // placeholder just as a missing data key does.
                if (items == null || TextUtils.equals("{}", items.toString())) {
                    setEmptyState(true);
                } else {
                    showFutures(items);
                }
            }
        });
    }

    private void showFutures(JsonObject futuresIndex) {
        // The refresh spinner stops as soon as the list arrives, before any quote request
        // completes.
        refreshLayout.finishRefresh();
        JsonArray quotesArray = futuresIndex.getAsJsonArray("items");
        if (quotesArray == null || quotesArray.size() == 0) {
            setEmptyState(true);
        } else {
            symbols.clear();
            for (int i = 0; i < quotesArray.size(); i++) {
                JsonObject object = quotesArray.get(i).getAsJsonObject();
                // Each entry in items is read as an object carrying a string symbol field.
                String symbol = object.get("symbol").getAsString();
                symbols.add(symbol);
            }
            // Quotes load once right away. Any running timer is then stopped before startRefreshTimer
            // starts a new one, so repeated loads never leave two timers polling.
            requestQuotes(symbols);
            stopRefreshTimer();
            startRefreshTimer();
        }
    }

    /**
     * Starts polling: quotes are fetched every 15 seconds on the I/O pool, first 15 seconds from
     * now. It does nothing when symbols is empty.
     */
    public void startRefreshTimer() {
        if (symbols != null && symbols.size() > 0) {
            // Copying means a later symbols.clear() in showFutures cannot empty the list this
            // timer keeps requesting.
            final List<String> snapshot = new ArrayList<>(symbols);
            // Initial delay and period are both 15 seconds, so the first timed request comes 15
            // seconds after the immediate one in showFutures.
            refreshTimer = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    requestQuotes(snapshot);
                }
            }, 15, 15, TimeUnit.SECONDS);
        }
    }

    private void requestQuotes(List<String> symbols) {
        DelayModel delayModel = new DelayModel();
        // Delayed quotes are asked for whenever the user lacks the realtime privilege.
        delayModel.setDelayFT(!UserPrivilegeManager.getInstance().isRealtime());
        // Symbols go out as one comma-joined string, e.g. ["A","B"] becomes "A,B".
        StockModuleManager.getInstance().getBasicApi().getStockQuotes(TextFormatter.join(symbols, ","),
                delayModel,
                new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object data) {
                        handleQuotes((List<StockQuote>) data);
                    }

                    public void handleQuotes(List<StockQuote> quotes) {
                        if (quotes == null || quotes.size() == 0) {
                            setEmptyState(true);
                        } else {
                            setEmptyState(false);
                            // The whole quote list is handed over and the list is fully redrawn
                            // rather than updated per item.
                            adapter.setQuotes(quotes);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        setEmptyState(true);
                    }
                });
    }

    /**
     * Because this ends the refresh too, a failed or empty request still stops the pull-to-refresh
     * spinner.
     */
    private void setEmptyState(boolean empty) {
        refreshLayout.finishRefresh();
        recyclerView.setVisibility(empty? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty? View.VISIBLE : View.GONE);
    }

    public void stopRefreshTimer() {
        // refreshTimer is null until the first startRefreshTimer call with symbols, so this guard
        // covers stopping before any load finished.
        if (refreshTimer != null) {
            refreshTimer.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling is stopped only here, when the fragment itself is destroyed.
        stopRefreshTimer();
    }

}
