/*
 * Shows a grid of quotes for the stocks related to a given stock and keeps them up to date. After
 * the view is created it fetches the stock's info, reads the comma-separated related_symbol field
 * of the declare object, restarts the quote poller for those symbols, and requests quotes in
 * batches of 50. The results go through relatedCallback, which stores and renders them. A service
 * bound from AppRouter's launch intent supplies the MessageChannel that the HeartbeatController
 * uses. Polling stops in onPause and restarts in onResume only after a pause while the root view
 * is shown. With more than four quotes the grid shows four until the user expands it.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment.kcb;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.view.F10GridViewForStock;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.ListPartitioner;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDetailLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 科创板-关联个股
 */
public class KcbConnectedStockFragment extends ThemedFragment {

    /**
     * Restored from the arguments in onCreate; its symbol keys the info request in
     * loadRelatedSymbols.
     */
    private StockQuote stockQuote;
    private static final String ARG_PARAM_STOCK = "arg_param_stock";

    private ViewGroup wrapperView;
    private F10GridViewForStock gridView;
    private View rootView;
    /**
     * trackStockType binds the title only when given a value equal to this field, and both calls
     * in this class pass the field itself.
     */
    private String stockType = "TYPE_STOCK";
    private TabTitleView titleView;

    /**
     * Flipped by the expand header; when true, filterVisibleQuotes keeps every named quote instead
     * of the first four.
     */
    private boolean expanded = false;
    private View expandContainer;
    private TextView expandName;
    private ImageView expandArrow;
    /**
     * More quotes than this shows the expand header; filterVisibleQuotes uses it for the count
     * check and a literal 4 for the cut-off.
     */
    private final int maxCollapsedCount = 4;

    private SmartRefreshLayout refreshLayout;

    /**
     * Created with the fragment; it gets its connection from serviceConnection and its symbols
     * from subscribeQuotes.
     */
    private HeartbeatController quoteUpdater = new HeartbeatController(new TradeDetailLoader(2000L));
    private MessageChannel quoteService;
    /**
     * Result of bindService; onDestroyView unbinds only when it is true and clears it first, so
     * unbinding happens at most once per bind.
     */
    private boolean serviceBound;
    /**
     * Set in onPause so that onResume restarts polling only after a real pause, not on the first
     * resume; the first start comes from parseDeclare.
     */
    private boolean paused = false;
    /**
     * The last non-empty list delivered to relatedCallback; onQuoteUpdate changes its entries in
     * place.
     */
    private List<StockQuote> quotes = new ArrayList<>();
    /**
     * The binder must be a PayloadBinder; if its payload is not a MessageChannel, quoteService
     * keeps its previous value, and that value is what gets bound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Object binder = ((PayloadBinder) service).getPayload();
            if (binder instanceof MessageChannel) {
                quoteService = (MessageChannel) binder;
            }
            quoteUpdater.bindConnection(quoteService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears both references so the poller holds no channel once the service is gone.
            quoteService = null;
            quoteUpdater.bindConnection(null);
        }
    };
    /**
     * Symbols split from relatedSymbolsText; the raw text is what the poll params use, while this
     * list drives the batched quote requests.
     */
    private ArrayList<String> relatedSymbols;
    private View emptyView;
    private String relatedSymbolsText;

    /**
     * One callback is shared by every batch request, so each batch's response replaces quotes with
     * that batch's list and redraws.
     */
    private HostBoundListener<List<StockQuote>> relatedCallback =
            new HostBoundListener<List<StockQuote>>(this) {
                @Override
                public void onResponse(List<StockQuote> result) {
                    onStocksLoaded(result);
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ErrorNotifier.showError(exception);
                    showEmpty();
                }

                // A null or empty result shows the empty state and keeps the stored quotes as they
                // were.
                public void onStocksLoaded(final List<StockQuote> quotes) {
                    if (quotes == null || quotes.size() == 0) {
                        showEmpty();
                        return;
                    }
                    KcbConnectedStockFragment.this.quotes = quotes;
                    updateExpandHeader(quotes);
                    showQuotes(quotes);
                }
            };

    /**
     * Stores the quote as a Parcelable argument so onCreate can restore it after recreation.
     */
    public static KcbConnectedStockFragment newInstance(StockQuote stockQuote){
        KcbConnectedStockFragment fragment = new KcbConnectedStockFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PARAM_STOCK,stockQuote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_f10_kcb_connected_stock, container, false);
        wrapperView = rootView.findViewById(R.id.hs_f10_stock_wrapper);
        // The empty view and the grid are both looked up inside the wrapper, and setEmptyState
        // shows exactly one of them.
        emptyView = wrapperView.findViewById(R.id.empty_view_for_all);
        gridView = wrapperView.findViewById(R.id.hs_f10_grid_connected_stock);
        initTitleView();
        findExpandViews();
        return rootView;
    }

    /**
     * Binds the title right away because trackStockType is given the matching type.
     */
    private void initTitleView() {
        titleView = wrapperView.findViewById(R.id.hs_f10_title);
        trackStockType(stockType);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The service is bound only when AppRouter supplies a launch intent; otherwise the poller
        // never gets a channel.
        loadRelatedSymbols();
        if (AppRouter.getLaunchIntent() != null) {
            Intent intent = AppRouter.getLaunchIntent();
            serviceBound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Params are set before start so the poller begins with the current symbol text.
     */
    private void startPolling() {
        subscribeQuotes();
        quoteUpdater.start();
    }

    private void subscribeQuotes() {
        // Built from relatedSymbolsText, so it is null until parseDeclare has read the declare
        // field.
        QuoteRequestParams params = new QuoteRequestParams(relatedSymbolsText, 5);
        quoteUpdater.setParams(params);
    }

    private void stopPolling() {
        quoteUpdater.stop();
    }

    /**
     * Shows exactly one of the empty view and the grid.
     */
    private void setEmptyState(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        gridView.setVisibility(empty ? View.GONE: View.VISIBLE);
    }

    private void findExpandViews() {
        expandContainer = wrapperView.findViewById(R.id.expand_container);
        expandName = wrapperView.findViewById(R.id.expand_name);
        expandArrow = wrapperView.findViewById(R.id.expand_arrow);
    }

    /**
     * Shows the header only for more than four quotes; the click listener captures this list, and
     * passing null hides the header.
     */
    private void updateExpandHeader(final List<StockQuote> data) {
        if (data != null && data.size() > maxCollapsedCount) {
            expandName.setText(expanded ? "" : "");
            expandContainer.setVisibility(View.VISIBLE);
            expandContainer.setOnClickListener(view -> toggleExpand(data, view));
        } else {
            expandContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the expanded flag, swaps the arrow, and redraws the same list so filterVisibleQuotes
     * applies the new limit.
     */
    private void toggleExpand(List data, View view) {
        expanded = !expanded;
        expandArrow.setImageResource(
                expanded ? R.drawable.blue_arrow_up : R.drawable.blue_arrow_down);
        expandName.setText(expanded ? "" : "");
        showQuotes(data);
    }

    /**
     * Called from onViewCreated and again from setRefreshLayout; it does nothing without a quote
     * symbol.
     */
    private void loadRelatedSymbols(){
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) return;
        StockModuleManager.getInstance().getBasicApi().getKcbInfo(
                stockQuote.symbol,
                new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject result) {
                        parseDeclare(result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        finishRefresh();
                        showEmpty();
                    }

                    // Calls finishRefresh first so the indicator stops whatever the outcome.
                    public void parseDeclare(JsonObject result) {
                        finishRefresh();
                        if (result != null) {
                            try {
                                JsonElement dataSet = result.getAsJsonObject("data");
                                JsonObject declareInfo = dataSet.getAsJsonObject()
                                        .getAsJsonObject("declare");
                                // A missing declare object or field throws inside this try. The
                                // exception is logged, and the check below still runs with
                                // relatedSymbols unchanged (null on the first load).
                                relatedSymbolsText = JsonFieldReader.getString(declareInfo,
                                        "related_symbol");
                                String[] relatedStockSymbols = relatedSymbolsText.split(",");
                                relatedSymbols = new ArrayList<>(Arrays.asList(relatedStockSymbols));
                                // Stops and then starts again so the poller runs with the params
                                // from this response.
                                stopPolling();
                                startPolling();
                            } catch (Exception e) {
                                LogManager.Companion.error(e);
                            }
                            // A non-empty symbol list shows the grid and starts the batched quote
                            // requests; otherwise the empty view is shown.
                            if (relatedSymbols != null && relatedSymbols.size() > 0) {
                                setEmptyState(false);
                                requestQuotesInBatches(relatedSymbols,null,relatedCallback);
                            } else {
                                setEmptyState(true);
                            }
                        } else {
                            showEmpty();
                        }
                    }
                }
        );
    }

    /**
     * Also hides the expand header by passing null.
     */
    private void showEmpty() {
        setEmptyState(true);
        updateExpandHeader(null);
    }

    /**
     * Finds the stored quote with the snapshot's symbol, updates it in place, and redraws once for
     * each matching entry.
     */
    public void onQuoteUpdate(QuoteSnapshot snapshot) {
        for(int i=0; i<quotes.size(); i++) {
            if(TextUtils.equals(snapshot.symbol, quotes.get(i).symbol)) {
                quotes.get(i).updateQuotec(snapshot);
                showQuotes(quotes);
            }
        }
    }

    /**
     * Splits the symbols into groups of 50, and each group becomes one comma-joined request. For
     * example, 120 symbols give three requests of 50, 50 and 20. An empty or null list sends
     * nothing.
     */
    private void requestQuotesInBatches(
            final List<String> symbolsRaw, final DelayModel delayModel,
            final HostBoundListener<List<StockQuote>> callback) {
        if (symbolsRaw == null || symbolsRaw.size() == 0) {
            return;
        }
        final List<List<String>> batches = ListPartitioner.partition(symbolsRaw, 50);
        for (final List<String> batch : batches) {
            StockModuleManager.getInstance().getBasicApi().getStockQuotes(
                    TextFormatter.join(batch, ","), delayModel, callback);
        }
    }

    /**
     * Binds the title only when the given type equals stockType.
     */
    private void trackStockType(String type){
        if(TextUtils.equals(type,stockType)){
            titleView.bind("","",false,null);
        }
    }

    /**
     * If filtering leaves no named quotes, the grid keeps its previous content; only a null or
     * empty input shows the empty view.
     */
    private void showQuotes(List<StockQuote> quotes) {
        if (quotes != null && quotes.size() > 0) {
            trackStockType(stockType);
            List<StockQuote> visibleQuotes = filterVisibleQuotes(quotes);
            if(visibleQuotes != null && visibleQuotes.size()>0){
                gridView.setData(visibleQuotes);
                gridView.renderQuotes();
            }
        } else {
            setEmptyState(true);
        }
    }

    /**
     * Restarts polling only when the root view is on screen and a pause came before this resume;
     * paused stays set if the view is not shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null && rootView.isShown()) {
            if(paused) {
                startPolling();
            }
            paused = false;
        }
    }

    @Override
    public void onPause() {
        // Always stops polling and marks the pause, so onResume knows to restart.
        super.onPause();
        paused = true;
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        // Unbinds through the activity that bound, only when the bind succeeded.
        super.onDestroyView();
        if (serviceBound) {
            serviceBound = false;
            getActivity().unbindService(serviceConnection);
        }
    }

    /**
     * Quotes with no name are skipped but still count toward the total and the index. For example,
     * with six quotes collapsed, indices 0 to 3 are kept if named and the method returns at the
     * first named quote at index 4 or later. If index 1 has no name, only 0, 2 and 3 are shown.
     */
    private List<StockQuote> filterVisibleQuotes(final List<StockQuote> quotes) {
        if (quotes == null || quotes.size() <= 0) {
            return null;
        }
        final List<StockQuote> result = new ArrayList<>();
        final int count = quotes.size();
        boolean hasName;
        for (int i = 0; i < count; i++) {
            StockQuote quote = quotes.get(i);
            hasName = quote.getName() != null && !TextUtils.isEmpty(quote.getName());
            if (count <= maxCollapsedCount && hasName) {    // 不超过4条时，正常显示
                result.add(quote);
            } else if (hasName && count > maxCollapsedCount) {
                if (expanded || i < 4) {
                    result.add(quote);
                } else {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Stores the layout and reloads the related symbols, so the host's refresh gesture triggers a
     * new fetch.
     */
    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        loadRelatedSymbols();
    }

    /**
     * Does nothing when no layout has been supplied.
     */
    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
}
