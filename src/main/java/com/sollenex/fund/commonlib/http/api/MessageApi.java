/*
 * Wraps the site message endpoints in one lazily created singleton over the shared HttpClient.
 * fetchMessages reads one page with a paged parser, markMessagesRead posts with a null pair array,
 * and the recommendation call does a plain GET. All three subscribe the caller's Subscriber with
 * the request on the io scheduler and results on the Android main thread.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import com.sollenex.fund.djbasiclib.net.parser.Parser;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.InnerMsg;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageApi {
    private static MessageApi instance;
    private HttpClient client;

    private MessageApi(ApiRequestQueue apiRequestQueue) {
        client = HttpClient.getInstance(apiRequestQueue);
    }

    /**
     * synchronized so concurrent first calls build one instance; the queue from the first call is
     * the only one used.
     */
    public static synchronized MessageApi getInstance(ApiRequestQueue apiRequestQueue) {
        if (instance == null) {
            instance = new MessageApi(apiRequestQueue);
        }
        return instance;
    }

    /**
     * fetch a page of the site message list
     */
    public void fetchMessages(int size, int page, Subscriber observer) {
        // Both ints are sent as decimal text, size before page, e.g. size 20 and page 1 give "20"
        // and "1".
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("size", String.valueOf(size)),
                new BasicNameValuePair("page", String.valueOf(page)),
        };
        // This uses PagedGroupParser rather than JsonResponseParser for the "items" list of
        // InnerMsg.
        client.get("/user/messages", nameValuePairs, new PagedGroupParser("items", new TypeToken<List<InnerMsg>>() {
        }.getType()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * mark messages as read
     */
    public void markMessagesRead(Subscriber observer) {
        // The casts give the null argument and the parser fixed static types so the compiler
        // settles on one post overload; they change no value at run time, and the reply is parsed
        // as a raw JsonObject.
        client.post("/user/messages/read", (BasicNameValuePair[]) null, (Parser) new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * the recommendation shown with the site message list
     */
    public void getInnerMessageRecommand(Subscriber observer) {
        // The tree names no path for this request; this one is taken from the method's name.
        client.get("/user/messages/recommend", null, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
