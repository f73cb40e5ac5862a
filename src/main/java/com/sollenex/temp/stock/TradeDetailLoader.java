/*
 * Keeps a heartbeat subscription for quotes on one symbol or a comma-joined batch, driven by
 * QuoteRequestParams. On poll start and on retry it fetches quote snapshots over HTTP and posts a
 * QuoteUpdateEvent for each one. For a single symbol it also fetches the 30 most recent trade
 * ticks and posts them as a sticky QuoteUpdateConfig. A sticky TradeText whose text matches the
 * symbol triggers the tick fetch again. stop() unregisters the loader from EventBus when it is
 * registered.
 */
package com.sollenex.temp.stock;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.zalrino.messageplatform.io.Request;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.stock.tradedata.QuoteUpdateConfig;
import com.sollenex.temp.stock.tradedata.TradeText;
import com.sollenex.util.StockUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TradeDetailLoader extends HeartbeatTask {
    public TradeDetailLoader(long base) {
        super(base);
    }

    /**
     * Runs only when params are set. Quotes are requested before trade details, and the two run
     * independently.
     */
    private void requestIfParamsSet()
    {
        if (getParams() == null) {
            return;
        }
        requestQuotes();
        sendRequest();
    }

    /**
     * Trade details are skipped for batch params (a comma in the symbol string) and for a US quote
     * while the user is not logged in.
     */
    private void sendRequest() {
        if (hasMultipleSymbols()) {
            return;
        }
        if (isRestricted()) {
            return;
        }

        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return;
        }

        // Resolved before the listener is built: 2 when forceRefresh is set and isReadOnly() is
        // true, 1 for CN or HK quotes, otherwise null.
        Integer requestType = getRequestType();
        final ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                JsonObject data = (JsonObject)response;
                handleResponse(data);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.warn("http-fail，" +error.getMessage());
            }

            public void handleResponse(JsonObject data) {
                appProvider.post(() -> publishDetails(data));
            }

            // Parses on the provider's posted task and publishes only when parsing returned a
            // list. The symbol is read at publish time, so it reflects the params current at that
            // moment.
            private void publishDetails(JsonObject data) {
                ArrayList<TradeTick> details = parseTradeDetails(data);
                if (details != null) {
                    try {
                        QuoteUpdateConfig config = new QuoteUpdateConfig(details);
                        config.code = getSymbol();
                        config.enabled = true;
                        EventBus.getDefault().postSticky(config);
                        LogManager.instance.debug("http-明细更新成功");
                    } catch (Exception e) {
                        LogManager.instance.failure(e.getMessage() + "");
                    }
                }
            }
        };
        // Asks for 30 ticks for the current symbol; the second argument is passed as null.
        appProvider.getStockManager().getHistoryTrades(getSymbol(), null, 30, requestType, listener);
    }

    /**
     * Expects the shape {"data": {"items": [...]}} and uses a TypeToken so Gson produces an
     * ArrayList of TradeTick; a null reply yields null.
     */
    private ArrayList<TradeTick> parseTradeDetails(JsonObject data) {
        if (data != null) {
            JsonObject json = data.getAsJsonObject("data");

            Type listType = new TypeToken<ArrayList<TradeTick>>() {
            }.getType();
            ArrayList<TradeTick> items = GsonHolder.GsonProvider.get().fromJson(json.get("items").getAsJsonArray(), listType);

            return items;
        }
        return null;
    }

    private void requestQuotes()
    {
        if (TextUtils.isEmpty(getSymbol())) {
            return;
        }

        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return;
        }

        QuoteRequestParams params = (QuoteRequestParams) getParams();
        // 解析 params 并根据 quote 类型请求行情
        if (params != null && params.quote != null && params.quote.symbol != null) {
            // Single-quote path: a one-element list whose request flag comes from
            // hasBrokerRight(), that is supportsSide for the quote type.
            boolean isMarketOpen = hasBrokerRight();
            List<String> symbols = new ArrayList<>();
            symbols.add(params.quote.symbol);
            requestQuoteBatch(appProvider, symbols, isMarketOpen);
        } else {
            List<QuoteRequestParams.SymbolItem> symbolList = getSymbolList();
            if (symbolList == null) {
                return;
            }
            List<String> cn = new ArrayList<>();
            List<String> fund = new ArrayList<>();
            List<String> futures = new ArrayList<>();
            List<String> bond = new ArrayList<>();
            List<String> us = new ArrayList<>();
            List<String> others = new ArrayList<>();
            // Each symbol goes into the first group whose check matches, tested in the order CN,
            // fund, future, US, bond; anything unmatched falls into others.
            for (int i = 0; i < symbolList.size(); i++) {
                QuoteRequestParams.SymbolItem item = symbolList.get(i);
                if (StockUtils.isCnStock(item.type)) {
                    cn.add(item.symbol);
                } else if (StockUtils.isFund(item.type)) {
                    fund.add(item.symbol);
                } else if (StockUtils.isFuture(item.type)) {
                    futures.add(item.symbol);
                } else if (StockUtils.isUsStock(item.type)) {
                    us.add(item.symbol);
                } else if (StockUtils.isBond(item.type)) {
                    bond.add(item.symbol);
                } else {
                    others.add(item.symbol);
                }
            }
            // When the inherited responded flag is set and the batch holds US symbols, only the US
            // group is requested again. Otherwise every group is sent with its own capability
            // flag, and others is sent with false.
            if (responded && us.size() > 0) {
                boolean isMarketOpen = appProvider.getTradeCapabilities().isLoggedIn();
                requestQuoteBatch(appProvider, us, isMarketOpen);
            } else {
                requestQuoteBatch(appProvider, cn, appProvider.getTradeCapabilities().isReadOnly());
                requestQuoteBatch(appProvider, fund, appProvider.getTradeCapabilities().isReadOnly());
                requestQuoteBatch(appProvider, futures, appProvider.getTradeCapabilities().canCancel());
                requestQuoteBatch(appProvider, bond, appProvider.getTradeCapabilities().isReadOnly());
                requestQuoteBatch(appProvider, us, appProvider.getTradeCapabilities().isLoggedIn());
                requestQuoteBatch(appProvider, others, false);
            }
        }
    }

    /**
     * Empty or null lists send nothing. Otherwise the symbols are split by ListPartitioner with a
     * size of 50, and one HTTP call is made per chunk.
     */
    private void requestQuoteBatch(final CoreMethodProvider appProvider, List<String> symbolList, boolean isOpen) {
        if (symbolList == null || symbolList.size() == 0) {
            return;
        }
        List<List<String>> batch = ListPartitioner.partition(symbolList, 50);
        for (List<String> symbols : batch) {
            // Read per chunk. For batch params without a quote this is false, which gives a
            // session value of 2 below.
            Boolean marketOpen = isMarketOpen();
            ResponseListener callback = new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    handleQuotes((ArrayList<QuoteSnapshot>) response);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    LogManager.instance.warn("http-fail，" + error.getMessage());
                }

                public void handleQuotes(ArrayList<QuoteSnapshot> dataList) {
                    if (dataList == null || dataList.size() <= 0) return;
                    try {
                        LogManager.instance.debug("requestHttpQuotec StockQuote:" + dataList);
                        for (int i = 0; i < dataList.size(); i++) {
                            QuoteSnapshot quote = dataList.get(i);
                            QuoteUpdateEvent event;
                            // A tradeSession of 3 produces an after-hours event; every other
                            // value, including null, uses the default constructor.
                            if (quote.tradeSession != null && quote.tradeSession.intValue() == 3) {
                                event  = new QuoteUpdateEvent(quote, QuoteUpdateHours.AFTER);
                            } else {
                                event  = new QuoteUpdateEvent(quote);
                            }
                            event.pending = true;
                            // Posted as a normal event, not a sticky one, so only subscribers
                            // registered at this moment receive it.
                            EventBus.getDefault().post(event);
                        }
                        LogManager.instance.debug("http-股价更新成功");
                    } catch (Exception e) {
                        LogManager.instance.info(e.getMessage() + "");
                    }
                }
            };
            // 3 when isMarketOpen() is true, else 2. isOpen is passed as the first flag and its
            // negation as the next two.
            int ts = marketOpen ? 3 : 2;
            appProvider.getStockManager().getQuotesFull(StringFormatter.join(symbols, ""), isOpen, !isOpen, !isOpen, ts, callback);
        }
    }

    @Override
    protected void onRetry() {
        requestIfParamsSet();
    }

    /**
     * Drops keep-alive when a US symbol is present, as the single quote or anywhere in the list,
     * and the user is not logged in; otherwise the base class decides.
     */
    @Override
    protected boolean isKeepAlive() {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider != null && getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();

            if (params != null && params.quote != null && StockUtils.isUsStock(params.quote.getType()) && !appProvider.getTradeCapabilities().isLoggedIn()) {
                return false;
            }

            if (getSymbolList() != null) {

                for (QuoteRequestParams.SymbolItem symbolItem : getSymbolList()) {
                    if (StockUtils.isUsStock(symbolItem.type) && !appProvider.getTradeCapabilities().isLoggedIn()) {
                        return false;
                    }
                }
            }
        }

        return super.isKeepAlive();
    }

    @Override
    protected Request createRequest() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            return Request.getQuotesSub(getSymbol(), params.requestType);
        }
        return null;
    }

    @Override
    protected Request createCancelRequest() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            return Request.cancelQuotesSub(getSymbol(), params.requestType);
        }
        return null;
    }

    @Override
    public void stop() {
        super.stop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky subscriber: a matching TradeText refreshes the trade details once and is then
     * removed, so it is not delivered again on a later registration.
     */
    @Subscribe(sticky = true)
    public void onReceiveEventRefreshDetailHttp(TradeText config) {
        if (TextUtils.equals(config.text, getSymbol())) {
            sendRequest();
            EventBus.getDefault().removeStickyEvent(config);
        }
    }

    /**
     * Prefers the comma-joined symbols string over quote.symbol, so batch params return the whole
     * "A,B" string.
     */
    private String getSymbol() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            if (params != null && params.symbols != null) {
                return params.symbols;
            }
            if (params != null && params.quote != null) {
                return params.quote.symbol;
            }
        }
        return null;
    }

    /**
     * Returns null for an empty list as well as a missing one, so callers only need a null check.
     */
    private List<QuoteRequestParams.SymbolItem> getSymbolList() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            if (params != null && params.symbolList != null && params.symbolList.size() > 0) {
                return params.symbolList;
            }
        }
        return null;
    }

    private boolean hasMultipleSymbols() {
        String symbol = getSymbol();
        return symbol != null && symbol.contains(",");
    }

    private boolean isRestricted() {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return false;
        }
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            if (params != null && params.quote != null && params.quote.symbol != null && StockUtils.isUsStock(params.quote.getType())) {
                return !appProvider.getTradeCapabilities().isLoggedIn();
            }
        }
        return false;
    }

    /**
     * True only for a trading-type quote whose market statusId is 6, 7 or 8; a missing market or
     * quote gives false.
     */
    private boolean isMarketOpen() {
        if (getParams() == null) {
            return false;
        }
        QuoteRequestParams params = (QuoteRequestParams) getParams();
        if (params != null && params.quote != null) {
            StockQuote.Market market = params.quote.market;
            if (market == null) {
                return false;
            }
            boolean tradeType = StockUtils.isTradingType(params.quote.type, params.quote.getSubType());
            boolean isOpen = tradeType && (market.statusId == 6 || market.statusId == 7 || market.statusId == 8);
            return isOpen;
        }
        return false;
    }

    @Override
    protected void onPollStart() {
        requestIfParamsSet();
    }

    /**
     * Batch params always send. Otherwise a fund quote needs supportsAction, and everything else
     * sends as long as the provider exists.
     */
    @Override
    protected boolean shouldSend() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            if (params.symbols != null && params.symbols.contains(",")) {
                return true;
            }
        }
        return hasRight();
    }

    private boolean hasRight() {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return false;
        }

        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            if (params.quote != null && StockUtils.isFund(params.quote.type)) {
                return appProvider.getTradeCapabilities().supportsAction(params.quote.type);
            }
        }
        return true;
    }

    /**
     * Used only on the single-quote path; it is false whenever the provider, the params or the
     * quote is missing.
     */
    private boolean hasBrokerRight() {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return false;
        }

        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            if (params.quote != null) {
                return appProvider.getTradeCapabilities().supportsSide(params.quote.type);
            }
        }
        return false;
    }

    private Integer getRequestType() {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return null;
        }

        if (getParams() != null) {
            QuoteRequestParams quoteParams = (QuoteRequestParams) getParams();
            if (quoteParams.forceRefresh && appProvider.getTradeCapabilities().isReadOnly()) {
                return 2;
            }
            if (quoteParams.quote != null) {
                return (StockUtils.isCnStock(quoteParams.quote.type) || StockUtils.isHkStock(quoteParams.quote.type)) ? 1 : null;
            }
        }
        return null;
    }
}
