package com.sollenex.fund.commonlib.manager;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.api.AssetsApi;
import com.sollenex.fund.commonlib.http.api.AwardApi;
import com.sollenex.fund.commonlib.http.api.CouponApi;
import com.sollenex.fund.commonlib.http.api.GeneralApi;
import com.sollenex.fund.commonlib.http.api.IndexApi;
import com.sollenex.fund.commonlib.http.api.MessageApi;
import com.sollenex.fund.commonlib.http.api.OrderApi;
import com.sollenex.fund.commonlib.http.api.PlanApi;
import com.sollenex.fund.commonlib.http.api.SearchApi;
import com.sollenex.fund.commonlib.http.api.StoreApi;
import com.sollenex.fund.commonlib.http.api.UserApi;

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

    /** Orders: buy, sell, convert, pay channels, trade info. */
    public OrderApi getFeedApi() {
        return OrderApi.getInstance(queue());
    }

    /** Plans and automatic investment. */
    public PlanApi getRankApi() {
        return PlanApi.getInstance(queue());
    }

    public PlanApi getPlanApi() {
        return PlanApi.getInstance(queue());
    }

    /** User, login and account checks. */
    public UserApi getPortfolioApi() {
        return UserApi.getInstance(queue());
    }

    /** Watch list (favourite funds) and market quotes. */
    public StoreApi getSnsApi() {
        return StoreApi.getInstance(queue());
    }

    public StoreApi getStoreApi() {
        return StoreApi.getInstance(queue());
    }

    public SearchApi getPushApi() {
        return SearchApi.getInstance(queue());
    }

    /** Fund lists of the index page: topics, columns, categories, ranks. */
    public IndexApi getNoticeApi() {
        return IndexApi.getInstance(queue());
    }

    public CouponApi getLogApi() {
        return CouponApi.getInstance(queue());
    }

    /** Assets analysis: gains, growth and holding shares. */
    public AssetsApi getConfigApi() {
        return AssetsApi.getInstance(queue());
    }

    public AwardApi getCacheApi() {
        return AwardApi.getInstance(queue());
    }

    public MessageApi getFundHttpApi() {
        return MessageApi.getInstance(queue());
    }

    /** Requests that build their own Volley requests (H5 bridge, downloads, deep links). */
    public GeneralApi getUserApi() {
        return GeneralApi.getInstance(queue());
    }
}
