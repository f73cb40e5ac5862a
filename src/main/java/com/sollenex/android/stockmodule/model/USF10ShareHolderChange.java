/*
 * Parses the same three kinds of lists as USF10ShareHolder: share-count changes, splits and
 * holders. Here the fields are private with getters and setters and no @SerializedName, so each
 * JSON key comes from the field name under the Gson instance's naming policy. The share-change
 * list is read from sharechg here, whereas USF10ShareHolder reads it from sharech, so the two
 * classes take that list from different keys. Holders in this class also carry a reporter_id. This
 * class does not implement Serializable.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class USF10ShareHolderChange {

    /**
     * Each list is null when its key is absent and empty only when the JSON holds an empty array.
     * The getters return the stored list itself, so changes made through a returned list show in
     * this object.
     */
    @Expose
    private List<SharechgBean> sharechg;
    @Expose
    private List<SplitsBean> splits;
    @Expose
    private List<HoldersBean> holders;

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
    public List<SharechgBean> getSharechg() {
        return sharechg;
    }

    public void setSharechg(List<SharechgBean> sharechg) {
        this.sharechg = sharechg;
    }

    /**
     * Dates here are Long values and share counts are Doubles, the same types ShareItem uses in
     * USF10ShareHolder.
     */
    public static class SharechgBean {

        @Expose
        private Long chg_date;
        @Expose
        private Double total_shares;
        @Expose
        private Double common_shares_num;
        @Expose
        private String chg_reason_explain;

        public Long getChg_date() {
            return chg_date;
        }

        public void setChg_date(Long chg_date) {
            this.chg_date = chg_date;
        }

        public Double getTotal_shares() {
            return total_shares;
        }

        public void setTotal_shares(Double total_shares) {
            this.total_shares = total_shares;
        }

        public Double getCommon_shares_num() {
            return common_shares_num;
        }

        public void setCommon_shares_num(Double common_shares_num) {
            this.common_shares_num = common_shares_num;
        }

        public String getChg_reason_explain() {
            return chg_reason_explain;
        }

        public void setChg_reason_explain(String chg_reason_explain) {
            this.chg_reason_explain = chg_reason_explain;
        }
    }

    /**
     * Apart from reporter_id, these fields match HolderItem in USF10ShareHolder key for key,
     * including the Integer org_identifier.
     */
    public static class HoldersBean {

        /**
         * reporter_id is declared before the other fields with its accessors in between.
         * Declaration order has no effect on which keys Gson reads.
         */
        @Expose
        private String reporter_id;

        public String getReporter_id() {
            return reporter_id;
        }

        public void setReporter_id(String reporter_id) {
            this.reporter_id = reporter_id;
        }

        /**
         * org_identifier is an Integer, so a fractional or out-of-int-range number in the JSON
         * makes parsing of the whole response fail.
         */
        @Expose
        private Integer org_identifier;
        @Expose
        private String reporter_name;
        @Expose
        private Double share_held_num;
        @Expose
        private Double total_held_ratio_dsclsr_value;
        @Expose
        private Double chg;

        public Integer getOrg_identifier() {
            return org_identifier;
        }

        public void setOrg_identifier(Integer org_identifier) {
            this.org_identifier = org_identifier;
        }

        public String getReporter_name() {
            return reporter_name;
        }

        public void setReporter_name(String reporter_name) {
            this.reporter_name = reporter_name;
        }

        public Double getShare_held_num() {
            return share_held_num;
        }

        public void setShare_held_num(Double share_held_num) {
            this.share_held_num = share_held_num;
        }

        public Double getTotal_held_ratio_dsclsr_value() {
            return total_held_ratio_dsclsr_value;
        }

        public void setTotal_held_ratio_dsclsr_value(Double total_held_ratio_dsclsr_value) {
            this.total_held_ratio_dsclsr_value = total_held_ratio_dsclsr_value;
        }

        public Double getChg() {
            return chg;
        }

        /**
         * Stores the value as given, and null is accepted.
         */
        public void setChg(Double chg) {
            this.chg = chg;
        }
    }

    /**
     * split_valid_date sits alongside announcement_date and exright_date. All three are raw Long
     * values with no unit conversion in this class.
     */
    public static class SplitsBean {
        @Expose
        private String explain;
        @Expose
        private Long split_valid_date;
        @Expose
        private Long announcement_date;
        @Expose
        private Long exright_date;

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public Long getSplit_valid_date() {
            return split_valid_date;
        }

        public void setSplit_valid_date(Long split_valid_date) {
            this.split_valid_date = split_valid_date;
        }

        public Long getAnnouncement_date() {
            return announcement_date;
        }

        public void setAnnouncement_date(Long announcement_date) {
            this.announcement_date = announcement_date;
        }

        public Long getExright_date() {
            return exright_date;
        }

        public void setExright_date(Long exright_date) {
            this.exright_date = exright_date;
        }
    }
}
