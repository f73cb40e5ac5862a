/*
 * Builds the trade module's HTTP calls, one method per endpoint, and sends them through the HTTP
 * service that FoundationConfig supplies. Each method fills a parameter map, picks a response
 * parser for the expected type and returns the HttpRequest handle, while the result reaches the
 * ResponseListener it was given. Callers share one lazily created instance from getInstance, which
 * holds no other state. Device registration and removal go through private helpers; registration
 * needs a push token from the router's App plugin and encrypts its JSON payload. The generic
 * request methods map a method name onto post, put, delete or get, and one of them adds a retry
 * policy.
 */
package com.sollenex.xueying.trade.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.common.format.NetworkUtils;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.util.TradeEncryptUtil;
import com.sollenex.xueying.trade.model.AccountAlertMessage;
import com.sollenex.xueying.trade.model.IbMargin;
import com.sollenex.xueying.trade.model.OrderPageSetting;
import com.sollenex.xueying.trade.model.ReminderMessage;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.rensara.framework.router.RouterFacade;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeService {
    /**
     * Shared instance: it is created on the first getInstance call and is never reset afterwards.
     */
    private static TradeService sInstance;

    public static TradeService getInstance() {
        if (sInstance == null) {
            sInstance = new TradeService();
        }

        return sInstance;
    }

    /**
     * 交易服务 ib 标的校验与查询
     */
    public HttpRequest<TradableStockInfo> queryTradableStock(String symbol, ResponseListener<TradableStockInfo> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("current_tid", "");
        params.put("symbol", symbol);

        // The unqualified ResponseParser is the one in this package, since no import names it. It
        // is given the target class, so the body is decoded as TradableStockInfo.
        ResponseParser<TradableStockInfo> parser = new ResponseParser<>(
                TradableStockInfo.class
        );
        // Sends a GET and returns the request handle; the decoded TradableStockInfo is delivered
        // through the listener.
        return FoundationConfig.getInstance().getHttpService().get(
                "/tc/snowx/IB/trade/stock/query",
                params,
                listener,
                parser
        );
    }

    /**
     * 注册推送设备
     */
    public HttpRequest<JsonPrimitive> registerDevice(String deviceId, long accountId, ResponseListener<JsonPrimitive> listener) throws GeneralSecurityException, UnsupportedEncodingException {
        // Passing -1 as uid fails the uid > 0 check in the helper, so no uid field is sent. The
        // account id is still added when it is positive.
        return sendDeviceRegistration(
                deviceId, accountId, -1, listener
        );
    }

    /**
     * 移除推送设备
     */
    public HttpRequest<JsonPrimitive> removeDevice(long accountId, ResponseListener<JsonPrimitive> listener) throws GeneralSecurityException, UnsupportedEncodingException {
        // A uid of -1 keeps uid out of the request, so with a non-positive accountId the parameter
        // map is sent empty.
        return sendDeviceRemoval(
                accountId, -1, listener
        );
    }

    private HttpRequest<JsonPrimitive> sendDeviceRegistration(
            String deviceId, long accountId,
            long uid,ResponseListener<JsonPrimitive> listener) throws GeneralSecurityException, UnsupportedEncodingException {

        // The payload is collected as one JSON object and is encrypted as a whole further down,
        // instead of being sent as separate form fields.
        JsonObject notification = new JsonObject();
        notification.addProperty("device_id", deviceId);
        notification.addProperty("device_os", "Android");
        // Non-positive ids count as absent; for example, uid -1 or accountId 0 adds no property.
        if (uid > 0) {
            notification.addProperty("uid", String.valueOf(uid));
        }
        if (accountId > 0) {
            notification.addProperty("", accountId);
        }

        Context context = FoundationConfig.getInstance().getContext();
        // The cast assumes that the plugin registered as App is a TradePage; any other type throws
        // ClassCastException.
        TradePage jPushPage = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
        // If the plugin is missing or the token is empty (TextUtils.isEmpty also treats null as
        // empty), nothing is sent and null is returned. Callers must therefore null-check the
        // result, and this method never invokes the listener in that case.
        if (jPushPage == null || TextUtils.isEmpty(jPushPage.initialize(context))) {
            return null;
        }
        notification.addProperty("token", jPushPage.initialize(context));
        Map<String, String> params = new HashMap<>();
        // The object is serialized and encrypted into the single notification field. Any failure
        // to encrypt surfaces as one of the checked exceptions this method declares.
        params.put("notification", TradeEncryptUtil.encrypt(notification.toString()));

        ResponseParser<JsonPrimitive> parser = new ResponseParser<>(
                JsonPrimitive.class
        );

        return FoundationConfig.getInstance().getHttpService().post(
                "/tc/snowx/IB/account/device",
                params,
                listener,
                parser
        );
    }

    /**
     * Removal uses no token and no encryption: the ids go as plain form fields, and each one is
     * included only when it is positive.
     */
    private HttpRequest<JsonPrimitive> sendDeviceRemoval(long accountId, long uid, ResponseListener<JsonPrimitive> listener) throws GeneralSecurityException, UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (accountId > 0) {
            params.put("", String.valueOf(accountId));
        }
        if (uid > 0) {
            params.put("uid", String.valueOf(uid));
        }
        ResponseParser<JsonPrimitive> parser = new ResponseParser<>(
                JsonPrimitive.class
        );
        return FoundationConfig.getInstance().getHttpService().post(
                "/tc/snowx/IB/account/device/remove",
                params,
                listener,
                parser
        );
    }

    /**
     * 获取账户信息
     * @param listener 异步回调
     */
    public HttpRequest<JsonObject> getAccount(ResponseListener<JsonObject> listener) {
        // This endpoint takes no parameters, and the result stays a raw JsonObject for the caller
        // to read.
        HashMap<String, String> params = new HashMap<>();

        ResponseParser<JsonObject> parser = new ResponseParser<>(
                JsonObject.class
        );
        return FoundationConfig.getInstance().getHttpService().get(
                "/tc/snowx/IB/account",
                params,
                listener,
                parser
        );
    }

    /**
     * 获取资金状态
     * @param listener 异步回调
     */
    public HttpRequest<JsonObject> getFundStatus(ResponseListener<JsonObject> listener) {
        // Like getAccount, this sends an empty parameter map and leaves the JsonObject for the
        // caller to interpret.
        HashMap<String, String> params = new HashMap<>();

        ResponseParser<JsonObject> parser = new ResponseParser<>(
                JsonObject.class
        );
        return FoundationConfig.getInstance().getHttpService().get(
                "/tc/snowx/IB/account/fund/status",
                params,
                listener,
                parser
        );
    }

    /**
     * 申请重新开通账户
     * @param listener 异步回调
     */
    public HttpRequest<JsonObject> applyReopen(ResponseListener<JsonObject> listener) {
        HashMap<String, String> params = new HashMap<>();

        ResponseParser<JsonObject> parser = new ResponseParser<>(
                JsonObject.class
        );
        // This call is a POST with no parameters, unlike the two account reads above, which use
        // GET.
        return FoundationConfig.getInstance().getHttpService().post(
                "/tc/snowx/IB/account/reopen/apply",
                params,
                listener,
                parser
        );
    }

    /**
     * 获取账户消息提醒
     * @param ctx 用于获取app版本号和系统版本号
     * @param account_id 当前账号id
     * @param listener 异步回调
     */
    public HttpRequest<AccountAlertMessage> getAlertMessage(Context ctx, long account_id, ResponseListener<AccountAlertMessage> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("", String.valueOf(account_id));
        // ctx is used only to read the app version; the OS name and version come from NetworkUtils
        // without a context.
        params.put("app_version", NetworkUtils.getAppVersion(ctx));
        params.put("device_os", NetworkUtils.getDeviceOs());
        params.put("device_os_version", String.valueOf(NetworkUtils.getOsVersion()));

        ResponseParser<AccountAlertMessage> parser = new ResponseParser<>(
                AccountAlertMessage.class
        );
        return FoundationConfig.getInstance().getHttpService().get(
                "/tc/snowx/IB/trade/alert/message",
                params,
                listener,
                parser
        );
    }

    /**
     * 获取notify 模块 信息
     * @param account_id 当前账号id
     * @param notifyType 公告类型
     * @param notifyId 非空时作为 text 参数提交
     * @param listener 异步回调
     */
    public HttpRequest<ReminderMessage> getNotifyInfo(long account_id, String notifyType, String notifyId, ResponseListener<ReminderMessage> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("", String.valueOf(account_id));
        params.put("notify_type", notifyType);
        // TextUtils.isEmpty treats null like an empty string, so either value leaves text out of
        // the request.
        if (!TextUtils.isEmpty(notifyId)) {
            params.put("text", notifyId);
        }

        ResponseParser<ReminderMessage> parser = new ResponseParser<>(
                ReminderMessage.class
        );
        return FoundationConfig.getInstance().getHttpService().get(
                "/tc/snowx/IB/trade/notify/info",
                params,
                listener,
                parser
        );
    }

    /**
     * 将公告标记为已读
     * @param account_id 账户id
     * @param notify_id 公告id
     * @param listener 异步回调
     */
    public HttpRequest<Object> markNotifyRead(long account_id, String notify_id, ResponseListener<Object> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("", String.valueOf(account_id));
        params.put("notify_id", notify_id);

        // null is passed for the parser, unlike every other call here, so this method names no
        // type for the response.
        return FoundationConfig.getInstance().getHttpService().post(
                "/tc/snowx/IB/trade/notify/read",
                params,
                listener,
                null
        );
    }

    /**
     * 获取下单相关的配置
     * @param last_time 上次的最后更新时间
     * @param listener 异步回调
     * @return 没有数据时返回null
     */
    public HttpRequest<List<OrderPageSetting>> getOrderPageSettings(long last_time, ResponseListener<List<OrderPageSetting>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("last_time", String.valueOf(last_time));
        // Gson's TypeToken is subclassed anonymously so that the generic List<OrderPageSetting>
        // type survives erasure; a plain class literal could not carry the element type.
        ResponseParser<List<OrderPageSetting>> parser = new ResponseParser<>(
                (new TypeToken<List<OrderPageSetting>>() {
                }).getType()
        );
        return FoundationConfig.getInstance().getHttpService().get(
                "/tc/snowx/IB/orderpagesetting/list",
                params,
                listener,
                parser
        );
    }

    /**
     * 通用请求接口，按 method 选择请求方式
     * @param url 请求地址
     * @param method 请求方法 [post, get, put, delete]
     * @param params 请求参数
     * @param headers 请求头
     * @param listener 异步回调
     */
    public HttpRequest<JsonElement> request(String url, String method, Map<String, String> params, Map<String, String> headers, ResponseListener<JsonElement> listener) {
        // Matching ignores case, so "POST" and "post" both choose post. method must be non-null,
        // because equalsIgnoreCase is called on it.
        if (method.equalsIgnoreCase("post")) { // post method
            // These branches use the client.parser ResponseParser and pass the caller's headers,
            // which the endpoint methods above do not.
            return FoundationConfig.getInstance().getHttpService().post(
                    url,
                    params,
                    headers,
                    listener,
                    new com.sollenex.android.client.parser.ResponseParser<>(JsonElement.class
                    ));
        } else if (method.equalsIgnoreCase("put")) { // put method
            return FoundationConfig.getInstance().getHttpService().put(
                    url,
                    params,
                    headers,
                    listener,
                    new com.sollenex.android.client.parser.ResponseParser<>(JsonElement.class
                    ));
        } else if (method.equalsIgnoreCase("delete")) { // delete method
            return FoundationConfig.getInstance().getHttpService().delete(
                    url,
                    params,
                    headers,
                    listener,
                    new com.sollenex.android.client.parser.ResponseParser<>(JsonElement.class
                    ));
        } // get method
        // Any method not matched above, such as "get", "GET" or a misspelled name, falls through
        // to GET.
        return FoundationConfig.getInstance().getHttpService().get(
                url,
                params,
                headers,
                listener,
                new com.sollenex.android.client.parser.ResponseParser<>(JsonElement.class
                ));
    }

    public HttpRequest<JsonElement> requestWithPolicy(String url, String method, Map<String, String> params, Map<String, String> headers, int maxRetryCount, ResponseListener<JsonElement> listener) {
        // Each call builds a fresh policy that carries a RetryPolicy made from maxRetryCount. The
        // verb is chosen the same way as in request, and the policy goes along with every branch.
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.addFilter(new com.sollenex.android.foundation.http.RetryPolicy(maxRetryCount));
        // For example, method "Put" fails this check, matches the put branch and is sent with the
        // retry policy.
        if (method.equalsIgnoreCase("post")) { // post method
            return FoundationConfig.getInstance().getHttpService().post(
                    url,
                    params,
                    headers,
                    policy,
                    listener,
                    new com.sollenex.android.client.parser.ResponseParser<>(JsonElement.class
                    ));
        } else if (method.equalsIgnoreCase("put")) { // put method
            return FoundationConfig.getInstance().getHttpService().put(
                    url,
                    params,
                    headers,
                    policy,
                    listener,
                    new com.sollenex.android.client.parser.ResponseParser<>(JsonElement.class
                    ));
        } else if (method.equalsIgnoreCase("delete")) { // delete method
            return FoundationConfig.getInstance().getHttpService().delete(
                    url,
                    params,
                    headers,
                    policy,
                    listener,
                    new com.sollenex.android.client.parser.ResponseParser<>(JsonElement.class
                    ));
        } // get method
        return FoundationConfig.getInstance().getHttpService().get(
                url,
                params,
                headers,
                policy,
                listener,
                new com.sollenex.android.client.parser.ResponseParser<>(JsonElement.class
                ));
    }

    /**
     * 根据urls，批量获取接口结果
     */
    public HttpRequest<JsonObject> mergeApis(List<String> urls, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        // The merged call carries a CachePolicy filter and no retry filter.
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.addFilter(new com.sollenex.android.foundation.http.CachePolicy());
        // All urls are joined by StringFormatter.join into the single api form field, and the
        // merged results come back together as one JsonObject.
        params.put("api", StringFormatter.join(urls, ""));

        return FoundationConfig.getInstance().getHttpService()
                .post("/apimerge/result",
                        params,
                        policy,
                        listener,
                        new com.sollenex.android.client.parser.ResponseParser<>(JsonObject.class
                        ));
    }

    /**
     * 获取保证金信息
     * @param symbol 代码
     * @param listener 异步回调
     */
    public HttpRequest<IbMargin> getMarginInfo(String symbol, ResponseListener<IbMargin> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        // Unlike the other parsers here, this one also receives the "data" string along with the
        // IbMargin class.
        com.sollenex.android.client.parser.ResponseParser<IbMargin> parser = new com.sollenex.android.client.parser.ResponseParser<>("data",
                IbMargin.class
        );
        // This endpoint lies under /v5/stock instead of /tc/snowx, and the request is a GET keyed
        // only by symbol.
        return FoundationConfig.getInstance().getHttpService().get(
                "/v5/stock/bar/ib/margin",
                params,
                listener,
                parser
        );
    }
}
