/*
 * Holds a paged response of named entries, each with an id and its fund codes kept in one string
 * field.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import java.util.List;

public class SmartIndexTitleRsp {
    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;
    public List<ItemsBean> items;

    public static class ItemsBean {
        public int id;
        public String name;
        public String fd_code_array;
    }
}
