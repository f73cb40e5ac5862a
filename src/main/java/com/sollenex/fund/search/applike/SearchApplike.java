/*
 * Plugs the search module into the app: on create it adds a SearchUiRouter interceptor to
 * RouteManager and registers SearchServiceImpl under ISearchService's simple class name. On stop
 * it removes both, using the same router instance and the same key.
 */
package com.sollenex.fund.search.applike;

import androidx.annotation.Keep;

import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.commonlib.statemachine.IApplike;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.router.SearchUiRouter;
import com.sollenex.fund.search.service.SearchServiceImpl;

@Keep
public class SearchApplike implements IApplike {

    SearchUiRouter router;

    @Override
    public void onCreate() {
        // Reuses the router across onCreate calls so onStop removes the instance that was added.
        if (router == null) {
            router = new SearchUiRouter();
        }
        RouteManager.getInstance().addInterceptor(router);
        ServiceRegistry.getInstance().registerService(ISearchService.class.getSimpleName(), new SearchServiceImpl());
    }

    @Override
    public void onStop() {
        if (router != null) {
            RouteManager.getInstance().removeInterceptor(router);
        }
        ServiceRegistry.getInstance().unregisterService(ISearchService.class.getSimpleName());
    }

}
