package com.sollenex.android.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.sollenex.android.base.util.HashUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class PushHelper {
    private static PushHelper instance;
    public AtomicBoolean sent = new AtomicBoolean(false);

    private PushHelper() {
    }

    /**
     * Synchronized, so concurrent first calls can't create two instances.
     */
    public synchronized static PushHelper getInstance() {
        if (instance == null) {
            instance = new PushHelper();
        }

        return instance;
    }

    /**
     * Sets the hashed id as the push SDK's user account.
     *
     * @param context
     * @param id
     */
    public void sendPush(Context context, long id) {
        // The id is turned into decimal text and MD5-hashed, so the push SDK never receives the raw number.
        MiPushClient.setUserAccount(context, HashUtil.md5(String.valueOf(id)), "extra message");
    }

}
