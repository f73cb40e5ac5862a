/*
 * Keeps a heartbeat subscription to one symbol's order book ("pankou") and, on poll start and on
 * retry, also fetches that order book and the broker queue over HTTP. Each HTTP result is handed
 * to the app provider's post(), parsed there, and published as a sticky EventBus event:
 * PankouHolder for the order book, BrokerPair for brokers. Everything depends on
 * PankouRequestParams being set through setParams, which also caches the quote for the permission
 * checks. The CoreMethodProvider is looked up from RouterFacade on every call, and each path
 * quietly stops when that lookup returns null.
 */
package com.sollenex.temp.stock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.zalrino.messageplatform.io.Request;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.stock.tradedata.BrokerPair;
import com.sollenex.temp.stock.tradedata.PankouHolder;
import com.sollenex.util.StockUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PankouLoader extends HeartbeatTask {
    /**
     * Copy of params.quote taken in setParams; shouldRequestPankou and isSpecialType read it
     * instead of recasting the params.
     */
    private StockQuote quote;

    public PankouLoader(long base) {
        super(base);
    }

    /**
     * Requests the realtime order book for getSymbol(), passing shouldRequestPankou() as the
     * request flag, and routes the reply through the listener below.
     */
    private void fetchPankou()
    {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return;
        }

        ResponseListener callback = new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                JsonObject data = (JsonObject)response;
                handleResponse(data);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                e.printStackTrace();
                LogManager.instance.warn(e.getMessage() + "");
            }

            public void handleResponse(JsonObject data) {
                // A reply that lacks a non-null "data" member is dropped before anything is
                // posted, so no partial event reaches subscribers.
                if (data == null || !data.has("data") || data.get("data").isJsonNull()) return;
                // Parsing and posting run inside appProvider.post, so updatePankou executes
                // wherever that provider schedules work rather than on the HTTP callback.
                appProvider.post(() -> updatePankou(data));
            }

            private void updatePankou(JsonObject data) {
                // Any parse failure, such as a non-object "data" or a bad array, is logged, and no
                // event is posted for that reply.
                try {
                    PankouHolder event = new PankouHolder(parsePankou(data));
                    // The event is tagged with the current symbol, and postSticky keeps it for
                    // subscribers that register later.
                    event.connected = true;
                    event.id = getSymbol();
                    EventBus.getDefault().postSticky(event);
                    LogManager.instance.debug("http盘口更新成功");
                } catch (Exception e) {
                    LogManager.instance.error(e);
                    LogManager.instance.debug(e.getMessage() + "");
                }
            }
        };

        appProvider.getStockManager().getRealtimePankou(getSymbol(), shouldRequestPankou(), callback);
    }


    private void sendRequest() {
        if (!isSpecialType() && isTypeAllowed()) {
            return;
        }

        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return;
        }

        // Broker-queue reply handler; on error it only logs, so the previously posted sticky
        // BrokerPair stays in place.
        ResponseListener callback = new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                JsonObject data = (JsonObject)response;
                handleResponse(data);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                error.printStackTrace();
                LogManager.instance.warn("http经纪商更新失败，" + error.getMessage());
            }

            public void handleResponse(JsonObject data) {
                if (data == null) return;
                CoreMethodProvider provider = appProvider;
                appProvider.post(() -> updateBrokers(provider, data));
            }

            private void updateBrokers(CoreMethodProvider provider, JsonObject data) {
                try {
                    // Clears the broker provider's cached brokers before parsing, so the two lists
                    // are built from this reply alone.
                    provider.getBrokerProvider().clearBrokers();

                    // The same JSON object feeds both lists: parseBrokers gives the first list of
                    // the pair and parseBrokerArray the second.
                    List<StockTradeBroker> buyAsks = provider.getBrokerProvider().parseBrokers(data);
                    List<StockTradeBroker> sellAsks = provider.getBrokerProvider().parseBrokerArray(data);
                    BrokerPair pair = new BrokerPair(buyAsks, sellAsks);
                    pair.selected = true;
                    pair.label = getSymbol();

                    EventBus.getDefault().postSticky(pair);
                    LogManager.instance.debug("http经纪商更新成功" + data.toString());
                } catch (Exception e) {
                    LogManager.instance.error(e);
                    LogManager.instance.warn("http经纪商更新失败" + e.getMessage());
                }
            }
        };
        appProvider.getStockManager().getPremiumBrokerQueue(getSymbol(), callback);
    }

    /**
     * Builds a StockTradePankou from the "data" object. Each optional numeric field becomes null
     * when JsonFieldReader reports it absent, so a missing price stays null instead of becoming
     * zero.
     */
    private StockTradePankou parsePankou(JsonObject data) {
        JsonObject json = data.getAsJsonObject("data");
        List<StockTradePankou.PankouTradeItem> items = new ArrayList<>();
        StockTradePankou tradePankou = new StockTradePankou();
        tradePankou.setSymbol(JsonFieldReader.getString(json,"symbol"));
        tradePankou.setTimestamp(optLong(json, "timestamp"));
        tradePankou.setPrice(optDouble(json, "current"));
        tradePankou.setBuyPct(optDouble(json,"buypct"));
        tradePankou.setSellPct(optDouble(json,"sellpct"));
        tradePankou.setDiff(optInt(json,"diff"));
        tradePankou.setRatio(optDouble(json,"ratio"));
        tradePankou.setLevel(optInt(json,"level"));
        JsonElement ask = json.get("ask1_order_list");
        // An ask list counts as absent when the member is missing, is JSON null, or serializes to
        // the text "null"; in every such case setAsk1 receives null rather than an empty list.
        if (ask != null && !ask.isJsonNull() && !ask.toString().equals("null")) {
            tradePankou.setAsk1(JsonFieldReader.toStringList(ask.getAsJsonArray()));
        } else {
            tradePankou.setAsk1((List<String>) null);
        }
        JsonElement bid = json.get("bid1_order_list");
        if (bid != null && !bid.isJsonNull() && !bid.toString().equals("null")) {
            tradePankou.setBid1(JsonFieldReader.toStringList(bid.getAsJsonArray()));
        } else {
            tradePankou.setBid1((List<String>) null);
        }
        // Always produces exactly ten items, for i = 1 to 10, with each value read under the key
        // "" + i.
        for (int i = 1; i <= 10; i ++) {
            StockTradePankou.PankouTradeItem item = new StockTradePankou.PankouTradeItem();
            item.setBuyPrice(optDouble(json,"" + i));
            item.setBuyVolume(optLong(json,"" + i));
            item.setBuyNumber(optInt(json,"" + i));
            item.setSellPrice(optDouble(json,"" + i));
            item.setSellVolume(optLong(json,"" + i));
            item.setSellNumber(optInt(json,"" + i));
            items.add(item);
        }
        tradePankou.setTradeItems(items);
        return tradePankou;
    }

    /**
     * Wrapper that returns null for an absent field instead of delegating to
     * JsonFieldReader.getInt; optLong and optDouble below follow the same rule.
     */
    private Integer optInt(JsonObject json, String field) {
        if (JsonFieldReader.isAbsent(json, field)) return null;
        return JsonFieldReader.getInt(json, field);
    }

    private Long optLong(JsonObject json, String field) {
        if (JsonFieldReader.isAbsent(json, field)) return null;
        return JsonFieldReader.getLong(json, field);
    }

    private Double optDouble(JsonObject json, String field) {
        if (JsonFieldReader.isAbsent(json, field)) return null;
        return JsonFieldReader.getDouble(json, field);
    }

    /**
     * Retry repeats the same HTTP fetches as onPollStart but skips its isTypeAllowed check.
     */
    @Override
    protected void onRetry() {
        if (shouldFetchPankou()) {
            fetchPankou();
        }
        if (shouldFetchBrokers()) {
            sendRequest();
        }
    }

    /**
     * Subscription request for the current symbol using params.requestType; it returns null while
     * no params are set.
     */
    @Override
    protected Request createRequest() {
        if (getParams() != null) {
            PankouRequestParams params = (PankouRequestParams) getParams();
            return Request.getPankouSub(getSymbol(), params.requestType);
        }
        return null;
    }

    private String getSymbol() {
        if (getParams() != null) {
            PankouRequestParams params = (PankouRequestParams) getParams();
            return params.quote.symbol;
        }
        return null;
    }

    @Override
    protected Request createCancelRequest() {
        if (getParams() != null) {
            PankouRequestParams params = (PankouRequestParams) getParams();
            return Request.cancelPankouSub(getSymbol(), params.requestType);
        }
        return null;
    }

    /**
     * Caches the quote together with the params; passing null clears both. Any non-null params
     * object must be a PankouRequestParams, or the cast throws.
     */
    @Override
    public void setParams(HeartbeatParams params) {
        super.setParams(params);
        if (params != null) {
            this.quote = ((PankouRequestParams) params).quote;
        } else {
            this.quote = null;
        }
    }

    /**
     * Does nothing when the quote type is not allowed; otherwise it issues each HTTP fetch whose
     * flag is set in the params.
     */
    @Override
    protected void onPollStart() {
        if (!isTypeAllowed()) {
            return;
        }
        if (shouldFetchPankou()) {
            fetchPankou();
        }
        if (shouldFetchBrokers()) {
            sendRequest();
        }
    }

    @Override
    protected boolean shouldSend() {
        if (getParams() != null) {
            return isTypeAllowed();
        }
        return false;
    }

    /**
     * Returns true for a type that is none of CN, HK or US. It also returns true for CN with
     * hasPankouPermission() and for US with hasBrokerPermission(). An HK type that is not also US
     * always yields false.
     */
    private boolean shouldRequestPankou() {
        if (this.quote == null) {
            return false;
        }
        if (!StockUtils.isCnStock(this.quote.type) && !StockUtils.isHkStock(this.quote.type) && !StockUtils.isUsStock(this.quote.type)) {
            return true;
        }
        if (StockUtils.isCnStock(this.quote.type) && !StockUtils.isHkStock(this.quote.type) && hasPankouPermission()) {
            return true;
        }
        return StockUtils.isUsStock(this.quote.type) && hasBrokerPermission();
    }

    private boolean hasPankouPermission() {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return false;
        }

        return appProvider.getTradeCapabilities().isReadOnly();
    }

    private boolean hasBrokerPermission() {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return false;
        }

        return appProvider.getTradeCapabilities().isLoggedIn();
    }

    private boolean isSpecialType() {
        if (this.quote == null) {
            return false;
        }
        return StockUtils.isFund(this.quote.type);
    }


    /**
     * Answers supportsAction for the quote type; it is false when the provider or the params are
     * missing.
     */
    private boolean isTypeAllowed() {
        final CoreMethodProvider appProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (appProvider == null) {
            return false;
        }
        if (getParams() != null) {
            PankouRequestParams params = (PankouRequestParams) getParams();
            return appProvider.getTradeCapabilities().supportsAction(params.quote.type);
        }
        return false;
    }

    /**
     * Defaults to true when params are null, and also when reading them throws (for example a
     * ClassCastException), which is logged first.
     */
    private boolean shouldFetchPankou() {
        try {
            if (getParams() != null) {
                return ((PankouRequestParams) getParams()).fetchPankou;
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        return true;
    }

    /**
     * Same defaulting rule as shouldFetchPankou, applied to the fetchBrokers flag.
     */
    private boolean shouldFetchBrokers() {
        try {
            if (getParams() != null) {
                PankouRequestParams params = (PankouRequestParams) getParams();
                return params.fetchBrokers;
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        return true;
    }

}
