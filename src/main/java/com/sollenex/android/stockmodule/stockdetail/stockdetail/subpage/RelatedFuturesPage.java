/*
 * Lists futures related to the shown quote and keeps their quotes refreshed while the page is
 * visible. A request for related futures yields a list of symbols. handleRelatedResponse stores
 * that list, fetches the quotes once and starts a 15-second timer that fetches them again. The
 * timer is stopped before each restart and when the page becomes invisible, and it is only started
 * while pageHidden is false. Quote responses fill the adapter; any error or empty result switches
 * to the empty view.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.stockdetail.adapter.RelatedFuturesAdapter;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class RelatedFuturesPage extends StockDetailBasePage {

    private RecyclerView listView;
    private RelatedFuturesAdapter adapter;
    /**
     * Shared with the periodic task. It is replaced with a new list on each response, so the timer
     * always requests the latest set.
     */
    private volatile ArrayList<String> symbols = new ArrayList<>();
    /**
     * Set by onInvisible and cleared when the page is shown; it decides whether a fresh symbol
     * list starts the timer. It starts false, so the request made from initView can also start it.
     */
    private boolean pageHidden;
    private FrameLayout emptyView;
    private NestedScrollView scrollView;
    /**
     * Handle of the running timer, replaced on each start and unsubscribed by stopPeriodicRefresh.
     */
    private Subscription refreshSubscription;

    @Override
    public void loadContent() {
        scrollView.scrollTo(0,0);
    }

    public static RelatedFuturesPage newInstance(StockQuote quote, TabTitle title) {
        RelatedFuturesPage fragment = new RelatedFuturesPage();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putString("title", title.value);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void initView() {
        requestRelatedFutures();
    }

    @Override
    public void onShownAgain() {
        // Coming back into view refetches the related list, which also restarts the timer that
        // onInvisible stopped.
        pageHidden = false;
        requestRelatedFutures();
    }

    @Override
    public void onFirstVisible() {
        pageHidden = false;
        requestRelatedFutures();
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_related_futures_view;
    }

    @Override
    public void loadData() {
        scrollView = (NestedScrollView) findView(R.id.nested_scroll_view);

        emptyView = rootView.findViewById(R.id.stock_related_future_empty_view);

        // The list and adapter are created here, so setEmptyState and the quote callback depend on
        // loadData having run.
        setupRecyclerView(rootView);
    }

    private void setupRecyclerView(View rootView) {
        listView = (RecyclerView) rootView.findViewById(R.id.related_futures_list_view);
        adapter = new RelatedFuturesAdapter(getContext(), false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
    }

    private void requestRelatedFutures() {
        StockModuleManager.getInstance().getBasicApi().getFuturesRelated(stockQuote.symbol, new HostBoundListener<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject result) {
                parseRelatedResponse(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                setEmptyState(true);
            }

            private void parseRelatedResponse(JsonObject result) {
                JsonObject dataString = result.getAsJsonObject("data");
                // A missing data object and an empty one that prints as "{}" both count as no
                // related futures.
                if (dataString == null || TextUtils.equals("{}", dataString.toString())) {
                    setEmptyState(true);
                } else {
                    handleRelatedResponse(dataString);
                }
            }
        });
    }

    private void handleRelatedResponse(JsonObject dataString) {
        JsonArray futuresArray = dataString.getAsJsonArray("items");
        if (futuresArray == null || futuresArray.size() == 0) {
            setEmptyState(true);
        } else {
            ArrayList<String> newSymbols = new ArrayList<>();
            for (int index = 0; index < futuresArray.size(); index++) {
                // Each item is expected to be an object holding a "symbol" string.
                String symbolStr = futuresArray.get(index).getAsJsonObject().get("symbol").getAsString();
                newSymbols.add(symbolStr);
            }
            // The field is volatile and receives a whole new list, so the timer thread reads
            // either the complete old set or the complete new one.
            symbols = newSymbols;
            requestQuotes(symbols);

            // Any earlier timer is cancelled first so that repeated responses do not leave several
            // timers running.
            stopPeriodicRefresh();
            if (!pageHidden) {
                startPeriodicRefresh();
            }
        }
    }

    // Reload the quotes every 15 seconds
    public void startPeriodicRefresh() {
        // With no symbols nothing is scheduled, and refreshSubscription keeps its previous value.
        if (symbols != null && symbols.size() > 0) {
            // The first tick comes 15 seconds after the start and then every 15 seconds on the io
            // worker; the immediate fetch is done by the caller.
            refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    requestQuotes(symbols);
                }
            }, 15l, 15l, TimeUnit.SECONDS);
        }
    }

    private void requestQuotes(List<String> symbols) {
        DelayModel delayModel = new DelayModel();
        // Delayed quotes are requested when the user has no real-time access.
        delayModel.setDelayFT(!UserPrivilegeManager.getInstance().isRealtime());
        // Symbols are sent as one comma-separated string, so ["A", "B"] becomes "A,B".
        StockModuleManager.getInstance().getBasicApi().getStockQuotes(TextFormatter.join(symbols, ","), delayModel,
                new HostBoundListener<List<StockQuote>>(this) {
            @Override
            public void onResponse(List<StockQuote> quotes) {
                onQuotes(quotes);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                setEmptyState(true);
            }

            private void onQuotes(List<StockQuote> quotes) {
                // An empty or null quote list hides the list, timer ticks included, so the page
                // can switch to empty and back between refreshes.
                if (quotes == null || quotes.size() == 0) {
                    setEmptyState(true);
                    return;
                }
                setEmptyState(false);
                // The adapter's data is replaced as a whole and every row is redrawn.
                adapter.setQuotes(quotes);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setEmptyState(boolean isEmpty) {
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    public void stopPeriodicRefresh() {
        // Only unsubscribes; the field keeps the old handle, so a second call unsubscribes the
        // same handle again.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // The page is marked hidden before the timer stops, so a related-list response that
        // arrives later does not restart it.
        pageHidden = true;
        stopPeriodicRefresh();
    }
}
