/*
 * Gathers three Gson-decoded lists for dividend history: dividend plans, additional issues and
 * allotments, each as its own static nested row class.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class F10DividendBean {

    @SerializedName("items")
    @Expose
    public List<DividendItemBean> dividendItemList;
    @SerializedName("addtions")
    @Expose
    public List<AddtionItemBean> addtionItemList;
    @SerializedName("allots")
    @Expose
    public List<AllotItemBean> allotItemList;



    /**
     * Dates are boxed Long and amounts boxed Double here and in the other row classes, so any of
     * them may be null.
     */
    public static class DividendItemBean {
        @Expose
        public Long equity_date;
        @Expose
        public String plan_explain = "";
        @Expose
        public String dividend_year = "";
        @Expose
        public Long ashare_ex_dividend_date;
        @Expose
        public Long cancle_dividend_date;
    }

    public static class AddtionItemBean {
        @Expose
        public Long listing_ad;
        @Expose
        public Double actual_issue_vol;
        @Expose
        public Double actual_issue_price;
        @Expose
        public Double actual_rc_net_amt;
    }

    public static class AllotItemBean {
        @Expose
        public Double allot_price_ps;

        @Expose
        public Long allot_specification_ad;
        @Expose
        public Double actual_allot_num;
        @Expose
        public Double actua_rc_total_amt;
    }

}
