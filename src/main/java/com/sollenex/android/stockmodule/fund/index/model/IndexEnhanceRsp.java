/*
 * Holds one page of fund items with six-month growth figures. For CodesParamProvider, it joins
 * their fund codes into a comma-separated string.
 */
package com.sollenex.android.stockmodule.fund.index.model;

import com.sollenex.android.stockmodule.fund.index.protocols.CodesParamProvider;

import java.util.List;

public class IndexEnhanceRsp  implements CodesParamProvider {


    public int total_pages;
    public int total_items;
    public int size;
    public int current_page;
    public List<ItemsBean> items;

    public String getTypeName() {
        // Yields "IndexEnhanceRsp", the simple class name, so renaming the class changes this
        // value.
        return IndexEnhanceRsp.class.getSimpleName();
    }

    public static class ItemsBean {
        public String fd_code;
        public String fd_name;
        public String nav_grl6m;
        public String fund_nav_grl6m;
    }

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

    @Override
    public boolean isNeedColor() {
        return true;
    }
}
