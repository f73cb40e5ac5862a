/*
 * Hands out the fund module's HTTP API objects, each built by its own getInstance on the one
 * ApiRequestQueue held here. The queue is made lazily and never replaced. Every getter goes
 * through queue(), so a queue exists even when load was never called. Login and logout both cancel
 * every request still in that queue.
 */
package com.sollenex.fund.commonlib.manager;

import android.content.Context;

import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.api.AccountApi;
import com.sollenex.fund.commonlib.http.api.AssetsApi;
import com.sollenex.fund.commonlib.http.api.AwardApi;
import com.sollenex.fund.commonlib.http.api.CouponApi;
import com.sollenex.fund.commonlib.http.api.FundTradeApi;
import com.sollenex.fund.commonlib.http.api.GeneralApi;
import com.sollenex.fund.commonlib.http.api.IndexApi;
import com.sollenex.fund.commonlib.http.api.MessageApi;
import com.sollenex.fund.commonlib.http.api.OrderApi;
import com.sollenex.fund.commonlib.http.api.PlanApi;
import com.sollenex.fund.commonlib.http.api.SearchApi;
import com.sollenex.fund.commonlib.http.api.StoreApi;
import com.sollenex.fund.commonlib.http.api.TopicApi;
import com.sollenex.fund.commonlib.http.api.TradeApi;
import com.sollenex.fund.commonlib.http.api.TradeApi2;
import com.sollenex.fund.commonlib.http.api.UserAccountApi;
import com.sollenex.fund.commonlib.http.api.UserApi;
import com.sollenex.fund.djbasiclib.loader.AccountStateListener;

/**
 * Entry to the fund module's HTTP APIs. All APIs share one request queue, made by
 * {@link #initSdkClient} (on first use at the latest). As a loader it makes the queue at start; on
 * login and logout it drops the requests still pending for the previous user.
 */
public class FundHttpManager implements AccountStateListener, LoginManager.LoginListener {
    private static FundHttpManager instance;
    /**
     * Null until initSdkClient runs, then set once. API singletons that keep the first queue they
     * get, as UserAccountApi does, therefore stay on this same queue.
     */
    private ApiRequestQueue requestQueue;

    public static synchronized FundHttpManager getInstance() {
        if (instance == null) {
            instance = new FundHttpManager();
        }
        return instance;
    }

    /** Makes the shared request queue if there is none yet. */
    public synchronized void initSdkClient() {
        // The synchronized check means two threads arriving together still create only one queue.
        if (requestQueue == null) {
            requestQueue = new ApiRequestQueue();
        }
    }

    @Override
    public void load(Context context) {
        initSdkClient();
    }

    @Override
    public void onLogin(int flowId) {
        // Login and logout do the same thing here, and flowId is not used.
        queue().cancelAll();
    }

    @Override
    public void onLogout(int flowId) {
        queue().cancelAll();
    }

    /**
     * Every getter calls this guard, so a getter used before load still gets a working queue.
     */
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

    /**
     * From here on, a getter's name and its return type often differ; for example, this one
     * returns UserAccountApi. The return type decides which API a caller gets, so go by it when
     * changing callers.
     */
    public UserAccountApi getSearchApi() {
        return UserAccountApi.getInstance(queue());
    }

    public TradeApi getTradeApi() {
        return TradeApi.getInstance(queue());
    }

    public AccountApi getAccountApi() {
        return AccountApi.getInstance(queue());
    }

    public AssetsApi getConfigApi() {
        return AssetsApi.getInstance(queue());
    }

    public OrderApi getFeedApi() {
        return OrderApi.getInstance(queue());
    }

    public FundTradeApi getFundApi() {
        return FundTradeApi.getInstance(queue());
    }

    public CouponApi getLogApi() {
        return CouponApi.getInstance(queue());
    }

    public UserApi getPortfolioApi() {
        return UserApi.getInstance(queue());
    }

    public SearchApi getPushApi() {
        return SearchApi.getInstance(queue());
    }

    public PlanApi getRankApi() {
        return PlanApi.getInstance(queue());
    }

    public IndexApi getNoticeApi() {
        return IndexApi.getInstance(queue());
    }

    /**
     * Returns the same PlanApi singleton as getRankApi.
     */
    public PlanApi getPlanApi() {
        return PlanApi.getInstance(queue());
    }

    public StoreApi getSnsApi() {
        return StoreApi.getInstance(queue());
    }

    /**
     * Returns the same StoreApi singleton as getSnsApi.
     */
    public StoreApi getStoreApi() {
        return StoreApi.getInstance(queue());
    }

    public TradeApi2 getTradeApi2() {
        return TradeApi2.getInstance(queue());
    }

    public GeneralApi getUserApi() {
        return GeneralApi.getInstance(queue());
    }

    public TopicApi getTopicApi() {
        return TopicApi.getInstance(queue());
    }
}
