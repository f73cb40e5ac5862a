package com.sollenex.fund.commonlib.http;

import android.content.Context;
import android.text.TextUtils;

import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.loader.AccountStateListener;

/**
 * Keeps the fund host that pages and requests go to: at start it takes the API server stored in
 * the preferences (with its scheme, by the https setting), if one was stored.
 */
public class HostTracker implements AccountStateListener {
    private static final HostTracker instance = new HostTracker();

    public static HostTracker getInstance() {
        return instance;
    }

    @Override
    public void load(Context context) {
        String host = AppPreferences.getInstance().getApiServer();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        RouteManager.fundHost = host;
        RouteManager.baseUrl = (AppPreferences.getInstance().isHttps() ? "https://" : "http://") + host;
    }
}
