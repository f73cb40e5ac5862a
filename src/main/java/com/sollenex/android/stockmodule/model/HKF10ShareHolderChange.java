/*
 * Reads the same JSON keys as HKF10ShareHolder (currency, shares, splits, holders, repurchase),
 * but keeps private fields behind getters and setters and adds a few extra keys per element. No
 * field has @SerializedName, so Gson maps each key to the identically spelled field name, which
 * ties the field names, snake_case shhname_ogdis included, to the wire format. Gson writes the
 * fields by reflection and does not call the setters, so logic added to a setter runs only for
 * callers that invoke it directly.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HKF10ShareHolderChange {


    @Expose
    private String currency;
    @Expose
    private List<SharesBean> shares;
    @Expose
    private List<SplitsBean> splits;
    @Expose
    private List<HoldersBean> holders;
    @Expose
    private List<RepurchaseBean> repurchase;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object; null
     * when the key was absent.
     */
    public List<SharesBean> getShares() {
        return shares;
    }

    public void setShares(List<SharesBean> shares) {
        this.shares = shares;
    }

    public List<SplitsBean> getSplits() {
        return splits;
    }

    public void setSplits(List<SplitsBean> splits) {
        this.splits = splits;
    }

    public List<HoldersBean> getHolders() {
        return holders;
    }

    public void setHolders(List<HoldersBean> holders) {
        this.holders = holders;
    }

    public List<RepurchaseBean> getRepurchase() {
        return repurchase;
    }

    public void setRepurchase(List<RepurchaseBean> repurchase) {
        this.repurchase = repurchase;
    }

    /**
     * Element of "shares"; it adds prefsh over HKF10ShareHolder.ShareItem, so the same payload
     * parsed into that class drops the value, since Gson ignores unknown keys.
     */
    public static class SharesBean {


        @Expose
        private Long chdate;
        @Expose
        private Integer refcshgty;
        @Expose
        private Double numpush;
        @Expose
        private String epshgch;
        @Expose
        private Double prefsh;

        public Long getChdate() {
            return chdate;
        }

        public void setChdate(Long chdate) {
            this.chdate = chdate;
        }

        public Integer getRefcshgty() {
            return refcshgty;
        }

        public void setRefcshgty(Integer refcshgty) {
            this.refcshgty = refcshgty;
        }

        public Double getNumpush() {
            return numpush;
        }

        public void setNumpush(Double numpush) {
            this.numpush = numpush;
        }

        public String getEpshgch() {
            return epshgch;
        }

        public void setEpshgch(String epshgch) {
            this.epshgch = epshgch;
        }

        public Double getPrefsh() {
            return prefsh;
        }

        public void setPrefsh(Double prefsh) {
            this.prefsh = prefsh;
        }
    }

    /**
     * Element of "splits"; besides the three keys shared with HKF10ShareHolder.SplitItem, it reads
     * sdateprltr, sdatetpatr and edateprltr, all boxed Long and null when absent.
     */
    public static class SplitsBean {

        @Expose
        private String explain;
        @Expose
        private Long frlsdateinfo;
        @Expose
        private String tpastkcode;
        @Expose
        private Long sdateprltr;
        @Expose
        private Long sdatetpatr;
        @Expose
        private Long edateprltr;



        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public Long getFrlsdateinfo() {
            return frlsdateinfo;
        }

        public void setFrlsdateinfo(Long frlsdateinfo) {
            this.frlsdateinfo = frlsdateinfo;
        }

        public String getTpastkcode() {
            return tpastkcode;
        }

        public void setTpastkcode(String tpastkcode) {
            this.tpastkcode = tpastkcode;
        }

        public Long getSdateprltr() {
            return sdateprltr;
        }

        public void setSdateprltr(Long sdateprltr) {
            this.sdateprltr = sdateprltr;
        }

        public Long getSdatetpatr() {
            return sdatetpatr;
        }

        public void setSdatetpatr(Long sdatetpatr) {
            this.sdatetpatr = sdatetpatr;
        }

        public Long getEdateprltr() {
            return edateprltr;
        }

        public void setEdateprltr(Long edateprltr) {
            this.edateprltr = edateprltr;
        }
    }

    public static class HoldersBean {

        @Expose
        private String shhname_ogdis;
        @Expose
        private Double numrts;
        @Expose
        private Double pctishg;

        public String getShhname_ogdis() {
            return shhname_ogdis;
        }

        public void setShhname_ogdis(String shhname_ogdis) {
            this.shhname_ogdis = shhname_ogdis;
        }

        public Double getNumrts() {
            return numrts;
        }

        public void setNumrts(Double numrts) {
            this.numrts = numrts;
        }

        public Double getPctishg() {
            return pctishg;
        }

        public void setPctishg(Double pctishg) {
            this.pctishg = pctishg;
        }
    }

    /**
     * Element of "repurchase"; unlike HKF10ShareHolder.RepurchaseItem it has no currency field, so
     * a per-item "currency" key is ignored and only the outer currency is kept.
     */
    public static class RepurchaseBean {

        @Expose
        private Double numrpdsh;
        @Expose
        private Double avg;
        @Expose
        private Long rpdate;

        public Double getNumrpdsh() {
            return numrpdsh;
        }

        public void setNumrpdsh(Double numrpdsh) {
            this.numrpdsh = numrpdsh;
        }

        public Double getAvg() {
            return avg;
        }

        public void setAvg(Double avg) {
            this.avg = avg;
        }

        public Long getRpdate() {
            return rpdate;
        }

        public void setRpdate(Long rpdate) {
            this.rpdate = rpdate;
        }
    }
}
