/*
 * Holds one fund's row in a ranking or performance list as Gson decodes it from JSON. The row
 * carries return rates over many periods, peer ranks, fixed-investment returns and a short yield
 * history, plus a few Optional fields used when the item is added to the watch list. Each
 * snake_case field matches a JSON key by its own name, while the nested YieldHistoryBean renames
 * one key. No method does more than read or write a field, so callers must parse or format the
 * string values themselves.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.djbasiclib.optional.Optional;

import java.util.List;

/**
 * Plain bean with no validation, so any field may be empty after decoding. Gson leaves a field
 * whose key is missing at its Java default: null for objects, 0 for updated_at and false for
 * first_nav.
 */
public class RankItem {

    /**
     * Kept as the unparsed string from JSON; no date format is enforced here.
     */
    private String end_date ;
    private String unit_acc_nav; // 累计净值
    private String nav_grtd ;//日涨幅
    private String  nav_grl1w ;//近一周涨幅
    private String  nav_grl1m ;//近一月涨幅
    private String  nav_grl3m ;// 近3月涨幅
    private String  nav_grl6m ;// 近6月涨幅
    private String  nav_grlty ;
    private String  nav_grl1y ;//近1年涨幅
    private String  nav_grl2y ;// 近2年涨幅
    private String  nav_grl3y ;// 近3年涨幅
    private String  nav_grl5y ;// 近5年涨幅
    private String  nav_grbase ;// 成立至今涨幅
    /**
     * Ranks are strings too, so any compare or sort over them must parse first, because comparing
     * the raw text puts "10" before "9".
     */
    private String srank_l1m; //近1月排名
    private String srank_l3m; //近3月排名
    private String srank_l6m; //近6月排名
    private String srank_lty;
    private String srank_l1y; //近1年排名
    private String srank_l3y; //近3年排名
    private String srank_l5y; //近5年排名
    private String srank_base; // 成立至今排名
    private String appl_shares3m ;
    /**
     * Besides first_nav, this is the only primitive field, so a missing key decodes to 0 rather
     * than null and 0 can mean absent.
     */
    private long updated_at ;//最后一次更新时间
    private String nav_growth ;//涨幅
    private String fd_type ;// 基金类型
    /**
     * The four aip_ fields hold fixed-investment returns over the same 1, 2, 3 and 5 year periods
     * as the itg_aip_ fields below, so the two sets are read in pairs.
     */
    private String aip_grl1y ;//近1年定投涨幅
    private String aip_grl2y ;//近2年定投涨幅
    private String aip_grl3y ;//近3年定投涨幅
    private String aip_grl5y ;// 近5年定投涨幅
    private String itg_aip_grl1y ;//近1年定投同类涨幅
    private String itg_aip_grl2y ;//近2年定投同类涨幅
    private String itg_aip_grl3y ;//近3年定投同类涨幅
    private String itg_aip_grl5y ;// 近5年定投同类涨幅
    /**
     * Decodes to false when the key is absent.
     */
    private boolean first_nav ;
    /**
     * Null, not an empty list, when the JSON has no yield_history key, so callers that iterate
     * need a null check.
     */
    private List<YieldHistoryBean> yield_history ;

    /**
     * Each getter and setter below only returns or stores its field; none of them converts, trims
     * or checks the value.
     */
    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getUnit_acc_nav() {
        return unit_acc_nav;
    }

    public void setUnit_acc_nav(String unit_acc_nav) {
        this.unit_acc_nav = unit_acc_nav;
    }

    public String getNav_grtd() {
        return nav_grtd;
    }

    public void setNav_grtd(String nav_grtd) {
        this.nav_grtd = nav_grtd;
    }

    public String getNav_grl1w() {
        return nav_grl1w;
    }

    public void setNav_grl1w(String nav_grl1w) {
        this.nav_grl1w = nav_grl1w;
    }

    public String getNav_grl1m() {
        return nav_grl1m;
    }

    public void setNav_grl1m(String nav_grl1m) {
        this.nav_grl1m = nav_grl1m;
    }

    public String getNav_grl3m() {
        return nav_grl3m;
    }

    public void setNav_grl3m(String nav_grl3m) {
        this.nav_grl3m = nav_grl3m;
    }

    public String getNav_grl6m() {
        return nav_grl6m;
    }

    public void setNav_grl6m(String nav_grl6m) {
        this.nav_grl6m = nav_grl6m;
    }

    public String getNav_grlty() {
        return nav_grlty;
    }

    public void setNav_grlty(String nav_grlty) {
        this.nav_grlty = nav_grlty;
    }

    public String getNav_grl1y() {
        return nav_grl1y;
    }

    public void setNav_grl1y(String nav_grl1y) {
        this.nav_grl1y = nav_grl1y;
    }

    public String getNav_grl2y() {
        return nav_grl2y;
    }

    public void setNav_grl2y(String nav_grl2y) {
        this.nav_grl2y = nav_grl2y;
    }

    public String getNav_grl3y() {
        return nav_grl3y;
    }

    public void setNav_grl3y(String nav_grl3y) {
        this.nav_grl3y = nav_grl3y;
    }

    public String getNav_grl5y() {
        return nav_grl5y;
    }

    public void setNav_grl5y(String nav_grl5y) {
        this.nav_grl5y = nav_grl5y;
    }

    public String getNav_grbase() {
        return nav_grbase;
    }

    public void setNav_grbase(String nav_grbase) {
        this.nav_grbase = nav_grbase;
    }

    public String getSrank_l1m() {
        return srank_l1m;
    }

    public void setSrank_l1m(String srank_l1m) {
        this.srank_l1m = srank_l1m;
    }

    public String getSrank_l3m() {
        return srank_l3m;
    }

    public void setSrank_l3m(String srank_l3m) {
        this.srank_l3m = srank_l3m;
    }

    public String getSrank_l6m() {
        return srank_l6m;
    }

    public void setSrank_l6m(String srank_l6m) {
        this.srank_l6m = srank_l6m;
    }

    public String getSrank_lty() {
        return srank_lty;
    }

    public void setSrank_lty(String srank_lty) {
        this.srank_lty = srank_lty;
    }

    public String getSrank_l1y() {
        return srank_l1y;
    }

    public void setSrank_l1y(String srank_l1y) {
        this.srank_l1y = srank_l1y;
    }

    public String getSrank_l3y() {
        return srank_l3y;
    }

    public void setSrank_l3y(String srank_l3y) {
        this.srank_l3y = srank_l3y;
    }

    public String getSrank_l5y() {
        return srank_l5y;
    }

    public void setSrank_l5y(String srank_l5y) {
        this.srank_l5y = srank_l5y;
    }

    public String getSrank_base() {
        return srank_base;
    }

    public void setSrank_base(String srank_base) {
        this.srank_base = srank_base;
    }

    public String getAppl_shares3m() {
        return appl_shares3m;
    }

    public void setAppl_shares3m(String appl_shares3m) {
        this.appl_shares3m = appl_shares3m;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getNav_growth() {
        return nav_growth;
    }

    public void setNav_growth(String nav_growth) {
        this.nav_growth = nav_growth;
    }

    public String getFd_type() {
        return fd_type;
    }

    public void setFd_type(String fd_type) {
        this.fd_type = fd_type;
    }

    public String getAip_grl1y() {
        return aip_grl1y;
    }

    public void setAip_grl1y(String aip_grl1y) {
        this.aip_grl1y = aip_grl1y;
    }

    public String getAip_grl2y() {
        return aip_grl2y;
    }

    public void setAip_grl2y(String aip_grl2y) {
        this.aip_grl2y = aip_grl2y;
    }

    public String getAip_grl3y() {
        return aip_grl3y;
    }

    public void setAip_grl3y(String aip_grl3y) {
        this.aip_grl3y = aip_grl3y;
    }

    public String getAip_grl5y() {
        return aip_grl5y;
    }

    public void setAip_grl5y(String aip_grl5y) {
        this.aip_grl5y = aip_grl5y;
    }

    public String getItg_aip_grl1y() {
        return itg_aip_grl1y;
    }

    public void setItg_aip_grl1y(String itg_aip_grl1y) {
        this.itg_aip_grl1y = itg_aip_grl1y;
    }

    public String getItg_aip_grl2y() {
        return itg_aip_grl2y;
    }

    public void setItg_aip_grl2y(String itg_aip_grl2y) {
        this.itg_aip_grl2y = itg_aip_grl2y;
    }

    public String getItg_aip_grl3y() {
        return itg_aip_grl3y;
    }

    public void setItg_aip_grl3y(String itg_aip_grl3y) {
        this.itg_aip_grl3y = itg_aip_grl3y;
    }

    public String getItg_aip_grl5y() {
        return itg_aip_grl5y;
    }

    public void setItg_aip_grl5y(String itg_aip_grl5y) {
        this.itg_aip_grl5y = itg_aip_grl5y;
    }

    public boolean isFirst_nav() {
        return first_nav;
    }

    public void setFirst_nav(boolean first_nav) {
        this.first_nav = first_nav;
    }

    public List<YieldHistoryBean> getYield_history() {
        return yield_history;
    }

    /**
     * Stores the list reference it is given, so later changes to the caller's list show through
     * this item.
     */
    public void setYield_history(List<YieldHistoryBean> yield_history) {
        this.yield_history = yield_history;
    }

    /**
     * One point of the yield history; the sample above shows name as a short date label and yield
     * as a signed number, and both are kept as strings.
     */
    public static class YieldHistoryBean {
        /**
         * name : 01-15
         * yield : -1.4
         */

        private String name;
        /**
         * Maps the JSON key "yield" onto yieldX, while the getter and setter use the yieldX name;
         * renaming the field needs this annotation kept.
         */
        @SerializedName("yield")
        private String yieldX;

        public String getYieldX() {
            return yieldX;
        }

        public void setYieldX(String yieldX) {
            this.yieldX = yieldX;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    //添加自选，只需要提供下面字段
    public Optional<String> fdCode = Optional.absent();
    /**
     * These public Optional fields start absent instead of null, so code can test for a value
     * without a null check as long as nothing assigns null. They have no getters or setters and
     * are written directly.
     */
    public Optional<String> fdName = Optional.absent();
    public Optional<String> yield = Optional.absent(); //近一月收益 or 近3月等
    public Optional<String> unitNav = Optional.absent();
    public Optional<String> url = Optional.absent();
}
