/*
 * Carries one page of a paged list of per-index rows, each with an index code, a name, an end date
 * and a set of values stored as strings. The DetailData methods tag it with a fixed type name and
 * request colored display.
 */
package com.sollenex.android.index.model;

import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class GainListRsp implements DetailData {
    /**
     * Built from the class's simple name, so renaming the class changes this tag; getTypeName
     * returns this same constant.
     */
    public static final String TYPE_GAIN_LIST = GainListRsp.class.getSimpleName();

    public int current_page;
    public int total_pages;
    public int size;
    public int total_items;
    public List<ItemsBean> items;

    public static class ItemsBean {

        public String index_code;
        public String nav_grtd;
        public String nav_grl1m;
        public String annual_yield;
        public String nav_grl1y;
        public String nav_gr_last3y;
        public String nav_grlty;
        public String nav_grl3m;
        public String nav_grl6m;
        public String end_date;
        public String nav_gr_last2y;
        public String nav_gr_last1y;
        public String nav_grl2y;
        public String nav_grbase;
        public String index_name;
        public String nav_grl3y;
        public String nav_grl5y;
    }

    public String getTypeName() {
        return TYPE_GAIN_LIST;
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }
}
