/*
 * Reads the home page data: the ordered list of module names, each module's content from a path
 * the caller supplies, the banner lists and the hot sale tips. Every method builds a GET through
 * the shared HttpClient with a ResponseParser for the expected type. It then hands the GET to
 * deliver, which runs the blocking request on an io thread and returns the result or error to the
 * given Subscriber on the main thread. Subscribers are raw, so their element type has to match
 * what the parser yields.
 */
package com.sollenex.fund.commonlib.http.api;

import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.model.Banner;
import com.sollenex.fund.commonlib.model.appconf.HotSaleTipsRsp;
import com.sollenex.fund.commonlib.ui.index.component.ActivityDelegate;
import com.sollenex.fund.commonlib.ui.index.component.EventModule;
import com.sollenex.fund.commonlib.ui.index.component.FiscalDelegate;
import com.sollenex.fund.commonlib.ui.index.component.GiftDelegate;
import com.sollenex.fund.commonlib.ui.index.component.IndexHotEventComponent;
import com.sollenex.fund.commonlib.ui.index.component.IndexMfComponent;
import com.sollenex.fund.commonlib.ui.index.component.PopularityComponent;
import com.sollenex.fund.commonlib.ui.index.component.RelatedComponent;
import com.sollenex.fund.commonlib.ui.index.component.StarModule;
import com.sollenex.fund.commonlib.ui.index.component.SuperRankComponent;
import com.sollenex.fund.commonlib.ui.index.component.WarbandComponent;
import com.sollenex.fund.commonlib.ui.index.component.XjbComponent;
import com.sollenex.fund.commonlib.ui.index.component.ZsModule;
import java.util.ArrayList;
import java.util.List;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;

import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The home page: its module list, the modules, banners and hot sale tips.
 * Only the first queue passed to getInstance is used. Replies are delivered on the main thread.
 */
public class AccountApi {
    private static AccountApi instance;
    private final HttpClient client;

    /**
     * Synchronized lazy singleton; the HttpClient it wraps is itself a singleton, so both keep the
     * first queue they see.
     */
    public static synchronized AccountApi getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new AccountApi(queue);
        }
        return instance;
    }

    private AccountApi(ApiRequestQueue queue) {
        this.client = HttpClient.getInstance(queue);
    }

    /**
     * subscribeOn(io) matters because HttpClient sends the request on the subscribing thread, and
     * without it a call from the main thread would block that thread. Unsubscribing also moves to
     * io, while onNext, onError and onCompleted arrive on the main thread.
     */
    private static void deliver(Observable observable, Subscriber subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    // Each home page module is read from its own path, "/index/module/<name>", given by the caller.

    public void getFiscalModule(String pageUrl, Subscriber subscriber) {
        // No query parameters are sent; the module getters differ only in the path and the result
        // type.
        deliver(client.get(pageUrl, null, new ResponseParser(FiscalDelegate.FiscalModule.class)), subscriber);
    }

    public void getZsModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(ZsModule.ZsConfig.class)), subscriber);
    }

    public void getStarModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(StarModule.StarConfig.class)), subscriber);
    }

    public void getRelatedModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(RelatedComponent.RelatedModule.class)), subscriber);
    }

    public void getPlanModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(IndexHotEventComponent.HotEventModule.class)), subscriber);
    }

    public void getMfModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(IndexMfComponent.MfModule.class)), subscriber);
    }

    public void getBzbModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(SuperRankComponent.SuperRankModule.class)), subscriber);
    }

    public void getPopularityModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(PopularityComponent.PopularityModule.class)), subscriber);
    }

    public void getXjbModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(XjbComponent.XjbModule.class)), subscriber);
    }

    public void getEventModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(EventModule.EventConfig.class)), subscriber);
    }

    public void getGiftModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(GiftDelegate.GiftModule.class)), subscriber);
    }

    public void getActivityModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(ActivityDelegate.ActivityModule.class)), subscriber);
    }

    public void getWarbandModule(String pageUrl, Subscriber subscriber) {
        deliver(client.get(pageUrl, null, new ResponseParser(WarbandComponent.WarbandModule.class)), subscriber);
    }

    public void getBanners(Subscriber subscriber) {
        // An anonymous TypeToken subclass keeps the generic type ArrayList<Banner>, which a class
        // literal cannot carry, so the parser yields a list of Banner.
        deliver(client.get("/index/banners", null, new ResponseParser(new TypeToken<ArrayList<Banner>>() {
        }.getType())), subscriber);
    }

    public void getTopBanners(Subscriber subscriber) {
        // Same shape as getBanners, read from the top banner path.
        deliver(client.get("/index/top_banners", null, new ResponseParser(new TypeToken<ArrayList<Banner>>() {
        }.getType())), subscriber);
    }

    /** Names of the home page modules, in order. */
    public void getIndexConfig(Subscriber subscriber) {
        // Parsed as a List<String> through a TypeToken, as with the banners.
        deliver(client.get("/index/config", null, new ResponseParser(new TypeToken<List<String>>() {
        }.getType())), subscriber);
    }

    public void getHotSaleTips(Subscriber subscriber) {
        // Parsed as a list of HotSaleTipsRsp; a non-zero error_code in the reply reaches the
        // subscriber as an RspError, not as a value.
        deliver(client.get("/index/hot_sale_tips", null, new ResponseParser(new TypeToken<List<HotSaleTipsRsp>>() {
        }.getType())), subscriber);
    }
}
