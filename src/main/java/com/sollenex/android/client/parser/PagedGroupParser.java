/*
 * Turns a JSON response body into a PagedGroup. The array under a caller-chosen key is
 * deserialized as the given item type and becomes the list items. Optional paging fields fill in
 * the page numbers and the total count. parse returns the same result cast to the listener's
 * generic type.
 */
package com.sollenex.android.client.parser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.foundation.http.ErrorListener;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

import java.lang.reflect.Type;
import java.util.Collection;

public class PagedGroupParser<T> implements ErrorListener<T> {
    private String listKey;
    private Type itemType;

    /** The page as the list type the caller names (a PagedGroup is an ArrayList). */
    @Override
    @SuppressWarnings("unchecked")
    public T parse(String response) {
        return (T) parsePagedGroup(response);
    }

    public PagedGroupParser(String listKey, Type itemType) {
        this.listKey = listKey;
        this.itemType = itemType;
    }

    public PagedGroup parsePagedGroup(String response) {
        Gson gson = GsonProvider.getGson();
        JsonObject root = gson.fromJson(response, JsonObject.class);
        PagedGroup pagedGroup = new PagedGroup<>();

        // The items step is skipped when no key was given, the key is absent, or its value is JSON
        // null. The result is then an empty page that still carries any paging fields.
        if (listKey != null && root.has(listKey) && !root.get(listKey).isJsonNull()) {
            Collection collection = gson.fromJson(root.get(listKey),
                    itemType);
            pagedGroup.addAll(collection);
        }

        if (root.has("event") && root.get("event") != null) {
            // Stores the raw JSON text of the event value, not a decoded object.
            pagedGroup.mContent = root.get("event").toString();
        }
        if (root.has("maxPage")) {
            pagedGroup.setMaxPage(root.get("maxPage").getAsInt());
        }
        // When both spellings are present, the later check wins, so max_page overrides maxPage.
        if (root.has("max_page")) {
            pagedGroup.setMaxPage(root.get("max_page").getAsInt());
        }
        if (root.has("page")) {
            pagedGroup.setCurrentPage(root.get("page").getAsInt());
        }

        if (root.has("count")) {
            pagedGroup.setTotalCount(root.get("count").getAsInt());
        }

        if (root.has("total")) {
            pagedGroup.setTotalCount(root.get("total").getAsInt());
        }

        // Total count follows the same last-wins order: with count 10, total 20 and totalCount 30
        // all present, the result is 30.
        if (root.has("totalCount")) {
            pagedGroup.setTotalCount(root.get("totalCount").getAsInt());
        }
        return pagedGroup;
    }

}
