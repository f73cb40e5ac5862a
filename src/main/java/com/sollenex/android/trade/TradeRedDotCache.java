/*
 * Keeps the trade red-dot map, keyed by string id, in a static field backed by a JSON string in
 * preferences. Reads come from memory and fall back to parsing storage, while every write
 * serializes the whole map, stores it and parses it again so memory and storage match.
 * fetchFromServer pulls the map from a remote config entry, saves it on the io worker, sends a
 * local broadcast, and keeps refetching every ten minutes until cancelRefresh is called.
 */
package com.sollenex.android.trade;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.TradeRedDot;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class TradeRedDotCache {

    private static Map<String, TradeRedDot> cache;

    public static Map<String, TradeRedDot> getRedDots() {
        if (null != cache) {
            return cache;
        }
        // Returns null when nothing is stored yet, so callers must handle a missing map.
        return loadFromStorage();
    }

    private static Map<String, TradeRedDot> loadFromStorage() {
        String value = SnowballPrefs.getTradeNotifies(AppEngine.getInstance().getContext(), "");

        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Type type = new TypeToken<Map<String, TradeRedDot>>() {}.getType();
        cache = GsonHolder.instance.getGson().fromJson(value, type);
        return cache;
    }

    public static void saveJson(String json) {
        SnowballPrefs.setTradeNotifies(AppEngine.getInstance().getContext(), json);
        // Parsing again replaces the cached map with a new instance built from the stored JSON.
        loadFromStorage();
    }

    public static void saveMap(Map<String, TradeRedDot> redDots) {
        String json = GsonHolder.instance.getGson().toJson(redDots);
        saveJson(json);
    }

    public static void putRedDot(String id, TradeRedDot redDot) {
        Map map = getRedDots();
        // Without a stored map there is nothing to add to, so the red dot is dropped rather than
        // starting a new map.
        if (null == map) {
            return;
        }
        map.put(id, redDot);
        saveMap(map);
    }

    public static void fetchFromServer() {
        scheduleRefresh();
        // Fetch errors are ignored; the next scheduled refresh tries again.
        ApiManager.getInstance().getHttpClient().fetchConfig("broker:red_point_mapper_8_6", new ResponseListener() {
            @Override
            public void onResponse(Object data) {
                handleRedDots((Map<String, TradeRedDot>) data);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {}

            public void handleRedDots(Map<String, TradeRedDot> redDots) {
                if (null == redDots) {
                    return;
                }
                // The broadcast is sent only after the save, so receivers that call getRedDots
                // already see the new map.
                RxSchedulers.ioWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        saveMap(redDots);
                        Intent intent = new Intent("intent_action_trade_reddot_changed");
                        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
                    }
                });
            }
        });
    }

    private static Subscription refreshSubscription;
    public static void cancelRefresh() {
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
    }
    private static void scheduleRefresh() {
        // Cancelling first leaves only the newest timer tracked in refreshSubscription.
        cancelRefresh();
        refreshSubscription = RxSchedulers.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                fetchFromServer();
                scheduleRefresh();
            }
        }, 10L, TimeUnit.MINUTES);
    }
}
