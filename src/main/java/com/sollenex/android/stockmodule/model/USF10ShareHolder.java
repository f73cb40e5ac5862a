/*
 * Holds three Gson-parsed lists from one response: share-count changes, splits and holders. They
 * are public fields mapped to the keys sharech, splits and holders. The outer class and its three
 * item classes all implement Serializable, so a filled object can go through Java serialization.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class USF10ShareHolder implements Serializable {

    @Expose
    @SerializedName("sharech")
    public List<ShareItem> shareItemList;

    @Expose
    @SerializedName("splits")
    public List<SplitItem> splitItemList;

    /**
     * holderItemist is only the name used in code; the JSON key it is read from is holders.
     */
    @Expose
    @SerializedName("holders")
    public List<HolderItem> holderItemist;


    /**
     * Each item class is Serializable as well. Without this, serializing an outer object whose
     * lists hold items would throw NotSerializableException.
     */
    public static class HolderItem implements Serializable {

        @Expose
        @SerializedName("org_identifier")
        public Integer org_identifier;

        @Expose
        @SerializedName("reporter_name")
        public String reporter_name;

        @Expose
        @SerializedName("share_held_num")
        public Double share_held_num;

        @Expose
        @SerializedName("total_held_ratio_dsclsr_value")
        public Double total_held_ratio_dsclsr_value;

        @Expose
        @SerializedName("chg")
        public Double chg;
    }

    public static class SplitItem implements Serializable {

        @Expose
        @SerializedName("explain")
        public String explain;

        @Expose
        @SerializedName("announcement_date")
        public Long announcement_date;

        @Expose
        @SerializedName("exright_date")
        public Long exright_date;

        @Expose
        @SerializedName("split_valid_date")
        public Long split_valid_date;

    }

    /**
     * chg_date is a Long, while the two share counts are Doubles, so fractional share numbers
     * parse but a fractional date fails.
     */
    public static class ShareItem implements Serializable {

        @Expose
        @SerializedName("chg_date")
        public Long chg_date;

        @Expose
        @SerializedName("common_shares_num")
        public Double common_shares_num;

        @Expose
        @SerializedName("total_shares")
        public Double total_shares;

        @Expose
        @SerializedName("chg_reason_explain")
        public String chg_reason_explain;

    }
}
