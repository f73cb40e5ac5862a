package com.sollenex.android.util;

/**
 * The market of a quote as the older quote screen shows it (ApiConstants.getQuoteInfo): its
 * name ("沪深", "港股", "美股", as the market_* strings read), its code (the name, for the
 * time zone checks) and the price's currency symbol.
 */
public class QuoteInfo {
    public final String marketName;
    public final String marketCode;
    public final String currencySymbol;

    public QuoteInfo(String marketName, String marketCode, String currencySymbol) {
        this.marketName = marketName;
        this.marketCode = marketCode;
        this.currencySymbol = currencySymbol;
    }
}
