/*
 * Start-up state run synchronously for state ID 2. Entering it sets up Fresco and jlatexmath
 * through AppLifecycleManager, then the Sobot customer-service SDK with the module holder's app
 * info; exit does nothing.
 */
package com.sollenex.fund.commonlib.statemachine;

import android.content.Context;

import com.sobot.chat.SobotApi;
import com.sollenex.fund.commonlib.manager.FundModuleHolder;

public class AppCreateState extends StateBase {
    public AppCreateState(Context context) {
        super(context);
    }

    @Override
    public void onEnter() {

        AppLifecycleManager.getInstance().initFresco(context);
        AppLifecycleManager.getInstance().initLatexMath(context);
        initSobotSdk(context);

    }

    /**
     * 初始化第三方客服的SDK
     */
    private void initSobotSdk(final Context appContext) {
        SobotApi.initSobotSDK(appContext, FundModuleHolder.getInstance().getAppLikesInfo(), "");
    }

    @Override
    public void onExit() {

    }
}
