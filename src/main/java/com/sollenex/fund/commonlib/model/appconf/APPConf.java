/*
 * App configuration nested as APPConf, TabBar, TabItems, TabBarIcon, with TabBarStyle beside the
 * items. Only the two booleans are renamed by SerializedName; every other field, such as tabbar or
 * bg_color, must match its JSON key exactly, and a missing boolean key leaves its switch false.
 */
package com.sollenex.fund.commonlib.model.appconf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class APPConf {
    public TabBar tabbar;
    @SerializedName("open_reconciliation_module")
    public boolean openReconciliationModule; // 是否开启 "对账单" 功能

    @SerializedName("open_coupon_module")
    public boolean openCouponModule; // 是否开启 "基金券" 功能

    public static class TabBar {
        public List<TabItems> items;
        public TabBarStyle style;
    }

    public static class TabBarStyle {
        public String bg_color; // 背景色
        public String font_color; //文字颜色
        public String stroke_color; // 描边颜色
    }

    public static class TabItems {
        public int type;
        public String id; //对应的界面id
        public List<TabBarIcon> item;
    }

    public static class TabBarIcon {
        public String name; //名字
        public String img_url; //未选中状态图片url
        public String sel_img_url; //选中状态图片url
    }
}
