/*
 * Both methods append a fixed path to RouteManager.baseUrl and pass the boolean result of
 * openUrlFromContext back to the caller.
 */
package com.sollenex.android.stockmodule.util;

import android.content.Context;

import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * 从自选页打开基金列表：交给基金模块的路由（/ranklist 基金排行，/private-rank 私募排行）。
 */
public class FundNavigator {

    public static boolean openFundList(Context context) {
        return RouteManager.getInstance().openUrlFromContext(context, RouteManager.baseUrl + "/ranklist");
    }

    public static boolean openPrivateFundList(Context context) {
        return RouteManager.getInstance().openUrlFromContext(context, RouteManager.baseUrl + "/private-rank");
    }
}
