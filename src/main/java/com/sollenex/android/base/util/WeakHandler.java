/*
 * A Handler that holds its MessageCallback target only weakly, so queued messages do not keep the
 * target alive. Once the target is collected, messages are silently dropped.
 */
package com.sollenex.android.base.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends MessageCallback> extends Handler {

    private WeakReference<T> target;

    public WeakHandler(T target){
        // The implicit no-argument Handler constructor binds to the constructing thread's Looper,
        // so create this on a thread that has one.
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = target.get();
        if (t == null) {
            return;
        }
        t.onMessage(msg);
    }
}
