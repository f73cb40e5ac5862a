/*
 * Carries one page of a paged list of fund rows, each with a code, a name and two string values.
 * It identifies itself by the class's simple name, which is computed on each call rather than
 * stored in a constant.
 */
package com.sollenex.android.index.model;

import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class IndexEnhanceRsp implements DetailData {

    public int current_page;
    public int total_pages;
    public int size;
    public int total_items;
    public List<ItemsBean> items;

    public String getTypeName() {
        return IndexEnhanceRsp.class.getSimpleName();
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }

    public static class ItemsBean {

        public String fd_code;
        public String nav_grl6m;
        public String fund_nav_grl6m;
        public String fd_name;
    }
}
