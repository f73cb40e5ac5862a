/*
 * Wraps two award endpoints as RxJava requests. Each method builds its request pairs, picks the
 * type the reply is parsed into, gets an Observable from the shared HttpClient and subscribes the
 * caller's Subscriber to it. One lazily created instance holds that client.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.ShareTrade;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AwardApi {

    private static AwardApi instance;
    private HttpClient client;

    private AwardApi(ApiRequestQueue queue) {
        this.client = HttpClient.getInstance(queue);
    }

    /**
     * Synchronized on the class so two threads making the first call still get one instance; only
     * the first call's queue is used, and later queues are ignored.
     */
    public static synchronized AwardApi getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new AwardApi(queue);
        }
        return instance;
    }

    public void loadShareTrade(String orderId, Subscriber subscriber) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("order_id", orderId));
        Type type = ShareTrade.class;
        ResponseParser wrapper = new ResponseParser(type);
        Observable observable;
        observable = client.get("/award/share-trade",
                params.toArray(new BasicNameValuePair[params.size()]), wrapper);

        // The request and its teardown run on the io scheduler, and results and errors reach the
        // subscriber on the Android main thread. Nothing is returned, so the Subscriber is the
        // caller's only handle.
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void loadRisk(Subscriber subscriber) {
        Type type = ShareTrade.class;
        ResponseParser wrapper = new ResponseParser(type);
        Observable observable;
        // No request pairs are sent, so null goes in place of the array.
        observable = client.get("/award/risk", null, wrapper);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
