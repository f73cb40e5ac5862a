/*
 * Holds one shared instance each of StockApi2, StockApi and FundApi, built together in the private
 * constructor. The holder class creates the manager on the first getInstance call, and class
 * initialization makes sure it is built only once.
 */
package com.sollenex.android.stockmodule;

/**
 * stock 模块 API Manager
 */
public class StockModuleManager {

    private StockApi2 basicApi;
    private StockApi stockApi;
    private FundApi fundApi;

    private StockModuleManager() {
        basicApi = new StockApi2();
        stockApi = new StockApi();
        fundApi = new FundApi();
    }

    private static class SingletonHolder {
        private static final StockModuleManager INSTANCE = new StockModuleManager();
    }

    public static StockModuleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public StockApi2 getBasicApi() {
        return basicApi;
    }

    public StockApi getStockApi() {
        return stockApi;
    }

    public FundApi getFundApi() {
        return fundApi;
    }
}
