package com.sollenex.android.common.account.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.geetest.onelogin.OneLoginHelper;

/**
 * Asks the one-tap sign-in SDK whether a pre-fetched number is ready and tells the listener on the
 * main thread: true opens the one-tap page, false sends the caller to the login screen.
 */
public class OneLoginPreFetcher {
    private final OneLoginAuthHelper.WakeupPageListener listener;

    public OneLoginPreFetcher(OneLoginAuthHelper.WakeupPageListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        final boolean enable = OneLoginHelper.with().isPreGetTokenResultValidate();
        new Handler(Looper.getMainLooper()).post(() -> listener.enableWakeupPage(enable));
    }
}
