package com.sollenex.fund.commonlib;

import android.content.Context;

import com.sollenex.fund.commonlib.statemachine.AppLifecycleManager;
import com.sollenex.fund.commonlib.statemachine.StateBase;

/**
 * Work behind the splash state: starts the fund module once (loaders, routes, background
 * loading), then moves the app on to the running state.
 */
public class SplashLoader {
    /** State id of the running app, as AppLifecycleManager.enterState knows it. */
    static final int STATE_RUNNING = 8;

    private final Context context;

    /** {@code splashState} is the state this loader works for. */
    public SplashLoader(Context context, StateBase splashState) {
        this.context = context;
    }

    public void start() {
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        if (!manager.isStarted()) {
            manager.start(context);
        }
        manager.enterState(STATE_RUNNING, context);
    }
}
