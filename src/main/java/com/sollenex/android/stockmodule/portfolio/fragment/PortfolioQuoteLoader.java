/*
 * Loads the stocks of one portfolio group, then fetches their quotes in batches of up to 50
 * symbols, adds fund statistics to each batch, and hands the caller one list ordered like the
 * portfolio. loadQuotes starts a callback chain: stock list, then excess-stock flagging, then a
 * three-way split of symbols into delayed HK, plain and FT groups, then one quote request per
 * batch, each followed by one fund-statistics request. The batches share one quote list and the
 * completedRequests/pendingRequestCount fields. The listener gets its answer when the last batch's
 * statistics return. fetchRealtimeQuotes and updateQuotesFromRealtime later refresh prices on an
 * already loaded list.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.model.FundInfo;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.ListPartitioner;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioQuoteLoader {
    /**
     * Must stay equal to the 50.0 divisor used when pendingRequestCount is computed, or the number
     * of partitions will differ from the expected count and completion will not line up.
     */
    private final int batchSize = 50;
    private long userId;
    private Portfolio portfolio;
    /**
     * Stored by loadQuotes and read by fetchGroupedQuotes, not passed along the callback chain.
     */
    private int category;
    /**
     * Total quote batches expected across all three symbol groups; compared against
     * completedRequests to detect the end of a load.
     */
    private int pendingRequestCount;
    private int completedRequests = 0;
    private int spareCount = 0;

    /**
     * Results arrive asynchronously through listener; the stored fields are read later by
     * callbacks of this same instance.
     */
    public void loadQuotes(long uid, Portfolio pfItem, final int category, final ResponseListener<ArrayList<StockQuote>> listener) {
        this.userId = uid;
        this.portfolio = pfItem;
        this.category = category;
        fetchPortfolioStocks(uid, pfItem, category, listener);
    }

    private void fetchPortfolioStocks(long uid, final Portfolio pfItem, final int category, final ResponseListener<ArrayList<StockQuote>> listener) {
        // Asks for the first page with room for up to 10000 stocks, so the group is read in one
        // response.
        StockModuleManager.getInstance().getBasicApi().getPortfolioStocks(uid, pfItem.getId(),
                category, 1, 10000, new ResponseListener<List<PortfolioStock>>() {
                    @Override
                    public void onResponse(List<PortfolioStock> xqStocks) {
                        // A null or empty group finishes at once with an empty list and sends no
                        // quote request.
                        if (xqStocks != null && xqStocks.size() > 0) {
                            handleStocks(xqStocks, listener);
                        } else {
                            listener.onResponse(new ArrayList<StockQuote>());
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        listener.onErrorResponse(error);
                    }
                });
    }

    private void handleStocks(List<PortfolioStock> xqStocks, final ResponseListener<ArrayList<StockQuote>> listener) {
        // The over-limit flags are written onto the same PortfolioStock objects that are passed on
        // to the quote steps.
        flagExcessStocks(xqStocks);
        fetchGroupedQuotes(xqStocks, listener);
    }

    // Without the permission, limited stocks past the first 20 are flagged
    private void flagExcessStocks(List<PortfolioStock> xqStocks) {
        int stockCount = 0;
        for (PortfolioStock stock : xqStocks) {
            if (StockUtils.isHKType(stock.getType())) {
                if (!UserPrivilegeManager.getInstance().isRealtime() && !StockUtils.isLimitExemptType(stock.getType())) {
                    // Example without the realtime privilege: with 25 qualifying HK stocks, counts
                    // 0 to 19 stay unflagged and the last five get overLimit. Exempt types are not
                    // counted at all.
                    if (stockCount >= 20) {
                        stock.setOverLimit(true);
                    }
                    stockCount++;
                }
            }
        }
    }


    private void fetchGroupedQuotes(List<PortfolioStock> stocks, ResponseListener<ArrayList<StockQuote>> listener) {
        if (stocks == null || stocks.size() == 0) {
            return;
        }
        // Only category 1 goes on to request quotes; other categories stop here.
        if (category == 1) {
            fetchQuotesByMarket(stocks, listener);
        }
    }

    private void fetchQuotesByMarket(List<PortfolioStock> stocks, final ResponseListener<ArrayList<StockQuote>> listener) {
        List<String> needDelayHKSymbols = new ArrayList<>();
        List<String> symbols = new ArrayList<>();
        List<String> needDelayFTSymbols = new ArrayList<>();
        for (int i = 0; i < stocks.size(); i++) {
            PortfolioStock stock = stocks.get(i);
            // FT symbols are split out only when the user lacks the canCancel privilege. The check
            // comes before the delayed-HK test, so an FT stock never lands in the HK group.
            if (StockUtils.isFTType(stock.getType())
                    && !UserPrivilegeManager.getInstance().canCancel()) {
                needDelayFTSymbols.add(stock.getSymbol());
            } else if (stock.isDelayedHK()) {
                needDelayHKSymbols.add(stock.getSymbol());
            } else {
                symbols.add(stock.getSymbol());
            }
        }
        //有实时港股权限的没有延时港股
        UserPrivilegeManager privilegeManager = UserPrivilegeManager.getInstance();
        if (privilegeManager.isRealtime()) {
            // Moving them into the plain group means they are fetched with a null delay model and
            // are not marked delayed.
            symbols.addAll(needDelayHKSymbols);
            needDelayHKSymbols.clear();
        }
        // Reset here so the counters cover only the batches of this load.
        completedRequests = 0;
        // Must be set before any batch is sent, because callbacks compare against it. Example: 120
        // delayed HK, 30 plain and 0 FT symbols give ceil(2.4)+ceil(0.6)+0 = 3+1+0 = 4 batches.
        pendingRequestCount = (int) (Math.ceil(needDelayHKSymbols.size() / 50.0) + Math.ceil(symbols.size() / 50.0) + Math.ceil(needDelayFTSymbols.size() / 50.0));
        // Shared by every batch callback of all three groups; results are appended in arrival
        // order and reordered only at the end.
        final ArrayList<StockQuote> aggregatedQuotes = new ArrayList<>();
        this.fetchQuoteBatches(needDelayHKSymbols, new DelayModel().setDelayHK(true), aggregatedQuotes, stocks, listener);
        this.fetchQuoteBatches(symbols, null, aggregatedQuotes, stocks, listener);
        DelayModel delayModel1 = new DelayModel();
        // The FT delay flag is only raised for users whose quotes are not realtime.
        delayModel1.setDelayFT(!privilegeManager.isRealtime());
        this.fetchQuoteBatches(needDelayFTSymbols, delayModel1, aggregatedQuotes, stocks, listener);
    }

    private void fetchQuoteBatches(List<String> symbols, DelayModel delayModel, final ArrayList<StockQuote> aggregatedQuotes, final List<PortfolioStock> stocks, final ResponseListener<ArrayList<StockQuote>> listener) {
        if (symbols == null || symbols.size() == 0) {
            return;
        }
        final List<List<String>> stockPartition = ListPartitioner.partition(symbols, this.batchSize);
        for (final List<String> partition : stockPartition) {
            StockModuleManager.getInstance().getBasicApi().getStockQuotes(TextFormatter.join(partition, ","), delayModel, new ResponseListener<List<StockQuote>>() {
                @Override
                public void onResponse(List<StockQuote> result) {
                    // Only the delayed-HK group has its quotes flagged as delayed; the FT delay
                    // model does not set this flag.
                    if (delayModel != null && delayModel.isDelayHK()) {
                        markDelayed(result);
                    }
                    applyRemarks(result, stocks);
                    aggregatedQuotes.addAll(result);
                    // The batch is counted only when its fund-statistics call returns, so a batch
                    // finishes after both requests succeed.
                    fetchFundInfo(partition, aggregatedQuotes, stocks, listener);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    listener.onErrorResponse(error);
                }
            });
        }
    }

    private void fetchFundInfo(List<String> partition, final ArrayList<StockQuote> stockQuotes, final List<PortfolioStock> stocks, final ResponseListener<ArrayList<StockQuote>> listener) {
        StockModuleManager.getInstance().getBasicApi().getCapitalStatistics(TextFormatter.join(partition, ","),
                new ResponseListener<ArrayList<FundInfo>>() {
                    @Override
                    public void onResponse(ArrayList<FundInfo> result) {
                        // Counted even when the statistics list is null or empty, so a batch with
                        // no fund data still completes.
                        completedRequests++;
                        if (result != null && result.size() > 0) {
                            applyFundInfo(stockQuotes, result);
                        }
                        // The batch that makes the count reach pendingRequestCount triggers the
                        // single final response.
                        if (completedRequests == pendingRequestCount) {
                            ArrayList<StockQuote> sorted = matchQuotesToStocks(stockQuotes, stocks);
                            listener.onResponse(sorted);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // The original error is replaced by one with the message "NO_FUND".
                        // completedRequests is not incremented, so the count for this load can no
                        // longer reach pendingRequestCount.
                        listener.onErrorResponse(new SNBFClientException("NO_FUND"));
                    }
                }
        );
    }

    /**
     * Output follows the portfolio's stock order. A quote whose symbol matches no stock is
     * dropped, and a symbol listed twice in stocks yields the matching quote twice.
     */
    private ArrayList<StockQuote> matchQuotesToStocks(List<StockQuote> quotes, List<PortfolioStock> stocks) {
        ArrayList<StockQuote> resultQuotes = new ArrayList<>();
        for (PortfolioStock stock : stocks) {
            for (StockQuote quote : quotes) {
                if (stock.getSymbol().equals(quote.symbol)) {
                    resultQuotes.add(quote);
                }
            }
        }
        return resultQuotes;
    }

    private void markDelayed(List<StockQuote> stockQuotes) {
        if (stockQuotes == null || stockQuotes.size() <= 0) {
            return;
        }
        for (StockQuote quote : stockQuotes) {
            quote.setDelay(true);
        }
    }

    private void applyFundInfo(List<StockQuote> stockQuotes, ArrayList<FundInfo> fundInfos) {
        if (stockQuotes == null || stockQuotes.size() <= 0) {
            return;
        }
        // Runs over every quote gathered so far, not only the current batch, and copies the six
        // statistics onto each quote whose symbol matches.
        for (FundInfo fundInfo : fundInfos) {
            for (StockQuote stockQuote : stockQuotes) {
                if (stockQuote.symbol.equals(fundInfo.getSymbol())) {
                    stockQuote.setAmountNet(fundInfo.getAmount());
                    stockQuote.setAmount_ratio(fundInfo.getAmountRatio());
                    stockQuote.setSum3(fundInfo.getSum3());
                    stockQuote.setSum3_ratio(fundInfo.getSum3Ratio());
                    stockQuote.setSum10(fundInfo.getSum10());
                    stockQuote.setSum10_ratio(fundInfo.getSum10Ratio());
                }
            }
        }
    }

    private void applyRemarks(List<StockQuote> stockQuotes, List<PortfolioStock> stocks) {
        for (StockQuote stockQuote : stockQuotes) {
            for (PortfolioStock stock : stocks) {
                // If stocks holds the same symbol more than once, the remark of the last match is
                // the one kept.
                if (stockQuote.symbol.equals(stock.getSymbol())) {
                    stockQuote.remark = stock.getRemark();
                }
            }
        }
    }

    /**
     * Asks for the realtime snapshots of the given quotes in one request; HK quotes come delayed
     * unless the user's HK quotes are realtime.
     */
    public void fetchRealtimeQuotes(List<StockQuote> quotes, ResponseListener<ArrayList<QuoteSnapshot>> listener) {
        List<String> symbols = new ArrayList<>();
        for (StockQuote quote : quotes) {
            symbols.add(quote.getSymbol());
        }
        // All symbols go in one comma-joined request with no 50-symbol batching.
        StockModuleManager.getInstance().getBasicApi().getQuotesDefault(TextFormatter.join(symbols, ","),
                !UserPrivilegeManager.getInstance().isRealtime(), listener);
    }

    /**
     * Returns, per matched symbol, the new current price minus the old one. Example: old 10.0 and
     * snapshot 10.4 give 0.4. A null snapshot price is treated as 0, giving minus the old price. A
     * repeated snapshot symbol overwrites the earlier map entry.
     */
    public Map<String, Double> updateQuotesFromRealtime(List<StockQuote> result, List<QuoteSnapshot> snapshots) {
        Map<String, Double> changes = new HashMap<>();
        for (int i = 0; i < snapshots.size(); i++) {
            QuoteSnapshot mostRecent = snapshots.get(i);
            for (StockQuote stockQuote : result) {
                if (mostRecent.symbol.equals(stockQuote.symbol)) {
                    double current = mostRecent.current == null ? 0 : mostRecent.current;
                    double previousCurrent = stockQuote.getCurrent();
                    changes.put(mostRecent.symbol, current - previousCurrent);
                    stockQuote.setCurrent(current);
                    stockQuote.setChange(mostRecent.change == null ? 0 : mostRecent.change);
                    stockQuote.setPercent(mostRecent.percent == null ? 0.0F : mostRecent.percent.floatValue());
                }
            }
        }
        return changes;
    }
}
