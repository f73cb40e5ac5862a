/*
 * Runs trade verification from one shared instance. authenticate stores the activity, setup flag
 * and callback in fields, then shows a fingerprint dialog when stored finger data exists and
 * fingerprints are enrolled, or a password dialog otherwise. The dialog listeners read those
 * fields only when they fire, so a later authenticate call replaces the callback that an earlier,
 * still-open flow will report to. Outcomes that end the flow send END_REFRESH_TOKEN, then call
 * onSuccess or onFailure; no START_REFRESH_TOKEN is sent from this class.
 */
package com.sollenex.xueying.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.DefaultUrlOpener;
import com.tencent.soter.core.fingerprint.FingerprintManagerCompat;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.xueying.trade.fragment.FingerprintDialog;
import com.sollenex.xueying.trade.fragment.PasswordInputDialog;
import com.sollenex.xueying.trade.soter.FingerprintAuthHelper;
import com.sollenex.xueying.trade.soter.RemoteOpenFingerParamsV2;

/**
 * 交易认证管理器
 * 用于管理交易认证相关逻辑，包括指纹验证和密码验证
 */
public class TradeAuthManager {

    
    /**
     * Created lazily in getInstance. It holds per-flow state, so it tracks only one flow at a
     * time.
     */
    private static TradeAuthManager instance;
    private Activity activity = null;
    private AuthResultCallback callback;
    private PasswordInputDialog passwordDialog;
    private boolean setupMode;
    
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static TradeAuthManager getInstance() {
        if (instance == null) {
            synchronized (TradeAuthManager.class) {
                if (instance == null) {
                    instance = new TradeAuthManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 开始交易认证流程
     *
     * @param activity 调用认证的Activity
     * @param callback 认证结果回调
     */
    public void authenticate(Activity activity, boolean setupMode,AuthResultCallback callback) {
        // These fields are read later by the dialog listeners, and by the retry in
        // showErrorDialog, which calls authenticate again with the same values.
        this.activity = activity;
        this.setupMode = setupMode;
        this.callback = callback;
        RemoteOpenFingerParamsV2 fingerParams = FingerprintAuthHelper.getFingerData(activity);
        // 检查是否启用了指纹并且有数据
        if (fingerParams != null
                && FingerprintManagerCompat.from(AppContext.AppContextHolder).hasEnrolledFingerprints()) {
            showFingerprintDialog(fingerParams);
        } else {
            showPasswordDialog();
        }
    }
    
    /**
     * 显示密码验证对话框
     */
    private void showPasswordDialog() {
        // passwordDialog is never set back to null here, so after the first dialog only isShowing
        // decides whether a new one is created.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            return;
        }
        
        passwordDialog = PasswordInputDialog.create(activity);
        // Setup mode passes (2, true) and normal verification passes (1, false);
        // showFingerprintDialog uses the same pairs with configure.
        if(setupMode) {
            passwordDialog.setBusinessTypeAndVerify(2, true);
        } else {
            passwordDialog.setBusinessTypeAndVerify(1, false);
        }
        passwordDialog.show();
        
        // The listener is attached after show(): onLoading counts as success, onLoaded as failure,
        // and onError leaves the flow open behind an error dialog.
        passwordDialog.setListener(new OrderViewListener() {
            @Override
            public void onLoading() {
                // 登录成功
                {
                    LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                }
                
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            
            @Override
            public void onLoaded() {
                // 登录失败
                {
                    LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                }
                
                if (callback != null) {
                    callback.onFailure();
                }
            }
            
            @Override
            public void onError(SNBFApiError error, boolean hasForgetPassword) {
                // 显示错误对话框
                showErrorDialog(activity, error, hasForgetPassword);
            }
        });
    }
    
    /**
     * 显示指纹验证对话框
     */
    private void showFingerprintDialog(final RemoteOpenFingerParamsV2 fingerParams) {
        // Every listener method dismisses this dialog. onLoading and onLoaded end the flow, while
        // onError and onConfirm fall back to the password dialog, which ends it later.
        final FingerprintDialog fingerprintDialog = FingerprintDialog.create(activity);
        if(setupMode) {
            fingerprintDialog.configure(2, true);
        } else {
            fingerprintDialog.configure(1, false);
        }
        fingerprintDialog.show();
        fingerprintDialog.authenticateTrade(new OrderViewActionListener() {
            @Override
            public void onLoading() {
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }
                
                // 发送结束刷新token消息
                {
                    LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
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
                // Stored finger data is cleared before the password fallback; authenticate offers
                // fingerprint only when getFingerData returns non-null.
                ErrorNotifier.showToast("密码变更，请使用密码登录。");
                FingerprintAuthHelper.clearFingerData(AppContext.AppContextHolder);
                showPasswordDialog();
            }
            
            @Override
            public void onConfirm() {
                // 切换到密码验证
                showPasswordDialog();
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
                    LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                            .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                }
                
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }, fingerParams);
    }
    
    /**
     * 显示错误对话框
     *
     * @param context 上下文
     * @param error 错误信息
     * @param hasForgetPassword 是否有忘记密码选项
     */
    public void showErrorDialog(Context context, SNBFApiError error, boolean hasForgetPassword) {
        CommonDialog.OnItemClickListener clickListener = new CommonDialog.OnItemClickListener() {
            @Override
            public void click(CommonDialog dialog, int position) {
                // Position 0 and every position other than 2 fail the flow, and with
                // hasForgetPassword, position 0 first opens the brokerage password page. Position
                // 2 calls authenticate with the stored fields, which checks finger data again, so
                // the retry may show the fingerprint dialog rather than the password one.
                switch (position) {
                    case 0:
                        if (hasForgetPassword) {
                            DefaultUrlOpener.INSTANCE.open(activity, HostUrls.buildBrokerageUrl("/ib/updatePass"));
                        }
                        
                        // 发送结束刷新token消息
                        {
                            LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                        }
                        
                        if (callback != null) {
                            callback.onFailure();
                        }
                        break;
                    case 2:
                        // 重新发起认证
                        authenticate(activity, setupMode,callback);
                        break;
                    default:
                        // 发送结束刷新token消息
                        {
                            LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.END_REFRESH_TOKEN"));
                        }
                        
                        if (callback != null) {
                            callback.onFailure();
                        }
                        break;
                }
            }
        };
        
        CommonDialog commonDialog = CommonDialog.createWithListener(context, clickListener);
        commonDialog.setContent(error.getErrorDescription());
        // The right button is always try-again; the left button's text follows hasForgetPassword.
        commonDialog.setRightButton(ResourceUtil.getString(R.string.try_again));
        if (hasForgetPassword) {
            commonDialog.setLeftButton(ResourceUtil.getString(R.string.account_forget_password));
        } else {
            commonDialog.setLeftButton(ResourceUtil.getString(R.string.cancel));
        }
        commonDialog.show();
    }
    
    /**
     * 认证结果回调接口
     */
    public interface AuthResultCallback {
        /**
         * 认证成功
         */
        void onSuccess();
        
        /**
         * 认证失败或取消
         */
        void onFailure();
    }
}
