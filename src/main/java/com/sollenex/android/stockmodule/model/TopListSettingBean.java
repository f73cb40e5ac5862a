/*
 * Holds per-market lists of TopListBean that Gson parses from the keys cn, hk and us. getList
 * picks one of these lists by a category string.
 */
package com.sollenex.android.stockmodule.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class TopListSettingBean {

    public static final String CATEGORY_CN = "cn";
    public static final String CATEGORY_ALL = "cn,hk,us";
    public static final String CATEGORY_HK = "hk";
    public static final String CATEGORY_US = "us";
    public static final String CATEGORY_GGT = "ggt";

    @Expose
    public ArrayList<TopListBean> cn;
    @Expose
    public ArrayList<TopListBean> hk;
    @Expose
    public ArrayList<TopListBean> us;

    public ArrayList<TopListBean> getList(String category) {
        // TextUtils.isEmpty treats null as empty, so a null category returns here before the
        // switch, which would throw on a null string. CATEGORY_ALL, CATEGORY_GGT and differently
        // cased values such as "CN" match no case and also return null.
        if (TextUtils.isEmpty(category)) {
            return null;
        }

        switch (category) {
            case CATEGORY_US:
                return us;
            case CATEGORY_CN:
                return cn;
            case CATEGORY_HK:
                return hk;
            default:
                return null;
        }
    }

}
