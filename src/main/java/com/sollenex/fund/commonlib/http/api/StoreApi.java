/*
 * Wraps watchlist and quote endpoints as RxJava requests. Changes to the list (add, cancel,
 * reorder) go through client.post. Status, quote, watchlist and growth reads go through
 * client.get. Each method builds its pairs, picks a parse type and subscribes the caller's
 * Subscriber with work on io and results on the Android main thread. The methods that take a token
 * get it from the caller, while loadWatchlist reads it from LoginManager2 itself. One lazily
 * created instance holds the shared client.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.model.SelectPicRsp;
import com.sollenex.fund.commonlib.model.StockMarketItemRsp;
import com.sollenex.fund.djbasiclib.model.RequestResult;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 自选
 */
public class StoreApi {

    private static StoreApi instance;
    private HttpClient client;

    /**
     * Synchronized lazy singleton; the client is bound to the queue from the first call, and later
     * queues are ignored.
     */
    public static synchronized StoreApi getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new StoreApi(queue);
        }
        return instance;
    }

    private StoreApi(ApiRequestQueue queue) {
        this.client = HttpClient.getInstance(queue);
    }

    /**
     * Posts one code with the caller's token and parses the reply into a raw JsonObject, leaving
     * field access to the subscriber.
     */
    public void cancelStore(String code, String accessToken, Subscriber subscriber) {
        BasicNameValuePair[] params = {
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("xq_access_token", accessToken)
        };
        Type type = JsonObject.class;
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.post("/store/cancel", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The whole codes string goes out as a single pair, so how several codes are joined is left to
     * the caller.
     */
    public void modifyOrder(String codes, String accessToken, Subscriber subscriber) {
        BasicNameValuePair[] params = {
                new BasicNameValuePair("codes", codes),
                new BasicNameValuePair("xq_access_token", accessToken)
        };
        Type type = JsonObject.class;
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.post("/store/order_modify", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void loadWatchlist(Subscriber subscriber) {
        // The token is read from LoginManager2 when the call is made rather than passed in.
        BasicNameValuePair[] params = {
                new BasicNameValuePair("xq_access_token", LoginManager2.getInstance().getAccessToken())
        };
        Type type = JsonObject.class;
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.get("/fund/v2/watchlist", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void loadIndexQuote(Subscriber subscriber) {
        // TypeToken keeps the StockMarketItemRsp element type of the list; this endpoint takes no
        // request pairs.
        Type type = new TypeToken<List<StockMarketItemRsp>>() {
        }.getType();
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.get("/v3/index/quote", null, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void loadQuotesByCategory(String categoryId, Subscriber subscriber) {
        // The category id goes out under the key "category", with the same list type as
        // loadIndexQuote.
        BasicNameValuePair[] params = {
                new BasicNameValuePair("category", categoryId)};
        Type type = new TypeToken<List<StockMarketItemRsp>>() {
        }.getType();
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.get("/v3/index/quotes", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void addStore(String codes, String accessToken, Subscriber subscriber) {
        BasicNameValuePair[] params = {
                new BasicNameValuePair("codes", codes),
                new BasicNameValuePair("xq_access_token", accessToken)
        };
        // Parsed into RequestResult rather than the JsonObject used by cancelStore and
        // modifyOrder.
        Type type = RequestResult.class;
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.post("store/add", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Takes the same arguments as cancelStore but parses the reply into RequestResult.
     */
    public void removeStore(String code, String accessToken, Subscriber subscriber) {
        BasicNameValuePair[] params = {
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("xq_access_token", accessToken)
        };
        Type type = RequestResult.class;
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.post("store/cancel", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * This is a read, so it uses client.get with the same codes and token pairs that addStore
     * posts.
     */
    public void loadStoreStatus(String codes, String accessToken, Subscriber subscriber) {
        BasicNameValuePair[] params = {
                new BasicNameValuePair("codes", codes),
                new BasicNameValuePair("xq_access_token", accessToken)
        };
        Type type = JsonObject.class;
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.get("store/status", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void loadGrowth(String code, String day, Subscriber subscriber) {
        // Here day is a String, and String.valueOf(Object) returns it as is, except that null
        // becomes "null". code "000001" with day "30" requests "/fav/growth/000001" with day=30.
        BasicNameValuePair[] params = {
                new BasicNameValuePair("day", String.valueOf(day))
        };
        Type type = SelectPicRsp.class;
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.get("/fav/growth/" + code, params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
