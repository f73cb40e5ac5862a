/*
 * Gson data holder for one shareholder payload: a currency plus four lists read from the keys
 * shares, splits, holders and repurchase, each element being one of the nested static classes.
 * Gson fills the public fields by reflection, so each JSON key must match the @SerializedName
 * value, and any absent key leaves its field null.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HKF10ShareHolder implements Serializable {

    @Expose
    public String currency;

    @Expose
    @SerializedName("shares")
    public List<ShareItem> shareItemList;

    @Expose
    @SerializedName("splits")
    public List<SplitItem> splitItemList;

    /**
     * Read from "holders"; the field name holderItemist can be renamed freely because the
     * annotation fixes the key.
     */
    @Expose
    @SerializedName("holders")
    public List<HolderItem> holderItemist;

    @Expose
    @SerializedName("repurchase")
    public List<RepurchaseItem> repurchaseItemList;


    /**
     * Elements of the "shares" list; the numeric fields are boxed, so a missing key gives null,
     * not zero, and readers must null-check before unboxing.
     */
    public static class ShareItem {
        @Expose
        @SerializedName("chdate")
        public Long chdate;

        @Expose
        @SerializedName("epshgch")
        public String epshgch;

        @Expose
        @SerializedName("numpush")
        public Double numpush;

        @Expose
        @SerializedName("refcshgty")
        public Integer refcshgty;
    }

    public static class SplitItem {
        @Expose
        @SerializedName("explain")
        public String explain;

        @Expose
        @SerializedName("frlsdateinfo")
        public Long frlsdateinfo;

        @Expose
        @SerializedName("tpastkcode")
        public String tpastkcode;
    }

    public static class HolderItem {
        @Expose
        @SerializedName("numrts")
        public Double numrts;

        @Expose
        @SerializedName("pctishg")
        public Double pctishg;

        @Expose
        @SerializedName("shhname_ogdis")
        public String shhnameOgdis;
    }

    public static class RepurchaseItem {

        @Expose
        @SerializedName("numrpdsh")
        public Double numrpdsh;

        @Expose
        @SerializedName("avg")
        public Double avg;

        @Expose
        @SerializedName("currency")
        public String currency;

        @Expose
        @SerializedName("rpdate")
        public Long rpdate;
    }
}
