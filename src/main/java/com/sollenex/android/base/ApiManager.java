package com.sollenex.android.base;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.util.LogBuffer;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.xueying.trade.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class ApiManager {
    private static ApiManager instance = null;
    private LogBuffer utilities = null;
    private ApiClient httpClient;
    /**
     * Volatile so the flag set in init is visible to other threads.
     */
    private static volatile boolean initialized = false;

    private ApiManager() {
    }

    protected static final ApiManager createInstance() {
        if (instance == null || !initialized) {
            instance = new ApiManager();
            instance.init();
        }
        return instance;
    }

    // Without a created instance a fresh, uninitialized one is handed out.
    public static ApiManager getInstance() {
        // The condition reduces to instance != null, so a created but not yet initialized instance
        // is also returned.
        if ((instance != null && initialized) || instance != null) {
            return instance;
        }
        return new ApiManager();
    }

    /**
     * Creates and initializes the instance if that has not happened yet.
     */
    public static void ensureInitialized() {
        createInstance();
    }

    /**
     * The same client as getHttpClient().
     */
    public static ApiClient getClient() {
        return getHttpClient();
    }

    public static ApiClient getHttpClient() {
        ApiManager manager = getInstance();
        if (manager.httpClient == null) {
            manager.initHttpClient();
        }
        return manager.httpClient;
    }

    /**
     * The same client as getHttpClient().
     */
    public static ApiClient getApiClient() {
        return getHttpClient();
    }

    private void initHttpClient() {
        this.httpClient = new ApiClient();
    }

    /**
     * The H5 token of a PA broker account (H5NativeBridge.sendPAToken hands it to the page). The
     * tree names no path for it: "/trade/pa_token" is our own, taken from the request's name; the
     * answer's "token" is the token.
     */
    public HttpRequest<String> fetchPAToken(String aid, ResponseListener<String> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        return FoundationConfig.getInstance().getHttpService().get("/trade/pa_token", params, listener,
                response -> GsonHolder.getGson().fromJson(response, JsonObject.class).get("token").getAsString());
    }

    public LogBuffer getUtilities() {
        return utilities;
    }

    public void init() {
        if (initialized) {
            return;
        }
        initHttpClient();
        initialized = true;
    }

    public void updateCookie() {
        FoundationConfig.getInstance().getHttpService().setHeader("Cookie", buildCookie());
    }

    public static String buildCookie() {
        long tokenTime = AccountSession.getInstance().getTokenTime();
        String accessToken = AccountSession.getInstance().getAccessToken();
        String session_id = "";
        long xid = 0L;
        // Without an account session, session_id stays empty and xid stays 0.
        if (AccountManager.getInstance().getSession() != null) {
            session_id = AccountManager.getInstance().getSessionToken();
            xid = AccountManager.getInstance().getXid();
        }
        // With no account session, this gives e.g.
        // xq_a_token=A;xq_id_token=B;u=123;session_id=;xid=0.
        return String.format("xq_a_token=%s;xq_id_token=%s;u=%s;session_id=%s;xid=%s", accessToken, AccountSession.getInstance().getIdToken(), tokenTime, session_id, String.valueOf(xid));
    }
}
