/*
 * Contract for a router: the intercept methods tell whether it handles a page id or URL, and the
 * open methods open it in a WindowController with a Bundle, result listener and login flag,
 * returning a boolean.
 */
package com.sollenex.fund.commonlib.ui.uiRouter;

import android.os.Bundle;

import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

public interface PageRouter {

    boolean interceptPageId(Integer pageId);

    boolean interceptUrl(String url);

    boolean openPageById(WindowController windowController, Integer pageId, Bundle bundle, FunctionPage.ResultListener resultListener, boolean showLogin);

    boolean openUrl(WindowController windowController, String url, Bundle bundle, FunctionPage.ResultListener resultListener, boolean showLogin);
}
