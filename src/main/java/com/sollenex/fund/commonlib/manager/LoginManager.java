/*
 * Keeps the session state for the whole app: the uid ("-1" when logged out) and the access token
 * in memory, with the uid persisted through AppPreferences and the user record through
 * UserDaoHelper. load must run once at startup, because it reads the stored uid and registers the
 * default listeners. A login request goes through a subscriber into setUser, then to notifyLogin,
 * and every listener is called in registration order. logout resets the state and calls
 * notifyLogout the same way. The class also shows the masked account name, cached first and then
 * fetched, and opens the login window through the user service.
 */
package com.sollenex.fund.commonlib.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.umeng.analytics.MobclickAgent;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.db.account.AccountDaoHelper;
import com.sollenex.fund.commonlib.db.bankcard.BankCardDaoHelper;
import com.sollenex.fund.commonlib.db.user.UserDBHelper;
import com.sollenex.fund.commonlib.db.user.UserDaoHelper;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.BasePage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.manager.soter.SoterAuthHelper;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.User;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.loader.AccountStateListener;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局的登录管理类
 */

public class LoginManager implements AccountStateListener {

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static LoginManager instance = new LoginManager();
    /**
     * Null means the token has not been read yet; an empty string means there is none, after
     * logout or when no user row is stored.
     */
    private String accessToken = null;
    /**
     * "-1" is the logged-out value that isLoggedIn checks for; it stays "-1" until load reads the
     * stored uid.
     */
    private String uid = "-1";
    /**
     * Called in insertion order by notifyLogin and notifyLogout; duplicates are not filtered.
     */
    private ArrayList<LoginListener> listeners = new ArrayList<>();
    /**
     * Guards load, so the default listeners are registered only once.
     */
    private boolean loaded = false;

    private LoginManager() {
    }

    public interface MaskCallback {
        /**
         * 展示用户户名
         * @param name 用户账户名
         * @param state 1 未登录，8 脱敏手机号，4 脱敏姓名
         */
        public void showName(String name, int state);
    }

    public interface LoginListener {

        /**
         * Notify Event After Login
         */
        void onLogin(int flowId);

        /**
         * Notify Event After Logout
         */
        void onLogout(int flowId);
    }

    public static LoginManager getInstance() {
        return instance;
    }


    public String getAccessToken() {
        // Only a null token triggers the database lookup; an empty string from logout or a missing
        // user is returned as is and never reloaded here.
        if (accessToken == null) {
            User userInfo = UserDaoHelper.getInstance().getUser(uid);
            if (userInfo != null) {
                accessToken = userInfo.getAccessToken();
            } else {
                accessToken = "";
            }
        }
        return accessToken;
    }


    /**
     * 显示脱敏用户名
     */
    public void showAccountMask(final MaskCallback callback, BasePage page) {
        // With no callback there is nothing to show, so neither the cache nor the network is
        // touched.
        if (callback == null) {
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            // 未登录
            callback.showName("未登录", 1);
            return;
        }

        //优先使用缓存的账户信息
        Account account = AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid());
        // With a cached account the callback runs at once, and it can run a second time when the
        // network reply arrives; without a cached account only the network reply shows a name.
        if (account != null) {
            // 已登录，优先拿数据库数据
            if (TextUtils.isEmpty(account.getMask_realname())) {
                callback.showName(account.getMask_telephone(), 8);
            } else {
                callback.showName(account.getMask_realname(), 4);
            }
        }
        HttpSubscriber<AccountAndCards> subscriber = new HttpSubscriber<AccountAndCards>() {
            @Override
            public void onNext(AccountAndCards accountSummary) {
                // The fresh account and its first bank card are stored before the name is shown,
                // so getCurrentAccount and later calls read the updated data.
                if (accountSummary == null) {
                    return;
                }
                //保存账户和卡片信息
                AccountDaoHelper.getInstance().saveAccount(accountSummary.user);
                if (accountSummary.bankcards != null && accountSummary.bankcards.size() > 0) {
                    BankCardDaoHelper.getInstance().saveBankCard(accountSummary.bankcards.get(0));
                }
                if (TextUtils.isEmpty(accountSummary.user.getMask_realname())) {
                    callback.showName(accountSummary.user.getMask_telephone(), 8);
                } else {
                    callback.showName(accountSummary.user.getMask_realname(), 4);
                }
            }
        };
        // The subscriber is handed to the page before the request is sent.
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(subscriber);
    }

    /**
     * 查询当前账户的信息
     */
    public Account getCurrentAccount() {
        // Reads only the local database for the current uid, which gives null for an unknown uid,
        // including the logged-out "-1".
        return AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid());
    }

    /**
     * 手动保存account
     */
    public void saveAccount(Account account) {
        AccountDaoHelper.getInstance().saveAccount(account);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // State is reset and persisted before listeners run, so every listener already sees a
        // logged-out manager. The stored user row is kept.
        uid = "-1";
        accessToken = "";
        AppPreferences.getInstance().setUid(uid);
        notifyLogout();
    }


    public void addListener(LoginListener listener) {
        // The same listener added twice is notified twice.
        listeners.add(listener);
    }


    public void removeListener(LoginListener listener) {
        // Removes only the first occurrence of the listener.
        listeners.remove(listener);
    }

    /**
     * The order matters: persistence helpers run first, then Soter and settings, then the HTTP
     * manager, cookie refresh and the user info request.
     */
    private void registerDefaultListeners() {
        listeners.add(UserDBHelper.getInstance());
        listeners.add(AppPreferences.getInstance());
        listeners.add(new LoginListener() {
            @Override
            public void onLogin(int flowId) {
                // Soter is released before being set up again for the new account; a setup failure
                // is only logged and does not stop the other listeners.
                SoterAuthHelper.releaseSoter();
                // init in login flow
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (appService != null) {
                    try {
                        SoterAuthHelper.initSoter(appService.getAppContext());
                    } catch (Exception e) {
                        LogManager.instance.error("login and init Soter failed");
                    }
                }
            }

            @Override
            public void onLogout(int flowId) {
                //退出登录需要重置该字段
                UserSettings.getInstance().setTencentSort(false);
            }
        });
        listeners.add(UserSettings.getInstance());
        // The HTTP manager takes login events only outside embedded mode.
        if (!AppConfig.getInstance().isEmbeddedMode()) {
            listeners.add(FundHttpManager.getInstance());
        }
        listeners.add(new LoginListener() {
            @Override
            public void onLogin(int flowId) {
                //更新cookie的状态信息
                refreshDomainCookies();
            }

            @Override
            public void onLogout(int flowId) {
                //更新cookie的状态信息
                refreshDomainCookies();
            }
        });
        listeners.add(new LoginListener() {
            @Override
            public void onLogin(int flowId) {
                // flowId 1 skips the request. notifyLogin always passes 0, so this path always
                // requests the user info after a login.
                if (flowId != 1) {
                    fetchUserInfo();
                }
            }

            @Override
            public void onLogout(int flowId) {
                fetchUserInfo();
            }
        });
    }

    private void fetchUserInfo() {
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject result) {

            }
        };
        FundHttpManager.getInstance().getTradeApi().getUserInfo(subscriber);
    }

    public boolean isLoggedIn() {
        // A null, empty or "-1" uid counts as logged out.
        return !FundStringUtil.isEmpty(uid) && !uid.equals("-1");
    }


    public String getUid() {
        return uid;
    }


    /**
     * Notify Event: Login Event
     */
    public void notifyLogin() {
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside its callback.
        for (LoginListener listener : listeners) {
            listener.onLogin(0);
        }
    }


    /**
     * Notify Event: Logout Event
     */
    public void notifyLogout() {
        for (LoginListener listener : listeners) {
            listener.onLogout(0);
        }
    }

    @Override
    public void load(Context context) {
        // A second call does nothing; the Context argument is not used.
        if (loaded) return;

        uid = AppPreferences.getInstance().getUid();
        // register default listeners
        registerDefaultListeners();

        loaded = true;
    }

    public void setUser(User user, boolean bNotify) {
        LogManager.instance.debug("cookie test :  uid = " + uid);
        // The uid and token are set and the uid persisted before any listener is notified, so
        // listeners read the new account.
        uid = user.getUid();
        LogManager.instance.debug("cookie test :  uid = " + uid);
        AppPreferences.getInstance().setUid(uid);
        accessToken = user.getAccessToken();
        LogManager.instance.debug("cookie test :  token updated");
        // With bNotify false no listener runs and the lock check flag is left unchanged; the user
        // row and the refresh date are still saved.
        if (bNotify) {
            notifyLogin();
            LockManager.getInstance().setNeedCheckLock(false);
        }
        UserDaoHelper.getInstance().saveUser(user);
        Date now = new Date();
        AppPreferences.getInstance().setAccessTokenRefreshDate(now);

        // The bind request goes out only when both LoginManager2 and this manager report a
        // logged-in state; its result is only logged.
        if (LoginManager2.getInstance().isLoggedIn() && LoginManager.getInstance().isLoggedIn()) {
            HttpSubscriber<String> subscriber = new HttpSubscriber<String>() {
                @Override
                public void onNext(String result) {
                    LogManager.instance.debug("bind XQ and Fund succ");
                }
            };
            FundHttpManager.getInstance().getPortfolioApi().bindAnonymousThirdparty(subscriber);
        }
    }

    private void refreshDomainCookies() {
        // Without the "Fund" plugin no cookie is refreshed.
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService != null) {
            // Refreshes the device token cookie for both fund hosts (whose cookies the fund requests send).
            appService.setCookies("." + RouteManager.fundHost);
            appService.setCookies("." + RouteManager.appHost);
        }
    }

    private void loginWithUser(User user) {
        // A login made through the login request always notifies the listeners.
        setUser(user, true);
    }

    public interface LoginCallback {
        public void onLogin(int code, String phoneNumber);
    }

    /**
     * type 1 sends the password argument as a verification code; any other value logs in with a
     * password. The callback gets 0 on success, 1 on a network error, or the server's code on a
     * response error.
     */
    public void login(final Context context, int type, final String username, String password, final LoginCallback callback) {
        HttpSubscriber<JsonObject> s = new HttpSubscriber<JsonObject>() {

            @Override
            public void onNext(JsonObject jsonObject) {
                // A reply with a non-null errorCode shows msg and detail joined by a colon in a
                // toast and returns without calling the callback or changing the session.
                if (jsonObject.has("errorCode") && !jsonObject.get("errorCode").isJsonNull()) {
                    FundToast.create(context)
                            .setText(jsonObject.get("msg").getAsString() + ":" + jsonObject.get("detail").getAsString())
                            .setDuration(0)
                            .show();
                    return;
                }
                // The reply body itself is mapped to a User, and setUser then saves it and
                // notifies the listeners.
                User user = GsonHolder.getGson().fromJson(jsonObject, User.class);
                loginWithUser(user);
                if(!AppConfig.getInstance().isEmbeddedMode()){
                    EventManager.getInstance().setUserId(user.getUid());
                }
                //登录成功后使用uid的hash
                MobclickAgent.onProfileSignIn(String.valueOf(user.getUid().hashCode()));
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("uid",String.valueOf(user.getUid().hashCode()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onLogin(0, username);
            }

            /**
             * 网络错误
             */
            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                callback.onLogin(1, username);
            }

            @Override
            public void onRspError(int code,String msg) {
                super.onRspError(code,msg);
                callback.onLogin(code, username);
            }
        };
        if (type == 1) {
            FundHttpManager.getInstance().getPortfolioApi().loginWithVerificationCode(username, password, s);
        } else {
            FundHttpManager.getInstance().getPortfolioApi().loginWithPassword(username, password, s);
        }
    }

    public interface LoginWindowCallback {
        boolean onLoginSuccess();

        boolean onLoginCancel();
    }

    /**
     * 跳转至登录界面
     */
    public void openLoginWindowWithGift(WindowController windowController, boolean showGift, LoginWindowCallback callback) {
        Bundle args = new Bundle();
        // The flag travels under "key_login_show_gift" in the Bundle passed to the user service,
        // which opens the window and reports the result through the callback.
        args.putBoolean("key_login_show_gift", showGift);
        ServiceRegistry.getInstance().getUserService().openLogin(windowController, args, callback);
    }

    /**
     * 跳转至登录界面
     */
    public void openLoginWindow(WindowController windowController, LoginWindowCallback callback) {
        // Opens the login window with the gift flag off.
        openLoginWindowWithGift(windowController, false, callback);
    }
}
