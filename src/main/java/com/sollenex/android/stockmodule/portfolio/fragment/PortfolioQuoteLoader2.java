/*
 * Loads a portfolio's stocks, fetches quotes for them in batches and hands one list of StockQuote,
 * ordered like the stock list, to the caller's listener. loadQuotes picks the stock source from
 * the portfolio id and viewMode. fetchQuotesForStocks then flags some HK-type stocks and
 * dispatches on viewMode to one of three fetch paths. Each path issues all its batch requests up
 * front and counts responses in instance fields against an expected total that is set before the
 * first request; the response that makes the counts equal delivers the result. Because the
 * counters are fields reset when a path starts, an instance tracks one load of a given path at a
 * time. fetchRealtimeQuotes and applyRealtimeChanges form a separate refresh step for quotes
 * already loaded.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.text.TextUtils;

import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.StockExtraFields;
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.ListPartitioner;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteV4;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioQuoteLoader2 {
    /**
     * Batch size for the viewMode 3 path, fixed at 200 by the constructor; every other path uses
     * quoteBatchSize.
     */
    private final int mapBatchSize;
    private final int quoteBatchSize = 50;
    /**
     * Number of responses the viewMode 2 path waits for; it is compared with
     * completedMixedBatches.
     */
    private int expectedMixedRequests;
    /**
     * In viewMode 1 this is twice the number of quote batches, because completion is counted on
     * the two extra-field requests each batch sends, not on the quote responses.
     */
    private int expectedQuoteRequests;
    private long ownerId;
    private Portfolio currentPortfolio;
    /**
     * Read by dispatchByMode and fetchMixedQuotes only after the stock list arrives, so a second
     * loadQuotes before then also changes the path of the first load.
     */
    private int viewMode;
    /**
     * Number of responses fetchRealtimeQuotes waits for; it is compared with
     * completedDelayRequests.
     */
    private int expectedDelayRequests;

    /**
     * These counters are reset at the start of their own path rather than here, so each new load
     * restarts them.
     */
    private int completedMapBatches = 0;
    private int completedMixedBatches = 0;
    private int completedExtraRequests = 0;
    private int completedDelayRequests = 0;

    public PortfolioQuoteLoader2() {
        mapBatchSize = 200;
    }

    public void loadQuotes(long ownerId, Portfolio currentPortfolio, int viewMode,
                           ResponseListener<List<StockQuote>> responseListener) {
        this.ownerId = ownerId;
        this.currentPortfolio = currentPortfolio;
        this.viewMode = viewMode;
        // A negative ownerId marks the current user. Only the id -24 path uses this, sending
        // AccountSession's getTokenTime() value instead of ownerId.
        boolean isCurrentUser = ownerId < 0;
        // Id -24 is checked first and wins in every viewMode. Id -8 takes the all-stocks path only
        // in viewMode 1; in other modes it falls through to the per-portfolio load.
        if (currentPortfolio.getId() == -24) {
            loadDefaultPortfolioStocks(ownerId, responseListener, isCurrentUser);
        } else if (viewMode == 1 && currentPortfolio.getId() == -8) {
            loadAllPortfolioQuotes(ownerId, responseListener);
        } else {
            loadPortfolioStocks(ownerId, currentPortfolio, viewMode, responseListener);
        }
    }

    private void loadAllPortfolioQuotes(long ownerId,ResponseListener<List<StockQuote>>
            responseListener) {
        // Passes a null portfolio id with the fixed arguments 1, 1, 10000, whereas
        // loadPortfolioStocks passes the portfolio id and viewMode.
        StockModuleManager.getInstance().getBasicApi().getPortfolioStocks(ownerId, null, 1, 1, 10000, new
                        ResponseListener<List<PortfolioStock>>() {
                    @Override
                    public void onResponse(List<PortfolioStock> allStocks) {
                        // A null or empty list is answered at once with an empty list, so no quote
                        // request is made.
                        if (null != allStocks && allStocks.size() > 0) {
                            fetchQuotesForStocks(allStocks, responseListener);
                        } else {
                            responseListener.onResponse(new ArrayList<StockQuote>());
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        responseListener.onErrorResponse(error);
                    }
                });

    }

    private void loadPortfolioStocks(long ownerId,Portfolio currentPortfolio,int viewMode,
                                    ResponseListener<List<StockQuote>> responseListener) {
        StockModuleManager.getInstance().getBasicApi().getPortfolioStocks(ownerId,
                currentPortfolio.getId(), viewMode, 1, 10000,
                new ResponseListener<List<PortfolioStock>>() {
            @Override
            public void onResponse(List<PortfolioStock> portfolioStocks) {
                if (null != portfolioStocks && portfolioStocks.size() > 0) {
                    fetchQuotesForStocks(portfolioStocks, responseListener);
                } else {
                    responseListener.onResponse(new ArrayList<StockQuote>());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                responseListener.onErrorResponse(error);
            }
        });

    }

    private void loadDefaultPortfolioStocks(long ownerId, final ResponseListener<List<StockQuote>>
            responseListener, boolean isCurrentUser) {
        // Uses getStockApi rather than getBasicApi, with the fixed arguments 1 and 50.
        StockModuleManager.getInstance().getStockApi().fetchCubeList
                (isCurrentUser ? AccountSession.getInstance().getTokenTime() : ownerId, 1, 50, new
                        ResponseListener<ArrayList<PortfolioStock>>() {
                            @Override
                            public void onResponse(ArrayList<PortfolioStock> followingList) {
                                if (null != followingList && followingList.size() > 0) {
                                    fetchQuotesForStocks(followingList, responseListener);
                                } else {
                                    responseListener.onResponse(new ArrayList<StockQuote>());
                                }
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                responseListener.onErrorResponse(error);
                            }
                        });

    }
//聚合不同的行情类型
    private void fetchQuotesForStocks(List<PortfolioStock> stocks, ResponseListener<List<StockQuote>>
            responseListener) {
        // Must run before dispatchByMode, because fetchGroupedQuotes reads the selected flag set
        // here to split delayed symbols from realtime ones. The flags are written onto the
        // caller's PortfolioStock objects in place.
        limitStockFlags(stocks);
        dispatchByMode(stocks, responseListener);
    }

    /**
     * Counts HK-type stocks that are not delay-exempt while the user lacks realtime privilege, and
     * marks every such stock after the first 20 in list order as selected. With 25 such stocks,
     * the first 20 keep their flag and the last 5 become selected. The flag is only ever set to
     * true here, never cleared, and nothing is counted when the user has realtime privilege.
     */
    private void limitStockFlags(List<PortfolioStock> stocks) {
        int counter = 0;
        for (PortfolioStock stock : stocks) {
            if (StockUtils.isHkType(stock.getType())) {
                if (!UserPrivilegeManager.getInstance().isRealtime() && !StockUtils.isDelayExemptType(stock.getType())) {
                    if (counter >= 20) {
                        stock.setSelected(true);
                    }
                    counter++;
                }
            }
        }
    }

    private void dispatchByMode(List<PortfolioStock> stocks, ResponseListener<List<StockQuote>>
            responseListener) {
        // Every caller in this class passes a non-empty list; if one were empty, nothing would be
        // sent and the listener would never be called.
        if (stocks == null || stocks.size() == 0) {
            return;
        }

        // A viewMode other than 1, 2 or 3 sends no request, so the listener gets neither a
        // response nor an error.
        switch (viewMode) {
            case 1:
                fetchGroupedQuotes(stocks, responseListener);
                break;
            case 3:
                fetchMapQuotes(stocks, responseListener);
                break;
            case 2:
                fetchConvertedQuotes(stocks, responseListener);
                break;
        }
    }

    private void fetchGroupedQuotes(List<PortfolioStock> stocks, final ResponseListener<List<StockQuote>> responseListener) {
        List<String> delaySymbols = new ArrayList<>();
        List<String> realtimeSymbols = new ArrayList<>();
        List<String> futuresSymbols = new ArrayList<>();
        for (int i = 0; i < stocks.size(); i++) {
            PortfolioStock stock = stocks.get(i);
            // Futures get their own list only when canCancel() is false; otherwise they are split
            // like any other stock, by the selected flag set in limitStockFlags.
            if (StockUtils.isFuturesType(stock.getType()) && !UserPrivilegeManager.getInstance().canCancel()) {
                futuresSymbols.add(stock.getSymbol());
            } else {
                if (stock.isSelected()) {
                    delaySymbols.add(stock.getSymbol());
                } else {
                    realtimeSymbols.add(stock.getSymbol());
                }
            }
        }

        final UserPrivilegeManager userPrivilegeManager = UserPrivilegeManager.getInstance();
        // With realtime privilege the delayed list is emptied into the realtime one, so no request
        // is sent with delayHK set.
        if (userPrivilegeManager.isRealtime()) {
            realtimeSymbols.addAll(delaySymbols);
            delaySymbols.clear();
        }

        completedExtraRequests = 0;
        // Computed before any request, so an early response cannot match a partial total. Each
        // quote batch of 50 leads to two extra-field requests, hence the factor 2. For example,
        // 120 realtime and 10 futures symbols give ceil(2.4) + ceil(0.2) = 3 + 1 = 4 batches and 8
        // expected responses.
        expectedQuoteRequests = (int) (Math.ceil(delaySymbols.size() / (double) quoteBatchSize) +
                Math.ceil(realtimeSymbols.size() /
                        (double) quoteBatchSize) + Math.ceil(futuresSymbols.size() / (double) quoteBatchSize)) * 2;

        // Shared by every batch of all three lists. Quotes accumulate here, and the extra-field
        // setters search the whole list.
        final List<StockQuote> rawAcquired = new ArrayList<>();

        // Delayed symbols are requested with delayHK set, realtime ones with no DelayModel, and
        // futures with delayFT set only when the user lacks realtime privilege.
        fetchQuoteBatches(delaySymbols, new DelayModel().setDelayHK(true), rawAcquired, stocks, responseListener);
        fetchQuoteBatches(realtimeSymbols, null, rawAcquired, stocks, responseListener);
        DelayModel delayModel = new DelayModel();
        delayModel.setDelayFT(!userPrivilegeManager.isRealtime());
        fetchQuoteBatches(futuresSymbols, delayModel, rawAcquired, stocks, responseListener);
    }

    /**
     * Splits symbols into groups of quoteBatchSize and sends one quote request per group. Each
     * successful response is annotated, appended to rawAcquired and then triggers fetchExtraFields
     * for the same group. No completion is counted here.
     */
    private void fetchQuoteBatches(List<String> symbols, final DelayModel delayModel,
                                   final List<StockQuote> rawAcquired, final List<PortfolioStock> stocks, final ResponseListener<List<StockQuote>> responseListener) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }

        final List<List<String>> groups = ListPartitioner.partition(symbols, quoteBatchSize);
        for (final List<String> group : groups) {
            StockModuleManager.getInstance().getBasicApi().getStockQuotes(TextFormatter.join(group, ","), delayModel,
                    new ResponseListener<List<StockQuote>>() {
                        @Override
                        public void onResponse(List<StockQuote> stockQuotes) {
                            // Only the delayed list's model has delayHK set, so only those quotes
                            // get the delay flag.
                            if (delayModel != null && delayModel.isDelayHK()) {
                                markAsDelayed(stockQuotes);
                            }

                            // Only the first quote's cybSwitch is read. The static
                            // StockUtils.cybSwitch and StockPreferences are written only when that
                            // value differs from the current static one.
                            if (stockQuotes != null && stockQuotes.size() > 0) {
                                boolean cybSwitch = stockQuotes.get(0).cybSwitch;
                                if (StockUtils.cybSwitch != cybSwitch) {
                                    StockUtils.cybSwitch = cybSwitch;
                                    StockPreferences.setChaungyebanOpen(cybSwitch);
                                }
                            }

                            // Copies remark and follow state from the matching PortfolioStock
                            // before the quotes are shared through rawAcquired.
                            applyFollowFlags(stockQuotes, stocks);

                            rawAcquired.addAll(stockQuotes);
                            // The group's quotes are already in rawAcquired when its extra-field
                            // requests go out, so the setters can find them by symbol.
                            fetchExtraFields(group, rawAcquired, stocks, responseListener);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException error) {
                            // A failed quote batch never sends its two extra-field requests, so
                            // their counts never arrive and onResponse is not called for this
                            // load.
                            responseListener.onErrorResponse(error);
                        }
                    });
        }
    }

    /**
     * Sends two requests per group: one for technical fields, and one for the valuation fields
     * named by StockSettingStore's selected keys. Each success adds one to completedExtraRequests,
     * and whichever success brings it to expectedQuoteRequests builds and delivers the result.
     * Errors are forwarded without counting, so after any failure the total is never reached; the
     * listener may get one onErrorResponse per failed request.
     */
    private void fetchExtraFields(List<String> group, final List<StockQuote> q, final List<PortfolioStock> s,
                                  final ResponseListener<List<StockQuote>> l) {
        StockModuleManager.getInstance().getBasicApi().getPercentBatchTarget(
                TextFormatter.join(group, ","), new ResponseListener<List<StockExtraFields>>() {
                    @Override
                    public void onResponse(List<StockExtraFields> stockExtraFields) {
                        completedExtraRequests++;
                        if (null != stockExtraFields && stockExtraFields.size() > 0) {
                            // Updates matching quotes anywhere in q, not only this group's. A null
                            // or empty answer still counts toward completion.
                            applyTechnicalFields(q, stockExtraFields);
                        }
                        if (completedExtraRequests == expectedQuoteRequests) {
                            List<StockQuote> quoteList = matchQuotesToStocks(q, s);
                            l.onResponse(quoteList);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        l.onErrorResponse(error);

                    }
                });

        // Read on every call, so each group uses the keys stored at the moment its quotes arrived.
        ArrayList<String> selectedKeys = StockSettingStore.getSelectedKeys();

        StockModuleManager.getInstance().getBasicApi().getOptionalBatchQuote(
                TextFormatter.join(group, ","), TextFormatter.join(selectedKeys, ","),
                new ResponseListener<List<StockExtraFields>>() {
                    @Override
                    public void onResponse(List<StockExtraFields> stockExtraFields) {

                        completedExtraRequests++;
                        if (null != stockExtraFields && stockExtraFields.size() > 0) {
                            applyValuationFields(q, stockExtraFields);
                        }
                        if (completedExtraRequests == expectedQuoteRequests) {
                            List<StockQuote> quoteList = matchQuotesToStocks(q, s);
                            l.onResponse(quoteList);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        l.onErrorResponse(error);
                    }
                });
    }

    /**
     * Builds the result in the order of stocks, appending for each stock every quote with the same
     * symbol. Stocks without a quote are left out, and duplicate quotes for one symbol all appear.
     * For stocks A, B and quotes B, A, C, the result is A, B.
     */
    private List<StockQuote> matchQuotesToStocks(List<StockQuote> rawAcquired,
                                                 List<PortfolioStock> stocks) {
        List<StockQuote> stockQuotes = new ArrayList<>();
        for (PortfolioStock stock : stocks) {
            for (StockQuote quote : rawAcquired) {
                if (TextUtils.equals(stock.getSymbol(), quote.symbol)) {
                    stockQuotes.add(quote);
                }
            }
        }
        return stockQuotes;
    }


    private void fetchMapQuotes(List<PortfolioStock> stocks, final ResponseListener<List<StockQuote>>
            listener) {
        List<String> symbols = new ArrayList<String>();
        for (PortfolioStock stock : stocks) {
            symbols.add(stock.getSymbol());
        }
        completedMapBatches = 0;
        // The division is done in float and rounded up. For example, 450 symbols give ceil(2.25) =
        // 3 batches, covering indexes 0-200, 200-400 and 400-450.
        int batchTimes = (int) Math.ceil(symbols.size() / (float) mapBatchSize);
        final Map<String, StockQuoteV4> allStockMapQuotes = new HashMap<>();
        for (int i = 0; i < batchTimes; i++) {
            List<String> partialSymbols;
            int fromIndex = i * mapBatchSize;
            int toIndex = Math.min(fromIndex + mapBatchSize, symbols.size());
            // subList returns a view of symbols; symbols is not modified after this point.
            partialSymbols = symbols.subList(fromIndex, toIndex);
            final int finalBatchTimes = batchTimes;
            StockModuleManager.getInstance().getStockApi().fetchCubeQuotes(partialSymbols, null, new ResponseListener<Map<String, StockQuoteV4>>() {

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    // Errors count as completed batches too. If a failed batch is not the last to
                    // answer, the last successful batch still reaches finalBatchTimes and delivers
                    // the quotes gathered so far, after the error has already been sent.
                    completedMapBatches++;
                    ErrorNotifier.showError(error);
                    listener.onErrorResponse(error);
                }

                @Override
                public void onResponse(Map<String, StockQuoteV4> stockQuoteMap) {
                    completedMapBatches++;
                    // Keys from later batches replace equal keys from earlier ones.
                    allStockMapQuotes.putAll(stockQuoteMap);
                    if (completedMapBatches == finalBatchTimes) {
                        // The map's order is discarded, because matchQuotesToStocks puts the
                        // quotes back into stock-list order.
                        List<StockQuote> quotes = convertQuoteMap(allStockMapQuotes);
                        List<StockQuote> quoteList = matchQuotesToStocks(quotes, stocks);
                        listener.onResponse(quoteList);
                    }

                }
            });
        }


    }

    /**
     * Sends one request per group of 50, and only while viewMode is 2; hk chooses
     * getFundDerivedQuotes over getPrivateFundProfit. All groups share one listener, which fills
     * in name and type from the portfolio stocks, appends to rawAcquired and delivers once
     * completedMixedBatches equals expectedMixedRequests.
     */
    private void fetchMixedQuotes(List<String> symbols, final boolean hk, final List<StockQuote>
            rawAcquired, final List<PortfolioStock> stocks, final ResponseListener<List<StockQuote>>
                                          responseListener) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }
        ResponseListener listener = new ResponseListener<List<StockQuote>>() {
            @Override
            public void onResponse(List<StockQuote> stockQuotes) {
                completedMixedBatches++;
                // Name and type come from the PortfolioStock with the same symbol; when symbols
                // repeat, the last match wins.
                applyNameAndType(stockQuotes, stocks);

                rawAcquired.addAll(stockQuotes);
                if (completedMixedBatches == expectedMixedRequests) {
                    List<StockQuote> quoteList = matchQuotesToStocks(rawAcquired, stocks);
                    responseListener.onResponse(quoteList);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Errors are not counted, so after one the completion total is never reached.
                responseListener.onErrorResponse(error);
            }
        };

        final List<List<String>> groups = ListPartitioner.partition(symbols, quoteBatchSize);
        for (final List<String> group : groups) {
            if (viewMode == 2) {
                if(hk){
                    StockModuleManager.getInstance().getBasicApi().getFundDerivedQuotes(TextFormatter.join
                            (group,","), listener);
                }else{
                    StockModuleManager.getInstance().getBasicApi().getPrivateFundProfit(TextFormatter.join
                            (group,","), listener);
                }

            }
        }
    }

    private void fetchConvertedQuotes(List<PortfolioStock> stocks, final ResponseListener<List<StockQuote>> responseListener) {
        List<String> cnHkSymbols = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (int i = 0; i < stocks.size(); i++) {
            PortfolioStock stock = stocks.get(i);
            // Symbols for which StockUtils.isCnHkType is true lose their first character before
            // the request, so "ab12" is sent as "b12".
            if (StockUtils.isCnHkType(stock.getType())) {
                cnHkSymbols.add(stripPrefix(stock.getSymbol()));
            } else {
                others.add(stock.getSymbol());
            }
        }
        completedMixedBatches = 0;
        // Two separately rounded batch counts. For example, 60 and 10 symbols give ceil(1.2) +
        // ceil(0.2) = 2 + 1 = 3 expected responses. Set before either call so that the first
        // response cannot finish early.
        expectedMixedRequests = (int) (Math.ceil(cnHkSymbols.size() / (double) quoteBatchSize) +
                Math.ceil(others.size() /
                        (double) quoteBatchSize));
        final List<StockQuote> rawAcquired = new ArrayList<>();
        fetchMixedQuotes(cnHkSymbols, true, rawAcquired, stocks, responseListener);
        fetchMixedQuotes(others, false, rawAcquired, stocks, responseListener);
    }


    /**
     * Refreshes quotes that are already loaded. Symbols are split by each quote's delay flag, sent
     * in groups of 50 with the matching delayed argument, and all snapshots are delivered together
     * once completedDelayRequests reaches expectedDelayRequests. An empty q gives an expected
     * count of 0 and sends nothing, so the listener is never called; errors are forwarded without
     * counting.
     */
    public void fetchRealtimeQuotes(final List<StockQuote> q,final ResponseListener<ArrayList<QuoteSnapshot>> responseListener) {
        List<String> delays = new ArrayList<>();
        List<String> reals = new ArrayList<>();
        for (int i = 0; i < q.size(); i++) {
            StockQuote quote = q.get(i);
            if (quote.isDelay()) {
                delays.add(quote.getSymbol());
            } else {
                reals.add(quote.getSymbol());
            }
        }
        completedDelayRequests = 0;
        expectedDelayRequests = (int) (Math.ceil(delays.size() / (double) quoteBatchSize) + Math
                .ceil(reals.size() / (double) quoteBatchSize));
        final ArrayList<QuoteSnapshot> quoteSnapshots = new ArrayList<>();

        if (delays.size() > 0) {
            fetchRealtimeBatches(delays, true, quoteSnapshots, responseListener);
        }
        if (reals.size() > 0) {
            fetchRealtimeBatches(reals, false, quoteSnapshots, responseListener);
        }


    }

    private void fetchRealtimeBatches(List<String> symbols, boolean delayed, final ArrayList<QuoteSnapshot> q, final ResponseListener<ArrayList<QuoteSnapshot>> responseListener) {
        ResponseListener listener = new ResponseListener<ArrayList<QuoteSnapshot>>() {
            @Override
            public void onResponse(ArrayList<QuoteSnapshot> q2) {
                completedDelayRequests++;
                q.addAll(q2);
                if (completedDelayRequests == expectedDelayRequests) {
                    // Delivers the shared list itself, which holds snapshots from both the delayed
                    // and the realtime batches in arrival order.
                    responseListener.onResponse(q);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                responseListener.onErrorResponse(error);
            }
        };
        final List<List<String>> groups = ListPartitioner.partition(symbols, quoteBatchSize);
        for (List<String> group : groups){
            StockModuleManager.getInstance().getBasicApi().getQuotesDefault(
            TextFormatter.join(group, ","), delayed,listener);
        }

    }

    /**
     * Drops the first character of a non-empty symbol; null and empty strings are returned
     * unchanged.
     */
    private String stripPrefix(String symbol) {
        if (!TextUtils.isEmpty(symbol)) {
            return symbol.substring(1);
        } else {
            return symbol;
        }

    }

    /**
     * Keys are ignored, and each StockQuoteV4 is converted with StockDataUtils.fromQuoteV4. The
     * order follows HashMap iteration and carries no meaning.
     */
    private List<StockQuote> convertQuoteMap(Map<String, StockQuoteV4> stockQuoteMap) {
        List<StockQuote> quotes = new ArrayList<>();

        for (String key : stockQuoteMap.keySet()) {
            StockQuoteV4 v4 = stockQuoteMap.get(key);
            StockQuote q = StockDataUtils.fromQuoteV4(v4);
            quotes.add(q);
        }

        return quotes;
    }

    /**
     * Sets the delay flag on every quote of a delayed batch; a null or empty list is left alone.
     */
    private void markAsDelayed(List<StockQuote> stockQuotes) {
        if (null == stockQuotes || stockQuotes.size() <= 0) {
            return;
        }
        for (StockQuote quote : stockQuotes) {
            quote.setDelay(true);
        }
    }

    /**
     * Copies valuation fields from each extra record to every quote with the same symbol, turning
     * null values into 0; accer is copied as is, null included. Returns at once when dest is
     * empty. src must not be null, which fetchExtraFields checks before calling.
     */
    private void applyValuationFields(List<StockQuote> dest, List<StockExtraFields> src) {
        if (null == dest || dest.size() <= 0) {
            return;
        }
        for (StockExtraFields extra : src) {
            for (StockQuote quote : dest) {
                if (TextUtils.equals(quote.symbol, extra.getSymbol())) {
                    quote.setDividendYield(extra.getDividendYield() == null ? 0 : extra
                            .getDividendYield());
                    quote.setPs(extra.getPs() == null ? 0 : extra.getPs());
                    quote.setPeForecast(extra.getPeForecast() == null ? 0 : extra.getPeForecast());
                    quote.setTotalShares(extra.getTotalShares() == null ? 0 : extra.getTotalShares
                            ());
                    quote.setFloatShares(extra.getFloatShares() == null ? 0 : extra.getFloatShares
                            ());
                    quote.setCapitalNetInflows(extra.getCapitalNetInflows() == null ? 0 : extra
                            .getCapitalNetInflows());
                    quote.setMainNetInflows(extra.getMainNetInflows() == null ? 0 : extra
                            .getMainNetInflows());
                    quote.setFollowers(extra.getFollowers() == null ? 0 : extra.getFollowers());
                    quote.setPcf(extra.getPcf() == null ? 0 : extra.getPcf());
                    quote.setAccer(extra.getAccer());
                    quote.setRoeTtm(extra.getRoeTtm() == null ? 0 : extra.getRoeTtm());
                    quote.setIncomeCagr(extra.getIncomeCagr() == null ? 0 : extra.getIncomeCagr());
                    quote.setNetProfitCagr(extra.getNetProfitCagr() == null ? 0 : extra
                            .getNetProfitCagr());
                }
            }
        }
    }

    /**
     * Copies the pt fields exactly as they come, without replacing nulls, to every quote with the
     * same symbol.
     */
    private void applyTechnicalFields(List<StockQuote> dest, List<StockExtraFields> src) {
        if (null == dest || dest.size() <= 0) {
            return;
        }
        for (StockExtraFields extra : src) {
            for (StockQuote quote : dest) {
                if (TextUtils.equals(quote.symbol, extra.getSymbol())) {
                    quote.setPt_cy(extra.getPt_cy());
                    quote.setPt5(extra.getPt5());
                    quote.setPt10(extra.getPt10());
                    quote.setPt20(extra.getPt20());
                    quote.setPt60(extra.getPt60());
                    quote.setPt120(extra.getPt120());
                    quote.setPt250(extra.getPt250());
                }
            }
        }
    }

    /**
     * An isFollow of 1 means followed, and any other value means not. The remark is copied even
     * when null. With repeated symbols, the last matching stock wins.
     */
    private void applyFollowFlags(List<StockQuote> dest, List<PortfolioStock> src) {
        for (StockQuote one : dest) {
            for (PortfolioStock another : src) {
                if (TextUtils.equals(one.symbol, another.getSymbol())) {
                    one.remark = another.getRemark();
                    one.setFollow(another.getIsFollow() == 1);
                }
            }
        }
    }

    private void applyNameAndType(List<StockQuote> dest, List<PortfolioStock> src) {
        for (StockQuote one : dest) {
            for (PortfolioStock another : src) {
                if (TextUtils.equals(one.symbol, another.getSymbol())) {
                    one.name = another.getStockName();
                    one.type = another.getType();
                }
            }
        }
    }

    // Applies realtime snapshots to the quotes and returns the price change per symbol
    public Map<String, Double> applyRealtimeChanges(List<StockQuote> q, List<QuoteSnapshot> snapshots) {
        // Each delta is the new price minus the old price for that symbol, taken before the quote
        // is updated. A symbol with several matching snapshots keeps the last delta.
        Map<String, Double> deltas = new HashMap<>();
        for (int i = 0; i < snapshots.size(); i++) {
            QuoteSnapshot snapshot = snapshots.get(i);
            for (StockQuote quote : q) {
                if (TextUtils.equals(snapshot.symbol, quote.symbol)) {
                    // A non-null tradeSession other than 2 updates only the pp fields, and only
                    // for types where StockUtils.hasPrePostMarket is true; other types get no
                    // delta. Either way the regular fields below are skipped. A null tradeSession
                    // takes the same path as 2.
                    if (snapshot.tradeSession != null && snapshot.tradeSession.intValue() != 2) {
                        if (StockUtils.hasPrePostMarket(quote.type)) {
                            // The delta is measured against ppCurrent before it is replaced; a
                            // null current gives 0.0.
                            deltas.put(snapshot.symbol, snapshot.current == null ? 0.0
                                    : snapshot.current.doubleValue() - quote.ppCurrent);
                            quote.setPpChange(snapshot.change == null ? quote.ppChange : snapshot.change.floatValue());
                            quote.setPpCurrent(snapshot.current == null ? quote.ppCurrent : snapshot.current.doubleValue());
                            quote.setPpPercent(snapshot.percent == null ? quote.ppPercent : snapshot.percent.floatValue());
                            quote.setPpTimestamp(snapshot.timestamp);
                        }
                        continue;
                    }
                    // A null current keeps the old price, giving a delta of 0. With a current
                    // price of 10.0 and a snapshot of 10.5, the delta is 0.5.
                    double newCurrent;
                    if (snapshot.current == null) {
                        newCurrent = quote.current;
                    } else {
                        newCurrent = snapshot.current;
                    }
                    // Read before setCurrent so that the delta uses the old price.
                    double oldCurrent = quote.getCurrent();
                    deltas.put(snapshot.symbol, newCurrent - oldCurrent);
                    quote.setCurrent(newCurrent);
                    quote.setChange(snapshot.change == null ? quote.change : snapshot.change.doubleValue());
                    quote.setPercent(snapshot.percent == null ? quote.percent : snapshot.percent.floatValue());
                    quote.setVolume(snapshot.volume == null ? quote.volume : snapshot.volume.doubleValue());
                    quote.setAmount(snapshot.amount == null ? quote.amount : snapshot.amount.doubleValue());
                    // Unlike the other fields, a null turnover rate does not keep the old value
                    // but shows "--". A rate of 3.456 becomes "3.46%", using the default locale's
                    // decimal separator.
                    quote.setTurnoverRate(snapshot.turnoverRate == null ? "--"
                            : String.format("%.2f%%", snapshot.turnoverRate));
                    quote.setMarketCapital(snapshot.marketCapital == null ? quote.marketCapital
                            : snapshot.marketCapital.doubleValue());
                    quote.setFloatMarketCapital(snapshot.floatMarketCapital == null ? quote.floatMarketCapital
                            : snapshot.floatMarketCapital.doubleValue());
                    quote.setYearChange(snapshot.current_year_percent == null ? quote.current_year_percent
                            : snapshot.current_year_percent.doubleValue());
                }
            }
        }
        return deltas;
    }
}
