/*
 * Holds one screener request's settings as plain strings with getters and setters, plus a mutable
 * map of condition entries. Because it is Serializable, Java serialization can write it as a
 * whole, but only if the map given to setCondition is serializable as well.
 */
package com.sollenex.android.stockmodule.model.stockselector;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a screener request: category, exchange, sort and page, and the condition entries sent as they are.
 */
public class ScreenerScreenParams implements Serializable {

    private String category;
    private String exchange;
    private String orderBy;
    private String order;
    /**
     * page and size are strings rather than numbers, and nothing here checks their form.
     */
    private String page;
    private String size;
    /**
     * Starts as an empty HashMap so callers can put entries through getCondition without a null
     * check; getCondition returns this same map, so changing what it returns changes the params.
     */
    private Map<String, String> condition = new HashMap<>();

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Map<String, String> getCondition() {
        return condition;
    }

    public void setCondition(Map<String, String> condition) {
        this.condition = condition;
    }
}
