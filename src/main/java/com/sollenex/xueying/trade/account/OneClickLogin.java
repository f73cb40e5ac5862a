package com.sollenex.xueying.trade.account;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the broker account's sign-in screen, e.g. after the session was logged out.
 */
public class OneClickLogin {
    public static void startOneClickLogin(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.sollenex.xueying.trade.account.AccountLoginActivity");
        activity.startActivity(intent);
    }
}
