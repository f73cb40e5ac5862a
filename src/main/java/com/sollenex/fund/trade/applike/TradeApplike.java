/*
 * Hooks the trade module into the app lifecycle: onCreate adds a routing interceptor and registers
 * a trade service, and onStop removes both using the same router instance and the same registry
 * key.
 */
package com.sollenex.fund.trade.applike;

import androidx.annotation.Keep;

import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.moduleService.trade.ITradeService;
import com.sollenex.fund.commonlib.statemachine.IApplike;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.router.TradeModuleRouter;
import com.sollenex.fund.trade.service.TradeServiceImpl;

@Keep
public class TradeApplike implements IApplike {

    TradeModuleRouter router;

    @Override
    public void onCreate() {
        // The router is created once and kept, so onStop removes the very instance that was added
        // here, and a repeated onCreate reuses it.
        if (router == null) {
            router = new TradeModuleRouter();
        }
        RouteManager.getInstance().addInterceptor(router);
        ServiceRegistry.getInstance().registerService(ITradeService.class.getSimpleName(), new TradeServiceImpl());
    }

    @Override
    public void onStop() {
        if (router != null) {
            RouteManager.getInstance().removeInterceptor(router);
        }
        ServiceRegistry.getInstance().unregisterService(ITradeService.class.getSimpleName());
    }
}
