/*
 * Mutable holder for a list of TradeTick items, together with flags, a code and the
 * QuoteUpdateHours to apply.
 */
package com.sollenex.temp.stock.tradedata;

import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.TradeTick;

import java.util.List;

public class QuoteUpdateConfig {
    public boolean enabled;
    public boolean flagged;
    public List<TradeTick> items;
    /**
     * Defaults to TRADING, and only the two-argument constructor replaces it.
     */
    public QuoteUpdateHours updateHours = QuoteUpdateHours.TRADING;
    public String code;

    public QuoteUpdateConfig(List<TradeTick> items) {
        this.items = items;
    }

    public QuoteUpdateConfig(List<TradeTick> items, QuoteUpdateHours updateHours) {
        this.items = items;
        this.updateHours = updateHours;
    }
}
