/*
 * Marks a PageRouter subtype; it adds no methods of its own.
 */
package com.sollenex.fund.commonlib.ui.uiRouter;

public interface ExtendedPageRouter extends PageRouter {
}
