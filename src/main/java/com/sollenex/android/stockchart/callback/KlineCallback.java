/*
 * Setters a k-line chart host exposes for theme, symbol, period and chart type, plus combined
 * symbol, name and period updates.
 */
package com.sollenex.android.stockchart.callback;

public interface KlineCallback {

    void setTheme(String theme);

    void setSymbol(String symbol);

    void setPeriod(int period);

    void setSymbolAndPeriod(String symbol, int period);

    void setType(String chartType);

    void setSymbolNamePeriod(String symbol, String name, int period);
}
