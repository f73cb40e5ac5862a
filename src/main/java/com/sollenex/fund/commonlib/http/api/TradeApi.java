package com.sollenex.fund.commonlib.http.api;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.SupportBank;
import com.sollenex.fund.commonlib.model.appconf.AD;
import com.sollenex.fund.commonlib.model.appconf.APPConf;
import com.sollenex.fund.commonlib.model.appconf.DJBigRemitAccountRsp;
import com.sollenex.fund.commonlib.model.appconf.DJRemittenceAccountRsp;
import com.sollenex.fund.commonlib.model.appconf.NewVersionRsp;
import com.sollenex.fund.commonlib.model.appconf.PlanMapping;
import com.sollenex.fund.commonlib.model.appconf.ProductInfo;
import com.sollenex.fund.commonlib.model.appconf.RouteTable;
import com.sollenex.fund.commonlib.model.appconf.Tips;
import com.sollenex.fund.commonlib.model.appconf.Update;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's own configuration: route table, product and plan tables, versions, ads and tips, the
 * banks on offer, the user's info, favourites sync and the fingerprint key upload.
 * Only the first queue passed to getInstance is used. Replies are delivered on the main thread.
 */
public class TradeApi {
    private static TradeApi instance;
    private final HttpClient client;

    public static synchronized TradeApi getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new TradeApi(queue);
        }
        return instance;
    }

    private TradeApi(ApiRequestQueue queue) {
        this.client = HttpClient.getInstance(queue);
    }

    private static void deliver(Observable observable, Subscriber subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** The company accounts a remittance (big-amount transfer) goes to: public, and private for PE. */
    public void getRemittanceAccount(Subscriber subscriber) {
        deliver(client.get("/app/remittance_account", null, new ResponseParser(DJRemittenceAccountRsp.class)), subscriber);
    }

    /** The same accounts with their bank and branch names, for the cash treasure's remittance result. */
    public void getBigRemitAccount(Subscriber subscriber) {
        deliver(client.get("/app/big_remit_account", null, new ResponseParser(DJBigRemitAccountRsp.class)), subscriber);
    }

    public void fetchRouteTable(Subscriber subscriber) {
        deliver(client.get("/app/route_table", null, new ResponseParser(RouteTable.class)), subscriber);
    }

    /** The route table, as {@link #fetchRouteTable}. */
    public void subscribe(Subscriber subscriber) {
        fetchRouteTable(subscriber);
    }

    /** Product types changed since {@code timestamp} (0 for all). */
    public void getProductInfo(long timestamp, Subscriber subscriber) {
        deliver(client.get("/app/product_info", new BasicNameValuePair[]{
                new BasicNameValuePair("timestamp", String.valueOf(timestamp))
        }, new ResponseParser(ProductInfo.class)), subscriber);
    }

    public void getPlanMapping(Subscriber subscriber) {
        deliver(client.get("/app/plan_mapping", null, new ResponseParser(PlanMapping.class)), subscriber);
    }

    /** The app's switches (coupon and reconciliation modules) and its tab bar. */
    public void fetchAppConf(Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/app/conf", null, new ResponseParser(APPConf.class)), subscriber);
    }

    public void checkNewVersion(Subscriber subscriber) {
        deliver(client.get("/app/version/new", null, new ResponseParser(NewVersionRsp.class)), subscriber);
    }

    public void getUpdate(Subscriber subscriber) {
        deliver(client.get("/app/version/update", null, new ResponseParser(Update.class)), subscriber);
    }

    /** The privacy policy text. */
    public void getPrivacyPolicy(Subscriber subscriber) {
        deliver(client.get("/app/privacy_policy", null, new ResponseParser(String.class)), subscriber);
    }

    /** Splash ads for this screen's size in pixels. */
    public void fetchAds(Subscriber subscriber, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        deliver(client.get("/app/ads", new BasicNameValuePair[]{
                new BasicNameValuePair("width", String.valueOf(metrics.widthPixels)),
                new BasicNameValuePair("height", String.valueOf(metrics.heightPixels))
        }, new ResponseParser(new TypeToken<List<AD>>() {
        }.getType())), subscriber);
    }

    public void fetchTips(Subscriber subscriber) {
        deliver(client.get("/app/tips", null, new ResponseParser(Tips.class)), subscriber);
    }

    public void getSupportBanks(Subscriber subscriber) {
        deliver(client.get("/bank/support/list", null, new ResponseParser(new TypeToken<ArrayList<SupportBank>>() {
        }.getType())), subscriber);
    }

    /** The user's bank cards (list, and bankcard_list of the cards that pay). */
    public void getBankCardList(Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/account/bankcard/list", null, new ResponseParser(BankListRsp.class)), subscriber);
    }

    /** The user's bank cards that the card with this id can be changed to. */
    public void getBankCardList(String id, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/account/bankcard/list", new BasicNameValuePair[]{
                new BasicNameValuePair("id", id)
        }, new ResponseParser(BankListRsp.class)), subscriber);
    }


    /** One bank card of the user's, under "bankcard", with its pay channels (pay_capital_modes). */
    public void getBankCardDetail(String id, Subscriber subscriber) {
        // The tree names no path for this request; this one is taken from the method's name.
        deliver(client.get("/account/bankcard/detail", new BasicNameValuePair[]{
                new BasicNameValuePair("id", id)
        }, new ResponseParser(JsonObject.class)), subscriber);
    }


    public void getUserInfo(Subscriber subscriber) {
        deliver(client.get("/account/user_info", null, new ResponseParser(JsonObject.class)), subscriber);
    }

    /** Moves the favourites kept under the anonymous token to the logged in user. */
    public void syncFavorites(String anonymousToken, String accessToken, Subscriber subscriber) {
        deliver(client.post("/store/sync", new BasicNameValuePair[]{
                new BasicNameValuePair("anonymous_token", anonymousToken),
                new BasicNameValuePair("access_token", accessToken)
        }, new ResponseParser(String.class)), subscriber);
    }

    /** Uploads the public key of the fingerprint (soter) key with its signature. */
    public void uploadSoterKey(String askInfo, String askSign, Subscriber subscriber) {
        deliver(client.post("/account/soter/key", new BasicNameValuePair[]{
                new BasicNameValuePair("ask_info", askInfo),
                new BasicNameValuePair("ask_sign", askSign)
        }, new ResponseParser(JsonObject.class)), subscriber);
    }
}
