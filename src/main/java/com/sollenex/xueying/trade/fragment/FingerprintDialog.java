/*
 * Runs fingerprint checks for trading through a Soter-based helper, with three entry points that
 * share one inflated layout. authenticateTrade matches the scanned fingerprint id against stored
 * params, decrypts the stored password digest from the RSA keystore, and logs in with it.
 * enableFingerprint encrypts a password, prepares a key, and saves the scanned fingerprint and cpu
 * ids for later matches. showFingerprintAuth only prepares and requests authorization. Each entry
 * point stores its listener in callback, which cancel(), the password link and the token dialogs
 * reuse. mode and forceToken must be set before authenticateTrade reaches login.
 */
package com.sollenex.xueying.trade.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessResultBase;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.xueying.trade.OrderViewActionListener;
import com.sollenex.xueying.trade.OrderViewListener;
import com.sollenex.xueying.trade.TradeAuthHelper;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.soter.FingerprintAuthHelper;
import com.sollenex.xueying.trade.soter.RemoteOpenFingerParamsV2;
import com.sollenex.xueying.trade.token.TokenPasswordDialog;
import com.sollenex.xueying.trade.util.RsaKeyStoreHelper;

import rx.functions.Action0;

/**
 * One instance can serve any entry point, because each one resets the views it relies on before
 * starting; the last entry point called decides which listener callback holds.
 */
public class FingerprintDialog extends CommonDialog {

    @NonNull
    public static FingerprintDialog create(Activity activity) {
        // Only constructs the dialog; nothing is shown until an entry point or the caller calls
        // show().
        return new FingerprintDialog(activity);
    }

    /**
     * Held for themed inflation, dp conversion, keystore access, loading dialogs and the finishing
     * check in show(), so it must be the activity hosting the dialog.
     */
    private final Activity activity;
    public TextView titleView;
    public ImageView fingerIcon;
    public LinearLayout brokerInfoLayout;
    public TextView fingerDesc;
    public TextView inputPassView;

    /**
     * Shared by every later event (cancel, the password link, token and error dialogs), so a newer
     * entry point silently redirects events from an older flow.
     */
    private OrderViewActionListener callback;
    public String desc = "";
    /**
     * Reset to true by authenticateTrade and set to false once the flow has handed control to the
     * listener; the last check in the authentication result reads it so that a listener already
     * sent onConfirm does not also get onLoaded.
     */
    public Boolean fingerRetry = true;

    /**
     * Read only when login succeeds in authenticateTrade and when a token dialog is built; it
     * stays 0 unless setMode or configure is called.
     */
    private int mode;
    private boolean forceToken;

    public FingerprintDialog(Activity activity) {
        super(activity);
        this.activity = activity;

        View dialogView;
        // Inflating through a clone of the activity's inflater wrapped in the current theme makes
        // the layout's theme attributes resolve against ThemeManager's theme instead of the
        // activity's own.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(activity, ThemeManager.getInstance().getCurrentThemeRes());
        LayoutInflater localInflater = activity.getLayoutInflater().cloneInContext(contextWrapper);

        // A null root means the layout's own root layout parameters are not applied;
        // addContentView below attaches the view to the base dialog.
        dialogView = localInflater.inflate(R.layout.fingerprint_layout, null);

        // The base dialog's frame is made transparent and its title lines hidden so that only the
        // inflated layout shows; when getDialogLayout() is null these steps are skipped.
        if (getDialogLayout() != null) {
            getDialogLayout().setBackgroundResource(R.color.transparent);
            setTitleLine2Visible(false);
            setTitleLineVisible(false);
        }

        initViews(dialogView);

        addContentView(dialogView);
        // Outside taps are ignored, but the back key still cancels, which goes through cancel()
        // and sends onLoaded to the stored callback.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // Button clicks from the base dialog do nothing; every action in this dialog comes from
        // the inflated views.
        setListener(new OnItemClickListener() {
            @Override
            public void click(CommonDialog dialog, int idx) {

            }
        });
        // Sets the base dialog's title; the visible heading is titleView, which each entry point
        // writes.
        setTitle("使用指纹支付");
    }

    private void initViews(View contentView) {
        titleView = contentView.findViewById(R.id.title);
        fingerIcon = contentView.findViewById(R.id.iv_finger);
        brokerInfoLayout = contentView.findViewById(R.id.trade_broker_info_layout);
        fingerDesc = contentView.findViewById(R.id.tv_finger_des);
        inputPassView = contentView.findViewById(R.id.tv_input_pass);
        // Every id here must exist in fingerprint_layout, since the listeners below are set
        // without null checks.
        View closeView = contentView.findViewById(R.id.close_dialog);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismisses without calling cancel(), so the dismiss listener stops
                // authentication but the listener gets no event at all.
                dismiss();
            }
        });

        inputPassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until an entry point has stored a callback; the dialog is left open
                // and the listener decides what to do next.
                if (callback != null) {
                    // Clearing fingerRetry first stops a later authentication result from also
                    // sending onLoaded.
                    fingerRetry = false;
                    callback.onConfirm();
                }
            }
        });
    }

    /**
     * 显示指纹验证框
     */
    public void authenticateTrade(final OrderViewActionListener listener, final RemoteOpenFingerParamsV2 params) {
        // Unlike the other two entry points, this method never calls show(); the caller shows the
        // dialog, and the recursive retry below reuses the dialog that is already visible.
        callback = listener;
        fingerRetry = true;
        titleView.setText(R.string.finger_proof);
        inputPassView.setVisibility(View.VISIBLE);
        fingerDesc.setVisibility(View.GONE);
        LinearLayout.LayoutParams fingerIconLayoutParams = (LinearLayout.LayoutParams) fingerIcon.getLayoutParams();
        fingerIconLayoutParams.bottomMargin = (int) DisplayUtils.dipToPx(activity, 24.0F);
        fingerIconLayoutParams.topMargin = (int) DisplayUtils.dipToPx(activity, 20.0F);
        fingerIcon.setLayoutParams(fingerIconLayoutParams);
        brokerInfoLayout.setVisibility(View.VISIBLE);
        // Checked before any listener or authorization is set up, so on a change the method
        // returns with no dismiss listener set and without dismissing the dialog.
        final boolean changed = FingerprintAuthHelper.checkFingerprintChanged(activity);
        if (changed) {
            // 指纹数据有改变, 提示后走密码流程.
            ErrorNotifier.showToast(R.string.finger_data_change_info);
            if (listener != null) {
                listener.onConfirm();
            }
            return;
        }
        // Dialog keeps one dismiss listener, so this replaces any listener left by an earlier
        // entry point; from here on, any dismiss stops the pending authentication.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FingerprintAuthHelper.cancelAuthentication();
            }
        });
        FingerprintAuthHelper.requestAuthorization(activity, new FingerprintAuthHelper.RetryingFingerprintCallback() {
            @Override
            public void onRetryFailed() {
                // Called for each failed attempt while the helper still allows more tries; the
                // dialog stays open.
                ErrorNotifier.showToast(R.string.finger_trade_once_fail_info);
            }

            @Override
            public void onMaxFailures() {
                if (listener != null) {
                    // Marks the flow as handed off before onConfirm so the result callback does
                    // not also send onLoaded.
                    fingerRetry = false;
                    ErrorNotifier.showToast(R.string.finger_trade_fail_info);
                    listener.onConfirm();
                }
            }
        }, new SoterProcessCallback() {
            @Override
            public void onResult(@NonNull SoterProcessResultBase result) {
                // The cast assumes requestAuthorization reports an authentication result; another
                // result type would throw ClassCastException here.
                SoterProcessAuthenticationResult authenticationResult = (SoterProcessAuthenticationResult) result;
                // A match needs success, ext data and the same fid that was saved when fingerprint
                // was enabled. Example: saved fid A and scanned fid B gives success without a
                // match, which goes to the restart branch below.
                if (authenticationResult.isSuccess() && authenticationResult.getExtData() != null && authenticationResult.getExtData().getFid().equals(params.getmFid())) {
                    fingerRetry = false;
                    // Dismissing first fires the dismiss listener, so the sensor is released
                    // before the network call starts.
                    dismiss();
                    try {
                        if (activity == null) {
                            return;
                        }
                        final String password;
                        try {
                            String decryptPwd = params.getmPwdDigest();
                            // Uses the same key alias that enableFingerprint encrypts with; when
                            // decryption fails the listener gets onLoaded and no login is
                            // attempted.
                            password = RsaKeyStoreHelper.getInstance().decrypt(decryptPwd,
                                    "alias_xueying", activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onLoaded();
                            }
                            return;
                        }
                        // A separate loading dialog is needed because this dialog was just
                        // dismissed.
                        showLoading();

                        AccountApi.Companion.getInstance().loginWithTradePassword(password, null, false,
                                new ResponseListener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        XidSession session = (XidSession) response;
                                        // The loading dialog is removed before the session is
                                        // stored and before either branch runs, so a token dialog
                                        // never appears on top of it.
                                        dismissLoading();
                                        AccountManager.getInstance().setSession(session);

                                        // mode 2 continues with the token password dialog
                                        if (mode == 2) {
                                            showTokenDialog(password);
                                        } else {
                                            if (listener != null) {
                                                listener.onLoading();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(SNBFClientException exception) {
                                        dismissLoading();
                                        if (exception instanceof SNBFApiError) {
                                            SNBFApiError apiError = (SNBFApiError) exception;
                                            // When this code matches, the token dialog opens with
                                            // the decrypted password whatever the mode; any other
                                            // API error goes to onError, with canRetry taken from
                                            // the error code.
                                            if (TradeAuthHelper.isPasswordResetCode(apiError.getErrorCode())) {
                                                showTokenDialog(password);
                                            } else {
                                                boolean canRetry = TradeAuthHelper.isRetryableErrorCode(apiError.getErrorCode());
                                                if (listener != null) {
                                                    listener.onError(apiError, canRetry);
                                                }
                                            }
                                        } else {
                                            // Anything that is not an API error is reported, shown
                                            // as a connection toast, and ends the flow with
                                            // onLoaded.
                                            ErrorNotifier.reportError(exception, true);
                                            ErrorNotifier.showToast(R.string.common_no_connection_later);
                                            if (listener != null) {
                                                listener.onLoaded();
                                            }
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // Only catches exceptions thrown while the request is being started; the
                        // listener gets no event on this path.
                        ErrorNotifier.reportError(e);
                    }
                } else {
                    // Every non-matching result first stops the current authentication before one
                    // of the branches below decides what comes next.
                    FingerprintAuthHelper.cancelAuthentication();
                    if (authenticationResult.isSuccess()) {
                        ErrorNotifier.showToast(R.string.finger_trade_once_fail_info);
                        // A successful scan that does not match restarts the whole method,
                        // including the change check and a new dismiss listener; return skips the
                        // final onLoaded.
                        authenticateTrade(listener, params);
                        return;
                    }
                    // For error code 25 the dialog is closed and the listener gets onConfirm; with
                    // no listener the code falls through to the final check, which then does
                    // nothing.
                    if (authenticationResult.errCode == 25) {
                        dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                            return;
                        }
                    } else if (authenticationResult.errCode == 24) {
                        // Error code 24 only closes the dialog; the final check then sends
                        // onLoaded unless the flow was already handed off.
                        dismiss();
                    } else if (listener != null) {
                        // Any other error code hands off to the listener with a toast, but leaves
                        // the dialog open.
                        fingerRetry = false;
                        ErrorNotifier.showToast("指纹识别异常,请输入密码验证");
                        listener.onConfirm();
                    }

                    // Example: error code 24 with fingerRetry still true gives dismiss and then
                    // onLoaded; an unknown code sets fingerRetry false, so only onConfirm is sent.
                    if (listener != null && fingerRetry) {
                        listener.onLoaded();
                    }
                }
            }
        });
    }

    /**
     * The token dialog's loading and loaded events are forwarded as onLoading and onLoaded on the
     * stored callback. The callback is the listener from the last entry point.
     */
    private void showTokenDialog(final String password) {
        // mode and forceToken are read now, so configure must run before the login response
        // arrives for it to take effect.
        TokenPasswordDialog dialog = TokenPasswordDialog.create(activity, password, false, mode, forceToken);
        dialog.setListener(new OrderViewListener() {
            @Override
            public void onError(SNBFApiError apiError, boolean retry) {
                // Token errors go to the error dialog, not to callback.onError, so in this path
                // the listener only sees onLoading or onLoaded.
                showErrorDialog(password, apiError, retry);
            }

            @Override
            public void onLoading() {
                if (callback != null) {
                    callback.onLoading();
                }
            }

            @Override
            public void onLoaded() {
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        });
        dialog.show();
    }

    private void showErrorDialog(final String password, SNBFApiError apiError, boolean retry) {
        OnItemClickListener listener = new OnItemClickListener() {
            @Override
            public void click(CommonDialog dialog, int idx) {
                // Index 2 reopens the token dialog with the same password, and can repeat as often
                // as the user chooses; index 0 and every other index end the flow with onLoaded.
                switch (idx) {
                    case 0:
                        if (callback != null) {
                            callback.onLoaded();
                        }
                        break;
                    case 2:
                        showTokenDialog(password);
                        break;
                    default:
                        if (callback != null) {
                            callback.onLoaded();
                        }
                        break;
                }
            }
        };

        CommonDialog errDialog = CommonDialog.createWithListener(activity, listener);
        errDialog.setContent((CharSequence) apiError.getErrorDescription());

        // A retry button is added only for errors that need a token code; otherwise only the
        // cancel button is offered.
        if (TokenPasswordDialog.isNeedTokenCode(apiError.getErrorCode())) {
            errDialog.setRightButton(ResourceUtil.getString(R.string.try_again));
        }
        errDialog.setLeftButton(ResourceUtil.getString(R.string.cancel));
        errDialog.show();
    }

    /**
     * 开通指纹
     */
    public void enableFingerprint(final OrderViewActionListener listener, String password) {
        // Switches the shared layout to the enable view: the description is shown, and the
        // password link and broker info are hidden.
        callback = listener;
        inputPassView.setVisibility(View.GONE);
        fingerDesc.setVisibility(View.VISIBLE);
        brokerInfoLayout.setVisibility(View.GONE);
        titleView.setText(R.string.finger_open_id_trade);
        LinearLayout.LayoutParams fingerIconLayoutParams = (LinearLayout.LayoutParams) fingerIcon.getLayoutParams();
        fingerIconLayoutParams.bottomMargin = (int) DisplayUtils.dipToPx(activity, 20.0F);
        fingerIconLayoutParams.topMargin = (int) DisplayUtils.dipToPx(activity, 20.0F);
        fingerIcon.setLayoutParams(fingerIconLayoutParams);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FingerprintAuthHelper.cancelAuthentication();
            }
        });
        // Filled in stages: the password digest now, then fid and cpu id once a scan succeeds.
        // These are the same fields authenticateTrade later compares and decrypts.
        final RemoteOpenFingerParamsV2 params = new RemoteOpenFingerParamsV2();
        try {
            RsaKeyStoreHelper rsaKeyStoreHelper = RsaKeyStoreHelper.getInstance();
            // The password is encoded before RSA encryption, so what authenticateTrade decrypts
            // and logs in with is the encoded form.
            String encryptPwd = TradeNavigator.encodePassword(password);
            String encStr = rsaKeyStoreHelper.encrypt(encryptPwd, "alias_xueying", activity);
            params.setmPwdDigest(encStr);
        } catch (Exception e) {
            e.printStackTrace();
            // On an encryption failure the dialog is never shown; the listener only gets onLoaded.
            if (listener != null) {
                listener.onLoaded();
            }
            return;
        }
        // Shown while the key is prepared, because this dialog stays hidden until preparation
        // succeeds.
        showLoading();
        FingerprintAuthHelper.prepareAuthKey(getContext(), new SoterProcessCallback() {
            @Override
            public void onResult(@NonNull SoterProcessResultBase result) {
                // Only errCode 0 moves on to scanning; any other code ends the flow with onLoaded.
                final SoterProcessKeyPreparationResult preparationResult = (SoterProcessKeyPreparationResult) result;
                dismissLoading();
                // The dialog appears only after key preparation returns and the loading dialog is
                // gone, and only when preparation succeeded; otherwise the listener then
                // gets onCancel.
                if (preparationResult.errCode == 0) {
                    show();
                    FingerprintAuthHelper.requestAuthorization(getContext(), new FingerprintAuthHelper.RetryingFingerprintCallback() {
                        @Override
                        public void onRetryFailed() {
                            ErrorNotifier.showToast(R.string.finger_trade_once_fail_info);
                        }

                        @Override
                        public void onMaxFailures() {
                            // Authentication is stopped and the listener gets onConfirm, but the
                            // dialog itself stays visible.
                            FingerprintAuthHelper.cancelAuthentication();
                            if (listener != null) {
                                ErrorNotifier.showToast(R.string.finger_open_fail_info);
                                listener.onConfirm();
                            }
                        }
                    }, new SoterProcessCallback() {
                        @Override
                        public void onResult(@NonNull SoterProcessResultBase result) {
                            SoterProcessAuthenticationResult authenticationResult = (SoterProcessAuthenticationResult) result;
                            if (authenticationResult.isSuccess()) {
                                if (authenticationResult.getExtData() != null) {
                                    // The fid is also stored in the helper's static pendingData,
                                    // in addition to params.
                                    FingerprintAuthHelper.pendingData = authenticationResult.getExtData().getFid();
                                    params.setmFid(authenticationResult.getExtData().getFid());
                                    params.setmCpuId(authenticationResult.getExtData().getCpuId());
                                }
                                // When ext data is null, params is saved with only the password
                                // digest, because fid and cpu id are never set.
                                dismiss();
                                FingerprintAuthHelper.saveFingerData(getContext(), params);
                                if (listener != null) {
                                    listener.onLoading();
                                }
                            } else if (authenticationResult.errCode == 25) {
                                dismiss();
                                ErrorNotifier.showToast(R.string.finger_trade_fail_more_info);
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                            } else if (listener != null) {
                                // Any other failed result ends the flow with onLoaded, without
                                // dismissing the dialog or stopping authentication here.
                                listener.onLoaded();
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            }
        });
    }

    /**
     * 显示指纹验证框
     */
    public void showFingerprintAuth(final String content, final OrderViewActionListener listener) {
        callback = listener;
        inputPassView.setVisibility(View.GONE);
        fingerDesc.setVisibility(View.VISIBLE);
        brokerInfoLayout.setVisibility(View.GONE);
        // The caller supplies the title text; unlike the other entry points, nothing is saved and
        // no login follows.
        titleView.setText(content);
        LinearLayout.LayoutParams fingerIconLayoutParams = (LinearLayout.LayoutParams) fingerIcon.getLayoutParams();
        fingerIconLayoutParams.bottomMargin = (int) DisplayUtils.dipToPx(activity, 20.0F);
        fingerIconLayoutParams.topMargin = (int) DisplayUtils.dipToPx(activity, 20.0F);
        fingerIcon.setLayoutParams(fingerIconLayoutParams);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FingerprintAuthHelper.cancelAuthentication();
            }
        });
        // The dialog is shown first, and key preparation then runs on the IO worker so that it
        // stays off the calling thread.
        show();
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                try {
                    FingerprintAuthHelper.prepareAuthKey(FingerprintDialog.this.getContext(), new SoterProcessCallback() {
                        @Override
                        public void onResult(@NonNull SoterProcessResultBase result) {
                            final SoterProcessKeyPreparationResult preparationResult = (SoterProcessKeyPreparationResult) result;
                            if (preparationResult.errCode == 0) {
                                FingerprintAuthHelper.requestAuthorization(FingerprintDialog.this.getContext(), new FingerprintAuthHelper.RetryingFingerprintCallback() {
                                    @Override
                                    public void onRetryFailed() {
                                        ErrorNotifier.showToast(R.string.finger_trade_once_fail_info);
                                    }

                                    @Override
                                    public void onMaxFailures() {
                                        FingerprintAuthHelper.cancelAuthentication();
                                        if (listener != null) {
                                            listener.onConfirm();
                                        }
                                    }
                                }, new SoterProcessCallback() {
                                    @Override
                                    public void onResult(@NonNull SoterProcessResultBase result) {
                                        SoterProcessAuthenticationResult authenticationResult = (SoterProcessAuthenticationResult) result;
                                        // Success only sends onLoading; no fid is compared and the
                                        // dialog is left for the listener to close.
                                        if (authenticationResult.isSuccess()) {
                                            if (listener != null) {
                                                listener.onLoading();
                                            }
                                        } else if (authenticationResult.errCode == 25) {
                                            dismiss();
                                            ErrorNotifier.showToast(R.string.finger_trade_fail_more_info);
                                            if (listener != null) {
                                                listener.onConfirm();
                                            }
                                        } else if (listener != null) {
                                            listener.onLoaded();
                                        }
                                    }
                                });
                            } else {
                                // When preparation fails the dialog stays shown and the listener
                                // gets onLoaded.
                                if (listener != null) {
                                    listener.onLoaded();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting preparation closes the dialog, which also
                    // stops authentication through the dismiss listener; the listener gets no
                    // event.
                    dismiss();
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Reached by the back key, since the close button only calls dismiss; super.cancel()
        // dismisses first, so authentication stops before onLoaded is sent.
        super.cancel();
        if (callback != null) {
            callback.onLoaded();
        }
    }

    /**
     * Holds at most one loading dialog at a time; it is replaced by showLoading and cleared by
     * dismissLoading.
     */
    private Dialog loadingDialog = null;

    public Dialog showLoading() {
        String body = activity.getString(R.string.requesting);
        return showLoading(body);
    }

    public Dialog showLoading(String body) {
        // Any earlier loading dialog is closed before a new one is made, so two never stack.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity, body);
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissLoading() {
        // The reference is cleared only after a successful dismiss of a showing dialog; a hidden
        // one stays referenced until the next showLoading closes it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Leaves forceToken as it was; configure sets both fields.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void configure(int mode, boolean forceToken) {
        this.mode = mode;
        this.forceToken = forceToken;
    }

    @Override
    public void show() {
        // When the activity is finishing, the show is skipped silently while the started
        // fingerprint work keeps running and may still call the listener.
        if (activity != null && !activity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // This also runs while the activity is finishing, so the dismiss listener, and with it
        // cancelAuthentication, still runs. A window that is no longer attached is ignored.
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
    }
}
