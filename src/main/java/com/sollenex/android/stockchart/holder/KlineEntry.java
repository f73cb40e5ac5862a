/*
 * Bundles a symbol with one KlineData candle and two booleans; the constructor's enable argument
 * is stored in enabled.
 */
package com.sollenex.android.stockchart.holder;

import com.sollenex.android.stockchart.model.KlineData;

public class KlineEntry {

    public String symbol;

    public KlineData klineData;

    public boolean flag;

    public boolean enabled;

    public KlineEntry(String symbol, KlineData klineData, boolean flag,
                      boolean enable) {
        this.symbol = symbol;
        this.klineData = klineData;
        this.flag = flag;
        this.enabled = enable;
    }

}
