package com.sollenex.android.common.chat;

import android.app.Activity;

import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.gear.account.AccountSession;

/**
 * Decides before a direct chat is opened whether it must be stopped: nothing in the tree tells the
 * server rules, so it stops only a chat that cannot take place here, with no valid user or with
 * the signed-in user, and tells why.
 */
public final class ChatPermissionChecker {

    private ChatPermissionChecker() {
    }

    /** True when the chat with userId is stopped (the caller then opens nothing). */
    public static boolean interceptChat(Activity activity, long userId) {
        if (userId <= 0) {
            ToastUtils.showToast("无法发起私信");
            return true;
        }
        if (userId == AccountSession.getInstance().getUserId()) {
            ToastUtils.showToast("不能给自己发私信");
            return true;
        }
        return false;
    }
}
