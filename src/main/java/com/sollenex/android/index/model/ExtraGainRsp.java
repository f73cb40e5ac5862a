/*
 * Holds one page of a paged list result: page counters plus a list of per-fund rows whose values
 * are all kept as strings. As a DetailData it reports no type name and asks for colored display.
 */
package com.sollenex.android.index.model;

import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class ExtraGainRsp implements DetailData {

    public int current_page;
    public int total_pages;
    public int size;
    public int total_items;
    public List<ItemsBean> items;

    public static class ItemsBean {

        public String fd_code;
        public String fund_nav_grl6m;
        public String nav_grl6m;
        public int id;
        public String fd_name;
        public String nav_grl1m;
        public String nav_grl3m;
        public String nav_grlty;
        public String nav_grl5y;
        public String nav_grbase;
        public String nav_grl2y;
        public String nav_grl3y;
        public String nav_grtd;
        public String nav_grl1y;
    }

    /**
     * Unlike GainListRsp and IndexEvaRankRsp, no type-name constant is defined here, so the result
     * is null.
     */
    public String getTypeName() {
        return null;
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }
}
