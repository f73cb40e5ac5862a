/*
 * State 16, run synchronously: onExit adds CacheManager as a shutdown listener, and onEnter then
 * notifies every shutdown listener.
 */
package com.sollenex.fund.commonlib.statemachine;

import android.content.Context;

public class ExitState extends StateBase {

    public ExitState(Context context) {
        super(context);
    }

    @Override
    public void onExit() {
        AppLifecycleManager.getInstance().registerDefaultLoader(context);
    }

    @Override
    public void onEnter() {
        AppLifecycleManager.getInstance().notifyShutDown(context);
    }
}
