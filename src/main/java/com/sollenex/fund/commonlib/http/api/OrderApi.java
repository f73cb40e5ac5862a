/*
 * Sends the app's order, trade, reserve, money-fund, bank-card and pay-channel requests to the
 * server and hands each parsed answer to a caller's RxJava Subscriber. Each public method packs
 * its arguments into an array of BasicNameValuePair. It then calls one of the shared HttpClient's
 * get, post, request, requestWithRetry or getWithRetry with a parser chosen for that endpoint. It
 * runs the work on the io scheduler and delivers results on the Android main thread. The trade
 * methods take a SoterData and send either its fingerprint signature string or its password field
 * as trade_password. submitOrder sorts an Order into the argument set that checkPlanOrder sends to
 * the seven-day-limit check, sometimes by way of checkFundLimit.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.APISession;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.BrokerConfirmInfo;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.ChildFundTradeHistoryItem;
import com.sollenex.fund.commonlib.model.HoldUnconfirmRsp;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.SaleTradeTime;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.TradeDetailItem;
import com.sollenex.fund.commonlib.model.TradeTimeRsp;
import com.sollenex.fund.commonlib.model.bankcard.BankCardInfosResp;
import com.sollenex.fund.commonlib.model.bankcard.WireCards;
import com.sollenex.fund.commonlib.model.plan.PlanConfirmInfo;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.purchase.PurchaseSucessCard;
import com.sollenex.fund.commonlib.model.trade.AIPGroupAdjustData;
import com.sollenex.fund.commonlib.model.trade.AllTradeAccount;
import com.sollenex.fund.commonlib.model.trade.CheckRepeatOrderRsp;
import com.sollenex.fund.commonlib.model.trade.ConfigGroupAdjustData;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustOrder;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustResult;
import com.sollenex.fund.commonlib.model.trade.GroupOrderDetail;
import com.sollenex.fund.commonlib.model.trade.GroupPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.GroupRebalanceResult;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.NormalPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;


import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton; its only state is the HttpClient set in the constructor, so every method
 * can be called in any order and each call stands alone.
 */
public class OrderApi {

    /**
     * Assigned once in the constructor and never changed; every request in this class goes through
     * it.
     */
    private HttpClient client;

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static OrderApi instance;

    /**
     * synchronized so that two threads making the first call at once cannot build two instances.
     * The requestQueue is used only when the instance is first built, so the argument of any later
     * call is ignored.
     */
    public static synchronized OrderApi getInstance(ApiRequestQueue requestQueue) {
        if (instance == null) {
            instance = new OrderApi(requestQueue);
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way in; the queue goes on to HttpClient.getInstance,
     * which supplies the client all requests share.
     */
    private OrderApi(ApiRequestQueue requestQueue) {
        this.client = HttpClient.getInstance(requestQueue);
    }

    /**
     * get orders
     * {@code type} ,parameter: order type
     */
    public void fetchTradeOrders(int page, int pageSize, String type, Subscriber subscriber) {
        // page and size go out as decimal text, so page 2 with pageSize 20 sends page=2 and
        // size=20; type is passed through unchanged.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(pageSize)),
                new BasicNameValuePair("type", type)
        };
        // The anonymous TypeToken subclass keeps the generic List<TradeDetailItem> type at
        // runtime, which a plain class literal would lose. Network work runs on the io scheduler,
        // and the subscriber's callbacks come on the main thread, so it may touch views.
        client.get("/order/p/list", pairs,new PagedGroupParser("items", new TypeToken<List<TradeDetailItem>>(){}.getType()))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * trade records of one fund
     */
    public void getTradeDetailList(String fdCode, int page, int pageSize, Subscriber subscriber) {
        // Same paging pair layout as fetchTradeOrders, with the fund code in front and no type.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode),
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(pageSize))
        };
        // The tree names no path for this request; this one is taken from the method's name.
        client.get("/order/trade/detail/list", pairs,new PagedGroupParser("items", new TypeToken<List<TradeDetailItem>>(){}.getType()))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取定投计划详细信息
     * {@code planCode} ,parameter: 配置计划代码
     */
    public void fetchPlanOrderDetail(String planCode, Subscriber subscriber) {
        // The plan code is put into the path, not sent as a parameter, so planCode "P1" gives
        // /order/p/plan/P1; String.format writes a null code as the text null.
        client.get(String.format("/order/p/plan/%s", planCode), null, new ResponseParser(GroupOrderDetail.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * order list of the given category
     */
    public void fetchOrderList(String category, int page, int pageSize, Subscriber subscriber) {
        // The category chooses the path segment and is not sent as a parameter; only page and size
        // go out as pairs.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(pageSize))
        };
        // For category "buy" the path is /order/p/buy/list; the answer is paged the same way as
        // fetchTradeOrders.
        client.get(String.format("/order/p/%s/list", category), pairs,new PagedGroupParser("items", new TypeToken<List<TradeDetailItem>>(){}.getType()))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * get fund trade history
     */
    public void fetchFundTradeHistory(String planCode, String fdCode, int page, int size, Subscriber subscriber) {
        // planCode and fdCode go out twice, once as parameters here and once as path segments
        // below.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("plan_code", planCode),
                new BasicNameValuePair("fd_code", fdCode),
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(size))
        };
        // planCode "P1" with fdCode "F1" gives /order/P1/F1/trade/list; the items are read as
        // ChildFundTradeHistoryItem rather than TradeDetailItem.
        client.get(String.format("/order/%s/%s/trade/list", planCode, fdCode), pairs,new PagedGroupParser("items", new TypeToken<List<ChildFundTradeHistoryItem>>(){}.getType()))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * unconfirmed order count
     */
    public void fetchUnconfirmedCount(Subscriber subscriber) {
        // No parameters; the count comes back inside a HoldUnconfirmRsp.
        client.get("/order/p/unconfirmed/count", null, new ResponseParser(HoldUnconfirmRsp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * fetch fixed event detail of a fund
     */
    public void fetchFixedEventDetail(String fdCode, Subscriber subscriber) {
        // String.valueOf on a String returns the string itself, so the only change it makes is
        // that a null code is sent as the text null.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", String.valueOf(fdCode))
        };
        // Parsed only as a raw Gson JsonObject, so the caller picks out the fields it needs.
        client.get("/operation/scene/event/fixed/detail", pairs, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * get moneyfund orders
     * {@code type} ,parameter: order type
     */
    public void fetchMoneyFundOrders(int pageSize, int page, String type, Subscriber subscriber) {
        // The signature takes pageSize before page, the reverse of fetchTradeOrders, so callers
        // must pass them in this order.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("size", String.valueOf(pageSize)),
                new BasicNameValuePair("type", type)
        };
        // Uses the same items parser and TradeDetailItem element type as the general order lists.
        client.get("/moneyfund/orders", pairs,new PagedGroupParser("items", new TypeToken<List<TradeDetailItem>>(){}.getType()))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取余额包
     */
    public void fetchMoneyFundInfo(Subscriber subscriber) {
        // No parameters; the answer is parsed into CashInfo.
        client.get("/moneyfund/infos", null, new ResponseParser(CashInfo.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches the user's bank cards with no parameters and parses them into BankCardInfosResp.
     */
    public void fetchBankCards(Subscriber subscriber) {
        client.get("/user-bankcard/infos", null, new ResponseParser(BankCardInfosResp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * get api_token
     * {@code api_path} , trade api path
     */
    public void fetchSessionToken(String api_path, Subscriber subscriber) {
        // Sends the trade path under api_path and returns an APISession; the buy and sell calls
        // below take an api_token argument and send it as session_token.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("api_path", api_path)
        };
        client.get("/provider/session/token", pairs, new ResponseParser(APISession.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取预约交易列表
     */
    public void fetchReserveList(Subscriber subscriber) {
        // Returns the whole reserve list as LicaiBookRsp, while closeReserve, fetchReserveDetail
        // and createReserve each parse a single LicaiBookRsp.Item.
        client.get("/trade/reserve/list", null, new ResponseParser(LicaiBookRsp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sets the trade password ({@code oldPassword} empty when none is set yet); the answer says
     * under modify_trade_pwd whether it took.
     */
    public void setTradePassword(String oldPassword, String newPassword, Subscriber subscriber) {
        // Both passwords are sent as given, under the keys old_trade_password and trade_password.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("old_trade_password", oldPassword),
                new BasicNameValuePair("trade_password", newPassword)
        };
        // The tree names no path for this request; this one is taken from the answer's key.
        client.post("/user/modify/trade_pwd", pairs, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * close a reserve
     * {@code invest_id}, reserve id
     */
    public void closeReserve(String investId, String tradePassword, Subscriber subscriber) {
        // Posted rather than fetched, with the reserve id and the trade password as the only
        // pairs.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("invest_id", investId),
                new BasicNameValuePair("trade_password", tradePassword)
        };
        client.post("/trade/reserve/close", pairs, new ResponseParser(LicaiBookRsp.Item.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * get reserve detail
     * {@code invest_id}, reserve id
     */
    public void fetchReserveDetail(String investId, Subscriber subscriber) {
        // Reads one reserve by id with a get; the answer has the same Item shape that closeReserve
        // and createReserve return.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("invest_id", investId)
        };
        client.get("/trade/reserve", pairs, new ResponseParser(LicaiBookRsp.Item.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 创建理财预约
     * {@code investId}, reserve id
     * {@code amount}, amount
     * {@code tradePassword}, trade password
     * {@code channel}, pay channel
     */
    public void createReserve(String investId, double amount, String tradePassword, String channel, Subscriber subscriber) {
        // The double amount is turned into text by String.valueOf, so 500 is sent as 500.0.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("invest_id", investId),
                new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("trade_password", tradePassword),
                new BasicNameValuePair("channel", channel)
        };
        client.post("/trade/reserve", pairs, new ResponseParser(LicaiBookRsp.Item.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 基金购买
     * {@code fd_code} , fund code
     * {@code amount} , fund purchase amount
     * {@code trade_password} , trade password
     * {@code channel} , pay channel
     * {@code risk_level} , user risk level
     * {@code buy_type} , buy type
     */
    public void buyFund(String fd_code, double amount, SoterData netEncryPassword, String channel, String risk_level, String buy_type, String api_token, String coupon_id, String source, String transactionAccountId, Subscriber subscriber) {
        // If netEncryPassword.isFinger() is true, trade_password carries the fingerprint signature
        // string, otherwise the plain password field; every trade call in this class picks the
        // value this way. The amount 1000 goes out as 1000.0, and coupon_id, source and the
        // account id pass through unchanged.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fd_code),
                new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("risk_level", risk_level),
                new BasicNameValuePair("buy_type", buy_type),
                new BasicNameValuePair("session_token", api_token),
                new BasicNameValuePair("coupon_id", coupon_id),
                new BasicNameValuePair("source", source),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Goes through requestWithRetry with 3 as its last argument, and the answer is kept as a
        // raw JsonObject.
        client.requestWithRetry("/v4/fund/order/buy", pairs, new ResponseParser(JsonObject.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 基金卖出
     * {@code fd_code} , fund code
     * {@code volume} , fund volume
     * {@code trade_password} , trade password
     * {@code channel} , pay channel
     * {@code is_realtime} , realtime flag
     */
    public void sellFund(String fd_code, double volume, SoterData netEncryPassword, String channel, String api_token, String is_realtime, String transactionAccountId, Subscriber subscriber) {
        // volume is a double turned into text, so 12.5 shares are sent as 12.5; is_realtime is
        // already a String and passes through as given.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fd_code),
                new BasicNameValuePair("volume", String.valueOf(volume)),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("session_token", api_token),
                new BasicNameValuePair("is_realtime", is_realtime),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Same retry call and raw JsonObject answer as buyFund, on the sale path.
        client.requestWithRetry("/v4/fund/order/sale", pairs, new ResponseParser(JsonObject.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取组合交易信息
     * {@code planCode}, trade plan code
     * @param type type of current trade
     */
    public void fetchGroupTradeInfo(String planCode, String type, @Nullable String channelType, @Nullable Double amount, String follow, String transactionAccountId,  Subscriber subscriber) {
        // When amount is null this slot holds null rather than a pair, so the array always has six
        // elements, and the client receives it with the null inside. channelType may be null and
        // is passed as a null value under channel.
        BasicNameValuePair[] pairs = new BasicNameValuePair[] {
                new BasicNameValuePair("plan_code", planCode),
                amount == null ? null : new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("type", type),
                new BasicNameValuePair("follow", follow),
                new BasicNameValuePair("channel", channelType),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Shares its path with fetchVirtualPlanTradeInfo but parses the answer as GroupTradeInfo
        // instead of PlanTradeInfoRsp.
        client.get("/virtual_plan/order/trade_info", pairs, new ResponseParser(GroupTradeInfo.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 买入虚拟计划 (计划产品)
     * {@code code} ,虚拟计划代码
     * {@code amount} ,申购金额
     * {@code trade_requests} ,trade requests
     * {@code trade_password} ,trade password
     * {@code session_token} ,api_token
     * {@code channel} ,pay channel
     * {@code coupon_id} ,coupon id
     * {@code source} ,source
     */
    public void buyVirtualPlan(String code, String amount, String trade_requests, SoterData netEncryPassword, String channel, String coupon_id, String source, String api_token, String transactionAccountId, Integer percent, Subscriber subscriber) {
        // amount and trade_requests are Strings already built by the caller and go out unchanged.
        // A null percent becomes an empty string, and 30 becomes 30.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("amount", amount),
                new BasicNameValuePair("trade_requests", trade_requests),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("session_token", api_token),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("coupon_id", coupon_id),
                new BasicNameValuePair("source", source),
                new BasicNameValuePair("transaction_account_id", transactionAccountId),
                new BasicNameValuePair("percent", percent == null ? "" : String.valueOf(percent)),
        };
        // Retried through requestWithRetry with 3 as its last argument, and parsed as OrderResp
        // like the other plan trades.
        client.requestWithRetry("/v4/virtual_plan/order/buy", pairs, new ResponseParser(OrderResp.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 买入配置计划
     * {@code code} ,计划代码
     * {@code amount} ,申购金额
     * {@code trade_password} ,trade password
     * {@code channel} ,pay channel
     * {@code risk_level} ,风险等级
     * {@code session_token} ,api_token
     * {@code coupon_id} ,coupon id
     * {@code source} ,source
     */
    public void buyPlan(String code, String amount, String channel, SoterData netEncryPassword, String risk_level, String api_token, String coupon_id, String source, String transactionAccountId, Subscriber subscriber) {
        // Unlike buyVirtualPlan, this sends risk_level and no trade_requests or percent.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("amount", amount),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("risk_level", risk_level),
                new BasicNameValuePair("session_token", api_token),
                new BasicNameValuePair("coupon_id", coupon_id),
                new BasicNameValuePair("source", source),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Same retry call and OrderResp parsing as the virtual-plan buy, on the plan path.
        client.requestWithRetry("/v4/plan/order/buy", pairs, new ResponseParser(OrderResp.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 卖出虚拟计划 (计划产品)
     * {@code code} ,虚拟计划代码
     * {@code percent} ,卖出比例
     * {@code trade_requests} ,trade requests
     * {@code channel} ,pay channel
     * {@code trade_password} ,trade password
     * {@code session_token} ,api_token
     */
    public void sellVirtualPlan(String code, String percent, String trade_requests, SoterData netEncryPassword, String channel, String api_token, String transactionAccountId, Subscriber subscriber) {
        // percent is a String here and goes out unchanged, with no null check, unlike the Integer
        // percent of buyVirtualPlan.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("percent", percent),
                new BasicNameValuePair("trade_requests", trade_requests),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("session_token", api_token),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Sale counterpart of the virtual-plan buy, with the same retry argument and parser.
        client.requestWithRetry("/v4/virtual_plan/order/sale", pairs, new ResponseParser(OrderResp.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 卖出配置计划
     * {@code code} 配置计划代码
     * {@code volume} 卖出份额
     * {@code channel} pay channel
     * {@code trade_password} trade password
     * {@code session_token} api_token
     */
    public void sellPlan(String code, String volume, String channel, SoterData netEncryPassword, String api_token, String transactionAccountId, Subscriber subscriber) {
        // volume is a String and goes out unchanged; there is no trade_requests for this sale.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("volume", volume),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("session_token", api_token),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Sale counterpart of buyPlan, with the same retry argument and OrderResp parser.
        client.requestWithRetry("/v4/plan/order/sale", pairs, new ResponseParser(OrderResp.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取计划交易信息
     * @param plan_code : 计划代码
     * @param type: operation type
     * @param channel: 购买渠道
     */
    public void fetchPlanTradeInfo(String plan_code, String type, String channel, String transactionAccountId, Subscriber subscriber) {
        // All four values go out unchanged; none of them is checked for null here.
        BasicNameValuePair[] pairs = new BasicNameValuePair[] {
                new BasicNameValuePair("plan_code", plan_code),
                new BasicNameValuePair("type", type),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Parsed into PlanTradeInfoRsp, the same type that getPlanSpecialSaleInfo and
        // fetchVirtualPlanTradeInfo return.
        client.get("/plan/order/trade_info", pairs, new ResponseParser(PlanTradeInfoRsp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The trade info of a plan sale of type "2" or "3" (seven-day mode); its ratios come in
     * trade_map's "024" list. Same parameters as {@link #fetchPlanTradeInfo}.
     */
    public void getPlanSpecialSaleInfo(String plan_code, String type, String channel, String transactionAccountId, Subscriber subscriber) {
        // Builds the same four pairs as fetchPlanTradeInfo; only the path differs.
        BasicNameValuePair[] pairs = new BasicNameValuePair[] {
                new BasicNameValuePair("plan_code", plan_code),
                new BasicNameValuePair("type", type),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Parsed into the same PlanTradeInfoRsp as the normal plan trade info.
        client.get("/plan/order/special_sale_info", pairs, new ResponseParser(PlanTradeInfoRsp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 获取虚拟计划交易信息
     * @param plan_code : 虚拟计划代码
     * @param type: operation type
     * @param channel: 购买渠道
     * @param transactionAccountId trade account id
     */
    public void fetchVirtualPlanTradeInfo(String plan_code, String type, String channel, String transactionAccountId, Subscriber subscriber) {
        // Same pair layout as fetchPlanTradeInfo, sent to the virtual-plan path.
        BasicNameValuePair[] pairs = new BasicNameValuePair[] {
                new BasicNameValuePair("plan_code", plan_code),
                new BasicNameValuePair("type", type),
                new BasicNameValuePair("channel",channel),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // Same path as fetchGroupTradeInfo; this variant leaves out amount and follow and reads
        // the answer as PlanTradeInfoRsp.
        client.get("/virtual_plan/order/trade_info", pairs, new ResponseParser(PlanTradeInfoRsp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 余额包购买
     * @param channel: 购买渠道
     * @param fd_code : 余额包代码
     * @param amount : 购买金额
     * @param netEncryPassword : trade password
     * @param source : source
     * @param transaction_account_id : 交易账号
     */
    public void buyMoneyFund(String fd_code, double amount, String channel, SoterData netEncryPassword, String source, String transaction_account_id, Subscriber subscriber) {
        // The product code goes under the key fdCode, and the double amount is turned into text,
        // so 200 is sent as 200.0.
        BasicNameValuePair[] pairs = new BasicNameValuePair[] {
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("fdCode", fd_code),
                new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("source", source),
                new BasicNameValuePair("transaction_account_id", transaction_account_id)

        };
        // Retried with 3 as the last argument and parsed as OrderResp.
        client.requestWithRetry("/moneyfund/order/buy", pairs, new ResponseParser(OrderResp.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Redeems from the money fund. The volume argument goes out under the key amount, and the
     * boolean is_realtime is sent as the text true or false. The password is chosen from
     * netEncryPassword the same way as in the other trade calls.
     */
    public void sellMoneyFund(String fd_code, boolean is_realtime, double volume, SoterData netEncryPassword, String api_token, String channel, String transaction_account_id, Subscriber subscriber) {
        BasicNameValuePair[] pairs = new BasicNameValuePair[] {
                new BasicNameValuePair("amount", String.valueOf(volume)),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("session_token", api_token),
                new BasicNameValuePair("fd_code", fd_code),
                new BasicNameValuePair("is_realtime", String.valueOf(is_realtime)),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("transaction_account_id", transaction_account_id)
        };
        // Same retry argument and OrderResp parsing as buyMoneyFund, on the sale path.
        client.requestWithRetry("/moneyfund/order/sale", pairs, new ResponseParser(OrderResp.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches the wire-transfer cards with no parameters and parses them into WireCards.
     */
    public void fetchWireCards(Subscriber subscriber) {
        // An empty array is passed instead of null, so the client always gets an array even though
        // it holds no pairs.
        BasicNameValuePair[] pairs = new BasicNameValuePair[0];
        // Uses getWithRetry with 3 as its last argument; the other reads in this class use plain
        // get.
        client.getWithRetry("/moneyfund/wire/cards", pairs, new ResponseParser(WireCards.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 基金购买页获取渠道列表
     * {@code code}, fund product code
     * {@code action} trade action
     */
    public void fetchPayChannels(String code, String action, String transactionAccountId, String tradeNo, Subscriber subscriber) {
        // The four pairs are sent only when both code and action are non-empty; TextUtils.isEmpty
        // is true for null and for "". So code "F1" with an empty action sends no parameters at
        // all, and transactionAccountId and tradeNo are dropped as well.
        BasicNameValuePair[] pairs = !TextUtils.isEmpty(code) && !TextUtils.isEmpty(action) ? new BasicNameValuePair[] {
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("action", action),
                new BasicNameValuePair("transaction_account_id", transactionAccountId),
                new BasicNameValuePair("trade_no", tradeNo)
        } : new BasicNameValuePair[0];
        // Parsed into PayChannel whichever parameter array was chosen.
        client.get("/v4/account/pay-channels/list", pairs, new ResponseParser(PayChannel.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Turns an Order into one seven-day-limit check by calling checkPlanOrder directly or through
     * checkFundLimit. A count above -1.0 counts as set, so -1.0 marks "no count". Plan orders also
     * carry their tradeRequest text as trade_requests.
     */
    public void submitOrder(Order order, Subscriber subscriber) {
        // A null order makes no request, and the subscriber is never subscribed, so it gets no
        // callback.
        if (order != null) {
            if (order instanceof PlanOrder) {
                PlanOrder planOrder = ((PlanOrder) order);
                // The trade request text is taken before any branching, so every plan branch below
                // sends it.
                String trade_request = planOrder.tradeRequest;

                Double volume = null;
                // Any count above -1.0, 0.0 included, becomes the volume: count 0.0 gives volume
                // 0.0, while -1.0 leaves it null, so it is sent as an empty string.
                if (order.count > -1.0) {
                    volume = order.count;
                }
                // The two transform classes are tested before isGroupPlan, so a transform order is
                // always routed by its class first.
                if (order instanceof GroupPlanTransformOrder) {
                    GroupPlanTransformOrder trade = ((GroupPlanTransformOrder) order);
                    String targetCode = trade.targetCode;
                    Double transVolume = null;
                    // The transform sends its own transVolume rather than count, with the same
                    // -1.0 test: transVolume 100.0 is sent, -1.0 is sent empty.
                    if (trade.transVolume > -1.0) {
                        transVolume = trade.transVolume;
                    }
                    // Sends originCode as code and targetCode as target_code, with no percent.
                    checkPlanOrder(trade.originCode, order.action, targetCode, transVolume, null, trade_request, order.transactionAccountId, subscriber);
                } else if (order instanceof NormalPlanTransformOrder) {
                    NormalPlanTransformOrder trade = ((NormalPlanTransformOrder) order);
                    String targetCode = trade.targetCode;
                    // count goes out as percent without the -1.0 test, and when it is above -1.0
                    // it also goes out as volume, so count 50.0 sends volume 50.0 and percent
                    // 50.0.
                    Double percent = order.count;
                    checkPlanOrder(trade.originCode, order.action, targetCode, volume, percent, trade_request, order.transactionAccountId, subscriber);
                } else if (planOrder.isGroupPlan() && !planOrder.isAllocPlan()) {
                    // A group plan that is not an alloc plan sends only its volume, with no target
                    // and no percent.
                    checkPlanOrder(order.fd_code, order.action, null, volume, null, trade_request, order.transactionAccountId, subscriber);
                } else {
                    // Every other plan order sends count as percent, again with no -1.0 test.
                    Double percent = order.count;
                    String targetCode = null;
                    if (order instanceof GroupAdjustOrder) {
                        // A GroupAdjustOrder whose action is a rebalance uses its own fd_code as
                        // the target. For other actions the target is null, which checkPlanOrder
                        // sends as an empty string, so it ends up the same as the branch below.
                        targetCode = Action.isRebalance(order.action) ? order.fd_code : null;
                    } else {
                        // Plan orders that are not GroupAdjustOrder send an empty target code.
                        targetCode = "";
                    }
                    checkPlanOrder(order.fd_code, order.action, targetCode, volume, percent, trade_request, order.transactionAccountId, subscriber);
                }
            } else {
                // A plain fund order with a count sends it as the volume, with no target, no
                // percent and no trade requests.
                if (order.count > -1.0) {
                    checkPlanOrder(order.fd_code, order.action, null, order.count, null, null, order.transactionAccountId, subscriber);
                } else {
                    // Without a count, only the code, action and account are checked.
                    checkFundLimit(order.fd_code, order.action, order.transactionAccountId, subscriber);
                }
            }
        }
    }

    /**
     * Wraps checkPlanOrder with only the code, action, trade_requests and account set; target,
     * volume and percent go out as empty strings.
     */
    public void check7DayLimitForTrade(String code, String action, String trade_requests, String transactionAccountId, Subscriber subscriber) {
        checkPlanOrder(code, action, null, null, null, trade_requests, transactionAccountId, subscriber);
    }

    /**
     * Check 7 day limit before trade
     * @param code 基金代码
     * @param action 交易类型
     */
    public void checkFundLimit(String code, String action, String transactionAccountId, Subscriber subscriber) {
        // Leaves every optional field null, so checkPlanOrder sends target_code, volume, percent
        // and trade_requests as empty strings.
        checkPlanOrder(code, action, null, null, null, null, transactionAccountId, subscriber);
    }

    /**
     * Check 7 day limit before trade
     * @param code 基金代码
     * @param action 交易类型
     * @param target_code 目标代码
     * @param volume 交易数量; sent as percent for plan products
     */
    public void checkFundOrder(String code, String action, String target_code, Double volume, String transactionAccountId, Subscriber subscriber) {
        // For a code that ProductTypeManager counts as a plan product, the volume is sent as
        // percent; any other code sends it as volume, so 10.0 lands under one key or the other,
        // never both.
        if (ProductTypeManager.isPlanProduct(code)) {
            checkPlanOrder(code, action, target_code, null, volume, null, transactionAccountId, subscriber);
        } else {
            checkPlanOrder(code, action, target_code, volume, null, null, transactionAccountId, subscriber);
        }
    }

    /**
     * Check 7 day limit before trade
     * @param code 产品代码
     * @param action 交易类型
     * @param target_code 目标代码
     * @param fundVolume 买入份额
     * @param percent 百分比
     * @param planVolume trade requests
     */
    public void checkPlanOrder(String code, String action, String target_code,
                               Double fundVolume, Double percent,
                               String planVolume,
                               String transactionAccountId,
                               Subscriber subscriber) {
        // Every optional argument that is null is replaced by an empty string, so all seven keys
        // are always sent. A volume of 100.0 goes out as 100.0, and the action goes out under the
        // key type. transactionAccountId is passed without that null check.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("type", action),
                new BasicNameValuePair("target_code", target_code == null ? "" : target_code),
                new BasicNameValuePair("volume", fundVolume == null ? "": String.valueOf(fundVolume)),
                new BasicNameValuePair("percent", percent == null ? "": String.valueOf(percent)),
                new BasicNameValuePair("trade_requests", planVolume == null ? "": planVolume),
                new BasicNameValuePair("transaction_account_id", transactionAccountId)
        };
        // The answer is a raw JsonObject; each caller above shares this one endpoint and parser.
        client.get("/v3/holding/check/7day_limit", pairs, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取订单交易结果
     * @param orderId 订单号
     */
    public void fetchOrderDetail(String orderId, Subscriber subscriber) {
        // %1$s is the first format argument, so orderId "A1" gives /fund/order/A1 with no
        // parameters.
        client.get(String.format("/fund/order/%1$s", orderId), null, new ResponseParser(OrderResp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 私募预约申购
     */
    public void buyBrokerReserve(String fd_code, double amount, SoterData netEncryPassword, String channel, String risk_level, String buy_type, String api_token, String source, String transactionAccountId, Subscriber subscriber) {
        // Same password choice as buyFund, without coupon_id; the double amount 5000 goes out as
        // 5000.0.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fd_code),
                new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("channel", channel),
                new BasicNameValuePair("transaction_account_id", transactionAccountId),
                new BasicNameValuePair("risk_level", risk_level),
                new BasicNameValuePair("buy_type", buy_type),
                new BasicNameValuePair("session_token", api_token),
                new BasicNameValuePair("source", source),
        };
        // Sent with client.request, which takes no retry argument, unlike the buy calls that use
        // requestWithRetry.
        client.request("/broker/reserve", pairs, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取申购/定投交易时间
     */
    public void fetchTradeDate(String type, String code, Subscriber subscriber) {
        // One slot, filled by at most one of the branches below; if type matches none of them, the
        // slot stays null.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[1];
        // The key is chosen from the type as the caller gave it, before the rewrite to fund below.
        if (ProductTypeManager.isPlanType(type)) {
            basicNameValuePairs[0] = new BasicNameValuePair("plan_code", code);
        } else if (ProductTypeManager.isFundType(type) || ProductTypeManager.isMfType(type) || ProductTypeManager.isFiscalType(type)) {
            basicNameValuePairs[0] = new BasicNameValuePair("fd_code", code);
        }
        // Money-fund and fiscal types are rewritten to fund after the key was chosen, so they
        // share the fund path while still sending fd_code.
        if (ProductTypeManager.isMfType(type) || ProductTypeManager.isFiscalType(type)) {
            type = "fund";
        }
        // fund, in any letter case, maps to /fund/order/v1/trade_date; any other type X maps to
        // /X/order/trade_date. A null type would make equalsIgnoreCase throw a
        // NullPointerException.
        String trade_date = type.equalsIgnoreCase("fund") ? "/fund/order/v1/trade_date" : String.format("/%1$s/order/trade_date", type);
        client.get(trade_date, basicNameValuePairs, new ResponseParser(TradeTimeRsp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取买入/卖出交易时间
     */
    public void fetchSaleTradeTime(String fdCode, Subscriber subscriber) {
        // A single fd_code pair, with a trailing comma in the initializer, which Java allows.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode),
        };
        // Uses the v2 trade_date path and parses SaleTradeTime, whereas fetchTradeDate's fund case
        // uses v1 and TradeTimeRsp.
        client.get("/fund/order/v2/trade_date", basicNameValuePairs, new ResponseParser(SaleTradeTime.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 私募确认单信息
     */
    public void fetchBrokerConfirmInfo(String code, String type, Subscriber subscriber) {
        // code and type go out unchanged.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("type", type),
        };
        // Parsed into BrokerConfirmInfo.
        client.get("/viewapi/trade/broker/confirminfo", basicNameValuePairs, new ResponseParser(BrokerConfirmInfo.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 计划交易确认页
     * @param planCode 计划code
     * @param type 交易action
     */
    public void fetchPlanConfirmInfo(String planCode, String type, Subscriber subscriber) {
        // The plan code goes under plan_code and the action under type.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("plan_code", planCode),
                new BasicNameValuePair("type", type),
        };
        // Parsed into PlanConfirmInfo.
        client.get("/viewapi/trade/plan/confirminfo", basicNameValuePairs, new ResponseParser(PlanConfirmInfo.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 所有交易账户
     * @param code 代码
     * @param action 交易类型
     * @param follow follow
     */
    public void fetchAllTradeAccounts(String code, String action, String follow, Subscriber subscriber) {
        // code, action and follow go out unchanged.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("action", action),
                new BasicNameValuePair("follow", follow),
        };
        // Parsed into AllTradeAccount.
        client.get("/v4/account/trade/list", basicNameValuePairs, new ResponseParser(AllTradeAccount.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * hb交易账户
     * @param code 代码
     * @param action 交易类型
     */
    public void fetchHbPayChannels(String code, String action, Subscriber subscriber) {
        // Sends only code and action, without follow or an account id.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("action", action),
        };
        // The answer is parsed as TradeAccountHoldings rather than PayChannel, despite the
        // pay-channels path.
        client.get("/v4/account/hb-pay-channels/list", basicNameValuePairs, new ResponseParser(TradeAccountHoldings.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 计划最新一期调仓数据
     * @param planCode 计划code
     */
    public void fetchPlanLastDetail(String planCode, Subscriber subscriber) {
        // The plan code is put into the path, so planCode "P1" gives /plan/P1/last_detail; there
        // are no parameters.
        client.get(String.format("/plan/%s/last_detail", planCode), null, new ResponseParser(AIPGroupAdjustData.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 计划调仓说明
     * @param code 计划code
     */
    public void fetchRebalanceInfo(String code, Subscriber subscriber) {
        // A single code pair.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
        };
        // Parsed into ConfigGroupAdjustData.
        client.get("/virtual_plan/order/rebalance_info", basicNameValuePairs, new ResponseParser(ConfigGroupAdjustData.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Asks whether an order of this fund, amount and action may be placed again, and parses the
     * answer as CheckRepeatOrderRsp.
     */
    public void checkRepeatOrder(String fdCode, Double amount, String action, Subscriber subscriber) {
        // amount is a boxed Double, so String.valueOf sends 300.0 for 300 and the text null when
        // it is null.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("fd_code", fdCode),
                new BasicNameValuePair("amount", String.valueOf(amount)),
                new BasicNameValuePair("action", action),
        };
        // Sent with client.request, with no retry argument.
        client.request("/v4/fund/order/repeatable", basicNameValuePairs, new ResponseParser(CheckRepeatOrderRsp.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 买入卖出虚拟计划
     *
     * @param code          虚拟计划代码
     * @param targetCode    目标产品代码
     * @param amount        预购金额
     * @param buyChannel    买入购买渠道
     * @param sellChannel   卖出购买渠道
     * @param buyAccountId  买入交易账户
     * @param saleAccountId 卖出交易账户
     * @param tradeRequests trade requests
     */
    public void buyAndSellVirtualPlan(String code, String targetCode, String amount, String buyChannel, String sellChannel, String buyAccountId, String saleAccountId, String tradeRequests, SoterData netEncryPassword, String riskLevel, String apiToken, String couponId, String source, Integer buyUsedPercent, Subscriber subscriber) {
        // Every String argument goes out unchanged, each buy or sell side with its own channel and
        // account id. A null buyUsedPercent becomes an empty string, and 40 becomes 40.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
                new BasicNameValuePair("target_code", targetCode),
                new BasicNameValuePair("amount", amount),
                new BasicNameValuePair("buy_channel", buyChannel),
                new BasicNameValuePair("sell_channel", sellChannel),
                new BasicNameValuePair("buy_account_id", buyAccountId),
                new BasicNameValuePair("sale_account_id", saleAccountId),
                new BasicNameValuePair("trade_requests", tradeRequests),
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("session_token", apiToken),
                new BasicNameValuePair("risk_level", riskLevel),
                new BasicNameValuePair("coupon_id", couponId),
                new BasicNameValuePair("source", source),
                new BasicNameValuePair("buy_used_percent", buyUsedPercent == null ? "" : String.valueOf(buyUsedPercent)),
        };
        // Retried with 3 as the last argument, and parsed as GroupAdjustResult.
        client.requestWithRetry("/v4/virtual_plan/order/buy-and-sell", pairs, new ResponseParser(GroupAdjustResult.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 配置计划调仓
     *
     * @param code            虚拟计划详情里面的code
     * @param netEncryPassword trade password
     * @param apiToken        api token
     */
    public void rebalanceVirtualPlan(String code, SoterData netEncryPassword, String apiToken, Subscriber subscriber) {
        // Only the password and session token are sent as pairs; the plan code travels in the
        // path.
        BasicNameValuePair[] pairs = new BasicNameValuePair[]{
                new BasicNameValuePair("trade_password", netEncryPassword.isFinger() ? netEncryPassword.getFingerSignNetString() : netEncryPassword.password),
                new BasicNameValuePair("session_token", apiToken)
        };
        // code "V1" gives /v4/virtual_plan/order/rebalance/V1, and a null code gives the segment
        // null. The call is retried with 3 as its last argument and parsed as
        // GroupRebalanceResult.
        client.requestWithRetry(String.format("/v4/virtual_plan/order/rebalance/%s", code), pairs, new ResponseParser(GroupRebalanceResult.class), 3)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 交易成功page
     */
    public void fetchTradeCard(String code, Subscriber subscriber) {
        // A single code pair.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("code", code),
        };
        // Parsed into PurchaseSucessCard.
        client.get("/v4/fund/order/trade/card", basicNameValuePairs, new ResponseParser(PurchaseSucessCard.class))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
