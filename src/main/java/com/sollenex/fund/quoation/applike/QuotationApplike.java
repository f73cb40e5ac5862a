/*
 * Wires the quotation module into the app: onCreate installs its UI router as a route interceptor
 * and registers a service implementation, and onStop undoes both.
 */
package com.sollenex.fund.quoation.applike;

import androidx.annotation.Keep;

import com.sollenex.fund.router.QuotationUiRouter;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.moduleService.quotation.IQuotationService;
import com.sollenex.fund.commonlib.statemachine.IApplike;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.quoation.b.QuotationServiceImpl;

@Keep
public class QuotationApplike implements IApplike {
    QuotationUiRouter uiRouter;

    @Override
    public void onCreate() {
        // The router is kept after onStop, so a later onCreate reuses the same instance that
        // onStop removes.
        if (uiRouter == null) {
            uiRouter = new QuotationUiRouter();
        }
        RouteManager.getInstance().addInterceptor(uiRouter);

        ServiceRegistry.getInstance().registerService(IQuotationService.class.getSimpleName(), new QuotationServiceImpl());
    }


    @Override
    public void onStop() {
        if (null != uiRouter) {
            RouteManager.getInstance().removeInterceptor(uiRouter);
        }

        // Uses the same simple-name key as registration so the matching entry is removed.
        ServiceRegistry.getInstance().unregisterService(IQuotationService.class.getSimpleName());
    }

}
