package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * The hot stock list (/v5/stock/hot_stock/list).
 */
public class HotStocksBean {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /** a hot stock and the rise of its heat */
    public static class ItemsBean {
        private String symbol;
        private String code;
        private String name;
        private Integer increment;

        public String getSymbol() {
            return symbol;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public Integer getIncrement() {
            return increment;
        }
    }
}
