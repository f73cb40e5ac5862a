/*
 * Keeps the locally stored trade accounts in step with the server in response to three broadcast
 * actions. An update-list broadcast takes one broker tid from the intent extra, or else a JSON
 * list from preferences, or else built-in defaults, and fetches the bound accounts for each tid.
 * Every successful fetch replaces that tid's accounts through TradeUtils and sends a local success
 * broadcast. Add and remove broadcasts save or delete one parcelled TradeAccount, clear site
 * cookies for some tids on removal, and send the same success broadcast.
 */
package com.sollenex.android.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.client.AliveCheckable;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeBroker;

import java.util.ArrayList;
import java.util.List;

public class UpdateBrokersBroadcastReceiver extends BroadcastReceiver implements AliveCheckable {
    /**
     * Used when no broker list is saved in preferences, so a fresh install still fetches accounts
     * for these three tids.
     */
    private static final String[] defaultBrokerIds = {"PAMID", "GLZQ", "GJZQ"};

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        synchronized (this) {
            if (action.equals("com.sollenex.android.action.updateBrokerList")) {
                String[] tids;
                // A non-empty extra_target_tid narrows the refresh to that single broker and skips
                // the saved list.
                if (intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString("extra_target_tid"))) {
                    tids = new String[]{intent.getExtras().getString("extra_target_tid")};
                } else {
                    String brokerIds = PreferenceHelper.getBrokerList(context, "");
                    // The saved list is a JSON string array, e.g. ["GJZQ"] gives tids = {"GJZQ"}
                    // and one fetch; an empty preference falls back to defaultBrokerIds.
                    tids = TextUtils.isEmpty(brokerIds) ? defaultBrokerIds : GsonHolder.Companion.getGson().fromJson(brokerIds, new TypeToken<String[]>() {
                    }.getType());
                }

                // One request per tid; each one that succeeds sends its own success broadcast, so
                // listeners can be notified several times for one update.
                for (String tid : tids) {
                    loadBrokerAccounts(context, tid);
                }
            } else if (action.equals("com.sollenex.android.action.addSDKTradeAccount") || action.equals("com.sollenex.android.action.removeSDKTradeAccount")) {
                final TradeAccount account = intent.getParcelableExtra("extra_trade_account");
                if (action.equals("com.sollenex.android.action.addSDKTradeAccount")) {
                    TradeUtils.saveAccount(account);
                } else {
                    TradeUtils.deleteAccount(account);

                    // 移除 cookie
                    if(!"GTJA".equals(account.getTid())){
                        // Only these two tids have a cookie domain to clear; any other removed
                        // account keeps its cookies.
                        if("DFCF".equals(account.getTid())){
                            String domain = "cooperrationjy.eastmoney.com";
                            clearCookies(context, domain);

                        } else if("HTZL".equals(account.getTid())){
                            String domain = "trade.zhangle.com";
                            clearCookies(context, domain);
                        }
                    }
                }
                // This is sent after the stored accounts are updated, for both add and remove.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerListSuccess"));
            }
        }
    }

    private void loadBrokerAccounts(final Context context, final String tid) {
        ApiManager.ensureInitialized();
        ApiManager.getHttpClient().fetchBoundAccounts(tid, new ApiCallback<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException error) {
                ErrorHandler2.handle(error);
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (object != null) {
                    // The response must hold a securities object plus bound_full and bound_semi
                    // arrays; the broker parsed from securities is shared by every account below.
                    TradeBroker broker = GsonHolder.Companion.getGson().fromJson(object.get("securities").getAsJsonObject(), TradeBroker.class);
                    List<TradeAccount> accounts = GsonHolder.Companion.getGson().fromJson(object.get("bound_full").getAsJsonArray(), new TypeToken<ArrayList<TradeAccount>>() {
                    }.getType());
                    List<SemiTradeAccount> semiAccounts = GsonHolder.Companion.getGson().fromJson(object.get("bound_semi").getAsJsonArray(), new TypeToken<ArrayList<SemiTradeAccount>>() {
                    }.getType());

                    List<TradeAccount> total = new ArrayList<>();
                    total.addAll(accounts);
                    total.addAll(semiAccounts);

                    // Each account is stamped with the requested tid and broker, overriding
                    // whatever the parsed JSON held, so replaceAccounts receives a uniform list
                    // with full accounts first and semi ones after.
                    for (int i = 0; i < total.size(); i++) {
                        total.get(i).setTid(tid);
                        total.get(i).setTradeBroker(broker);
                    }

                    TradeUtils.replaceAccounts(total, tid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerListSuccess"));
                }
            }
        });
    }
    /**
     * Always true, so this receiver reports itself alive to any AliveCheckable check, including
     * the callbacks created with it.
     */
    @Override
    public boolean isAlive() {
        return true;
    }

    /**
     * Expires every cookie the WebView cookie store returns for rootUrl by rewriting it with an
     * empty value and a past expiry.
     */
    public void clearCookies(Context context, String rootUrl) {
        // CookieSyncManager.getInstance throws unless createInstance ran first, so this call must
        // stay ahead of the sync below.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(rootUrl);
        if (cookieString != null) { // maybe cookieString is null..
            String[] cookies = cookieString.split(";");
            for (int i = 0; i < cookies.length; i++) {
                // Only the name is kept: for "a=1; b=2" the parts are "a=1" and " b=2", giving
                // names a and b after trim.
                String[] cookieParts = cookies[i].split("=");
                cookieManager.setCookie(rootUrl, cookieParts[0].trim() + "=; Expires=Wed, 31 Dec 2000 23:59:59 GMT");
            }
            CookieSyncManager.getInstance().sync();
        }
    }
}
