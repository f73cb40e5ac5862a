/*
 * Holds the current account session as a LoginResult, kept in memory and mirrored as JSON in
 * preferences, and answers identity and token queries from it. load restores the cached result
 * once, and checkLoginState then either starts an anonymous login or refreshes the token once its
 * age passes a threshold. A new session is installed through setLoginResult and a renewed token
 * through refreshLoginResult; both persist the result and reinitialize the HTTP SDK client, and
 * setLoginResult also notifies login-state listeners. logout clears the session and falls back to
 * an anonymous login. The anonymous token is kept in memory so that syncWatchlist can later merge
 * favourites saved under it into a real account.
 */
package com.sollenex.fund.commonlib.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.account.model.UserVerifyType;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.community.model.User;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.BasePage;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.moduleService.entry.HoldingWindowProvider;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.loader.AccountStateListener;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;

public class LoginManager2 implements AccountStateListener {


    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailed();
    }

    public interface LoginStateListener {
        void onLogin(int mode);

        void onLogout(int mode);
    }

    public interface BooleanCallback {
        void onResult(boolean successful);
    }

    public interface SyncCallback {
        void onDone();
    }

    /**
     * Set by a successful anonymous login or recovered from a cached anonymous session in
     * checkLoginState; syncWatchlist does nothing while it is empty.
     */
    private String anonymousToken;
    private static LoginManager2 instance = new LoginManager2();

    private LoginResult loginResult;

    private boolean initialized = false;
    private ArrayList<LoginStateListener> loginStateListeners
            = new ArrayList<LoginStateListener>();


    /**
     * The exact negation of isLoggedIn: a missing result, a missing user or a user flagged
     * anonymous all count as anonymous.
     */
    public boolean isAnonymous() {
        return loginResult == null || loginResult.getUser() == null || loginResult.getUser().anonymous;
    }

    //user
    public String getScreenName() {
        if (loginResult != null && loginResult.getUser() != null) {
            if (!FundStringUtil.isEmpty(loginResult.getUser().getScreenName())) {
                return loginResult.getUser().getScreenName();
            }
        }
        return "";
    }

    public String getProfileOriginImageUrl() {
        if (loginResult != null && loginResult.getUser() != null) {
            if (!FundStringUtil.isEmpty(loginResult.getUser().getProfileOriginImageUrl())) {
                return loginResult.getUser().getProfileOriginImageUrl();
            }
        }
        return "";
    }

    public String getThirdPartyProfileImageUrl() {
        if (loginResult != null) {
            return loginResult.getThirdPartyProfileImageUrl();
        }
        return "";
    }

    public boolean isLoggedIn() {
        return loginResult != null && loginResult.getUser() != null && !loginResult.getUser().anonymous;
    }

    public long getUserId() {
        if (loginResult != null && loginResult.getUser() != null) {
            if (loginResult.getUser().getUserId() > 0) {
                return loginResult.getUser().getUserId();
            }
        }
        return 0;
    }

    public String getAccessToken() {
        // Debug builds prefer the token supplied by the "Fund" plugin; if that plugin is absent
        // the session token is used, and an empty string is returned when neither exists.
        if (AppConfig.getInstance().isDebug()) {
            AppService appServiceInterface = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            if (appServiceInterface != null) {
                return appServiceInterface.getAccessToken();
            }
        }
        if (loginResult != null) {
            if (!FundStringUtil.isEmpty(loginResult.getAccessToken())) {
                return loginResult.getAccessToken();
            }
        }
        return "";
    }

    public void notifyLoginSucceeded(LoginResult loginResult) {
        // Reads the manager's current session, so listeners hear nothing when it is anonymous;
        // each listener gets mode 0.
        if (isAnonymous()) {
            return;
        }

        for (LoginStateListener listener : loginStateListeners) {
            listener.onLogin(0);
        }

    }

    /**
     * 匿名登录
     */
    public void loginAnonymously() {
        Logger.log("anonymousUserLogin");
        AccountApi.getInstance().loginAnonymous(ChannelTagUtils.getAppTag(), "9.4", new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                // On success the token is kept for a later favourites merge before the result
                // becomes the current session; on error the existing session is left as it was.
                handleAnonymousLogin((LoginResult) o);
            }

            void handleAnonymousLogin(LoginResult result) {
                Logger.log("P20", "anonymous login succ");
                anonymousToken = result.getAccessToken();
                setLoginResult(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                Logger.log("P20", "anonymous login error:" + ex);
                Logger.error(ex);
            }
        });
    }

    //登出
    public void notifyLogoutListeners() {
        for (LoginStateListener listener : loginStateListeners) {
            listener.onLogout(0);
        }
    }

    public void requireLogin(final WindowController controller,
                             final BooleanCallback callback) {

        // Each step re-enters this method once its page returns, so the callback gets true only
        // when the user is logged in and has a screen name; a failed login gets false.
        if (!isLoggedIn()) {
            showLoginPage(controller, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Logger.log(" has loginSucc ");
                    requireLogin(controller, callback);
                }

                @Override
                public void onLoginFailed() {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        } else if (TextUtils.isEmpty(getScreenName())) {
            FunctionPage.ResultListener listener = new com.sollenex.fund.commonlib.fundwindow.FunctionPage.
                    ResultListener() {
                @Override
                public void onResult(Bundle data) {
                    requireLogin(controller, callback);
                }
            };
            // If the page returns while the screen name is still empty, the re-check opens it
            // again.
            RouteManager.getInstance().openPageWithCallback(controller, 88, null, listener);
        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    private LoginManager2() {

    }


    @Override
    public void load(Context context) {
        // Runs only once per process; the cached session must be restored before any token or
        // identity query is useful.
        if (initialized) {
            return;
        }
        restoreLoginCache();
        init();
        initialized = true;

    }

    private void init() {
    }

    private void restoreLoginCache() {
        // Whatever was last persisted is restored, including an anonymous session.
        loginResult = GsonHolder.getGson().fromJson(AppPreferences.getInstance().getStoredValue(), LoginResult.class);
    }

    public void logout() {
        // An anonymous session cannot be logged out of. The order matters: memory and cache are
        // cleared before listeners hear onLogout, so they see isLoggedIn false, and only then does
        // a new anonymous login start.
        if (isAnonymous()) {
            return;
        }
        loginResult = null;
        clearTokenCache();
        notifyLogoutListeners();

        loginAnonymously();
    }


    private void clearTokenCache() {
        AppPreferences.getInstance().setStoredValue("");
    }

    private void persistLoginResult(LoginResult result) {
        saveLoginResult(result, true);
    }

    /**
     * 备份登录结果
     *
     * @param result    登录结果
     * @param needRefes 是否更新备份更新时间
     */
    private void saveLoginResult(LoginResult result, boolean needRefes) {
        // The whole result is stored as JSON and replaces the previous cache.
        AppPreferences.getInstance().setStoredValue(GsonHolder.getGson().toJson(result));
        if (needRefes) {
            // The fetch time marks when the token was obtained; refreshTokenIfExpired measures
            // token age from it, so profile edits pass false to avoid resetting it.
            AppPreferences.getInstance().setFetchTokenTime(System.currentTimeMillis());
        }
    }

    //--------------------------------
    //登录结果改变.
    //--------------------------------

    @Deprecated
    public void setLoginResult(LoginResult result) {

        this.loginResult = result;

        // A null result is held in memory but not persisted, so the old cache stays in
        // preferences.
        if (loginResult != null) {
            persistLoginResult(result);
        }


        // The anonymous-to-third-party binding is requested only when both this manager and
        // LoginManager report a logged-in user; its reply is not used.
        if (LoginManager2.getInstance().isLoggedIn()
                && LoginManager.getInstance().isLoggedIn()) {

            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object result) {
                    handleSync((String) result);
                }

                void handleSync(String r) {

                }
            };

            FundHttpManager.getInstance().getPortfolioApi().bindAnonymousThirdparty(subscriber);
        }


        // The SDK client is rebuilt on every call, so later requests carry the new token.
        FundHttpManager.getInstance().initSdkClient();
        // 通知登录成功
        notifyLoginSucceeded(result);
    }

    private void refreshLoginResult(LoginResult result) {
        // Only the token fields are copied into the existing result, so the cached user profile is
        // kept; if either result is null nothing is copied or saved, but the SDK client is still
        // rebuilt.
        if (loginResult != null && result != null) {
            loginResult.setAccessToken(result.getAccessToken());
            loginResult.setExpiresIn(result.getExpiresIn());
            loginResult.setRefreshToken(result.getRefreshToken());
            loginResult.setScope(result.getScope());
            loginResult.setUserState(result.getUserState());
            persistLoginResult(loginResult);
        }
        FundHttpManager.getInstance().initSdkClient();
    }

    public void checkLoginState() {
        // Without a session or a token, a fresh anonymous login is started.
        if (loginResult == null || FundStringUtil.isEmpty(loginResult.getAccessToken())) {

            loginAnonymously();

        } else {
            if (isAnonymous()) {
                // The anonymous token lives only in memory, so after a restart it is recovered
                // from the cached anonymous session.
                anonymousToken = loginResult.getAccessToken();
            }
            refreshTokenIfExpired();
        }
    }

    private void refreshTokenIfExpired() {
        if (loginResult == null) {
            return;
        }
        //到期前两天刷新 token
        long expiresIn = loginResult.getExpiresIn() * 1000L * 60L - 1000L * 60 * 60 * 48;
        long fetchTokenTime = AppPreferences.getInstance().getFetchTokenTime();
        // Token age is measured from the time saved with the last persisted login or refresh.
        if (System.currentTimeMillis() - fetchTokenTime > expiresIn) {
            AccountApi.getInstance().refreshToken(loginResult.getRefreshToken(),
                    new ResponseListener() {
                        @Override
                        public void onResponse(Object o) {
                            onRefreshed((LoginResult) o);
                        }

                        void onRefreshed(LoginResult result) {
                            Logger.log("refresh token");
                            // A refresh error is only logged, and the old token stays in use.
                            LoginManager2.this.refreshLoginResult(result);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException ex) {
                            Logger.error(ex);
                        }
                    }

            );
        }
    }


    public static LoginManager2 getInstance() {
        return instance;
    }

    //用于同步Xq用户到AccountSDK
    public void syncUser(User user) {
        // Nothing happens without a session user; a null user still re-saves the current result,
        // and the fetch time is left alone.
        if (loginResult != null && loginResult.getUser() != null) {

            if (user != null) {
                loginResult.setUser(convertUser(user));
            }

            saveLoginResult(loginResult, false);

        }
    }

    public void updateProfile(String name, String imgUrl) {

        if (loginResult != null && loginResult.getUser() != null) {

            // Only non-empty values overwrite the stored profile, so passing null or "" keeps the
            // current image or name.
            if (!FundStringUtil.isEmpty(imgUrl)) {
                loginResult.getUser().setProfileImageUrl(imgUrl);
            }
            if (!FundStringUtil.isEmpty(name)) {
                loginResult.getUser().setScreenName(name);
            }

            saveLoginResult(loginResult, false);
        }
    }

    @Deprecated
    public void bindWeChat(final WxBindListener listener) {
        // The literal is used as the app id only when the "Fund" plugin cannot be found.
        String appKey = "WECHAT_APP_ID";
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService != null) {
            appKey = appService.getWeChatAppId();
        }
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(ActivityHandler.getInstance().getBaseActivity(),
                appKey);
        wxAPI.registerApp(appKey);
        // When WeChat is not installed no request is sent and the listener is not stored or
        // called.
        if (wxAPI.isWXAppInstalled()) {

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wx_bind_state_from_choose_page";

            // The state string sent with the request is stored with the listener so that a later
            // authorization response can be matched to this bind.
            wxBindState = new WxBindState();
            wxBindState.callback = listener;
            wxBindState.state = "wx_bind_state_from_choose_page";
            wxAPI.sendReq(req);
        }
    }

    private WxBindState wxBindState;

    private class WxBindState {
        int bindType = 1;
        public String state;
        public WxBindListener callback;
    }

    public interface WxBindListener {

    }


    public void showLoginPage(final WindowController controller, final LoginCallback callback) {

        // When no user service is registered no page opens and the callback is never invoked.
        HoldingWindowProvider userService = ServiceRegistry.getInstance().getUserService();
        if (userService != null) {
            userService.openWindow(controller, null, callback);
        }

    }

    public com.sollenex.android.account.model.User convertUser(User user) {

        // Copies a community user field by field into the account SDK model that the session
        // stores.
        com.sollenex.android.account.model.User loginUser = new com.sollenex.android.account.model.User();

        loginUser.setUserId(user.getUserId());
        loginUser.setType(user.getType());
        loginUser.setVerifiedRealName(user.getVerifiedRealName());

        loginUser.setScreenName(user.getScreenName());
        loginUser.setDescription(user.getDescription());
        loginUser.setDomain(user.getDomain());

        // A null gender maps to UNKNOW; any other value maps to the matching account enum.
        if (user.getGender() == null) {
            loginUser.setGender(com.sollenex.android.account.model.User.Gender.UNKNOW);
        } else {
            switch (user.getGender()) {
                case MALE:
                    loginUser.setGender(com.sollenex.android.account.model.User.Gender.MALE);
                    break;
                case FEMALE:
                    loginUser.setGender(com.sollenex.android.account.model.User.Gender.FEMALE);
                    break;
                case UNKNOW:
                    loginUser.setGender(com.sollenex.android.account.model.User.Gender.UNKNOW);
                    break;

            }
        }

        loginUser.setProvince(user.getProvince());
        loginUser.setCity(user.getCity());
        loginUser.setLocation(user.getLocation());
        loginUser.setBlogUrl(user.getBlogUrl());

        loginUser.setPhotoDomain(user.getPhotoDomain());
        loginUser.setProfileImageUrl(user.getProfileImageUrl());
        loginUser.setProfileLargeImageUrl(user.getProfileLargeImageUrl());
        loginUser.setProfileOriginImageUrl(user.getProfileOriginImageUrl());

        loginUser.setFollowersCount(user.getFollowersCount());
        loginUser.setFriendsCount(user.getFriendsCount());
        loginUser.setStatusesCount(user.getStatusesCount());
        loginUser.setStocksCount(user.getStocksCount());
        loginUser.setCreatedAt(user.getCreatedAt());
        loginUser.setFavouritesCount(user.getFavouritesCount());
        loginUser.setCubeCount(user.getCubeCount());

        loginUser.setVerified(user.getVerified());

        // Unlike gender, the verify type must be non-null here, because switching on a null enum
        // throws NullPointerException.
        switch (user.getVerifyType()) {
            case NO_VERIFY:
                loginUser.setVerifyType(UserVerifyType.NO_VERIFY);
                break;
            case OTHERS:
                loginUser.setVerifyType(UserVerifyType.OTHERS);
                break;
            case ALALYST:
                loginUser.setVerifyType(UserVerifyType.ALALYST);
                break;
            case COMPANY:
                loginUser.setVerifyType(UserVerifyType.COMPANY);
                break;
            case STAFF:
                loginUser.setVerifyType(UserVerifyType.STAFF);
                break;
            case ADVISER:
                loginUser.setVerifyType(UserVerifyType.ADVISER);
                break;
            case TRADING:
                loginUser.setVerifyType(UserVerifyType.TRADING);
                break;
        }

        loginUser.setVerifiedDescription(user.getVerifiedDescription());
        loginUser.setStep(user.getStep());
        loginUser.setFollowing(user.getFollowing());
        loginUser.setFollowMe(user.getFollowMe());
        loginUser.setRecommend(user.getRecommend());
        loginUser.setRecommendReason(user.getRecommendReason());
        loginUser.setCommonCount(user.getCommonCount());
        loginUser.setStockStatusCount(user.getStockStatusCount());
        loginUser.setRemark(user.getRemark());
        loginUser.setBlocking(user.getBlocking());
        loginUser.setBlockStatus(user.getBlockStatus());

        loginUser.setPinyinRemark(user.getPinyinRemark());
        loginUser.setPinyinScreenName(user.getPinyinScreenName());
        loginUser.setTelephone(user.getTelephone());
        loginUser.anonymous = user.anonymous;

        return loginUser;

    }

    public void syncWatchlist(final BasePage page, final SyncCallback callback,
                              final boolean showLoading) {
        // A merge needs both a real login and an anonymous token from this process; otherwise
        // nothing is sent and the callback is not called.
        if (!isLoggedIn() || TextUtils.isEmpty(anonymousToken)) {
            return;
        }

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                handleSyncResult((String) result);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opens when the request starts; each of the three end paths
                // below dismisses it and calls onDone.
                if (showLoading) {
                    page.showLoadingDialog("自选同步中...");
                }
            }

            // A successful reply is only logged; the dialog and callback are handled in
            // onCompleted.
            void handleSyncResult(String result) {
                LogManager.instance.debug("调用自选合并接口成功");
            }


            @Override
            public void onHttpError(VolleyError e) {
                if (showLoading) {
                    page.dismissLoadingDialog();
                }
                if (callback != null) {
                    callback.onDone();
                }

            }

            @Override
            public void onRspError(int error, String msg) {
                if (showLoading) {
                    page.dismissLoadingDialog();
                }
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (showLoading) {
                    page.dismissLoadingDialog();
                }
                if (callback != null) {
                    callback.onDone();
                }
            }
        };

        // Both tokens are sent so the server can merge favourites saved under the anonymous
        // identity into the logged-in account.
        FundHttpManager.getInstance().getTradeApi().syncFavorites(anonymousToken, getAccessToken(), subscriber);
    }

}
