/*
 * Fetches pages of trade ticks for a symbol, 30 per page, through two endpoints. The two methods
 * take the same inputs in different parameter orders and pass the page index and the size 30 to
 * the API in different positions. Each response is parsed on ThreadPools.ioWorker and wrapped in a
 * QuoteUpdateConfig or a TradeBucket. That object is posted as a sticky event, so subscribers that
 * register later still receive the latest page. Request errors and wrapping exceptions are
 * swallowed, so a failed load posts nothing.
 */
package com.sollenex.android.stockmodule.stockdetail.data;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.temp.stock.TradeBucket;
import com.sollenex.temp.stock.TradeTick;
import com.sollenex.temp.stock.tradedata.QuoteUpdateConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;

/**
 * Fetches pages of items for a symbol and passes the parsed result to EventBus.getDefault().postSticky(...); results are
 * never returned to the caller.
 */
public class StockItemLoader {
    /**
     * The API receives the symbol, the timestamp, the page size 30 and then pageIndex.
     */
    public static void requestItems(final String symbol, long timestamp, int pageIndex) {
        StockModuleManager.getInstance().getBasicApi().getHistoryTrades(symbol, timestamp, 30, pageIndex, new ResponseListener<JsonObject>() {
            public void onResponse(JsonObject response) {
                handleResponse(response);
            }

            public void handleResponse(final JsonObject object) {
                // Parsing moves off the response thread, and the event is posted from the worker
                // thread.
                ThreadPools.ioWorker.schedule(new Action0() {
                    public void call() {
                        ArrayList items = StockItemLoader.parseItems(object);
                        if (items != null) {
                            try {
                                // Only a non-null list is wrapped, so an empty items array still
                                // posts an event. code, enabled and flagged are set after
                                // construction.
                                QuoteUpdateConfig init = new QuoteUpdateConfig(items);
                                init.code = symbol;
                                init.enabled = true;
                                init.flagged = true;
                                EventBus.getDefault().postSticky(init);
                            }
                            catch (Exception e) {}
                        }
                    }
                });
            }

            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /**
     * The parameter order here is (symbol, pageIndex, timestamp), unlike requestItems, and the API
     * receives pageIndex before the size 30.
     */
    public static void requestItemsByOffset(final String symbol, int pageIndex, long timestamp) {
        StockModuleManager.getInstance().getBasicApi().getHistoryTradesBySession(symbol, timestamp, pageIndex, 30, new ResponseListener<JsonObject>() {
            public void onResponse(JsonObject response) {
                handleResponse(response);
            }

            public void handleResponse(final JsonObject object) {
                ThreadPools.ioWorker.schedule(new Action0() {
                    public void call() {
                        ArrayList items = StockItemLoader.parseItems(object);
                        if (items != null) {
                            try {
                                TradeBucket bucket = new TradeBucket(items);
                                bucket.label = symbol;
                                bucket.expanded = true;
                                bucket.active = true;
                                // EventBus keeps one sticky event per class, so each new bucket
                                // replaces the previous one for late subscribers.
                                EventBus.getDefault().postSticky(bucket);
                            }
                            catch (Exception e) {}
                        }
                    }
                });
            }

            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /**
     * Returns null for a null response or one without a "data" object holding an "items" array.
     * The callers call this outside their try block.
     */
    private static ArrayList<TradeTick> parseItems(JsonObject jsonObject) {
        if (jsonObject != null && jsonObject.get("data") != null && jsonObject.get("data").isJsonObject()) {
            JsonObject o = jsonObject.getAsJsonObject("data");
            if (o.get("items") == null || !o.get("items").isJsonArray()) {
                return null;
            }
            Type type = new TypeToken<ArrayList<TradeTick>>() {
            }.getType();
            // Gson builds TradeTick objects from the items array; the TypeToken supplies the
            // generic element type.
            return (ArrayList<TradeTick>) GsonProvider.getGson().fromJson(o.get("items").getAsJsonArray(), type);
        }
        return null;
    }
}
