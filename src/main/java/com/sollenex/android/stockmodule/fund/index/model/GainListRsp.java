/*
 * Holds one page of index items with growth figures, an end date and an annual yield. As a
 * CodesParamProvider, it joins the items' index codes into one comma-separated string.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;

import java.util.List;

public class GainListRsp implements CodesParamProvider {
    /**
     * The value getTypeName returns for this response type.
     */
    public static final String TYPE_GAIN_LIST = "GainListRsp";


    public int total_pages;
    public int total_items;
    public int size;
    public int current_page;
    public List<ItemsBean> items;

    public String getTypeName() {
        return TYPE_GAIN_LIST;
    }

    @Override
    public String getCodesParam() {
        StringBuffer buffer = new StringBuffer();
        if (items == null || items.size() == 0) {
            return null;
        }
        for (ItemsBean model : items) {
            if (items.indexOf(model) < items.size() - 1) {
                buffer.append(model.index_code + ",");
            } else {
                buffer.append(model.index_code);
            }
        }
        return buffer.toString();
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }

    public static class ItemsBean {
        public String index_code;
        public String nav_gr_last3y;
        public String nav_grl2y;
        public String nav_grtd;
        public String nav_grl1y;
        public String nav_grl3y;
        public String nav_grl5y;
        public String nav_grlty;
        public String nav_grl1m;
        public String nav_grl3m;
        public String nav_gr_last2y;
        public String nav_gr_last1y;
        public String nav_grl6m;
        public String nav_grbase;
        public String end_date;
        public String index_name;
        public String annual_yield;


    }
}
