/*
 * Gson holder for share-capital change entries read from "items" and restriction entries read from
 * "restricts", both as public lists of nested Serializable classes.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HSF10ShareHolderChange implements Serializable {

    @Expose
    @SerializedName("items")
    public List<ShareHolderChangeItem> changeItemList;

    @Expose
    @SerializedName("restricts")
    public List<ShareHolderRestrictsItem> restrictsItemList;

    public static class ShareHolderChangeItem implements Serializable {

        @Expose
        @SerializedName("chg_date")
        public Long chgDate;

        @Expose
        @SerializedName("chg_reason")
        public String chgReason;

        /**
         * Share counts here are Long, while the restriction count ftNums below is Double; both are
         * boxed and null when absent.
         */
        @Expose
        @SerializedName("float_shares")
        public Long floatShares;

        @Expose
        @SerializedName("total_shares")
        public Long totalShares;
    }

    /**
     * Each field is boxed, so any key missing from a "restricts" entry leaves null; ftTime is kept
     * as the raw Long.
     */
    public static class ShareHolderRestrictsItem implements Serializable {
        @Expose
        @SerializedName("ft_type")
        public String ftType;

        @Expose
        @SerializedName("ft_time")
        public Long ftTime;

        @Expose
        @SerializedName("ft_nums")
        public Double ftNums;

        @Expose
        @SerializedName("ft_ratio")
        public Double ftRatio;
    }
}
