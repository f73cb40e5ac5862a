/*
 * Wraps the index, topic, rank, filter, category and sale endpoints as RxJava requests. Every
 * method runs the same steps. It collects request pairs in order and chooses the type the reply is
 * parsed into. It hands path, pairs and a ResponseParser to the shared HttpClient, then subscribes
 * the caller's Subscriber with the work on io and delivery on the Android main thread. Nothing is
 * returned, so results reach the caller only through that Subscriber. One lazily created instance
 * serves all callers, and its client is fixed by the first queue passed in.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.IndexDiscovery;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.RankDetailRsp;
import com.sollenex.android.stockmodule.model.RankFilterConf;
import com.sollenex.fund.commonlib.model.RankItem;
import com.sollenex.fund.commonlib.model.fund.FundTopicResp;
import com.sollenex.android.stockmodule.model.SaleData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IndexApi {
    private static IndexApi instance;
    private HttpClient client;

    /**
     * The class-level lock keeps two threads from each building an instance; a queue passed after
     * the first call has no effect.
     */
    public static synchronized IndexApi getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new IndexApi(queue);
        }
        return instance;
    }

    private IndexApi(ApiRequestQueue queue) {
        this.client = HttpClient.getInstance(queue);
    }

    public void loadTopics(String type, Subscriber subscriber) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("ttype", type));
        // An anonymous TypeToken subclass keeps the List<IndexDiscovery> element type, which a
        // plain List.class would lose to erasure.
        Type modelTypes = new TypeToken<List<IndexDiscovery>>() {
        }.getType();// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        ResponseParser parserWrapper = new ResponseParser(modelTypes);// 实例化解析器
        Observable observable = client.get("/index/topics",
                params.toArray(new BasicNameValuePair[params.size()]), parserWrapper);
        // subscribeOn puts the request on the io scheduler, and observeOn moves onNext, onError
        // and onCompleted to the main thread. unsubscribeOn runs teardown on io rather than on the
        // caller's thread.
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

    public void loadFilterConf(String type, Subscriber subscriber) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Sent under the key "type", while loadTopics sends its argument under "ttype".
        params.add(new BasicNameValuePair("type", type));
        Type modelTypes = RankFilterConf.class;// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        ResponseParser parserWrapper = new ResponseParser(modelTypes);// 实例化解析器
        Observable observable = client.get("/v3/filter/conf",
                params.toArray(new BasicNameValuePair[params.size()]), parserWrapper);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * String.valueOf turns page 2 and size 20 into "2" and "20". Neither value is range-checked,
     * so zero or negative values are sent as given.
     */
    public void loadRankList(String type, String orderBy, int size, int page, Subscriber subscriber) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("size", String.valueOf(size)));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("order_by", orderBy));
        // The reply is parsed into an OptionalPage of RankItem, so both the page wrapper and its
        // items keep their generic types.
        Type modelTypes = new TypeToken<OptionalPage<RankItem>>() {
        }.getType();// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        ResponseParser parserWrapper = new ResponseParser(modelTypes);// 实例化解析器
        Observable observable = client.get("/viewapi/rank/list",
                params.toArray(new BasicNameValuePair[params.size()]), parserWrapper);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Sends the same pairs as loadRankList plus "order", to a different path, in the order page,
     * size, type, order_by, order.
     */
    public void loadFilteredRanks(String type, String orderBy, int size, int page, String order, Subscriber subscriber) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("size", String.valueOf(size)));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("order_by", orderBy));
        params.add(new BasicNameValuePair("order", order));
        Type modelTypes = new TypeToken<OptionalPage<RankItem>>() {
        }.getType();// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        ResponseParser parserWrapper = new ResponseParser(modelTypes);// 实例化解析器
        Observable observable = client.get("/v3/filter/all",
                params.toArray(new BasicNameValuePair[params.size()]), parserWrapper);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 获取topic单个数据
     *
     * @param topicId
     * @param subscriber
     */
    public void loadTopic(String topicId, Subscriber subscriber) {
        Type modelTypes = FundTopicResp.class;// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        ResponseParser parserWrapper = new ResponseParser(modelTypes);// 实例化解析器
        // This is plain concatenation, so a null topicId becomes the text "null" in the path
        // instead of failing here.
        Observable observable = client.get("/index/topic/" + topicId, null, parserWrapper);// "/index/topic/12345"
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void loadColumn(String columnId, Subscriber subscriber) {
        Type modelTypes = FundTopicResp.class;// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        ResponseParser parserWrapper = new ResponseParser(modelTypes);// 实例化解析器
        // Parsed into the same FundTopicResp type as loadTopic, but the request goes to the /v3
        // column path.
        Observable observable = client.get("/v3/index/column/" + columnId, null, parserWrapper);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void loadPlanCategory(String categoryId, Subscriber subscriber) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Page and size are fixed at "1" and "100", so callers of this method cannot ask for any
        // other page.
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("size", "100"));
        Type modelTypes = new TypeToken<List<IndexDiscovery.ItemTopic.Fund>>() {
        }.getType();// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        // This two-argument parser is given the name "items" along with a list type of
        // IndexDiscovery.ItemTopic.Fund.
        ResponseParser parserWrapper = new ResponseParser("items", modelTypes);// 实例化解析器
        // %1$s inserts the first argument, so categoryId "7" gives "/v3/index/plan/category/7"; a
        // null id is formatted as "null".
        Observable observable = client.get(String.format("/v3/index/plan/category/%1$s", categoryId),
                params.toArray(new BasicNameValuePair[params.size()]), parserWrapper);

        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Identical to loadPlanCategory except for the fiscal path.
     */
    public void loadFiscalCategory(String categoryId, Subscriber subscriber) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("size", "100"));
        Type modelTypes = new TypeToken<List<IndexDiscovery.ItemTopic.Fund>>() {
        }.getType();// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        ResponseParser parserWrapper = new ResponseParser("items", modelTypes);// 实例化解析器
        Observable observable = client.get(String.format("/v3/index/fiscal/category/%1$s", categoryId),
                params.toArray(new BasicNameValuePair[params.size()]), parserWrapper);

        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void loadSaleHot(Subscriber subscriber) {
        Type modelTypes = new TypeToken<List<SaleData>>() {
        }.getType();// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        // As in the category loaders, the parser is given "items" and a list type, here of
        // SaleData; no request pairs are sent.
        ResponseParser parserWrapper = new ResponseParser("items", modelTypes);// 实例化解析器
        Observable observable = client.get("/search/sale_hot", null, parserWrapper);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /* bzb 详情数据 */
    public void loadBzbDetail(String id, Subscriber subscriber) {
        Type modelTypes = RankDetailRsp.class;// 获取数据本地化类型，如获取单个则传入IndexDiscovery.class
        ResponseParser parserWrapper = new ResponseParser(modelTypes);// 实例化解析器
        // For a plain id, String.format gives the same result as concatenation: id "9" yields
        // "/index/bzb/9".
        Observable observable = client.get(String.format("/index/bzb/%1$s", id), null, parserWrapper);
        observable.subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
