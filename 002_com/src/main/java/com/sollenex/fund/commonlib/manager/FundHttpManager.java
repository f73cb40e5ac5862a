package com.sollenex.fund.commonlib.manager;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.api.AwardApi;
import com.sollenex.fund.commonlib.http.api.MessageApi;
import com.sollenex.fund.commonlib.http.api.TradeApi;
import com.sollenex.fund.commonlib.http.api.UserAccountApi;

/**
 * Entry to the fund module's HTTP APIs. All APIs share one request queue, made by
 * {@link #initSdkClient} (on first use at the latest).
 */
public class FundHttpManager {
    private static FundHttpManager instance;
    private ApiRequestQueue requestQueue;

    public static synchronized FundHttpManager getInstance() {
        if (instance == null) {
            instance = new FundHttpManager();
        }
        return instance;
    }

    /** Makes the shared request queue if there is none yet. */
    public synchronized void initSdkClient() {
        if (requestQueue == null) {
            requestQueue = new ApiRequestQueue();
        }
    }

    private ApiRequestQueue queue() {
        initSdkClient();
        return requestQueue;
    }

    public AwardApi getCacheApi() {
        return AwardApi.getInstance(queue());
    }

    public MessageApi getFundHttpApi() {
        return MessageApi.getInstance(queue());
    }

    public UserAccountApi getSearchApi() {
        return UserAccountApi.getInstance(queue());
    }

    public TradeApi getTradeApi() {
        return TradeApi.getInstance(queue());
    }
}
