/*
 * Keeps one app-wide trading login: a session restored from encoded storage, plus cached account
 * status, profile and settings stored under keys that end with the session's xid. Whether the user
 * counts as logged in depends on the current account type: an FD_TRADE account also needs a status
 * granting trade access, while a PAPER_TRADE account only needs a bound id. updateSession and
 * logout are the two state changes; each saves or clears storage, touches the trade plugin and
 * sends a local broadcast. The refresh methods fetch data asynchronously through AccountApi and
 * write results back through the setters, and their error callbacks leave state as it was.
 */
package com.sollenex.xueying.trade.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.log.Logger;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.gear.common.util.StringByteConverter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.xueying.trade.TradeConstants;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.model.AccountStatus;
import com.sollenex.xueying.trade.account.model.FdAccount;
import com.sollenex.xueying.trade.account.model.PaperAccount;
import com.sollenex.xueying.trade.account.model.Profile;
import com.sollenex.xueying.trade.account.model.Settings;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.dispatch.TradeService;
import com.sollenex.xueying.trade.model.BrokerAccount;
import com.sollenex.xueying.trade.patternlock.PatternLockHelper;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

public class AccountManager {

    /**
     * Null means logged out; while it is null getXid() returns 0, and that value becomes the
     * suffix of every per-account storage key.
     */
    private XidSession session = null;
    private AccountStatus accountStatus = null;
    private Profile profile = null;
    private Settings settings = null;
    private boolean patternVerified = false; //pattern是否验证过
    /**
     * Holds "FD_TRADE" or "PAPER_TRADE" as compared in isLoggedIn; any other value, including the
     * null set by clearSession, makes isLoggedIn return false.
     */
    private String accountType = null;
    /**
     * Non-null while a logged-out dialog is showing, which stops showLoggedOutDialog from stacking
     * a second one; onDialogDismissed resets it.
     */
    private CommonDialog loginDialog = null;

    /**
     * Restores the persisted login here, so the first getInstance() call already reflects stored
     * state.
     */
    private AccountManager() {
        loadSession();
    }

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class on first access, so the constructor and its storage
     * reads run once, lazily, on the first getInstance() call.
     */
    private static class SingletonHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    /**
     * Reverses saveSession: bytes under "xid_session" are decoded to JSON and parsed. The session
     * must be assigned before the loaders run, because their keys use getXid(). Any Throwable, for
     * example from missing or corrupt bytes, leaves session null and so logged out.
     */
    private void loadSession() {
        try {
            String sessionStr = StringByteConverter.getInstance().decode(XYTradeStorageHelp.getTradeStorage().getBytes("xid_session"));
            session = GsonHolder.getGson().fromJson(sessionStr, XidSession.class);
            if (session != null) {
                loadAccountStatus();
                loadProfile();
                loadSettings();
                // Example: xid 42 with no stored type reads key "xid_accounts_current_type42" and
                // falls back to "FD_TRADE".
                accountType = XYTradeStorageHelp.getTradeStorage().getString("xid_accounts_current_type" + getXid(), "FD_TRADE");
            }
        } catch (Throwable err) {
            session = null;
        }
    }

    /**
     * Needs a session with a binding first. A PAPER_TRADE account counts as logged in without any
     * accountStatus; an FD_TRADE account additionally needs a status whose hasTradeAccess() is
     * true.
     */
    public boolean isLoggedIn() {
        if (session == null || session.getBinding() == null) {
            return false;
        } else if ("FD_TRADE".equals(accountType)) {
            return !TextUtils.isEmpty(this.getFdAccountId())
                    && this.accountStatus != null
                    && this.accountStatus.hasTradeAccess();
        } else if ("PAPER_TRADE".equals(accountType)) {
            return !TextUtils.isEmpty(this.getPaperAccountId());
        } else {
            return false;
        }
    }

    /**
     * Returns "" instead of null when nothing is bound, so callers can test with
     * TextUtils.isEmpty; the presence check reads the binding, but the value returned comes from
     * session.getFdTradeId().
     */
    public String getFdAccountId() {
        if (session == null || session.getBinding() == null || TextUtils.isEmpty(session.getBinding().getFdTrade())) {
            return "";
        } else {
            return session.getFdTradeId();
        }
    }

    public FdAccount getFdAccount() {
        return new FdAccount(getFdAccountId());
    }

    public String getPaperAccountId() {
        if (session == null || session.getBinding() == null || TextUtils.isEmpty(session.getBinding().getPaperTrade())) {
            return "";
        } else {
            return session.getPaperTradeId();
        }
    }

    /**
     * Resolves to "" whenever isLoggedIn() is false, even if an id is bound; otherwise it picks
     * the paper or FD id from the current account type.
     */
    public String getCurrentAccountId() {
        if (isLoggedIn()) {
            if (isPaperTrade()) {
                return getPaperAccountId();
            } else {
                return getFdAccountId();
            }
        } else {
            return "";
        }
    }

    public XidSession getSession() {
        return session;
    }

    public long getXid() {
        return session == null ? 0 : session.getXid();
    }

    public String getSessionToken() {
        return session == null ? "" : session.getSessionId();
    }

    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public Profile getProfile() {
        return profile;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getAccountType() {
        return accountType;
    }

    /**
     * Saves the type under the current xid before updating memory; with no session the key ends in
     * 0.
     */
    public void setAccountType(String accountType) {
        XYTradeStorageHelp.getTradeStorage().putString("xid_accounts_current_type" + getXid(), accountType);
        this.accountType = accountType;
    }

    public boolean isPaperTrade() { // 是否是模拟交易
        return "PAPER_TRADE".equals(accountType);
    }

    /**
     * Installs a session without the network refresh that updateSession(session, true) performs.
     */
    public void setSession(XidSession session) {
        updateSession(session, false);
    }

    /**
     * The argument must not be null, since equals is called on it. An equal session returns early,
     * so no save, no plugin call and no login broadcast happen for a repeat.
     */
    public void updateSession(XidSession session, boolean update) {
        if (session.equals(this.session)) {
            return;
        }
        this.session = session;
        saveSession(session);
        // Re-read after the assignment because the key depends on the new session's xid; each xid
        // keeps its own chosen account type.
        accountType = XYTradeStorageHelp.getTradeStorage().getString("xid_accounts_current_type" + getXid(), "FD_TRADE");
        notifyTradeChanged();

        // With update true, this fetches status (non-forced), profile and settings and registers
        // this device for the new xid; all of these run asynchronously.
        if (update) {
            refreshAccountStatus(false, null);
            refreshProfile();
            refreshSettings();
            updateRemoteAccount(getXid());
        }

        LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                .sendBroadcast(new Intent("com.zalrino.android.intent.action.ACTION_XID_ACCOUNT_LOGIN"));
    }

    /**
     * Logs out and routes to the main screen with launch mode 1006 in the "extra_notification"
     * extra.
     */
    public void requireLogin() {
        logoutWithNotification(1006);
    }

    public void logoutWithNotification(int launchMode) {
        logout(true, launchMode);
    }

    /**
     * Clears login state without opening any screen; the -1 launch mode is never read because
     * navigator is false.
     */
    public void logoutSilently() {
        logout(false, -1);
    }

    /**
     * Does nothing while a dialog from an earlier call is still showing. The dialog is tied to the
     * given activity, and onDialogDismissed releases it once dismissed.
     */
    public void showLoggedOutDialog(AppBaseActivity activity, String message) {
        if (loginDialog == null) {
            loginDialog = CommonDialog.create(activity)
                    .setListener(new CommonDialog.OnItemClickListener() {
                        @Override
                        public void click(CommonDialog commonDialog, int index) {
                            // Only button index 2 starts one-click login; the listener ignores all
                            // other indexes.
                            if (index == 2) {
                                OneClickLogin.startOneClickLogin(activity);
                            }
                        }
                    });
            loginDialog.setOnDismissListener(AccountManager.this::onDialogDismissed);
            loginDialog.setTitleText("雪盈账号已退出")
                    .setContent(message)
                    .setContentGravity(Gravity.CENTER)
                    .setLeftButton("暂不登录")
                    .setRightButton("去登录")
                    .show();
        }
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        loginDialog = null;
    }

    /**
     * The broadcast and the plugin call below run even when there was no session, so listeners
     * hear a logout every time.
     */
    private void logout(boolean navigator, int launchMode) {
        if (this.session != null) {
            // The order matters: syncRemoteAccount uses getXid(), which needs the session, so
            // clearSession must come last.
            syncAccount();
            clearPatternLock();
            syncRemoteAccount();
            clearSession();
        }

        notifyTradeChanged();

        LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                .sendBroadcast(new Intent("com.zalrino.android.intent.action.ACTION_XID_ACCOUNT_LOGOUT"));
        if (navigator) {
            // The launch mode travels to the main screen as the int extra "extra_notification".
            Bundle bundle = new Bundle();
            bundle.putInt("extra_notification", launchMode);
            // The application context is used here rather than an activity; the router then
            // adds FLAG_ACTIVITY_NEW_TASK.
            DefaultUrlOpener.INSTANCE.open(AppContext.AppContextHolder, "/main_activity", bundle);
        }
    }

    /**
     * Gson JSON is turned into bytes by StringByteConverter before storage; loadSession must use
     * the matching decode.
     */
    public void saveSession(XidSession session) {
        String sessionStr = GsonHolder.getGson().toJson(session, XidSession.class);
        byte[] sessionBytes = StringByteConverter.getInstance().encode(sessionStr);
        XYTradeStorageHelp.getTradeStorage().putBytes("xid_session", sessionBytes);
    }

    /**
     * Clears memory and the stored session bytes. The per-xid status, profile, settings and type
     * entries stay in storage, so a later login with the same xid reloads them.
     */
    private void clearSession() {
        session = null;
        accountStatus = null;
        profile = null;
        settings = null;
        accountType = null;
        XYTradeStorageHelp.getTradeStorage().putBytes("xid_session", null);
    }

    private void syncAccount() {
        AccountApi.Companion.getInstance().getCurrentSession(new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResult((JsonObject) o);
            }

            public void handleResult(JsonObject result) {
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /**
     * Reads the cached status for the current xid; an empty or missing entry resets it to null
     * rather than keeping the previous account's value.
     */
    private void loadAccountStatus() {
        String accountStr = XYTradeStorageHelp.getTradeStorage().getString("account_open_progress" + getXid(), null);
        if (!TextUtils.isEmpty(accountStr)) {
            accountStatus = GsonHolder.getGson().fromJson(accountStr, AccountStatus.class);
        } else {
            accountStatus = null;
        }
    }

    private void loadProfile() {
        String profileStr = XYTradeStorageHelp.getTradeStorage().getString("xid_accounts_profile" + getXid(), null);
        if (!TextUtils.isEmpty(profileStr)) {
            profile = GsonHolder.getGson().fromJson(profileStr, Profile.class);
        } else {
            profile = null;
        }
    }

    private void loadSettings() {
        String settingsStr = XYTradeStorageHelp.getTradeStorage().getString("xid_accounts_settings" + getXid(), null);
        if (!TextUtils.isEmpty(settingsStr)) {
            settings = GsonHolder.getGson().fromJson(settingsStr, Settings.class);
        } else {
            settings = null;
        }
    }

    /**
     * Writes the paper account id into the session's "binding" JSON and saves the session. It does
     * nothing without a session, and it does not change accountType or send a broadcast.
     */
    public void bindPaperAccount(PaperAccount account) {
        if (session != null) {
            JsonObject binding = session.getContext().getAsJsonObject("binding");
            binding.addProperty("PAPER_TRADE", account.getAccountId());
            session.getContext().add("binding", binding);
            saveSession(session);
        }
    }

    /**
     * Returns null whenever reading, decoding or parsing throws; the failure is only written to
     * the debug log.
     */
    @Deprecated()
    public BrokerAccount loadBrokerAccount() {
        BrokerAccount brokerAccount = null;
        try {
            byte[] bytes = XYTradeStorageHelp.getAccountStorage().getBytes("broker_account");
            String json = StringByteConverter.getInstance().decode(bytes);
            brokerAccount = GsonHolder.getGson().fromJson(json, BrokerAccount.class);
        } catch (Exception e) {
            Logger.debug(AccountManager.class.getSimpleName(), "BrokerAccount error");
        }

        return brokerAccount;
    }

    /**
     * Only exceptions thrown while sending the request reach the catch below; response errors go
     * to the empty onErrorResponse.
     */
    public void refreshSession() {
        try {
            AccountApi.Companion.getInstance().getSession(getSessionToken(), new ResponseListener() {
                @Override
                public void onResponse(Object o) {
                    handleResult((XidSession) o);
                }

                public void handleResult(XidSession result) {
                    // Credentials, or a placeholder when the session has no auth, are posted on
                    // the MessageBus before the session is replaced.
                    if (result.getXueqiuAuth() != null) {
                        MessageBus.INSTANCE.post(new AuthModels.UserCredentials(
                                result.getXueqiuAuth().getUid(),
                                result.getXueqiuAuth().getXqAToken()));
                    } else {
                        MessageBus.INSTANCE.post(new AuthModels.PlaceholderResult());
                    }
                    // Passing true makes a changed session trigger the full refresh and device
                    // registration.
                    updateSession(result, true);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                }
            });
        } catch (Exception err) {
            Logger.debug("refresh session", err.getMessage());
        }
    }

    /**
     * Registers the current device token for the given xid; a synchronous exception is printed and
     * swallowed.
     */
    public void updateRemoteAccount(long xid) {
        try {
            TradeService.getInstance().registerDevice(FoundationConfig.getInstance().getToken(), xid, new ResponseListener() {
                @Override
                public void onResponse(Object o) {
                    handleResult((JsonPrimitive) o);
                }

                public void handleResult(JsonPrimitive result) {
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Unregisters the device for the current xid, which is why logout calls it before clearing the
     * session.
     */
    private void syncRemoteAccount() {
        try {
            TradeService.getInstance().removeDevice(getXid(), new ResponseListener() {
                @Override
                public void onResponse(Object o) {
                    handleResult((JsonPrimitive) o);
                }

                public void handleResult(JsonPrimitive result) {
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Persists under the current xid and then broadcasts, so listeners reading storage see the new
     * value.
     */
    public void setAccountStatus(AccountStatus accountStatus) {
        this.accountStatus = accountStatus;
        XYTradeStorageHelp.getTradeStorage().putString("account_open_progress" + getXid(), GsonHolder.getGson().toJson(accountStatus));
        LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                .sendBroadcast(new Intent("com.zalrino.android.intent.action.ACTION_BROKER_ACCOUNT_CHANGE"));
    }

    /**
     * Same persist-then-broadcast pattern as setAccountStatus, using the profile key and its own
     * broadcast action.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
        XYTradeStorageHelp.getTradeStorage().putString("xid_accounts_profile" + getXid(), GsonHolder.getGson().toJson(profile));
        LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                .sendBroadcast(new Intent("com.sollenex.android.intent.action.ACTION_ACCOUNT_BIND_CHANGED"));
    }

    /**
     * The cached status is reloaded from storage first, so the early-return check below uses
     * persisted data.
     */
    public void refreshAccountStatus(boolean force, AccountStatusCallback callback) {
        loadAccountStatus();
        // Without force, the request is skipped when there is no session or when the cached status
        // already reports getCanTrade(); force always queries.
        if (!force) {
            if (this.session == null) {
                return;
            } else if (this.accountStatus != null && this.accountStatus.getCanTrade()) {
                return;
            }
        }

        AccountApi.Companion.getInstance().getAccountStatus(getSessionToken(), getXid(), new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResult((AccountStatus) o);
            }

            public void handleResult(AccountStatus result) {
                // Setting only changed values avoids a redundant save and broadcast; the callback
                // still gets every non-null result, even an unchanged one, but is never called on
                // error.
                if (result != null && !result.equals(AccountManager.this.accountStatus)) {
                    AccountManager.this.setAccountStatus(result);
                }
                if (result != null && callback != null) {
                    callback.onAccountStatusChanged(result);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /**
     * Does nothing when logged out; a result equal to the cached profile is dropped without a
     * broadcast.
     */
    public void refreshProfile() {
        if (this.session == null) {
            return;
        }

        AccountApi.Companion.getInstance().getProfile(getXid(), new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResult((Profile) o);
            }

            public void handleResult(Profile result) {
                if (result != null && !result.equals(AccountManager.this.profile)) {
                    AccountManager.this.setProfile(result);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /**
     * Unlike status and profile, the fetched settings are stored without an equality check and
     * without any broadcast.
     */
    public void refreshSettings() {
        if (this.session == null) {
            return;
        }

        AccountApi.Companion.getInstance().getSettings(getXid(), new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResult((Settings) o);
            }

            public void handleResult(Settings result) {
                AccountManager.this.settings = result;
                XYTradeStorageHelp.getTradeStorage().putString("xid_accounts_settings" + getXid(), GsonHolder.getGson().toJson(settings));
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /**
     * Clears the in-memory verified flag as well as the stored pattern, so a later login has to
     * set up a pattern again.
     */
    public void clearPatternLock() {
        resetPatternVerified();
        PatternLockHelper.clearPattern(AppContext.AppContextHolder);
    }

    public void resetPatternVerified() {
        patternVerified = false;
    }

    /**
     * Looks up the plugin registered as "App"; when none is registered, nothing happens.
     */
    private void notifyTradeChanged() {
        TradePage tradePlugin = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
        if (tradePlugin != null) {
            tradePlugin.getDeviceId();
        }
    }

    /**
     * Fetches the current session and compares its auth uid with the value from
     * AccountSession.getTokenTime(). On a match the session is adopted through setSession;
     * otherwise the login is cleared silently and a new OAuth logon is made with that value and
     * the access token.
     */
    public void bindXueqiuRelation(String relationKey) {
        AccountApi.Companion.getInstance().getSession(getSessionToken(), new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResult((XidSession) o);
            }

            public void handleResult(XidSession result) {
                if (result == null) {
                    return;
                }

                long currXueqiuId = AccountSession.getInstance().getTokenTime();
                String currXueqiuAuth = AccountSession.getInstance().getAccessToken();
                if (result.getXueqiuAuth() != null && result.getXueqiuAuth().getUid() == currXueqiuId) {
                    AccountManager.this.setSession(result);
                } else {
                    AccountManager.getInstance().logoutSilently();
                    logonWithXueqiuRelation(currXueqiuId, currXueqiuAuth, relationKey);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });

        // Reported as soon as the request is sent, before any response arrives.
        EventFacade.reportEvent(new TrackEvent(7100, 2));
    }

    /**
     * On success the session is installed with a full refresh, "xueqiu_relation_replaced" is saved
     * under "mark_xueqiu_relation_changed", and a Marker is posted.
     */
    private void logonWithXueqiuRelation(long xueqiuId, String auth, String relationKey) {
        AccountApi.Companion.getInstance().loginWithOAuth(String.valueOf(xueqiuId), auth, relationKey, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResult((XidSession) o);
            }

            public void handleResult(XidSession result) {
                if (result != null) {
                    AccountManager.getInstance().updateSession(result, true);
                    XYTradeStorageHelp.getAccountStorage().putString("mark_xueqiu_relation_changed", "xueqiu_relation_replaced");
                    MessageBus.INSTANCE.post(new TradeConstants.Marker());
                    EventFacade.reportEvent(new TrackEvent(7100, 4));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Only an SNBFApiError with code "74002" records "xueqiu_relation_drop" and posts
                // a Marker; every other failure is only logged.
                if (error instanceof SNBFApiError && "74002".equals(((SNBFApiError) error).getErrorCode())) {
                    XYTradeStorageHelp.getAccountStorage().putString("mark_xueqiu_relation_changed", "xueqiu_relation_drop");
                    MessageBus.INSTANCE.post(new TradeConstants.Marker());
                    EventFacade.reportEvent(new TrackEvent(7100, 3));
                } else {
                    LogManager.instance.error("logonXidAccountWhileXueqiuRelationChanged " + error.getMessage());
                }
            }
        });
    }
}
