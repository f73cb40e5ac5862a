package com.sollenex.android.stockmodule;

/**
 * Entry of the quote requests for the screens written in Kotlin: hands out the one StockApi2 of
 * StockModuleManager, under the names those callers use.
 */
public class StockClientManager {

    private static final StockClientManager INSTANCE = new StockClientManager();

    private StockClientManager() {
    }

    public static StockClientManager instance() {
        return INSTANCE;
    }

    public StockApi2 getBasicApi() {
        return StockModuleManager.getInstance().getBasicApi();
    }

    public StockApi2 getApi() {
        return StockModuleManager.getInstance().getBasicApi();
    }
}
