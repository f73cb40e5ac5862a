package com.sollenex.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.patternlock.PatternLockHelper;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;

import rx.Observable;

/**
 * Whether someone is logged in, and the way to the login screen from anywhere in the app; also the
 * gesture lock of the trading pages and the flags the HTTP error interceptor sets.
 */
public class LoginHelper {

    static final String LOGIN_ACTIVITY = "com.sollenex.android.common.account.LoginOptionActivity";
    static final String COMPLETE_PROFILE_ACTIVITY = "com.sollenex.android.common.account.CompleteUserInfoActivity";
    static final String EXTRA_FROM_GUIDE = "extra_from_guide";

    private static final LoginHelper INSTANCE = new LoginHelper();

    private volatile boolean loginInProgress;
    private volatile boolean relogin;
    private volatile boolean patternLocked;

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Run once while the app starts: a new process starts with the trading pages locked.
     */
    public static void init() {
        INSTANCE.patternLocked = true;
        INSTANCE.loginInProgress = false;
    }

    // ---- the login screen ----

    /**
     * Opens the login screen; fromGuide marks a login asked for by a guide page.
     */
    public static void showLogin(Activity activity, boolean fromGuide) {
        if (activity == null) {
            return;
        }
        INSTANCE.loginInProgress = true;
        activity.startActivity(new Intent().setClassName(activity, LOGIN_ACTIVITY)
                .putExtra(EXTRA_FROM_GUIDE, fromGuide));
    }

    public static void showLogin(Activity activity) {
        showLogin(activity, false);
    }

    public static void startLogin(Activity activity) {
        showLogin(activity, false);
    }

    public static void startLogin(Activity activity, boolean fromGuide) {
        showLogin(activity, fromGuide);
    }

    public static void login(Activity activity) {
        showLogin(activity, false);
    }

    public static void login(Activity activity, boolean fromGuide) {
        showLogin(activity, fromGuide);
    }

    public static void launchLogin(Activity activity) {
        showLogin(activity, false);
    }

    public static void requestLogin(Activity activity) {
        showLogin(activity, false);
    }

    public static void promptLogin(Activity activity) {
        showLogin(activity, false);
    }

    public static void start(Activity activity) {
        showLogin(activity, false);
    }

    /**
     * True (and the login screen opened) when nobody is logged in.
     */
    public static boolean requireLogin(Activity activity) {
        if (INSTANCE.isLoggedIn()) {
            return false;
        }
        showLogin(activity, false);
        return true;
    }

    public static boolean isLoginRequired(Activity activity) {
        return requireLogin(activity);
    }

    public static Intent getCompleteProfileIntent(Activity activity) {
        return new Intent().setClassName(activity, COMPLETE_PROFILE_ACTIVITY);
    }

    // ---- state ----

    /**
     * A real (not anonymous) user is logged in.
     */
    public boolean isLoggedIn() {
        return !AccountSession.getInstance().isAnonymous() && AccountSession.getInstance().hasAccessToken();
    }

    public boolean isAnonymous() {
        return AccountSession.getInstance().isAnonymous();
    }

    public boolean isVisitor() {
        return !isLoggedIn();
    }

    /**
     * Between opening the login screen and the next logged-in check that finds a user.
     */
    public boolean isLoginInProgress() {
        if (loginInProgress && isLoggedIn()) {
            loginInProgress = false;
        }
        return loginInProgress;
    }

    public boolean isLoggingIn() {
        return isLoginInProgress();
    }

    public boolean isRelogin() {
        return relogin;
    }

    /**
     * Set when the server said the session must log in again.
     */
    public void setRelogin(boolean relogin) {
        this.relogin = relogin;
    }

    /**
     * Forgets the logged-in account on this phone.
     */
    public void clearAccount() {
        AccountPreferences.clear();
        loginInProgress = false;
        relogin = false;
    }

    public void logout() {
        clearAccount();
    }

    /**
     * Logs in as a guest, the anonymous session a logged-out app runs on (after logout); the result
     * is saved before it is emitted. The client placeholders are those the other sign-in requests
     * send.
     */
    public Observable<LoginResult2> loginAsGuest() {
        return Observable.create(subscriber -> {
            Context context = AppEngine.getInstance().getContext();
            String version;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                version = "";
            }
            AccountApi.getInstance().loginAnonymous(ChannelTagUtils.getAppTag(), version == null ? "" : version,
                    "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", new ResponseListener<LoginResult2>() {
                        @Override
                        public void onResponse(LoginResult2 result) {
                            AccountSession.getInstance().saveLogonResult(result);
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException error) {
                            subscriber.onError(error);
                        }
                    });
        });
    }

    /**
     * After the server environment changed: a guest takes a new guest session there, a logged-in
     * user's account info is fetched again.
     */
    public void refreshAccount() {
        if (isLoggedIn()) {
            AccountSession.getInstance().refreshUserInfo();
        } else {
            loginAsGuest().subscribe(result -> { }, error -> { });
        }
    }

    public void clearUserState() {
        relogin = false;
        patternLocked = true;
    }

    // ---- gesture lock of the trading pages ----

    /** Locked only where a pattern is set: a user who never set one has no lock to open. */
    public boolean isPatternLocked() {
        return patternLocked && PatternLockHelper.hasPattern(AppEngine.getInstance().getContext());
    }

    public void lockPattern() {
        patternLocked = true;
    }

    public void unlockPattern() {
        patternLocked = false;
    }

    /**
     * After a server error that a reload fixes: offers to reload the screen in front.
     */
    public void showRefreshDialog() {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(R.string.base_refresh_message)
                .setPositiveButton(R.string.base_refresh, (d, w) -> activity.recreate())
                .setNegativeButton(R.string.base_cancel, null)
                .show());
    }

    /**
     * For code that has only a Context: opens the login screen when it is an Activity.
     */
    public static void showLogin(Context context) {
        if (context instanceof Activity) {
            showLogin((Activity) context, false);
        }
    }

    // ---- broker tokens ----

    /** The read/write tokens each broker account got at its last sign-in, by account id (this run only). */
    private final java.util.Map<String, BrokerAccountToken> brokerTokens = new java.util.concurrent.ConcurrentHashMap<>();

    public void saveBrokerAccountToken(BrokerAccountToken token) {
        if (token != null && token.getAid() != null) {
            brokerTokens.put(token.getAid(), token);
        }
    }

    public BrokerAccountToken getBrokerToken(String aid) {
        return aid == null ? null : brokerTokens.get(aid);
    }

    public BrokerAccountToken getTradeToken(String aid) {
        return getBrokerToken(aid);
    }

    /** A broker's token lifetime changed: its accounts' tokens are dropped, the next trade signs in anew. */
    public void resetTokenExpires(String tid) {
        for (String aid : brokerTokens.keySet()) {
            com.sollenex.android.trade.model.TradeAccount account = com.sollenex.android.trade.TradeUtils.getTradeAccount(aid);
            if (account != null && tid != null && tid.equals(account.getTid())) {
                brokerTokens.remove(aid);
            }
        }
    }

    /** The account's lock state after a refresh: a locked account keeps no token, it signs in anew. */
    public void saveBrokerToken(com.sollenex.android.trade.model.TradeAccount account, boolean locked) {
        if (locked && account != null && account.getAid() != null) {
            brokerTokens.remove(account.getAid());
        }
    }

    /** The account has a write token: it may trade without signing in at its broker again. */
    public boolean hasBrokerToken(String aid) {
        BrokerAccountToken token = getBrokerToken(aid);
        return token != null && token.getWriteToken() != null && !token.getWriteToken().isEmpty();
    }
}
