/*
 * Holds one page of fund items with their growth figures. As a CodesParamProvider, it turns the
 * items' fund codes into one comma-separated string.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;

import java.util.List;

public class ExtraGainRsp  implements CodesParamProvider {

    public int total_pages;
    public int total_items;
    public int size;
    public int current_page;
    public List<ItemsBean> items;

    @Override
    public String getCodesParam() {
        StringBuffer buffer = new StringBuffer();
        if (items == null || items.size() == 0) {
            return null;
        }
        for (ItemsBean model : items) {
            if (items.indexOf(model) < items.size() - 1) {
                buffer.append(model.fd_code + ",");
            } else {
                buffer.append(model.fd_code);
            }
        }
        return buffer.toString();
    }

    public String getTypeName() {
        return null;
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }

    public static class ItemsBean {
        public int id;
        public String nav_grl6m; //近六月涨幅
        public String nav_grl1m;//近一月涨幅
        public String fd_name;//基金名
        public String fd_code;//基金 代码

        /**
         * Further growth figures, kept as strings just as the other ones are.
         */
        public String nav_grbase;
        public String nav_grl3m;
        public String nav_grl3y;
        public String nav_grl5y;
        public String fund_nav_grl6m;
        public String nav_grl1y;
        public String nav_grl2y;
        public String nav_grlty;
        public String nav_grtd;
    }
}
