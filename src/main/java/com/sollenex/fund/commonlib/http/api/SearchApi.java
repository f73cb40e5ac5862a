/*
 * Wraps search endpoints as RxJava requests through the shared HttpClient. The list searches use
 * PagedGroupParser with the name "items" and a List<SearchItemRsp> type, while the index search
 * uses ResponseParser with SearchIndexRsp. Each call subscribes the caller's Subscriber with the
 * request on io and delivery on the Android main thread. One lazily built instance serves every
 * caller.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.model.search.SearchIndexRsp;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchApi {
    private static SearchApi instance;
    private HttpClient client;

    /**
     * Synchronized lazy singleton; the queue is used only when the instance is first built.
     */
    public static synchronized SearchApi getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new SearchApi(queue);
        }
        return instance;
    }

    private SearchApi(ApiRequestQueue queue) {
        this.client = HttpClient.getInstance(queue);
    }

    public void loadHotSearch(Subscriber subscriber) {
        Type type = new TypeToken<List<SearchItemRsp>>() {
        }.getType();
        PagedGroupParser parser = new PagedGroupParser("items", type);
        // No request pairs, so null is passed to client.get.
        Observable observable = client.get("/search/hot", null, parser);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

    public void searchWithStore(String key, Subscriber subscriber) {
        // The token is read from LoginManager2 each time the method runs, so the value sent
        // follows the current login state. size is fixed at "20".
        BasicNameValuePair[] params = {
                new BasicNameValuePair("xq_access_token", LoginManager2.getInstance().getAccessToken()),
                new BasicNameValuePair("k", key),
                new BasicNameValuePair("size", "20")
        };
        Type type = new TypeToken<List<SearchItemRsp>>() {
        }.getType();
        PagedGroupParser parser = new PagedGroupParser("items", type);
        Observable observable = client.get("/search/with_store", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void searchIndex(String key, Subscriber subscriber) {
        // The search text goes under "key_word" rather than the "k" used by the other searches,
        // with the same fixed size of 20.
        BasicNameValuePair[] params = {
                new BasicNameValuePair("key_word", key),
                new BasicNameValuePair("size", "20")};
        Type type = SearchIndexRsp.class;
        ResponseParser parser = new ResponseParser(type);
        Observable observable = client.get("/fundx/base/index/search", params, parser);
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * page goes through String.valueOf, so 3 is sent as "3". Unlike searchWithStore and
     * searchIndex, no size pair is sent.
     */
    public void searchConvert(String k, String fdCode, int page, Subscriber subscriber) {
        BasicNameValuePair[] params = {
                new BasicNameValuePair("k", k),
                new BasicNameValuePair("fd_code", fdCode),
                new BasicNameValuePair("page", String.valueOf(page))
        };
        Type type = new TypeToken<List<SearchItemRsp>>() {
        }.getType();
        PagedGroupParser parser = new PagedGroupParser("items", type);
        Observable observable = client.get("/fund/order/convert/search", params, parser);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }
}
