package com.sollenex.android;

/**
 * Tells the market of a stock from its symbol: 1 Shanghai share, 2 Shenzhen share, 4 index of
 * either, 3 fund sold outside the exchange (no trades can be recorded), 5 Hong Kong, 6 US;
 * 0 when the symbol is none of these.
 */
public final class StockTypeClassifier {
    public static final int UNKNOWN = 0;
    public static final int SH = 1;
    public static final int SZ = 2;
    public static final int FUND_OTC = 3;
    public static final int CN_INDEX = 4;
    public static final int HK = 5;
    public static final int US = 6;

    private StockTypeClassifier() {
    }

    public static int classify(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            return UNKNOWN;
        }
        String s = symbol.trim().toUpperCase();
        if (s.matches("SH\\d{6}")) {
            return s.startsWith("SH000") ? CN_INDEX : SH;
        }
        if (s.matches("SZ\\d{6}")) {
            return s.startsWith("SZ399") ? CN_INDEX : SZ;
        }
        if (s.matches("F\\d{6}")) {
            return FUND_OTC;
        }
        if (s.matches("\\d{4,5}")) {
            return HK;
        }
        if (s.matches("\\.?[A-Z][A-Z.]*")) {
            return US;
        }
        return UNKNOWN;
    }
}
