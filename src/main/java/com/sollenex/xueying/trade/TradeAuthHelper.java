/*
 * Runs trade re-verification when the session is not fully usable, and reports the outcome through
 * a TradeAuthCallback. verifyAccount is the entry point. Accounts where isPtAccount is true pass
 * at once. Otherwise fetchLoginState reads the session, then succeeds, starts the dialog flow
 * through handleErrorCode, or offers the set-password prompt and fails. handleErrorCode builds a
 * short-lived helper that acts only for code "70005": it broadcasts START_REFRESH_TOKEN, then
 * shows a fingerprint dialog when stored finger data and enrolled fingerprints both exist, or a
 * password dialog otherwise. Dialog outcomes that end the flow broadcast END_REFRESH_TOKEN before
 * calling onSuccess or onFailure.
 */
package com.sollenex.xueying.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.DefaultUrlOpener;
import com.tencent.soter.core.fingerprint.FingerprintManagerCompat;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.fragment.AccountSecuritySettingsFragment;
import com.sollenex.xueying.trade.fragment.FingerprintDialog;
import com.sollenex.xueying.trade.fragment.PasswordInputDialog;
import com.sollenex.xueying.trade.soter.FingerprintAuthHelper;
import com.sollenex.xueying.trade.soter.RemoteOpenFingerParamsV2;

public class TradeAuthHelper {

    /**
     * Host for every dialog and for the forget-password page; a null or finishing activity makes
     * showRefreshDialog return without showing anything or calling back.
     */
    private Activity activity = null;
    private TradeAuthCallback callback;
    /**
     * Only "70005" (see isTokenExpiredCode) makes handleTokenError do anything; any other value,
     * including null, leaves the callback uncalled.
     */
    private String errorCode = null;
    /**
     * Static, so every helper instance shares it: while its dialog is showing, showRefreshDialog
     * from any helper returns early and that helper's callback is never called. Each listener
     * outcome that ends the dialog sets it back to null.
     */
    private static PasswordInputDialog refreshDialog;
    private Dialog dialog = null;

    private TradeAuthHelper(String errorCode, Activity activity) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    /**
     * Used only by handleErrorCode; each call makes a new helper, so the callback and error code
     * belong to one flow and only refreshDialog is shared.
     */
    private static TradeAuthHelper create(String errorCode, Activity activity, TradeAuthCallback callback) {
        final TradeAuthHelper helper = new TradeAuthHelper(errorCode, activity);
        helper.setCallback(callback);
        return helper;
    }

    private void handleTokenError() {

        if (TradeAuthHelper.isTokenExpiredCode(errorCode)) {
            {
                // Marks the start of verification; the dialog listeners below send
                // END_REFRESH_TOKEN when an outcome ends the flow, so the two broadcasts bracket
                // it.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                        .sendBroadcast(new Intent("com.sollenex.android.intent.action.START_REFRESH_TOKEN"));
            }
            RemoteOpenFingerParamsV2 fingerParams = FingerprintAuthHelper.getFingerData(activity);
            // 有指纹数据且已录入指纹时走指纹验证
            if (fingerParams != null && FingerprintManagerCompat.from(AppContext.AppContextHolder).hasEnrolledFingerprints()) {
                showFingerprintDialog(fingerParams);
            } else {
                showRefreshDialog();
            }
        }
    }

    private void showRefreshDialog() {
        // Both guards return without any broadcast or callback, so the flow stays open with
        // START_REFRESH_TOKEN already sent.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (refreshDialog != null && refreshDialog.isShowing()) {
            return;
        }
        refreshDialog = PasswordInputDialog.create(activity);
        // Business type 1 is the same value TradeAuthManager passes when it is not in setup mode.
        refreshDialog.setBusinessType(1);
        refreshDialog.show();
        // The listener is attached after show(): onLoading is treated as success, onLoaded as
        // failure, and onError opens a retry dialog without ending the flow yet.
        refreshDialog.setListener(new OrderViewListener() {
            @Override
            public void onLoading() {
                // Read before the shared field is cleared, because the TokenAuthCallback branch
                // below still needs the password once refreshDialog is null.
                final String password = refreshDialog.getPassword();
                // Clearing the shared field lets the next token error open a fresh dialog.
                refreshDialog = null;
                {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                }

                if (callback != null) {
                    callback.onSuccess();
                }

                // A TokenAuthCallback gets onSuccess first, then onTokenReceived with the value of
                // refreshDialog.getPassword().
                if (callback instanceof TokenAuthCallback) {
                    ((TokenAuthCallback) callback).onTokenReceived(password);
                }
            }

            @Override
            public void onLoaded() {
                refreshDialog = null;
                {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                }

                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(SNBFApiError error, boolean hasForgetPassword) {
                // Position 0 and every position other than 2 end the flow with END_REFRESH_TOKEN
                // and onFailure. Position 2 reopens the password dialog without any broadcast, so
                // the flow continues.
                CommonDialog.OnItemClickListener clickListener = new CommonDialog.OnItemClickListener() {
                    @Override
                    public void click(CommonDialog commonDialog, int position) {
                        switch (position) {
                            case 0:
                                refreshDialog = null;
                                // With hasForgetPassword, this failure path first opens the
                                // brokerage password page built by HostUrls.
                                if (hasForgetPassword) {
                                    DefaultUrlOpener.INSTANCE.open(activity, HostUrls.buildBrokerageUrl("/ib/updatePass"));
                                }
                                {
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                                }
                                if (callback != null) {
                                    callback.onFailure();
                                }
                                break;
                            case 2:
                                // refreshDialog is not cleared on this branch, so if it still
                                // reports isShowing, this call returns without opening a new
                                // dialog.
                                showRefreshDialog();
                                break;
                            default:
                                refreshDialog = null;
                                {
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                                }
                                if (callback != null) {
                                    callback.onFailure();
                                }
                                break;
                        }
                    }
                };
                // The static showErrorDialog only draws the buttons; the listener above decides
                // what each click does.
                showErrorDialog(activity, error, hasForgetPassword, clickListener);
            }
        });
    }

    private void showFingerprintDialog(final RemoteOpenFingerParamsV2 params) {
        final FingerprintDialog fingerprintDialog = FingerprintDialog.create(activity);
        fingerprintDialog.setMode(1);
        fingerprintDialog.show();
        // Every listener method dismisses the fingerprint dialog. onLoading and onLoaded end the
        // flow here, while onError and onConfirm hand over to the password dialog, which sends
        // END_REFRESH_TOKEN later.
        fingerprintDialog.authenticateTrade(new OrderViewActionListener() {

            @Override
            public void onLoading() {
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }

                {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(SNBFApiError error, boolean hasForgetPassword) {
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }
                // Finger data is cleared before the password fallback; handleTokenError offers
                // fingerprint only when getFingerData returns non-null.
                ErrorNotifier.showToast("密码变更，请使用密码登录。");
                FingerprintAuthHelper.clearFingerData(AppContext.AppContextHolder);
                showRefreshDialog();
            }

            @Override
            public void onConfirm() {
                // The password dialog opens before this one is dismissed; its guard checks only
                // refreshDialog, not this fingerprint dialog.
                showRefreshDialog();
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }
            }

            @Override
            public void onLoaded() {
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }
                {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }, params);
    }

    /**
     * These code checks call equals on the literal, so a null code simply gives false.
     */
    public static boolean isPasswordResetCode(String errorCode) {
        return "74016".equals(errorCode);
    }

    public static boolean isKickOutCode(String errorCode) {
        return "74001".equals(errorCode);
    }

    /**
     * True for either of two codes; each must match exactly.
     */
    public static boolean isRetryableErrorCode(String errorCode) {
        return "70011".equals(errorCode) || "72101".equals(errorCode);
    }

    /**
     * Also used by showRefreshDialog's error path. The right button is always try-again, and the
     * left button is forget-password or cancel, following hasForgetPassword. error must be
     * non-null because its description is read.
     */
    public static void showErrorDialog(Context context, SNBFApiError error, boolean hasForgetPassword, CommonDialog.OnItemClickListener onItemClickListener) {
        CommonDialog commonDialog = CommonDialog.createWithListener(context, onItemClickListener);
        commonDialog.setContent(error.getErrorDescription());
        commonDialog.setRightButton(ResourceUtil.getString(R.string.try_again));
        if (hasForgetPassword) {
            commonDialog.setLeftButton(ResourceUtil.getString(R.string.account_forget_password));
        } else {
            commonDialog.setLeftButton(ResourceUtil.getString(R.string.cancel));
        }
        commonDialog.show();
    }

    /**
     * A null activity shows nothing. Only click position 2 opens the account security settings
     * screen; any other position does nothing in this listener.
     */
    private static void showSetTradePasswordDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        CommonDialog dialog = CommonDialog.createWithListener(activity, new CommonDialog.OnItemClickListener() {

            @Override
            public void click(CommonDialog commonDialog, int position) {
                if (position == 2) {
                    activity.startActivity(SingleFragmentActivity.newIntent(activity, AccountSecuritySettingsFragment.class));
                }
            }
        });
        dialog.setTitleText(activity.getString(R.string.account_set_trading_password))
                .setContent(activity.getString(R.string.xy_trade_set_trade_password_tips))
                .setRightButton(activity.getString(R.string.xy_trade_to_set))
                .setLeftButton(activity.getString(R.string.cancel))
                .setRightButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
                .setLeftButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
                .show();
    }

    private void setCallback(TradeAuthCallback callback) {
        this.callback = callback;
    }

    /**
     * Some paths call neither method, for example handleTokenError with any code other than
     * "70005", or a password dialog blocked by the static guard.
     */
    public interface TradeAuthCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Only success in the password dialog calls onTokenReceived, right after onSuccess; success in
     * the fingerprint dialog calls onSuccess alone.
     */
    public interface TokenAuthCallback extends TradeAuthCallback {
        void onTokenReceived(String token);
    }

    public static boolean isTokenExpiredCode(String errorCode) {
        return "70005".equals(errorCode);
    }

    /**
     * Position 2 re-enters handleErrorCode with the error's own code, so only "70005" leads to a
     * dialog; other positions do nothing. error's code is passed straight to handleErrorCode.
     */
    public static void showRetryErrorDialog(final Activity activity, final SNBFApiError error,
                                            final TradeAuthCallback callback) {
        CommonDialog.OnItemClickListener clickListener = new CommonDialog.OnItemClickListener() {

            @Override
            public void click(CommonDialog commonDialog, int position) {
                if (position == 2) {
                    handleErrorCode(activity, error.getErrorCode(), callback);
                }
            }
        };
        CommonDialog dialog = CommonDialog.createWithListener(activity, clickListener);
        dialog.setTitleText(activity.getString(R.string.common_alert)).setContent(error.getMessage())
                .setLeftButton(activity.getResources().getString(R.string.cancel))
                .setRightButton(activity.getResources().getString(R.string.confirm)).show();
    }

    /**
     * 查询当前登录状态
     */
    public static void verifyAccount(final Activity activity, TradeAccount tradeAccount,final TradeAuthCallback callback) {
        // tradeAccount must be non-null. Accounts where isPtAccount is true succeed at once, with
        // no session request and no refresh broadcasts.
        if (tradeAccount.isPtAccount()) {
            callback.onSuccess();
            return;
        }
        fetchLoginState(activity, callback);
    }

    private static void fetchLoginState(final Activity activity, final TradeAuthCallback callback) {
        // 获取最新的状态
        final String token = AccountManager.getInstance().getSessionToken();
        // The token is read at call time, and the fetched session, not any cached state, decides
        // which path runs.
        AccountApi.Companion.getInstance().getSession(token, new ResponseListener<XidSession>() {
            @Override
            public void onResponse(XidSession session) {
                onSessionLoaded(session);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // 请求失败时无法确认登录状态，按认证未通过处理
                ErrorNotifier.reportError(exception, true);
                // No END_REFRESH_TOKEN goes out here, since no START_REFRESH_TOKEN was sent on
                // this path.
                callback.onFailure();
            }

            private void onSessionLoaded(XidSession session) {
                // On every successful response the session is stored in AccountManager before any
                // branch runs.
                AccountManager.getInstance().setSession(session);
                // Three outcomes. Full access succeeds at once. Password login enabled hides the
                // loading dialog and starts the "70005" flow. Anything else, including null
                // settings, shows the set-password prompt and fails at once, without waiting for
                // the user's choice.
                if (session.hasFullAccess()) {
                    callback.onSuccess();
                } else if (session.getSettings() != null && session.getSettings().getEnablePasswordLogin()) {
                    if (activity instanceof AppBaseActivity) {
                        ((AppBaseActivity) activity).dismissLoadingDialog();
                    }
                    // Passing "70005" directly makes handleTokenError take its dialog branch.
                    TradeAuthHelper.handleErrorCode(activity, "70005", callback);
                } else {
                    showSetTradePasswordDialog(activity);
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * The created helper is held only by its dialog listeners once handleTokenError returns.
     */
    public static void handleErrorCode(Activity activity, String errorCode, TradeAuthCallback callback) {
        TradeAuthHelper.create(errorCode, activity, callback).handleTokenError();
    }
}
