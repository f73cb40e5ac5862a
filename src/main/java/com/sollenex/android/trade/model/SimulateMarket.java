package com.sollenex.android.trade.model;

/**
 * 模拟盘市场: each market of a simulated account with its name and currency. ALL stands for the
 * account as a whole.
 */
public enum SimulateMarket {
    ALL("全部", "人民币", "¥"),
    CHA("沪深A股", "人民币", "¥"),
    SHB("沪B", "美元", "$"),
    SZB("深B", "港币", "HK$"),
    HK("港股", "港币", "HK$"),
    US("美股", "美元", "$"),
    CURRENCY_FUND("货币基金", "人民币", "¥"),
    CLOSE_FUND("场内基金", "人民币", "¥"),
    THIRD_BOARD("新三板", "人民币", "¥");

    private final String name;
    private final String currency;
    private final String symbol;

    SimulateMarket(String name, String currency, String symbol) {
        this.name = name;
        this.currency = currency;
        this.symbol = symbol;
    }

    public String marketName() {
        return name;
    }

    /** The currency's name, e.g. 人民币. */
    public String currencySign() {
        return currency;
    }

    /** The currency's symbol, e.g. ¥. */
    public String currencySymbol() {
        return symbol;
    }

    /**
     * A digital coin is booked in the market of the currency it is quoted in: "CNY" in CHA,
     * "HKD" in HK, any other currency in US.
     */
    public static SimulateMarket getBitCoin(String currencyCode) {
        if ("CNY".equals(currencyCode)) {
            return CHA;
        } else if ("HKD".equals(currencyCode)) {
            return HK;
        }
        return US;
    }
}
