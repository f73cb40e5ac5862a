/*
 * Extends RouteProvider with one method that builds and returns an Intent.
 */
package com.sollenex.util;

import android.content.Intent;

import com.rensara.router.RouteProvider;

/**
 * 提供 Intent 的路由接口
 */

public interface PrivilegeIntentProvider extends RouteProvider {
    Intent createQuoteServiceIntent();
}
