/*
 * Wraps the coupon endpoints in one lazily created singleton over the shared HttpClient. Each
 * method turns its arguments into query pairs or a path segment and issues a GET whose parser
 * names the expected type. The caller's Subscriber gets the result on the Android main thread
 * after the request runs on the io scheduler. The two list methods hit the same /coupon/list path
 * and differ only by two extra auto-invest pairs.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.CheckAmountRsp;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.trade.CouponRsp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponApi {
    private static CouponApi instance;
    private HttpClient client;

    private CouponApi(ApiRequestQueue apiRequestQueue) {
        client = HttpClient.getInstance(apiRequestQueue);
    }

    /**
     * synchronized lazy creation; only the queue from the first call is used, later arguments are
     * ignored.
     */
    public static synchronized CouponApi getInstance(ApiRequestQueue apiRequestQueue) {
        if (instance == null) {
            instance = new CouponApi(apiRequestQueue);
        }
        return instance;
    }

    /**
     * fetch coupon list
     */
    public void fetchCouponList(String code, String type, double amount, String channel, Subscriber observer) {
        // String.valueOf renders a null code, type or channel as the text "null" instead of
        // leaving the value null. It turns amount into text through Double.toString, e.g. 50.5
        // becomes "50.5" but 10000000.0 becomes "1.0E7".
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("code", String.valueOf(code)),
                new BasicNameValuePair("type", String.valueOf(type)),
                new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("channel", String.valueOf(channel)),
        };

        // The list TypeToken is passed with no field name here, unlike the "items" form used by
        // fetchAllCoupons.
        client.get("/coupon/list", nameValuePairs, new ResponseParser(new TypeToken<List<CouponItem>>() {
        }.getType()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * fetch coupon list for auto-invest
     */
    public void fetchAutoInvestCouponList(String code, String type, double amount, String channel, int autoInvestCycle, Subscriber observer) {
        // Same four pairs as fetchCouponList plus a fixed "ttype" of "autoinvest" and the cycle
        // number as text, e.g. cycle 7 becomes "7".
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("code", String.valueOf(code)),
                new BasicNameValuePair("type", String.valueOf(type)),
                new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("channel", String.valueOf(channel)),
                new BasicNameValuePair("ttype", "autoinvest"),
                new BasicNameValuePair("autoinvest_cycle", String.valueOf(autoInvestCycle)),
        };

        client.get("/coupon/list", nameValuePairs, new ResponseParser(new TypeToken<List<CouponItem>>() {
        }.getType()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * pre-buy check of the amount with a coupon
     */
    public void preBuyCheck(String code, double amount, String channel, String type, String couponId, Subscriber observer) {
        // Unlike the list methods, code, channel, type and couponId are passed without
        // String.valueOf, so a null stays null instead of becoming "null"; amount is still
        // rendered by String.valueOf.
        BasicNameValuePair[] nameValuePairs = {
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("type", type),
                new BasicNameValuePair("coupon_id", couponId),
        };
        client.get("/coupon/pre_buy_check", nameValuePairs, new ResponseParser(CheckAmountRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * 获取产品的红包信息
     */
    public void fetchProductCoupon(String productCode, Subscriber observer) {
        // The product code is put straight into the path with no encoding; a null code yields
        // "/coupon/product/null".
        String pathUrl = String.format("/coupon/product/%1$s", productCode);
        // Parsed only as a raw JsonObject, so the caller reads the fields itself.
        client.get(pathUrl, null, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取用户所有的红包信息
     */
    public void fetchAllCoupons(Subscriber observer) {
        // Uses ArrayList rather than List in the TypeToken and passes the name "items" to the
        // parser.
        client.get("/coupon/all", null, new ResponseParser("items", new TypeToken<ArrayList<CouponRsp>>() {
        }.getType()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
