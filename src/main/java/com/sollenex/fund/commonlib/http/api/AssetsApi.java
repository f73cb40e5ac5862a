/*
 * Wraps the asset-analysis endpoints of a shared HttpClient in one lazily created singleton. Each
 * method builds query pairs from its arguments, or passes null when there are none, then issues a
 * GET whose parser is told the expected model type. It then subscribes the caller's Subscriber to
 * the result. Every chain runs the request on the RxJava io scheduler and delivers results on the
 * Android main thread. The methods share no state besides the client, which is built from the
 * queue given to the first getInstance call.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.HoldingPercentListRsp;
import com.sollenex.fund.commonlib.model.HoldingPercentRsp;
import com.sollenex.fund.commonlib.model.analyse.AnalyseInfoRsp;
import com.sollenex.fund.commonlib.model.analyse.AnalyseMonthGainRsp;
import com.sollenex.fund.commonlib.model.analyse.AnalyseProfitRsp;
import com.sollenex.fund.commonlib.model.growth.Growth;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AssetsApi {
    /**
     * Set on the first getInstance call and never reset here, so every later caller gets the same
     * object.
     */
    private static AssetsApi instance;
    private HttpClient client;

    private AssetsApi(ApiRequestQueue apiRequestQueue) {
        client = HttpClient.getInstance(apiRequestQueue);
    }

    /**
     * synchronized so two threads racing on the first call cannot build two instances; the
     * apiRequestQueue argument only matters on that first call and is ignored afterwards.
     */
    public static synchronized AssetsApi getInstance(ApiRequestQueue apiRequestQueue) {
        if (instance == null) {
            instance = new AssetsApi(apiRequestQueue);
        }
        return instance;
    }

    /**
     * 获取资产信息
     */
    public void fetchAssetInfo(Subscriber observer) {
        // subscribeOn puts the network call on the io scheduler, observeOn hands onNext and
        // onError to the main thread, and unsubscribeOn keeps teardown off the main thread; every
        // method below repeats this chain.
        client.get("/data/assets/info", null, new ResponseParser(AnalyseInfoRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 根据日期获取收益曲线
     */
    public void fetchIncomeCurve(String day, Subscriber observer) {
        // The day string is sent as given; nothing here checks its format.
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("day", day),
        };
        client.get("/data/assets/income_curve", nameValuePairs, new ResponseParser(Growth.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 根据日期获取Growth
     */
    public void fetchGrowth(String day, Subscriber observer) {
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("day", day),
        };
        // Parsed as Growth, like fetchIncomeCurve and fetchHoldingIncomeCurve; only the path
        // differs from fetchIncomeCurve.
        client.get("/data/assets/growth", nameValuePairs, new ResponseParser(Growth.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * fetch config summary
     */
    public void fetchConfigSummary(Subscriber observer) {
        client.get("/data/assets/config/summary", null, new ResponseParser(HoldingPercentRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * fetch monthly profit
     */
    public void fetchMonthlyProfit(Subscriber observer) {
        // The anonymous TypeToken subclass keeps the List<AnalyseMonthGainRsp> element type at
        // runtime, which a class literal cannot express; the parser also gets the name "items"
        // alongside that type.
        client.get("/data/assets/profit/monthly", null,
                new ResponseParser("items", new TypeToken<List<AnalyseMonthGainRsp>>() {
                }.getType()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * fetch top profit items by type and order
     */
    public void fetchTopProfit(String type, String order, Subscriber observer) {
        // The order argument is sent under the key "order_by", not "order"; both values go as
        // given.
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("type", type),
                new BasicNameValuePair("order_by", order),
        };
        client.get("/data/assets/profit/top", nameValuePairs,
                new ResponseParser("items", new TypeToken<List<AnalyseProfitRsp>>() {
                }.getType()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * fetch config detail list
     */
    public void fetchConfigDetail(Subscriber observer, int page, int size) {
        // Unlike the other methods the observer comes first here; page and size are ints turned
        // into decimal text, e.g. page 2 and size 20 become "2" and "20".
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(size)),
        };
        client.get("/data/assets/config/detail", nameValuePairs, new ResponseParser(HoldingPercentListRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 根据日期获取持仓的收益曲线
     */
    public void fetchHoldingIncomeCurve(String code, String day, Subscriber observer) {
        // Goes to /holding rather than /data/assets and pairs the holding code with the day, still
        // parsed as Growth.
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("day", day),
        };
        client.get("/holding/income_curve", nameValuePairs, new ResponseParser(Growth.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
