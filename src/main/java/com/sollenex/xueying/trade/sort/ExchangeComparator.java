/*
 * A sort rule that orders items by exchange and then by symbol when the sort type is 4, and treats
 * every pair as equal for any other type; subclasses supply each item's exchange and symbol.
 */
package com.sollenex.xueying.trade.sort;

import java.util.Arrays;
import java.util.List;

public abstract class ExchangeComparator<T> implements SortableList.SortRule<T> {
    private static final List<String> exchangeOrder;

    static {
        exchangeOrder = Arrays.asList("HKEX", "USEX");
    }

    @Override
    public int compare(int sortType, T v1, T v2) {
        if (sortType == 4) {
            int e1 = exchangeOrder.indexOf(getExchange(v1));
            int e2 = exchangeOrder.indexOf(getExchange(v2));
            if (e1 != e2) {
                // A higher list index sorts first, so USEX (1) comes before HKEX (0), which comes
                // before any unlisted exchange (-1).
                return e2 - e1;
            } else {
                String s1 = getSymbol(v1);
                String s2 = getSymbol(v2);
                if (s1 != null && s2 != null) {
                    // Symbols compare ignoring case, and an item with a null symbol sorts before
                    // one that has a symbol.
                    return s1.compareToIgnoreCase(s2);
                } else if (s1 != null) {
                    return 1;
                } else if (s2 != null) {
                    return -1;
                } else {
                    return 0;
                }
            }
        } else {
            return 0;
        }
    }

    public abstract String getSymbol(T v);

    public abstract String getExchange(T v);
}
