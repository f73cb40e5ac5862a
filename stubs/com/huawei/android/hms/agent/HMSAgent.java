// Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent.HMSAgent), source that Huawei's tool
// generates and no registry serves. Without Huawei Mobile Services nothing connects: connect and
// getToken never call back, so no token arrives.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    private static final String TAG = "HMSAgent";

    public static boolean init(Application app) {
        Log.i(TAG, "init: no Huawei Mobile Services in this build");
        return app != null;
    }

    public static void connect(Activity activity, ConnectHandler callback) {
        Log.i(TAG, "connect: no Huawei Mobile Services in this build");
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            Log.i(TAG, "getToken: no Huawei Mobile Services in this build");
        }
    }
}
