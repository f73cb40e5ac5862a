/*
 * Gson-mapped entry of a dragon-tiger list for one td_date, with buy, sell, net and turnover
 * totals, a chg value, rank and tag codes, inflow and outflow totals, and a nested list of
 * per-branch rows. Getters and setters pass each field through unchanged. Boxed Double and Integer
 * fields stay null when their key is absent, while td_date, rank_type and code_tag stay at 0, so
 * only the boxed ones need null checks before unboxing.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 龙虎榜
 */
public class FundDragonTigerBean {

    @Expose
    private Double buy_total;
    @Expose
    private long td_date;
    @Expose
    private Double net_buy;
    @Expose
    private String info_type_name;
    @Expose
    private Double sell_total;
    @Expose
    private Double trans_amt;
    @Expose
    private Double chg;
    /**
     * Primitive int: Gson leaves it at 0 when the key is missing or null, so 0 cannot be told
     * apart from an absent value.
     */
    @Expose
    private int rank_type;
    @Expose
    private Double ratio_total;
    /**
     * Gson builds the list and its BranchesBean elements from the declared generic type; the field
     * is null when the key is absent.
     */
    @Expose
    private List<BranchesBean> branches;
    /**
     * Same primitive rule as rank_type: 0 when absent.
     */
    @Expose
    private int code_tag;
    /**
     * Boxed here, unlike the int branch_tag inside BranchesBean, so at this level a missing tag
     * reads as null rather than 0.
     */
    @Expose
    private Integer branch_tag;
    @Expose
    private Double total_in;
    @Expose
    private Double total_out;

    /**
     * Returns the boxed value as stored; assigning it to a double throws NullPointerException when
     * net_buy was absent.
     */
    public Double getNet_buy() {
        return net_buy;
    }

    public void setNet_buy(Double net_buy) {
        this.net_buy = net_buy;
    }

    public Double getChg() {
        return chg;
    }

    public void setChg(Double chg) {
        this.chg = chg;
    }

    public String getInfo_type_name() {
        return info_type_name;
    }

    public void setInfo_type_name(String info_type_name) {
        this.info_type_name = info_type_name;
    }

    public Double getSell_total() {
        return sell_total;
    }

    public void setSell_total(Double sell_total) {
        this.sell_total = sell_total;
    }

    public Double getTrans_amt() {
        return trans_amt;
    }

    public void setTrans_amt(Double trans_amt) {
        this.trans_amt = trans_amt;
    }

    public Double getBuy_total() {
        return buy_total;
    }

    public void setBuy_total(Double buy_total) {
        this.buy_total = buy_total;
    }

    public long getTd_date() {
        return td_date;
    }

    public void setTd_date(long td_date) {
        this.td_date = td_date;
    }

    public int getRank_type() {
        return rank_type;
    }

    public void setRank_type(int rank_type) {
        this.rank_type = rank_type;
    }

    public Double getRatio_total() {
        return ratio_total;
    }

    public void setRatio_total(Double ratio_total) {
        this.ratio_total = ratio_total;
    }

    public List<BranchesBean> getBranches() {
        return branches;
    }

    public void setBranches(List<BranchesBean> branches) {
        this.branches = branches;
    }

    public int getCode_tag() {
        return code_tag;
    }

    public void setCode_tag(int code_tag) {
        this.code_tag = code_tag;
    }

    public Integer getBranch_tag() {
        return branch_tag;
    }

    public void setBranch_tag(Integer branch_tag) {
        this.branch_tag = branch_tag;
    }

    public Double getTotal_in() {
        return total_in;
    }

    public void setTotal_in(Double total_in) {
        this.total_in = total_in;
    }

    public Double getTotal_out() {
        return total_out;
    }

    public void setTotal_out(Double total_out) {
        this.total_out = total_out;
    }

    /**
     * Static nested class, so an instance needs no enclosing FundDragonTigerBean; each row pairs a
     * branch name and id with buy and sell amounts, a ratio and a tag.
     */
    public static class BranchesBean {
        @Expose
        private Double buy_amt;
        @Expose
        private String branch_name;
        @Expose
        private Double sell_amt;
        @Expose
        private Double ratio;
        /**
         * Primitive, so 0 when absent.
         */
        @Expose
        private int branch_tag;
        @Expose
        private String branch_id;

        public Double getBuy_amt() {
            return buy_amt;
        }

        public void setBuy_amt(Double buy_amt) {
            this.buy_amt = buy_amt;
        }

        public String getBranch_name() {
            return branch_name;
        }

        public void setBranch_name(String branch_name) {
            this.branch_name = branch_name;
        }

        public Double getSell_amt() {
            return sell_amt;
        }

        public void setSell_amt(Double sell_amt) {
            this.sell_amt = sell_amt;
        }

        public Double getRatio() {
            return ratio;
        }

        public void setRatio(Double ratio) {
            this.ratio = ratio;
        }

        public int getBranch_tag() {
            return branch_tag;
        }

        public void setBranch_tag(int branch_tag) {
            this.branch_tag = branch_tag;
        }

        public String getBranch_id() {
            return branch_id;
        }

        public void setBranch_id(String branch_id) {
            this.branch_id = branch_id;
        }
    }
}
