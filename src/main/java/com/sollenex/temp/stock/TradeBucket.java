/*
 * Groups TradeTick items under a label with expanded and active flags, and the constructor sets
 * only items.
 */
package com.sollenex.temp.stock;

import java.util.List;

public class TradeBucket {

    public String label;
    public boolean expanded;
    public boolean active;

    public List<TradeTick> items;

    public TradeBucket(List<TradeTick> items) {
        this.items = items;
    }

}
