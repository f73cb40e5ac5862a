/*
 * Holds one page of title items, each with an id, an index code, a name and fd_code_array kept as
 * one string.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import java.util.List;

public class IndexEnhanceTitleRsp {

    public int total_pages;
    public int total_items;
    public int size;
    public int current_page;
    public List<ItemsBean> items;

    public static class ItemsBean {
        public int id;
        public String index_code;
        public String name;
        public String fd_code_array;
    }
}
