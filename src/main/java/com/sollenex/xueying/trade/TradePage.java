/*
 * Router contract for the trade module. Besides RouteProvider, it supplies the route name, host,
 * path and icon, plus hooks to initialize with a Context, refresh the session, apply a theme and
 * call getDeviceId.
 */
package com.sollenex.xueying.trade;

import android.content.Context;
import android.content.res.Resources;

import com.rensara.router.RouteProvider;

/**
 * URI跳转模块
 */
public interface TradePage extends RouteProvider {

    /**
     * 获取路由名称
     */
    String getRouteName();

    /**
     * 获取路由主机名
     */
    String getRouteHost();

    /**
     * 获取路由路径
     */
    String getRoutePath();

    /**
     * 获取图标
     */
    int getIconResId();

    /**
     * 模块初始化
     */
    String initialize(Context context);

    void refreshSession(Context context);

    void applyTheme(Resources.Theme theme);

    void getDeviceId();

}
