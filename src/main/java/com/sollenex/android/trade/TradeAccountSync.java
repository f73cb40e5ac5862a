/*
 * Keeps the locally stored broker accounts in step with the server and posts change events when
 * they change. syncAll and syncBroker choose broker ids: either one given id, a JSON array read
 * from prefs, or a built-in list. They then start one fetchBoundAccounts request per id. Each
 * response replaces the stored accounts for that id through TradeUtils, then posts an empty Holder
 * event on MessageBus and sends a local broadcast. addAccount and removeAccount change one stored
 * account and post the same MessageBus event; removing an HTZL account also expires the WebView
 * cookies of one host.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.Holder;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeBroker;

import java.util.ArrayList;
import java.util.List;

public class TradeAccountSync {
    /**
     * Fallback broker ids, used by syncBroker when the stored config string is empty.
     */
    private static final String[] defaultTids = {"PAMID", "GLZQ", "GJZQ"};

    public static void syncAll() {
        // Null here means "use the configured list", not a broker id.
        syncBroker((String) null);
    }

    public static void syncBroker(String tid) {
        String[] tids;
        if (tid != null) {
            tids = new String[]{tid};
        } else {
            // The config is parsed as a JSON string array, so a value like ["A","B"] yields two
            // fetches, one per id.
            String tradeSupportBrokerConfig = SnowballPrefs.getTradeSupportBrokerConfig(AppContext.AppContextHolder, "");
            if (!TextUtils.isEmpty(tradeSupportBrokerConfig)) {
                tids = (String[]) GsonHolder.GsonProvider.getGson().fromJson(tradeSupportBrokerConfig, new TypeToken<String[]>() {
                }.getType());
            } else {
                tids = defaultTids;
            }
        }
        // Each request updates only its own tid, and nothing here orders the callbacks relative to
        // each other.
        for (String brokerTid : tids) {
            fetchBrokers(AppContext.AppContextHolder, brokerTid);
        }
    }

    public static void addAccount(TradeAccount tradeAccount) {
        TradeUtils.saveAccount(tradeAccount);
        MessageBus.INSTANCE.post(new Holder.Empty());
    }

    public static void removeAccount(TradeAccount tradeAccount) {
        TradeUtils.deleteAccount(tradeAccount);
        // Only this broker id has its login cookies cleared on removal.
        if ("HTZL".equals(tradeAccount.getTid())) {
            clearCookies(AppContext.AppContextHolder, "trade.zhangle.com");
        }
        MessageBus.INSTANCE.post(new Holder.Empty());
    }

    private static void fetchBrokers(Context context, final String tid) {
        // Initialisation is ensured before getClient, so a sync can start before any other API
        // use.
        ApiManager.ensureInitialized();
        ApiManager.getClient().fetchBoundAccounts(tid, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                // The listener receives an untyped Object, which is cast to JsonObject here.
                handleResponse((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On failure the stored accounts are left as they were and only an error toast is
                // shown.
                ToastUtils.showError(error);
            }

            public void handleResponse(JsonObject jsonObject) {
                if (jsonObject != null) {
                    // The response must hold a securities object and the bound_full and bound_semi
                    // arrays; if a key is missing, get returns null and the chained call throws.
                    TradeBroker tradeBroker = GsonHolder.GsonProvider.getGson().fromJson(jsonObject.get("securities").getAsJsonObject(), TradeBroker.class);
                    List fullAccounts = (List) GsonHolder.GsonProvider.getGson().fromJson(jsonObject.get("bound_full").getAsJsonArray(), new TypeToken<ArrayList<TradeAccount>>() {
                    }.getType());
                    List semiAccounts = (List) GsonHolder.GsonProvider.getGson().fromJson(jsonObject.get("bound_semi").getAsJsonArray(), new TypeToken<ArrayList<SemiTradeAccount>>() {
                    }.getType());
                    // Full accounts come first, then semi accounts; both are later cast to
                    // TradeAccount.
                    ArrayList accounts = new ArrayList();
                    accounts.addAll(fullAccounts);
                    accounts.addAll(semiAccounts);
                    // Every account is given the request's tid and the shared broker before
                    // saving, so the stored rows match the id they replace.
                    for (int i = 0; i < accounts.size(); i++) {
                        ((TradeAccount) accounts.get(i)).setTid(tid);
                        ((TradeAccount) accounts.get(i)).setTradeBroker(tradeBroker);
                    }
                    // Replacement happens before the notifications, so listeners that reload will
                    // see the new accounts.
                    TradeUtils.replaceAccounts(accounts, tid);
                    MessageBus.INSTANCE.post(new Holder.Empty());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerListSuccess"));
                }
            }
        });
    }

    // Expires every cookie currently stored for the given host.
    private static void clearCookies(Context context, String host) {
        // CookieSyncManager.getInstance below throws unless createInstance has been called first.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(host);
        if (cookie != null) {
            String[] cookies = cookie.split(";");
            for (int i = 0; i < cookies.length; i++) {
                // Each "name=value" pair is rewritten as "name=" with an expiry in the past, e.g.
                // "sid=abc" becomes "sid=; Expires=...", so the WebView drops it.
                cookieManager.setCookie(host, cookies[i].split("=")[0].trim() + "=; Expires=Wed, 31 Dec 2000 23:59:59 GMT");
            }
            CookieSyncManager.getInstance().sync();
        }
    }
}
