/*
 * Module lifecycle hook. onCreate hooks the account router into RouteManager and registers the
 * account service, and onStop undoes both, so onStop is meant to follow onCreate.
 */
package com.sollenex.fund.account.applike;

import androidx.annotation.Keep;

import com.sollenex.fund.account.service.AccountModuleServiceImpl;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.moduleService.entry.HoldingWindowProvider;
import com.sollenex.fund.commonlib.statemachine.IApplike;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.router.FundUiRouter;

@Keep
public class AccountApplike implements IApplike {

    FundUiRouter accountUiRouter;

    @Override
    public void onCreate() {
        // The router is created lazily and kept, so a later onStop removes the same instance that
        // was added here.
        if (accountUiRouter == null) {
            accountUiRouter = new FundUiRouter();
        }
        RouteManager.getInstance().addInterceptor(accountUiRouter);

        // The service is registered under the simple class name of HoldingWindowProvider, and
        // onStop must use that same key to unregister it.
        ServiceRegistry.getInstance().registerService(HoldingWindowProvider.class.getSimpleName(), new AccountModuleServiceImpl());
    }

    @Override
    public void onStop() {
        if (accountUiRouter != null) {
            RouteManager.getInstance().removeInterceptor(accountUiRouter);
        }

        ServiceRegistry.getInstance().unregisterService(HoldingWindowProvider.class.getSimpleName());
    }
}
