package com.sollenex.fund.commonlib.manager;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.moduleService.entry.HoldingWindowProvider;
import com.sollenex.fund.commonlib.moduleService.quotation.IQuotationService;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.commonlib.moduleService.sns.ISNSService;
import com.sollenex.fund.commonlib.moduleService.trade.ITradeService;
import com.sollenex.fund.commonlib.statemachine.IApplike;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The fund module's services, each registered by its module's applike under the simple name of
 * its interface. A getter returns null while its module is not loaded.
 */
public class ServiceRegistry {
    private static final ServiceRegistry instance = new ServiceRegistry();

    private final ConcurrentHashMap<String, Object> services = new ConcurrentHashMap<>();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    /**
     * Creates the applike of this class name and runs its onCreate, which registers the module's
     * services and routes. A module that is not in the app is skipped; returns whether it loaded.
     */
    public static boolean loadApplike(String className) {
        try {
            IApplike applike = (IApplike) Class.forName(className).newInstance();
            applike.onCreate();
            return true;
        } catch (Exception e) {
            Logger.log("applike not loaded: " + className + " " + e);
            return false;
        }
    }

    /** Whether the modules' applikes have registered their services. */
    public boolean isReady() {
        return !services.isEmpty();
    }

    public void registerService(String name, Object service) {
        services.put(name, service);
    }

    public void unregisterService(String name) {
        services.remove(name);
    }

    private <T> T get(Class<T> type) {
        Object service = services.get(type.getSimpleName());
        return type.isInstance(service) ? type.cast(service) : null;
    }

    public HoldingWindowProvider getUserService() {
        return get(HoldingWindowProvider.class);
    }

    public ISearchService getSearchService() {
        return get(ISearchService.class);
    }

    public ITradeService getTradeService() {
        return get(ITradeService.class);
    }

    public IQuotationService getQuotationService() {
        return get(IQuotationService.class);
    }

    public ISNSService getSnsService() {
        return get(ISNSService.class);
    }
}
