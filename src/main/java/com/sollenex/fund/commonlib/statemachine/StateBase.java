/*
 * Base for app states: each holds a context and supplies onEnter and onExit, which
 * AppLifecycleManager calls with exit first.
 */
package com.sollenex.fund.commonlib.statemachine;

import android.content.Context;

public abstract class StateBase {

    protected Context context;

    public StateBase(Context context) {
        this.context = context;
    }

    public abstract void onEnter();

    public abstract void onExit();
}
