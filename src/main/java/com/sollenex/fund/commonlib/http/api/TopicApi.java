/*
 * Wraps a single topic endpoint in one lazily created singleton over the shared HttpClient.
 * fetchMkTopic puts the topic id into the path, issues a GET parsed as TopicsDynamicRsp, and
 * delivers the result to the caller's Subscriber on the Android main thread after running the
 * request on the io scheduler.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.topics.TopicsDynamicRsp;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicApi {
    private static TopicApi instance;
    private HttpClient client;

    private TopicApi(ApiRequestQueue apiRequestQueue) {
        client = HttpClient.getInstance(apiRequestQueue);
    }

    /**
     * synchronized so concurrent first calls build one instance; later queue arguments are
     * ignored.
     */
    public static synchronized TopicApi getInstance(ApiRequestQueue apiRequestQueue) {
        if (instance == null) {
            instance = new TopicApi(apiRequestQueue);
        }
        return instance;
    }

    /**
     * fetch topic information
     */
    public void fetchMkTopic(String topicId, Subscriber observer) {
        // The id goes into the path unencoded through %s, so a null id gives
        // "/index/mk_topic/null".
        String urlPath = String.format("/index/mk_topic/%s", topicId);
        client.get(urlPath, null, new ResponseParser(TopicsDynamicRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
