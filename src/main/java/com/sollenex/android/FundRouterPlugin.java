package com.sollenex.android;

import com.rensara.router.ModuleRouterPlugin;
import com.rensara.router.RouteProvider;
import com.rensara.router.annotation.ModulePlugin;

import org.jetbrains.annotations.Nullable;

/**
 * 模块插件初始化相关
 *
 * @see com.rensara.router.ModuleRouterPlugin
 */
@ModulePlugin(name = "Fund")
public class FundRouterPlugin extends ModuleRouterPlugin {

    /**
     * This module has nothing to set up at init. It only supplies a route provider.
     */
    @Override
    public void init() {

    }

    @Nullable
    @Override
    public RouteProvider createRouteProvider() {
        // Each call returns a new AppMethodProvider (the methodProvider.AppService the fund pages cast it to).
        return new AppMethodProvider();
    }

}
