/*
 * Keeps one lazily created holder for the "Fund" plugin taken from the router, and returns that
 * plugin's token through getAppLikesInfo.
 */
package com.sollenex.fund.commonlib.manager;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.methodProvider.AppService;

/**
 * app中注入的依赖管理类
 */

public class FundModuleHolder {

    AppService fundModule;

    private static volatile FundModuleHolder instance;

    private FundModuleHolder() {}

    public static FundModuleHolder getInstance() {
        // The field is volatile and is checked again inside the lock, so two threads racing here
        // still end up sharing a single holder.
        if (instance == null) {
            synchronized (FundModuleHolder.class) {
                if (instance == null) {
                    instance = new FundModuleHolder();
                }
            }
        }
        return instance;
    }

    public String getAppLikesInfo() {
        // The router lookup runs again on each call until it returns a plugin, so a plugin
        // registered late is still found.
        if (fundModule == null) {
            fundModule = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        }
        if (fundModule != null) {
            return fundModule.getToken();
        } else {
            // Callers get null rather than an exception while no plugin is registered.
            LogManager.instance.error("inject moduleAppLikes before init sobot!");
            return null;
        }
    }

}
