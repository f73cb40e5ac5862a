/*
 * State 4, run on the main thread: onExit runs first and registers the account managers again,
 * then onEnter starts a SplashLoader that is given this state.
 */
package com.sollenex.fund.commonlib.statemachine;

import android.content.Context;

import com.sollenex.fund.commonlib.SplashLoader;

public class ShowSplashState extends StateBase {

    public ShowSplashState(Context context) {
        super(context);
    }


    @Override
    public void onExit() {
        AppLifecycleManager.getInstance().initManagers();
    }

    @Override
    public void onEnter() {

        SplashLoader loter = new SplashLoader(context, this);
        loter.start();
    }
}
