/*
 * Declares the UI operations a phone-verification flow needs from an implementer: SMS and
 * code-entry dialogs, plain, message and progress dialogs, toasts, short messages, a progress
 * indicator, and a phone-verify dialog tied to a session id. startVerify takes a WindowsManager
 * with the session id, verification status, fail count, fail time, phone number, tag and argument,
 * all passed as strings. Dialog outcomes return through MobileVerifyCallbacks callback types.
 */
package com.android.dazhihui.trade.mobileVerfied;

import android.content.Context;

import com.android.dazhihui.WindowsManager;

public interface MobileVerifyDialogHelper {
    void showSmsDialog(final Context activity, String phone, String tag, boolean inputRequired,
                       MobileVerifyCallbacks.SmsCallback callback, String[] argument);

    void showCodeDialog(final Context activity, String codeType, String phone, boolean inputRequired,
                        String sourceType, MobileVerifyCallbacks.DialogCallback callback);

    void showDialog(final Context activity, MobileVerifyCallbacks.DialogCallback callback);

    void showMessageDialog(Context activity, String message, MobileVerifyCallbacks.DialogCallback callback);

    void showProgressDialog(Context activity, boolean cancelable, String message, final MobileVerifyCallbacks.DialogCallback callback);

    void showToast(Context activity, String message);

    void showMessage(Context context, String message);

    void showProgress(Context activity, boolean inputMode);

    void startVerify(WindowsManager manager, Context context, String sessionId, String verifyStatus,
                     String verifyFailCount, String verifyFailTime, String phoneNumber, String tag, String argument);

    void showPhoneVerifyDialog(final Context activity, String title, String content, String sessionId, MobileVerifyCallbacks.DialogCallback callback);
}
