package com.sollenex.android.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.i;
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
     * Passes the hashed id to the push SDK.
     *
     * @param context
     * @param id
     */
    public void sendPush(Context context, long id) {
        // The id is turned into decimal text and MD5-hashed, so i.c never receives the raw number.
        i.c(context, HashUtil.md5(String.valueOf(id)), "extra message");
    }

}
