/*
 * Plain Gson holder for pledge data: two lists of pledge records plus two strings. Every reference
 * field starts as an empty list or an empty string, so a reply that lacks a key does not leave it
 * null.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class F10CNEquityPledgeData {
    @Expose
    public ArrayList<SharePledge> share_pledge = new ArrayList<>();
    @Expose
    public ArrayList<StockPledge> stock_pledge = new ArrayList<>();
    @Expose
    public String actual_controller = "";
    @Expose
    public String holding_holder = "";

    public static class SharePledge {
        @Expose
        public String sec_id = "";
        @Expose
        public String holder_name = "";
        @Expose
        public String holder_id = "";
        @Expose
        public long announcement_date;
        @Expose
        public long ed;
        @Expose
        public long pledge_total_num;
        @Expose
        public double share_held_ratio;
    }

    /**
     * pledge_ratio is a boxed Double, so it stays null when absent, while the primitive fields in
     * SharePledge fall back to 0.
     */
    public static class StockPledge {
        @Expose
        public Double pledge_ratio;
        @Expose
        public long ed;
    }
}
