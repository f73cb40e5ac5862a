// Stand-in for Xiaomi's MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves.
// Registration needs Xiaomi's push service: here nothing is registered, so no token arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush: no Xiaomi push service in this build");
    }

    public static void unregisterPush(Context context) {
        Logger.log("unregisterPush: no Xiaomi push service in this build");
    }

    /** Binds the device to a user account on Xiaomi's service: none here, nothing is bound. */
    public static void setUserAccount(Context context, String userAccount, String category) {
        Logger.log("setUserAccount: no Xiaomi push service in this build");
    }

    /** The id Xiaomi's service hands out on registration: none here, as nothing registers. */
    public static String getRegId(Context context) {
        return null;
    }
}
