/*
 * Connects H5 pages to native features: each public method is invoked with a JsBridgeHost and
 * callback names, does native work, and reports back through host.callJs with a success or failure
 * callback and an optional string payload. Third-party logins (WeChat, Alipay) run as callback
 * chains that end in an account-binding request, where a positive token lifetime counts as
 * success. The trade helpers parse JSON arguments into TradeAccount objects and either answer
 * directly or wrap the arguments in an H5Event for the caller's H5EventCallback. The only shared
 * static state is one pending message-bus subscription used to switch the current trade account.
 */
package com.sollenex.android.base.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.channel.ChannelInfo;
import com.sollenex.android.base.http.AlipayAuthorize;
import com.sollenex.android.base.http.ThirdPartyAuthorize;
import com.sollenex.android.base.http.WechatAuthorize;
import com.sollenex.android.base.legacy.LogonUserPrefs;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.Holder;
import com.sollenex.android.base.util.HashUtil;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.NotificationHelper;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.account.CompleteUserInfoActivity;
import com.sollenex.android.common.format.NetworkUtils;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulateAccountLoader;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.TradeRedDotCache;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.deviceurl.DeviceUrlBuilder;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeBroker;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.OAuthToken;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.xueying.trade.account.AccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import pub.devrel.easypermissions.EasyPermissions;
import rx.android.content.ContentObservable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.internal.util.SubscriptionList;

public final class H5NativeBridge {
    /**
     * Shared by all instances: at most one subscription waits for the next Holder.Empty message,
     * and a newer request disposes the older one before replacing it.
     */
    private static Disposable pendingSubscription;
    /**
     * Set by loginWithWeChat and read again by the later steps of its callback chain, so a second
     * login started before the first finishes replaces the object those steps read tokens from.
     */
    private WechatAuthorize wxAuth;

    /**
     * Starts the WeChat chain: authorize, then requestWeChatAuth, then login, then
     * onWeChatAuthorized, then verifyWeChatAccount. Neither JS callback is called when WeChat is
     * missing; the user only sees a toast.
     */
    public void loginWithWeChat(Activity act, JsBridgeHost host, String success, String failure) {
        wxAuth = new WechatAuthorize(act, () -> requestWeChatAuth(host, success, failure));
        if (!wxAuth.isInstalled()) ToastUtils.showToast("请先安装微信");
        else wxAuth.authorize();
    }

    /**
     * Runs once WeChat hands back its code. Verification waits until the code is exchanged for
     * the token.
     */
    private void requestWeChatAuth(JsBridgeHost host, String success, String failure) {
        wxAuth.login(() -> onWeChatAuthorized(host, success, failure));
    }

    private void onWeChatAuthorized(JsBridgeHost host, String success, String failure) {
        verifyWeChatAccount(host, success, failure);
    }

    /**
     * Sends the token data gathered by the WeChat flow (open id, access token, union id, expiry,
     * refresh token) to bindOauth and turns the server reply into a JS callback.
     */
    private void verifyWeChatAccount(final JsBridgeHost host, final String success, final String failure) {
        final String openId = wxAuth.getOpenId();
        String oauthToken = wxAuth.getAccessToken();
        String unionId = wxAuth.getUnionId();
        long expiredTime = wxAuth.getExpiresTime();
        String refreshToken = wxAuth.getRefreshToken();
        AccountApi.getInstance().bindOauth(HashUtil.md5(""), "wc", oauthToken, unionId, expiredTime,
                openId, refreshToken, null, null, new ResponseListener<OAuthToken>() {
                    @Override
                    public void onResponse(OAuthToken oAuthToken) {
                        // A returned lifetime of zero or less counts as expired, so failure gets a
                        // fixed message instead of success.
                        if (oAuthToken.getExpiresIn() > 0)
                            host.callJs(success, null);
                        else
                            host.callJs(failure, "过期");
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // An error whose text contains "404 Not Found" is sent to the page as just
                        // "404"; every other error text is passed through unchanged.
                        String error = e.toString();
                        if (error.contains("404 Not Found"))
                            error = "404";
                        host.callJs(failure, error);
                    }
                });
    }

    /**
     * Alipay counterpart of the WeChat check: once authorization completes, the auth code and user
     * id are bound on the server and the same positive-lifetime rule picks success or failure.
     * Unlike the WeChat path, the full error text always reaches failure.
     */
    public static void checkAccountExpiry(Activity act, final JsBridgeHost host, String success, String failure) {
        final AlipayAuthorize alipay = new AlipayAuthorize(act);
        alipay.setAuthCompleteListener(new ThirdPartyAuthorize.AuthCompleteListener() {
            @Override
            public void onAuthComplete() {
                AccountApi.getInstance().bindAlipay(alipay.getAuthCode(), alipay.getUserId(), "0",
                        new ResponseListener<OAuthToken>() {
                            @Override
                            public void onResponse(OAuthToken authToken) {
                                if (authToken.getExpiresIn() > 0)
                                    host.callJs(success, null);
                                else
                                    host.callJs(failure, "过期");
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException e) {
                                String error = e.toString();
                                host.callJs(failure, error);
                            }
                        });
            }
        });
        // The listener must be set before this call, because startAuth begins the flow that ends
        // in onAuthComplete.
        alipay.startAuth();
    }

    /**
     * Stores the broker token first so that the account sync that follows can see it.
     */
    public static void bindBrokerAccount(Activity act, BrokerAccountToken brokerAccountToken) {
        LoginHelper.getInstance().saveBrokerAccountToken(brokerAccountToken);
        refreshTradeAccounts(act);
    }

    /**
     * The activity argument is not used; every trade account is synced.
     */
    public static void refreshTradeAccounts(Activity act) {
        TradeAccountSync.syncAll();
    }

    /**
     * Fetches the user by id, then opens a chat with the result; a failed fetch shows an error
     * toast and nothing else.
     */
    public static void openUserProfile(long userId, final Activity act) {
        ApiManager.getHttpClient().fetchUser(userId, new ResponseListener<User>() {
            @Override
            public void onResponse(User user) {
                GroupDialogHelper.startChatWithUser(user, act);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e);
            }
        });
    }

    /**
     * Reloads the simulated accounts, then posts the parsed account from the page on the default
     * EventBus so that subscribers receive it; nothing is posted when parsing gives null.
     */
    public static void syncSimulateAccount(Activity act, JsonObject data) {
        SimulateAccountLoader.loadAccounts();
        if (data.isJsonObject()) {
            SimulateAccount simulateAccount = GsonHolder.provider.getGson().fromJson(data, SimulateAccount.class);
            if (simulateAccount != null) org.greenrobot.eventbus.EventBus.getDefault().post(simulateAccount);
        }
    }

    /**
     * Does nothing for null args or args without "aid". Otherwise the args are parsed as a
     * TradeAccount, which becomes the current account when the next Holder.Empty message arrives
     * on the bus.
     */
    public static void subscribeTradeAccountEvent(Activity act, final JsonObject args) {
        if (args == null) {
            return;
        }
        if (!JsonFieldReader.isAbsent(args, "aid")) {
            final TradeAccount tradeAccount = GsonHolder.provider.getGson().fromJson(args, TradeAccount.class);
            // Disposing the older subscription keeps an earlier request from overwriting the
            // current account after this one.
            if (pendingSubscription != null && !pendingSubscription.isDisposed()) {
                pendingSubscription.dispose();
            }
            pendingSubscription = MessageBus.INSTANCE.observe(Holder.Empty.class).subscribe(aVoid -> onTradeAccountEvent(tradeAccount, aVoid));
        }
    }

    /**
     * Handles a single message only: it sets the current account, then disposes and clears the
     * shared subscription so later messages are ignored.
     */
    private static void onTradeAccountEvent(TradeAccount tradeAccount, Holder.Empty aVoid) throws Exception {
        TradeUtils.setCurrentAccount(tradeAccount);
        if (pendingSubscription != null && !pendingSubscription.isDisposed()) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }
    }

    public static void sendUserId(JsBridgeHost host, String callback) {
        host.callJs(callback, String.valueOf(AccountSession.getInstance().getUid()));
    }

    /**
     * Sends an empty string when no broker token is stored for the aid, so the page always gets a
     * string.
     */
    public static void sendWriteToken(JsBridgeHost host, String aid, String callback) {
        BrokerAccountToken account = findBrokerToken(aid);
        host.callJs(callback, account != null ? account.getWriteToken() : "");
    }

    private static BrokerAccountToken findBrokerToken(String aid) {
        return LoginHelper.getInstance().getBrokerToken(aid);
    }

    /**
     * Sends the page one JSON object holding the stock colour preference, uid, "night" or "day"
     * theme, channel and device details, plus session fields when a trade session exists.
     */
    public static void sendAppInfo(Activity activity, JsBridgeHost host, String callback) {
        String colorKey = activity.getResources().getString(R.string.key_stock_color);
        // The preference is stored as a string and defaults to "1". A stored value that is not an
        // integer makes parseInt throw NumberFormatException.
        int colorCode = Integer.parseInt(SnowballPrefs.getInstance().getString(colorKey, "1"));
        JsonObject colorObj = new JsonObject();
        colorObj.addProperty("stColor", colorCode);
        colorObj.addProperty("uid", AccountSession.getInstance().getUid());
        String theme = AppEngine.getInstance().isNightMode() ? "night" : "day";
        colorObj.addProperty("theme", theme);
        colorObj.addProperty("channel_id", ChannelInfo.getChannel());
        colorObj.addProperty("device_id", NetworkUtil.getDeviceId());
        colorObj.addProperty("device_os", NetworkUtils.getDeviceOs());
        // session_id and xid are added only when there is a session, so pages must handle their
        // absence.
        if (AccountManager.getInstance().getSession() != null) {
            colorObj.addProperty("session_id", AccountManager.getInstance().getSessionToken());
            colorObj.addProperty("xid", AccountManager.getInstance().getXid());
        }
        host.callJs(callback, GsonHolder.provider.getGson().toJson(colorObj));
    }

    /**
     * Any exception while building the account JSON, for example for an unknown aid, reaches the
     * page as failure with an empty string.
     */
    public static void sendAccountInfo(JsBridgeHost host, String aid, String success, String failure) {
        try {
            host.callJs(success, TradeUtils.getAccountInfoJson(aid));
        } catch (Exception e) {
            host.callJs(failure, "");
        }
    }

    /**
     * Runs the red-dot fetch on the IO worker so the calling thread does not wait on the network.
     */
    public static void scheduleTradeSync() {
        RxSchedulers.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                TradeRedDotCache.fetchFromServer();
            }
        });
    }

    /**
     * Works only when the current trade account exists and is a PA account; otherwise failure is
     * called at once. A fetched token is returned as {"token": value}.
     */
    public static void sendPAToken(final JsBridgeHost host, final String success, final String failure) {
        TradeAccount tradeAccount = TradeUtils.getAccountById(TradeUtils.getCurrentAccountId());
        if (tradeAccount == null || !tradeAccount.isPA()) {
            host.callJs(failure, null);
        } else {
            ApiManager.getInstance().fetchPAToken(tradeAccount.getAid(),
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(String s) {
                            JsonObject object = new JsonObject();
                            object.addProperty("token", s);
                            host.callJs(success, GsonHolder.provider.getGson().toJson(object));
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException e) {
                            host.callJs(failure, null);
                        }
                    });
        }
    }

    public static void sendDeviceId(JsBridgeHost host, String callback) {
        host.callJs(callback, NetworkUtil.getDeviceId());
    }

    /**
     * Only checks whether the permissions are granted and never shows a prompt. The argument is
     * either "NOTIFICATION" or a comma-separated list such as "CAMERA,LOCATION". Empty input calls
     * failure, and when the host has no activity neither callback is called.
     */
    public static void requestPermissions(JsBridgeHost host, String permissions, String success, String failure) {
        if (TextUtils.isEmpty(permissions)) {
            host.callJs(failure, null);
        } else if (host.getActivity() != null) {
            // Notifications are checked through NotificationHelper, because this name has no
            // manifest permission in toAndroidPermission.
            if (TextUtils.equals(permissions, "NOTIFICATION")) {
                if (NotificationHelper.isNotificationEnabled())
                    host.callJs(success, null);
                else
                    host.callJs(failure, null);
            } else {
                final String[] requestPermission = mapPermissionNames(permissions);
                if (requestPermission == null) {
                    host.callJs(failure, null);
                    return;
                }
                // An unknown name leaves a null slot in the mapped array, so a single unknown
                // entry fails the whole request. For example, "CAMERA,FOO" maps to [CAMERA, null]
                // and calls failure.
                for (String perm : requestPermission) {
                    if (TextUtils.isEmpty(perm)) {
                        host.callJs(failure, null);
                        return;
                    }
                }
                if (EasyPermissions.hasPermissions(host.getActivity(), requestPermission))
                    host.callJs(success, null);
                else
                    host.callJs(failure, null);
            }
        }
    }

    /**
     * Returns an array as long as the comma-split input. A slot is filled only when the name maps
     * to a manifest permission and stays null otherwise. Names are not trimmed, so "CAMERA,
     * LOCATION" leaves the second slot null.
     */
    private static String[] mapPermissionNames(String permissions) {
        final String[] permission = permissions.split(",");
        String[] result = new String[permission.length];
        for (int idx = 0; idx < permission.length; ++idx) {
            String androidPermission = toAndroidPermission(permission[idx]);
            if (!TextUtils.isEmpty(androidPermission))
                result[idx] = androidPermission;
        }
        return result;
    }

    /**
     * Maps the four page names, which must match exactly including case, to manifest permissions.
     * Any other name returns the empty string.
     */
    private static String toAndroidPermission(String permission) {
        String result = "";
        switch (permission) {
            case "CAMERA":
                result = Manifest.permission.CAMERA;
                break;
            case "LOCATION":
                result = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case "PHONE":
                result = Manifest.permission.READ_PHONE_STATE;
                break;
            case "MICROPHONE":
                result = Manifest.permission.RECORD_AUDIO;
                break;
        }
        return result;
    }

    /**
     * Sends every trade account as a JSON array with the current account moved to the front. Each
     * element is the account's JSON with its broker's fields copied on top.
     */
    public static void sendTradeAccountList(JsBridgeHost host, String callback) {
        List<TradeAccount> accounts = TradeUtils.getAccounts();
        String currAid = TradeUtils.getCurrentAccountId();
        for (int idx = 0; idx < accounts.size(); ++idx) {
            TradeAccount account = accounts.get(idx);
            if (account.getAid().equals(currAid)) {
                TradeUtils.moveToFront(accounts, account);
                break;
            }
        }
        final JsonArray result = new JsonArray();
        for (TradeAccount tradeAccount : accounts) {
            JsonObject accountObj = GsonHolder.provider.getGson().toJsonTree(tradeAccount,
                    TradeAccount.class).getAsJsonObject();
            JsonObject brokerObj = GsonHolder.provider.getGson().toJsonTree(tradeAccount.getTradeBroker(),
                    TradeBroker.class).getAsJsonObject();
            // JsonObject.add replaces existing keys, so a broker field with the same name as an
            // account field overwrites the account's value in the output.
            for (Map.Entry<String, JsonElement> entry : brokerObj.entrySet()) {
                accountObj.add(entry.getKey(), entry.getValue());
            }
            result.add(accountObj);
        }
        host.callJs(callback, result.toString());
    }

    /**
     * Opens CompleteUserInfoActivity and reports its outcome through two local-broadcast
     * listeners, one for success and one for error. Both are subscribed before the activity
     * starts, so a broadcast sent right away is not missed.
     */
    public static void observeUserInfoResult(final JsBridgeHost host, final String success, final String failure) {
        final SubscriptionList subscriptions = new SubscriptionList();
        subscriptions.add(ContentObservable.fromLocalBroadcast(host.getActivity(),
                new IntentFilter("com.sollenex.android.intent.action.completeUserInfoSuccess"))
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        host.callJs(success, null);
                        // Unsubscribing the shared list removes both listeners, so only the first
                        // broadcast to arrive produces a JS callback.
                        subscriptions.unsubscribe();
                    }
                }));
        subscriptions.add(ContentObservable.fromLocalBroadcast(host.getActivity(),
                new IntentFilter("com.sollenex.android.intent.action.completeUserInfoError"))
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        host.callJs(failure, null);
                        subscriptions.unsubscribe();
                    }
                }));
        // The register-by extra is added only when third-party login data is stored. CLEAR_TOP
        // reuses an existing instance of the activity in the task.
        Intent intent = new Intent(host.getActivity(), CompleteUserInfoActivity.class);
        intent.putExtra("extra_navigate_to_main", false);
        if (LogonUserPrefs.getThirdAuthLogonData() != null) {
            intent.putExtra("extra_register_by", LogonUserPrefs.getThirdAuthLogonData().getLoginSource());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        host.getActivity().startActivity(intent);
    }

    /**
     * When two or more trade accounts have tid "PAMID", every cookie on the two hard-coded broker
     * domains is expired.
     */
    public static void clearPingAnCookies(Activity act) {
        List<TradeAccount> tradeAccounts = TradeUtils.getAccountList();
        List<TradeAccount> pamAccounts = new ArrayList<>();
        for (TradeAccount account : tradeAccounts) {
            if ("PAMID".equals(account.getTid())) {
                pamAccounts.add(account);
            }
        }
        // With zero or one such account the cookies are left in place.
        if (pamAccounts.size() < 2) return;
        // Expire every cookie of the broker's web domains
        android.webkit.CookieSyncManager.createInstance(act);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        String[] domains = {"m.stock.pingan.com", ".stock.pingan.com"};
        for (String domain : domains) {
            String cookiesString = cookieManager.getCookie(domain);
            if (cookiesString != null) {
                String[] cookies = cookiesString.split(";");
                for (int i = 0; i < cookies.length; ++i) {
                    // Takes the name part of each "name=value" pair, so "a=1; b=2" gives "a" and
                    // "b". Each name is then rewritten with an empty value and an expiry date in
                    // the past.
                    String cookie = cookies[i].split("=")[0].trim();
                    cookieManager.setCookie(domain, cookie + "=; Expires=Wed, 31 Dec 2000 23:59:59 GMT");
                }
            }
        }
        // Sync pushes the expired cookies to storage through the legacy CookieSyncManager that was
        // set up above.
        android.webkit.CookieSyncManager.getInstance().sync();
    }

    /**
     * Needs args.data.result_data and returns quietly without it. Result code 70006 goes to
     * dispatchTradeEvent with type 2. Any other result sends an event to the callback and runs
     * TradeActions, whose outcome is reported back through onResult.
     */
    public static void handleTradeResult(JsBridgeHost host, final H5EventCallback callback, Activity act, JsonObject args) {
        JsonObject data;
        if (!args.has("data") || args.get("data") == null) {
            data = null;
        } else {
            data = args.get("data").getAsJsonObject();
        }
        if (data == null || !data.has("result_data") || data.get("result_data") == null) {
            return;
        }
        JsonObject brokerObject = data.getAsJsonObject("result_data");
        TradeAccount account = TradeUtils.parseAccount(brokerObject);
        // This check comes before the event is sent, so the retry path never reaches TradeActions.
        if (isRetryResult(data)) {
            dispatchTradeEvent(host, callback, act, args, account, 2);
            return;
        }
        final H5Event event = new H5Event();
        event.setParams(args.toString());
        event.setResponder(host);
        callback.sendEvent(event);
        // A missing result_code defaults to "70005", so TradeActions always gets a code.
        String resultCode = data.has("result_code") ? data.get("result_code").getAsString() : "70005";
        TradeActions.execute(resultCode, account, (AppBaseActivity) host.getActivity(),
                new TradeActions.TradeActionCallback() {
                    @Override
                    public void onSuccess() {
                        // Passes the same event that was sent above: 0 after onSuccess, 1 after
                        // onFailure.
                        callback.onResult(event, 0);
                    }

                    @Override
                    public void onFailure() {
                        callback.onResult(event, 1);
                    }
                }).start();
    }

    /**
     * Needs args.broker and returns without a callback when it is missing. Accounts with tid
     * "ZTZQ" have their bind URL rebuilt by DeviceUrlBuilder before dispatch with event type 1.
     */
    public static void handleBrokerAccount(final JsBridgeHost host, final H5EventCallback callback, final Activity act, JsonObject args) {
        JsonObject brokerObject = null;
        if (args.has("broker") && args.get("broker") != null)
            brokerObject = args.getAsJsonObject("broker");
        if (brokerObject == null)
            return;
        TradeAccount account = TradeUtils.parseAccount(brokerObject);
        if ("ZTZQ".equals(account.getTid())) {
            account.getTradeBroker().setBindUrl(DeviceUrlBuilder.buildUrl(act, account
                    .getTradeBroker().getBindUrl()));
        }
        dispatchTradeEvent(host, callback, act, args, account, 1);
    }

    /**
     * Wraps the raw args in an H5Event answered by the host. TradeUtils.handleAccountEvent
     * receives the event before callback.sendEvent delivers it.
     */
    private static void dispatchTradeEvent(final JsBridgeHost host, final H5EventCallback callback,
                                           final Activity act, final JsonObject args, final TradeAccount account, int eventType) {
        H5Event event = new H5Event();
        event.setResponder(host);
        event.setParams(args.toString());
        TradeUtils.handleAccountEvent(account, act, event, eventType);
        callback.sendEvent(event);
    }

    /**
     * True only when result_code is present and equals "70006" as a string.
     */
    private static boolean isRetryResult(JsonObject object) {
        return (object.has("result_code")
                && "70006".equals(object.get("result_code").getAsString()));
    }

    /**
     * Opens the system details screen for this app's package; a null activity is ignored.
     */
    public static void openAppSettings(Activity act) {
        if (act != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", act.getPackageName(), null));
            act.startActivity(intent);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process receive
     * it; extra_page carries the type given by the page.
     */
    public static void sendRefreshPageBroadcast(Activity act, String type) {
        Intent intent = new Intent("com.sollenex.android.action.REFRESH_PAGE");
        intent.putExtra("extra_page", type);
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
    }
}
