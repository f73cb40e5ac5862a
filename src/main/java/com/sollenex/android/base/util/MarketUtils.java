package com.sollenex.android.base.util;

/**
 * The market a stock trades in, read from its symbol alone: Shanghai ("SH") and Shenzhen ("SZ")
 * codes by their leading digits (B shares, exchange funds, A shares), bare digits for Hong Kong,
 * anything else for the US.
 */
public class MarketUtils {

    public static class MarketInfo {
        /** The market's short name: 沪A, 深A, 沪B, 深B, 基金, 港股 or 美股. */
        public final String type;

        MarketInfo(String type) {
            this.type = type;
        }
    }

    public static MarketInfo getMarketInfo(String symbol) {
        String code = symbol.toUpperCase();
        if (code.startsWith("SH900")) {
            return new MarketInfo("沪B");
        } else if (code.startsWith("SZ200")) {
            return new MarketInfo("深B");
        } else if (code.startsWith("SH50") || code.startsWith("SH51") || code.startsWith("SH52")
                || code.startsWith("SZ15") || code.startsWith("SZ16") || code.startsWith("SZ18")) {
            return new MarketInfo("基金");
        } else if (code.matches("SH\\d.*")) {
            return new MarketInfo("沪A");
        } else if (code.matches("SZ\\d.*")) {
            return new MarketInfo("深A");
        } else if (code.matches("\\d+")) {
            return new MarketInfo("港股");
        }
        return new MarketInfo("美股");
    }
}
