/*
 * Wraps a set of plan-related HTTP endpoints behind one lazily created instance that holds a
 * single HttpClient. Each method follows the same path. It builds a request path and a list of
 * name-value pairs, and picks a parser. ResponseParser handles a single class or a generic Type;
 * PagedGroupParser reads the list under the "items" key. It then calls get, post or put on the
 * client and subscribes the caller's Subscriber to the returned Observable. The request therefore
 * starts inside the method call. Results and errors arrive only through that Subscriber, because
 * no method returns a value.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.PlanDividentRsp;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.AIPNextDay;
import com.sollenex.fund.commonlib.model.AIPPlanItemRsp;
import com.sollenex.fund.commonlib.model.ChildFundHoldingRsp;
import com.sollenex.fund.commonlib.model.Derived;
import com.sollenex.fund.commonlib.model.GroupHoldingDetail;
import com.sollenex.fund.commonlib.model.GroupHoldingPieChartRsp;
import com.sollenex.fund.commonlib.model.GroupPlanTransformInfo;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PlanChildFundUnconfirmInfo;
import com.sollenex.fund.commonlib.model.RebalanceRsp;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;
import com.sollenex.fund.commonlib.model.YieldBean;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.GroupPlanAnswerAndArticleRsp;
import com.sollenex.fund.commonlib.model.plan.GroupPlanIntoManagerArticles;
import com.sollenex.fund.commonlib.model.plan.GroupPlanProtocolRsp;
import com.sollenex.fund.commonlib.model.plan.GroupPlanSeasonRsp;
import com.sollenex.fund.commonlib.model.plan.GroupQuickOperationCheckRsp;
import com.sollenex.fund.commonlib.model.plan.PlanAnalyseIndicator;
import com.sollenex.fund.commonlib.model.plan.PlanConvertItem;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.model.plan.PlanManagerAnswerItem;
import com.sollenex.fund.commonlib.model.plan.PlanRateItem;
import com.sollenex.fund.commonlib.model.plan.PlanRecommand;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.plan.PlanTransformFundRsp;
import com.sollenex.fund.commonlib.model.trade.AIPItemRsp;
import com.sollenex.fund.commonlib.model.trade.PlanOrderDetailRsp;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlanApi {
    /**
     * Created by the first getInstance call and kept for the life of the class loader; nothing
     * here resets it.
     */
    private static PlanApi instance;
    /**
     * Assigned once in the constructor and shared by every request method, so all requests go
     * through the same client object.
     */
    private HttpClient client;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PlanApi(ApiRequestQueue apiRequestQueue) {
        this.client = HttpClient.getInstance(apiRequestQueue);
    }

    /**
     * The method is synchronized so that two threads calling it at once cannot both see null and
     * build two instances. Only the queue passed on the first call is used. Later calls return the
     * existing instance and ignore their argument, even if it is a different queue.
     */
    public static synchronized PlanApi getInstance(ApiRequestQueue apiRequestQueue) {
        if (instance == null) {
            instance = new PlanApi(apiRequestQueue);
        }
        return instance;
    }

    /**
     * subscribeOn(io) runs the Observable's work on the IO scheduler rather than the caller's
     * thread. unsubscribeOn(io) keeps teardown there too. observeOn(mainThread) delivers onNext,
     * onError and onCompleted on the Android main thread, so the Subscriber can touch views. Every
     * method in the class repeats this chain, so a change here must be made in each one to keep
     * them consistent.
     */
    public void getPositionDetail(String planCode, Subscriber subscriber) {
        this.client.get("/plan/position/detail", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(GroupHoldingDetail.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getPositionSummary(String planCode, Subscriber subscriber) {
        // Same plan_code query as getPositionDetail, but a different path and parser. The summary
        // arrives as GroupHoldingPieChartRsp rather than GroupHoldingDetail.
        this.client.get("/plan/position/summary", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(GroupHoldingPieChartRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getOrderProtocol(String code, Subscriber subscriber) {
        // The Object[] is passed directly as String.format's varargs array, so code fills the
        // single %s. A null code yields the literal text "null" in the path, as in
        // "/plan/order/null/protocol". Passing null as the second argument sends no query pairs.
        this.client.get(String.format("/plan/order/%s/protocol", new Object[]{code}), null, new ResponseParser(GroupPlanProtocolRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Creates an automatic investment for a plan. soterData must not be null: trade_password is
     * the fingerprint signature string when isFinger() is true, otherwise the plain password
     * field. A null scope sends scope "5". A null or NaN inflation sends inflation "0", but infinities pass
     * through as "Infinity". The amount is rendered by String.valueOf, so 1000 goes out as
     * "1000.0" and 10000000 as "1.0E7". buy_now goes out as "true" or "false".
     */
    public void createAutoInvest(String planCode, String channel, double amount, int cycle, int investDay, SoterData soterData, boolean buyNow, String sessionToken, String source, int runMode, Integer scope, Double inflation, String couponId, String transactionAccountId, Subscriber subscriber) {
        // All the pair arguments are evaluated before client.post runs. A null soterData therefore
        // throws NullPointerException on the caller's thread, and no request is sent or
        // subscribed. A scope of 3 goes out as "3". An inflation of 0.03 goes out as "0.03". The
        // cycle and investDay ints go out as plain decimal text, for example 2 as "2".
        this.client.post("/plan/order/autoinvest", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("amount", String.valueOf(amount)), new BasicNameValuePair("cycle", String.valueOf(cycle)), new BasicNameValuePair("invest_day", String.valueOf(investDay)), new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password), new BasicNameValuePair("session_token", sessionToken), new BasicNameValuePair("channel", channel), new BasicNameValuePair("source", source), new BasicNameValuePair("run_mode", String.valueOf(runMode)), new BasicNameValuePair("buy_now", String.valueOf(buyNow)), new BasicNameValuePair("scope", scope == null ? "5" : String.valueOf(scope)), new BasicNameValuePair("inflation", (inflation == null || Double.isNaN(inflation.doubleValue())) ? "0" : String.valueOf(inflation)), new BasicNameValuePair("coupon_id", couponId), new BasicNameValuePair("transaction_account_id", transactionAccountId)}, new ResponseParser(AIPInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Takes the same arguments as createAutoInvest, but the last two strings differ by position.
     * Here the last two strings are oldInvestId and couponId. In createAutoInvest they are couponId
     * and transactionAccountId. Callers swapping between the two methods must move those
     * arguments.
     */
    public void changeAutoInvestRunMode(String planCode, String channel, double amount, int cycle, int investDay, SoterData soterData, boolean buyNow, String sessionToken, String source, int runMode, Integer scope, Double inflation, String oldInvestId, String couponId, Subscriber subscriber) {
        // The fields and value rules match createAutoInvest, and the response is also parsed as
        // AIPInfoRsp. This request adds old_invest_id and sends no transaction_account_id pair.
        this.client.post("/plan/order/autoinvest/change_runmode", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("amount", String.valueOf(amount)), new BasicNameValuePair("cycle", String.valueOf(cycle)), new BasicNameValuePair("invest_day", String.valueOf(investDay)), new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password), new BasicNameValuePair("session_token", sessionToken), new BasicNameValuePair("channel", channel), new BasicNameValuePair("source", source), new BasicNameValuePair("run_mode", String.valueOf(runMode)), new BasicNameValuePair("buy_now", String.valueOf(buyNow)), new BasicNameValuePair("scope", scope == null ? "5" : String.valueOf(scope)), new BasicNameValuePair("inflation", (inflation == null || Double.isNaN(inflation.doubleValue())) ? "0" : String.valueOf(inflation)), new BasicNameValuePair("old_invest_id", oldInvestId), new BasicNameValuePair("coupon_id", couponId)}, new ResponseParser(AIPInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void modifyAutoInvest(String investId, String channel, double amount, int cycle, int investDay, SoterData soterData, boolean buyNow, String sessionToken, Integer scope, Double inflation, String transactionAccountId, Subscriber subscriber) {
        // Uses PUT on the same path that createAutoInvest POSTs to. The existing plan is
        // identified by invest_id instead of plan_code. No source, run_mode or coupon_id pairs are
        // sent. The scope and inflation defaults are the same as in createAutoInvest, so a null
        // scope still sends "5" here.
        this.client.put("/plan/order/autoinvest", new BasicNameValuePair[]{new BasicNameValuePair("invest_id", investId), new BasicNameValuePair("amount", String.valueOf(amount)), new BasicNameValuePair("cycle", String.valueOf(cycle)), new BasicNameValuePair("invest_day", String.valueOf(investDay)), new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password), new BasicNameValuePair("session_token", sessionToken), new BasicNameValuePair("channel", channel), new BasicNameValuePair("buy_now", String.valueOf(buyNow)), new BasicNameValuePair("inflation", (inflation == null || Double.isNaN(inflation.doubleValue())) ? "0" : String.valueOf(inflation)), new BasicNameValuePair("scope", scope == null ? "5" : String.valueOf(scope)), new BasicNameValuePair("transaction_account_id", transactionAccountId)}, new ResponseParser(AIPInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void pauseAutoInvest(String investId, SoterData soterData, Subscriber subscriber) {
        // Sends only the invest id and the trade password, with no session_token. The password is
        // chosen the same way as in the create call: the fingerprint signature when isFinger() is
        // true, otherwise the password field.
        this.client.put("plan/order/autoinvest/pause", new BasicNameValuePair[]{new BasicNameValuePair("invest_id", investId), new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password)}, new ResponseParser(AIPInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void renewAutoInvest(String investId, SoterData soterData, Subscriber subscriber) {
        // Takes the same two pairs and the same PUT method as pauseAutoInvest; the two calls
        // differ only in the path segment.
        this.client.put("plan/order/autoinvest/renew", new BasicNameValuePair[]{new BasicNameValuePair("invest_id", investId), new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password)}, new ResponseParser(AIPInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void closeAutoInvest(String investId, SoterData soterData, Subscriber subscriber) {
        // Sends the same two pairs as pause and renew. Its path begins with "/", while those two
        // paths do not.
        this.client.put("/plan/order/autoinvest/close", new BasicNameValuePair[]{new BasicNameValuePair("invest_id", investId), new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password)}, new ResponseParser(AIPInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getPlanInfo(String planCode, Subscriber subscriber) {
        // planCode is joined onto the path by string concatenation, so a null code requests
        // "/plan/null". No query pairs are sent.
        this.client.get("/plan/" + planCode, null, new ResponseParser(PlanInfo.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /** The link of the plan's current offer (a red packet), as {"url": ...} when there is one. */
    public void queryUrl(String planCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows /plan/nav/derived.
        this.client.get("/plan/activity/url", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(JsonObject.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Here riskLevel follows soterData. In convertVirtualPlan, tradeRequests takes that place and
     * riskLevel moves after it. This is the only request in the class that passes a fourth argument, 3, to
     * client.post; keep it if the call is rewritten.
     */
    public void convertPlan(String code, String targetCode, String volume, SoterData soterData, String riskLevel, String sessionToken, String transactionAccountId, Subscriber subscriber) {
        // Unlike the autoinvest calls, volume is passed as the caller's String unchanged rather
        // than converted from a number, so the caller controls its exact text.
        this.client.post("/v4/plan/order/convert", new BasicNameValuePair[]{new BasicNameValuePair("code", code), new BasicNameValuePair("volume", volume), new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password), new BasicNameValuePair("target_code", targetCode), new BasicNameValuePair("risk_level", riskLevel), new BasicNameValuePair("session_token", sessionToken), new BasicNameValuePair("transaction_account_id", transactionAccountId)}, new ResponseParser(OrderResp.class), 3).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getOrderDetail(String orderId, Subscriber subscriber) {
        // %1$s names the first argument explicitly. With one argument this formats the same as %s,
        // so orderId becomes the last path segment.
        this.client.get(String.format("/plan/order/%1$s", new Object[]{orderId}), null, new ResponseParser(PlanOrderDetailRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * page is the page number and size the page size. PagedGroupParser reads the list under the "items" key of
     * the response.
     */
    public void getPlanOperations(String planCode, int page, int size, Subscriber subscriber) {
        // The anonymous TypeToken subclass keeps the full List<PlanTransformFundRsp> type at
        // runtime, which Gson needs. Passing List.class alone would lose the element type. With
        // page 2 and size 20, the query is page=2&size=20.
        this.client.get(String.format("/holding/plan/%1$s/operation", new Object[]{planCode}), new BasicNameValuePair[]{new BasicNameValuePair("page", String.valueOf(page)), new BasicNameValuePair("size", String.valueOf(size))}, new PagedGroupParser("items", new TypeToken<List<PlanTransformFundRsp>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getTradeInfo(String planCode, String type, String transactionAccountId, Subscriber subscriber) {
        // The query keys match getVirtualTradeInfo. Only the "/plan" versus "/virtual_plan" prefix
        // differs, and both parse into PlanTradeInfoRsp.
        this.client.get("/plan/order/trade_info", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("type", type), new BasicNameValuePair("transaction_account_id", transactionAccountId)}, new ResponseParser(PlanTradeInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getVirtualTradeInfo(String planCode, String type, String transactionAccountId, Subscriber subscriber) {
        // Mirrors getTradeInfo under the "/virtual_plan" prefix, with the same three pairs.
        this.client.get("/virtual_plan/order/trade_info", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("type", type), new BasicNameValuePair("transaction_account_id", transactionAccountId)}, new ResponseParser(PlanTradeInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getConvertInfo(String code, String targetCode, String transactionAccountId, Subscriber subscriber) {
        // Parses into PlanTradeInfoRsp, the same type as the trade_info calls.
        // getVirtualConvertInfo sends the same pairs but parses into GroupPlanTransformInfo.
        this.client.get("/plan/order/convert_info", new BasicNameValuePair[]{new BasicNameValuePair("code", code), new BasicNameValuePair("target_code", targetCode), new BasicNameValuePair("transaction_account_id", transactionAccountId)}, new ResponseParser(PlanTradeInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getVirtualConvertInfo(String code, String targetCode, String transactionAccountId, Subscriber subscriber) {
        // Sends the same three pairs as getConvertInfo. The response type is
        // GroupPlanTransformInfo, so callers of the two convert_info methods receive different
        // classes.
        this.client.get("/virtual_plan/order/convert_info", new BasicNameValuePair[]{new BasicNameValuePair("code", code), new BasicNameValuePair("target_code", targetCode), new BasicNameValuePair("transaction_account_id", transactionAccountId)}, new ResponseParser(GroupPlanTransformInfo.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getGrowth(String planCode, String day, String type, Subscriber subscriber) {
        // planCode goes into the path by concatenation, while day and type travel as query pairs,
        // passed through as given.
        this.client.get("/plan/v2/growth/" + planCode, new BasicNameValuePair[]{new BasicNameValuePair("day", day), new BasicNameValuePair("type", type)}, new ResponseParser(Growth.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getTradeConfig(String planCode, Subscriber subscriber) {
        // Sends no query pairs. The response body is read as a bare list of PlanRateItem through a
        // TypeToken rather than a PagedGroupParser.
        this.client.get(String.format("/plan/%1$s/trade_conf", new Object[]{planCode}), null, new ResponseParser(new TypeToken<List<PlanRateItem>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getRecommendPlan(Subscriber subscriber) {
        // Takes no arguments beyond the Subscriber; the request carries neither a path variable
        // nor query pairs.
        this.client.get("/plan/recommand", null, new ResponseParser(PlanRecommand.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * The argument order is reversed from the other paged calls: size comes before the page
     * number. The result is parsed as an OptionalPage of NavHistoryItem rather than by
     * PagedGroupParser.
     */
    public void getNavHistory(String planCode, int size, int page, Subscriber subscriber) {
        // The pairs are built page first, then size, whatever the parameter order. A call
        // getNavHistory(code, 20, 1) therefore sends page=1 and size=20.
        this.client.get(String.format("/plan/nav/history/%s", new Object[]{planCode}), new BasicNameValuePair[]{new BasicNameValuePair("page", String.valueOf(page)), new BasicNameValuePair("size", String.valueOf(size))}, new ResponseParser(new TypeToken<OptionalPage<NavHistoryItem>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getNextInvestDay(String planCode, int cycle, int investDay, Subscriber subscriber) {
        // The caller's cycle and investDay ints are sent as text, and the answer comes back as an
        // AIPNextDay.
        this.client.get("/plan/order/autoinvest/workday", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("cycle", String.valueOf(cycle)), new BasicNameValuePair("invest_day", String.valueOf(investDay))}, new ResponseParser(AIPNextDay.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getPlanAutoInvests(String planCode, Subscriber subscriber) {
        // No page or size pairs are sent, so the list holds whatever the server returns for one
        // request. It is read from the "items" key as AIPInfoRsp.
        this.client.get(String.format("/plan/order/autoinvests/%1$s", new Object[]{planCode}), null, new PagedGroupParser("items", new TypeToken<List<AIPInfoRsp>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getAutoInvests(Subscriber subscriber) {
        // Like getPlanAutoInvests but with no plan code in the path, and with the same "items"
        // parsing into AIPInfoRsp.
        this.client.get("/plan/order/autoinvests", null, new PagedGroupParser("items", new TypeToken<List<AIPInfoRsp>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getAutoInvest(String investId, Subscriber subscriber) {
        // GET on the same path that createAutoInvest POSTs to and modifyAutoInvest PUTs to. Only
        // the HTTP method and the invest_id query set this request apart.
        this.client.get("/plan/order/autoinvest", new BasicNameValuePair[]{new BasicNameValuePair("invest_id", investId)}, new ResponseParser(AIPInfoRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getConvertList(String planCode, Subscriber subscriber) {
        // No paging pairs are sent. The body is parsed as an OptionalPage of PlanConvertItem, not
        // through PagedGroupParser.
        this.client.get("/plan/order/convert/list", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(new TypeToken<OptionalPage<PlanConvertItem>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * page is the page number and size the page size, the same order as getPlanOperations.
     */
    public void getAutoInvestRecords(String investId, int page, int size, Subscriber subscriber) {
        // The pairs follow the parameter order, invest_id, then page, then size. The records are
        // read from the "items" key as AIPItemRsp.
        this.client.get("/plan/order/autoinvest/record", new BasicNameValuePair[]{new BasicNameValuePair("invest_id", investId), new BasicNameValuePair("page", String.valueOf(page)), new BasicNameValuePair("size", String.valueOf(size))}, new PagedGroupParser("items", new TypeToken<List<AIPItemRsp>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getPlanAutoInvestItems(String planCode, Subscriber subscriber) {
        // Page and size are fixed at "1" and "20". This method therefore never returns more than
        // the first page of up to 20 items, and it has no way to request later pages.
        this.client.get(String.format("/plan/order/p/%1$s", new Object[]{planCode}), new BasicNameValuePair[]{new BasicNameValuePair("page", String.valueOf(1)), new BasicNameValuePair("size", String.valueOf(20))}, new PagedGroupParser("items", new TypeToken<List<AIPPlanItemRsp>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Each fund of the plan with its dividend mode, and the tips shown under the list.
     */
    public void getPlanDividend(String planCode, Subscriber subscriber) {
        // Sends the single plan_code pair and parses the body as PlanDividentRsp.
        this.client.get("/plan/dividend", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(PlanDividentRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void checkRebalance(String planCode, Subscriber subscriber) {
        // Read-only check. executeRebalance is the request that POSTs the rebalance, and both
        // parse into RebalanceRsp.
        this.client.get("/plan/order/rebalance/check", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(RebalanceRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void checkVirtualRebalance(String planCode, Subscriber subscriber) {
        // Same query and response type as checkRebalance, under the "/virtual_plan" prefix.
        this.client.get("/virtual_plan/order/rebalance/check", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(RebalanceRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void executeRebalance(String planCode, Subscriber subscriber) {
        // The casts give the null parameter list and the parser a fixed static type, so the call
        // binds to the post overload taking BasicNameValuePair[] and ResponseParser. The plan code
        // travels only in the path.
        this.client.post(String.format("/v4/plan/order/rebalance/%1$s", new Object[]{planCode}), (BasicNameValuePair[]) null, (ResponseParser) new ResponseParser(RebalanceRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getHoldPerformance(String planCode, Subscriber subscriber) {
        // planCode fills the single %s in the path, and no query pairs are sent.
        this.client.get(String.format("plan/%s/hold_performance", new Object[]{planCode}), null, new ResponseParser(YieldBean.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * page is the page number and size the page size. The size pair is placed first in the query, but the server
     * reads both by name.
     */
    public void getTradeHistory(String planCode, int page, int size, Subscriber subscriber) {
        // String.valueOf turns the ints into plain decimal text, so page 3 and size 10 go out as
        // "3" and "10".
        this.client.get(String.format("plan/%s/trade_history", new Object[]{planCode}), new BasicNameValuePair[]{new BasicNameValuePair("size", String.valueOf(size)), new BasicNameValuePair("page", String.valueOf(page))}, new ResponseParser(TradeHistoryBean.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Positional layout differs from convertPlan: tradeRequests comes before riskLevel, sessionToken
     * and transactionAccountId. This post passes no fourth argument to
     * the client.
     */
    public void convertVirtualPlan(String code, String targetCode, String volume, SoterData soterData, String tradeRequests, String riskLevel, String sessionToken, String transactionAccountId, Subscriber subscriber) {
        // trade_requests is forwarded as the caller's String without change. Apart from that extra
        // pair, the fields match convertPlan. This request posts to the "/v4/virtual_plan" path.
        this.client.post("/v4/virtual_plan/order/convert", new BasicNameValuePair[]{new BasicNameValuePair("code", code), new BasicNameValuePair("target_code", targetCode), new BasicNameValuePair("volume", volume), new BasicNameValuePair("trade_password", soterData.isFinger() ? soterData.getFingerSignNetString() : soterData.password), new BasicNameValuePair("risk_level", riskLevel), new BasicNameValuePair("session_token", sessionToken), new BasicNameValuePair("trade_requests", tradeRequests), new BasicNameValuePair("transaction_account_id", transactionAccountId)}, new ResponseParser(OrderResp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getHoldingItem(String planCode, String fdCode, Subscriber subscriber) {
        // Identifies one fund inside a plan by the plan_code and fd_code pairs. The body is parsed
        // as ChildFundHoldingRsp.
        this.client.get("/holding/plan/item", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("fd_code", fdCode)}, new ResponseParser(ChildFundHoldingRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getProcessingAmount(String planCode, String fundCode, Subscriber subscriber) {
        // The fund key here is fund_code, not the fd_code used by getHoldingItem. The body is read
        // as a bare list of PlanChildFundUnconfirmInfo.
        this.client.get("/order/plan/trade/processing/amount", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("fund_code", fundCode)}, new ResponseParser(new TypeToken<List<PlanChildFundUnconfirmInfo>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getNavIndicator(String planCode, Subscriber subscriber) {
        // Sends the single plan_code pair and parses the body as PlanAnalyseIndicator.
        this.client.get("/plan/nav/indicator", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(PlanAnalyseIndicator.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getQuestions(String planCode, String type, Subscriber subscriber) {
        // No paging pairs are sent. The list is read from the "items" key as
        // PlanManagerAnswerItem, and type is passed through unchanged.
        this.client.get("/v2/plan/detail/questions", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("type", type)}, new PagedGroupParser("items", new TypeToken<List<PlanManagerAnswerItem>>() {
        }.getType())).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getHomepage(String planCode, Subscriber subscriber) {
        // Sends only plan_code and parses into GroupPlanAnswerAndArticleRsp.
        this.client.get("/v2/plan/detail/homepage", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(GroupPlanAnswerAndArticleRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getSeason(String planCode, Subscriber subscriber) {
        // Sends only plan_code and parses into GroupPlanSeasonRsp.
        this.client.get("/v2/plan/detail/season", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(GroupPlanSeasonRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getDerived(String planCode, Subscriber subscriber) {
        // Sends only plan_code and parses into Derived.
        this.client.get("/plan/nav/derived", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(Derived.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getOpinions(String planCode, Subscriber subscriber) {
        // The body is left as a raw JsonObject, so callers read fields by key, and a renamed
        // server field shows up only at that read.
        this.client.get("/v2/plan/detail/opinions", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(JsonObject.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getArticles(String planCode, Subscriber subscriber, int page, int size) {
        // The Subscriber comes before page and size in this signature. getManagerArticles hits the
        // same path with the same pairs, but parses into GroupPlanIntoManagerArticles rather than
        // a raw JsonObject.
        this.client.get("/v2/plan/detail/articles", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("page", String.valueOf(page)), new BasicNameValuePair("size", String.valueOf(size))}, new ResponseParser(JsonObject.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void preDoTrade(Subscriber subscriber, String code, Double amount, String action) {
        // A null amount is sent as an empty string rather than left out. A value of 1500 goes out
        // as "1500.0", because String.valueOf renders the Double's value.
        this.client.get("/plan/pre_do_trade", new BasicNameValuePair[]{new BasicNameValuePair("code", code), new BasicNameValuePair("amount", amount == null ? "" : String.valueOf(amount)), new BasicNameValuePair("action", action)}, new ResponseParser(GroupQuickOperationCheckRsp.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void checkDiscount(Subscriber subscriber, String code, String tradeRequests, Double amount) {
        // A POST with the same amount rule as preDoTrade, null to "" and otherwise String.valueOf.
        // trade_requests is forwarded unchanged, and the answer stays a raw JsonObject.
        this.client.post("/plan/discount/check", new BasicNameValuePair[]{new BasicNameValuePair("code", code), new BasicNameValuePair("amount", amount == null ? "" : String.valueOf(amount)), new BasicNameValuePair("trade_requests", tradeRequests)}, new ResponseParser(JsonObject.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getManagerTags(Subscriber subscriber, String planCode, String xqId) {
        // The Subscriber is the first parameter here. Both plan_code and xq_id are forwarded as
        // given.
        this.client.get("/fundx/portfolio/plan/xq/manager/tags", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("xq_id", xqId)}, new ResponseParser(JsonObject.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * The manager of a plan. The response is a raw JsonObject, read by key.
     */
    public void getManagerDetail(String planCode, Subscriber subscriber) {
        // The tree names no path for this request; this one follows the manager tags path.
        this.client.get("/fundx/portfolio/plan/xq/manager/detail", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(JsonObject.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getBanners(Subscriber subscriber, String planCode) {
        // The Subscriber comes first, as in getManagerTags. The body is returned as a raw
        // JsonObject.
        this.client.get("/fundx/portfolio/plan/xq/banners", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode)}, new ResponseParser(JsonObject.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getManagerArticles(String planCode, Subscriber subscriber, int page, int size) {
        // The path and query match getArticles exactly, and only the parser differs, so the same
        // response is read into GroupPlanIntoManagerArticles.
        this.client.get("/v2/plan/detail/articles", new BasicNameValuePair[]{new BasicNameValuePair("plan_code", planCode), new BasicNameValuePair("page", String.valueOf(page)), new BasicNameValuePair("size", String.valueOf(size))}, new ResponseParser(GroupPlanIntoManagerArticles.class)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
