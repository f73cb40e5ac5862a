package com.sollenex.market;

import com.sollenex.util.StockUtils;

/**
 * Market checks by stock type (the type codes of StockUtils) that the stock cards ask for.
 */
public class MarketUtil {

    private MarketUtil() {
    }

    /** A Hong Kong stock: its exchange is "HK" or its type is of the Hong Kong market. */
    public static boolean isHKCode(String exchange, int type, String symbol) {
        return "HK".equalsIgnoreCase(exchange) || StockUtils.isHkMarket(type);
    }

    /** The simulated portfolio takes orders for it: a tradable non-index stock outside Hong Kong. */
    public static boolean canTakeOrder(int type) {
        return StockUtils.isSimulateSupported(type) && !StockUtils.isHkMarket(type);
    }

    public static boolean isIndex(int type) {
        return StockUtils.isIndex(type);
    }
}
