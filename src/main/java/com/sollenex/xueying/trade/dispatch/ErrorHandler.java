/*
 * Reacts to API errors by their error code: one code forces a fresh login, announces it on the
 * message bus and reports the error, while another sends a local broadcast that asks for a notice
 * dialog. Every other code is ignored.
 */
package com.sollenex.xueying.trade.dispatch;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensara.framework.AppContext;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.xueying.trade.account.AccountManager;

/**
 * 错误统一处理
 * "70015" // 需要重新登录
 * "70012" // 广播显示提示对话框
 */
public class ErrorHandler {

    public static void handleError(SNBFApiError error){
        // Switching on a String throws NullPointerException when getErrorCode returns null, so a
        // code must be present.
        switch (error.getErrorCode()){
            case "70015":
                // Login is required first, then the placeholder result is posted and the error is
                // reported, with false passed as the second argument.
                AccountManager.getInstance().requireLogin();
                MessageBus.INSTANCE.post(new AuthModels.PlaceholderResult());
                ErrorNotifier.reportError(error, false);
                break;
            case "70012":
                Intent intent = new Intent("com.sollenex.android.action.show_notice_dialog");
                // getData must not be null here, because toString is called on it; the dialog
                // content travels as this string extra.
                intent.putExtra("extra_notice_data", error.getData().toString());
                // Only receivers registered with LocalBroadcastManager for this action in the same
                // process get the intent.
                LocalBroadcastManager.getInstance(AppContext.AppContextHolder)
                        .sendBroadcast(intent);
                break;
        }
    }

}
