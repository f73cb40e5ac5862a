/*
 * Parses a reply body into a PagedGroup. The member named listKey is decoded as a collection of
 * itemType and added to the group, and the paging numbers are copied from the root object. Any
 * paging field that is not present keeps its default of 0.
 */
package com.sollenex.fund.djbasiclib.net.parser;

import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.google.gson.JsonObject;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Reads a paged list reply: the items sit under listKey, the page fields (page, max_page or
 * maxPage, count, total or totalCount) at the root.
 */
public class PagedGroupParser<T> implements Parser<PagedGroup<T>> {
    
    private final String listKey;
    private final Type itemType;

    public PagedGroupParser(String listKey, Type itemType) {
        this.listKey = listKey;
        this.itemType = itemType;
    }

    @Override
    public PagedGroup<T> parse(String body) {
        // A null or empty body gives a null root, which returns an empty group.
        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
        PagedGroup<T> group = new PagedGroup<>();
        if (root == null) {
            return group;
        }
        // A null listKey, a missing member or a JSON null leaves the group empty; itemType must
        // describe a collection for the assignment to hold.
        if (listKey != null && root.has(listKey) && !root.get(listKey).isJsonNull()) {
            Collection<T> items = GsonHolder.getGson().fromJson(root.get(listKey), itemType);
            group.addAll(items);
        }
        if (root.has("maxPage")) {
            group.setMaxPage(root.get("maxPage").getAsInt());
        }
        // Checked after maxPage, so when both are present max_page wins. In the same way
        // totalCount wins over total, and total over count.
        if (root.has("max_page")) {
            group.setMaxPage(root.get("max_page").getAsInt());
        }
        if (root.has("page")) {
            group.setCurrentPage(root.get("page").getAsInt());
        }
        if (root.has("count")) {
            group.setTotalCount(root.get("count").getAsInt());
        }
        if (root.has("total")) {
            group.setTotalCount(root.get("total").getAsInt());
        }
        if (root.has("totalCount")) {
            group.setTotalCount(root.get("totalCount").getAsInt());
        }
        return group;
    }
}
